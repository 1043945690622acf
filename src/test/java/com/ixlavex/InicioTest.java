/*
 * Exercises the start screen, covering the waiting dialog during a rotation, the category grid,
 * the cart badge, each menu entry and the path from a category to its products and a product
 * detail. rejilla and tocarFila wrap waiting on a grid and tapping one of its rows. The first test
 * points the server address at a silent local socket and then restores it before the normal
 * checks.
 */
package com.ixlavex;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class InicioTest extends PruebaBase {

	/**
	 * Looks the grid up in whichever fragment is current and returns once its adapter exists and
	 * holds at least one item.
	 */
	private GridView rejilla(FragmentActivity actividad, int id) throws Exception {
		final GridView rejilla = (GridView) fragmentActual(actividad).getView().findViewById(id);
		esperar(() -> rejilla.getAdapter() != null && rejilla.getAdapter().getCount() > 0);
		return rejilla;
	}

	private static void tocarFila(GridView rejilla, int pos) {
		rejilla.performItemClick(rejilla.getAdapter().getView(pos, null, rejilla), pos, rejilla.getAdapter().getItemId(pos));
	}

	@Test
	public void inicioMuestraCategoriasCarritoYSecciones() throws Exception {
		// Al girar mientras se cargan las categorías (un servidor que acepta y no responde), el diálogo de espera se cierra
		try (ServerSocket lento = new ServerSocket(0)) {
			SettingsHelper.saveIP(app, "127.0.0.1:" + lento.getLocalPort());
			ActivityController<Bienvenida> giro = Robolectric.buildActivity(Bienvenida.class,
					app.getPackageManager().getLaunchIntentForPackage("com.ixlavex")).setup();
			Dialog espera = ShadowDialog.getLatestDialog();
			assertTrue(espera.isShowing());
			// recreate destroys and rebuilds the activity; the waiting dialog of the first
			// instance must end up dismissed instead of left showing.
			giro.recreate();
			assertFalse(espera.isShowing());
		}
		// After the socket closes, pending tasks are drained and the address is set back so the
		// rest of the test reaches the normal server.
		esperarTareas();
		SettingsHelper.saveIP(app, "127.0.0.1");

		// One preset cart entry makes the badge read 1 right after start.
		SettingsHelper.saveListaCarrito(app, "201·1·22");
		FragmentActivity actividad = arrancar();
		GridView categorias = rejilla(actividad, R.id.gridview);
		assertEquals(3, categorias.getAdapter().getCount());
		String[] nombres = {"Teléfonos", "Accesorios", "Tablets"};
		for (int i = 0; i < 3; i++) {
			assertEquals(nombres[i], ((DatosListaImagen) categorias.getAdapter().getItem(i)).getDescripcion());
		}
		ShadowActivity sombra = Shadows.shadowOf(actividad);
		assertEquals("1", texto(actividad, R.id.lblCantCarrito));

		// Menu ids and expected fragment classes are paired by index.
		int[] menus = {R.id.menu_buscar, R.id.menu_ofertas, R.id.menu_ubicaciones, R.id.menu_contactanos};
		Class<?>[] pantallas = {Fra_Productos_Buscar.class, Fra_Ofertas1.class, Fra_Ubicaciones.class, Fra_Contactanos.class};
		for (int i = 0; i < menus.length; i++) {
			sombra.clickMenuItem(menus[i]);
			assertEquals(pantallas[i], fragmentActual(actividad).getClass());
		}
		((View) actividad.findViewById(R.id.lblCantCarrito).getParent()).performClick();
		assertTrue(fragmentActual(actividad) instanceof Fra_Carrito);
		sombra.clickMenuItem(R.id.menu_categorias);
		assertTrue(fragmentActual(actividad) instanceof Fra_Categorias1);
		sombra.clickMenuItem(R.id.menu_micuenta);
		// Mi cuenta starts the Login1 activity instead of replacing the fragment.
		assertEquals(Login1.class.getName(), sombra.getNextStartedActivity().getComponent().getClassName());
		esperarTareas();
	}

	@Test
	public void categoriaAbreSusProductos() throws Exception {
		FragmentActivity actividad = arrancar();
		tocarFila(rejilla(actividad, R.id.gridview), 1);
		// Position 1 is Accesorios, stored as category 22 in the search string.
		assertEquals("CATEGORIA·22", SettingsHelper.getGloCadenaBuscar(app));
		GridView productos = rejilla(actividad, R.id.gridView2);
		assertTrue(fragmentActual(actividad) instanceof Fra_Productos);
		// The product adapter holds plain names, so getItem returns the String itself.
		assertEquals("Cargador rápido USB-C", productos.getAdapter().getItem(2));
	}

	@Test
	public void productosDeCategoriaAbrenDetalle() throws Exception {
		FragmentActivity actividad = arrancar();
		SettingsHelper.saveGloCadenaBuscar(app, "CATEGORIA·21");
		Fra_Productos lista = abrir(actividad, new Fra_Productos());
		GridView productos = rejilla(actividad, R.id.gridView2);
		assertEquals("4 Resultados", ((TextView) lista.getView().findViewById(R.id.lblResultado)).getText().toString());
		assertEquals("Teléfono Nova X1", productos.getAdapter().getItem(2));
		tocarFila(productos, 2);
		ProductDetailFragment detalle = (ProductDetailFragment) fragmentActual(actividad);
		esperarTareas();
		String pantalla = textos(detalle.getView());
		assertTrue(pantalla, pantalla.contains("Teléfono Nova X1"));
		// Opening a detail also stores the product's category, 21 for the phones.
		assertEquals("21", SettingsHelper.getGloCategoria(app));
	}
}
