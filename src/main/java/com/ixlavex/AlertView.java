/*
 * Shows a message with a single OK button. With an Activity it opens an AlertDialog; with any
 * other context it shows a long Toast instead. The two shorter overloads both call the
 * three-argument form, one with no title and one with the title "Error".
 */
package com.ixlavex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Avisos con un botón OK.
 */
public class AlertView {

	public static void showAlert(String title, String message, Context context) {
		// sin una Activity no se puede abrir un diálogo: el aviso sale como Toast
		if (!(context instanceof Activity)) {
			// With no title the Toast shows only the message; with a title, the title and the
			// message go on separate lines.
			Toast.makeText(context, (title == null) ? message : title + "\n" + message, Toast.LENGTH_LONG).show();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public static void showAlert(String message, Context context) {
		showAlert(null, message, context);
	}

	public static void showError(String message, Context context) {
		showAlert("Error", message, context);
	}
}
