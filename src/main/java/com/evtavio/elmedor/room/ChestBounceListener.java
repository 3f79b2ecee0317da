/*
 * Second stage of the plain chest pulse: when the chest has grown to 1.2, it shrinks back to 1.07
 * about its centre over 120 ms. ChestSettleListener then takes over for the last stage.
 */
package com.evtavio.elmedor.room;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class ChestBounceListener extends StarsRewardWidget.BaseAnimationListener {
    final StarsRewardWidget widget;

    ChestBounceListener(StarsRewardWidget widget) {
        widget.super();
        this.widget = widget;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ScaleAnimation scaleAnim = new ScaleAnimation(1.2f, 1.07f, 1.2f, 1.07f, 1, 0.5f, 1, 0.5f);
        scaleAnim.setFillAfter(true);
        scaleAnim.setAnimationListener(new ChestSettleListener(this));
        scaleAnim.setDuration(120L);
        this.widget.chestView.startAnimation(scaleAnim);
    }
}
