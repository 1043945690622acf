/*
 * Stand-in for org.ksoap2.serialization.SoapPrimitive of the ksoap2 SOAP client library: an
 * answer's element that holds text; toString() gives the text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

	private final String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
