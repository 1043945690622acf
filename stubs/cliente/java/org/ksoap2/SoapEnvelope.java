/*
 * Stand-in for org.ksoap2.SoapEnvelope of the ksoap2 SOAP client library, which no registry
 * serves. Only the members the app calls: the SOAP 1.1 version constant, the outgoing and the
 * incoming body.
 */
package org.ksoap2;

public class SoapEnvelope {

	/** SOAP 1.1, the only version the app uses. */
	public static final int VER11 = 110;

	/** Namespace of the SOAP 1.1 envelope. */
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The request written to the body (a SoapObject). */
	public Object bodyOut;

	/** The parsed answer body: a SoapObject, or a SoapFault when the server answered one. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
