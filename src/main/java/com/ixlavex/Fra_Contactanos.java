/*
 * Builds a contact screen: a form whose send button hands the user's name, subject and message to
 * an email app through a chooser, plus five image buttons that each open a fixed address with
 * ACTION_VIEW. onCreate captures the host activity and sends one analytics screen view. onStart
 * and onStop report the host activity's start and stop to Google Analytics. onCreateView binds the
 * widgets before wiring every click listener.
 */
package com.ixlavex;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Fra_Contactanos extends Fragment {
	/**
	 * Host activity, set in onCreate and again in onCreateView; onStart, onStop, the listeners and
	 * sendEmail all read it, so it must be assigned before any of them run.
	 */
	FragmentActivity activity;

	EditText txtNombre,txtAsunto,txtMensaje;
	Button btnEnviarCorreo;
	ImageView btnLinkWeb,btnLinkFacebook,btnLinkTwitter,btnLinkYoutube,btnLinkInstagram;
	/**
	 * Each address is parsed into a Uri and opened with ACTION_VIEW by the matching image button's
	 * listener.
	 */
	String url_web = "http://www.examplia.example/";
	String url_facebook = "https://www.facebook.com/Examplia";
	String url_twitter = "https://twitter.com/examplia";
	String url_youtube = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID";
	String url_instagram = "https://www.instagram.com/examplia/";
	
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(activity.getApplicationContext()).reportActivityStart(activity);
	}
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(activity.getApplicationContext()).reportActivityStop(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getActivity();
		// The tracker comes from Myapp; the screen name is set before the hit is built so the view
		// is recorded under Contactanos, once per fragment creation.
		Tracker t = ((Myapp) activity.getApplication()).getTracker(Myapp.TrackerName.APP_TRACKER);
		t.setScreenName("Contactanos");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fra_contactanos, container, false);
		
		activity = getActivity();
		// Must run before the listeners below, which dereference the fields it assigns.
		findViewById(rootView);
		
		btnEnviarCorreo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed values are compared, so a field holding only spaces counts as empty; all
				// three must have content before anything is sent.
				if (txtNombre.getText().toString().trim().equals("") || txtAsunto.getText().toString().trim().equals("") || txtMensaje.getText().toString().trim().equals("")){
					AlertView.showAlert("CONTACTENOS", "Debe ingresar los campos marcados con (*).",activity);
				} else {
					sendEmail();
					
					// Fields are cleared as soon as sendEmail returns, which does not wait for the
					// mail app; this also happens when no email client was found, since that
					// exception is caught inside sendEmail.
					txtNombre.setText("");
					txtAsunto.setText("");
					txtMensaje.setText("");
				}
			}
		});
		
		btnLinkWeb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_web));
				startActivity(intent);
			}
		});
		btnLinkFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_facebook));
				startActivity(intent);
			}
		});
		btnLinkTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_twitter));
				startActivity(intent);
			}
		});
		btnLinkYoutube.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_youtube));
				startActivity(intent);
			}
		});
		btnLinkInstagram.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_instagram));
				startActivity(intent);
			}
		});
		
		return rootView;
	}
	
	private void findViewById(View view) {
		txtNombre = (EditText) view.findViewById(R.id.txtNombre);
		txtAsunto = (EditText) view.findViewById(R.id.txtAsunto);
		txtMensaje = (EditText) view.findViewById(R.id.txtMensaje);
		
		btnEnviarCorreo = (Button) view.findViewById(R.id.btnEnviarCorreo);
		
		btnLinkWeb = (ImageView) view.findViewById(R.id.btnLinkWeb);
		btnLinkFacebook = (ImageView) view.findViewById(R.id.btnLinkFacebook);
		btnLinkTwitter = (ImageView) view.findViewById(R.id.btnLinkTwitter);
		btnLinkYoutube = (ImageView) view.findViewById(R.id.btnLinkYoutube);
		btnLinkInstagram = (ImageView) view.findViewById(R.id.btnLinkInstagram);
	}
	
	protected void sendEmail() {
		   // The mailto recipient comes from SettingsHelper. The body joins name and message with
		   // a blank line: name Ana and message Hola give Nombre: Ana, an empty line, then Hola.
		   Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",SettingsHelper.getGloEmailContactanos(activity.getApplicationContext()), null));
		   emailIntent.putExtra(Intent.EXTRA_SUBJECT, txtAsunto.getText().toString());
		   emailIntent.putExtra(Intent.EXTRA_TEXT, "Nombre: " + txtNombre.getText() + "\n"+ "\n"+ txtMensaje.getText());

		   try {
		      // The chooser lets the user pick an app each time; if none accepts the intent, the
		      // catch shows a toast instead of letting the exception escape.
		      startActivity(Intent.createChooser(emailIntent, "Enviar correo electrónico"));
		   }
		   catch (ActivityNotFoundException ex) {
		      Toast.makeText(activity.getApplicationContext(), "No email client installed.", Toast.LENGTH_LONG).show();
		   }
	}
}
