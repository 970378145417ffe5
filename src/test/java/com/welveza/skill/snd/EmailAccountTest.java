/*
 * Checks the account flow on the home screen. With no stored email, the first launch starts the
 * account chooser, and the picked name is saved under "userEmail" in the default shared
 * preferences. That name then appears in the token claims of later requests. A second launch must
 * read the saved name instead of asking again, which is checked through the request codes of
 * activities started for a result.
 */
package com.welveza.skill.snd;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.welveza.skill.snd.luckylitepreview.NavigationActivity;
import com.welveza.skill.snd.luckylitepreview.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** With no stored email the home screen asks for an account, then sends it with every request. */
public class EmailAccountTest extends AppTestBase {

    @Test
    public void chosenAccountIsStoredAndSentWithRequests() throws Exception {
        NavigationActivity home = launchToHome();
        // The chooser is started for a result, so it is taken from the for-result queue and not
        // from the plainly started activities.
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", picker.intent.getAction());
        // Returning RESULT_OK with KEY_ACCOUNT_NAME set acts as the user picking that account.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "asha@example.com"));
        assertEquals("asha@example.com", PreferenceManager.getDefaultSharedPreferences(app).getString("userEmail", ""));

        HomeTest.card(home, "Power Ball").findViewById(R.id.btnPze).performClick();
        // The request goes out asynchronously, so the test polls until the server has logged it
        // before reading its claims.
        waitUntil(() -> !requests("GETWINNERDETAILS").isEmpty());
        assertEquals("asha@example.com", claims(requests("GETWINNERDETAILS").get(0)).get("userEmail"));

        // The next start reads the stored account and asks no more.
        home.finish();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // The first launch already logged one GET_GAME_DETAILS, so the new screen's request is the
        // second entry, at index 1.
        NavigationActivity next = launchToHome();
        assertEquals("asha@example.com", claims(requests("GET_GAME_DETAILS").get(1)).get("userEmail"));
        // Drains every for-result start of the new screen and checks that none reuses the
        // chooser's request code.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(next).getNextStartedActivityForResult()) != null; )
            assertNotEquals(picker.requestCode, started.requestCode);
    }
}
