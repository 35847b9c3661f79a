/*
 * Calls MyFirebaseMessagingService's callbacks directly and checks what they leave behind: the
 * token stored in the app's preferences, the notifications posted to the NotificationManager, and
 * the log of the worker that data messages start.
 */
package com.lorlevel.jucontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own service.
     */
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

    private Notification posted(int index) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are listed in the order they were posted, so index 0 is the first.
        return shadowOf(manager).getAllNotifications().get(index);
    }

    @Test
    public void newTokenIsStoredButNotThePlaceholder() {
        service.onNewToken("abc");
        // The placeholder token is ignored, so the earlier "abc" remains.
        service.onNewToken("Default Token String!");
        assertEquals("abc", RuntimeEnvironment.getApplication()
                .getSharedPreferences("JUCONTROL1_4", Context.MODE_PRIVATE).getString("token", null));
    }

    @Test
    public void notificationMessageIsPostedWithBigText() {
        String body = "Die Prüfung in Halle 1 ist fällig geworden.";
        // A notification message is posted on channel ch0 with the fixed title and its body as big
        // text.
        service.onMessageReceived(new RemoteMessage("sender", Map.of(), new RemoteMessage.Notification(body)));
        Notification notification = posted(0);
        assertEquals("ch0", notification.getChannelId());
        assertEquals("JU-Control", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(body, notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // A null body gives an empty content text instead of failing.
        service.onMessageReceived(new RemoteMessage("sender", Map.of(), new RemoteMessage.Notification(null)));
        assertEquals("", posted(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void dataMessageIsPostedAndRunsTheWorker() {
        // A data message takes its title and body from the data map, with no big-text style. The
        // worker runs once, shown by a single MyWorker log entry, because WorkManager.enqueue here
        // runs doWork() before returning.
        service.onMessageReceived(new RemoteMessage("sender", Map.of("title", "Halle 2", "body", "Kurz"), null));
        Notification notification = posted(0);
        assertEquals("Halle 2", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Kurz", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
        assertEquals(1, ShadowLog.getLogsForTag("MyWorker").size());
    }
}
