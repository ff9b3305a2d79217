/*
 * Registers itself as the SDK's callback and its four surfaces as play views, then asks for the
 * device, DO and DI lists. The SDK answers through OnGetDeviceList, OnGetDOList and OnGetDIList,
 * which start playback and build the output buttons and input labels. A tap on a surface moves the
 * focus, and the pan, tilt and zoom buttons act on the focused view. While the screen is resumed,
 * a handler calls CheckFPS once a second. On destroy it drops the billing observer and calls
 * ClearSDK.
 */
package net.jaldanix.eLookViewerForUE;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.jaldanix.SDK.CallBackFun;
import net.jaldanix.SDK.DI_entity;
import net.jaldanix.SDK.DO_entity;
import net.jaldanix.SDK.DeviceDetailInfo;
import net.jaldanix.SDK.libElvSDK;
import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;

/**
 * Video screen opened after a login: plays the server's devices in four views, focuses one by a
 * tap, turns its camera, and switches the digital outputs. It also passes the store's answers on
 * to Purchase as broadcasts.
 */
public class viewer extends Activity implements CallBackFun {

	public static final String BillingStateChnage = "net.jaldanix.eLookViewerForUE.BillingStateChnage";
	public static final String BillingRequestResponse = "net.jaldanix.eLookViewerForUE.BillingRequestResponse";

	/**
	 * Registered with SetPlayView in this order, and OnGetDeviceList plays device i into view
	 * index i.
	 */
	private static final int[] SURFACE_IDS = { R.id.surfaceView1, R.id.surfaceView2, R.id.surfaceView3, R.id.surfaceView4 };
	private static final int[] PTZ_IDS = { R.id.btnUp, R.id.btnDown, R.id.btnLeft, R.id.btnRight, R.id.btnZoomIn, R.id.btnZoomOut };
	/**
	 * Paired by index with PTZ_IDS. Each button's tag holds its command, so one listener serves
	 * all six buttons.
	 */
	private static final String[] PTZ_COMMANDS = { "TiltUp", "TiltDown", "PanLeft", "PanRight", "ZoomIn", "ZoomOut" };
	/**
	 * The step passed to DoPTZ, as text, with every command.
	 */
	private static final String PTZ_DEGREE = "5";

	private libElvSDK m_pSDK = null;
	private SurfaceView[] m_pSurfaces = new SurfaceView[SURFACE_IDS.length];
	private TextView m_txtInfo;
	private LinearLayout m_layoutDO, m_layoutDI;
	private Button m_btnFull, m_btnNormal, m_btnSound, m_btnNoAds;
	private CheckBox m_cbMSFPS, m_cbSSFPS;

	private Handler m_pHandler = new Handler();
	private Runnable m_pCheckFPS = new Runnable() {
		public void run() {
			m_pSDK.CheckFPS();
			// The runnable posts itself again, so the check repeats every second until onPause
			// removes it.
			m_pHandler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewer);
		m_pSDK = (libElvSDK) getApplicationContext();
		m_pSDK.SetCallBack(this);

		for (int i = 0; i < SURFACE_IDS.length; i++) {
			m_pSurfaces[i] = (SurfaceView) findViewById(SURFACE_IDS[i]);
			m_pSurfaces[i].setOnClickListener(SurfaceClickListener);
			m_pSDK.SetPlayView(m_pSurfaces[i]);
		}
		m_pSDK.SetFullSurfaceView((SurfaceView) findViewById(R.id.surfaceViewFullScreen));

		m_txtInfo = (TextView) findViewById(R.id.txtInfo);
		m_layoutDO = (LinearLayout) findViewById(R.id.DOControl);
		m_layoutDI = (LinearLayout) findViewById(R.id.DIReceive);
		m_btnFull = (Button) findViewById(R.id.btnFull);
		m_btnNormal = (Button) findViewById(R.id.btnNormal);
		m_btnSound = (Button) findViewById(R.id.button_Sound);
		m_btnNoAds = (Button) findViewById(R.id.button_NoAds);
		for (Button button : new Button[] { m_btnFull, m_btnNormal, m_btnSound, m_btnNoAds })
			button.setOnClickListener(ButtonClickListener);
		for (int i = 0; i < PTZ_IDS.length; i++) {
			View button = findViewById(PTZ_IDS[i]);
			button.setTag(PTZ_COMMANDS[i]);
			button.setOnClickListener(PTZClickListener);
		}

		m_cbMSFPS = (CheckBox) findViewById(R.id.cbMSFPS);
		// The boxes start from the SDK's current decode flags. The listener is attached after
		// setChecked, so these starting values are not sent back to the SDK.
		m_cbMSFPS.setChecked(m_pSDK.m_bFullDecode);
		m_cbMSFPS.setOnCheckedChangeListener(DecodeListener);
		m_cbSSFPS = (CheckBox) findViewById(R.id.cbSSFPS);
		m_cbSSFPS.setChecked(m_pSDK.m_bSingleViewFullDecode);
		m_cbSSFPS.setOnCheckedChangeListener(DecodeListener);
		m_btnSound.setText(m_pSDK.m_bEnableAudio ? R.string.lblon : R.string.lbloff);

		// Removed in onDestroy. The observer forwards the billing answers as broadcasts.
		BillingController.registerObserver(m_pBillingObserver);

		m_pSDK.LoadDeviceList();
		m_pSDK.LoadDOList();
		m_pSDK.LoadDIList();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with removeCallbacks in onPause, so the FPS check is not scheduled while the
		// screen is hidden.
		m_pHandler.postDelayed(m_pCheckFPS, 1000);
	}

