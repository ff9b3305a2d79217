/*
 * SAX handler that turns a reply listing digital outputs into DO_entity records appended to the
 * main object's do_list. The text of each element is gathered in buf. When the element ends, that
 * text is stored into the scratch record m_DOInfo by tag name. Each closing Line copies the
 * scratch record into a new entry with the next position. SetParam must run before parsing, and
 * endDocument reports completion through OnGetDOList.
 */
package net.jaldanix.SDK;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class DOInfoContentHandler implements ContentHandler {
	//儲存xml內容用
	private StringBuffer buf;
	private libElvSDK m_pMain = null;
	private String m_szPort ="";
	/**
	 * Position given to the next Line; it is only set here, so a second document parsed with the
	 * same handler keeps counting from the last value.
	 */
	private int	   m_nIndex = 0;
	//DO_entity的類別，用以記錄每個通道資訊
	private DO_entity m_DOInfo;
	// 初始化所需參數
	public void SetParam(libElvSDK p) {
		m_DOInfo = new DO_entity();
		m_pMain = p;
	}
	 //先將所有data存在buf中
	 public void characters(char ch[], int start, int length)throws SAXException 
	 {
		 buf.append(ch, start, length);
	 }
	 //解析完成
	 public void endDocument() throws SAXException 
	 {
		 m_pMain.m_pCallBackFun.OnGetDOList();
	 }
	 		 
	 //解析到標籤結尾時，記錄此標籤的值
	 public void endElement(String namespaceURI, String localName, String fullName)throws SAXException 
	 {
		if(m_DOInfo == null)
			return;
		
		String szValue = "";
		String nullStr= "";
		// Blank or whitespace-only text leaves the scratch field unchanged, so a Line missing a
		// tag keeps the value from the previous Line.
		if(!buf.toString().trim().equals(nullStr))
	    {
			szValue = buf.toString().trim();
			szValue = (szValue == null)?"":szValue;
			if(fullName.equals("DeviceName"))
	    	{		    				    	
				m_DOInfo.m_ostrName = szValue;
	    	}
			else if(fullName.equals("DevicePort"))
			{
				m_szPort = szValue;
			}
			else if(fullName.equals("OID"))
			{
				m_DOInfo.m_ostrOID = szValue;
			}
			else if(fullName.equals("DeviceOID"))
			{
				m_DOInfo.m_ostrDeviceOID = szValue;
			}
			else if(fullName.equals("DeviceNode"))
			{
				m_DOInfo.m_ostrDeviceNode = szValue;
			}
			
	    }
		
		//清除buf
		buf.setLength(0);
	    //如果結尾標籤是Line，建立一筆DO資料並加入列表
		if(fullName.equals("Line"))
		{
			// A fresh copy is needed because m_DOInfo is reused for every Line; for three Lines
			// the entries get positions 0, 1 and 2.
			DO_entity pDOInfo = new DO_entity();
			pDOInfo.m_ostrName = m_DOInfo.m_ostrName;
			pDOInfo.m_ostrOID = m_DOInfo.m_ostrOID;
			pDOInfo.m_ostrDeviceOID = m_DOInfo.m_ostrDeviceOID;
			pDOInfo.m_ostrDeviceNode = m_DOInfo.m_ostrDeviceNode;
			pDOInfo.m_oPos = m_nIndex;
			
			m_pMain.do_list.add(pDOInfo);
			m_nIndex++;
		}
	 }
	 public void endPrefixMapping(String prefix) throws SAXException 
	 {
	 }
	 public void ignorableWhitespace(char[] ch, int start, int length)throws SAXException 
	 {
	 }
	 public void processingInstruction(String target, String data)throws SAXException 
	 {
	 }
	 public void setDocumentLocator(Locator locator) 
	 {
	 }
	 public void skippedEntity(String name) throws SAXException 
	 {
	 }
	 //解析開始
	 public void startDocument() throws SAXException 
	 {
		 //清除buf中資料
		 buf = new StringBuffer();
	 }
	 public void startElement(String namespaceURI, String localName,
	   String fullName, Attributes atts)throws SAXException 
	 {
	  
	 }
	 public void startPrefixMapping(String prefix, String uri)throws SAXException
	 {
	 }

}
