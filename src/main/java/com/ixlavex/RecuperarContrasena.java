/*
 * Runs password recovery as two chains of AsyncTasks, each started from the previous task's
 * onPostExecute. Sending the e-mail checks the connection, then looks the user up by e-mail, then
 * asks BaseDatosHelper to mail a code and shows dialog 1. Entering a code (dialog 0) checks the
 * connection, matches the e-mail with the code, clears the code and opens RestablecerContrasena.
 * The CircularProgressButton progress holds the state: 0 idle, 50 running, 100 done, -1 failed.
 * Inputs are disabled while a chain runs and re-enabled on each failure path. Web-call errors are
 * read from SettingsHelper.getGloERROR, where an empty string means success.
 */
package com.ixlavex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;

import org.ksoap2.serialization.SoapObject;

public class RecuperarContrasena extends Activity {
    /**
     * Built during field initialisation with the activity as context, before onCreate runs.
     */
    BaseDatosHelper miBBDDHelper = new BaseDatosHelper(this);

    TextView lblIngresarCodigo;
    CircularProgressButton btnEnviar,btnEnviarCodigo;
    EditText txtEmail, txtEmailCodigo,txtCodigo;
    LinearLayout layoutProblema;
    TextView lblProblema;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume(){
        // Keeps the soft keyboard hidden each time the screen comes back to the foreground.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recuperar_contrasena);

        findViewById();

        // Indeterminate mode makes progress 50 show a spinner instead of a partial bar.
        btnEnviar.setIndeterminateProgressMode(true);

        // INICIAR SUBRAYADO
        SpannableString mitextSubrayado = new SpannableString("ingresar código");
        mitextSubrayado.setSpan(new UnderlineSpan(), 0, mitextSubrayado.length(), 0);
        lblIngresarCodigo.setText(mitextSubrayado);

        //EVENTO BOTON ENVIAR
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mensaje = "";

                // A tap after success or failure only resets to idle; a tap at 50 does nothing, so
                // a second request cannot start while one runs.
                if (btnEnviar.getProgress() == -1 || btnEnviar.getProgress() == 100) {
                    btnEnviar.setProgress(0);
                } else if (btnEnviar.getProgress() == 0) {

                    // Only an empty field is rejected; whether the address exists is left to the
                    // server lookup.
                    if (txtEmail.getText().toString().equals("")) {
                        mensaje += "Proporciona tu dirección de e-mail\n";
                        txtEmail.requestFocus();
                    }

                    ViewGroup.LayoutParams params = layoutProblema.getLayoutParams();

                    // The problem panel is shown at its natural height when there is a message and
                    // collapsed to 1 pixel and hidden otherwise.
                    if (!mensaje.equals("")) {
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        layoutProblema.setVisibility(View.VISIBLE);
                        lblProblema.setText(mensaje);

                    } else {
                        params.height = 1;
                        layoutProblema.setVisibility(View.INVISIBLE);

                        btnEnviar.setProgress(50);
                        txtEmail.setEnabled(false);
                        // The argument names the branch; the connection task hands it back as its
                        // result to choose the next task.
                        new MiTareaAsincronaValidarConexion().execute("EnviarCorreo");
                    }
                }
            }
        });

        //EVENTO ENLACE INGRESAR CODIGO
        lblIngresarCodigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDialog creates dialog 0 through onCreateDialog only the first time and
                // reuses it after, so the fields bound there persist.
                showDialog(0);
            }
        });
    }

    private void findViewById() {
        lblIngresarCodigo = (TextView) findViewById(R.id.lblIngresarCodigo);
        btnEnviar = (CircularProgressButton) findViewById(R.id.btnEnviar);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        layoutProblema = (LinearLayout) findViewById(R.id.layoutProblema);
        lblProblema = (TextView) findViewById(R.id.lblProblema);
    }

    // ESCAPA LAS COMILLAS SIMPLES PARA USAR EL TEXTO DENTRO DE UN LITERAL SQL
    private static String escaparSql(CharSequence texto) {
        // Doubling quotes keeps typed text inside the literal: a'b becomes a''b, which SQL reads
        // back as a'b.
        return String.valueOf(texto).replace("'", "''");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View DialogView;

        //ALERT DIALOG DE RESPUESTA
        if (id == 1) {
            DialogView = inflater.inflate(R.layout.pop_up, null);
            TextView lblTitulo = (TextView) DialogView.findViewById(R.id.lblTitulo);
            TextView lblDescripcion = (TextView) DialogView.findViewById(R.id.lblDescripcion);
            lblTitulo.setText("Correo enviado!");
            lblDescripcion.setText("Se te ha enviado un código y las instrucciones a tu dirección de correo electrónico para continuar.\n\nEl código solo podrá ser utilizado una vez.");
            builder.setView(DialogView).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        } else {

            DialogView = inflater.inflate(R.layout.pop_up_codigo, null);
            // The dialog layout reuses the ids txtEmail and btnEnviar, but searching DialogView
            // returns the dialog's own views, not the activity's.
            txtEmailCodigo = (EditText) DialogView.findViewById(R.id.txtEmail);
            txtCodigo = (EditText) DialogView.findViewById(R.id.txtCodigo);
            btnEnviarCodigo = (CircularProgressButton) DialogView.findViewById(R.id.btnEnviar);
            btnEnviarCodigo.setIndeterminateProgressMode(true);

            btnEnviarCodigo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same progress states as the e-mail button, so repeated taps while checking
                    // are ignored.
                    if (btnEnviarCodigo.getProgress() == -1 || btnEnviarCodigo.getProgress() == 100) {
                        btnEnviarCodigo.setProgress(0);
                    } else if (btnEnviarCodigo.getProgress() == 0) {
                        btnEnviarCodigo.setProgress(50);
                        txtEmailCodigo.setEnabled(false);
                        txtCodigo.setEnabled(false);
                        // Any value other than "EnviarCorreo" sends the connection task down the
                        // code branch.
                        new MiTareaAsincronaValidarConexion().execute("EnviarCodigo");
                    }
                }
            });
            builder.setView(DialogView);
        }

        return builder.create();
    }

    private class MiTareaEnviarCorreo extends AsyncTask<String, Integer, String> {

        // -------------------------------------------------------------------------------------------
        // ANTES DE COMENZAR EN SEGUNDO PLANO
        @Override
        protected void onPreExecute() {
        }

        // -------------------------------------------------------------------------------------------
        // DURANTE LA EJECUCION EN SEGUNDO PLANO
        @Override
        protected String doInBackground(String... params) {
            // params[0] is the user name taken from the lookup row; the typed e-mail is read again
            // from the field, which is disabled meanwhile.
            return miBBDDHelper.EnviarCorreo(txtEmail.getText().toString(), params[0], "contrasena", "EnviarCorreo");
        }

        // -------------------------------------------------------------------------------------------
        // PROCESO PUBLICAR PROGRESO
        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        // -------------------------------------------------------------------------------------------
        // PROCESO AL TERMINAR EN SEGUNDO PLANO
        @Override
        protected void onPostExecute(String result) {
            // Only the exact reply "Correo enviado!" counts as success; any other string is shown
            // as a failure.
            txtEmail.setEnabled(true);
            if (result.equals("Correo enviado!")) {
                btnEnviar.setProgress(100);
                showDialog(1);
            }
            else {
                btnEnviar.setProgress(-1);
                AlertView.showError("No se ha podido enviar el correo por favor volver a intentarlo.", RecuperarContrasena.this);
            }

        }

        // -------------------------------------------------------------------------------------------
        // PROCESO SI ES CANCELADO
        @Override
        protected void onCancelled() {
            Toast.makeText(RecuperarContrasena.this, "Tarea cancelada!", Toast.LENGTH_SHORT).show();
        }
    }

    // TAREA ASINCRONICA PARA VALIDAR LA CONEXION A INTERNET
    private class MiTareaAsincronaValidarConexion extends
            AsyncTask<String, Integer, String> {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background step finishes.
         */
        boolean respConexion = false;

        // ------------------------------------------------------------
        // PROCESO ANTES DE COMENZAR EN SEGUNDO PLANO
        @Override
        protected void onPreExecute() {
        }

        // ------------------------------------------------------------
        // PROCESO DURANTE LA EJECUCION EN SEGUNDO PLANO
        @Override
        protected String doInBackground(String... params) {

            respConexion = miBBDDHelper.isConnected(RecuperarContrasena.this);
            // The branch name passes through unchanged to onPostExecute.
            return params[0];
        }

        // ------------------------------------------------------------
        // PROCESO AL PUBLICAR PROGRESO
        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        // ------------------------------------------------------------
        // PROCESO AL TERMINAR EN SEGUNDO PLANO
        @Override
        protected void onPostExecute(String result) {
            // Without a connection, only the controls of the branch that started are reset,
            // leaving the other branch's state alone.
            if (!respConexion) {

                CharSequence text = "Comprueba tu conexión a Internet.";
                if (result.equals("EnviarCorreo")) {
                    btnEnviar.setProgress(-1);
                    txtEmail.setEnabled(true);
                }
                else {
                    btnEnviarCodigo.setProgress(-1);
                    txtEmailCodigo.setEnabled(true);
                    txtCodigo.setEnabled(true);
                }
                Toast toast = Toast.makeText(RecuperarContrasena.this, text,
                        Toast.LENGTH_SHORT);
                toast.show();

            } else {

                if (result.equals("EnviarCorreo"))
                    new MiTareaValidarUsuario().execute();
                else
                    new MiTareaValidarCodigo().execute();
            }
        }

        // ------------------------------------------------------------
        // PROCESO SI CANCELACION
        @Override
        protected void onCancelled() {
            Toast.makeText(RecuperarContrasena.this, "Tarea cancelada!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    // TAREA ASINCRONICA PARA VALIDAR EL USUARIO POR SU EMAIL
    private class MiTareaValidarUsuario extends
            AsyncTask<Void, Integer, String> {

        // VARIABLES
        SoapObject resSoapDato = null;

        // ------------------------------------------------------------
        // PROCESO ANTES DE COMENZAR EN SEGUNDO PLANO
        @Override
        protected void onPreExecute() {
        }

        // ------------------------------------------------------------
        // PROCESO DURANTE LA EJECUCION EN SEGUNDO PLANO
        @Override
        protected String doInBackground(Void... params) {

            // Columns are aliased campo0 to campo8; only Email and Nombre carry data, the rest are
            // constant fillers.
            String sql = "Select Email as campo0,Nombre as campo1,'' as campo2,'' as campo3,0 as campo4,'' as campo5," +
                    "'' as campo6,'' as campo7,'' as campo8 from USUARIOS where Email = '"+escaparSql(txtEmail.getText())+"'" +
                    " and Tipo='CONECTION'";

            Log.v("CREAR USUARIO", sql);

            // Rows come back as a SoapObject; failures are not returned here but left in
            // SettingsHelper and read on the next line.
            resSoapDato = miBBDDHelper.EJECUTAR_COMANDO_SWeb_LR(sql, 1, "CONSULTAR_INFO");
            return SettingsHelper.getGloERROR(RecuperarContrasena.this);
        }

        // ------------------------------------------------------------
        // PROCESO AL PUBLICAR PROGRESO
        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        // ------------------------------------------------------------
        // PROCESO AL TERMINAR EN SEGUNDO PLANO
        @Override
        protected void onPostExecute(String result) {

            ViewGroup.LayoutParams params = layoutProblema.getLayoutParams();

            // A non-empty error means the call failed, so resSoapDato is not read.
            if (!result.equals("")) {
                btnEnviar.setProgress(-1);
                txtEmail.setEnabled(true);
                AlertView.showError("No se ha podido establecer una conexión con el servidor por favor volver a intentarlo.", RecuperarContrasena.this);
            } else {
                // Each property is one row; property 1 of the first row is campo1, the name. If
                // several rows match, only the first is used.
                if (resSoapDato.getPropertyCount() > 0) {
                    SoapObject registro = (SoapObject) resSoapDato.getProperty(0);
                    new MiTareaEnviarCorreo().execute(registro.getProperty(1).toString());

                }
                else
                {
                    btnEnviar.setProgress(-1);
                    txtEmail.setEnabled(true);
                    // An unknown e-mail reuses the inline problem panel rather than an error
                    // dialog.
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutProblema.setVisibility(View.VISIBLE);
                    lblProblema.setText("Lo sentimos. No hemos podido identificar tu cuenta mediante la información solicitada.");

                }
            }
        }

        // ------------------------------------------------------------
        // PROCESO SI CANCELACION
        @Override
        protected void onCancelled() {
            Toast.makeText(RecuperarContrasena.this, "Tarea cancelada!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    // TAREA ASINCRONICA PARA VALIDAR EL EMAIL Y EL CODIGO
    private class MiTareaValidarCodigo extends
            AsyncTask<Void, Integer, String> {

        // VARIABLES
        SoapObject resSoapDato = null;

        // ------------------------------------------------------------
        // PROCESO ANTES DE COMENZAR EN SEGUNDO PLANO
        @Override
        protected void onPreExecute() {
        }

        // ------------------------------------------------------------
        // PROCESO DURANTE LA EJECUCION EN SEGUNDO PLANO
        @Override
        protected String doInBackground(Void... params) {

            // Codigo <> '' keeps an empty code from matching accounts whose code was already
            // cleared, so a used code cannot be entered again.
            String sql = "Select Email as campo0,Nombre as campo1,'' as campo2,'' as campo3,0 as campo4,'' as campo5," +
                    "'' as campo6,'' as campo7,'' as campo8 from USUARIOS where Email = '"+escaparSql(txtEmailCodigo.getText())+"'" +
                    " and Codigo = '"+ escaparSql(txtCodigo.getText())+"' and Codigo <> '' and Tipo='CONECTION'";

            Log.v("CREAR USUARIO", sql);

            resSoapDato = miBBDDHelper.EJECUTAR_COMANDO_SWeb_LR(sql, 1, "CONSULTAR_INFO");
            return SettingsHelper.getGloERROR(RecuperarContrasena.this);
        }

        // ------------------------------------------------------------
        // PROCESO AL PUBLICAR PROGRESO
        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        // ------------------------------------------------------------
        // PROCESO AL TERMINAR EN SEGUNDO PLANO
        @Override
        protected void onPostExecute(String result) {

            if (!result.equals("")) {
                btnEnviarCodigo.setProgress(-1);
                txtEmailCodigo.setEnabled(true);
                txtCodigo.setEnabled(true);
                AlertView.showError("No se ha podido establecer una conexión con el servidor por favor volver a intentarlo.", RecuperarContrasena.this);
            } else {
                // At least one row means the e-mail and code match.
                if (resSoapDato.getPropertyCount() > 0) {

                    new MiTareaRestablecer().execute();
                }
                else
                {
                    btnEnviarCodigo.setProgress(-1);
                    txtEmailCodigo.setEnabled(true);
                    txtCodigo.setEnabled(true);
                    AlertView.showError("La combinación de Email y código no son válidos.", RecuperarContrasena.this);

                }
            }
        }

        // ------------------------------------------------------------
        // PROCESO SI CANCELACION
        @Override
        protected void onCancelled() {
            Toast.makeText(RecuperarContrasena.this, "Tarea cancelada!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    // TAREA ASINCRONICA PARA INVALIDAR EL CODIGO YA USADO
    private class MiTareaRestablecer extends
            AsyncTask<Void, Integer, String> {

        // ------------------------------------------------------------
        // PROCESO ANTES DE COMENZAR EN SEGUNDO PLANO
        @Override
        protected void onPreExecute() {
        }

        // ------------------------------------------------------------
        // PROCESO DURANTE LA EJECUCION EN SEGUNDO PLANO
        @Override
        protected String doInBackground(Void... params) {

            // Blanking the code makes it single-use, as dialog 1 tells the user, and it matches
            // the same e-mail and code that were just checked.
            String sql = "Update USUARIOS set Codigo = '' where Email = '"+escaparSql(txtEmailCodigo.getText())+"'" +
                    " and Codigo = '"+ escaparSql(txtCodigo.getText())+"' and Tipo='CONECTION'";

            // The command's return value is ignored; success is judged only by the stored error.
            miBBDDHelper.EJECUTAR_COMANDO_SWeb_LR(sql, 2, "CONSULTAR_INFO");
            return SettingsHelper.getGloERROR(RecuperarContrasena.this);
        }

        // ------------------------------------------------------------
        // PROCESO AL PUBLICAR PROGRESO
        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        // ------------------------------------------------------------
        // PROCESO AL TERMINAR EN SEGUNDO PLANO
        @Override
        protected void onPostExecute(String result) {
            // Fields are re-enabled before the outcome is checked, so they are usable again on
            // failure.
            txtEmailCodigo.setEnabled(true);
            txtCodigo.setEnabled(true);
            if (result.equals("")) {
                // The typed e-mail goes to RestablecerContrasena, and finish removes this screen
                // from the back stack.
                Intent i = new Intent(RecuperarContrasena.this,RestablecerContrasena.class);
                i.putExtra("email",txtEmailCodigo.getText().toString());
                startActivity(i);
                finish();
            } else {
                btnEnviarCodigo.setProgress(-1);
                AlertView.showError("No se ha podido establecer una conexión con el servidor por favor volver a intentarlo.", RecuperarContrasena.this);
            }
        }

        // ------------------------------------------------------------
        // PROCESO SI CANCELACION
        @Override
        protected void onCancelled() {
            Toast.makeText(RecuperarContrasena.this, "Tarea cancelada!",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
