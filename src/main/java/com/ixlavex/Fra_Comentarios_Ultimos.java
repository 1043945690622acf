/*
 * Shows a product's rating summary and the list of its latest approved comments. The header
 * (stars, star count and rounded average) is filled straight from the fragment arguments. The list
 * comes from a remote SQL query run through BaseDatosHelper: a connection check task starts the
 * query task, and the query task turns each returned row into a DatosTabla and attaches
 * AdaptadorListComentarios. The loaded list and product id are kept in fields, so when the view is
 * rebuilt for the same fragment instance the list is shown again without a new query. The adapter
 * also writes its list back into datosListaComentarios, and getView reads rows from that field.
 */
package com.ixlavex;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class Fra_Comentarios_Ultimos extends Fragment {
	public static final String ARG_ITEM_ID = "fra_comentarios_ultimos";
	BaseDatosHelper miBBDDHelper;
	/**
	 * Null until the query succeeds; once set, together with wnIdProducto, it makes onCreateView
	 * reuse the data instead of querying again.
	 */
	public ArrayList<DatosTabla> datosListaComentarios;
	NonScrollListView lstComentarios;
	TextView lblPromedioEstrellas, lblCantEstrellas, lblCantCarrito;
	RatingBar ratingBar1;

	/**
	 * Empty until the first load, and it is set only when a query is about to run.
	 */
	String wnIdProducto="";
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater); 
	    lblCantCarrito = (TextView) ((RelativeLayout) menu.findItem(R.id.menu_carrito).getActionView()).findViewById(R.id.lblCantCarrito);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fra_comentarios_ultimos, container, false);

		findViewById(view);

        Bundle args = getArguments();          
        if(args != null)
        {
        	// "rating" must be a parseable number; a missing value throws here.
        	ratingBar1.setRating(Float.parseFloat(args.getString("rating")));
        	lblCantEstrellas.setText("(" + args.getString("cant_estrellas") + ")");
        	// Rounds to one decimal with Math.rint, which rounds halves to even: 3.66 gives 36.6 →
        	// 37 → 3.7, and 3.25 gives 32.5 → 32 → 3.2.
        	lblPromedioEstrellas.setText(Math.rint(Float.parseFloat(args.getString("rating"))*10)/10 + " de un máximo de 5 estrellas");
        	
        	// Queries only on the first view creation (or after a failed load left the list null);
        	// otherwise it rebuilds the adapter from the kept list.
        	if (wnIdProducto.equals("") || datosListaComentarios == null) {
        		wnIdProducto=args.getString("id");
        		new MiTareaAsincronaValidarConexion().execute();
        	} else {
				AdaptadorListComentarios adaptadorLista = new AdaptadorListComentarios(getActivity().getApplicationContext(),R.layout.item_list_comentarios,datosListaComentarios);
				lstComentarios.setAdapter(adaptadorLista);        		
        	}      
		}

		return view;
	}
	
	private void findViewById(View view) {
		// The helper is created here, so findViewById must run before either task starts.
		miBBDDHelper = new BaseDatosHelper(Fra_Comentarios_Ultimos.this.getActivity().getApplicationContext());

		ratingBar1 = (RatingBar) view.findViewById(R.id.ratingBar1);
		lblCantEstrellas=(TextView)view.findViewById(R.id.lblCantEstrellas);
		lblPromedioEstrellas=(TextView)view.findViewById(R.id.lblPromedioEstrellas);
        lstComentarios=(NonScrollListView) view.findViewById(R.id.lstComentarios);
	}

	/**
	 * Each row reads four columns from the shared list: column 1 is parsed as the float star
	 * rating, then title, "name - date" and comment text. A non-numeric first column throws in
	 * getView.
	 */
	public class AdaptadorListComentarios extends ArrayAdapter<DatosTabla> {
	    
	    public AdaptadorListComentarios(Context context, int textViewResourceId,
	    		ArrayList<DatosTabla> items) {
	            super(context, textViewResourceId, items);
	            // Makes the adapter's list the fragment's list, so getView and the cache in
	            // onCreateView use the same data.
	            Fra_Comentarios_Ultimos.this.datosListaComentarios = items;
	    }
	        
	    public class ViewHolder {
	    	RatingBar ratingBar1;
	        TextView Titulo;
	        TextView Comentario;
	        TextView NombreFecha;
	    }
	        
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View v = convertView;
	        ViewHolder holder;
	            
	        // Si es la primera vez (v es null), realizar una nueva inflación y
	        // guardar en la etiqueta un objeto ViewHolder con las referencias
	        // de los widgets para recuperarlos los posteriores usos.
	        if (v == null) {
	            LayoutInflater inflater = getActivity().getLayoutInflater();
	            v = inflater.inflate(R.layout.item_list_comentarios, parent, false);
	            
	            holder = new ViewHolder();
	            holder.ratingBar1 = (RatingBar) v.findViewById(R.id.ratingBar1);
	            holder.Titulo = (TextView) v.findViewById(R.id.lblTitulo);
	            holder.NombreFecha = (TextView) v.findViewById(R.id.lblNombreFecha);
	            holder.Comentario = (TextView) v.findViewById(R.id.lblComentario);
	            v.setTag(holder);
	        }
	        // Si la vista se reutiliza, en lugar de inflar y recuperar
	        // cada uno de los widgets con findViewById(), se toma el
	        // ViewHolder con todas las referencias.
	        else {
	            holder = (ViewHolder) v.getTag();
	        }

	        // Se rellenan los elementos de la vista con los datos.
	        holder.ratingBar1.setRating(Float.parseFloat(Fra_Comentarios_Ultimos.this.datosListaComentarios.get(position).getColumna1()));
	        holder.Titulo.setText(Fra_Comentarios_Ultimos.this.datosListaComentarios.get(position).getColumna2());
	        holder.NombreFecha.setText(Fra_Comentarios_Ultimos.this.datosListaComentarios.get(position).getColumna3());
	        holder.Comentario.setText(Fra_Comentarios_Ultimos.this.datosListaComentarios.get(position).getColumna4());

	        return v;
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
			// Always returns true afterwards, so only respConexion decides whether the query task
			// runs.
			respConexion=miBBDDHelper.isConnected(Fra_Comentarios_Ultimos.this.getActivity().getApplicationContext());

			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			// On no connection a toast is shown and the list stays empty; nothing retries the
			// load.
			if (result == true) {
				if (respConexion==false)
	        	{
	        		Toast.makeText(Fra_Comentarios_Ultimos.this.getActivity().getApplicationContext(), "Comprueba tu conexión a Internet.", Toast.LENGTH_SHORT).show();
	        		return;
				}
				else
	        	{	            
	        	    // Starts the query only after a connection was reported.
	        	    new MiTareaComentarios().execute();
	        	}            
			} 
		}
		
		@Override
		protected void onCancelled() {
			Toast.makeText(Fra_Comentarios_Ultimos.this.getActivity().getApplicationContext(), "Tarea cancelada!", Toast.LENGTH_SHORT).show();
		}
	}


	//--------------------------- AsyncTask de COMENTARIOS ---------------------------------------------
		
		private class MiTareaComentarios extends AsyncTask<String, Integer, String> {
			SoapObject resSoapComentarios=null;
			
			@Override
			protected String doInBackground(String... params) {

				try {
	  				// Selects up to 100 approved (Status = 1) comments for the product, newest id
	  				// first, joined to their author by email and login type. A subquery adds
	  				// per-product star totals. Only campo0 to campo3 (stars, title, "name - date",
	  				// comment) are read later.
	  				String sql="SELECT Top(100) COMENTARIOS.Estrellas AS campo0, COMENTARIOS.Titulo AS campo1, USUARIOS.Nombre + ' - ' + CONVERT(varchar, COMENTARIOS.Fecha, 107) AS campo2, "+
							"COMENTARIOS.Comentario AS campo3, 0 AS campo4, t1.PromedioEstrellas AS campo5, t1.CantEstrellas AS campo6, '' AS campo7, '' AS campo8 "+
							"FROM COMENTARIOS INNER JOIN USUARIOS ON COMENTARIOS.Usuario = USUARIOS.Email AND COMENTARIOS.Tipo = USUARIOS.Tipo INNER JOIN "+
							"(SELECT CodProducto, SUM(Estrellas) / COUNT(id) AS PromedioEstrellas,SUM(Estrellas) AS CantEstrellas FROM COMENTARIOS AS COMENTARIOS_1 WHERE (CodProducto = " + wnIdProducto + ") AND (Status = 1) "+
							"GROUP BY CodProducto) AS t1 ON COMENTARIOS.CodProducto = t1.CodProducto WHERE (COMENTARIOS.CodProducto = " + wnIdProducto + ") AND (COMENTARIOS.Status = 1) ORDER BY COMENTARIOS.id DESC";

					Log.v("CREAR USUARIO",sql);

					// The rows come back in the returned object; any error is left in the stored
					// global error string, which is logged next.
					resSoapComentarios = miBBDDHelper.EJECUTAR_COMANDO_SWeb_LR(sql,1,"CONSULTAR_INFO");
					Log.v("ERROR",SettingsHelper.getGloERROR(Fra_Comentarios_Ultimos.this.getActivity().getApplicationContext()));

				}

				catch (RuntimeException e) {
					// A runtime failure with no message returns the "ES NULO" marker, which
					// onPostExecute ignores without an alert. A failure with a message is stored
					// as the global error and returned below.
					if (TextUtils.isEmpty(e.getMessage()))
					{
						Log.v("ERROR CATEGORIAS 2","ES NULO");
						return "ES NULO";
					}
					else
					{
						SettingsHelper.saveGloERROR(Fra_Comentarios_Ultimos.this.getActivity().getApplicationContext(), e.getMessage());
					}
				} 

				// An empty string here means the query succeeded and resSoapComentarios holds the
				// rows.
				return SettingsHelper.getGloERROR(Fra_Comentarios_Ultimos.this.getActivity().getApplicationContext());
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
			}
			
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(String result) {
				// Each property of the result is one row, and each row's first four properties
				// become a DatosTabla; an empty result gives an empty list and an empty adapter.
				if (result.equals("")) {
					datosListaComentarios = new ArrayList<DatosTabla>();
			        // Bucle para obtener las propiedades del objeto i:
			        for (int i = 0; i < resSoapComentarios.getPropertyCount(); i++) {
			             // Obtener el objeto SoapObject (por índice):
			             SoapObject ic = (SoapObject)resSoapComentarios.getProperty(i);
			             // Configura los items en mi tipo de dato (clase):
			        	 DatosTabla o1 = new DatosTabla(ic.getProperty(0).toString(),ic.getProperty(1).toString(),ic.getProperty(2).toString(),ic.getProperty(3).toString());
			             //Añadir datos de SoapObject a ArrayList
			             datosListaComentarios.add(o1);
			        }
					
					// The adapter constructor also stores this list in datosListaComentarios,
					// which enables the reuse path in onCreateView.
					AdaptadorListComentarios adaptadorLista = new AdaptadorListComentarios(Fra_Comentarios_Ultimos.this.getActivity().getApplicationContext(),R.layout.item_list_comentarios,datosListaComentarios);
					lstComentarios.setAdapter(adaptadorLista);
				} else {
					// Any error other than the silent "ES NULO" marker is shown to the user
					// through AlertView.
					if (!result.equals("ES NULO"))
					{
						AlertView.showError(result, Fra_Comentarios_Ultimos.this.getActivity());
					}
				}
				
			}
			
			@Override
			protected void onCancelled() {
				Toast.makeText(Fra_Comentarios_Ultimos.this.getActivity().getApplicationContext(), "Tarea cancelada!", Toast.LENGTH_SHORT).show();
			}
		}

}
