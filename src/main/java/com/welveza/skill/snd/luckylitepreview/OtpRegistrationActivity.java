/*
 * Runs a two-step sign-in by mobile number: the user enters a 10-digit number, then a 4-digit code
 * sent by SMS. Submitting the number checks its length and the terms box, asks for the SMS
 * permissions if they are missing, then calls getMpinData, which chains into
 * validateMobileRequest("VERIFY_NUMBER"). The server's "action" then drives the screen:
 * CHANGE_MOBILE opens a confirm dialog, ALREADY_REGISTERED finishes with result 200, and OTP_SENT
 * swaps to the code layout and starts a countdown. The code button calls verifyMobileRequest,
 * which stores the number in the shared UserProfileModel and preferences, then submits any saved
 * referral code. While the screen is resumed and permission is held, an inner receiver fills the
 * four code boxes from an incoming SMS.
 */
package com.welveza.skill.snd.luckylitepreview;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Connection.ConnectionDetector;
import com.welveza.skill.snd.Connection.VolleyJwtRequestHandler;
import com.welveza.skill.snd.util.PermissionHelper;
import com.welveza.skill.snd.util.PreferencesHelper;
import com.welveza.skill.snd.util.UserProfileModel;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles all five clickable views by id, so a new button needs both a listener
 * in onCreate and a case in the switch.
 */
