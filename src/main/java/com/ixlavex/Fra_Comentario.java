/*
 * Lets the user rate a product and write a titled comment, then sends it to a remote database and
 * confirms with a dialog. The product id, name and price come from the fragment arguments, and the
 * email and name fields are prefilled from stored settings. Pressing the send button checks the
 * form, then runs MiTareaAsincronaValidarConexion, which starts MiTareaComentario only when a
 * connection is reported. The progress button's value carries the state through this chain: 50
 * while working, 100 on success and -1 on failure. The rating, the detail layout and the progress
 * button stay disabled from the connection check until the insert finishes or fails.
 */
package com.ixlavex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import org.ksoap2.serialization.SoapObject;

public class Fra_Comentario extends Fragment {
	public static final String ARG_ITEM_ID = "fra_comentario";
	FragmentActivity activity;
	BaseDatosHelper miBBDDHelper;
	TextView lblNombre, lblPrecio, lblCantCarrito;	
	EditText txtEmail, txtNombre, txtTitulo, txtComentario;
	CircularProgressButton btnEnviar;
	RatingBar ratingBar;
	WebView webView;
    LinearLayout rlayout_detail;

	/**
	 * Uses the default locale's symbols, so the grouping and decimal characters in the formatted
	 * price depend on the device locale.
	 */
	DecimalFormatSymbols simbolo=new DecimalFormatSymbols();
    NumberFormat format;
	
