/*
 * Serializable record of one device channel's connection and identity strings, all public and
 * starting empty.
 */
package net.jaldanix.SDK;

import java.io.Serializable;

public class DeviceDetailInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public String m_strDeviceIP ="" ;
	public String m_strDevicePort ="" ;
	public String m_strDeviceUser ="";
	public String m_strDevicePass ="";
	public String m_strDeviceLib ="";
	
	public String szDeviceName = "";
	
	public String m_strChannelNo = "";
	public String m_strDeviceType = "";
	public String m_strConnectStatus = "";
	public String m_strDeviceID = "";
	public String m_strDeviceNode ="";
	public String m_strParentDeviceKey ="";
	public String m_strConnParam = "";
	public String m_strDomeType = "";
	
	/**
	 * Restores defaults that are not all empty: port 80, channel 1, connect status 1 and dome type
	 * 100. m_strDeviceNode and m_strParentDeviceKey are left untouched.
	 */
	public void reset()
	{
		   m_strDeviceIP ="";
		   m_strDevicePort = "80";
		   m_strDeviceUser = "";
		   m_strDevicePass = "";
		   m_strDeviceLib = "";
		   szDeviceName = "";
		   m_strChannelNo = "1";
		   m_strDeviceType = "";
		   m_strConnectStatus = "1";
		   m_strDeviceID = "";
		   m_strConnParam = "";
		   m_strDomeType = "100";
	}
	
}
