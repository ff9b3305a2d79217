/*
 * Record of one listed device: owner, name, status code, role ID, role name and device OID.
 * DeviceList_Adapter reads it to fill a row, and only the status can change after construction.
 */
package net.jaldanix.eLookViewerForUE;

public class DeviceItem {
	private String str_owner;
	private String  str_deviceName;
	private String  str_status = "";
	private String  str_roleID = "";
	private String  str_roleName = "";
	private String  str_deviceOid = "";
	
	/**
	 * The short form leaves status, role ID, role name and OID at their empty-string initial
	 * values rather than null.
	 */
	public DeviceItem(String _owner,String _deviceName){
		str_owner = _owner;
		str_deviceName = _deviceName;
	}
	public DeviceItem(String _owner,String _deviceName, String _status,String _roleID,String _roleName,String _deviceOid){
		str_owner = _owner;
		str_deviceName = _deviceName;
		str_status = _status;
		str_roleID = _roleID;
		str_roleName = _roleName;
		str_deviceOid = _deviceOid;
	}
	
	public String getOwner(){
		return str_owner;
	}
	public String getDeviceName(){
		return str_deviceName;
	}
	public String getStatus(){
		return str_status;
	}
	public String getRoleID(){
		return str_roleID;
	}
	public String getRoleName(){
		return str_roleName;
	}
	public String getDeviceOid(){
		return str_deviceOid;
	}
	
	/**
	 * The new value shows up the next time the adapter's getView fills this item's row.
	 */
	public void setStatus(String _status)
	{
		str_status = _status;
	}
}
