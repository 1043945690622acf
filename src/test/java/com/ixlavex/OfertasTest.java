/*
 * Tests the offers screen with its list of apps and their download and share buttons, the video
 * list it saves to settings, and the offer image viewer. Offers and apps come from the server's
 * tables. One test drops LINKS and checks that the offers still show, both at first and after
 * returning from another fragment. Fra_Ofertas2 is started as an activity that reads the saved
 * video list, and Fra_Ofertas_Imagen loads the image URL passed under key.
 */
package com.ixlavex;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfertasTest extends PruebaBase {

	@Test
	public void ofertasMuestraOfertasAppsYGuardaVideos() throws Exception {
		FragmentActivity actividad = arrancar();
		shadowOf(actividad).clickMenuItem(R.id.menu_ofertas);
		View raiz = fragmentActual(actividad).getView();
		final ViewGroup ofertas = (ViewGroup) raiz.findViewById(R.id.my_list);
		final ViewGroup apps = (ViewGroup) raiz.findViewById(R.id.my_list_apps);
		// Two app rows mark the end of loading; the offer list is checked afterwards.
		esperar(() -> apps.getChildCount() == 2);

		// las publicadas de las categorías del módulo 225, la última primero
		String textoOfertas = textos(ofertas);
		// (?s) lets .* cross line breaks, so the pattern fixes only the order of the three titles,
		// newest first.
		assertTrue(textoOfertas, textoOfertas.matches("(?s)Tablet Maya 10 en cuotas.*Accesorios con 20% de descuento.*Nova X1 a precio especial.*"));
		assertFalse(textoOfertas, textoOfertas.contains("retirada") || textoOfertas.contains("otra sección"));
		assertTrue(textos(apps), textos(apps).matches("(?s)Catálogo de la tienda.*Recargas y paquetes.*"));
		// Videos are saved as title and URL joined by '·', in this order.
		assertEquals(Arrays.asList("Conoce el Nova X1·https://videos.example/nova-x1",
				"Andes 5G en un minuto·https://videos.example/andes-5g"), SettingsHelper.getListaVideos(app));

		// descargar y compartir una app
		tocar(apps.getChildAt(0), R.id.btnDescargar);
		// Download opens the store page through a market: URI naming the app's package.
		assertEquals("market://details?id=com.ejemplo.catalogo", shadowOf(app).getNextStartedActivity().getDataString());
		tocar(apps.getChildAt(1), R.id.btnCompartir);
		// Share starts a chooser; the ACTION_SEND intent it wraps is read from EXTRA_INTENT and
		// carries the store web link.
		Intent compartir = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, compartir.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.ejemplo.recargas", compartir.getStringExtra(Intent.EXTRA_TEXT));

		// "Ver videos" y una oferta
		tocar(raiz, R.id.btnVerVideo);
		// Fra_Ofertas2 is an activity, so the button starts it rather than replacing a fragment.
		assertEquals(Fra_Ofertas2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		ofertas.getChildAt(0).performClick();
		Fra_Ofertas_Imagen imagen = (Fra_Ofertas_Imagen) fragmentActual(actividad);
		// The first row is the newest offer, the tablet, and its image URL is passed under key.
		assertEquals("http://127.0.0.1/images/ofertas/oferta_tablet.jpg", imagen.getArguments().getString("key"));
		esperarTareas();
	}

	@Test
	public void sinAppsAlVolverSeMuestranLasOfertas() throws Exception {
		// With LINKS gone, the three offers must still appear.
		servidor.Servidor.conexionLR().createStatement().execute("DROP TABLE LINKS");
		FragmentActivity actividad = arrancar();
		shadowOf(actividad).clickMenuItem(R.id.menu_ofertas);
		final ViewGroup ofertas = (ViewGroup) fragmentActual(actividad).getView().findViewById(R.id.my_list);
		esperar(() -> ofertas.getChildCount() == 3);
		esperarTareas();
		// Opening an empty fragment and popping back rebuilds the offers view, which must show the
		// same three rows again.
		abrir(actividad, new Fragment());
		actividad.getSupportFragmentManager().popBackStackImmediate();
		assertEquals(3, ((ViewGroup) fragmentActual(actividad).getView().findViewById(R.id.my_list)).getChildCount());
	}

	@Test
	public void videosListadosYUnToqueAbreSuEnlace() {
		SettingsHelper.saveListaVideos(app, new ArrayList<String>(Arrays.asList(
				"Conoce el Nova X1·https://videos.example/nova-x1", "Andes 5G en un minuto·https://videos.example/andes-5g")));
		Fra_Ofertas2 videos = Robolectric.buildActivity(Fra_Ofertas2.class).setup().get();
		ListView lista = (ListView) videos.findViewById(R.id.lstVideos);
		assertEquals(2, lista.getAdapter().getCount());
		// A row shows only the title part before '·', followed by a newline.
		assertEquals("Andes 5G en un minuto\n", textos(lista.getAdapter().getView(1, null, lista)));
		lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 1);
		Intent ver = shadowOf(videos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ver.getAction());
		// The tap opens the URL part of the saved entry with ACTION_VIEW.
		assertEquals("https://videos.example/andes-5g", ver.getDataString());
	}

	@Test
	public void imagenDeOfertaDescargadaYMostrada() throws Exception {
		FragmentActivity actividad = arrancar();
		Bundle argumentos = new Bundle();
		argumentos.putString("key", "http://127.0.0.1/images/ofertas/oferta_nova.jpg");
		Fra_Ofertas_Imagen fragment = new Fra_Ofertas_Imagen();
		fragment.setArguments(argumentos);
		abrir(actividad, fragment);
		final ZoomableImageView imagen = (ZoomableImageView) actividad.findViewById(R.id.IMAGEID);
		esperar(() -> imagen.getVisibility() == View.VISIBLE);
		// The decoded bitmap must be 160 by 80 pixels.
		assertEquals(160, ((BitmapDrawable) imagen.getDrawable()).getBitmap().getWidth());
		assertEquals(80, ((BitmapDrawable) imagen.getDrawable()).getBitmap().getHeight());

		// Si se sale antes de que termine la descarga, no se anima la vista que ya no está
		Fra_Ofertas_Imagen otra = new Fra_Ofertas_Imagen();
		otra.setArguments(argumentos);
		// The second viewer is added and popped at once, so its download finishes after its view
		// is gone.
		actividad.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, otra).addToBackStack(null).commit();
		actividad.getSupportFragmentManager().executePendingTransactions();
		actividad.getSupportFragmentManager().popBackStackImmediate();
		esperarTareas();
		// touch stays INVISIBLE, which shows the finished download did not act on the removed
		// view.
		assertEquals(View.INVISIBLE, otra.touch.getVisibility());
	}
}
