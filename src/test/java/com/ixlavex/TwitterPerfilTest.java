/*
 * Covers sign-in with Twitter through Login1 and the profile screen it launches, with the account
 * to return placed in the static TwitterAuthClient.CUENTA. The continuar helper reaches the
 * profile, checks the account's name and served photo, and submits an e-mail. One test registers a
 * new e-mail once, with a promotion code that is saved, mailed and shown. The other test has a
 * malformed e-mail refused and then logs in an e-mail that is already registered.
 */
package com.ixlavex;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.ResultSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TwitterPerfilTest extends PruebaBase {

	/**
	 * Entra con Twitter desde Login1 y abre el perfil que Login1 lanza, con el nombre y la foto de la cuenta (una imagen
	 * servida de 96 px, para distinguirla de la de 48 px del layout); escribe el e-mail y toca Continuar.
	 */
	private Twitter_Perfil continuar(String email) throws Exception {
		Login1 login = Robolectric.buildActivity(Login1.class).setup().get();
		// CUENTA is static, so the previous value is put back in finally even if the tap throws,
		// leaving other tests unaffected.
		TwitterSession antes = TwitterAuthClient.CUENTA;
		try {
			TwitterAuthClient.CUENTA = new TwitterSession("Tomás Twitter",
					"http://127.0.0.1/images/virtuemart/product/nova_x1.png");
			tocar(login.getWindow().getDecorView(), R.id.btnTwitter);
		} finally {
			TwitterAuthClient.CUENTA = antes;
		}
		// The profile activity is built from the intent Login1 started, so it gets the same
		// extras.
		Intent intent = shadowOf(login).getNextStartedActivity();
		Twitter_Perfil perfil = Robolectric.buildActivity(Twitter_Perfil.class, intent).setup().get();
		esperar(() -> texto(perfil, R.id.prof_name).equals("Bienvenido/a \nTomás Twitter"));
		ImageView foto = (ImageView) perfil.findViewById(R.id.prof_image);
		// A width of 96 shows the served image replaced the 48 px one from the layout.
		assertEquals(96, ((BitmapDrawable) foto.getDrawable()).getBitmap().getWidth());
		escribir(perfil.getWindow().getDecorView(), R.id.txtEmail, email);
		tocar(perfil.getWindow().getDecorView(), R.id.btnContinuar);
		return perfil;
	}

	private static String fila(String sql) throws Exception {
		try (ResultSet rs = servidor.Servidor.conexionLR().createStatement().executeQuery(sql)) {
			// The first column of the first row, or null when the query returns nothing.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	public void correoNuevoSeRegistraConVisaNetYPromocion() throws Exception {
		Twitter_Perfil perfil = continuar("tomas@correo.example");
		tocar(perfil.getWindow().getDecorView(), R.id.btnContinuar);	// un segundo toque mientras se registra no registra otra vez
		esperar(() -> correos().contains("REG7-0005"));
		// esperarTareas lets every background task end, including any started by the second tap,
		// before the row count is read.
		esperarTareas();
		// Exactly one row shows the second tap did not register the user again.
		assertEquals("1", fila("SELECT COUNT(*) FROM USUARIOS WHERE Email = 'tomas@correo.example'"));
		Dialog promo = ShadowDialog.getLatestDialog();
		assertTrue(textos(promo.getWindow().getDecorView()).contains("Tu código de promoción es REG7-0005."));
		// Three columns are joined with the SQL || operator, so one string compares them all.
		assertEquals("Tomás Twitter|TWITTER|5003", fila("SELECT Nombre || '|' || Tipo || '|' || VisaNet FROM USUARIOS WHERE Email = 'tomas@correo.example'"));
		assertEquals("tomas@correo.example", fila("SELECT Usuario FROM PROMOCIONES WHERE CodigoPromo = 'REG7-0005'"));
		assertTrue(correos().contains("-promo.txt\nPara: tomas@correo.example"));
		assertEquals("tomas@correo.example", SettingsHelper.getCodUsuario(app));
		assertEquals("TWITTER", SettingsHelper.getGloTipoLogin(app));
		assertEquals("5003", SettingsHelper.getGloVisaNet(app));
		promo.findViewById(R.id.btnCustomizeOk).performClick();
		// Closing the promotion dialog finishes the profile.
		assertTrue(perfil.isFinishing());
	}

	@Test
	public void correoConocidoEntraYUnoMaloSeRechaza() throws Exception {
		// "ana@correo" has no dot after the @, so it is refused with a toast and the screen stays
		// open.
		Twitter_Perfil perfil = continuar("ana@correo");
		assertEquals("Favor de ingresar una dirección de correo valida.", ShadowToast.getTextOfLatestToast());
		assertFalse(perfil.isFinishing());

		escribir(perfil.getWindow().getDecorView(), R.id.txtEmail, "ana@correo.example");
		tocar(perfil.getWindow().getDecorView(), R.id.btnContinuar);
		esperar(perfil::isFinishing);
		assertEquals("ana@correo.example", SettingsHelper.getCodUsuario(app));
		assertEquals("Tomás Twitter", SettingsHelper.getGloNomUsuario(app));
		assertEquals("TWITTER", SettingsHelper.getGloTipoLogin(app));
		assertEquals("5002", SettingsHelper.getGloVisaNet(app));
		// A known e-mail logs in without adding a second row.
		assertEquals("1", fila("SELECT COUNT(*) FROM USUARIOS WHERE Email = 'ana@correo.example'"));
	}
}
