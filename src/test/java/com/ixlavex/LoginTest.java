/*
 * Covers the login screen, including a wrong and a right password for the same account, the links
 * to sign-up and password recovery, the Twitter button, and a password reset that the login then
 * accepts. entrar fills e-mail and password and clicks Entrar. Session data is checked through
 * SettingsHelper and Twitter data through its own SharedPreferences file.
 */
package com.ixlavex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends PruebaBase {

	/** Escribe el par y toca Entrar (dos veces si el botón quedó en error). */
	private static void entrar(Activity login, String email, String clave) {
		escribir(login.getWindow().getDecorView(), R.id.txtEmail, email);
		escribir(login.getWindow().getDecorView(), R.id.txtContrasena, clave);
		View boton = login.findViewById(R.id.btnEntrar);
		// Progress -1 is the error state a rejected attempt leaves; one click is spent on it
		// before the click that submits.
		if (((com.dd.CircularProgressButton) boton).getProgress() == -1) boton.performClick();
		boton.performClick();
	}

	@Test
	public void parBuenoGuardaLaSesionYParMaloSeRechaza() throws Exception {
		Login1 login = Robolectric.buildActivity(Login1.class).setup().get();
		entrar(login, "cliente@correo.example", "otra-clave");
		// A rejected pair keeps the activity open and leaves the saved user code as the empty
		// string.
		esperar(() -> texto(login, R.id.lblProblema).equals("El e-mail o la contraseña no son correctos."));
		assertFalse(login.isFinishing());
		assertEquals("", SettingsHelper.getCodUsuario(app));

		// The same activity retries; a matching pair finishes it and stores name, phone, login
		// type CONECTION and VisaNet client 5001 for the session.
		entrar(login, "cliente@correo.example", "clave123");
		esperar(login::isFinishing);
		assertEquals("cliente@correo.example", SettingsHelper.getCodUsuario(app));
		assertEquals("Carlos Pérez", SettingsHelper.getGloNomUsuario(app));
		assertEquals("55551234", SettingsHelper.getGloTelefono(app));
		assertEquals("CONECTION", SettingsHelper.getGloTipoLogin(app));
		assertEquals("5001", SettingsHelper.getGloVisaNet(app));
	}

	@Test
	public void enlacesYTwitterAbrenSusPantallas() throws Exception {
		Login1 login = Robolectric.buildActivity(Login1.class).setup().get();
		tocar(login.getWindow().getDecorView(), R.id.lblCrearCuenta);
		assertEquals(CrearCuenta.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		tocar(login.getWindow().getDecorView(), R.id.lblRecuperarContrasena);
		assertEquals(RecuperarContrasena.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// CUENTA is a static field; its previous value is put back in finally, so later tests see
		// it whether or not the tap throws.
		TwitterSession antes = TwitterAuthClient.CUENTA;
		try {
			TwitterAuthClient.CUENTA = new TwitterSession("Tomás Twitter", "http://127.0.0.1/foto.png");
			tocar(login.getWindow().getDecorView(), R.id.btnTwitter);
		} finally {
			TwitterAuthClient.CUENTA = antes;
		}
		Intent perfil = shadowOf(login).getNextStartedActivity();
		assertEquals(Twitter_Perfil.class.getName(), perfil.getComponent().getClassName());
		// Mode 0 is private mode; the Twitter name and picture are kept under NAME and IMAGE_URL.
		SharedPreferences twitter = app.getSharedPreferences("LOGIN_TWITTER", 0);
		assertEquals("Tomás Twitter", twitter.getString("NAME", null));
		assertEquals("http://127.0.0.1/foto.png", twitter.getString("IMAGE_URL", null));
	}

	@Test
	public void contrasenaNuevaSeCambiaYElLoginLaToma() throws Exception {
		// The reset screen learns which account to change only from the email extra.
		Intent datos = new Intent(app, RestablecerContrasena.class).putExtra("email", "cliente@correo.example");
		RestablecerContrasena restablecer = Robolectric.buildActivity(RestablecerContrasena.class, datos).setup().get();
		escribir(restablecer.getWindow().getDecorView(), R.id.txtContrasena, "nueva456");
		escribir(restablecer.getWindow().getDecorView(), R.id.txtContrasenaConfirmar, "nueva456");
		tocar(restablecer.getWindow().getDecorView(), R.id.btnCambiarContrasena);
		// The change is confirmed by a dialog, so the test waits until one is showing.
		esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(textos(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Contraseña cambiada"));

		Login1 login = Robolectric.buildActivity(Login1.class).setup().get();
		// The earlier password clave123 is now refused and nueva456 logs in, which shows the reset
		// changed the stored password.
		entrar(login, "cliente@correo.example", "clave123");
		esperar(() -> texto(login, R.id.lblProblema).equals("El e-mail o la contraseña no son correctos."));
		entrar(login, "cliente@correo.example", "nueva456");
		esperar(login::isFinishing);
		assertEquals("cliente@correo.example", SettingsHelper.getCodUsuario(app));
	}
}
