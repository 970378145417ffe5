/*
 * Static helpers that gate play on location. checkUserLocation first requires the GPS provider to
 * be on and, if it is off, asks Play services to show its settings-change dialog. It then requires
 * the user's state to be allowed and shows a policy dialog if it is not. The permission request
 * and the settings dialog report back to the calling Activity under request codes 2100 and 2101,
 * so that Activity's result handlers must check for them.
 */
package com.welveza.skill.snd.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.luckylitepreview.R;

public class LocationHelper {


    public static final String TAG = "LocationHelper";
    /**
     * Passed to requestPermissions; the answer arrives in the Activity's
     * onRequestPermissionsResult under this code.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 2100;
    /**
     * Passed to startResolutionForResult; the user's choice comes back in the Activity's
     * onActivityResult under this code.
     */
    public static final int LOCATION_SETTING_CHECK_REQUEST_CODE = 2101;
    private static Toast toast;

    /**
     * Matches running services by fully qualified class name. From API 26, getRunningServices
     * returns only the caller's own services.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when both fine and coarse permissions are granted. Otherwise it starts the
     * request and returns false at once, so the caller must check again after the permission
     * result.
     */
    public static boolean checkLocationPermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);

        return false;
    }

    public static boolean checkUserLocation(final Activity activity) {

        // The provider check comes first, so a user with GPS off sees only the settings prompt,
        // and not the state policy dialog, until GPS is on.
        if (!CheckLocationProvider()) {
            displayLocationSettingsRequest(activity);
            return false;
        }

        if (!CheckLocation()) {
            showLocationDialog(activity.getResources().getString(R.string.txt_sate_policy),
                    activity, activity.getString(R.string.app_name), true);
            return false;
        }

        return true;
    }

    /**
     * Parses as (containsAll || isEmulator) ? true : isValidState. E.g. allowed states ["NY"] on a
     * real device returns CommanVar.isValidState, while ["ALL"] returns true whatever the state
     * flag is.
     */
    public static boolean CheckLocation() {
        return UserProfileModel.getUserProfileModelObj().getAllowedStatesList().contains("ALL") ||
                CommanVar.isEmulator ?
                true : CommanVar.isValidState;
    }

    /**
     * Only the GPS provider counts, so a device with only network location on reports false. Uses
     * the application context, so no Activity is needed.
     */
    public static boolean CheckLocationProvider() {
        LocationManager locationManager = (LocationManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void showLocationDialog(String message, Activity activity, String title, Boolean bool) {

        // Returns early so that no dialog is attached to a missing or closing Activity.
        if (activity == null || activity.isFinishing()) return;

        // The dialog from createAlertDialog must contain tv_content and btn_cancel, which are
        // looked up here; the message is rendered as HTML so its tags show as formatting.
        final Dialog dialog = CommanFunctions.createAlertDialog(message, activity, title);
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // for 24 api and more
            tv_content.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
        } else {
            // or for older api
            tv_content.setText(Html.fromHtml(message));
        }

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Asks Play services whether the current settings satisfy a high-accuracy request at a 10 s
     * interval (5 s fastest). If they do not and the user can fix them, the system dialog is
     * shown. When the settings already pass, nothing further happens.
     */
    public static void displayLocationSettingsRequest(final Activity context) {
        Log.d(TAG, "In method to connect location");
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        // The client is disconnected in the completion listener, once the settings check has
        // answered.
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        SettingsClient mSettingsClient = LocationServices.getSettingsClient(context);
        mSettingsClient.checkLocationSettings(builder.build()).addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                googleApiClient.disconnect();
                try {
                    // getResult throws ApiException when the settings fall short, and the status
                    // code in that exception drives the switch below.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Show the dialog by calling startResolutionForResult().
                                ResolvableApiException rae = (ResolvableApiException) exception;
                                // Needs the Activity because the dialog's outcome returns to its
                                // onActivityResult.
                                rae.startResolutionForResult(context, LOCATION_SETTING_CHECK_REQUEST_CODE);
                            } catch (IntentSender.SendIntentException sie) {
                            } catch (ClassCastException cce) {
                                // Ignore, should be an impossible error.
                            }
                            break;
                        // No dialog can fix the settings in this case, so only a log line is
                        // written; checkUserLocation has already returned false.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Log.d(TAG, "location cant be fixed status : SETTINGS_CHANGE_UNAVAILABLE");
                            break;
                    }
                }
            }
        });
    }
}
