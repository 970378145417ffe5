/*
 * Checks whether a runtime permission is granted and requests permissions. The answer to a request
 * arrives later, in the activity's result callback, under SMS_PERMISSION_REQUEST_CODE.
 */
package com.welveza.skill.snd.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks and requests.
 */
public class PermissionHelper {

    /**
     * OtpRegistrationActivity.onRequestPermissionsResult handles the answer under this code.
     */
    public static final int SMS_PERMISSION_REQUEST_CODE = 2200;

    public static boolean checkPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The array is passed on as given, so it may hold permissions other than SMS ones.
     */
    public static void requestSmsPermission(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, SMS_PERMISSION_REQUEST_CODE);
    }
}
