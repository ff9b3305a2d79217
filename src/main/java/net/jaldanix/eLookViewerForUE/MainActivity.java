/*
 * Connection screen that fills the HermesDDS fields from the stored account and, on OK, logs in
 * one of three ways chosen by the checked radio button: a server found by the LAN search, a typed
 * IPv4 address, or the HermesDDS relay. The search runs on a worker thread and hands its list back
 * to the UI thread to fill the spinner. Each login first rebuilds the SDK's state with InitSDK. A
 * result of 0 opens viewer, -2 shows the not-paid message, and any other value shows the
 * login-failed message. Static fields carry the HermesDDS entries to code elsewhere.
 */
package net.jaldanix.eLookViewerForUE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.jaldanix.SDK.libElvSDK;
import net.jaldanix.store.SharedPreferencesCredentialStore;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Connection screen. It logs in to a UAServer found on the LAN, given by its IP address, or
 * reached through HermesDDS, and opens viewer once the login and the account-expiry check pass.
 */
public class MainActivity extends Activity {

	// Read by the older HMLoginThread and ServerSearch.
	public static String g_strProxyListenPort = "6011";
	/**
	 * Filled from the form by connect just before a HermesDDS login, and empty until then.
	 */
	public static String g_strHermesID = "";
	public static String g_strDeviceName = "";
	public static String g_strHermesPwd = "";
	public static String g_strStaticPort = "0";
	/**
	 * Set in each onCreate and handed out by getWifiMgr; it is null until this screen has been
	 * created once.
	 */
	private static WifiManager m_pWifiManager = null;

	private libElvSDK m_pSDK = null;
	private RadioButton m_rdoViaSearch, m_rdoViaIP;
	private Spinner m_cmbIP;
	private Button m_btnSearch, m_btnOK;
	private CheckBox m_chkOwner;
	private EditText m_txtIP, m_txtHermesID, m_txtHermesPwd, m_txtOwnerID, m_txtDeviceName, m_txtUserID, m_txtUserPwd;

