/*
 * Welcome screen that uses a first-run flag in the shared credential store to decide whether to
 * show itself or jump straight to MainActivity. On each launch it clears stored account data when
 * started with the Reset action, passes campaign or referrer data from the launch URI to the
 * analytics tracker, and stores the device IP address and a Google account email. It also relaxes
 * the thread policy. Its three buttons lead to login, registration or MainActivity, and the first
 * two check connectivity before moving on. Static fields of the login and register screens let it
 * finish those screens when leaving.
 */
package net.jaldanix.eLookViewerForUE;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Pattern;

import net.jaldanix.store.SharedPreferencesCredentialStore;

import org.apache.http.conn.util.InetAddressUtils;

public class s10_welcome extends Activity {
	
	 /**
	  * Set in onCreate to the latest instance and never cleared here.
	  */
	 public static Activity g_s10_activity;
	 /**
	  * -1 means no orientation lock has been chosen yet; onConfigurationChanged fills it in.
	  */
	 private int m_nOrientation = -1;
	 private Button m_butLoginHermesDDS, m_butRegisterHermesDDS, m_butBypass;
	 private String m_strAction;
	 private SharedPreferences prefs;
	 private String m_strGoogleAccount = "";
	 private boolean m_bVerified = false;
	 /**
	  * Written by checkNetwork as "WiFi", "3G" or "na", and starts as "na" before any check.
	  */
	 private String m_strNetworkType = "na";
	 Context mContext;
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s10_welcome);
		Log.i("s10_welcome", "onCreate()");
		
		g_s10_activity = this;
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferencesCredentialStore credentialStore = SharedPreferencesCredentialStore.getInstance(prefs);
		Bundle m_bundle = this.getIntent().getExtras();
		if (m_bundle != null)
			m_strAction = m_bundle.getString("Action");		
		
		// Calling equals on the literal keeps a missing Action extra from throwing. Any value
		// other than Reset leaves stored account data alone.
		if (m_bundle != null && "Reset".equals(m_strAction))
			credentialStore.clearAccountInfo();
		Intent intent_get = getIntent();
		Uri intent_data = intent_get.getData();
        EasyTracker.getInstance().setContext(this);
		if (intent_data != null) {
           // A URI carrying utm_source is sent whole as campaign data. Otherwise only its referrer
           // parameter, if present, is sent, and a URI with neither sends nothing.
           if(intent_data.getQueryParameter("utm_source")!= null){        	   
        	   EasyTracker.getTracker().setCampaign(intent_data.toString());
           }else{
	           if (intent_data.getQueryParameter("referrer") != null )
	           		EasyTracker.getTracker().setReferrer(intent_data.getQueryParameter("referrer"));   
           }
		}
		// Runs on every launch, before the first-run branch, so the stored client IP is refreshed
		// even when this screen is skipped.
		getSystemAddress();
		Log.d("s10 Create", "is First = " + credentialStore.getFirst());
		Log.d("s10 Create", "This country = " + Locale.getDefault().getCountry());
		Log.d("s10 Create", "This Display country = " + Locale.getDefault().getDisplayCountry());
		// On a later launch it opens MainActivity and finishes this screen and any open login or
		// register screen. finish() does not return early, so onCreate still runs on below, wiring
		// the buttons and storing the account.
		if(!credentialStore.getFirst())
		{
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
			if(s20_login_hermesdds.s20_activity!=null)
				s20_login_hermesdds.s20_activity.finish();
			if(s50_register_hermesdds.s50_activity!=null)
				s50_register_hermesdds.s50_activity.finish();
		}
		else{
			// The first start shows this screen; later ones go straight to MainActivity.
			credentialStore.setFirst(false);
			// The notice dialog appears only when the default locale's country is TW and the
			// current time is before a fixed cut-off. A parse failure leaves the flag false, so no
			// dialog appears.
			if(java.util.Locale.getDefault().getCountry().equals("TW") ){
				boolean before_23 = false;
				SimpleDateFormat sdf = new SimpleDateFormat ("dd/MM/yyyy");
				try {
					Date strDate = sdf.parse("07/01/2014");
					Date now = new Date();
					if(now.before(strDate))
						before_23 = true;
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if(before_23){
					TextView message = new TextView(this);
					 String lOLString = getString(R.string.LOL_looking);
					 SpannableString s = new SpannableString(lOLString);
					 // Link the last 47 characters of the message
					 s.setSpan(new URLSpan("http://blog.example/post/326516600"), lOLString.length()-47,lOLString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				     message.setText(s);
				     message.setTextSize(18);
				     message.setMovementMethod(LinkMovementMethod.getInstance());
				     // The button has no listener, so pressing it only dismisses the dialog.
				     new AlertDialog.Builder(this)
				                   .setIcon(android.R.drawable.ic_dialog_info)
				                    .setTitle("歡迎使用 eLook Viewer !")                  
				                    .setView(message)
				                    .setPositiveButton("我知道了", null)
				                    .show();
				}
			}
			
		}
		
		m_butLoginHermesDDS = (Button) findViewById(R.id.butLoginHermesDDS);
		m_butLoginHermesDDS.setOnClickListener(ButtonClickListener);	
		m_butRegisterHermesDDS = (Button) findViewById(R.id.butRegisterHermesDDS);
		m_butRegisterHermesDDS.setOnClickListener(ButtonClickListener);	
		m_butBypass = (Button) findViewById(R.id.butBypass);
		m_butBypass.setOnClickListener(ButtonClickListener);
		
		mContext = getApplicationContext();
		
		// An empty stored email triggers the device account scan below; the verified flag is only
		// logged here.
		m_strGoogleAccount = credentialStore.getGoogleEmail();
		m_bVerified = credentialStore.getVerified();
		
		Log.i("s10_welcome", "m_strGoogleAccount=" + m_strGoogleAccount);
		Log.i("s10_welcome", "m_bVerified=" + m_bVerified);
		
		// It takes the first device account whose name matches the email pattern and whose type is
		// com.google. If none matches, the empty string stays and is stored as is.
		if (m_strGoogleAccount.equals("")) {
	        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
	        Account[] accounts = AccountManager.get(this).getAccounts();
	        for (Account account : accounts) {
	           if (emailPattern.matcher(account.name).matches()) {
	              String type = account.type;
	              if (type.equals("com.google")) {
	            	  m_strGoogleAccount = account.name;
	            	  break;
	              }
	           }
	        }
		}
	    // Written back on every launch, so a found account is remembered and later launches skip
	    // the scan.
	    credentialStore.setGoogleEmail(m_strGoogleAccount);
	    Log.i("s10_welcome", "m_strGoogleAccount=" + m_strGoogleAccount);
		// permitAll turns off every StrictMode check on the calling main thread. Later screens run
		// on that same thread, so the relaxed policy stays in force for them.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so the tracker sees the period this screen is
		// visible.
		EasyTracker.getInstance().activityStart(this);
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
		EasyTracker.getInstance().activityStop(this);
    	super.onStop();
    }
    @Override
    public void onRestart() {
    	super.onRestart();
    }
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also finishes any open login or register screen, then passes the key on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(s20_login_hermesdds.s20_activity!=null)
				s20_login_hermesdds.s20_activity.finish();
			if(s50_register_hermesdds.s50_activity!=null)
				s50_register_hermesdds.s50_activity.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void dispatchAccount(String mail)
	{
		Intent intent = new Intent();
		intent.setClass(s10_welcome.this, s50_register_hermesdds.class);
		startActivity(intent);
	}
	/**
	 * One listener serves all three buttons and tells them apart by identity. The two
	 * network-bound buttons refresh m_strNetworkType first and show an alert instead of navigating
	 * when no connection is up.
	 */
	private View.OnClickListener ButtonClickListener = new View.OnClickListener() 
    {
		public void onClick(View v) 
		{
			if (v == m_butLoginHermesDDS)
	        {
				checkNetwork();
				if(m_strNetworkType.equals("na"))
					new AlertDialog.Builder(s10_welcome.this)
					.setTitle(getString(R.string.lblNetworkIsNATitle))
					.setMessage(getString(R.string.lblNetworkIsNAMessage))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, null).show();
				else{
					Intent intent = new Intent();
					intent.setClass(s10_welcome.this, s20_login_hermesdds.class);
					startActivity(intent);
				}		
			}
			if (v == m_butRegisterHermesDDS)
			{
				checkNetwork();
				if(m_strNetworkType.equals("na"))
					new AlertDialog.Builder(s10_welcome.this)
					.setTitle(getString(R.string.lblNetworkIsNATitle))
					.setMessage(getString(R.string.lblNetworkIsNAMessage))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, null).show();
				else
					startActivity(new Intent(s10_welcome.this, s30_google_login.class));
			}
			// Bypass skips the network check. Like the later-launch path in onCreate, it opens
			// MainActivity and finishes this screen and the other setup screens.
			if (v == m_butBypass)
	        {
				Intent intent = new Intent();
				intent.setClass(s10_welcome.this, MainActivity.class);
				startActivity(intent);
				if(s20_login_hermesdds.s20_activity!=null)
					s20_login_hermesdds.s20_activity.finish();
				if(s50_register_hermesdds.s50_activity!=null)
					s50_register_hermesdds.s50_activity.finish();
				finish();
			}
    		
		}
    };
     
    private void checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives "na". Any connected type other
        // than Wi-Fi, Ethernet included, is labelled "3G".
        if(info != null && info.isConnected()){
            if(info.getType() == ConnectivityManager.TYPE_WIFI){
                m_strNetworkType = "WiFi";
            }else{
            	m_strNetworkType = "3G";
            }
        }else{
        	m_strNetworkType = "na";
        }
        return;
     }
    private void getSystemAddress() {
		//Get Local IP address
		WifiManager wifiManage = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiinfo = wifiManage.getConnectionInfo();
		SharedPreferencesCredentialStore credentialStore = SharedPreferencesCredentialStore.getInstance(prefs);
			// getIpAddress returns 0 when Wi-Fi has no address, so zero falls back to scanning
			// every network interface.
			int address = wifiinfo.getIpAddress();
			if(address !=0){
				credentialStore.setclientIp(Formatter.formatIpAddress(address));
			}
			else{
				try {
					// Each non-loopback IPv4 address is written in turn, so the last one
					// enumerated wins. If none is found, the value already stored is kept.
					for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();) {
						NetworkInterface intface = en.nextElement();
						for(Enumeration<InetAddress> enumIpAddr = intface.getInetAddresses();enumIpAddr.hasMoreElements();) {
							InetAddress inetAddr = enumIpAddr.nextElement();
							if(!inetAddr.isLoopbackAddress()) {
								String sAddr = inetAddr.getHostAddress();
								boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
								if(isIPv4)
									credentialStore.setclientIp(inetAddr.getHostAddress());
							}
						}
					}
				} catch (SocketException ex){
					Log.e("",ex.toString());
				}
			}
			Log.d("local ip address:", credentialStore.getClientIp());
	}
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// On the first change, lock the screen back to the orientation it had before
    	if (m_nOrientation == -1)
    	{
    		// Reads the configuration after the change. Turning to landscape locks portrait, and
    		// turning to portrait locks landscape.
    		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
    			m_nOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
    			m_nOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    	}
    	// After the first change the same lock is reapplied every time. If the orientation was
    	// neither portrait nor landscape, the field stays -1, which equals
    	// SCREEN_ORIENTATION_UNSPECIFIED, so nothing is locked and the choice is retried on the
    	// next change.
    	setRequestedOrientation(m_nOrientation);

    }    
}
