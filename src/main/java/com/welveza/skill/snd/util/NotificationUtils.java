/*
 * Builds and posts the app's notifications on the context it was given. Both
 * showNotificationMessage overloads get a shared builder from getNotificationBuilder and hand it
 * to postNotification, which ensures the channel exists and posts it. The image overload fetches
 * its picture first and, if that fails, falls back to the text form. isAppIsInBackground is static
 * and needs no instance.
 */
package com.welveza.skill.snd.util;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.welveza.skill.snd.luckylitepreview.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Posts the app's push notifications and tells whether the app is in the background.
 */
public class NotificationUtils {

    private static final String TAG = "NOTIFICATION_UTILS";
    /**
     * Used for resources, system services and the PendingIntent. It is held for as long as this
     * object lives.
     */
    private Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * True unless one of the app's processes runs with foreground importance.
     */
    public static boolean isAppIsInBackground(Context context) {
        // The flag starts true, so a device with no foreground process of this package reports
        // background.
        boolean isInBackground = true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null; that case counts as background.
        if (runningProcesses == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // pkgList holds every package running in that process. A single match clears the
                // flag, and later iterations never set it back.
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }
        return isInBackground;
    }

    /**
     * Plays the device's default notification sound.
     */
    public void playNotificationSound() {
        try {
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(mContext, notificationSound);
            ringtone.play();
        } catch (Exception e) {
            // Any failure, such as getRingtone giving no ringtone for the URI, is only logged, and
            // nothing plays.
            Log.d(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * Posts a text notification whose tap opens the intent. timeStamp is "dd-MM-yyyy HH:mm:ss"
     * (DateTimeFormat.getDeviceDateTime); another form shows the posting time.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        NotificationCompat.Builder mBuilder = getNotificationBuilder(title, message, timeStamp, intent);
        // The collapsed view shows contentText on one line. BigTextStyle lets the whole message
        // show when the notification is expanded.
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        postNotification(FirebaseConfig.NOTIFICATION_ID, mBuilder);
    }

    /**
     * Posts the notification with the image at imageUrl as its big picture. When the image cannot
     * be fetched, the text notification is posted instead.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        // This blocks the calling thread until the download finishes or fails.
        Bitmap bitmap = getBitmapFromURL(imageUrl);
        if (bitmap == null) {
            showNotificationMessage(title, message, timeStamp, intent);
            return;
        }
        NotificationCompat.Builder mBuilder = getNotificationBuilder(title, message, timeStamp, intent);
        mBuilder.setLargeIcon(bitmap)
                .setStyle(new NotificationCompat.BigPictureStyle().setBigContentTitle(title).setSummaryText(message).bigPicture(bitmap));
        // A different id from the text form, so an image notification and a text notification can
        // be shown side by side. Posting again with the same id replaces the earlier one of that
        // kind.
        postNotification(FirebaseConfig.NOTIFICATION_ID_BIG_IMAGE, mBuilder);
    }

    private NotificationCompat.Builder getNotificationBuilder(String title, String message, String timeStamp, Intent intent) {
        String channelId = mContext.getString(R.string.fcm_lucky_channel_id);
        // Every notification uses request code 0 with FLAG_UPDATE_CURRENT. For intents that match
        // by filterEquals, the newest extras therefore replace those of a notification still
        // shown.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // The builder needs the channel id from O on. postNotification creates the channel under
        // this same string resource.
        return new NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(getTimeMilliSec(timeStamp))
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(resultPendingIntent);
    }

    private void postNotification(int notificationId, NotificationCompat.Builder mBuilder) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from O on. Creating a channel that already exists does not change
        // its importance, so the call is repeated on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(mContext.getString(R.string.fcm_lucky_channel_id),
                    mContext.getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // notify replaces any shown notification that has the same id.
        notificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Downloads the image; null when the url is empty or the download fails.
     */
    private Bitmap getBitmapFromURL(String imageUrl) {
        // A null here reaches the caller's fallback to the text notification.
        if (imageUrl == null || imageUrl.isEmpty()) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream also returns null when the bytes are not an image, which leads to the
            // same fallback.
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (Exception e) {
            Log.d(TAG, "Exception : " + e.getMessage());
            return null;
        }
    }

    private static long getTimeMilliSec(String timeStamp) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
        try {
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over rather than
            // fail. A timestamp that does not parse gives the current time.
            return format.parse(timeStamp).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }
}
