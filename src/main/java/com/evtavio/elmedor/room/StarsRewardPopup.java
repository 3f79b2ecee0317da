/*
 * A LinearLayout-based popup that inflates one layout holding two alternative content trees, a
 * newer one and an older one, and fills whichever one isBarCVL2(flags) selects. Every text and
 * visibility decision comes from native methods reached through a handle created at construction.
 * Values arrive either pushed through _handleStarsRewardsProgress or pulled from native getters by
 * startRefreshing, and both routes end in updateState. A 15-second timer then re-pulls only the
 * time-dependent texts. pause, resume and destroy forward to the native handle, and pause and
 * resume also stop and restart the timer. In the newer tree, four view-to-view maps built in
 * initViews keep at most one hint section open and keep each row's chevron in step with it.
 */
package com.evtavio.elmedor.room;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Owns the view references for both content trees, the native handle and the timer, so the host
 * must call pause, resume and destroy on it.
 */
public class StarsRewardPopup extends LinearLayout {

  /**
   * Root of the newer content tree, shown when isBarCVL2(flags) is true.
   */
  View contentView;
  /**
   * Root of the older content tree, shown when isBarCVL2(flags) is false.
   */
  View contentOld;
  View progressBg;
  View boostBg;
  View upgradeBg;
  View expiryBg;
  View exchangeBg;
  View expiryHintSection;
  View boostHintSection;
  View upgradeHintSection;
  View exchangeHintSection;
  View progressHintSection;
  ImageView chestViewOld;
  ImageView progressImage;
  ImageView expiryImage;
  ImageView progressChevronImage;
  ImageView boostChevronImage;
  ImageView upgradeChevronImage;
  ImageView expiryChevronImage;
  ImageView exchangeChevronImage;
  LinearLayout progressChevron;
  LinearLayout boostChevron;
  LinearLayout upgradeChevron;
  LinearLayout expiryChevron;
  LinearLayout exchangeChevron;
  TextView progressText;
  TextView boostText;
  TextView upgradeText;
  TextView expiryText;
  TextView exchangeText;
  TextView progressOld;
  TextView boostOld;
  TextView tierUpOld;
  TextView openChestOld;
  TextView openChest;
  TextView nextChestOld;
  TextView nudgeViewOld;
  TextView exchangeButton;
  TextView progressHint;
  TextView boostHint;
  TextView upgradeHint;
  TextView expiryHint;
  TextView exchangeHint;
  /**
   * Handle from createCPPFacade. It keeps the field default 0 in edit mode, and the lifecycle
   * methods check for 0 before passing it to native code.
   */
  long cppFacade;
  /**
   * Drawable of chestViewOld. updateState starts and stops it only in the older tree.
   */
  AnimationDrawable chestAnimation;
  /**
   * Maps each hint section to its chevron ImageView. setHintSectionVisible needs every section it
   * receives to be a key here.
   */
  HashMap<View, View> sectionToChevron;
  /**
   * Keys are the row background views, which get progressOnClickListener.
   */
  HashMap<View,View> progressBgToSection;
  /**
   * Keys are the row value texts, which get boostAndExpiryOnClickListener.
   */
  HashMap<View,View> valueToSection;
  /**
   * Keys are the hint texts, which close their own section. Its values also serve as the list of
   * all five sections.
   */
  HashMap<View,View> hintToSection;
  /**
   * Created anew in each startRefreshing and cancelled in pause.
   */
  Timer refreshTimer;
  View progressBgOld;
  View boostBgOld;
  View tierUpBgOld;
  View nextChestBgOld;
  View openChestBgOld;

  /**
   * The returned handle is stored in cppFacade and passed back to destroyCPPFacade, pauseCPPFacade
   * and resumeCPPFacade.
   */
  private native long createCPPFacade();

  private native void destroyCPPFacade(long cppFacade);

  private native void pauseCPPFacade(long cppFacade);

  private native void resumeCPPFacade(long cppFacade);

  /**
   * Native formatters. Java only places the strings they return into views.
   */
  private native String getProgress(int barProgress, int barTarget);

