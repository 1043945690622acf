/*
 * Drives the CrearCuenta sign-up screen under Robolectric and checks the results in the server's
 * database, the captured mailbox and the saved settings. registrar fills the five fields and
 * clicks the button, and fila reads one value back with SQL. One test reuses a single activity for
 * a rejected and then a successful sign-up with a promotion code; the other runs the local field
 * checks.
 */
package com.ixlavex;

import android.app.Dialog;
import android.view.View;

import com.dd.CircularProgressButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.sql.ResultSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CrearCuentaTest extends PruebaBase {

	/** Llena el formulario y toca Regístrate (dos veces si el botón quedó en error). */
	private static void registrar(CrearCuenta c, String email, String nombre, String clave, String conf, String telefono) {
		View raiz = c.getWindow().getDecorView();
		escribir(raiz, R.id.txtEmail, email);
		escribir(raiz, R.id.txtNombre, nombre);
		escribir(raiz, R.id.txtContrasena, clave);
		escribir(raiz, R.id.txtConfContrasena, conf);
		escribir(raiz, R.id.txtTelefono, telefono);
		CircularProgressButton boton = (CircularProgressButton) c.findViewById(R.id.btnRegistrate);
		if (boton.getProgress() == -1) boton.performClick();
		boton.performClick();
	}

	/**
	 * Returns the first column of the first row as a string, or null when the query matches no
	 * row; try-with-resources closes the ResultSet.
	 */
	private static String fila(String sql) throws Exception {
		try (ResultSet rs = servidor.Servidor.conexionLR().createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	public void registraConVisaNetCorreoYPromocionYRechazaCorreoTomado() throws Exception {
		CrearCuenta c = Robolectric.buildActivity(CrearCuenta.class).setup().get();
		registrar(c, "cliente@correo.example", "Otro", "secreta1", "secreta1", "55550000");
		// The taken address must only produce this message; the count of 1 below shows no second
		// row was inserted.
		esperar(() -> texto(c, R.id.lblProblema).startsWith("Este e-mail ya esta registrado"));
		assertEquals("1", fila("SELECT COUNT(*) FROM USUARIOS WHERE Email = 'cliente@correo.example'"));

		// The same activity is reused here, so registrar's extra click deals with the error state
		// left by the rejected attempt.
		registrar(c, "nuevo@correo.example", "Nuevo Cliente", "secreta1", "secreta1", "55550000");
		// Un segundo toque mientras se registra no lanza otro registro
		c.findViewById(R.id.btnRegistrate).performClick();
		esperar(() -> correos().contains("REG7-0005"));
		esperarTareas();
		// No dialog shown during the whole flow may carry the connection-failure text, so a failed
		// request fails the test even if the promotion later appears.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(textos(d.getWindow().getDecorView()).contains("No se ha podido establecer una conexión"));
		Dialog promo = ShadowDialog.getLatestDialog();
		assertTrue(textos(promo.getWindow().getDecorView()).contains("Tu código de promoción es REG7-0005."));
		// Five columns are joined with '|' so one query checks them all; the row must get type
		// CONECTION and VisaNet client 5003, the same id later found in the settings.
		assertEquals("Nuevo Cliente|secreta1|55550000|CONECTION|5003", fila("SELECT Nombre || '|' || Contraseña || '|' || Numero"
				+ " || '|' || Tipo || '|' || VisaNet FROM USUARIOS WHERE Email = 'nuevo@correo.example'"));
		assertEquals("nuevo@correo.example", fila("SELECT Usuario FROM PROMOCIONES WHERE CodigoPromo = 'REG7-0005'"));
		String buzon = correos();
		assertTrue(buzon.contains("-registro.txt\nPara: nuevo@correo.example"));
		assertTrue(buzon.contains("-promo.txt\nPara: nuevo@correo.example"));
		// The new account becomes the active session, with the same VisaNet id as its row.
		assertEquals("nuevo@correo.example", SettingsHelper.getCodUsuario(app));
		assertEquals("5003", SettingsHelper.getGloVisaNet(app));
		promo.findViewById(R.id.btnCustomizeOk).performClick();
		// Confirming the promotion dialog is what finishes the activity.
		assertTrue(c.isFinishing());
	}

	@Test
	public void validaCadaCampoSinLlamarAlServidor() throws Exception {
		CrearCuenta c = Robolectric.buildActivity(CrearCuenta.class).setup().get();
		// All-empty input must list each missing field in one message; the confirmation message is
		// not among those checked here.
		registrar(c, "", "", "", "", "");
		String vacio = texto(c, R.id.lblProblema);
		for (String m : new String[]{"Proporciona tu dirección de e-mail", "Escribe tu nombre completo", "Introduce tu contraseña", "Escribe tu N.º de móvil"})
			assertTrue(m, vacio.contains(m));
		// Each later call changes one field of an otherwise valid set, so the label holds only
		// that field's message; field messages end in a newline, the e-mail format message does
		// not.
		registrar(c, "correo-malo", "Ana", "secreta1", "secreta1", "555");
		assertEquals("Favor de ingresar una dirección de correo valida.", texto(c, R.id.lblProblema));
		registrar(c, "ok@correo.example", "Ana", "secreta1", "", "555");
		assertEquals("Vuelve a introducir tu contraseña\n", texto(c, R.id.lblProblema));
		registrar(c, "ok@correo.example", "Ana", "secreta1", "secreta2", "555");
		assertEquals("Las dos contraseñas no coinciden\n", texto(c, R.id.lblProblema));
		registrar(c, "ok@correo.example", "Ana", "abc", "abc", "555");
		assertTrue(texto(c, R.id.lblProblema).endsWith("6 caracteres como mínimo."));
		registrar(c, "ok@correo.example", "Ana", "secreta1", "secreta1", "");
		assertEquals("Escribe tu N.º de móvil\n", texto(c, R.id.lblProblema));
		// Progress 0 shows that no submission started after any of the rejected inputs.
		assertEquals(0, ((CircularProgressButton) c.findViewById(R.id.btnRegistrate)).getProgress());
	}
}
