/*
 * Receives push messages and token changes from Firebase Cloud Messaging. Each new token is stored
 * under "registration_id", the key MainActivity reads and sends as regId. Each data message
 * becomes a system notification whose title comes from the "title" key or a fixed default, and
 * whose text comes from the "titol" key. Tapping the notification opens AndroidXMLParsingActivity.
 * Each notification sets the launcher badge to one.
 */
package com.sylavik.margaret;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    /**
     * The token is committed synchronously, so MainActivity finds it on its next start.
     */
    @Override
    public void onNewToken(String token) {
        //the push token, posted as regId when the phone registers
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putString("registration_id", token).commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //message will contain the Push Message
        String message = remoteMessage.getData().get("titol");
        String titol = "EXAMPLE SCHOOL";
        if(remoteMessage.getData().containsKey("title")) titol = remoteMessage.getData().get("title");

        sendNotification(titol,message);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String titol, String messageBody) {

            Intent intent = new Intent(this, AndroidXMLParsingActivity.class);
            // Request code 0 and flags 0 make every notification share the same pending intent.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

            // The same string resource serves as both the channel id and the channel name.
            String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);

            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                            .setSmallIcon(R.drawable.ic_stat_name)
                            .setContentTitle(titol)
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setVibrate(new long[]{1000, 1000, 1000})
                            .setLights(Color.BLUE, 1, 1)
                            .setSound(notificationSound)
                            .setContentIntent(contentIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O onward, a notification is shown only on an existing channel, so the
        // channel is created before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_NAME = getString(R.string.default_notification_channel_id);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,NOTIFICATION_CHANNEL_NAME,NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The badge is set to 1 each time, however many messages have arrived.
        ShortcutBadger.applyCount(getApplicationContext(), 1);
            // The fixed id 0 makes each new notification replace the previous one.
            notificationManager.notify(0, notificationBuilder.build());


    }

}
