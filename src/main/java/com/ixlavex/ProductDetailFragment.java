/*
 * Shows one product's details and lets the user buy, share, enlarge or review it. onCreateView
 * fills the name, price and image right away from the fragment arguments. It then starts two
 * AsyncTasks: MiTareaDetalle loads the description, the HTML characteristics, the image path and
 * the latest approved comments. MiTareaBuscarPromoPuntual checks for a promotion running today and
 * shows it in a CustomizeDialog. The loaded values stay in this instance's fields, so when the
 * view is rebuilt after returning from the back stack they are shown again without new queries.
 * Cart, rating and comment actions hand off to other fragments, to SomeDialog or to the Login1
 * activity.
 */
package com.ixlavex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlavex.Slider.Slide_Product;
import com.dd.CircularProgressButton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ProductDetailFragment extends Fragment {
	
	public static final String ARG_ITEM_ID = "pdt_detail_fragment";

	Slide_Product product;
	
	ImageView pdtImg;
	LinearLayout layoutEstrellas;
	LinearLayout layoutComentarios;
	LinearLayout Caracteristicas_layuot;
	LinearLayout DescripComentarios_layuot;
	RatingBar ratingBar1;
	
	CircularProgressButton btnAgregar;
	ImageButton btnCompartir;
	
	EditText txtCantidad;
	
	/**
	 * Built in onCreate and passed to every displayImage call, so the product image fades in the
	 * first time its URI is shown.
	 */
	private ImageLoadingListener imageListener;
    
	/**
	 * Built in onCreate: the launcher icon stands in while loading, on failure and for an empty
	 * URI, and images are cached in memory and on disk.
	 */
	DisplayImageOptions options;    

	NonScrollListView lstCaracteristicas;
	NonScrollListView lstComentarios;
	/**
	 * Reassigned by the AdaptadorList constructor to whatever list that adapter receives.
	 */
	public ArrayList<DatosLista2> datosLista;
	/**
	 * Filled by MiTareaDetalle; the AdaptadorListComentarios constructor points it at the list
	 * that adapter is given, so the field and the adapter share one list.
	 */
	public ArrayList<DatosTabla> datosListaComentarios;
	
	
	/**
	 * Set by setProductItem2 from the "id" argument; becomes the first part of the cart entry.
	 */
	String wnId = "";
	/**
	 * Stays empty until MiTareaDetalle has processed at least one data row, so onCreateView uses
	 * it as the "details already loaded" test.
	 */
	String UrlImagen	= "";
	String wnDescripcion = "";
	String wnCaracteristicas = "";
	
	/**
	 * Average rating and star total copied from the comment rows; passed on to
	 * Fra_Comentarios_Ultimos. Before any comment row loads they are 0.0 and null.
	 */
	float wnPromedioEstrellas;
	String wnCantEstrellas;
	
	 /**
	  * lblCantCarrito is not in the layout; it is taken from the cart menu item's action view in
	  * onCreateOptionsMenu.
	  */
	 TextView lblNombre,lblPrecio,lblDescripcion,lblPromedioEstrellas,lblCantCarrito,lblDescripComentarios,lblCaracteristicas,lblNombreTitulo;
	
	/**
	 * Uses the default locale's symbols, so the separators follow the device locale.
	 */
	DecimalFormatSymbols simbolo=new DecimalFormatSymbols();
	/**
	 * Created in findViewById with "###,##0.00". With comma grouping and a dot decimal, 1234.5
	 * becomes "1,234.50", shown as "Q1,234.50".
	 */
	NumberFormat format; 
	/**
	 * Created anew in findViewById each time the view is built; runs the web service queries and
	 * counts the cart.
	 */
	BaseDatosHelper miBBDDHelper;
	ProgressBar pbDetalle;
	/**
	 * Captured in onCreate; the tasks and the analytics calls read contexts from it.
	 */
	Activity activity;
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	WebView webView;
	
	/**
	 * Runs the product and comment queries off the UI thread. doInBackground returns error text;
	 * onPostExecute fills the screen only when that text is empty.
	 */
	private class MiTareaDetalle extends AsyncTask<String, Integer, String> {
		@Override 
		protected 	String doInBackground(String... params) {
  			try{
		        // The columns are always named campo0 to campo8, with blanks and zeros as padding.
		        // Here campo0 is the short description, campo1 the long HTML description and
		        // campo2 the media file path. A product with several media rows returns several
		        // rows.
		        String sql="SELECT abie3_virtuemart_products_en_gb.product_s_desc AS campo0, abie3_virtuemart_products_en_gb.product_desc AS campo1, abie3_virtuemart_medias.file_url AS campo2, '' AS campo3,0 AS campo4, '' AS campo5, '' AS campo6, '' AS campo7, '' AS campo8 " +
  					    	"FROM abie3_virtuemart_products_en_gb INNER JOIN abie3_virtuemart_product_medias ON abie3_virtuemart_products_en_gb.virtuemart_product_id = abie3_virtuemart_product_medias.virtuemart_product_id INNER JOIN abie3_virtuemart_medias ON abie3_virtuemart_product_medias.virtuemart_media_id = abie3_virtuemart_medias.virtuemart_media_id " +
  					    	"WHERE (abie3_virtuemart_products_en_gb.virtuemart_product_id = "+params[0]+")";

  				resSoapDato = miBBDDHelper.EJECUTAR_COMANDO_SWeb(sql, 1,"CONSULTAR_INFO"); //BUSCAMOS DESCRIPCIÓN, CARACTERISTICA Y URL DE IMAGEN
  				
  				// Returns up to three approved (Status = 1) comments, newest id first, each with
  				// stars, title, "name - date" and text. Joining the per-product subquery repeats
  				// the average (SUM/COUNT) and the star total (SUM) on every row as campo5 and
  				// campo6. A product with no approved comments gets no rows.
  				sql="SELECT TOP (3) COMENTARIOS.Estrellas AS campo0, COMENTARIOS.Titulo AS campo1, USUARIOS.Nombre + ' - ' + CONVERT(varchar, COMENTARIOS.Fecha, 107) AS campo2, COMENTARIOS.Comentario AS campo3, 0 AS campo4, t1.PromedioEstrellas AS campo5, t1.CantEstrellas AS campo6, '' AS campo7, '' AS campo8 "+
					  "FROM COMENTARIOS INNER JOIN "+
				      "USUARIOS ON COMENTARIOS.Usuario = USUARIOS.Email AND COMENTARIOS.Tipo = USUARIOS.Tipo INNER JOIN "+
				      "(SELECT CodProducto, SUM(Estrellas) / COUNT(id) AS PromedioEstrellas,SUM(Estrellas) AS CantEstrellas FROM COMENTARIOS AS COMENTARIOS_1 WHERE (CodProducto = "+params[0]+") AND (Status = 1) GROUP BY CodProducto) "+
			          "AS t1 ON COMENTARIOS.CodProducto = t1.CodProducto WHERE (COMENTARIOS.CodProducto = "+params[0]+") AND (COMENTARIOS.Status = 1) ORDER BY COMENTARIOS.id DESC";
  				
  				resSoapComentarios = miBBDDHelper.EJECUTAR_COMANDO_SWeb_LR(sql, 1,"CONSULTAR_INFO");//BUSCAMOS COMENTARIOS
  			}catch (RuntimeException e){
  				if(TextUtils.isEmpty(e.getMessage())){
  					Log.v("ERROR CATEGORIAS 2", "ES NULO");
  					return "ES NULO";
  				}
  		        SettingsHelper.saveGloERROR(activity.getApplicationContext(), e.getMessage());
   			}
  		    // The success path also returns the stored global error, so details appear only while
  		    // that value is empty.
  		    return SettingsHelper.getGloERROR(activity.getApplicationContext());
        }
        @Override 
        protected void onProgressUpdate(Integer... values) {}
     	
        
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background work has finished.
         */
        SoapObject resSoapDato = null;
        SoapObject resSoapComentarios = null;
        
        @Override 
        protected void onPreExecute() {
	        	pbDetalle.setVisibility(View.VISIBLE);
         }
          
        @Override 
		protected void onPostExecute(String result) {
        		pbDetalle.setVisibility(View.INVISIBLE);

        		// Stops on a null result, on error text or on a missing data set, leaving only the
        		// progress bar hidden.
        		if(result == null){return;}
        		if(!result.equals("") ) {return;}
        		if(resSoapDato==null){ return;}
        		
        		SoapObject ic;
        	    datosLista = new ArrayList <DatosLista2> ();
    			int i=0;
    	    	// Each row overwrites the same fields, so the last row wins. With two media rows,
    	    	// UrlImagen ends up with the second file path.
    	    	for (i=0; i<resSoapDato.getPropertyCount(); i++){		
    	        		ic = (SoapObject) resSoapDato.getProperty(i);
    	        		// los valores vacíos llegan como "anyType{}"
    	        	    wnDescripcion = ic.getProperty(0).toString().replace("anyType{}", "");
    	        	    wnCaracteristicas = ic.getProperty(1).toString().replace("anyType{}", "");
    	        	    // Passing a null base URL means relative links in the HTML have no page to
    	        	    // resolve against.
    	        	    webView.loadDataWithBaseURL(null,wnCaracteristicas,"text/html","utf-8",null);
    	        	    
    	        		// The configured base URL plus the media path; once set, it marks the
    	        		// details as loaded for onCreateView.
    	        		UrlImagen =  SettingsHelper.getURL(activity.getApplicationContext())+ ic.getProperty(2).toString();
    	        		lblDescripcion.setText(wnDescripcion);
    	         }
    	        
    	    	datosListaComentarios = new ArrayList <DatosTabla> ();
            	// Every row carries the same average and total, so setting the rating bar inside
            	// the loop gives the same final value.
            	for (i=0; i<resSoapComentarios.getPropertyCount(); i++){
            		ic = (SoapObject) resSoapComentarios.getProperty(i);
                    // Columns 0 to 3 map to stars, title, name-and-date and text, which
                    // AdaptadorListComentarios binds in that order.
                    DatosTabla o1=new DatosTabla(ic.getProperty(0).toString(),ic.getProperty(1).toString(),ic.getProperty(2).toString(),ic.getProperty(3).toString());
                    datosListaComentarios.add(o1);
                    wnPromedioEstrellas = Float.parseFloat(ic.getProperty(5).toString());
                    wnCantEstrellas 	= ic.getProperty(6).toString();
                    ratingBar1.setRating(wnPromedioEstrellas);
                    // Rounds to one decimal: 3.46 gives rint(34.6) = 35, so the label reads "3.5
                    // de 5 estrellas.".
                    lblPromedioEstrellas.setText(Math.rint(wnPromedioEstrellas * 10)/10+" de 5 estrellas.");

            	}
            	// The adapter constructor reassigns datosListaComentarios to this same list.
            	AdaptadorListComentarios adaptadorLista= new AdaptadorListComentarios(activity.getApplicationContext(), R.layout.item_list_comentarios,datosListaComentarios);
                lstComentarios.setAdapter(adaptadorLista);
    	        
    	        if(datosLista.size()==0){ 
    	        }
    	        // INVISIBLE hides the comments heading and block but keeps their space in the
    	        // layout.
    	        if(datosListaComentarios.size()==0){
		        	lblDescripComentarios.setVisibility(View.INVISIBLE);
		            DescripComentarios_layuot.setVisibility(View.INVISIBLE);
		        }
	    	}
        @Override 
        protected void onCancelled() {
	            Toast.makeText(getActivity().getApplicationContext(), "Tarea cancelada!", Toast.LENGTH_SHORT).show();
         }
	}
	
	/**
	 * Created in the promotion task's onPreExecute and updated or closed in its onPostExecute.
	 */
	CustomizeDialog customizeDialog = null;
	
	/**
	 * Looks up a promotion for this product code whose date range includes today. The nested
	 * CONVERTs with style 103 strip the time from GETDATE, so the bounds are compared against
	 * today's date at midnight.
	 */
	private class MiTareaBuscarPromoPuntual extends AsyncTask<String, Integer, String> {
		@Override 
		protected 	String doInBackground(String... values) {
  			try{
				//  Consultando si tiene promocion puntual
				String sql="SELECT DescripPromo AS campo0, '' AS campo1, '' AS campo2, '' AS campo3, 0 AS campo4, '' AS campo5,'' AS campo6, '' AS campo7, '' AS campo8 "+
					   "FROM PROMOCIONES_PUNTUALES "+
					   "WHERE (FechaDesde <= CONVERT(datetime, CONVERT(varchar(10), GETDATE(), 103), 103)) AND "+
									"(FechaHasta >= CONVERT(datetime, CONVERT(varchar(10), GETDATE(), 103), 103))  AND "+
									"(Codigo = "+values[0]+")";
		        
  				resSoapDato = miBBDDHelper.EJECUTAR_COMANDO_SWeb_LR(sql, 1,"CONSULTAR_INFO");
  			}catch (RuntimeException e){
  				if(TextUtils.isEmpty(e.getMessage())){
   					Log.v("ERROR BUSCAR PROMO", "ES NULO");
  					return "ES NULO";
  				}
  		        SettingsHelper.saveGloERROR(activity.getApplicationContext(), e.getMessage());
   			}
  		    return SettingsHelper.getGloERROR(activity.getApplicationContext());
        }
        @Override 
        protected void onProgressUpdate(Integer... values) {}
     	
        
        SoapObject resSoapDato = null;
        
        @Override 
        protected void onPreExecute() {
        	
        	// The dialog opens with its button hidden and cannot be cancelled, so it blocks the
        	// screen until the lookup ends.
        	customizeDialog = new CustomizeDialog(activity);
        	customizeDialog.setVisibleButton(false);
        	customizeDialog.setCancelable(false);
    		customizeDialog.show();
         }
          
          @Override 
          protected void onPostExecute(String result) {
              // An empty result with at least one row turns the waiting dialog into the promotion
              // message from the first row's DescripPromo. Otherwise the dialog is closed.
              if(result.equals("")){
  	              if (resSoapDato.getPropertyCount()>0) {
  	            	  SoapObject ic = (SoapObject) resSoapDato.getProperty(0);
  	            	  
  	            	    customizeDialog.setVisibleProgressBar(false);
  	            	  	customizeDialog.setVisibleButton(true);
  	            	  	customizeDialog.setTitle("Aprovecha!!!");
  	            	  	customizeDialog.setMessage(ic.getProperty(0).toString());
			    } else {
			    	customizeDialog.CloseDialog();
			    }
              }else{
            	  customizeDialog.CloseDialog();
            }
          }
          
          @Override 
          protected void onCancelled() {
              Toast.makeText(activity.getApplicationContext(), "Tarea cancelada!", Toast.LENGTH_SHORT).show();
          }
	}

	@Override
	 public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	     super.onCreateOptionsMenu(menu, inflater);
	     // The add-to-cart handler writes to this label, so it relies on the options menu having
	     // been created first.
	     lblCantCarrito= (TextView)((RelativeLayout) menu.findItem(R.id.menu_carrito).getActionView()).findViewById(R.id.lblCantCarrito);
	 }
	
	@Override
	public void onStart(){
	  super.onStart();
	  // Paired with reportActivityStop in onStop so analytics sees this screen's visible period.
	  GoogleAnalytics.getInstance(this.activity.getApplicationContext()).reportActivityStart(this.activity);
	}
	
	@Override
	public void onStop(){
		super.onStop();
	  // Stop the analytics tracking
		GoogleAnalytics.getInstance(this.activity.getApplicationContext()).reportActivityStop(this.activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Taken before anything else so the tasks and analytics have a non-null activity.
		activity = getActivity();
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.ic_launcher)//imagen a mostrar si ocurre un error
		.showStubImage(R.drawable.ic_launcher)//mostrar imagen en blanco mientras se de la media dirección
		.showImageForEmptyUri(R.drawable.ic_launcher)//imagen a mostrar si la dirección está vacia
		.cacheInMemory()// guarde la imagen en la memoria caché
		.cacheOnDisc()// guarde la imagen en el disco duro
		.build();
	
		// Each fragment gets its own listener, but the record of images already shown is static
		// and shared.
		imageListener = new ImageDisplayListener();
		
		// Sends a screen view hit named "Info. de Productos" every time the fragment is created.
		Tracker t = ((Myapp) this.activity.getApplication()).getTracker(Myapp.TrackerName.APP_TRACKER);
			t.setScreenName("Info. de Productos");
			t.send(new HitBuilders.AppViewBuilder().build());
		
		// Without this, onCreateOptionsMenu would not be called and lblCantCarrito would stay
		// unset.
		setHasOptionsMenu(true);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
        View view = inflater.inflate(R.layout.fragmet_pdt_detail,container, false);
        
        // Must run before setProductItem2, which needs the labels and the price format it creates.
        findViewById(view);
        
        // Declared final because the rating and comment click handlers read the product id from it
        // later.
        final Bundle bundle = getArguments();
		if (bundle != null) {
	         	// "Precio" must parse as a double; Double.parseDouble throws on null or
	         	// non-numeric text.
	         	setProductItem2(bundle.getString("id"),bundle.getString("Nombre"),bundle.getString("Imagen"),bundle.getString("Precio"));
            	// An empty UrlImagen means the details have not been loaded on this instance, so
            	// both queries run. Otherwise the stored fields are redrawn.
            	if(UrlImagen.equals("")){
            		new MiTareaDetalle().execute(bundle.getString("id"));//DESCRICIPCION DEL PRUDUCTO
            		new MiTareaBuscarPromoPuntual().execute(bundle.getString("id"));
            	}else{
            		// los datos ya se habían cargado: se muestran de nuevo
            		ratingBar1.setRating(wnPromedioEstrellas);
            		lblPromedioEstrellas.setText(Math.rint(wnPromedioEstrellas * 10)/10+" de 5 estrellas.");
            		lblDescripcion.setText(wnDescripcion);
            		// Reuses the list already loaded, so no new comment query is made.
            		AdaptadorListComentarios adaptadorLista2= new AdaptadorListComentarios(getActivity().getApplicationContext(), R.layout.item_list_comentarios,datosListaComentarios);
                    lstComentarios.setAdapter(adaptadorLista2);
                    webView.loadDataWithBaseURL(null,wnCaracteristicas,"text/html","utf-8",null);
            	}
		}
		
    	btnCompartir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                
                // A non-empty user code is the logged-in test, also used by the rating and comment
                // handlers. Logged-in users see their name in the share subject.
                if(SettingsHelper.getCodUsuario(getActivity().getApplicationContext()).length()>0){	
                	sharingIntent.putExtra(Intent.EXTRA_SUBJECT,SettingsHelper.getGloNomUsuario(getActivity().getApplicationContext())+" quiere que veas este producto en tienda.example - "+lblNombre.getText().toString());
                }else{
                	sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"tienda.example quiere que veas este producto en tienda.example - "+lblNombre.getText().toString());
                }

                // The shared body is the share URL kept in SettingsHelper, not the product name.
                sharingIntent.putExtra(Intent.EXTRA_TEXT,SettingsHelper.getGloUrlCompartir(getActivity().getApplicationContext()));
                startActivity(Intent.createChooser(sharingIntent, "Compartir"));
			}
		});
    	
    	pdtImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// START A NEW FRAGMMET
				Fragment fragment ;
				Bundle parametro;
				
				parametro = new Bundle();
				// If tapped before MiTareaDetalle finishes, UrlImagen is still "", and that empty
				// value is what gets passed.
				parametro.putString("key", UrlImagen);
				  
				fragment = new Fra_Ofertas_Imagen();
	            fragment.setArguments(parametro); //<--- AQUI PREPARAS ESTE PARAMETRO
	            FragmentTransaction transaction  = getActivity().getSupportFragmentManager().beginTransaction();
	            
	            transaction.setCustomAnimations(R.anim.enter_anim,  // enter
	            	        R.anim.exit_anim,  // exit
	            	        R.anim.pop_enter,  // popEnter
	            	        R.anim.pop_exit);  // popExit
	            
	            // Replacing content_frame and adding to the back stack lets Back rebuild this
	            // fragment's view; the check on UrlImagen then skips reloading.
	            transaction.replace(R.id.content_frame, fragment,"fra_ofertas_imagen");

	            //add to back arrow
	            transaction.addToBackStack("fra_ofertas_imagen");
	            transaction.commit();
			}
		});
    	
    	btnAgregar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Rejects non-numeric text and then zero. "0" shows "Cantidad no valida", while
				// "3" stores "<wnId>·3·<category>".
				if (!BaseDatosHelper.isNumeric(txtCantidad.getText().toString())){
					Toast.makeText(activity.getApplicationContext(), "Cantidad no valida", Toast.LENGTH_SHORT).show();
				}else{
					if (Integer.parseInt(txtCantidad.getText().toString())==0){
						Toast.makeText(activity.getApplicationContext(), "Cantidad no valida", Toast.LENGTH_SHORT).show();
					}else{
						// The entry joins the product id, the quantity and the current category
						// with '·' separators.
						SettingsHelper.saveListaCarrito(activity.getApplicationContext(),wnId+"·"+txtCantidad.getText().toString()+"·"+SettingsHelper.getGloCategoria(activity.getApplicationContext()));
						// Refreshes the cart badge from the helper's count right after the entry
						// is saved.
						lblCantCarrito.setText(miBBDDHelper.CantCarrito());
						
						FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
						// Confirms the addition and offers to open the cart.
						DialogFragment dialogFragment = new SomeDialog();
						dialogFragment.show(ft, "dialog");						
					}
				}
			}
		}); 	

		// Logged-in users open Fra_Comentario with the product id, name and price. Others are sent
		// to the Login1 activity.
		layoutEstrellas.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on click
				if(SettingsHelper.getCodUsuario(getActivity().getApplicationContext()).length()>0){
					
					// START A NEW FRAGMMET
					Fragment fragment;
					Bundle parametro;
					
					parametro = new Bundle();
					parametro.putString("id", bundle.getString("id"));
					parametro.putString("nombre", bundle.getString("Nombre"));
					parametro.putString("precio", bundle.getString("Precio"));
					  
		            fragment = new Fra_Comentario();
		            fragment.setArguments(parametro); //<--- AQUI PREPARAS ESTE PARAMETRO
		            FragmentTransaction transaction  = getActivity().getSupportFragmentManager().beginTransaction();
		            
		            transaction.setCustomAnimations(R.anim.enter_anim,  // enter
		            	        R.anim.exit_anim,  // exit
		            	        R.anim.pop_enter,  // popEnter
		            	        R.anim.pop_exit);  // popExit
		            
		            transaction.replace(R.id.content_frame, fragment,"fra_comentario");
		            //add to back arrow
		            transaction.addToBackStack("fra_comentario");
		            transaction.commit();
				}else{
					Intent i = new Intent(getActivity(),Login1.class);
		    		startActivity(i);
				}
			}
		});
		
		// Logged-in users open Fra_Comentarios_Ultimos with the id, the average rating and the
		// star total from the last detail load. Others are sent to Login1.
		layoutComentarios.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on click
				if(SettingsHelper.getCodUsuario(getActivity().getApplicationContext()).length()>0){
					
					// START A NEW FRAGMMET
					Fragment fragment;
					Bundle parametro;
					
					parametro = new Bundle();
					parametro.putString("id", bundle.getString("id"));
					parametro.putString("rating", String.valueOf(wnPromedioEstrellas));
					parametro.putString("cant_estrellas", wnCantEstrellas);
					
		               
		            fragment = new Fra_Comentarios_Ultimos();
		            fragment.setArguments(parametro); //<--- AQUI PREPARAS ESTE PARAMETRO
		            FragmentTransaction transaction  = getActivity().getSupportFragmentManager().beginTransaction();
		            
		            transaction.setCustomAnimations(R.anim.enter_anim,  // enter
		            	        R.anim.exit_anim,  // exit
		            	        R.anim.pop_enter,  // popEnter
		            	        R.anim.pop_exit);  // popExit
		            
		            transaction.replace(R.id.content_frame, fragment,"fra_comentarios_ultimos");

		            //add to back arrow
		            transaction.addToBackStack("fra_comentarios_ultimos");
		            transaction.commit();
				}else{
					Intent i = new Intent(getActivity(),Login1.class);
		    		startActivity(i);
				}
			}
		});
		
        return view;

    }

    /**
     * Binds all widgets from the inflated view, creates the database helper and the price format,
     * and sets the description WebView's default font size to 12.
     */
    private void findViewById(View view) {
    	miBBDDHelper = new BaseDatosHelper(getActivity().getApplicationContext());
    	pbDetalle = (ProgressBar) view.findViewById(R.id.pbDetalle);
    	lblNombreTitulo = (TextView)view.findViewById(R.id.lblNombreTitulo);
        lblNombre = (TextView)view.findViewById(R.id.lblNombre);
        lblPrecio = (TextView)view.findViewById(R.id.lblPrecio);
        lblDescripcion = (TextView)view.findViewById(R.id.lblDescripcion);
        lblPromedioEstrellas = (TextView)view.findViewById(R.id.lblPromedioEstrellas);
        ratingBar1 = (RatingBar) view.findViewById(R.id.ratingBar1);
        btnAgregar = (CircularProgressButton)view.findViewById(R.id.btnAgregar);
        btnCompartir = (ImageButton)view.findViewById(R.id.btnCompartir);
        lstCaracteristicas = (NonScrollListView)view.findViewById(R.id.lstCaracteristicas);
        lstComentarios = (NonScrollListView)view.findViewById(R.id.lstComentarios);
        
        
        txtCantidad = (EditText)view.findViewById(R.id.txtCantidad);
       
        
        
        
        format = new DecimalFormat("###,##0.00", simbolo);
        pdtImg=(ImageView)view.findViewById(R.id.product_detail_img);
        
        layoutEstrellas=(LinearLayout) view.findViewById(R.id.layoutEstrellas);
        layoutComentarios=(LinearLayout) view.findViewById(R.id.layoutComentarios);
        
        lblDescripComentarios = (TextView)view.findViewById(R.id.lblDescripComentarios);
        
        lblCaracteristicas = (TextView)view.findViewById(R.id.lblCaracteristicas);
        Caracteristicas_layuot =(LinearLayout) view.findViewById(R.id.Caracteristicas_layuot);
        DescripComentarios_layuot =(LinearLayout) view.findViewById(R.id.DescripComentarios_layuot);
        
        webView = (WebView) view.findViewById(R.id.webViewCaracteristicas);
        webView.getSettings().setDefaultFontSize(12);
    }
    
    /**
     * Fills both name labels and loads the image from a Slide_Product, using the same options and
     * listener as setProductItem2.
     */
    private void setProductItem(Slide_Product resultProduct) {
    	lblNombreTitulo.setText(""+resultProduct.getName());
    	lblNombre.setText(""+resultProduct.getName());
    	
    	imageLoader.displayImage(resultProduct.getImageUrl(), pdtImg,options, imageListener);
    }
    
    
  /**
   * Stores the id for the cart and shows the name twice. The price is prefixed with "Q" and
   * formatted through format, so findViewById must have run first.
   */
  private void setProductItem2(String id,String Nombre,String Imagen,String Precio) {
    	wnId= id;
    	lblNombreTitulo.setText(""+Nombre);
    	lblNombre.setText(""+Nombre);
       	lblPrecio.setText("Q"+format.format(Double.parseDouble(Precio)));
    	imageLoader.displayImage(Imagen, pdtImg,options, imageListener);
    }

	/**
	 * Binds each DatosLista2 title and subtitle into a mostrar_lista2 row. It reads from the
	 * fragment's datosLista, which the constructor points at the items it was given.
	 */
	public class AdaptadorList extends ArrayAdapter<DatosLista2> {
		 
	    public AdaptadorList(Context context, int textViewResourceId,
	            ArrayList<DatosLista2> items) {
	        super(context, textViewResourceId, items);
	        datosLista = items;
	    }
	 
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	 
	        View view = convertView;
	        ViewHolder holder;
	 
	        // A new row is inflated only when there is no recycled view; recycled rows reuse the
	        // ViewHolder kept in their tag.
	        if (convertView == null) {
	            view = getActivity().getLayoutInflater().inflate(R.layout.mostrar_lista2, parent, false);
	            holder = new ViewHolder();
	            holder.titulo = (TextView)view.findViewById(R.id.LblCodigo);
	            holder.subtitulo = (TextView)view.findViewById(R.id.LblDescripcion);
	            view.setTag(holder);
	        } else {
	            holder = (ViewHolder) view.getTag();
	        }

	        holder.titulo.setText(datosLista.get(position).getTitulo());
	        holder.subtitulo.setText(datosLista.get(position).getSubtitulo());
	        return (view);
	    }
	    public class ViewHolder {  
	        TextView titulo;
	        TextView subtitulo;
	    }
	
	}
	
