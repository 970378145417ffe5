/*
 * Sorts raw server responses and Volley errors into pass or fail and, where an activity is given,
 * shows the matching dialog or logout alert. The one-argument checkResponseError returns true only
 * for a non-empty response free of certain keywords. The three-argument checkResponseError returns
 * true when the response was an error and has been handled: it tests markers in a fixed order and
 * reports the first match. checkVolleyError maps the Volley error subclass to a titled dialog.
 */
package com.welveza.skill.snd.Common;

import android.app.Activity;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.welveza.skill.snd.luckylitepreview.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorHandler {

    private static final String TAG = "ErrorHandler";

    /**
     * This field is shared and static, and only the empty-response case writes it, so otherwise it
     * keeps its earlier text.
     */
    public static String errorMsg = "";

    /**
     * Returns false for a null or empty response, or for one containing "error", "warning" or
     * "page not found" in any case. Here true means the response is usable.
     */
    public static boolean checkResponseError(String response) {
        if ((response == null) || (response.equals(""))) {
            errorMsg = "Invalid Server Response.02";
            return false;
        } else if ((response.toLowerCase(Locale.ENGLISH).contains("error")) || (response.toLowerCase(Locale.ENGLISH).contains("warning")) || (response.toLowerCase(Locale.ENGLISH).contains("syntax error"))) {
            return false;
        } else {
            return !response.toLowerCase(Locale.ENGLISH).contains("page not found");
        }
    }


    /**
     * Returns true when the caller should stop. A null or finishing activity also returns true,
     * with only a log entry. Errortype selects the JSON handling: JSON_ERROR shows the server's
     * message, JSON_ERROR_NO_DIALOG stays silent, and JSON reads a "#ERROR:" key. The first
     * matching branch wins, so "fatal error", "warning" and "syntax error" are caught before any
     * JSON parsing.
     */
    public static boolean checkResponseError(String response, Activity activity, String Errortype) {
        if (activity != null && !activity.isFinishing()) {
            // The string "NoConnection" is treated the same as an empty response and reported as
            // no network.
            if ((response == null) || (response.trim().equals("")) || (response.equalsIgnoreCase("NoConnection"))) {
                CommanFunctions.showDialog(activity.getResources().getString(R.string.txt_no_network_available), activity, activity.getResources().getString(R.string.txt_error_msg), false);
                return true;
            } else if (response.equalsIgnoreCase("response code 404")) {
                CommanFunctions.showDialog(activity.getResources().getString(R.string.txt_invalid_response), activity, activity.getResources().getString(R.string.txt_msg), false);
                return true;
            } else if ((response.toLowerCase(Locale.ENGLISH).contains("fatal error")) || (response.toLowerCase(Locale.ENGLISH).contains("warning")) || (response.toLowerCase(Locale.ENGLISH).contains("syntax error"))) {
                CommanFunctions.showDialog(activity.getResources().getString(R.string.txt_some_problem_occured) + "P01", activity, activity.getResources().getString(R.string.app_name), false);
                return true;
            } else if (Errortype.equalsIgnoreCase("JSON_ERROR")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.isNull("status") && jsonObject.getString("status").equalsIgnoreCase("ERROR")) {
                        CommanFunctions.showDialog(jsonObject.optString("message", activity.getResources().getString(R.string.txt_some_error_occured)), activity, activity.getResources().getString(R.string.app_name), false);
                        return true;
                    }
                } catch (JSONException ex) {
                    Log.d(TAG, "JSONException : " + ex.getMessage());
                    // If the reply is not JSON, the check runs again with an empty type so the
                    // marker tests below apply. An empty type matches no JSON branch, so this
                    // recursion stops after one level.
                    return checkResponseError(response, activity, "");
                }

            } else if (Errortype.equalsIgnoreCase("JSON_ERROR_NO_DIALOG")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.isNull("status") && jsonObject.getString("status").equalsIgnoreCase("ERROR")) {
                        return true;
                    }
                } catch (JSONException ex) {
                    Log.d(TAG, "JSONException : " + ex.getMessage());
                    return checkResponseError(response, activity, "");
                }
            } else if (Errortype.equalsIgnoreCase("JSON") && response.toUpperCase(Locale.US).contains("#ERROR:")) {
                String resultstr = response.toUpperCase(Locale.US);
                try {
                    try {
                        JSONObject jsonObject = new JSONObject(resultstr);
                        String error_message = jsonObject.getString("#ERROR:");
                        if (error_message.contains("#USER_INFO:")) {
                            // A split limit of -1 keeps trailing empty parts, so index 1 exists
                            // whenever the marker is present. Only the text between the first and
                            // second markers is shown.
                            String[] userMessage = error_message.split("#USER_INFO:", -1);
                            CommanFunctions.showDialog(userMessage[1], activity, activity.getResources().getString(R.string.txt_User_Message), false);
                            return true;
                        } else {
                            CommanFunctions.showDialog(resultstr, activity, activity.getResources().getString(R.string.txt_error_msg), false);
                            return true;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        CommanFunctions.showDialog(activity.getResources().getString(R.string.txt_some_error_occured), activity, activity.getResources().getString(R.string.txt_error_msg), false);
                        return true;
                    }
                } finally {
                    return true;
                }

            } else if (response.toUpperCase(Locale.US).contains("ERRORLOG")) {
                CommanFunctions.showLogoutAlert(activity, "Some query issue at server.");
                return true;
            } else if (response.toUpperCase(Locale.US).contains("#FORCE_LOGOUT:")) {
                String[] errorMsg = response.toUpperCase(Locale.US).split("#FORCE_LOGOUT:", -1);
                CommanFunctions.showLogoutAlert(activity, errorMsg[1]);
                return true;
            } else if (response.toUpperCase(Locale.US).contains("#ERROR:")) {
                String[] errorMsg = response.toUpperCase(Locale.US).split("#ERROR:", -1);
                CommanFunctions.showDialog(errorMsg[1], activity, activity.getResources().getString(R.string.txt_error_msg), false);
                return true;
            } else if (response.toUpperCase(Locale.US).contains("#ERROR")) {
                String[] errorMsg = response.toUpperCase(Locale.US).split("#ERROR", -1);
                CommanFunctions.showDialog(errorMsg[1], activity, activity.getResources().getString(R.string.txt_error_msg), false);
                return true;
            } else if (response.toUpperCase(Locale.US).contains("ERROR-")) {
                String[] errorMsg = response.toUpperCase(Locale.US).split("ERROR-", -1);
                CommanFunctions.showDialog(errorMsg[1], activity, activity.getResources().getString(R.string.txt_error_msg), false);
                return true;
            } else if (response.toUpperCase(Locale.US).contains("#ERROR-")) {
                String[] errorMsg = response.toUpperCase(Locale.US).split("ERROR-", -1);
                CommanFunctions.showDialog(errorMsg[1], activity, activity.getResources().getString(R.string.txt_error_msg), false);
                return true;
            } else if (response.toUpperCase(Locale.US).contains("INVALID USER")) {
                CommanFunctions.showDialog(response, activity, activity.getResources().getString(R.string.txt_error_msg), false);
                return true;
            } else if (response.toUpperCase(Locale.US).contains(":ERROR:")) {
                String[] errorMsg = response.toUpperCase(Locale.US).split(":ERROR:", -1);
                CommanFunctions.showDialog(errorMsg[1], activity, activity.getResources().getString(R.string.txt_error_msg), false);
                return true;
            } else if (response.toUpperCase(Locale.US).contains("PROBLEM IN PROCESSING REQUEST")) {
                CommanFunctions.showDialog(activity.getResources().getString(R.string.txt_some_error_occured) + "01", activity, activity.getResources().getString(R.string.txt_error_msg), false);
                return true;
            } else if ((response.toLowerCase(Locale.ENGLISH).contains("warning")) || (response.toLowerCase(Locale.ENGLISH).contains("syntax error"))) {
                CommanFunctions.showDialog(activity.getResources().getString(R.string.txt_some_error_occured) + "02", activity, activity.getResources().getString(R.string.txt_error_msg), false);
                return true;
            } else if (response.toUpperCase(Locale.US).contains(":USER_INFO:")) {
                String[] userMessage = response.toUpperCase(Locale.US).split(":USER_INFO:", -1);
                CommanFunctions.showDialog(userMessage[1], activity, activity.getResources().getString(R.string.txt_User_Message), false);
                return true;
            } else {
                return false;
            }
        } else {
            Log.d("Error Handler class-", "Activity Null");
            return true;
        }

        // Reached only from the JSON type branches, when the reply parsed but its status was not
        // ERROR.
        return false;
    }

    /**
     * Returns nothing and shows nothing when the activity is null or finishing. In Volley,
     * NoConnectionError extends NetworkError, so it must be tested first to get its own message.
     */
    public static void checkVolleyError(VolleyError error, Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            if (error instanceof TimeoutError) {
                CommanFunctions.showDialog("Internet is too slow to respond.",
                        activity, "Timeout Error", false);
            } else if (error instanceof NoConnectionError) {
                CommanFunctions.showDialog("Not able to connect to internet.",
                        activity, "Network Error", false);
            } else if (error instanceof AuthFailureError) {
                CommanFunctions.showDialog("Problem in authentication.",
                        activity, "Authentication Error", false);
            } else if (error instanceof ServerError) {
                CommanFunctions.showDialog("Server not responding.",
                        activity, "Server Error", false);
            } else if (error instanceof NetworkError) {
                CommanFunctions.showDialog("Not able to detect network.",
                        activity, "Network Error", false);
            } else {
                CommanFunctions.showDialog("Some error occured. Please try after some time.",
                        activity, "Unknown Error", false);
            }
        }
    }
}
