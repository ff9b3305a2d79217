/*
 * Binds one SurfaceView to one media SDK instance and shows the device that instance streams. Init
 * wires up the surface holder and an audio track, then Play picks a device from the main object's
 * list, creates the instance once, configures it and starts video. The decoder calls OnVideoDecode
 * and OnAudioDecode with an instance id, and a view acts only on its own. Frames are drawn here or
 * passed to the main object's full-screen view. DoFoces decides which of all views plays sound,
 * and Release tears everything down, so Init must run again before reuse.
 */
package net.jaldanix.SDK;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.nio.ByteBuffer;

public class PlayView implements SurfaceHolder
{
	/**
	 * Index into the main object's device list; -1 means nothing is playing, so the first Play
	 * always counts as a change.
	 */
	private int m_nChannel = -1;
	/**
	 * Media SDK instance id, or -1 when there is none; decode callbacks are matched against it,
	 * and Play creates an instance only while it is -1.
	 */
	public int m_nInstance = -1;
	public SurfaceView  m_pSurface = null;
	private boolean m_bViaIP = true;
	private libElvSDK m_pMain = null;
	private libUAMediaSDK m_pMediaSDK = null;
	public DeviceDetailInfo m_pCurrDevice = null;
	
	/**
	 * Holds the last decoded frame in RGB_565 and is recreated whenever the frame size changes.
	 */
	private Bitmap mBitmap = null;
	private int	m_nWidth = 0, m_nHeight = 0;
	public boolean m_bFullScreen = false;
	private boolean m_bOpenQueue = true;
	
	/**
	 * Surface size taken at Play or on the first frame after layout; while it is 0 and the surface
	 * still reports width 0, frames are dropped.
	 */
	private int	m_nOldSurfaceWidth = 0;
	private int	m_nOldSurfaceHeight = 0;
	
	/**
	 * Mono 16-bit PCM stream track built in Init; DoFoces starts and stops it.
	 */
	public AudioTrack   m_AudioTrack;
	
	private SurfaceHolder m_SurfHolder = null;
	private PlayView 	  m_pThis = this;
	
	private boolean m_bFirstTap = true;
	private static final long DOUBLE_CLICK_MAXDELAY = 700;
	private long m_firstTapTime = 0;
	private long m_secondTapTime = 0;
	
	/**
	 * Frames counted since the last OnTimeCheckFPS; m_nFPS equals frames per second only if that
	 * timer runs once a second.
	 */
	private int m_nCurrFrames = 0;
	public int m_nFPS = 0;
	
	private String tag = "PlayView";
	private String tag2 = "PlayViewInfo";
	
	/**
	 * Takes the media SDK from the main object, so its m_pMedia must already be set.
	 */
	public PlayView(libElvSDK pMain)
	{
		m_pMain = pMain;
		m_pMediaSDK = pMain.m_pMedia;
	}
	
	public int nPlayViewID = -1;
	
