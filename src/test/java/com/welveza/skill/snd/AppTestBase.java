/*
 * Each test gets a fresh copy of stubs/data in a temporary folder and a reset of the app's static
 * game maps and profile singleton. It may then rewrite files with data(...), and afterwards starts
 * a StandInServer on that folder and drives the app from its launcher intent. The order matters:
 * data(...) calls come first, then startServer or launchToHome, which sets the app.server system
 * property to the server's url before any activity is built. The remaining helpers pump
 * Robolectric's main looper while background threads answer, filter the server's recorded requests
 * by their action claim, and collect the visible texts of a view tree or the latest dialog.
 */
package com.welveza.skill.snd;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.luckylitepreview.ActivitySplashScreen;
import com.welveza.skill.snd.luckylitepreview.NavigationActivity;
import com.welveza.skill.snd.util.UserProfileModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server on 127.0.0.1, with a copy of the
 * sample data in stubs/data that a test may change before the server starts (data(...)).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * JUnit creates the folder before each test and deletes it afterwards, so edits that data(...)
     * makes never reach stubs/data or other tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Stays null until startServer runs, and stopServer relies on that to skip tests that never
     * started it.
     */
    protected StandInServer server;
    protected File dataDir;
    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dataDir = temp.newFolder("data");
        // A relative path, resolved against the working directory the tests run in.
        Path source = Paths.get("stubs/data");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : files.collect(Collectors.toList())) {
                // Files.walk yields the source folder first: relativizing it gives an empty path,
                // which resolves to dataDir itself, so createDirectories has nothing to do. A file
                // such as stubs/data/settings.json maps to dataDir/settings.json. Parents come
                // before their children in the walk, so each directory exists before its files are
                // copied. The path goes through toString so a path of one file system can be
                // resolved against another.
                Path target = dataDir.toPath().resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target);
            }
        }
        // The app's process-wide state outlives a test in Robolectric's sandbox: start it afresh.
        CommanVar.masterGameHashMap.clear();
        // The static maps keep their entries across tests in the same Robolectric run, so values
        // from an earlier test would otherwise leak into this one.
        CommanVar.retGamecodes.clear();
        CommanVar.hsGameDrawtimeMap.clear();
        CommanVar.commonParameters.clear();
        // The field is private and has no reset method, so reflection sets it to null, and the
        // next getUserProfileModelObj builds an instance with its defaults.
        Field model = UserProfileModel.class.getDeclaredField("userProfileModelObj");
        model.setAccessible(true);
        model.set(null, null);
    }

    @After
    public void stopServer() {
        // Null when the test never started a server.
        if (server != null) server.stop();
    }

    /** Replaces a file of the data before the server starts. */
    protected void data(String name, String content) throws Exception {
        // The name is relative to dataDir, for example "settings.json". Files.write creates the
        // file or truncates it, so the content replaces the copied sample entirely.
        Files.write(new File(dataDir, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    protected void startServer() throws Exception {
        server = new StandInServer(dataDir);
        server.start();
        // Set right after start, so everything that launchToHome builds later already sees this
        // server's url.
        System.setProperty("app.server", server.url());
    }

    protected void grantLocation() {
        // launchToHome grants both location permissions before it builds the splash, so tests that
        // call launchSplash directly must grant them themselves if they need them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts the server and the app from the launcher, and returns the home screen it opens. */
    protected NavigationActivity launchToHome() throws Exception {
        // A test that already called startServer keeps that server, and no second one is started.
        if (server == null) startServer();
        grantLocation();
        Activity splash = launchSplash();
        Intent next = waitForStarted(splash);
        // Fails fast when the splash moves to any screen other than NavigationActivity.
        assertTrue(next.getComponent().getClassName().endsWith("NavigationActivity"));
        // The home screen is built from the exact intent the splash started, so any extras the
        // splash put on it reach the home screen.
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
        // Ten 50 ms steps of the looper, giving the home screen's first requests time to answer
        // before the test inspects it.
        idle(500);
        return home;
    }

    protected ActivitySplashScreen launchSplash() {
        // The launcher intent of the app's own package, so the splash starts the way a tap on the
        // app icon would start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(ActivitySplashScreen.class, launch).setup().get();
    }

    /** Lets the main looper and the network threads run until the activity starts another one. */
    protected Intent waitForStarted(Activity activity) {
        // A one-element array, because the lambda below cannot assign to a local variable.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent kept here is gone
        // from the activity's queue afterwards.
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected void waitUntil(BooleanSupplier condition) {
        // Each pass idles 100 ms of looper time, and the test fails with "timed out" once 20
        // seconds of real time have passed.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(100);
        }
    }

    /** Advances the main looper's clock by the given time, letting background threads answer. */
    protected void idle(long millis) {
        // Works in 50 ms steps, rounding up: idle(120) runs steps at done = 0, 50 and 100, so
        // three steps and 150 ms of looper time.
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // idleFor only moves the looper's clock, so this short real sleep gives network
                // threads wall time to post their results.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The requests the server received with that action. */
    protected List<Map<String, Object>> requests(String action) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> request : server.requests()) {
            // Keeps requests whose claims map has an action equal to the argument, in the order
            // the server recorded them.
            if (action.equals(((Map<?, ?>) request.get("claims")).get("action"))) found.add(request);
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    protected static Map<String, Object> claims(Map<String, Object> request) {
        return (Map<String, Object>) request.get("claims");
    }

    /** The visible texts under a view, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        // A view that is GONE or INVISIBLE is skipped along with its whole subtree, even when its
        // children are marked VISIBLE.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews are skipped; buttons are TextViews, so their labels are collected too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        // Depth-first, children in index order, so the list follows the layout's order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** The texts of the dialog shown last, or an empty list when none shows. */
    protected static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has already been dismissed counts as none.
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }
}
