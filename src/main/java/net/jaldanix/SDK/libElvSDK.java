/*
 * Acts as the SDK entry point for a viewer app. It logs in to a server either directly by IP or
 * through a local Hermes proxy, and keeps the returned session ID. It then sends XML UniMSG
 * requests through libUniTask to load the device, DO and DI lists, which SAX content handlers
 * parse into the shared lists. PlayView objects bound to SurfaceViews sit in m_PlayViewArray; they
 * switch between a multi-view grid and one full-screen view, and the stc* callbacks route decoded
 * video and audio to them. InitSDK must run before any login or request, and m_bViaIP, set by the
 * last login, picks the transport for every later call.
 */
package net.jaldanix.SDK;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.SurfaceView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.jaldanix.eLookViewerForUE.ServerInfo;

import org.apache.http.conn.util.InetAddressUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Extends Application so getSystemService and WIFI_SERVICE are reachable from the network helpers;
 * this one instance is handed as owner to PlayView, FullScreen, HMLoginThread, ServerSearch and
 * the content handlers.
 */
public class libElvSDK extends Application{
	public static final String m_TAG = "libElvSDK"; 
	public libUAMediaSDK 	m_pMedia = null;
	/**
	 * Carries every server message; it is null until InitSDK, and all request methods except
	 * EncodeMD5 dereference it without a check.
	 */
	public libUniTask 		m_pTask = null;
	private String 			m_szMD5Pwd = "";
	private File 			m_pLogFile = null;
	/**
	 * Filled by ParseLoginResponse from the SessionID tag of the login reply; CheckAccountExpired
	 * and LoadDeviceList send it back, while the DO and DI list requests do not.
	 */
	private String 			m_szSession = "";
	
	/**
	 * Raw list filled during LoadDeviceList by DeviceDetailContentHandler; Play does nothing while
	 * it is empty.
	 */
	public ArrayList 		m_DeviceDetailArray = new ArrayList();
	/**
	 * One PlayView per SetPlayView call, in call order; that zero-based position is the index Play
	 * expects.
	 */
	public ArrayList 		m_PlayViewArray = new ArrayList();
	/**
	 * Holds ServerInfo objects as a raw list; FilterServerInfoArray casts a copy to
	 * List<ServerInfo> and removes duplicate IPs.
	 */
	public ArrayList		m_ServerInfoArray = new ArrayList();
	/**
	 * True after LoginViaIP and false after LoginViaHermes; every later request branches on it to
	 * choose direct submit or the HERMES route.
	 */
	private boolean 		m_bViaIP = false;
	/**
	 * Charset used to re-decode server replies after their characters are turned back into bytes
	 * as ISO-8859-1.
	 */
	public String 			m_strEncodetype = "BIG5";
	public int 				m_nDeviceSupport = 16;
	public FullScreen		m_pFullScreen = null;
	/**
	 * DoPTZ dereferences this without a null check and stcAudioCB matches its instance, so it must
	 * be set before PTZ commands are sent.
	 */
	public PlayView			m_pCurrPlayView = null;
	public CallBackFun		m_pCallBackFun = null;
	
	/**
	 * Makes StartHermesProxy start the proxy only once; ClearSDK resets it.
	 */
	private boolean 		m_bHermesProxyStart = false;
	public String			m_szServerIP = "";
	public int 				m_nServerPort = 8000;
	
	private HermesProxy 	m_pHermesProxy = null;
	private HMLoginThread	m_pLoginHermes = null;
	public String 			g_strHermesServer = "";
	public String 			g_strHermesID = "";
	public String 			g_strHermesPwd = "";
	public String 			g_strHermesPwdMD5 = "";
	public String 			g_strDeviceName = "";
	public String			g_strOwnerID = "";
	public String 			g_strStaticPort = "0";
	public String 			g_strProxyListenPort = "6011";
	/**
	 * Port used for every HERMES request; StartHermesProxy sets it from szDirSVRPort.
	 */
	public int 				g_nHermesPort;
	public int 				g_nHermesPort2;
	public String			m_szUserID = "";
	public String 			m_szUserPwd = "";
	
	public int 				m_nFSwidth = 0;						// Full Screen Width
	public int 				m_nFSheight = 0;					// Full Screen Height
	
	/**
	 * Set by checkNetwork: "WiFi" for Wi-Fi or Ethernet, "3G" for any other connected type, "na"
	 * when nothing is connected.
	 */
	public String			m_strNetworkType = "";
	public String			m_strCarrierName = "";
	/**
	 * Fetched lazily in GetWifiIP; getBroadcastAddress reads it without a check, so GetWifiIP has
	 * to run first, as StartSearchServer does.
	 */
	public WifiManager 		m_pWifiManager = null;
	private ServerSearch 	m_pServerSearch = null;
	
	/**
	 * Cleared and refilled by LoadDOList; di_list below works the same way through LoadDIList.
	 */
	public List<DO_entity> do_list=new ArrayList<DO_entity>();
	public List<DI_entity> di_list=new ArrayList<DI_entity>();
	
	private Timer 			m_pTimer = null;
	private TimerTask 		m_pTimerTask = null;
	
	// Multi-View full decode status.
	public boolean 			m_bFullDecode = true;
	// Single-View full decode status.
	public boolean 			m_bSingleViewFullDecode = true;
	public boolean 			m_bShowFPS = true;
	public boolean 			m_bEnableAudio = true;
	
	public void InitSDK()
	{
		// The task is created before the media SDK, and it has to exist before any login, because
		// the login methods submit through it.
		m_pTask = new libUniTask();
		m_pTask.CreateUniTask(0);
		
		// LoginViaHermes returns -1 until this object exists.
		m_pMedia = new libUAMediaSDK(this);
		m_pMedia.InitSDK();
	}
	
