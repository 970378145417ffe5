/*
 * Opens drawer items by calling onNavigationItemSelected directly and then idling one second. Each
 * test reads the fragment that fills content_main, the HTML its WebView was given, the winners
 * grid's texts and pictures, or the view intent that the browser chooser wraps. Server requests
 * are counted by action to show which pages come from the offline copy. Two tests first rewrite
 * settings.json or winners.json, so the server answers with the changed data.
 */
package com.welveza.skill.snd;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welveza.skill.snd.Fragment.HomeFragment;
import com.welveza.skill.snd.Fragment.WnrLayoutFragment;
import com.welveza.skill.snd.luckylitepreview.NavigationActivity;
import com.welveza.skill.snd.luckylitepreview.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's menu items, and the offline copy of its pages. */
public class DrawerTest extends AppTestBase {

    @Test
    public void drawerOpensPagesWinnersDownloadAndHome() throws Exception {
        NavigationActivity home = launchToHome();
        select(home, R.id.nav_about_us);
        assertTrue(texts(home).contains("About Us"));
        // The about-us page is given to the WebView as HTML text through loadDataWithBaseURL,
        // which page() reads back.
        assertTrue(page(home).contains("<h3>About Us</h3>"));
        select(home, R.id.nav_faq);
        assertTrue(page(home).contains("<h3>FAQs</h3>"));

        select(home, R.id.nav_wnr);
        waitUntil(() -> texts(home).contains("Ravi K"));
        List<String> grid = texts(home);
        assertTrue(current(home) instanceof WnrLayoutFragment);
        // The winner's game name comes right after the winner's name in the visible texts, so each
        // row lays them out in that order.
        assertEquals(grid.indexOf("Ravi K") + 1, grid.indexOf("Mega Five"));
        assertTrue(grid.contains("5,000,000"));
        // The picture is fetched with a request whose mobileno claim is the winner's number.
        waitUntil(() -> server.requests().stream().anyMatch(r -> r.get("path").equals("/androidpos/LuckyPlay/Main/ViewWinnerImage.php")
                && "9876543210".equals(claims(r).get("mobileno"))));

        addBrowser();
        select(home, R.id.nav_download);
        Intent view = browserIntent(home);
        // With isDownloadAllow false the item opens the download page; the next test shows the APK
        // url used when it is true.
        assertEquals(server.url() + "/androidpos/LuckyPlay/apkdownload/LuckyKhelDownload.php", view.getDataString());
        // The only registered browser handles http, so the wrapped intent names its package.
        assertEquals("org.example.browser", view.getPackage());

        select(home, R.id.nav_home);
        assertTrue(current(home) instanceof HomeFragment);
    }

    /** offlineOptions: about_us "0" keeps a copy and shows it next time; faqs "1" always asks. */
    @Test
    public void pagesMarkedOfflineComeFromTheCopy() throws Exception {
        NavigationActivity home = launchToHome();
        select(home, R.id.nav_about_us);
        select(home, R.id.nav_faq);
        // The about-us page is fetched once and then served from its copy, while the FAQ page is
        // fetched again: about, FAQ, about, FAQ gives one about-us request and two FAQ requests.
        select(home, R.id.nav_about_us);
        assertTrue(page(home).contains("<h3>About Us</h3>"));
        select(home, R.id.nav_faq);
        assertTrue(page(home).contains("<h3>FAQs</h3>"));
        assertEquals(1, requests("GET_ABOUT_US").size());
        assertEquals(2, requests("GET_FAQ").size());
    }

    @Test
    public void downloadAllowedOpensTheApkUrl() throws Exception {
        String settings = new String(Files.readAllBytes(new File(dataDir, "settings.json").toPath()), "UTF-8");
        data("settings.json", settings.replace("\"isDownloadAllow\": false", "\"isDownloadAllow\": true"));
        NavigationActivity home = launchToHome();
        addBrowser();
        select(home, R.id.nav_download);
        // The same version-9 APK name that AppUpdateTest downloads.
        assertEquals(server.url() + "/androidpos/LuckyPlay/apkdownload/LuckyKhel_9.apk", browserIntent(home).getDataString());
    }

    /** Each winner's row loads the winner's picture, also when two rows share a number. */
    @Test
    public void everyWinnerRowShowsThePicture() throws Exception {
        JSONArray winners = new JSONArray(new String(Files.readAllBytes(new File(dataDir, "winners.json").toPath()), "UTF-8"));
        // A copy of the first winner with only the name changed, so both rows carry the same
        // mobile number.
        winners.put(new JSONObject(winners.getJSONObject(0).toString()).put("name", "Ravi K again"));
        data("winners.json", winners.toString());
        NavigationActivity home = launchToHome();
        select(home, R.id.nav_wnr);
        waitUntil(() -> texts(home).contains("Ravi K again"));
        // Waits until both rows show a decoded bitmap, not just the first row with that number.
        waitUntil(() -> picture(home, "Ravi K") instanceof BitmapDrawable && picture(home, "Ravi K again") instanceof BitmapDrawable);
    }

    /** The picture shown in the row of the winner of that name. */
    private static Drawable picture(NavigationActivity home, String name) {
        // The grandparent of the first row's picture is taken as the list of rows, so each row
        // must keep img_wnr two levels below that container.
        ViewGroup rows = (ViewGroup) current(home).getView().findViewById(R.id.img_wnr).getParent().getParent();
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i).findViewById(R.id.txt_name)).getText().toString().equals(name))
                return ((ImageView) rows.getChildAt(i).findViewById(R.id.img_wnr)).getDrawable();
        throw new AssertionError("no row " + name);
    }

    /** A browser installed on the device, as the download item needs one to open its page. */
    private void addBrowser() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the http scheme is registered, which matches the server's url.
        filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /** The view intent of the browser chooser that the screen started last. */
    private static Intent browserIntent(NavigationActivity home) {
        // Removes the next started activity, which must be the chooser; any activity started
        // earlier and not yet taken would make this assertion fail.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void select(NavigationActivity home, int id) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Calls the menu handler directly instead of tapping the drawer, then idles 1000 ms,
        // twenty looper steps.
        home.onNavigationItemSelected(nav.getMenu().findItem(id));
        idle(1000);
    }

    private static Fragment current(NavigationActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /** The HTML the current page's WebView was given, or "" when it got none. */
    private static String page(NavigationActivity home) {
        WebView web = current(home).getView().findViewById(R.id.webview);
        // Null when the WebView never received loadDataWithBaseURL, for example when it was given
        // a url instead; that case becomes "".
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }
}
