/*
 * Discovers servers on the host's local IPv4 /24 subnet over UDP on port 9300, either by probing
 * each address in turn (SearchServer) or by broadcasting to x.x.x.255 (UDP_ServerSearch). Both
 * send the same XML DISCOVERY request carrying m_strSearchCode and keep each reply that is a
 * complete UniMSG element. They wrap the kept replies in a Data element in m_strRet and feed the
 * result to a SAX parse driven by ServerInfoContentHandler. InitServerSearch must run first,
 * because both searches read m_pMain's encoding and report to its log. The socket is kept in a
 * field so stopSearching can close it from another thread.
 */
package net.jaldanix.SDK;

import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ServerSearch {
	private DatagramSocket sock = null;
	private DatagramPacket m_DataPack = null;
	private DatagramPacket recvPacket = null;
	private InetAddress address;
	private byte[] data;
	private byte[] recvData;
	/**
	 * Used as both the local bind port and the destination port. If another socket already holds
	 * it, the DatagramSocket constructor throws a SocketException, which only gets logged.
	 */
	private int m_nPort = 9300;
	/**
	 * Applies to each receive call. In the sweep, 253 silent addresses cost about 253 seconds. In
	 * the broadcast search, 4 sends times 3 receives cost at most about 12 seconds.
	 */
	private int m_nTimeout = 1 * 1000;
	/**
	 * Sent as the ProductType value in the DISCOVERY request.
	 */
	public String m_strSearchCode = "30";
	/**
	 * Accumulates the replies of the current search and is reset to the opening tag at the start
	 * of each one.
	 */
	private String m_strRet = "<Data>";
	private String tag = "SERVERSEARCH";

	@SuppressWarnings("unused")
	private int m_nFound = 0;
	/**
	 * Null until InitServerSearch runs. Both searches dereference it when decoding replies and
	 * when logging.
	 */
	private libElvSDK m_pMain = null;

	public void InitServerSearch(libElvSDK pMain) {
		m_pMain = pMain;
	}

	/** Sends a discovery request to every other address of the host's /24 subnet, one by one. */
	public void SearchServer(InetAddress addressBroad, String strHostIP) {
		m_strRet = "<Data>";
		String szSendMSG = "<UniMSG><MsgType>DISCOVERY</MsgType><ProductType>" + m_strSearchCode
				+ "</ProductType></UniMSG>";

		boolean isReceiveData = false;
		try {
			sock = new DatagramSocket(m_nPort);
			sock.setBroadcast(true);
			sock.setSoTimeout(m_nTimeout);

			String[] ip4 = strHostIP.split("\\.");
			String temp = ip4[0] + "." + ip4[1] + "." + ip4[2] + ".";
			Log.i("", "strHostIP=" + strHostIP + "temp=" + temp);

			// Covers hosts 1 to 254 and skips the host's own address, so the sweep sends 253
			// probes.
			for (int i = 1; i < 255; i++) {
				String ipAddress = temp + String.valueOf(i);
				Log.i("", "ipAddress=" + ipAddress);
				String strtempMsg = "";
				if (strHostIP.compareTo(ipAddress) == 0)
					continue;

				address = InetAddress.getByName(ipAddress);
				Log.i("", "address=" + address);
				m_DataPack = new DatagramPacket(szSendMSG.getBytes(),
						szSendMSG.getBytes().length, address, m_nPort);
				sock.send(m_DataPack);

				data = new byte[1024];
				recvPacket = new DatagramPacket(data, data.length);
				try { // receive data from client
					// Takes whichever datagram arrives next on the port. A late answer to an
					// earlier probe is therefore credited to the current iteration.
					sock.receive(recvPacket);

					// getData returns the whole 1024-byte buffer, not just the received length.
					// The unused tail stays zero, and a reply longer than 1024 bytes is cut off.
					recvData = recvPacket.getData();

					// convert the received data to a UTF-8 string
					byte[] fullByte = new String(recvData,
							m_pMain.m_strEncodetype).getBytes("UTF-8");
					// Removing NUL characters strips the zero padding left in the buffer. The
					// bytes are decoded with the platform default charset.
					strtempMsg = new String(fullByte).replace("\0", "");

					isReceiveData = true;
				} catch (SocketTimeoutException e) {
					// timeout exception.
					isReceiveData = false;
					Log.d(tag, "Socket receive time out :" + e.getMessage());
				} finally {
					// This block also runs after a timeout, when isReceiveData is false. Other
					// IOExceptions skip it and jump to the outer catch, ending the sweep.
					if (isReceiveData) {
						Log.d("SERVERSEARCH", strtempMsg);
						if (strtempMsg.startsWith("<UniMSG>")
								&& strtempMsg.endsWith("</UniMSG>")) {
							m_strRet += strtempMsg;
							Log.d(tag, "Received : " + m_strRet);
						}
						// Counts every datagram received, including ones rejected by the UniMSG
						// check.
						m_nFound++;
						data = null;
						recvData = null;
						recvPacket = null;
					}
				}
			}
		} catch (SocketException e) {
			m_pMain.appendLog(e.getMessage());
			Log.e(tag, "SocketException :" + e.getMessage());
		} catch (UnknownHostException e) {
			m_pMain.appendLog(e.getMessage());
			Log.e(tag, "UnknownHostException :" + e.getMessage());
		} catch (IOException e) {
			m_pMain.appendLog(e.getMessage());
			Log.e(tag, "IOException :" + e.getMessage());
		} finally {
			// The closing tag is appended even after a failure. One reply therefore yields
			// "<Data><UniMSG>...</UniMSG></Data>", and no reply yields "<Data></Data>".
			m_strRet += "</Data>";
			m_pMain.appendLog("\nReceived : " + m_strRet);
			if (sock != null) {
				sock.close();
				// Nulling the field makes a later stopSearching call do nothing, instead of
				// closing a finished socket again.
				sock = null;
			}
			data = null;
			m_DataPack = null;
			Log.d(tag, "Release");
		}

		Log.i(tag, "search result= " + m_strRet);
		if (m_strRet.compareTo("<Data></Data>") != 0) {
			if (m_strRet.contains("UniMSG")) {
				try {
					/** Handling XML */
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(false);
					spf.setValidating(false);
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// Replies come from the network, so external entity resolution is turned off
					// before parsing.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

					ServerInfoContentHandler myXMLHandler = new ServerInfoContentHandler();
					myXMLHandler.SetParam(m_pMain);

					xr.setContentHandler(myXMLHandler);

					InputSource is = new InputSource(new StringReader(
							m_strRet));
					// Parse errors are logged to m_pMain and stdout and are not rethrown. Output
					// the handler produced before the error stays in effect.
					xr.parse(is);
				} catch (IOException e) {
					m_pMain.appendLog(e.getMessage());
					System.out.println("IOException: " + e.getMessage());
				} catch (SAXException e) {
					m_pMain.appendLog(e.getMessage());
					System.out.println("SAXException: " + e.getMessage());
				} catch (ParserConfigurationException e) {
					m_pMain.appendLog(e.getMessage());
					System.out.println("ParserConfigurationException: "
							+ e.getMessage());
				} finally {
					Log.d(tag, "Release");
				}
			}
		}
		m_pMain.appendLog("\n========== END SearchServer ======\n");
	}

	/** Broadcasts a discovery request to the x.x.x.255 address of the host's subnet. */
	public void UDP_ServerSearch(InetAddress addressBroad, String strHostIP) {
		/** Acquire a multicast lock */
		Log.i("SearchServer","started");
		
		// Many Android Wi-Fi drivers filter incoming broadcast packets unless a MulticastLock is
		// held. The finally block releases the lock on every path.
		WifiManager.MulticastLock mcLock=null;
		if(m_pMain.m_pWifiManager!=null)
		{
			mcLock= m_pMain.m_pWifiManager.createMulticastLock("eMV_Discovery");
			mcLock.acquire();
			Log.i("", "mclock="+mcLock);
		}
		else
			Log.i("", "mclock="+"(no wifi?)");

		m_strRet = "<Data>";
		String szSendMSG = "<UniMSG><MsgType>DISCOVERY</MsgType><ProductType>" + m_strSearchCode
				+ "</ProductType></UniMSG>";
		boolean isReceiveData = false;

		Log.i("", "strHostIP="+strHostIP);
		String[] ip4 = strHostIP.split("\\.");
		String IP_temp = ip4[0] + "." + ip4[1] + "." + ip4[2]+".255";

		// A lookup failure is ignored, so address keeps whatever it held before, possibly null.
		try {
			address = InetAddress.getByName(IP_temp);					
		} catch (Exception e) {
            // nop
		}
		Log.i("", "broadcast address="+address);
		/** creates the UDP Socket */
		try {

			int port = m_nPort;
			
			Log.i("", "port="+port);
			sock = new DatagramSocket(port);
			sock.setBroadcast(true);
			sock.setSoTimeout(m_nTimeout);
			// The length is the character count. It equals the byte count only while the request,
			// including m_strSearchCode, is ASCII.
			m_DataPack = new DatagramPacket(szSendMSG.getBytes(),
					szSendMSG.length(), address, port);
			
			// Four broadcasts, each followed by up to three one-second receives. A server that
			// answers every broadcast can appear up to four times in m_strRet. Replies beyond the
			// twelfth receive are never read.
			for (int j = 1; j <= 4; j++) {
			
				
				sock.send(m_DataPack);

				for (int i=0; i<3; i++) {				

					data = new byte[1024];
					recvPacket = new DatagramPacket(data, data.length);
					String strtempMsg="";
					try { // receive data from client
						sock.receive(recvPacket);													
						Log.i(tag+" casey recv Packet ", "recvPacket="+recvPacket.getLength());

						recvData = recvPacket.getData();

						// convert the received data to a UTF-8 string
						byte[] fullByte = new String(recvData,
								m_pMain.m_strEncodetype).getBytes("UTF-8");
						strtempMsg = new String(fullByte).replace("\0", "");
						
						// A String built with a constructor is never null, so any successful
						// receive sets isReceiveData to true.
						if (strtempMsg != null) {
							isReceiveData = true;
						}else
						{
							isReceiveData = false;
						}
						Log.i(tag+" casey ", "isReceiveData="+isReceiveData+", strtempMsg="+strtempMsg);
						

					} catch (SocketTimeoutException e) {
						// timeout exception.
						isReceiveData = false;
						Log.i(tag, "Socket receive time out :"+e.getMessage());
					}finally {
						if (isReceiveData) {
							Log.i(tag+" casey ", "Discovery received, strtempMsg="+strtempMsg);
							if (strtempMsg.startsWith("<UniMSG>") && strtempMsg.endsWith("</UniMSG>")) {
								m_strRet += strtempMsg;
								Log.i(tag, "m_strRet="+m_strRet);
								// Unlike the sweep, this search counts only replies that pass the
								// UniMSG check.
								m_nFound++;
							}
							
							data = null;
							recvData = null;
							recvPacket = null;
						} else {
							Log.i(tag+" casey ", "nothing received, strtempMsg="+strtempMsg);
						}
					}
				}

			}
		} catch (SocketException e) {
			
			m_pMain.appendLog(e.getMessage());
			Log.e(tag, "SocketException :"+e.getMessage());
		} catch (UnknownHostException e) {
			m_pMain.appendLog(e.getMessage());
			Log.e(tag, "UnknownHostException :"+e.getMessage());
		} catch (IOException e) {
			m_pMain.appendLog(e.getMessage());
			Log.e(tag, "IOException :"+e.getMessage());
			
		} finally {
			m_strRet += "</Data>";
			m_pMain.appendLog("\nReceived : " + m_strRet);
			Log.i(tag, "Discovery result: " + m_strRet);
			
			if (sock != null) {
				sock.close();
			}
			sock = null;
			data = null;
			m_DataPack = null;
			Log.i(tag, "Release udp socket");

			// release the multicast lock
			if(mcLock!=null && mcLock.isHeld())
			{
				mcLock.release();
				Log.i(tag, "mcLock.released(), "+mcLock);
			}
		}

		// parse the received server list
		Log.i("", "To phase XML, m_strRet="+m_strRet);
		
			// With no kept replies, the parser is not created at all.
			if (m_strRet.compareTo("<Data></Data>") != 0) {
				if (m_strRet.contains("UniMSG")) {
					try {
						/** Handling XML */
						SAXParserFactory spf = SAXParserFactory.newInstance();
						spf.setNamespaceAware(false);
						spf.setValidating(false);
						SAXParser sp = spf.newSAXParser();
						XMLReader xr = sp.getXMLReader();
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

						ServerInfoContentHandler myXMLHandler = new ServerInfoContentHandler();
						myXMLHandler.SetParam(m_pMain);

						Log.d("Searching", m_strRet);
						xr.setContentHandler(myXMLHandler);

						InputSource is = new InputSource(new StringReader(
								m_strRet));
						xr.parse(is);

					} catch (IOException e) {
						m_pMain.appendLog(e.getMessage());
						System.out.println("IOException: " + e.getMessage());
					} catch (SAXException e) {
						m_pMain.appendLog(e.getMessage());
						System.out.println("SAXException: " + e.getMessage());
					} catch (ParserConfigurationException e) {
						m_pMain.appendLog(e.getMessage());
						System.out.println("ParserConfigurationException: "
								+ e.getMessage());
					} finally {
						Log.i(tag, "XML phase done.");
					}
				}
			}
		// Logged on every path, even when the socket setup failed.
		m_pMain.appendLog("\n========== END SearchServer ======\n");
	}
	
	/**
	 * Closing the socket from another thread makes its next send or receive throw SocketException,
	 * so the running search stops and still parses what it collected. The search itself drops the
	 * closed socket.
	 */
	public void stopSearching(){
		Log.d(tag,"stop searching");
		// Between searches sock is null, so this call does nothing.
		if(sock != null){
			sock.close();
		}
	}

}
