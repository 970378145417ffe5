/*
 * Opens ActivityWebview the way a tapped VIEW_RESULT push does, using PushTest's helpers. The
 * tests check the title, the URL loaded, the script and download settings chosen by the title, and
 * the switch to the bundled error page when loading fails. failed() feeds the web view client a
 * failure through the request-based callback.
 */
package com.welveza.skill.snd;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.welveza.skill.snd.luckylitepreview.ActivityWebview;
import com.welveza.skill.snd.luckylitepreview.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page screen a VIEW_RESULT push opens (ActivityWebview). */
public class WebPageTest extends AppTestBase {

    /**
     * The screen loads this address with "&mobileno=" appended, empty in these tests.
     */
    private static final String PAGE = "http://127.0.0.1/androidpos/LuckyPlay/Main/ViewResult.php?gamecode=18";

    private ActivityWebview open(String title) {
        // The arguments are key-value pairs of the push data, and tap returns the intent that
        // opens the screen.
        PushTest.push("actionGCM", "VIEW_RESULT", "title", title, "message", "Out", "requestUrl", PAGE);
        return Robolectric.buildActivity(ActivityWebview.class, PushTest.tap(app)).setup().get();
    }

    @Test
    public void showsThePageAndTheErrorPageOnFailure() {
        ActivityWebview page = open("Results");
        WebView webView = page.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("Results", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(PAGE + "&mobileno=", shadow.getLastLoadedUrl());
        // A "Results" page runs with scripts off and no download listener.
        assertFalse(webView.getSettings().getJavaScriptEnabled());
        assertNull(shadow.getDownloadListener());

        // The older code-and-URL callback switches to the asset error page. -2 is
        // WebViewClient.ERROR_HOST_LOOKUP.
        shadow.getWebViewClient().onReceivedError(webView, -2, "host lookup", PAGE);
        assertEquals("file:///android_asset/error.html", shadow.getLastLoadedUrl());

        // Reloads the page first, so the last URL shows whether the error page replaced it.
        webView.loadUrl(PAGE);
        // A failed image keeps the page, and only a main-frame failure loads the error page.
        failed(webView, false);
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        failed(webView, true);
        assertEquals("file:///android_asset/error.html", shadow.getLastLoadedUrl());
    }

    /** The web view's engine reports that the page (or only an image of it) failed to load. */
    static void failed(WebView webView, boolean page) {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(page ? PAGE : PAGE + "&img=logo.png"); }
            // Only this main-frame flag separates the two cases the test expects.
            public boolean isForMainFrame() { return page; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "host lookup"; }
        };
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, error);
    }

    @Test
    public void claimProcessAllowsScriptsAndDownloadsAndNoUrlShowsTheToast() {
        WebView webView = open("Claim Process").findViewById(R.id.webView);
        // The "Claim Process" title turns on scripts and a download listener.
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(webView).getDownloadListener());

        // An empty url extra loads nothing and shows the branch-office toast instead.
        Intent noUrl = new Intent(app, ActivityWebview.class).putExtra("title", "Results").putExtra("url", "");
        webView = Robolectric.buildActivity(ActivityWebview.class, noUrl).setup().get().findViewById(R.id.webView);
        assertEquals("Contact to branch office.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }
}
