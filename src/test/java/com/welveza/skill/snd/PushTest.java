/*
 * Feeds MyFirebaseMessagingService new tokens and messages as Firebase would, then inspects what
 * the app stored, subscribed, broadcast and posted. push builds a RemoteMessage from a bundle and
 * idles the main looper so that posted work runs. tap reads the intent saved in the last
 * notification's content PendingIntent; NotificationDialogTest uses both helpers. Each kind of
 * message is checked by the short class name of the screen its notification opens and by the
 * extras it carries.
 */
package com.welveza.skill.snd;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.welveza.skill.snd.util.MyFirebaseMessagingService;
import com.welveza.skill.snd.util.PreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push tokens and messages (MyFirebaseMessagingService). */
public class PushTest extends AppTestBase {

    /** Delivers a message of these bundle keys and values to the app's service, as Firebase does. */
    static void push(String... pairs) {
        Bundle bundle = new Bundle();
        // Pairs are read as key then value; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < pairs.length; i += 2) bundle.putString(pairs[i], pairs[i + 1]);
        // Each push builds and creates a new service instance before delivering the message.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        // Runs whatever the service posted to the main looper, before the caller inspects
        // notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent that a tap on the last posted notification starts; null when none is posted. */
    static Intent tap(Context context) {
        List<Notification> all = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Only the last notification is read, since every assertion checks the message just
        // pushed.
        return all.isEmpty() ? null : shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
    }

    private String opened() {
        // Throws NullPointerException when no notification is posted, so call it only after a push
        // that posts one.
        return tap(app).getComponent().getShortClassName();
    }

    @Test
    public void newTokenIsStoredSubscribedAndAnnounced() {
        // The host's part: the platform runs the manifest's FirebaseInitProvider before the app.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.welveza.skill.snd.luckylitepreview.firebaseinitprovider");
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(MyFirebaseMessagingService.REGISTRATION_COMPLETE));

        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("token-1", PreferenceManager.getDefaultSharedPreferences(app).getString("registrationId", ""));
        // The token is stored together with appVersion, which is expected to be 8.
        assertEquals(8, PreferenceManager.getDefaultSharedPreferences(app).getInt("appVersion", 0));
        // firebase-iid queues the subscription where it persists its topic operations.
        String topics = app.getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", "");
        // The persisted queue must hold the subscribe entry for the global_opr topic.
        assertTrue(topics, topics.contains("S!global_opr"));
        // Exactly one REGISTRATION_COMPLETE local broadcast is sent for the new token.
        assertEquals(1, received.size());
    }

    @Test
    public void messagesPostNotificationsOpeningTheirScreens() {
        // A message with the gcm.n notification keys opens the dialog, and its body becomes the
        // "message" extra.
        push("gcm.n.e", "1", "gcm.n.body", "Draw at 9");
        assertEquals(".NotificationDialogAct", opened());
        assertEquals("Draw at 9", tap(app).getStringExtra("message"));
        // A second message replaces what tap returns, so the latest notification carries the new
        // body.
        push("gcm.n.e", "1", "gcm.n.body", "Keno at 7");
        assertEquals("Keno at 7", tap(app).getStringExtra("message"));

        PreferencesHelper.setUserMobile(app, "9876543210");
        // VIEW_RESULT opens the web view. The user's number is appended to requestUrl as
        // "&mobileno=", because the URL already has a query.
        push("actionGCM", "VIEW_RESULT", "title", "Results", "message", "Out", "requestUrl", "http://127.0.0.1/r?gamecode=18");
        assertEquals(".ActivityWebview", opened());
        assertEquals("http://127.0.0.1/r?gamecode=18&mobileno=9876543210", tap(app).getStringExtra("url"));

        // Without actionGCM, a title and message open the dialog, and userMessage is passed on
        // unchanged with its HTML.
        push("title", "News", "message", "Hello", "userMessage", "<b>Hi</b>");
        assertEquals(".NotificationDialogAct", opened());
        assertEquals("<b>Hi</b>", tap(app).getStringExtra("userMessage"));

        push("actionGCM", "FORCE_LOGOUT", "title", "Logout", "message", "Bye");
        assertEquals(".NavigationActivity", opened());
        // In the foreground, FORCE_LOGOUT both posts a notification and starts NavigationActivity
        // at once.
        assertEquals(".NavigationActivity", shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());

        // In the background a FORCE_LOGOUT push does nothing.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        push("actionGCM", "FORCE_LOGOUT", "title", "Logout", "message", "Bye");
        // The notifications were cancelled just before this push, so a null tap shows that it
        // posted nothing.
        assertNull(tap(app));
    }
}
