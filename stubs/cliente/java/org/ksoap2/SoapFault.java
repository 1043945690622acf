/*
 * Stand-in for org.ksoap2.SoapFault of the ksoap2 SOAP client library: the <soap:Fault> of an
 * answer, thrown as an IOException whose message is the fault's faultstring.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	public String faultcode;
	public String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}

	@Override
	public String getMessage() {
		return faultstring;
	}

	@Override
	public String toString() {
		return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
	}
}
