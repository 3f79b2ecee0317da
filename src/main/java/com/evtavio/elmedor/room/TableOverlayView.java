/*
 * Draws the table's table bitmap stretched over the whole canvas. It draws only after
 * enableDrawing and while a table is attached, the bitmap is fetched again on every draw, and a
 * null bitmap draws nothing.
 */
package com.evtavio.elmedor.room;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class TableOverlayView extends View
{
	TableDisplay table;
	boolean drawEnabled = false;
	Rect srcRect;
	Rect dstRect;

	public TableOverlayView(TableDisplay table)
	{
		super(table.getContext());

		this.table = table;

		this.srcRect = new Rect(0, 0, 0, 0);
		this.dstRect = new Rect(0, 0, 0, 0);
	}

	/**
	 * Drops the table reference; later draws return at once.
	 */
	public void detach() { this.table = null; }

	public void enableDrawing() { this.drawEnabled = true; }
	public void disableDrawing() { this.drawEnabled = false; }

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(this.table==null || !this.drawEnabled)
			return;

		Bitmap updateTableBitmap = this.table.getUpdatedTableBitmap();
		if (updateTableBitmap != null)
		{
			this.srcRect.right = updateTableBitmap.getWidth();
			this.srcRect.bottom = updateTableBitmap.getHeight();

			this.dstRect.right = canvas.getWidth();
			this.dstRect.bottom = canvas.getHeight();

			canvas.drawBitmap(updateTableBitmap, this.srcRect, this.dstRect, null);
		}
	}
}
