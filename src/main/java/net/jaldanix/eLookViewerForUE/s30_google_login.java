package net.jaldanix.eLookViewerForUE;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.jaldanix.store.SharedPreferencesCredentialStore;

/**
 * Shows the Google account that s10 found; registering a HermesDDS account goes on from it in
 * s50. Without a Google account it says so and goes nowhere.
 */
public class s30_google_login extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s30_login_google);

		String strGoogleMail = SharedPreferencesCredentialStore
				.getInstance(PreferenceManager.getDefaultSharedPreferences(this)).getGoogleEmail();
		((TextView) findViewById(R.id.txtInfo0)).setText(strGoogleMail);

		Button butOK = (Button) findViewById(R.id.butOK);
		if (strGoogleMail.length() == 0) {
			((TextView) findViewById(R.id.lblErrorMessage)).setText(getString(R.string.lblLoginGoogleMessage));
			butOK.setEnabled(false);
		} else {
			butOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(s30_google_login.this, s50_register_hermesdds.class));
				}
			});
		}
	}
}
