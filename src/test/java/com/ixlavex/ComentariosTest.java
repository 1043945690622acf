/*
 * Robolectric tests of product reviews, with a logged-in "CONECTION" user set up by conSesion. The
 * first test edits the server's COMENTARIOS rows and opens ProductDetailFragment for product 101.
 * It checks the rating summary, the offline toast and the list of latest approved reviews, then
 * sends a new review whose stored row must have Status 0. The second test opens Fra_Comentario
 * directly to check the required-field toasts and how the touch position on the rating bar sets
 * CantEstrellas.
 */
package com.ixlavex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.dd.CircularProgressButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.sql.ResultSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ComentariosTest extends PruebaBase {

	/**
	 * Stores the session in SettingsHelper before arrancar, so the app starts already logged in.
	 */
	private FragmentActivity conSesion() throws Exception {
		SettingsHelper.saveGloCodUsuario(app, "cliente@correo.example");
		SettingsHelper.saveGloNomUsuario(app, "Carlos Pérez");
		SettingsHelper.saveGloTipoLogin(app, "CONECTION");
		return arrancar();
	}

	/** Un toque sobre las estrellas a esa fracción del ancho. */
	private static void tocarEstrellas(RatingBar estrellas, float fraccion) {
		// A bar that was never laid out has width 0, which would put every touch at x = 0. With a
		// 500 px width, a fraction of 0.7 lands at x = 350.
		if (estrellas.getWidth() == 0) estrellas.layout(0, 0, 500, 50);
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, and y = 10 falls inside the 50 px height.
		estrellas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, estrellas.getWidth() * fraccion, 10, 0));
	}

	@Test
	public void comentarioEsperaAprobacionYUltimosMuestranResumen() throws Exception {
		// Aprobados de 4, 2 y 5 estrellas: el promedio no es entero
		try (java.sql.Statement st = servidor.Servidor.conexionLR().createStatement()) {
			// Status 0 takes 'Excelente' out of the approved set, and 'Cumple' drops to 2 stars.
			st.execute("UPDATE COMENTARIOS SET Status = 0 WHERE Titulo = 'Excelente'");
			st.execute("UPDATE COMENTARIOS SET Estrellas = 2 WHERE Titulo = 'Cumple'");
		}
		FragmentActivity actividad = conSesion();
		Bundle producto = new Bundle();
		producto.putString("id", "101");
		producto.putString("Nombre", "Teléfono Nova X1");
		producto.putString("Precio", "1499");
		producto.putString("Imagen", SettingsHelper.getURL(app) + "images/virtuemart/product/nova_x1.png");
		ProductDetailFragment detalle = new ProductDetailFragment();
		detalle.setArguments(producto);
		abrir(actividad, detalle);
		// The average of 4, 2 and 5 is 11 / 3 ≈ 3.67, shown with one decimal as 3.7.
		esperar(() -> textos(detalle.getView()).contains("3.7 de 5 estrellas."));

		// Sin conexión no se cargan; al volver a la pantalla con conexión, sí
		ConnectivityManager red = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo conectada = red.getActiveNetworkInfo();
		// The active network is set to null to take the device offline, and the original is kept
		// so it can be restored.
		shadowOf(red).setActiveNetworkInfo(null);
		tocar(detalle.getView(), R.id.layoutComentarios);
		esperar(() -> "Comprueba tu conexión a Internet.".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(red).setActiveNetworkInfo(conectada);
		// Pushing a blank fragment and popping it returns to the comments screen, which loads
		// again now that the connection is back.
		abrir(actividad, new Fragment());
		actividad.getSupportFragmentManager().popBackStackImmediate();

		// Los últimos aprobados, el más reciente primero, con el resumen de la calificación
		View ultimos = fragmentActual(actividad).getView();
		ListView lista = ultimos.findViewById(R.id.lstComentarios);
		esperar(() -> lista.getAdapter() != null);
		// Three approved reviews remain once 'Excelente' is unapproved.
		assertEquals(3, lista.getAdapter().getCount());
		String primero = textos(lista.getAdapter().getView(0, null, lista));
		// Newest first: the top row starts with its title, then the author followed by " - ".
		assertTrue(primero, primero.startsWith("Lo recomiendo\nCarlos Pérez - ") && primero.contains("Segundo que compro"));
		String resumen = textos(ultimos);
		assertTrue(resumen, resumen.contains("(11)") && resumen.contains("3.7 de un máximo de 5 estrellas"));
		// A review that is not approved does not appear among the approved ones.
		assertFalse(resumen.contains("Pendiente"));

		// Un comentario nuevo queda esperando aprobación
		actividad.getSupportFragmentManager().popBackStackImmediate();
		tocar(fragmentActual(actividad).getView(), R.id.layoutEstrellas);
		Fra_Comentario comentario = (Fra_Comentario) fragmentActual(actividad);
		// Touching at 0.7 of the width rates 4 stars, the 4.0 later read from the database.
		tocarEstrellas(comentario.ratingBar, 0.7f);
		escribir(comentario.getView(), R.id.txtTitulo, "Buen teléfono");
		escribir(comentario.getView(), R.id.txtComentario, "La pantalla se ve 'muy' bien.");
		tocar(comentario.getView(), R.id.btnEnviar);
		esperar(() -> actividad.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		DialogFragment aviso = (DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(textos(aviso.getDialog().getWindow().getDecorView()).contains("Comentario enviado"));
		try (ResultSet rs = servidor.Servidor.conexionLR().createStatement().executeQuery(
				"SELECT CodProducto, Usuario, Tipo, Estrellas, Comentario, Status FROM COMENTARIOS WHERE Titulo = 'Buen teléfono'")) {
			assertTrue(rs.next());
			// The single quotes in the text reach the database unchanged, and Status 0 keeps the
			// new review out of the approved list.
			assertEquals("101|cliente@correo.example|CONECTION|4.0|La pantalla se ve 'muy' bien.|0", rs.getString(1) + "|"
					+ rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4) + "|" + rs.getString(5) + "|" + rs.getString(6));
		}
	}

	@Test
	public void comentarioExigeTituloYTextoYCalificaPorElToque() throws Exception {
		FragmentActivity actividad = conSesion();
		Bundle producto = new Bundle();
		producto.putString("id", "104");
		producto.putString("nombre", "Teléfono Lite 3");
		producto.putString("precio", "899");
		Fra_Comentario comentario = new Fra_Comentario();
		comentario.setArguments(producto);
		View vista = abrir(actividad, comentario).getView();
		CircularProgressButton boton = vista.findViewById(R.id.btnEnviar);
		String[][] casos = {
				// título, comentario, aviso
				{"", "", "Introduce un titulo\nIntroduce tu comentario"},
				{"Bueno", "", "Introduce tu comentario"},
				{"", "Me gusta", "Introduce un titulo\n"}};
		for (String[] caso : casos) {
			escribir(vista, R.id.txtTitulo, caso[0]);
			escribir(vista, R.id.txtComentario, caso[1]);
			tocar(vista, R.id.btnEnviar);
			assertEquals(caso[2], ShadowToast.getTextOfLatestToast());
			// Progress 0 shows the send button never started sending.
			assertEquals(0, boton.getProgress());
		}

		// La calificación va de 1 a 5 según dónde se toca
		float[] toques = {0f, 0.5f, 0.99f};
		// Touches at 0, 0.5 and 0.99 of the width give 1, 3 and 5 stars, so even the left edge
		// rates at least one star.
		float[] estrellas = {1f, 3f, 5f};
		for (int i = 0; i < toques.length; i++) {
			tocarEstrellas(comentario.ratingBar, toques[i]);
			assertEquals(estrellas[i], comentario.CantEstrellas, 0f);
		}
	}
}
