/*
 * Checks the home screen. It covers card order by weekday from today with the fixed games after
 * it, a card's prize, draw time and timer, the winners list, the ticket badge, the promo pager
 * with its zoom dialog, back-to-exit, and flipping a card to its winning numbers. Some tests fill
 * CommanVar's static maps directly to test GameOrderHelper without a screen. The badge test
 * restarts the server on the same port with a new tickets.json, then pauses and resumes the
 * activity so it fetches again. The card and text helpers are also used from EmailAccountTest.
 */
package com.welveza.skill.snd;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.MasterGame;
import com.welveza.skill.snd.luckylitepreview.NavigationActivity;
import com.welveza.skill.snd.luckylitepreview.R;
import com.welveza.skill.snd.util.GameOrderHelper;
import com.welveza.skill.snd.util.PreferencesHelper;
import com.welveza.skill.snd.util.UserProfileModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, the winning numbers on a card's back, and the rules they rest on. */
public class HomeTest extends AppTestBase {

    @Test
    public void homeShowsCardsWinnersAndTicketBadge() throws Exception {
        // A stored mobile number makes the screen fetch the user's tickets, so the badge can
        // appear.
        PreferencesHelper.setUserMobile(app, "9876543210");
        NavigationActivity home = launchToHome();
        assertTrue(home.findViewById(R.id.toolbar).isShown());
        assertEquals("Version 1.0.8", text(home.getWindow().getDecorView(), R.id.tv_version));

        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Indexed by Calendar's DAY_OF_WEEK, 1 = Sunday to 7 = Saturday; index 0 is never read,
        // and a null marks a day without a weekly game.
        String[] weekly = {null, null, null, "Power Ball", "Mega Five", "Thursday Lotto", "Dream Five", "Saturday Lotto"};
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 7; i++)
            if (weekly[(today - 1 + i) % 7 + 1] != null) expected.add(weekly[(today - 1 + i) % 7 + 1]);
        expected.addAll(Arrays.asList("Lucky Digit", "Lucky Four", "Lotto Bunch"));
        List<String> names = new ArrayList<>();
        ViewGroup cards = home.findViewById(R.id.linearMain);
        for (int i = 0; i < cards.getChildCount(); i++) names.add(text(cards.getChildAt(i), R.id.tvGameName));
        assertEquals(expected, names);

        View card = card(home, "Power Ball");
        assertEquals("2", text(card, R.id.tvAmount));
        assertEquals("Crores", text(card, R.id.tvAmountText));
        assertEquals("Tuesday, 08:00 PM", text(card, R.id.tvDate));
        // Each part may be negative, so a draw time already passed still matches.
        assertTrue(text(card, R.id.tvTimer).matches("-?\\d+h -?\\d+m -?\\d+s"));

        List<String> winners = texts(home.findViewById(R.id.linearWnrs));
        // The first winner's name, game with date, and amount come first.
        assertEquals(Arrays.asList("Asha P", "Lucky Digit, Dec 17", "50,000"), winners.subList(0, 3));
        assertTrue(winners.contains("Mega Five, Dec 17"));
        TextView badge = home.findViewById(R.id.imgTicketsCounter);
        // The ticket count arrives asynchronously, so the test polls until the badge is visible
        // with the expected count.
        waitUntil(() -> badge.isShown() && "2".contentEquals(badge.getText()));

