/*
 * Bridges Java to native media libraries loaded in a static initializer: native methods create,
 * configure, start, pause and stop video sessions addressed by integer handles, and static
 * callbacks pass video and audio frames on to a libElvSDK. Each constructor stores itself in the
 * static field myself, so those static callbacks reach the libElvSDK of the most recently
 * constructed object. InitSDK hands SDKInit a weak reference to this object.
 */
package net.jaldanix.SDK;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

public class libUAMediaSDK {

	public static final String m_TAG = "libUAMediaSDK";
	private libElvSDK m_pMain = null;

	/**
	 * Overwritten by every constructor; the static callbacks dereference it, so calling them
	 * before any instance exists throws NullPointerException.
	 */
	static libUAMediaSDK myself;

	public libUAMediaSDK(libElvSDK pMain) {
		myself = this;
		m_pMain = pMain;
		Log.i(m_TAG, "CREATE CLASS");
	}

	static {
		// ffmpeg is loaded before UAMediaSDK; a load failure is only logged, so the class still
		// initializes and a later native call throws UnsatisfiedLinkError.
		try {
			Log.i(m_TAG, "LoadLibrary   ffmpeg");
			System.loadLibrary("ffmpeg");
			Log.i(m_TAG, "LoadLibrary   ffmpeg Success");

			Log.i(m_TAG, "LoadLibrary   UAMediaSDK");
			System.loadLibrary("UAMediaSDK");
			Log.i(m_TAG, "LoadLibrary   UAMediaSDK Success");
		}
		catch (UnsatisfiedLinkError ule) {
			Log.i(m_TAG, "LoadLibrary   ffmpeg&UAMediaSDK Error");
			Log.e(m_TAG, ule.getMessage());
		}
	}

	// ///////////////////////////////////////// UAMediaSDK Native
	// /////////////////////////////////////////////////////////////////////
	public native void SDKInit(Object WeakSDKW);

	public native void SDKCleanup();
	
	/**
	 * The returned int is the handle that the other per-session methods take as nSDKInstance.
	 */
	public native int NewInstance();
	
	public native boolean DelInstance(int nSDKInstance);
	
	public native void SetFullDecodeStatus(int nSDKInstance, boolean bFullDecode);
	
	public native void SetParameters(int nSDKInstance, String strHost, int nPort, String strRoleID, String strPassword, String strDeviceIP, int nDevicePort, int nChannel, String strDeviceID, int nDeviceID, int nDeviceType, String strDeviceUser, String strDevicePass, String strDeviceLib, String strConnParam);
	
	public native int StartVideo(int nSDKInstance);

	public native boolean StopVideo(int nSDKInstance);

	public native boolean ResumeVideo(int nSDKInstance);

	public native boolean PauseVideo(int nSDKInstance);

	public native boolean CheckReceiveStatus(int nSDKInstance);

	public native void AudioDecode(int nSDKInstance);

	public native void HermesSetting(int nSDKInstance, int type, int nHermesPort, String strSrcRoleID, String strSrcPwd, String strDstRoleID, String strDstRoleName);

	public void setCallBack() {
	}
	
	/**
	 * Forwards through myself, so frames always go to the libElvSDK of the latest constructed
	 * object.
	 */
	public static void stcVideoCB(int nSDKInstance, byte[] frame, int frameSize, int width, int height) {
		myself.m_pMain.stcVideoCB(nSDKInstance, frame, frameSize, width, height);
	}
	
	public static void stcAudioCB(int nSDKInstance, byte[] frame, int frameSize, int nBitRate, int nBitPerSample, int nSampleRate) {
		myself.m_pMain.stcAudioCB(nSDKInstance, frame, frameSize, nBitRate, nBitPerSample, nSampleRate);
	}

	public static void stcFrameCB(int nSDKInstance, byte[] frame, int frameSize, int codec, int frametype, int width, int height) {
		
	}
	
	public void CreateLogFolder() {
		String Path = "/jaldanix";
		File dir1 = new File(Environment.getExternalStorageDirectory()
				.toString(), Path);
		// mkdir creates only one level, so the parent folder has to exist before UniMediaSDK is
		// created inside it.
		dir1.mkdir();

		Path += "/UniMediaSDK";
		File dir = new File(Environment.getExternalStorageDirectory()
				.toString(), Path);
		if (!dir.exists()) {
			if (dir.mkdir()) {
				Log.i(m_TAG, "Create Log Folder OK");
			}
		}
	}
	
	public void InitSDK()
	{
		// Wraps this object in a WeakReference, so the handle given to SDKInit does not by itself
		// keep this object alive.
		SDKInit(new WeakReference<libUAMediaSDK>(this));
	}
	

}
