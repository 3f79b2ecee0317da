package com.evtavio.elmedor.lobby;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Draws page-indicator dots and a wrapped caption for the current page over a ViewPager, updating
 * as it receives page events. Paints and sizes are set once at construction from a dimension
 * resource. setItems must be called before drawing or page selection, since both read
 * items.length. Each onDraw renders dots and then the caption into a fresh offscreen bitmap, which
 * is copied to the canvas. Dragging hides the caption and idle restores it, while page selection
 * moves the highlighted dot.
 */
public class ViewPagerOverlay extends View implements ViewPager.OnPageChangeListener
{
    /**
     * Index into items; onPageSelected keeps it within items.length by taking a modulo.
     */
    protected int currentPage         = 0;
    protected int dotRadius           = 0;
    protected int dotSpacing          = 0;
    protected int textSize ;
    /**
     * Gates only the caption bands and text in drawTextOverlay; onDraw draws the dots either way.
     */
    protected boolean dotsVisible = true;
    protected boolean isTablet = false;
    /**
     * Fraction of the view height at which the row of dots is centred.
     */
    protected float dotsVerticalPosition = 0.73f;
    protected Paint bitmapPaint;
    protected Paint bandPaint;
    protected Paint selectedDotPaint;
    protected Paint textPaint;
    protected Paint dotPaint;
    protected String[] items;

    public ViewPagerOverlay(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ViewPagerOverlay(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);

        initPaints();
    }

    private void initPaints()
    {
        textSize = (int)getResources().getDimension(R.dimen.V2StartTextSize);

        // Example: a text size of 40 px gives dotRadius 6 and dotSpacing 30.
        dotRadius = (int)(textSize * 0.15);
        dotSpacing = dotRadius * 5;

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Align.LEFT);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(ElmeDorApp.getInstance().getMonospaceTypeface());

        bandPaint = new Paint();
        // TRANSPARENT has zero colour channels, so setting alpha 153 leaves a semi-transparent
        // black band.
        bandPaint.setColor(Color.TRANSPARENT);
        bandPaint.setAlpha(153);  //60% opacity

        selectedDotPaint = new Paint();
        selectedDotPaint.setColor(Color.WHITE);
        selectedDotPaint.setStyle(Style.FILL);
        selectedDotPaint.setAntiAlias(true);

