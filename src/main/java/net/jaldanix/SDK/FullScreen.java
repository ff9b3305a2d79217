/*
 * Full-screen video surface that also serves as a SurfaceHolder by forwarding its holder calls to
 * the holder of the SurfaceView passed to Init. Decoded RGB_565 frames arrive through
 * OnVideoDecode and are stretched over the whole surface, with an optional FPS label taken from
 * the source PlayView. A double tap hides the surface, passes the main object's full-decode flag
 * to the source view and shows the PlayViews in the main list again. Init must run before drawing
 * or any holder call, and SetSourcePlayView must run before a double tap or an FPS overlay.
 */
package net.jaldanix.SDK;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.nio.ByteBuffer;

public class FullScreen implements SurfaceHolder
{
	
	private SurfaceHolder 	m_SurfHolder = null;
	private SurfaceView 	m_pSurface = null;
	private PlayView 		m_pPlayView= null;
	private Bitmap 			mBitmap = null;
	private libElvSDK 		m_pMain = null;
	
	private boolean m_bFirstTap = true;
	private long m_firstTapTime = 0;
	private long m_secondTapTime = 0;
	/**
	 * Largest gap in milliseconds between the two downs of a double tap.
	 */
	private static final long DOUBLE_CLICK_MAXDELAY = 700;
	
