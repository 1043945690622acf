/*
 * Lets a user who signed in with Twitter confirm an email address, then registers or recognises
 * that user on the remote server, and may award a sign-up promotion code. onCreate binds the
 * views, starts a background load of the profile picture and name, and wires the button. Each
 * click runs a chain of AsyncTasks in which each task's onPostExecute starts the next: connection
 * check, user lookup, payment-client registration, user insert, campaign check, promo search,
 * promo update and mail. The tasks share the activity's fields (jsonString, codigoVisaNet, the wn
 * promo fields, customizeDialog). A remote step counts as successful when SettingsHelper's stored
 * error text comes back empty.
 */
package com.ixlavex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Twitter_Perfil extends Activity {

    private static final String PATTERN_EMAIL = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    TextView prof_name;
    ImageView prof_img;
    EditText txtEmail;
    CircularProgressButton btnContinuar;
    ProgressDialog progress;
    Bitmap bitmap;
    SharedPreferences pref;
    /**
     * Helper used on the click path for email validation, the connectivity check, the registration
     * request and every SQL command sent through EJECUTAR_COMANDO_SWeb_LR.
     */
    BaseDatosHelper miBBDDHelper = new BaseDatosHelper(this);
    /**
     * Filled by GenerarJson on each valid click; MiTareaRegistrarVisaNet later sends this value,
     * so it must be built before the task chain starts.
     */
    String jsonString = "";
    /**
     * Set from the registration response's Mensaje when CodigoRespuesta is "1". MiTareaRegistrar
     * then inserts it into USUARIOS, and it is saved to settings afterwards.
     */
    String codigoVisaNet = "";
    /**
     * Stays null until MiTareaBuscarPromo.onPreExecute creates and shows it, so onDestroy checks
     * for null before dismissing.
     */
    CustomizeDialog customizeDialog = null;
    /**
     * wnCodigoPromo and wnDescripPromo come from the promo row found by MiTareaBuscarPromo.
     * MiTareaActualizarPromo uses them for its update, the message it shows and the mail it sends.
     */
    String wnCodigoPromo = "";
    String wnDescripPromo = "";
    /**
     * Campaign number read by MiTareaValidarFechaPromo. It is placed unquoted in the promo SELECT
     * and UPDATE filters.
     */
    int wnNumCampana;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twitter_perfil);

        // Must run before LoadProfile is started, because that task and the click handler both
        // read pref, which is only assigned here.
        findViewById();

        // In this mode the button spins while its progress is 50. The code sets 100 on success and
        // -1 on failure.
        btnContinuar.setIndeterminateProgressMode(true);

        // Loads the picture and shows the name on its own task, independent of the click flow.
        new LoadProfile().execute();

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Mientras se registra (progreso 50) no se lanza otro registro
                if (btnContinuar.getProgress() == 50) return;
                // GenerarJson runs only for an accepted address, so jsonString always carries the
                // email that was validated here.
                if (miBBDDHelper.validateEmail(txtEmail.getText().toString())) {
                    GenerarJson();
                    // The empty-string argument is ignored;
                    // MiTareaAsincronaValidarConexion.doInBackground does not read its parameters.
                    new MiTareaAsincronaValidarConexion().execute("");
                } else {
                    Toast.makeText(Twitter_Perfil.this, "Favor de ingresar una dirección de correo valida.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // Cierra el pop-up de la promoción si sigue abierto al terminar
    @Override
    protected void onDestroy() {
        // Every finish() path in the promo tasks can leave the promotion dialog on screen, and
        // this is where it gets closed.
        if (customizeDialog != null) customizeDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Overload with no arguments. The calls inside it resolve to Activity.findViewById(int), and
     * mode 0 opens the "LOGIN_TWITTER" preferences as private.
     */
    private void findViewById() {
        prof_name = (TextView) findViewById(R.id.prof_name);
        prof_img = (ImageView) findViewById(R.id.prof_image);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        btnContinuar = (CircularProgressButton) findViewById(R.id.btnContinuar);
        pref = getSharedPreferences("LOGIN_TWITTER", 0);
    }

    // Doubles single quotes so the value can be embedded in a SQL string literal
    private static String escapeSql(String value) {
        // Null passes through unchanged, so string concatenation in the callers renders it as the
        // text null.
        if (value == null) {
            return null;
        }
        // For example, O'Brien becomes O''Brien, which keeps the quote inside the surrounding
        // '...' literal.
        return value.replace("'", "''");
    }

    @SuppressLint("InflateParams")
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Se crea un Vista para obtener y asignar los componentes
        View DialogView = getLayoutInflater().inflate(R.layout.pop_up, null);

        TextView lblTitulo = (TextView) DialogView.findViewById(R.id.lblTitulo);
        TextView lblDescripcion = (TextView) DialogView.findViewById(R.id.lblDescripcion);

        lblTitulo.setText("Error");
        lblDescripcion.setText("No se ha podido establecer una conexión con el servidor Conection.\n\nFavor vuelva a intentarlo.");

        // The Ok listener is empty; tapping an AlertDialog button dismisses the dialog by itself.
        builder.setView(DialogView)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // Crea el Dialog y lo retorna
        return builder.create();
    }

    /**
     * Builds the payload for the RegistrarCliente call. Only the Twitter name and the typed email
     * are real values. The email fills both correoEletronico and nombreUsuario, the address fields
     * are "-", the country is "GT" and the application id is 2.
     */
    private void GenerarJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nombre", pref.getString("NAME", null));
            jsonObject.put("apellido", "-");
            jsonObject.put("correoEletronico", txtEmail.getText());
            jsonObject.put("telefonoFacturacion", "-");
            jsonObject.put("direccion1Facturacion", "-");
            jsonObject.put("direccion2Facturacion", "-");
            jsonObject.put("codigoPostal", "-");
            jsonObject.put("ciudad", "-");
            jsonObject.put("estado", "-");
            jsonObject.put("pais", "GT");
            jsonObject.put("nombreUsuario", txtEmail.getText());
            jsonObject.put("idAplicacion", 2);
        } catch (JSONException e) {
            // On a JSONException the fields added so far are still serialized below.
            e.printStackTrace();
        }

        jsonString = jsonObject.toString();
    }

    /**
     * Registers the user as a payment client by sending jsonString to the RegistrarCliente service
     * on port 1491 of the host returned by SettingsHelper.getIP.
     */
    private class MiTareaRegistrarVisaNet extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {

            return miBBDDHelper.Buscar_IdVisaNet(jsonString, "http://" + SettingsHelper.getIP(Twitter_Perfil.this) + ":1491/PagoProducto.svc/RegistrarCliente");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected void onPostExecute(String result) {
            //Aquí el resultado de la tarea en "result"
            if (!result.equals("")) {
                JSONObject jsonObject_Datos = null;
                try {
                    jsonObject_Datos = new JSONObject(result);
                    // Only the code "1" counts as success. In that case Mensaje carries the client
                    // code; otherwise Mensaje is the error text shown to the user.
                    if (jsonObject_Datos.getString("CodigoRespuesta").equals("1")) {
                        codigoVisaNet = jsonObject_Datos.getString("Mensaje");
                        new MiTareaRegistrar().execute();
                    } else {
                        btnContinuar.setProgress(-1);
                        Toast.makeText(Twitter_Perfil.this, jsonObject_Datos.getString("Mensaje"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    btnContinuar.setProgress(-1);
                    showDialog(0);
                }
            } else {
                btnContinuar.setProgress(-1);
                Toast.makeText(Twitter_Perfil.this, "Comprueba tu conexión a Internet.", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onCancelled() {
            Toast.makeText(Twitter_Perfil.this, "Tarea cancelada!", Toast.LENGTH_SHORT).show();
        }
    }

    private class MiTareaEnviarCorreoPromo extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // The parameter packs the promo code and the user code joined by "·", as built in
            // MiTareaActualizarPromo.onPostExecute; the current user code is also passed on its
            // own.
            return miBBDDHelper.EnviarCorreo(SettingsHelper.getCodUsuario(Twitter_Perfil.this),params[0],"promo","EnviarCorreo");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected void onPostExecute(String result) {
            //Aquí el resultado de la tarea en "result"
            if (!result.equals(""))
            {
                if ( result.equals("Correo enviado!")  ) {

                }
            }


        }

        @Override
        protected void onCancelled() {
            Toast.makeText(Twitter_Perfil.this, "Tarea cancelada!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks the found promotion as used by this user: it clears IMEI, stamps FechaConsumida with
     * the server date and sets Usuario. The row is matched by code, type REGISTRARSE and campaign.
     */
    private class MiTareaActualizarPromo extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            try
            {
                String query = "Update PROMOCIONES set IMEI = '',FechaConsumida = GETDATE(), Usuario = '"+escapeSql(SettingsHelper.getCodUsuario(Twitter_Perfil.this)) +"' where CodigoPromo = '"+escapeSql(wnCodigoPromo)+"' AND (Tipo = 'REGISTRARSE') AND (Campaña = "+ wnNumCampana +") ";
                miBBDDHelper.EJECUTAR_COMANDO_SWeb_LR ( query, 2, "CONSULTAR_INFO" );
            }
            catch(RuntimeException e)
            {
                // An exception without a message returns "ES NULO". That text is not empty, so
                // onPostExecute takes the finish() branch.
                if(TextUtils.isEmpty(e.getMessage()))
                {
                    Log.v("ERROR Actualizar PROMO", "ES NULO");
                    return "ES NULO";
                }
                else
                    SettingsHelper.saveGloERROR(Twitter_Perfil.this,e.getMessage());
            }
            // Also reached after a caught exception, which then returns the message that was just
            // saved; an empty value means the update succeeded.
            return SettingsHelper.getGloERROR(Twitter_Perfil.this);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected void onPostExecute(String result) {
            //Aquí el resultado de la tarea en "result"
            if (result.equals(""))
            {
                // The dialog is already showing a spinner from MiTareaBuscarPromo. It now shows
                // the award and enables the OK button, whose listener finishes the activity.
                customizeDialog.setVisibleProgressBar(false);
                customizeDialog.setVisibleButton(true);
                customizeDialog.setTitle("FELICIDADES!!!");
                customizeDialog.setMessage(   "Conection premia tu confianza con esta promoción:" +
                        "\n" + wnDescripPromo +
                        "\n" +  "Tu código de promoción es "+wnCodigoPromo+  "." +
                        "\n" +  "Podrás canjearlo en tu primera compra en cualquiera de nuestras tiendas CONECTION." +
                        "\n" + "Se ha enviado este código a tu dirección de correo electrónico.");
                // The mail is sent in the background while the dialog stays open until the user
                // taps OK.
                new MiTareaEnviarCorreoPromo().execute( wnCodigoPromo+"·"+SettingsHelper.getCodUsuario(Twitter_Perfil.this));
            }
            else
            {
                finish();
            }


        }

        @Override
        protected void onCancelled() {
            Toast.makeText(Twitter_Perfil.this, "Tarea cancelada!", Toast.LENGTH_SHORT).show();
        }
    }

    private class MiTareaBuscarPromo extends AsyncTask<Void, Integer, String> {

        /**
         * Holds the rows returned by doInBackground so that onPostExecute, on the UI thread, can
         * read them.
         */
        SoapObject resSoapDato = null;

        @Override
        protected String doInBackground(Void... params) {
            try
            {
                // Picks the unused REGISTRARSE promotion with the highest id in the campaign.
                // Columns are aliased campo0 to campo8; campo1 is the code and campo2 the
                // description, read below by property index.
                String query = "SELECT TOP (1) id as campo0, CodigoPromo as campo1, DescripPromo as campo2, '' as campo3,0 as campo4,'' as campo5,'' as campo6,'' as campo7,'' as campo8 FROM PROMOCIONES AS PROMOCIONES_1 WHERE (Usuario IS NULL) AND (Tipo = 'REGISTRARSE') AND (Campaña = "+ wnNumCampana +") ORDER BY campo0 DESC";
                resSoapDato = miBBDDHelper.EJECUTAR_COMANDO_SWeb_LR ( query, 1, "CONSULTAR_INFO" );

            }
            catch(RuntimeException e)
            {
                if(TextUtils.isEmpty(e.getMessage()))
                {
                    Log.v("ERROR BUSCAR PROMO", "ES NULO");
                    return "ES NULO";
                }
                else
                    SettingsHelper.saveGloERROR(Twitter_Perfil.this,e.getMessage());
            }
            return SettingsHelper.getGloERROR(Twitter_Perfil.this);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * Runs before the query: it shows a non-cancelable dialog with its button hidden, so the
         * user waits for the result or leaves only through finish().
         */
        @Override
        protected void onPreExecute() {

            //Aquí se inicializan antes de comenzar la tarea
            customizeDialog = new CustomizeDialog(Twitter_Perfil.this);
            customizeDialog.setVisibleButton(false);
            customizeDialog.setCancelable(false);
            customizeDialog.okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            customizeDialog.show();

        }


        @Override
        protected void onPostExecute(String result) {
            //Aquí el resultado de la tarea en "result"
            if (result.equals(""))
            {
                // Each top-level property is one returned row, and each row's properties are its
                // campo columns in order.
                if ( resSoapDato.getPropertyCount() > 0 )
                {
                    SoapObject ic =(SoapObject)resSoapDato.getProperty(0);
                    // The flow continues only when exactly one row comes back, which TOP (1)
                    // allows at most. No row or an error ends the activity.
                    if ( resSoapDato.getPropertyCount() == 1 )
                    {
                      wnCodigoPromo=  ic.getProperty(1).toString();
                      wnDescripPromo = ic.getProperty(2).toString();
                        new MiTareaActualizarPromo().execute();
                    }
                    else
                        finish();

                }
                else
                    finish();
            }
            else
            {
                finish();
            }


        }

        @Override
        protected void onCancelled() {
            Toast.makeText(Twitter_Perfil.this, "Tarea cancelada!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks whether a sign-up campaign is active today. The PARAMETROS row must have today inside
     * FechaDesdePromoRegis..FechaHastaPromoRegis, with the time of day removed by the style-103
     * convert round trip.
     */
    private class MiTareaValidarFechaPromo extends AsyncTask<Void, Integer, String> {

        SoapObject resSoapDato = null;

        @Override
        protected String doInBackground(Void... params) {
            try
            {
                // A null CampañaPromoRegis comes back as 0, so the promo search still runs, with
                // Campaña = 0.
                String query = "SELECT CASE WHEN CampañaPromoRegis IS NULL THEN 0 ELSE CampañaPromoRegis END AS campo0, '' AS campo1, '' AS campo2, '' AS campo3, 0 AS campo4, '' AS campo5,'' AS campo6, '' AS campo7, '' AS campo8 FROM PARAMETROS WHERE (FechaDesdePromoRegis <= CONVERT(datetime, CONVERT(varchar(10), GETDATE(), 103), 103)) AND (FechaHastaPromoRegis >= CONVERT(datetime, CONVERT(varchar(10), GETDATE(), 103), 103))";
                resSoapDato = miBBDDHelper.EJECUTAR_COMANDO_SWeb_LR ( query, 1, "CONSULTAR_INFO" );
            }
            catch(RuntimeException e)
            {
                if(TextUtils.isEmpty(e.getMessage()))
                {
                    Log.v("ERROR BUSCAR PROMO", "ES NULO");
                    return "ES NULO";
                }
                else
                    SettingsHelper.saveGloERROR(Twitter_Perfil.this,e.getMessage());
            }
            return SettingsHelper.getGloERROR(Twitter_Perfil.this);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected void onPostExecute(String result) {
            //Aquí el resultado de la tarea en "result"
            if (result.equals(""))
            {
                if ( resSoapDato.getPropertyCount() > 0 )
                {
                    SoapObject ic =(SoapObject)resSoapDato.getProperty(0);
                    // campo0 arrives as text; for example "3" becomes campaign 3. The next task
                    // uses this number in its filter.
                    wnNumCampana =  Integer.parseInt(ic.getProperty(0).toString()) ;
                    new MiTareaBuscarPromo().execute();
                }
                else
                    finish();
            }
            else
            {
                finish();
            }


        }

        @Override
        protected void onCancelled() {
            Toast.makeText(Twitter_Perfil.this, "Tarea cancelada!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inserts the new user into USUARIOS with an empty password and number, the IMEI and login
     * type from settings, and the client code from the registration step.
     */
    private class MiTareaRegistrar extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The login type read here was saved as "TWITTER" by MiTareaValidarUsuario just before
            // this chain reached registration.
            String query = "Insert into USUARIOS (Email,Nombre,Contraseña,Numero,IMEI,Tipo, VisaNet) Values ('" + escapeSql(txtEmail.getText().toString()) + "','" + escapeSql(pref.getString("NAME", null)) + "','','','" + escapeSql(SettingsHelper.getGloIMEI(Twitter_Perfil.this)) + "','" + escapeSql(SettingsHelper.getGloTipoLogin(Twitter_Perfil.this)) + "', '" + escapeSql(codigoVisaNet) + "')";
            miBBDDHelper.EJECUTAR_COMANDO_SWeb_LR(query, 2, "CONSULTAR_INFO");
            // There is no try/catch here, unlike the promo tasks; success is judged only by the
            // stored error text.
            return SettingsHelper.getGloERROR(Twitter_Perfil.this);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected void onPostExecute(String result) {
            //Aquí el resultado de la tarea en "result"
            if (result.equals(""))
            {
                // The user is saved as logged in before the promo check, so any later promo
                // failure or finish() leaves the registration in place.
                btnContinuar.setProgress(100);
                SettingsHelper.saveGloCodUsuario(Twitter_Perfil.this, txtEmail.getText().toString());
                SettingsHelper.saveGloNomUsuario(Twitter_Perfil.this, pref.getString("NAME", null));
                SettingsHelper.saveGloVisaNet(Twitter_Perfil.this, codigoVisaNet);
                new MiTareaValidarFechaPromo().execute();
            }
            else
            {
                btnContinuar.setProgress(-1);
                showDialog(0);
            }


        }

        @Override
        protected void onCancelled() {
            Toast.makeText(Twitter_Perfil.this, "Tarea cancelada!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks for an existing Twitter user with the typed email; campo5 returns the stored VisaNet
     * code.
     */
    private class MiTareaValidarUsuario extends AsyncTask<Void, Integer, String> {

        SoapObject resSoapDato = null;

        @Override
        protected String doInBackground(Void... params) {
            String query = "Select Email as campo0,'' as campo1,'' as campo2,'' as campo3,0 as campo4,VisaNet as campo5,'' as campo6,'' as campo7,'' as campo8 from USUARIOS where Email = '" + escapeSql(txtEmail.getText().toString()) + "' and Tipo = 'TWITTER'";
            Log.v("CREAR USUARIO", query);
            resSoapDato = miBBDDHelper.EJECUTAR_COMANDO_SWeb_LR(query, 1, "CONSULTAR_INFO");
            return SettingsHelper.getGloERROR(Twitter_Perfil.this);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected void onPostExecute(String result) {
            //Aquí el resultado de la tarea en "result"
            if (result.equals("")) {

                // Saved before either branch so that MiTareaRegistrar, reached later through
                // registration, inserts this login type.
                SettingsHelper.saveGloTipoLogin(Twitter_Perfil.this, "TWITTER");
                SettingsHelper.saveGloTelefono(Twitter_Perfil.this, "");

                if ( resSoapDato.getPropertyCount() > 0 ) {

                    btnContinuar.setProgress(100);
                    SoapObject ic =(SoapObject)resSoapDato.getProperty(0);

                    SettingsHelper.saveGloCodUsuario(Twitter_Perfil.this, txtEmail.getText().toString());
                    SettingsHelper.saveGloNomUsuario(Twitter_Perfil.this, pref.getString("NAME", null));
                    // A known user reuses the stored code and the activity closes without
                    // registering again or checking promotions.
                    SettingsHelper.saveGloVisaNet(Twitter_Perfil.this, ic.getProperty(5).toString());
                    finish();
                }else  new MiTareaRegistrarVisaNet().execute();

            } else {
                    btnContinuar.setProgress(-1);
                    showDialog(0);
            }
        }

        @Override
        protected void onCancelled() {
            Toast.makeText(Twitter_Perfil.this, "Tarea cancelada!", Toast.LENGTH_SHORT).show();
        }

    }

    private class MiTareaAsincronaValidarConexion extends AsyncTask<String, Integer, Boolean> {
        /**
         * Carries the real connectivity result; doInBackground always returns true, so
         * onPostExecute's check of result always passes.
         */
        boolean respConexion = false;

        @Override
        protected Boolean doInBackground(String... params) {
            respConexion = BaseDatosHelper.isConnected(Twitter_Perfil.this);
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * Setting progress 50 here makes the guard in onClick ignore further taps until a task
         * sets 100 or -1.
         */
        @Override
        protected void onPreExecute() {
            //Aquí se inicializan antes de comenzar la tarea
            btnContinuar.setProgress(50);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            //Aquí el resultado de la tarea en "result"
            if (result) {


                if (!respConexion) {
                    btnContinuar.setProgress(-1);
                    Toast.makeText(Twitter_Perfil.this, "Comprueba tu conexión a Internet.", Toast.LENGTH_SHORT).show();
                } else {
                    new MiTareaValidarUsuario().execute();
                }

            }
        }

        @Override
        protected void onCancelled() {
            Toast.makeText(Twitter_Perfil.this, "Tarea cancelada!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Downloads the picture from the stored IMAGE_URL, crops it to a circle and shows it with a
     * welcome line, behind a spinner dialog.
     */
    private class LoadProfile extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(Twitter_Perfil.this);
            progress.setMessage("Cargando Perfil ...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Bitmap doInBackground(String... args) {

            try {
                // try-with-resources closes the stream. A missing or bad URL throws, is caught
                // below, and leaves bitmap without a new image.
                try (InputStream imagen = (InputStream) new URL(pref.getString("IMAGE_URL", null)).getContent()) {
                    bitmap = BitmapFactory.decodeStream(imagen);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns the field rather than a local, so onPostExecute can use either image or
            // bitmap for the same picture.
            return bitmap;
        }

        protected void onPostExecute(Bitmap image) {

            if (image != null) {
                // Draws a circle centered on the image, with a radius of half the width, on a
                // transparent canvas of the same size; the shader fills the circle with the source
                // pixels. For 200x200 this gives center (100,100) and radius 100. For 200x100 the
                // radius of 100 reaches past the top and bottom edges, so those parts are cut off.
                Bitmap image_circle = Bitmap.createBitmap(
                        bitmap.getWidth(), bitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);

                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Paint paint = new Paint();
                paint.setShader(shader);
                Canvas c = new Canvas(image_circle);
                c.drawCircle(image.getWidth() / 2,
                        image.getHeight() / 2, image.getWidth() / 2, paint);

                prof_img.setImageBitmap(image_circle);
            }

            // Set even when no picture was loaded, so a failed download still shows the name.
            prof_name.setText("Bienvenido/a \n" + pref.getString("NAME", null));

            progress.dismiss();
        }

    }

}
