/*
 * Stand-in for the Google Maps renderer (play-services-maps), not a rebuild of it: only the
 * members Fra_Mapa calls, plus getMarcadores() to read the markers back. It draws no tiles:
 * a plain view with the markers (a dot and the title) around the camera target.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
