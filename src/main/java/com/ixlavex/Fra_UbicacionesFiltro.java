/*
 * Shows a screen where the user picks one of four fixed store-range options, drawn as radio
 * buttons, and saves the chosen label with SettingsHelper.saveGloTienda before popping the back
 * stack. The field resp is the only state shared between the parts. It starts as the
 * "filtro_tiendas" argument, is used to preselect the matching button, is replaced whenever the
 * checked button changes, and is what the apply button saves. A banner page from a host read from
 * settings is also loaded into a WebView.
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
import android.widget.TextView;

public class Fra_UbicacionesFiltro extends Fragment {
    public static final String ARG_ITEM_ID = "fra_mispedidosfiltro";
    BaseDatosHelper miBBDDHelper;
    FragmentActivity activity;

    WebView webView;
    TextView lblDescripcion;
    RadioGroup radiogroup;
    Button btnAplicar;

    String resp = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fra_mispedidosfiltro, container, false);
        // The activity is captured before findViewById because that method builds the
        // BaseDatosHelper and the WebView URL from it.
        activity = getActivity();

        findViewById(view);

        Bundle args = this.getArguments();
        if (args != null) {
            // Cargar_Lista calls resp.equals, so a present argument must hold a string; with no
            // arguments resp stays empty and no button starts checked.
            resp = args.getString("filtro_tiendas");
        }

        // Must follow findViewById, which binds radiogroup, and precede the listener, so
        // preselection does not go through onCheckedChanged.
        Cargar_Lista();

        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is the option's array index set in Cargar_Lista; e.g. picking
                // "Las 20 más cercanas" gives id 2, and resp becomes that label.
                RadioButton rb = (RadioButton) view.findViewById(radiogroup.getCheckedRadioButtonId());
                resp = rb.getText().toString();
            }
        });

        btnAplicar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text itself is saved, not the index; if the selection never changed,
                // the incoming argument is saved back unchanged.
                SettingsHelper.saveGloTienda(activity.getApplicationContext(),resp);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        return view;
    }

    private void findViewById(View view) {
        miBBDDHelper = new BaseDatosHelper(activity.getApplicationContext());

        lblDescripcion = (TextView) view.findViewById(R.id.lblDescripcion);
        btnAplicar = (Button) view.findViewById(R.id.btnAplicar);
        radiogroup = (RadioGroup) view.findViewById(R.id.radiogroupUni);

        webView = (WebView) view.findViewById(R.id.webview);
        webView.setInitialScale(miBBDDHelper.getScale(activity));
        webView.setVerticalScrollBarEnabled(false);
        webView.loadUrl("http://" + SettingsHelper.getIP(activity) + "/WS_IxlaVex/banners/ConectionAd_Ubicaciones.html");
        miBBDDHelper.setWebviewTransparency(true, webView);

    }

    private void Cargar_Lista() {
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        // These strings are both the visible labels and the stored values, so editing one changes
        // what is saved and what the argument must match.
        String datos[] = {"Todas","Las 7 más cercanas","Las 20 más cercanas","Las 50 más cercanas"};
        for(int i=0; i < datos.length; i++){
            RadioButton newRadioButton = new RadioButton(activity.getApplicationContext());
            newRadioButton.setText(datos[i]);
            newRadioButton.setTextColor(getResources().getColor(R.color.negro));
            // Ids are the indexes 0 to 3; the checked-change listener relies on them to find the
            // button.
            newRadioButton.setId(i);
            // Exact, case-sensitive match against the stored label.
            if(resp.equals(datos[i]))
                newRadioButton.setChecked(true);
            radiogroup.addView(newRadioButton, layoutParams);
        }
    }
}
