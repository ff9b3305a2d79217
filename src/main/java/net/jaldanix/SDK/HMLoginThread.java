package net.jaldanix.SDK;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HMLoginThread{
	private String tag = "HERMESPROXY";
	private Socket sock =null;
	private boolean isConnect =false;
	private String m_strLocalHost = "127.0.0.1";
	private int m_nPort ;
	private libElvSDK m_pMain = null;
	
	private OutputStream out = null;
	private InputStream in = null;
	
	public String g_strRecvMsg = "";
	
	public HMLoginThread(libElvSDK p)
	{
		m_pMain = p;
		// The port is parsed once here; a non-numeric g_strProxyListenPort throws
		// NumberFormatException from the constructor.
		m_nPort = Integer.parseInt(m_pMain.g_strProxyListenPort) ;
	}
	public int  LoginProxy() 
	{
		// ID, name and password are HTML-escaped so characters such as < or & do not break the
		// XML; the static port is inserted as is.
		String      	strSendMsg = "<UniMSG>" + 
                     			"<CmdType>4</CmdType>" +
                     			"<RoleID>" + TextUtils.htmlEncode(m_pMain.g_strHermesID) + "</RoleID>" +
                     			"<RoleName>"+ TextUtils.htmlEncode(m_pMain.g_strDeviceName) + "</RoleName>" +
                     			"<Pwd>" +  TextUtils.htmlEncode(m_pMain.g_strHermesPwd) + "</Pwd>" +
                     			"<StaticPort>"+ m_pMain.g_strStaticPort +"</StaticPort>" +
                     			"<LocalPort>0</LocalPort>" +
                     			"<LBInfo></LBInfo>" +
                     			"</UniMSG>";
		
		int     HMInit = -1;
		// Cleared first so a failed attempt does not leave an earlier reply in place.
		g_strRecvMsg = "";
		
		try                             
		{		    
		    sock = new Socket(m_strLocalHost, m_nPort);
		    out = sock.getOutputStream();
		    in = sock.getInputStream();
		    
		    byte[] buffer = new byte[4096];
		    String 	recvString ="";
		    int     len = 0;
		    
		    if (sock.isConnected())
		    {
		    	out.write(strSendMsg.getBytes());
		    	// Reads until the proxy closes the connection, so a reply sent in several
		    	// segments arrives whole.
		    	len = in.read(buffer, 0, buffer.length);
		    	while(len != -1)
		    	{
		    		byte[] tempdata = new byte[len];
		    		System.arraycopy(buffer, 0, tempdata, 0, len);
		    		recvString = new String(tempdata);
		    		
		    		Log.i("DATA",recvString);
		                    
		    		g_strRecvMsg+= recvString;
		    		//如果還有資料可以收就繼續收
		    		len = in.read(buffer);
		    	}
		    }
		    
		    sock.close();   
		    out.close();
		    in.close();
		
		    // Wrapping gives the reply a single root, so several top-level elements still parse:
		    // <Step>100</Step> becomes <Data><Step>100</Step></Data>.
		    g_strRecvMsg = "<Data>" + g_strRecvMsg + "</Data>";
		    Log.i(tag, g_strRecvMsg);
		    	
		    HMInit = RegisterStatus( g_strRecvMsg );    
		}
		catch (UnknownHostException e)
		{   
		    e.printStackTrace();
		}
		catch (IOException e)
		{
		    e.printStackTrace();
		}
		finally
		{
			try
			{
				// Closes the socket on every path, including after an exception thrown before the
				// normal close.
				if (sock != null)
					sock.close();
			}
			catch (IOException e)
			{
			}
		}
	
	       
		// Returns 0 when Step is 100 and -1 for any other step, a missing Step, a parse error or
		// a socket exception.
		return HMInit;
	}	
	
	private int RegisterStatus(String strRecvMsg) 
	{   	
	    
	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		try 
		{
			db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
		    is.setCharacterStream(new StringReader(strRecvMsg));
		    
		  //由 InputSrouce 物件來建立Document物件
		    Document doc = db.parse(is);
			// Only the first Step element in document order counts; an empty <Step/> has no child
			// and gives -1.
			Element  el = (Element) doc.getElementsByTagName("Step").item(0);
			if( el == null || el.getFirstChild() == null )
				return -1;
		    String  szStep = el.getFirstChild().getNodeValue();
		    
		    // Steps 101 and 102 differ only in the log line; any other value falls through to the
		    // final -1.
		    if 	( szStep.compareTo( "100" ) == 0 )  //Direct HermesInit OK
		    {
				Log.d(tag, "Direct HermesInit OK");
				return 0;
		    }
		    else if( szStep.compareTo( "101" ) == 0 )  //Direct HermesInit Failed
		    {
				Log.d(tag, " Direct HermesInit Failed");
				return -1;
		    }
		    else if( szStep.compareTo( "102" ) == 0 )   //Direct Connect try to re-initialization
		    {
				Log.d(tag, "Direct Connect try to re-initialization");
				return -1;
		    }
			
		} 
		catch (ParserConfigurationException e) 
		{
			Log.e("Error: ", e.getMessage());
			return -1;
		} 
		catch (SAXException e) 
		{
			Log.e("Error: ", e.getMessage());
			return -1;
		} 
		catch (IOException e) 
		{
			Log.e("Error: ", e.getMessage());
			return -1;
		}
		return -1;
	}  	

}
