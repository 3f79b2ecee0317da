/*
 * Runs when animateSheen's 200 ms sweep ends. It starts the bar highlight sweep, whose end
 * finishes the step, and plays SheenAnimation for 400 ms at constant speed, after which
 * SheenHideListener hides the sheen.
 */
package com.evtavio.elmedor.room;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

class ChestPulseListener extends StarsRewardWidget.BaseAnimationListener {
    final StarsRewardWidget widget;

    ChestPulseListener(StarsRewardWidget widget) {
        widget.super();
        this.widget = widget;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.widget.animateHighlight();
        Animation sheenAnim = new SheenAnimation(this);
        sheenAnim.setAnimationListener(new SheenHideListener(this));
        sheenAnim.setDuration(400L);
        sheenAnim.setInterpolator(new LinearInterpolator());
        this.widget.sheen.startAnimation(sheenAnim);
    }
}
