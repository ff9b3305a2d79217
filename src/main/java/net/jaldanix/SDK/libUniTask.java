/*
 * Thin Java wrapper over native task libraries: a static initializer loads Hermes and then
 * UniTask, and each public method passes its arguments straight to a native counterpart. Init
 * creates the native task and Release frees it.
 */
package net.jaldanix.SDK;

import android.util.Log;

public class libUniTask {

	public final static String tag = "libUniTask";

	static {
		// There is no catch here, so a missing library makes class initialization fail with
		// UnsatisfiedLinkError.
		System.loadLibrary("Hermes");
		System.loadLibrary("UniTask");
		Log.i(tag, "LoadLibrary   libUniTask Success");
	}
	
    public void Init(int nTaskType) {
        CreateUniTask(nTaskType);
    }

    public void Release() {
        ReleaseUniTask();
    }

    public String SubmitMsg(String szHostAddr, String szUniMSG, int nHostPort) {
        return Submit(szHostAddr, szUniMSG, nHostPort);
    }
    
	/**
	 * Same as the three-argument overload, plus source and destination role details, sent through
	 * SubmitHermes.
	 */
	public String SubmitMsg(String szHostAddr, String szUniMSG, int nHostPort, String strSrcRoleID, String strSrcPwd, String strDstRoleID, String strDstRoleName) {
		return SubmitHermes(szHostAddr, szUniMSG, nHostPort, strSrcRoleID, strSrcPwd, strDstRoleID, strDstRoleName);
	}

    public String GetAlmEvent() {
        return GetEvent();
    }

	public native void CreateUniTask(int nTaskType);

	public native void ReleaseUniTask();

	public native String Submit(String szHostAddr, String szUniMSG, int nHostPort);

	public native String SubmitHermes(String szHostAddr, String szUniMSG, int nHostPort, String strSrcRoleID, String strSrcPwd, String strDstRoleID, String strDstRoleName);
	
	public native String EncodeMD5(String strText);

	public native String GetEvent();

}
