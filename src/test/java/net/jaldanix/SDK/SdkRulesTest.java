/*
 * Runs libElvSDK under Robolectric against the UAServer from Support on the loopback address,
 * checking return codes, parsed lists and the order of callbacks. setUp gives each test a fresh
 * InitSDK and a callback that records each event's name in calls, and tearDown clears the SDK and
 * closes the server. The proxy tests open port 6011 themselves, either to make the proxy fail to
 * start or to answer logins with chosen replies.
 */
package net.jaldanix.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import net.jaldanix.eLookViewerForUE.MainActivity;
import net.jaldanix.eLookViewerForUE.ServerInfo;
import net.jaldanix.eLookViewerForUE.Support;
import net.jaldanix.stubs.UAServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** libElvSDK's rules against the UAServer stand-in and the native stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
	private static final String LOOPBACK = "127.0.0.1";
	private UAServer server;
	private libElvSDK sdk;
	/**
	 * Callback names in arrival order, compared as one string.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = Support.uaServer();
		sdk = (libElvSDK) RuntimeEnvironment.getApplication();
		sdk.InitSDK();
		sdk.SetCallBack(new CallBackFun() {
			public void OnFocesPlayView(DeviceDetailInfo pPlayView) {
				calls.add("focus");
			}

			public void OnGetDeviceList() {
				calls.add("devices");
			}

			public void OnGetDIList() {
				calls.add("DI");
			}

			public void OnGetDOList() {
				calls.add("DO");
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		sdk.ClearSDK();
		server.close();
	}

	@Test
	public void loginChecksThePasswordAndTheAccountExpiry() throws Exception {
		// A wrong password gives -1.
		assertEquals(-1, sdk.LoginViaIP(LOOPBACK, Support.UASERVER_PORT, "Admin", "wrong"));
		// AccountExpired Y: inside StartTime..EndTime the account works, outside it is refused.
		assertEquals(0, sdk.LoginViaIP(LOOPBACK, Support.UASERVER_PORT, "guest", "guest"));
		assertEquals(-2, sdk.LoginViaIP(LOOPBACK, Support.UASERVER_PORT, "expired", "expired"));
		// With the server closed, even valid credentials give -1, so -1 also covers an unreachable
		// server.
		server.close();
		assertEquals(-1, sdk.LoginViaIP(LOOPBACK, Support.UASERVER_PORT, "Admin", "admin"));
	}

	@Test
	public void listsFollowTheUserAndTheDeviceLimit() throws Exception {
		sdk.LoginViaIP(LOOPBACK, Support.UASERVER_PORT, "guest", "guest");
		sdk.LoadDeviceList();
		assertEquals("[Parking, Office]", deviceNames());

		sdk.LoginViaIP(LOOPBACK, Support.UASERVER_PORT, "Admin", "admin");
		// The device limit is set to four before the Admin list is loaded, and that list then
		// holds four names.
		sdk.m_nDeviceSupport = 4;
		// The log file (sdcard/ beside the working folder here) keeps the reply without the
		// device accounts and passwords.
		File sdcard = new File("sdcard");
		File log = new File(sdcard, "eLookforUElog.file");
		sdcard.mkdir();
		try {
			sdk.LoadDeviceList();
			String logged = new String(Files.readAllBytes(log.toPath()), "ISO-8859-1");
			assertTrue(logged.contains("<DeviceName>Stairs</DeviceName>"));
			assertFalse(logged.contains("<DevicePassword>admin") || logged.contains("<DeviceAccount>admin"));
		} finally {
			log.delete();
			sdcard.delete();
		}
		// The first name is compared exactly as stored, including its non-ASCII part.
		assertEquals("[Lobby 大門, Parking, Office, Stairs]", deviceNames());
		DeviceDetailInfo first = (DeviceDetailInfo) sdk.m_DeviceDetailArray.get(0);
		// The first device's ID, channel, library and port, joined with spaces.
		assertEquals("11 1 di_AxisCam 80", first.m_strDeviceID + " " + first.m_strChannelNo + " " + first.m_strDeviceLib + " " + first.m_strDevicePort);

		sdk.LoadDOList();
		sdk.LoadDIList();
		assertEquals(2, sdk.do_list.size());
		DO_entity siren = sdk.do_list.get(1);
		// The second DO entry has m_oPos 1 because positions count the Line elements from 0.
		assertEquals("Siren 32 3 2 1", siren.m_ostrName + " " + siren.m_ostrOID + " " + siren.m_ostrDeviceOID + " " + siren.m_ostrDeviceNode + " " + siren.m_oPos);
		assertEquals("Window sensor 1", sdk.di_list.get(1).m_istrName + " " + sdk.di_list.get(1).m_iPos);
		// Each LoadDeviceList call fires the device callback once, and DO comes before DI in the
		// order they were loaded.
		assertEquals("[devices, devices, DO, DI]", calls.toString());
	}

	@Test
	public void hermesNeedsAFreeProxyPortAndAnAccount() throws Exception {
		// Holding port 6011 makes the proxy start fail with -1.
		try (ServerSocket busy = new ServerSocket(6011)) {
			assertEquals(-1, sdk.StartHermesProxy(LOOPBACK, "8000", "8001", "6011", "6012"));
		}
		// Once that socket is closed, the same start succeeds.
		assertEquals(0, sdk.StartHermesProxy(LOOPBACK, "8000", "8001", "6011", "6012"));
		// The proxy refuses a login without account, so the relay carries nothing.
		assertEquals(-1, sdk.LoginViaHermes(LOOPBACK, 8000, "", "", "", "Office", "Admin", "admin"));
		// The relay passes on -2 for the expired account, just as a direct login does.
		assertEquals(-2, sdk.LoginViaHermes(LOOPBACK, 8000, "me@example.com", "secret", "me@example.com", "Office", "expired", "expired"));

		// ClearSDK stops the proxy; the next connection starts it again.
		sdk.ClearSDK();
		assertEquals(0, sdk.StartHermesProxy(LOOPBACK, "8000", "8001", "6011", "6012"));
		assertEquals(0, sdk.LoginViaHermes(LOOPBACK, 8000, "me@example.com", "secret", "me@example.com", "Office", "Admin", "admin"));
	}

	@Test
	public void proxyLoginNeedsTheProxyAndItsWholeReply() throws Exception {
		// Both login classes are tried below, so the account is set in both places they may read
		// it from.
		sdk.g_strHermesID = MainActivity.g_strHermesID = "me@example.com";
		sdk.g_strHermesPwd = MainActivity.g_strHermesPwd = "p&ss";
		List<Callable<Integer>> logins = Arrays.asList(new HMLoginThread(sdk)::LoginProxy,
				new net.jaldanix.eLookViewerForUE.HMLoginThread()::LoginProxy);
		for (Callable<Integer> login : logins) {
			// No proxy is listening yet, so each login gives -1.
			assertEquals(-1, (int) login.call());
			// The proxy reads the login as XML.
			assertEquals(0, sdk.StartHermesProxy(LOOPBACK, "8000", "8001", "6011", "6012"));
			assertEquals(0, (int) login.call());
			// ClearSDK stops the proxy and frees port 6011 for the test's own socket.
			sdk.ClearSDK();
			try (ServerSocket proxy = new ServerSocket(6011)) {
				// Only Step 100 counts as success: 101 and an empty Step both give -1.
				answer(proxy, "<UniMSG><Step>101</Step></UniMSG>");
				assertEquals(-1, (int) login.call());
				// The next login reads its own reply, though it comes in two parts.
				answer(proxy, "<UniMSG><Step>10", "0</Step></UniMSG>");
				assertEquals(0, (int) login.call());
				answer(proxy, "<UniMSG><Step/></UniMSG>");
				assertEquals(-1, (int) login.call());
			}
		}
	}

	/** Answers the next login on the listening port with the given parts, a moment apart. */
	private static void answer(final ServerSocket proxy, final String... parts) {
		new Thread() {
			public void run() {
				try (Socket client = proxy.accept()) {
					byte[] buffer = new byte[4096];
					String request = "";
					// Reads until the closing tag, since the login may arrive over several reads.
					while (!request.contains("</UniMSG>"))
						request += new String(buffer, 0, client.getInputStream().read(buffer));
					for (String part : parts) {
						client.getOutputStream().write(part.getBytes());
						// The pause spaces the parts out so that they tend to arrive in separate
						// reads.
						Thread.sleep(200);
					}
				} catch (Exception e) {
					// the login went away
				}
			}
		}.start();
	}

	@Test
	public void filterKeepsOneServerPerAddress() {
		// The third address repeats the first.
		for (String ip : new String[] { "10.77.88.2", "10.77.88.3", "10.77.88.2" }) {
			ServerInfo info = new ServerInfo();
			info.IP = ip;
			sdk.m_ServerInfoArray.add(info);
		}
		sdk.FilterServerInfoArray();
		List<String> ips = new ArrayList<String>();
		for (Object info : sdk.m_ServerInfoArray)
			ips.add(((ServerInfo) info).IP);
		// The earlier copy of the repeated address is dropped and the later one kept, which moves
		// it after the other address.
		assertEquals("[10.77.88.3, 10.77.88.2]", ips.toString());
	}

	private String deviceNames() {
		List<String> names = new ArrayList<String>();
		// Names in list order, compared as one string.
		for (Object device : sdk.m_DeviceDetailArray)
			names.add(((DeviceDetailInfo) device).szDeviceName);
		return names.toString();
	}
}
