/*
 * Stand-in for the Google Maps renderer (play-services-maps), not a rebuild of it: only the
 * members Fra_Mapa calls, plus getMarcadores() to read the markers back. It draws no tiles:
 * a plain view with the markers (a dot and the title) around the camera target.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng position;
	private String title;
	private String snippet;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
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
