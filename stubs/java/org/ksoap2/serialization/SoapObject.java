/*
 * Stand-in for the kSOAP2 library: an XML element of a SOAP body with its child properties.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	private String namespace;
	private String name;
	List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(PropertyInfo propertyInfo) {
		properties.add(propertyInfo);
		return this;
	}

	public SoapObject addProperty(String name, Object value) {
		PropertyInfo info = new PropertyInfo();
		info.setName(name);
		info.setValue(value);
		return addProperty(info);
	}

	/** The first property of that name; a RuntimeException where there is none, as in kSOAP2. */
	public Object getProperty(String name) {
		for (PropertyInfo info : properties)
			if (info.name.equals(name))
				return info.value;
		throw new RuntimeException("illegal property: " + name);
	}
}
