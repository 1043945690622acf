/*
 * Stand-in for the Google Maps renderer (play-services-maps), not a rebuild of it: only the
 * members Fra_Mapa calls, plus getMarcadores() to read the markers back. It draws no tiles:
 * a plain view with the markers (a dot and the title) around the camera target.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

	private final List<Marker> marcadores = new ArrayList<Marker>();
	private CameraPosition camara = new CameraPosition(new LatLng(0, 0), 2);
	private View vista;

	GoogleMap() {
	}

	void setVista(View vista) {
		this.vista = vista;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getPosition(), options.getTitle(), options.getSnippet());
		marcadores.add(marker);
		redibujar();
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		camara = new CameraPosition(update.target, update.zoom);
		redibujar();
	}

	public CameraPosition getCameraPosition() {
		return camara;
	}

	/** Stand-in only: the markers added so far, in order. */
	public List<Marker> getMarcadores() {
		return Collections.unmodifiableList(new ArrayList<Marker>(marcadores));
	}

	private void redibujar() {
		if (vista != null) {
			vista.invalidate();
		}
	}
}
