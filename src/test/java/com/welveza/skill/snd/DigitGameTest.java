/*
 * Checks DigitGameActivity through GameScreenTestBase's helpers. One test picks a results date,
 * opens the draw-time list and picks ranges, checking the server request, the range label and
 * which rows are highlighted. It also checks the result WebView's error handling and the game-info
 * and prize pages. The other test rewrites games.json so that Lucky Four's series and upper limit
 * differ, then reads the parsed fields.
 */
package com.welveza.skill.snd;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welveza.skill.snd.luckylitepreview.DigitGameActivity;
import com.welveza.skill.snd.luckylitepreview.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The digit games' screen: results by date and draw times, game info and prizes. */
public class DigitGameTest extends GameScreenTestBase {

    @Test
    public void luckyDigitShowsResultsOfPickedDateAndDrawTimes() throws Exception {
        DigitGameActivity game = play(launchToHome(), "Lucky Digit", DigitGameActivity.class);
        awaitFirstResults(game);
        // Month 11 here arrives as month 12 in the drawdate claim checked below.
        pickDate(game, 2026, 11, 16);
        waitUntil(() -> pages(game).contains("12408"));
        // Index 1 is the second LOTTERY_LIST request, the one made for the picked date; the first
        // came from the initial results.
        assertEquals("2026-12-16", claims(requests("LOTTERY_LIST").get(1)).get("drawdate"));
        assertEquals("11:00 AM-11:00 AM", text(game, R.id.tv_select_drawtime));
        assertFalse(pages(game).contains("91822"));

        game.findViewById(R.id.tv_select_drawtime).performClick();
        idle(200);
        assertEquals(Arrays.asList("11:00 AM", "02:00 PM", "05:00 PM", "08:00 PM"), texts(game.findViewById(R.id.recycle_drawtime)));
        ViewGroup times = game.findViewById(R.id.recycle_drawtime);
        times.getChildAt(1).performClick();
        // With 11:00 AM already chosen, tapping row 1 closes the range at 02:00 PM, and rows 0 and
        // 1 are then highlighted.
        assertEquals("11:00 AM-02:00 PM", text(game, R.id.tv_select_drawtime));
        idle(200);
        assertEquals(Arrays.asList(0, 1), highlighted(times));
        game.findViewById(R.id.btnOkResult).performClick();
        waitUntil(() -> pages(game).contains("91822"));

        game.findViewById(R.id.tv_select_drawtime).performClick();
        idle(200);
        times.getChildAt(3).performClick();
        idle(200);
        // Tapping row 3 after a complete range starts a new range there, so the label reads the
        // same time twice and only row 3 is highlighted.
        assertEquals("08:00 PM-08:00 PM", text(game, R.id.tv_select_drawtime));
        assertEquals(Arrays.asList(3), highlighted(times));

        WebView result = game.findViewById(R.id.wv_result);
        // With false the last loaded url must not be the asset error page; with true it must be.
        WebPageTest.failed(result, false);
        assertNotEquals("file:///android_asset/error.html", shadowOf(result).getLastLoadedUrl());
        WebPageTest.failed(result, true);
        assertEquals("file:///android_asset/error.html", shadowOf(result).getLastLoadedUrl());

        game.findViewById(R.id.btnGameInfo).performClick();
        waitUntil(() -> pages(game).contains("Four draws a day"));
        game.findViewById(R.id.btnPzes).performClick();
        waitUntil(() -> pages(game).contains("Lucky Digit prizes"));
    }

    /** The draw times shown highlighted, as the selected range. */
    private List<Integer> highlighted(ViewGroup times) {
        List<Integer> highlighted = new ArrayList<>();
        for (int i = 0; i < times.getChildCount(); i++) {
            Drawable background = times.getChildAt(i).getBackground();
            if (background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == app.getColor(R.color.colorAccent))
                highlighted.add(i);
        }
        return highlighted;
    }

    /** Game 30 reads its series and number ranges from its draw's lottery data. */
    @Test
    public void luckyFourReadsSeriesAndRangesFromLotteryData() throws Exception {
        // "K::M" has an empty item between the colons, which the activity drops, giving the series
        // list [K, M]. seriesupto 49 turns the series range into 10-49, while the number range
        // stays 10000-99999.
        data("games.json", gamesJson().replace("\"A:B:C:D\"", "\"K::M\"").replace("\"seriesupto\": \"99\"", "\"seriesupto\": \"49\""));
        DigitGameActivity game = play(launchToHome(), "Lucky Four", DigitGameActivity.class);
        assertEquals(Arrays.asList("K", "M"), game.seriesList);
        assertEquals("10-49", game.seriesRange);
        assertEquals("10000-99999", game.numberRange);
    }
}
