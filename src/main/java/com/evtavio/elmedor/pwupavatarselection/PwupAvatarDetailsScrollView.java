/*
 * A ScrollView whose touch scrolling can be switched off, and which runs a callback when the user
 * over-scrolls past the top. onScrollChanged keeps atTop current, and onOverScrolled reads it to
 * decide whether to fire the callback.
 */
package com.evtavio.elmedor.pwupavatarselection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class PwupAvatarDetailsScrollView extends ScrollView {
	private boolean atTop = true;
	private boolean scrollDisabled = false;
	private Runnable overScrollListener = null;

	public PwupAvatarDetailsScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PwupAvatarDetailsScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		// All four conditions must hold, so only a vertical pull clamped at scroll position 0
		// fires the callback, and only while atTop says the content is at its top edge.
		if (atTop && scrollY == 0 && clampedY && overScrollListener != null) {
			overScrollListener.run();
		}
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		// Requires at least one child. With a single child laid out at top 0, atTop becomes true
		// exactly when y returns to 0.
		int scrollYMax = getChildAt(getChildCount() - 1).getTop();
		atTop = scrollYMax == y;
		super.onScrollChanged(x, y, oldX, oldY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false leaves the event unconsumed, so a drag does not scroll this view while
		// it is disabled.
		if (scrollDisabled) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	public void setDisableScroll(boolean disabled) {
		scrollDisabled = disabled;
	}

	public void setOnOverScrollAtTheTop(Runnable runnable) {
		overScrollListener = runnable;
	}
}
