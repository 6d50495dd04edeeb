/*
 * Builds and posts system notifications, with static helpers that check whether the app's process
 * is in the foreground and that cancel all of its notifications. showNotificationMessage checks
 * the text, wraps the tap intent in a PendingIntent, may download a picture, and passes everything
 * to showNotification. showNotification creates the channel on Android O and later, styles the
 * notification, plays a sound and posts it under the caller's id. The constructor sets all four
 * behaviour flags to true and nothing changes them, so every instance shows, sounds, vibrates and
 * blinks. The picture download is blocking network I/O on the caller's thread.
 */
package com.brivivio.spinreward.Service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import com.brivivio.spinreward.R;
import com.brivivio.spinreward.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class NotificationUtils {

    private static String TAG = NotificationUtils.class.getSimpleName();

    private Context mContext;
    private String channelId;
    private int LIGHT_COLOR;
    /**
     * Waveform timings in milliseconds: start at once, vibrate 300, pause 400, vibrate 300.
     */
    private long[] VIBRATION_PATTERN = {0, 300, 400, 300};
    private boolean is_show, is_vibrate, is_sound, is_light;

    NotificationUtils(Context context) {
        this.mContext = context;
        this.is_show = true;
        this.is_sound = true;
        this.is_vibrate = true;
        this.is_light = true;
        this.LIGHT_COLOR = Color.RED;
        // The channel id comes from one string resource, so all notifications posted here share a
        // single channel.
        this.channelId = mContext.getResources().getString(R.string.notificationChannelId);
    }

    /**
     * Returns false as soon as a foreground process lists this package (or, on older releases, the
     * top task belongs to it), and returns true otherwise, including when no ActivityManager is
     * available.
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                    }
                }
            }
        } else {
            if (am != null) {
                // Only the single top task is checked here, by comparing the package of its top
                // activity.
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                if (componentInfo.getPackageName().equals(context.getPackageName())) {
                    isInBackground = false;
                }
            }
        }
        return isInBackground;
    }

    /**
     * Cancels every notification this app has posted, not only those created by this class.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Returns without posting when the message is null or empty. A null title becomes the app's
     * name.
     */
    void showNotificationMessage(String title, String message, Intent intent, String strImage, Integer id, Long timestamp) {
        Tools.Log(TAG, "showNotificationMessage => " + title + " , " + message);

        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (title == null) {
            title = mContext.getString(R.string.app_name);
        }
        // Both callers target Splash_Screen with request code 0, so their intents resolve to one
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with those of the newest
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId);


        // The picture is fetched only when the string is longer than four characters and matches
        // the web-URL pattern, so "" or "abc" skip the download; a failed download also gives a
        // null bitmap and the big-text style.
        if (!TextUtils.isEmpty(strImage) && strImage.length() > 4 && Patterns.WEB_URL.matcher(strImage).matches()) {
            Bitmap image = getBitmapFromURL(strImage);
            showNotification(builder, title, message, pendingIntent, image, id, timestamp);
        } else {
            showNotification(builder, title, message, pendingIntent, null, id, timestamp);
        }
    }

    @SuppressWarnings({"deprecation", "unchecked"})
    private void showNotification(NotificationCompat.Builder builder, String title, String message, PendingIntent pendingIntent, Bitmap bitmap, Integer id, Long when) {
        Tools.Log(TAG, "showNotification");

        if (!is_show) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating one again with the same id updates its name
        // and description, so the channel takes the title and message of the latest notification.
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(message);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // The channel itself is silent, and the tone is played separately by
            // playNotificationSound when is_sound is set.
            channel.setSound(null, null);

            if (is_vibrate) {
                Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null) {
                    // On API 26 and later the device vibrates here once (repeat index -1) while
                    // the notification is still being built, before it is posted.
                    v.vibrate(VibrationEffect.createWaveform(VIBRATION_PATTERN, -1));
                }
            }
            notificationManager.createNotificationChannel(channel);
        }

        // Title and message pass through Html.fromHtml, so markup in the payload shows as styled
        // text. setOnlyAlertOnce stops a repost under an id that is already shown from alerting
        // again.
        NotificationCompat.Builder mBuilder = builder.setTicker(Html.fromHtml(title))
                .setAutoCancel(true)
                .setChannelId(channelId)
                .setContentTitle(Html.fromHtml(title))
                .setContentText(Html.fromHtml(message))
                .setContentIntent(pendingIntent)
                .setWhen(when)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                .setOnlyAlertOnce(true);

        if (bitmap != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(Html.fromHtml(title));
            bigPictureStyle.setSummaryText(Html.fromHtml(message));
            bigPictureStyle.bigPicture(bitmap);
            mBuilder.setStyle(bigPictureStyle);
        } else {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(Html.fromHtml(message));
            mBuilder.setStyle(bigTextStyle);
        }

        if (is_light) {
            // Blinks the light in red: 3000 ms on, then 3000 ms off.
            mBuilder.setLights(LIGHT_COLOR, 3000, 3000);
        }

        if (is_vibrate) {
            mBuilder.setVibrate(VIBRATION_PATTERN);
        }

        Notification notification;
        // The branch depends on the release. O and later use MAX priority, N uses HIGH, Lollipop
        // sets only public visibility, and older releases build plainly. On O the channel's
        // importance governs alerting, not this priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The full content shows on the lock screen.
            notification = mBuilder.setPriority(NotificationCompat.PRIORITY_MAX).setGroupAlertBehavior(Notification.GROUP_ALERT_SUMMARY).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notification = mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification = mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC).build();
        } else {
            notification = mBuilder.build();
        }

        // When no NotificationManager is available, the sound is skipped along with the posting.
        if (notificationManager != null) {

            if (is_sound) {
                playNotificationSound();
            }
            if (is_vibrate) {
                // OR-ing keeps any other default bits, and this bit makes the system use its
                // default vibration.
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            // The caller's id decides replacement: a second post with the same id updates the
            // notification already shown.
            notificationManager.notify(id, notification);
        }
    }

    /**
     * Downloads and decodes the image synchronously. Returns null on an IOException or when the
     * stream does not decode, and the caller then falls back to text only.
     */
    private Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Tries the default notification tone, then the alarm tone, then the ringtone, and plays the
     * first one that exists. Any exception, including one from a null Ringtone, is caught and only
     * logged.
     */
    private void playNotificationSound() {
        try {
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (notificationSound == null) {
                notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            }
            if (notificationSound == null) {
                notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
            if (notificationSound != null) {
                Ringtone r = RingtoneManager.getRingtone(mContext, notificationSound);
                r.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
