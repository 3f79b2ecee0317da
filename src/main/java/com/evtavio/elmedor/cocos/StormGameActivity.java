/*
 * Hosts a native game that is drawn through the shared CocosEngine under a fixed client id. The
 * game view is attached only once the device orientation matches its kind, landscape on tablets
 * and portrait on phones. The activity then enters the ActivityQueue and starts the game on the GL
 * thread, and sets its flags afterwards on the UI thread. Closing calls the native close on the GL
 * thread, then on the UI thread either starts the game again or finishes, and finishing hands over
 * to the next queued activity. Drawer items map to native action ids, and gameStarted,
 * restartPending, needsLayout and closeRequested are read and written across these GL and UI
 * callbacks.
 */
package com.evtavio.elmedor.cocos;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elmedor.cocos.CocosEngine;
import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.DrawerMenu;
import com.evtavio.elmedor.DrawerMenu.ActionListener;
import com.evtavio.elmedor.DrawerMenu.DrawerAction;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.utils.ActivityQueue;

public class StormGameActivity extends GameActivity implements ActivityQueue.ActivityRequest {
    /**
     * Items are added only while the game has started and the native side reports play; the
     * checkbox icons show the native state of actions 0 and 3, the same ids that onDrawerAction
     * sends for sit-out and quick chat.
     */
    private class StormDrawerMenu extends GameActivity.GameDrawerMenu {
        public StormDrawerMenu(Context context, LinearLayout parent, ActionListener listener, boolean isRewardHeaderEnabled) {
            super(context, parent, listener, isRewardHeaderEnabled);
        }

        @Override
        public void onDrawerBuilt() {
            if (gameStarted && isGamePlaying()) {
                addSimpleItem("TXTCLI_Tournament_Lobby_1", R.drawable.drawericon_storm_lobby, DrawerAction.ACTION_TOURNAMENT_LOBBY);
                addSimpleItem("TXTCLI_Sit_out_next_hand",
                        hasGameAction(0) ? R.drawable.drawericon_storm_checkbox_on : R.drawable.drawericon_storm_checkbox_off,
                        DrawerAction.ACTION_TOURNAMENT_SITOUT);
                // Hand history is offered only outside play-money mode.
                if (!ElmeDorApp.getInstance().isPlayMoney()) {
                    addSimpleItem("TXTCLI_Instant_Hand_History", R.drawable.drawericon_storm_history, DrawerAction.ACTION_HANDHISTORY);
                }
                addSimpleItem("TXTCLI_Show_Quick_Chat", hasGameAction(3) ? R.drawable.drawericon_storm_checkbox_on : R.drawable.drawericon_storm_checkbox_off,
                        DrawerAction.ACTION_QUICKCHAT);
            }
        }
    }

    /**
     * Set by attachGameView and cleared on suspend; while it is null, tryAttachGameView does
     * nothing.
     */
    private ViewGroup gameContainer = null;
    /**
     * Stays true until the view has been attached; configuration changes retry the attach only
     * while it is set.
     */
    private boolean needsLayout = true;
    private boolean gameStarted;
    private boolean closeRequested;
    private boolean restartPending;
    /**
     * Key under which the engine attaches, pauses and detaches this game's view.
     */
    private static String stormClientId = "TheStormClient";

    private void tryAttachGameView() {
        if (gameContainer == null) {
            return;
        }
        boolean isTablet = DeviceInfoAndroid.getInstance()._isTablet();
        int orientation = getResources().getConfiguration().orientation;
        // The check is "wrong orientation for this kind of device": a phone in landscape returns
        // here with needsLayout still true, and onConfigurationChanged retries after rotation.
        if (isTablet && orientation != Configuration.ORIENTATION_LANDSCAPE || !isTablet && orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }

        // Cleared before attaching, so a configuration change during loading does not attach the
        // view a second time.
        needsLayout = false;

        CocosEngine.getInstance().attachView(gameContainer, this, stormClientId).requestFocus();
        // Entering the queue pairs with finish, which calls launchNext.
        ActivityQueue.getInstance().enqueue(this);
        // do the actual game loading in a GL thread.
        CocosEngine.getInstance().runOnGLThread(new Runnable() {
            public void run() {
                startStormGame();
                runOnUiThread(new Runnable() {
                    public void run() {
                        gameStarted = true;
                        // The listener is created from cppFacade only after startStormGame has
                        // returned on the GL thread.
                        createStormGameListener(cppFacade);
                        fadeOutLoadingView();
                    }
                });
            }
        });
    }

