/*
 * Exercises the password recovery flow against the local servers and their mailbox. The first test
 * sends a recovery code and reads it back from the saved mail. It then checks that the same code
 * is stored for the user, that a wrong code is refused and leaves it unchanged, and that the right
 * code opens the reset screen and empties it. The second test feeds the reset screen invalid
 * password pairs and checks each message, and that the stored password stays as seeded.
 */
package com.ixlavex;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dd.CircularProgressButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecuperarContrasenaTest extends PruebaBase {

	/**
	 * Reads one column of the test user's row through the servers' database connection; only fixed
	 * column names are passed in, and rs.next() just moves onto the single expected row.
	 */
	private static String usuario(String columna) throws Exception {
		try (ResultSet rs = servidor.Servidor.conexionLR().createStatement().executeQuery(
				"SELECT " + columna + " FROM USUARIOS WHERE Email = 'cliente@correo.example'")) {
			rs.next();
			return rs.getString(1);
		}
	}

	private static void enviarCodigo(Dialog dialogo, String codigo) {
		// Both fields live in the dialog's own window, not in the activity's.
		escribir(dialogo.getWindow().getDecorView(), R.id.txtEmail, "cliente@correo.example");
		escribir(dialogo.getWindow().getDecorView(), R.id.txtCodigo, codigo);
		CircularProgressButton boton = (CircularProgressButton) dialogo.findViewById(R.id.btnEnviar);
		// A button left at progress -1, as after the rejected code, gets one extra click first, so
		// the second click is the one that sends.
		if (boton.getProgress() == -1) boton.performClick();
		boton.performClick();
	}

	@Test
	public void codigoDelCorreoAbreRestablecerYSeBorraYUnoMaloSeRechaza() throws Exception {
		RecuperarContrasena r = Robolectric.buildActivity(RecuperarContrasena.class).setup().get();
		escribir(r.getWindow().getDecorView(), R.id.txtEmail, "cliente@correo.example");
		tocar(r.getWindow().getDecorView(), R.id.btnEnviar);
		// Polls until the latest dialog shows the sent message, since the request runs off the
		// main thread.
		esperar(() -> ShadowDialog.getLatestDialog() != null
				&& textos(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Correo enviado!"));
		// Matches the saved mail whose file name ends in "-contrasena.txt": the recipient line,
		// one skipped line, a blank line, the greeting, then captures the digits after the first
		// colon, e.g. "...: 482913" gives "482913".
		Matcher m = Pattern.compile("-contrasena.txt\nPara: cliente@correo.example\n[^\n]*\n\nHola Carlos Pérez,\n[^:]*: (\\d+)").matcher(correos());
		assertTrue(m.find());
		String codigo = m.group(1);
		assertEquals(codigo, usuario("Codigo"));

		tocar(r.getWindow().getDecorView(), R.id.lblIngresarCodigo);
		Dialog dialogo = ShadowDialog.getLatestDialog();
		enviarCodigo(dialogo, "abc");
		// Waits for an alert that is not the code dialog itself and carries the rejection message.
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != dialogo && ShadowAlertDialog.getLatestAlertDialog() != null
				&& "La combinación de Email y código no son válidos.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// A rejected code leaves the stored one untouched, so the real code still works next.
		assertEquals(codigo, usuario("Codigo"));

		enviarCodigo(dialogo, codigo);
		// The activity finishes itself once the code is accepted.
		esperar(r::isFinishing);
		Intent siguiente = shadowOf(r).getNextStartedActivity();
		assertEquals(RestablecerContrasena.class.getName(), siguiente.getComponent().getClassName());
		assertEquals("cliente@correo.example", siguiente.getStringExtra("email"));
		// Accepting the code clears it to an empty string in the user's row.
		assertEquals("", usuario("Codigo"));

		// El código ya usado queda vacío: un código vacío no lo abre otra vez
		RecuperarContrasena otra = Robolectric.buildActivity(RecuperarContrasena.class).setup().get();
		tocar(otra.getWindow().getDecorView(), R.id.lblIngresarCodigo);
		// The cleared code is tried again as an empty string in a fresh activity.
		enviarCodigo(ShadowDialog.getLatestDialog(), "");
		esperar(() -> "La combinación de Email y código no son válidos.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertFalse(otra.isFinishing());
	}

	@Test
	public void restablecerValidaLasContrasenas() throws Exception {
		Intent datos = new Intent(app, RestablecerContrasena.class).putExtra("email", "cliente@correo.example");
		RestablecerContrasena r = Robolectric.buildActivity(RestablecerContrasena.class, datos).setup().get();
		View raiz = r.getWindow().getDecorView();
		assertEquals("Usuario: cliente@correo.example", texto(r, R.id.lblUsuario));
		// Each case gives password, confirmation and a fragment of the expected message; the first
		// three fragments end in a newline, so the label is matched as separate lines.
		String[][] casos = {{"", "", "Introduce tu contraseña\n"}, {"nueva456", "", "Vuelve a introducir tu contraseña\n"},
				{"nueva456", "nueva789", "Las dos contraseñas no coinciden\n"}, {"abc", "abc", "6 caracteres como mínimo."}};
		for (String[] caso : casos) {
			escribir(raiz, R.id.txtContrasena, caso[0]);
			escribir(raiz, R.id.txtContrasenaConfirmar, caso[1]);
			tocar(raiz, R.id.btnCambiarContrasena);
			assertTrue(caso[2], texto(r, R.id.lblProblema).contains(caso[2]));
		}
		// Progress 0 shows the button never started a request, and the stored password is still
		// the seeded one.
		assertEquals(0, ((CircularProgressButton) r.findViewById(R.id.btnCambiarContrasena)).getProgress());
		assertEquals("clave123", usuario("Contraseña"));
	}
}
