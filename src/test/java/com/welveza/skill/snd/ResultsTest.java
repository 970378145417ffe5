/*
 * Follows a home card's "All results" link. For a regular game it opens ResultFragment's results
 * page; for a digit game it goes through ResultsActivity's choice of result or chart. choose
 * builds the ResultsActivity that the home screen started for a result, taps a choice, and feeds
 * the result code and intent back so the home screen opens the chosen page. Each test switches on
 * Robolectric's real spinner selection and clears it afterwards. The chart tests check the chart
 * text against the favourite numbers in the server's settings.json.
 */
package com.welveza.skill.snd;

import android.widget.Spinner;

import com.welveza.skill.snd.Fragment.ResultFragment;
import com.welveza.skill.snd.luckylitepreview.NavigationActivity;
import com.welveza.skill.snd.luckylitepreview.R;
import com.welveza.skill.snd.luckylitepreview.ResultsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A card's "All results": the game's results page, or for the digit games result or chart. */
public class ResultsTest extends GameScreenTestBase {

    /** Robolectric's spinner calls onItemSelected inside setSelection, before it has a selected view; Android after layout. */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void clearSpinnerSelection() {
        // Cleared so that other test classes in the same JVM keep Robolectric's default spinner
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Builds the ResultsActivity the home screen started, taps a choice and hands its result back. */
    private void choose(NavigationActivity home, String title, int choice) {
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class, started.intent).setup().get();
        assertEquals(title, text(results, R.id.tv_activity_title));
        results.findViewById(choice).performClick();
        assertTrue(results.isFinishing());
        shadowOf(home).receiveResult(started.intent, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
        // Idling gives the home screen time to show the chosen page.
        idle(300);
    }

    @Test
    public void allResultsShowsGameResultsAndSpinnerOpensLuckyFour() throws Exception {
        NavigationActivity home = launchToHome();
        card(home, "Saturday Lotto").findViewById(R.id.tvAllResults).performClick();
        idle(300);
        ResultFragment fragment = (ResultFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_main);
        assertTrue(texts(fragment.getView()).contains("All Results"));
        Spinner games = fragment.getView().findViewById(R.id.spn_game);
        List<Object> names = new ArrayList<>();
        // Spinner items are map entries whose value is the game name, so the names are collected
        // by position.
        for (int i = 0; i < games.getCount(); i++) names.add(((Map.Entry<?, ?>) games.getItemAtPosition(i)).getValue());
        assertTrue(names.containsAll(Arrays.asList("Thursday Lotto", "Mega Five", "Dream Five")) && !names.contains("Lucky Digit"));
        assertEquals("Saturday Lotto", names.get(games.getSelectedItemPosition()));
        waitUntil(() -> pages(home).contains("02 14 25 31 40 47"));
        // The RESULT request for this game carries day "7".
        assertEquals("7", claims(requests("RESULT").get(0)).get("day"));

        // Choosing Lucky Four in the spinner starts ResultsActivity instead of changing the list,
        // so the view-result choice has to be handed back.
        games.setSelection(names.indexOf("Lucky Four"));
        idle(300);
        choose(home, "Lucky Four Results", R.id.tv_view_result);
        waitUntil(() -> pages(home).contains("<h3>Lucky Four Results</h3>"));
    }

    /** A digit game's "View chart" shows the chart of the favourite-number range. */
    @Test
    public void digitGameChartShowsFavouriteNumberRange() throws Exception {
        NavigationActivity home = launchToHome();
        card(home, "Lucky Digit").findViewById(R.id.tvAllResults).performClick();
        choose(home, "Lucky Digit Results", R.id.tv_view_chart);
        awaitFirstResults(home);
        pickDate(home, 2026, 11, 17);
        // The favourite numbers give the range 12000 to 12999, so 12876 is shown and 45123 is left
        // out.
        waitUntil(() -> pages(home).contains("Numbers from 12000 to 12999"));
        assertTrue(pages(home).contains("12876"));
        assertFalse(pages(home).contains("45123"));
    }

    /** A user without favourite numbers gets the chart with no range, so every number. */
    @Test
    public void chartWithoutFavouriteNumbersShowsEveryNumber() throws Exception {
        File settings = new File(dataDir, "settings.json");
        // Empties favNoList in the server's settings before launch.
        data("settings.json", new JSONObject(new String(Files.readAllBytes(settings.toPath()), "UTF-8")).put("favNoList", new JSONArray()).toString());
        NavigationActivity home = launchToHome();
        card(home, "Lucky Digit").findViewById(R.id.tvAllResults).performClick();
        choose(home, "Lucky Digit Results", R.id.tv_view_chart);
        awaitFirstResults(home);
        pickDate(home, 2026, 11, 17);
        waitUntil(() -> pages(home).contains("12876") && pages(home).contains("45123"));
        List<Map<String, Object>> charts = requests("RESULT_CHART");
        // With no favourites, the last RESULT_CHART request has no favnumber claim at all, rather
        // than an empty one.
        assertFalse(claims(charts.get(charts.size() - 1)).containsKey("favnumber"));
    }
}
