/*
 * Lists the videos saved by the offers screen and opens the chosen one's link. Each saved entry is
 * "Descripcion·Link". Cargar_Videos shows the part before the first "·" in a plain list. A click
 * takes the part after it from the same position in listVideos and passes it to an ACTION_VIEW
 * intent. findViewById runs first because it creates the helper that Cargar_Videos uses.
 */
package com.ixlavex;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class Fra_Ofertas2 extends FragmentActivity {

	ListView lstVideos;
	TextView lblSinVideos;
	BaseDatosHelper miBBDDHelper;

	// "Descripcion·Link" guardados por Fra_Ofertas1
	ArrayList<String> listVideos;
	ArrayList<String> listDescripcion;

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
		setContentView(R.layout.fra_ofertas2);

		Tracker t = ((Myapp) getApplication()).getTracker(Myapp.TrackerName.APP_TRACKER);
		t.setScreenName("Videos");
		t.send(new HitBuilders.AppViewBuilder().build());

		findViewById();
		Cargar_Videos();

		// CLICK EN UN VIDEO: SE ABRE SU LINK
		lstVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Adapter positions match listVideos because listDescripcion is built from it in
				// the same order.
				String link = miBBDDHelper.DescripcionCombo(listVideos.get(position));
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					// When no installed app handles the link, startActivity throws; this shows a
					// short Toast instead of letting the screen crash.
					Toast.makeText(Fra_Ofertas2.this, "No hay una aplicación para ver el video.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void findViewById() {
		miBBDDHelper = new BaseDatosHelper(getApplicationContext());
		lstVideos = (ListView) findViewById(R.id.lstVideos);
		lblSinVideos = (TextView) findViewById(R.id.lblSinVideos);
	}

	private void Cargar_Videos() {
		listVideos = SettingsHelper.getListaVideos(getApplicationContext());
		listDescripcion = new ArrayList<String>();
		for (int i = 0; i < listVideos.size(); i++) {
			listDescripcion.add(miBBDDHelper.CodigoCombo(listVideos.get(i)));
		}
		// With no saved videos, lblSinVideos is shown in place of the empty list.
		lstVideos.setEmptyView(lblSinVideos);
		lstVideos.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listDescripcion));
	}
}
