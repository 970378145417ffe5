/*
 * Shared constants for push handling: the topic name subscribed to on token refresh, local
 * broadcast action names, notification ids and one result key per game. REGISTRATION_COMPLETE has
 * the same value as the constant in FCMTokenRegistrationIntentService, so a receiver registered
 * with either one matches the token broadcast.
 */
package com.welveza.skill.snd.util;

public class FirebaseConfig {

    public static final String TOPIC_GLOBAL = "global_opr";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final int NOTIFICATION_ID = 1;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    public static final String RESULT_ONLINE_FAV1 = "ONLINE_FAV1";
    public static final String RESULT_ONLINE_FAV2 = "ONLINE_FAV2";
    public static final String RESULT_ONLINE_FAV3 = "ONLINE_FAV3";
    public static final String RESULT_POWERBALL = "RESULT_POWERBALL";
    public static final String RESULT_MEGAFIVE = "RESULT_MEGAFIVE";
    public static final String RESULT_ONLINE = "RESULT_ONLINE";
    public static final String RESULT_KENO = "RESULT_KENO";
    public static final String RESULT_SATLOTTO = "RESULT_SATLOTTO";
    public static final String RESULT_THUSLOTTO = "RESULT_THUSLOTTO";
    public static final String RESULT_MAGICLOTTO = "RESULT_MAGICLOTTO";
    public static final String RESULT_BONUSBALL = "RESULT_BONUSBALL";
    public static final String RESULT_DREAMFIVE = "RESULT_DREAMFIVE";

}
