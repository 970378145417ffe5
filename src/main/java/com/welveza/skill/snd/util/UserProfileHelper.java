/*
 * Fetches the user's profile from the wallet service and copies it into the shared object returned
 * by UserProfileModel.getUserProfileModelObj(), and offers checks on what that object holds.
 * getUserProfileDetails posts a VIEW_PROFILE request for the mobile number already stored in the
 * model. On a SUCCESS reply carrying profileData, setExistingUserDetails copies each field across
 * and passes the two balances to setUserBalanceInfo. Each handled outcome then calls the
 * listener's refreshScreenOnProfileGet, so the screen can reread the model. isProfileExist and
 * isBankExist report whether the required personal and bank fields are filled.
 */
package com.welveza.skill.snd.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.android.volley.VolleyError;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Connection.VolleyJwtRequestHandler;
import com.welveza.skill.snd.luckylitepreview.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileHelper {

    /**
     * Prefix for the URL trace printed when CommanVar.logTrace is on.
     */
    private static final String TAG = "PROFILE_HELPER";

    /**
     * Every field is read with an opt call, so a missing key yields its fallback instead of an
     * exception: empty text for strings, 0.0 for the balances and "M" for gender. The four
     * verification flags are true only for the exact string "1"; "0", "true" or a missing key all
     * give false.
     */
    public static void setExistingUserDetails(JSONObject profileJsonObject) throws JSONException {
        String firstName = profileJsonObject.optString("firstname", "");
        String lastName = profileJsonObject.optString("lastname", "");
        String email = profileJsonObject.optString("emailid", "");
        String bankName = profileJsonObject.optString("bankname", "");
        String accountNumber = profileJsonObject.optString("accno", "");
        String aadhaar = profileJsonObject.optString("aadhaar", "");
        String bankIfsc = profileJsonObject.optString("ifsccode", "");
        String dateOfBirth = profileJsonObject.optString("dob", "");
        String pincode = profileJsonObject.optString("pincode", "");
        String addressLine1 = profileJsonObject.optString("address", "");
        String addressLine2 = profileJsonObject.optString("address2", "");
        String city = profileJsonObject.optString("city", "");
        String state = profileJsonObject.optString("state", "");
        String gender = profileJsonObject.optString("gender", "M");
        String mobileNumber = profileJsonObject.optString("mobileno", "");
        String bankNameOnBankAccount = profileJsonObject.optString("nameonbank", "");
        // optDouble returns a primitive that is boxed here, so neither balance is ever null when
        // handed to setUserBalanceInfo.
        Double withdrawableBalance = profileJsonObject.optDouble("avblwithdrawllimit", 0.0);
        Double walletBalance = profileJsonObject.optDouble("walletBalance", 0.0);
        boolean accountVerified = profileJsonObject.optString("accno_verify","0").equals("1");
        boolean adhaarVerified = profileJsonObject.optString("aadhaar_verify","0").equals("1");
        boolean addressVerified = profileJsonObject.optString("address_verify","0").equals("1");
        boolean isMpinSet = profileJsonObject.optString("is_mpin_set","0").equals("1");

        // The raw dob is stored only after passing through DateTimeFormat.formatDrawdateDMY; the
        // other text fields are stored as received.
        String formattedDateOfBirth = DateTimeFormat.formatDrawdateDMY(dateOfBirth);

        UserProfileModel.getUserProfileModelObj().setFirstName(firstName);
        UserProfileModel.getUserProfileModelObj().setLastName(lastName);
        UserProfileModel.getUserProfileModelObj().setDateOfBirth(formattedDateOfBirth);
        UserProfileModel.getUserProfileModelObj().setAddressLine1(addressLine1);
        UserProfileModel.getUserProfileModelObj().setAddressLine2(addressLine2);
        UserProfileModel.getUserProfileModelObj().setPincode(pincode);
        UserProfileModel.getUserProfileModelObj().setState(state);
        UserProfileModel.getUserProfileModelObj().setCity(city);
        UserProfileModel.getUserProfileModelObj().setMobileNumber(mobileNumber);
        UserProfileModel.getUserProfileModelObj().setEmail(email);
        UserProfileModel.getUserProfileModelObj().setGender(gender);
        UserProfileModel.getUserProfileModelObj().setAddressVerified(addressVerified);

        UserProfileModel.getUserProfileModelObj().setMpinSet(isMpinSet);

        setUserBalanceInfo(walletBalance,withdrawableBalance);

        // Bank fields are written onto the account-info object taken from the model and then set
        // back, so the model ends up holding that same object with its seven fields updated.
        UserProfileModel.UserAccountInfo userAccountInfo = UserProfileModel.getUserProfileModelObj().getUserAccountInfo();
        userAccountInfo.setNameOnBankAcc(bankNameOnBankAccount);
        userAccountInfo.setBankName(bankName);
        userAccountInfo.setAccountNumber(accountNumber);
        userAccountInfo.setBankIfsc(bankIfsc);
        userAccountInfo.setAdhaarNumber(aadhaar);
        userAccountInfo.setAccountVerified(accountVerified);
        userAccountInfo.setAdhaarVerified(adhaarVerified);

        UserProfileModel.getUserProfileModelObj().setUserAccountInfo(userAccountInfo);
    }

    /**
     * The deposited balance is derived rather than read: wallet minus withdrawable, so 500.0 and
     * 200.0 give 300.0. Both arguments are unboxed for the subtraction, so a null in either throws
     * NullPointerException before anything is stored.
     */
    public static void setUserBalanceInfo(Double walletBal , Double withdrawlBal) {
        Double depBal = walletBal - withdrawlBal;

        UserProfileModel.getUserProfileModelObj().setWalletBalance(walletBal);
        UserProfileModel.getUserProfileModelObj().setDepositedBalance(depBal);
        UserProfileModel.getUserProfileModelObj().setWithdrawableBalance(withdrawlBal);
    }

    /**
     * Returns true only when all nine of first name, last name, gender, date of birth, first
     * address line, pincode, state, city and mobile number are non-null and non-empty. Email and
     * the second address line are not checked, and a whitespace-only value counts as filled.
     */
    public static boolean isProfileExist(UserProfileModel data) {

        if(data.getFirstName() == null || data.getFirstName().isEmpty())
            return false;

        if(data.getLastName() == null || data.getLastName().isEmpty())
            return false;

        if(data.getGender() == null || data.getGender().isEmpty())
            return false;

        if(data.getDateOfBirth() == null || data.getDateOfBirth().isEmpty())
            return false;

        if(data.getAddressLine1() == null || data.getAddressLine1().isEmpty())
            return false;

        if(data.getPincode() == null || data.getPincode().isEmpty())
            return false;

        if(data.getState() == null || data.getState().isEmpty())
            return false;

        if(data.getCity() == null || data.getCity().isEmpty())
            return false;

        if(data.getMobileNumber() == null || data.getMobileNumber().isEmpty())
            return false;

        return true;
    }

    /**
     * Reads the account info from the shared model object and requires bank name, account number,
     * Adhaar number and IFSC to be non-null and non-empty. The name on the account and both
     * verification flags play no part.
     */
    public static boolean isBankExist(UserProfileModel data) {

        UserProfileModel.UserAccountInfo userAccountInfo = UserProfileModel.getUserProfileModelObj().getUserAccountInfo();

        if(userAccountInfo.getBankName() == null || userAccountInfo.getBankName().isEmpty())
            return false;

        if(userAccountInfo.getAccountNumber() == null || userAccountInfo.getAccountNumber().isEmpty())
            return false;

        if(userAccountInfo.getAdhaarNumber() == null || userAccountInfo.getAdhaarNumber().isEmpty())
            return false;

        if(userAccountInfo.getBankIfsc() == null || userAccountInfo.getBankIfsc().isEmpty())
            return false;

        return true;
    }

    /**
     * callingAction must be non-null, since it is compared case-insensitively before the request
     * is sent. GET_PROFILE_SPLASH skips the progress dialog both when showing and when closing it;
     * any other value shows one. The same value is passed back to the listener, so one callback
     * can tell its callers apart.
     */
    public void getUserProfileDetails(final Activity activity,final GetUserProfileListener getUserProfileListenerInstance, final String callingAction) {

        final String URL = CommanVar.connectionIP +  CommanVar.phpWalletPath + "/WalletHandler.php";

        if (CommanVar.logTrace) {
            System.out.println(TAG + " VIEW_URL : " + URL);
        }

        HashMap<String, String> mapRequestInfo = new HashMap<>();
        // Common parameters are copied first so that the action and mobileno entries put
        // afterwards replace any same-named keys.
        mapRequestInfo.putAll(CommanVar.commonParameters);

        mapRequestInfo.put("action", "VIEW_PROFILE");
        // The request's mobile number comes from the model, so it must be set there before this
        // call.
        mapRequestInfo.put("mobileno", UserProfileModel.getUserProfileModelObj().getMobileNumber());

        final ProgressDialog progressDialog = callingAction.equalsIgnoreCase("GET_PROFILE_SPLASH") ? null :
                CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        // The anonymous subclass supplies both callbacks. They close over activity, listener,
        // callingAction and progressDialog, which is why all are final.
        new VolleyJwtRequestHandler(activity, mapRequestInfo, URL, progressDialog) {

            @Override
            public void onResponse(String response) {

                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST RESPONSE : " + response);
                }

                // This mirrors the choice made when the dialog was created: for the splash action
                // there is no dialog to close.
                if(!callingAction.equalsIgnoreCase("GET_PROFILE_SPLASH")) {
                    CommanFunctions.closeProgressDialog(progressDialog, activity);
                }

                // When ErrorHandler flags the response, the model is left untouched but the
                // listener is still called, so the screen refreshes with whatever the model held
                // before.
                if (ErrorHandler.checkResponseError(response, activity, "JSON_ERROR_NO_DIALOG")) {
                    // The activity checks keep the callback from running on a finishing screen;
                    // the same guard precedes every listener call here.
                    if ((activity != null) && (!activity.isFinishing()) && getUserProfileListenerInstance != null) {
                        getUserProfileListenerInstance.refreshScreenOnProfileGet(callingAction);
                    }
                    return;
                }

                try {
                    // If JWT.toJSON returns null, the toString call throws NullPointerException;
                    // that lands in the second catch below, which still refreshes the listener.
                    String jsonString = JWT.toJSON(JWT.JWTDecode(response)).toString();
                    if(jsonString == null || jsonString.isEmpty()) {
                        if ((activity != null) && (!activity.isFinishing()) && getUserProfileListenerInstance != null) {
                            getUserProfileListenerInstance.refreshScreenOnProfileGet(callingAction);
                        }
                        return;
                    }
                    final JSONObject jsonObject = new JSONObject(jsonString);

                    // A missing or non-SUCCESS status, or a SUCCESS without profileData, updates
                    // nothing but still falls through to the listener call.
                    if (!jsonObject.isNull("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {

                        if (!jsonObject.isNull("profileData")) {
                            JSONObject jsonObjectProfile = jsonObject.getJSONObject("profileData");
                            setExistingUserDetails(jsonObjectProfile);
                        }
                    }

                    if ((activity != null) && (!activity.isFinishing()) && getUserProfileListenerInstance != null) {
                        getUserProfileListenerInstance.refreshScreenOnProfileGet(callingAction);
                    }

                } catch (JSONException jsonException) {

                    // On a parse failure the listener is still notified, and the model keeps
                    // whatever the parse had already written before the exception.
                    if ((activity != null) && (!activity.isFinishing()) && getUserProfileListenerInstance != null) {
                        getUserProfileListenerInstance.refreshScreenOnProfileGet(callingAction);
                    }

                    Log.d("JWT_REQUEST", "JSONException : " + jsonException.getMessage());
                } catch (NullPointerException npe) {

                    if ((activity != null) && (!activity.isFinishing()) && getUserProfileListenerInstance != null) {
                        getUserProfileListenerInstance.refreshScreenOnProfileGet(callingAction);
                    }
                    Log.d("JWT_REQUEST", "NullPointerException : " + npe.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

                // Volley failures close the dialog the same way and also refresh the listener, so
                // when the activity is alive each handled path ends with one listener call.
                if(!callingAction.equalsIgnoreCase("GET_PROFILE_SPLASH")) {
                    CommanFunctions.closeProgressDialog(progressDialog, activity);
                }

                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST VOLLEY ERROR : " + error.getMessage());
                }

                if ((activity != null) && (!activity.isFinishing()) && getUserProfileListenerInstance != null) {
                    getUserProfileListenerInstance.refreshScreenOnProfileGet(callingAction);
                }
            }
        };

    }

}
