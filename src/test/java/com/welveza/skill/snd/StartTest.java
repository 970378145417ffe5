/*
 * Tests the startup path through the splash screen, using helpers inherited from AppTestBase.
 * These start the server, launch screens, idle the looper and read back each request the server
 * saw, with its claims. The splash must fetch game details and games before opening
 * NavigationActivity, and must offer a retry when location is refused or the server cannot be
 * reached. The game tables live in static CommanVar maps, which the last two tests fill or clear
 * directly.
 */
package com.welveza.skill.snd;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DownLoadGamesData;
import com.welveza.skill.snd.Common.MasterGame;
import com.welveza.skill.snd.luckylitepreview.ActivitySplashScreen;
import com.welveza.skill.snd.luckylitepreview.LocationFusedClientService;
import com.welveza.skill.snd.luckylitepreview.NavigationActivity;
import com.welveza.skill.snd.luckylitepreview.R;
import com.welveza.skill.snd.luckylitepreview.ShortCutActivity;
import com.welveza.skill.snd.util.DrawTimePojo;
import com.welveza.skill.snd.util.PreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's splash loads the games and opens the home screen. */
public class StartTest extends AppTestBase {

    @Test
    public void splashLoadsGamesAndOpensHome() throws Exception {
        NavigationActivity home = launchToHome();
        assertEquals(1, requests("GET_GAME_DETAILS").size());
        // A cold start sends exactly one GET_GAME_DETAILS and six GAME_LOAD requests. The cache
        // test below expects five on a warm start.
        assertEquals(6, requests("GAME_LOAD").size());
        assertTrue(texts(home).contains("Power Ball"));
        // Launch leaves a dynamic shortcut to ShortCutActivity and a started location service.
        // getNextStartedService returns the next start not yet taken.
        ShortcutInfo shortcut = app.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0);
        assertEquals(ShortCutActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
        assertEquals(LocationFusedClientService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void registeredUserIsRestoredWithProfile() throws Exception {
        // A stored mobile number makes both the game details and profile requests carry it as the
        // mobileno claim.
        PreferencesHelper.setUserMobile(app, "9876543210");
        NavigationActivity home = launchToHome();
        assertEquals("9876543210", claims(requests("GET_GAME_DETAILS").get(0)).get("mobileno"));
        assertEquals("9876543210", claims(requests("VIEW_PROFILE").get(0)).get("mobileno"));
        assertEquals("Ravi Kumar", ((TextView) home.findViewById(R.id.tvUserName)).getText().toString());
    }

    @Test
    public void refusedLocationShowsTryAgainWhichRetries() throws Exception {
        startServer();
        ActivitySplashScreen splash = launchSplash();
        assertEquals(2100, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Discards any activity start queued so far, so the start found after the retry click is
        // the one checked.
        shadowOf(splash).getNextStartedActivity();
        // Both location permissions are refused under the request code 2100 the splash asked with.
        splash.onRequestPermissionsResult(2100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(dialogTexts().contains("Location permission is required."));
        assertTrue(requests("GET_GAME_DETAILS").isEmpty());
        View tryAgain = splash.findViewById(R.id.btn_try_again);
        assertTrue(tryAgain.isShown());
        tryAgain.performClick();
        assertTrue(waitForStarted(splash).getComponent().getClassName().endsWith("NavigationActivity"));
    }

    @Test
    public void offlineOrFailingServerShowsTryAgainWhichRetries() throws Exception {
        startServer();
        // The greedy pattern drops everything up to the last colon, so a URL ending in :8123 gives
        // 8123. The port is kept so the server can be restarted on the same address.
        int port = Integer.parseInt(server.url().replaceAll(".*:", ""));
        server.stop();
        grantLocation();
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A null active network makes the device look offline to the splash.
        shadowOf(manager).setActiveNetworkInfo(null);
        ActivitySplashScreen splash = launchSplash();
        View tryAgain = splash.findViewById(R.id.btn_try_again);
        assertTrue(tryAgain.isShown());

        shadowOf(manager).setActiveNetworkInfo(online);
        // The network is back but the server is still down. The click hides the button while the
        // attempt runs, and the button shows again once that attempt fails.
        tryAgain.performClick();
        assertFalse(tryAgain.isShown());
        waitUntil(tryAgain::isShown);

        server = new StandInServer(dataDir);
        // Restarted on the old port so the address set for the app stays valid, and the next retry
        // succeeds.
        server.start(port);
        tryAgain.performClick();
        assertTrue(waitForStarted(splash).getComponent().getClassName().endsWith("NavigationActivity"));
    }

    /** DownLoadGamesData: each lot gets advanceDrawDate later draws, a day apart for daily lots, a week for weekly. */
    @Test
    public void advanceDrawsFollowEachLotsFrequency() {
        MasterGame game = new MasterGame("18", "Power Ball", "", "", "");
        game.ltryData.put("18T", lot("29-12-2026", "20:00:00", "Weekly"));
        game.ltryData.put("18D", lot("30-12-2026", "11:00:00", "7 days a Week"));
        CommanVar.masterGameHashMap.put("18", game);
        DownLoadGamesData loader = new DownLoadGamesData(null);
        loader.setDrawtimeData("18", game.ltryData);
        // Without advanceDrawDate each lot gives only its own draw.
        assertEquals(Arrays.asList("18T 29-12-2026", "18D 30-12-2026"), draws("18"));

        game.gameData.put("advanceDrawDate", "2");
        // The second call rebuilds the list rather than adding to it: six entries, not eight. With
        // advanceDrawDate 2, the own draws come first. Weekly 18T adds 05-01-2027 and 12-01-2027,
        // and daily 18D adds 31-12-2026 and 01-01-2027, crossing the year end.
        loader.setDrawtimeData("18", game.ltryData);
        assertEquals(Arrays.asList("18T 29-12-2026", "18D 30-12-2026", "18T 05-01-2027", "18T 12-01-2027",
                "18D 31-12-2026", "18D 01-01-2027"), draws("18"));
    }

    /** DownLoadGamesData: a game whose downloadData is not "1" is read from today's cache file on the next start. */
    @Test
    public void cachedGameIsNotAskedForAgainOnTheNextStart() throws Exception {
        launchToHome();
        String[] uncached = new File(app.getFilesDir(), "Local/Power Ball").list();
        // After a cold start this game's cache folder under Local is absent or empty.
        assertTrue(uncached == null || uncached.length == 0);
        // A new process: the game tables are gone, the files stay.
        CommanVar.masterGameHashMap.clear();
        CommanVar.retGamecodes.clear();
        CommanVar.hsGameDrawtimeMap.clear();
        int before = requests("GAME_LOAD").size();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        ActivitySplashScreen splash = launchSplash();
        Intent next = waitForStarted(splash);
        assertTrue(next.getComponent().getClassName().endsWith("NavigationActivity"));
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
        idle(500);
        List<Object> asked = new ArrayList<>();
        for (Map<String, Object> request : requests("GAME_LOAD").subList(before, requests("GAME_LOAD").size()))
            asked.add(claims(request).get("gamecode"));
        assertEquals(5, asked.size());
        // Five GAME_LOAD calls go out on the warm start, and none for game code 30, which is read
        // from today's cache file instead.
        assertFalse(asked.contains("30"));
        assertTrue(texts(home).contains("Daily, 2 draws"));
    }

    /**
     * Builds a lot row with the given draw date, time and frequency text and a fixed mrp of 50.
     */
    private static HashMap<String, String> lot(String drawdate, String drawtime, String freq) {
        HashMap<String, String> lot = new HashMap<>();
        lot.put("drawdate", drawdate);
        lot.put("drawtime", drawtime);
        lot.put("freq", freq);
        lot.put("mrp", "50");
        return lot;
    }

    /**
     * Lists "lotcode date" for each draw in the game's stored order. A game with no entry in
     * hsGameDrawtimeMap makes the loop throw NullPointerException.
     */
    private static List<String> draws(String gamecode) {
        List<String> draws = new ArrayList<>();
        for (DrawTimePojo draw : CommanVar.hsGameDrawtimeMap.get(gamecode))
            draws.add(draw.getLotcode() + " " + draw.getDrawDate());
        return draws;
    }
}