public class OtpRegistrationActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity activity;
    private LinearLayout number_layout, otp_layout;
    private TextView tv_error_msg, tv_hint_msg, tv_referal_code, tv_countDownTimer, tv_otpMsg;
    private EditText et_mobile_number, et_otp1, et_otp2, et_otp3, et_otp4;
    private CheckBox checkbox_terms_condition;
    private Button btn_submit_number, btn_submit_otp;
    private View view_horizontal_line;
    private ImageView imgBack;
    /**
     * Rejects any inserted text that holds a non-digit. Returning "" drops the whole insert and
     * returning null keeps it, so pasting "98a7" adds nothing while "987" is kept. It is installed
     * on the number field only from server responses, always together with a 10-character length
     * limit.
     */
    InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (!Pattern.compile("[1234567890]*").matcher(String.valueOf(source.charAt(i))).matches()) {
                    return "";
                }
            }
            return null;
        }
    };
    /**
     * isFirst is sent as the "isFirst" parameter. It is set to "1" only when the user confirms the
     * change-mobile dialog, and goes back to "0" on cancel or once an OTP_SENT reply arrives. otp
     * holds the four box values joined together at the last code submit.
     */
    private String isFirst = "0", otp = "";
    private TextView tvResendOtp;
    private Toast toast;
    /**
     * Non-null only while registered. onPause sets it back to null after unregistering so that
     * registerSmsReciever's early return does not block the next registration.
     */
    private SmsReceiver smsReceiver = null;
    /**
     * Kept so that a resend can replace a running countdown and onDestroy can stop it.
     */
    private GetTimer otpTimer = null;
    private Boolean isReferralExist = false;
    /**
     * tempMobileNo is taken from the number field whenever a VERIFY_NUMBER or RESEND_OTP reply is
     * parsed, and is then used by SUBMIT_OTP and SUBMIT_REFERRAL_CODE. tempReferCode holds a
     * 6-character code from the promo dialog. It is cleared when the server rejects the code or
     * reports an existing referral, and a non-empty value after code verification triggers
     * sendPromoRequest.
     */
    private String tempMobileNo, tempReferCode;
    /**
     * Filled once in onCreate; its pixel width and height go out with the verify and submit
     * requests, so it must be set before any request is built.
     */
    private DisplayMetrics metrics;
    /**
     * True only when READ_SMS and RECEIVE_SMS are both granted. It decides whether the number
     * button asks for permission first and whether the SMS receiver is registered.
     */
    private Boolean isSmsPermission = false;
    /**
     * INTENT_SUCCESS_RESULT_CODE is passed to setResult just before finish on both success paths:
     * already registered and code verified.
     */
    public static final int INTENT_MPIN = 2000, INTENT_SUCCESS_RESULT_CODE = 200;
    /**
     * Counts resend taps; once it reaches 2 the resend link is disabled and further taps are
     * ignored.
     */
    private int resendCnt = 0; // To resend OTP

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = OtpRegistrationActivity.this;
        setContentView(R.layout.activity_otp_registration);
        // Must follow setContentView and come before validateMobileNumber and the listener setup,
        // since both use the view fields it assigns.
        initiallizeViews();
        validateMobileNumber();
        // Read once here. After this, only onRequestPermissionsResult changes it.
        isSmsPermission = PermissionHelper.checkPermission(activity, Manifest.permission.READ_SMS) &&
                PermissionHelper.checkPermission(activity, Manifest.permission.RECEIVE_SMS);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        checkbox_terms_condition.setTypeface(ResourcesCompat.getFont(activity, R.font.bariol_regular));
        btn_submit_number.setOnClickListener(this);
        btn_submit_otp.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        tv_referal_code.setOnClickListener(this);
        tvResendOtp.setOnClickListener(this);
    }

    /**
     * Assigns every view field from the current layout. findViewById returns null for any id
     * missing from activity_otp_registration, and later calls on that field would then throw.
     */
    private void initiallizeViews() {
        number_layout = (LinearLayout) findViewById(R.id.number_layout);
        otp_layout = (LinearLayout) findViewById(R.id.otp_layout);
        tv_error_msg = (TextView) findViewById(R.id.tv_error_msg);
        tv_hint_msg = (TextView) findViewById(R.id.tv_hint_msg);
        tv_referal_code = (TextView) findViewById(R.id.tv_referal_code);
        tv_countDownTimer = (TextView) findViewById(R.id.tv_countDownTimer);
        tv_otpMsg = (TextView) findViewById(R.id.tv_otpMsg);
        et_mobile_number = (EditText) findViewById(R.id.et_mobile_number);
        checkbox_terms_condition = (CheckBox) findViewById(R.id.checkbox_terms_condition);
        btn_submit_number = (Button) findViewById(R.id.btn_submit_number);
        btn_submit_otp = (Button) findViewById(R.id.btn_submit_otp);
        view_horizontal_line = (View) findViewById(R.id.view_horizontal_line);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        et_otp1 = findViewById(R.id.et_otp1);
        et_otp2 = findViewById(R.id.et_otp2);
        et_otp3 = findViewById(R.id.et_otp3);
        et_otp4 = findViewById(R.id.et_otp4);
        tvResendOtp = findViewById(R.id.tvResendOtp);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit_number:
                // If permission is missing, this branch only asks for it and returns.
                // onRequestPermissionsResult then calls getMpinData, so the number flow carries on
                // after the dialog whether or not the user grants it.
                if (loginValidate()) {
                    if (!isSmsPermission) {
                        PermissionHelper.requestSmsPermission(activity, new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS});
                        return;
                    } else {
                        getMpinData();
                    }
                }
                break;

            case R.id.btn_submit_otp:
                // Only the total length is checked, so any four characters across the boxes pass.
                // For example "1" + "2" + "3" + "4" gives "1234" and is accepted, while an empty
                // box gives length 3 and shows the invalid-code message.
                otp = et_otp1.getText().toString() + et_otp2.getText().toString() + et_otp3.getText().toString() + et_otp4.getText().toString();
                if (otp.equals("") || otp.length() != 4) {
                    tv_error_msg.setText(getResources().getString(R.string.txt_valid_otp));
                } else {
                    if (!checkbox_terms_condition.isChecked()) {
                        tv_error_msg.setText(getResources().getString(R.string.txt_please_agree_terms));
                        return;
                    } else {
                        tv_error_msg.setText("");
                    }

                    // tempMobileNo must already be set here or equals() throws. It is assigned
                    // when a number response is parsed, and the code button is made visible only
                    // on the OTP_SENT branch of such a response.
                    if (!tempMobileNo.equals("") && !otp.isEmpty() && checkbox_terms_condition.isChecked()) {
                        verifyMobileRequest();
                    }
                }
                break;

            case R.id.imgBack:
                finish();
                break;

            case R.id.tvResendOtp:
                // Worked trace: the first tap makes resendCnt 1 and shows "1 attempts remaining";
                // the second makes it 2, shows "0 attempts remaining" and disables and greys the
                // link; after that this guard fails and taps do nothing.
                if (resendCnt < 2) {
                    tvResendOtp.setEnabled(true);
                    resendCnt++;
                    tv_error_msg.setText("");
                    int attemptRemaining = 2 - resendCnt; // for toast message on resend
                    if (resendCnt == 2) {
                        tvResendOtp.setEnabled(false);
                        tvResendOtp.setTextColor(ContextCompat.getColor(activity, R.color.colorgrey));
                    }
                    Log.d("RESEND_OTP", "resendCnt : " + resendCnt + " attemptRemaining : " + attemptRemaining);
                    String msg = attemptRemaining + " attempts remaining";
                    toast = CommanFunctions.showToast(activity, toast, msg, Toast.LENGTH_SHORT, Gravity.CENTER);
                    // A resend goes through the same request as the first send. It reads the
                    // number field as it is now rather than tempMobileNo, and an OTP_SENT reply
                    // restarts the countdown.
                    validateMobileRequest("RESEND_OTP");
                }
                break;

            case R.id.tv_referal_code:
                // A referral code can be entered only after a 10-character number, because
                // checkReferralRequest sends the field's current text as "mobileno".
                if (et_mobile_number.getText().toString().isEmpty() ||
                        et_mobile_number.getText().toString().length() != 10) {
                    CommanFunctions.showDialog(getResources().getString(R.string.txt_enter_valid_mob_no), activity, getResources().getString(R.string.app_name), false);
                } else {
                    inflatePromoDialog();
                }
                break;

        }
    }

    /**
     * Gives colour feedback only: the number and its underline turn green at exactly 10 characters
     * and revert to the "genre" colour otherwise. It never blocks submission; loginValidate does
     * that.
     */
    private void validateMobileNumber() {
        et_mobile_number.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (et_mobile_number.getText().length() == 10) {
                    et_mobile_number.setTextColor(getResources().getColor(R.color.colorGreen));
                    view_horizontal_line.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                } else {
                    et_mobile_number.setTextColor(getResources().getColor(R.color.genre));
                    view_horizontal_line.setBackgroundColor(getResources().getColor(R.color.genre));
                }
            }
        });
    }

    /**
     * Returns true only with exactly 10 characters and the terms box ticked; on success it clears
     * any earlier error text. Only length is tested, so digits are enforced only once the input
     * filter is in place.
     */
    private boolean loginValidate() {
        if (et_mobile_number.getText().toString().length() != 10) {
            et_mobile_number.setError(getResources().getString(R.string.txt_enter_valid_mob_no));
            et_mobile_number.requestFocus();
            return false;
        } else if (!checkbox_terms_condition.isChecked()) {
            tv_error_msg.setText(getResources().getString(R.string.txt_please_agree_terms));
            return false;
        } else {
            tv_error_msg.setText("");
        }
        return true;
    }

    /**
     * action is "VERIFY_NUMBER" (from getMpinData and the confirm dialog) or "RESEND_OTP" (from
     * the resend link). Both send the same device details and are handled by the same response
     * branches.
     */
    private void validateMobileRequest(final String action) {
        if (!new ConnectionDetector(activity).isConnectingToInternet()) {
            CommanFunctions.showDialog(getResources().getString(R.string.txt_check_internet), activity, "Message", false);
            return;
        }
        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "/OtpVerification.php";

        // Copies the shared parameters so the keys added per request never leak into
        // CommanVar.commonParameters.
        Map<String, String> params = new HashMap<String, String>(CommanVar.commonParameters);
        params.put("mobileno", et_mobile_number.getText().toString().trim());
        params.put("action", action);
        params.put("isFirst", isFirst);
        // Joining with "" turns a null Build field into the text "null" instead of putting a null
        // value in the map.
        params.put("serial_number", Build.SERIAL + "");
        params.put("deviceId", CommanVar.deviceID);
        params.put("appversionname", CommanVar.appVersionName);
        params.put("devicewidth", String.valueOf(metrics.widthPixels));
        params.put("deviceheight", String.valueOf(metrics.heightPixels));
        params.put("device_hardware", Build.HARDWARE + "");
        params.put("device_brand", Build.BRAND + "");
        params.put("product", Build.PRODUCT + "");
        params.put("manufacture", Build.MANUFACTURER + "");
        params.put("version_sdk", Build.VERSION.SDK_INT + "");
        params.put("version_release", Build.VERSION.RELEASE);

        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        // The handler is created and not stored. Its two callbacks carry the outcome, and each
        // closes the progress dialog before doing anything else.
        new VolleyJwtRequestHandler(activity, params, url, progressDialog) {
            @Override
            public void onResponse(String response) {
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                if (CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST RESPONSE : " + response);

                // When the shared error check reports a problem, it handles the user message
                // itself and nothing more is done here.
                if (ErrorHandler.checkResponseError(response, activity, "JSON_ERROR"))
                    return;

                try {
                    // The body is a JWT that is decoded, converted to JSON and then parsed again
                    // as a JSONObject. A NullPointerException anywhere in this chain is caught
                    // below and shows the generic dialog.
                    String strObj = JWT.toJSON(JWT.JWTDecode(response)).toString();
                    if (strObj == null || strObj.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", activity,
                                activity.getResources().getString(R.string.app_name), false);
                        return;
                    }

                    JSONObject jsonObject1 = new JSONObject(strObj);
                    // Captured for every parsed reply, before the status is checked, so the OTP
                    // step later uses the number that produced this response.
                    tempMobileNo = et_mobile_number.getText().toString();
                    // Only a SUCCESS status acts. Any other status, or an unknown action, leaves
                    // the screen unchanged with no message.
                    if (!jsonObject1.isNull("status") && jsonObject1.optString("status").equalsIgnoreCase("SUCCESS")) {
                        // The server reports that this number needs a change confirmed. The
                        // dialog's YES re-sends VERIFY_NUMBER with isFirst "1", and the stored
                        // profile number and registered flag are cleared meanwhile.
                        if (!jsonObject1.isNull("action") && jsonObject1.optString("action").equalsIgnoreCase("CHANGE_MOBILE")) {
                            if (!jsonObject1.isNull("message"))
                                confirm(jsonObject1.optString("message"));

                            et_mobile_number.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(10)});
                            tv_referal_code.setVisibility(View.INVISIBLE);
                            UserProfileModel.getUserProfileModelObj().setMobileNumber("");
                            UserProfileModel.getUserProfileModelObj().setUserRegistered(false);
                        } else if (!jsonObject1.isNull("action") && jsonObject1.optString("action").equalsIgnoreCase("ALREADY_REGISTERED")) {
                            UserProfileModel.getUserProfileModelObj().setMobileNumber(tempMobileNo);
                            UserProfileModel.getUserProfileModelObj().setUserRegistered(true);
                            PreferencesHelper.setUserMobile(getBaseContext(), UserProfileModel.getUserProfileModelObj().getMobileNumber());

                            if (!jsonObject1.isNull("param7")) {
                                UserProfileModel.getUserProfileModelObj().setParam7(jsonObject1.getString("param7"));
                                // Writing into the shared parameter map means every later request
                                // that copies commonParameters carries param7.
                                CommanVar.commonParameters.put("param7", UserProfileModel.getUserProfileModelObj().getParam7());
                            }
                            et_mobile_number.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(10)});
                            et_mobile_number.setText("");
                            setResult(INTENT_SUCCESS_RESULT_CODE);
                            finish();
                        } else if (!jsonObject1.isNull("action") && jsonObject1.optString("action").equalsIgnoreCase("OTP_SENT")) {
                            tv_error_msg.setText("");
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_error_msg.getLayoutParams();
                            // The cast assumes the error view sits in a RelativeLayout. The top
                            // margin becomes twice big_vertical_margin, so a 20px dimension gives
                            // 40px.
                            params.topMargin = (int) (activity.getResources().getDimension(R.dimen.big_vertical_margin) * 2);
                            tv_error_msg.setLayoutParams(params);
                            number_layout.setVisibility(View.INVISIBLE);
                            otp_layout.setVisibility(View.VISIBLE);
                            tvResendOtp.setVisibility(View.VISIBLE);
                            btn_submit_number.setVisibility(View.GONE);
                            view_horizontal_line.setVisibility(View.INVISIBLE);
                            btn_submit_otp.setVisibility(View.VISIBLE);

                            // Wait 20 seconds for the SMS, ticking every second. When it runs out,
                            // the message tells the user the SMS was not detected. A resend
                            // replaces the countdown that is still running.
                            if (otpTimer != null)
                                otpTimer.cancel();
                            otpTimer = new GetTimer(20 * 1000, 1000);
                            tv_countDownTimer.setVisibility(View.VISIBLE);
                            otpTimer.start();

                            tv_otpMsg.setText(getResources().getString(R.string.txt_verify_mobile_no));
                            tv_otpMsg.setVisibility(View.VISIBLE);
                            tv_referal_code.setVisibility(View.INVISIBLE);

                            tv_hint_msg.setText(getResources().getString(R.string.txt_enter_otp));
                            // Reset so that later resends do not carry the change-mobile flag.
                            if (isFirst.equals("1"))
                                isFirst = "0";
                        }
                    }
                } catch (JSONException e) {
                    // Parse failures and null results show the same generic dialog; no other
                    // exception type is caught here.
                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                    e.printStackTrace();
                    CommanFunctions.showDialog("Unexpected response data.", activity,
                            activity.getResources().getString(R.string.app_name), false);
                } catch (NullPointerException ne) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + ne.getMessage());
                    ne.printStackTrace();
                    CommanFunctions.showDialog("Unexpected response data.", activity,
                            activity.getResources().getString(R.string.app_name), false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                // Transport-level failures such as timeouts are passed to the shared Volley error
                // handling.
                ErrorHandler.checkVolleyError(error, activity);
            }
        };
    }

    /**
     * Opens an untitled dialog with a transparent background. Its local tv_error_msg hides the
     * activity field, so referral errors are written inside the dialog, not on the main screen.
     */
    private void inflatePromoDialog() {
        View promocodeView = activity.getLayoutInflater().inflate(R.layout.dialog_promo, null);
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(promocodeView);
        dialog.show();

        final TextView tv_error_msg = (TextView) promocodeView.findViewById(R.id.tv_error_msg);
        final EditText et_promocode = (EditText) promocodeView.findViewById(R.id.et_promocode);
        TextView tv_promocode = (TextView) promocodeView.findViewById(R.id.tv_promocode);
        tv_promocode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exactly six characters are required and their content is not checked here. A
                // valid length stores the code and asks the server about it.
                if (et_promocode.getText().toString().isEmpty() || et_promocode.getText().toString().length() != 6) {
                    et_promocode.setError(getResources().getString(R.string.txt_valid_promo));
                } else {
                    // Stored before the server check, so a code that passes stays in tempReferCode
                    // and is submitted by sendPromoRequest after the mobile code is verified.
                    tempReferCode = et_promocode.getText().toString().trim();
                    checkReferralRequest(dialog, tv_error_msg);
                }
            }
        });
    }

    /**
     * Reads the reply in two stages. First it tries plain JSON carrying an ERROR status. If the
     * body is not JSON, the shared error check decides whether to stop. Otherwise the body is
     * decoded as a JWT.
     */
    private void checkReferralRequest(final Dialog dialog, final TextView tv_error_msg) {
        if (!new ConnectionDetector(activity).isConnectingToInternet()) {
            CommanFunctions.showDialog("Please check internet connectivity", activity, "Message", false);
            return;
        }
        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/API/APIHandler.php";
        Map<String, String> params = new HashMap<String, String>(CommanVar.commonParameters);
        params.put("mobileno", et_mobile_number.getText().toString());
        params.put("action", "CHECK_REFERRAL_CODE");
        params.put("referralcode", tempReferCode);

        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        new VolleyJwtRequestHandler(activity, params, url, progressDialog) {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);

                CommanFunctions.closeProgressDialog(progressDialog, activity);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("response1", response);
                    // A plain-JSON ERROR keeps the dialog open and shows the server message under
                    // the input so the user can try another code.
                    if (!jsonObject.isNull("status") && jsonObject.getString("status").equalsIgnoreCase("ERROR")) {
                        tv_error_msg.setText(jsonObject.optString("message"));
                        tv_error_msg.setVisibility(View.VISIBLE);
                        return;
                    }
                } catch (JSONException e) {
                    // Reached when the body is not plain JSON, for example a JWT string. Only when
                    // the error check reports a problem does the method stop; otherwise decoding
                    // continues below.
                    if (ErrorHandler.checkResponseError(response, activity, "")) {
                        Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                        return;
                    }
                }

                try {
                    String strObj = JWT.toJSON(JWT.JWTDecode(response)).toString();
                    if (strObj == null || strObj.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", activity,
                                activity.getResources().getString(R.string.app_name), false);
                        return;
                    }

                    JSONObject jsonObject1 = new JSONObject(strObj);
                    if (!jsonObject1.isNull("status") && jsonObject1.optString("status").equalsIgnoreCase("SUCCESS")) {
                        // SUCCESS always closes the dialog. A referral_code_exist of "1" shows the
                        // server message and drops the code; any other value keeps the code and
                        // confirms it with a toast.
                        dialog.dismiss();
                        if (!jsonObject1.isNull("referral_code_exist") && jsonObject1.optString("referral_code_exist").equalsIgnoreCase("1")) {
                            CommanFunctions.showDialog(jsonObject1.optString("message"), activity,
                                    activity.getResources().getString(R.string.app_name), false);
                            tempReferCode = "";
                            isReferralExist = true;
                        } else {
                            toast = CommanFunctions.showToast(activity, toast,
                                    getResources().getString(R.string.txt_refferal_applied_successfully), Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                    } else {
                        // On any non-SUCCESS status the entered code is discarded, and the server
                        // message is shown in the dialog, as for a plain-JSON ERROR.
                        tempReferCode = "";
                        tv_error_msg.setText(jsonObject1.optString("message"));
                        tv_error_msg.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                    e.printStackTrace();
                    CommanFunctions.showDialog("Unexpected response data.", activity,
                            activity.getResources().getString(R.string.app_name), false);
                } catch (NullPointerException ne) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + ne.getMessage());
                    ne.printStackTrace();
                    CommanFunctions.showDialog("Unexpected response data.", activity,
                            activity.getResources().getString(R.string.app_name), false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                ErrorHandler.checkVolleyError(error, activity);
            }
        };
    }

    /**
     * Posts SUBMIT_OTP using tempMobileNo, not the field, together with the trimmed four-character
     * code. Only a SUCCESS reply changes anything; any other status leaves the code step on screen
     * with no message.
     */
    private void verifyMobileRequest() {
        if (!new ConnectionDetector(activity).isConnectingToInternet()) {
            CommanFunctions.showDialog("Please check internet connectivity", activity, "Message", false);
            return;
        }
        String url = CommanVar.connectionIP + CommanVar.phpMainPath + "/OtpVerification.php";
        Map<String, String> params = new HashMap<String, String>(CommanVar.commonParameters);
        params.put("mobileno", tempMobileNo);
        params.put("action", "SUBMIT_OTP");
        params.put("deviceId", CommanVar.deviceID);
        params.put("appversionname", CommanVar.appVersionName);
        params.put("otp", otp.trim());
        params.put("devicewidth", String.valueOf(metrics.widthPixels));
        params.put("deviceheight", String.valueOf(metrics.heightPixels));
        params.put("device_hardware", Build.HARDWARE + "");
        params.put("manufacture", Build.MANUFACTURER + "");
        params.put("version_sdk", Build.VERSION.SDK_INT + "");
        params.put("version_release", Build.VERSION.RELEASE);

        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        new VolleyJwtRequestHandler(activity, params, url, progressDialog) {
            @Override
            public void onResponse(String response) {
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                if (CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST RESPONSE : " + response);

                if (ErrorHandler.checkResponseError(response, activity, "JSON_ERROR"))
                    return;

                try {
                    String strObj = JWT.toJSON(JWT.JWTDecode(response)).toString();
                    if (strObj == null || strObj.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", activity,
                                activity.getResources().getString(R.string.app_name), false);
                        return;
                    }

                    JSONObject jsonObject1 = new JSONObject(strObj);
                    if (!jsonObject1.isNull("status") && jsonObject1.optString("status").equalsIgnoreCase("SUCCESS")) {
                        if (!jsonObject1.isNull("param7")) {
                            // As on the already-registered path, param7 is saved to the profile
                            // and the shared parameters so later requests send it.
                            UserProfileModel.getUserProfileModelObj().setParam7(jsonObject1.getString("param7"));
                            CommanVar.commonParameters.put("param7", UserProfileModel.getUserProfileModelObj().getParam7());
                        }
                        UserProfileModel.getUserProfileModelObj().setMobileNumber(tempMobileNo);
                        UserProfileModel.getUserProfileModelObj().setUserRegistered(true);
                        PreferencesHelper.setUserMobile(getBaseContext(), UserProfileModel.getUserProfileModelObj().getMobileNumber());

                        // Puts the number field back into its entry state before finishing, the
                        // same reset done on the already-registered path.
                        et_mobile_number.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(10)});
                        et_mobile_number.setText("");
                        et_mobile_number.setHint(R.string.et_mobilenumber);
                        btn_submit_otp.setVisibility(View.GONE);
                        btn_submit_number.setVisibility(View.VISIBLE);
                        CommanVar.isFirstTime = true;
                        // A referral code that passed checkReferralRequest and was not discarded
                        // is submitted now that the number is verified.
                        if (tempReferCode != null && !tempReferCode.isEmpty())
                            sendPromoRequest();
                        setResult(INTENT_SUCCESS_RESULT_CODE);
                        finish();
                    }
                } catch (JSONException e) {
                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                    e.printStackTrace();
                    CommanFunctions.showDialog("Unexpected response data.", activity,
                            activity.getResources().getString(R.string.app_name), false);
                } catch (NullPointerException ne) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + ne.getMessage());
                    ne.printStackTrace();
                    CommanFunctions.showDialog("Unexpected response data.", activity,
                            activity.getResources().getString(R.string.app_name), false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                ErrorHandler.checkVolleyError(error, activity);
            }
        };
    }

    /**
     * Posts SUBMIT_REFERRAL_CODE with the verified number and the saved code. The decoded reply is
     * only parsed to confirm it is JSON; its fields are not read, so parse failures are the only
     * problems the user sees.
     */
    private void sendPromoRequest() {
        if (!new ConnectionDetector(activity).isConnectingToInternet()) {
            CommanFunctions.showDialog("Please check internet connectivity", activity, "Message", false);
            return;
        }
        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/API/APIHandler.php";
        Log.d("tempReferralCode", tempReferCode);
        Map<String, String> params = new HashMap<String, String>(CommanVar.commonParameters);
        params.put("mobileno", tempMobileNo);
        params.put("action", "SUBMIT_REFERRAL_CODE");
        params.put("referralcode", tempReferCode);

        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        new VolleyJwtRequestHandler(activity, params, url, progressDialog) {
            @Override
            public void onResponse(String response) {
                CommanFunctions.closeProgressDialog(progressDialog, activity);

                if (ErrorHandler.checkResponseError(response, activity, "JSON_ERROR"))
                    return;

                try {
                    String strObj = JWT.toJSON(JWT.JWTDecode(response)).toString();
                    if (strObj == null || strObj.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", activity,
                                activity.getResources().getString(R.string.app_name), false);
                        return;
                    }

                    // Parsing only serves to raise JSONException for a malformed payload, which
                    // shows the generic dialog.
                    new JSONObject(strObj);
                } catch (JSONException e) {
                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                    e.printStackTrace();
                    CommanFunctions.showDialog("Unexpected response data.", activity,
                            activity.getResources().getString(R.string.app_name), false);
                } catch (NullPointerException ne) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + ne.getMessage());
                    ne.printStackTrace();
                    CommanFunctions.showDialog("Unexpected response data.", activity,
                            activity.getResources().getString(R.string.app_name), false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                ErrorHandler.checkVolleyError(error, activity);
            }
        };
    }

    /**
     * Asks the wallet endpoint whether an MPIN is set for the entered number. It records show_mpin
     * "1" as setMpinSet(false) and any other value, or no value, as true. Only a SUCCESS reply
     * moves on to VERIFY_NUMBER; any other status stops the sign-in with no message.
     */
    private void getMpinData() {
        if (!new ConnectionDetector(activity).isConnectingToInternet()) {
            CommanFunctions.showDialog("Please check internet connectivity", activity, "Message", false);
            return;
        }
        String serverUrl = CommanVar.connectionIP + CommanVar.phpWalletPath + "/WalletHandler.php";

        final Map<String, String> params = new HashMap<>(CommanVar.commonParameters);
        params.put("mobileno", et_mobile_number.getText().toString().trim());
        params.put("action", "GET_MPIN_DATA");

        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        new VolleyJwtRequestHandler(activity, params, serverUrl, progressDialog) {
            @Override
            public void onResponse(String response) {
                CommanFunctions.closeProgressDialog(progressDialog, activity);

                if (ErrorHandler.checkResponseError(response, activity, "JSON_ERROR"))
                    return;

                try {
                    String strObj = JWT.toJSON(JWT.JWTDecode(response)).toString();
                    if (strObj == null || strObj.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", activity,
                                activity.getResources().getString(R.string.app_name), false);
                        return;
                    }

                    JSONObject jsonObject1 = new JSONObject(strObj);
                    if (!jsonObject1.isNull("status") && jsonObject1.optString("status").equalsIgnoreCase("SUCCESS")) {
                        if (!jsonObject1.isNull("show_mpin") && jsonObject1.optString("show_mpin").equals("1")) {
                            UserProfileModel.getUserProfileModelObj().setMpinSet(false);
                        } else {
                            UserProfileModel.getUserProfileModelObj().setMpinSet(true);
                        }

                        // This is the only entry from the number button into the
                        // number-verification request, so that request always follows the MPIN
                        // lookup.
                        validateMobileRequest("VERIFY_NUMBER");
                    }
                } catch (JSONException e) {
                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                    e.printStackTrace();
                    CommanFunctions.showDialog("Unexpected response data.", activity,
                            activity.getResources().getString(R.string.app_name), false);
                } catch (NullPointerException ne) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + ne.getMessage());
                    ne.printStackTrace();
                    CommanFunctions.showDialog("Unexpected response data.", activity,
                            activity.getResources().getString(R.string.app_name), false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                ErrorHandler.checkVolleyError(error, activity);
            }
        };
    }

    /**
     * An inner, non-static class, so it can write the activity's code boxes and labels directly.
     * It is registered and unregistered at runtime, never declared statically.
     */
    public class SmsReceiver extends BroadcastReceiver {
        private final String TAG = "otp reg";
        /**
         * A message is used only when its display sender contains one of these strings, compared
         * case-insensitively.
         */
        String SMS_ORIGIN = "STPLON";
        String SMS_ORIGIN_1 = "-STPLON";
        String SMS_ORIGIN_2 = "-STPLON";

        public SmsReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                try {
                    SmsMessage smsMessage = null;
                    // The "pdus" extra holds raw PDUs, one per part of a multipart message, and
                    // each part is parsed and checked separately.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    for (Object pdu : pdus) {
                        // From Android M the two-argument createFromPdu takes the "format" extra
                        // sent with the broadcast; older versions use the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String format = bundle.getString("format");
                            smsMessage = SmsMessage.createFromPdu((byte[]) pdu, format);
                        } else {
                            smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
                        }
                        String mOriginator = smsMessage.getDisplayOriginatingAddress();
                        String mMessageBody = smsMessage.getDisplayMessageBody();

                        if (mOriginator.toLowerCase().contains(SMS_ORIGIN.toLowerCase()) || mOriginator.toLowerCase().contains(SMS_ORIGIN_1.toLowerCase()) ||
                                mOriginator.toLowerCase().contains(SMS_ORIGIN_2.toLowerCase())) {
                            String verificationCode = getVerificationCode(mMessageBody);
                            // Fills the boxes only when the code step is showing and at least one
                            // box is still empty, so a complete code typed by the user is never
                            // overwritten.
                            if (btn_submit_otp.getVisibility() == View.VISIBLE && (et_otp1.getText().toString().isEmpty() ||
                                    et_otp2.getText().toString().isEmpty() || et_otp3.getText().toString().isEmpty() ||
                                    et_otp4.getText().toString().isEmpty())) {
                                // For a body like "code:4821 ..." the boxes get 4, 8, 2, 1. If the
                                // body has no ':', the code is null and charAt throws; the catch
                                // below logs it and the boxes stay unchanged.
                                et_otp1.setText("" + verificationCode.charAt(0));
                                et_otp2.setText("" + verificationCode.charAt(1));
                                et_otp3.setText("" + verificationCode.charAt(2));
                                et_otp4.setText("" + verificationCode.charAt(3));
                                tv_otpMsg.setVisibility(View.GONE);
                                tv_countDownTimer.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage());
                }
            }
        }

        // The 4-digit code follows the first ':' in the message body
        private String getVerificationCode(String message) {
            // Takes exactly the four characters after the first colon, so "code: 4821" yields "
            // 482". A body that ends sooner than four characters after the colon makes substring
            // throw, and the receiver's catch handles it.
            String code = null;
            int index = message.indexOf(":");
            if (index != -1) {
                code = message.substring(index + 1, index + 1 + 4);
            }
            return code;
        }
    }

    /**
     * A countdown that splits the remaining milliseconds into hours, minutes and seconds with zero
     * padding; only the seconds reach the screen.
     */
    private class GetTimer extends CountDownTimer {
        int hour = 0, min = 0, sec = 0;
        String minStr = null, secStr = null, houStr = null;

        public GetTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The cast applies to millisUntilFinished before the division, which is exact for 20
            // 000 ms. For example, 7400 ms remaining gives sec 7, min 0, hour 0, and the label
            // shows "07".
            sec = (int) millisUntilFinished / 1000;
            min = sec / 60;
            hour = min / 60;
            min %= 60;
            sec %= 60;

            if (hour < 10) houStr = "0" + hour;
            else houStr = String.valueOf(hour);

            if (min < 10) minStr = "0" + min;
            else minStr = String.valueOf(min);

            if (sec < 10) secStr = "0" + sec;
            else secStr = String.valueOf(sec);

            tv_countDownTimer.setText(secStr);
        }

        @Override
        public void onFinish() {
            tv_countDownTimer.setVisibility(View.GONE);
            tv_otpMsg.setText(getResources().getString(R.string.txt_fail_to_detect_sms));
        }
    }

    @Override
    public void onResume() {
        // Registers on every resume while permission is held; onPause undoes it, so the receiver
        // is active only while the screen is in the foreground.
        super.onResume();
        if (isSmsPermission)
            registerSmsReciever();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters only a receiver that is present, and clears the field so the next onResume
        // can register a fresh one.
        if (isSmsPermission && smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
            Log.d("SMS_RECEIVED", "UnRegistor receiver ");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that onTick and onFinish do not update views after the activity
        // is destroyed.
        if (otpTimer != null)
            otpTimer.cancel();
    }

    private void registerSmsReciever() {
        // One receiver at a time: the permission result and the onResume after it both ask.
        if (smsReceiver != null)
            return;
        try {
            smsReceiver = new SmsReceiver();
            IntentFilter filter = new IntentFilter();
            // Listens for the platform SMS_RECEIVED broadcast action; registration errors are
            // logged and do not interrupt the screen.
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
            registerReceiver(smsReceiver, filter);
            Log.d("SMS_RECEIVED", "Register receiver ");
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("SMS_RECEIVED", "Register Exception :  " + ex.getMessage());
        }
    }

    /**
     * A modal, non-cancelable dialog with the server's message. YES sets isFirst to "1" and
     * re-sends VERIFY_NUMBER; NO sets it to "0" and leaves the user on the number step.
     */
    private void confirm(String msg) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCancelable(false);

        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.txt_warning));

        TextView msg_TextView = (TextView) dialog.findViewById(R.id.tv_content);
        msg_TextView.setText(msg);

        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        btn_ok.setText(getResources().getString(R.string.txt_YES));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                isFirst = "1";
                validateMobileRequest("VERIFY_NUMBER");
            }
        });

        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setText(getResources().getString(R.string.txt_NO));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                isFirst = "0";
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only forwards to super; no request code is handled on this screen.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for the SMS permission request are handled here; any other code is ignored.
        if (requestCode == PermissionHelper.SMS_PERMISSION_REQUEST_CODE) {
            int grantResultCnt = 0;
            for (int res : grantResults) {
                if (res == PackageManager.PERMISSION_GRANTED) {
                    grantResultCnt++;
                }
            }

            boolean smsPermissionRequested = false;
            for (String requestedPermission : permissions) {
                switch (requestedPermission) {
                    case Manifest.permission.READ_SMS:
                        smsPermissionRequested = true;
                        if (grantResultCnt == grantResults.length) {
                            isSmsPermission = true;
                            Log.d("PERMISSION", "Granted : READ_SMS");
                            registerSmsReciever();
                        }
                        break;
                    case Manifest.permission.RECEIVE_SMS:
                        smsPermissionRequested = true;
                        if (grantResultCnt == grantResults.length) {
                            isSmsPermission = true;
                            Log.d("PERMISSION", "Granted : RECEIVE_SMS");
                            registerSmsReciever();
                        }
                        break;
                }
                // Stops scanning once the grant is recorded, so the receiver is registered only
                // once from this loop.
                if (isSmsPermission) {
                    break;
                }
            }
            if (smsPermissionRequested) {
                getMpinData();
            }
        }
    }
}
