/*
 * Stand-in for org.ksoap2.serialization.SoapObject of the ksoap2 SOAP client library: an element
 * with named properties, in order. A request is built with addProperty; an answer's element with
 * child elements reads back as one of these (name "anyType"), and so does an empty element, with
 * no properties, whose toString() is "anyType{}".
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	private final String namespace;
	private final String name;
	private final List<String> nombres = new ArrayList<String>();
	private final List<Object> valores = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		nombres.add(name);
		valores.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return valores.get(index);
	}

	public int getPropertyCount() {
		return valores.size();
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	String getPropertyName(int index) {
		return nombres.get(index);
	}

	// as ksoap2 prints it: anyType{campo0=x; campo1=anyType{}; }
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder(name + "{");
		for (int i = 0; i < valores.size(); i++) {
			buf.append(nombres.get(i)).append("=").append(valores.get(i)).append("; ");
		}
		buf.append("}");
		return buf.toString();
	}
}
