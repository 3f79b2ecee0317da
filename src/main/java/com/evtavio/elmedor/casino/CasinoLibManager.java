/*
 * Acts as a singleton bridge between native code and CasinoApi. _start builds the one instance,
 * which creates the native facade, initialises CasinoApi with itself as CasinoListener and tracks
 * casino visibility through an adapter. currentGameId holds the selected game, 0 meaning none:
 * startGame sets it and launches CasinoGameActivity, openCasinoOrLobby picks the game or a lobby
 * from it, and clearGameIfCurrent and resetCasinoSession clear it. The gameActivity reference, set
 * and cleared by CasinoGameActivity, receives milestone counter updates along with the visible
 * lobby.
 */
package com.evtavio.elmedor.casino;

import android.content.Intent;
import android.net.Uri;

import com.evtavio.casino.CLImageRequestCallback;
import com.evtavio.casino.CasinoAdapter;
import com.evtavio.casino.CasinoApi;
import com.evtavio.casino.CasinoEnvironment;
import com.evtavio.casino.CasinoListener;
import com.evtavio.casino.CasinoRegion;
import com.evtavio.casino.CasinoType;
import com.evtavio.casino.GameListFilter;
import com.evtavio.casino.GameRules;
import com.evtavio.casino.LobbyBrand;
import com.evtavio.elmedor.ElmeDorApp;

public class CasinoLibManager implements CasinoListener {
    /**
     * Static flag written by the visibility callback and reset to false each time a game is
     * launched.
     */
    private static boolean casinoAvailable = false;
    private static CasinoLibManager instance;
    /**
     * 0 means no game; the current-game getters then return 0 without asking CasinoApi.
     */
    private int currentGameId = 0;
    /**
     * Records whether the game's counter overlay was last shown, so show and drawer refresh happen
     * only on a change.
     */
    private boolean milestoneVisible = false;
    private CasinoGameActivity gameActivity;

    /**
     * Replaces any existing instance; the three ids are mapped through their fromId methods.
     */
    private static void _start(int brand, int casino, int environment) {
        instance = new CasinoLibManager(LobbyBrand.fromId(brand), CasinoRegion.fromId(casino), CasinoEnvironment.fromId(environment));
    }

    private void _startLobby() {
        // Opens the casino lobby only when no game is playing.
        if (!CasinoApi.isPlaying()) {
            launchLobby("casino");
        }
    }

    private native void openWebLink(int id);
    private native String getUserWebId();
    private native void checkMilestonesNotifications();

    private native void createCPPFacade();
    private native void initCasinoSessionReminder();
    private native String composeMilestoneHandsCounterText(long count);

    private void _reloadWebLobby() {
        CasinoApi.setCasinoType(CasinoType.CASINO);
    }

    private boolean _isGameVisible() {
        return ElmeDorApp.getInstance().getCurrentActivity() instanceof CasinoGameActivity;
    }

    private boolean _isLobbyVisible() {
        return ElmeDorApp.getInstance().getCurrentActivity() instanceof CasinoLobbyActivity;
    }

    private void _onAuthTokenRecieved(String token, String userId, String licenseGroup) {
        CasinoApi.connect(token, userId, licenseGroup);
    }

    private long _getCurrentGamePlayTypeId() {
        // This getter and the next three return 0 while no game is current.
        return currentGameId != 0 ? CasinoApi.getGamePlayTypeId(currentGameId) : 0;
    }

    private long _getCurrentGameTypeId() {
        return currentGameId != 0 ? CasinoApi.getGameTypeId(currentGameId) : 0;
    }

    private long _getCurrentGameVariant() {
        return currentGameId != 0 ? CasinoApi.getGameVariant(currentGameId) : 0;
    }

    private long _getCurrentTableId() {
        return currentGameId != 0 ? CasinoApi.getTableId(currentGameId) : 0;
    }

    private void _requestHandHistory(String label) {
        CasinoApi.setSection(label);
    }

    private void _onImageReady(int id, byte[] data, CLImageRequestCallback callback) {
        callback.onImageReady(id, data);
    }

    private void _setSound(boolean sound) {
        CasinoApi.setSoundEnabled(sound);
    }

    private void _sendPlayMoneyEvent(boolean isPlayMoney) {
        CasinoApi.setEnabled(isPlayMoney);
    }

    /**
     * Worked example: counts 0, 5, 6, 0. At 5, updateMilestoneCounter gets true and the flag
     * becomes true. At 6 it gets false, so only the text changes. At 0,
     * hideMilestoneCounterAndRefresh gets true and the flag resets. The lobby is updated
     * separately, whether or not a game activity is attached.
     */
    private void _onMilestoneHandCounterUpdated(long count) {
        if (gameActivity != null) {
            if (count > 0) {
                gameActivity.updateMilestoneCounter(composeMilestoneHandsCounterText(count), !milestoneVisible);
                milestoneVisible = true;
            } else {
                gameActivity.hideMilestoneCounterAndRefresh(milestoneVisible);
                milestoneVisible = false;
            }
        }

        if (_isLobbyVisible()) {
            ((CasinoLobbyActivity) ElmeDorApp.getInstance().getCurrentActivity()).updateMilestoneCounter(count);
        }
    }

