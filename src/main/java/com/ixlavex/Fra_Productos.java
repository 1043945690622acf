/*
 * Shows a grid of products fetched through a web service, driven by a search string stored in
 * SettingsHelper. Each onResume calls sendRequest, which starts MiTareaProductos when the network
 * is available. The task builds one of two SQL queries: a name search when the string's code part
 * is "BUSCAR", or a category filter otherwise. onPostExecute then fills parallel lists indexed by
 * grid position and sets a GridviewAdapter. Item clicks read those lists to open
 * ProductDetailFragment; the search box either pops the back stack or opens Fra_Productos_Buscar.
 */
package com.ixlavex;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlavex.Slider.Slide_CheckNetworkConnection;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class Fra_Productos extends Fragment {
	public static final String ARG_ITEM_ID = "fra_productos";
	FragmentActivity activity;

	/**
	 * Code part of the stored search string, captured when the view is first built; "BUSCAR" makes
	 * the search box click go back instead of stacking a new search screen.
	 */
	private String wnPantalaAnt = "";
	
	TextView txtBusc;
	TextView lblResultado;
	private GridView gridView;

	// PROPIEDADES
	String message;

	// VARIABLES GENERALES
	BaseDatosHelper miBBDDHelper;

	// LISTAS
	private GridviewAdapter mAdapter;

	/**
	 * Parallel lists rebuilt on every result: index i in each list describes the product shown at
	 * grid position i, so they must always be filled together and in the same order.
	 */
	private ArrayList<String> listId;
	private ArrayList<String> listNombre;
	private ArrayList<String> listImagen;
	private ArrayList<String> listPrecio;
	private ArrayList<String> listLink;
	private ArrayList<String> listCategoria;
	
	//PROGRESO
	private ProgressBar pb;


	/**
	 *EMPIEZA EL GOOGLE ANALITICS
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Uses the activity field set in onCreate, which always runs before onStart.
		GoogleAnalytics.getInstance(activity.getApplicationContext()).reportActivityStart(activity);
	}

	/**
	 * DETIENE EL GOOGLE ANALITICS
	 */
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(activity.getApplicationContext()).reportActivityStop(activity);
	}
	
	 @Override 
	 public void onCreate(Bundle savedInstanceState) { 
		 super.onCreate(savedInstanceState);
		 
		 activity = getActivity();
		 // Assumes the application object is Myapp; one screen-view hit named "Productos" is sent
		 // per fragment creation, not per resume.
		 Myapp application = (Myapp) activity.getApplication();
		 Tracker mTracker = application.getTracker(Myapp.TrackerName.APP_TRACKER);
		 
		 mTracker.setScreenName("Productos");
		 mTracker.send(new HitBuilders.AppViewBuilder().build());	 
	 }
	 
	 @Override
	 public void onResume() {
	   // getView() is non-null here because onCreateView has already returned the inflated layout.
	   InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	   imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	    
	   // Runs on every resume, so coming back from the detail screen through the back stack
	   // queries the server again and rebuilds the grid.
	   sendRequest();		
	 	
	   super.onResume();
	 }
	 
	// EL ON CREATE ME LLEVA A LLAMAR EL LAYOUTDEL FRAGMENT DE PRODUCTOS
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fra_productos, container,
				false);
		
		activity = getActivity();

		// ENLAZA LOS VIEW DE ESTE LAYUOT CON EL JAVA
		findViewById(rootView);
		
		// Needs miBBDDHelper, which findViewById above creates; the empty check keeps the first
		// captured code for the life of this fragment instance even if the view is rebuilt.
		if (wnPantalaAnt.equals("")) {
			wnPantalaAnt = miBBDDHelper.CodigoCombo(SettingsHelper
					.getGloCadenaBuscar(getActivity().getApplicationContext()));
		}

		// ACCIÓN AL DAR CLICK EN BUSCAR PRODUCTO ME LLEVA A LA BUSQUEDA DE
		// PRODUCTOS
		txtBusc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When this screen was reached from a search, popping returns to that search
				// screen rather than adding a second one on top.
				if (wnPantalaAnt.equals("BUSCAR")) {
					getActivity().getSupportFragmentManager().popBackStack();
				} 
				else 
				{
					Fragment fragment = new Fra_Productos_Buscar();
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					
					// Enter, exit, pop-enter and pop-exit animations, in that order, so going back
					// plays the reverse transition.
					ft.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim, R.anim.pop_enter, R.anim.pop_exit);
					
					ft.replace(R.id.content_frame, fragment, "fra_productos_buscar");
					ft.addToBackStack("fra_productos_buscar");
					ft.commit();
				}
			}
		});

		// CLICK EN CADA ITEM DEL GRIDVIEW DE PRODUCTOS
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {		
				
				//GUARDA EL LINK PARA COMPARTIR Y LA CATEGORIA DEL PRODUCTO
				SettingsHelper.saveGloUrlCompartir(getActivity().getApplicationContext(),listLink.get(position));
				SettingsHelper.saveGloCategoria(getActivity().getApplicationContext(),listCategoria.get(position));
				
				// ASIGNAR LOS ARGUMENTOS POR EL EL BUNDLE
				Bundle arguments = new Bundle();
				Fragment fragment = new ProductDetailFragment();
				// The image argument joins the base URL from SettingsHelper with the relative
				// thumbnail path the adapter holds.
				arguments.putString("id",String.valueOf(mAdapter.getItemId(position)));
				arguments.putString("Nombre", mAdapter.getItem(position));
				arguments.putString("Precio", mAdapter.getPrecio(position));
				arguments.putString("Imagen",SettingsHelper.getURL(activity.getApplicationContext())+ mAdapter.getImagen(position));
				fragment.setArguments(arguments);

				// REEMPLAZA EL CONTEIDO POR PRODUCTOS BUSCAR AL DETALLE DEL PROUCTO
				FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
				
				ft.setCustomAnimations(R.anim.desvanecer_enter, R.anim.desvanecer_exit, R.anim.pop_enter, R.anim.pop_exit);
				
				ft.replace(R.id.content_frame, fragment, "pdt_detail_fragment");
				ft.addToBackStack("pdt_detail_fragment");
				ft.commit();
			}
		});

		return rootView;
	}

	// ENLAZA LOS ELEMENTOS VIEW A MIS VARIABLES DE JAVA
	private void findViewById(View view) {

		// The helper is created here, so it exists before onCreateView reads the stored code and
		// before onResume starts the task.
		miBBDDHelper = new BaseDatosHelper(getActivity().getApplicationContext());
		
		txtBusc = (TextView) view.findViewById(R.id.txtBusc);
		lblResultado = (TextView) view.findViewById(R.id.lblResultado);

		gridView = (GridView) view.findViewById(R.id.gridView2);

		pb = (ProgressBar) view.findViewById(R.id.pb);
	}

	private void sendRequest() {

		// The whole stored search string is passed; doInBackground splits it into code and
		// description through the helper.
		if (Slide_CheckNetworkConnection.isConnectionAvailable(activity)) {

			// LANZA LA TAREA
			new MiTareaProductos().execute(SettingsHelper
					.getGloCadenaBuscar(getActivity().getApplicationContext()));
		} else {
			// NO HAY INTERNET
			message = getResources().getString(R.string.no_internet_connection);
			miBBDDHelper.showAlertDialog(activity, message, true);
		}
	}

	// ESCAPA UN TEXTO PARA USARLO DENTRO DE UNA CADENA SQL ENTRE COMILLAS SIMPLES
	private static String escaparSql(String valor) {
		// Null passes through unchanged. Otherwise backslashes are doubled first, then single
		// quotes, e.g. O'Ne\il becomes O''Ne\\il, so the value can sit between single quotes in
		// the query text.
		if (valor == null) {
			return null;
		}
		return valor.replace("\\", "\\\\").replace("'", "''");
	}

	// TAREA ASINCRONA PARA LLENAR LISTA DE PRODUCTOS
	private class MiTareaProductos extends AsyncTask<String, Integer, String> {
		//XML CONVERTIDO A SoapObject
		SoapObject resSoapDato = null;

		// SE EJECUTA ANTES DE INICIAR LA TAREA EN SEGUNDO PLANO
		protected void onPreExecute() {
			// Hides the result label while loading; onPostExecute hides the progress bar and shows
			// the label again.
			lblResultado.setVisibility(View.INVISIBLE);
		}

		// SE EJECUTA EN SEGUNDO PLANO
		@Override
		protected String doInBackground(String... params) {			
			
			String pcsql="";
			
			// The description part becomes the LIKE pattern in the search branch or the category
			// id in the other branch.
			String filtro = miBBDDHelper.DescripcionCombo(params[0]);

			try {
				//SI LA CADENA VIENE CON BUSCAR SE FILTRA POR NOMBRE, SI NO POR CATEGORIA
				if (miBBDDHelper.CodigoCombo(params[0]).equals("BUSCAR")) {
					
					// Joins product, name, media, category and published data, using a price of 0
					// when no price row exists. Derived table t1 keeps only categories that have
					// published products and category media. Grouping by product collapses a
					// product listed in several categories into one row, with max category id as
					// campo8. Rows are ordered by newest available date, then name. The aliases
					// campo0 to campo8 are the property indexes read in onPostExecute.
					pcsql = "SELECT " +
					"abie3_virtuemart_product_categories.virtuemart_product_id as campo0, " +
					"abie3_virtuemart_products_en_gb.product_name as campo1, " +
					"IF (abie3_virtuemart_product_prices.product_price IS NULL,0, abie3_virtuemart_product_prices.product_price) AS campo2, " +
					"abie3_virtuemart_medias.file_url_thumb as campo3," +
					"0 as campo4," +
					"abie3_virtuemart_products.published as campo5," +
					"abie3_virtuemart_categories_en_gb.category_name as campo6," +
					"abie3_virtuemart_products_en_gb.slug as campo7," +
					"max(abie3_virtuemart_product_categories.virtuemart_category_id) as campo8 " +
					"FROM conecti1_conection13.abie3_virtuemart_product_categories " +
					"INNER JOIN conecti1_conection13.abie3_virtuemart_products_en_gb " +
					"ON abie3_virtuemart_product_categories.virtuemart_product_id = abie3_virtuemart_products_en_gb.virtuemart_product_id " +
					"INNER JOIN conecti1_conection13.abie3_virtuemart_product_medias " +
					"ON abie3_virtuemart_product_categories.virtuemart_product_id = abie3_virtuemart_product_medias.virtuemart_product_id " +
					"INNER JOIN conecti1_conection13.abie3_virtuemart_medias " +
					"ON abie3_virtuemart_product_medias.virtuemart_media_id = abie3_virtuemart_medias.virtuemart_media_id " +
					"INNER JOIN conecti1_conection13.abie3_virtuemart_products " +
					"ON abie3_virtuemart_product_categories.virtuemart_product_id = abie3_virtuemart_products.virtuemart_product_id " +
					"LEFT OUTER JOIN conecti1_conection13.abie3_virtuemart_product_prices " +
					"ON abie3_virtuemart_product_categories.virtuemart_product_id = abie3_virtuemart_product_prices.virtuemart_product_id " +
					"INNER JOIN conecti1_conection13.abie3_virtuemart_categories_en_gb " +
					"ON abie3_virtuemart_product_categories.virtuemart_category_id = abie3_virtuemart_categories_en_gb.virtuemart_category_id " +
					"INNER JOIN (SELECT " +
					"abie3_virtuemart_product_categories.virtuemart_category_id as campo0, " +
					"abie3_virtuemart_categories_en_gb.category_name as campo1, " +
					"abie3_virtuemart_medias.file_url_thumb as campo2,'' as campo3,0 as campo4,'' as campo5,'' as campo6,'' as campo7,'' as campo8 " +
					"FROM conecti1_conection13.abie3_virtuemart_products " +
					"INNER JOIN conecti1_conection13.abie3_virtuemart_product_categories " +
					"ON abie3_virtuemart_products.virtuemart_product_id = abie3_virtuemart_product_categories.virtuemart_product_id " +
					"INNER JOIN conecti1_conection13.abie3_virtuemart_categories_en_gb " +
					"ON abie3_virtuemart_product_categories.virtuemart_category_id = abie3_virtuemart_categories_en_gb.virtuemart_category_id " +
					"INNER JOIN conecti1_conection13.abie3_virtuemart_category_medias " +
					"ON abie3_virtuemart_product_categories.virtuemart_category_id = abie3_virtuemart_category_medias.virtuemart_category_id " +
					"INNER JOIN conecti1_conection13.abie3_virtuemart_medias " +
					"ON abie3_virtuemart_category_medias.virtuemart_media_id = abie3_virtuemart_medias.virtuemart_media_id " +
					"WHERE (abie3_virtuemart_products.published = 1) " +
					"GROUP BY abie3_virtuemart_product_categories.virtuemart_category_id, " +
					"abie3_virtuemart_categories_en_gb.category_name, " +
					"abie3_virtuemart_medias.file_url_thumb)  as t1 " +
					"on abie3_virtuemart_product_categories.virtuemart_category_id = t1.campo0 " +
					"WHERE (abie3_virtuemart_products_en_gb.product_name LIKE '%"+ escaparSql(filtro) + "%') " +
					"AND (abie3_virtuemart_products.published = 1) " + 
					"group by abie3_virtuemart_product_categories.virtuemart_product_id, " +
					"abie3_virtuemart_products_en_gb.product_name, " +
					"IF (abie3_virtuemart_product_prices.product_price IS NULL,0, abie3_virtuemart_product_prices.product_price), " +
					"abie3_virtuemart_medias.file_url_thumb," +
					"abie3_virtuemart_products.published," +
					"abie3_virtuemart_categories_en_gb.category_name," +
					"abie3_virtuemart_products_en_gb.slug," +
					"abie3_virtuemart_products.product_available_date " +
					"ORDER BY abie3_virtuemart_products.product_available_date DESC, abie3_virtuemart_products_en_gb.product_name";
					
					//EJECUTA EL COMANDO Y RECIBE UN XML CONVERTIDO A Soap
					resSoapDato = miBBDDHelper.EJECUTAR_COMANDO_SWeb(pcsql, 1,"CONSULTAR_INFO");
					
					// Logs the error text the helper stores globally after the call.
					Log.v("ERROR", SettingsHelper.getGloERROR(activity.getApplicationContext()));
				} 
				else 
				{
					// Same nine columns without grouping: campo8 is the row's own category id, and
					// only rows whose category equals the filter are returned.
					pcsql = "SELECT " +
					"abie3_virtuemart_product_categories.virtuemart_product_id as campo0, " +
					"abie3_virtuemart_products_en_gb.product_name as campo1, " +
					"IF (abie3_virtuemart_product_prices.product_price IS NULL,0, abie3_virtuemart_product_prices.product_price) AS campo2, " +
					"abie3_virtuemart_medias.file_url_thumb as campo3," +
					"0 as campo4," +
					"abie3_virtuemart_products.published as campo5," +
					"abie3_virtuemart_categories_en_gb.category_name as campo6," +
					"abie3_virtuemart_products_en_gb.slug as campo7," +
					"abie3_virtuemart_product_categories.virtuemart_category_id as campo8 " +
					"FROM conecti1_conection13.abie3_virtuemart_product_categories " +
					"INNER JOIN conecti1_conection13.abie3_virtuemart_products_en_gb " +
					"ON abie3_virtuemart_product_categories.virtuemart_product_id = abie3_virtuemart_products_en_gb.virtuemart_product_id " +
					"INNER JOIN conecti1_conection13.abie3_virtuemart_product_medias " +
					"ON abie3_virtuemart_product_categories.virtuemart_product_id = abie3_virtuemart_product_medias.virtuemart_product_id " +
					"INNER JOIN conecti1_conection13.abie3_virtuemart_medias " +
					"ON abie3_virtuemart_product_medias.virtuemart_media_id = abie3_virtuemart_medias.virtuemart_media_id " +
					"INNER JOIN conecti1_conection13.abie3_virtuemart_products " +
					"ON abie3_virtuemart_product_categories.virtuemart_product_id = abie3_virtuemart_products.virtuemart_product_id " +
					"LEFT OUTER JOIN conecti1_conection13.abie3_virtuemart_product_prices " +
					"ON abie3_virtuemart_product_categories.virtuemart_product_id = abie3_virtuemart_product_prices.virtuemart_product_id " +
					"INNER JOIN conecti1_conection13.abie3_virtuemart_categories_en_gb " +
					"ON abie3_virtuemart_product_categories.virtuemart_category_id = abie3_virtuemart_categories_en_gb.virtuemart_category_id " +
					"WHERE (abie3_virtuemart_product_categories.virtuemart_category_id = '"+ escaparSql(filtro) + "') " +
					"AND (abie3_virtuemart_products.published = 1) " +
					"ORDER BY abie3_virtuemart_products.product_available_date DESC, abie3_virtuemart_products_en_gb.product_name";
					
					//EJECUTA EL COMANDO Y RECIBE UN XML CONVERTIDO A Soap
					resSoapDato = miBBDDHelper.EJECUTAR_COMANDO_SWeb(pcsql, 1,"CONSULTAR_INFO");
					
					Log.v("ERROR", SettingsHelper.getGloERROR(activity.getApplicationContext()));
				}			
				
			}
			//CAPTURA LA EXCEPCION
			catch (RuntimeException r ) {
					// A runtime exception with a null or empty message returns "ES NULO", a
					// non-empty result that onPostExecute treats as a connection error.
					if(TextUtils.isEmpty(r.getMessage())){
						Log.v("ERROR PRODUCTOS 2", "ES NULO");
						
						return "ES NULO";
					}		
				// Other exception messages are stored so that the return below reports them.
				SettingsHelper.saveGloERROR(activity.getApplicationContext(),r.getMessage());

			}
			// The stored error string is the task result; onPostExecute treats an empty value as
			// success.
			return SettingsHelper.getGloERROR(activity.getApplicationContext());
		}
		/*
		 * MÉTODO QUE PERMITE ACTUALIZAR INFORMACIÓN MIENTRAS SE ESTÁ EJECUTA EL BACKGROUND
		 */
		protected void onProgressUpdate(Integer... progreso) {
		}

		// SE EJECUTA DESPUES DE TERMINAR LA TAREA EN SEGUNDO PLANO
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		protected void onPostExecute(String result) {
			
			pb.setVisibility(View.INVISIBLE);
			lblResultado.setVisibility(View.VISIBLE);
			
			// Success path; a null response still produces the connection error toast.
			if (result.equals("")){

				//SI NO HAY RESPUESTA MANDO UN MENSAJE CORRESPONDIENTE
                if(resSoapDato==null){
                    Toast.makeText(activity.getApplicationContext(), "Error en la conexión, por favor vuelva a intentarlo.", Toast.LENGTH_SHORT).show();
                }else
                {
					//SI TIENE PROPIEDADES EL SOP RECIBIDO
	                if (resSoapDato.getPropertyCount() > 0) {
	                	// The label shows the row count, e.g. 12 rows give "12 Resultados"; zero
	                	// rows give the no-match message and an empty grid.
	                	lblResultado.setText(String.valueOf(resSoapDato.getPropertyCount()) + " Resultados");
	                } else {
	                    lblResultado.setText("La búsqueda no ha coincidido con ningún producto.");
	                }
	
	                // Fresh lists replace the old ones, so earlier results never mix with new
	                // rows.
	                listId = new ArrayList<String>();
	                listNombre =  new ArrayList<String>();
	                listImagen =  new ArrayList<String>();
	                listPrecio =  new ArrayList<String>();
	                listLink =  new ArrayList<String>();
	                listCategoria =  new ArrayList<String>();
	
					SoapObject ic = null;
					
					//SE MANDA CONSTRUIR UNA LISTA PARA MANDAR A CONSTRUIR UN GRIDVIEW
					for (int i = 0; i < resSoapDato.getPropertyCount(); i++) {
						// Each property is one row object whose indexes follow the query aliases:
						// 0 id, 1 name, 2 price, 3 thumbnail, 6 category name, 7 slug, 8 category
						// id.
						ic = (SoapObject) resSoapDato.getProperty(i);
						listId.add(ic.getProperty(0).toString());
						listNombre.add(ic.getProperty(1).toString());
						listImagen.add(ic.getProperty(3).toString());
						listPrecio.add(ic.getProperty(2).toString());
						listCategoria.add(ic.getProperty(8).toString());
	
						//LAS CATEGORIAS 22 Y 23 USAN OTRO LINK
						if (!ic.getProperty(8).toString().equals("22") && !ic.getProperty(8).toString().equals("23")){
							listLink.add("http://www.tienda.example/index.php/telefonos-"+ ic.getProperty(6).toString() + "/"+ ic.getProperty(7).toString()+ "-detail");
						}else{
							listLink.add("http://tienda.example/index.php/component/virtuemart/"+ ic.getProperty(6).toString() + "/"+ ic.getProperty(7).toString()+ "-detail");
						}
					}
		
	                // The adapter gets only id, name, image and price lists; link and category are
	                // read by the click listener by position.
	                mAdapter = new GridviewAdapter(activity, listId, listNombre,listImagen, listPrecio);
	
	                gridView.setAdapter(mAdapter);
	
	                // Indica a la vista que cambiaron los datos
	                mAdapter.notifyDataSetChanged();
	               
				}
			
			} else {
				Toast.makeText(activity.getApplicationContext(), "Error en la conexión, por favor vuelva a intentarlo.", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			// Shown only if the task ends through cancellation, in which case onPostExecute does
			// not run.
			Toast toast = Toast.makeText(activity.getApplicationContext(), "Tarea cancelada!",Toast.LENGTH_SHORT);
			toast.show();
		}
	}

}
