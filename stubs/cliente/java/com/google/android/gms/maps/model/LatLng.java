/*
 * Stand-in for the Google Maps renderer (play-services-maps), not a rebuild of it: only the
 * members Fra_Mapa calls, plus getMarcadores() to read the markers back. It draws no tiles:
 * a plain view with the markers (a dot and the title) around the camera target.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
