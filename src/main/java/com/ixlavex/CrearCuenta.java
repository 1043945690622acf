/*
 * Registers a new account through a screen with email, name, password, confirmation and phone
 * fields, validating locally and then running a chain of AsyncTasks. Each task launches the next
 * from its onPostExecute: connectivity check, duplicate-email query, customer registration over
 * HTTP, JSON registration, then a welcome email and a promotion lookup. Tasks share state through
 * activity fields: jsonString, codigoVisaNet and the wn* promotion fields are each written by one
 * task and read by a later one. The CircularProgressButton's progress value (0 idle, 50 busy, -1
 * error) records where the flow stands. Every failure path re-enables the form and sets progress
 * to -1.
 */
package com.ixlavex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Activity for the sign-up form; the tasks below are inner classes, so they read the EditTexts and
 * fields directly and finish() this activity at the end of the promotion branch.
 */
public class CrearCuenta extends Activity {
	//DECLARAMOS LOS OBJETOS
	EditText txtEmail;
	EditText txtNombre;
	EditText txtContrasena;
	EditText txtConfContrasena;
	EditText txtTelefono;
	
	Button btnIdentificate;
	CircularProgressButton btnRegistrate;
	LinearLayout layoutProblema;
	LinearLayout layoutContenedor;
	TextView lblProblema;

    //CREAMOS EL OBJETO BASE DE DATOS
    BaseDatosHelper miBBDDHelper = new BaseDatosHelper(this);
    /**
     * Created only in MiTareaBuscarPromo.onPreExecute and later filled in by
     * MiTareaActualizarPromo, so it stays null unless the registration reached the promotion
     * lookup.
     */
    CustomizeDialog customizeDialog = null;
    /**
     * Campaign number read from PARAMETROS by MiTareaValidarFechaPromo and concatenated into the
     * promotion SELECT and UPDATE.
     */
    int wnNumCampana;
    /**
     * Promotion code and description taken from columns 1 and 2 of the row MiTareaBuscarPromo
     * finds; the code is the UPDATE key and is sent in the promo email.
     */
    String wnCodigoPromo = "";
    String wnDescripPromo = "";

    @Override
    public void onResume() {
        // Keeps the soft keyboard hidden each time the screen returns to the foreground, so it
        // doesn't cover the form until a field is tapped.
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
        super.onResume();
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crear_cuenta);
        //ASIGNAR LOS LOS OBJETOS A LOS AOBJETOS QUE ESTAN EN PANTALLA
        findViewById();
        
        //SETEAR EL BOTON PARA QUE PUEDA SER USADO COMO UN PROGRESS
        btnRegistrate.setIndeterminateProgressMode(true);
        //ASIGNACION DEL EVENTO CLICK - BOTON REGISTRATE
        btnRegistrate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//VARIABLES PARA ALMACENA EL MENSAJE Y FOCUS
				String mensaje= "";
				boolean foco = false;

