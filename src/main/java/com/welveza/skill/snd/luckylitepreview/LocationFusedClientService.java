/*
 * Runs as a started service that keeps checking whether the device is inside one of the user's
 * allowed states, and reports failures to a server. onStartCommand builds a GoogleApiClient. When
 * it connects, onConnected reads the last known fix and, after a settings check, subscribes to
 * fused updates. Every fix from either path goes through onLocationChanged, which stores it in the
 * static mCurrentLocation. Unless a check is already running (mCheckingLocation), checkAddress
 * then rejects mock fixes or starts a DownloadAddress task. That task reverse-geocodes the fix,
 * compares the state with the allowed list and sets CommanVar.isValidState and currentLocation.
 * Invalid results are posted via sendUpdatedLocation, whose Volley callbacks clear
 * mCheckingLocation again.
 */
package com.welveza.skill.snd.luckylitepreview;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Connection.ConnectionDetector;
import com.welveza.skill.snd.util.UserProfileModel;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The LocationListener method onLocationChanged is also called directly by the fused callback and
 * the last-location lookup, so all fixes share one handling path.
 */
public class LocationFusedClientService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {


    /**
     * Requested interval is 60 000 ms; the fastest interval is half of it, 30 000 ms, so fixes may
     * arrive every 30 s when other apps ask for location more often.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 60000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    private Context contextService;
    protected static final String TAG = "LOCATION_SERVICE";
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Set true in onStartCommand before connecting; onConnected subscribes to updates and
     * onDestroy tears down only when it is true.
     */
    private Boolean mRequestingLocationUpdates = false;
    /**
     * Guard that lets only one geocode-and-validate run at a time: set in checkAddress, cleared on
     * a valid result or when the server post completes.
     */
    private Boolean mCheckingLocation = false;
    private String mLastUpdateTime;
    /**
     * Static so other classes can read the latest fix; stays null until the first fix arrives.
     */
    public static Location mCurrentLocation;
    /**
     * Overwritten from the first geocoded address on each successful lookup, and can become null
     * when the address has no postal code.
     */
    public static String postalCode = "";
    /**
     * Only a default; chooseNetworkGps overwrites it before each LocationRequest is built.
     */
    private int PRIORITY = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;

    public LocationFusedClientService() {
    }

