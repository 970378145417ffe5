/*
 * Runs registration through OtpRegistrationActivity against the test server. The path goes from
 * NavigationActivity's drawer header through the number step and the OTP step, then back with the
 * result that fills the header. The tests cover the SMS permission request, the countdown while
 * waiting for the OTP by SMS, an incoming SMS filling the four OTP boxes, VERIFY_NUMBER's other
 * answers, the input rules of both steps, the resend limit and the referral code. The helpers
 * build the activity from the intent the header started, fill in the number and terms, and type
 * OTP digits one per box. They also broadcast an SMS as a raw 3GPP PDU, so the app's receiver
 * parses it as it would a real one.
 */
package com.welveza.skill.snd;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.luckylitepreview.NavigationActivity;
import com.welveza.skill.snd.luckylitepreview.OtpRegistrationActivity;
import com.welveza.skill.snd.luckylitepreview.R;
import com.welveza.skill.snd.util.PreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration from the drawer header through the OTP screen, and the screen's rules. */
public class RegistrationTest extends AppTestBase {

    /**
     * The two SMS permissions the screen requests. openRegistration grants them up front, so the
     * number step goes straight to the server.
     */
    private static final String[] SMS = {Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS};
    private static final String RAVI = "9876543210";

    @Test
    public void headerRegistersByOtpAndShowsProfile() throws Exception {
        NavigationActivity home = launchToHome();
        // The header click starts the OTP screen for a result under INTENT_LOGIN_REGISTER; the
        // test then builds that activity itself.
        home.findViewById(R.id.navHeader).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(NavigationActivity.INTENT_LOGIN_REGISTER, started.requestCode);
        OtpRegistrationActivity otp = Robolectric.buildActivity(OtpRegistrationActivity.class, started.intent).setup().get();
        enter(otp, RAVI, true);
        otp.findViewById(R.id.btn_submit_number).performClick();
        // Without the SMS permissions, submitting only requests them under code 2200 and sends
        // nothing to the server.
        assertEquals(2200, shadowOf(otp).getLastRequestedPermission().requestCode);
        assertTrue(requests("GET_MPIN_DATA").isEmpty());

        shadowOf(app).grantPermissions(SMS);
        // Calling the callback by hand stands in for the system's reply; only after it are
        // GET_MPIN_DATA and VERIFY_NUMBER sent.
        otp.onRequestPermissionsResult(2200, SMS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> otpStep(otp));
        assertEquals(1, requests("GET_MPIN_DATA").size());
        assertEquals(1, requests("VERIFY_NUMBER").size());
        int seconds = Integer.parseInt(text(otp, R.id.tv_countDownTimer));
        // The countdown starts near 20 seconds. Some time may pass before the test reads it, hence
        // the range above 15.
        assertTrue(seconds > 15 && seconds <= 20);
        // Advancing 20 seconds runs out the countdown, which hides it and asks the user to enter
        // the code.
        idle(20000);
        assertEquals(View.GONE, otp.findViewById(R.id.tv_countDownTimer).getVisibility());
        assertEquals("Could not read the SMS. Please enter the OTP yourself.", text(otp, R.id.tv_otpMsg));

        String code = server.otpFor(RAVI);
        // The SMS arrives after the countdown has ended, and the receiver still fills the boxes.
        sms("STPLON", "Your OTP:" + code + " for registration");
        idle(200);
        assertEquals(code, text(otp, R.id.et_otp1) + text(otp, R.id.et_otp2) + text(otp, R.id.et_otp3) + text(otp, R.id.et_otp4));
        otp.findViewById(R.id.btn_submit_otp).performClick();
        waitUntil(otp::isFinishing);
        // After the accepted OTP, the screen finishes with result code 200 and the number is
        // stored.
        assertEquals(200, shadowOf(otp).getResultCode());
        assertEquals(RAVI, PreferencesHelper.getUserMobile(app));

        // Hands the result back as the platform would, and the home screen then shows the profile.
        shadowOf(home).receiveResult(started.intent, shadowOf(otp).getResultCode(), null);
        waitUntil(() -> text(home, R.id.tvUserName).equals("Ravi Kumar"));
        assertEquals(RAVI, text(home, R.id.tvMobile));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvMobile).getVisibility());
    }

    /** VERIFY_NUMBER's other answers: the device holds another number (CHANGE_MOBILE), or this one. */
    @Test
    public void otherDevicesNumberAsksToChangeAndOwnNumberIsRestored() throws Exception {
        // A fixed ANDROID_ID, matched below to a device entry in the server's users.json, makes
        // this device look already registered.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        String users = new String(Files.readAllBytes(new File(dataDir, "users.json").toPath()), "UTF-8");
        // Rewrites users.json so that the entry marked sample-device belongs to device-7.
        data("users.json", users.replace("sample-device", "device-7"));
        NavigationActivity home = launchToHome();
        OtpRegistrationActivity otp = openRegistration(home);
        enter(otp, "9000000002", true);
        otp.findViewById(R.id.btn_submit_number).performClick();
        // The number on record is shown masked to its last four digits, and no OTP is issued until
        // the user agrees.
        waitUntil(() -> dialogTexts().contains("This device is registered with mobile number XXXXXX3210. Do you want to register 9000000002 instead?"));
        assertNull(server.otpFor("9000000002"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> otpStep(otp));
        // The second VERIFY_NUMBER, sent after OK, carries isFirst "1".
        assertEquals("1", claims(requests("VERIFY_NUMBER").get(1)).get("isFirst"));

        OtpRegistrationActivity again = openRegistration(home);
        enter(again, RAVI, true);
        again.findViewById(R.id.btn_submit_number).performClick();
        // Entering the device's own number finishes the screen straight away, with no OTP issued.
        waitUntil(again::isFinishing);
        assertEquals(RAVI, PreferencesHelper.getUserMobile(app));
        assertEquals("6f1c2a9e4b7d4e21", CommanVar.commonParameters.get("param7"));
        assertNull(server.otpFor(RAVI));
        assertFalse(otpStep(again));
        shadowOf(home).receiveResult(again.getIntent(), shadowOf(again).getResultCode(), null);
        waitUntil(() -> text(home, R.id.tvUserName).equals("Ravi Kumar"));
    }

    @Test
    public void numberStepNeedsTenDigitsAndTerms() throws Exception {
        OtpRegistrationActivity otp = openRegistration(launchToHome());
        // Nine digits fail the length rule even with the terms ticked.
        enter(otp, "987654321", true);
        otp.findViewById(R.id.btn_submit_number).performClick();
        assertEquals("Enter a valid 10 digit mobile number.", ((EditText) otp.findViewById(R.id.et_mobile_number)).getError().toString());
        enter(otp, RAVI, false);
        otp.findViewById(R.id.btn_submit_number).performClick();
        assertEquals("Please agree to the terms and conditions.", text(otp, R.id.tv_error_msg));
        // Idling for a second gives any stray request time to reach the server before the test
        // checks that none was sent.
        idle(1000);
        assertTrue(requests("GET_MPIN_DATA").isEmpty() && requests("VERIFY_NUMBER").isEmpty());
    }

    /** The OTP step: four digits and the terms, else no SUBMIT_OTP; two resends, the third refused. */
    @Test
    public void otpStepChecksCodeAndAllowsTwoResends() throws Exception {
        OtpRegistrationActivity otp = toOtpStep(openRegistration(launchToHome()), "9000000003");
        typeOtp(otp, "123");
        otp.findViewById(R.id.btn_submit_otp).performClick();
        assertEquals("Enter a valid 4 digit OTP.", text(otp, R.id.tv_error_msg));
        typeOtp(otp, "1234");
        ((CheckBox) otp.findViewById(R.id.checkbox_terms_condition)).setChecked(false);
        otp.findViewById(R.id.btn_submit_otp).performClick();
        assertEquals("Please agree to the terms and conditions.", text(otp, R.id.tv_error_msg));
        idle(1000);
        assertTrue(requests("SUBMIT_OTP").isEmpty());
        // Picks a code that differs from the one issued, so SUBMIT_OTP is sent and refused.
        typeOtp(otp, server.otpFor("9000000003").equals("1234") ? "4321" : "1234");
        ((CheckBox) otp.findViewById(R.id.checkbox_terms_condition)).setChecked(true);
        otp.findViewById(R.id.btn_submit_otp).performClick();
        waitUntil(() -> dialogTexts().contains("Invalid OTP."));
        ShadowDialog.getLatestDialog().dismiss();

        TextView resend = otp.findViewById(R.id.tvResendOtp);
        // Each click shows the attempts left, and the third click shows 0 again. That third click
        // sends nothing, so only two RESEND_OTP requests reach the server.
        for (String remaining : new String[]{"1", "0", "0"}) {
            resend.performClick();
            idle(1000);
            assertEquals(remaining + " attempts remaining", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(resend.isEnabled());
        assertEquals(2, requests("RESEND_OTP").size());
    }

    /** The referral dialog: six characters, checked by CHECK_REFERRAL_CODE, sent once registered. */
    @Test
    public void referralCodeIsCheckedAndSubmittedOnceRegistered() throws Exception {
        OtpRegistrationActivity otp = openRegistration(launchToHome());
        otp.findViewById(R.id.tv_referal_code).performClick();
        // Without a valid number, the referral link shows the number error in a dialog instead of
        // the code dialog.
        assertTrue(dialogTexts().contains("Enter a valid 10 digit mobile number."));
        enter(otp, "9000000004", true);
        otp.findViewById(R.id.tv_referal_code).performClick();
        EditText code = ShadowDialog.getLatestDialog().findViewById(R.id.et_promocode);
        View apply = ShadowDialog.getLatestDialog().findViewById(R.id.tv_promocode);
        // Five characters, one short of the six the rule needs, so no CHECK_REFERRAL_CODE is sent.
        code.setText("RAVI1");
        apply.performClick();
        assertEquals("Enter a valid 6 character referral code.", code.getError().toString());
        idle(1000);
        assertTrue(requests("CHECK_REFERRAL_CODE").isEmpty());
        code.setText("RAVI10");
        apply.performClick();
        waitUntil(() -> "Referral code applied successfully.".equals(ShadowToast.getTextOfLatestToast()));

        toOtpStep(otp, "9000000004");
        // A code that has been checked is not submitted while the number is still unverified.
        assertTrue(requests("SUBMIT_REFERRAL_CODE").isEmpty());
        typeOtp(otp, server.otpFor("9000000004"));
        otp.findViewById(R.id.btn_submit_otp).performClick();
        waitUntil(() -> !requests("SUBMIT_REFERRAL_CODE").isEmpty());
        idle(1000);
        // Idling after the first request shows it is sent only once, carrying both the code and
        // the number.
        assertEquals(1, requests("SUBMIT_REFERRAL_CODE").size());
        assertEquals("RAVI10", claims(requests("SUBMIT_REFERRAL_CODE").get(0)).get("referralcode"));
        assertEquals("9000000004", claims(requests("SUBMIT_REFERRAL_CODE").get(0)).get("mobileno"));
    }

    /** Opens the OTP screen from the drawer header, with the SMS permissions already held. */
    private OtpRegistrationActivity openRegistration(NavigationActivity home) {
        shadowOf(app).grantPermissions(SMS);
        home.findViewById(R.id.navHeader).performClick();
        // Takes the intent without checking its request code; headerRegistersByOtpAndShowsProfile
        // checks that.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(OtpRegistrationActivity.class, intent).setup().get();
    }

    private OtpRegistrationActivity toOtpStep(OtpRegistrationActivity otp, String number) {
        enter(otp, number, true);
        otp.findViewById(R.id.btn_submit_number).performClick();
        // The OTP step counts as reached once its submit button is visible.
        waitUntil(() -> otpStep(otp));
        return otp;
    }

    private static boolean otpStep(OtpRegistrationActivity otp) {
        return otp.findViewById(R.id.btn_submit_otp).getVisibility() == View.VISIBLE;
    }

    private static void enter(OtpRegistrationActivity otp, String number, boolean terms) {
        ((EditText) otp.findViewById(R.id.et_mobile_number)).setText(number);
        ((CheckBox) otp.findViewById(R.id.checkbox_terms_condition)).setChecked(terms);
    }

    private static void typeOtp(OtpRegistrationActivity otp, String code) {
        int[] boxes = {R.id.et_otp1, R.id.et_otp2, R.id.et_otp3, R.id.et_otp4};
        // One character per box; boxes beyond the code's length are cleared, so "123" leaves the
        // fourth box empty.
        for (int i = 0; i < 4; i++) ((EditText) otp.findViewById(boxes[i])).setText(i < code.length() ? code.substring(i, i + 1) : "");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Broadcasts an SMS as the system does: one GSM SMS-DELIVER PDU from an alphanumeric sender. */
    private void sms(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);                                   // no service centre address
        pdu.write(0x04);                                // SMS-DELIVER
        // The sender length counts the semi-octets of the packed address: 7 bits per character
        // over 4 bits each, rounded up. For "STPLON" that is (6*7+3)/4 = 11.
        pdu.write((from.length() * 7 + 3) / 4);         // sender length in semi-octets
        pdu.write(0xD0);                                // alphanumeric sender
        pdu.write(septets(from), 0, septets(from).length);
        pdu.write(new byte[]{0, 0, 0x62, 0x21, 0x71, 0x01, 0, 0, 0}, 0, 9); // PID, 7-bit DCS, time stamp
        // For 7-bit data, the user data length counts characters (septets), not bytes.
        pdu.write(body.length());
        pdu.write(septets(body), 0, septets(body).length);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The "pdus" array and the "3gpp" format are the extras that the platform's SMS parsing
        // reads.
        intent.putExtra("pdus", new Object[]{pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
    }

    /** Packs text whose characters the GSM alphabet codes as ASCII does (letters, digits, space, ':'). */
    private static byte[] septets(String text) {
        // Seven bits per character, rounded up to whole bytes: six characters need (42+7)/8 = 6
        // bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            // The character's low bits go into the current byte at the bit offset; the byte cast
            // drops any bits that spill over.
            packed[bit / 8] |= (byte) (text.charAt(i) << (bit % 8));
            // From offset 2 upward the character's top bits spill into the next byte. At offsets 0
            // and 1 all 7 bits fit. For example, character 1 starts at bit 7: one bit goes in byte
            // 0, and the other six are shifted right by 1 into byte 1.
            if (bit % 8 > 1) packed[bit / 8 + 1] |= (byte) (text.charAt(i) >> (8 - bit % 8));
        }
        return packed;
    }
}
