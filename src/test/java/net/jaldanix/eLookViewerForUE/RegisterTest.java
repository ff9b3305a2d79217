/*
 * Tests registering an account from s30 through s50 against a member web service stub, and
 * entering one by hand in s20. setUp starts the service on a fixed port, points the JVM's HTTP
 * proxy at it and stores a Google email for s30 and s50 to read. tearDown closes the service,
 * clears the proxy properties and clears the SDK. The register helper runs s30 and then s50, and
 * returns s50 after its OK click; each test then checks what that click started, stored or showed.
 */
package net.jaldanix.eLookViewerForUE;

import static net.jaldanix.eLookViewerForUE.Support.nextStarted;
import static net.jaldanix.eLookViewerForUE.Support.text;
import static net.jaldanix.eLookViewerForUE.Support.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import net.jaldanix.SDK.libElvSDK;
import net.jaldanix.store.SharedPreferencesCredentialStore;
import net.jaldanix.stubs.MemberService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A HermesDDS account: entered in s20, or registered from s30 through s50 and the member web service. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/**
	 * Fixed so that the proxy properties can name it.
	 */
	private static final int SERVICE_PORT = 8090;
	private MemberService service;
	private SharedPreferencesCredentialStore store;

	@Before
	public void setUp() throws Exception {
		service = new MemberService(SERVICE_PORT);
		// s50's URL stays as written; the JVM's proxy setting points it at the stand-in.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(SERVICE_PORT));
		store = SharedPreferencesCredentialStore
				.getInstance(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
		// s30 needs a stored Google email; the last test clears it to show the refusal.
		store.setGoogleEmail("someone@gmail.com");
	}

	@After
	public void tearDown() {
		service.close();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		((libElvSDK) RuntimeEnvironment.getApplication()).ClearSDK();
	}

	/**
	 * Fills the password and its repeat, ticks the agreement box and clicks OK. Only the two
	 * passwords and the stored email vary between calls.
	 */
	private s50_register_hermesdds register(String password, String again) throws Exception {
		s30_google_login google = Robolectric.buildActivity(s30_google_login.class).setup().get();
		google.findViewById(R.id.butOK).performClick();
		s50_register_hermesdds s50 = Support.next(google);
		type(s50, R.id.editInfo2, password);
		type(s50, R.id.editInfo3, again);
		s50.findViewById(R.id.chkIAgree).performClick();
		s50.findViewById(R.id.butOK).performClick();
		return s50;
	}

	@Test
	public void newAccountIsStoredAndOpensMain() throws Exception {
		s50_register_hermesdds s50 = register("secret1", "secret1");
		// Success starts MainActivity. The stored nickname is the part of the email before the @,
		// and the account shows in MainActivity's HermesDDS ID field.
		MainActivity main = Support.next(s50);
		assertEquals("someone@gmail.com", store.getAccount());
		assertEquals("someone", store.getNickName());
		assertEquals("secret1", store.getPassword());
		assertEquals("someone@gmail.com", text(main, R.id.txtHermesID));
	}

	@Test
	public void existingAccountAsksToChangeThePassword() throws Exception {
		// The first registration creates the account; its started intent is taken off here so it
		// is not read as the second call's.
		nextStarted(register("secret1", "secret1"));
		s50_register_hermesdds s50 = register("secret2", "secret2");
		// A second registration for the same email starts nothing. Its dialog asks about changing
		// the password, using warnings entry 15, which is W00016 under ErrorMapping.
		assertNull(nextStarted(s50));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(s50.getResources().getStringArray(R.array.WebServicesWarning)[15], shadowOf(dialog).getMessage());
		// Yes: the looper runs the pending work, MainActivity starts and the new password is
		// stored.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(s50.getMainLooper()).idle();
		assertEquals(".MainActivity", nextStarted(s50));
		assertEquals("secret2", store.getPassword());

		s50 = register("secret3", "secret3");
		// No: s20 starts instead, and the stored password stays the one from the yes branch.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(s50.getMainLooper()).idle();
		assertEquals(".s20_login_hermesdds", nextStarted(s50));
		assertEquals("secret2", store.getPassword());
	}

	@Test
	public void fieldChecksAndServiceDown() throws Exception {
		// A five-character password is refused, while the seven-character ones in the other tests
		// pass.
		assertEquals(s50Message(register("abcde", "abcde")), RuntimeEnvironment.getApplication().getString(R.string.lblPasswordErrorLength));
		assertEquals(s50Message(register("secret1", "secret2")), RuntimeEnvironment.getApplication().getString(R.string.lblPasswordNotTheSame));
		// An email with only two characters before the @ is refused because of the nickname
		// length.
		store.setGoogleEmail("ab@gmail.com");
		assertEquals(s50Message(register("secret1", "secret1")), RuntimeEnvironment.getApplication().getString(R.string.lblnickNameErrorLength));

		// With the service closed the call fails: s50 stays, shows errors entry 3 (E00004's
		// message) in its label, and stores no account.
		service.close();
		store.setGoogleEmail("someone@gmail.com");
		s50_register_hermesdds s50 = register("secret1", "secret1");
		assertNull(nextStarted(s50));
		assertEquals(s50.getResources().getStringArray(R.array.WebServicesError)[3], s50Message(s50));
		assertEquals("", store.getAccount());
	}

	@Test
	public void s20StoresTheAccountAndS30NeedsAGoogleAccount() throws Exception {
		// An empty form shows the blank-account message in the screen's own label, not in a
		// dialog.
		s20_login_hermesdds s20 = Robolectric.buildActivity(s20_login_hermesdds.class).setup().get();
		s20.findViewById(R.id.butUseHermesDDSAuth).performClick();
		assertEquals(s20.getString(R.string.lblBlankAccount), text(s20, R.id.lblErrorMessage));
		type(s20, R.id.txtHermesDDSID, "me@example.com");
		type(s20, R.id.txtHermesDDSPwd, "secret");
		s20.findViewById(R.id.butUseHermesDDSAuth).performClick();
		MainActivity main = Support.next(s20);
		assertEquals("me@example.com", text(main, R.id.txtHermesID));
		assertEquals("secret", text(main, R.id.txtHermesPwd));

		// With no Google email stored, s30 shows its message and disables OK.
		store.setGoogleEmail("");
		s30_google_login google = Robolectric.buildActivity(s30_google_login.class).setup().get();
		assertEquals(google.getString(R.string.lblLoginGoogleMessage), text(google, R.id.lblErrorMessage));
		assertFalse(google.findViewById(R.id.butOK).isEnabled());
	}

	private static String s50Message(s50_register_hermesdds s50) {
		return text(s50, R.id.lblErrorMessage);
	}
}