  private native String getBoost(int currentBoostRemaining, long nextBoostTime, long flags);

  private native String getFormattedDoneBarCount(int doneBarCount);

  /**
   * Native getters for the current state, used by startRefreshing and on every
   * refreshBoostAndExpiry tick.
   */
  private native int getBarProgress();

  private native int getBarTarget();

  private native int getCurrentBoostRemaining();

  private native long getNextBoostTime();

  private native int getDoneBarCount();

  private native long getTierUpEnd();

  private native long getTierId();

  private native long getFlags();

  private native long getStateFlags();

  private native int getTierUpDays();

  private native int getTierUpBars();

  private native int getExchangePercent();

  private native boolean getBoostEnabled();

  private native long getCurrentBarDueTime();

  private native long getRecentBarCounter();

  private native int getTierDownDays();

  private native String getTierUp(long tierUpEnd);

  private native String getUpgrade(long tierId, long barCounter, int tierUpBars);

  private native String getUpgradeHint(int tierUpBars, int tierUpDays);

  private native String getExchangeOptionHint(int exchangePercent);

  private native String getExpiryHint(long tierId);

  private native String getExpiry(long dueTime);

  /**
   * Native visibility decisions. updateState maps true to VISIBLE and false to GONE, or combines
   * them for images.
   */
  private native boolean shouldShowBoost(int currentBoostRemaining, long nextBoostTime, long flags, boolean boostEnabled);

  private native boolean shouldShowTierUp(long flags, long tierUpEnd, long stateFlags);

  private native boolean shouldShowUpgrade(long flags, long tierId, long barCounter);

  private native boolean shouldShowExpiry(long flags, long tierId, long dueTime);

  private native boolean shouldShowExchangeOption(long flags, long stateFlags);

  private native boolean shouldShowTierDown(long flags, long tierId, long stateFlags, long dueTime);

  private native String getOpenChestsButtonTitle(int barProgress, int barTarget, int doneBarCount, long flags);

  /**
   * Chooses between the newer tree (true) and the older tree (false) in updateState and
   * refreshBoostAndExpiry.
   */
  private native boolean isBarCVL2(long flags);


