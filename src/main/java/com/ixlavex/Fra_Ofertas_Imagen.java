package com.ixlavex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixlavex.Slider.Slide_CheckNetworkConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Fra_Ofertas_Imagen  extends Fragment {
	    public static final String ARG_ITEM_ID = "fra_ofertas_imagen";
	    FragmentActivity activity;

	    //PROPIEDADES
		String message;

		//VARIABLES GENERALES
		BaseDatosHelper miBBDDHelper;

		//IMAGEID
		ZoomableImageView touch = null;

		//WEBVIEW
		WebView webView;
		

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		    // Inflate the layout for this fragment
		    View view = inflater.inflate(R.layout.fra_ofertas_imagen, container, false);
		    
		    activity = getActivity();
			
			miBBDDHelper = new BaseDatosHelper(activity.getApplicationContext());
			
			webView = (WebView) view.findViewById(R.id.webview);
			
		     
				//CONFIGURACIÓN DEL WEBVIEW
				webView.setInitialScale(miBBDDHelper.getScale(activity));
				webView.setVerticalScrollBarEnabled(false);
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
					webView.setWebViewClient(new MyWebViewClient(activity));
				}
				
				//MANDAR LEER EL HTML EN EL WEBVIEW
				webView.loadUrl("http://" + SettingsHelper.getIP(activity) + "/WS_App/banners/Ad_ImagenProducto.html");
				miBBDDHelper.setWebviewTransparency(true, webView);
			
		    //SETEAR EL IMAGEVIEW
		    touch = (ZoomableImageView)view.findViewById(R.id.IMAGEID);
		    touch.setVisibility(View.INVISIBLE);
		    
		    //EJECUTA LA TAREA DE LA IMAGEN
		    sendRequest();
		    
		    return view;
		}
		
		//MANDA EJECUTAR LA TAREA DE LA IMAGEN
		private void sendRequest() {
			
			if(Slide_CheckNetworkConnection.isConnectionAvailable(activity)){
			    
	            //LANZA LA TAREA
	            new miTareaMostrarImagen().execute(getArguments().getString("key"));	          
	         }else{
	        	 //NO HAY INTERNET
	   			message = getResources().getString(R.string.no_internet_connection);
	   			miBBDDHelper.showAlertDialog(activity, message, true);
	         }
		}
		
		
		//TAREA ASINCRONA PARA DESCARGAR LA IMAGEN
		class miTareaMostrarImagen extends AsyncTask<String,Void,Bitmap> { 
			private Exception exception;		

			//SE EJECUTA EN SEGUNDO PLANO
			@Override
			protected Bitmap doInBackground(String... params) {
				
				return getBitmapFromURL(params[0]);
			}
			
			//SE EJECUTA DESPUES DE TERMINAR LA TAREA EN SEGUNDO PLANO
			protected void onPostExecute(Bitmap miImagen) {
				if(miImagen != null && isAdded()){
					//SE COMPROBO QUE LA IMAGEN FUE DECODIFICADA CORRECTAMENTE, SI NO NO SE HACE NADA
					touch.setImageBitmap(miImagen);								
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						revealImageCircular();
			        }
					else
					{
						//PARA VERSIONES MENORES
						touch.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		
		
		//SE ENCARGA DE DECODIFICAR EL BIT MAP SACADO DE UNA URL AL VALOR DE LA IMAGEN
		public static Bitmap getBitmapFromURL(String src) {
		    Bitmap bitmap = null;
		    try {
			    URL url = new URL(src);
			    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			    connection.setDoInput(true);
			    connection.connect();
			    try (InputStream input = connection.getInputStream()) {
			        bitmap = BitmapFactory.decodeStream(input);
			    } finally {
			        connection.disconnect();
			    }
			} catch (IOException e) {
			    bitmap = null;
			}
		    
		    return bitmap;
		}
		
		//METODOS PARA HACER LA INTERPOLACIÓN
		@SuppressLint("NewApi") private void revealImageCircular(){    
		int x = getX();
		int y = getY();
		int finalRadius = getRadius();
		    
		Animator anim = ViewAnimationUtils.createCircularReveal( touch, x, y, 0, finalRadius );
		anim.setDuration(1000);
		anim.addListener(new AnimatorListenerAdapter() {
		    
		    @Override
		    public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			    touch.setVisibility(View.VISIBLE);
		    }
		    
		});
		anim.start();
		}
		
		private int getX(){
		return touch.getWidth()/2;
		}
		private int getY(){
		return touch.getHeight()/2;
		}
		private int getRadius(){
		return touch.getWidth();
		}
}
