/*
 * A single-line text view that scrolls its text sideways as a marquee, driven by a Scroller with a
 * linear interpolator. setCounter sets the text and starts or stops the scroll; startMarquee works
 * out the distance still to go and scales rndDuration to it. computeScroll starts a new pass
 * whenever the scroller finishes while the view is not idle. The idle flag and scrollOffset are
 * shared state: stopScroll saves the reached position so the next startMarquee resumes from it.
 */
package com.evtavio.elmedor.casino;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.appcompat.widget.AppCompatTextView;

public class MilestoneHandsCounterView extends AppCompatTextView {

    private Scroller scroller;
    private int rndDuration = 10000;
    private int scrollOffset = 0;
    private boolean idle = true;

    public MilestoneHandsCounterView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
        initView();
    }

    public MilestoneHandsCounterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private int measureScrollDistance() {
        TextPaint textPaint = getPaint();
        Rect rect = new Rect();
        String text = getText().toString();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        // The text must cross the whole view and then leave it, so a 300px text in a 200px view
        // travels 500px.
        return rect.width() + getWidth();
    }

    private void initView() {
        setSingleLine();
        setEllipsize(null);
        // Hidden until startMarquee makes it visible.
        setVisibility(INVISIBLE);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (scroller == null) {
            return;
        }

        // Only a running marquee loops; stopScroll sets idle before aborting, so an aborted scroll
        // is not restarted here.
        if (scroller.isFinished() && !idle) {
            restartScroll();
        }
    }

    public int getRndDuration() {
        return rndDuration;
    }

    public boolean isIdle() {
        return idle;
    }

    public void stopScroll() {
        if (scroller != null && !idle) {
            idle = true;
            scrollOffset = scroller.getCurrX();
            scroller.abortAnimation();
        }
    }

    public void startMarquee() {
        if (!idle) {
            return;
        }

        setHorizontallyScrolling(true);
        scroller = new Scroller(getContext(), new LinearInterpolator());
        setScroller(scroller);

        int scrollDistance = measureScrollDistance();
        // After restartScroll the offset is minus the width, so a 500px distance in a 200px view
        // gives dx 500 and the full 10000 ms; resuming from offset 100 gives dx 200 and 4000 ms.
        int scrollDx = scrollDistance - (getWidth() + scrollOffset);

        // duration is proportional to the part of the distance still to scroll
        int scrollDuration = (int) ((double) (rndDuration * scrollDx) * 1.0 / scrollDistance);
        setVisibility(VISIBLE);
        scroller.startScroll(scrollOffset, 0, scrollDx, 0, scrollDuration);
        invalidate();
        idle = false;
    }

    public void restartScroll() {
        // A scroll position of minus the width puts the text just past the right edge, ready to
        // enter.
        scrollOffset = -1 * getWidth();
        // startMarquee returns at once unless idle is true.
        idle = true;
        startMarquee();
    }

    public void setCounter(String p) {
        super.setText(p);
        // Non-empty text only restarts an idle view, and from the right edge; empty text stops a
        // running one.
        if (p.length() > 0 && isIdle()) {
            restartScroll();
        } else if (p.length() == 0 && !isIdle()) {
            stopScroll();
        }
    }

    public void setRndDuration(int t) {
        rndDuration = t;
    }
}
