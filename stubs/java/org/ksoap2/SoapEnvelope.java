/*
 * Stand-in for the kSOAP2 library (no registry here serves it): the SOAP 1.1 envelope that
 * HttpTransportSE sends and fills.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public int version;
	/** The request's body element, a SoapObject. */
	public Object bodyOut;
	/** The answer's body element as a SoapObject; null until an answer has been read. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
