/*
 * Part of the host, not of the app: Robolectric makes Wi-Fi multicast locks without the binder
 * that their toString reads, and ServerSearch logs its lock. This shadow (named in
 * robolectric.properties) keeps Robolectric's lock and gives it a text.
 */
package net.jaldanix.stubs;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.MulticastLock.class)
public class ShadowMulticastLockText extends ShadowWifiManager.ShadowMulticastLock {
	@Implementation
	@Override
	public String toString() {
		return "MulticastLock(held=" + isHeld() + ")";
	}
}
