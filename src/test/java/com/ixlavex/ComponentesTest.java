/*
 * Robolectric tests of standalone pieces that need no app session. The slide readers in two
 * packages are fed by a throwaway HTTP server, NetworkType.forIntentValue is reached by
 * reflection, and MyAlertDialogList hands the chosen index to a host activity.
 */
package com.ixlavex;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;

import com.ixlavex.clases.MyAlertDialogList;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComponentesTest {

	@Test
	public void diapositivasDesdeJsonServido() throws Exception {
		// The expected URLs are the http ones, in order and including the bare URL outside any
		// tag; the https image is not among them.
		final byte[] json = new JSONObject().put("slides", "<img src=\"https://x/c.jpg\"><img src=\"http://x/a.jpg\">"
				+ "<img src=\"http://x/b.jpg\"> http://x/d.jpg").toString().getBytes(StandardCharsets.UTF_8);
		// Port 0 binds a free loopback port, which is read back to build the URL.
		HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		servidor.createContext("/slides.json", x -> {
			// The content length is the exact byte count of the UTF-8 body.
			x.sendResponseHeaders(200, json.length);
			x.getResponseBody().write(json);
			x.close();
		});
		servidor.start();
		try {
			String url = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/slides.json";
			List<String> esperadas = Arrays.asList("http://x/a.jpg", "http://x/b.jpg", "http://x/d.jpg");
			// The readers in both packages must return the same three URLs from the same response.
			assertEquals(esperadas, imagenes(Slide_JsonReader.getHome(Slide_GetJSONObject.getJSONObject(url))));
			assertEquals(esperadas, imagenes(com.ixlavex.Slider.Slide_JsonReader.getHome(
					com.ixlavex.Slider.Slide_GetJSONObject.getJSONObject(url))));
		} finally {
			// stop(0) in finally frees the port even if an assertion fails.
			servidor.stop(0);
		}
	}

	private static List<String> imagenes(List<com.ixlavex.Slider.Slide_Product> productos) {
		List<String> imagenes = new ArrayList<String>();
		for (com.ixlavex.Slider.Slide_Product p : productos) imagenes.add(p.getImageUrl());
		return imagenes;
	}

	@Test
	public void tipoDeRedWifiSegunElValor() throws Exception {
		Method forIntentValue = Class.forName("com.google.zxing.integration.android.NetworkType")
				.getDeclaredMethod("forIntentValue", String.class);
		// setAccessible lets the test call the method whatever its declared visibility.
		forIntentValue.setAccessible(true);
		// Both null and "nopass" map to NO_PASSWORD.
		assertEquals("NO_PASSWORD", forIntentValue.invoke(null, (Object) null).toString());
		assertEquals("NO_PASSWORD", forIntentValue.invoke(null, "nopass").toString());
		assertEquals("WPA", forIntentValue.invoke(null, "WPA").toString());
		assertEquals("WEP", forIntentValue.invoke(null, "WEP").toString());
		try {
			// Matching is case-sensitive, so lowercase "wpa" is rejected. Reflection wraps the
			// thrown IllegalArgumentException in an InvocationTargetException.
			forIntentValue.invoke(null, "wpa");
			fail("\"wpa\" no es un tipo");
		} catch (InvocationTargetException e) {
			assertTrue(e.getCause() instanceof IllegalArgumentException);
		}
	}

	/** Anfitrión de MyAlertDialogList: la app no tiene ninguno. */
	public static class Anfitrion extends FragmentActivity implements MyAlertDialogList.ItemSelectListener {
		/**
		 * -1 means no choice has reached the host yet.
		 */
		int elegida = -1;

		@Override
		public void onFinishEditDialog(int which) {
			elegida = which;
		}
	}

	@Test
	public void dialogoDeOpcionesEntregaLaElegidaAlAnfitrion() {
		Anfitrion anfitrion = Robolectric.buildActivity(Anfitrion.class).setup().get();
		new MyAlertDialogList().show(anfitrion.getSupportFragmentManager(), "opciones");
		// Runs the main looper so the shown dialog exists before it is fetched.
		ShadowLooper.idleMainLooper();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] {"Escanear código QR", "Ingresar código premiado"}, shadowOf(dialogo).getItems());
		shadowOf(dialogo).clickOnItem(1);
		// Clicking the second item hands index 1 to onFinishEditDialog.
		assertEquals(1, anfitrion.elegida);
	}
}
