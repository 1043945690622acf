/*
 * Lets the user change the display name and password of the account keyed by SettingsHelper's user
 * code. A click on the progress button validates the form locally and lists every problem in a
 * panel. Only when no message was produced does it start a chain of two tasks: one checks
 * connectivity, and if that passes the second sends an UPDATE through BaseDatosHelper and reads
 * the resulting error text from SettingsHelper. The button's progress carries the state through
 * the chain: 50 while working, 100 on success, -1 on failure.
 */
package com.ixlavex;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;

import org.ksoap2.serialization.SoapObject;

public class Fra_InfoCuenta extends Fragment {
	public static final String ARG_ITEM_ID = "fra_infocuenta";
	
	/**
	 * Created in findViewById and used by the update task's background work.
	 */
	BaseDatosHelper miBBDDHelper;
	EditText txtEmail,txtNombre,txtContrasena,txtConfContrasena;
	LinearLayout layoutContenedor,layoutProblema;
	TextView lblProblema;
	CircularProgressButton btnFinalizado;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fra_infocuenta, container, false);
		
		findViewById(view);
		
		// Filled from the same user code that the update later places in its WHERE clause.
		txtEmail.setText(SettingsHelper.getCodUsuario(getActivity().getApplicationContext()));
		txtNombre.setText(SettingsHelper.getGloNomUsuario(getActivity().getApplicationContext()));
		btnFinalizado.setIndeterminateProgressMode(true);
		
		btnFinalizado.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean validationError = false;
	            String mensaje = "";
	            
				// Progress -1 is the error state; a click resets the button
				if (btnFinalizado.getProgress() == -1){
					btnFinalizado.setProgress(0);
				} else {
					// Only the first failing check takes focus: the name check comes first so it
					// may always take it, and each later check asks for focus only while
					// validationError is still false.
					if (txtNombre.getText().toString().equals("")){
		                validationError = true;
		            	mensaje += "Escribe el nuevo nombre\n";
		                txtNombre.requestFocus();
		            }
					
					if (txtContrasena.getText().toString().equals("")){
		                if (!validationError) txtContrasena.requestFocus();
		                validationError = true;
		                mensaje += "Introduce la nueva contraseña\n";
		            }
		            if (!txtContrasena.getText().toString().equals("") && txtConfContrasena.getText().toString().equals("")){
		                if (!validationError) txtConfContrasena.requestFocus();
		            	validationError = true;
		            	mensaje += "Vuelve a introducir la nueva contraseña\n";
		            }
		            if (!txtContrasena.getText().toString().equals("") && !txtConfContrasena.getText().toString().equals("") && !txtContrasena.getText().toString().equals(txtConfContrasena.getText().toString())){
		                if (!validationError) txtContrasena.requestFocus();
		                validationError = true;
		                mensaje += "Las dos contraseñas no coinciden\n";
		            } else {
		            	// Reached when the passwords match or either one is empty. The length rule
		            	// adds a message without setting validationError, yet it still blocks
		            	// sending because the decision below looks only at mensaje. Example: abc
		            	// in both fields passes the earlier checks, has length 3 < 6, and ends
		            	// here.
		            	if (txtContrasena.getText().toString().length() < 6){
		            		mensaje += "La nueva contraseña no cumple los requisitos requeridos por Examplia.\nIntroduce una contraseña que tenga 6 caracteres como mínimo.";
		            		if (!validationError) layoutProblema.requestFocus();
		            	}
		            }
		            
		            final ViewGroup.LayoutParams params = layoutProblema.getLayoutParams();
					
					// Any message shows the panel and skips the network; an empty one collapses
					// the panel to one pixel high and starts the connectivity check.
					if (!mensaje.equals("")){
						params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
						layoutProblema.setVisibility(View.VISIBLE);
						lblProblema.setText(mensaje);
					} else {
						params.height = 1;
						layoutProblema.setVisibility(View.INVISIBLE);
						
						new MiTareaAsincronaValidarConexion().execute("");
					}
				}
			}
		});
		
		return view;
	}
	
	private void findViewById(View view) {
		miBBDDHelper = new BaseDatosHelper(getActivity().getApplicationContext());
		
		layoutContenedor = (LinearLayout) view.findViewById(R.id.layoutContenedor);
		
		layoutProblema = (LinearLayout) view.findViewById(R.id.layoutProblema);
		lblProblema = (TextView) view.findViewById(R.id.lblProblema);

		txtEmail = (EditText) view.findViewById(R.id.txtEmail);
		txtNombre = (EditText) view.findViewById(R.id.txtNombre);
		txtContrasena = (EditText) view.findViewById(R.id.txtContrasena);
		txtConfContrasena = (EditText) view.findViewById(R.id.txtConfContrasena);
		
		btnFinalizado = (CircularProgressButton) view.findViewById(R.id.btnFinalizado);
	}
	
	private class MiTareaActualizarCuenta extends AsyncTask<Void, Integer, String> {
		SoapObject resSoapDato = null;
		
		@Override
		protected String doInBackground(Void... params) {
			String sql = "";
			
			// Single quotes are doubled so the values stay inside their SQL literals; the row is the session's account
			sql = "Update USUARIOS set Nombre = '" + txtNombre.getText().toString().replace("'", "''") + "',Contraseña='" + txtContrasena.getText().toString().replace("'", "''") + "' where Email = '" + SettingsHelper.getCodUsuario(getActivity().getApplicationContext()).replace("'", "''") + "' and Tipo='CONECTION' ";
			// The SoapObject is kept in a field, but what onPostExecute receives is the error text
			// read from SettingsHelper afterwards; an empty string there means success.
			resSoapDato = miBBDDHelper.EJECUTAR_COMANDO_SWeb_LR(sql, 2, "CONSULTAR_INFO");
			
			return SettingsHelper.getGloERROR(getActivity().getApplicationContext());
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		protected void onPreExecute(){
		}
		protected void onPostExecute(String result) {
			// Only on success is the new name written back to SettingsHelper; on failure the
			// problem panel is collapsed and progress -1 lets the next click reset the button.
			if (result.equals("")){
				layoutContenedor.setEnabled(true);
				btnFinalizado.setProgress(100);
				
				SettingsHelper.saveGloNomUsuario(getActivity().getApplicationContext(), txtNombre.getText().toString());
			} else {
				final ViewGroup.LayoutParams params = layoutProblema.getLayoutParams();
				params.height = 1;
				layoutProblema.setVisibility(View.INVISIBLE);
				
				layoutContenedor.setEnabled(true);
				btnFinalizado.setProgress(-1);
			}
		}
		@Override
		protected void onCancelled() {
			Toast.makeText(getActivity().getApplicationContext(), "Tarea cancelada!" ,Toast.LENGTH_SHORT).show();
		}
	}
	private class MiTareaAsincronaValidarConexion extends AsyncTask<String, Integer, Boolean>{
		boolean respConexion = false;
		
	    protected Boolean doInBackground(String... parametros) {
			// Connectivity is stored in a field and the method returns true, so in onPostExecute
			// the branch on respConexion decides the outcome.
			respConexion = BaseDatosHelper.isConnected(getActivity().getApplicationContext());
	    	
	        return true;
	    }
	    @Override
	    protected void onProgressUpdate(Integer... values){
	    }
	    @Override
	    protected void onPreExecute(){
	    	// Runs on the UI thread before the check. Every outcome of the chain re-enables the
	    	// container: a failed check here, or either result of the update task.
	    	layoutContenedor.setEnabled(false);
	    	
	    	btnFinalizado.setProgress(50);
	    }
	    @Override
	    protected void onPostExecute(Boolean result){
	        if (result){
	        	if (!respConexion){
	        		layoutContenedor.setEnabled(true);
	        		
	        		btnFinalizado.setProgress(-1);
	        		
	        		Toast.makeText(getActivity().getApplicationContext(), "Comprueba tu conexión a Internet." ,Toast.LENGTH_SHORT).show();
	        	} else {
	        		// The update task is started only from here, so no UPDATE is sent unless the
	        		// connectivity check passed.
	        		new MiTareaActualizarCuenta().execute();
	        	}
	        }
	    }
	    @Override
	    protected void onCancelled() {
	    	Toast.makeText(getActivity().getApplicationContext(), "Tarea cancelada!" ,Toast.LENGTH_SHORT).show();
	    }
	}
}
