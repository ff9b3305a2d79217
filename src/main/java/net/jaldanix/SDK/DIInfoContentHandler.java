package net.jaldanix.SDK;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns each Line element into a DI_entity appended to m_pMain.di_list, then
 * calls OnGetDIList, as DOInfoContentHandler does for DO. SetParam must run before parsing.
 */
public class DIInfoContentHandler extends DefaultHandler {
	private StringBuffer buf = new StringBuffer();
	private libElvSDK m_pMain = null;
	private String m_strName = null;
	private int m_nIndex = 0;

	public void SetParam(libElvSDK p) {
		m_pMain = p;
	}

	public void startElement(String uri, String localName, String fullName, Attributes atts) throws SAXException {
		buf.setLength(0);
	}

	public void characters(char ch[], int start, int length) throws SAXException {
		buf.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String fullName) throws SAXException {
		if (fullName.equals("DeviceName"))
			m_strName = buf.toString().trim();
		else if (fullName.equals("Line")) {
			DI_entity pDIInfo = new DI_entity();
			pDIInfo.m_iPos = m_nIndex++;
			pDIInfo.m_istrName = m_strName;
			m_pMain.di_list.add(pDIInfo);
			m_strName = null;
		}
		buf.setLength(0);
	}

	public void endDocument() throws SAXException {
		m_pMain.m_pCallBackFun.OnGetDIList();
	}
}
