/*
 * Follows the 700 ms growth from 0.8 to 1.2 in the tier-up chain. It shrinks the chest from 1.2 to
 * 1.07 over 120 ms, keeping the end scale, then passes to ChestScaleEndListener.
 */
package com.evtavio.elmedor.room;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class ChestScaleListener extends StarsRewardWidget.BaseAnimationListener {
    final ChestOpenListener parent;

    ChestScaleListener(ChestOpenListener parent) {
        parent.widget.super();
        this.parent = parent;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ScaleAnimation scaleAnim = new ScaleAnimation(1.2f, 1.07f, 1.2f, 1.07f, 1, 0.5f, 1, 0.5f);
        scaleAnim.setFillAfter(true);
        scaleAnim.setAnimationListener(new ChestScaleEndListener(this));
        scaleAnim.setDuration(120L);
        this.parent.widget.chestView.startAnimation(scaleAnim);
    }
}
