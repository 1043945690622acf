/*
 * Robolectric tests of the contact form and of push notifications. The contact test drives the
 * form's email and social-link buttons and reads the intents the activity starts. The push tests
 * deliver messages through MyFirebaseMessagingService and through a GCM ordered broadcast handled
 * by GCMIntentService. They check the posted notifications and the key kept in GloNotificaciones,
 * and that Bienvenida opens Fra_Ofertas1 when that key is "Ofertas".
 */
package com.ixlavex;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactoPushTest extends PruebaBase {

	@Test
	public void contactoRechazaVaciosYAbreCorreoYRedes() throws Exception {
		FragmentActivity actividad = arrancar();
		shadowOf(actividad).clickMenuItem(R.id.menu_contactanos);
		View vista = fragmentActual(actividad).getView();

		escribir(vista, R.id.txtNombre, "Luis");
		escribir(vista, R.id.txtAsunto, " ");
		// A subject of a single space counts as empty, so sending is refused with an alert and no
		// activity is started.
		tocar(vista, R.id.btnEnviarCorreo);
		assertEquals("Debe ingresar los campos marcados con (*).",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(actividad).getNextStartedActivity());

		escribir(vista, R.id.txtAsunto, "Garantía");
		escribir(vista, R.id.txtMensaje, "¿Cuánto dura?");
		tocar(vista, R.id.btnEnviarCorreo);
		// The mail intent comes wrapped inside the started intent, so it is read from
		// EXTRA_INTENT.
		Intent correo = shadowOf(actividad).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, correo.getAction());
		assertEquals("mailto", correo.getScheme());
		assertEquals(app.getString(R.string.email_contactanos), correo.getData().getSchemeSpecificPart());
		assertEquals("Garantía", correo.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body is the name line, a blank line, then the message.
		assertEquals("Nombre: Luis\n\n¿Cuánto dura?", correo.getStringExtra(Intent.EXTRA_TEXT));
		// After sending, the message field is cleared.
		assertEquals("", textos(vista.findViewById(R.id.txtMensaje)).trim());

		int[] botones = {R.id.btnLinkWeb, R.id.btnLinkFacebook, R.id.btnLinkTwitter, R.id.btnLinkYoutube, R.id.btnLinkInstagram};
		String[] sitios = {"examplia", "facebook.com", "twitter.com", "youtube.com", "instagram.com"};
		for (int i = 0; i < botones.length; i++) {
			tocar(vista, botones[i]);
			Intent enlace = shadowOf(actividad).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, enlace.getAction());
			// Each link only has to contain the expected site in its host.
			assertTrue(enlace.getDataString(), enlace.getData().getHost().contains(sitios[i]));
		}
	}

	@Test
	public void mensajeNotificaYOfertasAbreLasOfertas() throws Exception {
		NotificationManager gestor = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Un mensaje solo de datos también avisa
		Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("x").addData("key", "Home").build());
		assertEquals(1, shadowOf(gestor).getAllNotifications().size());
		assertEquals("Home", SettingsHelper.getGloNotificaciones(app));

		RemoteMessage mensaje = new RemoteMessage.Builder("x")
				.addData("gcm.n.e", "1").addData("gcm.n.title", "Ofertas de la semana")
				.addData("gcm.n.body", "Hasta 30% en accesorios").addData("key", "Ofertas").build();
		Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(mensaje);

		// The Ofertas message's gcm.n title and body become the notification's title and text.
		Notification aviso = shadowOf(gestor).getAllNotifications().get(0);
		assertEquals("Ofertas de la semana", shadowOf(aviso).getContentTitle().toString());
		assertEquals("Hasta 30% en accesorios", shadowOf(aviso).getContentText().toString());
		assertEquals("Ofertas", SettingsHelper.getGloNotificaciones(app));

		// El toque abre Bienvenida, que muestra las ofertas y olvida el aviso
		Intent abre = shadowOf(aviso.contentIntent).getSavedIntent();
		assertEquals(Bienvenida.class.getName(), abre.getComponent().getClassName());
		// Building Bienvenida from the tapped intent opens Fra_Ofertas1 and clears the stored key.
		FragmentActivity actividad = Robolectric.buildActivity(Bienvenida.class, abre).setup().get();
		assertTrue(fragmentActual(actividad) instanceof Fra_Ofertas1);
		assertEquals("", SettingsHelper.getGloNotificaciones(app));
	}

	@Test
	public void gcmPasaElMensajeAlServicioQueNotificaYSueltaElWakeLock() throws Exception {
		NotificationManager gestor = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// título, lo que queda en GloNotificaciones, id del aviso
		String[][] casos = {{"Nuevos teléfonos", "Home", "3"}, {"Ofertas de la semana", "Ofertas", "2"}};
		for (String[] caso : casos) {
			Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.ixlavex")
					.putExtra("titulo", caso[0]).putExtra("descripcion", "Hasta 30% en accesorios");
			// Sends the c2dm RECEIVE action as an ordered broadcast, and idling the main looper
			// delivers it.
			app.sendOrderedBroadcast(gcm, null);
			org.robolectric.shadows.ShadowLooper.idleMainLooper();

			Intent servicio = shadowOf(app).getNextStartedService();
			assertEquals(GCMIntentService.class.getName(), servicio.getComponent().getClassName());
			PowerManager.WakeLock bloqueo = ShadowPowerManager.getLatestWakeLock();
			// The receiver has started GCMIntentService and holds a wake lock until the service is
			// done.
			assertTrue(bloqueo.isHeld());

			Robolectric.buildService(GCMIntentService.class, servicio).create().get().onHandleIntent(servicio);
			// Handling the intent releases the wake lock and posts under the case's id: 3 for
			// "Home", 2 for "Ofertas".
			assertFalse(bloqueo.isHeld());
			assertTrue(shadowOf(gestor).getNotification(Integer.parseInt(caso[2])) != null);
			assertEquals(caso[1], SettingsHelper.getGloNotificaciones(app));
		}

		// Con "Ofertas", Bienvenida abre las ofertas
		FragmentActivity actividad = Robolectric.buildActivity(Bienvenida.class).setup().get();
		assertTrue(fragmentActual(actividad) instanceof Fra_Ofertas1);
	}
}
