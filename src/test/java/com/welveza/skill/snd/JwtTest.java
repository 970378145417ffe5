/*
 * Checks the JWT helper in both directions. A request map signed by JWT.JWTMapEncode must parse
 * with jjwt under the shared key. A reply token signed by jjwt must come back through
 * JWT.JWTDecode and JWT.toJSON as a JSONObject, with its nested list and map intact. Tokens that
 * do not verify must decode to null and give an empty-string JSON result.
 */
package com.welveza.skill.snd;

import com.welveza.skill.snd.Common.JWT;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** JWT: the signed tokens of every request and reply. */
@RunWith(RobolectricTestRunner.class)
public class JwtTest {

    /** The key in the form both ends hand to jjwt (see JWT.java). */
    private static String key(String secret) {
        // Base64 of the secret's platform-default bytes, with each "+" then replaced by "~!". Both
        // tests sign and parse with this string, not with the raw secret.
        return Base64.getEncoder().encodeToString(secret.getBytes()).replace("+", "~!");
    }

    @Test
    public void requestAndReplyTokensCarryTheirClaims() throws Exception {
        // The secret comes from the jni.key system property, so it must be set when the test runs;
        // if it is absent, secret.getBytes() throws on null.
        String key = key(System.getProperty("jni.key"));
        Map<String, String> params = new HashMap<>();
        params.put("action", "GAME_LOAD");
        params.put("gamecode", "18");
        // The app's tokens expire when signed: the server reads them allowing clock skew.
        Claims sent = Jwts.parser().setSigningKey(key).setAllowedClockSkewSeconds(60)
                .parseClaimsJws(JWT.JWTMapEncode(params)).getBody();
        assertEquals("GAME_LOAD", sent.get("action"));
        assertEquals("18", sent.get("gamecode"));

        Map<String, Object> reply = new HashMap<>();
        reply.put("status", "SUCCESS");
        // A list that mixes a map and a plain string, so toJSON must turn the map into a
        // JSONObject and keep the string as an array element.
        reply.put("lottery", Arrays.asList(Collections.singletonMap("lotcode", "7"), "x"));
        String token = Jwts.builder().setClaims(reply).signWith(SignatureAlgorithm.HS256, key).compact();
        JSONObject json = (JSONObject) JWT.toJSON(JWT.JWTDecode(token));
        assertEquals("SUCCESS", json.getString("status"));
        assertEquals("7", json.getJSONArray("lottery").getJSONObject(0).getString("lotcode"));
        assertEquals("x", json.getJSONArray("lottery").getString(1));
    }

    @Test
    public void tokenThatDoesNotVerifyGivesTheEmptyResult() throws Exception {
        String forged = Jwts.builder().setClaims(Collections.singletonMap("status", "SUCCESS"))
                .signWith(SignatureAlgorithm.HS256, key("another-key")).compact();
        // Three inputs that fail: a valid HS256 token under a different key, an HTML error body,
        // and the empty string.
        for (String token : Arrays.asList(forged, "<html>Not Found</html>", "")) {
            assertNull(JWT.JWTDecode(token));
            // toJSON of a null decode still returns an object, and its toString is the empty
            // string.
            assertEquals("", JWT.toJSON(JWT.JWTDecode(token)).toString());
        }
    }
}
