/*
 * Robolectric tests that a data message handed to the messaging service is posted as exactly one
 * notification. They check its title, text, channel, icon, and that tapping it opens the notices
 * list.
 */
package com.sylavik.margaret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh service.
     */
    MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    NotificationManager notifications = service.getSystemService(NotificationManager.class);

    Notification push(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("margaret@gcm.googleapis.com");
        // Arguments are key and value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < data.length; i += 2) message.addData(data[i], data[i + 1]);
        service.onMessageReceived(message.build());
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void aMessageBecomesANotificationThatOpensTheNotices() {
        // The title key fills the notification's title and the titol key its text.
        Notification notification = push("title", "Parents' meeting", "titol", "Tomorrow at 17 h");
        assertEquals("Parents' meeting", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Tomorrow at 17 h", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        String channel = service.getString(R.string.default_notification_channel_id);
        assertEquals(channel, notification.getChannelId());
        // The service must also create the channel that it posts to.
        assertNotNull(notifications.getNotificationChannel(channel));
        assertEquals(R.drawable.ic_stat_name, notification.getSmallIcon().getResId());
        assertEquals(AndroidXMLParsingActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aMessageWithoutTitleCarriesTheSchoolsName() {
        // Without a title key, the school's name is expected as the title.
        assertEquals("EXAMPLE SCHOOL", String.valueOf(push("titol", "Tomorrow at 17 h").extras.getCharSequence(Notification.EXTRA_TITLE)));
    }
}
