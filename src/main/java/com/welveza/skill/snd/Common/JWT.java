/*
 * Builds and parses HS256-signed JSON Web Tokens with jjwt, using one secret fetched from
 * JNIClass, and converts nested maps and lists into org.json values. Both encoders sign with the
 * same derived key string that JWTDecode verifies against. Any change to that derivation must
 * therefore be made in all three methods.
 */
package com.welveza.skill.snd.Common;

import android.util.Base64;
import android.util.Log;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.MalformedJwtException;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.SignatureException;
import io.jsonwebtoken.UnsupportedJwtException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JWT {

    /**
     * Read once when the class is initialised. Each method Base64-encodes it and replaces "+" with
     * "~!" to form the key string passed to jjwt.
     */
    private static final String cKey = JNIClass.getString("key");

    public static String JWTEncode(Map<String, Object> paramsMap) {
        String retStr = "";
        try {
            Date dateNow = new Date();
            // Claims come from paramsMap and the expiration is set to the current instant. Any
            // failure returns "" instead of throwing.
            retStr = Jwts.builder().setClaims(paramsMap).setExpiration(dateNow).signWith(SignatureAlgorithm.HS256, Base64.encodeToString(cKey.getBytes(), Base64.DEFAULT).replace("+", "~!")).compact();

            Log.d("JWT STR", retStr);

        } catch (Exception e) {
            retStr = "";
            Log.d("JWT", "Exception : " + e.getMessage());
            e.printStackTrace();
        }
        return retStr;
    }

    /**
     * Copies the String map into a Map<String, Object> because setClaims takes that type.
     * Otherwise it matches JWTEncode, without the log line.
     */
    public static String JWTMapEncode(Map<String, String> paramsMap) {
        String retStr = "";
        Map<String, Object> tokenPram = new HashMap<>();
        for (Map.Entry<String, String> param : paramsMap.entrySet()) {
            tokenPram.put(param.getKey(), param.getValue());
        }
        try {
            Date dateNow = new Date();
            retStr = Jwts.builder().setClaims(tokenPram).setExpiration(dateNow).signWith(SignatureAlgorithm.HS256, Base64.encodeToString(cKey.getBytes(), Base64.DEFAULT).replace("+", "~!")).compact();

        } catch (Exception e) {
            retStr = "";
            Log.d("JWT", "Exception : " + e.getMessage());
            e.printStackTrace();
        }
        return retStr;
    }


    /**
     * Returns the verified claims, or null when the signature, format, expiry or argument check
     * fails. Exception types not caught here propagate, so callers must handle both a null result
     * and thrown errors.
     */
    public static Map<String, Object> JWTDecode(String encStr) {
        Jws<Claims> tokenMap = null;
        try {
            tokenMap = Jwts.parser().setSigningKey(Base64.encodeToString(cKey.getBytes(), Base64.DEFAULT).replace("+", "~!")).parseClaimsJws(encStr);
        } catch (SignatureException se) {
            tokenMap = null;
            Log.d("JWT", "SignatureException : " + se.getMessage());
        } catch (UnsupportedJwtException ue) {
            tokenMap = null;
            Log.d("JWT", "UnsupportedJwtException : " + ue.getMessage());
        } catch (ExpiredJwtException ee) {
            tokenMap = null;
            Log.d("JWT", "ExpiredJwtException : " + ee.getMessage());
        } catch (MalformedJwtException mje) {
            tokenMap = null;
            Log.d("JWT", "MalformedJwtException : " + mje.getMessage());
        } catch (IllegalArgumentException iae) {
            tokenMap = null;
            Log.d("JWT", "IllegalArgumentException : " + iae.getMessage());
        }

        return tokenMap != null ? tokenMap.getBody() : null;
    }

    /**
     * Recursively converts maps to JSONObject, using key.toString() for keys, and any Iterable to
     * JSONArray. Null becomes "" and other values pass through unchanged, so {a=[1, null]} becomes
     * {"a":[1,""]}.
     */
    public static Object toJSON(Object object) throws JSONException {
        if (object == null) {
            return "";
        } else if (object instanceof Map) {
            JSONObject json = new JSONObject();
            Map map = (Map) object;
            for (Object key : map.keySet()) {
                json.put(key.toString(), toJSON(map.get(key)));
            }
            return json;
        } else if (object instanceof Iterable) {
            JSONArray json = new JSONArray();
            for (Object value : ((Iterable) object)) {
                json.put(toJSON(value));
            }
            return json;
        } else {
            return object;
        }
    }
}
