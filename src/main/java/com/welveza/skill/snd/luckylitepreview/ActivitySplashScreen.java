/*
 * Shows a splash screen that fills in global device and server settings, then runs the startup
 * requests and decides between loading game data and showing a retry panel. onCreate sets the
 * shared values in CommanVar and the UserProfileModel singleton. setInitialRequests then runs from
 * the first onResume, a successful permission result or the Try Again button. It sends a
 * game-details request and, for registered users only, a profile request. Each outcome reports to
 * checkRequestCompletion, which uses three counters to decide when every request has succeeded
 * (hand off to DownLoadGamesData) or when all have answered with at least one failure (show the
 * retry panel).
 */
package com.welveza.skill.snd.luckylitepreview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.DownLoadGamesData;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Common.MasterGame;
import com.welveza.skill.snd.Connection.ConnectionDetector;
import com.welveza.skill.snd.Connection.VolleyJwtRequestHandler;
import com.welveza.skill.snd.Fragment.HomeFragment;
import com.welveza.skill.snd.util.GetUserProfileListener;
import com.welveza.skill.snd.util.LocationHelper;
import com.welveza.skill.snd.util.PreferencesHelper;
import com.welveza.skill.snd.util.UpdateService;
import com.welveza.skill.snd.util.UserProfileHelper;
import com.welveza.skill.snd.util.UserProfileModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplashScreen extends Activity implements GetUserProfileListener {

    /**
     * Duration of wait
     **/
    private static int SPLASH_TIME_OUT = 1000;
    /**
     * Tag passed to UserProfileHelper; refreshScreenOnProfileGet counts a callback as a finished
     * profile request only when it carries this exact value.
     */
    public static final String ACTION_GET_PROFILE_SPLASH = "GET_PROFILE_SPLASH";
    private Activity activity;
    private LinearLayout layout_try_again;
    private Button btn_try_again;
    /**
     * requestCounter is the number of requests issued in the current round,
     * requestCompletionCounter the number that succeeded, and requestCheckCompletionCounter the
     * number that have reported any outcome. All three are reset at the start of each round.
     */
    private int requestCounter = 0, requestCompletionCounter = 0, requestCheckCompletionCounter = 0;
    private ImageView imgWaiting;
    /**
     * Makes onResume start the requests only once, so coming back from another screen or a
     * permission dialog does not send a second round.
     */
    private boolean isFirstTime = true;

    /**
     * Registers one dynamic launcher shortcut to ShortCutActivity. setDynamicShortcuts replaces
     * the whole dynamic list, so running this on every launch keeps exactly this one shortcut with
     * the fixed id.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private void createShorcut(){
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
        Intent shortCutIntent = new Intent(getApplicationContext(), ShortCutActivity.class);
        shortCutIntent.setAction(Intent.ACTION_VIEW);
        ShortcutInfo shortcut = new ShortcutInfo.Builder(this, "shortcut1")
                .setIntent(shortCutIntent)
                .setShortLabel(getString(R.string.compose_shortcut_short_label1))
                .setLongLabel(getString(R.string.compose_shortcut_long_label1))
                .setDisabledMessage(getString(R.string.compose_disabled_message1))
                .setIcon(Icon.createWithResource(this, R.drawable.ic_nav_about))
                .build();
        shortcutManager.setDynamicShortcuts(Arrays.asList(shortcut));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_new);

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        activity = ActivitySplashScreen.this;

        layout_try_again = (LinearLayout) findViewById(R.id.layout_try_again);
        btn_try_again = (Button) findViewById(R.id.btn_try_again);
        imgWaiting = (ImageView) findViewById(R.id.imgWaiting);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen size, emulator flag, version strings and device id go into static CommanVar
        // fields, so they last for the whole process and other screens read them from there.
        CommanVar.deviceHeight = metrics.heightPixels;
        CommanVar.deviceWidth = metrics.widthPixels;
        CommanVar.isEmulator = CommanFunctions.isEmulator();
        CommanVar.appVersionName = "1.0.8";
        CommanVar.appVersionCode = String.valueOf(8);
        CommanVar.deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Chooses the server base address and the PHP folders from appFlag. If appFlag is neither
        // value, the connection fields keep whatever CommanVar already held.
        if (CommanVar.appFlag.equalsIgnoreCase("LOC")) {
            CommanVar.connectionIP = "http://172.20.5.18";
            CommanVar.mainFolder = "Testing";
            CommanVar.phpMainPath = "/androidpos/" + CommanVar.mainFolder + "/Main/";
            CommanVar.phpWalletPath = "/androidpos/" + CommanVar.mainFolder + "/wallet/";
        } else if (CommanVar.appFlag.equalsIgnoreCase("LIVE")) {

            // The server address can be overridden with the app.server system property; otherwise
            // the built-in default is used.
            CommanVar.connectionIP = System.getProperty("app.server", "http://203.0.113.10:4000");
            CommanVar.mainFolder = "LuckyPlay";

            CommanVar.phpMainPath = "/androidpos/" + CommanVar.mainFolder + "/Main/";
            CommanVar.phpWalletPath = "/androidpos/" + CommanVar.mainFolder + "/wallet/";

        }

        // The email is added after setCommonParameters has built the shared map, so every later
        // request copies it in with the rest of the common parameters.
        CommanFunctions.setCommonParameters();
        CommanVar.commonParameters.put(NavigationActivity.KEY_EMAIL, getEmailID());
        // Must run before setInitialRequests, which reads isUserRegistered to decide whether the
        // profile request is sent and whether mobileno is added to the game-details request.
        checkUserRegistered();

        if (currentapiVersion >= Build.VERSION_CODES.N_MR1)
            createShorcut();


        btn_try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInitialRequests();
            }
        });
    }

    /**
     * Starts one round of startup requests. requestCounter is incremented after each call returns;
     * this works because the Volley response is delivered later on the main thread. Unregistered
     * example: the counters become issued=2, succeeded=1, checked=1, so the early check does
     * nothing. A successful game-details reply then makes succeeded=2 and checked=2, which starts
     * the game download. A failed reply leaves succeeded=1 and checked=2, which shows the retry
     * panel.
     */
    private void setInitialRequests() {
        disableTryAgainAndShowLoader();
        requestCounter = 0;
        requestCompletionCounter = 0;
        requestCheckCompletionCounter = 0;

        getGameDetailsData();
        requestCounter++;

        if (!UserProfileModel.getUserProfileModelObj().isUserRegistered()) {
            // Profile request is skipped for unregistered users, so it counts as completed
            requestCounter++;
            requestCompletionCounter++;
            checkRequestCompletion();
        } else {
            getUserProfileInfo();
            requestCounter++;
        }

        // With no connection the retry panel is shown at once. The requests already sent may still
        // call back and move the counters later.
        if (new ConnectionDetector(getBaseContext()).isConnectingToInternet() == false) {
            hideLoaderAndEnableTryAgain();
        }
    }

    private void getGameDetailsData() {

        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "getGamesDetails.php";

        // Copies the shared parameters so that action and mobileno do not leak into
        // CommanVar.commonParameters.
        HashMap<String, String> params = new HashMap<String, String>(CommanVar.commonParameters);
        params.put("action", "GET_GAME_DETAILS");

        if (UserProfileModel.getUserProfileModelObj().isUserRegistered())
            params.put("mobileno", UserProfileModel.getUserProfileModelObj().getMobileNumber());

        new VolleyJwtRequestHandler(activity, params, url, null) {

            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST getGamesDetails.php RESPONSE GAME : " + response);

                // An error or an empty decoded body counts as a reported outcome but not a
                // success, which leads to the retry panel once all requests have answered.
                if (!ErrorHandler.checkResponseError(response, activity, "JSON_ERROR_NO_DIALOG")) {
                    try {

                        String respStr = JWT.toJSON(JWT.JWTDecode(response)).toString();

                        if (respStr == null || respStr.isEmpty()) {
                            checkRequestCompletion();
                        } else {
                            JSONObject object = new JSONObject(respStr);

                            // Only a SUCCESS status increments requestCompletionCounter. Each
                            // optional key below updates its stored value only when present and
                            // non-null; absent keys leave earlier values untouched.
                            if (!object.isNull("status") && object.getString("status").equalsIgnoreCase("SUCCESS")) {

                                if (!object.isNull("gamedetails")) {
                                    // promoImageName is read only when gamedetails exists. If that
                                    // key is missing, getJSONArray throws and the catch counts the
                                    // request as checked but not completed, although the game
                                    // paths are already stored.
                                    setGamePaths(object.getJSONArray("gamedetails"));
                                    setPromoImages(object.getJSONArray("promoImageName"));

                                }
                                if (!object.isNull("allowedgames")) {
                                    JSONArray allowedGamesArray = object.getJSONArray("allowedgames");
                                    ArrayList<Integer> allowedGamesList = new ArrayList<Integer>();

                                    for (int i = 0; i < allowedGamesArray.length(); i++) {
                                        allowedGamesList.add(allowedGamesArray.getInt(i));
                                    }

                                    UserProfileModel.getUserProfileModelObj().setAllowedGamesList(allowedGamesList);
                                }

                                if (!object.isNull("favNoList")) {
                                    JSONArray favArray = object.getJSONArray("favNoList");
                                    ArrayList<Integer> favList = new ArrayList<Integer>();
                                    for (int i = 0; i < favArray.length(); i++) {
                                        favList.add(favArray.getInt(i));
                                    }
                                    UserProfileModel.getUserProfileModelObj().setFavNumList(favList);
                                }

                                if (!object.isNull("allowedStates")) {
                                    JSONArray allowedStatesArray = object.getJSONArray("allowedStates");
                                    ArrayList<String> allowedStatesList = new ArrayList<String>();

                                    for (int i = 0; i < allowedStatesArray.length(); i++) {
                                        // State codes are stored in upper case whatever case the
                                        // server sends.
                                        allowedStatesList.add(allowedStatesArray.getString(i).toUpperCase());
                                    }

                                    UserProfileModel.getUserProfileModelObj().setAllowedStatesList(allowedStatesList);
                                }

                                if (!object.isNull("LUCKY_DOWNLOAD_FTP_URL")) {
                                    CommanVar.LUCKY_DOWNLOAD_FTP_URL = object.optString("LUCKY_DOWNLOAD_FTP_URL", CommanVar.LUCKY_DOWNLOAD_FTP_URL);
                                }

                                if (!object.isNull("param7")) {
                                    UserProfileModel.getUserProfileModelObj().setParam7(object.getString("param7"));
                                    // param7 is also put into the shared parameter map, so every
                                    // request built afterwards sends it.
                                    CommanVar.commonParameters.put("param7", UserProfileModel.getUserProfileModelObj().getParam7());
                                }

                                if (!object.isNull("minRechargeAmt")) {
                                    UserProfileModel.getUserProfileModelObj().setMinRechargeAmt(object.optDouble("minRechargeAmt"));
                                }

                                if (!object.isNull("offlineOptions")) {
                                    UserProfileModel.getUserProfileModelObj().setOfflineOptions(object.getJSONObject("offlineOptions"));
                                }

                                if (!object.isNull("isDownloadAllow")) {
                                    UserProfileModel.getUserProfileModelObj().setDownloadAllow(object.optBoolean("isDownloadAllow", false));
                                }

                                if(!object.isNull("downloadFileFromFTP"))
                                {
                                    CommanVar.downloadFileFromFTP = object.optBoolean("downloadFileFromFTP", false);
                                }

                                if(!object.isNull("newAppVersionCode"))
                                {
                                    CommanVar.newAppVersionCode = object.optInt("newAppVersionCode", 0);
                                }

                                if(!object.isNull("DOWNLOAD_FTP_URL"))
                                {
                                    UpdateService.DOWNLOAD_FTP_URL = object.optString("DOWNLOAD_FTP_URL", UpdateService.DOWNLOAD_FTP_URL);
                                }

                                if (!object.isNull("getAppNumber")) {
                                    UserProfileModel.getUserProfileModelObj().setGetAppMobileNo(object.optString("getAppNumber", ""));
                                }
                                requestCompletionCounter++;
                                checkRequestCompletion();
                            } else {
                                checkRequestCompletion();
                            }
                        }
                    } catch (JSONException e) {
                        checkRequestCompletion();
                        Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                        if (CommanVar.debugFlag)
                            e.printStackTrace();
                    } catch (NullPointerException ne) {
                        checkRequestCompletion();
                        Log.d("JWT_REQUEST", "NullPointerException : " + ne.getMessage());
                        if (CommanVar.debugFlag)
                            ne.printStackTrace();
                    }
                } else {
                    checkRequestCompletion();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST VOLLEY ERROR : " + error.getMessage());
                checkRequestCompletion();
            }
        };
    }

    /**
     * Get user URL's Promo image.
     * */
    private void setPromoImages(JSONArray promoURLListJson) throws JSONException {
        // Stored in a static field of HomeFragment rather than passed to an instance, so it is
        // available to the fragment whenever it is created.
        HomeFragment.promoURLListJson = promoURLListJson;
    }

    /**
     * Builds the game paths and stores them in MasterGame objects.
     * */
    public void setGamePaths(JSONArray gameDetailsJson) {
        // Each element is handled on its own; a JSONException on one game skips only that game. A
        // missing gamecode becomes 0 through optInt. Example: gamecode 5 gives a local path of
        // LIVE_<brandcode>_<brandState>_5_<today>.json.
        for(int i = 0; i < gameDetailsJson.length(); i++) {
            try {
                String todayDate = DateTimeFormat.getDDMMYYYY();

                JSONObject gameJson = gameDetailsJson.getJSONObject(i);
                String game_code = String.valueOf(gameJson.optInt("gamecode"));

                String localPath = "LIVE_" + CommanVar.brandcode + "_" + CommanVar.brandState + "_" + game_code + "_" + todayDate + ".json";
                if (CommanVar.debugFlag) {
                    System.out.println("local path=" + localPath);
                }

                try {
                    CommanVar.retGamecodes.put(gameJson.optInt("gamecode"), gameJson.optString("gamename"));
                }catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // New codes get a MasterGame with download flags that default to 1. For a code
                // already in the map only the paths are reset; its download flags and name stay
                // unchanged.
                if(CommanVar.masterGameHashMap.get(game_code) == null) {
                    MasterGame game = new MasterGame(game_code,gameJson.optString("gamename"), "/androidpos/" + CommanVar.mainFolder + "/" + gameJson.optString("gamefoldername"),
                            CommanVar.phpMainPath, localPath);
                    game.setDownloadGameData(gameJson.optString("downloadData", "1"));
                    game.setDownloadScheme(gameJson.optString("downloadScheme", "1"));
                    CommanVar.masterGameHashMap.put(game_code, game);
                }
                else {
                    CommanVar.masterGameHashMap.get(game_code).resetGamePath("/androidpos/" + CommanVar.mainFolder + "/" + gameJson.optString("gamefoldername")
                            , CommanVar.phpMainPath, localPath);
                }
            }catch (JSONException e) {
            }
        }
    }

    private void getUserProfileInfo() {
        // Passes this activity as the listener, so the result arrives through
        // refreshScreenOnProfileGet.
        new UserProfileHelper().getUserProfileDetails(activity, this, ACTION_GET_PROFILE_SPLASH);
    }

    /**
     * Called once per reported outcome. Success is tested first, so when the last outcome is also
     * a success the download starts instead of the retry panel. If neither count matches, some
     * requests are still pending and nothing happens.
     */
    private void checkRequestCompletion() {
        requestCheckCompletionCounter++;
        if (requestCounter == requestCompletionCounter) {

            // Hands control to DownLoadGamesData. Nothing here opens the next screen directly.
            new DownLoadGamesData(activity).getGameData();
        } else if (requestCounter == requestCheckCompletionCounter) {
            hideLoaderAndEnableTryAgain();
        }
    }

    private void hideLoaderAndEnableTryAgain() {
        layout_try_again.setVisibility(View.VISIBLE);
        imgWaiting.setVisibility(View.GONE);
    }

    private void disableTryAgainAndShowLoader() {
        layout_try_again.setVisibility(View.GONE);
        // Plays the splash GIF three times through the custom target below rather than looping
        // forever.
        GifDrawableImageViewTarget gifimgWaiting = new GifDrawableImageViewTarget(imgWaiting, 3);
        Glide.with(this).load(R.raw.gif_splash).into(gifimgWaiting);
        imgWaiting.setVisibility(View.VISIBLE);
    }

    private void checkUserRegistered() {
        String userMobile = PreferencesHelper.getUserMobile(getBaseContext());
        // An empty stored mobile number means unregistered. The number is cleared in the model so
        // no stale value is sent as mobileno.
        if (userMobile.isEmpty()) {
            UserProfileModel.getUserProfileModelObj().setMobileNumber("");
            UserProfileModel.getUserProfileModelObj().setUserRegistered(false);
        } else {
            UserProfileModel.getUserProfileModelObj().setMobileNumber(userMobile);
            UserProfileModel.getUserProfileModelObj().setUserRegistered(true);
        }
    }

    @Override
    public void refreshScreenOnProfileGet(String responseType) {
        // First maps the response type to a code and then acts on it. Any type other than
        // ACTION_GET_PROFILE_SPLASH is ignored and leaves the counters unchanged.
        int responseCode = -1;
        switch (responseType) {
            case ACTION_GET_PROFILE_SPLASH:
                responseCode = 0;
                break;
            default:
                break;
        }

        switch (responseCode) {
            case 0:
                requestCompletionCounter++;
                checkRequestCompletion();
                break;
            default:
                break;
        }
    }

    /**
     * Opens NavigationActivity after SPLASH_TIME_OUT milliseconds and finishes the splash, so Back
     * does not return to it. The no-argument Handler binds to the calling thread's Looper, so this
     * must be called on a thread that has one, such as the main thread.
     */
    public void openNavigationAfterDelay() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, NavigationActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Glide target that sets the loop count on GIF drawables before showing them. Other drawables,
     * or null, are passed to the ImageView unchanged.
     */
    public class GifDrawableImageViewTarget extends ImageViewTarget<Drawable> {

        /**
         * Replaced by both constructors; the value is handed to GifDrawable.setLoopCount.
         */
        private int mLoopCount = -1;

        public GifDrawableImageViewTarget(ImageView view, int loopCount) {
            super(view);
            mLoopCount = loopCount;
        }

        public GifDrawableImageViewTarget(ImageView view, int loopCount, boolean waitForLayout) {
            super(view, waitForLayout);
            mLoopCount = loopCount;
        }

        @Override
        protected void setResource(@Nullable Drawable resource) {
            if (resource instanceof GifDrawable) {
                ((GifDrawable) resource).setLoopCount(mLoopCount);
            }
            view.setImageDrawable(resource);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case LocationHelper.LOCATION_PERMISSION_REQUEST_CODE:
                // One granted result only starts the requests. Two granted results also start the
                // location service first. Any other outcome shows the dialog and the retry panel,
                // including an empty result array, which occurs when the request is cancelled.
                if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    setInitialRequests();
                else if ((grantResults.length == 2) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    LocationFusedClientService.startService(activity);
                    setInitialRequests();
                } else {
                    CommanFunctions.showDialog("Location permission is required.", activity, activity.getResources().getString(R.string.app_name), false);
                    hideLoaderAndEnableTryAgain();
                }

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstTime) {
            isFirstTime = false;
            // When the permission check fails, no requests start here. The permission result
            // callback above is then the other way to start the round.
            if (LocationHelper.checkLocationPermissions(activity)) {
                LocationFusedClientService.startService(activity);
                setInitialRequests();
            }
        }
    }

    /**
     * Returns user emailid
     */
    public String getEmailID() {
        // Returns an empty string when no email has been saved, so the value put into the common
        // parameters is never null.
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        return myPrefs.getString(NavigationActivity.KEY_EMAIL, "");
    }
}
