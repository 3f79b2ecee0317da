/*
 * Runs when shakeChest's 30 ms squeeze ends. It swaps in the chest image for the next tier, fades
 * the chest back to full opacity, and grows it from 0.8 to 1.2 over 700 ms. ChestScaleListener
 * then eases it down.
 */
package com.evtavio.elmedor.room;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class ChestOpenListener extends StarsRewardWidget.BaseAnimationListener {
    final StarsRewardWidget widget;

    ChestOpenListener(StarsRewardWidget widget) {
        widget.super();
        this.widget = widget;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Shows chest tierId + 1; tierId 2 gives the chest3 image, and updateChestImage ignores
        // any value outside 1 to 6.
        this.widget.updateChestImage(this.widget.currentReward.tierId + 1, this.widget.currentReward.tierFlags);
        AlphaAnimation alphaAnim = new AlphaAnimation(0.5f, 1.0f);
        alphaAnim.setFillAfter(true);
        alphaAnim.setDuration(30L);
        this.widget.chestView.startAnimation(alphaAnim);
        ScaleAnimation scaleAnim = new ScaleAnimation(0.8f, 1.2f, 0.8f, 1.2f, 1, 0.5f, 1, 0.5f);
        scaleAnim.setFillAfter(true);
        scaleAnim.setAnimationListener(new ChestScaleListener(this));
        scaleAnim.setDuration(700L);
        this.widget.chestView.startAnimation(scaleAnim);
    }
}
