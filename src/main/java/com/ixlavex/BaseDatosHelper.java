package com.ixlavex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.webkit.WebView;

import com.ixlavex.Slider.Slide_CheckNetworkConnection;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Acceso a los servicios web de la app: el de LR (WS_IxlaVex) y el de la tienda (WS_App), los dos
 * SOAP 1.1 en el servidor cuya dirección guarda SettingsHelper.getIP, y el de pagos (JSON).
 * Las llamadas son bloqueantes: se hacen desde los doInBackground de las tareas.
 */
public class BaseDatosHelper {

	private static final String NAMESPACE = "http://tempuri.org/";

	// ancho en pixeles para el que están hechos los banners de los WebView
	private static final int ANCHO_BANNER = 1080;

	private final Context contexto;

	// Solo guarda el contexto: varias pantallas crean el helper antes de tener su contexto base
	public BaseDatosHelper(Context context) {
		contexto = context;
	}

	private String URL_LR() {
		return "http://" + SettingsHelper.getIP(contexto) + "/WS_IxlaVex/Service.asmx";
	}

	private String URL_Tienda() {
		return "http://" + SettingsHelper.getIP(contexto) + "/WS_App/Service.asmx";
	}

	// Llama al metodo SOAP y devuelve el MetodoResult (SoapObject con filas o SoapPrimitive con texto)
	private Object LLAMAR_SWeb(String url, SoapObject request) throws Exception {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE transporte = new HttpTransportSE(url);
		transporte.call(NAMESPACE + request.getName(), envelope);

		return envelope.getResponse();
	}

	// El mensaje del error, nunca vacío (GloERROR vacío quiere decir que todo salió bien)
	private static String MensajeError(Exception e) {
		if (e.getMessage() == null || e.getMessage().length() == 0) {
			return e.toString();
		}
		return e.getMessage();
	}

	private SoapObject EJECUTAR_COMANDO(String url, String sql, int tipo, String metodo) {
		SoapObject request = new SoapObject(NAMESPACE, metodo);
		request.addProperty("sql", sql);
		request.addProperty("tipo", String.valueOf(tipo));
		try {
			SoapObject resultado = (SoapObject) LLAMAR_SWeb(url, request);
			SettingsHelper.saveGloERROR(contexto, "");
			return resultado;
		} catch (Exception e) {
			SettingsHelper.saveGloERROR(contexto, MensajeError(e));
			return null;
		}
	}

	// tipo 1: consulta (una fila por propiedad, campo0..campo8); tipo 2: comando
	public SoapObject EJECUTAR_COMANDO_SWeb_LR(String sql, int tipo, String metodo) {
		return EJECUTAR_COMANDO(URL_LR(), sql, tipo, metodo);
	}

	public SoapObject EJECUTAR_COMANDO_SWeb(String sql, int tipo, String metodo) {
		return EJECUTAR_COMANDO(URL_Tienda(), sql, tipo, metodo);
	}

	// Manda el JSON al servicio de LR; devuelve el JSON de respuesta, "" si falla
	public String CONECTAR_SWeb_Json(String json, String metodo) {
		SoapObject request = new SoapObject(NAMESPACE, metodo);
		request.addProperty("json", json);
		try {
			Object resultado = LLAMAR_SWeb(URL_LR(), request);
			return (resultado == null) ? "" : resultado.toString();
		} catch (Exception e) {
			return "";
		}
	}

	// "Correo enviado!" cuando se envió; si no, el mensaje del error
	public String EnviarCorreo(String email, String dato, String tipo, String metodo) {
		SoapObject request = new SoapObject(NAMESPACE, metodo);
		request.addProperty("email", email);
		request.addProperty("dato", dato);
		request.addProperty("tipo", tipo);
		try {
			Object resultado = LLAMAR_SWeb(URL_LR(), request);
			return (resultado == null) ? "" : resultado.toString();
		} catch (Exception e) {
			return MensajeError(e);
		}
	}

	// Guarda las lineas del carrito ("codigo·cantidad·categoria") del pedido, separadas por "|"
	public void GUARDAR_DETALLE_SWeb_LR(ArrayList<String> carrito, String idPedido, String metodo) {
		StringBuilder detalle = new StringBuilder();
		for (int i = 0; i < carrito.size(); i++) {
			if (i > 0) {
				detalle.append("|");
			}
			detalle.append(carrito.get(i));
		}
		SoapObject request = new SoapObject(NAMESPACE, metodo);
		request.addProperty("idPedido", idPedido);
		request.addProperty("detalle", detalle.toString());
		try {
			LLAMAR_SWeb(URL_LR(), request);
			SettingsHelper.saveGloERROR(contexto, "");
		} catch (Exception e) {
			SettingsHelper.saveGloERROR(contexto, MensajeError(e));
		}
	}

