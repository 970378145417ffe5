/*
 * Switches downloadFileFromFTP to true in the copied settings, launches the app, and accepts the
 * new-version dialog with its OK button. It then finds the UpdateService start among the started
 * services and runs that service by hand. The test passes when the installer's view intent appears
 * and exactly one download of the version-9 APK reached the server. The cached update.apk must
 * also be byte-for-byte the sample app.apk, so the download path and the installer hand-off are
 * checked together.
 */
package com.welveza.skill.snd;

import android.content.Intent;

import com.welveza.skill.snd.luckylitepreview.R;
import com.welveza.skill.snd.util.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A newer version on the server is offered, downloaded and handed to the installer. */
public class AppUpdateTest extends AppTestBase {

    @Test
    public void newerVersionIsDownloadedAndHandedToInstaller() throws Exception {
        String settings = new String(Files.readAllBytes(new File(dataDir, "settings.json").toPath()), "UTF-8");
        // A plain text replace: if the sample's spacing differs from this literal, nothing changes
        // and the dialog assertion fails.
        data("settings.json", settings.replace("\"downloadFileFromFTP\": false", "\"downloadFileFromFTP\": true"));
        launchToHome();
        assertTrue(dialogTexts().contains("A new version of application is available."));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        Intent service;
        // Each call removes one started service; if no UpdateService start is queued, service ends
        // up null and the loop condition fails the test.
        do service = shadowOf(app).getNextStartedService();
        while (!service.getComponent().getClassName().equals(UpdateService.class.getName()));
        // Robolectric records the start without running the service, so it is created and given
        // one start command here, with startId 1.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        // Other started activities are discarded until one carries ACTION_VIEW, the action
        // installApk uses.
        waitUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));

        assertEquals(1, server.requests().stream()
                .filter(r -> r.get("method").equals("GET") && r.get("path").equals("/androidpos/LuckyPlay/apkdownload/LuckyKhel_9.apk")).count());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content", install[0].getData().getScheme());
        assertArrayEquals(Files.readAllBytes(new File(dataDir, "app.apk").toPath()),
                Files.readAllBytes(new File(app.getCacheDir(), "update.apk").toPath()));
    }
}