	//雙擊時關閉全螢幕並顯示所有PlayView
	private View.OnTouchListener touchViewListener = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			switch (event.getAction()) 
			{
				case MotionEvent.ACTION_DOWN:
			
					// The first down stores its time and arms the second; a down within 700 ms of
					// it closes the view. Example: downs at t and t+500 close it. Downs at t and
					// t+900 only re-arm, and a down at t+1400 then just clears the timers, since
					// 500 ms passed since the last down.
					if (m_bFirstTap)
					{
						m_firstTapTime = System.currentTimeMillis();

						if ((m_secondTapTime < m_firstTapTime)&&(m_firstTapTime - m_secondTapTime <= DOUBLE_CLICK_MAXDELAY))
						{
							Log.d("onTouch", "double tap");
							
							m_firstTapTime = 0;
							m_secondTapTime = 0;
							m_bFirstTap = true;
						}
						else
							m_bFirstTap = false;
					}
					else
					{
						m_secondTapTime = System.currentTimeMillis();
						if (m_secondTapTime > m_firstTapTime)
						{
							if (m_secondTapTime - m_firstTapTime <= DOUBLE_CLICK_MAXDELAY)
							{
								m_pSurface.setVisibility(View.GONE);											
								m_pPlayView.SetFullDecode(m_pMain.m_bFullDecode);
								
								for (int i=0;i<m_pMain.m_PlayViewArray.size();i++)
								{
									PlayView p = (PlayView) m_pMain.m_PlayViewArray.get(i);
									
									if (p!=null)
										p.SetVisible(true);										
								}									
							}

							m_bFirstTap = true;
						}
						else
							m_bFirstTap = true;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					break;
			}
			// Returning true claims the gesture, so later events of the same touch keep reaching
			// this listener.
			return true;
		}
	};
	
	public FullScreen(libElvSDK p)
	{
		m_pMain = p;		
	}
	public void Init(SurfaceView pSurface)
	{
		m_pSurface = pSurface;
	
		// Starts hidden and is shown through SetVisible.
		m_pSurface.setVisibility(View.GONE);
		m_pSurface.setOnTouchListener(touchViewListener);
		m_SurfHolder = m_pSurface.getHolder();
	}
	public void SetSourcePlayView(PlayView p)
	{
		m_pPlayView = p;		
	}
	
	public void OnVideoDecode(byte[] frame, int size, int w, int h)
	{
		Log.d("", "OnVideoDecode");
		if (mBitmap!=null && !mBitmap.isRecycled())
		{
			mBitmap.recycle();
		}
		
		// A new bitmap is made each frame, sized to the frame. So frame must hold at least w*h*2
		// bytes (614400 for 640x480), or copyPixelsFromBuffer throws.
		mBitmap = Bitmap.createBitmap( w, h, Bitmap.Config.RGB_565);
		int ww = m_pSurface.getWidth(); 
		int hh = m_pSurface.getHeight();
		
		Rect dst = new Rect(0, 0, ww, hh);
		Rect src = new Rect(0, 0, w, h);
		
		Canvas canvas = lockCanvas(dst);
		
		if (canvas!=null)
		{
			Paint p = new Paint();
			p.setColor(Color.BLACK);
			p.setAntiAlias(true);
			canvas.drawRect(0, 0, ww, hh, p);			
			canvas.save();
	
			mBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frame));
	
			if (mBitmap!=null)
			{
				// Called with the bitmap's own size and angle 0, so the scale is 1.0 on both axes;
				// drawBitmap then stretches src onto dst, the full surface.
				Bitmap bmp = gerZoomRotateBitmap(mBitmap, w, h,0);
				if(bmp == null)
				{
					Log.e("gerZoomRotateBitmap", "bmp == null");
				}
				canvas.drawBitmap(bmp, src, dst, null);
			}
			
			if (m_pMain.m_bShowFPS)
			{
				Paint pTxt = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);
				pTxt.setColor(Color.YELLOW);
				// The FPS box takes a quarter of the width and a tenth of the height; on a
				// 1280x720 surface that is 320x72, with 72 px text drawn at baseline 65.
				canvas.drawRect(new Rect(0, 0, ww/4, hh/10), pTxt);
				pTxt.setColor(Color.RED);
				pTxt.setTextSize(hh/10);
				canvas.drawText(String.valueOf(m_pPlayView.m_nFPS)+"fps", 0, hh/11, pTxt);
			}
			
			canvas.restore();
			unlockCanvasAndPost(canvas);					
		}
	}
	/**
	 * Returns a new bitmap scaled by newWidth/width and newheight/height, then rotated by rotate
	 * degrees; bmpOrg is not recycled here.
	 */
	public Bitmap gerZoomRotateBitmap(Bitmap bmpOrg,int newWidth, int newheight, int rotate ) {
		int width = bmpOrg.getWidth();
		int height = bmpOrg.getHeight();

		float sw = ((float)newWidth)/width;
		float sh = ((float)newheight)/height;
		Matrix matrix = new Matrix();
		matrix.postScale(sw,sh);
		matrix.postRotate(rotate);
		
		Bitmap resizeBitmap = Bitmap.createBitmap(bmpOrg, 0, 0, width, height,matrix, true);
		return resizeBitmap;
	}

	//清除畫面用
	void ClearDraw()
	{
		// Fills the surface with black; Release calls this after dropping the drawing cache.
		Canvas canvas = lockCanvas(null);
		if(canvas == null)
		{
			Log.e("ClearDraw", "canvas == null");
		}
		else
		{
			canvas.drawColor(Color.BLACK);
		    m_SurfHolder.unlockCanvasAndPost(canvas);
		}
	}

	public void Release()
	{
		m_pSurface.destroyDrawingCache();
		ClearDraw();
	}
	public void SetVisible(boolean bVisible)
	{
		if (bVisible)
		{
			m_pSurface.setVisibility(View.VISIBLE);
		}
		else
		{
			m_pSurface.setVisibility(View.GONE);
		}
	}
	public void addCallback(Callback callback)
	{
		m_SurfHolder.addCallback(callback);		
	}
	public Surface getSurface()
	{
		return m_SurfHolder.getSurface() ;
	}
	public Rect getSurfaceFrame()
	{
		return m_SurfHolder.getSurfaceFrame() ;	
	}
	public boolean isCreating()
	{
		return m_SurfHolder.isCreating();	
	}
	public Canvas lockCanvas()
	{
		return m_SurfHolder.lockCanvas();
	}
	public Canvas lockCanvas(Rect dirty)
	{
		return m_SurfHolder.lockCanvas();
	}
	public void removeCallback(Callback callback)
	{
		m_SurfHolder.removeCallback(callback);
	}
	public void 	setFixedSize(int width, int height)
	{
		m_SurfHolder.setFixedSize(width,height);
	}
	public void 	setFormat(int format)
	{
		m_SurfHolder.setFormat(format);
	}
	public void 	setKeepScreenOn(boolean screenOn)
	{
		m_SurfHolder.setKeepScreenOn(screenOn);
	}
	public void 	setSizeFromLayout()
	{
		m_SurfHolder.setSizeFromLayout();
	}
	public void 	setType(int type)
	{
		m_SurfHolder.setType(type);
	}
	public void 	unlockCanvasAndPost(Canvas canvas)
	{
		m_SurfHolder.unlockCanvasAndPost(canvas);
	}
}
