package com.welveza.skill.snd;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.welveza.skill.snd.luckylitepreview.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Opens the game screens from the home screen's cards, and reads what they show. */
abstract class GameScreenTestBase extends AppTestBase {

    /** The home screen's card showing the game name. */
    static View card(Activity home, String name) {
        View view = find(home.getWindow().getDecorView(), name);
        while (view.getId() != R.id.root) view = (View) view.getParent();
        return view;
    }

    private static View find(View view, String name) {
        if (view.getId() == R.id.tvGameName && ((TextView) view).getText().toString().equals(name)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), name);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the card's Play button and builds the screen it starts. */
    <T extends Activity> T play(Activity home, String name, Class<T> screen) {
        card(home, name).findViewById(R.id.btnPlay).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        idle(300);
        return activity;
    }

    /** The HTML last loaded by the web views under the view, joined. */
    static String pages(View view) {
        String page = view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null
                ? shadowOf((WebView) view).getLastLoadDataWithBaseURL().data : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            page += pages(((ViewGroup) view).getChildAt(i));
        return page;
    }

    static String pages(Activity activity) {
        return pages(activity.getWindow().getDecorView());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The drawable resource the view's background was made from, 0 for none. */
    static int background(Activity activity, int id) {
        Drawable background = activity.findViewById(id).getBackground();
        return background == null ? 0 : shadowOf(background).getCreatedFromResId();
    }

    /** Waits until the result screen's first pages (for today) are in, as the user waits. */
    void awaitFirstResults(Activity screen) {
        waitUntil(() -> !pages(screen).isEmpty());
        idle(1000);
    }

    /** Picks the date in the result screen's date picker, as the user does. */
    static void pickDate(Activity screen, int year, int month, int day) {
        screen.findViewById(R.id.tv_select_drawdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    String gamesJson() throws Exception {
        return new String(Files.readAllBytes(new File(dataDir, "games.json").toPath()), "UTF-8");
    }
}
