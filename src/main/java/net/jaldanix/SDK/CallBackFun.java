package net.jaldanix.SDK;

/**
 * Handlers call OnGetDeviceList and OnGetDOList from endDocument, once each list has been fully
 * parsed.
 */
public interface CallBackFun
{
	public void OnFocesPlayView(DeviceDetailInfo pPlayView);			//Get focus Video Play View From Server
	public void OnGetDeviceList();										//Get Device List From Server
	public void OnGetDIList();
	public void OnGetDOList();	
}
