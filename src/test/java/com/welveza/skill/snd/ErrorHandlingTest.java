/*
 * Exercises the error path that requests share. It covers the offline check before sending, the
 * alerts ErrorHandler raises for reply strings and for Volley error kinds, and the forced-logout
 * alert. Each case compares the latest dialog's texts (title, message, OK) with expected ones, so
 * a check only sees the most recently shown dialog. The table test also counts shown dialogs to
 * prove that no alert was added when none is expected.
 */
package com.welveza.skill.snd;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.luckylitepreview.NavigationActivity;
import com.welveza.skill.snd.luckylitepreview.R;
import com.welveza.skill.snd.util.PreferencesHelper;
import com.welveza.skill.snd.util.UserProfileModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The error handling every request shares (VolleyJwtRequestHandler, ErrorHandler). */
public class ErrorHandlingTest extends AppTestBase {

    /**
     * Expected dialog texts in view order: title, message, then the fixed OK button.
     */
    private static List<String> alert(String title, String message) {
        return Arrays.asList(title, message, "OK");
    }

    @Test
    public void offlineShowsTheDialogAndSendsNothingAndAFailedRequestIsExplained() throws Exception {
        NavigationActivity home = launchToHome();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A null active network makes the app see itself as offline; the previous info is kept so
        // it can be restored afterwards.
        shadowOf(manager).setActiveNetworkInfo(null);
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_wnr));
        idle(500);
        assertEquals(alert("Network Connectivity", "You seem to be offline.\nCheck your Internet Settings."), dialogTexts());
        // Offline, the winners item must show the connectivity alert and send nothing, so no
        // WINNER_DETAILS request is logged.
        assertTrue(requests("WINNER_DETAILS").isEmpty());

        // Back online but with the server stopped, the request itself fails and is reported
        // through the Volley path as a connection error.
        shadowOf(manager).setActiveNetworkInfo(online);
        server.stop();
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_wnr));
        waitUntil(() -> dialogTexts().contains("Not able to connect to internet."));
        assertEquals(alert("Network Error", "Not able to connect to internet."), dialogTexts());
    }

    /** checkResponseError: whether the caller stops, and the alert shown (null: none; a null message: an empty one). */
    @Test
    public void repliesByStatusAndMarker() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String noNetwork = "No network available. Please check your internet connection.";
        // Each row holds the reply, the marker, the expected return, the expected title and the
        // expected message. A null title means no new dialog, and a null message means the dialog
        // shows only the title and OK. For example, "#ERROR:Draw closed" gives title "Error" and
        // the text after the marker upper-cased, "DRAW CLOSED".
        String[][] cases = {
                {"{\"status\":\"ERROR\",\"message\":\"Draw closed\"}", "JSON_ERROR", "true", "LuckyKhelLite", "Draw closed"},
                {"{\"status\":\"ERROR\"}", "JSON_ERROR_NO_DIALOG", "true", null, null},
                {"{\"status\":\"SUCCESS\"}", "JSON_ERROR", "false", null, null},
                {null, "JSON_ERROR_NO_DIALOG", "true", "Error", noNetwork},
                {" ", "JSON_ERROR", "true", "Error", noNetwork},
                {"#ERROR:Draw closed", "JSON_ERROR", "true", "Error", "DRAW CLOSED"},
                {":USER_INFO:Ticket booked", "", "true", "Message", "TICKET BOOKED"},
                {"Invalid User 42", "", "true", "Error", "Invalid User 42"},
                {"ERRORLOG", "", "true", "LuckyKhelLite", "Some query issue at server."},
                {"plain reply", "JSON_ERROR", "false", null, null},
                {"<b>Warning</b>: Undefined index", "JSON_ERROR", "true", "LuckyKhelLite", "Some problem occurred. P01"},
                {"Draw closed #ERROR:", "", "true", "Error", null},
        };
        for (String[] c : cases) {
            // The count is taken before the call so that a row expecting no alert can prove none
            // was added.
            int shown = ShadowDialog.getShownDialogs().size();
            // The reply is passed as the assertion message, so a failing row names itself.
            assertEquals(c[0], Boolean.parseBoolean(c[2]), ErrorHandler.checkResponseError(c[0], activity, c[1]));
            if (c[3] == null) assertEquals(c[0], shown, ShadowDialog.getShownDialogs().size());
            else if (c[4] == null) assertEquals(Arrays.asList(c[3], "OK"), dialogTexts());
            else assertEquals(alert(c[3], c[4]), dialogTexts());
        }
    }

    @Test
    public void forceLogoutAlertLogsTheUserOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The logged-in state is set both in the preferences and in the profile singleton, so the
        // logout can be seen clearing each one.
        PreferencesHelper.setUserMobile(app, "9876543210");
        UserProfileModel.getUserProfileModelObj().setMobileNumber("9876543210");
        UserProfileModel.getUserProfileModelObj().setUserRegistered(true);
        assertTrue(ErrorHandler.checkResponseError("#FORCE_LOGOUT:Signed in elsewhere", activity, "JSON_ERROR"));
        assertEquals(alert("LuckyKhelLite", "SIGNED IN ELSEWHERE"), dialogTexts());
        // Clicking the alert's btn_cancel button carries out the logout: both stores then read
        // back an empty mobile number, and the user is no longer registered.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals("", PreferencesHelper.getUserMobile(app));
        assertEquals("", UserProfileModel.getUserProfileModelObj().getMobileNumber());
        assertFalse(UserProfileModel.getUserProfileModelObj().isUserRegistered());
    }

    @Test
    public void volleyErrorsByKind() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // NoConnectionError and NetworkError share the "Network Error" title but differ in
        // message, and ParseError is expected under the generic "Unknown Error" alert.
        Object[][] cases = {
                {new TimeoutError(), "Timeout Error", "Internet is too slow to respond."},
                {new NoConnectionError(), "Network Error", "Not able to connect to internet."},
                {new AuthFailureError(), "Authentication Error", "Problem in authentication."},
                {new ServerError(), "Server Error", "Server not responding."},
                {new NetworkError(), "Network Error", "Not able to detect network."},
                {new ParseError(), "Unknown Error", "Some error occured. Please try after some time."},
        };
        // Only the latest dialog is read, so dialogs left from earlier rows do not affect a row's
        // check.
        for (Object[] c : cases) {
            ErrorHandler.checkVolleyError((VolleyError) c[0], activity);
            assertEquals(alert((String) c[1], (String) c[2]), dialogTexts());
        }
    }
}