    /**
     * Passes only the newest fix of each batch on; the same instance must be given to
     * removeLocationUpdates to stop it.
     */
    private LocationCallback locationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {
            onLocationChanged(locationResult.getLastLocation());
        }

    };


    public static void startService(Context ct) {
        ct.startService(new Intent(ct, LocationFusedClientService.class));
    }

    public static void stopService(Context ct) {
        ct.stopService(new Intent(ct, LocationFusedClientService.class));
    }

    /**
     * True only when the returned code equals ConnectionResult.SUCCESS.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        int resultCode = 0;
        try {
            resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        } catch (NullPointerException e) {
        } catch (NumberFormatException e) {
        }
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * On API 18 and later the fix itself says whether it came from a mock provider; on older
     * systems the global ALLOW_MOCK_LOCATION setting is read instead, and any value but "0" counts
     * as mock, while a failed read keeps "0" and so counts as real.
     */
    public static boolean isMockLocationOn(Location location, Context context) {
        boolean isMock = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            isMock = location.isFromMockProvider();
        } else {
            String mockLocation = "0";
            try {
                mockLocation = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ALLOW_MOCK_LOCATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isMock = !mockLocation.equals("0");
        }
        return isMock;
    }

    /**
     * Nothing is started when the allowed list contains "ALL" (no restriction), on an emulator, or
     * without Play services. A sticky restart delivers a null intent, so no client is rebuilt
     * then; START_STICKY asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        contextService = getBaseContext();
        if (!UserProfileModel.getUserProfileModelObj().getAllowedStatesList().contains("ALL")) {
            if (!(CommanVar.isEmulator || !isPlayServicesAvailable(contextService))) {
                if (intent != null) {
                    Log.d(TAG, "In onHandleIntent");
                    // A client of an earlier start is let go before its replacement is built.
                    if (mGoogleApiClient != null)
                        mGoogleApiClient.disconnect();
                    buildGoogleApiClient();
                    // Set before connect so the onConnected callback sees it and subscribes.
                    mRequestingLocationUpdates = true;
                    mGoogleApiClient.connect();
                }
            }
        }
        return START_STICKY;
    }


    /**
     * chooseNetworkGps must run before createLocationRequest, because the request reads PRIORITY
     * when it is built.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(contextService)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        chooseNetworkGps();
        createLocationRequest();
    }


    /**
     * With GPS on, for example, the request asks for a fix every 60 s at most every 30 s with
     * PRIORITY_HIGH_ACCURACY.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(PRIORITY);
        Log.i(TAG, "startLocationUpdates1" + PRIORITY);

    }


    /**
     * True if either provider is enabled in system settings.
     */
    public boolean canGetLocation() {
        return isNetworkEnabled() || isGPSEnabled();
    }


    public boolean isNetworkEnabled() {
        LocationManager locationManager = (LocationManager) contextService.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean isGPSEnabled() {
        LocationManager locationManager = (LocationManager) contextService.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /**
     * GPS on gives HIGH_ACCURACY; only network on gives BALANCED_POWER_ACCURACY; neither gives
     * NO_POWER, which only receives fixes other apps request.
     */
    private void chooseNetworkGps() {
        if (isGPSEnabled()) {
            PRIORITY = LocationRequest.PRIORITY_HIGH_ACCURACY;
        } else {
            if (isNetworkEnabled()) {
                PRIORITY = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
            } else {
                PRIORITY = LocationRequest.PRIORITY_NO_POWER;
            }
        }
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Updates are removed only if this instance asked for them, then the client is let go.
        if (mRequestingLocationUpdates) {
            mRequestingLocationUpdates = false;
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * The settings check runs first, and updates are requested only if it succeeds and fine
     * location is granted; an ApiException or a missing permission leaves the service without
     * continuous updates. The task listener runs on the main thread, so Looper.myLooper() delivers
     * updates on the main looper.
     */
    private void startLocationUpdates() {
        Log.i(TAG, "startLocationUpdates");
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        Task<LocationSettingsResponse> task =
                LocationServices.getSettingsClient(contextService).checkLocationSettings(builder.build());

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // All location settings are satisfied. The client can initialize location
                    // requests here.
                    if (ContextCompat.checkSelfPermission(contextService, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(getBaseContext());
                        fusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
                    }
                } catch (ApiException exception) {
                    // Location settings are not satisfied; nothing is done here.
                    exception.getStatusCode();
                }
            }
        });

    }

    protected void stopLocationUpdates() {
        Log.i(TAG, "stopLocationUpdates");
        // If no client was ever built, no updates were requested, so there is nothing to remove.
        if (mGoogleApiClient != null) {
            FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(contextService);
            fusedLocationClient.removeLocationUpdates(locationCallback);

        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(TAG, "onConnected");
        // The cached fix gives a quick first check before continuous updates begin.
        checkLastLocation();
        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }


    public void checkLastLocation() {
        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(contextService);
        // Returns when neither fine nor coarse location is granted; startLocationUpdates, in
        // contrast, requires fine.
        if (ActivityCompat.checkSelfPermission(contextService, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {

                // getLastLocation can succeed with null when no fix is cached, which is skipped.
                if (location != null) {
                    onLocationChanged(location);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d("MapDemoActivity", "Error trying to get last GPS location");
                e.printStackTrace();
            }
        });

    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG, "onLocationChanged");
        // Every fix replaces the static field even while a check is running, so a geocode already
        // in progress may read this newer fix.
        mCurrentLocation = location;
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        if (!mCheckingLocation) {
            checkAddress();
        }
    }


    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Connection suspended");
        // Reconnects right away; onConnected then reads the last location again and re-subscribes.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    /**
     * Reverse-geocodes mCurrentLocation on a background thread and validates the state on the main
     * thread in onPostExecute.
     */
    private class DownloadAddress extends AsyncTask<Geocoder, Void, List<Address>> {
        DownloadAddress() {
        }

        protected List<Address> doInBackground(Geocoder... geocoders) {
            publishProgress();
            if (mCurrentLocation == null) {

                return null;
            } else {
                try {
                    // Asks for at most one address, so only index 0 is ever used.
                    return geocoders[0].getFromLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), 1);
                } catch (IOException e) {
                    // On an I/O failure the server is told "Unknown Location 0" with the
                    // coordinates from the background thread, and null is returned.
                    sendUpdatedLocation("Unknown Location 0:Lat-" + mCurrentLocation.getLatitude() + ": Long-" + mCurrentLocation.getLongitude(), "", "Not able to get location of your device. This app strictly works in specified locations.", false);
                    if (CommanVar.debugFlag) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }
        }

        protected void onPostExecute(List<Address> addresses) {

            String stateName = "";
            String BoundaryLocationValue = "";
            boolean matchStateValue = false;
            String currentStateName = "";
            boolean connectionFound = new ConnectionDetector(getBaseContext()).isConnectingToInternet();
            // An empty result with a connection is reported as "Unknown Location 1". Without a
            // connection it falls through with an empty state, so it is judged invalid unless
            // "ALL" is allowed.
            if (connectionFound && (addresses == null || addresses.size() < 1)) {
                sendUpdatedLocation("Unknown Location 1:Lat-" + mCurrentLocation.getLatitude() + ": Long-" + mCurrentLocation.getLongitude(), "", "Not able to get location of your device. This app strictly works in specified locations..", false);
                return;
            }

            Boolean exceptionLocationFlag = false;
            try {
                Log.d(TAG, "In Download Address.");

                if (addresses != null && addresses.size() > 0) {

                    // getAdminArea may return null; the isEmpty call below then throws and the
                    // generic catch sets exceptionLocationFlag.
                    stateName = addresses.get(0).getAdminArea();
                    postalCode = addresses.get(0).getPostalCode();
                    currentStateName = stateName;
                    Log.d(TAG, "Statename found from location : " + stateName);
                    if (!stateName.isEmpty()) {
                        Iterator<String> allowedStates = UserProfileModel.getUserProfileModelObj().getAllowedStatesList().iterator();
                        // The loop does not stop at the first match. For example, stateName "
                        // Karnataka" and allowed "karnataka " match ignoring case and spaces,
                        // giving BoundaryLocationValue "karnataka".
                        while (allowedStates.hasNext()) {
                            String allowedState = allowedStates.next();
                            Log.d(TAG, "Found state : " + stateName + " Allowed State : " + allowedState);
                            if (!allowedState.isEmpty() && stateName.trim().equalsIgnoreCase(allowedState.trim())) {
                                matchStateValue = true;
                                BoundaryLocationValue = allowedState.trim();
                            }
                        }

                    }
                }

            } catch (ArrayIndexOutOfBoundsException ar) {
                Log.d(TAG, "ArrayIndexOutOfBoundsException :" + ar.getMessage());
                exceptionLocationFlag = true;
            } catch (Exception ex) {
                Log.d(TAG, "Exception :" + ex.getMessage());
                exceptionLocationFlag = true;
            }

            Log.d(TAG, "matchStateValue  :" + matchStateValue + " currentStateName :" + currentStateName);
            // Valid when the list contains "ALL", or when a state matched with a non-empty allowed
            // value.
            boolean location_valid = ((UserProfileModel.getUserProfileModelObj().getAllowedStatesList().contains("ALL") || (matchStateValue && !BoundaryLocationValue.equals("")))) ? true : false;
            if (!location_valid) {
                Log.d(TAG, "Location Found Invalid" + currentStateName);

                // When parsing threw, the server gets the marker "Location Exception 2" instead of
                // the state name.
                currentStateName = exceptionLocationFlag ? "Location Exception 2" : currentStateName;
                CommanVar.isValidState = false;
                CommanVar.currentLocation = stateName;
                sendUpdatedLocation(currentStateName, stateName, "Your location is not valid. This app strictly works in specified locations.", false);
            } else {
                Log.d(TAG, "Location Found valid" + currentStateName);
                // Only the valid path clears the guard here, because it makes no server request;
                // the invalid path leaves that to the request callbacks.
                mCheckingLocation = false;
                CommanVar.isValidState = true;
                CommanVar.currentLocation = stateName;


            }
        }
    }

    /**
     * A mock fix is reported at once without setting mCheckingLocation. Otherwise the guard is set
     * before the async lookup so that fixes arriving meanwhile do not start a second one.
     */
    private void checkAddress() {
        Boolean mockLocationOn = isMockLocationOn(mCurrentLocation, contextService);
        if (mockLocationOn) {
            sendUpdatedLocation("Mock Location", "", "Not able to get location of your device. This app strictly works in specified locations.", false);
        } else {
            mCheckingLocation = true;
            // Locale.US fixes the language of the returned address names regardless of the device
            // locale.
            Geocoder geocoder = new Geocoder(this, Locale.US);
            new DownloadAddress().execute(new Geocoder[]{geocoder});
        }
    }


    /**
     * POSTs the reported location to UpdateDeviceLocation.php. Success and error both clear
     * mCheckingLocation, so a failed request still allows the next check; exceptions while
     * building or queueing are only logged.
     */
    private void sendUpdatedLocation(String nlocation, String stateName, String msg, Boolean broadCastFlag) {
        try {
            String urltosend = CommanVar.connectionIP + CommanVar.phpMainPath + "UpdateDeviceLocation.php";
            Log.d(TAG, " Url for update Location : " + urltosend);
            StringRequest strReq = new StringRequest(Request.Method.POST, urltosend, new Response.Listener<String>() {
                public void onResponse(String response) {
                    Log.d(TAG, " Response for update Location : " + response);
                    if (broadCastFlag)
                        sendBroadCast(stateName, nlocation, msg);
                    mCheckingLocation = false;

                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "Error Response for update Location : " + error.getMessage());
                    if (broadCastFlag)
                        sendBroadCast(stateName, nlocation, msg);
                    mCheckingLocation = false;

                }
            }) {
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Copies the common parameters so adding location and mobileno leaves the
                    // shared map unchanged.
                    Map<String, String> params = new HashMap(CommanVar.commonParameters);
                    params.put("location", nlocation);
                    params.put("mobileno", UserProfileModel.getUserProfileModelObj().getMobileNumber());
                    Log.d(TAG, " Params for update Location : " + params);
                    // The whole map is JWT-encoded and sent as the single field paramList.
                    String userJWTString = JWT.JWTMapEncode(params);
                    if (CommanVar.debugFlag) System.out.println(TAG + " PARAMS JWT : " + userJWTString);
                    Map<String, String> paramsJWT = new HashMap();
                    paramsJWT.put("paramList", userJWTString);
                    return paramsJWT;
                }
            };

            // 10 s timeout, zero retries and backoff 1.0, so each report is tried once.
            strReq.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
            MyApplication.getInstance().getRequestQueue().add(strReq);
        } catch (Exception e) {
            if (CommanVar.debugFlag) e.printStackTrace();
            Log.d(TAG, " Exception when update Location : " + e.getMessage());
        }
    }

    private void sendBroadCast(String stateName, String currentLoc, String message) {

    }
}
