/*
 * Hides the sheen once its 400 ms shrink and fade ends; it stays invisible until the next
 * animateSheen call shows it again.
 */
package com.evtavio.elmedor.room;

import android.view.View;
import android.view.animation.Animation;

class SheenHideListener extends StarsRewardWidget.BaseAnimationListener {
    final ChestPulseListener parent;

    SheenHideListener(ChestPulseListener parent) {
        parent.widget.super();
        this.parent = parent;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.parent.widget.sheen.setVisibility(View.INVISIBLE);
    }
}
