/*
 * Runs when one bar's fill animation from animateProgress ends, and decides how the step goes on.
 * It stores the value reached in the matching progress field and notes which bar finished first.
 * It then starts the boost highlight, opens the chest when the normal bar reached barTarget, or
 * finishes the step once nothing else is pending.
 */
package com.evtavio.elmedor.room;

import android.view.animation.Animation;

class ProgressStepListener extends StarsRewardWidget.BaseAnimationListener {
    final StarsRewardWidget widget;
    boolean boost;
    int target;

    ProgressStepListener(StarsRewardWidget widget, boolean boost, int target) {
        widget.super();
        this.widget = widget;
        this.boost = boost;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Read before the progress fields change, since isBoostStarting compares boostProgress
        // with widgetProgress.
        boolean wasBoostStarting = this.widget.isBoostStarting();
        if (this.boost) {
            this.widget.boostProgress = this.target;
        } else {
            this.widget.widgetProgress = this.target;
        }
        // Only the first bar to finish sets its flag; the second finisher sees the other bar's
        // flag below and ends the step.
        if (!this.boost && !this.widget.lowerBarDone && !this.widget.upperBarDone) {
            this.widget.lowerBarDone = true;
        } else if (this.boost && !this.widget.lowerBarDone && !this.widget.upperBarDone) {
            this.widget.upperBarDone = true;
        }
        if (this.widget.boostRising && !this.widget.progressRising && wasBoostStarting) {
            this.widget.animateHighlightBoost();
        } else if (this.widget.progressRising && this.widget.boostRising) {
            if (!this.boost && this.target == this.widget.currentReward.barTarget) {
                this.widget.playChestOpen();
            } else if ((this.boost && this.widget.lowerBarDone) || (!this.boost && this.widget.upperBarDone)) {
                // the other bar has already finished its animation
                this.widget.finishStep();
            }
        } else if (this.widget.progressRising) {
            // A lone normal rise drags the boost bar up, so the boost bar never stays below the
            // normal one.
            if (this.target > this.widget.boostProgress) {
                this.widget.setBarWidth(this.target, true);
                this.widget.boostProgress = this.target;
            }
            if (this.target == this.widget.currentReward.barTarget) {
                this.widget.playChestOpen();
            } else {
                this.widget.finishStep();
            }
        }
    }
}
