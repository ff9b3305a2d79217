/*
 * Tests the viewer screen after a login by IP to the UAServer stub. It reads the SDK's state on
 * the application object: its PlayView list and its audio and decode flags. setUp starts the
 * server, then logs in and builds the viewer. tearDown clears the SDK before closing the server.
 */
package net.jaldanix.eLookViewerForUE;

import static net.jaldanix.eLookViewerForUE.Support.nextStarted;
import static net.jaldanix.eLookViewerForUE.Support.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import net.jaldanix.SDK.PlayView;
import net.jaldanix.SDK.libElvSDK;
import net.jaldanix.stubs.UAServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The viewer after a login against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
	private UAServer server;
	private libElvSDK sdk;
	private ActivityController<viewer> controller;
	private viewer screen;

	@Before
	public void setUp() throws Exception {
		server = Support.uaServer();
		sdk = (libElvSDK) RuntimeEnvironment.getApplication();
		controller = Support.viewerAfterLogin("Admin", "admin");
		screen = controller.get();
	}

	@After
	public void tearDown() throws Exception {
		sdk.ClearSDK();
		server.close();
	}

	/**
	 * The SDK's list holds the viewer's PlayViews in order; index i goes with surfaceView i+1 in
	 * the tests below.
	 */
	private PlayView view(int i) {
		return (PlayView) sdk.m_PlayViewArray.get(i);
	}

	@Test
	public void devicesPlayAndTheFocusedOneHasSound() {
		for (int i = 0; i < 4; i++)
			assertTrue(view(i).m_nInstance > 0);
		// The info label shows the focused device, and view 0 starts focused, so it is the one
		// with sound.
		assertEquals("Lobby 大門", text(screen, R.id.txtInfo));
		assertTrue(view(0).m_bPlaySound);

		// CheckFPS runs once a second and counts the frame that the media stand-in handed back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, view(1).m_nFPS);

		// Clicking another surface moves the focus. The label and the sound follow it, and the old
		// view loses sound.
		screen.findViewById(R.id.surfaceView2).performClick();
		assertEquals("Parking", text(screen, R.id.txtInfo));
		assertTrue(view(1).m_bPlaySound);
		assertFalse(view(0).m_bPlaySound);

		// The sound button turns audio off for the whole SDK, not just the focused view, and
		// relabels itself.
		screen.findViewById(R.id.button_Sound).performClick();
		assertFalse(sdk.m_bEnableAudio);
		assertEquals(screen.getString(R.string.lbloff), text(screen, R.id.button_Sound));
	}

	@Test
	public void aReleasedViewPlaysAgainOnANewInstance() {
		// Release is called twice. Init with the kept surface and then Play give the view a larger
		// instance number than before.
		PlayView first = view(0);
		int instance = first.m_nInstance;
		first.Release();
		first.Release();
		first.Init(first.m_pSurface, true);
		first.Play(0);
		assertTrue(first.m_nInstance > instance);
	}

	@Test
	public void fullScreenAndBackByButtonOrDoubleTap() {
		View full = screen.findViewById(R.id.surfaceViewFullScreen);
		// surfaceView3 is focused first, so full screen shows view index 2.
		screen.findViewById(R.id.surfaceView3).performClick();
		screen.findViewById(R.id.btnFull).performClick();
		assertEquals(View.VISIBLE, full.getVisibility());
		assertTrue(view(2).m_bFullScreen);
		// In full screen the grid surfaces are INVISIBLE. After btnNormal they are VISIBLE again,
		// and the full-screen surface is GONE.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.surfaceView1).getVisibility());

		screen.findViewById(R.id.btnNormal).performClick();
		assertEquals(View.GONE, full.getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.surfaceView1).getVisibility());

		screen.findViewById(R.id.btnFull).performClick();
		// FullScreen reads the wall clock; the taps come well after the clock's start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two touch-downs 100 ms apart act as a double tap. They leave full screen and show the
		// focused surface again.
		tap(full);
		SystemClock.sleep(100);
		tap(full);
		assertEquals(View.GONE, full.getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.surfaceView3).getVisibility());
	}

	@Test
	public void decodeSwitchesReachTheSdk() {
		// One click on each box leaves both the multi-view and the single-view full-decode flags
		// of the SDK false.
		screen.findViewById(R.id.cbMSFPS).performClick();
		screen.findViewById(R.id.cbSSFPS).performClick();
		assertFalse(sdk.m_bFullDecode);
		assertFalse(sdk.m_bSingleViewFullDecode);
	}

	@Test
	public void ptzAndDigitalOutputsReachTheServer() throws Exception {
		// Each click becomes one row in the server's command log, in click order.
		// Support.commandLog reads these rows as node key, command and value.
		screen.findViewById(R.id.btnUp).performClick();
		screen.findViewById(R.id.btnZoomOut).performClick();
		LinearLayout outputs = (LinearLayout) screen.findViewById(R.id.DOControl);
		// There are two output rows; the first one's on and the second one's off are logged with
		// values 1 and 0.
		assertEquals(2, outputs.getChildCount());
		assertEquals("Gate", ((TextView) outputs.getChildAt(0).findViewById(R.id.do_name)).getText().toString());
		outputs.getChildAt(0).findViewById(R.id.do_on).performClick();
		outputs.getChildAt(1).findViewById(R.id.do_off).performClick();
		assertEquals(Arrays.asList("11 TiltUp 5", "11 ZoomOut 5", "31 SetDO 1", "32 SetDO 0"), Support.commandLog());

		// Each input is a plain TextView, in order.
		LinearLayout inputs = (LinearLayout) screen.findViewById(R.id.DIReceive);
		assertEquals("Door sensor", ((TextView) inputs.getChildAt(0)).getText().toString());
		assertEquals("Window sensor", ((TextView) inputs.getChildAt(1)).getText().toString());
	}

	@Test
	public void noAdsOpensPurchaseAndLeavingClearsTheSdk() {
		screen.findViewById(R.id.button_NoAds).performClick();
		assertEquals(".Purchase", nextStarted(screen));
		// Driving the lifecycle through to destroy empties the SDK's PlayView list.
		controller.pause().stop().destroy();
		assertTrue(sdk.m_PlayViewArray.isEmpty());
	}

	/**
	 * Sends only an ACTION_DOWN at the current uptime, at x 1 and y 1; no ACTION_UP follows.
	 */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}
}