	public void ClearSDK()
	{
		// The task goes first, and then each view is released before the lists are cleared.
		if(m_pTask != null)
			m_pTask.Release();
		
		int i = 0;
		// i never changes, so each pass takes the head of the list and removes it; the loop stops
		// when the list is empty, and each non-null view is released once.
		while(this.m_PlayViewArray.size() > 0)
		{
			PlayView pPlayView = (PlayView)this.m_PlayViewArray.get(i);
			if(pPlayView != null)
				pPlayView.Release();
			m_PlayViewArray.remove(i); 
		}
		
		this.m_PlayViewArray.clear();
		this.m_DeviceDetailArray.clear();
		
		if(m_pLoginHermes != null)
			m_pLoginHermes = null;
		
		// Stopping the proxy also clears the started flag, so a later StartHermesProxy builds a
		// new proxy instead of returning at once.
		if( m_pHermesProxy != null )
		{
			m_pHermesProxy.StopServer();
			m_pHermesProxy = null;
			m_bHermesProxyStart = false;
		}
	}
	
	public String EncodeMD5(String szInPwd)
	{
		// With no task, the input is returned unchanged, so before InitSDK callers get the plain
		// text back.
		String szRes = szInPwd;
		if(m_pTask != null)
		{
			szRes = m_pTask.EncodeMD5(szInPwd);
		}
		
		return szRes;
	}
	
	// Setup a callback function
	// pSender - [I] Callback class pointer.
	public void SetCallBack(CallBackFun pSender)
	{
		m_pCallBackFun = pSender;
	}
	
	// Function for login UAServer
	// szIP - [I] UAServer IP
	// nPort - [I] UAServer Port number.
	// szUser - [I] UAServer account.
	// szPass - [I] UAServer password.
	public int LoginViaIP(String szIP, int nPort, String szUser, String szPass)
	{
		// The target and credentials are stored first because CheckAccountExpired and all later
		// requests read them from these fields. The result is 0 on success, -1 for an empty reply
		// or one without SessionID, and -2 for an expired account.
		Log.e("LoginViaIP", String.valueOf(szUser));
		m_bViaIP = true;
		m_szServerIP = szIP;
		m_nServerPort = nPort;
		m_szUserID = szUser;
		m_szUserPwd = szPass;
		
		// Login always sends SessionID 0; the real session comes back in the reply.
		String szLoginMsg = "<UniMSG><APP>UARGBASIC</APP><ServiceID>C</ServiceID><UserID>" + szUser + "</UserID><Pass>" + szPass +
								"</Pass><SessionID>0</SessionID></UniMSG>";
		
		String szRes = m_pTask.Submit(szIP, szLoginMsg, nPort);
		int nRes = ParseLoginResponse(szRes);
		// The expiry check runs only after a good login, because its request carries the session
		// just parsed.
		if( nRes == 0 )
			nRes = CheckAccountExpired();
		
		return nRes;
	}
	
