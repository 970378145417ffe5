package com.welveza.skill.snd.Common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welveza.skill.snd.luckylitepreview.R;
import com.welveza.skill.snd.util.PreferencesHelper;
import com.welveza.skill.snd.util.UserProfileModel;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Static helpers shared by the screens: the app's alerts, toasts and progress dialogs, date and
 * amount formatting, lookups in CommanVar.masterGameHashMap, and the game logos and backgrounds.
 */
public class CommanFunctions {

    private static final String TAG = "CommanFunctions";

    /**
     * The app's alert with one OK button that closes it. The last argument is not used, as in
     * LocationHelper.showLocationDialog.
     */
    public static void showDialog(String message, Activity activity, String title, boolean bool) {

        // Nothing is shown for a null or finishing activity, because there is no live window to
        // attach the dialog to.
        if (activity == null || activity.isFinishing()) return;

        final Dialog dialog = createAlertDialog(message, activity, title);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public static void showAlertMsgCtx(String title, Activity activity, String message) {
        showDialog(message, activity, title, false);
    }

    /**
     * The same alert, whose OK logs the user out: the stored mobile number and the model's
     * mobile number are cleared and the user counts as unregistered.
     */
    public static void showLogoutAlert(final Activity activity, String message) {

        if (activity == null || activity.isFinishing()) return;

        final Dialog dialog = createAlertDialog(message, activity, activity.getResources().getString(R.string.app_name));
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PreferencesHelper.setUserMobile(activity, "");
                UserProfileModel.getUserProfileModelObj().setMobileNumber("");
                UserProfileModel.getUserProfileModelObj().setUserRegistered(false);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds custom_alert_dialog with only the cancel button visible, relabelled as OK.
     */
    public static Dialog createAlertDialog(String message, Activity activity, String title) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog closes only through its one visible button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.custom_alert_dialog);

        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        tv_title.setText(title);
        tv_content.setText(message);
        btn_ok.setVisibility(View.GONE);
        btn_cancel.setText(activity.getResources().getString(R.string.btn_ok));
        return dialog;
    }

    /**
     * Cancels the previous toast, if any, so toasts don't queue up, and returns the new one for the
     * caller to pass in next time.
     */
    public static Toast showToast(Context context, Toast toast, String text, int duration, int gravity) {
        if (toast != null) {
            toast.cancel();
        }
        Toast newToast = Toast.makeText(context, text, duration);
        newToast.setGravity(gravity, 0, 0);
        newToast.show();
        return newToast;
    }

