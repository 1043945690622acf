/*
 * Robolectric tests of the cart and of the checks run when "Comprar" is tapped. Cart lines are
 * seeded in SettingsHelper as "code·quantity·category" strings. The cart screen is opened from the
 * toolbar action or directly, and its rows and footer are read as text. Purchases go through
 * comprar, which waits for either a toast or the card dialog, and logins go through entrar using
 * the Login1 intent the app starts. Rows are inserted into and deleted from the server's PEDIDOS,
 * PEDIDOS_DET and USUARIOS tables to set up the daily-limit and card-registration cases.
 */
package com.ixlavex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CarritoTest extends PruebaBase {

	/**
	 * Toast text expected whenever a purchase would go over the daily limit.
	 */
	private static final String LIMITE = "Lo sentimos, solo se permiten compras de 2 teléfonos por día y un máximo de Q8000.00.";

	/** La acción del carrito en la barra de Bienvenida. */
	private static View accionCarrito(FragmentActivity actividad) {
		// The badge label sits inside the toolbar action, so its parent is the view that takes the
		// click.
		return (View) actividad.findViewById(R.id.lblCantCarrito).getParent();
	}

	/** Espera a que el carrito cargue sus líneas y devuelve la lista. */
	private ListView lineas(FragmentActivity actividad) throws Exception {
		final ListView lista = (ListView) fragmentActual(actividad).getView().findViewById(R.id.lstProductos);
		esperar(() -> lista.getAdapter() != null);
		return lista;
	}

	private static View fila(ListView lista, int pos) {
		// Passing null as convertView builds a new row on each call, so every fila call reflects
		// the adapter's current data.
		return lista.getAdapter().getView(pos, null, lista);
	}

	/** El pie del carrito (las filas también tienen un lblPrecio): descripción, total y botón visibles. */
	private static void assertTotal(Fra_Carrito carrito, String pie) {
		String pantalla = textos(carrito.getView());
		// The trailing newline means the expected footer must end where the shown line ends, so a
		// shorter amount cannot match the start of a longer one.
		assertTrue(pantalla, pantalla.contains(pie + "\n"));
	}

	/** El diálogo de tarjetas que abre "Comprar" (el de "Espere" no cuenta). */
	private static AlertDialog tarjetas() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Dialogs that are closed, or that are the progress dialog, are ignored, so a stale or
		// "wait" dialog never counts as the card list.
		return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
	}

	/** Toca "Comprar" y devuelve el aviso que sale o "tarjetas" si se abre la lista de tarjetas. */
	private String comprar(FragmentActivity actividad) throws Exception {
		// The toast count is taken before the tap, so a new toast is noticed even when its text
		// matches the previous one, as when LIMITE is shown twice in a row.
		final int avisos = ShadowToast.shownToastCount();
		tocar(fragmentActual(actividad).getView(), R.id.btnComprar);
		esperar(() -> ShadowToast.shownToastCount() > avisos || tarjetas() != null);
		// If a toast and the card list both appear, the toast is returned.
		return ShadowToast.shownToastCount() > avisos ? ShadowToast.getTextOfLatestToast() : "tarjetas";
	}

	/** Inicia sesión en la pantalla Login1 que abrió la app y espera a que la sesión quede guardada. */
	private void entrar(Intent login, final String email, String clave) throws Exception {
		// The screen is built from the intent the app fired, so it gets whatever extras the app
		// put in it.
		final Login1 pantalla = Robolectric.buildActivity(Login1.class, login).setup().get();
		View raiz = pantalla.findViewById(android.R.id.content);
		escribir(raiz, R.id.txtEmail, email);
		escribir(raiz, R.id.txtContrasena, clave);
		tocar(raiz, R.id.btnEntrar);
		// Login counts as done once the stored user code equals the typed email, and Login1 must
		// then be finishing.
		esperar(() -> email.equals(SettingsHelper.getCodUsuario(app)));
		assertTrue(pantalla.isFinishing());
	}

	@Test
	public void carritoSumaCambiaYBorra() throws Exception {
		SettingsHelper.saveListaCarrito(app, "101·1·21");
		SettingsHelper.saveListaCarrito(app, "201·2·22");
		FragmentActivity actividad = arrancar();
		accionCarrito(actividad).performClick();
		Fra_Carrito carrito = (Fra_Carrito) fragmentActual(actividad);
		ListView lista = lineas(actividad);
		String filas = textos(fila(lista, 0)) + textos(fila(lista, 1));
		// Each row reads name, unit price and quantity. One phone at Q1,499.00 plus two chargers
		// at Q149.00 gives the Q1,797.00 total.
		assertTrue(filas, filas.contains("Teléfono Nova X1\nQ1,499.00\n1\n") && filas.contains("Cargador rápido USB-C\nQ149.00\n2\n"));
		assertTotal(carrito, "Total (2 productos): \nQ1,797.00");

		fila(lista, 1).findViewById(R.id.btnCantidad).performClick();
		// Runs the pending show transaction so the quantity DialogFragment can be found by its
		// "dialog" tag.
		actividad.getSupportFragmentManager().executePendingTransactions();
		Dialog cantidad = ((DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
		((TextView) cantidad.findViewById(R.id.txtCantidad)).setText("3");
		((AlertDialog) cantidad).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the main looper run what the positive button posted before the total is read. With
		// 3 chargers the total is 1,499 + 3 × 149 = Q1,946.00, and the saved line's middle field
		// becomes 3.
		ShadowLooper.idleMainLooper();
		assertTotal(carrito, "Total (2 productos): \nQ1,946.00");
		assertEquals("201·3·22", SettingsHelper.getListaProductosCarrito(app).get(1));

		fila(lista, 0).findViewById(R.id.btnEliminar).performClick();
		// Deleting the phone line leaves 3 × Q149.00 = Q447.00, and the toolbar badge drops to one
		// line.
		assertTotal(carrito, "Total (1 productos): \nQ447.00");
		assertEquals("1", texto(actividad, R.id.lblCantCarrito));
		fila(lista, 0).findViewById(R.id.btnEliminar).performClick();
		// With no lines the footer switches to the empty-cart message, and the button, now reading
		// "Continuar comprando", leads to the categories.
		assertTotal(carrito, "Tu carrito está vacío.\nContinuar comprando");
		assertTrue(SettingsHelper.getListaProductosCarrito(app).isEmpty());
		tocar(carrito.getView(), R.id.btnComprar);
		assertTrue(fragmentActual(actividad) instanceof Fra_Categorias1);
	}

	@Test
	public void comprarPideSesionLimiteYTarjeta() throws Exception {
		SettingsHelper.saveListaCarrito(app, "101·1·21");
		FragmentActivity actividad = arrancar();
		accionCarrito(actividad).performClick();
		lineas(actividad);
		tocar(fragmentActual(actividad).getView(), R.id.btnComprar);
		// Without a session, Comprar starts Login1 instead of buying.
		Intent login = Shadows.shadowOf(actividad).getNextStartedActivity();
		assertEquals(Login1.class.getName(), login.getComponent().getClassName());
		entrar(login, "cliente@correo.example", "clave123");

		// hoy ya compró dos teléfonos
		try (Statement st = servidor.Servidor.conexionLR().createStatement()) {
			// Order 9001 with two phones (category 21) today puts this user at the phone limit, so
			// even a one-phone cart is refused.
			st.execute("INSERT INTO PEDIDOS (IdPedido, Usuario, Monto) VALUES ('9001', 'cliente@correo.example', 2998)");
			st.execute("INSERT INTO PEDIDOS_DET (IdPedido, CodProducto, Cantidad, Categoria) VALUES ('9001', 101, 2, 21)");
			assertEquals(LIMITE, comprar(actividad));
			// Only the PEDIDOS row is deleted. Once it is gone, its PEDIDOS_DET row no longer
			// counts, and the same cart reaches the card list.
			st.execute("DELETE FROM PEDIDOS WHERE IdPedido = '9001'");
		}
		assertEquals("tarjetas", comprar(actividad));
		// The first card is shown masked down to its last four digits.
		assertEquals("XXXX-XXXX-XXXX-1111", Shadows.shadowOf(tarjetas()).getItems()[0].toString());
		Shadows.shadowOf(tarjetas()).clickOnItem(0);
		Fra_Compra compra = (Fra_Compra) fragmentActual(actividad);
		assertEquals("Q1,499.00", ((TextView) compra.getView().findViewById(R.id.lblTotal)).getText().toString());
		// The purchase screen is ready once wnIP has been filled.
		esperar(() -> !compra.wnIP.isEmpty());

		// Going back reloads the cart lines before a second user logs in through the same Login1
		// intent.
		actividad.getSupportFragmentManager().popBackStack();
		lineas(actividad);
		SettingsHelper.saveGloCodUsuario(app, "");	// el teléfono ya no guarda la sesión anterior
		entrar(login, "maria@correo.example", "maria123");
		// A user with no card gets this toast and is sent to Fra_TarjetaCuenta. The VisaNet code
		// obtained for her, 5003, is saved both locally and in USUARIOS.
		assertEquals("Debe registrar una tarjeta", comprar(actividad));
		assertTrue(fragmentActual(actividad) instanceof Fra_TarjetaCuenta);
		String visaNet = SettingsHelper.getGloVisaNet(app);
		try (ResultSet fila = servidor.Servidor.conexionLR().createStatement()
				.executeQuery("SELECT VisaNet FROM USUARIOS WHERE Email = 'maria@correo.example'")) {
			fila.next();
			assertEquals("5003", visaNet);
			assertEquals(visaNet, fila.getString(1));
		}
		esperarTareas();
	}

	@Test
	public void codigoVisaNetQueElServidorNoGuardaSeRegistraDeNuevo() throws Exception {
		// La cuenta aún no está en USUARIOS: VisaNet registra al cliente, pero el servidor no guarda el código
		SettingsHelper.saveListaCarrito(app, "101·1·21");
		// The session is written directly, with no Login1 step.
		SettingsHelper.saveGloCodUsuario(app, "nueva@correo.example");
		SettingsHelper.saveGloTipoLogin(app, "CONECTION");
		FragmentActivity actividad = arrancar();
		abrir(actividad, new Fra_Carrito());
		lineas(actividad);
		// The code cannot be stored because there is no USUARIOS row for this email, so the
		// purchase is refused and no code is kept locally.
		assertEquals("Imposible actualizar codigo", comprar(actividad));
		assertEquals("", SettingsHelper.getGloVisaNet(app));

		servidor.Servidor.conexionLR().createStatement().executeUpdate("INSERT INTO USUARIOS (Email, Nombre, Contraseña, Tipo)"
				+ " VALUES ('nueva@correo.example', 'Nueva Cuenta', 'nueva123', 'CONECTION')");
		// Once the row exists, the retry registers a code, and the same value ends up locally and
		// in USUARIOS.
		assertEquals("Debe registrar una tarjeta", comprar(actividad));
		try (ResultSet fila = servidor.Servidor.conexionLR().createStatement()
				.executeQuery("SELECT VisaNet FROM USUARIOS WHERE Email = 'nueva@correo.example'")) {
			fila.next();
			assertEquals(SettingsHelper.getGloVisaNet(app), fila.getString(1));
		}
		esperarTareas();
	}

	@Test
	public void limiteDiarioDosTelefonosYQ8000() throws Exception {
		FragmentActivity actividad = arrancar();
		SettingsHelper.saveGloCodUsuario(app, "cliente@correo.example");
		SettingsHelper.saveGloVisaNet(app, "5001");
		// {resultado, líneas del carrito...}: cada rechazo por una sola razón; el pedido de hace 5 días no cuenta
		String[][] sinPedidoHoy = {
				{"tarjetas", "101·2·21", "201·3·22"},	// 2 teléfonos, Q3445: los accesorios (22) no son teléfonos
				{LIMITE, "104·3·21"},					// 3 teléfonos, Q2697
				{LIMITE, "103·2·21"}};					// 2 teléfonos, Q9198
		// hoy ya pidió Q5000: un teléfono y cuatro accesorios
		String[][] conPedidoHoy = {
				{"tarjetas", "101·1·21", "201·3·22"},	// 2 teléfonos, Q6946
				{LIMITE, "104·2·21"},					// 3 teléfonos, Q6798
				{LIMITE, "101·1·21", "202·5·22"}};		// 2 teléfonos, Q8244
		// Both groups use the same user. Order 9002 is inserted between them, and the break after
		// the second group stops it from being inserted twice.
		for (String[][] casos : new String[][][]{sinPedidoHoy, conPedidoHoy}) {
			for (String[] caso : casos) {
				// Empties the cart by deleting each saved line through its CodigoCombo key before
				// the next case's lines are saved.
				for (String linea : SettingsHelper.getListaProductosCarrito(app)) {
					SettingsHelper.deleteListaCarrito(app, SettingsHelper.CodigoCombo(linea));
				}
				for (int i = 1; i < caso.length; i++) SettingsHelper.saveListaCarrito(app, caso[i]);
				// A new Fra_Carrito is opened for every case so that it loads the freshly saved
				// lines.
				abrir(actividad, new Fra_Carrito());
				lineas(actividad);
				// The joined case is the failure message, so a failure names the cart that broke.
				assertEquals(String.join(" ", caso), caso[0], comprar(actividad));
				// Closing the card list stops tarjetas() from finding it again in the next case
				// before that case's result appears.
				if (tarjetas() != null) tarjetas().dismiss();
			}
			if (casos == conPedidoHoy) break;
			try (Statement st = servidor.Servidor.conexionLR().createStatement()) {
				// Q5000 and one phone already today. For example, "104·2·21" then makes 1 + 2 = 3
				// phones and is refused, even though 5,000 + 2 × 899 = Q6,798 is under Q8000.
				st.execute("INSERT INTO PEDIDOS (IdPedido, Usuario, Monto) VALUES ('9002', 'cliente@correo.example', 5000)");
				st.execute("INSERT INTO PEDIDOS_DET (IdPedido, CodProducto, Cantidad, Categoria) VALUES ('9002', 101, 1, 21), ('9002', 201, 4, 22)");
			}
		}
		esperarTareas();
	}
}