	// Check user account expired or not.
	public int CheckAccountExpired()
	{
		// Single quotes are doubled so the user ID stays one SQL string literal; for example,
		// O'Neil becomes O''Neil.
		String strSQL = "SELECT OID, UserID, AccountExpired, StartTime, EndTime FROM TblUser WHERE UserID='" + m_szUserID.replace("'", "''") + "'";
		
		// The SQL travels as escaped text inside JobUniMsg, so the inner UniMSG is character data
		// of the outer message rather than nested elements.
		String strMsg = "<UniMSG><MsgType>RunOnlineJob</MsgType><JobProgID>ArgusDBLib.ArgusDB</JobProgID><JobCommand>ExecuteSQLReturnRows</JobCommand>" +
						"<JobUniMsg>&lt;UniMSG&gt;&lt;SQLCommand&gt;" + strSQL + "&lt;/SQLCommand&gt;&lt;/UniMSG&gt;</JobUniMsg>" +
						"<DBName></DBName><AuthUser>" + m_szUserID + "</AuthUser><AuthPass>" + m_szUserPwd + "</AuthPass>" + "<SessionID>" + m_szSession +
						"</SessionID></UniMSG>";
		
		String strRet = "";
		
		if( m_bViaIP )
		{	// Server via IP
			strRet = m_pTask.SubmitMsg(m_szServerIP, strMsg, m_nServerPort);
			Log.d(m_TAG, strRet);
		}
		else
		{	// Server via Hermes
			strRet = m_pTask.SubmitMsg("HERMES", strMsg, g_nHermesPort, g_strHermesID, g_strHermesPwd, g_strHermesID, g_strDeviceName);
			Log.d(m_TAG, strRet);
		}
		
		// The reply is scanned as plain text, not parsed; a missing AccountExpired tag yields ""
		// and the method returns 0.
		String szExpired = getXMLValueByTag(strRet, "AccountExpired");
		int nRet = 0;
		// Only the exact value "Y" brings in the time window; any other value, or an empty
		// StartTime or EndTime, leaves the result at 0.
		if( szExpired.compareTo("Y") == 0)
		{
			String szStartTime = getXMLValueByTag(strRet, "StartTime");
			String szEndTime = getXMLValueByTag(strRet, "EndTime");
			
			Date dDateNow = new Date();
			nRet = 0;
			if( !szStartTime.isEmpty() && !szEndTime.isEmpty() )
			{
				// Both times must match year-month-day hour:minute:second with a 24-hour clock.
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date dStart = null;
				Date dEnd = null;
				
				try
				{
					dStart = dateFormat.parse(szStartTime);
					dEnd = dateFormat.parse(szEndTime);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				
				// compareTo is negative when the first date is earlier; a start before now and an
				// end after now give -1 and 1, so access is granted, while a current time past the
				// end makes nResult2 negative and returns -2.
				int nResult1 = dStart.compareTo(dDateNow);
		        int nResult2 = dEnd.compareTo(dDateNow);
		        
		        // The Start Time must be smaller than now.
		        // The End Time must be larger than now.
		        // -2 for account expired.
		        if( nResult1 < 0 && nResult2 > 0 )
		        	nRet = 0;
		        else
		        	nRet = -2;
			}
		}
		
		return nRet;
	}
	
	private String getXMLValueByTag(String xml, String tagname)
	{
		// Finds the first start tag and the first end tag and returns the text between them, or ""
		// when either is missing. For example, "<R><A>Y</A></R>" with tag A finds the start at 3
		// and the end at 7, so substring(6, 7) returns "Y".
		String szRet = "";
		String szStarttag = "<" + tagname + ">";  
		String szEndtag = "</" + tagname + ">";  
		  
		int nLen = szStarttag.length();
		int n = xml.indexOf(szStarttag);  
		if(n > 0)  
		{  
			int n2 = xml.indexOf(szEndtag);  
			if(n2 > 0)  
			{  
				szRet = xml.substring(n+nLen, n2);  
			}  
		}  
		 
	    return szRet;  
	}
	
	// Start local Hermes-Proxy service on device.
	public int StartHermesProxy( String szDirSVR, String szDirSVRPort, String szDirSVRPort2, String szProxyListenPort, String szUpnpPort )
	{
		// Returns 0 when the proxy is already started, -1 when the listen port is taken, and
		// otherwise the result of StartServer. Ports that are not numbers throw
		// NumberFormatException, and values outside 1 to 65535 throw IllegalArgumentException from
		// isPortAvailable.
		int nRet = 0;
		if(m_bHermesProxyStart == false)
		{
			if( isPortAvailable(Integer.parseInt(szProxyListenPort)) == false )
			{
				Log.e(m_TAG, "HermesProxy port failed!");
				nRet = -1;
			}
			else
			{	
				// The Hermes address and ports are kept in the globals because every HERMES
				// request reads g_nHermesPort later.
				g_strHermesServer = szDirSVR;
				g_nHermesPort = Integer.parseInt(szDirSVRPort);
				g_nHermesPort2 = Integer.parseInt(szDirSVRPort2);
				g_strProxyListenPort = szProxyListenPort;
				
				// A proxy object is built only when none exists; ClearSDK is what drops it.
				if(m_pHermesProxy == null)
				{
					m_pHermesProxy = new HermesProxy(); 
					nRet = m_pHermesProxy.StartServer( szDirSVR, szDirSVRPort, szDirSVRPort2, szProxyListenPort, szUpnpPort);
					HermesProxy.CreateLogFolder();
				}
				
				// The flag is set after the start attempt, whatever StartServer returned, so
				// further calls return 0 without trying again.
				m_bHermesProxyStart = true;
			}
		}
		
		return nRet;
	}
	
	// Function for login UAServer via HermesDDS
	// szDevice - [I] UAServer Name.
	// nPort - [I] Local proxy port used to access the server.
	// szUser - [I] UAServer account.
	// szPass - [I] UAServer password.
	public int LoginViaHermes(String szHermesSVR, int nPort, String szHermesID, String szHermesPwd, String szOwnerID, String szDevice, String szUser, String szPass)
	{
		// Stores the Hermes identity, hashes the Hermes password, and has the login thread run
		// LoginProxy. It then sends the server login through SubmitHermes and returns the same
		// codes as LoginViaIP, plus -1 when InitSDK has not run.
		Log.e("", "-------------LoginViaHermes-------------");
		m_bViaIP = false;
		
		if(m_pMedia == null)
			return -1;
		
		g_strHermesID = szHermesID;
		g_strDeviceName = szDevice;
		g_strHermesPwd = szHermesPwd;
		g_strOwnerID = szOwnerID;
		g_strStaticPort = "0";
		
		// EncodeMD5 returns the plain password if no task exists, but the m_pMedia check above
		// already needs InitSDK.
		g_strHermesPwdMD5 = EncodeMD5(szHermesPwd);
		
		// One login thread object is created and reused for every later Hermes login.
		if(m_pLoginHermes == null)
			m_pLoginHermes = new HMLoginThread(this);
		
		m_pLoginHermes.LoginProxy();
		
		String szLoginMsg = "<UniMSG><APP>UARGBASIC</APP><ServiceID>C</ServiceID><UserID>" + szUser + "</UserID><Pass>" + szPass +
				"</Pass><SessionID>0</SessionID></UniMSG>";
		
		m_szUserID = szUser;
		m_szUserPwd = szPass;
		
		// This login passes the MD5 password and the owner ID, and the session it returns is
		// parsed just below.
		String szRes = m_pTask.SubmitHermes("HERMES", szLoginMsg, nPort, g_strHermesID, g_strHermesPwdMD5, g_strOwnerID, g_strDeviceName);
		Log.d("SubmitHermes Ret", szRes);
		
		int nRet = ParseLoginResponse(szRes);
		
		if( nRet == 0 )
			nRet = CheckAccountExpired();
		
		return nRet;
	}
	
	// return string: Session ID
	public String GetSessionID()
	{
		return m_szSession;
	}
	
	// Load device list and save the nodes to class DeviceDetailInfo list.
	public void LoadDeviceList()
	{
		// Clears the list, queries the server for devices, writes a redacted copy of the reply to
		// the log file, re-decodes the reply and parses it with SAX. If an exception occurs, it is
		// printed and the list keeps only the entries added before the failure.
		m_DeviceDetailArray.clear();
		Log.d("", "a");
		String strSQL = "";
		// The first branch selects every DevicePort 1 detail except the listed DeviceLibs; the
		// second keeps only rows linked to this user through TblUserDevice and excludes one more
		// DeviceLib.
		if( m_szUserID.toUpperCase().compareTo("admin") == 0 ||  m_szUserID.toUpperCase().compareTo("Admin") == 0 ||  m_szUserID.toUpperCase().compareTo("ADMIN") == 0 )
			strSQL = "Select a.OID as DeviceID, a.DeviceName, a.DeviceNode as Channel, a.ParentDeviceKey as DeviceType, a.DeviceKey as DomeType, a.ConnectStatus, b.NetworkIP,b.NetworkPort,b.DeviceAccount, b.DevicePassword, b.DeviceLib " +
					"From TblDeviceDetail a left join TblDevice b on a.DeviceOID = b.OID where a.DevicePort=1 and b.DeviceLib !='di_EtroCam2' and b.DeviceLib !='di_HikCam' and b.DeviceLib !='di_DHCam' and b.DeviceLib !='di_VisionCam'";
		else
			strSQL = "SELECT a.OID as DeviceID, a.DeviceName, a.DeviceNode as Channel, a.ParentDeviceKey as DeviceType, a.DeviceKey as DomeType, a.ConnectStatus, b.NetworkIP,b.NetworkPort,b.DeviceAccount, b.DevicePassword, b.DeviceLib " +
				"FROM TblDeviceDetail a LEFT JOIN TblDevice b on a.DeviceOID = b.OID INNER JOIN TblUserDevice c ON c.DeviceDetailOID = a.OID INNER JOIN TblUser d ON " +
				"d.OID = c.UserOID WHERE a.DevicePort=1 AND d.UserID='" + m_szUserID.replace("'", "''") + "' and b.DeviceLib !='di_DLinkCam3' and b.DeviceLib !='di_EtroCam2' and b.DeviceLib !='di_HikCam' and b.DeviceLib !='di_DHCam' and b.DeviceLib !='di_VisionCam'";
		String strMsg = "<UniMSG><MsgType>RunOnlineJob</MsgType><JobProgID>ArgusDBLib.ArgusDB</JobProgID><JobCommand>ExecuteSQLReturnRows</JobCommand>" +
				"<JobUniMsg>&lt;UniMSG&gt;&lt;SQLCommand&gt;" + strSQL + "&lt;/SQLCommand&gt;&lt;/UniMSG&gt;</JobUniMsg>" +
				"<DBName></DBName><AuthUser>" + m_szUserID + "</AuthUser><AuthPass>" + m_szUserPwd + "</AuthPass>" + "<SessionID>" + m_szSession +
				"</SessionID></UniMSG>";
		Log.d("", "b");
		String strRet = "";
		
		if( m_bViaIP )
		{	// Server via IP
			strRet = m_pTask.SubmitMsg(m_szServerIP, strMsg, m_nServerPort);
			Log.d(m_TAG, "Via IP");
		}
		else
		{	// Server via Hermes
			strRet = m_pTask.SubmitMsg("HERMES", strMsg, g_nHermesPort, g_strHermesID, g_strHermesPwd, g_strHermesID, g_strDeviceName);
			Log.d(m_TAG, "Via HermesDDS");
		}
		Log.i(m_TAG, strRet);
		
        // The log file is on shared storage: the device accounts and passwords stay out of it.
        appendLog(strRet.replaceAll("<(DeviceAccount|DevicePassword)>[^<]*", "<$1>"));
		
		try
		{
			// The reply holds one raw byte per character; getBytes ISO-8859-1 recovers those bytes
			// and m_strEncodetype decodes them. For example, a two-byte BIG5 character arrives as
			// two characters and becomes one, and the UTF-8 round trip keeps that text.
			byte[] bUTF8 = new String(strRet.getBytes("ISO-8859-1"), m_strEncodetype).getBytes("UTF-8");
			String txtReturn = new String(bUTF8, "UTF-8");
			
			// The parser is non-validating and not namespace-aware; external entities are switched
			// off on the reader below.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			SAXParser parser = factory.newSAXParser();
			
			XMLReader reader = parser.getXMLReader();
			// Do not resolve external entities
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
			DeviceDetailContentHandler myXMLHandler = new DeviceDetailContentHandler();
			// The handler gets this instance before parse, which calls the handler synchronously
			// while reading the string.
			myXMLHandler.SetParam(this);
			reader.setContentHandler(myXMLHandler);
			
			Log.e("", txtReturn);
			InputSource inputSource = new InputSource(new StringReader(txtReturn));
			reader.parse(inputSource);
		}
		catch (IOException e)
		{
			System.out.println("IOException: " + e.getMessage());
		}
		catch (SAXException e)
		{
			System.out.println("SAXException: " + e.getMessage());
		}
		catch (ParserConfigurationException e)
		{
			System.out.println("ParserConfigurationException: " + e.getMessage());
		}
	}
	
	public void LoadDOList()
	{
		// Same flow as LoadDeviceList, but with a fixed DevicePort 3 query, no user filter, no
		// SessionID and no log-file copy.
		do_list.clear();
		
		String strMsg = "<UniMSG><MsgType>RunOnlineJob</MsgType><JobProgID>ArgusDBLib.ArgusDB</JobProgID><JobCommand>ExecuteSQLReturnRows</JobCommand>" +
				"<JobUniMsg>&lt;UniMSG&gt;&lt;SQLCommand&gt;Select * From TblDeviceDetail Where DevicePort = 3&lt;/SQLCommand&gt;&lt;/UniMSG&gt;</JobUniMsg>" +
				"<DBName></DBName><AuthUser>" + m_szUserID + "</AuthUser><AuthPass>" + m_szUserPwd + "</AuthPass></UniMSG>";
		
		String strRet = "";
		
		if( m_bViaIP )
		{	// Server via IP
			strRet = m_pTask.SubmitMsg(m_szServerIP, strMsg, m_nServerPort);
			Log.d(m_TAG, "Via IP");
			Log.d("LoadDO", strRet);
		}
		else
		{	// Server via Hermes
			strRet = m_pTask.SubmitMsg("HERMES", strMsg, g_nHermesPort, g_strHermesID, g_strHermesPwd, g_strHermesID, g_strDeviceName);
			Log.d(m_TAG, "Via HermesDDS");
			Log.d("LoadDO", strRet);
		}
		
		try
		{
			// Same byte re-decoding as in LoadDeviceList, with the same charset.
			byte[] bUTF8 = new String(strRet.getBytes("ISO-8859-1"), m_strEncodetype).getBytes("UTF-8");
			String txtReturn = new String(bUTF8, "UTF-8");
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			SAXParser parser = factory.newSAXParser();
			
			XMLReader reader = parser.getXMLReader();
			// Do not resolve external entities
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
			DOInfoContentHandler myXMLHandler = new DOInfoContentHandler();
			myXMLHandler.SetParam(this);
			reader.setContentHandler(myXMLHandler);
			
			Log.e("", txtReturn);
			InputSource inputSource = new InputSource(new StringReader(txtReturn));
			reader.parse(inputSource);
		}
		catch (IOException e)
		{
			System.out.println("IOException: " + e.getMessage());
		}
		catch (SAXException e)
		{
			System.out.println("SAXException: " + e.getMessage());
		}
		catch (ParserConfigurationException e)
		{
			System.out.println("ParserConfigurationException: " + e.getMessage());
		}
	}
	
	public void LoadDIList()
	{
		// Same flow as LoadDOList, but the query selects DevicePort 2 rows and the handler fills
		// di_list.
		di_list.clear();
		
		String strMsg = "<UniMSG><MsgType>RunOnlineJob</MsgType><JobProgID>ArgusDBLib.ArgusDB</JobProgID><JobCommand>ExecuteSQLReturnRows</JobCommand>" +
				"<JobUniMsg>&lt;UniMSG&gt;&lt;SQLCommand&gt;Select * From TblDeviceDetail Where DevicePort = 2&lt;/SQLCommand&gt;&lt;/UniMSG&gt;</JobUniMsg>" +
				"<DBName></DBName><AuthUser>" + m_szUserID + "</AuthUser><AuthPass>" + m_szUserPwd + "</AuthPass></UniMSG>";
		
		String strRet = "";
		
		if( m_bViaIP )
		{	// Server via IP
			strRet = m_pTask.SubmitMsg(m_szServerIP, strMsg, m_nServerPort);
			Log.d(m_TAG, "Via IP");
			Log.d("LoadDI", strRet);
		}
		else
		{	// Server via Hermes
			strRet = m_pTask.SubmitMsg("HERMES", strMsg, g_nHermesPort, g_strHermesID, g_strHermesPwd, g_strHermesID, g_strDeviceName);
			Log.d(m_TAG, "Via HermesDDS");
			Log.d("LoadDI", strRet);
		}
		
		try
		{
			byte[] bUTF8 = new String(strRet.getBytes("ISO-8859-1"), m_strEncodetype).getBytes("UTF-8");
			String txtReturn = new String(bUTF8, "UTF-8");
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			SAXParser parser = factory.newSAXParser();
			
			XMLReader reader = parser.getXMLReader();
			// Do not resolve external entities
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
			DIInfoContentHandler myXMLHandler = new DIInfoContentHandler();
			myXMLHandler.SetParam(this);
			reader.setContentHandler(myXMLHandler);
			
			Log.e("", txtReturn);
			InputSource inputSource = new InputSource(new StringReader(txtReturn));
			reader.parse(inputSource);
		}
		catch (IOException e)
		{
			System.out.println("IOException: " + e.getMessage());
		}
		catch (SAXException e)
		{
			System.out.println("SAXException: " + e.getMessage());
		}
		catch (ParserConfigurationException e)
		{
			System.out.println("ParserConfigurationException: " + e.getMessage());
		}
	}
	
	// Setup play-View for display video in surfaceview.
	public void SetPlayView(SurfaceView pVideoSurface)
	{
		// Init receives the current m_bViaIP, so views should be created after the login that
		// chose the transport.
		PlayView pPlayView = new PlayView(this);
		pPlayView.Init(pVideoSurface, m_bViaIP);
		m_PlayViewArray.add(pPlayView);
	}
	
	// 0 for success, -1 for failed.
	public int FocesView(SurfaceView pVideoSurface)
	{
		// Matches views by reference to the SurfaceView and focuses only the first match; it
		// returns -1 when none matches.
		int nRes = -1;
		// Focus the play-view attached to this surfaceview
		for( int i = 0 ; i < m_PlayViewArray.size() ; i++ )
		{
			PlayView p = (PlayView)m_PlayViewArray.get(i);
			if( p != null )
			{
				if( p.m_pSurface == pVideoSurface )
				{
					p.DoFoces();
					nRes = 0;
					break;
				}
			}
		}
		
		return nRes;
	}
	
	// Setup full screen in order to display video cross all screen.
	public void SetFullSurfaceView(SurfaceView pVideoSurface)
	{
		// One FullScreen is kept; each call binds it to the given surface again.
		if(m_pFullScreen == null)
			m_pFullScreen = new FullScreen(this);
		
		m_pFullScreen.Init(pVideoSurface);
	}
	
	// Play video.
	// nChannel - [I] Channel number.
	// nPlayViewIndex - [I] PlayView list index.
	public void Play(int nChannel, int nPlayViewIndex)
	{
		// Does nothing until devices are loaded and a view exists; the index is not range-checked,
		// so a bad value throws IndexOutOfBoundsException.
		if(m_DeviceDetailArray.size() > 0 && m_PlayViewArray.size() > 0)
		{
			PlayView pPlayView = (PlayView)m_PlayViewArray.get(nPlayViewIndex);
			if( pPlayView != null )
				pPlayView.Play(nChannel);
		}
	}
	
	// Multi-View : Set the decode status of the views which are not full screen.
	// Set this false to prevent decoding them.
	public void SetMultiViewDecodeStatus(boolean bFullDecode)
	{
		// The value is stored for SetMultiViewMode and applied now only to views that are not full
		// screen.
		m_bFullDecode = bFullDecode;
		
		for( int i = 0 ; i < m_PlayViewArray.size() ; i++ )
		{
			PlayView p = (PlayView)m_PlayViewArray.get(i);
			if( p != null )
			{
				if(p.m_bFullScreen == false)
					p.SetFullDecode(bFullDecode);
			}
		}
	}
	
	// Single-View : Set the decode status of the full screen view.
	public void SetSingleViewDecodeStatus(boolean bFullDecode)
	{
		// The value is stored for SetSingleViewMode and applied now only to the view marked full
		// screen.
		m_bSingleViewFullDecode = bFullDecode;
		
		for( int i = 0 ; i < m_PlayViewArray.size() ; i++ )
		{
			PlayView p = (PlayView)m_PlayViewArray.get(i);
			if( p != null )
			{
				if(p.m_bFullScreen)
					p.SetFullDecode(bFullDecode);
			}
		}
	}
	
	// Set to multi-view mode
	public void SetMultiViewMode()
	{
		// Needs SetFullSurfaceView to have run, since m_pFullScreen is used without a null check;
		// every view then returns to the grid with the stored multi-view decode status.
		m_pFullScreen.SetVisible(false);
		
		for( int i = 0 ; i < m_PlayViewArray.size() ; i++ )
		{
			PlayView p = (PlayView)m_PlayViewArray.get(i);
			if( p != null )
			{
				p.m_bFullScreen = false;
				p.SetFullDecode(m_bFullDecode);
				p.SetVisible(true);
			}
		}
	}
	
	// Set to single-view mode.
	public int SetSingleViewMode(SurfaceView pVideoSurface)
	{
		// Hides every view and makes the one on the given surface the full-screen source. The full
		// screen is shown even when no view matched, in which case the result stays -1.
		int nRes = -1;
		
		for( int i = 0 ; i < m_PlayViewArray.size() ; i++ )
		{
			PlayView p = (PlayView)m_PlayViewArray.get(i);
			
			if( p != null )
			{
				p.SetVisible(false);
				if( p.m_pSurface == pVideoSurface )
				{
					m_pFullScreen.SetSourcePlayView(p);
					p.m_bFullScreen = true;
					p.SetFullDecode(m_bSingleViewFullDecode);
					nRes = 0;
				}
			}
		}
		
		m_pFullScreen.SetVisible(true);
		
		return nRes;
	}
	
	public void IsShowFPS(boolean bShow)
	{
		// Only stores the flag; EnableAudio below does the same for audio.
		m_bShowFPS = bShow;
	}
	
	public void EnableAudio(boolean bEnableAudio)
	{
		m_bEnableAudio = bEnableAudio;
	}
	
	// Send a PTZ command to the device of the current play-view.
	// strDegree - [I] Degree and speed value.
	// strCmd - [I] PTZ command.
	public void DoPTZ(String strDegree, String strCmd)
	{
		// Returns without sending anything when the current view has no device; the degree string
		// is sent as both Degree and Speed.
		DeviceDetailInfo pDevice = m_pCurrPlayView.m_pCurrDevice;
		if( pDevice != null )
		{
			// The device command is an escaped UniMSG inside Parameter, and it carries the
			// device's own address and credentials.
			String strMSG = "<UniMSG><MsgType>ExecParameter</MsgType><Parameter>&lt;UniMSG&gt;&lt;NodeKey&gt;" + pDevice.m_strDeviceID;
			strMSG += "&lt;/NodeKey&gt;&lt;Command&gt;" + strCmd + "&lt;/Command&gt;&lt;ServiceID&gt;V&lt;/ServiceID&gt;&lt;DeviceLib&gt;" + pDevice.m_strDeviceLib;
			strMSG += "&lt;/DeviceLib&gt;&lt;NetworkIP&gt;" + pDevice.m_strDeviceIP;
			strMSG += "&lt;/NetworkIP&gt;&lt;NetworkPort&gt;" + pDevice.m_strDevicePort;
			strMSG += "&lt;/NetworkPort&gt;&lt;DeviceAccount&gt;" + pDevice.m_strDeviceUser;
			strMSG += "&lt;/DeviceAccount&gt;&lt;DevicePassword&gt;" + pDevice.m_strDevicePass;
			strMSG += "&lt;/DevicePassword&gt;&lt;DeviceNode&gt;" + pDevice.m_strChannelNo;
			strMSG += "&lt;/DeviceNode&gt;&lt;ParentDeviceKey&gt;" + pDevice.m_strDeviceType;
			strMSG += "&lt;/ParentDeviceKey&gt;&lt;Degree&gt;" + strDegree + "&lt;/Degree&gt;&lt;Speed&gt;" + strDegree + "&lt;/Speed&gt;&lt;/UniMSG&gt;</Parameter>";
			strMSG += "<AuthUser>" + m_szUserID;
			strMSG += "</AuthUser><AuthPass>" + m_szUserPwd;
			strMSG += "</AuthPass></UniMSG>";
			Log.d("DoPTZ", strCmd);
			
			// This HERMES call passes g_strOwnerID in the owner position, as SetDO does.
			if( m_bViaIP == false )
				m_pTask.SubmitMsg("HERMES", strMSG, g_nHermesPort, g_strHermesID, g_strHermesPwd, g_strOwnerID, g_strDeviceName);
			else
				m_pTask.SubmitMsg(m_szServerIP, strMSG, m_nServerPort);
		}
	}
	
	// Function for doing DO.
	// pEntity - [I] DO device class.
	// v_bOn - [I] True | Turn-On, false | Turn-Off.
	public void SetDO(DO_entity pEntity, boolean v_bOn)
	{
		String strMsg = "";
		// The four messages differ only in OnOff, 1 or 0, and in the ExecIO MsgType, which only
		// the HERMES route includes.
		if(v_bOn)
		{
			if(m_bViaIP)
				strMsg="<UniMSG><NodeKey>"+pEntity.m_ostrOID+"</NodeKey><Command>SetDO</Command><ParentKey>"+pEntity.m_ostrDeviceOID+"</ParentKey><OnOff>1</OnOff><IOStatus>0</IOStatus><DeviceNode>"+pEntity.m_ostrDeviceNode+"</DeviceNode><AuthUser>" + m_szUserID + "</AuthUser>" +
					"<AuthPass>" + m_szUserPwd + "</AuthPass></UniMSG>";
			else
				strMsg="<UniMSG><MsgType>ExecIO</MsgType><NodeKey>"+pEntity.m_ostrOID+"</NodeKey><Command>SetDO</Command><ParentKey>"+pEntity.m_ostrDeviceOID+"</ParentKey><OnOff>1</OnOff><IOStatus>0</IOStatus><DeviceNode>"+pEntity.m_ostrDeviceNode+"</DeviceNode><AuthUser>" + m_szUserID + "</AuthUser>" +
					"<AuthPass>" + m_szUserPwd + "</AuthPass></UniMSG>";
		}
		else
		{
			if(m_bViaIP)
				strMsg="<UniMSG><NodeKey>"+pEntity.m_ostrOID+"</NodeKey><Command>SetDO</Command><ParentKey>"+pEntity.m_ostrDeviceOID+"</ParentKey><OnOff>0</OnOff><IOStatus>0</IOStatus><DeviceNode>"+pEntity.m_ostrDeviceNode+"</DeviceNode><AuthUser>" + m_szUserID + "</AuthUser>" +
					"<AuthPass>" + m_szUserPwd + "</AuthPass></UniMSG>";
			else
				strMsg="<UniMSG><MsgType>ExecIO</MsgType><NodeKey>"+pEntity.m_ostrOID+"</NodeKey><Command>SetDO</Command><ParentKey>"+pEntity.m_ostrDeviceOID+"</ParentKey><OnOff>0</OnOff><IOStatus>0</IOStatus><DeviceNode>"+pEntity.m_ostrDeviceNode+"</DeviceNode><AuthUser>" + m_szUserID + "</AuthUser>" +
					"<AuthPass>" + m_szUserPwd + "</AuthPass></UniMSG>";
		}
		
		if( m_bViaIP == false )
			m_pTask.SubmitMsg("HERMES", strMsg, g_nHermesPort, g_strHermesID, g_strHermesPwd, g_strOwnerID, g_strDeviceName);
		else
			m_pTask.SubmitMsg(m_szServerIP, strMsg, m_nServerPort);
	}
	
	public void StartSearchServer()
	{
		try
		{
			// GetWifiIP runs first because it lazily fetches m_pWifiManager, which
			// getBroadcastAddress needs.
			String strIP = GetWifiIP();
			InetAddress address = getBroadcastAddress();
			
			// The search object is created and initialised once, then reused for every later
			// search.
			if( m_pServerSearch == null )
			{
				m_pServerSearch = new ServerSearch();
				m_pServerSearch.InitServerSearch(this);
			}
			
			m_pServerSearch.UDP_ServerSearch(address, strIP);
		}catch( IOException e )
        {
			appendLog(e.getMessage());            
    		Log.e("SearchServer", "Discovery thread, error=" + e.getMessage());
        }
	}
	
	public void StopSearchServer()
	{
		// Does nothing if no search was ever started.
		if( m_pServerSearch != null )
			m_pServerSearch.stopSearching();
	}
	
	// Save log to .file
    public void appendLog(String text)
    {       
       // Each call opens the file in append mode, writes one line prefixed with the local date and
       // time, and closes it. The path is relative, and failures are only printed.
       if( m_pLogFile == null )
    	   m_pLogFile = new File("sdcard/eLookforUElog.file");
       
       String strCurrDate = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
       String strLog = "[" + strCurrDate + "] " + text;
       if (!m_pLogFile.exists())
       {
          try
          {
             m_pLogFile.createNewFile();
          } 
          catch (IOException e)
          {
             e.printStackTrace();
          }
       }
       try
       {
          //BufferedWriter for performance, true to set append to file flag
          BufferedWriter buf = new BufferedWriter(new FileWriter(m_pLogFile, true)); 
          buf.append(strLog);
          buf.newLine();
          buf.close();
       }
       catch (IOException e)
       {
          e.printStackTrace();
       }
    }

	// Check network status first.
    public void checkNetwork()
    {
    	 ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    		 
    	 NetworkInfo info = conMan.getActiveNetworkInfo();
    	        
    	 if (info != null && info.isConnected())
    	 {
    		// The connection type decides the label, and Ethernet is reported as "WiFi" just like
    		// Wi-Fi.
    		if (info.getType() == ConnectivityManager.TYPE_WIFI)
    		{ 
    			m_strNetworkType = "WiFi";
    			m_strCarrierName = "na";
    		}
    		else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) // Ethernet (LAN) on Tablet 
    		{
    			m_strNetworkType = "WiFi";
    			m_strCarrierName = "na";
    		}
    		else
    		{
   	       	 	// Any other connected type, such as mobile data, is labelled "3G" with the
   	       	 	// operator name from TelephonyManager.
   	       	 	m_strNetworkType = "3G";   
   	       	 	
   	       	 	TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
   	       	 	m_strCarrierName = telephonyManager.getNetworkOperatorName();
    		}
    	 }
    	 else 
    	 {
    		 m_strNetworkType = "na";
    		 m_strCarrierName = "na";
    	 }
    }	
    
