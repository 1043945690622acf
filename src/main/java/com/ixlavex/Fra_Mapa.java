/*
 * Shows the stores saved by the locations screen as markers on a Google map and reports the screen
 * to Analytics. onCreate loads the list, using an empty one if nothing is saved, and asks the map
 * fragment for the map asynchronously. onMapReady then adds a marker for each store whose
 * coordinates parse, titled with the subtitle's text before the first "·" and with the address as
 * snippet. Finally it centres the camera on the first store that got a marker.
 */
package com.ixlavex;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class Fra_Mapa extends FragmentActivity implements OnMapReadyCallback {

	GoogleMap mapa;
	BaseDatosHelper miBBDDHelper;
	// Tiendas guardadas por Fra_Ubicaciones: titulo palabras, subtitulo nombre·imagen,
	// fecha direccion, id latitud, terminal longitud
	ArrayList<DatosLista> listaTiendas;

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(getApplicationContext()).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getApplicationContext()).reportActivityStop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fra_mapa);

		Tracker t = ((Myapp) getApplication()).getTracker(Myapp.TrackerName.APP_TRACKER);
		t.setScreenName("Mapa");
		t.send(new HitBuilders.AppViewBuilder().build());

		miBBDDHelper = new BaseDatosHelper(getApplicationContext());
		listaTiendas = SettingsHelper.getParametroListMapa(getApplicationContext());
		// Sin nada guardado la lista viene nula
		if (listaTiendas == null) listaTiendas = new ArrayList<DatosLista>();

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// listaTiendas is filled before this call because onMapReady reads it.
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mapa = googleMap;
		LatLng primera = null;

		for (int i = 0; i < listaTiendas.size(); i++) {
			DatosLista tienda = listaTiendas.get(i);
			try {
				// Las coordenadas se leen sin comas, como en Fra_Ubicaciones
				LatLng posicion = new LatLng(Double.parseDouble(tienda.getId().replace(",", "")),
						Double.parseDouble(tienda.getTerminal().replace(",", "")));
				mapa.addMarker(new MarkerOptions()
						.position(posicion)
						.title(miBBDDHelper.CodigoCombo(tienda.getSubtitulo()))
						.snippet(tienda.getFecha()));
				if (primera == null) primera = posicion;
			} catch (NumberFormatException e) {
				Log.e("Error-- > ", "TIENDA: " + tienda.getSubtitulo() + "  ERROR: " + e.toString());
			}
		}

		// La camara sobre la primera tienda
		if (primera != null) {
			// Zoom is 15 when the list holds exactly one store and 11 otherwise. The count covers
			// the whole list, including stores skipped for bad coordinates.
			mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(primera, listaTiendas.size() == 1 ? 15 : 11));
		}
	}
}
