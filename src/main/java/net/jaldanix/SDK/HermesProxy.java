package net.jaldanix.SDK;

import android.util.Log;

import java.io.File;

public class HermesProxy 
{
	public static final String m_TAG = "HermesProxy";
	public native int	StartServer(String szDirSVR,String szDirSVRPort,String szDirSVRPort2,String szProxyListenPort,String szUpnpPort);
	public native boolean	StopServer();
	
	/**
	 * Deletes the directory's contents depth-first, then the directory itself. Only the final
	 * delete decides the result, so it is false if the directory is missing or something inside
	 * could not be removed. A path whose contents can't be listed (a file, or an unreadable
	 * directory) is left alone and gives false.
	 */
	public static boolean deleteDirectory(File directory)   
	{   
	    if(directory.exists())   
	    {   
	        File[] files = directory.listFiles();   
	        if(files == null)
	        	return false;
	        for(int i=0; i<files.length; i++)   
	        {   
	            if(files[i].isDirectory())   
	            {   
	                deleteDirectory(files[i]);   
	            }   
	            else   
	            {   
	                files[i].delete();   
	            }   
	        }   
	    }   
	    return (directory.delete());
	}   
	
	
	/**
	 * mkdir creates a single level, so the parent folder has to exist before the log folder inside
	 * it can be made.
	 */
	public static void CreateLogFolder()
	{
		String strPath = "/sdcard/jaldanix";
		
		File pFolder = new File(strPath);
		       pFolder.mkdir();
		       
		strPath += "/HermesProxyLog";
		pFolder = new File(strPath);
		
		if (!pFolder.exists()) 
		{
			boolean status = pFolder.mkdir();
			
			if (status) {
				Log.i(m_TAG, "Create Folder OK");
			}
		}
		else
		{
			Log.i(m_TAG, "File Already Exist");
		}           
	}
	
	/**
	 * Both libraries load in one try block, so if Hermes fails, HermesProxy is never attempted. A
	 * failure is only logged, and calling a native method afterwards throws UnsatisfiedLinkError.
	 */
	static 
	{
		try 
		{
			Log.i(m_TAG, "LoadLibrary   libHermes Start");
			System.loadLibrary("Hermes");
            Log.i(m_TAG, "LoadLibrary   libHermes Succefuly");
            
            Log.i(m_TAG, "LoadLibrary   libHermesProxy Start");
			System.loadLibrary("HermesProxy");
            Log.i(m_TAG, "LoadLibrary   libHermesProxy Succefuly");
        } 
		catch (UnsatisfiedLinkError ule) 
        {
            Log.i(m_TAG, "LoadLibrary   libHermes&libHermesProxy Error");
        }
	}
}
