package com.ixlavex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Arranque de la app en su anfitrión (Robolectric): levanta los servidores de reemplazo, apunta
 * la IP a esta máquina, abre Bienvenida por su intent de inicio (o la pantalla -Dpantalla=Nombre,
 * un Fragment o una Activity de com.ixlavex), imprime los textos visibles y guarda un PNG en
 * target/pantalla.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		servidor.Servidor.iniciar();
		SettingsHelper.saveIP(RuntimeEnvironment.getApplication(), "127.0.0.1");
		// El usuario acepta la ubicación cuando la app la pide (tiendas cercanas)
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);

		Intent inicio = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ixlavex");
		Activity actividad = Robolectric.buildActivity(Bienvenida.class, inicio).setup().get();
		esperar();

		String pantalla = System.getProperty("pantalla", "");
		if (!pantalla.equals("")) {
			Object destino = Class.forName("com.ixlavex." + pantalla).newInstance();
			if (destino instanceof Fragment) {
				((FragmentActivity) actividad).getSupportFragmentManager().beginTransaction()
						.replace(R.id.content_frame, (Fragment) destino, pantalla).addToBackStack(pantalla).commit();
			} else {
				actividad = Robolectric.buildActivity(((Activity) destino).getClass()).setup().get();
			}
			esperar();
		}

		View raiz = actividad.getWindow().getDecorView();
		StringBuilder textos = new StringBuilder();
		leerTextos(raiz, textos);
		System.out.println("Pantalla " + actividad.getClass().getSimpleName() + ":\n" + textos);

		Bitmap imagen = Bitmap.createBitmap(Math.max(raiz.getWidth(), 1), Math.max(raiz.getHeight(), 1), Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(imagen));
		File png = new File("target/pantalla.png");
		FileOutputStream salida = new FileOutputStream(png);
		imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
		salida.close();
		System.out.println("PNG: " + png.getAbsolutePath());
	}

	// Deja correr las tareas en segundo plano y entrega sus resultados al hilo principal
	private static void esperar() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		ShadowLooper.idleMainLooper();
	}

	private static void leerTextos(View vista, StringBuilder textos) {
		if (vista.getVisibility() != View.VISIBLE) return;
		if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
			textos.append("  ").append(((TextView) vista).getText()).append('\n');
		}
		if (vista instanceof ViewGroup) {
			ViewGroup grupo = (ViewGroup) vista;
			for (int i = 0; i < grupo.getChildCount(); i++) leerTextos(grupo.getChildAt(i), textos);
		}
	}
}
