/*
 * Turns every incoming Firebase message into a single notification that opens Bienvenida. The
 * title and body come from the message's notification payload, and an optional "key" comes from
 * its data map. Before the notification is posted, that key, or "Home" when it is absent, is
 * stored with SettingsHelper.saveGloNotificaciones.
 */
package com.ixlavex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Un mensaje solo de datos no trae notificación: avisa sin título ni texto
        RemoteMessage.Notification aviso = remoteMessage.getNotification();
        sendNotification(aviso == null ? null : aviso.getTitle(), aviso == null ? null : aviso.getBody(), remoteMessage.getData().get("key"));
    }

    private void sendNotification(String messageTitle, String messageBody, String messageDato) {
        // "Home" is written first as the default and overwritten only when the data carried a key;
        // e.g. key "Ofertas" leaves "Ofertas" stored.
        SettingsHelper.saveGloNotificaciones(this, "Home");
        if (messageDato != null)
            SettingsHelper.saveGloNotificaciones(this, messageDato);

        Intent intent = new Intent(this, Bienvenida.class);
        // CLEAR_TOP closes any activities above an existing Bienvenida; FLAG_UPDATE_CURRENT reuses
        // the pending intent for request code 0, replacing its extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setVibrate(new long[]{500, 500, 500, 500, 500})
                .setLights(Color.BLUE, 1, 1)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // With the fixed id 0, each new message replaces the previous notification.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
