/*
 * Drives MyFirebaseMessagingService.onMessageReceived directly with hand-built RemoteMessages and
 * checks what reaches the notification shade through Robolectric's notification manager shadow,
 * along with two NotificationUtils helpers. Data messages carry title, message, id and image keys;
 * notification messages carry a notification payload, are also sent as a local broadcast, and are
 * posted under id 0. JUnit builds a fresh instance for each test, so the service and shadow fields
 * start empty every time, and FirebaseApp instances are cleared after each test.
 */
package com.brivivio.spinreward.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivivio.spinreward.R;
import com.brivivio.spinreward.screen.Splash_Screen;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Push messages handed to the manifest's messaging service become notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * setupService both creates the service and runs its onCreate, so it is ready to receive
     * messages.
     */
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
    /**
     * Records every notification the service posts, keyed by notification id, for getNotification
     * and size.
     */
    private final ShadowNotificationManager notifications = shadowOf(application.getSystemService(NotificationManager.class));

    @After
    public void tearDown() {
        // FirebaseApp keeps its instances statically across tests; clearing them lets the next
        // test's application initialise Firebase again.
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Takes alternating keys and values, so data("id", "7") adds one entry; an odd count throws at
     * keysAndValues[i + 1].
     */
    private static RemoteMessage data(String... keysAndValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        return builder.build();
    }

    /**
     * Builds a message with a notification payload instead of data; a null title is stored as
     * null, which the app-name test relies on.
     */
    private static RemoteMessage notification(String title, String body) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        return new RemoteMessage(bundle);
    }

    private static String text(Notification notification, String extra) {
        // Throws NullPointerException when the extra is absent, so a missing title or text fails
        // the test outright.
        return notification.extras.getCharSequence(extra).toString();
    }

    @Test
    public void aDataMessageWithAnImagePostsABigPictureThatOpensTheApp() throws Exception {
        // Port 0 on the loopback address picks a free port, which is read back for the image URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The path is relative to the working directory, so the test must run from the module
        // root.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_launcher.png"));
        server.createContext("/reward.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            // The expected title is plain "Free spins", so the b tags must not appear in
            // EXTRA_TITLE's text; id "7" becomes notification id 7.
            service.onMessageReceived(data("title", "<b>Free spins</b>", "message", "Collect them now", "id", "7",
                    "image", "http://127.0.0.1:" + server.getAddress().getPort() + "/reward.png"));
        } finally {
            // The server is already stopped when the picture is checked, so the image must be
            // fetched before onMessageReceived returns.
            server.stop(0);
        }

        Notification notification = notifications.getNotification(7);
        assertEquals("Free spins", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Collect them now", text(notification, Notification.EXTRA_TEXT));
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        // The shadow exposes the intent wrapped in the notification's PendingIntent.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Splash_Screen.class.getName(), open.getComponent().getClassName());
        // Compares the flags exactly, so any extra flag on the open intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, open.getFlags());
    }

    @Test
    public void aNotificationMessageIsBroadcastAndPosted() {
        List<String> broadcasts = new ArrayList<>();
        // Local broadcasts reach receivers only through the main looper, hence the idle call
        // before the assertion.
        LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("pushNotification"));
        service.onMessageReceived(notification("New link", "50 spins are waiting"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("50 spins are waiting"), broadcasts);
        // A notification payload has no id, so it is posted under 0.
        assertEquals("New link", text(notifications.getNotification(0), Notification.EXTRA_TITLE));
        // Without an image the notification has no big picture.
        assertNull(notifications.getNotification(0).extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void aNotificationWithoutATitleIsPostedUnderTheAppName() {
        // A null title falls back to the app_name string.
        service.onMessageReceived(notification(null, "50 spins are waiting"));

        assertEquals(application.getString(R.string.app_name), text(notifications.getNotification(0), Notification.EXTRA_TITLE));
    }

    @Test
    public void testEmptyOrMisnumberedMessagesPostNothing() {
        // One message flagged test_notification, one with an empty message and one with a
        // non-numeric id; none of the three may post anything.
        service.onMessageReceived(data("test_notification", "1", "title", "Test", "message", "Hello"));
        service.onMessageReceived(data("title", "Empty", "message", ""));
        service.onMessageReceived(data("title", "Bad id", "message", "Hello", "id", "seven"));

        assertEquals(0, notifications.size());
    }

    @Test
    public void clearNotificationsCancelsThemAll() {
        // Distinct ids keep both notifications; a repeated id would leave only one.
        service.onMessageReceived(data("title", "One", "message", "First", "id", "1"));
        service.onMessageReceived(data("title", "Two", "message", "Second", "id", "2"));
        assertEquals(2, notifications.size());

        NotificationUtils.clearNotifications(application);
        assertEquals(0, notifications.size());
    }

    @Test
    public void theAppIsInTheBackgroundUnlessAForegroundProcessListsIt() {
        // A process of this package with pid 1 that lists the package among its packages.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                application.getPackageName(), 1, new String[]{application.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(application.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        assertFalse(NotificationUtils.isAppIsInBackground(application));

        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Only the importance changes; a cached process counts as background.
        assertTrue(NotificationUtils.isAppIsInBackground(application));

        // up to API 20 the top activity of the running task decides
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(application, Splash_Screen.class);
        shadowOf(application.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        int sdk = Build.VERSION.SDK_INT;
        // Fakes SDK_INT as KITKAT_WATCH, and the finally block restores it so later tests see the
        // real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT_WATCH);
        try {
            assertFalse(NotificationUtils.isAppIsInBackground(application));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
