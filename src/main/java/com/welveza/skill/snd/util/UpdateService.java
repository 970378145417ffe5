package com.welveza.skill.snd.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version of the app on a background thread, hands the APK to the package
 * installer and stops itself. Start it with Builder.create(url).build(context).
 */
public class UpdateService extends Service {

    private static final String TAG = "UPDATE_SERVICE";
    private static final String KEY_DOWNLOAD_URL = "downloadUrl";
    private static final String APK_FILE_NAME = "update.apk";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * The server's prefix of the APK files, "" until GET_GAME_DETAILS sets it; the file of version
     * code N is DOWNLOAD_FTP_URL + N + ".apk".
     */
    public static String DOWNLOAD_FTP_URL = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String downloadUrl = intent.getStringExtra(KEY_DOWNLOAD_URL);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File apkFile = downloadFile(downloadUrl);
                if (apkFile != null) {
                    installApk(apkFile);
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * Saves the file at downloadUrl in the app's cache folder; null when it cannot be fetched.
     */
    private File downloadFile(String downloadUrl) {
        File apkFile = new File(getCacheDir(), APK_FILE_NAME);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "Download failed : " + connection.getResponseCode() + " " + downloadUrl);
                connection.disconnect();
                return null;
            }
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(apkFile);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            output.close();
            input.close();
            connection.disconnect();
            return apkFile;
        } catch (Exception e) {
            Log.d(TAG, "Exception : " + e.getMessage());
            return null;
        }
    }

    /**
     * Opens the package installer on the APK, shared through the app's FileProvider.
     */
    private void installApk(File apkFile) {
        Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(apkUri, APK_MIME_TYPE);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(installIntent);
    }

    public static class Builder {

        private String downloadUrl;

        private Builder(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public static Builder create(String downloadUrl) {
            return new Builder(downloadUrl);
        }

        /**
         * Starts UpdateService for this builder's url.
         */
        public void build(Context context) {
            Intent intent = new Intent(context, UpdateService.class);
            intent.putExtra(KEY_DOWNLOAD_URL, downloadUrl);
            context.startService(intent);
        }
    }
}
