/*
 * Java side of a native media library. A static initializer loads two native libraries when the
 * class is first initialized, and most methods are native calls that take an int instance number
 * as their first argument. A caller constructs the object, which records itself in a static field,
 * and then hands itself to native code through InitSDK. A viewer can be attached with setPlayer.
 * CreateLogFolder builds a two-level folder under external storage.
 */
package net.jaldanix.eLookViewerForUE;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

public class libUAMediaSDK {

/**
 * Holds the most recently constructed instance; each constructor call overwrites it.
 */
static libUAMediaSDK myself;
public static final String m_TAG = "libUAMediaSDK";

/**
 * Starts null and stays so until setPlayer or a direct assignment replaces it.
 */
public viewer player=null;

public libUAMediaSDK() 
{
	myself=this;
	Log.i(m_TAG,"CREATE CLASS");
}
// Load the native ffmpeg and UAMediaSDK libraries
static 
{
	// If the first load throws, the second is never tried. The catch only logs, so class
	// initialization still succeeds, and the native methods throw UnsatisfiedLinkError when they
	// are first called.
	try {
		Log.i(m_TAG,"LoadLibrary   ffmpeg");
		System.loadLibrary("ffmpeg");
		Log.i(m_TAG,"LoadLibrary   ffmpeg Success");
		Log.i(m_TAG,"LoadLibrary   UAMediaSDK");
		System.loadLibrary("UAMediaSDK");
		Log.i(m_TAG,"LoadLibrary   UAMediaSDK Success");
	} catch(UnsatisfiedLinkError e) {
		Log.i(m_TAG,"LoadLibrary   ffmpeg&UAMediaSDK Error");
	}
}
public void CreateLogFolder()
{
	// Create JaldaNix Folder
	String videofolder = "/jaldanix";
	final File targetPath = new File(Environment.getExternalStorageDirectory().toString(), videofolder);
	// mkdir creates only one level, so /jaldanix has to exist before its UniMediaSDK subfolder can
	// be made.
	if (!targetPath.exists())
		targetPath.mkdir();
	// Create Media SDK Folder
	videofolder = videofolder + "/UniMediaSDK";
	final File targetPathPst = new File(Environment.getExternalStorageDirectory().toString(), videofolder);
	if (!targetPathPst.exists())
	{
		// mkdir returns false on failure, so the success message appears only when the folder was
		// really made. A failure is silent.
		if(targetPathPst.mkdir())
			Log.i(m_TAG,"Create Log Folder OK");
	}
}
public void InitSDK()
{
	// Pass a weak reference to this object to JNI
	SDKInit(new WeakReference<libUAMediaSDK>(this));
}
public void setPlayer(viewer player)
{
	this.player=player;
}
public static void stcFrameCB(int nSDKInstance,byte[] frame,int size,int codec,int frametype,int w,int h)
{
}
public native boolean CheckReceiveStatus(int nSDKInstance);
public native int  NewInstance();
public native void HermesSetting(int nSDKInstance,int nUseHermes,int nHermesDDSMode,String strSRoleId,String strServerAddr,String strRRoleId,String strProxyAddr);	
public native boolean DelInstance(int nSDKInstance);
public native void SetParameters(int nSDKInstance,String strLicense,int nMode,String strUESN,String strUEID,String strUEName,int nIsRTSP,int nIsLive,String m_strMovieExt,int nRTSPServerPort,int m_nAvgBitRate,String strProxyAddr,String strCompanyEmail,String strCheckCode,String strLicenseKind);
public native void SDKInit(Object SDKObject);
public native void SDKCleanup();
public native int  StartVideo(int nSDKInstance);
public native boolean PauseVideo(int nSDKInstance);
public native boolean ResumeVideo(int nSDKInstance);
public native boolean StopVideo(int nSDKInstance);
}
