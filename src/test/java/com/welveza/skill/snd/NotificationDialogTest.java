package com.welveza.skill.snd;

import android.content.Intent;
import android.widget.TextView;

import com.welveza.skill.snd.luckylitepreview.NotificationDialogAct;
import com.welveza.skill.snd.luckylitepreview.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dialog a push notification opens (NotificationDialogAct). */
public class NotificationDialogTest extends AppTestBase {

    /**
     * Takes key-value pairs as PushTest.push does, and builds the activity from the intent of the
     * last posted notification.
     */
    private NotificationDialogAct open(String... pairs) {
        PushTest.push(pairs);
        return Robolectric.buildActivity(NotificationDialogAct.class, PushTest.tap(app)).setup().get();
    }

    @Test
    public void showsTheMessageAndOkClosesOrOpensTheStore() {
        NotificationDialogAct dialog = open("title", "News", "message", "Draw <b>tonight</b>");
        // The bold tags are rendered rather than shown, so getText().toString() holds only the
        // plain text.
        assertEquals("Draw tonight", ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
        dialog.findViewById(R.id.btn_alert_ok).performClick();
        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(dialog).getNextStartedActivity());

        dialog = open("title", "Update", "message", ":NEW-VERSION:", "userMessage", "A new version is out.");
        assertEquals("A new version is out.", ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
        dialog.findViewById(R.id.btn_alert_ok).performClick();
        Intent store = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(dialog.isFinishing());
    }
}