    public void FilterServerInfoArray()
    {
    	// The shallow clone keeps the entries readable after the list is cleared.
    	List<ServerInfo> selfList = (ArrayList)m_ServerInfoArray.clone(); 
     
        int nSize = selfList.size(); 
        m_ServerInfoArray.clear(); 
     
     	for( int i = 0 ; i < nSize; i++ )
     	{ 
     		boolean sNew = true;
     		String currIP = selfList.get(i).IP; 
     		// An entry is kept only if no later entry has the same IP, so the last copy survives
     		// and order is kept; IPs A, B, A become B, A.
     		for (int n = i+1; n < nSize; n++)
     		{
     			String szIP = selfList.get(n).IP;
     			if( currIP.equals(szIP) ) 
     			{ 
     				sNew = false;
     				break;
     			}
     		} 
     		if (sNew)
     			m_ServerInfoArray.add(selfList.get(i)); 
        } 
    }
    
    private int ParseLoginResponse(String szRes)
	{
		Log.d("***ParseLoginResonose***", szRes);
		// Returns 0 and stores the session when the reply contains a SessionID tag; an empty reply
		// or one without that tag gives -1.
		int nError = 0;
        
        if(szRes.length() == 0)
        {
            nError = -1;
        }
        else if(szRes.contains("<SessionID>"))
        {
        	m_szSession = getXMLValueByTag(szRes, "SessionID");
        }
        else
        	nError = -1;
        
        return nError;
	}
    
