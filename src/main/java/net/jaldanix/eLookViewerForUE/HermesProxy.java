package net.jaldanix.eLookViewerForUE;

import android.util.Log;

import java.io.File;

public class HermesProxy {
	final static public String m_TAG = "AudioEncode";
	

	/**
	 * libHermes is loaded before libHermesProxy. A load failure is only logged, so a later call to
	 * StartServer or StopServer throws UnsatisfiedLinkError.
	 */
	static
	{
		// Load native libraries
		try 
		{	
			Log.i(m_TAG, "LoadLibrary   libHermes Start");
			System.loadLibrary("Hermes");
			Log.i(m_TAG, "LoadLibrary   libHermes Succefuly");
			Log.i(m_TAG, "LoadLibrary   libHermesProxy Start");
            System.loadLibrary("HermesProxy");
            Log.i(m_TAG, "LoadLibrary   libHermesProxy Succefuly");
		}
        catch (UnsatisfiedLinkError e )
        {
        	Log.i(m_TAG, "LoadLibrary   libHermes&libHermesProxy Error");
        }
	}
	
	/**
	 * Deletes children depth-first, then the path itself. Only the final delete decides the
	 * result, and it is false when the path did not exist. A null from listFiles (a file, or an
	 * unreadable directory) returns false without deleting anything.
	 */
	public static boolean deleteDirectory(File path) {
		if( path.exists() ) {
			File[] files = path.listFiles();
			if (files == null) {
				return false;
			}else{
			for(int i=0; i<files.length; i++) {
				if(files[i].isDirectory()) {
					deleteDirectory(files[i]);
				}
				else {
					files[i].delete();
					}
				}
			}
		}
		return( path.delete() );
	}
	
	/**
	 * mkdir creates a single level, so the parent folder must be made before HermesProxyLog.
	 */
	static public void CreateLogFolder()
	{
		//Create Folder
		String strPath = "/sdcard/jaldanix";
		File file = new File(strPath);
		if(!file.exists())
			file.mkdir();
		strPath = strPath + "/HermesProxyLog";
		file = new File(strPath);
		if(!file.exists())
		{
			boolean status = file.mkdir();
			if (status)
				Log.i("HermesProxy", "Create Folder OK");
		}
		else
			Log.i("HermesProxy","File Already Exist");
	}
	
	
	public native int StartServer(String strHermesID,String strDeviceName,String strHermesPwd,String strStaticPort,String strLocalPort);
	public native boolean StopServer();
	

}
