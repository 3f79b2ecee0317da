/*
 * Ends the boost highlight sweep: after both passes of animateHighlightBoost, it removes the
 * highlight from layout and finishes the step so the next queued reward can run.
 */
package com.evtavio.elmedor.room;

import android.view.View;
import android.view.animation.Animation;

class HighlightBoostEndListener extends StarsRewardWidget.BaseAnimationListener {
    final StarsRewardWidget widget;

    HighlightBoostEndListener(StarsRewardWidget widget) {
        widget.super();
        this.widget = widget;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.widget.highlightBoost.setVisibility(View.GONE);
        this.widget.finishStep();
    }
}
