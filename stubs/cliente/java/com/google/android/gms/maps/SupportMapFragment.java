/*
 * Stand-in for the Google Maps renderer (play-services-maps), not a rebuild of it: only the
 * members Fra_Mapa calls, plus getMarcadores() to read the markers back. It draws no tiles:
 * a plain view with the markers (a dot and the title) around the camera target.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

	private GoogleMap mapa;
	private final List<OnMapReadyCallback> pendientes = new ArrayList<OnMapReadyCallback>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mapa == null) {
			mapa = new GoogleMap();
		}
		VistaMapa vista = new VistaMapa(inflater.getContext(), mapa);
		mapa.setVista(vista);
		return vista;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		List<OnMapReadyCallback> lista = new ArrayList<OnMapReadyCallback>(pendientes);
		pendientes.clear();
		for (OnMapReadyCallback callback : lista) {
			callback.onMapReady(mapa);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mapa != null) {
			mapa.setVista(null);
		}
	}

	/** Answers at once when the map view exists, otherwise as soon as it is created. */
	public void getMapAsync(OnMapReadyCallback callback) {
		if (mapa != null && getView() != null) {
			callback.onMapReady(mapa);
		} else {
			pendientes.add(callback);
		}
	}
}
