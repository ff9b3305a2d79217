/*
 * Stand-in for the kSOAP2 library: writes bodyOut as a SOAP 1.1 envelope and reads an answer's
 * body into bodyIn, each element with element children a SoapObject, each other one a String.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** Children of the body element take its namespace, as a .NET service expects. */
	public boolean dotNet;
	/** No xsi:type attributes; this stand-in never writes them. */
	public boolean implicitTypes;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** Without adornments no id or root attributes are written; this stand-in never writes them. */
	public void setAddAdornments(boolean addAdornments) {
	}

	public String write() {
		SoapObject body = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		xml.append('<').append(body.getName()).append(" xmlns=\"").append(escape(body.getNamespace())).append("\">");
		writeProperties(xml, body);
		xml.append("</").append(body.getName()).append("></v:Body></v:Envelope>");
		return xml.toString();
	}

	private void writeProperties(StringBuilder xml, SoapObject object) {
		for (PropertyInfo info : object.properties) {
			xml.append('<').append(info.name).append(dotNet ? ">" : " xmlns=\"\">");
			if (info.value instanceof SoapObject)
				writeProperties(xml, (SoapObject) info.value);
			else if (info.value != null)
				xml.append(escape(info.value.toString()));
			xml.append("</").append(info.name).append('>');
		}
	}

	/** Reads an answer; a SOAP Fault is thrown as an IOException, as kSOAP2 throws SoapFault. */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		Element body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
			body = firstElement(envelope);
			while (body != null && !"Body".equals(body.getLocalName()))
				body = nextElement(body);
		} catch (Exception e) {
			throw new XmlPullParserException(e.getMessage());
		}
		Element content = body == null ? null : firstElement(body);
		if (content == null)
			throw new XmlPullParserException("no SOAP body");
		if ("Fault".equals(content.getLocalName()))
			throw new IOException("SOAP Fault: " + content.getTextContent());
		bodyIn = read(content);
	}

	private static Object read(Element element) {
		Element child = firstElement(element);
		if (child == null)
			return element.getTextContent();
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (; child != null; child = nextElement(child))
			object.addProperty(child.getLocalName(), read(child));
		return object;
	}

	private static Element firstElement(Node parent) {
		Node node = parent.getFirstChild();
		return node == null || node instanceof Element ? (Element) node : nextElement(node);
	}

	private static Element nextElement(Node node) {
		do
			node = node.getNextSibling();
		while (node != null && !(node instanceof Element));
		return (Element) node;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
