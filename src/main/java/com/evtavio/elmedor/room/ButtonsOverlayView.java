/*
 * Draws the table's buttons bitmap stretched over the whole canvas. It draws only after
 * enableDrawing and while a table is set, and the bitmap is fetched again on every draw, so
 * nothing is drawn when it is null.
 */
package com.evtavio.elmedor.room;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class ButtonsOverlayView extends View
{
	TableDisplay table;
	boolean drawEnabled = false;
	Rect srcRect;
	Rect dstRect;

	public ButtonsOverlayView(TableDisplay table)
	{
		super(table.getContext());

		this.table = table;
		this.srcRect = new Rect(0, 0, 0, 0);
		this.dstRect = new Rect(0, 0, 0, 0);
	}

	public void enableDrawing() { this.drawEnabled = true; }
	public void disableDrawing() { this.drawEnabled = false; }

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(this.table==null || !this.drawEnabled)
			return;

		Bitmap updateButtonsBitmap = this.table.getUpdatedButtonsBitmap();
		if (updateButtonsBitmap != null)
		{
			// Only right and bottom are updated; left and top stay zero from the constructor, so
			// the full bitmap maps onto the full canvas.
			this.srcRect.right = updateButtonsBitmap.getWidth();
			this.srcRect.bottom = updateButtonsBitmap.getHeight();

			this.dstRect.right = canvas.getWidth();
			this.dstRect.bottom = canvas.getHeight();

			canvas.drawBitmap(updateButtonsBitmap, this.srcRect, this.dstRect, null);
		}
	}
}
