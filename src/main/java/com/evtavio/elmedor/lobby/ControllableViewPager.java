/*
 * Extends ViewPager so swiping can be switched off, every scroll runs for one set duration,
 * restored pager state is dropped, and pages get a rotate, scale and fade transform. Both touch
 * handlers read the flag that setSwipe writes. setScrollDuration uses reflection to swap the
 * superclass's private scroller for an inner Scroller that reads scrollDuration each time a scroll
 * starts. RotatingPageTransformer styles each page by its distance from position 1 and reports
 * every result to an optional listener.
 */
package com.evtavio.elmedor.lobby;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class ControllableViewPager extends androidx.viewpager.widget.ViewPager
{
    private boolean swipeEnabled = true;
    private int scrollDuration = 0;

    public ControllableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Any exception from the superclass handler is swallowed, and the event is then reported
        // as not intercepted.
        try {
            if (this.swipeEnabled) {
                return super.onInterceptTouchEvent(ev);
            }
        } catch (Exception ex) {}
        return false;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state passed in is ignored, so the pager's saved state is dropped on restore.
        super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (this.swipeEnabled) {
                return super.onTouchEvent(ev);
            }
        } catch (Exception ex) {
            // Unlike the intercept handler, a failure here still consumes the event by returning
            // true.
            return true;
        }
        return false;
    }

    /**
    * Sets the duration used for the pager's scrolls.
    * @param duration Custom scroll duration; 0 leaves the current scroller in place.
    */
    public void setScrollDuration(int duration) {
        this.scrollDuration = duration;

        if (this.scrollDuration == 0) return;

        // replace the pager's internal scroller with one using the custom duration
        try {
            // Reflection on field "mScroller"; any failure is swallowed and the old scroller stays in
            // place.
            Field field = androidx.viewpager.widget.ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            // As an inner class, the new scroller reads this pager's current scrollDuration each
            // time a scroll starts.
            field.set(this, new ScrollerWithDuration(
                getContext(), new DecelerateInterpolator()));
        } catch (Exception ex) {
        }
    }

    public void setSwipe(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @SuppressLint("NewApi")
    public class ScrollerWithDuration extends Scroller {
        public ScrollerWithDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        /**
         * Both overloads replace the requested duration with scrollDuration, so every page scroll
         * takes the same time whatever its distance or fling speed.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

    }

    public interface TransformListener {
        void onTransform(View view, float position, float scaleFactor, RotatingPageTransformer transformer);
    }

    /**
     * Page transformer that rotates, scales and fades pages away from the center.
     */
    public static class RotatingPageTransformer implements androidx.viewpager.widget.ViewPager.PageTransformer {

        public TransformListener listener;
        // first page offset seen within 0.4 of the center
        public float centerOffset = -1;

        @Override
        public void transformPage(View view, float position) {
            final float MAX_OUT_ROTATION = 70f;
            final float MAX_OUT_SCALE = 0.60f;

            // Offsets are measured from position 1, so the page at position 1 is the centred one
            // and the page at position 0 gets offset -1.
            float offset = (position - 1.f);
            int sign = (offset < 0) ? 1 : -1;

            // This simplifies to 1 - |offset|/3 * 0.4; at offset 1 the scale is about 0.867, the
            // rotation about -9.3 degrees and the alpha 0.55.
            float scale = 1f - (1 - (1 - Math.abs(offset / 3f))) * (1 - MAX_OUT_SCALE);
            float rotation = sign * (1 - scale) * MAX_OUT_ROTATION;
            float alpha = (float)(1. - Math.abs(offset) * 0.45);

            // Within 0.1 of the centre the page is shown flat and opaque, and its descendants
            // accept input; every other page has them disabled. Page views must be ViewGroups, or
            // the cast throws.
            if (offset < 0.1 && offset > -0.1)
            {
                rotation = 0;
                alpha = 1;
                setChildrenEnabled((ViewGroup)view, true);
            } else {
                setChildrenEnabled((ViewGroup)view, false);
            }

            view.setRotationX(0);
            view.setRotationY(rotation);

            view.setScaleX(scale);
            view.setScaleY(scale);

            view.setAlpha(alpha);
            view.setEnabled(true);

            // Only the first offset inside ±0.4 is kept, because this class never sets
            // centerOffset back to -1.
            if (offset < 0.4 && offset > -0.4 && centerOffset == -1)
                centerOffset = offset;

            notifyListener(view, position, scale, this);
        }

        private void notifyListener(View view, float position, float scaleFactor, RotatingPageTransformer transformer) {
            if (listener != null) {
                listener.onTransform(view, position, scaleFactor, this);
            }
        }

        /**
         * Recurses through the whole subtree, so every descendant gets the value, not only the
         * direct children.
         */
        public static void setChildrenEnabled(ViewGroup vg, boolean value) {
            for (int i=0; i<vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                child.setEnabled(value);
                if (child instanceof ViewGroup) {
                    setChildrenEnabled((ViewGroup)child, value);
                }
            }
        }

    }

}
