/*
 * Stand-in for the Google Maps renderer (play-services-maps), not a rebuild of it: only the
 * members Fra_Mapa calls, plus getMarcadores() to read the markers back. It draws no tiles:
 * a plain view with the markers (a dot and the title) around the camera target.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng position;
	private final String title;
	private final String snippet;

	public Marker(LatLng position, String title, String snippet) {
		this.position = position;
		this.title = title;
		this.snippet = snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
