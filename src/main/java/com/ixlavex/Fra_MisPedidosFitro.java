/*
 * Lets the user pick a period for filtering orders from radio buttons built at run time: two fixed
 * ranges plus the current year and the four before it. The button whose label equals the
 * "filtro_pedidos" argument starts checked. Each change copies the checked label into resp, and
 * Aplicar saves resp through SettingsHelper.saveGloTienda and pops back to the previous fragment.
 * A WebView above the list loads a banner page from the configured server.
 */
package com.ixlavex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Fra_MisPedidosFitro extends Fragment {

    public static final String ARG_ITEM_ID = "fra_mispedidosfiltro";

    RadioGroup radiogroup;
    Button btnAplicar;
    WebView webView;
    FragmentActivity activity;
    BaseDatosHelper miBBDDHelper;
    /**
     * Holds the chosen label text, not an index; Cargar_Lista preselects by comparing it with each
     * label.
     */
    String resp	= "";

    public Fra_MisPedidosFitro() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fra_mispedidosfiltro, container, false);
        // activity must be set before findViewById, which passes it to getScale.
        activity 	= getActivity();
        findViewById(rootView);

        Bundle wnDato 	= getArguments();
        if(wnDato != null) {
            resp        = wnDato.getString("filtro_pedidos");
        }

        //Cargar datos a la lista
        Cargar_Lista();

        //VERIFICA LA ACCION DEL RADIO
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Button IDs equal their index in datos, so the checked ID finds the button and
                // its text, such as "Últimos 6 meses", becomes resp.
                RadioButton rb 	= (RadioButton) rootView.findViewById(radiogroup.getCheckedRadioButtonId());
                resp 			= rb.getText().toString();
            }
        });

        //CLICK EN EL BOTON APLICAR
        btnAplicar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the user changed nothing, resp still holds the value passed in the arguments.
                SettingsHelper.saveGloTienda(getActivity().getApplicationContext(),resp);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        return rootView;
    }

    private void findViewById(View rootView) {
        miBBDDHelper 	= new BaseDatosHelper(getActivity().getApplicationContext());
        btnAplicar 		= (Button)rootView.findViewById(R.id.btnAplicar);
        radiogroup 		= (RadioGroup)rootView.findViewById(R.id.radiogroupUni);
        webView 		= (WebView) rootView.findViewById(R.id.webview);

        //AJUSTAR ZOOM
        webView.setInitialScale(miBBDDHelper.getScale(activity));
        webView.setVerticalScrollBarEnabled(false);
        webView.loadUrl("http://" + SettingsHelper.getIP(getActivity()) + "/WS_IxlaVex/banners/ConectionAd_Ubicaciones.html");
        miBBDDHelper.setWebviewTransparency(true,webView);
    }

    private void Cargar_Lista() {
        LinearLayout.LayoutParams params = new RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The current year is read as a "yyyy" string and parsed; for a year N the loop fills
        // datos[2] to datos[6] with N, N−1, N−2, N−3 and N−4.
        SimpleDateFormat sfecha = new SimpleDateFormat("yyyy");
        Calendar calendar = Calendar.getInstance();
        int Ano = Integer.parseInt(sfecha.format(calendar.getTime()));

        String [] datos = new String[7];
        datos[0] = "Últimos 30 días";
        datos[1] = "Últimos 6 meses";

        for (int i = 0; i<5; i++)
        {
            datos[i+2] = String.valueOf(Ano-i);
        }

        for (int i = 0; i < datos.length; i++) {
            RadioButton newRadioButton = new RadioButton(getActivity().getApplicationContext());
            newRadioButton.setText(datos[i]);
            newRadioButton.setTextColor(getResources().getColor(R.color.negro));
            // IDs 0 to 6 match array indexes, which onCheckedChanged relies on.
            newRadioButton.setId(i);

            //DEFINE EL SELECCIONADO
            if (resp.equals(datos[i]))
            {
                newRadioButton.setChecked(true);
            }

            radiogroup.addView(newRadioButton,params);
        }
    }
}
