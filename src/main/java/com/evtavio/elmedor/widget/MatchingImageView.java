/*
 * Runs the normal ImageView measurement first and then, in only two cases, replaces the measured
 * size using the drawable's intrinsic width-to-height ratio.
 */
package com.evtavio.elmedor.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

// When only one dimension is measured exactly, the other one is chosen so that
// the drawable keeps its aspect ratio.
//******************************************************************************
public class MatchingImageView extends AppCompatImageView {

	//--------------------------------------------------------------------------
	public MatchingImageView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	//--------------------------------------------------------------------------
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The superclass result stands when there is no drawable, when either intrinsic size is
		// not positive, or when both or neither side is EXACTLY.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (getDrawable() != null) {
			int intrinsicWidth = getDrawable().getIntrinsicWidth();
			int intrinsicHeight = getDrawable().getIntrinsicHeight();

			if (intrinsicWidth > 0 && intrinsicHeight > 0) {
				float aspectRatio = (float)intrinsicWidth / (float)intrinsicHeight;
				if ((aspectRatio != 0) &&
						(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) &&
						(MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)) {
					int width = MeasureSpec.getSize(widthMeasureSpec);
					// Height follows width: a 200x100 drawable gives a ratio of 2.0, so an exact
					// width of 300 yields a height of 150, and the cast truncates any fraction.
					int height = (int)((float)width / aspectRatio);
					setMeasuredDimension(width, height);
				} else {
					if ((aspectRatio != 0) &&
							(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) &&
							(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)) {
						int height = MeasureSpec.getSize(heightMeasureSpec);
						// Width follows height: with the same ratio, an exact height of 120 gives
						// a width of 240.
						int width = (int)(height * aspectRatio);
						setMeasuredDimension(width, height);
					}
				}
			}
		}
	}
}