	/**
	 * Taken from the "id" argument and placed unquoted into the INSERT, so it must hold a numeric
	 * literal.
	 */
	String idProducto="";
	/**
	 * Stays 0 until the rating changes, so a comment sent without touching the bar is stored with
	 * 0 stars.
	 */
	float CantEstrellas=0;
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater); 
	    // Keeps a reference to the cart counter label inside the cart item's custom action view;
	    // the menu must contain R.id.menu_carrito with a RelativeLayout action view.
	    lblCantCarrito = (TextView) ((RelativeLayout) menu.findItem(R.id.menu_carrito).getActionView()).findViewById(R.id.lblCantCarrito);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fra_comentario, container, false);
		activity = this.getActivity();

		findViewById(view);

        Bundle args = getArguments();          
        if(args != null)
        {
        	idProducto = args.getString("id");

        	lblNombre.setText(args.getString("nombre") + "");
        	// "precio" must be a parseable number; for example "1234.5" formats as "Q1,234.50"
        	// when the locale uses comma grouping and a dot decimal. A missing or non-numeric
        	// value throws here.
        	lblPrecio.setText("Q" + format.format(Double.parseDouble(args.getString("precio"))));
       	}
        txtEmail.setText(SettingsHelper.getCodUsuario(activity.getApplicationContext())); 
        txtNombre.setText(SettingsHelper.getGloNomUsuario(activity.getApplicationContext())); 
        
        // Indeterminate mode makes the intermediate progress value 50 set by the connection task
        // show as a spinner, not a partial arc.
        btnEnviar.setIndeterminateProgressMode(true);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // setRating calls this listener too (with fromUser false), so the stars chosen by
                // the touch handler below also reach CantEstrellas.
                CantEstrellas = rating; 
            }
        });
        
        // Fija la calificación según la posición del toque (1 a 5 estrellas)
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View view, MotionEvent event) {
    			
    			float touchPositionX = event.getX();
    			
    			float width = ratingBar.getWidth();
 
    			// Maps the touch to a star by its share of the bar's width: on a 500 px bar, x =
    			// 230 gives 2.3, truncated to 2, plus 1 gives 3 stars.
    			float starsf = (touchPositionX / width) * 5f;
    			
    			int stars = (int)starsf + 1;
    			
    			ratingBar.setRating(stars);
    			
    			
    			// Consuming every touch event keeps the RatingBar's own drag handling from
    			// overriding the star set here.
    			return true;
    		}
    	});

        btnEnviar.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
            	String mensaje="";
		    	boolean foco = false;
		    	
                // After a failed send the button shows its error state (-1); the first tap only
                // returns it to idle, and a second tap is needed to send again.
                if (btnEnviar.getProgress() == -1) {
                	btnEnviar.setProgress(0);
                } else {

                	// With both fields empty the toast shows both messages and focus goes to the
                	// title, because foco blocks the later focus request.
                	if (txtTitulo.getText().toString().equals(""))
	        		{
	        			mensaje="Introduce un titulo\n";
	        			txtTitulo.requestFocus();
	        			foco = true;
	        		}
                	if (txtComentario.getText().toString().equals(""))
	        		{
	        			mensaje= mensaje + "Introduce tu comentario";
	        			if (foco==false)
	        			{
	        				txtComentario.requestFocus();
	        			}
	        		}
                	
                	if (!mensaje.equals(""))
	        		{
	        			Toast.makeText(Fra_Comentario.this.activity.getApplicationContext(), mensaje,Toast.LENGTH_SHORT).show();
	        			return;       
	        		}

                	// Starts the chain: the connection check runs first and starts the insert task
                	// itself on success.
                	new MiTareaAsincronaValidarConexion().execute("");	                
                	
                }
            }                
        });

		return view;
	}
	
	private void findViewById(View view) {
		// The helper must exist before the WebView setup below, which uses it for the scale and
		// the transparency.
		miBBDDHelper = new BaseDatosHelper(activity.getApplicationContext());

		ratingBar = (RatingBar) view.findViewById(R.id.ratingBar1);
		lblNombre=(TextView)view.findViewById(R.id.lblNombre);
		lblPrecio=(TextView)view.findViewById(R.id.lblPrecio);

		txtEmail=(EditText)view.findViewById(R.id.txtEmail);
		txtNombre=(EditText)view.findViewById(R.id.txtNombre);
		txtTitulo=(EditText)view.findViewById(R.id.txtTitulo);
		txtComentario=(EditText)view.findViewById(R.id.txtComentario);
        btnEnviar=(CircularProgressButton)view.findViewById(R.id.btnEnviar);
        rlayout_detail=(LinearLayout)view.findViewById(R.id.rlayout_detail);
        
        // Always two decimals and comma grouping in the pattern: 5 becomes "5.00", 1234.5 becomes
        // "1,234.50".
        format = new DecimalFormat("###,##0.00",simbolo);   
        
		webView = (WebView) view.findViewById(R.id.webview);
		webView.setInitialScale(miBBDDHelper.getScale(activity)); 
		webView.setVerticalScrollBarEnabled(false);
		// A custom WebViewClient is installed only on API levels up to and including KitKat.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			webView.setWebViewClient(new MyWebViewClient(activity));
		}
	    // Loads a banner page from the server whose address is stored in the settings.
	    webView.loadUrl("http://" + SettingsHelper.getIP(activity) + "/WS_IxlaVex/banners/ConectionAd_Comentarios.html");
        miBBDDHelper.setWebviewTransparency(true, webView);
	}

	/**
	 * Success dialog: its only button pops the fragment back stack, which leaves this comment
	 * screen. The caller makes it non-cancelable, so this button is the only way to close it.
	 */
	@SuppressLint("ValidFragment")
	public static class SomeDialog extends DialogFragment {
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    LayoutInflater inflater = getActivity().getLayoutInflater();
		    View DialogView = inflater.inflate(R.layout.pop_up, null);

		    TextView lblTitulo=(TextView)DialogView.findViewById(R.id.lblTitulo);
		    TextView lblDescripcion=(TextView)DialogView.findViewById(R.id.lblDescripcion);
		    lblTitulo.setText("Comentario enviado");
		    lblDescripcion.setText("Gracias por tus comentarios," + "\nuna ves aprobados los veras" + " \nen nuestra App.");

		    // Inflate and set the layout for the dialog
		    // Pass null as the parent view because its going in the dialog layout
		    builder.setView(DialogView)
		    // Add action buttons
		           .setNegativeButton("Continuar", new DialogInterface.OnClickListener() {
		               @Override
		               public void onClick(DialogInterface dialog, int id) {
		            	   getActivity().getSupportFragmentManager().popBackStack();
		               }
		           });  
		    
		    return builder.create();
		}
	}
	
	//--------------------------- AsyncTask de validación de conexión ---------------------------------------------
	private class MiTareaAsincronaValidarConexion extends AsyncTask<String, Integer, Boolean> {
		
	    /**
	     * Written in doInBackground and read in onPostExecute; it holds the real result of the
	     * check.
	     */
	    boolean respConexion=false;

		@Override
		protected Boolean doInBackground(String... params) {
			// The check runs off the UI thread; the task always returns true, so success or
			// failure is carried only by respConexion.
			respConexion=miBBDDHelper.isConnected(Fra_Comentario.this.activity.getApplicationContext());

			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
		@Override
		protected void onPreExecute() {

			// Locks the rating and detail area and shows the spinner while both tasks run.
			ratingBar.setEnabled(false);
			rlayout_detail.setEnabled(false);
			btnEnviar.setProgress(50);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			if (result == true) {
				if (respConexion==false)
	        	{
	        		ratingBar.setEnabled(true);
	        		rlayout_detail.setEnabled(true);
	        		// On a failed check the controls are unlocked and the button shows its error
	        		// state, so the next tap resets it (see the click handler).
	        		btnEnviar.setProgress(-1);
	        		Toast.makeText(Fra_Comentario.this.activity.getApplicationContext(), "Comprueba tu conexión a Internet.", Toast.LENGTH_SHORT).show();

	        		return;
				}
				else
	        	{	    
					// The controls stay disabled here; MiTareaComentario's onPostExecute
					// re-enables them.
					new MiTareaComentario().execute();
	        	}            
			} 
		}
		
		@Override
		protected void onCancelled() {
			Toast.makeText(Fra_Comentario.this.activity.getApplicationContext(), "Tarea cancelada!", Toast.LENGTH_SHORT).show();
		}
	}


	//--------------------------- AsyncTask de envío del comentario ---------------------------------------------
		
		private class MiTareaComentario extends AsyncTask<Void, Integer, String> {
			SoapObject resSoapDato=null;
			
			@Override
			protected String doInBackground(Void... params) {
				// Single quotes in the title and comment are doubled so the text stays inside its
				// quoted SQL literal. The stars go in as a float, e.g. 3.0, and the login type
				// comes from the stored settings.
				String sql=("Insert Into COMENTARIOS (CodProducto,Usuario,Tipo,Estrellas, Titulo,Comentario) Values ("+ idProducto + "," + "'" +
						SettingsHelper.getCodUsuario(Fra_Comentario.this.activity.getApplicationContext()) + "'," +
						" " + "'" + SettingsHelper.getGloTipoLogin(Fra_Comentario.this.activity.getApplicationContext()) + "'," +
						CantEstrellas + "," + "'" + txtTitulo.getText().toString().replace("'", "''") + "'," + "'" + txtComentario.getText().toString().replace("'", "''") + "'" + ")");

				// The returned object is not read; the outcome is taken from the stored error
				// string on the next line.
				resSoapDato = miBBDDHelper.EJECUTAR_COMANDO_SWeb_LR(sql,2,"CONSULTAR_INFO");

				// An empty stored error string is treated as success in onPostExecute.
				return SettingsHelper.getGloERROR(Fra_Comentario.this.activity.getApplicationContext());
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
			}
			
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(String result) {
				// The controls are unlocked whether the send worked or not.
				ratingBar.setEnabled(true);
				rlayout_detail.setEnabled(true);

				if (result.equals(""))
	        	{
					btnEnviar.setProgress(100);

					FragmentTransaction ft = Fra_Comentario.this.activity.getSupportFragmentManager().beginTransaction();
		    	    SomeDialog newFragment = new SomeDialog();
		    	    // Non-cancelable, so the user must press "Continuar", which also pops the back
		    	    // stack.
		    	    newFragment.setCancelable(false);
					newFragment.show(ft, "dialog");
	        	}
	        	else
	        	{
	        		// Error state; the user taps once to reset the button and again to retry.
	        		btnEnviar.setProgress(-1);
	        	}
			}
			
			@Override
			protected void onCancelled() {
				Toast.makeText(Fra_Comentario.this.activity.getApplicationContext(), "Tarea cancelada!", Toast.LENGTH_SHORT).show();
			}
		}
		
		
}
