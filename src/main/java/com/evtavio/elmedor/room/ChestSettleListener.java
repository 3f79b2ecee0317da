/*
 * Last stage of the plain chest pulse: once the chest has shrunk to 1.07, it starts the sheen
 * sweep over the chest and eases the chest back to scale 1.0 over 260 ms.
 */
package com.evtavio.elmedor.room;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class ChestSettleListener extends StarsRewardWidget.BaseAnimationListener {
    final ChestBounceListener parent;

    ChestSettleListener(ChestBounceListener parent) {
        parent.widget.super();
        this.parent = parent;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.parent.widget.animateSheen();
        ScaleAnimation scaleAnim = new ScaleAnimation(1.07f, 1.0f, 1.07f, 1.0f, 1, 0.5f, 1, 0.5f);
        scaleAnim.setFillAfter(true);
        scaleAnim.setDuration(260L);
        this.parent.widget.chestView.startAnimation(scaleAnim);
    }
}
