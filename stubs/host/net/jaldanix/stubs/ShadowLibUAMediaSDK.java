/*
 * Stand-in for the native libraries libffmpeg and libUAMediaSDK (decoder and camera), which can't
 * be had: a Robolectric shadow of net.jaldanix.SDK.libUAMediaSDK (named in
 * robolectric.properties). It numbers the instances and keeps their parameters; StartVideo of an
 * instance with parameters hands one blank RGB_565 frame to libUAMediaSDK.stcVideoCB.
 */
package net.jaldanix.stubs;

import java.util.HashMap;
import java.util.Map;

import net.jaldanix.SDK.libUAMediaSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(libUAMediaSDK.class)
public class ShadowLibUAMediaSDK {
	static final int FRAME_WIDTH = 320;
	static final int FRAME_HEIGHT = 240;

	private int m_nLastInstance = 0;
	private final Map<Integer, Object[]> m_Parameters = new HashMap<Integer, Object[]>();

	@Implementation
	protected void SDKInit(Object WeakSDKW) {
	}

	@Implementation
	protected int NewInstance() {
		return ++m_nLastInstance;
	}

	@Implementation
	protected boolean DelInstance(int nSDKInstance) {
		return m_Parameters.remove(nSDKInstance) != null;
	}

	@Implementation
	protected void SetFullDecodeStatus(int nSDKInstance, boolean bFullDecode) {
	}

	@Implementation
	protected void HermesSetting(int nSDKInstance, int type, int nHermesPort, String strSrcRoleID, String strSrcPwd,
			String strDstRoleID, String strDstRoleName) {
	}

	@Implementation
	protected void SetParameters(int nSDKInstance, String strHost, int nPort, String strRoleID, String strPassword,
			String strDeviceIP, int nDevicePort, int nChannel, String strDeviceID, int nDeviceID, int nDeviceType,
			String strDeviceUser, String strDevicePass, String strDeviceLib, String strConnParam) {
		m_Parameters.put(nSDKInstance, new Object[] { strHost, nPort, strRoleID, strDeviceIP, nDevicePort, strDeviceID });
	}

	@Implementation
	protected int StartVideo(int nSDKInstance) {
		if (!m_Parameters.containsKey(nSDKInstance))
			return -1;
		byte[] frame = new byte[FRAME_WIDTH * FRAME_HEIGHT * 2];
		libUAMediaSDK.stcVideoCB(nSDKInstance, frame, frame.length, FRAME_WIDTH, FRAME_HEIGHT);
		return 0;
	}

	@Implementation
	protected boolean StopVideo(int nSDKInstance) {
		return m_Parameters.containsKey(nSDKInstance);
	}

	@Implementation
	protected boolean PauseVideo(int nSDKInstance) {
		return StopVideo(nSDKInstance);
	}

	@Implementation
	protected void AudioDecode(int nSDKInstance) {
	}
}
