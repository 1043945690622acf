/*
 * Hosts the main screen. On first creation it fills the content frame with the categories
 * fragment, and the options menu swaps other screens into that same frame through IrFragment, each
 * pushed on the back stack under its tag. Before anything reads them, any empty server address,
 * URL, images URL, contact email and device id are stored in SettingsHelper. The menu shows the
 * cart count, and the menu is rebuilt on resume and whenever the back stack changes so that count
 * stays current. Permission results are passed on to the fragment that currently fills the frame.
 */
package com.ixlavex;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Bienvenida extends FragmentActivity {

	BaseDatosHelper miBBDDHelper;
	TextView lblCantCarrito;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bienvenida);

		miBBDDHelper = new BaseDatosHelper(getApplicationContext());

		// Valores que ninguna pantalla guarda: se guardan al iniciar si estan vacios
		Guardar_Parametros();

		// Al cambiar de pantalla se vuelve a crear el menu (cantidad del carrito)
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				invalidateOptionsMenu();
			}
		});

		// Only on a fresh start: after recreation the FragmentManager restores the existing
		// fragments, and repeating this transaction would replace them.
		if (savedInstanceState == null) {
			// Pantalla principal: las categorias
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// The base screen is committed without addToBackStack, so it stays under every pushed
			// screen and is never popped itself.
			transaction.replace(R.id.content_frame, new Fra_Categorias1(), "fra_categorias1");
			transaction.commit();

			// Notificacion de ofertas: se abren las ofertas primero
			if (SettingsHelper.getGloNotificaciones(getApplicationContext()).equals("Ofertas")) {
				// Pushed over the categories, so Back returns to them.
				IrFragment(new Fra_Ofertas1(), "fra_ofertas1");
			}
			// Cleared after reading, so a later fresh start shows the categories unless a new
			// notification sets the value again.
			SettingsHelper.saveGloNotificaciones(getApplicationContext(), "");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Al volver de otra actividad (login, cuenta) se actualiza el carrito
		invalidateOptionsMenu();
	}

	private void Guardar_Parametros() {
		if (SettingsHelper.getIP(this).equals("")) {
			SettingsHelper.saveIP(this, getString(R.string.ip_servidor));
		}
		String ip = SettingsHelper.getIP(this);
		if (SettingsHelper.getURL(this).equals("")) {
			SettingsHelper.saveURL(this, "http://" + ip + "/");
		}
		if (SettingsHelper.getGloURL_Imagenes(this).equals("")) {
			SettingsHelper.saveGloURL_Imagenes(this, "http://" + ip + "/WS_IxlaVex/imagenes/");
		}
		if (SettingsHelper.getGloEmailContactanos(this).equals("")) {
			SettingsHelper.saveGloEmailContactanos(this, getString(R.string.email_contactanos));
		}
		if (SettingsHelper.getGloIMEI(this).equals("")) {
			String imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			// A null ANDROID_ID is stored as "", so this check runs again on the next start.
			SettingsHelper.saveGloIMEI(this, imei == null ? "" : imei);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_principal, menu);

		// The cart item uses a custom action view, so its taps go to the layout listener below,
		// not to onOptionsItemSelected.
		RelativeLayout CarritoLayout = (RelativeLayout) menu.findItem(R.id.menu_carrito).getActionView();
		lblCantCarrito = (TextView) CarritoLayout.findViewById(R.id.lblCantCarrito);
		// CantCarrito returns "" for an empty cart, which leaves the badge blank.
		lblCantCarrito.setText(miBBDDHelper.CantCarrito());

		CarritoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IrFragment(new Fra_Carrito(), "fra_carrito");
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_categorias:
			// La pantalla principal queda sola
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			return true;
		case R.id.menu_buscar:
			IrFragment(new Fra_Productos_Buscar(), "fra_productos_buscar");
			return true;
		case R.id.menu_ofertas:
			IrFragment(new Fra_Ofertas1(), "fra_ofertas1");
			return true;
		case R.id.menu_ubicaciones:
			// Tiendas en modo consulta, no para elegir la tienda de una compra
			SettingsHelper.saveGloCompraTienda(getApplicationContext(), "");
			IrFragment(new Fra_Ubicaciones(), "fra_ubicaciones");
			return true;
		case R.id.menu_micuenta:
			// An empty user code means there is no session, so Login1 opens as a separate
			// activity; onResume refreshes the menu when the user comes back.
			if (SettingsHelper.getCodUsuario(getApplicationContext()).length() > 0) {
				IrFragment(new Fra_MiCuenta(), "fra_micuenta");
			} else {
				Intent i = new Intent(Bienvenida.this, Login1.class);
				startActivity(i);
			}
			return true;
		case R.id.menu_contactanos:
			IrFragment(new Fra_Contactanos(), "fra_contactanos");
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Each screen replaces the frame's content and is recorded under its tag, so Back plays the
	 * pop animations and restores the previous screen. The back stack listener also rebuilds the
	 * menu.
	 */
	private void IrFragment(Fragment fragment, String tag) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim, R.anim.pop_enter, R.anim.pop_exit);
		transaction.replace(R.id.content_frame, fragment, tag);
		transaction.addToBackStack(tag);
		transaction.commit();
	}

	// Fra_Ubicaciones pide el permiso de ubicacion desde la actividad: se le pasa la respuesta
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The fragment found in the frame is the one on top, the screen that made the request.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (fragment != null) {
			fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
