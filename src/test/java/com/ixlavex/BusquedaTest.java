/*
 * Robolectric tests of product search and its history. Searches are typed and submitted on the
 * search screen, and the products screen's result label is read. The saved query and the
 * past-search list are then checked through SettingsHelper and the history list. A last search
 * against an unreachable address checks the connection-error toast, and a second test saves seven
 * queries straight through SettingsHelper to check that it keeps five without repeats.
 */
package com.ixlavex;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BusquedaTest extends PruebaBase {

	/** Busca el texto desde Fra_Productos_Buscar y espera la respuesta de Fra_Productos. */
	private String buscar(FragmentActivity actividad, String texto) throws Exception {
		View raiz = fragmentActual(actividad).getView();
		escribir(raiz, R.id.txtBuscar, texto);
		tocar(raiz, R.id.btnBuscar);
		// Submitting must replace the current fragment with Fra_Productos, so the result label is
		// looked up on that new fragment's view.
		assertTrue(fragmentActual(actividad) instanceof Fra_Productos);
		final TextView resultado = (TextView) fragmentActual(actividad).getView().findViewById(R.id.lblResultado);
		esperar(() -> resultado.getVisibility() == View.VISIBLE);
		return resultado.getText().toString();
	}

	private String buscados(FragmentActivity actividad) {
		ListAdapter lista = ((ListView) fragmentActual(actividad).getView().findViewById(R.id.lstBuscados)).getAdapter();
		StringBuilder sb = new StringBuilder();
		// Each item is followed by ';', so two searches read "zzz;nova;" with the newest first.
		for (int i = 0; i < lista.getCount(); i++) sb.append(lista.getItem(i)).append(';');
		return sb.toString();
	}

	@Test
	public void busquedaEncuentraNoEncuentraYRecuerda() throws Exception {
		FragmentActivity actividad = arrancar();
		Shadows.shadowOf(actividad).clickMenuItem(R.id.menu_buscar);
		assertEquals("3 Resultados", buscar(actividad, "nova"));
		assertEquals("BUSCAR·nova", SettingsHelper.getGloCadenaBuscar(app));
		tocar(fragmentActual(actividad).getView(), R.id.txtBusc);
		assertEquals("nova;", buscados(actividad));
		assertEquals("La búsqueda no ha coincidido con ningún producto.", buscar(actividad, "zzz"));
		tocar(fragmentActual(actividad).getView(), R.id.txtBusc);
		assertEquals("zzz;nova;", buscados(actividad));

		// Sin el servicio de la tienda se avisa del error
		SettingsHelper.saveIP(app, "127.0.0.1:9");
		// Port 9 on loopback has no store service behind it. The result label still has to become
		// visible for buscar to return, and only the toast is checked.
		buscar(actividad, "nova");
		assertEquals("Error en la conexión, por favor vuelva a intentarlo.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ultimasCincoBusquedasSinRepetir() {
		// Seven saves: "a" drops out when "f" makes six, and the repeated "c" neither duplicates
		// nor moves, so "b" to "f" stay in order.
		for (String s : new String[] {"a", "b", "c", "d", "e", "f", "c"}) SettingsHelper.saveListaProductosBuscados(app, s);
		assertEquals(Arrays.asList("b", "c", "d", "e", "f"), SettingsHelper.getListaProductosBuscados(app));
	}
}