                // A click in the error state (-1) only resets the button to idle, so the user must
                // click again to resubmit; at 50 (busy) neither branch matches and the click is
                // ignored.
                if (btnRegistrate.getProgress() == -1){
                    btnRegistrate.setProgress(0);
                }else if (btnRegistrate.getProgress() == 0){
                    //VALIDAR QUE SE HAYA INGRESADO EL EMAIL
                    if (txtEmail.getText().toString().equals("")){
                        mensaje += "Proporciona tu dirección de e-mail" + "\n";
                        txtEmail.requestFocus();
                        foco=true;
                    }else{
                        // Uses plain assignment, but nothing is appended before this point, so the
                        // result is the same as appending.
                        if(!miBBDDHelper.validateEmail(txtEmail.getText().toString())){
                            mensaje = "Favor de ingresar una dirección de correo valida.";
                            txtEmail.requestFocus();
                            foco=true;
                        }
                    }
                    //VALIDAR QUE SE HAYA INGRESADO EL NOMBRE COMPLETO
                    if (txtNombre.getText().toString().equals("")){
                        mensaje += "Escribe tu nombre completo" + "\n";
                        if (!foco) txtNombre.requestFocus();
                        foco=true;
                    }
                    //VALIDAR QUE SE HAYA INGRESADO LA CONTRASENA
                    if (txtContrasena.getText().toString().equals("")){
                        mensaje += "Introduce tu contraseña" + "\n";
                        if (!foco) txtContrasena.requestFocus();
                        foco=true;
                    }
                    //VALIDAR QUE SE HAYA INGRESADO LA CONFIRMACION DE CONTRASENA
                    if ((!txtContrasena.getText().toString().equals("")) && (txtConfContrasena.getText().toString().equals(""))){
                        mensaje += "Vuelve a introducir tu contraseña" + "\n";
                        if (!foco) txtConfContrasena.requestFocus();
                        foco=true;
                    }
                    //VALIDAR QUE SE HAYA INGRESADO LA CONTRASENA Y QUE LAS DOS CONTRASENAS SEAN REPETIDAS
                    if ((!txtContrasena.getText().toString().equals("")) && (!txtConfContrasena.getText().toString().equals("")) && (!txtContrasena.getText().toString().equals(txtConfContrasena.getText().toString()))){
                        mensaje += "Las dos contraseñas no coinciden" + "\n";
                        if (!foco) txtContrasena.requestFocus();
                        foco=true;
                    }else if (txtContrasena.getText().toString().length() < 6){
                        mensaje += "La contraseña indicada no cumple los requisitos requeridos por Conection.\nIntroduce una contraseña que tenga 6 caracteres como mínimo.";
                        // This branch focuses the message panel but leaves foco false, so an empty
                        // phone field checked next can still take focus.
                        if (!foco) layoutProblema.requestFocus();
                    }
                    //VALIDAR QUE SE HAYA INGRESADO EL NUMERO DE TELEFONO
                    if (txtTelefono.getText().toString().equals("")){
                        mensaje += "Escribe tu N.º de móvil" + "\n";
                        if (!foco) txtTelefono.requestFocus();
                    }

                    // The panel is shown by setting its height to WRAP_CONTENT and hidden by
                    // setting height 1 with INVISIBLE; the same pattern recurs in the tasks.
                    ViewGroup.LayoutParams params = layoutProblema.getLayoutParams();
                    if (!mensaje.equals("")){
                        //MOSTRAR MENSAJE
                        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        layoutProblema.setVisibility(View.VISIBLE);
                        lblProblema.setText(mensaje);
                    }else{
                        //OCULTAR MENSAJE
                        params.height = 1;
                        layoutProblema.setVisibility(View.INVISIBLE);
                        // jsonString must be built here, while the fields still hold the validated
                        // input, because MiTareaRegistrarVisaNet later posts it without reading
                        // the form.
                        GenerarJson();//generar json de inicio
                        //VALIDAR SI HAY CONEXION A INTERNET
                        new MiTareaAsincronaValidarConexion().execute("");
                    }
                }
			}
		});
        //ASIGNACION DEL EVENTO CLICK - BOTON IDENTIFICATE
        btnIdentificate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Returns to whatever activity started this one, which the button label suggests
                // is the sign-in screen.
                finish();
			}
		});
    }
	
	//CERRAR EL POP-UP DE LA PROMOCION SI QUEDA ABIERTO AL TERMINAR
	@Override
	protected void onDestroy() {
		// MiTareaBuscarPromo shows a non-cancelable dialog and several paths call finish() while
		// it is open; dismissing it here keeps it from outliving the activity window.
		if (customizeDialog != null) customizeDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Overloads Activity.findViewById by arity; the calls inside take an int, so they resolve to
	 * the framework method rather than recursing.
	 */
	private void findViewById(){
		
		txtEmail= (EditText) findViewById(R.id.txtEmail);
		txtNombre= (EditText) findViewById(R.id.txtNombre);
		txtContrasena= (EditText) findViewById(R.id.txtContrasena);
		txtConfContrasena= (EditText) findViewById(R.id.txtConfContrasena);
		txtTelefono= (EditText) findViewById(R.id.txtTelefono);
		
		btnRegistrate = (CircularProgressButton) findViewById(R.id.btnRegistrate);
		btnIdentificate = (Button) findViewById(R.id.btnIdentificate);
		
		layoutProblema = (LinearLayout) findViewById(R.id.layoutProblema);
		lblProblema = (TextView) findViewById(R.id.lblProblema);
		
		layoutContenedor = (LinearLayout) findViewById(R.id.layoutContenedor);
		
	}
	//EVENTO CARGAR EL POP-UP DIALOGO (MENSAJE DE ERROR)
    @SuppressLint("InflateParams")
	@Override
    protected Dialog onCreateDialog(int id) {
		// The id is ignored, so every showDialog(0) in the tasks gets the same connection-error
		// dialog; Activity's managed-dialog mechanism builds it once and reuses it on later calls.
		AlertDialog.Builder builder;
		
		//ASIGNA A 'DIALOGVIEW' LO QUE INFLA EL XML 'POP_UP'
		LayoutInflater li = getLayoutInflater();
		View DialogView = li.inflate(R.layout.pop_up, null);
		
        builder = new AlertDialog.Builder(this);
        
        TextView lblTitulo = (TextView) DialogView.findViewById(R.id.lblTitulo);
        TextView lblDescripcion = (TextView) DialogView.findViewById(R.id.lblDescripcion);
        
        lblTitulo.setText("Error");
        lblDescripcion.setText("No se ha podido establecer una conexión con el servidor Conection." + "\n\n" + "Favor vuelva a intentarlo.");
        
        // The empty listener is enough, because an AlertDialog button dismisses the dialog after
        // its listener returns.
        builder.setView(DialogView)
        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                
               }
           });
        return builder.create();
    }
    
    /**
     * Builds the customer-registration payload: name, email and phone come from the form, address
     * fields are fixed as "-", country is "GT", the user name repeats the email, and idAplicacion
     * is 2.
     */
    private void GenerarJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nombre", txtNombre.getText());
            jsonObject.put("apellido", "-");
            jsonObject.put("correoEletronico", txtEmail.getText());
            jsonObject.put("telefonoFacturacion", txtTelefono.getText());
            jsonObject.put("direccion1Facturacion", "-");
            jsonObject.put("direccion2Facturacion", "-");
            jsonObject.put("codigoPostal", "-");
            jsonObject.put("ciudad", "-");
            jsonObject.put("estado", "-");
            jsonObject.put("pais", "GT");
            jsonObject.put("nombreUsuario", txtEmail.getText());
            // On JSONException the stack trace is printed and whatever keys were already added
            // still reach jsonString.
            jsonObject.put("idAplicacion", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored in a field instead of returned, because the task that sends it runs later on a
        // background thread.
        jsonString = jsonObject.toString();
    }

    /**
     * Produces {"registrar":[{...}]} with one object holding the account data; returns "" if a
     * JSONException stops serialisation.
     */
    private String GenerarJsonRegistrar(){
        String Op_QueHacer = "";
        JSONArray jsonArray = new JSONArray();
        JSONObject DatosObj = new JSONObject();

        try {
            JSONObject DatoLinea = new JSONObject();
            DatoLinea.put("email", txtEmail.getText().toString());
            DatoLinea.put("nombre", txtNombre.getText().toString());
            DatoLinea.put("contrasena", txtContrasena.getText().toString());
            DatoLinea.put("numero", txtTelefono.getText().toString());
            DatoLinea.put("imei", SettingsHelper.getGloIMEI(CrearCuenta.this));
            DatoLinea.put("tipo", "CONECTION");
            // codigoVisaNet is set only when MiTareaRegistrarVisaNet gets response code "1", so
            // this method has to run after that task for the code to be present.
            DatoLinea.put("cod_visa", codigoVisaNet);
            jsonArray.put(DatoLinea);

            DatosObj.put("registrar", jsonArray);
            Op_QueHacer = DatosObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return Op_QueHacer;
    }
	
    //EVENTO DE CLASE ASINCRONA - MiTareaAsincronaValidarConexion (VALIDAR CONEXION A INTERNET)
	private class MiTareaAsincronaValidarConexion extends AsyncTask<String, Integer, Boolean> {
		/**
		 * doInBackground always returns true; the real connectivity result travels in
		 * respConexion, which onPostExecute reads on the UI thread.
		 */
		boolean respConexion = false;
		@Override
		//FUNCION ASINCRONA QUE VA DENTRO DEL THREAD (Segundo Plano)
		protected Boolean doInBackground(String... params) {
			//VALIDA SI HAY CONEXION A INTERNET Y DEVUELVE UN TRUE O FALSE
			respConexion = miBBDDHelper.isConnected(CrearCuenta.this);
			return true;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
		//FUNCION QUE SE EJECUTA ANTES DE INICIAR EL THREAD (Primer Plano)
		@Override
		protected void onPreExecute() {
			// Disables the container and puts the button in its busy state (50), which also makes
			// further clicks fall through the onClick branches until a task sets -1.
			layoutContenedor.setEnabled(false);
            btnRegistrate.setProgress(50);
		}
		
		//FUNCION QUE SE EJECUTA DESPUES DE HABER EJECUTADO EL TREAD  (Primer Plano)
		@Override
		protected void onPostExecute(Boolean result) {
			// result is always true here, so only respConexion decides between the offline toast
			// and the duplicate-email check.
			if(result){
				if (!respConexion){
					layoutContenedor.setEnabled(true);
                    btnRegistrate.setProgress(-1);
					Toast.makeText(CrearCuenta.this, "Comprueba tu conexión a Internet.", Toast.LENGTH_SHORT).show();
				}else{
					//IF CONECTADO A INTERNET - LANZAR TAREA ASINCRONA (ValidarUsuario)
                    new MiTareaValidarUsuario().execute();
				}
			}
		}

		@Override
		protected void onCancelled() {
			Toast.makeText(CrearCuenta.this, "Tarea cancelada!", Toast.LENGTH_SHORT).show();
		}
	}

    //BUSCAR SI YA EXISTE EL EMAIL EN LA BASE DE DATOS
    private class MiTareaValidarUsuario extends AsyncTask<Void,Integer,String>{
        /**
         * Holds the query rows; onPostExecute uses its property count as the number of matching
         * users.
         */
        SoapObject resSoapDato = null;
        @Override
        //FUNCION QUE VA DENTRO DEL THREAD
        protected String doInBackground(Void... voids) {
            // Single quotes in the email are doubled before concatenation; the query returns nine
            // aliased columns campo0 to campo8, the same shape as the other SELECTs passed to
            // EJECUTAR_COMANDO_SWeb_LR.
            String strSQL = "Select Email as campo0,'' as campo1,'' as campo2,'' as campo3,0 as campo4,'' as campo5,'' as campo6,'' as campo7,'' as campo8 from USUARIOS where Email = '" + txtEmail.getText().toString().replace("'", "''") +  "' and Tipo='CONECTION'";
            //CONECTAR A LA BASE DE DATOS
            Log.v("CREAR USUARIO", strSQL);
            resSoapDato = miBBDDHelper.EJECUTAR_COMANDO_SWeb_LR(strSQL, 1, "CONSULTAR_INFO");

            // An empty string from getGloERROR marks success; any other text marks a failed call
            // and sends onPostExecute to the error dialog.
            return SettingsHelper.getGloERROR(CrearCuenta.this);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            ViewGroup.LayoutParams params = layoutProblema.getLayoutParams();

            // With no error, one or more rows means the email is already registered with type
            // CONECTION; zero rows moves on to the customer registration call.
            if(result.equals("")){
                Log.v("CREAR USUARIO", String.valueOf(resSoapDato.getPropertyCount()));

                if (resSoapDato.getPropertyCount() > 0){
                    layoutContenedor.setEnabled(true);
                    btnRegistrate.setProgress(-1);
                    //MOSTRAR MENSAJE
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    layoutProblema.setVisibility(View.VISIBLE);
                    lblProblema.setText("Este e-mail ya esta registrado en Conection.\nFavor proporcionar otra cuenta de e-mail");
                    txtEmail.requestFocus();
                }else{
                    //VALIDAR CUENTA EN VISANET
                    new MiTareaRegistrarVisaNet().execute();
                }

            }else{
                //OCULTAR MENSAJE
                params.height = 1;
                // The inline message panel is hidden because the generic error dialog replaces it
                // for server failures.
                layoutProblema.setVisibility(View.INVISIBLE);
                layoutContenedor.setEnabled(true);
                btnRegistrate.setProgress(-1);

                showDialog(0);
            }
        }

        @Override
        protected void onCancelled() {
            Toast.makeText(CrearCuenta.this, "Tarea cancelada!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Customer code returned in the Mensaje field when the registration service answers
     * CodigoRespuesta "1"; read when building the JSON payload and the INSERT, and saved to
     * settings on success.
     */
    String codigoVisaNet = "";
    /**
     * Payload written by GenerarJson on submit and sent by MiTareaRegistrarVisaNet.
     */
    String jsonString = "";
	
	//EVENTO DE CLASE ASINCRONA - MiTareaRegistrar (REGISTRAR USUARIO)
	private class MiTareaRegistrar extends AsyncTask<Void,Integer,String>{
		/**
		 * Inserts the user row directly through EJECUTAR_COMANDO_SWeb_LR; on success it saves the
		 * same settings and starts the same follow-up tasks as MiTareaRegistrar_new.
		 */
		@Override
		//FUNCION QUE VA DENTRO DEL THREAD
		protected String doInBackground(Void... params) {
			
			// Quotes are doubled in the text fields; codigoVisaNet is placed without quotes, so an
			// empty code leaves nothing between the comma and the closing parenthesis.
			String strSQLInsert = "Insert into USUARIOS (Email,Nombre,Contraseña,Numero,IMEI,Tipo, VisaNet)"
                    + " Values ('" + txtEmail.getText().toString().replace("'", "''") + "','" + txtNombre.getText().toString().replace("'", "''") + "','" + txtContrasena.getText().toString().replace("'", "''")  + "','" + txtTelefono.getText().toString().replace("'", "''") + "','" + SettingsHelper.getGloIMEI(CrearCuenta.this) + "','CONECTION', "+codigoVisaNet+")";
			miBBDDHelper.EJECUTAR_COMANDO_SWeb_LR(strSQLInsert, 2,"CONSULTAR_INFO");
			return SettingsHelper.getGloERROR(CrearCuenta.this);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(String result) {
			ViewGroup.LayoutParams params = layoutProblema.getLayoutParams();
			
			// Saving the user code, name, phone, login type and customer code to settings happens
			// before the follow-up tasks, which run in parallel with each other.
			if(result.equals("")){
                SettingsHelper.saveGloCodUsuario(CrearCuenta.this, txtEmail.getText().toString());
                SettingsHelper.saveGloNomUsuario(CrearCuenta.this, txtNombre.getText().toString());
                SettingsHelper.saveGloTelefono(CrearCuenta.this, txtTelefono.getText().toString());
                SettingsHelper.saveGloTipoLogin(CrearCuenta.this, "CONECTION");
                SettingsHelper.saveGloVisaNet(CrearCuenta.this, codigoVisaNet);
				//ENVIAR CORREO
				new MiTareaEnviarCorreo().execute("");
				new MiTareaValidarFechaPromo().execute();
			}else{				
				//OCULTAR MENSAJE
				params.height = 1;
				layoutProblema.setVisibility(View.INVISIBLE);
				layoutContenedor.setEnabled(true);
                btnRegistrate.setProgress(-1);

                showDialog(0);
			}
		}

		@Override
		protected void onCancelled() {
			Toast.makeText(CrearCuenta.this, "Tarea cancelada!", Toast.LENGTH_SHORT).show();
		}
	}
	
	//EVENTO DE CLASE ASINCRONA - MiTareaRegistrar_new (REGISTRAR USUARIO)
    private class MiTareaRegistrar_new extends AsyncTask<Void,Integer,Boolean>{
        /**
         * Keeps the "registrar" array from the server's reply; its length alone decides success.
         */
        JSONArray json_Array;
        @Override
        //FUNCION QUE VA DENTRO DEL THREAD
        protected Boolean doInBackground(Void... params) {
            String strJsonSQLInsert = GenerarJsonRegistrar();
            String respDatos = miBBDDHelper.CONECTAR_SWeb_Json(strJsonSQLInsert,"CONSULTAR_SQL");
            try {
                // The reply is expected as an object with a "registrar" array; an empty array
                // counts as a failed registration, and any exception, including a null or
                // malformed reply, is logged and also returns false.
                JSONObject respJSON = new JSONObject(respDatos);
                json_Array = respJSON.getJSONArray("registrar");
                return (json_Array.length() == 0) ? false : true;
            } catch (Throwable t) {
                Log.e("My App", "Could not parse malformed JSON: \"" + respDatos + "\"");
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            ViewGroup.LayoutParams params = layoutProblema.getLayoutParams();

            // On success the welcome email and the promotion date check start together; the
            // activity is finished later by the promotion chain, not here.
            if(result){
                SettingsHelper.saveGloCodUsuario(CrearCuenta.this, txtEmail.getText().toString());
                SettingsHelper.saveGloNomUsuario(CrearCuenta.this, txtNombre.getText().toString());
                SettingsHelper.saveGloTelefono(CrearCuenta.this, txtTelefono.getText().toString());
                SettingsHelper.saveGloTipoLogin(CrearCuenta.this, "CONECTION");
                SettingsHelper.saveGloVisaNet(CrearCuenta.this, codigoVisaNet);
                //ENVIAR CORREO
                new MiTareaEnviarCorreo().execute("");
                new MiTareaValidarFechaPromo().execute();
            }else{
                //OCULTAR MENSAJE
                params.height = 1;
                layoutProblema.setVisibility(View.INVISIBLE);
                layoutContenedor.setEnabled(true);
                btnRegistrate.setProgress(-1);

                showDialog(0);
            }
        }

        @Override
        protected void onCancelled() {
            Toast.makeText(CrearCuenta.this, "Tarea cancelada!", Toast.LENGTH_SHORT).show();
        }
    }


    //EVENTO DE CLASE ASINCRONA - BuscarIDVisaNet
    private class MiTareaRegistrarVisaNet extends AsyncTask<Void,Integer,String>{
        /**
         * Sends jsonString to the RegistrarCliente endpoint on the host given by
         * SettingsHelper.getIP and returns the raw response text, or "" on failure.
         */
        @Override
        //FUNCION QUE VA DENTRO DEL THREAD
        protected String doInBackground(Void... params) {
            return miBBDDHelper.Buscar_IdVisaNet(jsonString,"http://" + SettingsHelper.getIP(CrearCuenta.this) + ":1491/PagoProducto.svc/RegistrarCliente");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty response is treated as a connection failure and shows the generic error
            // dialog.
            if(!result.equals("")){
                try{
                    JSONObject jsonObject_Datos = new JSONObject(result);
                    // Code "0" is a refusal: the server's Mensaje is shown in the inline panel and
                    // focus goes back to the email.
                    if(jsonObject_Datos.getString("CodigoRespuesta").equals("0")){
                        ViewGroup.LayoutParams params = layoutProblema.getLayoutParams();
                        layoutContenedor.setEnabled(true);
                        btnRegistrate.setProgress(-1);
                        //MOSTRAR MENSAJE
                        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        layoutProblema.setVisibility(View.VISIBLE);
                        lblProblema.setText(jsonObject_Datos.getString("Mensaje"));
                        txtEmail.requestFocus();
                    }else if (jsonObject_Datos.getString("CodigoRespuesta").equals("1")){
                        // Code "1" carries the new customer code in Mensaje; it must be stored
                        // before MiTareaRegistrar_new starts, since GenerarJsonRegistrar reads it.
                        codigoVisaNet = jsonObject_Datos.getString("Mensaje");
                        new MiTareaRegistrar_new().execute();
                    }else{
                        // Any other code gets the generic error dialog instead of the server
                        // message.
                        layoutContenedor.setEnabled(true);
                        btnRegistrate.setProgress(-1);
                        showDialog(0);
                    }
                } catch (JSONException e) {
                    // A response that isn't valid JSON, or lacks the expected keys, gets the same
                    // recovery as other failures: form re-enabled, button set to error, dialog
                    // shown.
                    e.printStackTrace();
                    layoutContenedor.setEnabled(true);
                    btnRegistrate.setProgress(-1);
                    showDialog(0);
                }
            }else{
                ViewGroup.LayoutParams params = layoutProblema.getLayoutParams();
                //OCULTAR MENSAJE
                params.height = 1;
                layoutProblema.setVisibility(View.INVISIBLE);
                layoutContenedor.setEnabled(true);
                btnRegistrate.setProgress(-1);
                showDialog(0);
            }
        }

        @Override
        protected void onCancelled() {
            Toast.makeText(CrearCuenta.this, "Tarea cancelada!", Toast.LENGTH_SHORT).show();
        }
    }
	
	//EVENTO DE CLASE ASINCRONA - MiTareaEnviarCorreo (ENVIAR CORREO AL NUEVO USUARIO)
	private class MiTareaEnviarCorreo extends AsyncTask<String, Integer,String>{
		/**
		 * Sends the registration email to the address in the form; the caller passes "" as the
		 * extra parameter.
		 */
		@Override
		//FUNCION QUE VA DENTRO DEL THREAD
		protected String doInBackground(String... params) {
			return miBBDDHelper.EnviarCorreo(txtEmail.getText().toString(), params[0], "registro", "EnviarCorreo");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			// Re-enables the email field whatever the send result is.
			txtEmail.setEnabled(true);
			if(result.equals("Correo enviado!")){
			}
		}

		@Override
		protected void onCancelled() {
			Toast.makeText(CrearCuenta.this, "Tarea cancelada!", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	//EVENTO DE CLASE ASINCRONA - MiTareaEnviarCorreoPromo (ENVIAR CORREO CON EL CODIGO DE PROMOCION)
	private class MiTareaEnviarCorreoPromo extends AsyncTask<String, Integer,String>{
		/**
		 * Same call as MiTareaEnviarCorreo with the "promo" template; params[0] carries the code
		 * and email joined by "·".
		 */
		@Override
		//FUNCION QUE VA DENTRO DEL THREAD
		protected String doInBackground(String... params) {
			return miBBDDHelper.EnviarCorreo(txtEmail.getText().toString(), params[0], "promo", "EnviarCorreo");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			if(result.equals("Correo enviado!")){
			}
		}

		@Override
		protected void onCancelled() {
			Toast.makeText(CrearCuenta.this, "Tarea cancelada!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Reserves a promotion for the campaign found by MiTareaValidarFechaPromo and shows a blocking
	 * dialog while it searches.
	 */
	private class MiTareaBuscarPromo extends AsyncTask<Void,Integer,String>{
		SoapObject resSoapDato = null;
		@Override
		//FUNCION QUE VA DENTRO DEL THREAD
		protected String doInBackground(Void... arg0) {
			try{
				// Selects the single newest (highest id) promotion of type REGISTRARSE in the
				// current campaign that has no user assigned yet.
				String strSQL = "SELECT TOP (1) id as campo0, CodigoPromo as campo1, DescripPromo as campo2, '' as campo3,0 as campo4,'' as campo5,'' as campo6,'' as campo7,'' as campo8"
						+ " FROM PROMOCIONES AS PROMOCIONES_1 WHERE (Usuario IS NULL) AND (Tipo = 'REGISTRARSE') AND (Campaña = "+wnNumCampana+") ORDER BY campo0 DESC";
				resSoapDato = miBBDDHelper.EJECUTAR_COMANDO_SWeb_LR(strSQL, 1,"CONSULTAR_INFO");
			}catch (RuntimeException e) {
			    // An exception without a message returns the non-empty marker "ES NULO", which
			    // onPostExecute handles like any other error; one with a message is stored as the
			    // global error and returned below.
			    if (TextUtils.isEmpty(e.getMessage()))
			    {
			    	Log.v("ERROR BUSCAR PROMO", "ES NULO");
			    	return "ES NULO";
			    }else{
			    	SettingsHelper.saveGloERROR(CrearCuenta.this, e.getMessage());
			    }
			}
			// Also the normal return path: an empty stored error means the query succeeded.
			return SettingsHelper.getGloERROR(CrearCuenta.this);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
		@Override
		protected void onPreExecute() {
			// The dialog is built before the query so it covers the screen during the search; its
			// OK button stays hidden until MiTareaActualizarPromo reveals it, and pressing it
			// finishes the activity.
			customizeDialog = new CustomizeDialog(CrearCuenta.this);
			customizeDialog.setVisibleButton(false);
			customizeDialog.setCancelable(false);
			// okButton is accessed directly as a field of CustomizeDialog.
			customizeDialog.okButton.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			        finish();
			    }
			});
	    	customizeDialog.show();
		}

		@SuppressWarnings("unused")
		@Override
		protected void onPostExecute(String result) {
			// Every path without exactly one row, or with an error, ends the screen with a toast
			// telling the user to sign in; onDestroy then dismisses the dialog.
			if(result.equals("")){
				if(resSoapDato.getPropertyCount() > 0){
					//CAPTURAMOS LA FILA ACTUAL DEL RESULTADO Y LO GUARDAMOS
					SoapObject ic = (SoapObject) resSoapDato.getProperty(0);
					// Column 1 is CodigoPromo and column 2 is DescripPromo, per the aliases campo1
					// and campo2 in the query.
					if (resSoapDato.getPropertyCount() == 1){
						wnCodigoPromo = ic.getProperty(1).toString();
						wnDescripPromo = ic.getProperty(2).toString();
						new MiTareaActualizarPromo().execute();
					}else{
						Toast.makeText(CrearCuenta.this, "FELICIDADES\nIngrese sus datos para iniciar sesión", Toast.LENGTH_SHORT).show();
						finish();
					}
				}else{
					Toast.makeText(CrearCuenta.this, "FELICIDADES\nIngrese sus datos para iniciar sesión", Toast.LENGTH_SHORT).show();
					finish();
				}
			}else{
				Toast.makeText(CrearCuenta.this, "FELICIDADES\nIngrese sus datos para iniciar sesión", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	
		@Override
		protected void onCancelled() {
			Toast.makeText(CrearCuenta.this, "Tarea cancelada!", Toast.LENGTH_SHORT).show();
		}
    }
	
	/**
	 * Checks whether a registration promotion is active and, if so, starts MiTareaBuscarPromo with
	 * that campaign number.
	 */
	private class MiTareaValidarFechaPromo extends AsyncTask<Void,Integer,String>{
		SoapObject resSoapDato = null;
		@Override
		//FUNCION QUE VA DENTRO DEL THREAD
		protected String doInBackground(Void... arg0) {
			try{
				// The CONVERT to varchar style 103 and back strips the time from GETDATE(), so the
				// campaign applies whenever today falls within its from-to range, inclusive; a
				// null campaign reads as 0.
				String strSQL = "SELECT CASE WHEN CampañaPromoRegis IS NULL THEN 0 ELSE CampañaPromoRegis END AS campo0, '' AS campo1, '' AS campo2, '' AS campo3, 0 AS campo4, '' AS campo5,'' AS campo6, '' AS campo7, '' AS campo8 FROM PARAMETROS"+
								" WHERE (FechaDesdePromoRegis <= CONVERT(datetime, CONVERT(varchar(10), GETDATE(), 103), 103)) AND (FechaHastaPromoRegis >= CONVERT(datetime, CONVERT(varchar(10), GETDATE(), 103), 103))";
				resSoapDato = miBBDDHelper.EJECUTAR_COMANDO_SWeb_LR(strSQL, 1,"CONSULTAR_INFO");
			}catch (RuntimeException e) {
			    if (TextUtils.isEmpty(e.getMessage()))
			    {
			    	Log.v("ERROR BUSCAR PROMO", "ES NULO");
			    	return "ES NULO";
			    }else{
			    	SettingsHelper.saveGloERROR(CrearCuenta.this, e.getMessage());
			    }
			}
			return SettingsHelper.getGloERROR(CrearCuenta.this);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@SuppressWarnings("unused")
		@Override
		protected void onPostExecute(String result) {
			if(result.equals("")){
				if(resSoapDato.getPropertyCount() > 0){
					//CAPTURAMOS LA FILA ACTUAL DEL RESULTADO Y LO GUARDAMOS
					SoapObject ic = (SoapObject) resSoapDato.getProperty(0);
					// parseInt throws NumberFormatException if column 0 isn't an integer string;
					// the CASE in the query keeps it from being null.
					wnNumCampana = Integer.parseInt(ic.getProperty(0).toString());
					new MiTareaBuscarPromo().execute();
				}else{
					// No active campaign means registration is complete: toast and close the
					// screen.
					Toast.makeText(CrearCuenta.this, "FELICIDADES\nIngrese sus datos para iniciar sesión", Toast.LENGTH_SHORT).show();
					finish();
				}
			}else{
				Toast.makeText(CrearCuenta.this, "FELICIDADES\nIngrese sus datos para iniciar sesión", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		
		@Override
		protected void onCancelled() {
			Toast.makeText(CrearCuenta.this, "Tarea cancelada!", Toast.LENGTH_SHORT).show();
		}
    }
	
	/**
	 * Marks the reserved promotion as used by this account, then shows it to the user and emails
	 * it.
	 */
	private class MiTareaActualizarPromo extends AsyncTask<Void,Integer,String>{
		@Override
		//FUNCION QUE VA DENTRO DEL THREAD
		protected String doInBackground(Void... arg0) {
			try{
				// Filters by the code, type and campaign read earlier, and records the email as
				// Usuario, sets FechaConsumida to the server time and clears IMEI.
				String strSQLUpdate = "Update PROMOCIONES set IMEI = '',FechaConsumida = GETDATE(), Usuario = '" + txtEmail.getText().toString().replace("'", "''") + 
									"' where CodigoPromo = '"+wnCodigoPromo+"' AND (Tipo = 'REGISTRARSE') AND (Campaña = "+wnNumCampana+") ";
				miBBDDHelper.EJECUTAR_COMANDO_SWeb_LR(strSQLUpdate, 2 , "CONSULTAR_INFO");
			}catch (RuntimeException e) {
			    if (TextUtils.isEmpty(e.getMessage()))
			    {
			    	Log.v("ERROR Actualizar PROMO", "ES NULO");
			    	return "ES NULO";
			    }else{
			    	SettingsHelper.saveGloERROR(CrearCuenta.this, e.getMessage());
			    }
			}
			return SettingsHelper.getGloERROR(CrearCuenta.this);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(result.equals("")){
				//POP-UP FELICITACIONES PROMO
				customizeDialog.setVisibleProgressBar(false);
				customizeDialog.setVisibleButton(true);
				customizeDialog.setTitle("FELICIDADES!!!");
				customizeDialog.setMessage("Conection premia tu confianza con esta promoción:" + "\n" + wnDescripPromo  + "\nTu código de promoción es " + wnCodigoPromo + "." 
											+ "\nPodrás canjearlo en tu primera compra en cualquiera de nuestras tiendas CONECTION."
											+ "\nSe ha enviado este código a tu dirección de correo electrónico.");
		    	
				// The code and email are joined with "·" into one argument for the promo email
				// task.
				new MiTareaEnviarCorreoPromo().execute(wnCodigoPromo + "·" + txtEmail.getText().toString());
			}else{
				// If the update fails the promotion isn't shown; the screen closes with the same
				// sign-in toast as the other promotion failure paths.
				Toast.makeText(CrearCuenta.this, "FELICIDADES\nIngrese sus datos para iniciar sesión", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		@Override
		protected void onCancelled() {
			Toast.makeText(CrearCuenta.this, "Tarea cancelada!", Toast.LENGTH_SHORT).show();
		}
	}
}