    /**
     * The content view is set after show(), because ProgressDialog builds its own view when it is
     * first shown.
     */
    public static ProgressDialog getProgressDialog(Activity activity, int layoutId) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.setContentView(layoutId);
        return progressDialog;
    }

    public static void closeProgressDialog(ProgressDialog progressDialog, Activity activity) {
        if (progressDialog != null && progressDialog.isShowing() && activity != null && !activity.isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Example: ("2024-03-04", "yyyy-MM-dd", "MMM dd") gives "Mar 04". A value that doesn't parse
     * gives "".
     */
    public static String getFormattedDate(String value, String fromPattern, String toPattern) {
        try {
            Date date = new SimpleDateFormat(fromPattern, Locale.US).parse(value);
            return new SimpleDateFormat(toPattern, Locale.US).format(date);
        } catch (Exception e) {
            Log.d(TAG, "getFormattedDate : " + e.getMessage());
            return "";
        }
    }

    /**
     * 50000 gives "50,000" and 1234.5 gives "1,234.5".
     */
    public static String formatAmountCommaSeprated(double amount) {
        return NumberFormat.getNumberInstance(Locale.US).format(amount);
    }

    /**
     * The value stored under key in the game's gameData, or def when the game or key is missing.
     */
    public static String getStringFromGameData(int gamecode, String key, String def) {
        MasterGame masterGame = CommanVar.masterGameHashMap.get(String.valueOf(gamecode));
        if (masterGame == null || !masterGame.gameData.containsKey(key)) {
            return def;
        }
        return masterGame.gameData.get(key);
    }

    /**
     * The value stored under key for one lot in the game's ltryData, or def when the game, lot or
     * key is missing.
     */
    public static String getStringFromLotData(int gamecode, String lotcode, String key, String def) {
        MasterGame masterGame = CommanVar.masterGameHashMap.get(String.valueOf(gamecode));
        if (masterGame == null) {
            return def;
        }
        HashMap<String, String> lotData = masterGame.ltryData.get(lotcode);
        if (lotData == null || !lotData.containsKey(key)) {
            return def;
        }
        return lotData.get(key);
    }

    /**
     * Maps each lot's draw moment ("drawdate" dd-MM-yyyy with "drawtime" HH:mm:ss) to its lotcode,
     * ordered by time. A lot whose date and time don't parse is left out.
     */
    public static TreeMap<Date, String> getLotcodesByDrawTime(Map<String, HashMap<String, String>> ltryData) {
        TreeMap<Date, String> timeMap = new TreeMap<Date, String>();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
        for (Map.Entry<String, HashMap<String, String>> entry : ltryData.entrySet()) {
            HashMap<String, String> lotData = entry.getValue();
            try {
                Date drawDate = sdf.parse(lotData.get("drawdate") + " " + lotData.get("drawtime"));
                timeMap.put(drawDate, entry.getKey());
            } catch (ParseException e) {
                Log.d(TAG, "getLotcodesByDrawTime : " + entry.getKey() + " " + e.getMessage());
            }
        }
        return timeMap;
    }

    /**
     * Games 6 and 19 are named by their draw weekday (Calendar numbering): 19 on 4 is "Mega Five"
     * and on 6 "Dream Five", 6 on 5 is "Thursday Lotto" and on 7 "Saturday Lotto". Any other game
     * or day gives the name in retGamecodes.
     */
    public static String getGameNameDayWise(int gamecode, int day) {
        if (gamecode == 19) {
            if (day == 4) return "Mega Five";
            if (day == 6) return "Dream Five";
        } else if (gamecode == 6) {
            if (day == 5) return "Thursday Lotto";
            if (day == 7) return "Saturday Lotto";
        }
        return CommanVar.retGamecodes.get(gamecode);
    }

    /**
     * The game's logo, or its white form when isWhite is true; 0 for a game without one (6 and 19
     * take theirs by day).
     */
    public static int getGameLogoId(int gamecode, boolean isWhite) {
        switch (gamecode) {
            case 5:
                return isWhite ? R.drawable.logo_magic_lotto_white : R.drawable.logo_magic_lotto;
            case 18:
                return isWhite ? R.drawable.logo_powerball_white : R.drawable.logo_powerball;
            case 9:
                return isWhite ? R.drawable.logo_keno_white : R.drawable.logo_keno;
            case 12:
            case 29:
                return isWhite ? R.drawable.logo_fortune_four_white : R.drawable.logo_fortune_four;
            case 28:
                return isWhite ? R.drawable.logo_bonus_ball_white : R.drawable.logo_bonus_ball;
            case 30:
            case 58:
                return isWhite ? R.drawable.logo_digit_white : R.drawable.logo_digit;
            case 101:
                return isWhite ? R.drawable.logo_lotto_bunch_white : R.drawable.logo_lotto_bunch;
            default:
                return 0;
        }
    }

    public static int getGameLogoIdFullWhite(int gamecode) {
        return getGameLogoId(gamecode, true);
    }

    /**
     * The logo of the game drawn on that weekday (4 Mega Five, 5 Thursday Lotto, 6 Dream Five,
     * 7 Saturday Lotto), or its white form; 0 for any other day.
     */
    public static int getGameLogoIdDayWise(int day, boolean isWhite) {
        switch (day) {
            case 4:
                return isWhite ? R.drawable.logo_mega_five_white : R.drawable.logo_mega_five;
            case 5:
                return isWhite ? R.drawable.logo_thursday_lotto_white : R.drawable.logo_thursday_lotto;
            case 6:
                return isWhite ? R.drawable.logo_dream_five_white : R.drawable.logo_dream_five;
            case 7:
                return isWhite ? R.drawable.logo_saturday_lotto_white : R.drawable.logo_saturday_lotto;
            default:
                return 0;
        }
    }

    public static int getDayWiseLogoIdFullWhite(int day) {
        return getGameLogoIdDayWise(day, true);
    }

    /**
     * The game screen's arc background; 0 for a game without one (6 and 19 take theirs by day).
     */
    public static int getGameBackgroundArcId(int gamecode) {
        switch (gamecode) {
            case 5:
                return R.drawable.arc_magic_lotto;
            case 18:
                return R.drawable.arc_powerball;
            case 9:
                return R.drawable.arc_keno;
            case 12:
            case 29:
                return R.drawable.arc_fortune_four;
            case 28:
                return R.drawable.arc_bonus_ball;
            case 30:
            case 58:
                return R.drawable.arc_digit;
            case 101:
                return R.drawable.arc_lotto_bunch;
            default:
                return 0;
        }
    }

    /**
     * day is the lot's "day" field, the draw weekday in Calendar numbering ("4" to "7"); any other
     * value gives 0.
     */
    public static int getGameBackgroundArcIdByDay(String day) {
        switch (day) {
            case "4":
                return R.drawable.arc_mega_five;
            case "5":
                return R.drawable.arc_thursday_lotto;
            case "6":
                return R.drawable.arc_dream_five;
            case "7":
                return R.drawable.arc_saturday_lotto;
            default:
                return 0;
        }
    }

    /**
     * Example: "logo_mega_five_white.png" shows the drawable logo_mega_five_white. A name with no
     * such drawable leaves the view unchanged.
     */
    public static void setImageByNameView(ImageView imageView, String imageName, Activity activity) {
        String name = imageName.split("\\.")[0];
        int resId = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
        if (resId != 0) {
            imageView.setBackgroundResource(resId);
        }
    }

    /**
     * Returns null when the text isn't Base64 or the bytes aren't an image.
     */
    public static Bitmap decodeBase64StringToBitmap(String base64String) {
        try {
            byte[] bytes = Base64.decode(base64String, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "decodeBase64StringToBitmap : " + e.getMessage());
            return null;
        }
    }

    /**
     * The installed package's version code, or 0 when the package can't be found.
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "getAppVersionCode : " + e.getMessage());
            return 0;
        }
    }

    /**
     * True for the build properties of the SDK's emulator images and Genymotion.
     */
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.PRODUCT.startsWith("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    /**
     * The keys every request carries, from CommanVar's values; devicetime is the time of this call
     * (HH:mm:ss), as in the winner-image URL of WnrInfoAdapter.
     */
    public static void setCommonParameters() {
        CommanVar.commonParameters.put("brand", CommanVar.brandcode);
        CommanVar.commonParameters.put("state", CommanVar.brandState);
        CommanVar.commonParameters.put("apiversion", CommanVar.apiVersion);
        CommanVar.commonParameters.put("app", CommanVar.appType);
        CommanVar.commonParameters.put("appversioncode", CommanVar.appVersionCode);
        CommanVar.commonParameters.put("phpnetwork", CommanVar.appFlag);
        CommanVar.commonParameters.put("devicetime", DateTimeFormat.getDeviceTime());
    }
}
