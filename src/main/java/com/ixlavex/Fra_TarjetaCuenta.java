/*
 * Collects a payment card's number, holder first and last name, CVV and expiry month and year,
 * checks that each is filled in, and registers the card through a remote service. A tap on the
 * button validates the inputs and gathers every problem into one message in a problem panel. If
 * nothing is missing, GenerarJson snapshots the fields into jsonString and MiTareaRegistrarTarjeta
 * hands it to miBBDDHelper.Buscar_IdVisaNet off the UI thread. The button's progress value carries
 * state between taps: 50 while working, 100 on success, -1 on failure. On success the keyboard is
 * hidden and the fragment pops itself off the back stack.
 */
package com.ixlavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class Fra_TarjetaCuenta extends Fragment {
	ProgressDialog MyDialog;

	FragmentActivity activity;

	EditText txtTarjetaNumero, txtTarjetaNombre, txtTarjetaApellido, txtTarjetaCVV;
	Spinner cmbTarjetaMes, cmbTarjetaAno;
	CircularProgressButton btnRegistrar;
	LinearLayout layoutProblema;
	TextView lblProblema;

	BaseDatosHelper miBBDDHelper;
	/**
	 * Request body built by GenerarJson on the UI thread and read by the background task, so it
	 * must be set before the task starts.
	 */
	String jsonString = "";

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
		// Needed here because onStart and the tracker setup below both use it before any view
		// exists.
		activity = getActivity();
		// Analitics
		Tracker t = ((Myapp) activity.getApplication()).getTracker(Myapp.TrackerName.APP_TRACKER);
		t.setScreenName("Tarjeta");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fra_tarjetacuenta, container, false);

		activity = getActivity();
		findViewById(view);
		// Fills both expiry spinners; the validation below treats position 0 of each as nothing
		// chosen.
		Fra_Compra.Cargar_FechaExpiracion(activity.getApplicationContext(), cmbTarjetaAno, cmbTarjetaMes);

		btnRegistrar.setIndeterminateProgressMode(true);

		btnRegistrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mensaje = "";
				// Makes focus go to the first empty text field in screen order; for example, with
				// the name and CVV both empty the name field gets focus and both messages are
				// listed.
				boolean foco = false;

				// After a failure the button sits at -1, and that tap only returns it to 0; the
				// user must tap again to validate and send.
				if (btnRegistrar.getProgress() == -1) {
					btnRegistrar.setProgress(0);
				} else {
					// Validar que todos los campos tengan datos
					if (txtTarjetaNumero.getText().toString().trim().equals("")) {
						mensaje += "Proporciona el número de tu tarjeta" + "\n";
						if (!foco) txtTarjetaNumero.requestFocus();
						foco = true;
					}
					if (txtTarjetaNombre.getText().toString().trim().equals("")) {
						mensaje += "Escribe el nombre que aparece en la tarjeta" + "\n";
						if (!foco) txtTarjetaNombre.requestFocus();
						foco = true;
					}
					if (txtTarjetaApellido.getText().toString().trim().equals("")) {
						mensaje += "Escribe el apellido que aparece en la tarjeta" + "\n";
						if (!foco) txtTarjetaApellido.requestFocus();
						foco = true;
					}
					if (txtTarjetaCVV.getText().toString().trim().equals("")) {
						mensaje += "Proporciona el código de seguridad (CVV)" + "\n";
						if (!foco) txtTarjetaCVV.requestFocus();
						foco = true;
					}
					// Spinner problems add a message but never take focus.
					if (cmbTarjetaMes.getSelectedItemPosition() == 0) {
						mensaje += "Selecciona el mes de expiración" + "\n";
					}
					if (cmbTarjetaAno.getSelectedItemPosition() == 0) {
						mensaje += "Selecciona el año de expiración" + "\n";
					}

					ViewGroup.LayoutParams params = layoutProblema.getLayoutParams();
					if (!mensaje.equals("")) {
						params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						layoutProblema.setLayoutParams(params);
						layoutProblema.setVisibility(View.VISIBLE);
						lblProblema.setText(mensaje);
					} else {
						// Hiding the panel shrinks it to a height of 1 as well as making it
						// invisible; the error branch above restores WRAP_CONTENT before showing
						// it again.
						params.height = 1;
						layoutProblema.setLayoutParams(params);
						layoutProblema.setVisibility(View.INVISIBLE);
						// Must run before execute, because doInBackground sends whatever
						// jsonString holds at that moment.
						GenerarJson();
						new MiTareaRegistrarTarjeta().execute();
					}
				}
			}
		});

		return view;
	}

	private void findViewById(View view) {
		miBBDDHelper = new BaseDatosHelper(activity.getApplicationContext());
		MyDialog = new ProgressDialog(activity);

		txtTarjetaNumero = (EditText) view.findViewById(R.id.txtTarjetaNumero);
		txtTarjetaNombre = (EditText) view.findViewById(R.id.txtTarjetaNombre);
		txtTarjetaApellido = (EditText) view.findViewById(R.id.txtTarjetaApellido);
		txtTarjetaCVV = (EditText) view.findViewById(R.id.txtTarjetaCVV);

		cmbTarjetaMes = (Spinner) view.findViewById(R.id.cmbTarjetaMes);
		cmbTarjetaAno = (Spinner) view.findViewById(R.id.cmbTarjetaAno);

		btnRegistrar = (CircularProgressButton) view.findViewById(R.id.btnRegistrar);

		layoutProblema = (LinearLayout) view.findViewById(R.id.layoutProblema);
		lblProblema = (TextView) view.findViewById(R.id.lblProblema);
	}

	private void GenerarJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Client id is the stored VisaNet value, which Login1 saves from the login reply's
			// "visanet" field.
			jsonObject.put("idCliente", SettingsHelper.getGloVisaNet(activity));
			jsonObject.put("NumeroTarjeta", txtTarjetaNumero.getText().toString().trim());
			jsonObject.put("Nombre", txtTarjetaNombre.getText().toString().trim());
			jsonObject.put("Apellido", txtTarjetaApellido.getText().toString().trim());
			jsonObject.put("CVV", txtTarjetaCVV.getText().toString().trim());
			// Month and year are sent as the spinners' item text, not their positions.
			jsonObject.put("MesExpiracion", cmbTarjetaMes.getSelectedItem().toString());
			jsonObject.put("AnoExpiracion", cmbTarjetaAno.getSelectedItem().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonString = jsonObject.toString();
	}

	/**
	 * Es la clase interna que implementa la tarea asíncrona
	 * */
	private class MiTareaRegistrarTarjeta extends AsyncTask<Void, Integer, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Registrar la tarjeta para el cliente VisaNet del usuario
			return miBBDDHelper.Buscar_IdVisaNet(jsonString,
					"http://" + SettingsHelper.getIP(activity.getApplicationContext()) + ":1491/PagoProducto.svc/RegistrarMetodoPago");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPreExecute() {
			// In indeterminate mode, 50 shows the spinning state; the non-cancelable dialog blocks
			// other input until onPostExecute dismisses it.
			btnRegistrar.setProgress(50);
			MyDialog.setCancelable(false);
			MyDialog.setMessage("Espere ... ");
			MyDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			MyDialog.dismiss();
			// An empty reply is treated as a failed registration without attempting to parse it.
			if (!result.equals("")) {
				try {
					JSONObject jsonObject_Datos = new JSONObject(result);
					// Only a CodigoRespuesta of "1" counts as success; any other code shows the
					// service's Mensaje text. A missing key throws JSONException, which lands in
					// the generic error branch.
					if (jsonObject_Datos.getString("CodigoRespuesta").equals("1")) {
						btnRegistrar.setProgress(100);
						Toast.makeText(activity.getApplicationContext(), "Tarjeta registrada", Toast.LENGTH_SHORT).show();
						// Ocultar el teclado y regresar a la pantalla anterior
						InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						// The fragment's root view supplies the window token that the keyboard
						// must be hidden from.
						imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
						activity.getSupportFragmentManager().popBackStack();
					} else {
						btnRegistrar.setProgress(-1);
						AlertView.showAlert("Imposible registrar la tarjeta: " + jsonObject_Datos.getString("Mensaje"), activity);
					}
				} catch (JSONException e) {
					Log.e("TARJETA", "JSON no valido: " + result);
					btnRegistrar.setProgress(-1);
					AlertView.showAlert("Error, vuelva a intentarlo.", activity);
				}
			} else {
				btnRegistrar.setProgress(-1);
				AlertView.showAlert("Imposible registrar la tarjeta, vuelva a intentarlo.", activity);
			}
		}

		@Override
		protected void onCancelled() {
			Toast.makeText(activity.getApplicationContext(), "Tarea cancelada!", Toast.LENGTH_SHORT).show();
		}
	}
}