  /**
   * initViews never reads its attrs parameter, so passing null here changes nothing.
   */
  public StarsRewardPopup(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context, null);
  }

  public StarsRewardPopup(Context context) {
    super(context);
    initViews(context, null);
  }

  /**
   * Inflation must come before the findViewById calls, and the listener maps must be filled before
   * hideAllHintSections runs at the end.
   */
  private void initViews(Context context, AttributeSet attrs) {
    // In a layout editor, it returns before creating the native handle or finding any views, so
    // cppFacade stays 0 and every view field stays null.
    if (isInEditMode()) {
      return;
    }

    cppFacade = createCPPFacade();

    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.starsreward_popup_layout, this);

    // Runs on the freshly inflated tree before any texts are set.
    ElmeDorApp.getInstance().translateViewTree(this, false, true);

    contentOld = findViewById(R.id.contentOld);
    progressOld = findViewById(R.id.progressOld);
    boostOld = findViewById(R.id.boostOld);
    tierUpOld = findViewById(R.id.tierUpOld);
    openChestOld = findViewById(R.id.openChestOld);
    nextChestOld = findViewById(R.id.nextChestOld);
    nudgeViewOld = findViewById(R.id.nudgeViewOld);
    chestViewOld = findViewById(R.id.chestViewOld);
    // The cast requires the drawable of chestViewOld in the layout to be an AnimationDrawable, or
    // it throws ClassCastException.
    chestAnimation = (AnimationDrawable) chestViewOld.getDrawable();
    progressBgOld = findViewById(R.id.progressBgOld);
    boostBgOld = findViewById(R.id.boostBgOld);
    tierUpBgOld = findViewById(R.id.tierUpBgOld);
    nextChestBgOld = findViewById(R.id.nextChestBgOld);
    openChestBgOld = findViewById(R.id.openChestBgOld);

    // Shared by the older tree's open-chest background and the newer tree's openChest button. It
    // notifies the app, then asks the hosting activity, depending on its type, to show its chest
    // and refresh its buttons. Any other context type gets only the app call.
    View.OnClickListener openChestBgClickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        ElmeDorApp.getInstance().showStarsRewardsOpenChestPage();
        if (getContext() instanceof RoomActivity){
          RoomActivity roomActivity = (RoomActivity)getContext();
          if (roomActivity != null) {
            roomActivity.showRewardsChest();
          }
          roomActivity.relayoutButtons();
        } else if (getContext() instanceof RoomActivityCocos) {
          RoomActivityCocos roomActivity = (RoomActivityCocos)getContext();
          if (roomActivity != null) {
            roomActivity.showStarsRewardChest();
          }
          roomActivity.updateCrossGamesButtons();
        }
      }
    };
    // Same listener as openChest, so both trees open the chest the same way.
    openChestBgOld.setOnClickListener(openChestBgClickListener);

    contentView = findViewById(R.id.content);
    progressBg = findViewById(R.id.progressBg);
    boostBg = findViewById(R.id.boostBg);
    upgradeBg = findViewById(R.id.upgradeBg);
    expiryBg = findViewById(R.id.expiryBg);
    exchangeBg = findViewById(R.id.exchangeBg);
    progressText = findViewById(R.id.progress);
    boostText = findViewById(R.id.boost);
    upgradeText = findViewById(R.id.upgrade);
    expiryText = findViewById(R.id.expiry);
    exchangeText = findViewById(R.id.exchange);
    openChest = findViewById(R.id.openChest);
    exchangeButton = findViewById(R.id.exchangeButton);
    progressHint = findViewById(R.id.progressHint);
    boostHint = findViewById(R.id.boostHint);
    upgradeHint = findViewById(R.id.upgradeHint);
    expiryHint = findViewById(R.id.expiryHint);
    exchangeHint = findViewById(R.id.exchangeHint);
    progressHintSection = findViewById(R.id.progressHintSection);
    boostHintSection = findViewById(R.id.boostHintSection);
    upgradeHintSection = findViewById(R.id.upgradeHintSection);
    expiryHintSection = findViewById(R.id.expiryHintSection);
    exchangeHintSection = findViewById(R.id.exchangeHintSection);
    progressChevron = findViewById(R.id.progressChevron);
    boostChevron = findViewById(R.id.boostChevron);
    upgradeChevron = findViewById(R.id.upgradeChevron);
    expiryChevron = findViewById(R.id.expiryChevron);
    exchangeChevron = findViewById(R.id.exchangeChevron);
    progressChevronImage = findViewById(R.id.progressChevronImage);
    boostChevronImage = findViewById(R.id.boostChevronImage);
    upgradeChevronImage = findViewById(R.id.upgradeChevronImage);
    expiryChevronImage = findViewById(R.id.expiryChevronImage);
    exchangeChevronImage = findViewById(R.id.exchangeChevronImage);
    expiryImage = findViewById(R.id.expiryImage);
    progressImage = findViewById(R.id.progressImage);
    openChest.setOnClickListener(openChestBgClickListener);

    exchangeButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ElmeDorApp.getInstance().showStarsRewardsExchangeDialog();
      }
    });

    // Toggles the hint section belonging to the tapped row; any other open section is closed first
    OnClickListener progressOnClickListener = new OnClickListener() {
      // Example: with section A open, tapping A's row closes A, then finds sectionToShow == A and
      // leaves it closed. Tapping B's row closes A and opens B.
      @Override
      public void onClick(View v) {
        View activeSection = getVisibleHintSection();
        if (activeSection != null) {
          setHintSectionVisible(activeSection, false);
        }

        // It is never null, because this listener is attached only to keys of progressBgToSection.
        View sectionToShow = progressBgToSection.get(v);
        if (sectionToShow != activeSection) {
          setHintSectionVisible(sectionToShow, true);
        }
      }
    };

    // Same toggle as progressOnClickListener, but the tapped view is a row's value text, so the
    // lookup goes through valueToSection.
    OnClickListener boostAndExpiryOnClickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        View activeSection = getVisibleHintSection();
        if (activeSection != null) {
          setHintSectionVisible(activeSection, false);
        }

        View sectionToShow = valueToSection.get(v);
        if (sectionToShow != activeSection) {
          setHintSectionVisible(sectionToShow, true);
        }
      }
    };

    // Tapping the open hint text collapses its own section without affecting the others.
    OnClickListener hintOnClickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        View sectionToHide = hintToSection.get(v);
        setHintSectionVisible(sectionToHide, false);
      }
    };

    // Every section placed here must also be a value in the other three maps, because
    // setHintSectionVisible casts and uses the chevron it looks up.
    sectionToChevron = new HashMap<>();
    sectionToChevron.put(progressHintSection, progressChevronImage);
    sectionToChevron.put(boostHintSection, boostChevronImage);
    sectionToChevron.put(upgradeHintSection, upgradeChevronImage);
    sectionToChevron.put(expiryHintSection, expiryChevronImage);
    sectionToChevron.put(exchangeHintSection, exchangeChevronImage);

    hintToSection = new HashMap<>();
    hintToSection.put(progressHint, progressHintSection);
    hintToSection.put(boostHint, boostHintSection);
    hintToSection.put(upgradeHint, upgradeHintSection);
    hintToSection.put(expiryHint, expiryHintSection);
    hintToSection.put(exchangeHint, exchangeHintSection);

    progressBgToSection = new HashMap<>();
    progressBgToSection.put(progressBg, progressHintSection);
    progressBgToSection.put(boostBg, boostHintSection);
    progressBgToSection.put(upgradeBg, upgradeHintSection);
    progressBgToSection.put(expiryBg, expiryHintSection);
    progressBgToSection.put(exchangeBg, exchangeHintSection);

    valueToSection = new HashMap<>();
    valueToSection.put(progressText, progressHintSection);
    valueToSection.put(boostText, boostHintSection);
    valueToSection.put(upgradeText, upgradeHintSection);
    valueToSection.put(expiryText, expiryHintSection);
    valueToSection.put(exchangeText, exchangeHintSection);

    // A listener attached to a map key always finds its own entry in that map.
    for (View section : progressBgToSection.keySet()) {
      section.setOnClickListener(progressOnClickListener);
    }

    for (View section : valueToSection.keySet()) {
      section.setOnClickListener(boostAndExpiryOnClickListener);
    }

    for (View section : hintToSection.keySet()) {
      section.setOnClickListener(hintOnClickListener);
    }

    // Starts with all five sections collapsed and every chevron pointing down.
    hideAllHintSections();
  }

  /**
   * The listeners keep at most one section open, so the first VISIBLE value found is that section.
   * It returns null when all are collapsed. HashMap iteration order is unspecified, which matters
   * only if several were open.
   */
  private View getVisibleHintSection() {
    for (View section : hintToSection.values()) {
      if (section.getVisibility() == View.VISIBLE) {
        return section;
      }
    }

    return null;
  }

  /**
   * GONE, rather than INVISIBLE, makes a collapsed section take no space. The chevron shows the up
   * arrow while the section is open and the down arrow while it is closed.
   */
  private void setHintSectionVisible(View section, boolean visible) {
    section.setVisibility(visible ? View.VISIBLE : View.GONE);

    ImageView chevronView = (ImageView) sectionToChevron.get(section);
    chevronView.setImageResource(visible ? R.drawable.starsreward_popup_arrow_up : R.drawable.starsreward_popup_arrow_down);
  }

  /**
   * Public so the host can collapse every section, for example before showing the popup again.
   */
  public void hideAllHintSections() {
    for (View section : hintToSection.values()) {
      setHintSectionVisible(section, false);
    }
  }

  /**
   * Entry point for pushed values. It forwards them unchanged, in the same parameter order, to
   * updateState.
   */
  public void _handleStarsRewardsProgress(long tierId, long flags, int currentBoostRemaining, long nextBoostTime, final int barProgress, int barTarget,
                                          int doneBarCount, long tierUpEnd, long stateFlags, int tierUpDays, int tierUpBars,
                                          int exchangePercent, boolean boostEnabled, long currentBarDueTime, final long recentBarCounter, int tierDownDays) {
    updateState(tierId, flags, currentBoostRemaining, nextBoostTime, barProgress, barTarget, doneBarCount, tierUpEnd, stateFlags, tierUpDays,
            tierUpBars, exchangePercent, boostEnabled, currentBarDueTime, recentBarCounter, tierDownDays);
  }

  /**
   * Skipped when the handle is 0, as in edit mode.
   */
  public void destroy() {
    if (cppFacade != 0) {
      destroyCPPFacade(cppFacade);
    }
  }

  /**
   * A cancelled java.util.Timer cannot be scheduled again, which is why resume goes through
   * startRefreshing to create a new one.
   */
  public void pause() {
    if (cppFacade != 0) {
      pauseCPPFacade(cppFacade);
    }
    refreshTimer.cancel();
  }

  /**
   * Restarts the native side first, then re-reads the full state and restarts the timer.
   */
  public void resume() {
    if (cppFacade != 0) {
      resumeCPPFacade(cppFacade);
    }
    startRefreshing();
  }

  /**
   * Pulls the full state from the native getters and renders it at once, so the popup is current
   * before the first timer tick.
   */
  public void startRefreshing() {
    updateState(getTierId(), getFlags(), getCurrentBoostRemaining(), getNextBoostTime(), getBarProgress(), getBarTarget(), getDoneBarCount(), getTierUpEnd(), getStateFlags(), getTierUpDays(), getTierUpBars(), getExchangePercent(), getBoostEnabled(), getCurrentBarDueTime(), getRecentBarCounter(), getTierDownDays());

    // Refresh the time-dependent texts every 15 seconds on the UI thread
    refreshTimer = new Timer();
    // A delay of 0 makes the first refresh run immediately, then every 15000 ms until pause
    // cancels the timer.
    refreshTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        // The cast assumes the view lives in an Activity. TimerTask.run executes on the Timer's
        // background thread, so the view updates are posted to the UI thread.
        Activity activity = (Activity) getContext();
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            refreshBoostAndExpiry();
          }
        });
      }
    }, 0, 15000);
  }

  /**
   * Re-reads the native state on every tick and rewrites only the texts for the active tree: boost
   * and expiry in the newer tree, boost and tier-up in the older one. Visibility is not changed
   * here; that waits for the next updateState.
   */
  private void refreshBoostAndExpiry() {
    if(isBarCVL2(getFlags())) {
      boostText.setText(getBoost(getCurrentBoostRemaining(), getNextBoostTime(), getFlags()));
      expiryText.setText(getExpiry(getCurrentBarDueTime()));
    } else {
      boostOld.setText(getBoost(getCurrentBoostRemaining(), getNextBoostTime(), getFlags()));
      tierUpOld.setText(getTierUp(getTierUpEnd()));
    }
  }

  /**
   * Renders one complete state. Only the tree selected by isBarCVL2(flags) is written, and the
   * other tree keeps its last values while hidden.
   */
  void updateState(long tierId, long flags, int currentBoostRemaining, long nextBoostTime, final int barProgress, int barTarget,
                   int doneBarCount, long tierUpEnd, long stateFlags, int tierUpDays, int tierUpBars, int exchangePercent,
                   boolean boostEnabled, long currentBarDueTime, final long recentBarCounter, int tierDownDays) {

    if (isBarCVL2(flags)) {
      contentView.setVisibility(View.VISIBLE);
      contentOld.setVisibility(View.GONE);

      // Computed once because shouldShowTierDown and shouldShowTierUp each drive more than one
      // decision below.
      boolean shouldShowTierDown = shouldShowTierDown(flags, tierId, stateFlags, currentBarDueTime);
      boolean shouldShowTierUp = shouldShowTierUp(flags, tierUpEnd, stateFlags);
      boolean shouldShowExchangeOption = shouldShowExchangeOption(flags, stateFlags);

      expiryImage.setImageResource(shouldShowTierDown ? R.drawable.starsreward_popup_expiry_down : R.drawable.starsreward_popup_expiry);
      // Tier-down takes precedence. If both tier-down and tier-up are true, the progress image is
      // red, tier-up alone gives blue, and neither gives green.
      progressImage.setImageResource(shouldShowTierDown ? R.drawable.starsreward_popup_progress_red :
              shouldShowTierUp ? R.drawable.starsreward_popup_progress_blue : R.drawable.starsreward_popup_progress_green);

      boostBg.setVisibility(shouldShowBoost(currentBoostRemaining, nextBoostTime, flags, boostEnabled) ? View.VISIBLE : View.GONE);
      upgradeBg.setVisibility(shouldShowUpgrade(flags, tierId, recentBarCounter) ? View.VISIBLE : View.GONE);
      expiryBg.setVisibility(shouldShowExpiry(flags, tierId, currentBarDueTime) ? View.VISIBLE : View.GONE);
      exchangeBg.setVisibility(shouldShowExchangeOption ? View.VISIBLE : View.GONE);
      // Example: doneBarCount 0 hides the button, and 2 shows it.
      openChest.setVisibility(doneBarCount != 0 ? View.VISIBLE : View.GONE);

      progressText.setText(getProgress(barProgress, barTarget));
      boostText.setText(getBoost(currentBoostRemaining, nextBoostTime, flags));
      upgradeText.setText(getUpgrade(tierId, recentBarCounter, tierUpBars));
      // Hint texts are set even when their row is GONE, so opening a row later shows current text.
      upgradeHint.setText(getUpgradeHint(tierUpBars, tierUpDays));
      exchangeHint.setText(getExchangeOptionHint(exchangePercent));
      expiryText.setText(getExpiry(currentBarDueTime));
      expiryHint.setText(getExpiryHint(tierId));
      openChest.setText(getOpenChestsButtonTitle(barProgress, barTarget, doneBarCount, flags));
    } else {
      contentView.setVisibility(View.GONE);
      contentOld.setVisibility(View.VISIBLE);

      // The older tree has no hint sections, so only texts and visibilities are set here.
      progressOld.setText(getProgress(barProgress, barTarget));
      boostOld.setText(getBoost(currentBoostRemaining, nextBoostTime, flags));
      tierUpOld.setText(getTierUp(tierUpEnd));
      openChestOld.setText(getOpenChestsButtonTitle(barProgress, barTarget, doneBarCount, flags));
      // nextChestOld and openChestOld get the same title. Only one of them is visible at a time.
      nextChestOld.setText(getOpenChestsButtonTitle(barProgress, barTarget, doneBarCount, flags));
      nudgeViewOld.setText(getFormattedDoneBarCount(doneBarCount) + "");
      // INVISIBLE, rather than GONE, keeps the badge's space so the layout does not shift when the
      // count reaches 0.
      nudgeViewOld.setVisibility((doneBarCount != 0) ? View.VISIBLE : View.INVISIBLE);
      boostBgOld.setVisibility(shouldShowBoost(currentBoostRemaining, nextBoostTime, flags, boostEnabled) ? View.VISIBLE : View.GONE);
      tierUpBgOld.setVisibility(shouldShowTierUp(flags, tierUpEnd, stateFlags) ? View.VISIBLE : View.GONE);
      // With doneBarCount 0 only the next-chest row shows; with any other count only the
      // open-chest row shows.
      nextChestBgOld.setVisibility(doneBarCount == 0 ? View.VISIBLE : View.GONE);
      openChestBgOld.setVisibility(doneBarCount != 0 ? View.VISIBLE : View.GONE);

      // It starts the animation only when the chest is currently invisible, so repeated updates do
      // not restart it. Example: doneBarCount 3 with the chest already visible matches neither
      // branch and the animation keeps running, while doneBarCount 0 stops it and hides the chest.
      if (doneBarCount != 0 && chestViewOld.getVisibility() == INVISIBLE) {
        chestAnimation.start();
        chestViewOld.setVisibility(VISIBLE);
      } else if (doneBarCount == 0) {
        chestAnimation.stop();
        chestViewOld.setVisibility(INVISIBLE);
      }
    }

  }

}