    private CasinoLibManager(LobbyBrand brand, CasinoRegion region, CasinoEnvironment environment) {
        // The native facade is created before CasinoApi is initialised with this object as its
        // listener.
        createCPPFacade();

        CasinoApi.initialize(brand, region, environment, this, ElmeDorApp.getInstance().getApplicationContext());
        CasinoApi.setListener(new CasinoAdapter() {
            @Override
            public void onVisibilityChanged(boolean isVisible, int type) {
                casinoAvailable = isVisible;
            }
        });
        // Starts the overlay state from the current count.
        milestoneVisible = getCurrentMilestoneCounter() > 0;
    }

    public static long getCurrentMilestoneCounter() {
        // Returns 0 when no instance exists yet.
        return instance != null ? instance.getMilestoneCounter() : 0;
    }
    public static CasinoLibManager getInstance() { return instance; }
    private native void requestImage(int id, int width, int height, CLImageRequestCallback callback);

    public native void requestAuthToken(boolean forceLoginScreen);

    private void _configureLobby(int filterIndex) {
        CasinoApi.applyFilter(GameListFilter.fromId(filterIndex), CasinoType.CASINO);
    }

    @Override
    public native void openBonusManager(int accountId, int bonusType);
    @Override
    public native void openPlayingHistoryAudit();

    private void launchCasinoGame() {
        // REORDER_TO_FRONT brings an existing game activity forward, and currentGameId goes in the
        // "game" extra that CasinoGameActivity reads.
        casinoAvailable = false;
        ElmeDorApp.getInstance().startActivity((new Intent(ElmeDorApp.getInstance().getActivityContext(), CasinoGameActivity.class)).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("game", currentGameId));
    }

    private void launchLobby(String lobby) {
        markCasinoShown();
        // A path starting with "vegas" opens VegasLobbyActivity and anything else
        // CasinoLobbyActivity; the path travels as the "path" extra.
        Intent intent = new Intent(ElmeDorApp.getInstance().getActivityContext(), lobby.startsWith("vegas") ? VegasLobbyActivity.class : CasinoLobbyActivity.class);
        intent.putExtra("path", lobby);
        ElmeDorApp.getInstance().startActivity(intent);
    }

    public native void processError(int code);
    public native void markCasinoShown();

    public static native void showCMSMessage();

    @Override
    public void setLoadingVisible(boolean forceLoading) {
        // true opens the freemium screen and false the deposit screen.
        if (forceLoading) {
            ElmeDorApp.getInstance().openFreemium();
        } else {
            ElmeDorApp.getInstance().openDeposit();
        }
    }

    @Override
    public void onLaunchRequest(String url, boolean shouldOpenExternal) {
        // A null url is ignored; otherwise it opens in an external ACTION_VIEW intent with
        // NEW_TASK or in the in-app web page.
        if (url != null) {
            if (shouldOpenExternal) {
                ElmeDorApp.getInstance().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                ElmeDorApp.getInstance().openWebPage(url, "", "", false, 0, false, false);
            }
        }
    }

    @Override
    public void requestImage2(CLImageRequestCallback callback, int id, int width, int height) {
        // Passes the arguments on to the native request in its own order.
        requestImage(id, width, height, callback);
    }

    @Override
    public native boolean canStartGame();

    @Override
    public String getPlayerId() {
        return getUserWebId();
    }

    @Override
    public void onReload() {
        // A reload asks for a fresh token and forces the login screen.
        requestAuthToken(true);
    }

    @Override
    public void setRules(GameRules type) {
        openWebLink(type.getValue());
    }

    @Override
    public native void setPlayMoney(boolean moneyType);
    public native boolean isPlayMoney();
    public String getMilestoneCounterText() { return composeMilestoneHandsCounterText(getMilestoneCounter()); }
    public native long getMilestoneCounter();

    public void clearGameIfCurrent(int gameId) {
        // Clears only a matching id, so a different game selected since then is kept.
        if (currentGameId == gameId) {
            currentGameId = 0;
        }
    }

    public void startSessionChecks() {
        initCasinoSessionReminder();
        checkMilestonesNotifications();
    }

    public native boolean isCasinoShown();
    public boolean isCasinoAvailable() { return casinoAvailable; }
    public boolean hasCurrentGame() { return currentGameId != 0; }

    public void resetCasinoSession() {
        // Pauses CasinoApi and drops both the current game and the activity reference, so
        // milestone updates stop reaching the game screen.
        CasinoApi.pause();
        currentGameId = 0;

        //clean up the game activity reference
        gameActivity = null;
    }

    public void openCasinoOrLobby(String path) {
        // With no current game the requested lobby opens; otherwise the current game is brought
        // back.
        if (!hasCurrentGame()){
            launchLobby(path);
        } else {
            launchCasinoGame();
        }
    }

    public void setGameActivity(CasinoGameActivity activity) {
        gameActivity = activity;
    }

    public void startGame(int gameId) {
        currentGameId = gameId;
        launchCasinoGame();
    }
}
