package com.ixlavex.clases;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A two-option dialog that reports the chosen index to its host activity.
 */
public class MyAlertDialogList extends DialogFragment {

    public interface ItemSelectListener {
        void onFinishEditDialog(int which);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Order matters: index 0 scans a QR code and index 1 enters a prize code, and the listener
        // gets this index.
        String[] opciones = {"Escanear c\u00f3digo QR","Ingresar c\u00f3digo premiado"};
        builder.setTitle("Seleccione una opci\u00f3n")
                .setItems(opciones, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item

                        ItemSelectListener listener = (ItemSelectListener) getActivity();
                        // The host activity must implement ItemSelectListener, or the cast above
                        // throws ClassCastException on tap.
                        listener.onFinishEditDialog(which);
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
