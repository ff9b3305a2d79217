/*
 * Exposes a native routine that encodes a password with a salt, loading libUniMD5 when the class
 * is first initialized.
 */
package net.jaldanix.eLookViewerForUE;

import android.util.Log;

public class MD5Encode {
	static final String m_TAG = "MD5Encode";

	/**
	 * A failed load is only logged; any later call to PasswordEncode then throws
	 * UnsatisfiedLinkError.
	 */
	static
	{
		// Load library
		try 
        {
			Log.i(m_TAG, "LoadLibrary   libUniMD5  Start");
            System.loadLibrary("UniMD5");	
            Log.i(m_TAG, "LoadLibrary   libUniMD5   Succefuly");
        }
        catch (UnsatisfiedLinkError e )
        {
        	Log.i(m_TAG, "LoadLibrary   libUniMD5  Error");
        }
	}
	
	public native static String PasswordEncode(String strPassword, String strSalt);

}
