/*
 * Shows the casino lobby as CasinoApi's web lobby inside content_frame, with a native facade
 * created in initContent, paused and resumed with the activity and destroyed on teardown. onStart
 * registers the listener, opens the lobby and adds a loading movie fragment when no game is
 * playing; onStop returns the container to CasinoApi and removes the listener. The listener starts
 * a game on a table change and, when the lobby type matches, asks for an auth token and removes
 * the loading fragment. onResume either goes back to the current game or runs session checks and
 * refreshes the counter. Subclasses can override getCasinoType, getLobbyPath and getTitleKey.
 */
package com.evtavio.elmedor.casino;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentTransaction;

import com.evtavio.casino.CasinoAdapter;
import com.evtavio.casino.CasinoApi;
import com.evtavio.casino.CasinoType;
import com.evtavio.casino.GameListFilter;
import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.DrawerMenu;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.home.PYRLoadingMovieFragment;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.utils.ResponsibleGamingLogos;

public class CasinoLobbyActivity extends ElmeDorActivity {

    /**
     * Translated once when the class loads, so ElmeDorApp must already exist at that point.
     */
    private static final String[] loadingMessages = { ElmeDorApp.getInstance().translate("TXTMOB_Millions_of_hands_dealt_every__ELL"),
            ElmeDorApp.getInstance().translate("TXTMOB_ExclusiveX_exciting_multi_play_ELL"),
            ElmeDorApp.getInstance().translate("TXTMOB_Available_on_mobileX_tabletX_a_ELL") };

    private ViewGroup contentFrame;
    private CasinoAdapter casinoListener;
    private MilestoneHandsCounterView milestoneCounterView;

    private TextView loggedInTimerView, responsibleGamblingView;
    /**
     * Handle returned by the native facade; it stays 0 until initContent runs.
     */
    private long cppFacadeHandle;

    private native long createCPPFacade();
    private native boolean isTimerVisible();
    private native void resumeCPPFacade(long handle);
    private native void pauseCPPFacade(long handle);
    private native void destroyCPPFacade(long handle);

    @Override
    protected DrawerMenu.DrawerAction getDrawerAction() {
        return DrawerMenu.DrawerAction.ACTION_CASINO_HOME;
    }

    @Override
    protected int getActionBarLogoRes() {
        return R.drawable.logo_lobby_casino;
    }

    @Override
    public void refreshUi() {
        super.refreshUi();
        if (!ElmeDorApp.getInstance().isCasinoVisible()) {
            finish();
        }
    }

    @Override
    protected int getLobbyMenuId() {
        return R.id.casino_lobby;
    }

    @Override
    public boolean isFullscreenMode() {
        return true;
    }

    @Override
    protected boolean showCashierMenu() {
        return ElmeDorApp.getInstance().isCashierEnabled();
    }

    @Override
    public boolean usesLobbySelector() {
        return !DeviceInfoAndroid.getInstance()._isTablet();
    }

    @Override
    protected boolean showRefreshMenu() {
        return true;
    }

    /**
     * Receives already-formatted text; the timer view is shown only for the CZ license when
     * isTimerVisible is true.
     */
    protected void _totalLoggedInTimeUpdated(String formattedTime) {
        loggedInTimerView.setText(formattedTime);
    }

