/*
 * Receives Firebase Cloud Messaging messages and turns each one that carries a notification
 * payload into a system notification; tapping it opens MainActivity. onMessageReceived passes the
 * body and title to sendNotification, which builds the notification, makes sure its channel exists
 * and posts it.
 */
package com.rendara.onedollarvpn.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.rendara.onedollarvpn.MainActivity;
import com.rendara.onedollarvpn.R;

public class PushNotificationService extends FirebaseMessagingService {

    /**
     * Only the notification payload's title and body are shown; data fields are not read, and a
     * message without a notification payload shows nothing.
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {


        if (remoteMessage.getNotification() != null)
            sendNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle());
    }

    /**
     * Takes the body first and the title second. FLAG_ACTIVITY_CLEAR_TOP closes any activities
     * above an existing MainActivity instead of stacking a new copy on top.
     */
    private void sendNotification(String messageBody, String messageTitle) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with no update flag means every notification reuses the same
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_IMMUTABLE);

        String channelId = "fcm_default_channel";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.logo)

                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        NotificationChannel channel = new NotificationChannel(channelId,
                "Channel human readable title",
                NotificationManager.IMPORTANCE_DEFAULT);
        // Creating a channel that already exists only updates its name, so calling this on every
        // message keeps a single channel.
        notificationManager.createNotificationChannel(channel);
        // The notification id is always 0, so each new message replaces the one still showing.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
