/*
 * Finds servers on the local /24 network by sending a DISCOVERY message over UDP and collecting
 * the replies. SearchServer probes each host address .1 to .254 in turn and waits for one reply
 * after each probe. UDP_ServerSearch instead broadcasts to .255 four times and listens after each
 * broadcast. Both reset the static result string, append each reply that is a whole UniMSG
 * element, wrap the result in Data tags, and pass it to a ServerInfoContentHandler through a SAX
 * parse. The socket, packets and result are static fields that both searches share, and both bind
 * the same port, so two searches must not run at once.
 */
package net.jaldanix.eLookViewerForUE;

import android.app.ProgressDialog;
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
    /**
     * Holds the target of the latest probe in SearchServer, or the broadcast address in
     * UDP_ServerSearch.
     */
    private static InetAddress address;
    private static byte[] data;
    private static byte[] recvData;
    /**
     * Non-null only while a search runs, because each search's finally closes it and sets it back
     * to null.
     */
    private static DatagramSocket sock = null;
    private static DatagramPacket m_DataPack = null;
    private static DatagramPacket recvPacket = null;
    /**
     * Used both as the local bind port and as the destination port, so replies arrive on the
     * socket that sent the request; a second search started before the first ends gets a
     * SocketException when it binds.
     */
    private static int m_nPort = 9300;
    /**
     * Milliseconds each receive waits: SearchServer can take up to about 253 seconds (253 probes
     * at 1 s each), and UDP_ServerSearch about 12 seconds (4 rounds of 3 receives).
     */
    private static int m_nTimeout = 1000; 
    /**
     * Sent as the ProductType of the DISCOVERY message; being public, callers can set it before
     * starting a search.
     */
    public static String m_strSearchCode = "30";
    /**
     * Collects the replies; each search resets it first and appends the closing tag in its
     * finally.
     */
    private static String m_strRet = "<Data>";
    private static String tag = "SERVERSEARCH";
    /**
     * SearchServer counts every reply received, while UDP_ServerSearch counts only replies that
     * are whole UniMSG elements.
     */
    private static int m_nFound = 0;
    
    /**
     * Closing the shared socket makes the next send or receive of a running search throw
     * SocketException. The outer catch then ends that search with whatever replies it has so far,
     * and its finally drops the closed socket.
     */
    public static void stopSearching(){
    	Log.d(tag, "stop searching");
    	if( sock != null){
    		sock.close();
    	}
    }

    /**
     * Waits for at most one reply per address, and updates the progress dialog after each address.
     */
    public static void SearchServer(InetAddress addressBroad, String strHostIP, ProgressDialog progressDialogSearching) {
    	m_strRet = "<Data>";
        boolean isReceiveData = false;

        String szSendMSG = "<UniMSG><MsgType>DISCOVERY</MsgType><ProductType>"+m_strSearchCode+"</ProductType></UniMSG>";
        Common.appendLog("Broadcast : " + szSendMSG);

        try {
            sock = new DatagramSocket(m_nPort);
            sock.setBroadcast(true);
            sock.setSoTimeout(m_nTimeout);

            String[] strArray = strHostIP.split("\\.");
            String temp = strArray[0] + "." + strArray[1] + "." + strArray[2] + ".";
            Log.i("","strHostIP=" + strHostIP + "temp=" + temp);
            // Runs over 1 to 254, which leaves out the .0 network address and the .255 broadcast
            // address.
            for (int i = 1; i < 255; i += 1) {
            	String ipAddress = temp + String.valueOf(i);
            	Log.i("","ipAddress=" + ipAddress);
            	String strtempMsg = "";
            	// the host itself is not probed
            	if(strHostIP.compareTo(ipAddress) != 0){
            		address = InetAddress.getByName(ipAddress);
            		Log.i("","address=" +address);
            		m_DataPack = new DatagramPacket(szSendMSG.getBytes(), szSendMSG.getBytes().length, address, m_nPort);
            		sock.send(m_DataPack);

            		// A fresh 1024-byte buffer for each probe; a longer reply is cut off at 1024
            		// bytes.
            		data = new byte[1024];
            		recvPacket = new DatagramPacket(data, data.length);

            		try {
            			sock.receive(recvPacket);

            			recvData = recvPacket.getData();

            			// getData returns the whole buffer, so the text is decoded with
            			// Common.m_strEncodetype, re-encoded as UTF-8, decoded again with the
            			// platform default, and then its zero padding is removed.
            			String TempRecvData = new String(recvData,Common.m_strEncodetype);
            			byte[] tempByte =TempRecvData.getBytes("UTF-8");
            			strtempMsg = new String(tempByte);
            			strtempMsg = strtempMsg.replace("\0", "");
            			isReceiveData = true;
            		} catch (SocketTimeoutException ex) {
            			isReceiveData = false;
            			Log.d(tag, "Socket receive time out :" + ex.getMessage());
            		} finally {
            			if (isReceiveData) {
            				Log.d("SERVERSEARCH", strtempMsg);
            				// Keeps only replies that start and end with UniMSG tags, so every
            				// appended piece is one complete element inside Data.
            				if (strtempMsg.startsWith("<UniMSG>") && strtempMsg.endsWith("</UniMSG>")) {
            					m_strRet = m_strRet + strtempMsg;
            					Log.d(tag, "Received : " + m_strRet);
            				}
            				m_nFound ++;
            				data = null;
            				recvData = null;
            				recvPacket = null;
            			}
            		}
            	}
                // The divisor is 256, so the bar never reaches 100; for example, i=128 gives 50
                // and i=254 gives 99.
                progressDialogSearching.setProgress(i * 100 / 256);
                progressDialogSearching.show();
            }
        } catch (SocketException ex) {
        	Common.appendLog(ex.getMessage());
            Log.e(tag, "SocketException :" + ex.getMessage());
        } catch (UnknownHostException ex) {
        	Common.appendLog(ex.getMessage());
            Log.e(tag, "UnknownHostException :" + ex.getMessage());
        } catch (IOException ex) {
        	Common.appendLog(ex.getMessage());
            Log.e(tag, "IOException :" + ex.getMessage());
        } finally {
            // Done in finally so the result always ends with Data tags, even when the loop stops
            // on an exception.
            m_strRet = m_strRet + "</Data>";
            Common.appendLog("\nReceived : " + m_strRet);
            if (sock != null) {
                sock.close();
                sock = null;
            }
            data = null;
            m_DataPack = null;
            Log.d(tag, "Release");
        }
        Log.i(tag, "search result= "+m_strRet);

        // "<Data></Data>" means no reply was kept, so the parse is skipped.
        if (!m_strRet.equals("<Data></Data>")) {
            if (m_strRet.contains("UniMSG")) {
                SAXParserFactory spf;
                SAXParser sp;
                XMLReader xr;

                try {
                    spf = SAXParserFactory.newInstance();
                    spf.setNamespaceAware(false);
                    spf.setValidating(false);
                    sp = spf.newSAXParser();
                    xr = sp.getXMLReader();
                    ServerInfoContentHandler myXMLHandler = new ServerInfoContentHandler();

                    // SetParam is called on the handler before it is attached to the reader and
                    // the parse starts.
                    myXMLHandler.SetParam();
                    xr.setContentHandler(myXMLHandler);
                    // Parses the collected string in memory; the handler receives the UniMSG
                    // elements of every kept reply, in arrival order.
                    InputSource inputSource = new InputSource(new StringReader(m_strRet));
                    xr.parse(inputSource);
                } catch (IOException e) {
                	Common.appendLog(e.getMessage());
                    System.out.println("IOException: " + e.getMessage());
                } catch (SAXException e) {
                	Common.appendLog(e.getMessage());
                    System.out.println("SAXException: " + e.getMessage());
                } catch (ParserConfigurationException e) {
                	Common.appendLog(e.getMessage());
                    System.out.println("ParserConfigurationException: " + e.getMessage());
                } finally {
                    Log.d(tag, "Release");
                }
            }
        }
        Common.appendLog("\n========== END SearchServer ======\n");
    }
    
    /**
     * Sends the DISCOVERY message as a subnet broadcast rather than as one message per host, which
     * makes it faster than SearchServer; it shows no progress.
     */
    public static void UDP_ServerSearch(InetAddress addressBroad, String strHostIP) {
    	Log.i("SearchServer", "started");
    	WifiManager wifim = MainActivity.getWifiMgr();
    	WifiManager.MulticastLock mclock = null;
    	if(wifim != null)	{
			// While held, the multicast lock lets the Wi-Fi interface pass incoming multicast and
			// broadcast packets; the finally releases it. Without Wi-Fi, the search runs without
			// the lock.
			mclock = wifim.createMulticastLock("eMV_Discovery");
			mclock.acquire();
			Log.i("","mclock=" + mclock);
		} else	{
			Log.i("","mclock=(no wifi?)");
		}
        m_strRet = "<Data>";
        boolean isReceiveData = false;

        String szSendMSG = "<UniMSG><MsgType>DISCOVERY</MsgType><ProductType>"+m_strSearchCode+"</ProductType></UniMSG>";

        // build braodcast ip using strHostIP, assume class C segment
        Log.i("","strHostIP=" + strHostIP);

        String[] strArray = strHostIP.split("\\.");
        String IP_temp = strArray[0] + "." + strArray[1] + "." + strArray[2]+".255";
        try {
			// A failed lookup is ignored, so address keeps the value it had before.
			address = InetAddress.getByName(IP_temp);
		} catch (Exception e) {
		}
        Log.i("","broadcast address=" + address);

        try {
            Log.i("","port=" + m_nPort);
            sock = new DatagramSocket(m_nPort);
            sock.setBroadcast(true);
            sock.setSoTimeout(m_nTimeout);
            // The length is a character count, which matches the byte count as long as the message
            // is ASCII.
            m_DataPack = new DatagramPacket(szSendMSG.getBytes(), szSendMSG.length(), address, m_nPort);
            // Each of the four rounds sends one broadcast and then makes up to three receives.
            // Replies beyond three stay queued in the socket and are read in a later round, and a
            // server that answers several broadcasts can be appended more than once.
            for(int cnt=1; cnt<=4; cnt++){
				sock.send(m_DataPack);
				for(int r=0; r<3; r++)
				{
					data = new byte[1024];
					recvPacket = new DatagramPacket(data, data.length);
					String strtempMsg = "";
	                try {
	                    sock.receive(recvPacket);
Log.i(tag+" morgan recv Packet ","recvPacket="+recvPacket.getLength());
	                    recvData = recvPacket.getData();

	                    String TempRecvData = new String(recvData,Common.m_strEncodetype);
	                    byte[] tempByte =TempRecvData.getBytes("UTF-8");
	                    strtempMsg = new String(tempByte);
	                    strtempMsg = strtempMsg.replace("\0", "");
	                    if(strtempMsg != null)	{
	                        isReceiveData = true;
	                    } else	{
	                        isReceiveData = false;
	                    }
Log.i(tag+" morgan ","isReceiveData="+isReceiveData + ", strtempMsg="+strtempMsg);
	                } catch (SocketTimeoutException ex) {
	                    isReceiveData = false;
	                    Log.i(tag, "Socket receive time out :" + ex.getMessage());
	                } finally {
	                	if (isReceiveData) {
Log.i(tag+" morgan ","Discovery received, strtempMsg="+strtempMsg);
	                        if (strtempMsg.startsWith("<UniMSG>") && strtempMsg.endsWith("</UniMSG>")) {
	                            m_strRet = m_strRet + strtempMsg;
	                            Log.i(tag, "m_strRet=" + m_strRet);
	                            // Unlike SearchServer, only well-formed replies are counted.
	                            m_nFound ++;
	                        }
	                        data = null;
	                        recvData = null;
	                        recvPacket = null;
	                    }
	                    else {
Log.i(tag+" morgan ","nothing received, strtempMsg="+strtempMsg);
						}
					}
				}
            } // for re-search
        } catch (SocketException ex) {
        	Common.appendLog(ex.getMessage());
            Log.e(tag, "SocketException :" + ex.getMessage());
        } catch (UnknownHostException ex) {
        	Common.appendLog(ex.getMessage());
            Log.e(tag, "UnknownHostException :" + ex.getMessage());
        } catch (IOException ex) {
        	Common.appendLog(ex.getMessage());
            Log.e(tag, "IOException :" + ex.getMessage());
        } finally {
        	m_strRet = m_strRet + "</Data>";
        	Common.appendLog("\nReceived : " + m_strRet);
			Log.i(tag, "Discovery result: "+m_strRet);
			if (sock != null) {
            	sock.close();
			}
            sock = null;
            data = null;
            m_DataPack = null;
            Log.i(tag, "Release udp socket");

            // Releases the lock only while it is still held, so a lock that was never acquired or
            // was already released is left alone.
            if( mclock != null && mclock.isHeld() ) {
                mclock.release();
                Log.i(tag, "mcLock.released(), " + mclock);
            }
        }

		Log.i("","To phase XML, m_strRet=" + m_strRet);
		// Same parse as in SearchServer, applied to the replies collected from the broadcasts.
		if (!m_strRet.equals("<Data></Data>")) {
            if (m_strRet.contains("UniMSG")) {
                SAXParserFactory spf;
                SAXParser sp;
                XMLReader xr;

                try {
                    spf = SAXParserFactory.newInstance();
                    spf.setNamespaceAware(false);
                    spf.setValidating(false);
                    sp = spf.newSAXParser();
                    xr = sp.getXMLReader();
                    ServerInfoContentHandler myXMLHandler = new ServerInfoContentHandler();

                    myXMLHandler.SetParam();
                    xr.setContentHandler(myXMLHandler);
                    InputSource inputSource = new InputSource(new StringReader(m_strRet));
                    xr.parse(inputSource);
                } catch (IOException e) {
                	Common.appendLog(e.getMessage());
                    System.out.println("IOException: " + e.getMessage());
                } catch (SAXException e) {
                	Common.appendLog(e.getMessage());
                    System.out.println("SAXException: " + e.getMessage());
                } catch (ParserConfigurationException e) {
                	Common.appendLog(e.getMessage());
                    System.out.println("ParserConfigurationException: " + e.getMessage());
                } finally {
                    Log.i(tag, "XML phase done.");
                }
            }
        }
        Common.appendLog("\n========== END SearchServer ======\n");
    }
    
}
