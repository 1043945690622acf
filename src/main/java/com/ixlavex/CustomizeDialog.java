/*
 * Builds a dialog with no system title bar from its own layout. It keeps references to the title,
 * message, progress bar and OK button so callers can set the texts and show or hide the bar and
 * the button. By default OK dismisses the dialog, but okButton is public, so a screen can replace
 * that listener.
 */
package com.ixlavex;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Diálogo con título, mensaje, barra de progreso y botón OK (R.layout.customize_dialog).
 * El botón cierra el diálogo, salvo que la pantalla le ponga su propio listener.
 */
public class CustomizeDialog extends Dialog {

	public Button okButton;
	TextView lblTitulo, lblMensaje;
	ProgressBar pbProgreso;

	public CustomizeDialog(Context context) {
		super(context);
		// Must run before setContentView; the window rejects a feature request once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customize_dialog);

		lblTitulo = (TextView) findViewById(R.id.lblCustomizeTitulo);
		lblMensaje = (TextView) findViewById(R.id.lblCustomizeMensaje);
		pbProgreso = (ProgressBar) findViewById(R.id.pbCustomize);
		okButton = (Button) findViewById(R.id.btnCustomizeOk);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloseDialog();
			}
		});
	}

	public void setVisibleButton(boolean visible) {
		okButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setVisibleProgressBar(boolean visible) {
		pbProgreso.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setTitle(CharSequence title) {
		lblTitulo.setText(title);
	}

	public void setMessage(String message) {
		lblMensaje.setText(message);
	}

	public void CloseDialog() {
		dismiss();
	}
}
