/*
 * Shows the lines of one order, whose number arrives as the "num_pedido" argument. onCreateView
 * checks connectivity and starts MiTareaProductos, which queries the order's lines (code, name,
 * price, quantity). If that succeeds with rows, it runs a second query for thumbnails of those
 * product codes, and it returns the global error string kept by SettingsHelper as its result. On
 * an empty result onPostExecute pairs each line with an image URL, adds price times quantity into
 * wntotal, fills ListaImagen and attaches ItemAdapterPedido. findViewById must run first, because
 * the task and the adapter use the helper, list, image options and format it creates.
 */
package com.ixlavex;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlavex.Slider.Slide_CheckNetworkConnection;
import com.dd.CircularProgressButton;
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
import java.util.LinkedList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class Fra_MisPedidosDet extends Fragment {

    public static final String ARG_ITEM_ID = "fra_mispedidosdet";

    BaseDatosHelper miBBDDHelper;
    NumberFormat format;

    /**
     * Separators for the default locale; format in findViewById uses them, so its grouping and
     * decimal marks follow the device locale.
     */
    DecimalFormatSymbols simbolo = new DecimalFormatSymbols();

    ProgressBar pb;
    CircularProgressButton btnComprar;
    ListView lstProductos;
    TextView lblDescripcion, lblPrecio, lblNombreTitulo, lblCantCarrito;
    AlertDialog alertDialog;
    /**
     * Running order total in price times quantity; findViewById resets it so a recreated view does
     * not add onto an earlier total.
     */
    Double wntotal = 0.0;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The cart action view is disabled on this screen and only its count label is kept.
        RelativeLayout MenuCarrito = (RelativeLayout) menu.findItem(R.id.menu_carrito).getActionView();
        MenuCarrito.setEnabled(false);
        lblCantCarrito = (TextView) MenuCarrito.findViewById(R.id.lblCantCarrito);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fra_carrito, container, false);

        //IDS
        findViewById(rootView);

        lblNombreTitulo.setText("Pedido");

        // The shared fra_carrito layout has a buy button; it is hidden because this screen only
        // lists an existing order.
        btnComprar.setVisibility(View.INVISIBLE);

        //VERIFICA CONEXION A INTERNET
        if (Slide_CheckNetworkConnection.isConnectionAvailable(getActivity()))
        {
            //EL FRAGMENT SE DEBE CREAR COMO SUBACTIVIDAD PARA PODER OBTENER LOS DATOS ENVIAODOS
            Bundle wnDato 	= getArguments();
            // Without arguments the title stays "Pedido", no task starts, and the list stays
            // empty.
            if(wnDato != null) {
                lblNombreTitulo.setText("Pedido: " + wnDato.getString("num_pedido"));
                new MiTareaProductos().execute(wnDato.getString("num_pedido"));
            }
        }
        else
        {
            // No query runs when offline; the helper builds the dialog and receives finish as
            // true.
            showAlertDialog(getResources().getString(R.string.no_internet_connection), true);
        }

        return rootView;
    }

    /**
     * Besides finding views, this creates the helper, empties ListaImagen, zeroes wntotal, builds
     * the image options, initialises the shared ImageLoader and sets up the price format. It runs
     * on each onCreateView, before the task starts.
     */
    private void findViewById(View rootView) {
        miBBDDHelper = new BaseDatosHelper(getActivity().getApplicationContext());
        ListaImagen = new ArrayList<DatosListaImagen>();
        wntotal = 0.0;

        lblNombreTitulo = (TextView) rootView.findViewById(R.id.lblNombreTitulo);
        lblDescripcion = (TextView)rootView.findViewById(R.id.lblDescripcion);
        lblPrecio = (TextView)rootView.findViewById(R.id.lblPrecio);
        lstProductos 	= (ListView)rootView.findViewById(R.id.lstProductos);
        btnComprar 		= (CircularProgressButton)rootView.findViewById(R.id.btnComprar);
        pb 			= (ProgressBar)rootView.findViewById(R.id.pb);

        // Placeholder drawables for loading, empty URI and failure; caching in memory and on disk;
        // corners rounded with radius 20.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
        // imageLoader is the library singleton, so this init applies to the whole process, using
        // its default configuration.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity().getApplicationContext()));

        //CONFIGURACION DE FORMATO
        format = new DecimalFormat("###,##0.00", simbolo);
    }

    /**
     * The dialog returned by the helper is kept in alertDialog.
     */
    public void showAlertDialog(String message, final boolean finish) {
        alertDialog = miBBDDHelper.showAlertDialog(getActivity(), message, finish);
    }

    /**
     * Fades an image in over 500 ms only the first time its URI finishes loading. The static
     * synchronized list remembers URIs across adapters and fragments for the life of the process,
     * so a thumbnail shared by two rows fades only once.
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

    //IMAGENES
    private ArrayList<DatosListaImagen> ListaImagen = null;
    DisplayImageOptions options;
    ImageLoader imageLoader = ImageLoader.getInstance();

    //LISTA
    class ItemAdapterPedido extends BaseAdapter {

        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        public ItemAdapterPedido() {

        }

        @Override
        public int getCount() {
            return ListaImagen.size();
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

            ViewHolder holder;

            // Holder pattern: the child views are looked up once per inflated row and reused when
            // the list recycles it.
            if(convertView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.item_list_carrito, parent, false);

                holder = new ViewHolder();
                holder.lblNombre 		= (TextView) convertView.findViewById(R.id.lblNombre);
                holder.lblPrecio 		= (TextView) convertView.findViewById(R.id.lblPrecio);
                holder.image 			= (ImageView) convertView.findViewById(R.id.image);
                holder.btnCantidad  	= (Button) convertView.findViewById(R.id.btnCantidad);
                holder.btnEliminar 		= (Button) convertView.findViewById(R.id.btnEliminar);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.lblNombre.setText(ListaImagen.get(position).getDescripcion());
            // getPrecio holds the "price·quantity" string built in onPostExecute. CodigoCombo's
            // result is parsed as a double and shown with a "Q" prefix, and DescripcionCombo's
            // result becomes the button text.
            holder.lblPrecio.setText("Q"+format.format(Double.parseDouble(miBBDDHelper.CodigoCombo(ListaImagen.get(position).getPrecio()))));
            holder.btnCantidad.setText(miBBDDHelper.DescripcionCombo(ListaImagen.get(position).getPrecio()));
            holder.btnCantidad.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ima_vacia, 0, 0, 0);

            imageLoader.displayImage((ListaImagen.get(position).getUrlImage().startsWith("http://") ? "" : SettingsHelper.getURL(getActivity().getApplicationContext())) + ListaImagen.get(position).getUrlImage(), holder.image, options, animateFirstListener);
            // The delete button from the shared row layout is hidden, so order lines cannot be
            // removed here.
            holder.btnEliminar.setVisibility(View.INVISIBLE);

            return convertView;
        }

        private class ViewHolder {
            public TextView  lblNombre, lblPrecio;
            public ImageView image;
            public Button    btnCantidad, btnEliminar;
        }
    }

    /**
     * Runs both queries off the main thread and then builds the list on it. resSoapDato and
     * resSoapImagen carry the query results from doInBackground to onPostExecute.
     */
    private class MiTareaProductos extends AsyncTask<String,Integer,String>
    {
        SoapObject resSoapDato 		= null;
        SoapObject resSoapImagen 	= null;
        //EL CONTEXTO DE LA APP: LA TAREA SIGUE AUNQUE EL FRAGMENT SE QUITE
        Context contexto 			= getActivity().getApplicationContext();

        @Override
        protected String doInBackground(String... param) {
            //ESCAPA LAS COMILLAS DEL NUMERO DE PEDIDO
            String wnPedido = (param[0] != null) ? param[0].replace("'", "''") : null;

            //Sql Producto
            String wnsql 	= "SELECT CodProducto as campo0, Nombre as campo1, Precio as campo2, Cantidad as campo3,0 as campo4,'' as campo5," +
                    "'' as campo6,'' as campo7,'' as campo8 " +
                    "FROM PEDIDOS_DET WHERE (idPedido = '"+wnPedido+"')";

            try
            {
                // Errors are reported through the global error string in SettingsHelper, which is
                // logged right after. A RuntimeException with an empty message ends the task with
                // "ES NULO", which onPostExecute ignores; any other message is stored as the
                // global error.
                resSoapDato 	= miBBDDHelper.EJECUTAR_COMANDO_SWeb_LR(wnsql,1,"CONSULTAR_INFO");
                Log.v("ERROR", SettingsHelper.getGloERROR(contexto));
            }
            catch ( RuntimeException e)
            {
                if (TextUtils.isEmpty(e.getMessage()))
                {
                    Log.v("ERROR PRODUCTOS 2", "ES NULO");
                    return "ES NULO";
                }
                SettingsHelper.saveGloERROR(contexto,e.getMessage());
            }

            //SI LA CONSULTA CARGO DATOS
            if (SettingsHelper.getGloERROR(contexto).equals(""))
            {
                // Builds an OR chain of product codes. Rows with codes 5 and 9 give
                // "virtuemart_product_id =5 or virtuemart_product_id =9 or ", and cutting 3
                // characters removes the final "or ", leaving a trailing space.
                wnsql = "";
                for(int i = 0; i < resSoapDato.getPropertyCount(); i++)
                {
                    SoapObject ic = (SoapObject)resSoapDato.getProperty(i);
                    wnsql += "virtuemart_product_id =" + ic.getProperty(0).toString() + " or ";
                }

                // With no order lines the chain stays empty, the image query is skipped and
                // resSoapImagen stays null.
                if (!wnsql.equals(""))
                {
                    wnsql = wnsql.substring(0,wnsql.length()-3);

                    try
                    {
                        wnsql 			= "SELECT virtuemart_product_id as campo0,file_url_thumb as campo1," +
                                "'' as campo2,'' as campo3,0 as campo4,'' as campo5,'' as campo6,'' " +
                                "as campo7,'' as campo8 FROM conecti1_conection13.abie3_virtuemart_product_medias INNER JOIN " +
                                "conecti1_conection13.abie3_virtuemart_medias ON " +
                                "abie3_virtuemart_product_medias.virtuemart_media_id = " +
                                "abie3_virtuemart_medias.virtuemart_media_id " +
                                "WHERE (" + wnsql+")";

                        // Uses EJECUTAR_COMANDO_SWeb, not the _LR variant used for the order
                        // lines; each returned row holds a product code and its thumbnail path.
                        resSoapImagen 	= miBBDDHelper.EJECUTAR_COMANDO_SWeb(wnsql,1,"CONSULTAR_INFO");
                        Log.v("ERROR", SettingsHelper.getGloERROR(contexto));
                    }
                    catch ( RuntimeException e)
                    {
                        if (TextUtils.isEmpty(e.getMessage()))
                        {
                            Log.v("ERROR PRODUCTOS 2", "ES NULO");
                            return "ES NULO";
                        }
                        SettingsHelper.saveGloERROR(contexto,e.getMessage());
                    }
                }
            }

            // An empty string means both queries went through; anything else is the error text
            // shown by onPostExecute.
            return SettingsHelper.getGloERROR(contexto);
        }

        protected void onProgressUpdate(Integer... progreso) {

        }

        protected void onPreExecute() {
            // The progress bar stays visible until onPostExecute hides it.
            pb.setVisibility(View.VISIBLE);
        }

        protected void onPostExecute(String result) {
            pb.setVisibility(View.INVISIBLE);

            if(result.equals(""))
            {
                //RECORRE LOS PRODUCTOS
                for(int i = 0; i < resSoapDato.getPropertyCount(); i++)
                {
                    // A logo on the configured server is the default image when no thumbnail row
                    // matches the product code; if several rows match, the last one wins.
                    String wnURLImagen 	= "http://" + SettingsHelper.getIP(contexto) + "/WS_IxlaVex/imagenes/conectionlogo.png";
                    SoapObject ic 		= (SoapObject)resSoapDato.getProperty(i);
                    for(int i1 = 0; i1 < resSoapImagen.getPropertyCount(); i1++)
                    {
                        SoapObject ic1 	= (SoapObject)resSoapImagen.getProperty(i1);
                        if (ic.getProperty(0).toString().equals(ic1.getProperty(0).toString()))
                        {
                            wnURLImagen =  ic1.getProperty(1).toString();
                        }
                    }

                    //Calcula el total
                    wntotal += (Double.parseDouble(ic.getProperty(2).toString())) * (Integer.parseInt(ic.getProperty(3).toString()));

                    //AGREGA A LA LISTA
                    DatosListaImagen obj = new DatosListaImagen(ic.getProperty(0).toString(),ic.getProperty(1).toString(),wnURLImagen,ic.getProperty(2).toString()+"·"+ic.getProperty(3).toString());
                    // Each line adds price times quantity to wntotal: Precio "12.50" with Cantidad
                    // "3" adds 37.5. The entry stores "12.50·3" in its price slot for getView.
                    ListaImagen.add(obj);
                }

                // The count is order lines, not units, so two lines of three units each show "2
                // productos". A total of 37.5 shows as "Q37.50".
                lblDescripcion.setText("Total (" + ListaImagen.size() +" productos): ");
                lblPrecio.setText("Q"+format.format(wntotal));
                lstProductos.setAdapter(new ItemAdapterPedido());
            }
            else
            {
                // "ES NULO" ends silently; any other error text is shown through AlertView.
                if (!result.equals("ES NULO"))
                {
                    AlertView.showError(result,contexto);
                }
            }
        }

        protected void onCancelled() {
            Toast.makeText(getActivity().getApplicationContext(), "Tarea cancelada!", Toast.LENGTH_SHORT).show();

        }
    }
}
