/*
 * A custom view that, when switched on, fills an upward-pointing triangle across its clip bounds
 * in the active background color.
 */
package com.evtavio.elmedor.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evtavio.elmedor.net.R;

public class TriangleView extends View{
	
	boolean on;
	Paint paint;
	
	public TriangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	
	private void initPaint(){
		this.paint = new Paint();
		paint.setColor(ContextCompat.getColor(getContext(), R.color.BackgroundV2Active));
		paint.setAntiAlias(true);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn while off. Example: a 20 by 14 clip gives x = 10 and s = 10, so the
		// triangle runs from (0,14) up to (10,1) and back to (20,14); the half-base is the height
		// divided by 1.4.
		if(this.on){
			int h = canvas.getClipBounds().height();
			int x = canvas.getClipBounds().width() / 2;
			float s = h / 1.4f;
	
			Path path = new Path();
			path.moveTo(x - s, h);
			path.lineTo(x, 1);
			path.lineTo(x + s, h);
			canvas.drawPath(path, paint);
		}
	};

	public void setColor(int bgColor) {
		this.paint.setColor(bgColor);
		
	}
	
	/**
	 * Redraws so the triangle appears or disappears at once.
	 */
	public void setOn(boolean on){
		this.on = on;
		invalidate();
	}

}
