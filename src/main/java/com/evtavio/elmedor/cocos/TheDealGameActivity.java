/*
 * Hosts a native game drawn through the shared CocosEngine under a fixed client id, attaching its
 * view as soon as a container is given. Attaching also enters the ActivityQueue and starts the
 * game on the GL thread, and gameStarted is set afterwards on the UI thread. An exit request runs
 * the native close on the GL thread when the game has started, then finishes, and finish launches
 * the next queued activity. Suspending pauses the native game when it has started and always
 * pauses the engine client.
 */
package com.evtavio.elmedor.cocos;

import android.view.ViewGroup;

import com.elmedor.cocos.CocosEngine;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.utils.ActivityQueue;

public class TheDealGameActivity extends GameActivity implements ActivityQueue.ActivityRequest {
    private boolean gameStarted;
    private static String dealClientId = "TheDealClient";

    private native void closeTheDealGame();
    public native boolean isPlaying();
    private native void startTheDealGame();
    private native void pauseTheDealGame();

    @Override
    public void onExitRequested() {
        // Without a started game the activity finishes at once; otherwise exits stay blocked while
        // the native close runs, then it finishes on the UI thread.
        if (gameStarted) {
            // Block the ways to force-close the activity.
            setExitBlocked(true);
            CocosEngine.getInstance().runOnGLThread(new Runnable() {
                public void run() {
                    closeTheDealGame();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            gameStarted = false;
                            finish();
                        }
                    });
                }
            });
        } else
            finish();
    }

    @Override
    protected int getDrawerTopMargin() {
        return (int) getResources().getDimension(R.dimen.DrawerButtonPaddingSmall);
    }

    @Override
    public boolean isLaunchBlocked() {
        // Whether the queue treats this activity as blocking depends on the native isPlaying
        // result.
        return isPlaying();
    }

    @Override
    public boolean usesVideoBackground() {
        return true;
    }

    @Override
    public int getPriority() {
        return 3;
    }

    @Override
    protected void onGameSuspended(boolean suspended) {
        // The native pause is skipped before the game has started, but the engine client is paused
        // either way.
        if (gameStarted) {
            CocosEngine.getInstance().runOnGLThread(new Runnable() {
                public void run() {
                    pauseTheDealGame();
                }
            });
        }
        CocosEngine.getInstance().pause(dealClientId);
    }

    @Override
    public void finish() {
        ActivityQueue.getInstance().launchNext(this);
        super.finish();
    }

    @Override
    protected void attachGameView(ViewGroup gameContainer) {
        // No orientation check: the view attaches and takes focus as soon as the container
        // arrives.
        CocosEngine.getInstance().attachView(gameContainer, this, dealClientId).requestFocus();
        ActivityQueue.getInstance().enqueue(this);
        // do the actual game loading in a GL thread.
        CocosEngine.getInstance().runOnGLThread(new Runnable() {
            public void run() {
                startTheDealGame();
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Set only after startTheDealGame has returned, so an exit before then
                        // finishes without calling closeTheDealGame.
                        gameStarted = true;
                        fadeOutLoadingView();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The engine instance is checked before the surface for this client id is detached.
        if (CocosEngine.getInstance() != null) {
            CocosEngine.getInstance().detachSurface(dealClientId);
        }
    }
}
