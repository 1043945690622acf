/*
 * Shows the account screen: three tappable rows and a web banner loaded from the configured
 * server. The settings row opens the account-info fragment only for the CONECTION login type. The
 * orders row clears the saved store and opens the orders list. The card row opens the card
 * fragment directly when a VisaNet code is stored. Without one, a tap builds the registration JSON
 * into jsonString, and a registration task posts it, saves the returned code and chains an update
 * task that reports the code to the server before opening the card fragment. Both tasks use the
 * helper and dialog created in findViewById, so the view must be built before any tap.
 */
package com.ixlavex;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fra_MiCuenta extends Fragment {
	/**
	 * Progress dialog created in findViewById, shown by the registration task before it runs and
	 * dismissed when that task finishes.
	 */
	ProgressDialog MyDialog;
	LinearLayout layuot_Ajustes, layuot_Tarjeta, layuot_Pedidos;
	/**
	 * Host activity, set in onCreate and again in onCreateView; onStart and onStop use it for
	 * analytics, which works because onCreate runs before them.
	 */
	FragmentActivity activity;
	WebView webView;
	BaseDatosHelper miBBDDHelper;
	public static final String ARG_ITEM_ID = "fra_micuenta";
	/**
	 * Registration body written by GenerarJson and read by MiTareaRegistrarVisaNet on its
	 * background thread; it is empty until the first card tap that needs registration.
	 */
	String jsonString = "";

	/**
	 * The framework recreates fragments through a public no-argument constructor, so this one must
	 * stay.
	 */
	public Fra_MiCuenta() {
	}

	@Override
	public void onStart() {
		super.onStart();

		// Paired with reportActivityStop in onStop, so analytics covers the span while this
		// fragment is started.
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
		activity = getActivity();
		// Analitics
		Tracker t = ((Myapp) activity.getApplication()).getTracker(Myapp.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("Mi Cuenta");

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fra_micuenta, container, false);

		activity = getActivity();
		// Binds the rows and sets up the helper, banner and dialog before the listeners are
		// attached, since the listeners and tasks rely on them.
		findViewById(view);

		layuot_Ajustes.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// Nothing happens on press; only the release acts, so one tap runs the action
				// once.
				if (action == android.view.MotionEvent.ACTION_DOWN) {
				} else if (action == android.view.MotionEvent.ACTION_UP) {
					// The login type is read from settings on every release, so a change takes
					// effect without rebuilding the view.
					if (!SettingsHelper.getGloTipoLogin(activity.getApplicationContext())
							.equals("CONECTION")) {
						Toast.makeText(activity.getApplicationContext(),
								"Esta opci\u00f3n es solo para los usuarios con login CONECTION", Toast.LENGTH_LONG)
								.show();
					} else {
						Fragment fragment = new Fra_InfoCuenta();

						FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

						// Define a nice animation
						transaction.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim, R.anim.pop_enter,
								R.anim.pop_exit);
						// replace swaps this fragment out of content_frame, and addToBackStack
						// lets Back return here.
						transaction.replace(R.id.content_frame, fragment, "fra_infocuenta");
						transaction.addToBackStack("fra_infocuenta");

						transaction.commit();
					}
				}

				// Returning false leaves the event unconsumed, so the row's own touch handling
				// still receives it.
				return false;
			}
		});

		layuot_Tarjeta.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == android.view.MotionEvent.ACTION_DOWN) {
				} else if (action == android.view.MotionEvent.ACTION_UP) {
					// Sin codigo VisaNet guardado se registra primero al cliente
					if (SettingsHelper.getGloVisaNet(activity.getApplicationContext()).length() == 0
							|| SettingsHelper.getGloVisaNet(activity.getApplicationContext()).equals("0")) {

						// Must run before execute, because the task reads the jsonString field
						// instead of taking it as a parameter.
						GenerarJson();
						new MiTareaRegistrarVisaNet().execute();

					} else {
						// A stored code that is neither empty nor "0" skips registration.
						IrTarjeta();
					}
				}

				return false;
			}
		});

		layuot_Pedidos.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == android.view.MotionEvent.ACTION_DOWN) {
				} else if (action == android.view.MotionEvent.ACTION_UP) {
					// Clears the saved store value before the orders list opens.
					SettingsHelper.saveGloTienda(activity.getApplicationContext(), "");

					Fragment fragment = new Fra_MisPedidos();

					FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

					// Define a nice animation
					transaction.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim, R.anim.pop_enter,
							R.anim.pop_exit);
					transaction.replace(R.id.content_frame, fragment, "fra_mispedidos");
					transaction.addToBackStack("fra_mispedidos");

					transaction.commit();

				}

				return false;
			}
		});

		return view;
	}

	private void findViewById(View view) {
		// This helper is shared by the banner setup and both tasks.
		miBBDDHelper = new BaseDatosHelper(activity.getApplicationContext());

		// Carga el layout seleccionado
		layuot_Ajustes = (LinearLayout) view.findViewById(R.id.layuot_Ajustes);
		layuot_Tarjeta = (LinearLayout) view.findViewById(R.id.layuot_tarjeta);
		layuot_Pedidos = (LinearLayout) view.findViewById(R.id.layuot_Pedidos);

		// *****************ConectionAd*****************
		// Vista WEB
		webView = (WebView) view.findViewById(R.id.webview);

		// Initial zoom comes from the helper's scale for this activity.
		webView.setInitialScale(miBBDDHelper.getScale(activity));
		webView.setVerticalScrollBarEnabled(false);

		// Cliente propio solo hasta KitKat
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			// On KitKat and older, the app's own client handles page loads; newer versions keep
			// the WebView's default handling.
			webView.setWebViewClient(new MyWebViewClient(activity));
		}

		// Cargo HTML
		webView.loadUrl("http://" + SettingsHelper.getIP(activity) + "/WS_IxlaVex/banners/ConectionAd_MiCuenta.html");
		miBBDDHelper.setWebviewTransparency(true, webView);

		// *****************ConectionAd*****************
		MyDialog = new ProgressDialog(activity);
	}

	/**
	 * Opens the card fragment with the same animations and back-stack behaviour as the other rows;
	 * it is reached directly from a tap or after a successful code update.
	 */
	private void IrTarjeta() {
		Fragment fragment = new Fra_TarjetaCuenta();

		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

		// Define a nice animation
		transaction.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim, R.anim.pop_enter, R.anim.pop_exit);
		transaction.replace(R.id.content_frame, fragment, "fra_infocuenta");
		transaction.addToBackStack("fra_infocuenta");

		transaction.commit();
	}

	private void GenerarJson() {

		// Builds the customer registration body: name and phone come from settings, and the user
		// code is sent as both e-mail and user name; address fields are filled with "-" and the
		// country is "GT".
		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("nombre", SettingsHelper.getGloNomUsuario(activity));
			jsonObject.put("apellido", "-");
			jsonObject.put("correoEletronico", SettingsHelper.getCodUsuario(activity));
			jsonObject.put("telefonoFacturacion", SettingsHelper.getGloTelefono(activity));
			jsonObject.put("direccion1Facturacion", "-");
			jsonObject.put("direccion2Facturacion", "-");
			jsonObject.put("codigoPostal", "-");
			jsonObject.put("ciudad", "-");
			jsonObject.put("estado", "-");
			jsonObject.put("pais", "GT");
			jsonObject.put("nombreUsuario", SettingsHelper.getCodUsuario(activity));
			jsonObject.put("idAplicacion", 2);

		} catch (JSONException e) {
			// On a JSON error, the keys added so far are still serialised below.
			e.printStackTrace();
		}

		jsonString = jsonObject.toString();
	}

	/**
	 * Returns {"actualizar_cod_visa":[{"cod_visa":..,"email":..,"tipo":..}]} from current
	 * settings, or an empty string if building fails; it is called after the new code is saved, so
	 * cod_visa carries that code.
	 */
	private String GenerarJsonActualizar() {
		String json = "";
		JSONArray jsoArray = new JSONArray();
		JSONObject DatosObj = new JSONObject();

		try {
			JSONObject datoLinea = new JSONObject();
			datoLinea.put("cod_visa", SettingsHelper.getGloVisaNet(activity));
			datoLinea.put("email", SettingsHelper.getCodUsuario(activity));
			datoLinea.put("tipo", SettingsHelper.getGloTipoLogin(activity));

			jsoArray.put(datoLinea);

			DatosObj.put("actualizar_cod_visa", jsoArray);
			json = DatosObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Es la clase interna que implementa la tarea asíncrona
	 * */
	private class MiTareaActualizarCodVisa extends AsyncTask<Void, Integer, Boolean> {

		JSONArray json_Array;

		@Override
		protected Boolean doInBackground(Void... params) {

			// Sends the update through the helper's generic web call on the background thread.
			String resp = miBBDDHelper.CONECTAR_SWeb_Json(GenerarJsonActualizar(),
					"CONSULTAR_SQL");
			try {
				JSONObject jsonObject = new JSONObject(resp);

				// The reply must look like {"actualizar":[{"respuesta":"ok"}]}; only the first
				// element is checked, and an empty array counts as failure.
				json_Array = jsonObject.getJSONArray("actualizar");
				if (json_Array.length() == 0) {
					return false;
				}

				JSONObject jsonObj = json_Array.getJSONObject(0);
				Log.v("JSON", jsonObj.getString("respuesta"));

				if (jsonObj.getString("respuesta").equals("ok")) {
					return true;
				}

			} catch (Throwable t) {
				// Any error, such as a missing key or an unparseable reply, falls through to
				// false.
				Log.e("My App", "Could not parse malformed JSON: \"" + resp + "\"");
			}

			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// esto lo ejecutamos en el hilo interfaz y podemos
			// actualizar cosas de la UI, ya que se ejecuta de forma
			// sincronizada con el hilo interfaz
		}

		@Override
		protected void onPreExecute() {
			// esto se ejecuta en el hilo interfaz, antes de empezar
			// la tarea de fondo
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// final de la tarea de fondo, nos avisa con un boolean si
			// ha ido bien o no
			if (result == true) {
				// On success the code is known to the server, so the card screen opens.
				IrTarjeta();
			} else {
				// Sin el codigo en el servidor no se guarda: el siguiente toque registra de nuevo
				SettingsHelper.saveGloVisaNet(activity.getApplicationContext(), "");
				MyDialog.dismiss();
				Toast.makeText(activity.getApplicationContext(), "Imposible actualizar codigo", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		protected void onCancelled() {
			Toast.makeText(activity.getApplicationContext(), "Tarea cancelada!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Es la clase interna que implementa la tarea asíncrona
	 * */
	private class MiTareaRegistrarVisaNet extends AsyncTask<Void, Integer, String> {
		@Override
		protected String doInBackground(Void... params) {

			// Obtener el ID para mandar a visaNet
			return miBBDDHelper.Buscar_IdVisaNet(jsonString, "http://" + SettingsHelper.getIP(activity) + ":1491/PagoProducto.svc/RegistrarCliente");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// esto lo ejecutamos en el hilo interfaz y podemos
			// actualizar cosas de la UI, ya que se ejecuta de forma
			// sincronizada con el hilo interfaz
		}

		@Override
		protected void onPreExecute() {
			// esto se ejecuta en el hilo interfaz, antes de empezar
			// la tarea de fondo
			MyDialog.setCancelable(false);
			MyDialog.setMessage("Espere ... ");
			MyDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			// final de la tarea de fondo, recibe la respuesta del registro
			MyDialog.dismiss();
			// An empty reply is treated as a failed registration.
			if (!result.equals("")) {
				JSONObject jsonObject_Datos;
				try {
					jsonObject_Datos = new JSONObject(result);
					// A CodigoRespuesta of "0" is a refusal whose Mensaje is shown, "1" means
					// Mensaje carries the new VisaNet code, and anything else is a generic
					// failure. For {"CodigoRespuesta":"1","Mensaje":"X"}, X is saved and the
					// update task then sends it to the server.
					if (jsonObject_Datos.getString("CodigoRespuesta").equals("0")) {
						Toast.makeText(activity.getApplicationContext(),
								"Imposible realizar el registro: " + jsonObject_Datos.getString("Mensaje"),
								Toast.LENGTH_SHORT).show();

					} else if (jsonObject_Datos.getString("CodigoRespuesta").equals("1")) {
						// mensaje de respuesta = codigo VisaNet
						SettingsHelper.saveGloVisaNet(
								activity.getApplicationContext(),
								jsonObject_Datos.getString("Mensaje"));

						// actualizar el codigo
						new MiTareaActualizarCodVisa().execute();
					} else {
						Toast.makeText(activity.getApplicationContext(), "Imposible realizar el registro", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A reply missing either key also lands here.
					Toast.makeText(activity.getApplicationContext(), "Imposible realizar el registro", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(activity.getApplicationContext(), "Imposible realizar el registro", Toast.LENGTH_SHORT)
						.show();
			}

		}

		@Override
		protected void onCancelled() {
			// Shown when the task is cancelled instead of completing; onPostExecute does not run
			// in that case.
			Toast.makeText(activity.getApplicationContext(), "Tarea cancelada!", Toast.LENGTH_SHORT).show();
		}
	}
}
