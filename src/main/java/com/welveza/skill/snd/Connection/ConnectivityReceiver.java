package com.welveza.skill.snd.Connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welveza.skill.snd.Common.MyApplication;

/**
 * Receives connectivity changes. isConnected gives the same answer as ConnectionDetector, through
 * the application's context, so it can be asked from anywhere.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private static final String TAG = "ConnectivityReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Connected : " + new ConnectionDetector(context).isConnectingToInternet());
    }

    public static boolean isConnected() {
        return new ConnectionDetector(MyApplication.getInstance().getApplicationContext()).isConnectingToInternet();
    }
}
