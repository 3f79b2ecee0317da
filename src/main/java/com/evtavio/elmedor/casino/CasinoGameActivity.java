/*
 * Runs one casino or Vegas game inside the GameActivity frame and keeps its screen in step with
 * CasinoApi and CasinoLibManager. attachGameView does the setup in order: it registers one
 * CasinoAdapter, reads the "game" extra into gameType, fixes the orientation, starts the game,
 * runs session checks and queues the activity in ActivityQueue. Listener callbacks post delayed
 * work on the content frame to retry a game, report an error or close the screen. The milestone
 * hands counter overlay fades in and out at the request of CasinoLibManager and the drawer. A
 * cross-sell report raised before gameType is known waits in crossSellReportPending.
 */
package com.evtavio.elmedor.casino;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtavio.casino.CasinoAdapter;
import com.evtavio.casino.CasinoApi;
import com.evtavio.casino.CasinoType;
import com.evtavio.elmedor.DrawerMenu;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.cocos.GameActivity;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.utils.ActivityQueue;

public class CasinoGameActivity extends GameActivity implements ActivityQueue.ActivityRequest {
    /**
     * Frame handed to attachGameView; delayed listener work is posted on it, and onGameSuspended
     * gives it back to CasinoApi.
     */
    private ViewGroup contentFrame;
    /**
     * Built on the first attachGameView only; a non-null value tells later calls that the game was
     * already set up.
     */
    private CasinoAdapter casinoListener;
    private LinearLayout milestoneCounterLayout;
    private int gameType;
    private MilestoneHandsCounterView milestoneCounterView;
    /**
     * Set when the poker button's visibility flips while gameType is still 0; attachGameView sends
     * the report once gameType is read.
     */
    private boolean crossSellReportPending = false;

