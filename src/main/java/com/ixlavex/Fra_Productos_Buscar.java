/*
 * Search screen inside the main activity. A query is sent by the button or the keyboard's search
 * key, or picked from earlier searches. It is then saved and the products screen opens in the
 * content frame. The list shows the saved searches in reverse order of storage. The query is
 * stored in SettingsHelper with the "BUSCAR·" prefix, and Fra_Productos receives no arguments.
 */
package com.ixlavex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class Fra_Productos_Buscar extends Fragment {
	FragmentActivity activity;

	EditText txtBuscar;
	Button btnBuscar;
	ListView lstBuscados;
	TextView lblBuscados;

	// ULTIMAS BUSQUEDAS, LA MAS RECIENTE PRIMERO
	ArrayList<String> listBuscados;

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(activity.getApplicationContext()).reportActivityStart(activity);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(activity.getApplicationContext()).reportActivityStop(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept in a field because onStart and onStop also use the activity for Analytics.
		activity = getActivity();
		Tracker t = ((Myapp) activity.getApplication()).getTracker(Myapp.TrackerName.APP_TRACKER);
		t.setScreenName("Buscar");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fra_productos_buscar, container, false);

		// Set again here so the field is current whenever the view is rebuilt, as when Back
		// returns from the products screen.
		activity = getActivity();
		findViewById(rootView);
		// Reloaded every time the view is created, so a search made before opening the products
		// appears first on return.
		Cargar_Buscados();

		// BOTON BUSCAR
		btnBuscar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Buscar(txtBuscar.getText().toString());
			}
		});

		// TECLA BUSCAR DEL TECLADO
		txtBuscar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed; other actions return false and keep their
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Buscar(txtBuscar.getText().toString());
					return true;
				}
				return false;
			}
		});

		// CLICK EN UNA BUSQUEDA ANTERIOR
		lstBuscados.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen text is also put back in the box, so it stays visible after the
				// search.
				txtBuscar.setText(listBuscados.get(position));
				Buscar(listBuscados.get(position));
			}
		});

		return rootView;
	}

	private void findViewById(View view) {
		txtBuscar = (EditText) view.findViewById(R.id.txtBuscar);
		btnBuscar = (Button) view.findViewById(R.id.btnBuscar);
		lstBuscados = (ListView) view.findViewById(R.id.lstBuscados);
		lblBuscados = (TextView) view.findViewById(R.id.lblBuscados);
	}

	// LLENA LA LISTA CON LAS ULTIMAS BUSQUEDAS GUARDADAS
	private void Cargar_Buscados() {
		ArrayList<String> guardados = SettingsHelper.getListaProductosBuscados(activity.getApplicationContext());
		listBuscados = new ArrayList<String>();
		// Reading from the end puts the last stored search first; for example, stored a, b, c is
		// shown as c, b, a.
		for (int i = guardados.size() - 1; i >= 0; i--) {
			listBuscados.add(guardados.get(i));
		}
		// INVISIBLE hides the heading when there are no searches but keeps its space in the
		// layout.
		lblBuscados.setVisibility(listBuscados.size() > 0 ? View.VISIBLE : View.INVISIBLE);
		lstBuscados.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, listBuscados));
	}

	// GUARDA LA BUSQUEDA Y ABRE LOS PRODUCTOS QUE COINCIDEN
	private void Buscar(String texto) {
		String cadena = texto.trim();
		// Blank or spaces-only input is ignored: nothing is saved and no screen opens.
		if (cadena.equals("")) {
			return;
		}
		SettingsHelper.saveListaProductosBuscados(activity.getApplicationContext(), cadena);
		SettingsHelper.saveGloCadenaBuscar(activity.getApplicationContext(), "BUSCAR·" + cadena);

		Fragment fragment = new Fra_Productos();
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

		ft.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim, R.anim.pop_enter, R.anim.pop_exit);

		// The products screen replaces this one in the frame; Back brings this screen back with
		// its view rebuilt.
		ft.replace(R.id.content_frame, fragment, "fra_productos");
		ft.addToBackStack("fra_productos");
		ft.commit();
	}
}
