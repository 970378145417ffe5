package com.welveza.skill.snd.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Values kept in the app's default SharedPreferences.
 */
public class PreferencesHelper {

    private static final String KEY_USER_MOBILE = "userMobile";
    private static final String KEY_GAME_PLAYED = "gamePlayedOnce_";
    private static final String KEY_REGISTRATION_ID = "registrationId";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_GCM_MESSAGE = "gcmMessage";

    /**
     * The stored mobile number of the registered user, "" when none is stored.
     */
    public static String getUserMobile(Context context) {
        return getPreferences(context).getString(KEY_USER_MOBILE, "");
    }

    public static void setUserMobile(Context context, String mobile) {
        getPreferences(context).edit().putString(KEY_USER_MOBILE, mobile).apply();
    }

    /**
     * Marks the game as opened at least once on this device.
     */
    public static void setGamePlayedOnce(Context context, int gamecode) {
        getPreferences(context).edit().putBoolean(KEY_GAME_PLAYED + gamecode, true).apply();
    }

    /**
     * Stores the push token together with the app version code it was issued to.
     */
    public static void setUserRegistrationId(Context context, String regId, int appVersion) {
        getPreferences(context).edit()
                .putString(KEY_REGISTRATION_ID, regId)
                .putInt(KEY_APP_VERSION, appVersion)
                .apply();
    }

    /**
     * Keeps the last push message received.
     */
    public static void setGCMMessage(Context context, String message) {
        getPreferences(context).edit().putString(KEY_GCM_MESSAGE, message).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