        dotPaint = new Paint();
        dotPaint.setColor(0xBF777777);
        dotPaint.setStyle(Style.FILL);
        dotPaint.setAntiAlias(true);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        // Cached once here, while drawTextOverlay queries the device again for its vertical
        // multiplier.
        isTablet = DeviceInfoAndroid.getInstance()._isTablet();

    }


    /**
     * Greedily packs space-separated words into lines whose measured width stays within width,
     * then appends them to wrappedLines. A single word wider than width stays whole on its own
     * line, and an empty or all-space string adds nothing.
     */
    private void wrapText(final String str, final int width, final List<String> wrappedLines)
    {
        StringTokenizer st = new StringTokenizer(str, " ");
        String buffer = new String();

        while (st.hasMoreTokens())
        {
            String word = st.nextToken();
            String temp = buffer + (buffer.length() == 0 ? "" : " ") + word;

            // When the first word alone is too wide, it starts the buffer without a blank line
            // before it.
            if ((int)textPaint.measureText(temp) > width && buffer.length() > 0)
            {
                wrappedLines.add(buffer);
                buffer = word;
            }
            else
                buffer = temp;

            // The last buffer is added only after the final token, so the trailing partial line is
            // never lost.
            if (!st.hasMoreTokens() && buffer.length() > 0)
                wrappedLines.add(buffer);
        }
    }

    protected void drawTextOverlay(final Canvas canvas, final int height, final int width)
    {
        if (!dotsVisible)
            return;

        // A null caption is drawn as an empty string.
        final String text = items[currentPage] != null ? items[currentPage] : "";
        // An unbroken caption wraps at a third of its full width plus 75 px; for example, text 600
        // px wide wraps at 275 px.
        final int lineWidth = (int)(textPaint.measureText(text) / 3) + 75;
        final List<String> array = new ArrayList<String>();

        // Only a newline after the first character counts, so text that starts with one is wrapped
        // as a whole. Otherwise each newline-separated segment is wrapped to 80% of the view
        // width, and empty segments are skipped by the tokenizer.
        if(text.indexOf("\n")>0)
        {

            final StringTokenizer st = new StringTokenizer(text, "\n");
            while(st.hasMoreTokens())
            {
                String token = st.nextToken();
                wrapText(token, (int)(width*0.8), array);
            }
        }
        else
        {

            wrapText(text, lineWidth, array);
        }

        final int lineHeight = (int) (textSize * 1.4);

        // The base vertical fraction is 0.71, or 0.8 when isFullTiltVertical holds, lowered to 0.6
        // for tablets in that mode.
        float multiplicator = 0.71f;
        if(ElmeDorApp.isFullTiltVertical())
        {
            multiplicator = 0.8f;

            if(DeviceInfoAndroid.getInstance()._isTablet())
            {
                multiplicator = 0.6f;
            }
        }


        // The first baseline rises by 7% of the height per line; for example, three lines at
        // height 1000 with 0.71 give y = 1000 × (0.71 − 0.21) = 500.
        int y = (int) (height * (multiplicator-(array.size()*0.07)));

        int prevStartX = 0;
        int prevEndX = 0;

        int bandLeft = 0;
        int bandRight = 0;
        int bandStart = 0;
        for (int i = 0; i < array.size(); i++)
        {
            String frag = array.get(i);
            int fragWidth = (int)textPaint.measureText(frag);
            int startX;

            // A tablet not in vertical mode left-aligns lines at 40 px; every other case centres
            // each line.
            if(isTablet && !ElmeDorApp.isFullTiltVertical())
            {
                startX = 40;
            }
            else
            {
                startX = (width - fragWidth) / 2;
            }

            // The first line's band starts 10 px higher for top padding, and later bands start
            // where the previous one ended because y advances by lineHeight.
            bandStart = y - textSize - ((i==0) ? 10 : 0);

            bandLeft = startX - 20;
            bandRight = fragWidth + startX + 20;

            // prevStartX of 0 marks the first line, whose band becomes the reference extents.
            if(prevStartX == 0)
            {
                prevStartX = bandLeft;
                prevEndX = bandRight;
            }
            else
            {
                //identical size tolerance
                if(Math.abs(prevEndX - bandRight) < 20)
                {
                    bandLeft = prevStartX;
                    bandRight = prevEndX;
                }
                else
                {
                    int temp = bandLeft;
                    bandLeft = prevStartX;
                    prevStartX = temp;

                    temp = bandRight;
                    bandRight = prevEndX;
                    prevEndX = temp;
                }
            }

            // The first and last lines get 10 px more height; a single line gets it once.
            canvas.drawRect(prevStartX, bandStart, prevEndX, bandStart + lineHeight + ( (i==0 || i == array.size()-1 ) ? 10 : 0) , bandPaint);
            canvas.drawText(frag, startX, y, textPaint);
            y += lineHeight;

            prevStartX = bandLeft;
            prevEndX = bandRight;
        }

    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(final Canvas canvas)
    {
        // Sizes come from the canvas clip bounds, so the bitmap covers just the area being
        // redrawn.
        final Rect r = canvas.getClipBounds();
        final int height = r.height();
        final int width = r.width();

        // A new bitmap is allocated on every draw, which is what the DrawAllocation suppression
        // covers.
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas bitmapCanvas = new Canvas(bitmap);

        int y = (int) (height * dotsVerticalPosition);
        // Centres the whole dot row; for example, 4 items with spacing 30 in a width of 300 put
        // the dots at x = 105, 135, 165 and 195.
        int x = (width - (dotSpacing * (items.length - 1))) / 2;
        // One dot per item, with x centred for items.length dots.
        for (int i = 0; i < items.length; i++)
        {
            bitmapCanvas.drawCircle(x, y, dotRadius, i == currentPage ? selectedDotPaint : dotPaint);
            x += dotSpacing;
        }

        // The caption is drawn after the dots, so its bands paint over any dots they overlap.
        drawTextOverlay(bitmapCanvas, height, width);

        canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new RectF(0, 0, width, height), bitmapPaint);
    }

    @Override
    public void onPageScrollStateChanged(final int state)
    {
        switch (state)
        {
        // Idle shows the caption again, and dragging hides it only when there is more than one
        // item. Any other state returns without a redraw.
        case ViewPager.SCROLL_STATE_IDLE:
            dotsVisible = true;
            break;

        case ViewPager.SCROLL_STATE_DRAGGING:
            if (items.length <= 1)
                return;

            dotsVisible = false;
            break;

        default:
            return;
        }

        invalidate();
    }

    @Override
    public void onPageScrolled(final int arg0, final float arg1, final int arg2)
    {
        // Nothing to do
    }

    @Override
    public void onPageSelected(final int arg0)
    {
        // The modulo keeps the index within items; for example, page 5 with 3 items selects 2.
        // items must be set and non-empty first.
        currentPage = arg0 % items.length;
        invalidate();
    }

    public void setDotsVerticalPosition(float position)
    {
        // Does not invalidate, so the new position shows on the next draw.
        dotsVerticalPosition = position;
    }

    public void setItems(final String... captions)
    {
        // Stores the given array without triggering a redraw; it must be set before the first
        // draw.
        items = captions;
    }
}
