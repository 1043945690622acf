/*
 * Handles each intent delivered by the GCM wakeful receiver on a worker thread and, for ordinary
 * data messages, posts a notification built from the "titulo" extra. The title picks the ticker
 * text, the notification id and the value stored with SettingsHelper.saveGloNotificaciones.
 * Because notify replaces any notification with the same id, each kind keeps at most one
 * notification on screen.
 */
package com.ixlavex;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends IntentService {
    private static final int NOTIF_ALERTA_ID = 1;
    BaseDatosHelper miBBDDHelper = new BaseDatosHelper(this);

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        Bundle extras = intent.getExtras();
        if (!extras.isEmpty()) {
            // Other GCM message types, such as send errors or deleted-message notices, post
            // nothing.
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                mostrarNotification(extras.getString("titulo"), extras.getString("descripcion"));
            }
        }
        // Reached on every path, so the wake lock held by the wakeful receiver is released even
        // when no notification is shown.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void mostrarNotification(String titulo, String descripcion) {

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Ids: 1 for titles containing "Regístrate", 2 for "Ofertas", 3 for anything else.
        int notificationID = NOTIF_ALERTA_ID;
        CharSequence ticker = "Conection App";

        // A title containing both words runs both inner blocks in order; the second wins, giving
        // ticker "Ofertas Conection", id 2 and "Ofertas" stored.
        if (titulo.contains("Regístrate") || titulo.contains("Ofertas")) {

            if (titulo.contains("Regístrate")) {
                ticker = "Conection App";

                Intent notIntent = new Intent(this, Login1.class);
                PendingIntent.getActivity(this, 0, notIntent, 0);
                notificationID = NOTIF_ALERTA_ID;
            }
            if (titulo.contains("Ofertas")) {
                ticker = "Ofertas Conection";

                notificationID = 2;
                SettingsHelper.saveGloNotificaciones(this, "Ofertas");
                Intent notIntent = new Intent(this, Bienvenida.class);
                PendingIntent.getActivity(this, 0, notIntent, 0);
            }

        } else {
            ticker = "Ofertas Conection";

            notificationID = 3;
            // "Home" is stored for every title that contains neither keyword.
            SettingsHelper.saveGloNotificaciones(this, "Home");
            Intent notIntent = new Intent(this, Bienvenida.class);
            PendingIntent.getActivity(this, 0, notIntent, 0);
        }

        @SuppressWarnings("deprecation")
        Notification notif = new Notification(R.drawable.ic_launcher, ticker, System.currentTimeMillis());

        // Auto-cancel removes the notification once tapped; DEFAULT_ALL adds the default sound,
        // vibration and lights.
        notif.flags |= Notification.FLAG_AUTO_CANCEL;

        notif.defaults = Notification.DEFAULT_ALL;

        mNotificationManager.notify(notificationID, notif);

    }
}