        ViewPager promo = home.findViewById(R.id.viewPager);
        ImageView page = (ImageView) promo.getChildAt(0);
        // The promo image loads asynchronously; once it is set, a tap opens the zoom dialog.
        waitUntil(() -> page.getDrawable() != null);
        page.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.iv_zoomImgView));
        ShadowDialog.getLatestDialog().dismiss();

        home.onBackPressed();
        // The first back press only shows a toast; the second finishes the screen.
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void prizeButtonFlipsCardToWinningNumbers() throws Exception {
        NavigationActivity home = launchToHome();
        View card = card(home, "Power Ball");
        card.findViewById(R.id.btnPze).performClick();
        ViewGroup balls = card.findViewById(R.id.wngNumsGridView);
        // The numbers arrive asynchronously; six balls are expected, and the extra idle lets the
        // flip finish.
        waitUntil(() -> balls.getChildCount() == 6);
        idle(1000);
        assertTrue(card.findViewById(R.id.cardViewBack).isShown());
        assertFalse(card.findViewById(R.id.outerLayout).isShown());
        assertEquals("15-12-2026 - 20:00:00", text(card, R.id.tvDateTime));
        assertEquals(Arrays.asList("05", "12", "23", "34", "45", "07"), texts(balls));
        for (int i = 0; i < 6; i++)
            assertEquals(i < 5 ? R.drawable.rounded_yellow_filled : R.drawable.rounded_red_filled,
                    shadowOf(balls.getChildAt(i).getBackground()).getCreatedFromResId());

        // The cross flips the card back to its front.
        card.findViewById(R.id.btnCross).performClick();
        idle(1000);
        assertTrue(card.findViewById(R.id.outerLayout).isShown());
        assertFalse(card.findViewById(R.id.cardViewBack).isShown());
    }

    /** GameOrderHelper: weekdays from today; 6 and 19 per lot, others by one lot; daily lots and 101 left out. */
    @Test
    public void gameOrderGroupsWeeklyLotsByWeekdayFromToday() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Game 6 has two weekly lots, 18 has two, 58 runs "7 days a Week", 101 and 9 have one
        // each, and 30 is registered with no lots.
        game(6, "6T", "24-12-2026", "Weekly");
        game(6, "6S", "26-12-2026", "Weekly");
        game(18, "18T", "22-12-2026", "Weekly");
        game(18, "18F", "25-12-2026", "Weekly");
        game(58, "58A", "22-12-2026", "7 days a Week");
        game(101, "101A", "22-12-2026", "Weekly");
        game(9, "9A", "22-12-2026", "Weekly");
        game(30, null, null, null);
        // 9 is left out of the allowed list, and 28 is allowed but has no game entry.
        UserProfileModel.getUserProfileModelObj().setAllowedGamesList(Arrays.asList(6, 18, 58, 101, 30, 28));

        GameOrderHelper helper = new GameOrderHelper(null);
        List<Integer> order = helper.getDayOrderList();
        assertEquals(7, order.size());
        // The same walk from today as the home screen's card order.
        for (int i = 0; i < 7; i++) assertEquals((today - 1 + i) % 7 + 1, (int) order.get(i));

        helper.createGameOrder();
        List<String> placed = new ArrayList<>();
        // Flattens the result into "weekday:[game codes]" strings, one per game map placed on a
        // day.
        for (Integer day : helper.getDayWiseLtryDataMap().keySet())
            for (HashMap<Integer, ?> games : helper.getDayWiseLtryDataMap().get(day)) placed.add(day + ":" + games.keySet());
        // Game 6 is placed once per lot, on each lot's weekday, 5 and 7.
        assertTrue(placed.remove("5:[6]") && placed.remove("7:[6]"));
        assertEquals(1, placed.size());
        // Only game 18 is left, placed once on the weekday of one of its lots, 3 or 6; 58, 101, 9,
        // 30 and 28 are not placed at all.
        assertTrue(placed.get(0).matches("[36]:\\[18]"));
    }

    /** HomeFragment's prize layout: amount and unit split, small sums with commas, a lot's own prize for 6 and 19. */
    @Test
    public void prizeIsSplitIntoAmountAndUnit() throws Exception {
        String games = new String(Files.readAllBytes(dataDir.toPath().resolve("games.json")), StandardCharsets.UTF_8);
        // A prize written as the plain number 150000 is expected in the amount as is, with an
        // empty unit, while Lucky Digit's 50,000 gets commas.
        data("games.json", games.replace("1 Lakh", "150000"));
        NavigationActivity home = launchToHome();
        assertEquals(Arrays.asList("50,000", ""), prize(home, "Lucky Digit"));
        assertEquals(Arrays.asList("150000", ""), prize(home, "Lucky Four"));
        assertEquals(Arrays.asList("3", "Crores"), prize(home, "Saturday Lotto"));
        // The rupee symbol stays visible when the unit is empty.
        assertTrue(card(home, "Lucky Four").findViewById(R.id.tvRsSymbol).isShown());
    }

    /** HomeFragment's ticket badge: "9+" above 9, hidden at 0. */
    @Test
    public void ticketBadgeCapsAtNineAndHidesAtZero() throws Exception {
        PreferencesHelper.setUserMobile(app, "9876543210");
        // Ten tickets give the capped badge "9+".
        data("tickets.json", tickets(10));
        startServer();
        grantLocation();
        // Built through a controller from the intent the splash started, so the test can pause and
        // resume it to force a refetch.
        ActivityController<NavigationActivity> home = Robolectric.buildActivity(NavigationActivity.class, waitForStarted(launchSplash())).setup();
        TextView badge = home.get().findViewById(R.id.imgTicketsCounter);
        waitUntil(() -> badge.isShown() && "9+".contentEquals(badge.getText()));

        restartServer(tickets(9));
        // Pause and resume make the screen fetch the ticket count again from the restarted server.
        home.pause().resume();
        waitUntil(() -> badge.isShown() && "9".contentEquals(badge.getText()));

        restartServer(tickets(0));
        home.pause().resume();
        // With zero tickets the badge is INVISIBLE rather than GONE.
        waitUntil(() -> badge.getVisibility() == View.INVISIBLE);
    }

    /** Rebuilt cards stop their old countdowns, and leaving home stops the promo auto-scroll. */
    @Test
    public void timersStopWithTheViewsTheyUpdate() throws Exception {
        startServer();
        grantLocation();
        ActivityController<NavigationActivity> home = Robolectric.buildActivity(NavigationActivity.class, waitForStarted(launchSplash())).setup();
        idle(500);
        // Holds the timer view from the first set of cards; the resume below rebuilds the cards.
        TextView oldTimer = card(home.get(), "Power Ball").findViewById(R.id.tvTimer);
        home.pause().resume();
        String shown = oldTimer.getText().toString();
        idle(2000);
        // The old view must stop changing while the new card's timer keeps ticking.
        assertEquals(shown, oldTimer.getText().toString());
        assertNotEquals(shown, text(card(home.get(), "Power Ball"), R.id.tvTimer));

        ViewPager promo = home.get().findViewById(R.id.viewPager);
        int page = promo.getCurrentItem();
        NavigationView drawer = home.get().findViewById(R.id.nav_view);
        // Opening About Us leaves the home page, which must stop the promo auto-scroll.
        home.get().onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_about_us));
        idle(200);
        // Longer than the scroll's period, on its own clock.
        Thread.sleep(4500);
        idle(100);
        // The pager is still on the same page after waiting past the scroll period.
        assertEquals(page, promo.getCurrentItem());
    }

    private void restartServer(String tickets) throws Exception {
        // Removes everything up to the last colon, so a URL ending in ":8080" gives 8080.
        int port = Integer.parseInt(server.url().replaceAll(".*:", ""));
        server.stop();
        data("tickets.json", tickets);
        // A new server on the same port, so the app's base address stays valid.
        server = new StandInServer(dataDir);
        server.start(port);
    }

    /**
     * Repeats one ticket count times; 0 gives "[]".
     */
    private static String tickets(int count) {
        return "[" + String.join(",", Collections.nCopies(count,
                "{\"mobileno\":\"9876543210\",\"gamecode\":\"18\",\"lotcode\":\"18T\",\"drawdate\":\"01-01-2030\"}")) + "]";
    }

    /**
     * Registers a game in the static maps. putIfAbsent keeps one MasterGame per code, so a second
     * call adds another lot to the same game, and a null lot code registers the game with no lots.
     */
    private static void game(int code, String lotcode, String drawdate, String freq) {
        CommanVar.retGamecodes.put(code, "Game " + code);
        CommanVar.masterGameHashMap.putIfAbsent(code + "", new MasterGame(code + "", "Game " + code, "", "", ""));
        HashMap<String, String> lot = new HashMap<>();
        lot.put("drawdate", drawdate);
        lot.put("freq", freq);
        if (lotcode != null) CommanVar.masterGameHashMap.get(code + "").ltryData.put(lotcode, lot);
    }

    private static List<String> prize(Activity home, String name) {
        View card = card(home, name);
        return Arrays.asList(text(card, R.id.tvAmount), text(card, R.id.tvAmountText));
    }

    /** The home screen's card of that game name. */
    static View card(Activity home, String name) {
        // Searches only the direct children of linearMain and fails the test with an
        // AssertionError when no card has that name.
        ViewGroup cards = home.findViewById(R.id.linearMain);
        for (int i = 0; i < cards.getChildCount(); i++)
            if (text(cards.getChildAt(i), R.id.tvGameName).equals(name)) return cards.getChildAt(i);
        throw new AssertionError("no card " + name);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
