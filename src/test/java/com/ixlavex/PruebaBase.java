package com.ixlavex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;

/**
 * Base de las pruebas: servidores de reemplazo con sus datos de siempre, la IP en esta máquina,
 * y ayudas para esperar a las tareas en segundo plano y recorrer las vistas.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

	protected Application app;

	@Before
	public void prepararServidores() throws Exception {
		servidor.Servidor.iniciar();
		servidor.Servidor.reiniciarDatos();
		app = RuntimeEnvironment.getApplication();
		SettingsHelper.saveIP(app, "127.0.0.1");
	}

	/** Arranca la app como el lanzador: Bienvenida por el intent de inicio. */
	protected FragmentActivity arrancar() throws Exception {
		Intent inicio = app.getPackageManager().getLaunchIntentForPackage("com.ixlavex");
		FragmentActivity actividad = (FragmentActivity) Robolectric.buildActivity(Bienvenida.class, inicio).setup().get();
		ShadowLooper.idleMainLooper();
		return actividad;
	}

	/** Reemplaza content_frame con el fragment, como lo hacen las pantallas. */
	protected <T extends Fragment> T abrir(FragmentActivity actividad, T fragment) {
		actividad.getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).addToBackStack(null).commit();
		actividad.getSupportFragmentManager().executePendingTransactions();
		ShadowLooper.idleMainLooper();
		return fragment;
	}

	/** Espera (hasta 15 s) a que se cumpla la condición, entregando los resultados al hilo principal. */
	protected void esperar(Callable<Boolean> condicion) throws Exception {
		long limite = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < limite) {
			ShadowLooper.idleMainLooper();
			if (condicion.call()) return;
			Thread.sleep(50);
		}
		fail("La condición no se cumplió a tiempo");
	}

	/** Espera a que terminen todas las AsyncTask (y las que lancen al terminar), para que ninguna pase a la prueba siguiente. */
	protected void esperarTareas() throws Exception {
		final java.util.concurrent.ThreadPoolExecutor hilos = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		esperar(() -> {
			boolean libres = hilos.getCompletedTaskCount() == hilos.getTaskCount();
			ShadowLooper.idleMainLooper();
			return libres && hilos.getCompletedTaskCount() == hilos.getTaskCount();
		});
	}

	protected Fragment fragmentActual(FragmentActivity actividad) {
		actividad.getSupportFragmentManager().executePendingTransactions();
		return actividad.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Todos los textos visibles bajo la vista, uno por línea. */
	protected static String textos(View vista) {
		StringBuilder sb = new StringBuilder();
		juntar(vista, sb);
		return sb.toString();
	}

	private static void juntar(View vista, StringBuilder sb) {
		if (vista.getVisibility() != View.VISIBLE) return;
		if (vista instanceof TextView) sb.append(((TextView) vista).getText()).append('\n');
		if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) juntar(((ViewGroup) vista).getChildAt(i), sb);
		}
	}

	/** Los correos del buzón de los servidores de reemplazo (target/buzon), en orden, uno tras otro. */
	protected static String correos() throws java.io.IOException {
		StringBuilder sb = new StringBuilder();
		java.io.File[] archivos = new java.io.File(System.getProperty("buzon", "target/buzon")).listFiles();
		if (archivos == null) return "";
		java.util.Arrays.sort(archivos);
		for (java.io.File f : archivos) sb.append(f.getName()).append('\n')
				.append(new String(java.nio.file.Files.readAllBytes(f.toPath()), java.nio.charset.StandardCharsets.UTF_8));
		return sb.toString();
	}

	protected static String texto(Activity actividad, int id) {
		return ((TextView) actividad.findViewById(id)).getText().toString();
	}

	protected static void escribir(View raiz, int id, String valor) {
		((TextView) raiz.findViewById(id)).setText(valor);
	}

	protected static void tocar(View raiz, int id) {
		raiz.findViewById(id).performClick();
	}
}
