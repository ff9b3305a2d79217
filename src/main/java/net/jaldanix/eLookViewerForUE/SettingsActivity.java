/*
 * Settings screen with a single auto-login checkbox. onCreate loads the checkbox from
 * Common.m_bAutoLogin. The OK button writes the checked value back to that field and to the
 * eLookVue_preferences file under AUTOLOGIN before closing. Home, Menu and Back close the screen
 * without saving, and the camera-rename table is found but hidden.
 */
package net.jaldanix.eLookViewerForUE;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;

public class SettingsActivity extends Activity {

	public CheckBox		m_chkAutoLogin;
	public TableLayout		m_tblChangeCameraName;
	public Spinner			m_spnCamera;
	public EditText			m_txtSelectedCamera;
	public Button			m_btnOK;
	public String tag="SETTINGS_ACT";
	private int 	m_nOrientation = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_settings);
		m_chkAutoLogin = (CheckBox) findViewById(R.id.chkAutoLogin);
		m_tblChangeCameraName = (TableLayout)findViewById(R.id.tblChangeCameraName);
		m_spnCamera = (Spinner)findViewById(R.id.cmbCameraName);
		m_txtSelectedCamera = (EditText)findViewById(R.id.txtSelection);
		m_btnOK = (Button)findViewById(R.id.btnOK);
		m_btnOK.setOnClickListener(btnListener);
		m_chkAutoLogin.setVisibility(View.VISIBLE);
		m_tblChangeCameraName.setVisibility(View.VISIBLE);
		m_chkAutoLogin.setChecked(Common.m_bAutoLogin);
		// Overrides the VISIBLE set above, so the camera-rename table is never shown.
		m_tblChangeCameraName.setVisibility(View.GONE);
	}
	@Override 
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig);
		// lock the requested orientation on the first configuration change
		if(m_nOrientation == -1)
		{
			if(  getResources().getConfiguration().orientation  ==  Configuration.ORIENTATION_LANDSCAPE )
				m_nOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			else if(  getResources().getConfiguration().orientation  ==  Configuration.ORIENTATION_PORTRAIT )
				m_nOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		setRequestedOrientation(m_nOrientation);
	} 
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false even after finishing, so the key event is reported as not handled here.
		if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
	    return false;
	}
	@Override
	public void onStart()
	{
		Log.d(tag, "onStart");
		super.onStart();
	}
	@Override
	public void onResume()
	{
		Log.d(tag, "onResume");
		super.onResume();
	}
	@Override
	public void onPause()
	{
		Log.d(tag, "onPause");
		super.onPause();
	}
	@Override
	public void onStop()
	{
		Log.d(tag, "onStop");
		super.onStop();
	}
	@Override
	public void onDestroy()
	{
		Log.d(tag, "onDestroy");
		super.onDestroy();
		
		m_chkAutoLogin = null;
		m_tblChangeCameraName = null;
		m_spnCamera = null;
		m_txtSelectedCamera = null;
		m_btnOK = null;
		System.gc();
	}
	@Override
	public void onRestart()
	{
		Log.d(tag, "onRestart");
		super.onRestart();
	}
	
	private View.OnClickListener btnListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == m_btnOK)
			{
				// Updates the shared in-memory flag first so other code reading Common sees the
				// choice at once, then persists it; commit writes synchronously before finish.
				Common.m_bAutoLogin = m_chkAutoLogin.isChecked();
				SharedPreferences share = getSharedPreferences("eLookVue_preferences", MODE_PRIVATE);
				SharedPreferences.Editor editor = share.edit();
				editor.putBoolean("AUTOLOGIN", Common.m_bAutoLogin);
				editor.commit(); 
				finish();
			}
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_settings, menu);
		return true;
	}

}
