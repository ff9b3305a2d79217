/*
 * Drives MainActivity's connect form under Robolectric against a UAServer stub on loopback. Each
 * test checks which activity a click on OK starts, or, when it starts none, which dialog message
 * appears. setUp writes an account and password to the credential store before it builds the
 * activity, so the HermesDDS fields come up filled. tearDown clears the SDK state kept on the
 * application object and closes the server.
 */
package net.jaldanix.eLookViewerForUE;

import static net.jaldanix.eLookViewerForUE.Support.dialogMessage;
import static net.jaldanix.eLookViewerForUE.Support.nextStarted;
import static net.jaldanix.eLookViewerForUE.Support.text;
import static net.jaldanix.eLookViewerForUE.Support.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import net.jaldanix.SDK.libElvSDK;
import net.jaldanix.store.SharedPreferencesCredentialStore;
import net.jaldanix.stubs.UAServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** MainActivity: connecting by IP and through HermesDDS, and each refusal. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	private UAServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = Support.uaServer();
		// The account that s20 or s50 stored fills the HermesDDS fields.
		SharedPreferencesCredentialStore store = SharedPreferencesCredentialStore
				.getInstance(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
		store.setAccount("me@example.com");
		store.setPassword("secret");
		// The activity is built only after the store writes, so its setup already sees the stored
		// account; connectThroughHermesDDSOpensTheViewer asserts those values straight away.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		((libElvSDK) RuntimeEnvironment.getApplication()).ClearSDK();
		// setUp opens a new server on Support's fixed port for each test, so it is closed here to
		// free that port for the next one.
		server.close();
	}

	/**
	 * Fills the three fields, clicks OK and returns the short class name of the activity the click
	 * started, or null when it started none. A null return is what marks a refusal in the tests
	 * below.
	 */
	private String connect(String ip, String user, String password) {
		type(main, R.id.txtIP, ip);
		type(main, R.id.txtUserID, user);
		type(main, R.id.txtUserPwd, password);
		main.findViewById(R.id.btnOK).performClick();
		return nextStarted(main);
	}

	@Test
	public void connectByIpOpensTheViewer() {
		assertEquals(".viewer", connect("127.0.0.1", "Admin", "admin"));
	}

	@Test
	public void connectByIpRefusals() {
		// The refusals run in turn on one activity; dialogMessage reads the latest alert dialog,
		// so each assertion sees the message from the click just before it.
		assertNull(connect("", "Admin", "admin"));
		assertEquals(main.getString(R.string.lblNullIP), dialogMessage());
		// An address with only three dotted parts is not empty, so it gets the invalid-address
		// message rather than the empty-address one.
		assertNull(connect("127.0.0", "Admin", "admin"));
		assertEquals(main.getString(R.string.lblInvalidIP), dialogMessage());
		assertNull(connect("127.0.0.1", "Admin", "wrong"));
		assertEquals(main.getString(R.string.sLoginFailed), dialogMessage());
		// Credentials the server treats as expired get the not-paid message rather than the login
		// failure.
		assertNull(connect("127.0.0.1", "expired", "expired"));
		assertEquals(main.getString(R.string.sNotPaid), dialogMessage());

		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the active network removed and otherwise good credentials, the network check gives
		// its own message. It comes last because the network stays off for the rest of this test.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertNull(connect("127.0.0.1", "Admin", "admin"));
		assertEquals(main.getString(R.string.lblNetworkIsNAMessage), dialogMessage());
	}

	@Test
	public void connectThroughHermesDDSOpensTheViewer() {
		assertEquals("me@example.com", text(main, R.id.txtHermesID));
		assertEquals("secret", text(main, R.id.txtHermesPwd));
		// On the HermesDDS route the IP field is not used, so an empty IP still opens the viewer
		// here.
		main.findViewById(R.id.rdoViaHermesDDS).performClick();
		type(main, R.id.txtDeviceName, "Office");
		assertEquals(".viewer", connect("", "Admin", "admin"));

		// Blanking only the HermesDDS ID turns the same attempt into a login failure.
		type(main, R.id.txtHermesID, "");
		assertNull(connect("", "Admin", "admin"));
		assertEquals(main.getString(R.string.sLoginFailed), dialogMessage());
	}

	@Test
	public void searchWithoutSelectionAsksForAServer() {
		// With search chosen but no server picked from its list, OK asks for a selection instead
		// of connecting.
		main.findViewById(R.id.rdoViaSearch).performClick();
		assertNull(connect("", "Admin", "admin"));
		assertEquals(main.getString(R.string.lblNoSelectedServerIP), dialogMessage());
	}

	@Test
	public void menuOpensSettings() {
		// The menu handler is called directly with a fake item, so no menu has to be inflated.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
		assertEquals(".SettingsActivity", nextStarted(main));
	}
}
