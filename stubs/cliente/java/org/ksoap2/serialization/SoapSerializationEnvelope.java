/*
 * Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope of the ksoap2 SOAP client
 * library, which no registry serves. It writes the SOAP 1.1 request for the SoapObject set with
 * setOutputSoapObject and reads the answer into SoapObjects:
 *  - an element with child elements -> SoapObject("anyType") with one property per child;
 *  - an element with text -> SoapPrimitive (toString = the text);
 *  - an empty element -> SoapObject with no properties (toString "anyType{}");
 *  - <soap:Fault> -> SoapFault, thrown by getResponse().
 * getResponse() gives the first child of the answer's body element (the MetodoResult).
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** .NET services: the parameters go in the method's namespace. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		if (bodyIn == null || ((SoapObject) bodyIn).getPropertyCount() == 0) {
			return null;
		}
		return ((SoapObject) bodyIn).getProperty(0);
	}

	// ---- used by HttpTransportSE ----

	/** The request document for bodyOut, UTF-8. */
	public byte[] writeRequest() {
		SoapObject metodo = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ")
		   .append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"").append(ENV).append("\">");
		xml.append("<soap:Body>");
		xml.append("<").append(metodo.getName()).append(" xmlns=\"").append(escapar(metodo.getNamespace())).append("\">");
		for (int i = 0; i < metodo.getPropertyCount(); i++) {
			String nombre = metodo.getPropertyName(i);
			Object valor = metodo.getProperty(i);
			xml.append("<").append(nombre).append(">");
			if (valor != null) {
				xml.append(escapar(valor.toString()));
			}
			xml.append("</").append(nombre).append(">");
		}
		xml.append("</").append(metodo.getName()).append(">");
		xml.append("</soap:Body></soap:Envelope>");
		return xml.toString().getBytes(Charset.forName("UTF-8"));
	}

	/** Reads the answer document into bodyIn. */
	public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
		Document doc;
		try {
			DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
			fabrica.setNamespaceAware(true);
			DocumentBuilder builder = fabrica.newDocumentBuilder();
			doc = builder.parse(in);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new XmlPullParserException(e.getMessage());
		}
		Element body = null;
		for (Element e : hijos(doc.getDocumentElement())) {
			if ("Body".equals(e.getLocalName())) {
				body = e;
			}
		}
		if (body == null || hijos(body).isEmpty()) {
			throw new XmlPullParserException("SOAP answer without Body");
		}
		Element respuesta = hijos(body).get(0);
		if ("Fault".equals(respuesta.getLocalName()) && ENV.equals(respuesta.getNamespaceURI())) {
			String faultcode = null;
			String faultstring = null;
			for (Element e : hijos(respuesta)) {
				if ("faultcode".equals(e.getLocalName())) {
					faultcode = e.getTextContent();
				} else if ("faultstring".equals(e.getLocalName())) {
					faultstring = e.getTextContent();
				}
			}
			bodyIn = new SoapFault(faultcode, faultstring);
			return;
		}
		// the body element (MetodoResponse) always reads as a SoapObject
		SoapObject resultado = new SoapObject(respuesta.getNamespaceURI(), respuesta.getLocalName());
		for (Element e : hijos(respuesta)) {
			resultado.addProperty(e.getLocalName(), leer(e));
		}
		bodyIn = resultado;
	}

	private static Object leer(Element elemento) {
		List<Element> hijos = hijos(elemento);
		if (hijos.isEmpty()) {
			String texto = elemento.getTextContent();
			// an empty element (only blanks counts as empty) reads as anyType{}
			if (texto.trim().length() > 0) {
				return new SoapPrimitive(elemento.getNamespaceURI(), elemento.getLocalName(), texto);
			}
		}
		SoapObject objeto = new SoapObject(elemento.getNamespaceURI(), "anyType");
		for (Element hijo : hijos) {
			objeto.addProperty(hijo.getLocalName(), leer(hijo));
		}
		return objeto;
	}

	private static List<Element> hijos(Element padre) {
		List<Element> lista = new ArrayList<Element>();
		NodeList nodos = padre.getChildNodes();
		for (int i = 0; i < nodos.getLength(); i++) {
			if (nodos.item(i).getNodeType() == Node.ELEMENT_NODE) {
				lista.add((Element) nodos.item(i));
			}
		}
		return lista;
	}

	private static String escapar(String texto) {
		StringBuilder sb = new StringBuilder(texto.length());
		for (int i = 0; i < texto.length(); i++) {
			char c = texto.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\r': sb.append("&#13;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
