/*
 * Checks that a data message handed to MyFirebaseMessagingService posts one notification. Its
 * title and text come from the data's title and message, and tapping it opens LevelActivity with
 * the data's tag as the "tag" extra. A second message replaces the notification instead of adding
 * another, and carries its own tag.
 */
package com.fenvivik.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenvivik.activity.LevelActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void dataMessagePostsANotificationThatOpensTheLevelsWithItsTag() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.example").addData("title", "New dares")
                .addData("message", "Try the Extreme level tonight").addData("tag", "extreme").build());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("New dares", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Try the Extreme level tonight",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Recovers the intent saved inside the notification's PendingIntent.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LevelActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("extreme", open.getStringExtra("tag"));
        // Starts LevelActivity with that intent to check the page can be opened from the
        // notification.
        Robolectric.buildActivity(LevelActivity.class, open).setup();

        // A second message before the first is tapped replaces it, and opens with its own tag.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.example").addData("title", "More")
                .addData("message", "Sloppy is new").addData("tag", "sloppy").build());
        posted = shadowOf(manager).getAllNotifications();
        // Still one notification, because the second post took the first one's place.
        assertEquals(1, posted.size());
        assertEquals("sloppy", shadowOf(posted.get(0).contentIntent).getSavedIntent().getStringExtra("tag"));
    }
}
