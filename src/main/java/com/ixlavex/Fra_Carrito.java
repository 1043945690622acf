/*
 * Shows the shopping cart kept in settings, loads its products through a web-service SQL query,
 * keeps a running total and unit count, and drives checkout. onCreateView builds the views and
 * starts MiTareaProductos, whose result fills ListaImagen and the list adapter. Row buttons delete
 * an item or open a quantity dialog, and both adjust wntotal and wnCant in place instead of
 * reloading. The buy button starts a chain of AsyncTasks: MiTareaLimiteVenta checks daily limits,
 * then runs either MiTareaObtenerMetodoPago directly or MiTareaRegistrarVisaNet followed by
 * MiTareaActualizarCodVisa, ending in a card-choice dialog that opens Fra_Compra. The
 * ProgressDialog MyDialog shown at the start of that chain is dismissed by whichever task ends it.
 */
package com.ixlavex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Fra_Carrito extends Fragment {
	
	public static final String ARG_ITEM_ID = "fra_carrito";
	ProgressBar pb;
	ListView lstProductos;
	FragmentActivity activity;
	NumberFormat format;
	DecimalFormatSymbols simbolo = new DecimalFormatSymbols();	
	TextView lblCantCarrito;
	TextView lblDescripcion;
	TextView lblPrecio;
	ArrayList<String> carrito; 
	TextView txtNuevaCantidad;
	WebView webView;
	CircularProgressButton btnComprar;
    BaseDatosHelper miBBDDHelper;
    ProgressDialog MyDialog;
    
    /**
     * Products returned by the query, in display order; the adapter, the JSON builder and the buy
     * button all read this list, and deletes remove from it by position.
     */
    private ArrayList<DatosListaImagen> ListaImagen = null;
    
    DisplayImageOptions options;
    ImageLoader imageLoader = ImageLoader.getInstance();
    String wnsql="";
    /**
     * Sum of price times quantity over cart entries that matched a queried product; rebuilt in
     * MiTareaProductos, then only adjusted by the delete and quantity handlers.
     */
    Double wntotal = 0.00;
	/**
	 * Sum of quantities over matched cart entries, skipping entries whose doubly applied
	 * DescripcionCombo equals "22"; only the daily unit limit reads it.
	 */
	int wnCant = 0;
	/**
	 * wnCodProducto, wnPrecio and txtNuevaCantidad carry the tapped row to CrearDialogoCantidad,
	 * because the dialog is built later through SomeDialog and receives no arguments.
	 */
	String wnCodProducto = "";
	String wnPrecio = "";
	
    /**
     * Billing payload written by the no-argument GenerarJson and read by MiTareaRegistrarVisaNet,
     * so GenerarJson must run before that task starts.
     */
    String jsonString="";
    
    @Override  
	public void onStart() {  
	   super.onStart();  
	   	// activity is assigned in onCreate, which the fragment lifecycle runs before onStart, so
	   	// it is set here.
	   	GoogleAnalytics.getInstance(activity.getApplicationContext()).reportActivityStart(activity);  
	}  
  
  	@Override  
	public void onStop() {  
	   super.onStop();  
	   	GoogleAnalytics.getInstance(activity.getApplicationContext()).reportActivityStop(activity);  
	} 
  	    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    	super.onCreateOptionsMenu(menu, menuInflater);
	    // lblCantCarrito is assigned only here, so the delete and quantity handlers that update
	    // this badge rely on the options menu having been created.
	    RelativeLayout CarritoLayout = (RelativeLayout) menu.findItem(R.id.menu_carrito).getActionView();
	    CarritoLayout.setEnabled(false);
	    this.lblCantCarrito = (TextView)CarritoLayout.findViewById(R.id.lblCantCarrito);	    
    }
    
  	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Needed for onCreateOptionsMenu to be called, which is where the cart badge label gets
		// bound.
		setHasOptionsMenu(true);
		activity = getActivity();
		// Get tracker.
        Tracker t = ((Myapp) activity.getApplication()).getTracker(Myapp.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("Carrito");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
				
	}
  
    @Override
    public void onResume() {
    	//Ocultar el teclado
    	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	// getView() is available here because onCreateView has already returned a view before
    	// onResume.
    	imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    	super.onResume();
    }  
	
  	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fra_carrito, container, false);
		activity = getActivity();
		// Must run before Cargar_Productos, because the product task uses miBBDDHelper,
		// ListaImagen, pb and format, which are created there.
		findViewById(view);
		Cargar_Productos();				
		
		btnComprar.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// With an empty list the button only pops the back stack (its text reads
    			// "Continuar comprando" in that case); with items but no stored user code it opens
    			// Login1 instead of checking out.
    			if (ListaImagen.size() > 0){
    				if (SettingsHelper.getCodUsuario(activity.getApplicationContext()).length()>0){
    					// Starts the checkout chain; MyDialog is shown in this task's onPreExecute
    					// and stays up until a later step finishes.
    					new MiTareaLimiteVenta().execute(); 
    				}else{
    					Intent i = new Intent(activity, Login1.class);
						startActivity(i);	
    				}
    			}else{
    				activity.getSupportFragmentManager().popBackStack();
    			}
    		}
    	});	
	    
	    return view;
	}
	
	/**
	 * Builds an OR filter of product ids from the cart and runs the product query; with an empty
	 * cart no query runs, so the list stays empty and the total labels keep their layout text.
	 */
	private void Cargar_Productos(){
		wnsql = "";
		carrito = SettingsHelper.getListaProductosCarrito(activity.getApplicationContext());
		for (int i=0; i < carrito.size(); i++) { 
			wnsql = wnsql +  "abie3_virtuemart_product_categories.virtuemart_product_id ="+miBBDDHelper.CodigoCombo(carrito.get(i))+" or ";
    	}		
		if(!wnsql.equals("")){
			// Cuts the last three characters of the trailing " or ", so for codes 5 and 9 the
			// clause ends "...product_id =9 " with just a space left over.
			wnsql = wnsql.substring(0, wnsql.length()-3);
			new MiTareaProductos().execute(wnsql);
		}		
	}
	
	private void findViewById(View view) {
		
		// Creates the helper, the empty product list, the view references, the image options and
		// the number format that every later step uses.
		miBBDDHelper = new BaseDatosHelper(activity.getApplicationContext()); 
		
		ListaImagen = new ArrayList<DatosListaImagen>();
		
		lblDescripcion = (TextView) view.findViewById(R.id.lblDescripcion);
		lblPrecio = (TextView) view.findViewById(R.id.lblPrecio);
		lstProductos = (ListView) view.findViewById(R.id.lstProductos);
		btnComprar = (CircularProgressButton) view.findViewById(R.id.btnComprar);

		pb = (ProgressBar) view.findViewById(R.id.pb);

		options  = new DisplayImageOptions.Builder()
		    .showImageOnLoading(R.drawable.ic_stub)
		    .showImageForEmptyUri(R.drawable.ic_empty)
		    .showImageOnFail(R.drawable.ic_error)
		    .cacheInMemory(true)
		    .cacheOnDisk(true)
		    .considerExifParams(true)
		    .displayer(new RoundedBitmapDisplayer(20))
		    .build();
		
		// Sets up the shared image loader with a default configuration before any row asks it to
		// display an image.
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
			
	    // Uses default-locale symbols, so under comma grouping and a period decimal 1234.5 formats
	    // as "1,234.50"; labels and JSON prices all pass through this.
	    format = new DecimalFormat("###,##0.00",simbolo);
	    
		webView = (WebView) view.findViewById(R.id.webview);
		webView.setInitialScale(miBBDDHelper.getScale(activity));
		webView.setVerticalScrollBarEnabled(false);
		//Cargar en KitKat y anteriores
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
		     webView.setWebViewClient(new MyWebViewClient(activity));
		}
		webView.loadUrl("http://" + SettingsHelper.getIP(activity) + "/WS_IxlaVex/banners/ConectionAd_MiCuenta.html");
		miBBDDHelper.setWebviewTransparency(true, webView);
		
		MyDialog = new ProgressDialog(activity);
		
		
	}
	
	/**
	 * Builds the purchase JSON for Fra_Compra: one line per product in ListaImagen with name,
	 * code, formatted price and quantity, plus client code, formatted total, the chosen payment
	 * method and currency 1.
	 */
	private String GenerarJson(int idMetodoPago){
		
		JSONObject DatosObj;
        JSONObject datoLinea;
        JSONArray jsonArray = new JSONArray();
        Iterator<DatosListaImagen> i = ListaImagen.iterator();
        DatosListaImagen datos;
        DatosObj = new JSONObject();
        String resultado = "";

        		
			try {
				
				while (i.hasNext()) {
					datos = i.next();
					datoLinea = new JSONObject();
					datoLinea.put("NombreProducto", datos.getDescripcion());
					datoLinea.put("CodigoProducto", datos.getCodigo());
					// The price is sent as formatted text, so 1234.5 goes out as "1,234.50" rather
					// than as a number.
					datoLinea.put("PrecioProducto", format.format(Double.parseDouble(datos.getPrecio())));
					// Looks up the cart entry for this product; if several match, the last one's
					// quantity is kept, and if none match the line has no "Cantidad" key.
					for (int j=0; j < carrito.size(); j++) { 
						if (miBBDDHelper.CodigoCombo(carrito.get(j)).equals(datos.getCodigo())){
							datoLinea.put("Cantidad", Integer.parseInt(miBBDDHelper.CodigoCombo(miBBDDHelper.DescripcionCombo(carrito.get(j)))));
						}
					}
					jsonArray.put(datoLinea);
				}
				DatosObj.put("idCliente", SettingsHelper.getGloVisaNet(activity));
				DatosObj.put("listaProductos", jsonArray);
				DatosObj.put("precioTotal", format.format(wntotal));
				DatosObj.put("metodoPago", idMetodoPago);
				DatosObj.put("tipoMoneda", 1);
				resultado = DatosObj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		return resultado;
		 
	}
	
	/**
	 * Payload for the payment-method lookup, holding only the stored client code.
	 */
	private String GenerarJsonMetodoCompra(){
		
		JSONObject DatosObj;
		DatosObj = new JSONObject();

        		
			try {
				DatosObj.put("idCliente", SettingsHelper.getGloVisaNet(activity));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		Log.v("ENVIADO", DatosObj.toString());
		
		return DatosObj.toString();
		 
	}
	/**
	 * Builds a list dialog of the "Tarjeta" labels; the tapped index selects the same object in
	 * jsonArray, because items are filled in array order.
	 */
	public AlertDialog createSingleListDialog(final JSONArray jsonArray) {

	    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    final CharSequence[] items = new CharSequence[jsonArray.length()];
	    try {
			for (int i = 0; i < jsonArray.length(); i++) {
				items[i] = jsonArray.getJSONObject(i).getString("Tarjeta");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	    
	    builder.setTitle("Seleccione una tarjeta")
	   .setItems(items, new DialogInterface.OnClickListener() {

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	
	            try {
					Bundle bundle = new Bundle();
					Fragment fra_compra = new Fra_Compra();      
					// The amount is passed unformatted, e.g. 1500.0 becomes "1500.0", while the
					// JSON built below carries "1,500.00".
					bundle.putString("compra_monto", String.valueOf(wntotal));
					bundle.putString("compra_descripcion", "Compra en Conection");
					// IdMetodoPago of the chosen card becomes metodoPago in the purchase JSON.
					bundle.putString("json_compra", GenerarJson(Integer.parseInt(jsonArray.getJSONObject(which).getString("IdMetodoPago"))));
					fra_compra.setArguments(bundle);
					FragmentTransaction tx = activity.getSupportFragmentManager().beginTransaction();
					
					tx.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim, R.anim.pop_enter, R.anim.pop_exit);
					tx.replace(R.id.content_frame, fra_compra , "fra_compra");
					tx.addToBackStack("fra_compra");
					tx.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}	            
	        }
	    });

	    return builder.create();

	}
	
	/**
	 * Fills jsonString with the billing profile used to register the client: name, e-mail and
	 * phone from settings, "-" for the address fields, country "GT" and application id 2.
	 */
	private void GenerarJson(){
		
		JSONObject DatosObj;
		DatosObj = new JSONObject();

        		
			try {
				DatosObj.put("nombre", SettingsHelper.getGloNomUsuario(activity));
				DatosObj.put("apellido", "-");				
				DatosObj.put("correoEletronico", SettingsHelper.getCodUsuario(activity));
				DatosObj.put("telefonoFacturacion", SettingsHelper.getGloTelefono(activity));				
				DatosObj.put("direccion1Facturacion", "-");
				DatosObj.put("direccion2Facturacion", "-");
				DatosObj.put("codigoPostal", "-");
				DatosObj.put("ciudad", "-");
				DatosObj.put("estado", "-");
				DatosObj.put("pais", "GT");
				DatosObj.put("nombreUsuario", SettingsHelper.getCodUsuario(activity));
				DatosObj.put("idAplicacion", 2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		jsonString = DatosObj.toString();
		
		 
	}
	
	/**
	 * Sums the user's recorded sales from v_LIMITEVENTA and blocks the purchase if adding this
	 * cart breaks the unit limit of 2 or the amount limit of 8000; otherwise moves to payment.
	 */
	private class MiTareaLimiteVenta extends
	AsyncTask<Void, Integer, String> {
		SoapObject resSoapDato = null;

		@Override
		protected String doInBackground(Void... arg0) {

			// Se duplican las comillas simples para no romper el literal SQL
			String usuario = String.valueOf(SettingsHelper.getCodUsuario(getActivity().getApplicationContext())).replace("'", "''");
			// Grouped by date and user, with property 2 of each row holding the summed Monto and
			// property 3 the summed Cantidad.
			String sql = "SELECT Fecha AS campo0, Usuario AS campo1, SUM(Monto) AS campo2, SUM(Cantidad) AS campo3, 0 AS campo4, '' AS campo5, '' AS campo6, '' AS campo7," +
					"'' AS campo8 FROM v_LIMITEVENTA GROUP BY Fecha, Usuario HAVING (Usuario = '"+usuario+"')";
			resSoapDato = miBBDDHelper.EJECUTAR_COMANDO_SWeb_LR(sql,1,"CONSULTAR_INFO");
			
			// Always returns "", so onPostExecute always evaluates the limits using resSoapDato.
			return "";
		}

		@Override
		protected void onProgressUpdate(Integer... progreso) {

		}

		@Override
		protected void onPreExecute() {
			MyDialog.setCancelable(false);
			MyDialog.setMessage("Espere ... ");
			MyDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			int wnCantResult = 0;
			double wntotalResult = 0.00;
			
			
			if(result.equals("")){
				
				// Adds quantity and amount over every row returned for the user.
				for (int i=0;i<resSoapDato.getPropertyCount();i++)
				{
					SoapObject d = (SoapObject)resSoapDato.getProperty(i);
					wnCantResult = wnCantResult + Integer.parseInt(d.getProperty(3).toString());
					wntotalResult = wntotalResult + Double.parseDouble(d.getProperty(2).toString());
				}
				
				// A cart holding only entries skipped from wnCant (wnCant 0) bypasses the unit
				// check; with wnCant 1 and 2 recorded units, 3 > 2 rejects the purchase.
				if (wnCant > 0 && (wnCant + wnCantResult)>2){
					MyDialog.dismiss();
					Toast.makeText(activity.getApplicationContext(), "Lo sentimos, solo se permiten compras de 2 teléfonos por día y un máximo de Q8000.00.", Toast.LENGTH_SHORT).show();
					Toast.makeText(activity.getApplicationContext(), "Lo sentimos, solo se permiten compras de 2 teléfonos por día y un máximo de Q8000.00.", Toast.LENGTH_SHORT).show();
					Toast.makeText(activity.getApplicationContext(), "Lo sentimos, solo se permiten compras de 2 teléfonos por día y un máximo de Q8000.00.", Toast.LENGTH_SHORT).show();
				}else if ((wntotal + wntotalResult)>8000){
					MyDialog.dismiss();
					Toast.makeText(activity.getApplicationContext(), "Lo sentimos, solo se permiten compras de 2 teléfonos por día y un máximo de Q8000.00.", Toast.LENGTH_SHORT).show();
					Toast.makeText(activity.getApplicationContext(), "Lo sentimos, solo se permiten compras de 2 teléfonos por día y un máximo de Q8000.00.", Toast.LENGTH_SHORT).show();
					Toast.makeText(activity.getApplicationContext(), "Lo sentimos, solo se permiten compras de 2 teléfonos por día y un máximo de Q8000.00.", Toast.LENGTH_SHORT).show();
				}else{
					
				
					// A stored client code that is neither empty nor "0" means the user is
					// registered, so payment methods are fetched directly.
					if (!(SettingsHelper.getGloVisaNet(activity.getApplicationContext()).length()==0) && !(SettingsHelper.getGloVisaNet(activity.getApplicationContext()).equals("0"))){
						new MiTareaObtenerMetodoPago().execute();						
					}else{
						// jsonString must be filled before the registration task sends it.
						GenerarJson();
						new MiTareaRegistrarVisaNet().execute();
					}
						
				}			
				
			}

			
			

		}

		@Override
		protected void onCancelled() {
			Toast.makeText(getActivity().getApplicationContext(),
					"Tarea cancelada!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Posts jsonString to the RegistrarCliente service and, on success, continues with saving the
	 * returned client code on the server.
	 */
	private class MiTareaRegistrarVisaNet extends AsyncTask<Void, Integer, String> {

		@Override
		protected String doInBackground(Void... params) {
			return miBBDDHelper.Buscar_IdVisaNet(jsonString, "http://" + SettingsHelper.getIP(activity) + ":1491/PagoProducto.svc/RegistrarCliente");
		}

		@Override
		protected void onProgressUpdate(Integer... progreso) {
		}

		@Override
		protected void onPreExecute() {
		
		}

		@Override
		protected void onPostExecute(String result) {

			// An empty response is treated as a failure and dismisses MyDialog.
			if (!result.equals("")){
				JSONObject jsonObject_Datos;
				try {
					jsonObject_Datos = new JSONObject(result);

					// CodigoRespuesta "0" is a refusal with a reason in Mensaje; "1" is success
					// with the new client code in Mensaje; any other value is a generic failure.
					if (jsonObject_Datos.getString("CodigoRespuesta").equals("0")){
						MyDialog.dismiss();
						Toast.makeText(activity.getApplicationContext(), "Imposible realizar el registro: "+jsonObject_Datos.getString("Mensaje"), Toast.LENGTH_SHORT).show();					
					}else if (jsonObject_Datos.getString("CodigoRespuesta").equals("1")){
						// The code is saved locally before the server update; if that update fails
						// MiTareaActualizarCodVisa clears it again.
						SettingsHelper.saveGloVisaNet(activity.getApplicationContext(), jsonObject_Datos.getString("Mensaje"));
						
						new MiTareaActualizarCodVisa().execute();
					}else{
						MyDialog.dismiss();
						Toast.makeText(activity.getApplicationContext(), "Imposible realizar el registro", Toast.LENGTH_SHORT).show();
					}
						
					
				} catch (JSONException e) {
					e.printStackTrace();
					MyDialog.dismiss();
					Toast.makeText(activity.getApplicationContext(), "Imposible realizar el registro", Toast.LENGTH_SHORT).show();
				}
			}else{
				MyDialog.dismiss();
				Toast.makeText(activity.getApplicationContext(), "Imposible realizar el registro", Toast.LENGTH_SHORT).show();
			}
			
			
		}

		@Override
		protected void onCancelled() {
			Toast.makeText(activity.getApplicationContext(),
					"Tarea cancelada!", Toast.LENGTH_SHORT).show();
		}		
	}
	
	/**
	 * Wraps the stored client code, e-mail and login type in a one-element "actualizar_cod_visa"
	 * array; returns "" on a JSON error.
	 */
	private String GenerarJsonActualizar(){
		
		JSONArray jsonArray = new JSONArray();
		JSONObject DatosObj = new JSONObject();
        String resultado = "";

			try {
				JSONObject datoLinea = new JSONObject();
				datoLinea.put("cod_visa", SettingsHelper.getGloVisaNet(activity));
				datoLinea.put("email", SettingsHelper.getCodUsuario(activity));
				datoLinea.put("tipo", SettingsHelper.getGloTipoLogin(activity));
				jsonArray.put(datoLinea);
				DatosObj.put("actualizar_cod_visa", jsonArray);
				resultado = DatosObj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		return resultado;
		 
	}
	/**
	 * Sends the new client code to the server and succeeds only if the first object of the
	 * "actualizar" array has respuesta "ok".
	 */
	private class MiTareaActualizarCodVisa extends AsyncTask<Void, Integer, Boolean> {
		JSONArray json_Array;

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean resul = true;
			String resp = miBBDDHelper.CONECTAR_SWeb_Json(GenerarJsonActualizar(),"CONSULTAR_SQL");
			
			    try{

			        JSONObject json = new JSONObject(resp); 

					json_Array = json.getJSONArray("actualizar");
			        // An empty "actualizar" array counts as failure.
			        if(json_Array.length() == 0){
			        	resul = false;
			        }else{
			            JSONObject jsonObj = json_Array.getJSONObject(0);
				        Log.v("JSON", jsonObj.getString("respuesta"));
				        if(jsonObj.getString("respuesta").equals("ok")){			           
				        	resul = true;
				        }else{
				        	resul = false;
				        }
				        
			        }


			    }catch(Throwable t){
			        // Any failure while parsing, including a missing key or malformed text, yields
			        // false.
			        Log.e("My App", "Could not parse malformed JSON: \"" + resp + "\"");
			        resul = false;
			    }				
			
			return resul;
		}

		@Override
		protected void onProgressUpdate(Integer... progreso) {
		}

		@Override
		protected void onPreExecute() {
		
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				// MyDialog remains visible; MiTareaObtenerMetodoPago dismisses it.
				new MiTareaObtenerMetodoPago().execute();
			}else{
				// Sin el codigo en el servidor no se guarda: la siguiente compra registra de nuevo
				SettingsHelper.saveGloVisaNet(activity.getApplicationContext(), "");
				MyDialog.dismiss();
				Toast.makeText(activity.getApplicationContext(), "Imposible actualizar codigo", Toast.LENGTH_SHORT).show();
			}
			
		}

		@Override
		protected void onCancelled() {
			Toast.makeText(activity.getApplicationContext(),
					"Tarea cancelada!", Toast.LENGTH_SHORT).show();
		}		
	}
	
	/**
	 * Fetches the client's registered cards; with none it sends the user to Fra_TarjetaCuenta,
	 * otherwise it shows the card-choice dialog.
	 */
	private class MiTareaObtenerMetodoPago extends AsyncTask<Void, Integer, String> {
		@Override
		protected String doInBackground(Void... params) {
			return miBBDDHelper.Buscar_IdVisaNet(GenerarJsonMetodoCompra(), "http://" + SettingsHelper.getIP(activity) + ":1491/PagoProducto.svc/ObtenerMetodosPago");
		}
		@Override
		protected void onPostExecute(String result) {
			// Dismissed before the result is examined, so it closes on every outcome, including an
			// unparseable response.
			MyDialog.dismiss();
			if (!result.equals("")){
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(result);
					// An empty array means no card is registered, so the card account screen
					// replaces this one on the back stack.
					if (jsonArray.length() == 0){
						Toast.makeText(activity.getApplicationContext(), "Debe registrar una tarjeta", Toast.LENGTH_SHORT).show();
	    				Fragment fra_tarjetacuenta = new Fra_TarjetaCuenta();
	    				FragmentTransaction tx = activity.getSupportFragmentManager().beginTransaction();
	    				tx.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim, R.anim.pop_enter, R.anim.pop_exit);
						tx.replace(R.id.content_frame, fra_tarjetacuenta , "fra_infocuenta");
						tx.addToBackStack("fra_infocuenta");
						tx.commit();
					}else{
						createSingleListDialog(jsonArray).show();
					}						
						
					
				} catch (JSONException e) {
					// A JSON error closes the dialog without any message to the user.
					e.printStackTrace();
				}
			}else{
				Toast.makeText(activity.getApplicationContext(), "Error al buscar metodos de pago", Toast.LENGTH_SHORT).show();
			}
			
			
		}

		@Override
		protected void onCancelled() {
			Toast.makeText(activity.getApplicationContext(),
					"Tarea cancelada!", Toast.LENGTH_SHORT).show();
		}		
	}
	
	
	/**
	 * Fades an image in only the first time its URI is shown; the static list is shared by every
	 * adapter instance for the life of the process and grows with each new URI.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Runs the 500 ms fade before recording the URI, so later rebinds of the same
					// image show it without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
    /**
     * Binds ListaImagen rows and handles the per-row delete and quantity buttons, updating the
     * shared totals and labels itself.
     */
    class ItemAdapter extends BaseAdapter {
    	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        @Override
        public int getCount() {
            return ListaImagen.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the product; nothing here reads items through the
            // adapter.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;
            
            // Recycled rows keep their ViewHolder in the tag, so the view lookups only happen when
            // a row is first inflated.
            if (convertView == null) {            	
            	view = activity.getLayoutInflater().inflate(R.layout.item_list_carrito, parent, false);
                holder = new ViewHolder();
                holder.lblNombre = (TextView) view.findViewById(R.id.lblNombre);
                holder.lblPrecio = (TextView) view.findViewById(R.id.lblPrecio);
                holder.image = (ImageView) view.findViewById(R.id.image);
                holder.btnCantidad = (Button) view.findViewById(R.id.btnCantidad);
                holder.btnEliminar = (Button) view.findViewById(R.id.btnEliminar);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            
            holder.lblNombre.setText(ListaImagen.get(position).getDescripcion()); 
            
            holder.lblPrecio.setText("Q"+format.format(Double.parseDouble(ListaImagen.get(position).getPrecio())));
            
        	// Shows the quantity from the matching cart entry; if no entry matches, a recycled row
        	// keeps its previous text.
        	for (int i=0; i < carrito.size(); i++) {
        		if (miBBDDHelper.CodigoCombo(carrito.get(i)).equals(ListaImagen.get(position).getCodigo())){
        			holder.btnCantidad.setText(miBBDDHelper.CodigoCombo(miBBDDHelper.DescripcionCombo(carrito.get(i))));        			
        		}        		
        	}
            
            // The image path from the query is relative and is prefixed with the URL stored in
            // settings.
            imageLoader.displayImage(SettingsHelper.getURL(activity.getApplicationContext())+ListaImagen.get(position).getUrlImage(), holder.image, options, animateFirstListener);            

            holder.btnEliminar.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			// Removes the entry from settings first, so CantCarrito already reflects the
        			// deletion when the badge is updated.
        			SettingsHelper.deleteListaCarrito(activity.getApplicationContext(), ListaImagen.get(position).getCodigo());
        			lblCantCarrito.setText(miBBDDHelper.CantCarrito());
        			// Searches the in-memory carrito, which still holds the deleted entry;
        			// reloading carrito before this loop would lose its quantity. For example,
        			// price 1500 with quantity 2 takes 3000 off wntotal.
        			for (int i=0; i < carrito.size(); i++) {
        	    		if (miBBDDHelper.CodigoCombo(carrito.get(i)).equals(ListaImagen.get(position).getCodigo())){
        	    			wntotal = wntotal - (Double.parseDouble(ListaImagen.get(position).getPrecio()) * Integer.parseInt(miBBDDHelper.CodigoCombo(miBBDDHelper.DescripcionCombo(carrito.get(i)))));
        	    			if (!(miBBDDHelper.DescripcionCombo(miBBDDHelper.DescripcionCombo(carrito.get(i))).equals("22"))){
        	    				wnCant = wnCant - Integer.parseInt(miBBDDHelper.CodigoCombo(miBBDDHelper.DescripcionCombo(carrito.get(i))));
            	    		}
        	    		}        		
        	    	}
        			// CantCarrito returning "" is how an empty cart is detected; the labels then
        			// switch to the empty-cart text.
        			if(miBBDDHelper.CantCarrito().equals("")){
        				lblDescripcion.setText("Tu carrito está vacío.");
        				lblPrecio.setVisibility(View.INVISIBLE);
        				btnComprar.setText("Continuar comprando");
        			}else{
        				lblDescripcion.setText("Total ("+miBBDDHelper.CantCarrito()+ " productos): ");
            			lblPrecio.setText("Q"+format.format(wntotal));        				
        			}
        			
        			carrito = SettingsHelper.getListaProductosCarrito(activity.getApplicationContext());
        			// position was captured when the row was bound; notifyDataSetChanged rebinds
        			// every row, so the remaining handlers get their shifted positions.
        			ListaImagen.remove(position);
        	        ItemAdapter.this.notifyDataSetChanged();

        		}
        	});	
            holder.btnCantidad.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			// Stores the row's code, price and quantity button so the dialog can update
        			// them once the user confirms.
        			wnCodProducto = ListaImagen.get(position).getCodigo();
        			wnPrecio = ListaImagen.get(position).getPrecio();        			
        			txtNuevaCantidad = holder.btnCantidad;

        			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction(); 
        			SomeDialog dlg = new SomeDialog();  
        			// The target fragment is how SomeDialog reaches this fragment's
        			// CrearDialogoCantidad.
        			dlg.setTargetFragment(Fra_Carrito.this, 0);
        	        dlg.show(ft, "dialog");   
        		}
        	});	
            
            return view;
        }

        private class ViewHolder {
            public TextView lblNombre;
            public TextView lblPrecio;
            public ImageView image;
            public Button btnCantidad;
            public Button btnEliminar;
        }
    }
    
	/**
	 * Runs the product query for the cart ids, then rebuilds ListaImagen, wntotal and wnCant from
	 * the rows and attaches a new ItemAdapter.
	 */
	private class MiTareaProductos extends AsyncTask<String, Integer, String> {
		SoapObject resSoapDato = null;
		@Override
		protected String doInBackground(String... params) {
						
			try{
				// Returns one row per published product in the filter, with a missing price read
				// as 0; the GROUP BY over all selected columns collapses identical rows produced
				// by the joins.
				String sql = "SELECT abie3_virtuemart_product_categories.virtuemart_product_id as campo0, abie3_virtuemart_products_en_gb.product_name as campo1, IF (abie3_virtuemart_product_prices.product_price IS NULL,0, abie3_virtuemart_product_prices.product_price) AS campo2, abie3_virtuemart_medias.file_url_thumb as campo3,0 as campo4,abie3_virtuemart_products.published as campo5,'' as campo6,'' as campo7," +
						"'' as campo8 FROM abie3_virtuemart_product_categories " +
						"INNER JOIN abie3_virtuemart_products_en_gb ON abie3_virtuemart_product_categories.virtuemart_product_id = abie3_virtuemart_products_en_gb.virtuemart_product_id " +
						"INNER JOIN abie3_virtuemart_product_medias ON abie3_virtuemart_product_categories.virtuemart_product_id = abie3_virtuemart_product_medias.virtuemart_product_id " +
						"INNER JOIN abie3_virtuemart_medias ON abie3_virtuemart_product_medias.virtuemart_media_id = abie3_virtuemart_medias.virtuemart_media_id " +
						"INNER JOIN abie3_virtuemart_products ON abie3_virtuemart_product_categories.virtuemart_product_id = abie3_virtuemart_products.virtuemart_product_id " +
						"LEFT OUTER JOIN abie3_virtuemart_product_prices ON abie3_virtuemart_product_categories.virtuemart_product_id = abie3_virtuemart_product_prices.virtuemart_product_id " +
						"WHERE ("+params[0]+") AND (abie3_virtuemart_products.published = 1) " +
						"GROUP BY  abie3_virtuemart_product_categories.virtuemart_product_id, abie3_virtuemart_products_en_gb.product_name, " +
						"IF (abie3_virtuemart_product_prices.product_price IS NULL,0, abie3_virtuemart_product_prices.product_price), " +
						"abie3_virtuemart_medias.file_url_thumb, abie3_virtuemart_products.published";
				
					
					Log.v("FRA_HOME MiTareaProductos", sql);
					resSoapDato = miBBDDHelper.EJECUTAR_COMANDO_SWeb(sql,1,"CONSULTAR_INFO");
					
				}catch(RuntimeException e){
					// An exception without a message returns "ES NULO", which onPostExecute
					// ignores silently; one with a message is stored as the error text.
					if(TextUtils.isEmpty(e.getMessage())){
						Log.v("ERROR PRODUCTOS 2", "ES NULO");
						return "ES NULO";
					}else{
						SettingsHelper.saveGloERROR(activity.getApplicationContext(), e.getMessage());
					}
				}
				// The result is the stored error text, so onPostExecute treats an empty stored
				// value as success.
				return SettingsHelper.getGloERROR(activity.getApplicationContext());
		}
	
		@Override
		protected void onProgressUpdate(Integer... progreso) {
		}
	
		@Override
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);
		}
	
		@Override
		protected void onPostExecute(String result) {
			pb.setVisibility(View.INVISIBLE);
				if(result.equals("")){
					// Totals restart from zero here, but ListaImagen is not cleared; it is new
					// only because findViewById creates it on each onCreateView.
					wntotal = 0.00;
					wnCant = 0;
					for (int i=0;i<resSoapDato.getPropertyCount();i++)
					{
						SoapObject itemSoap = (SoapObject)resSoapDato.getProperty(i);
	
						// Properties are passed in the order id, name, thumbnail, price, which is
						// campo0, campo1, campo3, campo2 of the query.
						DatosListaImagen datosLista = new DatosListaImagen(itemSoap.getProperty(0).toString(),itemSoap.getProperty(1).toString(),itemSoap.getProperty(3).toString(), itemSoap.getProperty(2).toString());							
						ListaImagen.add(datosLista);
						
		
						for (int j=0; j < carrito.size(); j++) { 
				    		if (miBBDDHelper.CodigoCombo(carrito.get(j)).equals(itemSoap.getProperty(0).toString())){
				    			wntotal = wntotal + (Double.parseDouble(itemSoap.getProperty(2).toString()) * Integer.parseInt(miBBDDHelper.CodigoCombo(miBBDDHelper.DescripcionCombo(carrito.get(j)))));
				    			// Entries whose doubly applied DescripcionCombo is "22" add to the
				    			// total but not to wnCant, so the unit limit ignores them.
				    			if (!(miBBDDHelper.DescripcionCombo(miBBDDHelper.DescripcionCombo(carrito.get(j))).equals("22"))){
				    				wnCant = wnCant + Integer.parseInt(miBBDDHelper.CodigoCombo(miBBDDHelper.DescripcionCombo(carrito.get(j))));
		    	    			}
				    		}			    		
				    	}
					}
					
					
					// Zero rows, for example when no product in the cart is published, shows the
					// empty-cart text and turns the buy button into "Continuar comprando".
					if (resSoapDato.getPropertyCount() > 0) {
						lblDescripcion.setText("Total ("+miBBDDHelper.CantCarrito()+ " productos): ");
		    			lblPrecio.setText("Q"+format.format(wntotal));
					}else{
						lblDescripcion.setText("Tu carrito está vacío.");
						lblPrecio.setVisibility(View.INVISIBLE);
						btnComprar.setText("Continuar comprando");
					}
	
					lstProductos.setAdapter(new ItemAdapter());
				}else if(!result.equals("ES NULO")){
					// Any stored error text other than "ES NULO" is shown in an alert.
					AlertView.showError(result, activity);				
				}
			}
	
			@Override
			protected void onCancelled() {
				Toast.makeText(activity.getApplicationContext(),"Tarea cancelada!", Toast.LENGTH_SHORT).show();
			}
		}
	
	/**
	 * Dialog shell that delegates building to its target fragment, so it must be shown with
	 * setTargetFragment set to a Fra_Carrito.
	 */
	@SuppressLint("ValidFragment")
		public static class SomeDialog extends DialogFragment {  
			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {
				return ((Fra_Carrito) getTargetFragment()).CrearDialogoCantidad();
			}
		}
			/**
			 * Asks for a new quantity and, for the cart entry matching wnCodProducto, corrects
			 * wntotal and wnCant by the difference, rewrites the entry and refreshes the row, the
			 * totals and the badge.
			 */
			Dialog CrearDialogoCantidad() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			      // Get the layout inflater
			      LayoutInflater inflater = activity.getLayoutInflater();

			      // Inflate and set the layout for the dialog
			      // Pass null as the parent view because its going in the dialog layout
			      final View DialogView = inflater.inflate(R.layout.pop_up_cantidad, null);
			      final EditText txtCantidad = (EditText) DialogView.findViewById(R.id.txtCantidad);
			      
			      builder.setView(DialogView)
			      // Add action buttons
			             .setPositiveButton("Cambiar", new DialogInterface.OnClickListener() {
			                 public void onClick(DialogInterface dialog, int id) {
			                	 // Text that fails isNumeric, or that parses to 0, is rejected and
			                	 // the cart is left unchanged.
			                	 if (BaseDatosHelper.isNumeric(txtCantidad.getText().toString()) == false){
			                		 Toast.makeText(activity.getApplicationContext(), "Cantidad no valida.", Toast.LENGTH_SHORT).show();
			                	 }else if (Integer.parseInt(txtCantidad.getText().toString()) == 0){
			                		 Toast.makeText(activity.getApplicationContext(), "Cantidad no valida.", Toast.LENGTH_SHORT).show();
			                	 }else{
			                		 // Reads and writes the cart entries directly in the
			                		 // "OurSavedAddress" preferences, using the count under
			                		 // "productos_carrito" and entries under "productos_carrito0",
			                		 // "productos_carrito1" and so on.
			                		 SharedPreferences settings = activity.getApplicationContext().getSharedPreferences("OurSavedAddress", 0);
					        	     SharedPreferences.Editor editor = settings.edit();
					        	     int size = settings.getInt("productos_carrito", 0);
					        	        for (int i=0; i < size; i++){
					        	        	if (miBBDDHelper.CodigoCombo(settings.getString("productos_carrito"+i, null)).equals(wnCodProducto)){
					        	        		// Swaps the old line amount for the new one; price
					        	        		// 1500 changed from quantity 1 to 3 takes off 1500
					        	        		// and adds 4500, a net increase of 3000.
					        	        		wntotal = wntotal - (Double.parseDouble(wnPrecio) * Integer.parseInt(miBBDDHelper.CodigoCombo(miBBDDHelper.DescripcionCombo(settings.getString("productos_carrito"+i, null)))));
					        	        		wntotal = wntotal + (Double.parseDouble(wnPrecio) * Integer.parseInt(txtCantidad.getText().toString()));
					        	        		if (!(miBBDDHelper.DescripcionCombo(miBBDDHelper.DescripcionCombo(settings.getString("productos_carrito"+i, null))).equals("22"))){
					        	        			wnCant = wnCant - Integer.parseInt(miBBDDHelper.CodigoCombo(miBBDDHelper.DescripcionCombo(settings.getString("productos_carrito"+i, null))));
					        	        			wnCant = wnCant + Integer.parseInt(txtCantidad.getText().toString());
			                	    			}
					        	        		// The entry is rewritten as code, new quantity and
					        	        		// the third part of the old entry, joined by "·",
					        	        		// and committed before carrito is reloaded from
					        	        		// settings.
					        	        		editor.putString("productos_carrito"+i,wnCodProducto+"·"+txtCantidad.getText().toString()+"·"+miBBDDHelper.DescripcionCombo(miBBDDHelper.DescripcionCombo(settings.getString("productos_carrito"+i, null))));
					        	        		editor.commit();
					        	        		// Reloading carrito makes later row binds, deletes
					        	        		// and the purchase JSON see the new quantity.
					        	        		carrito = SettingsHelper.getListaProductosCarrito(activity.getApplicationContext());
					        	        		txtNuevaCantidad.setText(txtCantidad.getText().toString());
					        	        		lblDescripcion.setText("Total ("+miBBDDHelper.CantCarrito()+ " productos): ");
					        	    			lblPrecio.setText("Q"+format.format(wntotal));
					        	    			lblCantCarrito.setText(miBBDDHelper.CantCarrito());		
					        	        	}
					        	        }	                	    			
			                	 }				                	
				      		}
			             })
			             .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			                 // Cancel only closes the dialog; the cart and totals stay as they
			                 // were.
			                 public void onClick(DialogInterface dialog, int id) {
			                 }
			             });      
			      return builder.create();
			}
}
