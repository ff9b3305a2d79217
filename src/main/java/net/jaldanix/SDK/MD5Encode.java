/*
 * Exposes a native password encoder that takes a name and a password. The UniMD5 library is loaded
 * once when the class loads, and a load failure is only logged.
 */
package net.jaldanix.SDK;

import android.util.Log;

public class MD5Encode {
	static final String 		m_TAG = "MD5Encode";
	
	public static native String  PasswordEncode (String name, String password);
	
	static 
	{
		try 
		{
			Log.i( m_TAG, "LoadLibrary   libUniMD5  Start" );
			System.loadLibrary("UniMD5");
            Log.i( m_TAG, "LoadLibrary   libUniMD5   Succefuly" );
        } 
		catch (UnsatisfiedLinkError ule) 
        {
            Log.i( m_TAG, "LoadLibrary   libUniMD5  Error");
        }
	}
}