	@Override
	public void onPause() {
		m_pHandler.removeCallbacks(m_pCheckFPS);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		BillingController.unregisterObserver(m_pBillingObserver);
		m_pSDK.ClearSDK();
		super.onDestroy();
	}

	/**
	 * The first devices play in the four views, and the first view takes the focus and the sound.
	 */
	public void OnGetDeviceList() {
		// Plays at most four devices. With seven devices nCount is 4; with two it is 2, and the
		// last two views stay empty.
		int nCount = Math.min(m_pSDK.m_DeviceDetailArray.size(), m_pSurfaces.length);
		for (int i = 0; i < nCount; i++)
			m_pSDK.Play(i, i);
		// With no devices there is nothing to focus, and the info text stays as it was.
		if (nCount > 0)
			m_pSDK.FocesView(m_pSurfaces[0]);
	}

	public void OnFocesPlayView(DeviceDetailInfo pDevice) {
		// A null device clears the caption.
		m_txtInfo.setText(pDevice == null ? "" : pDevice.szDeviceName);
	}

	public void OnGetDOList() {
		// Clears the earlier rows so that a repeated list answer does not double them.
		m_layoutDO.removeAllViews();
		// Each row's buttons capture their own entity, so a tap switches that output on or off
		// through SetDO.
		for (final DO_entity entity : m_pSDK.do_list) {
			View row = getLayoutInflater().inflate(R.layout.do_unit, m_layoutDO, false);
			((TextView) row.findViewById(R.id.do_name)).setText(entity.m_ostrName);
			row.findViewById(R.id.do_on).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					m_pSDK.SetDO(entity, true);
				}
			});
			row.findViewById(R.id.do_off).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					m_pSDK.SetDO(entity, false);
				}
			});
			m_layoutDO.addView(row);
		}
	}

	public void OnGetDIList() {
		// Cleared first for the same reason as the DO rows.
		m_layoutDI.removeAllViews();
		for (DI_entity entity : m_pSDK.di_list) {
			TextView row = (TextView) getLayoutInflater().inflate(R.layout.di_unit, m_layoutDI, false);
			row.setText(entity.m_istrName);
			m_layoutDI.addView(row);
		}
	}

	private View.OnClickListener SurfaceClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			m_pSDK.FocesView((SurfaceView) v);
		}
	};

	private View.OnClickListener PTZClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// DoPTZ turns the camera of the focused view; before any view has played there is none.
			if (m_pSDK.m_pCurrPlayView != null)
				m_pSDK.DoPTZ(PTZ_DEGREE, (String) v.getTag());
		}
	};

	private View.OnClickListener ButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == m_btnFull) {
				// Full view needs a focused view; before any view is focused the button does
				// nothing.
				if (m_pSDK.m_pCurrPlayView != null)
					m_pSDK.SetSingleViewMode(m_pSDK.m_pCurrPlayView.m_pSurface);
			} else if (v == m_btnNormal) {
				m_pSDK.SetMultiViewMode();
			} else if (v == m_btnSound) {
				m_pSDK.EnableAudio(!m_pSDK.m_bEnableAudio);
				// The label is read back from the SDK after the toggle, so it shows the state that
				// EnableAudio left.
				m_btnSound.setText(m_pSDK.m_bEnableAudio ? R.string.lblon : R.string.lbloff);
			} else if (v == m_btnNoAds) {
				startActivity(new Intent(viewer.this, Purchase.class));
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener DecodeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// One listener serves both boxes: the multi-view box sets multi-view decoding, and the
			// other box sets single-view decoding.
			if (button == m_cbMSFPS)
				m_pSDK.SetMultiViewDecodeStatus(isChecked);
			else
				m_pSDK.SetSingleViewDecodeStatus(isChecked);
		}
	};

	/**
	 * Purchase listens for these two broadcasts.
	 */
	private BillingController.IBillingObserver m_pBillingObserver = new BillingController.IBillingObserver() {
		public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
			sendBroadcast(new Intent(BillingStateChnage));
		}

		public void onRequestPurchaseResponse(String itemId, BillingController.ResponseCode response) {
			Intent intent = new Intent(BillingRequestResponse);
			intent.putExtra("itemID", itemId);
			// The response code goes out as the text of its enum name.
			intent.putExtra("ResponseCode", response.toString());
			sendBroadcast(intent);
		}
	};
}