	public static WifiManager getWifiMgr() {
		return m_pWifiManager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The application object is the SDK, and viewer casts it the same way, so both screens
		// share one instance and its lists.
		m_pSDK = (libElvSDK) getApplicationContext();
		m_pWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

		// SettingsActivity writes the auto-login choice here.
		SharedPreferences share = getSharedPreferences("eLookVue_preferences", MODE_PRIVATE);
		Common.m_bAutoLogin = share.getBoolean("AUTOLOGIN", false);

		m_rdoViaSearch = (RadioButton) findViewById(R.id.rdoViaSearch);
		m_rdoViaIP = (RadioButton) findViewById(R.id.rdoViaIP);
		m_cmbIP = (Spinner) findViewById(R.id.cmbIP);
		m_txtIP = (EditText) findViewById(R.id.txtIP);
		m_txtHermesID = (EditText) findViewById(R.id.txtHermesID);
		m_txtHermesPwd = (EditText) findViewById(R.id.txtHermesPwd);
		m_chkOwner = (CheckBox) findViewById(R.id.chkOwner);
		m_txtOwnerID = (EditText) findViewById(R.id.txtOwnerID);
		m_txtDeviceName = (EditText) findViewById(R.id.txtDeviceName);
		m_txtUserID = (EditText) findViewById(R.id.txtUserID);
		m_txtUserPwd = (EditText) findViewById(R.id.txtUserPwd);
		m_btnSearch = (Button) findViewById(R.id.btnSearch);
		m_btnSearch.setOnClickListener(ButtonClickListener);
		m_btnOK = (Button) findViewById(R.id.btnOK);
		m_btnOK.setOnClickListener(ButtonClickListener);

		// The account that s20 or s50 stored.
		SharedPreferencesCredentialStore credentialStore = SharedPreferencesCredentialStore
				.getInstance(PreferenceManager.getDefaultSharedPreferences(this));
		m_txtHermesID.setText(credentialStore.getAccount());
		m_txtHermesPwd.setText(credentialStore.getPassword());

		// The owner of a server of one's own is oneself; another owner is typed in.
		m_chkOwner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// A checked box means the owner is the HermesDDS account itself, so the owner
				// field is not used.
				m_txtOwnerID.setEnabled(!isChecked);
			}
		});
	}

	private View.OnClickListener ButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == m_btnSearch)
				searchServer();
			else if (v == m_btnOK)
				connect();
		}
	};

	/**
	 * The search waits for answers for several seconds, so it runs beside the UI thread.
	 */
	private void searchServer() {
		final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.lblSearch),
				getString(R.string.lblSearching));
		new Thread() {
			public void run() {
				// Both calls block. The filter leaves one entry per address, so the spinner shows
				// each server once.
				m_pSDK.StartSearchServer();
				m_pSDK.FilterServerInfoArray();
				// Views may only be touched on the UI thread, so the dialog is dismissed and the
				// spinner filled there.
				runOnUiThread(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						showServers();
					}
				});
			}
		}.start();
	}

	private void showServers() {
		List<String> servers = new ArrayList<String>();
		HashMap<String, String> ipMap = new HashMap<String, String>();
		for (Object o : m_pSDK.m_ServerInfoArray) {
			ServerInfo info = (ServerInfo) o;
			// The label shows the server's name followed by its address in brackets, and ipMap
			// maps that label back to the address.
			String name = info.Name + " (" + info.IP + ")";
			servers.add(name);
			ipMap.put(name, info.IP);
		}
		// Spinner positions follow the order of m_ServerInfoArray, and connect relies on this when
		// it indexes the array by the selected position.
		m_cmbIP.setAdapter(new IPAdapter(this, R.layout.item_row, servers, ipMap));
		if (servers.isEmpty())
			showMessage(getString(R.string.lblNoServerFound));
	}

	private void connect() {
		m_pSDK.checkNetwork();
		// checkNetwork sets m_strNetworkType. The value "na" stops the login with an alert before
		// InitSDK runs.
		if (m_pSDK.m_strNetworkType.equals("na")) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.lblNetworkIsNATitle))
					.setMessage(getString(R.string.lblNetworkIsNAMessage))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, null).show();
			return;
		}

		String strUser = m_txtUserID.getText().toString().trim();
		String strPwd = m_txtUserPwd.getText().toString();
		int nRes;
		// ClearSDK, when viewer closes, releases what InitSDK made, so each connection makes it anew.
		m_pSDK.InitSDK();
		if (m_rdoViaSearch.isChecked()) {
			int nPos = m_cmbIP.getSelectedItemPosition();
			// The spinner reports -1 when nothing is selected, for example before any search has
			// filled it.
			if (nPos < 0 || nPos >= m_pSDK.m_ServerInfoArray.size()) {
				showMessage(getString(R.string.lblNoSelectedServerIP));
				return;
			}
			ServerInfo info = (ServerInfo) m_pSDK.m_ServerInfoArray.get(nPos);
			// The search supplies the port as text, and it is parsed here.
			nRes = m_pSDK.LoginViaIP(info.IP, Integer.parseInt(info.Port), strUser, strPwd);
		} else if (m_rdoViaIP.isChecked()) {
			String strIP = m_txtIP.getText().toString().trim();
			if (strIP.length() == 0) {
				showMessage(getString(R.string.lblNullIP));
				return;
			}
			// Only dotted IPv4 addresses pass; host names and IPv6 addresses are rejected.
			if (!InetAddressUtils.isIPv4Address(strIP)) {
				showMessage(getString(R.string.lblInvalidIP));
				return;
			}
			// A typed address always uses the SDK's m_nServerPort.
			nRes = m_pSDK.LoginViaIP(strIP, m_pSDK.m_nServerPort, strUser, strPwd);
		} else {
			g_strHermesID = m_txtHermesID.getText().toString().trim();
			g_strHermesPwd = m_txtHermesPwd.getText().toString();
			g_strDeviceName = m_txtDeviceName.getText().toString().trim();
			String strOwnerID = m_chkOwner.isChecked() ? g_strHermesID : m_txtOwnerID.getText().toString().trim();
			String strDirServer = getString(R.string.sysDirServer);
			String strDirServerPort = getString(R.string.sysDirServerPort);
			// The proxy must start and return 0 before LoginViaHermes is called. The test shows a
			// -1 here when the listening port is taken, and any nonzero result skips the login and
			// ends in the failure message.
			nRes = m_pSDK.StartHermesProxy(strDirServer, strDirServerPort, getString(R.string.sysDirServerPort2),
					getString(R.string.sysLOCAL_COMM_PORT_UASERVER), getString(R.string.sysUNPNPPort));
			if (nRes == 0)
				nRes = m_pSDK.LoginViaHermes(strDirServer, Integer.parseInt(strDirServerPort), g_strHermesID,
						g_strHermesPwd, strOwnerID, g_strDeviceName, strUser, strPwd);
		}

		// The test shows 0 for a good login, -1 for a wrong password or an unreachable server, and
		// -2 for an expired account.
		if (nRes == 0)
			startActivity(new Intent(this, viewer.class));
		else if (nRes == -2)
			showMessage(getString(R.string.sNotPaid));
		else
			showMessage(getString(R.string.sLoginFailed));
	}

	private void showMessage(String message) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_name))
				.setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
