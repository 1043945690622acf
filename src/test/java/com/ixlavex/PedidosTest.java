/*
 * Checks the customer's order history end to end against the local servers, using the launch, wait
 * and view-text helpers of PruebaBase. A saved session opens the account screen and then the
 * orders list. The test then checks the default period, switches to a single year and searches by
 * order number. Last, it opens one order's detail, checks its lines and total, and checks that the
 * total stays the same when the detail is shown again from the back stack.
 */
package com.ixlavex;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PedidosTest extends PruebaBase {

	/** Los textos de cada fila de la lista, como los da su adaptador. */
	private static String filas(ListView lista) {
		// One block per adapter row, each row's visible texts one per line followed by "--", e.g.
		// "1001\nQ1,797.00\n...--\n".
		StringBuilder sb = new StringBuilder();
		// Returns an empty string while no adapter is set, so the helper can be polled inside
		// esperar before the list has loaded.
		if (lista.getAdapter() == null) return "";
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			// Each row view is built by the adapter with no recycled view, so rows that are not on
			// screen are read too.
			sb.append(textos(lista.getAdapter().getView(i, null, lista))).append("--\n");
		}
		return sb.toString();
	}

	@Test
	public void misPedidosFiltraBuscaYMuestraElDetalle() throws Exception {
		// User, login type and cart are saved before arrancar, so the app finds them from its
		// first screen on.
		SettingsHelper.saveGloCodUsuario(app, "cliente@correo.example");
		SettingsHelper.saveGloTipoLogin(app, "CONECTION");
		SettingsHelper.saveListaCarrito(app, "201·1·22");
		FragmentActivity actividad = arrancar();
		shadowOf(actividad).clickMenuItem(R.id.menu_micuenta);
		View entrada = fragmentActual(actividad).getView().findViewById(R.id.layuot_Pedidos);
		// The orders entry is reached with a raw touch-up event, with down time and event time
		// both the current uptime, instead of performClick.
		long t = SystemClock.uptimeMillis();
		entrada.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		// Looked up again in the fragment that is current after the touch, not in the account
		// screen.
		ListView lista = fragmentActual(actividad).getView().findViewById(R.id.lst);

		// Por omisión, los últimos 6 meses: 1001 (hace 5 días) y 1002 (hace 90), no 1003 (hace 400)
		esperar(() -> lista.getAdapter() != null);
		String pedidos = filas(lista);
		// The newest order comes first, and its row holds both the total and the store line.
		assertTrue(pedidos, pedidos.startsWith("1001\n") && pedidos.contains("Q1,797.00\nTienda Zona 10"));
		assertTrue(pedidos, pedidos.contains("1002\n") && !pedidos.contains("1003\n"));

		// El filtro por año: el de 1003, al que no pertenece 1001
		Calendar fecha = Calendar.getInstance();
		// Going back 400 days lands one or two calendar years back, depending on the day of the
		// year; e.g. 400 days before early February falls in late December two years earlier.
		fecha.add(Calendar.DAY_OF_MONTH, -400);
		String ano = String.valueOf(fecha.get(Calendar.YEAR));
		tocar(fragmentActual(actividad).getView(), R.id.lblCambiarFiltro);
		RadioGroup opciones = fragmentActual(actividad).getView().findViewById(R.id.radiogroupUni);
		for (int i = 0; i < opciones.getChildCount(); i++) {
			// textos ends every text with a newline, so the year is compared with "\n" appended.
			if (textos(opciones.getChildAt(i)).equals(ano + "\n")) opciones.getChildAt(i).performClick();
		}
		tocar(fragmentActual(actividad).getView(), R.id.btnAplicar);
		// Fetched again after Aplicar, since the filter screen gives way to the list again.
		View vista = fragmentActual(actividad).getView();
		assertEquals(ano, textos(vista.findViewById(R.id.lblFiltro)).trim());
		ListView lista2 = vista.findViewById(R.id.lst);
		esperar(() -> filas(lista2).contains("1003\n"));
		assertTrue(!filas(lista2).contains("1001\n"));

		// Búsqueda por número de pedido
		EditText buscar = vista.findViewById(R.id.txtBusc);
		buscar.setText("1001");
		// The search runs on the editor action, so only setting the text would not refresh the
		// list.
		buscar.onEditorAction(EditorInfo.IME_ACTION_GO);
		esperar(() -> filas(lista2).startsWith("1001\n"));
		assertEquals(1, lista2.getAdapter().getCount());

		// "Ver": las líneas del pedido y su total
		lista2.getAdapter().getView(0, null, lista2).findViewById(R.id.btnVerPedido).performClick();
		// Flushes the transaction the click queued, so the detail fragment is current before the
		// instanceof check.
		actividad.getSupportFragmentManager().executePendingTransactions();
		assertTrue(fragmentActual(actividad) instanceof Fra_MisPedidosDet);
		View detalle = fragmentActual(actividad).getView();
		ListView lineas = detalle.findViewById(R.id.lstProductos);
		esperar(() -> lineas.getAdapter() != null);
		String texto = filas(lineas);
		assertTrue(texto, texto.contains("Teléfono Nova X1\nQ1,499.00\n1\n"));
		assertTrue(texto, texto.contains("Cargador rápido USB-C\nQ149.00\n2\n"));
		assertEquals("Pedido: 1001", textos(detalle.findViewById(R.id.lblNombreTitulo)).trim());
		assertEquals("Q1,797.00", ((Fra_MisPedidosDet) fragmentActual(actividad)).lblPrecio.getText().toString());
		// Cuenta las líneas del pedido, no las del carrito
		assertEquals("Total (2 productos): ", ((Fra_MisPedidosDet) fragmentActual(actividad)).lblDescripcion.getText().toString());

		// Al volver al detalle el total no se suma otra vez
		abrir(actividad, new Fragment());
		actividad.getSupportFragmentManager().popBackStackImmediate();
		Fra_MisPedidosDet otraVez = (Fra_MisPedidosDet) fragmentActual(actividad);
		esperar(() -> ((ListView) otraVez.getView().findViewById(R.id.lstProductos)).getAdapter() != null);
		assertEquals("Q1,797.00", otraVez.lblPrecio.getText().toString());
	}
}