	/**
	 * Must run before Play or any drawing, since m_SurfHolder stays null until here; the audio
	 * buffer is the minimum size for 44100 Hz mono 16-bit.
	 */
	public void Init(SurfaceView  pSurface, boolean bViaIP)
	{
		m_bFullDecode = m_pMain.m_bFullDecode;
		m_pSurface = pSurface;
		m_bViaIP = bViaIP;
		
		m_SurfHolder = m_pSurface.getHolder();
		
		int bufSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		m_AudioTrack = new AudioTrack(AudioManager.STREAM_SYSTEM, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				 AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
	}
	
	public void Play(int nChannel)
	{
		// Channels at or past the list size are ignored, as is a request for the channel already
		// playing.
		if( nChannel < m_pMain.m_DeviceDetailArray.size() )
		{
			Log.i( tag, "Current Ch " + String.valueOf(m_nChannel)  + ", Play channel " + String.valueOf(nChannel) );
			
			if( m_nChannel != nChannel )
			{
				Log.i( tag, "Play device total " + String.valueOf(m_pMain.m_DeviceDetailArray.size()) );
				
				m_pCurrDevice = (DeviceDetailInfo) m_pMain.m_DeviceDetailArray.get(nChannel);
				
				if( m_pCurrDevice != null )
				{
					// The channel number also serves as the view id that DoFoces compares.
					m_nChannel = nChannel;
					nPlayViewID = nChannel;
					
					ClearDraw();
					
					m_nOldSurfaceWidth = m_pSurface.getWidth();
					m_nOldSurfaceHeight = m_pSurface.getHeight();
					
					
					Log.d(tag2, "Play 1");
					
					// On the first Play m_nInstance is still -1 and is passed as is.
					m_pMediaSDK.PauseVideo(m_nInstance);
					
					Log.d(tag2, "Play 2");
					
					m_pSurface.destroyDrawingCache();
					Log.d(tag2, "Play 3");
					Log.d(tag2, "Play 4");
					
					m_pSurface.requestFocus();
					
					Log.d(tag2, "Play 5");
					
					Log.i(tag2, "play g_strHermesID: "+m_pMain.g_strHermesID);
					Log.i(tag2, "play g_strHermesID: "+m_pMain.g_strHermesID);
					Log.i(tag2, "play g_strDeviceName: "+m_pMain.g_strDeviceName);
					
					// The instance is created once and reused across channel changes, and only
					// Release deletes it; HermesSetting gets mode 1 for via-IP and 0 otherwise.
					if( m_nInstance == -1 )
					{
						m_nInstance = m_pMediaSDK.NewInstance();
						Log.d(tag, "Play 6");
						
						if( m_bViaIP )
							m_pMediaSDK.HermesSetting( m_nInstance, 1, m_pMain.g_nHermesPort, m_pMain.g_strHermesID, m_pMain.g_strHermesPwdMD5, m_pMain.g_strOwnerID, m_pMain.g_strDeviceName );
						else
							m_pMediaSDK.HermesSetting( m_nInstance, 0, m_pMain.g_nHermesPort, m_pMain.g_strHermesID, m_pMain.g_strHermesPwdMD5, m_pMain.g_strOwnerID, m_pMain.g_strDeviceName );
						
						Log.d(tag, "Play 7");
					}
					
					Log.d(tag2, "g_nHermesPort: "+m_pMain.g_nHermesPort);
					Log.d(tag2, "g_strHermesID: "+m_pMain.g_strHermesID);
					Log.d(tag2, "g_strHermesID: "+m_pMain.g_strHermesID);
					Log.d(tag2, "g_strDeviceName: "+m_pMain.g_strDeviceName);
					Log.d(tag2, "Play: 8");
					
					Log.d(tag2, "m_nInstance: "+m_nInstance);
					Log.d(tag2, "m_szServerIP: "+m_pMain.m_szServerIP);
					Log.d(tag2, "m_nServerPort: "+m_pMain.m_nServerPort);
					Log.d(tag2, "m_szUserID: "+m_pMain.m_szUserID);
					Log.d(tag2, "m_strDeviceIP: "+m_pCurrDevice.m_strDeviceIP);
					Log.d(tag2, "m_strDevicePort: "+m_pCurrDevice.m_strDevicePort);
					Log.d(tag2, "m_strChannelNo: "+m_pCurrDevice.m_strChannelNo);
					Log.d(tag2, "m_strDeviceType: "+m_pCurrDevice.m_strDeviceType);
					Log.d(tag2, "m_strDeviceUser: "+m_pCurrDevice.m_strDeviceUser);
					Log.d(tag2, "m_strDeviceLib: "+m_pCurrDevice.m_strDeviceLib);
					Log.d(tag2, "m_strConnParam: "+m_pCurrDevice.m_strConnParam);
					
					// Port, channel, device id and type are parsed as decimal ints here, so a
					// non-numeric string throws NumberFormatException before StartVideo; the
					// device id goes in both as text and as a number.
					m_pMediaSDK.SetParameters( m_nInstance,
							m_pMain.m_szServerIP, 
							m_pMain.m_nServerPort, 
							m_pMain.m_szUserID, 
							m_pMain.m_szUserPwd, 
							m_pCurrDevice.m_strDeviceIP, 
							Integer.parseInt(m_pCurrDevice.m_strDevicePort),
							Integer.parseInt(m_pCurrDevice.m_strChannelNo),
							m_pCurrDevice.m_strDeviceID,
							Integer.parseInt(m_pCurrDevice.m_strDeviceID),
							Integer.parseInt(m_pCurrDevice.m_strDeviceType),
							m_pCurrDevice.m_strDeviceUser,
							m_pCurrDevice.m_strDevicePass,
							m_pCurrDevice.m_strDeviceLib,
							m_pCurrDevice.m_strConnParam	);
					
					Log.d( tag, "PlayView Start Video" );
					m_pMediaSDK.StartVideo(m_nInstance);
				}
			}
		}
	}
	
	
	/**
	 * Stops and deletes the instance, if one exists, so the next Play makes a new one. The audio
	 * track is released here, so Init has to run again before this view is reused.
	 */
	public void Release()
	{
		if( m_nInstance != -1 )
		{
			m_pMediaSDK.StopVideo(m_nInstance);
			m_pMediaSDK.DelInstance(m_nInstance);
			m_nInstance = -1;
			m_nChannel = -1;
			m_bPlaySound = false;
			
			m_pSurface.destroyDrawingCache();
			ClearDraw();
			
			// The track is stopped only when an instance existed, but it is released in every
			// case, so later audio calls need a fresh Init.
			m_AudioTrack.stop();
		}
		m_AudioTrack.release();
	}
	
	public void SetFullScreen(boolean bFullScreen)
	{
		// While true, decoded frames go to the main object's full-screen view instead of this
		// surface.
		m_bFullScreen = bFullScreen;
	}
	
	private boolean m_bFullDecode = true;
	public void SetFullDecode(boolean bFullDecode)
	{
		// Ignored when there is no instance, so the flag changes only after Play.
		if( m_nInstance != -1 )
		{
			m_bFullDecode = bFullDecode;
			m_pMediaSDK.SetFullDecodeStatus(m_nInstance, m_bFullDecode);
		}
	}
	
	public boolean m_bPlaySound = false;
	
	
	public void OnAudioDecode( int nInstance, byte[] bBuffer, int size, int nBitRate, int nBitPerSample, int nSampleRate )
	{
		// Audio is written only for this instance, only while audio is enabled globally and this
		// view holds sound; the whole buffer is written and size is not used.
		if( m_nInstance == nInstance )
		{
			
			if( ( m_pMain.m_bEnableAudio ) && ( m_bPlaySound ) )
			{
				if( bBuffer.length > 0 )
				{
					// The playback rate follows each packet's sample rate.
					m_AudioTrack.setPlaybackRate(nSampleRate);
		        	m_AudioTrack.write( bBuffer, 0, bBuffer.length );
				}
			}
		}
	}
	
	
	public void OnVideoDecode( int nInstance, byte[] frame, int size, int w, int h )
	{
		if( m_nInstance == nInstance )
        {
			
			// Counted before the full-screen check, so forwarded frames also count toward the FPS.
			m_nCurrFrames++;
			
			if( m_bFullScreen )
			{
				m_pMain.m_pFullScreen.OnVideoDecode(frame, size, w, h);
				return;
			}
			
			if( m_nOldSurfaceWidth == 0 )
			{
				if( m_pSurface.getWidth() == 0 )
					return;
				
				m_nOldSurfaceWidth = m_pSurface.getWidth();
				m_nOldSurfaceHeight = m_pSurface.getHeight();
			}
			
			// A frame whose size differs from the last one only reallocates the bitmap and is not
			// drawn; drawing resumes with the next frame of the same size.
			if(m_nWidth != w || m_nHeight != h)
            {
				m_nWidth = w;
                m_nHeight = h;
                
                if( mBitmap != null && !mBitmap.isRecycled() )
                	mBitmap.recycle();
                
                mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                
            }
			else
			{
				// The destination is the whole surface, so the frame is stretched without keeping
				// aspect; a 640x360 frame on an 800x600 surface fills all 800x600.
				int  ww = m_pSurface.getWidth(), hh = m_pSurface.getHeight(), lll = 0, ttt = 0, www = ww, hhh = hh;
			
				www = ww;
				hhh = hh;
				lll = 0;
				ttt = 0;
				
				Rect dst = new Rect(lll, ttt, lll+www, ttt+hhh);//屏幕中实际输出像素
				
				Rect src = new Rect( 0,0, w, h);//源被区域像素
				Rect old = new Rect( 0,0, ww, hh);
				
				// Returns null while the surface is not ready, and then the frame is skipped.
				Canvas canvas = lockCanvas(old);
				
				if( canvas != null )
				{
					Paint p = new Paint(); 
					p.setColor(Color.BLACK); 
					p.setAntiAlias(true);
					canvas.drawRect(0, 0, ww, hh, p);
					
					canvas.save();
				
					// The frame must hold at least w*h*2 bytes for RGB_565, or
					// copyPixelsFromBuffer throws.
					mBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frame));
					
					if( mBitmap != null )
					{
						// A frame at least as large as the surface both ways is drawn directly;
						// otherwise it goes through gerZoomRotateBitmap at its own size, with
						// scale 1.0 and no rotation.
						if (w >= ww && h >= hh) 
						{
							canvas.drawBitmap(mBitmap, src, dst, null);
						} 
						else 
						{						
							Bitmap bmp = gerZoomRotateBitmap(mBitmap, w, h, 0);
							
							if( bmp == null )
								Log.e( "gerZoomRotateBitmap", "bmp == null" );
							
							canvas.drawBitmap(bmp, src, dst, null);
						}
						
						// The overlay box takes a fifth of the width and a tenth of the height; on
						// 800x600 that is 160x60, with red text of size 60 whose baseline is at
						// 54.
						if( m_pMain.m_bShowFPS )
						{
							Paint pTxt = new Paint(Paint.FAKE_BOLD_TEXT_FLAG); 
							pTxt.setColor(m_nFocusColor);
							canvas.drawRect(new Rect(0, 0, ww/5, hh/10), pTxt);
							
							pTxt.setColor(Color.RED); 
							pTxt.setTextSize(hh/10);
							canvas.drawText(String.valueOf(m_nFPS)+"fps", 0,hh/11,pTxt);
						}
					}				
				
					canvas.restore();
					// Posting the canvas releases the surface lock, so every successful lockCanvas
					// must reach this line.
					unlockCanvasAndPost(canvas);
				}
			}
        }
	}
	
	
	/**
	 * Scales by newWidth/width and newheight/height, then rotates by the given degrees with
	 * filtering; a 640x480 bitmap asked for 320x240 gets factors 0.5 and 0.5.
	 */
	public Bitmap gerZoomRotateBitmap(Bitmap bmpOrg, int newWidth, int newheight, int rotate)
	{
		int width = bmpOrg.getWidth();
		int height = bmpOrg.getHeight();

		float sw = (float) newWidth / width;
		float sh = (float) newheight / height;
		
		Matrix matrix = new Matrix();
		
		matrix.postScale(sw, sh); // 長寬縮放
		matrix.postRotate(rotate); // 旋轉角度

		Bitmap resizeBitmap = Bitmap.createBitmap(bmpOrg, 0, 0, width, height, matrix, true); // 產生縮放後的Bitmap物件

		return resizeBitmap;
	}

	
	void ClearDraw()
	{
		m_bOpenQueue = false;
		
		// A null dirty rect locks the whole surface; when no canvas is available, nothing is drawn
		// and only an error is logged.
		Canvas canvas = lockCanvas(null);
		
		if( canvas == null )
		{
			Log.e( "ClearDraw", "canvas == null");
		}
		else
		{
			canvas.drawColor(Color.BLACK);
			m_SurfHolder.unlockCanvasAndPost(canvas);
		}		
	}
	
	/**
	 * SurfaceHolder interface, delegated to the surface's holder.
	 */
	
	@Override
	public void addCallback(Callback callback) {	
		m_SurfHolder.addCallback( callback );
	}
	
	@Override
	public Surface getSurface() {
		return m_SurfHolder.getSurface ();
	}
	
	@Override
	public Rect getSurfaceFrame() {
		return m_SurfHolder.getSurfaceFrame();
	}
	
	@Override
	public boolean isCreating() {
		return m_SurfHolder.isCreating();
	}
	
	@Override
	public Canvas lockCanvas() {
		return m_SurfHolder.lockCanvas();
	}
	
	@Override
	public Canvas lockCanvas(Rect dirty) {
		return m_SurfHolder.lockCanvas(dirty);
	}
	
	@Override
	public void removeCallback(Callback callback) {
		m_SurfHolder.removeCallback( callback );	
	}
	
	@Override
	public void setFixedSize(int width, int height) {
		m_SurfHolder.setFixedSize(width, height);
	}
	
	@Override
	public void setFormat(int format) {
		m_SurfHolder.setFormat(format);	
	}
	
	@Override
	public void setKeepScreenOn(boolean screenOn) {
		m_SurfHolder.setKeepScreenOn( screenOn );
	}
	
	@Override
	public void setSizeFromLayout() {
		m_SurfHolder.setSizeFromLayout();	
	}
	
	@Override
	public void setType(int type) {
		m_SurfHolder.setType( type );
	}
	
	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
		m_SurfHolder.unlockCanvasAndPost( canvas );
	}
	
	/**
	 * Yellow marks an unfocused view and white a focused one while audio is enabled; it colours
	 * the FPS box.
	 */
	public int m_nFocusColor = Color.YELLOW;
	
	/**
	 * Invisible keeps the layout space. Showing the view also leaves full-screen mode, so frames
	 * draw here again.
	 */
	public void SetVisible( boolean bVisible )
	{
		if( bVisible )
		{
			m_pSurface.setVisibility( View.VISIBLE );
			m_bFullScreen = false;
		}
		else
		{
			m_pSurface.setVisibility( View.INVISIBLE );
		}
	}
	
	
	/**
	 * Makes this view the main object's current one and reports its device through the callback
	 * before updating every view.
	 */
	public void DoFoces()
	{
		m_pMain.m_pCurrPlayView = this;				
		m_pMain.m_pCallBackFun.OnFocesPlayView( m_pCurrDevice );
		
		Log.d("ONTOUCH", "------Channel : "+Integer.toString( m_pMain.m_PlayViewArray.size() ));
		
		// Only the focused view plays sound; all others are muted.
		for( int i = 0; i < m_pMain.m_PlayViewArray.size(); i++ )
		{
			PlayView p = (PlayView) m_pMain.m_PlayViewArray.get(i);
			
			// Views that never played have id -1 and are skipped.
			if( p.nPlayViewID != -1 )
			{
				// Ids are channel numbers, so any other view on the same channel is treated as
				// focused too.
				if( p.nPlayViewID == m_pMain.m_pCurrPlayView.nPlayViewID )
				{
					// With audio disabled, the focused view keeps its sound state and colour.
					if( m_pMain.m_bEnableAudio )
					{
						// The flag prevents restarting decode and playback for a view that already
						// plays.
						if( !p.m_bPlaySound )
						{
							Log.d("ONTOUCH", "@----Channel : "+Integer.toString( p.nPlayViewID ) + " PLAY SOUND" );
							
							p.m_pMediaSDK.AudioDecode(p.m_nInstance);
							p.m_AudioTrack.play();
							p.m_bPlaySound = true;
						}
						
						p.m_nFocusColor = Color.WHITE;
						
					}
				}
				else
				{
					Log.d("ONTOUCH", "------Channel : "+Integer.toString( p.nPlayViewID ) + " STOP SOUND" );
					
					// Pause, then flush, then stop drops any buffered audio so that nothing plays
					// on after focus moves.
					if( p.m_bPlaySound )
					{
						p.m_bPlaySound = false;
						p.m_AudioTrack.pause();
						p.m_AudioTrack.flush();
						p.m_AudioTrack.stop();	
					}
					
					p.m_nFocusColor = Color.YELLOW;
				}
			}
		}
	}
	
	
	/**
	 * Turns the frames counted since the previous call into m_nFPS and restarts the count.
	 */
	public void OnTimeCheckFPS()
	{
		m_nFPS = m_nCurrFrames;
		m_nCurrFrames = 0;
	}
}
