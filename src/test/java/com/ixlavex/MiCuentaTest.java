/*
 * Tests the Mi cuenta section, covering its three entries, registering a VisaNet client when the
 * session has none, editing name and password, the local checks on that form, and registering a
 * card that the payment service then lists. sesion writes the session settings directly so no
 * login is needed, and miCuenta opens the section through the menu. pulsar taps an entry and
 * columna reads one value back from USUARIOS. Entries are left with popBackStackImmediate, so each
 * later tap finds Fra_MiCuenta current again.
 */
package com.ixlavex;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.dd.CircularProgressButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.sql.ResultSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MiCuentaTest extends PruebaBase {

	/** La sesión que guarda Login1. */
	private void sesion(String email, String nombre, String tipo, String visaNet) {
		SettingsHelper.saveGloCodUsuario(app, email);
		SettingsHelper.saveGloNomUsuario(app, nombre);
		SettingsHelper.saveGloTelefono(app, "55559876");
		SettingsHelper.saveGloTipoLogin(app, tipo);
		SettingsHelper.saveGloVisaNet(app, visaNet);
	}

	private FragmentActivity miCuenta() throws Exception {
		FragmentActivity actividad = arrancar();
		shadowOf(actividad).clickMenuItem(R.id.menu_micuenta);
		assertTrue(fragmentActual(actividad) instanceof Fra_MiCuenta);
		return actividad;
	}

	/** Las entradas de Mi cuenta responden al soltar el dedo. */
	private void pulsar(FragmentActivity actividad, int id) {
		// The view is looked up in the current fragment, so this works only while Fra_MiCuenta is
		// shown.
		View vista = fragmentActual(actividad).getView().findViewById(id);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same time and point (1, 1) form a tap; performClick is not used
		// because the entries react to the release.
		vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private String columna(String sql) throws Exception {
		try (ResultSet rs = servidor.Servidor.conexionLR().createStatement().executeQuery(sql)) {
			// Gives null when no row matches; only the first column of the first row is read.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	public void miCuentaAbreSusTresEntradas() throws Exception {
		// The empty VisaNet id makes the card entry register a client first.
		sesion("maria@correo.example", "María López", "CONECTION", "");
		FragmentActivity actividad = miCuenta();

		pulsar(actividad, R.id.layuot_Ajustes);
		assertTrue(fragmentActual(actividad) instanceof Fra_InfoCuenta);
		// Popping returns to Fra_MiCuenta before the next entry is pressed.
		actividad.getSupportFragmentManager().popBackStackImmediate();
		pulsar(actividad, R.id.layuot_Pedidos);
		assertTrue(fragmentActual(actividad) instanceof Fra_MisPedidos);
		actividad.getSupportFragmentManager().popBackStackImmediate();

		// Sin cliente VisaNet: se registra primero, se guarda en USUARIOS y luego se abre la tarjeta
		pulsar(actividad, R.id.layuot_tarjeta);
		esperar(() -> fragmentActual(actividad) instanceof Fra_TarjetaCuenta);
		// The new id 5003 must be in both the settings and this e-mail's USUARIOS row.
		assertEquals("5003", SettingsHelper.getGloVisaNet(app));
		assertEquals("5003", columna("SELECT VisaNet FROM USUARIOS WHERE Email = 'maria@correo.example'"));
		actividad.getSupportFragmentManager().popBackStackImmediate();

		// Un usuario de Twitter no cambia sus datos aquí
		SettingsHelper.saveGloTipoLogin(app, "TWITTER");
		// With login type TWITTER the settings entry is refused: the fragment stays and a toast
		// gives the reason.
		pulsar(actividad, R.id.layuot_Ajustes);
		assertTrue(fragmentActual(actividad) instanceof Fra_MiCuenta);
		assertEquals("Esta opción es solo para los usuarios con login CONECTION", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void codigoVisaNetQueElServidorNoGuardaSeRegistraDeNuevo() throws Exception {
		// La cuenta aún no está en USUARIOS: VisaNet registra al cliente, pero el servidor no guarda el código
		sesion("nueva@correo.example", "Nueva Cuenta", "CONECTION", "");
		FragmentActivity actividad = miCuenta();
		pulsar(actividad, R.id.layuot_tarjeta);
		// Without a USUARIOS row the code is not saved on the server, and the app then keeps no id
		// locally, so the setting stays empty.
		esperar(() -> "Imposible actualizar codigo".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", SettingsHelper.getGloVisaNet(app));

		// After the row is added the next tap succeeds; the id is not fixed here, only that
		// settings and row agree.
		servidor.Servidor.conexionLR().createStatement().executeUpdate("INSERT INTO USUARIOS (Email, Nombre, Contraseña, Tipo)"
				+ " VALUES ('nueva@correo.example', 'Nueva Cuenta', 'nueva123', 'CONECTION')");
		pulsar(actividad, R.id.layuot_tarjeta);
		esperar(() -> fragmentActual(actividad) instanceof Fra_TarjetaCuenta);
		assertEquals(SettingsHelper.getGloVisaNet(app), columna("SELECT VisaNet FROM USUARIOS WHERE Email = 'nueva@correo.example'"));
	}

	@Test
	public void infoCuentaCambiaNombreYContrasena() throws Exception {
		// La cuenta de Twitter con el mismo e-mail no cambia
		servidor.Servidor.conexionLR().createStatement().executeUpdate("INSERT INTO USUARIOS (Email, Nombre, Contraseña, Tipo)"
				+ " VALUES ('cliente@correo.example', 'Carlos Twitter', '', 'TWITTER')");
		sesion("cliente@correo.example", "Carlos Pérez", "CONECTION", "5001");
		FragmentActivity actividad = miCuenta();
		pulsar(actividad, R.id.layuot_Ajustes);
		View vista = fragmentActual(actividad).getView();
		// The apostrophe in the name checks that the value reaches the database intact.
		escribir(vista, R.id.txtNombre, "Carlos O'Neil");
		escribir(vista, R.id.txtContrasena, "nueva456");
		escribir(vista, R.id.txtConfContrasena, "nueva456");
		tocar(vista, R.id.btnFinalizado);
		CircularProgressButton boton = vista.findViewById(R.id.btnFinalizado);
		// Progress 100 marks the update as finished; the database is read only after that.
		esperar(() -> boton.getProgress() == 100);

		assertEquals("Carlos O'Neil|nueva456", columna("SELECT Nombre || '|' || Contraseña FROM USUARIOS WHERE Email = 'cliente@correo.example' AND Tipo = 'CONECTION'"));
		// The TWITTER row keeps its name and its empty password.
		assertEquals("Carlos Twitter|", columna("SELECT Nombre || '|' || Contraseña FROM USUARIOS WHERE Email = 'cliente@correo.example' AND Tipo = 'TWITTER'"));
		assertEquals("Carlos O'Neil", SettingsHelper.getGloNomUsuario(app));
	}

	@Test
	public void infoCuentaRechazaDatosIncompletos() throws Exception {
		sesion("cliente@correo.example", "Carlos Pérez", "CONECTION", "5001");
		FragmentActivity actividad = miCuenta();
		pulsar(actividad, R.id.layuot_Ajustes);
		View vista = fragmentActual(actividad).getView();
		CircularProgressButton boton = vista.findViewById(R.id.btnFinalizado);
		// The first case leaves name and password empty and expects both messages on separate
		// lines; each later case breaks one rule.
		String[][] casos = {
				// nombre, contraseña, confirmación, aviso esperado
				{"", "", "", "Escribe el nuevo nombre\nIntroduce la nueva contraseña\n"},
				{"Carlos", "nueva456", "", "Vuelve a introducir la nueva contraseña"},
				{"Carlos", "nueva456", "nueva789", "Las dos contraseñas no coinciden"},
				{"Carlos", "abc", "abc", "6 caracteres como mínimo"}};
		for (String[] caso : casos) {
			escribir(vista, R.id.txtNombre, caso[0]);
			escribir(vista, R.id.txtContrasena, caso[1]);
			escribir(vista, R.id.txtConfContrasena, caso[2]);
			tocar(vista, R.id.btnFinalizado);
			// For every case the problem layout must become visible, the message must contain the
			// expected text and the button must stay at progress 0, so no request starts.
			assertEquals(View.VISIBLE, vista.findViewById(R.id.layoutProblema).getVisibility());
			assertTrue(caso[3], textos(vista.findViewById(R.id.lblProblema)).contains(caso[3]));
			assertEquals(0, boton.getProgress());
		}
		// After all rejected cases the stored password is still the original one.
		assertEquals("clave123", columna("SELECT Contraseña FROM USUARIOS WHERE Email = 'cliente@correo.example'"));
	}

	@Test
	public void tarjetaSeRegistraYSeLista() throws Exception {
		sesion("cliente@correo.example", "Carlos Pérez", "CONECTION", "5001");
		FragmentActivity actividad = miCuenta();
		pulsar(actividad, R.id.layuot_tarjeta);
		assertTrue(fragmentActual(actividad) instanceof Fra_TarjetaCuenta);
		View vista = fragmentActual(actividad).getView();
		escribir(vista, R.id.txtTarjetaNumero, "5500 0000 0000 0004");
		escribir(vista, R.id.txtTarjetaNombre, "Carlos");
		escribir(vista, R.id.txtTarjetaApellido, "Pérez");
		escribir(vista, R.id.txtTarjetaCVV, "123");
		((Spinner) vista.findViewById(R.id.cmbTarjetaMes)).setSelection(3);
		((Spinner) vista.findViewById(R.id.cmbTarjetaAno)).setSelection(2);
		// Tapping register with month index 3 and year index 2 selected must return to
		// Fra_MiCuenta with a toast.
		tocar(vista, R.id.btnRegistrar);
		esperar(() -> fragmentActual(actividad) instanceof Fra_MiCuenta);
		assertEquals("Tarjeta registrada", ShadowToast.getTextOfLatestToast());

		// The payment service is queried directly with a JSON body naming the client; the stored
		// card is listed masked with only its last four digits, 0004 from 5500 0000 0000 0004.
		String tarjetas = new BaseDatosHelper(app).Buscar_IdVisaNet("{\"idCliente\":\"5001\"}",
				"http://127.0.0.1:1491/PagoProducto.svc/ObtenerMetodosPago");
		assertTrue(tarjetas, tarjetas.contains("XXXX-XXXX-XXXX-0004"));
		// Client 5002 must not see that card, so cards are listed per client.
		assertFalse(new BaseDatosHelper(app).Buscar_IdVisaNet("{\"idCliente\":\"5002\"}",
				"http://127.0.0.1:1491/PagoProducto.svc/ObtenerMetodosPago").contains("0004"));
	}
}
