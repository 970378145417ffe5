/*
 * Drives the game screens opened from a home card's Play button. It covers the next-draw line and
 * the ticking countdown, the logo and background, results, the game info tabs and the prizes page.
 * Draw times are built in GMT+5:30 a little ahead of now and written into games.json before
 * launch; the main looper's clock is then advanced past them to see the countdown move on or stop.
 * The last test compares the PRIZE_SCHEME request count with the page cache on disk under the
 * files dir.
 */
package com.welveza.skill.snd;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.luckylitepreview.DigitGameActivity;
import com.welveza.skill.snd.luckylitepreview.GameActivity;
import com.welveza.skill.snd.luckylitepreview.NavigationActivity;
import com.welveza.skill.snd.luckylitepreview.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A card's Play opens the game screen with its next draw, results, game info and prizes. */
public class GamePlayTest extends GameScreenTestBase {

    @Test
    public void playShowsNextDrawResultsGameInfoAndPrizes() throws Exception {
        NavigationActivity home = launchToHome();
        GameActivity game = play(home, "Power Ball", GameActivity.class);
        String drawMsg = text(game, R.id.tvDrawMsg), countDown = text(game, R.id.tvCountDown);
        assertTrue(drawMsg, drawMsg.startsWith("Next draw: ") && drawMsg.endsWith(" 08:00 PM"));
        // Hours take at least two digits, then minutes and seconds, as in "Draw in 05:12:09".
        assertTrue(countDown, countDown.matches("Draw in \\d\\d+:\\d\\d:\\d\\d"));
        idle(1000);
        // After a second of looper time the text must differ, which shows that the countdown keeps
        // rescheduling itself.
        assertFalse(countDown.equals(text(game, R.id.tvCountDown)));
        assertEquals(R.drawable.logo_powerball_white, background(game, R.id.imgGameLogo));
        assertEquals(R.drawable.arc_powerball, background(game, R.id.imageGameBackground));
        // Results arrive asynchronously in a web view; pages joins the HTML of every web view, so
        // the numbers may sit in any of them.
        waitUntil(() -> pages(game).contains("03 17 21 38 44 + 09"));

        game.findViewById(R.id.btnGameInfo).performClick();
        waitUntil(() -> pages(game).contains("Pick 5 numbers"));
        TabLayout tabs = game.findViewById(R.id.tab_layout);
        // Selecting tab 1 must load the How To Play page into the pager.
        assertEquals("How To Play", tabs.getTabAt(1).getText());
        tabs.getTabAt(1).select();
        waitUntil(() -> pages(game).contains("How to play Power Ball"));

        game.findViewById(R.id.btnPzes).performClick();
        waitUntil(() -> pages(game).contains("Power Ball prizes"));
        game.findViewById(R.id.imgHome).performClick();
        // The home button finishes the game screen.
        assertTrue(game.isFinishing());
    }

    /** When a draw's countdown ends, the screen moves on to the earliest draw left (SortDraw). */
    @Test
    public void countdownMovesOnToTheNextDraw() throws Exception {
        Calendar soon = Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30"));
        // 150 s ahead keeps the first countdown under three minutes, as in "Draw in 00:02:29".
        soon.add(Calendar.SECOND, 150);
        String time = String.format(Locale.US, "%tT", soon);
        // A daily lot drawn in 150 s and a weekly lot three days after it, each with two advance draws.
        JSONArray games = new JSONArray(gamesJson());
        JSONObject powerBall = games.getJSONObject(0);
        // Two advance draws per lot, so each lot contributes more than its nearest draw.
        powerBall.getJSONObject("gameData").put("advanceDrawDate", "2");
        // The weekly day is three days after soon, wrapped into Calendar's 1..7. Sunday (1) gives
        // (1+2)%7+1 = 4, Wednesday, and Thursday (5) gives 7%7+1 = 1, Sunday.
        powerBall.put("lottery", new JSONArray().put(lot("18W", (soon.get(Calendar.DAY_OF_WEEK) + 2) % 7 + 1 + "", "20:00:00"))
                .put(lot("18D", "daily", time)));
        data("games.json", games.toString());
        GameActivity game = play(launchToHome(), "Power Ball", GameActivity.class);
        // At first the daily lot drawn in 150 s is the earliest draw.
        assertTrue(text(game, R.id.tvDrawMsg).endsWith(" " + DateTimeFormat.timeAmPm(time)));
        assertTrue(text(game, R.id.tvCountDown).matches("Draw in 00:0[0-2]:\\d\\d"));

        // After 155 s the daily draw has passed. Its next day's draw, under 24 h away, is now the
        // earliest, ahead of the weekly lot three days out, so the date moves by one day and the
        // countdown shows 23 or 24 hours.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(155));
        soon.add(Calendar.DATE, 1);
        assertEquals(String.format(Locale.US, "Next draw: %td-%<tm-%<tY %s", soon, DateTimeFormat.timeAmPm(time)), text(game, R.id.tvDrawMsg));
        assertTrue(text(game, R.id.tvCountDown).matches("Draw in 2[34]:\\d\\d:\\d\\d"));
    }

