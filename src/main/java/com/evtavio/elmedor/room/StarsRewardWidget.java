/*
 * Draws a rewards progress bar with a boost bar over it, a chest image and particle effects, fed
 * from a native facade. resetWidget reads the native state into a RewardState and applies it at
 * once, and later states arrive through _handleStarsRewardsProgress into rewardQueue.
 * processNextReward plays one state at a time, guarded by stepActive: it picks the bar colour and
 * calls setWidgetProgress, which either sets the bars at once or animates them. Listener chains
 * then play the chest, flash, sheen and highlight effects and end in finishStep, which takes the
 * next state. layoutWidget must run first, because it sizes every view and registers the
 * visibility listener that triggers resets.
 */
package com.evtavio.elmedor.room;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.ScaleModifier;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.utils.AnalyticsHelperAndroid;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class StarsRewardWidget extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Inner rather than static, so each listener is bound to one widget, and listeners in other
     * files pass that widget with widget.super(). Start and repeat do nothing, so each subclass
     * handles only the end of its animation.
     */
    abstract class BaseAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        BaseAnimationListener() {
        }
    }

    /**
     * One progress snapshot, queued in rewardQueue and applied by processNextReward as
     * currentReward.
     */
    class RewardState {
        public int barProgress;
        public int barTarget;
        public int boostRemaining;
        public long tierId;
        public long tierFlags;
        public int doneBarCount;
        public long tierUpEnd;
        public long stateFlags;
        public long barDueTime;
        public boolean boostEnabled;

        public RewardState(long tierId, long tierFlags, int remainingsParam, int barProgress, int barTarget, int doneBarCount,
                           long tierUpEnd, long stateFlags, int tierUpDays, int tierUpBars, int exchangePercent,
                           boolean boostEnabled, long barDueTime, long recentBarCounter, int tierDownDays) {
            this.tierId = tierId;
            this.tierFlags = tierFlags;
            // A CVL2 bar without boost enabled shows no boost
            if (StarsRewardWidget.this.isBarCVL2(tierFlags) && !boostEnabled) {
                remainingsParam = 0;
            }
            // A zero here makes isBoostStarting false. When the bars are set at once, it also puts
            // the boost bar level with the normal bar.
            this.boostRemaining = remainingsParam;
            this.barProgress = barProgress;
            this.barTarget = barTarget;
            this.doneBarCount = doneBarCount;
            this.tierUpEnd = tierUpEnd;
            this.stateFlags = stateFlags;
            this.boostEnabled = boostEnabled;
            this.barDueTime = barDueTime;
        }
    }

    /**
     * processNextReward picks eRed for a tier-down, eBlue for a tier-up and eGreen otherwise. Only
     * resetWidget sets eInvalid, so the next setProgressBarType always reloads the images.
     */
    enum ProgressBarType {
        eBlue,
        eGreen,
        eRed,
        eInvalid
    }

    static class Size {
        public double height;
        public double width;
    }

    /**
     * Decodes only the bounds of a drawable (inJustDecodeBounds), so its size is read without
     * building a bitmap; the ElmeDorApp instance must exist for this.
     */
    static Size loadSize(int resourceId) {
        Resources resources = ElmeDorApp.getInstance().getApplicationContext().getResources();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resourceId, opts);
        Size size = new Size();
        size.width = opts.outWidth;
        size.height = opts.outHeight;
        return size;
    }

    /**
     * Static sizes are read once when the class loads, so ElmeDorApp must already exist by
     * then.
     */
    static final Size flashGreenSize = loadSize(R.drawable.starsreward_flash_green);
    static final Size highlightGreenSize = loadSize(R.drawable.starsreward_highlight_green);
    static final Size highlightBoostSize = loadSize(R.drawable.starsreward_highlight_boost);
    static final Size greenGlowSize = loadSize(R.drawable.starsreward_green_glow);
    static final Size yellowGlowSize = loadSize(R.drawable.starsreward_yellow_glow);
    static final Size chest1Size = loadSize(R.drawable.starsreward_chest1);
    static final Size progressBaseSize = loadSize(R.drawable.starsreward_progress_base);
    static final double progressBaseRatio = progressBaseSize.height / progressBaseSize.width;
    static final double NUDGE_MIN_DIMEN = ElmeDorApp.getInstance().getApplicationContext().getResources()
            .getDimensionPixelSize(R.dimen.NudgeMinDimen);

    public StarsRewardWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    /**
     * Returns a handle that is kept in cppFacade; pause, resume and destroy skip their native call
     * while the handle is 0.
     */
    private native long createCPPFacade();

    private native void destroyCPPFacade(long facade);

    /**
     * The plain getters below read the current reward state on the native side, and resetWidget
     * combines them into one RewardState.
     */
    private native int getBarProgress();

    private native int getBarTarget();

    private native boolean getBoostEnabled();

    private native long getCurrentBarDueTime();

    private native int getCurrentBoostRemaining();

    private native int getDoneBarCount();

    private native int getExchangePercent();

    private native long getFlags();

    private native String getFormattedDoneBarCount(int doneBarCount);

    private native long getNextBoostTime();

    private native long getRecentBarCounter();

    private native long getStateFlags();

    private native int getTierDownDays();

    private native long getTierId();

    private native int getTierUpBars();

    private native int getTierUpDays();

    private native long getTierUpEnd();

    private native boolean isBarCVL2(long tierFlags);

    private native void pauseCPPFacade(long facade);

    private native void playSndBoostComplete();

    private native void playSndBoostStart();

    private native void playSndChestUnlockNormal();

    private native void playSndChestUnlockTierUp();

    private native void resumeCPPFacade(long facade);

    /**
     * processNextReward checks this before shouldShowTierUp, so a tier-down shows red even when a
     * tier-up would also apply.
     */
    private native boolean shouldShowTierDown(long tierFlags, long tierId, long stateFlags, long barDueTime);

    private native boolean shouldShowTierUp(long tierFlags, long tierUpEnd, long stateFlags);

    FrameLayout barBgContainer;
    /**
     * Its width is the drawn normal progress; setBarWidth sets it to barWidth times progress over
     * barTarget.
     */
    FrameLayout barBgMask;
    /**
     * Does the same for the boost bar; layoutWidget starts it at width 0.
     */
    FrameLayout barBgMaskBoost;
    double barWidth;
    /**
     * Set while the boost bar's fill is animating in the current step.
     */
    boolean boostRising;
    ImageView barBoostView;
    ImageView barView;
    ImageView glow;
    ImageView glowBoost;
    FrameLayout glowBoostMask;
    FrameLayout glowMask;
    /**
     * Extra right shift for the normal glow; glowMask is widened by the same amount.
     */
    double glowOffset;
    double boostGlowOffset;
    ImageView chestView;
    double chestHeight;
    double chestWidth;
    ImageView highlightBoost;
    FrameLayout highlightBoostMask;
    ImageView highlight;
    FrameLayout highlightMask;
    double innerHeight;
    ImageView flash;
    FrameLayout emitterContainer;
    FrameLayout emitterContainer2;
    double edgeInset;
    double boostEdgeInset;
    double widgetWidthPx;
    double scaledWidth;
    double scaledHeight;
    /**
     * Base particle size, 2.4% of scaledHeight; particle speeds, lifetimes and scales all derive
     * from it.
     */
    double particleSize;
    double nudgeOffset;
    boolean nudgeHidden;
    TextView nudgeView;
    /**
     * Set while the normal bar's fill is animating; ProgressStepListener uses both rising flags to
     * choose how the step ends.
     */
    boolean progressRising;
    /**
     * Star emitters and their delayed starts from emitStars, kept so that stopStars can stop them
     * or cancel the starts.
     */
    List<ParticleSystem> emitters = new ArrayList<>();
    List<Runnable> pendingRunnables = new ArrayList<>();
    FrameLayout widgetContainer;
    ImageView sheen;
    Timer timer;
    /**
     * Bound to the looper of the thread that builds the widget; delayed star starts are posted
     * here.
     */
    Handler handler = new Handler();
    /**
     * Value the boost bar shows, in the same units as barTarget; it is -1 after a reset until
     * setWidgetProgress sets it.
     */
    int boostProgress;
    long cppFacade;
    /**
     * Created by resetWidget, so updates that arrive before the first reset are dropped.
     */
    Vector<RewardState> rewardQueue;
    RewardState currentReward;
    /**
     * Value the normal bar shows; -1 after a reset makes the next setWidgetProgress set the bars
     * without animation.
     */
    int widgetProgress;
    /**
     * Tier of the chest image now shown, 1 to 6; only updateChestImage changes it.
     */
    long tierLevel;
    /**
     * Count shown in the nudge label; -1 or 0 hides the label.
     */
    int doneBarCount;
    /**
     * Records which bar finished its animation first in the current step; ProgressStepListener
     * sets at most one of the two.
     */
    boolean upperBarDone;
    boolean lowerBarDone;
    /**
     * True from the moment processNextReward takes a state until finishStep, so only one state
     * plays at a time.
     */
    boolean stepActive;
    ProgressBarType progressBarType;
    ParticleSystem emitter;

    private void onTick() {
    }

    /**
     * Runs onTick on the UI thread every 15 s after a first 15 s delay, so the context must be an
     * Activity. The null check keeps a single timer across repeated resets.
     */
    private void startTimer() {
        if (this.timer == null) {
            this.timer = new Timer();
            this.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ((Activity) StarsRewardWidget.this.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            StarsRewardWidget.this.onTick();
                        }
                    });
                }
            }, 15000L, 15000L);
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so it is dropped and startTimer builds a new one.
     */
    private void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * The view must sit in a FrameLayout; setLayoutParams is what applies the new margins on the
     * next layout.
     */
    void setMargins(View view, int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }

    void setSize(View view, int width, int height) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * With tierLevel 6 or more this is false without asking the native side, so the tier-up path,
     * which shows chest tierId + 1, is skipped.
     */
    boolean isTierUpPending() {
        return this.tierLevel < 6 && shouldShowTierUp(this.currentReward.tierFlags, this.currentReward.tierUpEnd, this.currentReward.stateFlags);
    }

    /**
     * Plain chest animation about its centre: 1.0 to 1.2 in 700 ms, then through
     * ChestBounceListener and ChestSettleListener 1.2 to 1.07 in 120 ms and 1.07 to 1.0 in 260 ms.
     * The sheen starts with the last stage.
     */
    void pulseChest() {
        // Pivot type 1 is RELATIVE_TO_SELF, so 0.5 puts the pivot at the view's centre.
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, 1, 0.5f, 1, 0.5f);
        scaleAnim.setFillAfter(true);
        scaleAnim.setAnimationListener(new ChestBounceListener(this));
        scaleAnim.setDuration(700L);
        this.chestView.startAnimation(scaleAnim);
    }

    /**
     * First half of the sheen: in 200 ms it grows from 90% to 100% of the chest, goes from 0.4 to
     * 0.8 opacity, and moves from -0.2 to +0.05 chest widths beside the chest's left margin. These
     * end values equal SheenAnimation's start values.
     */
    void animateSheen() {
        this.sheen.setAlpha(0.4f);
        this.sheen.setVisibility(View.VISIBLE);
        setSize(this.sheen, (int) (this.chestWidth * 0.8999999761581421d), (int) (this.chestHeight * 0.8999999761581421d));
        // The top offset of 5% of chest height lasts only until the first frame, which sets the
        // top margin to 0.
        setMargins(this.sheen, (int) ((this.chestWidth * (-0.20000000298023224d)) + ((FrameLayout.LayoutParams) this.chestView.getLayoutParams()).leftMargin), (int) ((this.chestHeight * 0.050000011920928955d) + ((FrameLayout.LayoutParams) this.chestView.getLayoutParams()).topMargin), 0, 0);
        Animation sheenAnim = new Animation() {

            @Override
            protected void applyTransformation(float f, Transformation t) {
                sheen.setAlpha(0.4f + (0.4f * f));
                setSize(sheen, (int) ((chestWidth * 0.8999999761581421d) + (chestWidth * 0.10000002384185791d * f)),
                        (int) ((chestHeight * 0.8999999761581421d) + (chestHeight * 0.10000002384185791d * f)));
                setMargins(sheen, (int) ((chestWidth * (-0.20000000298023224d)) + (chestWidth * 0.25d * f) + ((FrameLayout.LayoutParams) chestView.getLayoutParams()).leftMargin), 0, 0, 0);
            }

            @Override
            public boolean willChangeBounds() {
                return false;
            }
        };
        sheenAnim.setAnimationListener(new ChestPulseListener(this));
        sheenAnim.setDuration(200L);
        sheenAnim.setInterpolator(new LinearInterpolator());
        this.sheen.startAnimation(sheenAnim);
    }

    /**
     * Plays the unlock sound and then the tier-up or plain chest animation. It pops the flash from
     * zero to full size in 250 ms, back to zero in 250 ms, then hides it. The step ends through
     * the sheen and highlight chain, not through the flash.
     */
    void playChestOpen() {
        playChestSound();
        if (isTierUpPending()) {
            shakeChest();
        } else {
            pulseChest();
        }
        this.flash.setVisibility(View.VISIBLE);
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, 1, 0.5f, 1, 0.5f);
        scaleAnim.setFillAfter(true);
        scaleAnim.setAnimationListener(new FlashHideListener(this));
        scaleAnim.setDuration(250L);
        ScaleAnimation revScaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 1, 0.5f, 1, 0.5f);
        revScaleAnim.setFillAfter(true);
        // The shrink starts from the grow's end listener, since a view holds one Animation at a
        // time.
        revScaleAnim.setAnimationListener(new FlashRestartListener(this, scaleAnim));
        revScaleAnim.setDuration(250L);
        this.flash.startAnimation(revScaleAnim);
    }

    /**
     * Sweeps the highlight over the normal bar in 1500 ms, from fully left of the mask to its
     * right end, both shifted left by edgeInset. With a 60 px highlight, a 300 px mask and
     * edgeInset 6, the margin runs from -66 to 294.
     */
    void animateHighlight() {
        this.highlight.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.highlight.getLayoutParams();
        params.setMargins((int) ((-this.highlight.getLayoutParams().width) - this.edgeInset), 0, 0, 0);
        this.highlight.setLayoutParams(params);
        Animation highlightAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) highlight.getLayoutParams();
                double d = (-highlight.getLayoutParams().width)
                        + (interpolatedTime * (highlightMask.getLayoutParams().width + highlight.getLayoutParams().width)) - edgeInset;
                params2.setMargins((int) d, 0, 0, 0);
                highlight.setLayoutParams(params2);
            }

            @Override
            public boolean willChangeBounds() {
                return false;
            }
        };
        highlightAnim.setAnimationListener(new HighlightHideListener(this));
        highlightAnim.setDuration(1500L);
        this.highlight.startAnimation(highlightAnim);
    }

    /**
     * Does the same sweep over the boost mask, but shifted right by edgeInset. repeatCount 1 plays
     * it twice, 2000 ms in all, and HighlightBoostEndListener runs only after the second pass.
     */
    void animateHighlightBoost() {
        this.highlightBoost.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.highlightBoost.getLayoutParams();
        params.setMargins((int) ((-this.highlightBoost.getLayoutParams().width) - this.edgeInset), 0, 0, 0);
        this.highlightBoost.setLayoutParams(params);
        Animation highlightAnim = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) highlightBoost.getLayoutParams();
                double d = (-highlightBoost.getLayoutParams().width)
                        + (interpolatedTime * (barBgMaskBoost.getLayoutParams().width + highlightBoost.getLayoutParams().width)) + edgeInset;
                params2.setMargins((int) d, 0, 0, 0);
                highlightBoost.setLayoutParams(params2);
            }

            @Override
            public boolean willChangeBounds() {
                return false;
            }
        };
        highlightAnim.setAnimationListener(new HighlightBoostEndListener(this));
        highlightAnim.setRepeatCount(1);
        highlightAnim.setDuration(1000L);
        this.highlightBoost.startAnimation(highlightAnim);
    }

    /**
     * Emits particles at the moving end of the normal bar. Lifetime is 400 times particleSize in
     * ms, and each speed component is at most 0.03 times particleSize in px per ms, so
     * particleSize 2.4 gives 960 ms and 0.072 px/ms. It emits up to 500 particles, 20 per second,
     * for the given duration.
     */
    void emitParticles(long duration) {
        stopEmitter();
        long particleLifetime = (long) (this.particleSize * 0.4d * 1000.0d);
        float maxSpeed = (float) (this.particleSize * 30.0d) / 1000.0f;
        // Red is the default, used for eRed and also for eInvalid.
        int particleResourceId = R.drawable.starsreward_particle_red;
        if (this.progressBarType == ProgressBarType.eGreen) {
            particleResourceId = R.drawable.starsreward_particle_green;
        } else if (this.progressBarType == ProgressBarType.eBlue) {
            particleResourceId = R.drawable.starsreward_particle_blue;
        }
        // Particles come from the first child of emitter_container, which animateProgress moves
        // along with the bar end.
        View viewMask = ((ViewGroup) findViewById(R.id.emitter_container)).getChildAt(0);
        Activity activity = (Activity) getContext();
        this.emitter = new ParticleSystem(activity, 500, particleResourceId, particleLifetime, R.id.emitter_container);
        float minSpeed = -maxSpeed;
        this.emitter.setSpeedByComponentsRange(minSpeed, maxSpeed, minSpeed, maxSpeed);
        this.emitter.setFadeOut(particleLifetime);
        this.emitter.addModifier(new ScaleModifier((float) (this.particleSize * 1.2d), (float) (this.particleSize * 0.69999999f), 0L, particleLifetime));
        this.emitter.emit(viewMask, 20, (int) duration);
    }

    void stopEmitter() {
        if (this.emitter != null) {
            this.emitter.stopEmitting();
            this.emitter = null;
        }
    }

    /**
     * Tier-up stars: each child of emitter_inner_container2 gets its own emitter, started after a
     * random delay of 10 to 2309 ms. Stars drift sideways and upward, since the y speeds are
     * negative. They scale from 0.7 to 1.4 times particleSize and live 1300 times particleSize ms.
     */
    void emitStars() {
        stopStars();
        Random rand = new Random();
        final long particleLifetime = (long) (this.particleSize * 1.3d * 1000.0d);
        final float speedX = (float) (this.particleSize * 5.5d) / 1000.0f;
        final float minSpeedY = -(float) (this.particleSize * 9.0d) / 1000.0f;
        final float maxSpeedY = -(float) (this.particleSize * 5.0d) / 1000.0f;
        ViewGroup starsContainer = (ViewGroup) findViewById(R.id.emitter_inner_container2);
        for (int viewIndex = 0; viewIndex < starsContainer.getChildCount(); viewIndex++) {
            final View view = starsContainer.getChildAt(viewIndex);
            int delay = rand.nextInt(2300) + 10;
            Runnable starRunnable = new Runnable() {
                @Override
                public void run() {
                    // Checked when the delay ends, so a start posted while tier-up applied is
                    // skipped if tier-up no longer applies.
                    if (StarsRewardWidget.this.shouldShowTierUp(currentReward.tierFlags, currentReward.tierUpEnd, currentReward.stateFlags)) {
                        ParticleSystem emitter = new ParticleSystem((Activity) StarsRewardWidget.this.getContext(), 10000, R.drawable.starsreward_particle_star, particleLifetime, R.id.barBgMaskView);
                        StarsRewardWidget.this.emitters.add(emitter);
                        emitter.setSpeedByComponentsRange(-speedX, speedX, minSpeedY, maxSpeedY);
                        emitter.setFadeOut(particleLifetime);
                        emitter.addModifier(new ScaleModifier((float) (0.699999988079071d * StarsRewardWidget.this.particleSize), (float) (StarsRewardWidget.this.particleSize * 1.399999976158142d), 0L, particleLifetime));
                        // Emits one star per second from this child with no end time, so only
                        // stopStars ends it.
                        emitter.emit(view, 1);
                    }
                }
            };
            this.pendingRunnables.add(starRunnable);
            this.handler.postDelayed(starRunnable, delay);
        }
    }

    /**
     * Stops running star emitters and removes starts still waiting in the handler, so no star
     * appears after this call.
     */
    void stopStars() {
        for (ParticleSystem emitter : this.emitters) {
            emitter.stopEmitting();
        }
        for (Runnable r : this.pendingRunnables) {
            this.handler.removeCallbacks(r);
        }
        this.emitters.clear();
        this.pendingRunnables.clear();
    }

    /**
     * Tier-up chest animation: a 30 ms squeeze to 0.8 scale with a fade toward half opacity.
     * ChestOpenListener then swaps in the next tier's chest and carries the chain on.
     */
    void shakeChest() {
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.5f);
        alphaAnim.setFillAfter(true);
        alphaAnim.setDuration(30L);
        this.chestView.startAnimation(alphaAnim);
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, 1, 0.5f, 1, 0.5f);
        scaleAnim.setFillAfter(true);
        scaleAnim.setAnimationListener(new ChestOpenListener(this));
        scaleAnim.setDuration(30L);
        this.chestView.startAnimation(scaleAnim);
    }

    /**
     * Cancels every view animation under this widget without running their end listeners, and
     * stops both kinds of particles.
     */
    void stopAllEffects() {
        clearAnimationsRecursive(this);
        stopEmitter();
        stopStars();
    }

    /**
     * The listener is detached before cancel, so cancelled chains do not fire onAnimationEnd and
     * start the next stage or finishStep.
     */
    void clearViewAnimation(View view) {
        Animation animation = view.getAnimation();
        if (animation != null) {
            animation.setAnimationListener(null);
            animation.cancel();
        }
        view.clearAnimation();
        if (animation != null) {
            animation.setAnimationListener(null);
        }
    }

    public void destroy() {
        if (this.cppFacade != 0) {
            destroyCPPFacade(this.cppFacade);
        }
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    // Sizes all parts of the widget for the given width, keeping the progress base's aspect ratio
    public void layoutWidget(int widthPx) {
        double widthPx2 = widthPx;
        this.widgetWidthPx = widthPx2;
        double ratio = progressBaseRatio;
        double chestBaseWidth = chest1Size.width;
        double baseHeight = progressBaseSize.height;
        // The divisor adds the row's widths in units of scaledWidth: the bar (1), the 0.23h chest
        // margin, the chest, the -0.38h overlap and 0.36h more, where h is ratio times
        // scaledWidth. For widthPx 600, ratio 0.1, a chest 60 px wide and a base 40 px high, it is
        // 1 + 0.021 + 0.15 = 1.171. That gives a bar of about 512 by 51 px at a scale of about
        // 1.28.
        this.scaledWidth = widthPx2 / (ratio * 0.23d + 1.0d + chestBaseWidth * ratio / baseHeight + ratio * -0.38d + 0.36d * ratio);
        this.scaledHeight = ratio * this.scaledWidth;
        double scale = this.scaledHeight / baseHeight;
        this.chestHeight = chest1Size.height * scale;
        this.chestWidth = chestBaseWidth * scale;
        double chestLeftOffset = this.scaledHeight * 0.23d;
        // The bar border is 12 source pixels, and the fill area is inset by it on each side.
        this.edgeInset = scale * 12.0d;
        this.boostEdgeInset = this.edgeInset;
        double progressBaseLeftOffset = -0.38d * this.scaledHeight;
        this.barWidth = this.scaledWidth - this.edgeInset * 2.0d;
        this.innerHeight = this.scaledHeight - this.edgeInset * 2.0d;
        this.glowOffset = 39.0d * scale;
        this.boostGlowOffset = 15.0d * scale;
        double highlightBoostInset = 10.0d * scale;
        double flashWidth = flashGreenSize.width * scale;
        double flashHeight = flashGreenSize.height * scale;
        double highlightWidth = highlightGreenSize.width * scale;
        double highlightHeight = highlightGreenSize.height * scale;
        double highlightBoostWidth = highlightBoostSize.width * scale;
        double highlightBoostHeight = highlightBoostSize.height * scale;
        double greenGlowWidth = greenGlowSize.width * scale;
        double greenGlowHeight = greenGlowSize.height * scale;
        double yellowGlowWidth = yellowGlowSize.width * scale;
        double yellowGlowHeight = scale * yellowGlowSize.height;
        double emitterSize = 3.0d * this.scaledHeight;
        this.particleSize = this.scaledHeight * 0.024d;
        this.nudgeOffset = 0.15d * this.scaledHeight;
        // The bar starts right after the chest, pulled 0.38h back so that it overlaps the chest.
        double barLeft = this.chestWidth + chestLeftOffset + progressBaseLeftOffset;
        setSize(this.widgetContainer, (int) widthPx2, (int) this.scaledHeight);
        setSize(this.chestView, (int) this.chestWidth, (int) this.chestHeight);
        // Centres the flash on the right inner end of the bar.
        double flashLeft = this.scaledWidth + barLeft - this.edgeInset - flashWidth / 2.0d;
        setMargins(this.chestView, (int) chestLeftOffset, 0, 0, 0);
        // The nudge label sits over the chest's right edge, raised by half the inner bar height.
        setMargins(this.nudgeView, (int) (chestLeftOffset + this.chestWidth - NUDGE_MIN_DIMEN * 0.7d), -(int) (this.innerHeight / 2.0d), 0, 0);
        setSize(this.barBgContainer, (int) this.scaledWidth, (int) this.scaledHeight);
        setMargins(this.barBgContainer, (int) barLeft, 0, 0, 0);
        setSize(this.barView, (int) this.scaledWidth, (int) this.scaledHeight);
        setMargins(this.barView, (int) (-this.edgeInset), 0, 0, 0);
        setSize(this.barBoostView, (int) this.scaledWidth, (int) this.scaledHeight);
        setMargins(this.barBoostView, (int) (-this.edgeInset), 0, 0, 0);
        setSize(this.barBgMask, (int) this.barWidth, (int) this.scaledHeight);
        setMargins(this.barBgMask, (int) this.edgeInset, 0, 0, 0);
        setSize(this.barBgMaskBoost, 0, (int) this.scaledHeight);
        setMargins(this.barBgMaskBoost, (int) this.edgeInset, 0, 0, 0);
        setSize(this.glowMask, (int) (this.barWidth + this.glowOffset), (int) greenGlowHeight);
        setMargins(this.glowMask, (int) this.edgeInset, 0, 0, 0);
        setSize(this.glowBoostMask, (int) this.barWidth, (int) this.scaledHeight);
        setMargins(this.glowBoostMask, (int) (this.edgeInset + this.boostGlowOffset), 0, 0, 0);
        setSize(this.glow, (int) greenGlowWidth, (int) greenGlowHeight);
        setSize(this.glowBoost, (int) yellowGlowWidth, (int) yellowGlowHeight);
        setSize(this.highlightBoostMask, (int) (this.barWidth - highlightBoostInset), (int) (this.innerHeight - 1.0d));
        setMargins(this.highlightBoostMask, (int) highlightBoostInset, 0, 0, 0);
        setSize(this.highlightMask, (int) this.barWidth, (int) (this.innerHeight - 1.0d));
        setSize(this.highlightBoost, (int) highlightBoostWidth, (int) highlightBoostHeight);
        setSize(this.highlight, (int) highlightWidth, (int) highlightHeight);
        setSize(this.emitterContainer, (int) emitterSize, (int) emitterSize);
        setSize(this.emitterContainer2, (int) this.barWidth, (int) this.innerHeight);
        setSize(this.flash, (int) flashWidth, (int) flashHeight);
        setMargins(this.flash, (int) flashLeft, 0, 0, 0);
        // The tag holds the last visibility that onGlobalLayout saw; -1 equals no visibility
        // value, so the first layout pass always triggers a reset or a stop.
        setTag(-1);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        updateChestImage(getTierId(), getFlags());
    }

    /**
     * Called on every layout pass, but acts only when visibility changed since the last pass.
     * Becoming visible reloads everything through resetWidget; any other change stops animations
     * and particles. The Integer cast relies on the tag set in layoutWidget, which also registers
     * this listener.
     */
    @Override
    public void onGlobalLayout() {
        int currentVisibility = getVisibility();
        if (((Integer) getTag()).intValue() != currentVisibility) {
            setTag(Integer.valueOf(getVisibility()));
            if (getVisibility() == View.VISIBLE) {
                resetWidget();
            } else {
                stopAllEffects();
            }
        }
    }

    /**
     * stepActive must be cleared first, or processNextReward would return without taking the next
     * state.
     */
    void finishStep() {
        this.stepActive = false;
        processNextReward(false);
    }

    /**
     * Creates the native facade before anything reads from it, inflates the layout into this view
     * and caches each child. doneBarCount -1 keeps the nudge hidden until a count arrives.
     */
    void init(Context context, AttributeSet attrs) {
        this.cppFacade = createCPPFacade();
        this.nudgeHidden = false;
        this.doneBarCount = -1;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        inflater.inflate(R.layout.starsreward_layout, (ViewGroup) this);
        setClipChildren(false);
        this.widgetContainer = findViewById(R.id.starsreward_container);
        this.barBgContainer = findViewById(R.id.barBgView);
        this.barBgMask = findViewById(R.id.barBgMaskView);
        this.barBgMaskBoost = findViewById(R.id.barBgMaskBoostView);
        this.glowMask = findViewById(R.id.glowMask);
        this.glowBoostMask = findViewById(R.id.glowBoostMask);
        this.highlightBoostMask = findViewById(R.id.highlightBoostMask);
        this.highlightMask = findViewById(R.id.highlightMask);
        this.emitterContainer = findViewById(R.id.emitter_container);
        this.emitterContainer2 = findViewById(R.id.emitter_container2);
        this.chestView = findViewById(R.id.chestView);
        this.barBoostView = findViewById(R.id.barBoostView);
        this.barView = findViewById(R.id.barView);
        this.glow = findViewById(R.id.glow);
        this.glowBoost = findViewById(R.id.glowBoost);
        this.highlightBoost = findViewById(R.id.highlightBoost);
        this.highlight = findViewById(R.id.highlight);
        this.flash = findViewById(R.id.flash);
        this.sheen = findViewById(R.id.sheen);
        this.nudgeView = findViewById(R.id.nudgeView);
    }

    /**
     * True when no boost remains but the two bars still differ and progress is known;
     * playBoostSound then plays the completion sound.
     */
    boolean isBoostComplete() {
        return this.currentReward.boostRemaining == 0 && this.boostProgress != this.widgetProgress && this.widgetProgress != -1;
    }

    /**
     * True when boost remains, the bars are level, and progress is known and not yet full. With
     * barTarget 10, both bars at 4 and boostRemaining 2 it holds; with both bars at 10 it does
     * not.
     */
    boolean isBoostStarting() {
        return this.currentReward.boostRemaining != 0 && this.boostProgress == this.widgetProgress && this.widgetProgress != -1 && this.widgetProgress != this.currentReward.barTarget;
    }

    public void pause() {
        if (this.cppFacade != 0) {
            pauseCPPFacade(this.cppFacade);
        }
        stopAllEffects();
        stopTimer();
    }

    /**
     * processNextReward calls this after taking the new state but before setWidgetProgress, so the
     * new boostRemaining is compared with the progress values still on screen.
     */
    void playBoostSound() {
        if (isBoostStarting()) {
            playSndBoostStart();
        } else if (isBoostComplete()) {
            playSndBoostComplete();
        }
    }

    void playChestSound() {
        if (isTierUpPending()) {
            playSndChestUnlockTierUp();
        } else {
            playSndChestUnlockNormal();
        }
    }

    /**
     * Animates one bar's mask from its shown value to target, taking 4000 ms for a full bar and
     * less in proportion. With barTarget 10, going from 2 to 6 lasts 0.4 × 4000 = 1600 ms. For the
     * normal bar it also moves the edge emitter and emits particles for the same time.
     */
    void animateProgress(final int target, final boolean boost) {
        FrameLayout bgMask = boost ? this.barBgMaskBoost : this.barBgMask;
        final int start = boost ? this.boostProgress : this.widgetProgress;
        // The cast makes this a float division, so 3 of 10 gives 0.3, not 0.
        final float cl = (float) start / this.currentReward.barTarget;
        float t = (float) target / this.currentReward.barTarget;
        double duration = 4000.0d * (t - cl);
        Animation progressAnim = new Animation() {

            @Override
            protected void applyTransformation(float f, Transformation t) {
                setBarWidth(start + (f * (target - start)), boost);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        progressAnim.setAnimationListener(new ProgressStepListener(this, boost, target));
        progressAnim.setDuration((long) duration);
        bgMask.startAnimation(progressAnim);
        if (!boost) {
            final double centerOffset = ((FrameLayout.LayoutParams) this.barBgContainer.getLayoutParams()).leftMargin + ((FrameLayout.LayoutParams) this.barBgMask.getLayoutParams()).leftMargin;
            // Emitter margin at progress 0 is centred on the bar start and moved left by
            // nudgeOffset; each frame then adds barWidth times the current fraction.
            final double emitterCenter = centerOffset - (this.emitterContainer.getLayoutParams().width / 2.0d) - this.nudgeOffset;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.emitterContainer.getLayoutParams();
            params.setMargins((int) (emitterCenter + ((this.barWidth) * cl)), 0, 0, 0);
            this.emitterContainer.setLayoutParams(params);
            Animation emitterAnim = new Animation() {
                @Override
                protected void applyTransformation(float f, Transformation t) {
                    float cv = start + (f * (target - start));
                    float cf = cv / currentReward.barTarget;
                    FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) emitterContainer.getLayoutParams();
                    double d = emitterCenter + (barWidth * cf);
                    params2.setMargins((int) d, 0, 0, 0);
                    emitterContainer.setLayoutParams(params2);
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            emitterAnim.setDuration((long) duration);
            this.emitterContainer.startAnimation(emitterAnim);
            emitParticles((long) (duration + 0.0d));
        }
    }

    /**
     * Keeps a glow at the filled end: its left margin is the mask width minus the glow width, so
     * their right edges meet. The normal glow sits glowOffset further right.
     */
    void setGlowProgress(boolean isBoost) {
        FrameLayout.LayoutParams glowParams;
        double offset;
        ImageView newGlow;
        if (isBoost) {
            glowParams = (FrameLayout.LayoutParams) this.glowBoost.getLayoutParams();
            offset = this.barBgMaskBoost.getLayoutParams().width - this.glowBoost.getLayoutParams().width;
            glowParams.setMargins((int) offset, 0, 0, 0);
            newGlow = this.glowBoost;
        } else {
            glowParams = (FrameLayout.LayoutParams) this.glow.getLayoutParams();
            offset = (this.barBgMask.getLayoutParams().width - this.glow.getLayoutParams().width) + this.glowOffset;
            glowParams.setMargins((int) offset, 0, 0, 0);
            newGlow = this.glow;
        }
        newGlow.setLayoutParams(glowParams);
    }

    /**
     * Swaps the bar, glow, flash and highlight images for the colour, and starts or stops the
     * tier-up stars. The same colour again returns early, so stars are not restarted.
     */
    void setProgressBarType(ProgressBarType newType) {
        if (newType == ProgressBarType.eGreen && this.progressBarType == ProgressBarType.eGreen) {
            return;
        }else if (newType == ProgressBarType.eBlue && this.progressBarType == ProgressBarType.eBlue) {
            return;
        }
        else if (newType == ProgressBarType.eRed && this.progressBarType == ProgressBarType.eRed) {
            return;
        }
        this.progressBarType = newType;
        int barResId = R.drawable.starsreward_redbar;
        if (newType == ProgressBarType.eGreen) {
            barResId = R.drawable.starsreward_greenbar;
        }else if (newType == ProgressBarType.eBlue) {
            barResId = R.drawable.starsreward_bluebar;
        }
        this.barView.setBackgroundResource(barResId);
        int glowResId = R.drawable.starsreward_red_glow;
        if (newType == ProgressBarType.eGreen) {
            glowResId = R.drawable.starsreward_green_glow;
        }else if (newType == ProgressBarType.eBlue) {
            glowResId = R.drawable.starsreward_blue_glow;
        }
        this.glow.setBackgroundResource(glowResId);
        int flashResId = R.drawable.starsreward_flash_red;
        if (newType == ProgressBarType.eGreen) {
            flashResId = R.drawable.starsreward_flash_green;
        }else if (newType == ProgressBarType.eBlue) {
            flashResId = R.drawable.starsreward_flash_blue;
        }
        this.flash.setBackgroundResource(flashResId);
        int highlightResId = R.drawable.starsreward_highlight_red;
        if (newType == ProgressBarType.eGreen) {
            highlightResId = R.drawable.starsreward_highlight_green;
        }else if (newType == ProgressBarType.eBlue) {
            highlightResId = R.drawable.starsreward_highlight_blue;
        }
        this.highlight.setBackgroundResource(highlightResId);
        // Green and red stop the stars; blue starts them.
        if (newType == ProgressBarType.eGreen || newType == ProgressBarType.eRed) {
            stopStars();
        } else {
            emitStars();
        }
    }

    /**
     * Applies barProgress to both bars. Unknown progress (-1), or a drop to 0 from a non-zero
     * value, sets the bars at once and ends the step. A rise animates, and any other fall resets
     * the whole widget.
     */
    void setWidgetProgress(int newProgress) {
        if ((newProgress == 0 && this.widgetProgress != 0) || this.widgetProgress == -1) {
            setBarWidth(newProgress, false);
            this.widgetProgress = newProgress;
            this.glow.setVisibility(newProgress == 0 ? View.GONE : View.VISIBLE);
            if (this.currentReward.boostRemaining != 0) {
                // The boost bar shows two units per remaining boost on top of barProgress, capped
                // at barTarget: progress 3 with 2 boosts left gives 7, and with 5 left gives
                // min(13, 10) = 10.
                int p = Math.min((this.currentReward.boostRemaining * 2) + this.currentReward.barProgress, this.currentReward.barTarget);
                setBarWidth(p, true);
                this.boostProgress = p;
                this.glowBoost.setVisibility(View.VISIBLE);
            } else {
                setBarWidth(newProgress, true);
                this.boostProgress = newProgress;
                this.glowBoost.setVisibility(View.GONE);
            }
        } else {
            if (this.widgetProgress < newProgress) {
                this.progressRising = true;
                animateProgress(newProgress, false);
                this.glow.setVisibility(View.VISIBLE);
            } else if (this.widgetProgress > newProgress) {
                // resetWidget replaces the queue and state and plays the fresh state itself, so
                // this step must not go on.
                resetWidget();
                return;
            }
            if (this.currentReward.boostRemaining != 0) {
                int p2 = Math.min((this.currentReward.boostRemaining * 2) + this.currentReward.barProgress, this.currentReward.barTarget);
                if (p2 > this.boostProgress) {
                    this.boostRising = true;
                    animateProgress(p2, true);
                    this.glowBoost.setVisibility(View.VISIBLE);
                } else if (p2 < this.boostProgress) {
                    resetWidget();
                    return;
                }
            }
            // A started animation ends the step later through ProgressStepListener.
            if (this.progressRising || this.boostRising) {
                return;
            }
        }
        // Nothing to animate, so the step ends now and the next state, if any, is taken.
        finishStep();
    }

    /**
     * Takes the next queued state when the widget is visible and no step is running. A drop below
     * the shown chest tier, a change of the CVL2 flag, or a change of boostEnabled on a CVL2 bar
     * calls for a full reset. force, passed only by resetWidget, applies the state directly
     * instead, so a fresh reset does not reset again.
     */
    void processNextReward(boolean force) {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        if (this.stepActive || rewardQueue.size() <= 0) {
            return;
        }
        // With no current state the head is compared with itself, so both change flags come out
        // false.
        boolean wasCVL2 = isBarCVL2(this.currentReward == null ? rewardQueue.get(0).tierFlags : this.currentReward.tierFlags);
        boolean isCVL2 = isBarCVL2(rewardQueue.get(0).tierFlags);
        boolean isCVL2Changed = wasCVL2 != isCVL2;
        boolean ret = this.currentReward == null ? rewardQueue.get(0).boostEnabled : this.currentReward.boostEnabled;
        boolean next = rewardQueue.get(0).boostEnabled;
        boolean isBoostChanged = (!isCVL2 || ret == next) ? false : true;
        // The finished step's done count is shown only now, after its step has ended.
        if (this.currentReward != null) {
            setDoneBarCount(this.currentReward.doneBarCount);
        }
        this.stepActive = true;
        this.lowerBarDone = false;
        this.upperBarDone = false;
        this.progressRising = false;
        this.boostRising = false;
        this.currentReward = rewardQueue.remove(0);
        if (this.currentReward.tierId < this.tierLevel || isCVL2Changed || isBoostChanged) {
            if (force) {
                ProgressBarType barType = shouldShowTierDown(this.currentReward.tierFlags, this.currentReward.tierId, this.currentReward.stateFlags, this.currentReward.barDueTime) ? ProgressBarType.eRed : shouldShowTierUp(this.currentReward.tierFlags, this.currentReward.tierUpEnd, this.currentReward.stateFlags) ? ProgressBarType.eBlue : ProgressBarType.eGreen;
                setProgressBarType(barType);
                playBoostSound();
                setWidgetProgress(this.currentReward.barProgress);
                return;
            }
            resetWidget();
            return;
        }
        ProgressBarType barType2 = shouldShowTierDown(this.currentReward.tierFlags, this.currentReward.tierId, this.currentReward.stateFlags, this.currentReward.barDueTime) ? ProgressBarType.eRed : shouldShowTierUp(this.currentReward.tierFlags, this.currentReward.tierUpEnd, this.currentReward.stateFlags) ? ProgressBarType.eBlue : ProgressBarType.eGreen;
        setProgressBarType(barType2);
        playBoostSound();
        setWidgetProgress(this.currentReward.barProgress);
    }

    /**
     * Walks children from last to first; a nested group is also cleared after its own children,
     * since only a null child skips clearViewAnimation.
     */
    void clearAnimationsRecursive(ViewGroup vg) {
        for (int i = vg.getChildCount() - 1; i >= 0; i--) {
            View v = vg.getChildAt(i);
            if (v instanceof ViewGroup) {
                clearAnimationsRecursive((ViewGroup) v);
            } else if (v == null) {
                continue;
            }
            clearViewAnimation(v);
        }
    }

    /**
     * Drops all queued and shown state, stops effects, and returns the chest, flash, sheen and
     * highlights to their resting look. It then builds one state from the native getters and plays
     * it with force set. setDoneBarCount follows because processNextReward only shows the count of
     * a state it replaces, and currentReward is null here.
     */
    void resetWidget() {
        stopAllEffects();
        this.rewardQueue = new Vector<>(4);
        this.currentReward = null;
        this.stepActive = false;
        this.progressBarType = ProgressBarType.eInvalid;
        this.widgetProgress = -1;
        this.boostProgress = -1;
        this.doneBarCount = -1;
        this.chestView.setScaleX(1.0f);
        this.chestView.setScaleY(1.0f);
        this.flash.setScaleX(1.0f);
        this.flash.setScaleY(1.0f);
        this.chestView.setImageAlpha(255);
        this.highlightBoost.setVisibility(View.GONE);
        this.highlight.setVisibility(View.GONE);
        this.flash.setVisibility(View.INVISIBLE);
        this.sheen.setVisibility(View.INVISIBLE);
        updateChestImage(getTierId(), getFlags());
        this.rewardQueue.add(new RewardState(getTierId(), getFlags(), getCurrentBoostRemaining(), getBarProgress(),
                getBarTarget(), getDoneBarCount(), getTierUpEnd(), getStateFlags(), getTierUpDays(), getTierUpBars(),
                getExchangePercent(), getBoostEnabled(), getCurrentBarDueTime(), getRecentBarCounter(), getTierDownDays()));
        processNextReward(true);
        setDoneBarCount(getDoneBarCount());
        startTimer();
    }

    public void resume() {
        if (this.cppFacade != 0) {
            resumeCPPFacade(this.cppFacade);
        }
        // The widget reloads only when ElmeDorApp reports opted in; otherwise the shown state is
        // kept.
        if (ElmeDorApp.getInstance().isStarsRewardOptedIn()) {
            resetWidget();
        }
    }

    /**
     * Width is barWidth times progress over barTarget, so barWidth 480 at 3 of 10 gives 144 px. It
     * is written into the existing params without setLayoutParams, and then the glow follows the
     * new end.
     */
    void setBarWidth(float progress, boolean boost) {
        float ratio = progress / this.currentReward.barTarget;
        double width = this.barWidth * ratio;
        FrameLayout target = boost ? this.barBgMaskBoost : this.barBgMask;
        target.getLayoutParams().width = (int) width;
        setGlowProgress(boost);
    }

    void setDoneBarCount(int count) {
        this.doneBarCount = count;
        updateNudgeVisibility();
        this.nudgeView.setText("" + getFormattedDoneBarCount(count));
    }

    void updateNudgeVisibility() {
        int v;
        TextView textView = this.nudgeView;
        if (!this.nudgeHidden && this.doneBarCount > 0) {
            v = View.VISIBLE;
        } else {
            v = View.INVISIBLE;
        }
        textView.setVisibility(v);
    }

    /**
     * Tiers 1 to 6 map to drawable starsreward_chest<n>, with _new added for a CVL2 bar, so tier 3
     * gives starsreward_chest3_new. Any other tier leaves both the image and tierLevel as they
     * were.
     */
    void updateChestImage(long nextTier, long tierFlags) {
        if (nextTier > 0 && nextTier < 7) {
            StringBuilder idName = new StringBuilder();
            idName.append("starsreward_chest");
            idName.append(nextTier);
            idName.append(isBarCVL2(tierFlags) ? "_new" : "");
            int resourceId = getContext().getResources().getIdentifier(idName.toString(),
                    "drawable", getContext().getPackageName());
            this.chestView.setImageDrawable(ContextCompat.getDrawable(getContext(), resourceId));
            this.tierLevel = nextTier;
        }
    }

    /**
     * When log is true, reports a progress bar click with a label chosen from the colour and boost
     * state; red or unset colours report nothing. Boost counts as off on a CVL2 bar without
     * boostEnabled.
     */
    public void reportBarClick(boolean log) {
        boolean boostEnabled = !isBarCVL2(this.currentReward.tierFlags) || this.currentReward.boostEnabled;
        boolean greenWithoutBoost = this.progressBarType == ProgressBarType.eGreen && (this.currentReward.boostRemaining == 0 || !boostEnabled);
        boolean greenWithBoost = this.progressBarType == ProgressBarType.eGreen && this.currentReward.boostRemaining != 0;
        boolean blueWithoutBoost = this.progressBarType == ProgressBarType.eBlue && (this.currentReward.boostRemaining == 0 || !boostEnabled);
        boolean blueWithBoost = this.progressBarType == ProgressBarType.eBlue && this.currentReward.boostRemaining != 0;
        if (log) {
            String category;
            String action;
            String label;
            if (greenWithoutBoost) {
                category = AnalyticsHelperAndroid.Categories.StarsRewardsWidget();
                action = AnalyticsHelperAndroid.Actions.ProgressBarClicks();
                label = AnalyticsHelperAndroid.Labels.Normal();
            } else if (greenWithBoost) {
                category = AnalyticsHelperAndroid.Categories.StarsRewardsWidget();
                action = AnalyticsHelperAndroid.Actions.ProgressBarClicks();
                label = AnalyticsHelperAndroid.Labels.Boost();
            } else if (blueWithoutBoost) {
                category = AnalyticsHelperAndroid.Categories.StarsRewardsWidget();
                action = AnalyticsHelperAndroid.Actions.ProgressBarClicks();
                label = AnalyticsHelperAndroid.Labels.TierUp();
            } else if (blueWithBoost) {
                category = AnalyticsHelperAndroid.Categories.StarsRewardsWidget();
                action = AnalyticsHelperAndroid.Actions.ProgressBarClicks();
                label = AnalyticsHelperAndroid.Labels.TierUpBoost();
            } else {
                return;
            }
            AnalyticsHelperAndroid.reportEvent(category, action, label);
        }
    }

    public void setNudgeHidden(boolean hidden) {
        this.nudgeHidden = hidden;
        updateNudgeVisibility();
    }

    /**
     * Takes a progress update, queues it, and plays it at once if no step is running; otherwise
     * finishStep picks it up later. Updates are dropped while the widget is hidden or before the
     * first reset has created the queue.
     */
    public void _handleStarsRewardsProgress(long tierId, long tierFlags, int boostRemaining, long nextBoostTime, int barProgress, int barTarget,
                                            int doneBarCount, long tierUpEnd, long stateFlags, int tierUpDays, int tierUpBars,
                                            int exchangePercent, boolean boostEnabled, long barDueTime, long recentBarCounter, int tierDownDays) {
        if (getVisibility() != View.VISIBLE || this.rewardQueue == null) {
            return;
        }
        this.rewardQueue.add(new RewardState(tierId, tierFlags, boostRemaining, barProgress, barTarget, doneBarCount,
                tierUpEnd, stateFlags, tierUpDays, tierUpBars, exchangePercent, boostEnabled,
                barDueTime, recentBarCounter, tierDownDays));
        processNextReward(false);
    }
}
