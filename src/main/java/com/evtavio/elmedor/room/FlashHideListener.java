/*
 * Makes the flash invisible once its 250 ms shrink to zero scale has ended, which closes the flash
 * pop that playChestOpen started.
 */
package com.evtavio.elmedor.room;

import android.view.View;
import android.view.animation.Animation;

class FlashHideListener extends StarsRewardWidget.BaseAnimationListener {
    final StarsRewardWidget widget;

    FlashHideListener(StarsRewardWidget widget) {
        widget.super();
        this.widget = widget;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.widget.flash.setVisibility(View.INVISIBLE);
    }
}
