/*
 * Shows store locations from a web-service query, sorted by distance from the device and cut to a
 * chosen count. On the first resume it checks location permission on API 23 and up, then
 * sendRequest starts MiTareaUbicaciones, which runs the query off the UI thread. Its onPostExecute
 * works out each store's km from the GPSTracker location, fills datosLista and calls
 * Cargar_ListaUbicaciones, which puts the nearest wnCantFiltro stores into a filtering adapter.
 * The filter screen and this list share the GloTienda value in SettingsHelper, which onResume
 * reads back to change the count and rebuild the list without a new query. Search text narrows the
 * adapter, and the map button or a tap passes stores through SettingsHelper to Fra_Mapa, unless
 * GloCompraTienda is "tienda", when a tap saves the pick and pops the back stack.
 */
package com.ixlavex;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlavex.Slider.Slide_CheckNetworkConnection;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class Fra_Ubicaciones extends Fragment  {
    public static final String ARG_ITEM_ID = "fra_productos";
    ArrayList<String> data = new ArrayList<String>();
    private ProgressBar pb;
    FragmentActivity activity;
    /**
     * Created anew by each sendRequest call before the load task starts, so it is set whenever
     * onPostExecute reads the device location.
     */
    GPSTracker gps;
    String message;
    ListView lstUbicaciones;
    BaseDatosHelper miBBDDHelper;
    EditText txtBusc;
    Button btnMapa;
    /**
     * Every store from the last load that returned rows, with km already worked out; it stays null
     * until then, and onResume uses that null to start a new load.
     */
    public ArrayList<DatosLista> datosLista = null;
    /**
     * The subset shown in the list, made again by each Cargar_ListaUbicaciones call.
     */
    public ArrayList<DatosLista> datosListaCercanas = null;
    String wnAdaptador="";
    /**
     * The most stores the list may show; 7 matches the "Las 7 más cercanas" label, and onResume
     * changes it when the filter screen leaves another label.
     */
    int wnCantFiltro=7;
    /**
     * Cleared just before the permission check, so the check runs at most once per fragment
     * instance; later resumes with no list go straight to sendRequest.
     */
    boolean wn_permisoGPS=true;
    /**
     * Request code given to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Null until the first list is built; the search watcher and the map button both test for
     * this.
     */
    AdaptadorList1 adaptadorLista;
    TextView lblFiltro,lblCambiarFiltro;
    private LinearLayout layout_1;

    @Override
    public void onStart() {
        super.onStart();
        // activity is set in onCreate, which runs before onStart, so both analytics calls have a
        // host activity to report.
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
        activity=getActivity();
        // Sends one screen-view hit named "Ubicaciones" each time the fragment is created; the
        // cast needs the application object to be a Myapp.
        Tracker t = ((Myapp) activity.getApplication()).getTracker(Myapp.TrackerName.APP_TRACKER);
        t.setScreenName("Ubicaciones");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
    @Override
    public void onResume() {
        // A null datosLista means nothing has been loaded yet. Otherwise this is a return from the
        // filter screen: GloTienda holds the label in force, or the one chosen there.
        if (datosLista==null) {
            // The label is cleared before the first load, so that only a label saved later on the way
            // to the filter screen triggers a reload below.
            SettingsHelper.saveGloTienda(getActivity().getApplicationContext(), "");
            // On older versions, or on later resumes while datosLista is still null, the load
            // starts straight away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && wn_permisoGPS) {
                wn_permisoGPS=false;
                checkPermission();
            }else{sendRequest();}
        }else{
            pb.setVisibility(View.INVISIBLE);
            // An empty label means no label has been saved since the list was last rebuilt, so the
            // current list stays as it is.
            if (!SettingsHelper.getGloTienda(activity.getApplicationContext()).equals("")){
                lblFiltro.setText(SettingsHelper.getGloTienda(activity.getApplicationContext()));
                // Each known label sets a count; a label that matches none of them keeps the
                // previous count but still rebuilds. "Todas" uses 10000, so every store of a
                // shorter list is shown.
                if (SettingsHelper.getGloTienda(activity.getApplicationContext()).equals("Las 7 más cercanas"))
                {wnCantFiltro=7;}
                if (SettingsHelper.getGloTienda(activity.getApplicationContext()).equals("Las 20 más cercanas"))
                {wnCantFiltro=20;}
                if (SettingsHelper.getGloTienda(activity.getApplicationContext()).equals("Las 50 más cercanas"))
                {wnCantFiltro=50;}
                if (SettingsHelper.getGloTienda(activity.getApplicationContext()).equals("Todas"))
                {wnCantFiltro=10000;}
                // Clearing the label keeps the next resume from rebuilding again.
                SettingsHelper.saveGloTienda(activity.getApplicationContext(), "");
                // Rebuilds from the stored datosLista with the new count; no new web query is
                // made.
                Cargar_ListaUbicaciones();
            }
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fra_ubicaciones, container, false);
        activity=getActivity();
        // Must run before the listeners below are set, since they use the views and helper it
        // assigns.
        findViewById(rootView);
        lblCambiarFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments =new Bundle();
                Fragment fragment = new Fra_UbicacionesFiltro ();
                // The current label is handed over so the filter screen can start from it.
                arguments.putString("filtro_tiendas", lblFiltro.getText().toString());
                // It is also left in GloTienda, so that a return without "Aplicar" shows the list again with it.
                SettingsHelper.saveGloTienda(activity.getApplicationContext(), lblFiltro.getText().toString());
                fragment.setArguments(arguments);
                FragmentTransaction mFragmentTransaction =activity.getSupportFragmentManager().beginTransaction();
                mFragmentTransaction.setCustomAnimations(R.anim.enter_anim,R.anim.exit_anim,R.anim.pop_enter, R.anim.pop_exit );
                // Replacing with a back-stack entry means that going back returns here, which runs
                // onResume and picks up GloTienda.
                mFragmentTransaction.replace(R.id.content_frame,fragment,"fra_mispedidosfiltro");
                mFragmentTransaction.addToBackStack("fra_mispedidosfiltro");
                mFragmentTransaction.commit();
            }
        });
        txtBusc.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before,int count) {
                // Runs the adapter's filter on every change; text typed before the first list
                // exists is ignored.
                if (adaptadorLista != null) adaptadorLista.getFilter().filter(cs);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnMapa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without a loaded list there is nothing to show on the map
                if (adaptadorLista == null) return;
                // Copies the rows now on screen, so an active search passes only the matching
                // stores to the map.
                ArrayList<DatosLista> parametros = new ArrayList<DatosLista>(adaptadorLista.wnITEM);
                SettingsHelper.saveParametroListMapa(activity.getApplicationContext(),parametros);
                Intent myIntent = new Intent(activity, Fra_Mapa.class);
                getActivity().startActivity(myIntent);
            }
        });
        lstUbicaciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // When GloCompraTienda is "tienda" the list acts as a picker: it saves CodigoCombo
                // of the tapped store's subtitulo joined to its fecha by "-", then pops back to
                // the previous screen.
                if (SettingsHelper.getGloCompraTienda(activity.getApplicationContext()).equals("tienda")){
                    SettingsHelper.saveGloCompraTienda(activity.getApplicationContext(), miBBDDHelper.CodigoCombo(adaptadorLista.wnITEM.get(position).getSubtitulo())+"-"+adaptadorLista.wnITEM.get(position).getFecha());
                    activity.getSupportFragmentManager().popBackStack();
                }else{
                    ArrayList<DatosLista> parametros = new ArrayList<DatosLista>();
                    // A one-store list is built so the map gets only the tapped store; position
                    // indexes wnITEM, which holds the rows actually on screen.
                    DatosLista libro = new DatosLista(adaptadorLista.wnITEM.get(position).getTitulo(), adaptadorLista.wnITEM.get(position).getSubtitulo(), adaptadorLista.wnITEM.get(position).getFecha(),adaptadorLista.wnITEM.get(position).getId(),adaptadorLista.wnITEM.get(position).getTerminal(),adaptadorLista.wnITEM.get(position).getKm());
                    // The search text is set once the tapped store is copied: the filter it starts replaces wnITEM.
                    txtBusc.setText(miBBDDHelper.CodigoCombo(libro.getSubtitulo()));
                    parametros.add(libro);
                    SettingsHelper.saveParametroListMapa(activity.getApplicationContext(),parametros);
                    Intent myIntent = new Intent(activity, Fra_Mapa.class);
                    activity.startActivity(myIntent);
                }

            }
        });
        return rootView;
    }

    /**
     * Binds the layout's views to fields and creates the BaseDatosHelper that the adapter, the
     * click handlers and the load task all use.
     */
    private void findViewById(View view) {
        miBBDDHelper=new BaseDatosHelper(getActivity().getApplicationContext());
        lstUbicaciones = (ListView)view.findViewById(R.id.lstUbicaciones);
        txtBusc = (EditText)view.findViewById(R.id.txtBusc);
        btnMapa = (Button)view.findViewById(R.id.btnMapa);
        pb = (ProgressBar)view.findViewById(R.id.pb);
        layout_1 = (LinearLayout)view.findViewById(R.id.layout_1);
        lblFiltro = (TextView)view.findViewById(R.id.lblFiltro);
        lblCambiarFiltro = (TextView)view.findViewById(R.id.lblCambiarFiltro);
    }

    /**
     * Background load of all stores. doInBackground reports through the saved error text, and
     * onPostExecute treats an empty string as success; any other text leaves the list unloaded
     * and shows a connection error.
     */
    private class MiTareaUbicaciones extends AsyncTask<Void, Integer, String> {
        /**
         * The SOAP rows from the query; it stays null when the call throws, and onPostExecute then
         * shows the network alert.
         */
        SoapObject resSoapDato;
        @Override
        protected String doInBackground(Void... params) {
            try {
                // Columns are renamed campo0 to campo8 and read back by position in onPostExecute;
                // campo4 is always 0 and campo7 and campo8 are always empty.
                String sql="SELECT nombre as campo0,direccion as campo1,latitud as campo2,logitud as campo3,0 as campo4,palabras as campo5,ruta_imagen as campo6,'' as campo7,'' as campo8 FROM conecti1_conection13.abie3_monte";
                resSoapDato=miBBDDHelper.EJECUTAR_COMANDO_SWeb(sql, 1, "CONSULTAR_INFO");
                Log.v("ERROR",SettingsHelper.getGloERROR(activity.getApplicationContext()));
            } catch (RuntimeException e) {
                // An exception without a message returns a non-empty marker, so onPostExecute
                // shows the connection error and does not build the list.
                if (TextUtils.isEmpty(e.getMessage())){Log.v("ERROR CATEGORIAS 2","ES NULO");return "ES NULO";}
                // The exception message is saved as the error text, so the return below hands it
                // to onPostExecute as a failure.
                SettingsHelper.saveGloERROR(activity.getApplicationContext(),e.getMessage());
            }
            // The result is whatever GloERROR holds after the query; onPostExecute treats null or
            // any non-empty text as a failed load.
            return   SettingsHelper.getGloERROR(activity.getApplicationContext());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPreExecute() {
            // The progress bar stands in for the list area and the map button while the query
            // runs; onPostExecute shows both again whatever the outcome.
            pb.setVisibility(View.VISIBLE);
            layout_1.setVisibility(View.INVISIBLE);
            btnMapa.setVisibility(View.INVISIBLE);
        }
        @Override
        protected void onPostExecute(String result) {
            pb.setVisibility(View.INVISIBLE);
            layout_1.setVisibility(View.VISIBLE);
            btnMapa.setVisibility(View.VISIBLE);
            if (result==null) {
                Toast.makeText(activity.getApplicationContext(), "Error en la conexión, por favor vuelva a intentarlo.", Toast.LENGTH_SHORT).show();
            }else{
                if (result.equals("")) {
                    if (resSoapDato==null){
                        AlertView.showError("Asegúrate que no tienes deshabilitado el acceso a la red.", activity);

                    }else{
                        // datosLista becomes non-null only on this branch, so after any other
                        // outcome the next resume tries the load again.
                        datosLista= new ArrayList<DatosLista>();
                        data.add("GUATEMALA");
                        for (int i = 0; i < resSoapDato.getPropertyCount(); i++) {

                            // Each property is one row whose children follow the query's column
                            // order: 0 nombre, 1 direccion, 2 latitud, 3 logitud, 5 palabras, 6
                            // ruta_imagen.
                            SoapObject ic = (SoapObject) resSoapDato.getProperty(i);
                            // Stays 0 when canGetLocation is false, when gps.location is null or
                            // when a coordinate fails to parse.
                            double valuesKm=0;
                            try{
                                if (gps.canGetLocation() ) {
                                    Location locationTienda = new Location("locationTienda");
                                    // Commas are stripped before parsing; text that still isn't a
                                    // number throws NumberFormatException, caught below, and km
                                    // stays 0.
                                    locationTienda.setLatitude(Double.parseDouble(ic.getProperty(2).toString().replace(",", "")));
                                    locationTienda.setLongitude(Double.parseDouble(ic.getProperty(3).toString().replace(",", "")));
                                    if (gps.location==null) Log.v("prueba1", "NULO");
                                    else {
                                        // distanceTo gives metres, rounded here to two decimals
                                        // and converted to km. The stored value is later truncated
                                        // to whole km, so 850.4 m is kept as "0" and 2345.67 m
                                        // becomes 2.35 and then "2".
                                        BigDecimal bd = new BigDecimal(gps.location.distanceTo(locationTienda));
                                        BigDecimal rounded = bd.setScale(2, RoundingMode.HALF_UP);
                                        valuesKm=rounded.doubleValue();
                                        // every distance is converted from metres to km
                                        valuesKm=0.001f*valuesKm;
                                        // The km value is rounded to two decimals once more after
                                        // the float multiply: 15499.99 m gives about 15.49999,
                                        // which becomes 15.50 and is later kept as "15".
                                        BigDecimal bd1 = new BigDecimal(valuesKm);
                                        BigDecimal rounded1 = bd1.setScale(2, RoundingMode.HALF_UP);
                                        valuesKm=rounded1.doubleValue();
                                    }
                                }
                            }catch (NumberFormatException e)
                            {
                                // A store with bad coordinates is logged by its nombre and is
                                // still added, with km "0".
                                Log.e("Error-- > ", "TIENDA: " + ic.getProperty(0).toString() + "  ERROR: "+e.toString());
                            }
                            // Field mapping: titulo = palabras, subtitulo = nombre·ruta_imagen,
                            // fecha = direccion, id = latitud, terminal = longitud, km = the
                            // distance truncated to whole km. Stores whose distance could not be worked out
                            // carry "0", so they sort first.
                            DatosLista libro = new DatosLista(ic.getProperty(5).toString(),ic.getProperty(0).toString()+"·"+ic.getProperty(6).toString(),ic.getProperty(1).toString(),ic.getProperty(2).toString(),ic.getProperty(3).toString(),Integer.toString((int) valuesKm));
                            datosLista.add(libro);
                        }
                        // The visible list is chosen only after every row has been converted.
                        Cargar_ListaUbicaciones();
                    }
                }else{
                    Toast.makeText(activity.getApplicationContext(), "Error en la conexión, por favor vuelva a intentarlo.", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onCancelled() {
            Toast.makeText(activity.getApplicationContext(),"Tarea cancelada!",Toast.LENGTH_SHORT).show();
        }
    }

    private void sendRequest() {
        gps = new GPSTracker(activity.getApplicationContext());
        if (Slide_CheckNetworkConnection.isConnectionAvailable(activity)) {
            new MiTareaUbicaciones().execute();
        } else {
            // Without a connection no task runs, datosLista stays null and the next resume tries
            // again.
            message = getResources().getString(R.string.no_internet_connection);
            miBBDDHelper.showAlertDialog(activity,message, true);
        }
    }

    /**
     * Reverse-geocodes a point and returns only the second address line of the first match. The
     * point (0,0) is taken as missing: it shows a toast and returns an empty string. Any
     * exception, including an empty result list, also returns an empty string.
     */
    public String getAddress(double latitude, double longitude) {
        String todasdir="";
        try {
            Geocoder geocoder = new Geocoder(activity.getApplicationContext());
            if (latitude==0 && longitude==0){
                Toast.makeText(activity.getApplicationContext(), "latitude and longitude are null", Toast.LENGTH_LONG).show();
            }else{
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                String address = addresses.get(0).getAddressLine(0);
                todasdir=addresses.get(0).getAddressLine(1);
                String city = addresses.get(0).getAddressLine(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            todasdir="";
        }
        return todasdir;
    }

    /**
     * Builds the visible list: at most wnCantFiltro stores, in ascending km order. Each getKm()
     * must hold whole km as an int string, which the Integer.toString in onPostExecute guarantees.
     */
    private void Cargar_ListaUbicaciones() {
        datosListaCercanas= new ArrayList<DatosLista>();
        ArrayList<Integer> listaValores = new ArrayList<Integer>();
        //Cargar Km
        for (int i=0; i < datosLista.size(); i++) {
            listaValores.add(Integer.parseInt(datosLista.get(i).getKm()));
        }
        //Ordenar;
        Collections.sort(listaValores);
        //Cargar los que mas cerca estén
        for (int i=0; i < listaValores.size(); i++) {
            for (int j=0; j < datosLista.size(); j++) {
                if (listaValores.get(i)==Integer.parseInt(datosLista.get(j).getKm())){
                    //Verificar cantidad de lista a mostrar
                    if (datosListaCercanas.size()==wnCantFiltro) break;
                    boolean ok=true;
                    // A store whose subtitulo is already present is skipped; this stops a repeated
                    // km value from adding the same store twice, and also drops any other store
                    // with the same nombre·ruta_imagen.
                    for (int k=0; k < datosListaCercanas.size(); k++) {
                        if (datosLista.get(j).getSubtitulo().equals(datosListaCercanas.get(k).getSubtitulo())){
                            ok=false;
                        }
                    }
                    if (ok){
                        // A new DatosLista is added, so the adapter, its filter and the map get
                        // objects apart from those in datosLista.
                        DatosLista libro = new DatosLista(datosLista.get(j).getTitulo(),datosLista.get(j).getSubtitulo(),datosLista.get(j).getFecha(),datosLista.get(j).getId(),datosLista.get(j).getTerminal(),datosLista.get(j).getKm());
                        datosListaCercanas.add(libro);
                    }
                }
            }
        }
        btnMapa.setText("Ver mapa ("+datosListaCercanas.size()+")");
        // The new adapter has its own filter and no saved original list, so it shows every chosen
        // store even if search text is still in the box.
        adaptadorLista = new AdaptadorList1(activity.getApplicationContext(), R.layout.mostrar_lista1,datosListaCercanas);
        lstUbicaciones.setAdapter(adaptadorLista);
    }
    private class AdaptadorList1 extends ArrayAdapter<DatosLista>{
        /**
         * The rows on screen; it starts as the list given to the constructor and is replaced by
         * each published filter result, while the superclass keeps the list it was given.
         */
        List <DatosLista>wnITEM=new ArrayList <DatosLista>();
        public AdaptadorList1(Context context, int textViewResourceId,  ArrayList<DatosLista> items) {
            super(context, textViewResourceId, items);
            wnITEM=items;
        }
        @Override
        public int getCount(){
            // Counts wnITEM rather than the superclass's list, so the ListView and getView stay in
            // step with the filtered rows.
            return wnITEM.size();
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView;
            ViewHolder holder = null;
            DatosLista libro = wnITEM.get(position);
            // Rows are recycled: a new view and holder are made only when none is passed in.
            if(convertView == null) {

                item = activity.getLayoutInflater().inflate(R.layout.mostrar_lista1,parent,false);
                holder = new ViewHolder();
                holder.subtitulo = (TextView) item.findViewById(R.id.lblDescripcion);
                holder.fecha = (TextView) item.findViewById(R.id.lblFechaHora);
                holder.Km = (TextView) item.findViewById(R.id.lblKm);
                item.setTag(holder);
            }else{
                holder = (ViewHolder) item.getTag();
            }
            // Each row shows CodigoCombo of nombre·ruta_imagen, the address held in fecha and the
            // whole-km distance.
            holder.subtitulo.setText(miBBDDHelper.CodigoCombo(libro.getSubtitulo()));
            holder.fecha.setText(libro.getFecha());
            holder.Km.setText(libro.getKm()+" km");
            return item;
        }

        /**
         * Taken from wnITEM on the first filtering only and kept for this adapter's life, so later
         * searches always start from the full chosen list.
         */
        List <DatosLista>mOriginalValues; // Original Values
        Filter filter; // one Filter for every search, so results are published in the order typed
        @Override
        public Filter getFilter(){
            if (filter != null) return filter;
            filter = new Filter() {
                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint,FilterResults results) {
                    // Filter runs performFiltering on a worker thread and this method on the UI
                    // thread, so wnITEM is swapped only where the ListView reads it.
                    wnITEM = (ArrayList<DatosLista>) results.values; // has the filtered values
                    notifyDataSetChanged(); // notifies the data with new filtered values
                }
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List <DatosLista>FilteredArrList = new ArrayList <DatosLista>();
                    if (mOriginalValues == null ){
                        mOriginalValues = new ArrayList <DatosLista>(wnITEM); // saves the original values

                    }
                /********
                 *
                 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns FilteredArrList(Filtered)
                 *
                 ********/
                    if (constraint == null || constraint.length() == 0) {
                        // set the Original result to return
                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;
                    }
                    else {
                        // Matching is a case-insensitive substring test, first on titulo and then
                        // on subtitulo; filtroOK keeps a store that matches both from being added
                        // twice. "NORTE" becomes "norte" and matches "Norte" in either field.
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            String data = mOriginalValues.get(i).getTitulo();
                            boolean filtroOK=false;
                            if (data.toLowerCase().contains(constraint.toString())) {
                                DatosLista libro = new DatosLista(mOriginalValues.get(i).getTitulo(),mOriginalValues.get(i).getSubtitulo(),mOriginalValues.get(i).getFecha(),mOriginalValues.get(i).getId(),mOriginalValues.get(i).getTerminal(),mOriginalValues.get(i).getKm());
                                FilteredArrList.add(libro);
                                filtroOK=true;
                            }
                            if (!filtroOK){
                                if (mOriginalValues.get(i).getSubtitulo().toLowerCase().contains(constraint.toString())) {
                                    DatosLista libro = new DatosLista(mOriginalValues.get(i).getTitulo(),mOriginalValues.get(i).getSubtitulo(),mOriginalValues.get(i).getFecha(),mOriginalValues.get(i).getId(),mOriginalValues.get(i).getTerminal(),mOriginalValues.get(i).getKm());
                                    FilteredArrList.add(libro);
                                }
                            }
                        }
                        // set the Filtered result to return
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    }
                    return results;
                }
            };
            return filter;
        }

        /**
         * Holds a row's text views so getView looks them up once per inflated row.
         */
        private class ViewHolder {
            TextView titulo;
            TextView subtitulo;
            TextView fecha;
            TextView Km;
        }
    }
    public void checkPermission() {
        // The request is made only when neither fine nor coarse location is granted; holding
        // either one starts the load straight away.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Only fine location is requested; the answer is matched by the request code below.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        } else {
            sendRequest();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Any other request code is ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:{
                // An empty grant array counts as a denial: no load runs, and datosLista stays null
                // until a later resume calls sendRequest.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendRequest();
                }else{Toast.makeText(activity, "Permiso denegado", Toast.LENGTH_SHORT).show();}
                return;
            }
        }
    }
}
