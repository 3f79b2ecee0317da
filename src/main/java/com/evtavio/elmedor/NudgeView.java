/*
 * Draws the drawer arrow icon and, when enabled, a "!" badge centred on the icon's top-right
 * corner that fades as the arrow's progress grows. The constructor prepares the badge drawable, a
 * bold centred white text paint and a radius of half the NudgeMinDimen size, and draw reuses them
 * on every frame.
 */
package com.evtavio.elmedor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evtavio.elmedor.net.R;

public class NudgeView extends androidx.appcompat.graphics.drawable.DrawerArrowDrawable {
    private boolean showNudge;
    Drawable nudgeBackground;
    Paint textPaint;
    int nudgeRadius;

    public NudgeView(Context context) {
        super(context);
        nudgeBackground = ContextCompat.getDrawable(context,
                R.drawable.nudge_bg);
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(ElmeDorApp.getInstance().getBoldTypeface());
        nudgeRadius = context.getResources().getDimensionPixelSize(R.dimen.NudgeMinDimen) / 2;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (showNudge) {
            // A square of side 2*radius, centred on the point (intrinsic width, 0).
            nudgeBackground.setBounds(super.getIntrinsicWidth() - nudgeRadius, -nudgeRadius, super.getIntrinsicWidth() + nudgeRadius, nudgeRadius);
            float progress = getProgress();
            // Alpha falls with the square of progress: 0 gives 255, 0.5 gives 191, and 1 gives 0.
            int alpha = (int) ((1.0 - progress * progress) * 255.0);
            nudgeBackground.setAlpha(alpha);
            nudgeBackground.draw(canvas);
            textPaint.setTextSize((int) (nudgeRadius * 1.2));
            textPaint.setAlpha(alpha);
            // Ascent is negative, so the baseline sits half the ascent height below 0 and the
            // glyph is roughly centred on the badge's middle.
            canvas.drawText("!", super.getIntrinsicWidth(), -textPaint.ascent() / 2, textPaint);
        }
    }

    /**
     * Takes effect on the next draw call.
     */
    public void setNudgeVisible(boolean show) {
        showNudge = show;
    }
}
