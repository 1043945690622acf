/*
 * Builds an offers screen: a web banner, a horizontal row of offer images from a remote content
 * table, a row of recommended apps with download and share buttons, and a button that opens a
 * separate video screen. The first onResume checks connectivity and then runs three AsyncTasks in
 * a chain. The first reads a module's JSON params to get category ids. The second queries content
 * rows in those categories and fills ListaImagen. The third reads LINKS, splitting rows into apps
 * for ListaApps and videos saved through SettingsHelper. The progress dialog is shown by the first
 * task and dismissed on each failure path or by the last task. Later resumes rebuild the rows from
 * the cached lists without calling the service.
 */
package com.ixlavex;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Fra_Ofertas1 extends Fragment {

	/**
	 * Shared by all three tasks: MiTareaBuscar shows it, and whichever task ends the chain
	 * dismisses it.
	 */
	ProgressDialog MyDialog;
	FragmentActivity activity;
    LinearLayout list;
    LinearLayout list_apps;
    BaseDatosHelper miBBDDHelper;
    String message;
    /**
     * Stays null until the second task succeeds; onResume uses null to decide whether to fetch or
     * just redraw.
     */
    private ArrayList<DatosListaImagen> ListaImagen = null;
    /**
     * Null until the third task finishes, so onResume redraws the app row only when it is set.
     */
    private ArrayList<DatosListaImagen> ListaApps = null;
    DisplayImageOptions options;
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One listener instance for every image request in both rows, so the fade-in applies only on
     * an image's first display.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    Tracker t;
    WebView webView;
	/**
	 * Each entry is a description and a link joined by "·"; the third task fills it and saves it
	 * through SettingsHelper.
	 */
	ArrayList<String> lstVideos;
	Button btnVerVideo;
	
	@Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(activity.getApplicationContext()).reportActivityStart(activity);

        // Clears the stored notification text and cancels the notification with id 2 each time
        // this screen becomes visible.
        SettingsHelper.saveGloNotificaciones(activity.getApplicationContext(),"");
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(2);
    }
    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(activity.getApplicationContext()).reportActivityStop(activity);
    }
	   /**
	    * Caches the host activity before any view exists and reports one "Ofertas" screen view
	    * through the application's tracker.
	    */
	   public void onCreate(Bundle savedInstanceState) {
	       super.onCreate(savedInstanceState);
	       this.activity=getActivity();
	       Myapp application = (Myapp) activity.getApplication();
	       t = application.getTracker(Myapp.TrackerName.APP_TRACKER);
	       t.setScreenName("Ofertas");
	       t.send(new HitBuilders.AppViewBuilder().build());
	   }

	   @Override
	   public void onResume(){
		   // The service is queried only while no offers are cached. Otherwise the cached lists
		   // are redrawn into the fresh LinearLayouts that onCreateView produces when the view is
		   // recreated.
		   if (ListaImagen==null){
			      sendRequest();
			   
		   } 
		   else {
			   Cargar_Lista_Horizontal_Ofertas();
			   if (ListaApps!=null) Cargar_Lista_Horizontal_Apps();
		   }
		   super.onResume();
		   
	   }	

	   @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fra_ofertas1, container, false);
			// Reassigned here because the view can be rebuilt while the fragment instance, and its
			// fields, survive.
			activity=getActivity();

            findViewById(rootView);

            btnVerVideo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(activity, Fra_Ofertas2.class);
                    startActivity(i);
                }
            });
			return rootView;
        }
	
    @SuppressLint("NewApi")
	private void findViewById(View view) {
    	miBBDDHelper = new BaseDatosHelper(activity.getApplicationContext());
		MyDialog=new ProgressDialog(activity);
		list = (LinearLayout) view.findViewById(R.id.my_list);
		list_apps = (LinearLayout) view.findViewById(R.id.my_list_apps);

		btnVerVideo = (Button) view.findViewById(R.id.btnVerVideo);

    	// Images show the launcher icon while loading and on failure, and ic_empty for an empty
    	// URI. They are cached in memory and on disk and drawn with corners rounded by 20 pixels.
    	this.options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.ic_launcher)
							.showImageForEmptyUri(R.drawable.ic_empty)
							.showImageOnFail(R.drawable.ic_launcher)
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.considerExifParams(true)
							.displayer(new RoundedBitmapDisplayer(20))
							.build();
    	// Initializes the shared ImageLoader singleton with the default configuration so the
    	// displayImage calls in both row builders can run.
    	imageLoader.init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));

		lstVideos = new ArrayList<String>();
		
		webView = (WebView) view.findViewById(R.id.webview);
		// The initial scale comes from the database helper, and scrolling is vertical-only hidden;
		// the banner page is fetched from the server address held in SettingsHelper.
		webView.setInitialScale(miBBDDHelper.getScale(activity));
		webView.setVerticalScrollBarEnabled(false);
        // The custom WebViewClient is attached only on KitKat and earlier; newer devices use the
        // WebView default.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            webView.setWebViewClient(new MyWebViewClient(activity));
         }
	    webView.loadUrl("http://" + SettingsHelper.getIP(activity) + "/WS_App/banners/Ad_Ofertas.html");
	    miBBDDHelper.setWebviewTransparency(true, webView);

    }
    
    /**
     * Without a connection, nothing is fetched and an alert built from no_internet_connection is
     * shown. ListaImagen then stays null, so the next onResume tries again.
     */
    private void sendRequest() {
    	   if(com.ixlavex.Slider.Slide_CheckNetworkConnection.isConnectionAvailable(activity)) 
    	   {
    	    new MiTareaBuscar().execute();
    	}
    	else
    	{
    		message= getResources().getString(R.string.no_internet_connection); 
    	    miBBDDHelper.showAlertDialog(activity, message, true);
    	}
    }    
    
    /**
     * Clears the row first, so repeated calls from onResume or the task chain never duplicate
     * entries. Then it inflates one clickable cell per cached offer.
     */
    private void Cargar_Lista_Horizontal_Ofertas(){
		if (list.getChildCount()>0){
			list.removeAllViews();
		}
		for (int i = 0; i < ListaImagen.size(); i++) {
			View view = activity.getLayoutInflater().inflate(R.layout.gridview_row_ofertas, list, false);
		    TextView txtNombre=(TextView)view.findViewById(R.id.txtNombre);
		    ImageView imgViewFlag = (ImageView) view.findViewById(R.id.imageView1);

		    // Descriptions shorter than 22 characters get a newline and a space appended, so the
		    // text view always holds two lines. A 10-character title shows on the first line above
		    // an empty second line.
		    if (ListaImagen.get(i).getDescripcion().length()<22){ 
		    	txtNombre.setText(ListaImagen.get(i).getDescripcion()+ "\n ");
		    } 
		    else txtNombre.setText(ListaImagen.get(i).getDescripcion());
		    Typeface face2 = Typeface.createFromAsset(activity.getAssets(),
					"font/Levi-Strauss.ttf");
		    txtNombre.setTypeface(face2);
			 
		    // The image name is taken from the stored value after its first 13 characters, cut at
		    // the first dot, with ".jpg" appended to the base URL from SettingsHelper. For
		    // example, a remainder of "promo1.png" gives base + "promo1.jpg". The remainder must
		    // contain a dot, or substring gets an end index of -1.
		    StringBuffer msgSerial = new StringBuffer(ListaImagen.get(i).getUrlImage().substring(13));
		    int tmpCnum = msgSerial.indexOf(".");

		    imageLoader.displayImage(SettingsHelper.getURL(activity.getApplicationContext())+msgSerial.substring(0, tmpCnum) + ".jpg"
						,imgViewFlag, options, animateFirstListener);
			// The index is stored as the view's tag so the shared click code can find the matching
			// ListaImagen entry.
			view.setTag(i);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (v.getTag() instanceof Integer) {
					    int position = (Integer)v.getTag();

					    // Rebuilds the same ".jpg" URL as the cell image and passes it under "key"
					    // to Fra_Ofertas_Imagen.
					    StringBuffer msgSerial = new StringBuffer(ListaImagen.get(position).getUrlImage().substring(13));
					    int tmpCnum = msgSerial.indexOf(".");
					    
						Bundle parametro = new Bundle();
						parametro.putString("key", SettingsHelper.getURL(getActivity().getApplicationContext())+msgSerial.substring(0, tmpCnum) + ".jpg");
				    	Fragment fragment = new Fra_Ofertas_Imagen();
				    	fragment.setArguments(parametro);
				        android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

				        FragmentTransaction transaction = fragmentManager.beginTransaction();        
				        transaction.setCustomAnimations(R.anim.enter_anim,R.anim.exit_anim,R.anim.pop_enter,R.anim.pop_exit); 

				        // Replaces the content frame with the image fragment and adds the
				        // transaction to the back stack, so Back returns here. This triggers
				        // onResume, which redraws from the cache.
				        transaction.replace(R.id.content_frame, fragment, "fra_ofertas_imagen");
				        transaction.addToBackStack("fra_ofertas_imagen");
				        transaction.commit();

					}
				}
			});		    
			
			
			list.addView(view);
		}    	
		
    } 
    
    /**
     * Builds the recommended-apps row, with a title, an icon from the item's image URL, and
     * download and share buttons per item. It clears the row first, as the offers builder does.
     */
    private void Cargar_Lista_Horizontal_Apps(){
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 

		if (list_apps.getChildCount()>0){
			list_apps.removeAllViews();
		}
		for (int i = 0; i < ListaApps.size(); i++) {

			View view = activity.getLayoutInflater().inflate(R.layout.gridview_row_apps, list_apps, false);
		    TextView txtTitulo=(TextView)view.findViewById(R.id.txtTitulo);
		    ImageView imgViewFlag = (ImageView) view.findViewById(R.id.imageView1);
		    ImageButton btnDescargar = (ImageButton) view.findViewById(R.id.btnDescargar);
		    ImageButton btnCompartir = (ImageButton) view.findViewById(R.id.btnCompartir);


		    if (ListaApps.get(i).getDescripcion().length()<22){
		    	txtTitulo.setText(ListaApps.get(i).getDescripcion()+ "\n ");
		    } 
		    else txtTitulo.setText(ListaApps.get(i).getDescripcion());

		    Typeface face2 = Typeface.createFromAsset(activity.getAssets(),
					"font/Levi-Strauss.ttf");
		    txtTitulo.setTypeface(face2);
		    
		    imageLoader.displayImage(ListaApps.get(i).getUrlImage(),imgViewFlag, options, animateFirstListener);

		    // Both buttons carry the item index so their listeners can look up the package code in
		    // ListaApps.
		    btnDescargar.setTag(i);
	     	btnCompartir.setTag(i);

	     	btnDescargar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Each press is recorded as an analytics event before the store is opened.
					t.send(new HitBuilders.EventBuilder()			    
						    .setCategory("APPS RECOMENDADAS")
						    .setAction("DESCARGAR")
						    .setLabel("PULSACION DEL BOTON DE DESCARGA")
						    .build());
					
					if (v.getTag() instanceof Integer) {

						int position = (Integer)v.getTag();
						String appPackageName =ListaApps.get(position).getCodigo();
						// Tries the store app through the market scheme first. If no activity
						// handles that intent, it falls back to the web page for the same package.
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				        } catch (ActivityNotFoundException anfe) {
				            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
				        }		    	

					}

				}
			});

	     	btnCompartir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					t.send(new HitBuilders.EventBuilder()
						    .setCategory("APPS RECOMENDADAS")
						    .setAction("COMPARTIR")
						    .setLabel("PULSACION DEL BOTON DE COMPARTIR")
						    .build());

					if (v.getTag() instanceof Integer) {

					    int position = (Integer)v.getTag();

						// Shares a plain-text store link, with the app description as the subject,
						// through the system chooser.
						String shareBody="https://play.google.com/store/apps/details?id=" + ListaApps.get(position).getCodigo();
				        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				        sharingIntent.setType("text/plain");
				        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ListaApps.get(position).getDescripcion()+" (Abre en Google Play Store para descargar la aplicación)");
				        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				        startActivity(Intent.createChooser(sharingIntent, "Share via"));

					}						
					
				}
			});			
	     		

			list_apps.addView(view);
		}
		
    }

    /**
     * The URI list is static and synchronized, so it is shared across every instance and persists
     * for the whole process. Each URI fades in over 500 ms only the first time it loads
     * successfully, and later displays appear at once.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
					}
				}
			}
		}    
	   
    /**
     * The first step of the chain reads the params of module 225 and turns its catid array into a
     * filter for MiTareaBuscarOfertas.
     */
    private class MiTareaBuscar extends AsyncTask<Void,Integer,String> {
        SoapObject resSoapDato=null;
        
        /**
         * The result drives onPostExecute: an empty string means success. "ES NULO" marks an
         * exception without a message. Any other text is the error stored in SettingsHelper,
         * including a message saved in the catch block.
         */
        protected String doInBackground( Void... param ) {
         try
         {
        	 String sql="SELECT params as campo0,'' as campo1,'' as campo2,"+
	           	    	"'' as campo3,0 as campo4,'' as campo5,'' as campo6,'' as campo7,'' as campo8 FROM conecti1_conection13.abie3_modules where id =225";  		
        	 resSoapDato=miBBDDHelper.EJECUTAR_COMANDO_SWeb(sql,1,"CONSULTAR_INFO");
        	 Log.v("ERROR", SettingsHelper.getGloERROR(activity.getApplicationContext()));  
        	 
         } catch( RuntimeException e )
         {
        	if (TextUtils.isEmpty(e.getMessage()))
        	{
            	Log.v("OFERTAS" , "ES NULO");
            	return "ES NULO";
        	}
        	else{
             	SettingsHelper.saveGloERROR(activity.getApplicationContext(), e.getMessage());
        	}
         }  
         return  SettingsHelper.getGloERROR(activity.getApplicationContext());
        }
        
        protected void onProgressUpdate(Integer... values) {}
        
        @Override	        
        protected void onPreExecute() {
	       MyDialog.setCancelable(false); 
	       MyDialog.setMessage("Espere ... ");       
	       MyDialog.show();         
        }
        
        @Override	
        protected void onPostExecute(String result) {
           
        	if (result.equals(""))
            {
            	// With no rows returned, the chain stops here and only the dialog is closed.
            	if (resSoapDato.getPropertyCount()>0)
	            {
	            	SoapObject ic = (SoapObject) resSoapDato.getProperty(0);
	            	JSONObject mainObject;
				    String wnsql="";
					try {
						mainObject = new JSONObject(ic.getProperty(0).toString());

						// Builds an OR chain from the catid array, then trims the trailing "or ".
						// For example, [5, 7] gives "catid =5 or catid =7 or ", which becomes
						// "catid =5 or catid =7 ".
						for (int i = 0; i < mainObject.getJSONArray("catid").length(); i++) 
						{
							wnsql=wnsql+"catid ="+mainObject.getJSONArray("catid").getLong(i) + " or ";
						}
						
						if (!wnsql.equals("")){
							// drop the trailing "or "
							wnsql=wnsql.substring(0, wnsql.length()-3);
							
							// The dialog stays open here, because the next task continues the
							// chain.
							new MiTareaBuscarOfertas().execute(wnsql);
						}
						else
						{
							MyDialog.dismiss();
						}
						
					} catch (JSONException e) {

						// A missing "catid" array or unparseable params ends the chain with the
						// dialog closed.
						MyDialog.dismiss();
						Log.v("ERROR", e.getMessage());
						e.printStackTrace();
					}	            	

	            }
            	else
            	{
            		MyDialog.dismiss();
            	}

        	}
        	else
        	{
            	MyDialog.dismiss();
        		// An exception without a message ends silently. Other non-empty results are shown
        		// as an error.
        		if (!result.equals("ES NULO"))
        		{
        			AlertView.showError(result, activity.getApplicationContext());
        		}
        	}  
        }
        
        @Override
        protected void onCancelled(){
          Toast.makeText(activity.getApplicationContext(),"Tarea cancelada!",Toast.LENGTH_SHORT).show();
        }
    }  
    
    
    /**
     * The second step queries published content (state 1) in the given categories, newest id
     * first.
     */
    private class MiTareaBuscarOfertas extends AsyncTask<String,Integer,String> {
        SoapObject resSoapDato=null;
        
        
        protected String doInBackground( String... params ) {
         try
         {
        	 // The OR chain is wrapped in parentheses so it is evaluated as a whole before "and
        	 // (state =1)" applies.
        	 String sql="SELECT asset_id as campo0,title as campo1,introtext as campo2,"+
	           	    	"'' as campo3,0 as campo4,'' as campo5,'' as campo6,'' as campo7,'' as campo8 FROM "+ 
    	    			"conecti1_conection13.abie3_content where ("+params[0]+") and (state =1) order by id desc;";  		
        	 resSoapDato=miBBDDHelper.EJECUTAR_COMANDO_SWeb(sql,1,"CONSULTAR_INFO");
        	 Log.v("ERROR", SettingsHelper.getGloERROR(activity.getApplicationContext()));  
        	 
         } catch( RuntimeException e )
         {
        	if (TextUtils.isEmpty(e.getMessage()))
        	{
            	Log.v("ERROR CATEGORIAS 2" , "ES NULO");
            	return "ES NULO";
        	}
        	else{
             	SettingsHelper.saveGloERROR(activity.getApplicationContext(), e.getMessage());
        	}
         }  
         return  SettingsHelper.getGloERROR(activity.getApplicationContext());
        }
        
        protected void onProgressUpdate(Integer... values) {}
        
        @Override	        
        protected void onPreExecute() {
        }
        
        @Override	
        protected void onPostExecute(String result) {
           
        	// On success the dialog stays open, because MiTareaBuscar_Apps_Videos closes it. The
        	// failure branch closes it here.
        	if (result.equals(""))
            {
            	ListaImagen = new ArrayList<DatosListaImagen>();
            	DatosListaImagen o1 ;
            	SoapObject ic;
            	for (int i = 0; i < resSoapDato.getPropertyCount(); i++) {

           		 	ic = (SoapObject) resSoapDato.getProperty(i);
           		 	// Each row's first three columns (asset_id, title, introtext) go into the
           		 	// first three constructor arguments, and the fourth is empty.
           		 	o1=new DatosListaImagen(ic.getProperty(0).toString(), 
           		 					ic.getProperty(1).toString(),
           		 					ic.getProperty(2).toString(),
           		 					"");
           		 	ListaImagen.add(o1);

				}

            	// The offers row is drawn before the third task starts, so offers appear while
            	// apps and videos are still loading.
            	Cargar_Lista_Horizontal_Ofertas();
            	
            	new MiTareaBuscar_Apps_Videos().execute();

        	}
        	else
        	{
            	MyDialog.dismiss();
        		if (!result.equals("ES NULO"))
        		{
        			AlertView.showError(result, activity.getApplicationContext());
        		}
        	}  

        }
        
        @Override
        protected void onCancelled(){
          Toast.makeText(activity.getApplicationContext(),"Tarea cancelada!",Toast.LENGTH_SHORT).show();
        }
    }      
    
    /**
     * The last step of the chain reads the LINKS table through EJECUTAR_COMANDO_SWeb_LR and sorts
     * its rows by Tipo into apps and videos.
     */
    private class MiTareaBuscar_Apps_Videos extends AsyncTask<Void,Integer,String> {
        SoapObject resSoapDato=null;
        
        protected String doInBackground( Void... params ) {
         try
         {
        	 String sql="SELECT Link as campo0,Descripcion as campo1,Tipo as campo2,"+
	           	    	"'' as campo3,0 as campo4,'' as campo5,'' as campo6,'' as campo7,'' as campo8 FROM "+ 
		           	    	"LINKS";  		
        	 resSoapDato=miBBDDHelper.EJECUTAR_COMANDO_SWeb_LR(sql,1,"CONSULTAR_INFO");
        	 Log.v("ERROR", SettingsHelper.getGloERROR(activity.getApplicationContext()));  
        	 
         } catch( RuntimeException e )
         {
        	if (TextUtils.isEmpty(e.getMessage()))
        	{
            	Log.v("OFERTAS" , "ES NULO");
            	return "ES NULO";
        	}
        	else{
             	SettingsHelper.saveGloERROR(activity.getApplicationContext(), e.getMessage());
        	}
         }  
         return  SettingsHelper.getGloERROR(activity.getApplicationContext());
        }
        
        protected void onProgressUpdate(Integer... values) {}
        
        @Override	        
        protected void onPreExecute() {

        }
        
        @Override	
        protected void onPostExecute(String result) {

        	// Closed first, so the dialog ends on every outcome of this task.
        	MyDialog.dismiss();
           
        	if (result.equals(""))
            {
            	DatosListaImagen o1;
            	ListaApps = new ArrayList<DatosListaImagen>();
            	SoapObject ic;
            	
            	for (int i = 0; i < resSoapDato.getPropertyCount(); i++) {
           		 	ic = (SoapObject) resSoapDato.getProperty(i);
           		 	
           		 	
           		 	
           		 	// APP rows take their icon from the image base URL plus "Apps/" plus the link
           		 	// and ".png". For example, a link "abc" gives base + "Apps/abc.png".
           		 	if (ic.getProperty(2).toString().equals("APP")){
	           		 	o1=new DatosListaImagen(ic.getProperty(0).toString(), 
	           		 					ic.getProperty(1).toString(),
	           		 					SettingsHelper.getGloURL_Imagenes(activity.getApplicationContext())+"Apps/"+ic.getProperty(0).toString() + ".png",
	           		 					"");
	           		 	ListaApps.add(o1);	
           		 	}

           		 	// VIDEO rows are stored as description + "·" + link, and rows of any other
           		 	// Tipo are ignored.
           		 	if (ic.getProperty(2).toString().equals("VIDEO")){
           		 		lstVideos.add(ic.getProperty(1).toString() + "·"+ ic.getProperty(0).toString());
           		 	}
           		 	
				}

            	// The video list is saved even when empty, replacing whatever was stored before.
            	SettingsHelper.saveListaVideos(activity.getApplicationContext(), lstVideos);

            	Cargar_Lista_Horizontal_Apps();            	

        	}
        	else
        	{
        		// Unlike the other two tasks, this one passes the activity itself, not the
        		// application context, to AlertView.
        		if (!result.equals("ES NULO"))
        		{
        			AlertView.showError(result, activity);
        		}
        	}  

        }
        
        @Override
        protected void onCancelled(){
          Toast.makeText(activity.getApplicationContext(),"Tarea cancelada!",Toast.LENGTH_SHORT).show();
        }
    }     

}
