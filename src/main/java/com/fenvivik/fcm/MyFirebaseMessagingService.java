/*
 * Turns incoming Firebase Cloud Messaging messages that carry a data payload into a system
 * notification whose tap opens LevelActivity. onMessageReceived logs the sender and calls
 * sendNotification only when the data map is non-empty. The notification takes its title and text
 * from the "title" and "message" data keys and passes any "tag" value on to LevelActivity as an
 * extra. A message with only a notification part is logged here and gets no notification from this
 * code. Any exception in either method is caught and printed, so a bad message never stops the
 * service.
 */
package com.fenvivik.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.truth.or.dare.R;
import com.fenvivik.activity.LevelActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static final String TAG = "MyFirebaseMsgService";

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Log.d(TAG, "From: " + remoteMessage.getFrom());
            // An empty data map means no notification is built, even when the message has a
            // notification part.
            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());
                sendNotification(remoteMessage);

            }
            // The notification body is only logged; the data keys alone drive what is shown.
            if (remoteMessage.getNotification() != null) {
                Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    private void sendNotification(RemoteMessage remoteMessage) {
        try {


            String tag = remoteMessage.getData().get("tag");

            Intent intent = new Intent(this, LevelActivity.class);
            // With no "tag" key the extra is left out, so LevelActivity gets no "tag" value at all
            // rather than null.
            if (tag != null) {
                intent.putExtra("tag", tag);
            }

            // addFlags ORs them, so these three calls can run in any order.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // CLEAR_TASK works only together with NEW_TASK; the pair clears any existing task of
            // this app before LevelActivity starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            // FLAG_UPDATE_CURRENT puts this message's tag into a pending intent still held by an
            // earlier, untapped notification, which this one replaces.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(remoteMessage.getData().get("title"))
                    .setContentText(remoteMessage.getData().get("message"))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id 0 makes each new notification replace the one still showing instead of
            // stacking beside it.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