/**
 * Binds each comment into an item_list_comentarios row: stars, title, name with date, and text.
 */
public class AdaptadorListComentarios extends ArrayAdapter<DatosTabla> {
		 
	    public AdaptadorListComentarios(Context context, int textViewResourceId,ArrayList<DatosTabla> items) {
	        super(context, textViewResourceId, items);
	        datosListaComentarios = items;
	    }
	 
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	 
	        View view = convertView;
	        ViewHolder holder;
	 
	        if (convertView == null) {
	            view = getActivity().getLayoutInflater().inflate(R.layout.item_list_comentarios, parent, false);
	            holder = new ViewHolder();
	            holder.ratingBar1 	= (RatingBar)view.findViewById(R.id.ratingBar1);
	            holder.Titulo 		= (TextView)view.findViewById(R.id.lblTitulo);
	            holder.NombreFecha 	= (TextView)view.findViewById(R.id.lblNombreFecha);
	            holder.Comentario 	= (TextView)view.findViewById(R.id.lblComentario);
	            view.setTag(holder);
	        } else {
	            holder = (ViewHolder) view.getTag();
	        }
	        // Column 1 must parse as a float, so a stars value of "4" shows four stars.
	        holder.ratingBar1.setRating(Float.parseFloat(datosListaComentarios.get(position).getColumna1()));;
	        holder.Titulo.setText(datosListaComentarios.get(position).getColumna2());
	        holder.NombreFecha.setText(datosListaComentarios.get(position).getColumna3());
	        holder.Comentario.setText(datosListaComentarios.get(position).getColumna4());
	        return (view);
	    }
	    public class ViewHolder {  
	    	RatingBar ratingBar1;
		    TextView Titulo;
		    TextView NombreFecha;
		    TextView Comentario;
	    }
	
	}
	
	
	
