/*
 * Stand-in for org.ksoap2.transport.HttpTransportSE of the ksoap2 SOAP client library, which no
 * registry serves: POSTs the envelope's SOAP 1.1 request to the service URL with
 * HttpURLConnection (Content-Type text/xml; charset=utf-8, header SOAPAction) and parses the
 * answer into the envelope (bodyIn). A fault (HTTP 500 with <soap:Fault>) is left in bodyIn
 * and thrown by envelope.getResponse(), as ksoap2 does.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

	private static final int ESPERA = 20000;

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope sobre = (SoapSerializationEnvelope) envelope;
		byte[] peticion = sobre.writeRequest();

		HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
		try {
			conexion.setConnectTimeout(ESPERA);
			conexion.setReadTimeout(ESPERA);
			conexion.setDoOutput(true);
			conexion.setRequestMethod("POST");
			conexion.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conexion.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			conexion.setFixedLengthStreamingMode(peticion.length);

			OutputStream salida = conexion.getOutputStream();
			salida.write(peticion);
			salida.close();

			int estado = conexion.getResponseCode();
			InputStream entrada;
			if (estado == HttpURLConnection.HTTP_OK || estado == HttpURLConnection.HTTP_ACCEPTED) {
				entrada = conexion.getInputStream();
			} else if (estado == HttpURLConnection.HTTP_INTERNAL_ERROR && conexion.getErrorStream() != null) {
				// the fault comes with HTTP 500
				entrada = conexion.getErrorStream();
			} else {
				throw new IOException("HTTP request failed, HTTP status: " + estado);
			}
			try {
				sobre.parseResponse(entrada);
			} finally {
				entrada.close();
			}
		} finally {
			conexion.disconnect();
		}
	}
}
