/*
 * Receives Firebase Cloud Messaging pushes and turns them into system notifications whose tap
 * opens Splash_Screen in a fresh task. A notification payload is first broadcast locally under the
 * "pushNotification" action and then posted with the fixed id 0. A data payload without a
 * test_notification key is read into title, message, id and image and posted under its own id.
 * Both paths create a NotificationUtils for each message and pass display to its
 * showNotificationMessage.
 */
package com.brivivio.spinreward.Service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brivivio.spinreward.screen.Splash_Screen;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Null messages are dropped before any payload is read.
        if (remoteMessage == null)
            return;
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            handleNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            try {
                Map<String, String> data = remoteMessage.getData();
                if (data.containsKey("test_notification")) {
                    // test messages are ignored
                } else {
                    String title, message, strImage;
                    Integer id;
                    // The timestamp is the time of receipt, not a time carried in the payload.
                    Long timestamp = System.currentTimeMillis();

                    // A missing title stays null and later becomes the app name; a missing or
                    // empty message means nothing is posted.
                    title = data.get("title");
                    message = data.get("message");
                    // A missing id maps to 0 and "12" becomes 12; a non-numeric id such as "abc"
                    // throws NumberFormatException, which the catch below logs, and no
                    // notification is shown.
                    id = data.containsKey("id") ? Integer.valueOf(data.get("id")) : 0;
                    // The empty default makes NotificationUtils skip the picture download and use
                    // the big-text style.
                    strImage = data.containsKey("image") ? data.get("image") : "";

                    handleDataMessage(title, message, strImage, id, timestamp);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void handleNotification(String title, String message) {
        // broadcast the push message
        Intent pushNotification = new Intent("pushNotification");
        // Only the message body goes into the local broadcast; the title is used for the system
        // notification alone.
        pushNotification.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

        NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
        Intent resultIntent = new Intent(getApplicationContext(), Splash_Screen.class);
        // NEW_TASK lets an activity start from this non-activity context, and CLEAR_TASK removes
        // the existing task so a tap restarts the app at the splash screen.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Because the id is always 0, each new notification-payload message replaces the previous
        // one, and the empty image string gives a text-only style.
        notificationUtils.showNotificationMessage(title, message, resultIntent, "", 0, System.currentTimeMillis());
    }

    private void handleDataMessage(String title, String message, String strImage, Integer id, Long timestamp) {
        Intent resultIntent = new Intent(getApplicationContext(), Splash_Screen.class);

        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        showNotification(getApplicationContext(), title, message, resultIntent, strImage, id, timestamp);
    }

    private void showNotification(Context contextLocal, String title, String message, Intent resultIntent, String strImage, Integer id, Long timestamp) {
        NotificationUtils notificationUtils = new NotificationUtils(contextLocal);
        notificationUtils.showNotificationMessage(title, message, resultIntent, strImage, id, timestamp);
    }

}
