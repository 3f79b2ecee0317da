/*
 * When the flash has grown from zero to full size, starts the shrink animation that playChestOpen
 * handed in on the same view, so the flash pops out and back.
 */
package com.evtavio.elmedor.room;

import android.view.animation.Animation;

class FlashRestartListener extends StarsRewardWidget.BaseAnimationListener {
    final StarsRewardWidget widget;
    final Animation hideAnimation;

    FlashRestartListener(StarsRewardWidget widget, Animation hideAnimation) {
        widget.super();
        this.widget = widget;
        this.hideAnimation = hideAnimation;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.widget.flash.startAnimation(this.hideAnimation);
    }
}
