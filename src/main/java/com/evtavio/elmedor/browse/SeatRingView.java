/*
 * Draws a ring of seat slots around a center bitmap, with the first filledSlots slots drawn as
 * filled and the rest as empty, plus an optional number in the center. The paint and the three
 * bitmaps are fetched from ResourceCache when the view is built. The setters only store values and
 * do not call invalidate.
 */
package com.evtavio.elmedor.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.evtavio.elmedor.ResourceCache;

class SeatRingView extends View
{
	final Rect bounds = new Rect();
	final RectF innerRect = new RectF();
	final RectF outerRect = new RectF();
	final RectF slotRect = new RectF();
	Paint paint;
	Bitmap centerBitmap;
	Bitmap emptyBitmap;
	Bitmap filledBitmap;
	Rect centerRect;
	Rect emptyRect;
	Rect filledRect;
	byte slotCount;
	int filledSlots;
	int badgeNumber;
	
	public SeatRingView(Context context)
	{
		super(context);
		loadBitmaps(context);	
	}

	private void loadBitmaps(Context c)
	{
		paint = ResourceCache.getInstance().getPaint(0);
		centerBitmap = ResourceCache.getInstance().getBitmap(0);
		centerRect = new Rect(0, 0, centerBitmap.getWidth(), centerBitmap.getHeight());
		emptyBitmap = ResourceCache.getInstance().getBitmap(1);
		emptyRect = new Rect(0, 0, emptyBitmap.getWidth(), emptyBitmap.getHeight());
		filledBitmap = ResourceCache.getInstance().getBitmap(2);
		filledRect = new Rect(0, 0, filledBitmap.getWidth(), filledBitmap.getHeight());
	}
	
	public void setFilledSlots(int filledSlots)
	{
		this.filledSlots = filledSlots;
	}
	
	public void setSlotCount(byte slotCount)
	{
		this.slotCount = slotCount;
	}
	
	public void setBadgeNumber(int badgeNumber)
	{
		this.badgeNumber = badgeNumber;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		bounds.set(0, 0, getWidth(), getHeight());
		// All sizes scale from the width, e.g. a width of 120 gives a slotHeight of 20 and an
		// innerRect inset of 26 per side, so innerRect is 68 wide.
		final int slotHeight = bounds.width() / 6;
		innerRect.set(bounds);
		innerRect.inset(Math.round(1.3f * slotHeight), Math.round(1.3f * slotHeight));
		if ( slotCount > 0 )
		{
			canvas.save();
			// A slotCount of 8 gives 45 degrees per slot.
			final float slotAngle = 360f / slotCount;
			canvas.translate(bounds.centerX(), bounds.centerY());
			// The origin moves to the center and y shrinks to 90%. The extra 180 degrees turns the
			// first slot, defined below the origin, to the top, offset by half a slot angle.
			canvas.scale(1f, 0.9f);
			canvas.rotate(180f + slotAngle / 2);
			// The slot sits just outside innerRect's radius, e.g. 68/3 gives about 22.7 for a slot
			// side.
			float slotSize = innerRect.width() / 3;
			slotRect.set(-slotSize / 2, 1 + innerRect.height() / 2, slotSize / 2, 1+ innerRect.height() / 2 + slotSize);
			for ( int i = 0; i < slotCount; i++ )
			{
				// Slots with an index below filledSlots use the filled bitmap, and the rest use
				// the empty one.
				canvas.drawBitmap(i >= filledSlots ? emptyBitmap : filledBitmap, i >= filledSlots ? emptyRect : filledRect, slotRect, paint);
				canvas.rotate(slotAngle);
			}
			canvas.restore();
		}
		outerRect.set(bounds);
		// With a width of 120, the 22-per-side inset leaves a 76-wide rect for the center bitmap.
		outerRect.inset(Math.round(1.1f * slotHeight), Math.round(1.1f * slotHeight));
		canvas.drawBitmap(centerBitmap, centerRect, outerRect, paint);
		// Shrinks the height by half a slot per side, e.g. 76 becomes 56, and the text is sized
		// from that height.
		outerRect.inset(0f, slotHeight / 2f);
		// A zero or negative badge draws no text.
		if (badgeNumber > 0)
        {
    		paint.setTextSize(outerRect.height() / 2);
    		String text = Integer.toString(badgeNumber);
    		// Subtracting half the measured width centers the text horizontally. The baseline sits
    		// height/5 below center, e.g. 56/5 = 11.2, to roughly center the digits vertically.
    		canvas.drawText(text, innerRect.centerX() - (paint.measureText(text) / 2), innerRect.centerY() + outerRect.height() / 5, paint);
        }
	}
}