    /**
     * If the game has started, the native close runs on the GL thread and the result is handled on
     * the UI thread; otherwise the activity just finishes.
     */
    private void _onCloseGame() {
        if (gameStarted) {
            // Block the ways to force-close the activity.
            setExitBlocked(true);
            CocosEngine.getInstance().runOnGLThread(new Runnable() {
                public void run() {
                    closeStormGame();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Exits are allowed again only once the native close has completed.
                            setExitBlocked(false);
                            // A pending restart keeps gameStarted true and starts the game again
                            // on the GL thread instead of finishing.
                            if (restartPending) {
                                restartPending = false;
                                CocosEngine.getInstance().runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startStormGame();
                                    }
                                });
                            } else {
                                gameStarted = false;
                                finish();
                            }
                        }
                    });
                }
            });
        } else
            finish();
    }

    private native void closeStormGame();
    private native void createStormGameListener(long gameListener);
    private native boolean isGamePlaying();
    private native boolean hasGameAction(int action);
    private native void executeGameAction(int action);
    private native void startStormGame();
    private native void pauseStormGame();
    private native void requestClose();

    @Override
    protected void openDrawer() {
        refreshUi();
        super.openDrawer();
    }

    /**
     * Read by the close and exit paths, which clear it when they act on it.
     */
    public void setRestartPending(boolean isPending) {
        restartPending = isPending;
    }

    @Override
    protected int getDrawerTopMargin() {
        return (int) (getResources().getDimension(R.dimen.DrawerButtonPaddingStorm));
    }

    @Override
    protected DrawerMenu createDrawerMenu(LinearLayout drawerParent) {
        return new StormDrawerMenu(this, drawerParent, this, isRewardHeaderEnabled());
    }

    @Override
    protected native long createCPPFacade();

    @Override
    protected native void destroyCPPFacade(long facadePtr);

    @Override
    protected void onGameSuspended(boolean suspended) {
        boolean isTablet = DeviceInfoAndroid.getInstance()._isTablet();
        int orientation = getResources().getConfiguration().orientation;
        // Runs only while a container is attached; dropping it and setting needsLayout means the
        // view must be attached again before play resumes.
        if (gameContainer != null) {
            gameContainer = null;
            needsLayout = true;
            // The native pause is sent to the GL thread only if the game has started, but the
            // engine client is paused either way.
            if (gameStarted) {
                CocosEngine.getInstance().runOnGLThread(new Runnable() {
                    public void run() {
                        pauseStormGame();
                    }
                });
            }
            CocosEngine.getInstance().pause(stormClientId);
        }
    }

    @Override
    public void onDrawerAction(DrawerAction action) {
        // A null id means the action has no native counterpart: lobby goes to 1, sit-out to 0,
        // hand history to 2 and quick chat to 3, and every other action falls through to the
        // superclass.
        Integer actionId = null;
        switch (action) {
            case ACTION_TOURNAMENT_LOBBY:
                actionId = 1;
                break;
            case ACTION_TOURNAMENT_SITOUT:
                actionId = 0;
                break;
            case ACTION_HANDHISTORY:
                actionId = 2;
                break;
            case ACTION_QUICKCHAT:
                actionId = 3;
                break;
            default:
                break;
        }
        if (actionId != null) {
            executeGameAction(actionId);
        } else {
            super.onDrawerAction(action);
        }
    }

    public native boolean isReady();

    @Override
    public boolean isLaunchBlocked() {
        // Whether the queue treats this activity as blocking depends on the native isReady result.
        return isReady();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Attaching is retried here because a rotation can bring the orientation that
        // tryAttachGameView waits for.
        if (needsLayout) {
            tryAttachGameView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The engine instance is checked before the surface for this client id is detached.
        if (CocosEngine.getInstance() != null) {
            CocosEngine.getInstance().detachSurface(stormClientId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        ElmeDorApp.getInstance().logMessage(3, "STORMGAME: void onSaveInstanceState(Bundle outState)");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onExitRequested() {
        // Repeated exit requests are ignored until the queued check below has run.
        if (closeRequested) {
            return;
        }
        // Clearing it stops a later rotation from attaching the game view once exit has been asked
        // for.
        needsLayout = false;
        closeRequested = true;
        // The check is sent through the GL thread and back to the UI thread before gameStarted and
        // restartPending are read.
        CocosEngine.getInstance().runOnGLThread(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (gameStarted) {
                            // The native side is only asked to close here; finishing is left to
                            // the native side's response.
                            requestClose();
                        } else if (restartPending) {
                            restartPending = false;
                        } else {
                            finish();
                        }
                        // The flag is cleared once the check has run; with no game started the
                        // activity is finished directly, unless a restart asked for it, as the
                        // game starts once its view attaches.
                        closeRequested = false;
                    }
                });
            }
        });
    }

    @Override
    protected int getDrawerIconResId() {
        return R.drawable.drawer_open_storm;
    }

    @Override
    public boolean usesVideoBackground() {
        return true;
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    protected boolean isRewardWidgetAllowed() {
        return false;
    }

    @Override
    protected void onIceViewReady() {
        // Two sub-views get zero layout weight; this cast needs their parent to be a LinearLayout.
        View v = findViewById(R.id.ice_subView2);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
        layoutParams.weight = 0;
        v.setLayoutParams(layoutParams);

        v = findViewById(R.id.ice_subView3);
        layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
        layoutParams.weight = 0;
        v.setLayoutParams(layoutParams);
    }

    @Override
    public void finish() {
        // The next queued activity is launched before this one finishes, on every path that ends
        // the activity.
        ActivityQueue.getInstance().launchNext(this);
        super.finish();
    }

    @Override
    protected void attachGameView(ViewGroup gameContainer) {
        // Kept so a later configuration change can retry the attach if the orientation is wrong
        // now.
        this.gameContainer = gameContainer;
        tryAttachGameView();
    }

    @Override
    protected void setOrientationByDevice() {
        // Tablets are set to landscape and phones to portrait, as tryAttachGameView waits for.
        if (DeviceInfoAndroid.getInstance()._isTablet()) {
            setLandscape();
        } else {
            setPortrait();
        }
    }

    @Override
    protected boolean hasOpenTablesOrRequest() {
        return false;
    }

    @Override
    protected native void pauseCPPFacade(long facadePtr);

    @Override
    protected native void resumeCPPFacade(long facadePtr);
}
