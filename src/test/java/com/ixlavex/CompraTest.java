/*
 * Robolectric tests of the Fra_Compra checkout screen, reached through abrirCompra, and of the
 * error that BaseDatosHelper writes to SettingsHelper. The main test picks a store and sends three
 * payments through servidor.Servidor.manejadorPago: one refused, one answered with non-JSON and
 * one approved. It then checks the PEDIDOS and PEDIDOS_DET rows, the emptied cart and the
 * confirmation email. A second test checks the form's validation messages, and the last runs
 * failing and succeeding queries through both EJECUTAR_COMANDO methods.
 */
package com.ixlavex;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.sql.ResultSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CompraTest extends PruebaBase {

	/**
	 * The text the store field holds after the first store in the list is picked.
	 */
	private static final String TIENDA = "Tienda Zona 1-6a. Avenida 9-20, Zona 1";

	/** El último aviso abierto (el "Espere" no cuenta), o null. */
	private static AlertDialog aviso() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Closed dialogs and the progress dialog are skipped, so only a visible message or list
		// counts.
		return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
	}

	/** Llega a la compra como un cliente con tarjeta: su sesión, el carrito, "Comprar" y su tarjeta. */
	private Fra_Compra abrirCompra(FragmentActivity actividad) throws Exception {
		SettingsHelper.saveGloCodUsuario(app, "cliente@correo.example");
		SettingsHelper.saveGloNomUsuario(app, "Carlos Pérez");
		SettingsHelper.saveGloTelefono(app, "55551234");
		SettingsHelper.saveGloTipoLogin(app, "CONECTION");
		// With a stored VisaNet code, Comprar opens the card list instead of asking for a card to
		// be registered.
		SettingsHelper.saveGloVisaNet(app, "5001");
		Fra_Carrito carrito = abrir(actividad, new Fra_Carrito());
		final ListView lineas = (ListView) carrito.getView().findViewById(R.id.lstProductos);
		esperar(() -> lineas.getAdapter() != null);
		tocar(carrito.getView(), R.id.btnComprar);
		esperar(() -> aviso() != null);
		// Picking the first card opens Fra_Compra.
		Shadows.shadowOf(aviso()).clickOnItem(0);
		final Fra_Compra compra = (Fra_Compra) fragmentActual(actividad);
		esperar(() -> !compra.wnIP.isEmpty());
		return compra;
	}

	private static String problema(View vista) {
		// Fails unless the problem panel is visible before its text is read.
		assertEquals(View.VISIBLE, vista.findViewById(R.id.layoutProblema).getVisibility());
		return ((TextView) vista.findViewById(R.id.lblProblema)).getText().toString();
	}

	/** Las filas de la consulta en la base de LR, columnas separadas por "|". */
	private static String filas(String sql) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (ResultSet rs = servidor.Servidor.conexionLR().createStatement().executeQuery(sql)) {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				// Columns are joined by "|" and each row ends in "\n", so a single count reads
				// "0\n".
				for (int i = 1; i <= n; i++) sb.append(rs.getString(i)).append(i < n ? "|" : "\n");
			}
		}
		return sb.toString();
	}

	@Test
	public void compraEligeTiendaPagaYRegistraPedido() throws Exception {
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		SettingsHelper.saveListaCarrito(app, "101·1·21");
		SettingsHelper.saveListaCarrito(app, "201·2·22");
		FragmentActivity actividad = arrancar();
		View vista = abrirCompra(actividad).getView();
		assertEquals("Q1,797.00", ((TextView) vista.findViewById(R.id.lblTotal)).getText().toString());
		tocar(vista, R.id.btnContinuar);
		// With only the store missing, the form shows that one message, ending in "\n".
		assertEquals("Seleccione la tienda donde desea recoger su pedido\n", problema(vista));

		tocar(vista, R.id.txtTienda);
		final ListView tiendas = (ListView) fragmentActual(actividad).getView().findViewById(R.id.lstUbicaciones);
		esperar(() -> tiendas.getAdapter() != null && tiendas.getAdapter().getCount() > 0);
		// Clicking the first store returns to the purchase screen with its address filled in.
		tiendas.performItemClick(tiendas.getAdapter().getView(0, null, tiendas), 0, 0);
		vista = fragmentActual(actividad).getView();
		assertEquals(TIENDA, ((TextView) vista.findViewById(R.id.txtTienda)).getText().toString());

		// el VisaNet de reemplazo no paga: el pedido 1004 no se guarda
		tocar(vista, R.id.btnContinuar);
		esperar(() -> aviso() != null);
		assertEquals("Error: Pago no autorizado", Shadows.shadowOf(aviso()).getMessage().toString());
		aviso().dismiss();
		// Each attempt takes the next order number: the refused one is 1004, the non-JSON one 1005
		// and the approved one 1006.
		assertEquals("0\n", filas("SELECT COUNT(*) FROM PEDIDOS WHERE IdPedido = '1004'"));

		// una respuesta que no es JSON también avisa y libera el botón (el pedido 1005 tampoco se guarda)
		servidor.Servidor.manejadorPago = json -> "Servicio no disponible";
		tocar(vista, R.id.btnContinuar); // el botón sale del estado de error
		tocar(vista, R.id.btnContinuar);
		esperar(() -> aviso() != null);
		assertEquals("Error, vuelva a intentarlo.", Shadows.shadowOf(aviso()).getMessage().toString());
		aviso().dismiss();

		final String[] pago = new String[1];
		// Records the JSON sent to the payment service and approves it with the authorisation
		// "AUT-7788".
		servidor.Servidor.manejadorPago = json -> {
			pago[0] = json;
			return "{\"Respuesta\":\"1\",\"Mensaje\":\"AUT-7788\"}";
		};
		tocar(vista, R.id.btnContinuar); // el botón sale del estado de error
		tocar(vista, R.id.btnContinuar);
		esperar(() -> actividad.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		DialogFragment registrado = (DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag("dialog");
		assertEquals("Pedido 1006 registrado", ((TextView) registrado.getDialog().findViewById(R.id.lblTitulo)).getText().toString());
		// The request carries the stored VisaNet code and a total with a thousands separator,
		// while PEDIDOS keeps Monto as 1797.00.
		assertTrue(pago[0], pago[0].contains("\"idCliente\":\"5001\"") && pago[0].contains("\"metodoPago\":1")
				&& pago[0].contains("\"precioTotal\":\"1,797.00\""));
		assertEquals("cliente@correo.example|1797.00|" + TIENDA + "|55551234|AUT-7788\n",
				filas("SELECT Usuario, Monto, Sucursal, Telefono, Respuesta FROM PEDIDOS WHERE IdPedido = '1006'"));
		// One detail row per cart line, in cart order, holding code, quantity and category.
		assertEquals("101|1|21\n201|2|22\n", filas("SELECT CodProducto, Cantidad, Categoria FROM PEDIDOS_DET WHERE IdPedido = '1006' ORDER BY id"));
		// A registered order empties the cart.
		assertTrue(SettingsHelper.getListaProductosCarrito(app).isEmpty());
		esperarTareas();
		String correo = correos();
		assertTrue(correo, correo.contains("Para: cliente@correo.example\nAsunto: Pedido 1006 registrado"));
	}

	@Test
	public void compraValidaCorreoTelefonoYTienda() throws Exception {
		SettingsHelper.saveListaCarrito(app, "104·1·21");
		FragmentActivity actividad = arrancar();
		View vista = abrirCompra(actividad).getView();
		// With email and phone cleared and no store chosen, all three messages appear in field
		// order.
		escribir(vista, R.id.txtEmail, "");
		escribir(vista, R.id.txtTelefono, "");
		tocar(vista, R.id.btnContinuar);
		assertEquals("Proporciona tu dirección de e-mail\nProporciona un número de teléfono para que podamos contactarlo\n"
				+ "Seleccione la tienda donde desea recoger su pedido\n", problema(vista));

		escribir(vista, R.id.txtEmail, "cliente@correo.example");
		escribir(vista, R.id.txtTelefono, "5555-1234");
		escribir(vista, R.id.txtTienda, TIENDA);
		tocar(vista, R.id.btnContinuar);
		// The dash in the phone number is the only problem left, and the screen stays on
		// Fra_Compra.
		assertEquals("Proporciona un número de teléfono valido, no debe contener guiones (-) ni espacios en blanco\n", problema(vista));
		assertTrue(fragmentActual(actividad) instanceof Fra_Compra);
		esperarTareas();
	}

	@Test
	public void baseDatosGuardaElErrorYLoLimpia() throws Exception {
		BaseDatosHelper bd = new BaseDatosHelper(app);
		// A failing query returns null and leaves the database error, naming the missing table, in
		// GloERROR.
		assertNull(bd.EJECUTAR_COMANDO_SWeb_LR("SELECT Nombre AS campo0 FROM NO_EXISTE", 1, "CONSULTAR_INFO"));
		String error = SettingsHelper.getGloERROR(app);
		assertTrue(error, error.contains("NO_EXISTE"));
		assertEquals(3, bd.EJECUTAR_COMANDO_SWeb_LR("SELECT Nombre AS campo0 FROM CATEGORIAS", 1, "CONSULTAR_INFO").getPropertyCount());
		// A successful call resets GloERROR to the empty string.
		assertEquals("", SettingsHelper.getGloERROR(app));

		assertNull(bd.EJECUTAR_COMANDO_SWeb("UPDATE tabla_que_falta SET x = 1", 2, "CONSULTAR_INFO"));
		error = SettingsHelper.getGloERROR(app);
		assertTrue(error, error.contains("tabla_que_falta"));
		// sin servidor que conteste, el error tampoco queda vacío
		SettingsHelper.saveIP(app, "127.0.0.2");
		assertNull(bd.EJECUTAR_COMANDO_SWeb("SELECT 1 AS campo0", 1, "CONSULTAR_INFO"));
		assertTrue(SettingsHelper.getGloERROR(app).length() > 0);
	}
}
