/*
 * Shows product categories in a grid, fetched from a web service, above a banner page loaded into
 * a WebView. onCreateView calls findViewById, which builds the database helper, the progress
 * dialog, the banner and the grid reference. onResume then either starts MiTareaBuscarCategorias
 * or reuses the list from an earlier fetch. The task runs a SQL query in the background and
 * returns an error string, empty on success. On success it fills ListaImagen and attaches
 * MyAdapter1, which loads each category image by URL. Tapping a cell logs an analytics event,
 * saves a search string and replaces the content with Fra_Productos on the back stack.
 */
package com.ixlavex;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class Fra_Categorias1 extends Fragment {
	
	/**
	 * Host activity, assigned in both onCreate and onCreateView. The lifecycle callbacks, the
	 * click listener and both AsyncTasks reach the context and the fragment manager through it.
	 */
	FragmentActivity activity;
	/**
	 * Created in findViewById, shown by MiTareaBuscarCategorias.onPreExecute, and dismissed in its
	 * onPostExecute or in onDestroy.
	 */
	ProgressDialog MyDialog;


	private GridView gridView;
	private FrameLayout categoria_layout;

	String message;
	BaseDatosHelper miBBDDHelper;
	WebView webView;
	/**
	 * Stays null until a fetch succeeds; onResume uses the null to decide whether to query the
	 * service. Grid positions index it directly, so its order is the adapter's order.
	 */
	private	ArrayList<DatosListaImagen> ListaImagen = null;
	Drawable Dra_ImageFondo = null;

	/**
	 * Obtained in onCreate, which runs before any view exists, so the click listener can rely on
	 * it.
	 */
	Tracker t;

	
	public Fra_Categorias1() { }
	

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(activity.getApplicationContext())
			.reportActivityStart(activity);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(activity.getApplicationContext())
			.reportActivityStop(activity);	
	}		

	/**
	 * The screen view is sent once per fragment creation, not on every return to the screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getActivity();

        // Get tracker.
        t = ((Myapp)activity.getApplication()).getTracker(Myapp.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("Categorias");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
		
	}

	/**
	 * onResume runs after onCreateView, so gridView is already bound. When the fragment comes back
	 * from the back stack, its view has been recreated but the list is kept, so only a new adapter
	 * is needed and no request is repeated.
	 */
	@Override
	public void onResume() {
		if (ListaImagen == null) {	
			sendRequest();
		}else{		
			gridView.setAdapter(new MyAdapter1(activity.getApplicationContext(), ListaImagen));
		}
		super.onResume();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		final View rootView = inflater.inflate(R.layout.fra_categorias1, container, false);

		activity = getActivity();

		findViewById(rootView);		


		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				// The event action is the description of the category at the tapped position.
				t.send(new HitBuilders.EventBuilder()
						.setCategory("CATEGORIAS")
						.setAction(ListaImagen.get(position).getDescripcion())
						.setLabel("SELECCION DE CATEGORIA")
						.build());
				
				// The saved search string is the literal prefix followed by the category code. For
				// example, code 7 is stored as "CATEGORIA·7".
				SettingsHelper.saveGloCadenaBuscar(activity.getApplicationContext(), "CATEGORIA·" + ListaImagen.get(position).getCodigo());

				Fragment fragment = new Fra_Productos();
				FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim, R.anim.pop_enter, R.anim.pop_exit);
				fragmentTransaction.replace(R.id.content_frame, fragment,"fra_productos");
				// Adding to the back stack lets Back restore this fragment, which then takes the
				// cached-list branch of onResume.
				fragmentTransaction.addToBackStack("fra_productos");
				fragmentTransaction.commit();				
				
				
		    	}
			});
				    		

		
		return rootView;
	}

	// AL DESTRUIRSE (P. EJ. AL GIRAR) SE CIERRA EL DIALOGO DE ESPERA MIENTRAS SU VENTANA EXISTE
	@Override
	public void onDestroy() {
		if (MyDialog != null) MyDialog.dismiss();
		super.onDestroy();
	}

	
	/**
	 * Must run before sendRequest, because it creates miBBDDHelper and MyDialog, which the request
	 * path and the task use.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void findViewById(View rootView) {


		miBBDDHelper = new BaseDatosHelper(activity.getApplicationContext());
		
		MyDialog = new ProgressDialog(getActivity());
		
		
		webView = (WebView) rootView.findViewById(R.id.webview);
		webView.setInitialScale(miBBDDHelper.getScale(activity));
		webView.setVerticalScrollBarEnabled(false);
		  // Older WebViews need a custom client to render the banner
		  if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			  webView.setWebViewClient(new MyWebViewClient(activity));
		  }
		// The banner address is built from the server IP held in SettingsHelper.
		webView.loadUrl("http://" + SettingsHelper.getIP(activity) + "/WS_IxlaVex/banners/ConectionAd_Categorias.html");
		miBBDDHelper.setWebviewTransparency(true, webView);
		
		
		gridView =  (GridView) rootView.findViewById(R.id.gridview);			
		categoria_layout =  (FrameLayout) rootView.findViewById(R.id.categoria_layout);
		
	}


	/**
	 * Without a connection only an alert is shown. ListaImagen stays null, so the next onResume
	 * tries again.
	 */
	private void sendRequest()  {

	    if (com.ixlavex.Slider.Slide_CheckNetworkConnection.isConnectionAvailable(activity)) {
	        new MiTareaBuscarCategorias().execute();
	    } else {
			message = getResources().getString(R.string.no_internet_connection);
			miBBDDHelper.showAlertDialog(activity, message, true);
	    }

	}
	
	
    /**
     * Builds the image address from the configured image base URL plus a fixed file name, then
     * loads it only when a connection is available.
     */
    private void Cargar_Fondo() {

		String ID = "bienvenida";
		String nomImage = "bienvenida.jpg";
		   
    	if(com.ixlavex.Slider.Slide_CheckNetworkConnection.isConnectionAvailable(activity)) {    		
    		 new LoadBackground(SettingsHelper.getGloURL_Imagenes(activity.getApplicationContext())+ nomImage, ID).execute();
    	} else{
			message = getResources().getString(R.string.no_internet_connection);
			miBBDDHelper.showAlertDialog(activity, message, true);
    	}
    } 
	
	
    /**
     * Downloads an image on a worker thread and, on the UI thread, sets it as the faded background
     * of categoria_layout.
     */
    private class LoadBackground extends AsyncTask<String, Void, Drawable> {

	   private String imageUrl , imageName;

	   public LoadBackground(String url, String file_name) {
	      this.imageUrl = url;
	      this.imageName = file_name;
	   }

	   @Override
	   protected void onPreExecute() {
	      super.onPreExecute();
	   }
	   
	   @Override
	   protected Drawable doInBackground(String... arg) {
	      // A malformed URL or an I/O failure is printed and the method returns null.
	      Drawable drawable = null;
	      try {
	         // The result of URL.getContent is cast to InputStream and decoded, with imageName
	         // passed as the source name.
	         InputStream is = (InputStream) this.fetch(imageUrl);
	         drawable = Drawable.createFromStream(is, imageName);

	      } catch (MalformedURLException e) {
	         e.printStackTrace();
	      } catch (IOException e) {
	         e.printStackTrace();
	      }
	      return drawable;
	   }

	   private Object fetch(String address) throws MalformedURLException, IOException {
	      URL url = new URL(address);
	      return url.getContent();
	   }

	   @Override
	   protected void onPostExecute(Drawable result) {
	      super.onPostExecute(result);

	      Dra_ImageFondo =  result;
	      // The alpha range is 0 to 255, so 80 leaves the background about 31 percent opaque.
	      Dra_ImageFondo.setAlpha(80);
	      categoria_layout.setBackgroundDrawable(Dra_ImageFondo);
	   
	   }

	} 
    
    
    private void setWebviewTransparency(boolean isTransparent) {
    	miBBDDHelper.setWebviewTransparency(isTransparent, webView);
    }

	

		/**
		 * Grid adapter over the fetched categories; each cell shows only its image, loaded through
		 * the shared ImageLoader singleton.
		 */
		private final class MyAdapter1 extends BaseAdapter {
	

			private final LayoutInflater mInflater;
			ArrayList<DatosListaImagen> mItems;

			ImageLoader imageLoader = ImageLoader.getInstance(); 
			DisplayImageOptions options;
			
			private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

			
			public MyAdapter1(Context context , ArrayList<DatosListaImagen> items  ) {
				mInflater = LayoutInflater.from(context);
				mItems = items;
	            // Placeholders cover loading, empty-URI and failure cases. Memory and disk caching
	            // avoid refetching when cells are recycled. RGB_565 uses 2 bytes per pixel instead
	            // of 4.
	            options = new DisplayImageOptions.Builder()
	            .showImageOnLoading(R.drawable.ic_launcher)
	            .showImageForEmptyUri(R.drawable.ic_empty)
	            .showImageOnFail(R.drawable.ic_error)
	            .cacheInMemory(true)
	            .cacheOnDisk(true)
	            .considerExifParams(true)
	        	.bitmapConfig(Bitmap.Config.RGB_565)
	            .build();					
			}
			

			@Override
			public int getCount() {
				return mItems.size();
			}

			@Override
			public Object getItem(int i) {
				return mItems.get(i);
			}

			@Override
			public long getItemId(int i) {
				// The code string is parsed as a long, so a non-numeric code throws
				// NumberFormatException.
				return Long.parseLong(mItems.get(i).getCodigo());
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				ViewHolder holder;
				DatosListaImagen libro = mItems.get(position);

				// A new cell is inflated only when no recycled view is offered; otherwise its
				// ViewHolder is taken from the tag.
				if (v == null) {
					v = mInflater.inflate(R.layout.grid_item1, parent, false);
					
					holder = new ViewHolder();
					holder.img = (ImageView) v.findViewById(R.id.imgCategoria1);
		            holder.img.setAdjustViewBounds(true);
					v.setTag(holder);
					
				} else {
					holder = (ViewHolder) v.getTag();				
				}
						
				// Runs on every bind, including recycled views, so each cell receives the image
				// for its current position.
				imageLoader.displayImage(libro.getUrlImage(), holder.img, options, animateFirstListener);

				return v;
				
			}
			
			public class ViewHolder {
				ImageView img;
			}
			 
			/**
			 * Fades an image in only the first time its URI completes. The list belongs to this
			 * listener, so each new adapter, created on every resume, fades images in again.
			 */
			private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

				/**
				 * A synchronized list because load callbacks for different cells share this one
				 * instance.
				 */
				final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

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
			 

		}

	
	
	
	/**
	 * Same fade-once rule, but the list is static, so it is shared by all instances for as long as
	 * the process lives.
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
	 * Builds six fixed colour items, but each cell takes its text and its category image from
	 * ListaImagen at the same index.
	 */
	private final class MyAdapter extends BaseAdapter {
		private final List<Item> mItems = new ArrayList<Item>();
		private final LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

			mItems.add(new Item("Red", R.drawable.rojo_transparente));
			mItems.add(new Item("Magenta", R.drawable.magenta_transparente));
			mItems.add(new Item("Dark Gray", R.drawable.dark_gray_transparente));
			mItems.add(new Item("Gray", R.drawable.gray_transparente));
			mItems.add(new Item("Green", R.drawable.green_transparente));
			mItems.add(new Item("Cyan", R.drawable.cyan_transparente));
			
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Item getItem(int i) {
			return mItems.get(i);
		}

		@Override
		public long getItemId(int i) {
			return mItems.get(i).drawableId;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			View v = view;

			if (v == null) {
				v = mInflater.inflate(R.layout.grid_item, viewGroup, false);
				// Child views are stored as keyed tags on the cell, so recycled cells skip the
				// findViewById lookups.
				v.setTag(R.id.picture, v.findViewById(R.id.picture));
				v.setTag(R.id.text, v.findViewById(R.id.text));
				v.setTag(R.id.imgCategoria1, v.findViewById(R.id.imgCategoria1));
			}

			ImageView picture = (ImageView) v.getTag(R.id.picture);
			TextView name = (TextView) v.getTag(R.id.text);
			ImageView imgCategoria = (ImageView) v.getTag(R.id.imgCategoria1);

			Item item = getItem(i);

			picture.setImageResource(R.drawable.border_imageview);

			
			// Each description is tested separately for an exact match. When none match,
			// imgCategoria keeps whatever image it already had, which may come from a recycled
			// cell.
			if (ListaImagen.get(i).getDescripcion().equals("Movistar")) {
				imgCategoria.setImageResource(R.drawable.cat_movistar);
			};
			if (ListaImagen.get(i).getDescripcion().equals("Claro")) {
				imgCategoria.setImageResource(R.drawable.cat_claro2);
			};
			if (ListaImagen.get(i).getDescripcion().equals("Tigo")) {
				imgCategoria.setImageResource(R.drawable.cat_tigo2);
			};	
			if (ListaImagen.get(i).getDescripcion().equals("Accesorios")) {
				imgCategoria.setImageResource(R.drawable.cat_accesorios);
			};	
			if (ListaImagen.get(i).getDescripcion().equals("Tablet")) {
				imgCategoria.setImageResource(R.drawable.cat_tablet1);
			};	
			
			
			// The typeface is read from assets on every getView call.
			Typeface face2 = Typeface.createFromAsset(activity.getAssets(),
					  "font/Levi-Strauss.ttf");			

			name.setText(ListaImagen.get(i).getDescripcion());
			name.setTypeface(face2);

				return v;
			}

			private class Item {
				public final String name;
				public final int drawableId;

				Item(String name, int drawableId) {
					this.name = name;
					this.drawableId = drawableId;
				}
			}
		}	
		

	
	/**
	 * Returns an empty string on success, "ES NULO" for an exception without a message, and
	 * otherwise the error text saved in SettingsHelper.
	 */
	private class MiTareaBuscarCategorias extends AsyncTask<Void,Integer,String> {

		SoapObject resSoapDato = null;

		@Override
		protected String doInBackground(Void... params) {

			try {			

				// Columns are aliased campo0 to campo8. onPostExecute reads only the first three:
				// code, name and image file name.
				String cSQL = "SELECT Codigo AS campo0, Nombre AS campo1, UrlImagen AS campo2, '' AS campo3, 0 AS campo4, '' AS campo5, '' AS campo6, '' AS campo7, '' AS campo8 FROM CATEGORIAS ORDER BY id";			    
                resSoapDato =  miBBDDHelper.EJECUTAR_COMANDO_SWeb_LR(cSQL, 1, "CONSULTAR_INFO");
  			    
                Log.v("ERROR", SettingsHelper.getGloERROR(activity.getApplicationContext() ));
			    
			} catch (RuntimeException e) {

				// A non-empty exception message is saved as the global error and returned below.
				// An empty one returns "ES NULO", which onPostExecute skips without an alert.
				if(!TextUtils.isEmpty(e.getMessage())) {
					SettingsHelper.saveGloERROR(activity.getApplicationContext(), e.getMessage() );
				} else {
					Log.v("ERROR CATEGORIAS 2", "ES NULO");
					return "ES NULO";
				}
			}

			return SettingsHelper.getGloERROR(activity.getApplicationContext());

		}
		

		
		@Override
		protected void onProgressUpdate(Integer... values) {
			

		}

		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, which blocks the screen until onPostExecute
			// dismisses it.
			MyDialog.setCancelable(false);
			MyDialog.setMessage("Espere ... ");  
			MyDialog.show();  
		}

		@Override
		protected void onPostExecute(String result) {

			  MyDialog.dismiss();

			if (result.equals("")) {
				
			   	// An empty error string with no SOAP result is reported as an unreachable network.
			   	if (resSoapDato == null) {
			   		AlertView.showAlert("RED NO ACCESIBLE", "Asegúrate que no tienes deshabilitado el acceso a la red.", activity); 
			   	} else {
			   	
					ListaImagen = new ArrayList<DatosListaImagen> (); 
					
					for (int i = 0; i < resSoapDato.getPropertyCount(); i++) { 
						
						SoapObject ic = (SoapObject) resSoapDato.getProperty(i);
						DatosListaImagen o1 = new DatosListaImagen(ic.getProperty(0).toString(), ic.getProperty(1).toString(), SettingsHelper.getGloURL_Imagenes(activity.getApplicationContext()) + "Categorias/" + ic.getProperty(2).toString(), "");
										
						ListaImagen.add(o1);
					} 				
					
					gridView.setAdapter(new MyAdapter1(activity.getApplicationContext(), ListaImagen));
					
			   	}
			} else {
				// Any other error text is shown to the user; "ES NULO" is skipped.
				if (!result.equals("ES NULO")) {
				   AlertView.showError(result, activity);
				}
			}

		}
		

		@Override
		protected void onCancelled() {
			Toast.makeText(activity.getApplicationContext(), "Tarea cancelada!", Toast.LENGTH_SHORT).show();
		}

	}	

}
