/*
 * Checks that both account fields are filled, saves them in the shared credential store and
 * replaces itself with MainActivity, which reads them back into its HermesDDS fields. Before it
 * leaves, it finishes the welcome and registration screens through their static references, so
 * going back from MainActivity does not return into that flow.
 */
package net.jaldanix.eLookViewerForUE;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.jaldanix.store.SharedPreferencesCredentialStore;

/**
 * Takes an existing HermesDDS account, stores it for MainActivity and goes there.
 */
public class s20_login_hermesdds extends Activity {

	/**
	 * Static so that other screens can finish this one; it holds the most recently created
	 * instance.
	 */
	public static Activity s20_activity;
	private EditText m_txtHermesDDSID, m_txtHermesDDSPwd;
	private TextView m_lblErrorMessage;
	private Button m_butUseHermesDDSAuth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s20_login_hermesdds);
		s20_activity = this;

		m_txtHermesDDSID = (EditText) findViewById(R.id.txtHermesDDSID);
		m_txtHermesDDSPwd = (EditText) findViewById(R.id.txtHermesDDSPwd);
		m_lblErrorMessage = (TextView) findViewById(R.id.lblErrorMessage);
		m_butUseHermesDDSAuth = (Button) findViewById(R.id.butUseHermesDDSAuth);
		m_butUseHermesDDSAuth.setOnClickListener(ButtonClickListener);
	}

	private View.OnClickListener ButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String strAccount = m_txtHermesDDSID.getText().toString().trim();
			String strPassword = m_txtHermesDDSPwd.getText().toString();
			// The account is trimmed and the password is not, so a password made only of spaces
			// still counts as filled.
			if (strAccount.length() == 0 || strPassword.length() == 0) {
				m_lblErrorMessage.setText(getString(R.string.lblBlankAccount));
				return;
			}
			SharedPreferencesCredentialStore credentialStore = SharedPreferencesCredentialStore
					.getInstance(PreferenceManager.getDefaultSharedPreferences(s20_login_hermesdds.this));
			credentialStore.setAccount(strAccount);
			credentialStore.setPassword(strPassword);

			startActivity(new Intent(s20_login_hermesdds.this, MainActivity.class));
			finish();
			if (s10_welcome.g_s10_activity != null)
				s10_welcome.g_s10_activity.finish();
			if (s50_register_hermesdds.s50_activity != null)
				s50_register_hermesdds.s50_activity.finish();
		}
	};
}