    /** A screen left stops its countdown, and the last draw ending leaves the screen as it is. */
    @Test
    public void countdownStopsWithTheScreenAndAfterTheLastDraw() throws Exception {
        Calendar soon = Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30"));
        soon.add(Calendar.SECOND, 150);
        JSONArray games = new JSONArray(gamesJson());
        // No advance draws and a single daily lot, so game "18" has exactly one draw to count down
        // to.
        games.getJSONObject(0).getJSONObject("gameData").put("advanceDrawDate", "0");
        games.getJSONObject(0).put("lottery", new JSONArray().put(lot("18D", "daily", String.format(Locale.US, "%tT", soon))));
        data("games.json", games.toString());
        NavigationActivity home = launchToHome();
        card(home, "Power Ball").findViewById(R.id.btnPlay).performClick();
        // Built through a controller so the screen can be paused, stopped and destroyed as a real
        // exit does.
        ActivityController<GameActivity> left = Robolectric.buildActivity(GameActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        left.get().findViewById(R.id.imgHome).performClick();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(155));
        // The countdown of a screen already left must not consume the draw, so the map for "18"
        // still holds its one entry.
        assertEquals(1, CommanVar.hsGameDrawtimeMap.get("18").size());

        GameActivity game = play(home, "Power Ball", GameActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(155));
        // A screen that stays open removes the passed draw, emptying the list, but keeps itself
        // open.
        assertTrue(CommanVar.hsGameDrawtimeMap.get("18").isEmpty());
        assertFalse(game.isFinishing());
    }

    /**
     * One lottery entry for games.json: day is a Calendar weekday number or "daily", and drawtime
     * is HH:mm:ss.
     */
    private static JSONObject lot(String lotcode, String day, String drawtime) throws Exception {
        return new JSONObject().put("lotcode", lotcode).put("lotname", "Power Ball").put("day", day)
                .put("drawtime", drawtime).put("mrp", "50").put("firstPrize", "2 Crores");
    }

    /** Games 6 and 19 take logo, background and results from the card's lottery day. */
    @Test
    public void dayWiseGameShowsItsLotteryOfTheDay() throws Exception {
        GameActivity game = play(launchToHome(), "Saturday Lotto", GameActivity.class);
        assertEquals(R.drawable.logo_saturday_lotto_white, background(game, R.id.imgGameLogo));
        assertEquals(R.drawable.arc_saturday_lotto, background(game, R.id.imageGameBackground));
        waitUntil(() -> pages(game).contains("02 14 25 31 40 47"));
        // Results of another lot of the same game must not be shown.
        assertFalse(pages(game).contains("04 11 19 27 33 42"));
        // The results request names the card's lot in its claims.
        assertEquals("6S", claims(requests("RESULT").get(0)).get("lotcode"));
    }

    /** VolleyJwtWebViewFragment: downloadScheme "0" shows the page from today's cache, "1" asks each time. */
    @Test
    public void infoPagesAreCachedOnlyForDownloadSchemeZero() throws Exception {
        NavigationActivity home = launchToHome();
        DigitGameActivity digit = play(home, "Lucky Digit", DigitGameActivity.class);
        openPrizesTwice(digit, "Lucky Digit prizes");
        // Two opens send one PRIZE_SCHEME request and leave one file in the game's cache folder,
        // so the second open was served from that file.
        assertEquals(1, requests("PRIZE_SCHEME").size());
        assertEquals(1, new File(app.getFilesDir(), "Local/Lucky Digit").list().length);

        openPrizesTwice(play(home, "Power Ball", GameActivity.class), "Power Ball prizes");
        // Power Ball adds two requests, one per open (1 + 2 = 3), and never creates a cache
        // folder.
        assertEquals(3, requests("PRIZE_SCHEME").size());
        assertFalse(new File(app.getFilesDir(), "Local/Power Ball").exists());
    }

    private void openPrizesTwice(Activity game, String page) {
        for (int i = 0; i < 2; i++) {
            // Switching to results between rounds makes each prizes click a fresh switch that has
            // to load the page.
            game.findViewById(R.id.btnResults).performClick();
            idle(200);
            game.findViewById(R.id.btnPzes).performClick();
            waitUntil(() -> pages(game).contains(page));
        }
    }
}
