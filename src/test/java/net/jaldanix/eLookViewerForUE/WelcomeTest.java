/*
 * Tests s10_welcome's routing, reset and link handling, and the auto-login checkbox kept across
 * SettingsActivity and MainActivity. setUp adds a com.google account to the shadow AccountManager,
 * and the welcome screen copies that account into the credential store. The tests then read the
 * store or the next started intent.
 */
package net.jaldanix.eLookViewerForUE;

import static net.jaldanix.eLookViewerForUE.Support.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import net.jaldanix.store.SharedPreferencesCredentialStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** s10_welcome, and the auto-login setting that MainActivity reads. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	private Context app;
	private SharedPreferencesCredentialStore store;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		store = SharedPreferencesCredentialStore.getInstance(PreferenceManager.getDefaultSharedPreferences(app));
		shadowOf(AccountManager.get(app)).addAccount(new Account("someone@gmail.com", "com.google"));
	}

	/**
	 * A null intent builds the activity with Robolectric's default launch intent.
	 */
	private static s10_welcome welcome(Intent intent) {
		return Robolectric.buildActivity(s10_welcome.class, intent).setup().get();
	}

	@Test
	public void welcomeStoresTheDeviceAndGoogleAccountAndRoutesToMain() {
		// The first start shows the welcome screen, later ones go on to MainActivity.
		s10_welcome first = welcome(null);
		assertNull(nextStarted(first));
		assertFalse(first.isFinishing());
		// The first start also copies the account from AccountManager and records a non-empty
		// client address.
		assertEquals("someone@gmail.com", store.getGoogleEmail());
		assertTrue(store.getClientIp().length() > 0);
		s10_welcome welcome = welcome(null);
		assertEquals(".MainActivity", nextStarted(welcome));
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void resetClearsTheAccountData() {
		store.setAccount("me@example.com");
		store.setGoogleEmail("old@gmail.com");
		// The Reset extra clears the HermesDDS account and replaces the old Google email with the
		// one AccountManager now has.
		welcome(new Intent(app, s10_welcome.class).putExtra("Action", "Reset"));
		assertEquals("", store.getAccount());
		assertEquals("someone@gmail.com", store.getGoogleEmail());
	}

	@Test
	public void buttonsOpenTheirScreensOrTheNetworkDialog() {
		s10_welcome welcome = welcome(null);
		welcome.findViewById(R.id.butLoginHermesDDS).performClick();
		assertEquals(".s20_login_hermesdds", nextStarted(welcome));
		welcome.findViewById(R.id.butRegisterHermesDDS).performClick();
		assertEquals(".s30_google_login", nextStarted(welcome));
		welcome.findViewById(R.id.butBypass).performClick();
		assertEquals(".MainActivity", nextStarted(welcome));

		// With no active network, both HermesDDS buttons stop before starting anything, and the
		// login button shows the network dialog.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		welcome.findViewById(R.id.butLoginHermesDDS).performClick();
		assertNull(nextStarted(welcome));
		assertEquals(app.getString(R.string.lblNetworkIsNAMessage), Support.dialogMessage());
		welcome.findViewById(R.id.butRegisterHermesDDS).performClick();
		assertNull(nextStarted(welcome));
	}

	@Test
	public void campaignAndReferrerReachTheTracker() {
		// The first link carries utm_source and is logged as a campaign with its whole URI; the
		// second carries only a referrer.
		welcome(new Intent(Intent.ACTION_VIEW, Uri.parse("elook://open/spring?utm_source=mail&referrer=site")));
		welcome(new Intent(Intent.ACTION_VIEW, Uri.parse("elook://open/x?referrer=site")));
		String log = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker"))
			log += item.msg + ";";
		assertTrue(log, log.contains("campaign elook://open/spring?utm_source=mail&referrer=site;") && log.contains("referrer site;"));
		// Splitting on "referrer " with its space finds exactly one referrer entry across both
		// starts. The campaign entry contains "referrer=", not "referrer ", so it is not counted.
		assertEquals(1, log.split("referrer ").length - 1);
	}

	@Test
	public void settingsKeepTheAutoLoginChoice() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((CheckBox) settings.findViewById(R.id.chkAutoLogin)).setChecked(true);
		// Ticking the box and pressing OK saves the choice and closes Settings.
		settings.findViewById(R.id.btnOK).performClick();
		assertTrue(settings.isFinishing());

		// As after a restart: MainActivity loads the choice, and Settings shows it again.
		Common.m_bAutoLogin = false;
		// Because the static flag was cleared, the check below depends on MainActivity loading the
		// saved choice, not on the value left in memory.
		Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<SettingsActivity> again = Robolectric.buildActivity(SettingsActivity.class).setup();
		assertTrue(((CheckBox) again.get().findViewById(R.id.chkAutoLogin)).isChecked());
	}
}
