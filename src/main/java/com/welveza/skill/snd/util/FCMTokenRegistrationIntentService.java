/*
 * Handles Firebase token refresh. It first records in default shared preferences that no token has
 * been sent. For a non-empty token it stores the token with the current app version code, marks it
 * sent, subscribes to TOPIC_GLOBAL, leaves the "global" topic and sends a local
 * REGISTRATION_COMPLETE broadcast. An empty token leaves the flag false and sends no broadcast.
 */
package com.welveza.skill.snd.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.welveza.skill.snd.Common.CommanFunctions;

public class FCMTokenRegistrationIntentService extends FirebaseMessagingService {
    private static final String TAG = "RegIntentService";
    public static final String gcm_SenderId = "YOUR_GCM_SENDER_ID";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REG_ID = "regId";
    public static final String APP_VERSION = "appVersion";
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        boolean sentToken = false;

        // Written before the check so that a true flag from an earlier token cannot survive a
        // refresh that yields an empty token.
        sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, sentToken).apply();


        if (token.equalsIgnoreCase("") == false) {
            storeRegistrationId(getBaseContext(), token);
            sentToken = true;
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, sentToken).apply();
            FirebaseMessaging.getInstance().subscribeToTopic(FirebaseConfig.TOPIC_GLOBAL);
            // Any exception from unsubscribing is only printed, so the broadcast below still goes
            // out.
            try {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("global");
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        }
    }

    /**
     * Saves the token together with the app version code from CommanFunctions through
     * PreferencesHelper.
     */
    private void storeRegistrationId(Context context, String regId) {
        int appVersion = CommanFunctions.getAppVersionCode(context);
        PreferencesHelper.setUserRegistrationId(context, regId, appVersion);
    }
}
