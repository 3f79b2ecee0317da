/*
 * Final stage of the tier-up chest chain: after the shrink to 1.07, it starts the sheen sweep and
 * settles the chest to its normal size over 260 ms, with no listener after it.
 */
package com.evtavio.elmedor.room;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class ChestScaleEndListener extends StarsRewardWidget.BaseAnimationListener {
    final ChestScaleListener parent;

    ChestScaleEndListener(ChestScaleListener parent) {
        parent.parent.widget.super();
        this.parent = parent;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.parent.parent.widget.animateSheen();
        ScaleAnimation scaleAnim = new ScaleAnimation(1.07f, 1.0f, 1.07f, 1.0f, 1, 0.5f, 1, 0.5f);
        scaleAnim.setFillAfter(true);
        scaleAnim.setDuration(260L);
        this.parent.parent.widget.chestView.startAnimation(scaleAnim);
    }
}