    // Check if the specified port is available.
    private boolean isPortAvailable(int port)
	{
		boolean bAnswer = false;
		// Ports outside 1 to 65535 throw instead of returning false.
		if ((port < 1) || (port > 65535))
		{
			throw new IllegalArgumentException("Invalid start port: " + port);
		}
		
		ServerSocket ss = null;
		DatagramSocket ds = null;
		try
		{
			// The port counts as available only if both a TCP and a UDP socket can bind to it;
			// both are closed in finally, so the port is free again on return.
			ss = new ServerSocket(port);
			ss.setReuseAddress(true);
			ds = new DatagramSocket(port);
			ds.setReuseAddress(true);
			
			bAnswer = true;
		}
		catch (IOException e)
		{
			bAnswer = false;
		}
		finally
		{
			if (ds != null)
			{
				ds.close();
			}
			
			if (ss != null)
			{
				try
				{
					ss.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		
		return (bAnswer);
	}
    
    public String getLocalIpV4Address()
    {   
        try 
        {
            List<NetworkInterface> nilist = Collections.list(NetworkInterface.getNetworkInterfaces());  
            for (NetworkInterface ni: nilist)
            {
                List<InetAddress> ialist = Collections.list(ni.getInetAddresses());  
                for (InetAddress address : ialist)
                {
                    if (!address.isLoopbackAddress())
                    {
                        String ipv4 = address.getHostAddress();
                        if (InetAddressUtils.isIPv4Address(ipv4)) 
                            return ipv4;
                    }
                }
            }
        } 
        catch (SocketException e) 
        {
        	Log.d("getLocalIpV4Address", e.toString());
        }   
        return "0.0.0.0";
    }
    
    private InetAddress getBroadcastAddress() throws IOException
    {
    	DhcpInfo dhcp = m_pWifiManager.getDhcpInfo();
    	int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
    	byte[] quads = new byte[4];
    		
    	// Byte k is taken by shifting right 8*k bits, so the lowest byte becomes the first octet.
    	for (int k = 0; k < 4; k++)
    		quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
    		
    	return InetAddress.getByAddress(quads);
    }
    
    private String GetWifiIP()
    {
    	if( m_pWifiManager == null)
    		m_pWifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
    	
    	WifiInfo mwifiInfo = m_pWifiManager.getConnectionInfo();
    	int nIPAddress = mwifiInfo.getIpAddress(); 
    	String strIP = String.format("%d.%d.%d.%d", (nIPAddress & 0xff),(nIPAddress >> 8 & 0xff),(nIPAddress >> 16 & 0xff),
    			(nIPAddress >> 24 & 0xff));
    	
    	if(strIP.compareTo("0.0.0.0") == 0)
    	{
    		strIP = getLocalIpV4Address();
    	}
    	
    	return strIP;
    }
    
    public void stcVideoCB(int nSDKInstance, byte[] bYUVBuffer, int nYUVBufferLen, int width, int height)
	{
    	// Unlike audio, video is not filtered by instance here; every non-null view gets each
    	// frame along with nSDKInstance.
    	for( int i = 0 ; i < m_PlayViewArray.size() ; i++ )
    	{
    		PlayView pPlayView = (PlayView)m_PlayViewArray.get(i);
    		if( pPlayView != null )
    			pPlayView.OnVideoDecode(nSDKInstance, bYUVBuffer, nYUVBufferLen, width, height);
    	}
	}

	public void stcAudioCB(int nSDKInstance, byte[] bBuffer, int nBuffLen, int nBitRate, int nBitPerSample, int nSampleRate)
	{
		// Audio goes only to the current view, and only when its instance matches; other frames
		// are dropped.
		if( m_pCurrPlayView != null && m_pCurrPlayView.m_nInstance == nSDKInstance )
		{
			m_pCurrPlayView.OnAudioDecode(nSDKInstance, bBuffer, nBuffLen, nBitRate, nBitPerSample, nSampleRate);
		}
	}
	
	public void stcItemCB(int nSDKInstance, int nItemValue)
	{
		
	}
	
	public void CheckFPS()
	{
		// Asks each non-null view to run its FPS check; nothing in this class schedules the calls.
		for( int i = 0 ; i < m_PlayViewArray.size() ; i++ )
    	{
    		PlayView p = (PlayView)m_PlayViewArray.get(i);
    		if( p != null )
    			p.OnTimeCheckFPS();
    	}
	}
}