    /**
     * Reads the default display size in pixels, converts each side to dp and truncates to int,
     * then passes both to CasinoApi for the current gameType.
     */
    private void applyDisplaySize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        setCasinoSize((int) ElmeDorApp.pxToDp(size.x, this), (int) ElmeDorApp.pxToDp(size.y, this));
    }

    /**
     * Chooses between the casino and Vegas variants for both the drawer action and the drawer
     * items.
     */
    private boolean isCasinoGame() {
        return CasinoApi.getGameType(gameType) == CasinoType.CASINO;
    }

    protected void setCasinoSize(int width, int height) {
        CasinoApi.setGameSize(gameType, width, height);
    }

    @Override
    protected DrawerMenu.DrawerAction getDrawerAction() {
        return isCasinoGame() ? DrawerMenu.DrawerAction.ACTION_CASINO_HOME : DrawerMenu.DrawerAction.ACTION_VEGAS;
    }

    /**
     * The text is always updated, but the overlay is shown and the drawer rebuilt only when
     * visible is true; CasinoLibManager passes true only on the first positive count.
     */
    public void updateMilestoneCounter(String counterText, boolean visible) {
        milestoneCounterView.setCounter(counterText);
        if (visible) {
            showMilestoneCounter();
            setupDrawer();
            syncDrawerState();
        }
    }

    /**
     * Adds a single default drawer entry, a casino item or a Vegas item, chosen by the game type.
     */
    protected class CasinoDrawerController extends GameActivity.GameDrawerMenu {
        public CasinoDrawerController(Context context, LinearLayout iceFrame, DrawerMenu.ActionListener listener, boolean rewardsEnabled) {
            super(context, iceFrame, listener, rewardsEnabled);
        }

        @Override
        protected void applyDrawerDefaults() {
            if (isCasinoGame()) {
                addCasinoItem(false);
            } else {
                addVegasItem();
            }
        }
    }

    @Override
    public void refreshUi() {
        // finish is called but super.refreshUi still runs afterwards.
        if (!ElmeDorApp.getInstance().isCasinoVisible()) {
            finish();
        }
        super.refreshUi();
    }

    @Override
    protected DrawerMenu createDrawerMenu(LinearLayout iceFrame) {
        return new CasinoDrawerController(this, iceFrame, this, isRewardHeaderEnabled());
    }

    @Override
    public void onExitRequested() {
        // Selects the current gameType again in CasinoApi in answer to an exit request.
        CasinoApi.selectGame(gameType);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void setupIceView() {
        // The milestone views must be wired before super.setupIceView runs, which is why the super
        // call comes last.
        milestoneCounterView = (MilestoneHandsCounterView) findViewById(R.id.milestone_hands_counter_text);

        ImageView closeButton = (ImageView) findViewById(R.id.drawer_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMilestoneCounter();
            }
        });

        milestoneCounterLayout = (LinearLayout) findViewById(R.id.milestone_hands_counter);
        // Needs the CasinoLibManager instance to exist; getInstance is not null-checked here.
        milestoneCounterView.setCounter(CasinoLibManager.getInstance().getMilestoneCounterText());
        // The counter text and its image share this listener, so a tap on either shows the same
        // CMS message.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CasinoLibManager.showCMSMessage();
            }
        };
        milestoneCounterView.setOnClickListener(listener);
        ((ImageView) findViewById(R.id.milestone_hands_counter_image)).setOnClickListener(listener);

        super.setupIceView();
    }

    @Override
    protected int getDrawerTopMargin() {
        return (int) getResources().getDimension(R.dimen.DrawerButtonPadding);
    }

    @Override
    protected boolean usesVideoBackground() {
        return CasinoApi.isGameActive();
    }

    @Override
    public int getPriority() {
        // Fixed priority that this activity reports to ActivityQueue.
        return 2;
    }

    @Override
    protected boolean isRewardHeaderEnabled() {
        // The reward header shows only for a positive milestone count; the count is 0 when no
        // manager instance exists.
        return CasinoLibManager.getCurrentMilestoneCounter() > 0;
    }

    @Override
    protected void onGameSuspended(boolean retainConnection) {
        // Returns the game view to CasinoApi, keeping the connection if asked, then detaches this
        // activity so milestone updates stop reaching it.
        CasinoApi.attachToView(contentFrame, retainConnection);
        if (CasinoLibManager.getInstance() != null) {
            CasinoLibManager.getInstance().setGameActivity(null);
        }
    }

    @Override
    protected boolean interceptDrawerAction(DrawerMenu.DrawerAction action) {
        // Only the milestones action is consumed here (true); every other action goes back to the
        // default handling.
        if (action == DrawerMenu.DrawerAction.ACTION_MILESTONES) {
            showMilestoneCounter();
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        // Starts the next queued activity before this one closes.
        ActivityQueue.getInstance().launchNext(this);
        super.finish();
    }

    @Override
    protected void attachGameView(ViewGroup contentFrame) {
        this.contentFrame = contentFrame;
        if (casinoListener == null) {
            casinoListener = new CasinoAdapter() {
                @Override
                public void onGameStateChanged(final int error, boolean retry, final int gameId) {
                    int delay = 500;
                    if (retry) { //retry current game
                        delay = 0;
                        CasinoGameActivity.this.contentFrame.postDelayed(new Runnable() {
                            @Override
                            public void run() { CasinoApi.selectGame(gameId); }
                        } , 1000);
                    }
                    CasinoGameActivity.this.contentFrame.postDelayed(new Runnable() {
                        @Override
                        public void run() { CasinoLibManager.getInstance().processError(error); }
                    }, delay);
                }

                @Override
                public void onTableChanged(final int gameId) {
                    // Blocks exit, clears the game only if it is still current, and drops this
                    // listener so no more callbacks arrive during the 500 ms before finish.
                    setExitBlocked(true);
                    CasinoLibManager.getInstance().clearGameIfCurrent(gameId);
                    CasinoApi.removeListener(casinoListener);
                    CasinoGameActivity.this.contentFrame.postDelayed(new Runnable() {
                        @Override
                        public void run() { finish(); }
                    }, 500);
                }

                @Override
                public void onOptionChanged(int toolbarNotificationsMask, boolean isToolbarVisible) {
                    // This callback is used only to fade out the loading view.
                    fadeOutLoadingView();
                }
            };
            CasinoApi.setListener(casinoListener);
        } else {
            //configured the first time, no need to call again startGame
            contentFrame = null;
        }

        CasinoLibManager.getInstance().setGameActivity(this);
        // Defaults to 0 when the extra is missing; launchCasinoGame in CasinoLibManager sets it
        // from currentGameId.
        gameType = getIntent().getIntExtra("game", 0);
        // Landscape is forced when orientation info is missing or portrait is disabled, and
        // portrait when landscape is disabled; otherwise the orientation is left unchanged.
        if (!CasinoApi.isOrientationInfoAvailable(gameType) || CasinoApi.isPortraitDisabled(gameType)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (CasinoApi.isLandscapeDisabled(gameType)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        CasinoApi.startGame(this, contentFrame, gameType);
        CasinoLibManager.getInstance().startSessionChecks();

        // Sends a cross-sell report held back by setPokerButtonVisibility while gameType was 0.
        if (crossSellReportPending) {
            reportCrossSellCasinoScreenVisibility(gameType);
            crossSellReportPending = false;
        }

        ActivityQueue.getInstance().enqueue(this);
    }

    @Override
    protected void setPokerButtonVisibility(int visibility) {
        // Reports only when the isVisible result changes, so setting the same visibility twice
        // sends nothing.
        boolean wasVisible = ElmeDorActivity.isVisible(pokerButton);
        pokerButton.setVisibility(visibility);
        boolean isVisible = ElmeDorActivity.isVisible(pokerButton);
        if (wasVisible != isVisible) {
            if (gameType != 0) {
                reportCrossSellCasinoScreenVisibility(gameType);
            } else {
                crossSellReportPending = true;
            }
        }
    }

    @Override
    protected void setOrientationByDevice() {

    }

    @Override
    public boolean isLaunchBlocked() {
        // Blocks queued launches while CasinoLibManager still holds a current game.
        return CasinoLibManager.getInstance().hasCurrentGame();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyDisplaySize();
    }

    @Override
    public void onDestroy() {
        // The listener is removed before suspending, so game callbacks stop once this activity is
        // gone.
        if (casinoListener != null) {
            CasinoApi.removeListener(casinoListener);
        }
        // Suspends with the connection kept, after the listener is gone.
        onGameSuspended(true);

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pushes the display size again on each resume, as onConfigurationChanged does after a
        // rotation.
        applyDisplaySize();
    }

    public void hideMilestoneCounter() {
        // Does nothing unless the overlay is VISIBLE, so repeated hides do not restart the fade.
        if (milestoneCounterLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The layout becomes INVISIBLE only when the fade ends, so it stays VISIBLE while
                // fading.
                milestoneCounterLayout.setVisibility(View.INVISIBLE);
            }
        });
        milestoneCounterLayout.startAnimation(fadeOutAnimation);
    }

    public void hideMilestoneCounterAndRefresh(boolean refresh) {
        hideMilestoneCounter();
        // CasinoLibManager passes whether the counter was shown, so the drawer is rebuilt only
        // when the overlay actually goes away.
        if (refresh) {
            setupDrawer();
            syncDrawerState();
        }
    }

    public void showMilestoneCounter() {
        // Has no guard, so calling it while the overlay is already visible replays the fade-in.
        milestoneCounterLayout.setVisibility(View.VISIBLE);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        milestoneCounterLayout.startAnimation(fadeInAnimation);
    }
}
