/*
 * SAX handler that collects element text into a working ServerInfo. At each closing UniMSG
 * element, it copies that record into a new ServerInfo and appends it to Common.m_ServerInfoArray,
 * but only when the manufacturer and IP were filled. Text gathers in buf through characters, and
 * endElement consumes buf and clears it after every end tag. SetParam must be called before
 * parsing; otherwise m_Serverinfo stays null and endElement does nothing.
 */
package net.jaldanix.eLookViewerForUE;

import android.util.Log;

import java.util.Arrays;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class ServerInfoContentHandler implements ContentHandler {

 
 private ServerInfo m_Serverinfo;
 /**
  * Created in startDocument, so characters and endElement depend on the document having started.
  */
 private StringBuffer buf;

 public void SetParam()
 {
	 m_Serverinfo = new ServerInfo();
 }
  
public void startDocument() throws SAXException {
  buf = new StringBuffer();
}

public void endDocument() throws SAXException {

}

public void startElement(String uri, String localName, String qName,
    Attributes atts) throws SAXException {

}

/**
 * Each field takes the trimmed text seen since the previous end tag. qName is matched
 * case-sensitively, for example lowercase manufacturer but uppercase MAC, and an element holding
 * only whitespace leaves its field unchanged.
 */
public void endElement(String uri, String localName, String qName)
    throws SAXException {
	
	if(m_Serverinfo != null)
	{
		if(buf.toString().trim().equals( "" ) == false)
		{
			String szValue = buf.toString().trim();
			if(qName.equals("manufacturer"))
			{
				m_Serverinfo.Manufacturer = szValue != null?szValue:"";
			}
			else if(qName.equals("ModelName"))
			{
				m_Serverinfo.ModelName = szValue != null?szValue:"";
			}
			else if(qName.equals("ModelNumber"))
			{
				m_Serverinfo.ModelNumber = szValue != null?szValue:"";
			}
			else if(qName.equals("ProductType"))
			{
				m_Serverinfo.ProductType = szValue != null?szValue:"";
			}
			else if(qName.equals("IP"))
			{
				m_Serverinfo.IP = szValue != null?szValue:"";
			}
			else if(qName.equals("Port"))
			{
				m_Serverinfo.Port = szValue != null?szValue:"";
			}
			else if(qName.equals("MAC"))
			{
				m_Serverinfo.Mac = szValue != null?szValue:"";
			}
			else if(qName.equals("Name"))
			{
				m_Serverinfo.Name = szValue != null?szValue:"";
			}
			else if(qName.equals("Type"))
			{
				m_Serverinfo.Type = szValue != null?szValue:"W";
			}	
		}	
		buf.setLength( 0 );
		if(qName.equals("UniMSG"))
		{
			ServerInfo oSrvInfo = new ServerInfo();
			oSrvInfo.Manufacturer = m_Serverinfo.Manufacturer;	
			oSrvInfo.ModelName = m_Serverinfo.ModelName;
			oSrvInfo.ModelNumber = m_Serverinfo.ModelNumber;
			oSrvInfo.ProductType = m_Serverinfo.ProductType;
			oSrvInfo.IP = m_Serverinfo.IP;
			oSrvInfo.Port = m_Serverinfo.Port;
			oSrvInfo.Mac = m_Serverinfo.Mac;
			oSrvInfo.Name = m_Serverinfo.Name != null?m_Serverinfo.Name:"";
			oSrvInfo.Type = m_Serverinfo.Type;
			// Clears the working record so values from one UniMSG do not carry into the next.
			m_Serverinfo.Reset();
			// A record is kept only when both manufacturer and IP were filled during this message.
			if((oSrvInfo.Manufacturer != "")&&(oSrvInfo.IP != ""))
			{
				Log.d("", "ServerInfoArray add");
				Common.m_ServerInfoArray.add(oSrvInfo);
			}
		}
		// Strips any null entries from the shared list after every end tag handled.
		Common.m_ServerInfoArray.removeAll(Arrays.asList(new Object[] { null }));
		Log.d("", "Common.m_ServerInfoArray size=" + Common.m_ServerInfoArray.size());
	}
}

public void characters(char[] ch, int start, int length)
    throws SAXException {
   buf.append(ch, start, length);
}


public void setDocumentLocator(Locator locator) {

}
public void endPrefixMapping(String prefix) throws SAXException {

}

public void ignorableWhitespace(char[] ch, int start, int length)
    throws SAXException {

}

public void processingInstruction(String target, String data)
    throws SAXException {

}

public void skippedEntity(String name) throws SAXException {

}

public void startPrefixMapping(String prefix, String uri)
    throws SAXException {

}

}
