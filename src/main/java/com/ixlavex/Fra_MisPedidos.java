/*
 * Shows the signed-in user's orders in a list, filtered by a period, a year or a single order
 * number. A filter chosen on another screen arrives through a shared setting and lands in
 * wnFiltro. On resume, a connection-check task runs off the UI thread and, if online, starts the
 * search task. The search task builds an SQL command from wnFiltro, runs it through the database
 * helper, and on success fills ListaTabla and attaches an ItemAdapter that reads that list. Row
 * buttons open the order detail, and wnVerPeido tells the next resume to rebuild the list from
 * memory instead of fetching again.
 */
package com.ixlavex;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class Fra_MisPedidos extends Fragment {

	/**
	 * Assigned in both onCreate and onCreateView; analytics, the tasks and navigation all read it.
	 */
	FragmentActivity activity;
	
	BaseDatosHelper miBBDDHelper;
	
	EditText txtBusc;
	TextView lblFiltro;
	TextView lblCambiarFiltro;
	TextView lblSinCompras;
	
	/**
	 * Shown by the connection task's onPreExecute and dismissed either there when offline or by
	 * the search task's onPostExecute, so one dialog spans both tasks.
	 */
	ProgressDialog MyDialog;
	
	ListView lst;
	
	/**
	 * Built with the default locale, so the grouping and decimal characters follow it; with comma
	 * grouping and a dot decimal, the pattern set in findViewById turns 1234.5 into "1,234.50".
	 */
	DecimalFormatSymbols simbolo = new DecimalFormatSymbols();
    NumberFormat format;
    
    /**
     * Stays null until the first successful search; the adapter reads it directly, so an adapter
     * is only attached once it has been filled.
     */
    private ArrayList<DatosTabla> ListaTabla = null;
    
    /**
     * "" and "Últimos 6 meses" select the last six months, "Últimos 30 días" the last thirty days,
     * "PEDIDO" a lookup by the number typed in txtBusc, and any other value is put into the query
     * as a year.
     */
    String wnFiltro = "";
    
    /**
     * Set when a row's button opens the detail screen, so the next onResume rebinds the existing
     * rows and clears the flag.
     */
    boolean wnVerPeido = false;
    
    WebView          webView;
	public static final String ARG_ITEM_ID = "fra_mispedidos";
	
	@Override
    public void onStart() {
    super.onStart();
    // Paired with reportActivityStop in onStop so analytics sees this screen's visible span.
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
        
        // Get tracker.
        activity = getActivity();
        Tracker t = ((Myapp) activity.getApplication()).getTracker(Myapp.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("Mis Pedidos");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    	
    }
	
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// Take the filter chosen on the filter screen, then clear it
    	if (SettingsHelper.getGloTienda(activity.getApplicationContext()).equals("")) {
    		wnFiltro = "";
    	}else{
    		lblFiltro.setText(SettingsHelper.getGloTienda(activity.getApplicationContext()));
    		wnFiltro = SettingsHelper.getGloTienda(activity.getApplicationContext());
    		SettingsHelper.saveGloTienda(activity.getApplicationContext(), "");
    	}
    	
    	// The full reload runs only when not returning from the detail screen.
    	if (wnVerPeido == false) {
    		MiTareaAsincronaValidarConexion tarea1 = new MiTareaAsincronaValidarConexion();
        	tarea1.execute();
		}else{
			wnVerPeido = false;
	    	ItemAdapter myadapter = new ItemAdapter();
			lst.setAdapter(myadapter);
		}
    	
    }
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fra_mispedidos, container, false);

		activity = getActivity();
		// Must run before the listeners are attached, because it assigns the view fields and also
		// creates the helper, dialog and number format that onResume and the tasks use later.
		findViewById(view);
		
		lblCambiarFiltro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
			     Bundle args = new Bundle();
			     Fragment fragment1 = new Fra_MisPedidosFitro();
			     // The filter screen gets the current label text; its choice comes back through
			     // the shared setting read in onResume.
			     args.putString("filtro_pedidos", lblFiltro.getText().toString());
			     fragment1.setArguments(args);
			     FragmentManager manager = activity.getSupportFragmentManager();
			     FragmentTransaction transaction = manager.beginTransaction();
			     transaction.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim, R.anim.pop_enter, R.anim.pop_exit);
				 transaction.replace(R.id.content_frame, fragment1, "fra_mispedidosfiltro");
				 // With the back stack entry, Back returns to this fragment and triggers onResume
				 // again.
				 transaction.addToBackStack("fra_mispedidosfiltro");
				 transaction.commit(); 
			}
		});
		
		txtBusc.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    		@Override
    		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    			// Only the IME "Go" action with non-blank text starts a search; returning true
    			// consumes the action, while other cases fall through to default handling.
    			if(actionId == EditorInfo.IME_ACTION_GO){
    				if (!txtBusc.getText().toString().trim().equals("")) {
    					// Sentinel that makes the search task query by order number instead of by
    					// period.
    					wnFiltro = "PEDIDO";
    					MiTareaAsincronaValidarConexion tarea1 = new MiTareaAsincronaValidarConexion();
            			tarea1.execute();
    					return true;
					}
	            }
    			return false;
    		}
        });
		
		return view;
	}

	private void findViewById(View view) {
		
		miBBDDHelper = new BaseDatosHelper(activity.getApplicationContext());
		
		txtBusc = (EditText) view.findViewById(R.id.txtBusc);
		lblFiltro = (TextView) view.findViewById(R.id.lblFiltro);
		lblCambiarFiltro = (TextView) view.findViewById(R.id.lblCambiarFiltro);
		lblSinCompras = (TextView) view.findViewById(R.id.lblSinCompras);
		
		lst = (ListView) view.findViewById(R.id.lst);
		
		MyDialog = new ProgressDialog(activity);
		
		format = new DecimalFormat("###,##0.00",simbolo);
		
		webView = (WebView) view.findViewById(R.id.webview);
		// Initial zoom comes from the helper based on the activity, and the banner's scroll bar is
		// hidden.
		webView.setInitialScale(miBBDDHelper.getScale(activity));
		webView.setVerticalScrollBarEnabled(false);
		
		// The custom WebViewClient is installed only on KitKat and older; newer versions use the
		// default handling.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			webView.setWebViewClient(new MyWebViewClient(activity));
		}
		
		// The banner page is loaded from the host stored in settings.
		webView.loadUrl("http://" + SettingsHelper.getIP(activity) + "/WS_IxlaVex/banners/ConectionAd_MiCuenta.html");
		miBBDDHelper.setWebviewTransparency(true,webView);
	}
	
	/**
	 * Reads ListaTabla live, so getCount reflects whatever list the search task last built;
	 * getItem and getItemId both return the position.
	 */
	class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ListaTabla.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	
        	View vi=convertView;
            ViewHolder holder;
            // Inflates and caches the child views once per new row; recycled rows reuse the holder
            // stored in the tag.
            if(convertView==null){
            	
            	vi = activity.getLayoutInflater().inflate(R.layout.mostrar_tabla2, parent, false);
                holder=new ViewHolder();
                
                holder.lblNumPedido  = (TextView) vi.findViewById(R.id.lblNumPedido);
                holder.lblFechaPedido = (TextView) vi.findViewById(R.id.lblFechaPedido);
                holder.lblMontoPedido = (TextView) vi.findViewById(R.id.lblMontoPedido);
                holder.lblSucursalPedido = (TextView) vi.findViewById(R.id.lblSucursalPedido);
                holder.btnVerPedido = (Button) vi.findViewById(R.id.btnVerPedido);
                
                vi.setTag(holder);
            }
            else{
            	holder=(ViewHolder)vi.getTag();
            }
            
            holder.lblNumPedido.setText(ListaTabla.get(position).getColumna1());
            holder.lblFechaPedido.setText(ListaTabla.get(position).getColumna2());
            // The amount column is parsed as a double, so a non-numeric value throws
            // NumberFormatException; for example "1500" shows as "Q1,500.00".
            holder.lblMontoPedido.setText("Q" + format.format(Double.parseDouble(ListaTabla.get(position).getColumna3())));
            holder.lblSucursalPedido.setText(ListaTabla.get(position).getColumna4());
            
            // The listener is set on every bind so a recycled row opens the order at its current
            // position.
            holder.btnVerPedido.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View view) {
    				// Set before navigating so the resume after Back skips the reload.
    				wnVerPeido = true;
    			     Bundle args = new Bundle();
    			     Fragment fragment = new Fra_MisPedidosDet();
    			     args.putString("num_pedido", ListaTabla.get(position).getColumna1());
    			     fragment.setArguments(args);
    			     FragmentManager manager = activity.getSupportFragmentManager();
    			     FragmentTransaction transaction = manager.beginTransaction();
    			     transaction.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim, R.anim.pop_enter, R.anim.pop_exit);
    				 transaction.replace(R.id.content_frame, fragment, "fra_mispedidosdet");
    				 transaction.addToBackStack("fra_mispedidosdet");
    				 transaction.commit(); 
    			}
    		});
            
            return vi;
        }
        
        private class ViewHolder {
      	  public TextView  lblNumPedido;
      	  public TextView  lblFechaPedido;
      	  public TextView  lblMontoPedido;
      	  public TextView  lblSucursalPedido;
      	  
      	  public Button btnVerPedido;
        }

    }

    private class MiTareaBuscarPedidos extends AsyncTask<Void,Integer,String> {
    	
    	SoapObject resSoapDato  = null;
    	
    	@Override
        protected String doInBackground(Void... arg0) {        	
    		
    		// Column aliases campo0 to campo3 carry order id, date text (a style-107 date plus the
    		// time part), amount and branch; campo4 to campo8 are constants.
    		String strCMD = "SELECT idPedido as campo0, CONVERT(varchar, Fecha, 107) + CAST(RIGHT(CONVERT(DATETIME, Fecha, 108), 8) AS varchar) AS campo1," +
    				"Monto as campo2, Sucursal as campo3,0 as campo4,'' as campo5,'' as campo6,'' as campo7,'' as campo8 FROM PEDIDOS ";
    		
    		// The "PEDIDO" sentinel is consumed here so only this one search uses it; single
    		// quotes in the typed number are doubled to stay inside the SQL literal.
    		if (wnFiltro.equals("PEDIDO")) {
    			wnFiltro = "";
    			strCMD = strCMD + 
			    		"WHERE (Usuario = '" + SettingsHelper.getCodUsuario(activity.getApplicationContext())  + "') " + 
			    		"AND (idPedido = '" + txtBusc.getText().toString().replace("'", "''") + "') " + 
			    		"ORDER BY Fecha DESC";
			}else{
				// Dates are compared as yyyymmdd strings (style 112) between six months ago and
				// today, both bounds included.
				if ((wnFiltro.equals("")) || (wnFiltro.equals("Últimos 6 meses"))) {
					strCMD = strCMD + 
				    		"WHERE (Usuario = '" + SettingsHelper.getCodUsuario(activity.getApplicationContext())  + "') " + 
				    		"AND (CONVERT(char(10), Fecha, 112) BETWEEN CONVERT(char(10), DATEADD(MM, - 6, CONVERT(date, GETDATE())), 112) " +
				    		"AND CONVERT(char(10), GETDATE(), 112)) ORDER BY Fecha DESC";
				}else{
					if (wnFiltro.equals("Últimos 30 días")) {
						strCMD = strCMD + 
					    		"WHERE (Usuario = '" + SettingsHelper.getCodUsuario(activity.getApplicationContext())  + "') " + 
					    		"AND (CONVERT(char(10), Fecha, 112) BETWEEN CONVERT(char(10), DATEADD(dd, - 30, CONVERT(date, GETDATE())), 112) " +
					    		"AND CONVERT(char(10), GETDATE(), 112)) ORDER BY Fecha DESC";
					}else{
						// Any other filter value is inserted unquoted and compared with the year
						// part of the order date.
						strCMD = strCMD + 
				    		"WHERE (Usuario = '" + SettingsHelper.getCodUsuario(activity.getApplicationContext())  + "') " + 
				    		"AND (DATEPART(YY, Fecha) = " + wnFiltro + ") ORDER BY Fecha DESC";
					}
				}
			}
    		
    		try {
        		resSoapDato = miBBDDHelper.EJECUTAR_COMANDO_SWeb_LR(strCMD,1,"CONSULTAR_INFO");
			} catch (RuntimeException  e) {
				if (TextUtils.isEmpty(e.getMessage())){
					SettingsHelper.saveGloERROR(activity.getApplicationContext(), "Imposible conectar con el servidor en estos momentos."); 
	           	}else{
	           		SettingsHelper.saveGloERROR(activity.getApplicationContext(), e.getMessage());
	           	}
			}
    		
    		// The stored error string is the result, and onPostExecute treats an empty string as
    		// success.
    		return SettingsHelper.getGloERROR(activity.getApplicationContext());
        }
    	
    	@Override
        protected void onPostExecute(String result) {
        	
    		MyDialog.dismiss();
    		Log.v("PRUEBA","1");
        	if (result.equals("")) {
        		ListaTabla = new ArrayList<DatosTabla>();
    			DatosTabla item = null;
    			// Each property is one row object, and its first four properties map to the
    			// DatosTabla columns in query order.
    			if(resSoapDato.getPropertyCount() > 0){
    				Log.v("PRUEBA","3");
    				for (int i = 0; i < resSoapDato.getPropertyCount(); i++)
                    {                                                  	
                    	SoapObject obj = (SoapObject) resSoapDato.getProperty(i);                   	
                		item= new DatosTabla(obj.getProperty(0).toString(), obj.getProperty(1).toString(), obj.getProperty(2).toString(), obj.getProperty(3).toString());
                    	ListaTabla.add(item);                                              	
                	}
    				ItemAdapter myadapter = new ItemAdapter();
        			lst.setAdapter(myadapter);
				}else{
					Log.v("PRUEBA","4");
					// With no rows, the list is cleared, the adapter removed and the "no
					// purchases" label shown; the connection task's onPreExecute hides it again on
					// the next search.
					ListaTabla.clear();
					Log.v("PRUEBA","5");
					lst.setAdapter(null);
					Log.v("PRUEBA","6");
					lblSinCompras.setVisibility(View.VISIBLE);
					Log.v("PRUEBA","7");
				}	
			}else{
				Log.v("PRUEBA","3");
            	Toast.makeText(activity, "Se produjo un error al recuperar los pedidos", Toast.LENGTH_SHORT).show();	
			}
        }
    	
    	@Override
        protected void onCancelled() {
             Toast.makeText(activity.getApplicationContext(), "Tarea cancelada!", Toast.LENGTH_SHORT).show();
        }
    }
	
    /**
     * Checks connectivity off the UI thread and then starts the search task from its
     * onPostExecute, so the search always runs after the check.
     */
    private class MiTareaAsincronaValidarConexion extends AsyncTask<String,Integer,Boolean> {
    	
    	boolean respConexion = false;
    	
        @Override
        protected Boolean doInBackground(String... params) {
             
        	// doInBackground always returns true; the actual connection state travels in this
        	// field.
        	respConexion = miBBDDHelper.isConnected(activity.getApplicationContext());
        	
            return true;
        }
 
        protected void onProgressUpdate(Integer... valores) {
            
        }
 
        @Override
        protected void onPreExecute() {
        	  
        	// The empty-result label is hidden before each search, and the non-cancelable dialog
        	// blocks input until a task dismisses it.
        	lblSinCompras.setVisibility(View.INVISIBLE);
        	MyDialog.setCancelable(false);
        	MyDialog.setMessage("Espere ... ");
        	MyDialog.show();
        }
 
        @Override
        protected void onPostExecute(Boolean result) {
             if (result) {
            	 // Offline, the dialog is dismissed here; online, it stays up until the search
            	 // task finishes.
            	 if (!respConexion) {
            		 MyDialog.dismiss();
            		 Toast.makeText(activity.getApplicationContext(), "Comprueba tu conexión a Internet.", Toast.LENGTH_SHORT).show();
 				}else{
 					MiTareaBuscarPedidos tareaEnviar = new MiTareaBuscarPedidos();
					tareaEnviar.execute();
 				}
             }
        }
        
        @Override
        protected void onCancelled() {
             Toast.makeText(activity.getApplicationContext(), "Tarea cancelada!", Toast.LENGTH_SHORT).show();
        }
    }
	
}
