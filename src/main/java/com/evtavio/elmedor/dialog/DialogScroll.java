/*
 * Scroll view for dialogs with a bordered background that can be replaced, and with an option to
 * turn scrolling off. readAttributes runs from the constructor and sets the background and the
 * scroll flag. applyStyle must be called later to set the background and the fading edge color.
 * The touch overrides stop gestures from starting while scrolling is disabled.
 */
package com.evtavio.elmedor.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;
import com.evtavio.elmedor.Styleables;
import com.evtavio.elmedor.net.R;

public class DialogScroll extends ScrollView {
	/** The background drawable*/
	private Drawable background;

	/** The solid color of background */
	private int solidColor;

	/**
	 * Set to false once by disableScrolling; nothing here sets it back.
	 */
	private boolean scrollEnabled = true;

	public DialogScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		// The default border drawable is skipped in the layout editor, and an attribute may
		// replace it.
		if (!isInEditMode()) {
			background = ContextCompat.getDrawable(context, R.drawable.dialog_border);
		}

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Elmedor);
			int count = a.getIndexCount();
			for (int i = 0; i < count; i++) {
				int attr = a.getIndex(i);
				switch (attr) {
				// Indices refer to positions in Styleables.Elmedor, not to resource ids.
				case 2: // background drawable attribute
					background = a.getDrawable(attr);
					break;
				case 3: // scrolling disabled attribute
					if (a.getBoolean(attr, false)) {
						disableScrolling();
					}
					break;
				}
			}
			a.recycle();
		}
	}

	/**
	 * Until this runs, the background is not applied and solidColor is 0.
	 */
	public void applyStyle() {
		setBackground(background);
		solidColor = ContextCompat.getColor(getContext(), R.color.DialogFadingColor);
	}

	public void disableScrolling() {
		scrollEnabled = false;
		setVerticalScrollBarEnabled(false);
	}

	/**
	 * ScrollView uses this color when it draws its fading edges.
	 */
	@Override
	public int getSolidColor() {
		return solidColor;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When scrolling is disabled, returning false on ACTION_DOWN means the view never
		// intercepts, so children get the whole gesture.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			return scrollEnabled ? super.onInterceptTouchEvent(ev) : scrollEnabled;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Returning false on ACTION_DOWN means the view receives no further events of that
			// gesture, so it cannot scroll.
			return scrollEnabled ? super.onTouchEvent(ev) : scrollEnabled;
		}
		return super.onTouchEvent(ev);
	}

}
