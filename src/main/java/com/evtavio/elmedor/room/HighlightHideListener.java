/*
 * After the 1500 ms bar highlight sweep, removes the highlight from layout and finishes the step,
 * which lets processNextReward take the next queued reward.
 */
package com.evtavio.elmedor.room;

import android.view.View;
import android.view.animation.Animation;

class HighlightHideListener extends StarsRewardWidget.BaseAnimationListener {
    final StarsRewardWidget widget;

    HighlightHideListener(StarsRewardWidget widget) {
        widget.super();
        this.widget = widget;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.widget.highlight.setVisibility(View.GONE);
        this.widget.finishStep();
    }
}
