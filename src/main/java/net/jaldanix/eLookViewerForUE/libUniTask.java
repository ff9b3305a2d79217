/*
 * Thin Java wrapper over a native task library. The static block loads two native libraries on
 * first use, and each public method forwards its arguments unchanged to one native call and
 * returns that call's result as is.
 */
package net.jaldanix.eLookViewerForUE;

import android.util.Log;

public class libUniTask
{
	public static final String tag = "libUniTask";
	
	// Load the native Hermes and UniTask libraries
	static 
	{
		// Without a catch, a library that fails to load makes class initialization throw
		// UnsatisfiedLinkError, and the class cannot then be used.
		System.loadLibrary("Hermes");
		System.loadLibrary("UniTask");
		Log.i(tag,"LoadLibrary   libUniTask Success");
	}
	public void Init(int nTaskType)
	{
		CreateUniTask(nTaskType);
	}
	public void Release()
	{
		ReleaseUniTask();
	}
	public String SubmitMsg(String szHostAddr,String szUniMSG,int nHostPort)
	{
		return  Submit(szHostAddr,szUniMSG,nHostPort);
	}
	public String SubmitMsg(String szHostAddr,String szUniMSG,int nHostPort,String strSrcRoleID,String strSrcPwd,String strDstRoleID,String strDstRoleName) 
	{
		return  SubmitHermes(szHostAddr,szUniMSG,nHostPort,strSrcRoleID,strSrcPwd,strDstRoleID,strDstRoleName);
	}
	public String GetAlmEvent()
	{
		return GetEvent();
	}

	public native void   CreateUniTask(int nTaskType);
	public native void   ReleaseUniTask();
	public native String Submit(String szHostAddr,String szUniMSG,int nHostPort);
	public native String SubmitHermes(String szHostAddr,String szUniMSG,int nHostPort,String strSrcRoleID,String strSrcPwd,String strDstRoleID,String strDstRoleName);
	public native String GetEvent();
}
