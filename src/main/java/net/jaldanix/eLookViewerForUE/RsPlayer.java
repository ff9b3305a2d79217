/*
 * Wraps a SurfaceHolder and forwards every SurfaceHolder call to it unchanged, while carrying an
 * int SDK instance handle alongside. Code that expects a holder can be given an RsPlayer and read
 * mSDKInstance from the same object.
 */
package net.jaldanix.eLookViewerForUE;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

public class RsPlayer implements SurfaceHolder{
	/**
	 * Defaults to -1 until the constructor assigns it; the wrapper itself never reads it.
	 */
	public int mSDKInstance = -1;
	SurfaceHolder mSurfHolder = null;
	/**
	 * The holder must be non-null, since each forwarded call uses it without a check.
	 */
	public RsPlayer(SurfaceHolder holder, int nSDKInstance)
	{
		mSurfHolder = holder;
		mSDKInstance = nSDKInstance;
	}
	@Override
	public void addCallback(Callback callback)
	{
		mSurfHolder.addCallback(callback);
	}
	@Override
	public Surface getSurface()
	{
		return mSurfHolder.getSurface();
	}
	@Override
	public Rect getSurfaceFrame()
	{
		return mSurfHolder.getSurfaceFrame();
	}
	@Override
	public boolean isCreating()
	{
		return mSurfHolder.isCreating();
	}
	@Override
	public Canvas lockCanvas()
	{
		return mSurfHolder.lockCanvas();
	}
	@Override
	public Canvas lockCanvas(Rect dirty)
	{
		return mSurfHolder.lockCanvas(dirty);
	}
	@Override
	public void removeCallback(Callback callback)
	{
		mSurfHolder.removeCallback(callback);
	}
	@Override
	public void setFixedSize(int width, int height)
	{
		mSurfHolder.setFixedSize(width, height);
	}
	@Override
	public void setFormat(int format)
	{
		mSurfHolder.setFormat(format);
	}
	@Override
	public void setKeepScreenOn(boolean screenOn)
	{
		mSurfHolder.setKeepScreenOn(screenOn);
	}
	@Override
	public void setSizeFromLayout()
	{
		mSurfHolder.setSizeFromLayout();
	}
	@Override
	public void setType(int type)
	{
		mSurfHolder.setType(type);
	}
	@Override
	public void unlockCanvasAndPost(Canvas canvas)
	{
		mSurfHolder.unlockCanvasAndPost(canvas);
	}
}
