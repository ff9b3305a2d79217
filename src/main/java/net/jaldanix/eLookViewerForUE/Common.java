package net.jaldanix.eLookViewerForUE;

import android.util.Log;

import java.util.ArrayList;

/**
 * Values shared by the screens and the older search classes.
 */
public class Common {
	public static boolean m_bAutoLogin = false;
	public static ArrayList<ServerInfo> m_ServerInfoArray = new ArrayList<ServerInfo>();
	public static String m_strEncodetype = "BIG5";

	public static void appendLog(String text) {
		Log.i("eLookViewer", text);
	}
}
