/*
 * A plain View that is also an OnTouchListener; onTouch ignores the event but returns true, so any
 * touch it handles counts as consumed.
 */
package net.jaldanix.eLookViewerForUE;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RsPlayerView extends View implements android.view.View.OnTouchListener  {

	public RsPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return true;
	}
}
