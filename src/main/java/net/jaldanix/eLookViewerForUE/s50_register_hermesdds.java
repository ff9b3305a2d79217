/*
 * Registers a new account for the Google address held in the shared credential store. The user
 * picks a nickname and a password, which are checked locally and then sent to a SOAP web service
 * as an MD5 hash. The button handler calls webServiceRequest, which builds the envelope for the
 * given API name, posts it and returns the parsed result as a Bundle keyed by "errorCode". On
 * "W00016" a yes/no dialog lets the user retry through the password-change call. Either success
 * path stores the credentials, opens MainActivity and finishes the welcome and login screens
 * through their static activity references.
 */
package net.jaldanix.eLookViewerForUE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;

import net.jaldanix.SDK.libElvSDK;
import net.jaldanix.WebServices.ErrorMapping;
import net.jaldanix.WebServices.WebServicesApi;
import net.jaldanix.store.SharedPreferencesCredentialStore;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Everything runs on the UI thread, including the blocking SOAP calls made from click handlers.
 */
public class s50_register_hermesdds extends Activity {
	private LinearLayout m_layoutBaseLayout;
	private CheckBox m_chkIAgree;
	private Button m_butOK;
	private TextView txtTitle;
	private TextView txtErrorMessage;
	private EditText editInfo0;
	private EditText editInfo1;
	private EditText editInfo2;
	private EditText editInfo3;

	/**
	 * Default shared preferences; every credential-store lookup here is made from this same
	 * object.
	 */
	private SharedPreferences prefs;
	private String m_strGoogleMail;

	/**
	 * Password length bounds, inclusive; the nickname check also reuses max_password as its upper
	 * bound.
	 */
	private static final int min_password = 6;
	private static final int max_password = 25;

	private static final int min_nickName = 3;

