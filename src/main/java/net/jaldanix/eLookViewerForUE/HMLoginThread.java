/*
 * Performs a one-shot login handshake with a local proxy over TCP on 127.0.0.1. LoginProxy builds
 * an XML command from credentials held in MainActivity and writes it. It then reads until the
 * proxy closes the socket, wraps the reply in a Data root and hands it to RegisterStatus, which
 * maps the first Step value to 0 or -1. The raw reply stays in g_strRecvMsg after each call.
 */
package net.jaldanix.eLookViewerForUE;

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
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HMLoginThread {
	
	private String tag = "HERMESPROXY";
	private Socket sock = null;
	private boolean isConnect = false;   
	private String m_strLocalHost = "127.0.0.1";
	private int m_nPort;
	private OutputStream out = null;
	private InputStream in = null;
    
	/**
	 * After a normal LoginProxy run this holds the whole reply wrapped in <Data>; if reading
	 * threw, it holds only the unwrapped text received so far.
	 */
	public  String g_strRecvMsg = "";

    //constructor
    public HMLoginThread(){
        
       // Throws NumberFormatException if the port string is not a decimal integer, so construction
       // fails before any connection is attempted.
       m_nPort = Integer.parseInt(MainActivity.g_strProxyListenPort);
    }
    
    /**
     * Sends a login message (CmdType 4) to the local proxy and reads its XML reply. Returns 0 or
     * -1 as decided by RegisterStatus, and -1 when the proxy can't be reached.
     */
    public int LoginProxy() {
    	
    	String strSendMsg = "<UniMSG><CmdType>4</CmdType><RoleID>"; 
    	// The role ID, device name and password are HTML-escaped so that characters such as < or &
    	// cannot break the XML; the static port is inserted unescaped.
    	strSendMsg += TextUtils.htmlEncode(MainActivity.g_strHermesID) + "</RoleID><RoleName>" + TextUtils.htmlEncode(MainActivity.g_strDeviceName) + "</RoleName><Pwd>";
    	strSendMsg += TextUtils.htmlEncode(MainActivity.g_strHermesPwd) + "</Pwd><StaticPort>" + MainActivity.g_strStaticPort + "</StaticPort><LocalPort>0</LocalPort><LBInfo></LBInfo></UniMSG>";
    	int HMInit = -1;
    	// Cleared so that text from an earlier call is not prepended to this reply.
    	g_strRecvMsg = "";
    	
    	/*socket encapsulation*/
    	try {
			sock = new Socket(m_strLocalHost, m_nPort);
			out = sock.getOutputStream();
			in = sock.getInputStream();
			if (sock.isConnected())
			{
				/*socket sends the data to remote*/
				out.write(strSendMsg.getBytes());

				/*socket receive the data from remote*/
				byte[] buffer = new byte[4096];
				// Reads until the proxy closes the connection, so a reply sent in several
				// segments arrives whole.
				int temp = in.read(buffer, 0, 4096);
				while(temp != -1){
					byte [] tempdata = new byte [temp];
					// Copies only the temp bytes just read, so leftover bytes from a longer
					// earlier read are never decoded.
					System.arraycopy(buffer, 0, tempdata, 0, temp);
					String recvString = new String(tempdata);
					Log.i("DATA",recvString);
					g_strRecvMsg += recvString;
					temp = in.read(buffer,0,4096);
				}
			}
			sock.close();
			out.close();
			in.close();

			// Wrapping gives the parser a single root even when the proxy sends several top-level
			// elements; for example, <Step>100</Step><Info/> becomes one document.
			g_strRecvMsg = "<Data>" + g_strRecvMsg + "</Data>";
			Log.i(tag, g_strRecvMsg);
			Common.appendLog("Hermes INIT : " + g_strRecvMsg);
			
			HMInit = RegisterStatus(g_strRecvMsg);
			
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the socket again when an exception skipped the close above; closing an
			// already closed socket has no effect.
			try {
				if (sock != null)
					sock.close();
			} catch (IOException e) {
			}
		}
        
        // Stays -1 if connecting, writing or reading threw an exception.
        return HMInit;
     
    }

    /**
     * Returns 0 only when the first <Step> reads "100". "101", "102", any other value, a missing or
     * empty Step and parse errors all give -1.
     */
    private int RegisterStatus(String strRecvMsg) {
    	
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
	        InputSource is = new InputSource();
	        is.setCharacterStream(new StringReader(strRecvMsg));
	        Document doc = db.parse(is);
	        // Searches the whole tree, so a Step element nested at any depth counts, and only the
	        // first one is read.
	        NodeList nodes = doc.getElementsByTagName("Step");
	        Element el = (Element)nodes.item(0);
	        if (el == null || el.getFirstChild() == null)
	        	return -1;
	        // Takes the first child's node value; for <Step>100</Step> that is the text "100".
	        String  szStep = el.getFirstChild().getNodeValue();

	        if( szStep.compareTo("100") == 0 )
			{
	        	Log.d(tag, "Direct HermesInit OK");
	        	return 0;
			}   		
	        else if( szStep.compareTo("101") == 0 )
			{
			   Log.d(tag, " Direct HermesInit Failed");
			   return -1;	
			}
			else if( szStep.compareTo("102") == 0 )
			{
			   Log.d(tag, "Direct Connect try to re-initialization");
			   return -1;
			}  
		} 
		catch (ParserConfigurationException  e) {
            Log.e("Error: ", e.getMessage());
        }
        catch (SAXException  e) {
            Log.e("Error: ", e.getMessage());
        } 
        catch (IOException  e) {
            Log.e("Error: ", e.getMessage());
        }
		return -1;
     	
 
	}
}
