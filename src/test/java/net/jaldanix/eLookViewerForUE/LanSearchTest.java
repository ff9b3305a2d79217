/*
 * Runs MainActivity's LAN search against a device in a separate network namespace and then
 * connects to the server it found. setUp brings the namespace up through a shell script and gives
 * the shadowed WifiManager a Wi-Fi address and DHCP info. tearDown clears the SDK and takes the
 * namespace down.
 */
package net.jaldanix.eLookViewerForUE;

import static net.jaldanix.eLookViewerForUE.Support.nextStarted;
import static net.jaldanix.eLookViewerForUE.Support.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.InetAddress;

import net.jaldanix.SDK.libElvSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The LAN search from MainActivity against the LAN device stand-in in a network namespace of its
 * own (stubs/lan-netns.sh): the app's Wi-Fi address is the host side of that veth pair, so the
 * search reaches nothing else.
 */
@RunWith(RobolectricTestRunner.class)
public class LanSearchTest {

	/**
	 * Runs the script under bash with the given arguments and passes its output through to the
	 * test's own. Any nonzero exit code fails the test.
	 */
	private static void lan(String... args) throws Exception {
		String[] command = new String[args.length + 2];
		command[0] = "bash";
		command[1] = "stubs/lan-netns.sh";
		System.arraycopy(args, 0, command, 2, args.length);
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
	}

	@Before
	public void setUp() throws Exception {
		// The class path is handed to the script. It comes from Surefire's property when the tests
		// run under Surefire, and from the JVM's own class path otherwise.
		lan("up", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("10.77.88.1"));
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		// The DHCP address and netmask are given as packed ints, set next to the Wi-Fi address
		// above.
		dhcp.ipAddress = 0x01584d0a;
		dhcp.netmask = 0x00ffffff;
		shadowOf(wifi).setDhcpInfo(dhcp);
	}

	@After
	public void tearDown() throws Exception {
		((libElvSDK) RuntimeEnvironment.getApplication()).ClearSDK();
		lan("down");
	}

	@Test
	public void searchPicksAServerAndConnectsByIp() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rdoViaSearch).performClick();
		main.findViewById(R.id.btnSearch).performClick();
		Spinner servers = (Spinner) main.findViewById(R.id.cmbIP);
		// Polls for up to 300 rounds, until the search fills the spinner's adapter. Each round
		// advances Robolectric's clock by 100 ms, sleeps the real thread 100 ms so the device can
		// answer, and runs the main looper so posted results land. That allows about 30 seconds in
		// all.
		for (int i = 0; i < 300 && servers.getAdapter() == null; i++) {
			SystemClock.sleep(100);
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Only the one device in the namespace answers, so there is exactly one row, labelled with
		// its name and address.
		assertEquals(1, servers.getAdapter().getCount());
		TextView row = (TextView) servers.getAdapter().getView(0, null, servers).findViewById(R.id.item_name);
		assertEquals("LAN office (10.77.88.2)", row.getText().toString());

		// Credentials are typed after the search; OK then connects to the address chosen in the
		// spinner.
		type(main, R.id.txtUserID, "Admin");
		type(main, R.id.txtUserPwd, "admin");
		main.findViewById(R.id.btnOK).performClick();
		assertEquals(".viewer", nextStarted(main));
	}
}
