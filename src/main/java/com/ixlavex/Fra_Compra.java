/*
 * Runs the checkout screen for a cart purchase, from contact and pickup-store entry through
 * payment and order storage. The caller's arguments supply the amount, a description and the
 * purchase JSON. On creation the fragment looks up the device's public IP and city in the
 * background. Pressing Continue validates the form and then chains background tasks: connection
 * check, order number lookup, payment, order save, and then email. Those tasks share the
 * fragment's fields, the progress dialog and the button state. Every failure branch dismisses the
 * dialog, re-enables scrolling and puts the button into its error state (-1).
 */
package com.ixlavex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Fra_Compra extends Fragment {
	/**
	 * One progress dialog shared by the whole task chain; it is shown when the connection check
	 * starts and each later step must dismiss it on its own exit path.
	 */
	ProgressDialog MyDialog;
	
	View view;
	public static final String ARG_ITEM_ID = "fra_compra";
	
	FragmentActivity activity;
	private static final String TAG = "paymentExample";

    private static final int REQUEST_CODE_PAYMENT = 1;
    private static final int REQUEST_CODE_FUTURE_PAYMENT = 2;
    private static final int REQUEST_CODE_PROFILE_SHARING = 3;
	
    /**
     * Filled from the fragment arguments in onCreateView; wnMonto is the amount sent to the
     * payment and order-save steps.
     */
    String wnMontoUSD = "";
    String wnMonto = "";
    String wnDescripcion = "";
    
	DecimalFormatSymbols simbolo = new DecimalFormatSymbols();
	/**
	 * Built in findViewById with pattern ###,##0.00, so it is null until onCreateView has run.
	 */
	NumberFormat format;
	
	ScrollView ScrollCompra;
	
	EditText txtEmail,txtTelefono,txtTarjetaNumero,txtTarjetaCVV,txtTarjetaNombre,txtTarjetaApellido,txtTienda;
	TextView lblTotal, lblProblema;
	Spinner cmbTarjetaAno,cmbTarjetaMes;
	CircularProgressButton btnContinuar;
	
	LinearLayout layoutProblema;
	
	BaseDatosHelper miBBDDHelper;
	
	/**
	 * Analytics tracker obtained in onCreate; the Continue click handler uses it, so onCreate must
	 * run before the view is built.
	 */
	Tracker t;
	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics sees the host activity's visible
		// span while this fragment is started.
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
		this.activity = getActivity();
		//Preparar para obtener reporte google analytics
		Myapp application = (Myapp) activity.getApplication();
        // Sends one screen-view hit named Compra each time the fragment is created, not on every
        // resume.
        t = application.getTracker(Myapp.TrackerName.APP_TRACKER);
        t.setScreenName("Compra");
     	t.send(new HitBuilders.AppViewBuilder().build());
	}
	@Override
    public void onResume() {
    	// Hides the soft keyboard using the fragment view's window token, so the view must already
    	// exist when the fragment resumes.
    	InputMethodManager imm = (InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
    	
    	// Handles the return from the store picker. A non-empty setting other than the tienda
    	// marker is copied into the store field, and the setting is cleared so it is applied only
    	// once.
    	if (SettingsHelper.getGloCompraTienda(this.getActivity().getApplicationContext()).length() > 0){
    		if (!SettingsHelper.getGloCompraTienda(this.getActivity().getApplicationContext()).equals("tienda"))txtTienda.setText(SettingsHelper.getGloCompraTienda(this.getActivity().getApplicationContext()));
    		SettingsHelper.saveGloCompraTienda(this.getActivity().getApplicationContext(), "");
    	}
    	
        super.onResume();
    } 
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * PedidoId is set to the order number from MiTareaConsecutivo and then used by the save,
	 * dialog and email steps; amount and currency come from the arguments.
	 */
	String PedidoId = "";
	String PedidoMonto = "";
	String PedidoMoneda = ""; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fra_compra, container,false);
		activity = getActivity();
		findViewById(view);
		
		// Without arguments, the total label stays as laid out and the amount fields stay empty.
		Bundle bundle = getArguments();
		if (bundle != null) {
			wnMonto = bundle.getString("compra_monto");
			wnDescripcion = bundle.getString("compra_descripcion");
			json_compra = bundle.getString("json_compra");
			Log.v("JSON", json_compra);
			
			// With format ###,##0.00 and the default locale's symbols, an amount of 1234.5 shows
			// as Q1,234.50 where the locale groups with commas.
			lblTotal.setText("Q" + format.format(Double.parseDouble(wnMonto)));
	        // Multiplies the amount by the fixed factor 0.1294; for example, 100 gives about
	        // 12.94.
	        wnMontoUSD = String.valueOf(Double.parseDouble(wnMonto) * 0.1294);
	        PedidoMonto = wnMonto;
	        PedidoMoneda = "GTQ";
		}
		txtEmail.setText(SettingsHelper.getCodUsuario(activity.getApplicationContext()));
		
		txtTelefono.setText(SettingsHelper.getGloTelefono(activity.getApplicationContext()));
		
		btnContinuar.setIndeterminateProgressMode(true);
		
		// The public IP lookup runs in the background and leaves the screen if it fails; the city
		// lookup runs inline and sets wnCiudad.
		new MiTareaIpPublico().execute();
		Buscar_Ciudad();
		
		// Stores the tienda marker before opening the location list, so onResume can tell a picked
		// value apart from the marker when this fragment comes back from the back stack.
		txtTienda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingsHelper.saveGloCompraTienda(activity.getApplicationContext(), "tienda");
	        	Fragment fragment = new Fra_Ubicaciones();
	            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
	            
	            transaction.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim, R.anim.pop_enter, R.anim.pop_exit);
	            transaction.replace(R.id.content_frame, fragment, "fra_productos");
	            transaction.addToBackStack("fra_productos");
	            transaction.commit();
			}
        });
		// Focus alone also opens the picker, so tabbing or programmatic focus into the store field
		// navigates away just as a tap does.
		txtTienda.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					SettingsHelper.saveGloCompraTienda(activity.getApplicationContext(), "tienda");
		        	Fragment fragment = new Fra_Ubicaciones();
		            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		            
		            transaction.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim, R.anim.pop_enter, R.anim.pop_exit);
		            transaction.replace(R.id.content_frame, fragment, "fra_productos");
		            transaction.addToBackStack("fra_productos");
		            transaction.commit();
				}	
			}
        });
		
		btnContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				t.send(new HitBuilders.EventBuilder()
                .setCategory("COMPRA")
                .setAction("REALIZAR COMPRA")
                .setLabel("PULSACION DEL BOTON DE COMPRA")
            .build());
				
				String mensaje = "";
				boolean foco = false;
				
				// A button in the error state (-1) is only reset to idle by this click; the user
				// must press again to retry the purchase.
				if (btnContinuar.getProgress() == -1) {
					btnContinuar.setProgress(0);
	            } else {
	            	//Validar compra
	            	if (txtEmail.getText().toString().equals("")) {
	         			mensaje += "Proporciona tu dirección de e-mail" + "\n";
	         			if (!foco)txtEmail.requestFocus();
	         			foco = true;
	         		}
	            	if (txtTelefono.getText().toString().equals("")) {
	         			mensaje += "Proporciona un número de teléfono para que podamos contactarlo" + "\n";
	         			if (!foco)txtTelefono.requestFocus();
	         			foco = true;
	         		}else if(!BaseDatosHelper.isNumeric(txtTelefono.getText().toString())){
	         			mensaje += "Proporciona un número de teléfono valido, no debe contener guiones (-) ni espacios en blanco" + "\n";
	         			if (!foco)txtTelefono.requestFocus();
	         			foco = true;
	         		}
	            	// This is the last check, so it does not need to set foco afterwards.
	            	if (txtTienda.getText().toString().equals("")) {
	         			mensaje += "Seleccione la tienda donde desea recoger su pedido" + "\n";
	         			if (!foco)txtTienda.requestFocus();
	         		}
	            	
	            	// The problem panel is collapsed by setting its height to 1 and making it
	            	// invisible; WRAP_CONTENT expands it again when there are messages.
	            	ViewGroup.LayoutParams params = layoutProblema.getLayoutParams();
					if (!mensaje.equals("")) {
						params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						layoutProblema.setVisibility(View.VISIBLE);
						lblProblema.setText(mensaje);
					}else{
						params.height = 1;
						layoutProblema.setVisibility(View.INVISIBLE);
						// Starts the purchase chain only when no validation message was built.
						new MiTareaAsincronaValidarConexion().execute("");
					}
	         	}
			}
    	});
		
		return view;
	}
	
	/**
	 * Creates the database helper, progress dialog, number format and GPS tracker along with the
	 * view lookups. Every later step depends on these, so this must run before anything else uses
	 * them.
	 */
	private void findViewById(View view){
		miBBDDHelper = new BaseDatosHelper(activity.getApplicationContext());
		MyDialog = new ProgressDialog(activity);
		
		txtEmail = (EditText)view.findViewById(R.id.txtEmail);
		txtTelefono = (EditText)view.findViewById(R.id.txtTelefono);
		txtTienda = (EditText)view.findViewById(R.id.txtTienda);
		
		btnContinuar = (CircularProgressButton)view.findViewById(R.id.btnContinuar);
		
		layoutProblema = (LinearLayout) view.findViewById(R.id.layoutProblema);
		
		ScrollCompra = (ScrollView)view.findViewById(R.id.ScrollCompra);
		
		lblProblema = (TextView) view.findViewById(R.id.lblProblema);
		
		lblTotal = (TextView) view.findViewById(R.id.lblTotal);
		format = new DecimalFormat ( "###,##0.00", simbolo);
		gps = new GPSTracker(activity.getApplicationContext());
	}
	
	// También llena los de Fra_TarjetaCuenta
	static void Cargar_FechaExpiracion(Context context, Spinner cmbTarjetaAno, Spinner cmbTarjetaMes) {
		
		// ************************************
		// INICIO - CARGAR SPINNER DE AÑOS 
		// ************************************
		SimpleDateFormat sfecha = new SimpleDateFormat("yyyy");
		Calendar calendari = Calendar.getInstance();
		// Takes the current year as a number by formatting the calendar with yyyy and parsing the
		// result.
		int Ano = Integer.parseInt(sfecha.format(calendari.getTime()));
		
		// Holds slot 0 for the placeholder and slots 1 to 15 for the current year through 14 years
		// ahead; for example, a current year Y gives Y up to Y+14.
		String[] datos = new String[16];
    	datos[0] = "Año...";
    	
    	for (int i = 0;i < 15;i++){
    		datos[i+1] = String.valueOf(Ano + i);
    	}
        ArrayAdapter<String> adaptador = new ArrayAdapter<String>(context, R.layout.simple_spinner_item, R.id.tv_promo_txt, datos);
        adaptador.setDropDownViewResource(R.layout.simple_spinner_item);
        cmbTarjetaAno.setAdapter(adaptador);
        // ************************************
		// FIN - CARGAR SPINNER DE AÑOS 
		// ************************************
        
        // ************************************
		// INICIO - CARGAR SPINNER DE MES 
		// ************************************
        NumberFormat format = new DecimalFormat("00");
        
    	datos = new String[13];
    	datos[0] = "Mes...";
    	
    	// Fills slots 1 to 12 with zero-padded months 01 to 12 behind the Mes... placeholder.
    	for (int i = 0;i < 12;i++){
    		datos[i+1] = format.format(i+1);
    	}
    	
        adaptador = new ArrayAdapter<String>(context, R.layout.simple_spinner_item, R.id.tv_promo_txt, datos);
        adaptador.setDropDownViewResource(R.layout.simple_spinner_item);
        cmbTarjetaMes.setAdapter(adaptador);
        // ************************************
		// FIN - CARGAR SPINNER DE MES 
		// ************************************
	}
	//****PROPIEDAD GPS**************************
	GPSTracker gps;
	String wnCiudad = "guatemala";
	/**
	 * Sets wnCiudad to the locality of the first geocoder match for the GPS position. It falls
	 * back to guatemala when location is unavailable or geocoding throws IOException. The lookup
	 * runs on the calling thread.
	 */
	private void Buscar_Ciudad(){
		Geocoder geocoder; 
        List<Address> addresses;
        geocoder = new Geocoder(activity.getApplicationContext(), Locale.getDefault());
        
        if(gps.canGetLocation()){
        	double latitude = gps.getLatitude(); 
            double longitude = gps.getLongitude(); 
            try {
				addresses = geocoder.getFromLocation(latitude, longitude, 1);
				// With an empty match list wnCiudad keeps its previous value, initially guatemala.
				if (addresses.size() > 0)wnCiudad = addresses.get(0).getLocality();
			} catch (IOException e) {wnCiudad = "guatemala";e.printStackTrace();}     
        }else{
        	wnCiudad = "guatemala";
        }
	}
	
	// Doubles single quotes so a value can be embedded in a SQL string literal
	private static String sqlLiteral(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	String wnIP = "";
	/**
	 * Reads the ip field from a public IP JSON service into wnIP. A null response or a
	 * JSONException yields an empty string.
	 */
	private class MiTareaIpPublico extends AsyncTask<Void,Integer,String>{
		
		@Override
		protected String doInBackground(Void... params) {	
			String wnip = "";

			try{
				JSONObject jsonObject = Json.getJson("http://jsonip.com/");
				if (jsonObject == null){
				   wnip = "";
				}else{
					wnip = jsonObject.getString("ip");
				}		 
			}catch(JSONException e){Log.v("IP PUBLICO",e.getMessage());e.printStackTrace();}
			return wnip;
		}

		protected void onPostExecute(String result) {
			// An empty IP is treated as no connectivity: the user gets a toast and the back stack
			// is popped, leaving the checkout screen.
			if (!(result.equals(""))){
				wnIP = result;
			}else{
				Toast.makeText(activity.getApplicationContext(), "Comprueba tu conexión a Internet.", Toast.LENGTH_SHORT).show();
				activity.getSupportFragmentManager().popBackStack();
			}
		}
		@Override
		protected void onCancelled() {
			Toast.makeText(activity.getApplicationContext(),"Tarea cancelada!", Toast.LENGTH_SHORT).show();
		}
	}
	String json_compra = "";
	private class MiTareaPago extends AsyncTask<String,Integer,String>{
		SoapObject resSoapDato = null;
		
		@Override
		protected String doInBackground(String... params) {	
			Log.v("PRUEBA", "realizando pago...");
			PedidoId = params[0];
			resSoapDato = miBBDDHelper.ENVIAR_PAGO(params[0], wnIP, txtTarjetaNombre.getText().toString(), txtTarjetaApellido.getText().toString(), txtEmail.getText().toString(), SettingsHelper.getGloNomUsuario(getActivity().getApplicationContext()),txtTarjetaNumero.getText().toString(),txtTarjetaCVV.getText().toString(),cmbTarjetaAno.getSelectedItem().toString(),cmbTarjetaMes.getSelectedItem().toString(),wnMonto,PedidoMoneda,txtTelefono.getText().toString(),txtTienda.getText().toString(),wnCiudad);
			return SettingsHelper.getGloERROR(activity.getApplicationContext());
		}
		
		protected void onPostExecute(String result) {
			if (!(result.equals(""))){
				MyDialog.dismiss();
				ScrollCompra.setEnabled(true);
				ViewGroup.LayoutParams params = layoutProblema.getLayoutParams();
				params.height = 1;
				layoutProblema.setVisibility(View.INVISIBLE);
				AlertView.showAlert("Error, vuelva a intentarlo.",activity);
				btnContinuar.setProgress(-1);
			}
			if(resSoapDato != null){
	         	if (resSoapDato.getPropertyCount() > 0){
	         		Log.v("PRUEBA","1.1");
	         		if (resSoapDato.getProperty(0).toString().equals("100") || resSoapDato.getProperty(0).toString().equals("480")){
	         			Log.v("PRUEBA","1.2");
						new MiTareaGuardarPedido().execute(resSoapDato.getProperty(1).toString());
	         			return;
	         		}else{
	         			Log.v("RESPUESTA", resSoapDato.getProperty(0).toString());
	         		}
	         	}
	         	Log.v("PRUEBA","2");
				MyDialog.dismiss();
				ScrollCompra.setEnabled(true);
				ViewGroup.LayoutParams params = layoutProblema.getLayoutParams();
				params.height = 1;
				layoutProblema.setVisibility(View.INVISIBLE);
				btnContinuar.setProgress(-1);
			}
		}
		@Override
		protected void onCancelled() {
			Toast.makeText(activity.getApplicationContext(),"Tarea cancelada!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Payment step: posts json_compra to the PagoProducto service on the host returned by
	 * SettingsHelper.getIP, port 1491, and gets back a JSON reply.
	 */
	private class MiTareaPago_new extends AsyncTask<Void,Integer,String>{
		@Override
		protected String doInBackground(Void... params) {	
			return miBBDDHelper.Buscar_IdVisaNet(json_compra, "http://" + SettingsHelper.getIP(activity) + ":1491/PagoProducto.svc/PagoProducto");
		}
		
		protected void onPostExecute(String result) {
			if (!(result.equals(""))){
				try {
					JSONObject jsonObject_Datos = new JSONObject(result);
					// Respuesta 0 is a refusal and shows the server's Mensaje. Respuesta 1 passes
					// Mensaje on to be saved as the order's response. Any other value throws and
					// ends in the generic error below.
					if (jsonObject_Datos.getString("Respuesta").equals("0")){
						MyDialog.dismiss();
						ScrollCompra.setEnabled(true);
						ViewGroup.LayoutParams params = layoutProblema.getLayoutParams();
						params.height = 1;
						layoutProblema.setVisibility(View.INVISIBLE);
						AlertView.showAlert("Error: " + jsonObject_Datos.getString("Mensaje"),activity);
						btnContinuar.setProgress(-1);
					}
					else if (jsonObject_Datos.getString("Respuesta").equals("1")){
						new MiTareaGuardarPedido().execute(jsonObject_Datos.getString("Mensaje"));
	         		}
					else throw new JSONException("Respuesta no esperada: " + result);
					
				} catch (JSONException e) {
					// Catches both bad JSON and the unexpected-Respuesta exception thrown above,
					// and resets the UI to the error state.
					e.printStackTrace();
					MyDialog.dismiss();
					ScrollCompra.setEnabled(true);
					AlertView.showAlert("Error, vuelva a intentarlo.",activity);
					btnContinuar.setProgress(-1);
				}
			}else{
				// An empty reply from the payment call is treated as a failure with the generic
				// retry alert.
				MyDialog.dismiss();
				ScrollCompra.setEnabled(true);
				ViewGroup.LayoutParams params = layoutProblema.getLayoutParams();
				params.height = 1;
				layoutProblema.setVisibility(View.INVISIBLE);
				AlertView.showAlert("Error, vuelva a intentarlo.",activity);
				btnContinuar.setProgress(-1);
			}
		}
		@Override
		protected void onCancelled() {
			Toast.makeText(activity.getApplicationContext(),"Tarea cancelada!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Fetches the next order number from the database helper; the result decides whether payment
	 * is attempted.
	 */
	private class MiTareaConsecutivo extends AsyncTask<Void,Integer,String>{
		@Override
		protected String doInBackground(Void... params) {Log.v("PRUEBA", "Buscando consecutivo...");
			return miBBDDHelper.BUSCAR_CONSECUTIVO();
		}
		@Override
		protected void onProgressUpdate(Integer... progresos) { 
		}
		
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A null result ends the chain with a retry toast and the button in the error state.
			if (result == null){Log.v("PRUEBA", "NULO");
				MyDialog.dismiss();
				ScrollCompra.setEnabled(true);
				ViewGroup.LayoutParams params = layoutProblema.getLayoutParams();
				params.height = 1;
				layoutProblema.setVisibility(View.INVISIBLE);
				btnContinuar.setProgress(-1);
				Toast.makeText(activity.getApplicationContext(), "Error en la solicitud, vuelva a intentarlo", Toast.LENGTH_SHORT).show();
			}else{
				// Only a numeric result is accepted as the order id; any other text is handled
				// like a failure.
				if (BaseDatosHelper.isNumeric(result)){Log.v("PRUEBA", "Realizando pago...");
					PedidoId = result;
					new MiTareaPago_new().execute();
				}else{Log.v("PRUEBA", "ERROR...");
					MyDialog.dismiss();
					ScrollCompra.setEnabled(true);
					ViewGroup.LayoutParams params = layoutProblema.getLayoutParams();
					params.height = 1;
					layoutProblema.setVisibility(View.INVISIBLE);
					btnContinuar.setProgress(-1);
					Toast.makeText(activity.getApplicationContext(), "Error en la solicitud, vuelva a intentarlo", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		}
		@Override
		protected void onCancelled() {
			Toast.makeText(activity.getApplicationContext(),"Tarea cancelada!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * First task of the chain after validation. It checks connectivity in the background and, if
	 * connected, starts the order number lookup.
	 */
	private class MiTareaAsincronaValidarConexion extends AsyncTask<String,Integer,Boolean>{
		boolean respConexion = false;
		@Override
		protected Boolean doInBackground(String... params) {
			respConexion = BaseDatosHelper.isConnected(activity.getApplicationContext());
			// Always returns true, so the real outcome is carried in respConexion, which
			// onPostExecute reads on the UI thread.
			return true;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progresos) {
			 
		 }
		
		@Override
		protected void onPreExecute() {
			// Locks scrolling, shows the button's indeterminate progress at 50 and opens the
			// dialog as non-cancelable, so the user cannot dismiss it while the chain runs.
			ScrollCompra.setEnabled(false);
			btnContinuar.setProgress(50);
			
			MyDialog.setCancelable(false);
	        MyDialog.setMessage("Espere ... ");
	        MyDialog.show();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				if(respConexion){
					new MiTareaConsecutivo().execute();
				}else{
					ScrollCompra.setEnabled(true);
					btnContinuar.setProgress(-1);
					MyDialog.dismiss();
					Toast.makeText(activity.getApplicationContext(), "Comprueba tu conexión a Internet.", Toast.LENGTH_SHORT).show();
				}
			}
		}
		@Override
		protected void onCancelled() {
			Toast.makeText(activity.getApplicationContext(),"Tarea cancelada!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Static dialog fragment that builds its dialog from its target fragment. The caller must call
	 * setTargetFragment with a Fra_Compra before show, or the cast fails.
	 */
	@SuppressLint("ValidFragment")public static class SomeDialog extends DialogFragment {
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        return ((Fra_Compra) getTargetFragment()).CrearDialogoPedido();
	    }
	}
	    /**
	     * Builds the confirmation dialog showing the order number and the user's email. It is
	     * non-cancelable, so the only way out is the Listo button.
	     */
	    Dialog CrearDialogoPedido() {
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        
	        View DialogView = activity.getLayoutInflater().inflate(R.layout.pop_up, null);
	        
	        TextView lblTitulo = (TextView) DialogView.findViewById(R.id.lblTitulo);
			TextView lblDescripcion = (TextView) DialogView.findViewById(R.id.lblDescripcion);
			
			lblTitulo.setText("Pedido " + PedidoId + " registrado");
			
			String mensaje = "Hemos enviado un correo electrónico a " + SettingsHelper.getCodUsuario(activity.getApplicationContext()) + ", con el detalle de su compra, favor conservar su número de pedido, será solicitado al momento de retirar su producto.";

			lblDescripcion.setText(mensaje);
	        
	        builder.setCancelable(false);
	        builder.setView(DialogView)
	               .setPositiveButton("Listo", new DialogInterface.OnClickListener() {
	                   // Pops the back stack, leaving the checkout screen once the order is
	                   // confirmed.
	                   public void onClick(DialogInterface dialog, int id) {activity.getSupportFragmentManager().popBackStack();
	                   }
	               });      
	        return builder.create();
	    }
	
	/**
	 * Saves the paid order. It inserts a PEDIDOS row with the user, amount, store, phone, email,
	 * currency and payment response, then stores the cart lines under the same PedidoId.
	 */
	private class MiTareaGuardarPedido extends AsyncTask<String,Integer,String>{
		@Override
		protected String doInBackground(String... params) {Log.v("PRUEBA", "Guardando pedido...");
			String sql = "Insert into PEDIDOS (IdPedido,Usuario,Tipo,Monto,Sucursal,Telefono,Email,MontoPago,Moneda,Respuesta) Values " +
					"('" + PedidoId + "','" + sqlLiteral(SettingsHelper.getCodUsuario(activity.getApplicationContext())) + "','" + SettingsHelper.getGloTipoLogin(activity.getApplicationContext()) + "','" + wnMonto + "','" + sqlLiteral(txtTienda.getText()) + "','" + sqlLiteral(txtTelefono.getText()) + "','" + sqlLiteral(txtEmail.getText()) + "','" + PedidoMonto + "','" + PedidoMoneda + "','" + sqlLiteral(params[0]) + "')";
		
			Log.v("PRUEBA", sql);	
			// The helper reports failure through the global error setting rather than a return
			// value, so that setting is checked next.
			miBBDDHelper.EJECUTAR_COMANDO_SWeb_LR(sql,2,"CONSULTAR_INFO");
			// Cart details are saved only if the header insert left no error, so a failed header
			// never gets detail rows.
			if (SettingsHelper.getGloERROR(activity.getApplicationContext()).equals("")){
				ArrayList<String> carrito = SettingsHelper.getListaProductosCarrito(activity.getApplicationContext());
				
				miBBDDHelper.GUARDAR_DETALLE_SWeb_LR(carrito,PedidoId, "GuardarPedidoDetalle");
			}
			// Re-reads the global error, so a failure in either the header or the detail save
			// reaches onPostExecute.
			return SettingsHelper.getGloERROR(activity.getApplicationContext());
		}
		
		@Override
		protected void onProgressUpdate(Integer... progresos) { 
		}
		
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Dismisses the dialog first, since both the success and failure branches end the
			// chain here.
			MyDialog.dismiss();
			
			if (result.equals("")){				
				ArrayList<String> carrito = SettingsHelper.getListaProductosCarrito(activity.getApplicationContext());
				// Removes each cart item from saved settings by the key that CodigoCombo derives
				// from the item string.
				for(int i=0;i<carrito.size();i++){
					SettingsHelper.deleteListaCarrito(activity.getApplicationContext(),miBBDDHelper.CodigoCombo(carrito.get(i)));
				}
				FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			    // Shows the confirmation through SomeDialog with this fragment as its target,
			    // which lets it call CrearDialogoPedido.
			    SomeDialog newFragment = new SomeDialog();newFragment.setCancelable(false);newFragment.setTargetFragment(Fra_Compra.this, 0);newFragment.show(ft, "dialog");
				// Passes the order id and user name joined by a middle dot as one parameter to the
				// email step.
				new MiTareaEnviarCorreo().execute(PedidoId + "·" + SettingsHelper.getGloNomUsuario(activity.getApplicationContext()));
			}else{
				// On a save error the dialog is already gone; scrolling is re-enabled and the
				// button goes to its error state for a retry.
				ScrollCompra.setEnabled(true);
				btnContinuar.setProgress(-1);
				AlertView.showError("Error al guardar el pedido",getActivity());
			}
			
		}
		@Override
		protected void onCancelled() {
			Toast.makeText(activity.getApplicationContext(),"Tarea cancelada!", Toast.LENGTH_SHORT).show();
		}
	}
	
	//****CLASE PARA ENVIAR EMAIL*****************
	private class MiTareaEnviarCorreo extends AsyncTask<String,Integer,String>{
		@Override
		protected String doInBackground(String... params) {
			// Sends the compra email to the user's stored code, using the order id and name string
			// passed in.
			return miBBDDHelper.EnviarCorreo(SettingsHelper.getCodUsuario(activity.getApplicationContext()),params[0],"compra","EnviarCorreo");
		}

		protected void onPreExecute() {
		}

		protected void onPostExecute(String result) {
			// The email field is re-enabled whatever the send result.
			txtEmail.setEnabled(true);
			if (result.equals("Correo enviado!")){
			}
		}	
		@Override
		protected void onCancelled() {
			Toast.makeText(activity.getApplicationContext(),"Tarea cancelada!", Toast.LENGTH_SHORT).show();
		}
	}
}
