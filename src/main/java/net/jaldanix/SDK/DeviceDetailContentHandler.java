/*
 * SAX handler that builds the main object's device list from an XML reply made of Line records.
 * Characters collect in buf, and each element's end stores its trimmed text into the scratch
 * m_CurDeviceInfo by tag name. A closing Line copies the scratch into a new DeviceDetailInfo,
 * resets the scratch and appends the copy while the list is below m_nDeviceSupport. SetParam must
 * be called first, and OnGetDeviceList fires once the whole document is parsed.
 */
package net.jaldanix.SDK;

import java.util.Arrays;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class DeviceDetailContentHandler implements ContentHandler{
	//儲存xml內容用
	private StringBuffer buf;
	//DeviceDetailInfo的類別，用以記錄每個通道資訊
	private DeviceDetailInfo m_CurDeviceInfo;
	private libElvSDK m_pMain = null;
	public void SetParam(libElvSDK p)
	{
		// A fresh scratch record starts with the empty field defaults, while reset later sets port
		// 80, channel 1, connect status 1 and dome type 100. So when a tag is missing, the first
		// Line and later Lines get different values.
		m_CurDeviceInfo = new DeviceDetailInfo();
		m_pMain = p;
	}
	
	public void setDocumentLocator(Locator locator) {
	}

	//解析開始時，建立buf
	public void  startDocument () throws SAXException
	{
		buf = new StringBuffer();
	}
	//解析結束
	public void  endDocument () throws SAXException
	{
		m_pMain.m_pCallBackFun.OnGetDeviceList();
		
	}

	
	public void  processingInstruction(String target, String instruction) throws SAXException
	{
	
	}
	public void  startPrefixMapping(String prefix, String uri)
	{

	}
	public void  endPrefixMapping(String prefix)
	{

	}
	public void  startElement(String namespaceURI,String localName,String fullName,
			Attributes attributes)  throws SAXException
	{
		 
	}
	//解析到標籤結尾時，記錄此標籤的值
	public void  endElement(String namespaceURI,String localName,String fullName)	 throws SAXException
	{
		if(m_CurDeviceInfo == null)
			return;
		
		String szValue = "";
		String nullStr= "";
		// Elements with blank text do not overwrite a field, and unknown tag names are ignored.
		if(!buf.toString().trim().equals(nullStr))
	    {
			szValue = buf.toString().trim();
			szValue = (szValue == null)?"":szValue;
			if(fullName.equals("DeviceID"))
	    	{		    				    	
				m_CurDeviceInfo.m_strDeviceID = szValue;
	    	}
			else if(fullName.equals("DeviceName"))
	    	{		    				    	
				m_CurDeviceInfo.szDeviceName = szValue;
	    	}
	    	else if(fullName.equals("Channel"))
	    	{		    				    	
	    		m_CurDeviceInfo.m_strChannelNo = szValue;
	    	}
	    	else if(fullName.equals("DeviceType"))
	    	{		    				    	
	    		m_CurDeviceInfo.m_strDeviceType = szValue;
	    	}
	    	else if(fullName.equals("ConnectStatus"))
	    	{		    				    	
	    		m_CurDeviceInfo.m_strConnectStatus = szValue ;
	    	}
	    	else if(fullName.equals("NetworkIP"))
	    	{		    				    	
	    		m_CurDeviceInfo.m_strDeviceIP = szValue;
	    	}
	    	else if(fullName.equals("NetworkPort"))
	    	{		    				    	
	    		m_CurDeviceInfo.m_strDevicePort = szValue ;	    				    		
	    	}
	    	else if(fullName.equals("DeviceAccount"))
	    	{		    				    	
	    		m_CurDeviceInfo.m_strDeviceUser = szValue ;
	    	}
	    	else if(fullName.equals("DevicePassword"))
	    	{		    				    	
	    		m_CurDeviceInfo.m_strDevicePass = szValue ;
	    	}
	    	else if(fullName.equals("DeviceLib"))
	    	{		    				    	
	    		m_CurDeviceInfo.m_strDeviceLib = szValue;
	    	}
	    	else if(fullName.equals("DomeType"))
	    	{		    				    	
	    		m_CurDeviceInfo.m_strDomeType = szValue;
	    	}
	    }
		
		//清除buf
		buf.setLength(0);
		
		 // Whatever the tag, removeAll below then strips every null entry from the list, because
		 // the one-element array holds a single null.
		 if(fullName.equals("Line"))
	     {			 
			   // Copying is required because the scratch object is reset right after; adding it
			   // directly would put one shared, cleared object into the list. m_strDeviceNode and
			   // m_strParentDeviceKey are not copied and keep their empty defaults.
			   DeviceDetailInfo Device= new DeviceDetailInfo();			
			   Device.m_strChannelNo = m_CurDeviceInfo.m_strChannelNo;
			   Device.m_strConnectStatus = m_CurDeviceInfo.m_strConnectStatus;
			   Device.m_strConnParam = m_CurDeviceInfo.m_strConnParam;
			   Device.szDeviceName = m_CurDeviceInfo.szDeviceName;
			   Device.m_strDeviceIP = m_CurDeviceInfo.m_strDeviceIP;
			   Device.m_strDeviceLib = m_CurDeviceInfo.m_strDeviceLib;
			   Device.m_strDevicePass = m_CurDeviceInfo.m_strDevicePass;
			   Device.m_strDevicePort = m_CurDeviceInfo.m_strDevicePort;
			   Device.m_strDeviceType = m_CurDeviceInfo.m_strDeviceType;
			   Device.m_strDeviceUser = m_CurDeviceInfo.m_strDeviceUser;
			   Device.m_strDeviceID = m_CurDeviceInfo.m_strDeviceID;
			   Device.m_strDomeType = m_CurDeviceInfo.m_strDomeType;
	           m_CurDeviceInfo.reset();
	           
	           // Entries beyond the cap are dropped: with m_nDeviceSupport at 4, a fifth Line is
	           // parsed but not added.
	           if(m_pMain.m_DeviceDetailArray.size() < m_pMain.m_nDeviceSupport )
	           {
	        	   m_pMain.m_DeviceDetailArray.add(Device);
	           }	           
	     }
		 //移除列表中的null項目
		 m_pMain.m_DeviceDetailArray.removeAll(Arrays.asList(new Object[1]));	
	}
	//解析到文件時，先將文件存入buf中
	public void  characters(char[] chars, int start, int length)  throws SAXException
	{
		 buf.append(chars, start, length);
	}
	public void  ignorableWhitespace(char[] chars, int start, int length) throws SAXException
	{
		 
	}
	public void  skippedEntity(String name) throws SAXException
	{

	}

}
