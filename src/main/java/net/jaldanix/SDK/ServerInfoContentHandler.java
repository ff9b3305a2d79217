/*
 * Acts as a SAX handler that turns a stream of server descriptions into ServerInfo entries on the
 * main object's list. Character data builds up in a buffer, and each end tag stores the trimmed
 * text into the matching field of one working record. The end of a UniMSG element copies that
 * record into a new entry, adds it and resets the record. SetParam must be called before parsing,
 * and startDocument creates the buffer.
 */
package net.jaldanix.SDK;

import android.util.Log;

import java.util.Arrays;

import net.jaldanix.eLookViewerForUE.ServerInfo;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class ServerInfoContentHandler implements ContentHandler {

	/**
	 * SAX may split one element's text across several characters calls, so the text is collected
	 * here until the end tag.
	 */
	private StringBuffer buf;
	/**
	 * Working record, filled one field per element and reset after each UniMSG.
	 */
	private ServerInfo m_Serverinfo;
	private libElvSDK m_pMain = null;
	
	/**
	 * Supplies the working record and the destination list; without it, endElement does nothing.
	 */
	public void SetParam(libElvSDK pMain)
	{
		m_Serverinfo = new ServerInfo();
		m_pMain = pMain;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		buf.append(ch, start, length);
	}

	public void endDocument() throws SAXException {
		
	}

	public void endElement(String uri, String localName, String fullName)
			throws SAXException {
		if(m_Serverinfo != null){
			String szValue = "";
			// Empty or whitespace-only text leaves the field as it was, so the value stays until
			// Reset; names are matched on the qualified name, case-sensitively.
			if(!buf.toString().trim().equals(""))
			{
				szValue = buf.toString().trim();// 得到节点中间的值
				if(fullName.equals("manufacturer"))
				{
					m_Serverinfo.Manufacturer = (szValue == null) ? "" : szValue;
				}else if(fullName.equals("ModelName"))
				{
					m_Serverinfo.ModelName = (szValue == null) ? "" : szValue;
				}else if(fullName.equals("ModelNumber"))
				{
					m_Serverinfo.ModelNumber = (szValue == null) ? "" : szValue;
				}else if(fullName.equals("ProductType"))
				{
					m_Serverinfo.ProductType = (szValue == null) ? "" : szValue;
				}else if(fullName.equals("IP"))
				{
					m_Serverinfo.IP = (szValue == null) ? "" : szValue;
				}else if(fullName.equals("Port"))
				{
					m_Serverinfo.Port = (szValue == null) ? "" : szValue;
				}else if(fullName.equals("MAC"))
				{
					m_Serverinfo.Mac = (szValue == null) ? "" : szValue;
				}else if(fullName.equals("Name"))
				{
					m_Serverinfo.Name = (szValue == null) ? "" : szValue;
				}else if(fullName.equals("Type"))
				{
					m_Serverinfo.Type = (szValue == null) ? "W" : szValue;
				}
			}
			// Cleared at every end tag, so the text of one element never carries into the next.
			buf.setLength(0);
			if(fullName.equals("UniMSG"))
    		{
    			// Fields are copied before Reset, so the added entry is not changed by the next
    			// message.
    			ServerInfo oSrvInfo = new ServerInfo();
    			oSrvInfo.Manufacturer = m_Serverinfo.Manufacturer;
    			oSrvInfo.ModelName = m_Serverinfo.ModelName;
    			oSrvInfo.ModelNumber = m_Serverinfo.ModelNumber;
    			oSrvInfo.ProductType = m_Serverinfo.ProductType;
    			oSrvInfo.IP = m_Serverinfo.IP;
    			oSrvInfo.Port = m_Serverinfo.Port;
    			oSrvInfo.Mac = m_Serverinfo.Mac;
    			oSrvInfo.Name = (m_Serverinfo.Name == null) ? "" : m_Serverinfo.Name;
    			oSrvInfo.Type = m_Serverinfo.Type;
    			m_Serverinfo.Reset();
    			if(oSrvInfo.Manufacturer != "" && oSrvInfo.IP != "" )
    			{
    				Log.d("", "ServerInfoArray add" );
    				m_pMain.m_ServerInfoArray.add(oSrvInfo);    				
    			}
    		}
			// Runs at every end tag and strips all null entries from the shared list.
			m_pMain.m_ServerInfoArray.removeAll(Arrays.asList((Object)null));
			Log.d("", "Common.m_ServerInfoArray size=" + m_pMain.m_ServerInfoArray.size() );
		}
	}

	public void endPrefixMapping(String prefix) throws SAXException {
		
	}

	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
		
	}

	public void processingInstruction(String target, String data)
			throws SAXException {
		
	}

	public void setDocumentLocator(Locator locator) {
		
	}

	public void skippedEntity(String name) throws SAXException {
		
	}

	public void startDocument() throws SAXException {
		buf = new StringBuffer();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		
	}

}
