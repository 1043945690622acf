/*
 * Stand-in for GoogleCloudMessaging of Google Cloud Messaging (play-services-gcm), which no
 * registry serves: only the members GCMIntentService calls. It reads the message type of a
 * received GCM intent as the client does ("gcm" when the intent names none).
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static GoogleCloudMessaging instancia;

	private GoogleCloudMessaging() {
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instancia == null) {
			instancia = new GoogleCloudMessaging();
		}
		return instancia;
	}

	// null when the intent is not a received GCM message
	public String getMessageType(Intent intent) {
		if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			return null;
		}
		String tipo = intent.getStringExtra("message_type");
		return (tipo == null) ? MESSAGE_TYPE_MESSAGE : tipo;
	}
}
