/*
 * Stand-in for the kSOAP2 library: a named value of a SoapObject, a String or a SoapObject.
 */
package org.ksoap2.serialization;

public class PropertyInfo {
	public String name;
	public Object value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
