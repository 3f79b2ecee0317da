/*
 * Second half of the chest sheen, run from ChestPulseListener on its widget. Over its run the
 * sheen shrinks from full chest size to 90%, slides right from 5% to 55% of the chest width past
 * the chest's left margin, and fades from 0.8 to 0.4 opacity.
 */
package com.evtavio.elmedor.room;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

class SheenAnimation extends Animation {
    final ChestPulseListener parent;

    SheenAnimation(ChestPulseListener parent) {
        this.parent = parent;
    }

    @Override
    protected void applyTransformation(float t, Transformation transformation) {
        StarsRewardWidget widget = this.parent.widget;
        double chestWidth = widget.chestWidth;
        double progress = t;
        double chestHeight = widget.chestHeight;
        // At t = 0 this is the full chest size, where animateSheen's grow ended, so the hand-over
        // has no jump.
        widget.setSize(widget.sheen, (int) (chestWidth - chestWidth * 0.10000002384185791d * progress),
                (int) (chestHeight - 0.10000002384185791d * chestHeight * progress));
        double chestWidth2 = widget.chestWidth;
        double chestLeft = ((FrameLayout.LayoutParams) widget.chestView.getLayoutParams()).leftMargin;
        widget.setMargins(widget.sheen, (int) (0.05000000074505806d * chestWidth2 + chestWidth2 * 0.5d * progress + chestLeft), 0, 0, 0);
        widget.sheen.setAlpha(0.8f - (0.4f * t));
    }

    @Override
    public boolean willChangeBounds() {
        return false;
    }
}
