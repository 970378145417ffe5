/*
 * Receives Firebase Cloud Messaging token refreshes and messages and turns them into stored state
 * and notifications. onNewToken saves a non-empty token with the app version code, marks it as
 * sent in default shared preferences, adjusts topic subscriptions and broadcasts
 * REGISTRATION_COMPLETE inside the app. onMessageReceived sends a notification part to
 * handleNotification, which posts a system notification only when the app is in the foreground. It
 * sends a data part to handleDataMessage, which picks a target Intent from the actionGCM field and
 * hands it to NotificationUtils through showNotificationMessage.
 */
package com.welveza.skill.snd.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.luckylitepreview.ActivityWebview;
import com.welveza.skill.snd.luckylitepreview.NavigationActivity;
import com.welveza.skill.snd.luckylitepreview.NotificationDialogAct;
import com.welveza.skill.snd.luckylitepreview.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";

    // constant
    public static final String gcm_SenderId = "YOUR_SENDER_ID";
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /* fcm constants */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    /**
     * Preference key holding whether the latest token was stored. onNewToken sets it to false
     * first, then to true once an id is saved.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REG_ID = "regId";
    public static final String APP_VERSION = "appVersion";
    /**
     * Holds the text of the last data message, which is also written to preferences through
     * PreferencesHelper.
     */
    public static String GCM_Message = "";
    private NotificationUtils notificationUtils;

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token received");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The flag is reset before the check so that an empty token leaves it false.
        prefs.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();

        // An empty token stores nothing, subscribes to nothing and sends no broadcast.
        if (!token.equalsIgnoreCase("")) {

            // Save google registration id for user
            storeRegistrationId(getBaseContext(), token);
            prefs.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();

            // Subscribes to the configured topic, then separately unsubscribes from the literal
            // "global" topic. Any exception from that second call is printed and ignored.
            FirebaseMessaging.getInstance().subscribeToTopic(FirebaseConfig.TOPIC_GLOBAL);
            try {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("global");
            }catch (Exception e){
                e.printStackTrace();
            }

            // Notify UI that registration has completed
            Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        }
    }

    /**
     * Store registration for google cloud messaging
     *
     * @param context App context from which register triggered
     * @param regId   Google registration Id
     */
    private void storeRegistrationId(Context context, String regId) {
        // The id is saved together with the current app version code.
        int appVersion = CommanFunctions.getAppVersionCode(context);
        PreferencesHelper.setUserRegistrationId(context, regId, appVersion);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            handleNotification(remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

            try {
                // The data map becomes a JSONObject, and any failure while handling it is logged
                // and the message dropped.
                JSONObject json = new JSONObject(remoteMessage.getData());
                handleDataMessage(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception STEP 1: " + e.getMessage());
            }
        }
    }

    /**
     * A notification is posted only in the foreground; in the background the text is logged and
     * nothing else happens.
     */
    private void handleNotification(String message) {
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, show the notification directly
            Log.e(TAG, "App foreground: " + message);

            Intent pushNotification = new Intent(FirebaseConfig.PUSH_NOTIFICATION);
            pushNotification.putExtra("message", message);

            Intent resultIntent = new Intent(getApplicationContext(), NotificationDialogAct.class);
            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            resultIntent.putExtras(bundle);
            // Tapping opens NotificationDialogAct with the message. The fixed request code 0 with
            // FLAG_UPDATE_CURRENT makes a newer notification overwrite the extras of any pending
            // earlier intent, and FLAG_ONE_SHOT lets the intent fire once.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            String NOTIFICATION_CHANNEL_ID = getApplicationContext().getString(R.string.fcm_lucky_channel_id);

            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            } else {
                mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            }

            NotificationUtils mNotificationUtils = new NotificationUtils(getApplicationContext());
            // NotificationUtils plays a sound here, in addition to the default sound set on the
            // builder below.
            mNotificationUtils.playNotificationSound();

            mBuilder.setContentTitle(getBaseContext().getString(R.string.app_name))
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setAutoCancel(true)
                    .setSound(defaultSound)
                    .setContentIntent(resultPendingIntent);

            // The notification is posted under the fixed FirebaseConfig.NOTIFICATION_ID, so each
            // new one replaces the previous one instead of stacking.
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Android O and later need a channel for the builder's channel id, and creating it
            // again with the same id does not duplicate it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getApplicationContext().getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            // Build the notification and issues it with notification manager.
            mNotificationManager.notify(FirebaseConfig.NOTIFICATION_ID, mBuilder.build());
        } else {
            // app is in background, only log the message
            Log.e(TAG, "App background " + message);
        }
    }

    /**
     * Handling push messages
     */
    private void handleDataMessage(JSONObject json) {
        Log.e(TAG, "push json: " + json.toString());

        try {
            String action = json.optString("actionGCM", "");
            String requestUrl = json.optString("requestUrl", "");
            String title = json.optString("title", "");
            // Only "message" is required: getString throws JSONException when it is missing, which
            // is logged and shows nothing.
            String message = json.getString("message");
            String usrmessage = json.optString("userMessage", "");
            boolean isBackground = json.optBoolean("is_background", true);
            String imageUrl = json.optString("image", "");
            // The other fields fall back to defaults, and the timestamp falls back to the device's
            // current time.
            String timestamp = json.optString("timestamp", DateTimeFormat.getDeviceDateTime());

            // The message is stored before the action is examined, so it is kept even when a
            // FORCE_LOGOUT in the background returns early.
            GCM_Message = message;
            PreferencesHelper.setGCMMessage(getApplicationContext(), message);

            Log.e(TAG, "title: " + title);
            Log.e(TAG, "message: " + message);
            Log.e(TAG, "usrmessage: " + usrmessage);
            Log.e(TAG, "isBackground: " + isBackground);
            Log.e(TAG, "imageUrl: " + imageUrl);

            String userMobile = PreferencesHelper.getUserMobile(getBaseContext());
            // The stored mobile number is copied into the profile singleton so that the
            // VIEW_RESULT URL below carries it.
            if (!userMobile.isEmpty()) {
                UserProfileModel.getUserProfileModelObj().setMobileNumber(userMobile);
            }

            // This is the default target, used for any action other than the two handled below.
            Intent pushNotification = new Intent(getApplicationContext(), NotificationDialogAct.class);

            try {
                // Actions match by uppercase substring, so "view_result" or "APP_VIEW_RESULT" also
                // count. The URL is built by appending "&mobileno=<number>", which expects
                // requestUrl to already carry a query string.
                if (action.toUpperCase(Locale.US).contains("VIEW_RESULT")) {
                    pushNotification = new Intent(getApplicationContext(), ActivityWebview.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", title);
                    bundle.putString("url", requestUrl + "&mobileno=" + UserProfileModel.getUserProfileModelObj().getMobileNumber());
                    pushNotification.putExtras(bundle);
                } else if (action.toUpperCase(Locale.US).contains("FORCE_LOGOUT")) {
                    // only act while the app is in the foreground
                    if (NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                        return;
                    }

                    pushNotification = new Intent(getApplicationContext(), NavigationActivity.class);
                    pushNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pushNotification.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // NEW_TASK is needed to start an activity from a service context.
                    pushNotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // After starting NavigationActivity right away, the method still goes on to
                    // post a notification with this same intent.
                    startActivity(pushNotification);
                } else {
                    Log.d(TAG, "push message: " + message);

                    Bundle bundle = new Bundle();
                    bundle.putString("title", title);
                    bundle.putString("message", message);
                    bundle.putString("userMessage", usrmessage);
                    pushNotification.putExtras(bundle);

                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            showNotificationMessage(getApplicationContext(), title, message, timestamp, pushNotification);
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Showing notification with text only
     */
    private void showNotificationMessage(Context context, String title,
                                         String message, String timeStamp, Intent intent) {
        // A new NotificationUtils is created on each call and kept in the field, replacing the
        // previous one.
        notificationUtils = new NotificationUtils(context);
        // setFlags replaces any flags set earlier, including those on the FORCE_LOGOUT intent.
        // NEW_TASK with CLEAR_TASK starts the target in a fresh task, clearing the activities
        // already in it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
    }

    /**
     * Showing notification with text and image
     */
    private void showNotificationMessageWithBigImage(Context context,
                                                     String title, String message, String timeStamp, Intent intent,
                                                     String imageUrl) {
        // Follows the same flow as showNotificationMessage, but also passes imageUrl on to
        // NotificationUtils.
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl);
    }

}
