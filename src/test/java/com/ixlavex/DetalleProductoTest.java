/*
 * Tests the product detail screen reached from the phone list, covering its texts, comment list
 * and promotion dialog, adding to the cart, and the cart's merge and delete rules kept in
 * settings. detalle saves the search string, opens Fra_Productos, taps a grid position and waits
 * until the detail shows its description, so each test starts from a loaded ProductDetailFragment.
 */
package com.ixlavex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DetalleProductoTest extends PruebaBase {

	/** Abre los teléfonos (21) y toca el producto de la posición dada (103, 102, 101, 104). */
	private ProductDetailFragment detalle(FragmentActivity actividad, int pos) throws Exception {
		// The search string is saved before the list opens, in the same form a category tap stores
		// it.
		SettingsHelper.saveGloCadenaBuscar(app, "CATEGORIA·21");
		final GridView productos = (GridView) abrir(actividad, new Fra_Productos()).getView().findViewById(R.id.gridView2);
		esperar(() -> productos.getAdapter() != null);
		// The item view is built from the adapter so the click carries the view, position and id a
		// real tap would.
		productos.performItemClick(productos.getAdapter().getView(pos, null, productos), pos, productos.getAdapter().getItemId(pos));
		// The tap replaces the current fragment, so the detail is read back from the activity
		// rather than created here.
		ProductDetailFragment detalle = (ProductDetailFragment) fragmentActual(actividad);
		esperar(() -> detalle.lblDescripcion.getText().length() > 0);
		return detalle;
	}

	@Test
	public void detalleMuestraComentariosYPromocion() throws Exception {
		FragmentActivity actividad = arrancar();
		// Position 2 is product 101, the id that appears in the cart entry of the next test, and
		// it has no promotion.
		ProductDetailFragment detalle = detalle(actividad, 2);
		esperarTareas();
		String pantalla = textos(detalle.getView());
		assertTrue(pantalla, pantalla.contains("Teléfono Nova X1") && pantalla.contains("Q1,499.00")
				&& pantalla.contains("Pantalla de 6.1 pulgadas, 128 GB y batería para todo el día.")
				&& pantalla.contains("4.2 de 5 estrellas."));
		ListAdapter comentarios = detalle.lstComentarios.getAdapter();
		StringBuilder titulos = new StringBuilder();
		// Comment titles come from column 2 of each DatosTabla row and must appear in this order.
		for (int i = 0; i < comentarios.getCount(); i++) titulos.append(((DatosTabla) comentarios.getItem(i)).getColumna2()).append(';');
		assertEquals("Lo recomiendo;Cumple;Muy bueno;", titulos.toString());
		assertFalse(detalle.customizeDialog.isShowing());

		// Position 1 opens another detail in the same activity; that product has a promotion, so
		// its dialog must be showing once background tasks end.
		final CustomizeDialog promo = detalle(actividad, 1).customizeDialog;
		esperarTareas();
		assertTrue(promo.isShowing());
		String aviso = textos(promo.getWindow().getDecorView());
		assertTrue(aviso, aviso.contains("Aprovecha!!!") && aviso.contains("Solo hoy: llévate unos audífonos inalámbricos de regalo"));
		promo.okButton.performClick();
		assertFalse(promo.isShowing());
	}

	@Test
	public void agregarAlCarritoCuentaYVaAlCarrito() throws Exception {
		FragmentActivity actividad = arrancar();
		ProductDetailFragment detalle = detalle(actividad, 2);
		esperarTareas();
		// A quantity of 0 is refused with a toast and the cart stays empty.
		escribir(detalle.getView(), R.id.txtCantidad, "0");
		tocar(detalle.getView(), R.id.btnAgregar);
		assertEquals("Cantidad no valida", ShadowToast.getTextOfLatestToast());
		assertEquals(0, SettingsHelper.getListaProductosCarrito(app).size());

		escribir(detalle.getView(), R.id.txtCantidad, "2");
		tocar(detalle.getView(), R.id.btnAgregar);
		// Worked entry: product 101, quantity 2 and category 21 joined by '·'; the badge counts
		// entries, so it reads 1.
		assertEquals(Arrays.asList("101·2·21"), SettingsHelper.getListaProductosCarrito(app));
		assertEquals("1", texto(actividad, R.id.lblCantCarrito));
		// The dialog fragment is added by a pending transaction, which must run before
		// findFragmentByTag can find it.
		actividad.getSupportFragmentManager().executePendingTransactions();
		AlertDialog dialogo = (AlertDialog) ((DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
		assertEquals("Ir al carrito", dialogo.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(() -> fragmentActual(actividad) instanceof Fra_Carrito);
		esperarTareas();
	}

	@Test
	public void carritoSumaBorraYCuenta() {
		BaseDatosHelper ayuda = new BaseDatosHelper(app);
		assertEquals("", ayuda.CantCarrito());
		// The fourth entry repeats product 101, so its quantity 1 + 2 becomes 101·3·21 and the
		// list keeps three entries in first-seen order.
		for (String s : new String[] {"101·1·21", "201·2·22", "301·1·25", "101·2·21"}) SettingsHelper.saveListaCarrito(app, s);
		assertEquals(Arrays.asList("101·3·21", "201·2·22", "301·1·25"), SettingsHelper.getListaProductosCarrito(app));
		// CantCarrito counts entries, not units: it gives 3 here although the quantities add up to
		// 6, and an empty cart gives the empty string rather than 0.
		assertEquals("3", ayuda.CantCarrito());
		// Deletion goes by product id alone, the first '·' field.
		SettingsHelper.deleteListaCarrito(app, "201");
		assertEquals(Arrays.asList("101·3·21", "301·1·25"), SettingsHelper.getListaProductosCarrito(app));
		SettingsHelper.deleteListaCarrito(app, "101");
		SettingsHelper.deleteListaCarrito(app, "301");
		assertEquals("", ayuda.CantCarrito());
	}
}