    @Override
    protected void initContent(Bundle bundle) {
        cppFacadeHandle = createCPPFacade();

        setContentView(R.layout.casino_lobby_activity);
        contentFrame = (ViewGroup)findViewById(R.id.content_frame);
        String license = ElmeDorApp.getInstance().getLicense();

        loggedInTimerView = (TextView) findViewById(R.id.logged_in_timer);
        responsibleGamblingView = (TextView) findViewById(R.id.responsiblecz);
        // Only the "CZ" license shows the responsible gambling text, and the timer also needs
        // isTimerVisible; other licenses keep the layout defaults.
        switch (license) {
            case "CZ":
                responsibleGamblingView.setVisibility(View.VISIBLE);
                if (isTimerVisible()) {
                    loggedInTimerView.setVisibility(View.VISIBLE);
                }
                break;
        }
        ResponsibleGamingLogos.showLogos(this, false);

        // Created here but registered only in onStart and removed in onStop.
        casinoListener = new CasinoAdapter() {
            @Override
            public void onTableChanged(int gameId) {
                // A table change in the lobby sets the current game and opens CasinoGameActivity
                // through the manager.
                CasinoLibManager.getInstance().startGame(gameId);
            }

            @Override
            public void onTypeChanged(CasinoType casinoType) {
                // Type changes for other lobby types are ignored. A match sets music from the
                // play-money flag, asks for a token without forcing login and removes the loading
                // movie.
                if (casinoType == getCasinoType()) {
                    CasinoApi.setMusicEnabled(CasinoLibManager.getInstance().isPlayMoney());
                    CasinoLibManager.getInstance().requestAuthToken(false);
                    onContentUpdated();
                    if (getSupportFragmentManager().findFragmentByTag("loading_movie_fragment") != null) {
                        PYRLoadingMovieFragment loadingFragment = (PYRLoadingMovieFragment) getSupportFragmentManager()
                                .findFragmentByTag("loading_movie_fragment");
                        if (loadingFragment != null) {
                            loadingFragment.stopMovie();
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.remove(loadingFragment);
                            ft.commit();
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Skips the native destroy when no facade was ever created.
        if (cppFacadeHandle != 0) {
            destroyCPPFacade(cppFacadeHandle);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        pauseCPPFacade(cppFacadeHandle);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCPPFacade(cppFacadeHandle);

        // When a game is current, openCasinoOrLobby takes the game branch, so resuming the lobby
        // brings the game back.
        if (CasinoLibManager.getInstance().hasCurrentGame()) {
            CasinoLibManager.getInstance().openCasinoOrLobby(getLobbyPath());
        } else {
            CasinoLibManager.getInstance().startSessionChecks();
            updateMilestoneCounter(CasinoLibManager.getCurrentMilestoneCounter());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        CasinoApi.setListener(casinoListener);
        // Any loading fragment left from before is stopped and removed first, so at most one
        // exists under the tag after this method.
        PYRLoadingMovieFragment existingFragment = (PYRLoadingMovieFragment) getSupportFragmentManager()
                .findFragmentByTag("loading_movie_fragment");
        if (existingFragment != null) {
            existingFragment.stopMovie();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(existingFragment);
            ft.commit();
        }
        // Read before setupWebLobby so the loading movie is added only when no game was playing.
        boolean isPlaying = CasinoApi.isPlaying();
        setupWebLobby(false);
        if (!isPlaying) {
            PYRLoadingMovieFragment loadingFragment = PYRLoadingMovieFragment.newInstance(loadingMessages);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.main_frame, loadingFragment, "loading_movie_fragment");
            ft.commit();
        }
        setBackgroundImage(R.drawable.bkg_casino);
        setTitle(ElmeDorApp.getInstance().translate(getTitleKey()));
        milestoneCounterView = (MilestoneHandsCounterView) findViewById(R.id.milestone_hands_counter_text);
        // Assumes CasinoLibManager already exists; getInstance is not null-checked.
        milestoneCounterView.setCounter(CasinoLibManager.getInstance().getMilestoneCounterText());
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CasinoLibManager.showCMSMessage();
            }
        };
        milestoneCounterView.setOnClickListener(listener);
    }

    @Override
    protected void onStop() {
        // When the lobby stops, the container view is handed back to CasinoApi and its listener is
        // removed; onStart adds it again.
        CasinoApi.setContainerView(contentFrame);
        CasinoApi.removeListener(casinoListener);
        super.onStop();
    }

    protected CasinoType getCasinoType() {
        return CasinoType.CASINO;
    }

    @Override
    protected void onDrawerStateChanged() {
        // Hides the video background while the drawer is open and shows it again when the drawer
        // closes.
        VideoView view = (VideoView) findViewById(R.id.video_view);
        if (view != null) {
            if (drawerOpen) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    protected String getLobbyPath() {
        return "casino";
    }

    protected String getTitleKey() {
        return "TXTCLI_Casino";
    }

    void setupWebLobby(boolean refresh) {
        // Live dealer games are filtered out unless the app enables them. The "path" extra is used
        // once and then removed, so later calls open the lobby without it.
        CasinoApi.openLobby(contentFrame, refresh, ElmeDorApp.getInstance().isCasinoLiveGamesEnabled() ? GameListFilter.CLR_SHOW_ALL_GAMES : GameListFilter.CLR_REMOVE_LIVE_DEALER_GAMES, getCasinoType(), getIntent().getStringExtra("path"));
        getIntent().removeExtra("path");
    }

    public void updateMilestoneCounter(long count) {
        // The text comes from the manager's own counter; the count argument only decides between
        // VISIBLE and GONE.
        milestoneCounterView.setCounter(CasinoLibManager.getInstance().getMilestoneCounterText());
        milestoneCounterView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onRefreshRequested() {
        // Reopens the lobby in refresh mode and shows the loading movie again; onTypeChanged
        // removes it when the lobby reports its type.
        setupWebLobby(true);

        PYRLoadingMovieFragment loadingFragment = PYRLoadingMovieFragment.newInstance(loadingMessages);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.main_frame, loadingFragment, "loading_movie_fragment");
        ft.commit();
    }
}
