/*
 * Lets a user set a new password for an email account passed in the launching intent. A button
 * press validates both password fields locally and shows any problems in an inline panel. If they
 * pass, a connectivity check runs in the background, and only on success does a second background
 * task post the new password as JSON to the web service. The button's progress value carries the
 * state across these steps: 0 is idle, 50 is busy and -1 is the error state. A success dialog
 * closes the activity.
 */
package com.ixlavex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestablecerContrasena extends Activity{

	BaseDatosHelper miBBDDHelper = new BaseDatosHelper(this);
	TextView lblUsuario;
	EditText txtContrasena, txtContrasenaConfirmar;
	LinearLayout layoutProblema;
	TextView lblProblema;
	CircularProgressButton btnCambiarContrasena;
	/**
	 * Stays empty when the intent has no extras; it is sent as the account key in the update
	 * request.
	 */
	String email = "";
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onResume() {
		// Runs on every resume, so the keyboard stays hidden each time the screen returns to the
		// front.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onResume();
	} 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restablecer_contrasena);
		
		findViewById();
		
		btnCambiarContrasena.setIndeterminateProgressMode(true);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// If extras exist but lack "email", Bundle.getString yields null and the label reads
			// "Usuario: null".
			email = extras.getString("email");
			lblUsuario.setText("Usuario: "+email);
		}
		
		btnCambiarContrasena.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean foco=false;
		    	String mensaje="";
		    	// Tras un error, el primer toque devuelve el botón a su estado inicial
		    	if (btnCambiarContrasena.getProgress() == -1) {
		    		btnCambiarContrasena.setProgress(0);
		    	} else {
			    	if(txtContrasena.getText().toString().equals("")) 	{
						mensaje=mensaje+"Introduce tu contraseña\n";
						if(!foco){txtContrasena.requestFocus();}
						foco=true;
					}
			    	if(!txtContrasena.getText().toString().equals("") && txtContrasenaConfirmar.getText().toString().equals("")) 	{
						mensaje=mensaje+"Vuelve a introducir tu contraseña\n";
						if(!foco){txtContrasenaConfirmar.requestFocus();}
						foco=true;
					}
			    	
			    	// A mismatch is reported instead of the length check. Two equal entries of
			    	// "abc" pass here and then fail the length rule (3 < 6).
			    	if(!txtContrasena.getText().toString().equals("") && !txtContrasenaConfirmar.getText().toString().equals("")
					&& !txtContrasena.getText().toString().equals(txtContrasenaConfirmar.getText().toString())) 	{
						mensaje=mensaje+"Las dos contraseñas no coinciden\n";
						if(!foco){txtContrasena.requestFocus();}
					}else
			    	if(txtContrasena.getText().toString().length() < 6 ) {
			    		mensaje=mensaje+"Las contraseña indicada no cumple los requisitos requeridos por Conection.\nIntroduce una contraseña que tenga 6 caracteres como mínimo.";
			    		if(!foco){layoutProblema.requestFocus();}
			    	}

			    	ViewGroup.LayoutParams p = layoutProblema.getLayoutParams();
					
			    	// VALIDO TODOS LOS CAMPOS 
					if (!mensaje.equals("")) {
						p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						layoutProblema.setVisibility(View.VISIBLE);
						lblProblema.setText(mensaje);
					} else {
						// A height of 1 rather than 0 collapses the problem panel while keeping it
						// in the layout.
						p.height = 1;
						layoutProblema.setVisibility(View.INVISIBLE);

						// The password update is not started here. It is chained from the
						// connectivity task's onPostExecute so it only runs when a connection
						// exists.
						new MiTareaAsincronaValidarConexion().execute("");

					}
		    	}
			}
		});
    }
	
	private void findViewById() {
		layoutProblema = (LinearLayout) findViewById(R.id.layoutProblema);
		lblProblema = (TextView) findViewById(R.id.lblProblema);
		lblUsuario = (TextView) findViewById(R.id.lblUsuario);
		txtContrasena = (EditText) findViewById(R.id.txtContrasena);
		txtContrasenaConfirmar = (EditText) findViewById(R.id.txtContrasenaConfirmar);
		btnCambiarContrasena = (CircularProgressButton) findViewById(R.id.btnCambiarContrasena);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		
		View DialogView = getLayoutInflater().inflate(R.layout.pop_up, null);
		TextView lblTitulo = (TextView)DialogView.findViewById(R.id.lblTitulo);
		TextView lblDescripcion = (TextView)DialogView.findViewById(R.id.lblDescripcion);
		lblTitulo.setText("Contraseña cambiada");
		lblDescripcion.setText("Su contraseña ha sido cambiada satisfactoriamente.");
		
		
		builder.setView(DialogView)
		.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int id) {
			   RestablecerContrasena.this.finish();
		   }
		});
		return builder.create();
	}
	
	/**
	 * Builds {"restablecer_contrasena":[{"contrasena":…,"email":…}]} from the current field text
	 * and email. If a JSONException occurs, it returns an empty string.
	 */
	private String GenerarJsonActualizar() {
		String q = "";
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObj = new JSONObject();
		
		try {
			JSONObject obj = new JSONObject();
			obj.put("contrasena", this.txtContrasena.getText());
			obj.put("email", this.email);
			jsonArray.put(obj);
			jsonObj.put("restablecer_contrasena", jsonArray);
			q  = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return q;
	}
	
	private class MiTareaAsincronaValidarConexion extends AsyncTask<String, Integer, Boolean>
	{
		boolean respConexion = false;
	@Override
	protected Boolean doInBackground(String... params) {
		// The network check runs off the UI thread. doInBackground always returns true, so the
		// real outcome travels in respConexion.
		respConexion = BaseDatosHelper.isConnected(RestablecerContrasena.this);	
		return true;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}	
	
	
	@Override
	protected void onPreExecute() {
		// Locks both fields and puts the button into its busy state until one of the tasks reports
		// back.
		txtContrasena.setEnabled(false);
		txtContrasenaConfirmar.setEnabled(false);
		btnCambiarContrasena.setProgress(50);
	}
	
	

	@Override
	protected void onPostExecute(Boolean result)
	{
		if(result) {
			if (!respConexion){
				// Restores the fields and sets -1, so the next button press only resets the button
				// to 0.
				txtContrasena.setEnabled(true);
				txtContrasenaConfirmar.setEnabled(true);	
				btnCambiarContrasena.setProgress(-1);
				Toast.makeText(RestablecerContrasena.this, "Comprueba tu conexión a Internet.", Toast.LENGTH_SHORT).show();
			} else {
				// Started from onPostExecute, which runs on the UI thread as AsyncTask.execute
				// requires.
				new MiTareaCambiarContrasena().execute();
			}
		}
	}
	
	@Override
	protected void onCancelled()
	{
		Toast.makeText(RestablecerContrasena.this, "Tarea cancelada!",Toast.LENGTH_SHORT).show();
	}
	
	}
	
	private class MiTareaCambiarContrasena_old extends AsyncTask<Void,Integer,String> {
		@Override
		protected String doInBackground(Void... params)
		{
			// Builds an UPDATE that doubles single quotes in both values and targets only rows
			// with Tipo CONECTION.
			String sql ="Update USUARIOS set Contraseña ='"+txtContrasena.getText().toString().replace("'", "''")+"' where Email = '"+email.replace("'", "''")+"' and Tipo='CONECTION'";
			miBBDDHelper.EJECUTAR_COMANDO_SWeb_LR(sql, 2,"CONSULTAR_INFO");
			// The helper leaves an error text in settings, and an empty string is read as success
			// by onPostExecute.
			return SettingsHelper.getGloERROR(RestablecerContrasena.this);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (result.equals("")) {
				showDialog(0);
			} else {
				txtContrasena.setEnabled(true);
				txtContrasenaConfirmar.setEnabled(true);
				btnCambiarContrasena.setProgress(-1);
				AlertView.showError("No se ha podido establecer una conexión con el servidor Conection.\n\nFavor vuelva a intentarlo.", RestablecerContrasena.this);
			}
		}

		@Override
		protected void onCancelled()
		{
			Toast.makeText(RestablecerContrasena.this, "Tarea cancelada!",Toast.LENGTH_SHORT).show();
		}
	}
	
	private class MiTareaCambiarContrasena extends AsyncTask<Void,Integer, Boolean> {

		JSONArray json_Array;
		@Override
		protected Boolean doInBackground(Void... params)
		{
			// Sends the JSON built by GenerarJsonActualizar and expects a reply shaped like
			// {"actualizar":[{"respuesta":"ok"}]}.
			String resp = miBBDDHelper.CONECTAR_SWeb_Json(GenerarJsonActualizar(), "CONSULTAR_SQL");
			try {
				JSONObject jsonObj = new JSONObject(resp);
				json_Array = jsonObj.getJSONArray("actualizar");

				// Only the first array element is checked, and success needs respuesta to equal
				// exactly "ok". An empty array falls through to false.
				if (json_Array.length() != 0) {
					JSONObject jsonRegistroObj = json_Array.getJSONObject(0);
					if (jsonRegistroObj.getString("respuesta").equals("ok")) {
						return true;
					}
				}
			} catch (Throwable t) {
				Log.e("My App", "Could not parse malformed JSON: \"" + resp + "\"");
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			if (result) {
				// Shows the success dialog from onCreateDialog; the fields stay disabled because
				// the activity closes from there.
				showDialog(0);
			} else {
				txtContrasena.setEnabled(true);
				txtContrasenaConfirmar.setEnabled(true);
				btnCambiarContrasena.setProgress(-1);
				AlertView.showError("No se ha podido establecer una conexión con el servidor Conection.\n\nFavor vuelva a intentarlo.", RestablecerContrasena.this);
			}
		}

		@Override
		protected void onCancelled()
		{
			Toast.makeText(RestablecerContrasena.this, "Tarea cancelada!",Toast.LENGTH_SHORT).show();
		}
	}
}