	// Siguiente número de pedido; null si falla
	public String BUSCAR_CONSECUTIVO() {
		SoapObject request = new SoapObject(NAMESPACE, "BUSCAR_CONSECUTIVO");
		try {
			Object resultado = LLAMAR_SWeb(URL_LR(), request);
			return (resultado == null) ? null : resultado.toString();
		} catch (Exception e) {
			return null;
		}
	}

	// POST del JSON al servicio de pagos; devuelve el cuerpo de la respuesta, "" si falla
	public String Buscar_IdVisaNet(String json, String url) {
		HttpURLConnection conexion = null;
		try {
			byte[] datos = json.getBytes("UTF-8");
			conexion = (HttpURLConnection) new URL(url).openConnection();
			conexion.setConnectTimeout(20000);
			conexion.setReadTimeout(20000);
			conexion.setDoOutput(true);
			conexion.setRequestMethod("POST");
			conexion.setRequestProperty("Content-Type", "application/json");
			conexion.setFixedLengthStreamingMode(datos.length);

			OutputStream salida = conexion.getOutputStream();
			salida.write(datos);
			salida.close();

			if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream entrada = conexion.getInputStream();
			ByteArrayOutputStream respuesta = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int leidos;
			while ((leidos = entrada.read(buffer)) != -1) {
				respuesta.write(buffer, 0, leidos);
			}
			entrada.close();
			return respuesta.toString("UTF-8");
		} catch (Exception e) {
			return "";
		} finally {
			if (conexion != null) {
				conexion.disconnect();
			}
		}
	}

	// Pago por el servicio de LR; devuelve la respuesta (null y GloERROR con el error si falla)
	public SoapObject ENVIAR_PAGO(String pedido, String ip, String nombre, String apellido, String email, String usuario,
			String tarjeta, String cvv, String ano, String mes, String monto, String moneda, String telefono,
			String tienda, String ciudad) {
		SoapObject request = new SoapObject(NAMESPACE, "ENVIAR_PAGO");
		request.addProperty("pedido", pedido);
		request.addProperty("ip", ip);
		request.addProperty("nombre", nombre);
		request.addProperty("apellido", apellido);
		request.addProperty("email", email);
		request.addProperty("usuario", usuario);
		request.addProperty("tarjeta", tarjeta);
		request.addProperty("cvv", cvv);
		request.addProperty("ano", ano);
		request.addProperty("mes", mes);
		request.addProperty("monto", monto);
		request.addProperty("moneda", moneda);
		request.addProperty("telefono", telefono);
		request.addProperty("tienda", tienda);
		request.addProperty("ciudad", ciudad);
		try {
			SoapObject resultado = (SoapObject) LLAMAR_SWeb(URL_LR(), request);
			SettingsHelper.saveGloERROR(contexto, "");
			return resultado;
		} catch (Exception e) {
			SettingsHelper.saveGloERROR(contexto, MensajeError(e));
			return null;
		}
	}

	public static boolean isConnected(Context context) {
		return Slide_CheckNetworkConnection.isConnectionAvailable(context);
	}

	// solo digitos
	public static boolean isNumeric(String cadena) {
		return cadena != null && cadena.matches("[0-9]+");
	}

	public boolean validateEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	// texto antes del primer "·"
	public String CodigoCombo(String Cadena) {
		return SettingsHelper.CodigoCombo(Cadena);
	}

	// texto despues del primer "·"
	public String DescripcionCombo(String Cadena) {
		return SettingsHelper.DescripcionCombo(Cadena);
	}

	// número de lineas del carrito, "" si está vacío
	public String CantCarrito() {
		int cantidad = SettingsHelper.getListaProductosCarrito(contexto).size();
		return (cantidad == 0) ? "" : String.valueOf(cantidad);
	}

	// escala inicial de los WebView para que el banner ocupe el ancho de la pantalla
	public int getScale(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels * 100 / ANCHO_BANNER;
	}

	public void setWebviewTransparency(boolean isTransparent, WebView webView) {
		int colorWeb;

		if (isTransparent)
			colorWeb = Color.TRANSPARENT;
		else
			colorWeb = Color.WHITE;

		webView.setBackgroundColor(colorWeb);
	}

	public AlertDialog showAlertDialog(final Activity activity, String message, final boolean finish) {
		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

		// Setting Dialog Message
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (finish) {
					activity.finish();
				}
			}
		});

		// Showing Alert Message
		alertDialog.show();
		return alertDialog;
	}
}