/**
 * Static so the framework can recreate it without the fragment; shows the "added to cart"
 * confirmation.
 */
@SuppressLint("ValidFragment")
public static class SomeDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with no parent because the AlertDialog supplies the container.
        View DialogView = inflater.inflate(R.layout.pop_up, null);
      
        TextView lblTitulo = (TextView)DialogView.findViewById(R.id.lblTitulo);
        TextView lblDescripcion = (TextView)DialogView.findViewById(R.id.lblDescripcion);
        lblTitulo.setText("Tu Carrito");
        lblDescripcion.setText("El producto fue agregado al carrito.");
        
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(DialogView)
        // Add action buttons
               .setPositiveButton("Ir al carrito", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                	   
                   	Fragment fragment;
                		
	                	// Opens the cart in content_frame and adds the change to the back stack so
	                	// Back returns to the product.
	                	fragment = new Fra_Carrito();
	                    FragmentTransaction transaction  = getActivity().getSupportFragmentManager().beginTransaction();
	                    
	                    transaction.setCustomAnimations(R.anim.enter_anim,  // enter
		            	        R.anim.exit_anim,  // exit
		            	        R.anim.pop_enter,  // popEnter
		            	        R.anim.pop_exit);  // popExit
	                    
	                    transaction.replace(R.id.content_frame, fragment,"fra_ofertas_imagen");
	                    //add to back arrow
	                    transaction.addToBackStack("fra_carrito");
	                    transaction.commit();
                   }
               })
               .setNegativeButton("Continuar comprando", new DialogInterface.OnClickListener() {
                   // Does nothing more than the button's own dismissal, so the user stays on the
                   // product.
                   public void onClick(DialogInterface dialog, int id) {
                	   
                   }
               });      
        return builder.create();
    }
}

/**
 * Internal class for Callback when loading image from loader 
 *
 */

private static class ImageDisplayListener extends SimpleImageLoadingListener {

	/**
	 * Static and synchronized, so it is shared by every listener. It grows by one entry for each
	 * distinct image URI loaded.
	 */
	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			ImageView imageView = (ImageView) view;
	        // Only a URI's first successful load fades in over 500 ms; later loads of the same URI
	        // appear at once.
	        boolean firstDisplay = !displayedImages.contains(imageUri);
	        if (firstDisplay) {
	            FadeInBitmapDisplayer.animate(imageView, 500);
	            displayedImages.add(imageUri);
	        }
		}
	}
}
	
}