	/**
	 * -1 means no orientation has been locked yet; onConfigurationChanged sets it once and reuses
	 * it afterwards.
	 */
	private int m_nOrientation = -1;
	/**
	 * Lets other screens finish this one; it is set in onCreate and cleared in onDestroy only if
	 * it still points to this instance.
	 */
	public static Activity s50_activity;
	private libElvSDK m_pSDK = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s50_register_hermesdds);
		// The application object is the SDK, so InitSDK here is paired with ClearSDK in onDestroy.
		m_pSDK = (libElvSDK) getApplicationContext();
		m_pSDK.InitSDK();

		s50_activity = this;
		// The service call below runs on the UI thread, as s10 allows; this screen may be
		// restored without s10 in the process.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

		m_layoutBaseLayout = (LinearLayout) findViewById(R.id.layoutBaseLayout);
		// A tap on the background hides the keyboard for the three editable fields and returns
		// true, so the layout consumes the touch.
		m_layoutBaseLayout.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editInfo1.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(editInfo2.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(editInfo3.getWindowToken(), 0);
				return true;
			}
		});

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferencesCredentialStore credentialStore = SharedPreferencesCredentialStore.getInstance(prefs);
		// The stored Google address serves as both account name and nickname source; it must
		// contain text before split is used below.
		m_strGoogleMail = credentialStore.getGoogleEmail();

		txtTitle = (TextView) findViewById(R.id.lblTitle);
		editInfo0 = (EditText) findViewById(R.id.editInfo0);
		editInfo1 = (EditText) findViewById(R.id.editInfo1);
		editInfo2 = (EditText) findViewById(R.id.editInfo2);
		editInfo3 = (EditText) findViewById(R.id.editInfo3);

		txtTitle.setText(getString(R.string.lblRegisterHermesDDSAccount));

		// google mail 帳號就是hermesdds帳號
		editInfo0.setText(m_strGoogleMail);
		// The account field is shown read-only; the account sent and stored later comes from this
		// field's text.
		editInfo0.setEnabled(false);

		// nickName = local part of the google mail
		editInfo1.setInputType(InputType.TYPE_CLASS_TEXT);
		String[] arrayTmp = m_strGoogleMail.split("@");
		editInfo1.setText(arrayTmp[0]);
		// password
		editInfo2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_CLASS_TEXT);
		// retype password
		editInfo3.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_CLASS_TEXT);

		m_chkIAgree = (CheckBox) findViewById(R.id.chkIAgree);

		TextView txtServiceTerm = (TextView) findViewById(R.id.txtServiceTerm);
		txtServiceTerm.setMovementMethod(LinkMovementMethod.getInstance());

		txtErrorMessage = (TextView) findViewById(R.id.lblErrorMessage);
		txtErrorMessage.setVisibility(View.GONE);

		m_butOK = (Button) findViewById(R.id.butOK);
		m_butOK.setOnClickListener(ButtonClickListener);
		// OK stays disabled until the terms checkbox is ticked; the checkbox listener keeps the
		// two in step both ways.
		m_butOK.setEnabled(false);

		m_chkIAgree.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (m_chkIAgree.isChecked())
					m_butOK.setEnabled(true);
				else
					m_butOK.setEnabled(false);
			}
		});

		// Focus starts on the password, since the account and nickname fields are already filled
		// in.
		editInfo2.requestFocus();

	}

	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onRestart() {
		super.onRestart();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// A newer instance may already have replaced the static reference, so only this instance's
		// own entry is cleared.
		if (s50_activity == this)
			s50_activity = null;
		m_pSDK.ClearSDK();
	}

	private Button.OnClickListener ButtonClickListener = new Button.OnClickListener() {
		public void onClick(View v) {
			if (v == m_butOK) {
				// Checks run in order: password lengths, then match, then nickname length. For
				// example, passwords "abc12" and "abc12" fail the first check at 5 characters
				// before they are compared.
				if ((editInfo2.getText().length() < min_password || editInfo2
						.getText().length() > max_password)
						|| (editInfo3.getText().length() < min_password || editInfo3
								.getText().length() > max_password)) {
					txtErrorMessage.setVisibility(View.VISIBLE);
					txtErrorMessage.setTextColor(Color.RED);
					txtErrorMessage
							.setText(getString(R.string.lblPasswordErrorLength));
				} else if (!editInfo2.getText().toString()
						.equals(editInfo3.getText().toString())) {
					txtErrorMessage.setVisibility(View.VISIBLE);
					txtErrorMessage.setTextColor(Color.RED);
					txtErrorMessage
							.setText(getString(R.string.lblPasswordNotTheSame));
				} else if (editInfo1.getText().length() < min_nickName
						|| editInfo1.getText().length() > max_password) {
					// The nickname must have 3 to 25 characters; "ab" is rejected here.
					txtErrorMessage.setVisibility(View.VISIBLE);
					txtErrorMessage.setTextColor(Color.RED);
					txtErrorMessage
							.setText(getString(R.string.lblnickNameErrorLength));
				} else {
					// Account and nickname are saved trimmed before the request; each outcome
					// below then rewrites or clears the account.
					SharedPreferencesCredentialStore credentialStore = SharedPreferencesCredentialStore
							.getInstance(prefs);
					credentialStore.setAccount(editInfo0.getText().toString()
							.trim());
					credentialStore.setNickName(editInfo1.getText().toString()
							.trim());

					// add account
					WebServicesApi addAccount = new WebServicesApi(
							s50_register_hermesdds.this,
							"Member_App_Action");
					// The request sends only the hashed password property; other fields come from
					// whatever WebServicesApi sets itself.
					String errorCode = webServiceRequest(addAccount).getString(
							"errorCode");

					Log.d("register account", errorCode);

					// This code keeps the account and offers the password-change request through a
					// dialog instead of failing.
					if (errorCode.equals("W00016")) {
						credentialStore.setAccount(editInfo0.getText()
								.toString());
						credentialStore.setNickName(editInfo1.getText()
								.toString());

						showYesNoDialog(
								getString(R.string.app_name),
								ErrorMapping.getErrorCodeString(
										s50_register_hermesdds.this, errorCode));
					}else if (errorCode.lastIndexOf("I") == -1) // should be no "I000xx"
					{
						// Any code without the letter "I" counts as a failure, so the stored
						// account is blanked and the mapped message is shown.
						credentialStore.setAccount("");
						txtErrorMessage.setVisibility(View.VISIBLE);
						txtErrorMessage.setTextColor(Color.RED);
						txtErrorMessage.setText(ErrorMapping.getErrorCodeString(
								s50_register_hermesdds.this, errorCode));
					} else { // "I000xx"
						// Success path: the password is stored in plain text here, while only its
						// MD5 hash went to the service.
						credentialStore.setAccount(editInfo0.getText()
								.toString());
						credentialStore.setNickName(editInfo1.getText()
								.toString());
						credentialStore.setPassword(editInfo2.getText()
								.toString());

						// goto site page
						Intent intent = new Intent(
								s50_register_hermesdds.this, MainActivity.class);
						startActivity(intent);
						finish();

						// The welcome and login screens are finished as well, so Back from
						// MainActivity does not return to the registration flow.
						if (s10_welcome.g_s10_activity != null)
							s10_welcome.g_s10_activity.finish();
						if (s20_login_hermesdds.s20_activity != null)
							s20_login_hermesdds.s20_activity.finish();
					}

				}
			}
		}
	};

	/**
	 * Builds one SOAP request for wsObj's API name, sends it synchronously and returns the parsed
	 * Bundle. A transport error or fault body yields a Bundle holding only "errorCode" = "E00004".
	 */
	private Bundle webServiceRequest(WebServicesApi wsObj) {
		String apiName = wsObj.getAPIName();
		String namespace = "http://ws.service.example";
		SoapObject request = new SoapObject(namespace, apiName);
		Bundle resultBundle = new Bundle();

		// Each API name decides which properties are attached; an unknown name sends the bare
		// request.
		if (wsObj.getAPIName().equals("Member_App_AddDevice")) {
			// no need to add properties.
			request.addProperty(wsObj.setProperty(null));
		} else if (wsObj.getAPIName().equals("Member_App_Action")) {
			
			// The password is hashed with the SDK's EncodeMD5 before it leaves the device; the raw
			// text is never sent.
			HashMap<String, String> paraHashMap = new HashMap<String, String>();

			paraHashMap.put("password",
					m_pSDK.EncodeMD5(editInfo2.getText().toString()));

			request.addProperty(wsObj.setProperty(paraHashMap));
		} else if (wsObj.getAPIName().equals("Member_App_Plan")) {
			HashMap<String, String> paraHashMap = new HashMap<String, String>();
			paraHashMap.put("planId", "0");
			request.addProperty(wsObj.setProperty(paraHashMap));
		} else if (wsObj.getAPIName().equals("Member_App_AddService")) {
			// no properties are added for this request
		} else if (wsObj.getAPIName().equals("Member_App_Up")) {
			HashMap<String, String> paraHashMap = new HashMap<String, String>();

			paraHashMap.put("password",
					m_pSDK.EncodeMD5(editInfo2.getText().toString()));

			request.addProperty(wsObj.setProperty(paraHashMap));
		}

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		// The envelope settings follow what a .NET ASMX service expects: dotNet namespacing,
		// implicit types and no id/root adornments.
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setAddAdornments(false);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				"http://ws.service.example/Service_Process.asmx");
		// Exceptions are only logged; the code falls through, and the bodyIn check below turns the
		// missing response into the "E00004" result.
		try {
			androidHttpTransport.call(namespace + "/"
					+ wsObj.getAPIName(), envelope);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		// A SOAP fault leaves a fault object there: no result.
		SoapObject result = envelope.bodyIn instanceof SoapObject ? (SoapObject) envelope.bodyIn : null;

		Log.d("s50", "result = " + result);

		// The parser sees only a real SoapObject; every other outcome gets the same fixed code.
		if (result == null) {
			resultBundle.putString("errorCode", "E00004");
		} else {
			resultBundle = wsObj.parseFromSOAP(wsObj.getAPIName(), result);
		}

		return resultBundle;

	}

	private void showYesNoDialog(String Title, String message) {

		// Yes retries with the password-change call; No goes to the login screen and finishes this
		// one.
		new AlertDialog.Builder(this)
				.setTitle(Title)
				.setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(getString(android.R.string.yes),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Runs the password-change request synchronously inside the
								// dialog's click handler.
								changeHermesDDSPassword();
							}
						})
				.setNegativeButton(getString(android.R.string.no),
						new DialogInterface.OnClickListener() {
							// Leaves registration for the login screen, which takes the account
							// saved before the request.
							public void onClick(DialogInterface dialog,
									int which) {
								// NoBTN
								Intent intent = new Intent(
										s50_register_hermesdds.this,
										s20_login_hermesdds.class);
								startActivity(intent);
								finish();
							}
						}).show();
	}

	private void changeHermesDDSPassword() {

		WebServicesApi wsChangePassword = new WebServicesApi(
				s50_register_hermesdds.this, "Member_App_Up");
		String errorCode = webServiceRequest(wsChangePassword).getString(
				"errorCode");
		// A Bundle without an "errorCode" key returns null, which gets this fixed text instead of
		// a mapped message.
		if (errorCode == null) {
			txtErrorMessage.setVisibility(View.VISIBLE);
			txtErrorMessage.setTextColor(Color.RED);
			txtErrorMessage
					.setText("Unkonwn error (errorCode=null)");
		} else if (errorCode.lastIndexOf("E") == -1
				&& errorCode.lastIndexOf("W") == -1) {
			// Succesfully!!
			SharedPreferencesCredentialStore credentialStore = SharedPreferencesCredentialStore
					.getInstance(prefs);
			// Success means the code contains neither "E" nor "W"; "I00012" passes, while "W00016"
			// would fail.
			Intent intent = new Intent(s50_register_hermesdds.this,
					MainActivity.class);

			// Only a successful change stores the password; the account and nickname were already
			// saved in the click handler.
			credentialStore.setPassword(editInfo2.getText().toString());
			startActivity(intent);
			finish();

			if (s10_welcome.g_s10_activity != null)
				s10_welcome.g_s10_activity.finish();

			if (s20_login_hermesdds.s20_activity != null)
				s20_login_hermesdds.s20_activity.finish();
		} else {
			txtErrorMessage.setVisibility(View.VISIBLE);
			txtErrorMessage.setTextColor(Color.RED);
			txtErrorMessage.setText(ErrorMapping.getErrorCodeString(
					s50_register_hermesdds.this, errorCode));
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	
		super.onConfigurationChanged(newConfig);

		// Only the first configuration change after creation picks a value, from the configuration
		// current at that moment.
		if (m_nOrientation == -1) {
			// 初始方向，記住是否為水平方向
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				m_nOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				m_nOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}

		// Every change re-requests the same stored orientation, so after the first change the
		// screen stays on that value.
		setRequestedOrientation(m_nOrientation);

	}
}
