/*
 * Tests the stores screen reached from the menu, with location permission granted and a fixed last
 * known GPS position. The list is checked for sorting by distance and for the nearest-7,
 * nearest-20 and all options. Leaving the filter without applying must keep the rows, label and
 * map-button count. The tests also check search by keywords or name, that the launched map has one
 * marker per shown store, how duplicate rows are shown, and that an unreachable address does not
 * break search or the map button.
 */
package com.ixlavex;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UbicacionesTest extends PruebaBase {

	/**
	 * Set by abrirTiendas or by a test directly; every other helper reads it, so one of those must
	 * run first.
	 */
	private FragmentActivity actividad;

	/** Permiso y ubicación a 850 m al este de la tienda de la zona 1; abre "Ubicaciones" del menú y espera la lista. */
	private ListView abrirTiendas() throws Exception {
		// Permission and location are set before arrancar, so the stores screen can read them when
		// it opens.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location aqui = new Location(LocationManager.GPS_PROVIDER);
		aqui.setLatitude(14.6407);
		aqui.setLongitude(-90.5054);
		shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);
		actividad = arrancar();
		shadowOf(actividad).clickMenuItem(R.id.menu_ubicaciones);
		return lista();
	}

	private ListView lista() throws Exception {
		// Looked up in whatever fragment is current, then polled until its adapter is set.
		final ListView lista = (ListView) fragmentActual(actividad).getView().findViewById(R.id.lstUbicaciones);
		esperar(() -> lista.getAdapter() != null);
		return lista;
	}

	/** Cada fila: "nombre | km". */
	private static List<String> filas(ListView lista) {
		List<String> filas = new ArrayList<String>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			// t[0] is the store name and t[2] the distance text; t[1], the address, is left out,
			// e.g. rows read "Tienda Zona 4 | 2 km".
			String[] t = textos(lista.getAdapter().getView(i, null, lista)).split("\n");
			filas.add(t[0] + " | " + t[2]);
		}
		return filas;
	}

	private void buscar(final ListView lista, String texto, final int cuantas) throws Exception {
		// Only the text is written; the wait below relies on the list refiltering as the text
		// changes.
		escribir(fragmentActual(actividad).getView(), R.id.txtBusc, texto);
		esperar(() -> lista.getAdapter().getCount() == cuantas);
	}

	private ListView cambiarCantidad(String opcion) throws Exception {
		tocar(fragmentActual(actividad).getView(), R.id.lblCambiarFiltro);
		View filtro = fragmentActual(actividad).getView();
		RadioGroup grupo = (RadioGroup) filtro.findViewById(R.id.radiogroupUni);
		for (int i = 0; i < grupo.getChildCount(); i++) {
			RadioButton boton = (RadioButton) grupo.getChildAt(i);
			// An option is matched by its exact label, such as "Todas"; no match leaves the
			// selection unchanged.
			if (boton.getText().toString().equals(opcion)) boton.performClick();
		}
		tocar(filtro, R.id.btnAplicar);
		// lista() fetches the list again, since applying shows the list fragment anew.
		return lista();
	}

	/** "Cambiar filtro" y atrás sin "Aplicar": la misma lista y etiqueta de antes. */
	private void volverSinAplicar(List<String> antes, String etiqueta) throws Exception {
		tocar(fragmentActual(actividad).getView(), R.id.lblCambiarFiltro);
		// Flushes the filter screen transaction before back, so back leaves the filter screen
		// rather than an unfinished transaction.
		actividad.getSupportFragmentManager().executePendingTransactions();
		actividad.onBackPressed();
		assertEquals(antes, filas(lista()));
		assertEquals(etiqueta, texto(actividad, R.id.lblFiltro));
		// The map button counts the rows shown, e.g. "Ver mapa (7)" for the nearest seven.
		assertEquals("Ver mapa (" + antes.size() + ")", texto(actividad, R.id.btnMapa));
	}

	@Test
	public void tiendasCercanasPrimeroConFiltroYCantidad() throws Exception {
		ListView lista = abrirTiendas();
		List<String> siete = filas(lista);
		assertEquals(7, siete.size());
		assertEquals("Tienda Zona 1 | 0 km", siete.get(0));
		assertEquals("Tienda Zona 4 | 2 km", siete.get(1));
		assertEquals("Las 7 más cercanas", texto(actividad, R.id.lblFiltro));
		volverSinAplicar(siete, "Las 7 más cercanas");

		lista = cambiarCantidad("Todas");
		assertEquals("Todas", texto(actividad, R.id.lblFiltro));
		assertEquals(10, lista.getAdapter().getCount());
		// The tenth and farthest row, at 111 km, appears only with "Todas".
		assertEquals("Tienda Xela | 111 km", filas(lista).get(9));
		volverSinAplicar(filas(lista), "Todas");
		// Taken again because going back rebuilt the list view.
		lista = lista();

		buscar(lista, "reforma", 1);
		// "reforma" is not in any store name, so the match comes from the keyword column.
		assertEquals("Tienda Zona 9 | 4 km", filas(lista).get(0));
	}

	@Test
	public void mapaMarcaCadaTiendaMostrada() throws Exception {
		ListView lista = abrirTiendas();
		// The map opens as a separate activity; mapaAbierto builds it from the intent that was
		// started.
		tocar(fragmentActual(actividad).getView(), R.id.btnMapa);
		List<Marker> marcas = mapaAbierto();
		assertEquals(7, marcas.size());
		for (int i = 0; i < 7; i++) assertTrue(filas(lista).get(i).startsWith(marcas.get(i).getTitle() + " | "));
		// The nearest marker differs from here only in longitude: 0.0079° × about 107.7 km per
		// degree at this latitude ≈ 0.85 km, listed as "0 km".
		assertEquals(14.6407, marcas.get(0).getPosition().latitude, 1e-9);
		assertEquals(-90.5133, marcas.get(0).getPosition().longitude, 1e-9);

		// una sola tienda
		lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 1);
		marcas = mapaAbierto();
		assertEquals(1, marcas.size());
		assertEquals("Tienda Zona 4", marcas.get(0).getTitle());
		assertEquals("Vía 5 1-23, Zona 4", marcas.get(0).getSnippet());
	}

	private List<Marker> mapaAbierto() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Fra_Mapa.class.getName(), intent.getComponent().getClassName());
		// Reads the markers through the activity's mapa field after building it from the captured
		// intent.
		return Robolectric.buildActivity(Fra_Mapa.class, intent).setup().get().mapa.getMarcadores();
	}

	@Test
	public void tiendasEnKmSinRepetirNombreEImagen() throws Exception {
		Properties usuario = new Properties();
		usuario.setProperty("user", "ixlavex");
		usuario.setProperty("password", "ixlavex");
		try (Connection c = new org.mariadb.jdbc.Driver().connect("jdbc:mariadb://localhost:3306/conecti1_conection13", usuario);
				Statement st = c.createStatement()) {
			// Written straight to the MariaDB database behind the servers: one row repeating an
			// existing name and image, and one with the same name and a different image.
			st.execute("INSERT INTO abie3_monte (nombre, direccion, latitud, logitud, palabras, ruta_imagen) VALUES"
					+ " ('Tienda Zona 4', 'Repetida', '14.6215', '-90.5151', 'zona 4', 'images/tiendas/tienda.png'),"
					+ " ('Tienda Zona 4', 'Otra imagen', '14.6215', '-90.5151', 'zona 4', 'images/tiendas/otra.png')");
		}
		ListView lista = abrirTiendas();
		// 850 m y 2.3 km, ambas en km y en ese orden; la repetida (nombre·imagen) una vez, la de otra imagen aparte
		List<String> filas = filas(lista);
		// The 850 m and 2.3 km stores are both given in km, in that order. The repeated name and
		// image pair shows once, and the row with the other image shows separately, so seven rows
		// still fit.
		assertEquals("[Tienda Zona 1 | 0 km, Tienda Zona 4 | 2 km, Tienda Zona 4 | 2 km, Tienda Zona 9 | 4 km,"
				+ " Tienda Zona 16 | 4 km, Tienda Zona 10 | 5 km, Tienda Zona 11 | 5 km]", filas.toString());
		assertEquals("Otra imagen", textos(lista.getAdapter().getView(2, null, lista)).split("\n")[1]);

		// 10 seeded stores plus the one with a different image give 11 under the 20 limit.
		assertEquals(11, cambiarCantidad("Las 20 más cercanas").getAdapter().getCount());
	}

	@Test
	public void sinTiendasCargadasBuscarYMapaNoFallan() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		actividad = arrancar();
		esperarTareas();
		// The address changes after startup has finished, so only the stores screen's requests go
		// to it.
		SettingsHelper.saveIP(app, "127.0.0.1:9");
		shadowOf(actividad).clickMenuItem(R.id.menu_ubicaciones);
		esperarTareas();
		escribir(fragmentActual(actividad).getView(), R.id.txtBusc, "zona");
		tocar(fragmentActual(actividad).getView(), R.id.btnMapa);
		// Searching and tapping the map on an empty list leave the stores fragment current.
		assertTrue(fragmentActual(actividad) instanceof Fra_Ubicaciones);
	}

	@Test
	public void tiendasFiltroPorPalabrasONombre() throws Exception {
		ListView lista = abrirTiendas();
		// Matching ignores case and takes any store containing "zona 1", which covers Zona 10, 11,
		// 15 and 16 as well.
		buscar(lista, "ZONA 1", 5);
		assertEquals("[Tienda Zona 1 | 0 km, Tienda Zona 16 | 4 km, Tienda Zona 10 | 5 km, Tienda Zona 11 | 5 km,"
				+ " Tienda Zona 15 | 5 km]", filas(lista).toString());
		buscar(lista, "tienda zona 4", 1);
		// Xela is only in the full list, so searching within the seven shown finds nothing.
		buscar(lista, "xela", 0);
		// Clearing the search brings back all seven nearest, with the closest first again.
		buscar(lista, "", 7);
		assertEquals("Tienda Zona 1 | 0 km", filas(lista).get(0));
	}
}
