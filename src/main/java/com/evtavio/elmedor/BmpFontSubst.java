/*
 * Builds a white, anti-aliased Paint for a named font and renders single characters into opaque
 * black ARGB_8888 bitmaps. The constructor resolves the typeface once and caches its font metrics.
 * _createBitmap, _getHeight and _measureChar all read that same Paint and metrics, so every glyph
 * bitmap has the same height.
 */
package com.evtavio.elmedor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class BmpFontSubst {

	Paint paint;
	Paint.FontMetrics fontMetrics;
	
	public BmpFontSubst(String fontName, float height,boolean bold,boolean italic,boolean underline) {
		Typeface tfBase=null;
		// Folds the two style flags into one Typeface style, and bold with italic gives
		// BOLD_ITALIC.
		int bi=(bold&&italic?Typeface.BOLD_ITALIC:(bold?Typeface.BOLD:(italic?Typeface.ITALIC:Typeface.NORMAL)));
		if("normal".equalsIgnoreCase(fontName))
			tfBase=Typeface.create(Typeface.DEFAULT,bi);
		else if("sans".equalsIgnoreCase(fontName))
			tfBase=Typeface.create(Typeface.SANS_SERIF,bi);
		else if("serif".equalsIgnoreCase(fontName))
			tfBase=Typeface.create(Typeface.SERIF,bi);
		else if("monospace".equalsIgnoreCase(fontName))
			tfBase=Typeface.create(Typeface.MONOSPACE,bi);
		else {
			// Any other name is taken as an asset file with ".ttf" appended. A load failure is
			// swallowed, and the default-typeface fallback below covers it.
			try {
				tfBase=Typeface.createFromAsset(ElmeDorApp.getInstance().getAssets(),fontName+".ttf");
			}
			catch(Exception e) {}
		}
		if(tfBase==null)
			tfBase=Typeface.create(Typeface.DEFAULT,bi);
		
		paint=new Paint();
		paint.setColor(Color.WHITE);
		// Rounds the requested height, so 15.5 gives a text size of 16.
		int fontSize=Math.round(height);
		paint.setTypeface(tfBase);
		paint.setTextSize(fontSize);
		if(underline) paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		
		fontMetrics = paint.getFontMetrics();
	}
	
	public Bitmap _createBitmap(char ch) {
		Bitmap bmp=null;
		// Width is measureText truncated to int. A character the font gives no width is logged and
		// replaced by a space, so the bitmap width is not zero for it.
		int iWidth=(int)paint.measureText(""+ch);
		if(iWidth<=0) {
			ElmeDorApp.getInstance().logMessage(3,"BmpFontSubst: Bad character: "+Integer.toHexString(ch));
			//We have to return something...
			ch=' ';
			iWidth=(int)paint.measureText(""+ch);
		}
		// Height is descent minus ascent plus leading, and ascent is negative. Ascent -12, descent
		// 4 and leading 0 give 16 pixels, the same value _getHeight returns.
		bmp=Bitmap.createBitmap(iWidth,(int)(fontMetrics.descent-fontMetrics.ascent+fontMetrics.leading),Bitmap.Config.ARGB_8888);

		Canvas bmpCanvas=new Canvas(bmp);
		bmpCanvas.drawColor(0xFF000000);
		// Puts the baseline at -ascent so the tallest glyph starts at the top row.
		bmpCanvas.drawText(""+ch,0,-fontMetrics.ascent,paint);
		
		return bmp;
	}
	
	public int _getHeight() {
		return (int)(fontMetrics.descent-fontMetrics.ascent+fontMetrics.leading);
	}
	
	public int _measureChar(char ch) {
		return (int)paint.measureText(""+ch);
	}
	
}
