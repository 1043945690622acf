/*
 * Signs a user in with e-mail and password, or starts a Twitter authorization, and closes itself
 * once a session exists. The Entrar button validates both fields and checks connectivity.
 * MiTareaLogin then sends the command built by GenerarJsonLogin through
 * miBBDDHelper.CONECTAR_SWeb_Json and reduces the reply to "OK", "NO" or "ERROR". On "OK" the
 * e-mail, name, phone, login type and VisaNet value are saved through SettingsHelper and the
 * activity finishes. onResume finishes it as well whenever a stored user code exists, so it also
 * closes after returning from another screen that stored one. As in the card screen, the button's
 * progress carries state: 50 working, 100 success, -1 failure.
 */
package com.ixlavex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login1 extends Activity {
	//DECLARAMOS LOS OBJETOS
	EditText txtEmail;
	EditText txtContrasena;
	CircularProgressButton btnEntrar;
	Button btnTwitter;
	TextView lblCrearCuenta;
	TextView lblRecuperarContrasena;
	LinearLayout layoutProblema;
	TextView lblProblema;

	//CREAMOS EL OBJETO BASE DE DATOS
	BaseDatosHelper miBBDDHelper = new BaseDatosHelper(this);
	TwitterAuthClient mTwitterAuthClient;

	@Override
	public void onResume() {
		// Keeps the soft keyboard from opening automatically each time the screen resumes.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onResume();
		//SI YA HAY SESION (CREAR CUENTA, TWITTER) SE CIERRA EL LOGIN
		if (SettingsHelper.getCodUsuario(Login1.this).length() > 0) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login1);
		//ASIGNAR LOS OBJETOS QUE ESTAN EN PANTALLA
		findViewById();

		btnEntrar.setIndeterminateProgressMode(true);

		// ENLACES SUBRAYADOS
		SpannableString textoCrear = new SpannableString("Crear una cuenta");
		textoCrear.setSpan(new UnderlineSpan(), 0, textoCrear.length(), 0);
		lblCrearCuenta.setText(textoCrear);
		SpannableString textoRecuperar = new SpannableString("¿Olvidaste tu contraseña?");
		textoRecuperar.setSpan(new UnderlineSpan(), 0, textoRecuperar.length(), 0);
		lblRecuperarContrasena.setText(textoRecuperar);

		//ASIGNACION DEL EVENTO CLICK - BOTON ENTRAR
		btnEntrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mensaje = "";

				// A tap while the button shows failure only clears it back to 0; validation runs
				// on the next tap.
				if (btnEntrar.getProgress() == -1) {
					btnEntrar.setProgress(0);
				} else {
					//VALIDAR QUE SE HAYA INGRESADO EL EMAIL
					if (txtEmail.getText().toString().equals("")) {
						mensaje += "Proporciona tu dirección de e-mail" + "\n";
						txtEmail.requestFocus();
					}
					//VALIDAR QUE SE HAYA INGRESADO LA CONTRASENA
					if (txtContrasena.getText().toString().equals("")) {
						// Password takes focus only when the e-mail passed, so with both empty the
						// e-mail field keeps it.
						if (mensaje.equals("")) txtContrasena.requestFocus();
						mensaje += "Introduce tu contraseña" + "\n";
					}

					if (!mensaje.equals("")) {
						MostrarProblema(mensaje);
					} else {
						OcultarProblema();
						//VALIDAR SI HAY CONEXION A INTERNET
						if (!BaseDatosHelper.isConnected(Login1.this)) {
							btnEntrar.setProgress(-1);
							Toast.makeText(Login1.this, "Comprueba tu conexión a Internet.", Toast.LENGTH_SHORT).show();
						} else {
							new MiTareaLogin().execute();
						}
					}
				}
			}
		});

		//ENLACE CREAR CUENTA
		lblCrearCuenta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Login1.this, CrearCuenta.class);
				startActivity(i);
			}
		});

		//ENLACE RECUPERAR CONTRASENA
		lblRecuperarContrasena.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Login1.this, RecuperarContrasena.class);
				startActivity(i);
			}
		});

		//BOTON TWITTER
		btnTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTwitterAuthClient.authorize(Login1.this, new Callback<TwitterSession>() {
					@Override
					public void success(Result<TwitterSession> result) {
						TwitterSession session = result.data;
						//DATOS QUE LEE Twitter_Perfil
						SharedPreferences pref = getSharedPreferences("LOGIN_TWITTER", 0);
						SharedPreferences.Editor edit = pref.edit();
						edit.putString("NAME", session.getName());
						edit.putString("IMAGE_URL", session.getProfileImageUrl());
						edit.commit();

						Intent i = new Intent(Login1.this, Twitter_Perfil.class);
						startActivity(i);
					}

					@Override
					public void failure(TwitterException exception) {
						Log.v("LOGIN TWITTER", String.valueOf(exception.getMessage()));
						Toast.makeText(Login1.this, "No se pudo iniciar sesión con Twitter.", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	private void findViewById() {
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtContrasena = (EditText) findViewById(R.id.txtContrasena);

		btnEntrar = (CircularProgressButton) findViewById(R.id.btnEntrar);
		btnTwitter = (Button) findViewById(R.id.btnTwitter);

		lblCrearCuenta = (TextView) findViewById(R.id.lblCrearCuenta);
		lblRecuperarContrasena = (TextView) findViewById(R.id.lblRecuperarContrasena);

		layoutProblema = (LinearLayout) findViewById(R.id.layoutProblema);
		lblProblema = (TextView) findViewById(R.id.lblProblema);

		// Created here so btnTwitter's listener, registered later in onCreate, has a client to
		// call.
		mTwitterAuthClient = new TwitterAuthClient();
	}

	private void MostrarProblema(String mensaje) {
		ViewGroup.LayoutParams params = layoutProblema.getLayoutParams();
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		layoutProblema.setLayoutParams(params);
		layoutProblema.setVisibility(View.VISIBLE);
		lblProblema.setText(mensaje);
	}

	private void OcultarProblema() {
		ViewGroup.LayoutParams params = layoutProblema.getLayoutParams();
		params.height = 1;
		layoutProblema.setLayoutParams(params);
		layoutProblema.setVisibility(View.INVISIBLE);
	}

	// COMANDO "login": LOS VALORES VAN COMO DATOS DEL JSON, EL SERVICIO LOS USA COMO PARAMETROS
	private String GenerarJsonLogin() {
		String Op_QueHacer = "";
		JSONArray jsonArray = new JSONArray();
		JSONObject DatosObj = new JSONObject();

		try {
			JSONObject DatoLinea = new JSONObject();
			DatoLinea.put("email", txtEmail.getText().toString());
			DatoLinea.put("contrasena", txtContrasena.getText().toString());
			jsonArray.put(DatoLinea);

			DatosObj.put("login", jsonArray);
			Op_QueHacer = DatosObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Op_QueHacer;
	}

	//EVENTO DE CLASE ASINCRONA - MiTareaLogin (VALIDAR EMAIL Y CONTRASENA)
	private class MiTareaLogin extends AsyncTask<Void, Integer, String> {
		String wnNombre = "";
		String wnTelefono = "";
		String wnVisaNet = "";

		@Override
		//FUNCION QUE VA DENTRO DEL THREAD
		protected String doInBackground(Void... params) {
			// Sent with the "CONSULTAR_SQL" operation; the reply is expected to hold a "login"
			// array of matching rows.
			String respDatos = miBBDDHelper.CONECTAR_SWeb_Json(GenerarJsonLogin(), "CONSULTAR_SQL");
			try {
				JSONObject respJSON = new JSONObject(respDatos);
				JSONArray json_Array = respJSON.getJSONArray("login");
				// An empty array means no account matched the e-mail and password, reported as
				// "NO" rather than as an error.
				if (json_Array.length() == 0) {
					return "NO";
				}
				JSONObject jsonObj = json_Array.getJSONObject(0);
				// Only the first row is read, and null columns become empty strings so the saved
				// settings never hold null.
				wnNombre = jsonObj.isNull("nombre") ? "" : jsonObj.getString("nombre");
				wnTelefono = jsonObj.isNull("numero") ? "" : jsonObj.getString("numero");
				wnVisaNet = jsonObj.isNull("visanet") ? "" : jsonObj.getString("visanet");
				return "OK";
			} catch (Throwable t) {
				Log.e("My App", "Could not parse malformed JSON: \"" + respDatos + "\"");
				return "ERROR";
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		//FUNCION QUE SE EJECUTA ANTES DE INICIAR EL THREAD
		@Override
		protected void onPreExecute() {
			btnEntrar.setProgress(50);
			// Locking the fields keeps the e-mail unchanged during the request, since
			// onPostExecute reads it again to save as the user code.
			txtEmail.setEnabled(false);
			txtContrasena.setEnabled(false);
		}

		//FUNCION QUE SE EJECUTA DESPUES DE HABER EJECUTADO EL THREAD
		@Override
		protected void onPostExecute(String result) {
			txtEmail.setEnabled(true);
			txtContrasena.setEnabled(true);

			if (result.equals("OK")) {
				btnEntrar.setProgress(100);
				SettingsHelper.saveGloCodUsuario(Login1.this, txtEmail.getText().toString());
				SettingsHelper.saveGloNomUsuario(Login1.this, wnNombre);
				SettingsHelper.saveGloTelefono(Login1.this, wnTelefono);
				// Marks this session as an e-mail and password login.
				SettingsHelper.saveGloTipoLogin(Login1.this, "CONECTION");
				SettingsHelper.saveGloVisaNet(Login1.this, wnVisaNet);
				Toast.makeText(Login1.this, "Bienvenido/a " + wnNombre, Toast.LENGTH_SHORT).show();
				finish();
			} else if (result.equals("NO")) {
				btnEntrar.setProgress(-1);
				MostrarProblema("El e-mail o la contraseña no son correctos.");
				// A rejected sign-in leaves the e-mail in place and puts focus on the password for
				// another try.
				txtContrasena.requestFocus();
			} else {
				btnEntrar.setProgress(-1);
				AlertView.showError("No se ha podido establecer una conexión con el servidor.\n\nFavor vuelva a intentarlo.", Login1.this);
			}
		}

		@Override
		protected void onCancelled() {
			Toast.makeText(Login1.this, "Tarea cancelada!", Toast.LENGTH_SHORT).show();
		}
	}
}
