/*
 * Base class for sending one form POST whose parameters travel as a single JWT, with subclasses
 * handling the reply. The constructor checks connectivity first. When offline, it shows a dialog,
 * dismisses any showing progress dialog and sends nothing. When online, it logs if debugging is on
 * and queues the request at once. Volley then calls getParams, and the reply goes to the
 * subclass's onResponse or onErrorResponse.
 */
package com.welveza.skill.snd.Connection;

import android.app.Activity;
import android.app.ProgressDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Common.MyApplication;

import java.util.HashMap;
import java.util.Map;

public abstract class VolleyJwtRequestHandler implements Response.Listener<String>, Response.ErrorListener {
    public static final String TAG = "JWT_REQUEST";
    private Activity activity;
    private Map<String, String> params;

    public VolleyJwtRequestHandler(Activity activity, Map<String, String> params, String url, ProgressDialog pDialog) {
        this.activity = activity;
        // Returning here leaves params null and queues nothing, so neither callback fires for this
        // instance.
        if (noConnection()) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            return;
        }
        this.params = params;
        if (CommanVar.debugFlag) {
            System.out.println(TAG + " URL : " + url);
        }
        if (CommanVar.debugFlag) {
            System.out.println(TAG + " PARAMS : " + params);
        }
        sendRequest(url);
    }

    private void sendRequest(String url) {
        StringRequest strReq = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            protected Map<String, String> getParams() {
                // Merges CommanVar.commonParameters into the caller's own map, overwriting any
                // keys they share. The whole map then becomes one token under the form field
                // paramList.
                params.putAll(CommanVar.commonParameters);
                String jwtString = JWT.JWTMapEncode(params);
                if (CommanVar.debugFlag) {
                    System.out.println(TAG + " PARAMS JWT : " + jwtString);
                }
                HashMap<String, String> formParams = new HashMap<>();
                formParams.put("paramList", jwtString);
                return formParams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Queued on the application's shared request queue. This handler was passed above as both
        // the success and the error listener.
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    private boolean noConnection() {
        if (!ConnectivityReceiver.isConnected()) {
            CommanFunctions.showDialog("You seem to be offline.\nCheck your Internet Settings.", activity, "Network Connectivity", false);
            return true;
        }
        return false;
    }

    @Override
    public abstract void onResponse(String response);

    @Override
    public abstract void onErrorResponse(VolleyError error);
}
