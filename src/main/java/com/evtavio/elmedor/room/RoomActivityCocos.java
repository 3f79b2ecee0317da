/*
 * Runs the poker table screen: it attaches a cocos GL surface for the native game, mirrors the
 * native list of open table views as tiles in the left panel and as chat displays in the chat
 * container, and lays out the top bar and its overlays (room menu, promo, side game, challenges
 * web page, sports, add-table panel, mini game). Most game logic lives behind the native methods,
 * which take the cppFacade handle or run on the engine thread through CocosEngine.queueRunnable
 * with clientTag, with UI follow-up posted back through runOnUiThread. The lifecycle order
 * matters: initContent wires views and creates the facade, onStart builds the web views, onResume
 * syncs tables and starts the game, and onPause, onStop and onDestroy undo these steps in turn.
 */
package com.evtavio.elmedor.room;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import androidx.core.view.ViewCompat;

import com.elmedor.cocos.CocosEngine;
import com.evtavio.casino.CasinoAdapter;
import com.evtavio.casino.CasinoApi;
import com.evtavio.elmedor.BrandingManager;
import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.PrefManager;
import com.evtavio.elmedor.SettingInfo;
import com.evtavio.elmedor.TableLayoutMetrics;
import com.evtavio.elmedor.UrlResolver;
import com.evtavio.elmedor.WebAppModel;
import com.evtavio.elmedor.casino.CasinoLibManager;
import com.evtavio.elmedor.dialog.DialogScroll;
import com.evtavio.elmedor.dialog.fragment.FastDepositDialog;
import com.evtavio.elmedor.fonts.FontFamilyMatcher;
import com.evtavio.elmedor.home.MiniGameWebContainer;
import com.evtavio.elmedor.lobby.SagAddTableStyle;
import com.evtavio.elmedor.lobby.SpinAndGoItem;
import com.evtavio.elmedor.lobby.SpinAndGoViewProvider;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.sports.BetOfTheDayLibManager;
import com.evtavio.elmedor.utils.ActivityQueue;
import com.evtavio.elmedor.utils.AnalyticsHelperAndroid;
import com.evtavio.elmedor.widget.BetOfTheDayWidgetView;
import com.evtavio.elmedor.widget.NewsView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxEditBoxHelper;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.ResizeLayout;
import org.cocos2dx.lib.Cocos2dxEditBoxHost;

/**
 * The activity itself is the click, checkbox, pager, URL-reply, mini-game-close and activity-queue
 * listener, so onClick receives taps from the bar, the room menu, the tiles and the overlay
 * backgrounds, and tells them apart by view type or id.
 */
public class RoomActivityCocos
    extends ElmeDorActivity
    implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ViewPager.OnPageChangeListener,
    UrlResolver.UrlListener, MiniGameWebContainer.CloseListener, ActivityQueue.ActivityRequest
{
    Button closeButton, menuButton;
    ImageButton navigateButton;
    /**
     * Registered with CasinoApi in onResume and removed in onPause, and only when the casino is
     * visible; its callback, created in initContent, shows casinoBadge.
     */
    CasinoAdapter casinoListener;
    public Button getFastDepositButton() {
        return fastDepositButton;
    }

    Button buyChipsButton, fastDepositButton, tableSportsButton;
    ImageButton addButton, promoButton, tableIceButton;
    FrameLayout sportsView, promoLayout, sideGameView;
    FrameLayout iceView, tableSportsLayout, tableIceLayout, casinoLayout;
    ImageButton casinoIconButton, theDealIconButton;
    Button sportsButton, tableCasinoCrossSellButton;

    View casinoBadge, tableSportsBadge, tableIceBadge;
    Button casinoButton, theDealButton;
    Button fastDepositMenuButton;
    LinearLayout captionLayout, leftPanel, sagList;
    FrameLayout miniGameView;
    TextView titleView2;
    protected ResizeLayout resizeLayout;
    MiniGameWebContainer miniGameContainer;

    LinearLayout sideGameButton;
    FrameLayout sideGameLayout;
    TextView sagText;
    TextView ringGameText, ringGameTitle;
    ImageView zoomLogo;
    SpinAndGoViewProvider sagViewProvider;
    /**
     * Supplies the drawable ids that initContent merges into imageSlots, and is handed to
     * SpinAndGoViewProvider, so both read from one style object.
     */
    SagAddTableStyle sagStrings = new SagAddTableStyle();

    FrameLayout chatContainer, topFrame;
    RoomLayoutCocos roomLayout;
    /**
     * One display per native table view id, child of chatContainer; syncTableViews adds and
     * removes entries to match getViews().
     */
    List<TableDisplayCocos> tableDisplays = new ArrayList<TableDisplayCocos>();
    List<Long> tableViewIds = new ArrayList<Long>();
    /**
     * Tiles in leftPanel, one per native table view, kept in step with tableDisplays by
     * syncTableViews; a tile click reaches onClick and opens its table.
     */
    List<MiniTableViewCocos> miniTableViews = new ArrayList<MiniTableViewCocos>();
    LinearLayout addSagLayout;
    LayoutInflater layoutInflater;
    DialogScroll roomMenu;
    FastDepositDialog roomDialog;
    String similarTableText;
    Button iceButton, tournInfoButton, buyPlayChipsButton, buyInButton, addStackButton;
    /**
     * Filled by layoutForScreen; its icon and tile sizes become the layout params of each tile,
     * and its base unit sets the caption and popup heights.
     */
    TableLayoutMetrics screenMetrics = new TableLayoutMetrics();
    /**
     * Static, so the value is shared by every instance of this activity; it is the index passed to
     * getCurrentSag, setItems and registerSag.
     */
    private static int sagIndex;
    boolean milestoneActive;
    View playGroup, waitingView, searchingView, registerLeft, registerRight;
    Button playButton, registerButton, registerFlashButton;
    TextView waitingText;
    SpinAndGoItem[] spinAndGoItems;
    boolean betOfTheDayPending = false;
    /**
     * Starts true so that checkbox state changes made before syncTableSettings first runs are not
     * sent to native clickItem; syncTableSettings sets it again while it writes states and clears
     * it afterwards.
     */
    boolean suppressCheckEvents = true;
    /**
     * Counts tiles whose hasPendingUi() is true; onPause passes the count to onStatusChanged with
     * the current notification state.
     */
    public int countVisibleMiniTables() {
        int count = 0;
        for (MiniTableViewCocos tbl: miniTableViews)
            if (tbl.hasPendingUi())
                count++;
        return count;
    }

    boolean pageLoaded;
    /**
     * Native handle returned by createCPPFacade in initContent and passed to the native calls that
     * take a pointer; onDestroy frees it only when it is nonzero.
     */
    long cppFacade;
    private Cocos2dxGLSurfaceView glSurfaceView;
    private Cocos2dxEditBoxHelper editBoxHelper;
    /**
     * Tag under which the surface is attached, paused and detached and runnables are queued on the
     * engine, so every engine call from this activity uses the same client.
     */
    private static String clientTag = "PokerClient";
    View registerFlashContainer;
    View registerFlashIcon;
    StarsRewardWidget starsRewardWidget;
    View starsRewardNudge;
    FrameLayout starsRewardOptInLayout;
    LinearLayout starsRewardChestShortcut;
    /**
     * Holds the auto-switch-tables preference saved when the challenges or sports overlay opens,
     * which then writes false; closing restores it and sets the field to null, so null means
     * nothing to restore. Example: preference true, open challenges, saved true and preference
     * false; close, preference true again and field null.
     */
    private Boolean savedAutoSwitch = null;
    /**
     * True while the chest shortcut stands in for the rewards widget; updateCrossGamesButtons
     * reads it to pick which of the two gets the bar slot.
     */
    boolean sagOpen;
    PYRWebView tableWebView;
    PYRWebView sideGameWebView;
    /**
     * Set by the side game page finishing load and reset by loadSideGameUrl and onStop; messages
     * to and from the page are only relayed while it is true.
     */
    boolean sideGameLoaded;
    /**
     * Linear search over the displays by table id; returns null when no display has that id.
     */
    public TableDisplayCocos findTableDisplay(long tableId)
    {
        for (TableDisplayCocos view: tableDisplays)
        {
            if (view.tableId == tableId)
                return view;
        }
        return null;
    }

    /**
     * Compares each display with native getCurrentView(), called once per iteration; null when
     * there are no displays or none matches.
     */
    public TableDisplayCocos getCurrentTableDisplay()
    {
        for (TableDisplayCocos view: tableDisplays)
        {
            if (view.tableId == getCurrentView())
                return view;
        }
        return null;
    }

    /**
     * Exactly the display whose id equals the current view is made VISIBLE and relaid out; the
     * others become INVISIBLE rather than GONE, so they keep their space in the frame.
     */
    public void updateTableVisibility()
    {
        for (TableDisplayCocos view: tableDisplays)
        {
            int viz = View.INVISIBLE;
            if (view.tableId == getCurrentView())
            {
                viz = View.VISIBLE;
                view.applyLayout();
            }
            view.setVisibility(viz);
        }
    }

    @Override
    protected int getMenuResId()
    {
        return R.menu.room;
    }

    @Override
    protected boolean showCashierMenu() {
        return ElmeDorApp.getInstance().isCashierEnabled();
    }

    @Override
    protected void setupActionBar() {}

    @Override
    protected boolean showFreemiumMenu()
    {
        return ElmeDorApp.getInstance().isPlayMoney() && ElmeDorApp.getInstance().isFreemiumEnabled();
    }

    /**
     * The activity queue treats this activity as blocked from launching while the app reports open
     * tables.
     */
    @Override
    public boolean isLaunchBlocked() {
        return ElmeDorApp.getInstance().hasOpenedTables();
    }

    @Override
    public int getPriority() {
        return 0;
    }

    /**
     * Attaches the GL surface, then on the engine thread starts the native game; once that is done
     * the UI thread marks gameStarted and, 500 ms later, runs _onTableOpened to build tiles and
     * open the newest table.
     */
    protected void startGame(ViewGroup surface)
    {
        ElmeDorApp.getInstance().logMessage(4, "POKER GAME resumeGame: ");

        // The returned surface is kept in glSurfaceView because the edit box host below hands it
        // out on request.
        glSurfaceView = CocosEngine.getInstance().attachView(surface, this, clientTag);
        glSurfaceView.requestFocus();
        CocosEngine.getInstance().queueRunnable(new Runnable() {
            @Override
            public void run() {
                startPokerGame();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gameStarted = true;
                        // This Handler is created inside the runOnUiThread block, so it binds to
                        // the main looper and the delayed _onTableOpened runs on the UI thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                _onTableOpened();
                            }
                        }, 500);

                    }
                });
            }
        }, clientTag);
        // The helper is built once per activity instance; its host reads the glSurfaceView field
        // on each call, so a surface attached again on a later resume is still the one it sees.
        if (editBoxHelper == null) {
            editBoxHelper = new Cocos2dxEditBoxHelper(resizeLayout, new Cocos2dxEditBoxHost() {
                @Override
                public Cocos2dxGLSurfaceView getGLSurfaceView() {
                    return glSurfaceView;
                }

                @Override
                public void runOnGLThread(Runnable r) {
                    CocosEngine.getInstance().queueRunnable(r, clientTag);
                }
            });
        }
    }
    /**
     * Guards the native pause and resume-started calls so they only run after startPokerGame
     * finished; cleared when a close finishes and finish() is called.
     */
    private boolean gameStarted;

    StarsRewardPopup starsRewardPopup;
    FrameLayout starsRewardPopupBg;
    /**
     * Tiles are handled before the id switch because they share this listener but have no fixed
     * id; ids not listed fall to default and are ignored.
     */
    @Override
    public void onClick(View v)
    {
        // Tapping the tile of the table already shown does nothing; any other tile closes
        // overlays, sets the tournament-info menu button for the new state and switches tables.
        if (v instanceof MiniTableViewCocos)
        {
            MiniTableViewCocos mtv = (MiniTableViewCocos)v;
            if (mtv.getTableView() == getCurrentView())
                return;
            closeOverlays();
            if (isTournInfoActive())
                tournInfoButton.setVisibility(View.VISIBLE);
            else
                tournInfoButton.setVisibility(View.GONE);

            openTable(mtv.getTableView());
            return;
        }
        switch(v.getId())
        {
            case R.id.buychips:
                ElmeDorApp.getInstance().openFreemium();
                AnalyticsHelperAndroid.reportScreen("/buy-play-money?action=ref=table");
                // Navigation bar clicks report whether the room menu was open at the moment of the
                // tap, so the flag is read before any closeOverlays call hides the menu.
                reportNavBarButtonClick(roomMenu.getVisibility()==View.VISIBLE, AnalyticsHelperAndroid.Labels.BuyChips());
                break;
            // The bar's casino icon opens casino or lobby directly, while casino_btn below is the
            // room menu entry, which also closes overlays and swaps the menu button for the close
            // button.
            case R.id.casino:
                boolean isMenuOpen = (roomMenu.getVisibility()==View.VISIBLE);
                reportNavBarButtonClick(isMenuOpen, AnalyticsHelperAndroid.Labels.BackToCasino());
                reportBackToCasinoCrossGamesButtonClick();
                CasinoLibManager.getInstance().openCasinoOrLobby("casino");
                break;
            case R.id.casino_btn:
                closeOverlays();
                CasinoLibManager.getInstance().openCasinoOrLobby("casino");
                closeButton.setVisibility(View.VISIBLE);
                menuButton.setVisibility(View.GONE);
                reportTableMenuButtonClicked(AnalyticsHelperAndroid.Actions.Casino());
                break;
            case R.id.close:
                closeOverlays();
                // The close button always reports as a menu click, whatever overlay it is closing.
                boolean isMenu = true;
                reportNavBarButtonClick(isMenu, AnalyticsHelperAndroid.Labels.Menu());
                break;
            case R.id.fastdeposit:
                isMenuOpen = (roomMenu.getVisibility()==View.VISIBLE);
                reportNavBarButtonClick(isMenuOpen, AnalyticsHelperAndroid.Labels.FastDeposit());
                closeOverlays();
                sendFastDepositSignal();
                break;
            case R.id.fastdeposit_btn:
                reportTableMenuButtonClicked(AnalyticsHelperAndroid.Actions.FastDeposit());
                closeOverlays();
                sendFastDepositSignal();
                break;

            // Room menu challenges entry toggles: when the challenges view is hidden it closes
            // other overlays and shows it, otherwise closeOverlays hides it along with everything
            // else.
            case R.id.ice_btn:
                reportTableMenuButtonClicked(AnalyticsHelperAndroid.Actions.Challenges());
                if (iceView.getVisibility() != View.VISIBLE)
                {
                    closeOverlays();
                    setIceVisible(true);
                    closeButton.setVisibility(View.VISIBLE);
                    menuButton.setVisibility(View.GONE);
                }
                else
                    closeOverlays();
                break;
            // Three paths: with spin-and-go enabled, a pool table asks native for similar tables
            // and the reply in _addSimilarTableReply then shows the add panel, a non-pool table
            // shows the panel at once; with it disabled native adds a similar table directly.
            case R.id.add:
            {
                closeOverlays();
                animateBetOfTheDayWidget(false);
                if (isSagEnabled())
                    if (isPoolTable())
                        addSimilarTableRequest();
                    else
                        showAddSag();
                else
                    addSimilarTable(cppFacade);
                boolean isMenuShown = (roomMenu.getVisibility() == View.VISIBLE);
                reportNavBarButtonClick(isMenuShown, AnalyticsHelperAndroid.Labels.AddTable());
                break;
            }
            case R.id.tablesports_btn:
                handleSportsClick(true);
                isMenuOpen = roomMenu.getVisibility() == View.VISIBLE;
                reportNavBarButtonClick(isMenuOpen, AnalyticsHelperAndroid.Labels.Sports());
                break;
            case R.id.sports_btn:
                reportTableMenuButtonClicked(AnalyticsHelperAndroid.Actions.Sports());
                handleSportsClick(false);
                break;
            // Promo toggles on its own without closeOverlays when closing, so only promo and the
            // menu/close button pair change.
            case R.id.promo:
                if (promoLayout.getVisibility() != View.VISIBLE)
                {
                    closeOverlays();
                    setPromoVisible(true);
                    closeButton.setVisibility(View.VISIBLE);
                    menuButton.setVisibility(View.GONE);
                }
                else
                {
                    setPromoVisible(false);
                    closeButton.setVisibility(View.GONE);
                    menuButton.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.thedeal:
            {
                ElmeDorApp.getInstance().openTheDeal();
                boolean isMenuShown = (roomMenu.getVisibility() == View.VISIBLE);
                reportNavBarButtonClick(isMenuShown, AnalyticsHelperAndroid.Labels.TheDeal());
                break;
            }

            case R.id.thedeal_btn:
            {
                closeOverlays();
                ElmeDorApp.getInstance().openTheDeal();
                closeButton.setVisibility(View.VISIBLE);
                menuButton.setVisibility(View.GONE);
                break;
            }

            // The drop-down menu is a context menu anchored on navigateButton, the view
            // initContent registered for it when the device has no permanent menu key.
            case R.id.navigate:
            {
                roomLayout.showContextMenuForChild(navigateButton);
                boolean isMenuShown = (roomMenu.getVisibility() == View.VISIBLE);
                reportNavBarButtonClick(isMenuShown, AnalyticsHelperAndroid.Labels.DripMenu());
                break;
            }

            // When the menu opens, each entry's visibility is recomputed so the menu offers the
            // actions that updateCrossGamesButtons left off the bar; for example
            // buyPlayChipsButton shows only for a play-money table whose bar buy-chips button is
            // GONE.
            case R.id.menu:
                isMenuOpen = roomMenu.getVisibility() == View.VISIBLE;
                reportNavBarButtonClick(isMenuOpen, AnalyticsHelperAndroid.Labels.Menu());
                if (roomMenu.getVisibility() != View.VISIBLE)
                {
                    closeOverlays();
                    addStackButton.setVisibility(isNStacksTourn() ? View.VISIBLE : View.GONE);
                    addStackButton.setEnabled(showAddStacks());
                    String buyInTitle = getBuyInTitle();

                    // Monospace fonts get the buy-in title uppercased before it is formatted as
                    // HTML into the button.
                    if (FontFamilyMatcher.isMonospace(buyInButton))
                    {
                        buyInTitle = ElmeDorApp.toUpperNormalized(buyInTitle);
                    }

                    buyPlayChipsButton.setVisibility((isTablePlayMoney() && (buyChipsButton.getVisibility()==View.GONE) && ElmeDorApp.getInstance().isFreemiumEnabled()) ? View.VISIBLE : View.GONE);
                    fastDepositMenuButton.setVisibility((!isTablePlayMoney() && (fastDepositButton.getVisibility()==View.GONE) && isFastDepositAllowed() && ElmeDorApp.getInstance().isCashierEnabled()) ? View.VISIBLE : View.GONE);
                    casinoButton.setVisibility((ElmeDorApp.getInstance().isCasinoVisible() && (casinoLayout.getVisibility() != View.VISIBLE)) ? View.VISIBLE : View.GONE);
                    theDealButton.setVisibility((ElmeDorApp.getInstance().isTheDealEnabled() && (theDealIconButton.getVisibility() != View.VISIBLE)) ? View.VISIBLE : View.GONE);
                    sportsButton.setVisibility((ElmeDorApp.getInstance().isSportsEnabled() && (tableSportsLayout.getVisibility() != View.VISIBLE)) ? View.VISIBLE : View.GONE);
                    buyInButton.setText(ElmeDorApp.formatHtml(buyInTitle));
                    buyInButton.setEnabled(isBuyInActive());
                    buyInButton.setVisibility(isNStacksTourn() ? View.GONE : View.VISIBLE);
                    // Table settings checkboxes are refreshed from native each time the menu
                    // opens, with check events suppressed during the write.
                    syncTableSettings();
                    roomMenu.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                    menuButton.setVisibility(View.GONE);
                    if (isTournInfoActive())
                        tournInfoButton.setVisibility(View.VISIBLE);
                    else
                        tournInfoButton.setVisibility(View.GONE);
                    // Challenges entry is hidden when the feature is off or the full-tilt-vertical
                    // flag is set, and disabled while logged out.
                    boolean noChallengesButtons = !ElmeDorApp.getInstance().showIceFeature() || ElmeDorApp.isFullTiltVertical();
                    iceButton.setVisibility(noChallengesButtons ? View.GONE : View.VISIBLE);
                    iceButton.setEnabled((ElmeDorApp.getInstance().isLoggedIn()));
                }
                else
                    closeOverlays();
                break;

            // Opening the rewards popup closes other overlays first, reports the bar click and
            // hides the nudge until the popup background is tapped.
            case R.id.starsreward_widget_container:
                closeOverlays();
                starsRewardWidget.reportBarClick(true);
                starsRewardPopupBg.setVisibility(View.VISIBLE);
                starsRewardWidget.setNudgeHidden(true);
                reportNavBarButtonClick(roomMenu.getVisibility()==View.VISIBLE, AnalyticsHelperAndroid.Labels.StarsRewards());
                break;

            case R.id.starsreward_start_button:
                reportNavBarButtonClick(roomMenu.getVisibility()==View.VISIBLE, AnalyticsHelperAndroid.Labels.StarsRewards());
                ElmeDorApp.getInstance().starsRewardOptIn(true);
                break;

            // Tapping the dimmed background behind the rewards popup dismisses it and brings the
            // nudge back.
            case R.id.starsRewardPopupBg:
                hideStarsRewardPopup();
                starsRewardWidget.setNudgeHidden(false);
                break;

            case R.id.starsreward_openchest_shortcut:
                reportNavBarButtonClick(roomMenu.getVisibility()==View.VISIBLE, AnalyticsHelperAndroid.Labels.StarsRewards());
                closeOverlays();
                break;

            case R.id.sidegame:
                // Only side game type 103 is reported as an analytics bar click; every type still
                // toggles the view below.
                if (103 == getSideGameType())
                    reportNavBarButtonClick(roomMenu.getVisibility()==View.VISIBLE, AnalyticsHelperAndroid.Labels.SideBets());

                if (sideGameView.getVisibility() != View.VISIBLE)
                {
                    closeOverlays();
                    setSideGameVisible(true);
                    closeButton.setVisibility(View.VISIBLE);
                    menuButton.setVisibility(View.GONE);
                    // sideGameShown stays true after the first opening, which makes
                    // updateSideGameBadge stop showing the type 102 badge for a status below 1.
                    this.sideGameShown = true;
                }
                else
                {
                    setSideGameVisible(false);
                    closeButton.setVisibility(View.GONE);
                    menuButton.setVisibility(View.VISIBLE);
                }
                // Re-running the bar layout lets the side game slot's badge runnable reflect the
                // new view visibility.
                updateCrossGamesButtons();
                break;

            // The side game and sports containers have this listener, so a tap on their background
            // outside the content closes all overlays.
            case R.id.sidegameview:
            case R.id.sportsview:
            {
                closeOverlays();
                break;
            }

            case R.id.responsible_btn:
                // Asks the app to resolve the responsible-gaming key; updateUrl below handles
                // replies whose window id is mc_responsible by opening a web page.
                ElmeDorApp.getInstance().getResolveURL("mc_responsible", "mc_responsible");
                reportTableMenuButtonClicked(AnalyticsHelperAndroid.Actions.ResponsibleGaming());
                break;

            case R.id.gamerules_btn:
                ElmeDorApp.getInstance().getResolveURL("mc_poker_rules", RoomActivityCocos.class.getName());
                reportTableMenuButtonClicked(AnalyticsHelperAndroid.Actions.GameRules());
                break;

            case R.id.account_btn:
                ElmeDorApp.getInstance().showAccountInfoDialog();
                reportTableMenuButtonClicked(AnalyticsHelperAndroid.Actions.StarsAccountStatus());
                break;

            case R.id.tablecasino_crosssell_btn:
            {
                boolean isMenuShown = (roomMenu.getVisibility() == View.VISIBLE);
                reportNavBarButtonClick(isMenuShown, AnalyticsHelperAndroid.Labels.CasinoCrossSell());
                onCrossGamesButtonClick(0);
                break;
            }

            case R.id.tableice_btn:
            {
                reportNavBarButtonClick(roomMenu.getVisibility() == View.VISIBLE, AnalyticsHelperAndroid.Labels.Challenges());
                if (iceView.getVisibility() != View.VISIBLE)
                {
                    closeOverlays();
                    setIceVisible(true);
                    closeButton.setVisibility(View.VISIBLE);
                    menuButton.setVisibility(View.GONE);
                }
                else
                    closeOverlays();
                break;
            }

            case R.id.leave_btn:
                closeOverlays();
                tryCloseCurrent();
                reportTableMenuButtonClicked(AnalyticsHelperAndroid.Actions.Leave());
                break;

            case R.id.buyplaychips_btn:
                ElmeDorApp.getInstance().openFreemium();
                reportTableMenuButtonClicked(AnalyticsHelperAndroid.Actions.BuyPlayChips());
                break;

            // Native returns 1, 2 or 3 to pick the analytics label; any other code reports
            // nothing, but the native buy-in action still runs.
            case R.id.buyin_btn:
            {
                String action = null;
                closeOverlays();
                switch (getBuyInButtonAction()) {
                    case 1:
                        action = AnalyticsHelperAndroid.Actions.AddMoreChips();
                        break;
                    case 2:
                        action = AnalyticsHelperAndroid.Actions.Rebuy();
                        break;
                    case 3:
                        action = AnalyticsHelperAndroid.Actions.AddOn();
                        break;
                }
                if (action != null) {
                    reportTableMenuButtonClicked(action);
                }
                performBuyInAction();
                break;
            }

            case R.id.addstack_btn:
                closeOverlays();
                tournAddStacks();
                reportTableMenuButtonClicked(AnalyticsHelperAndroid.Actions.AddStacks());
                break;

            case R.id.tourninfo_btn:
                // The tournament id and server come from native for the current table; the empty
                // string is passed as the middle argument.
                startTournament(getTournamentServer(), "", getTournamentId());
                reportTableMenuButtonClicked(AnalyticsHelperAndroid.Actions.TournamentInfo());
                break;

            case R.id.register:
            case R.id.registerFlash:
                closeOverlays();
                // The flash register button always registers with the value 200; the plain
                // register button passes sagIndex.
                ElmeDorApp.getInstance().registerSag(v.getId() == R.id.registerFlash ? 200 : sagIndex);
                break;

            default:
                return;
        }
    }

    /**
     * Resets the loaded and shown flags before loading, so the badge and message relay wait for
     * the new page; nothing loads when the URL is empty, the web view was destroyed in onStop, or
     * it has not yet been attached in onResume.
     */
    private void loadSideGameUrl()
    {
        sideGameLoaded = false;
        sideGameShown = false;
        final String url = getSideGameURL();
        if (null != sideGameWebView && url.length() > 0 && null != sideGameWebView.getParent()) {
            sideGameWebView.loadUrl(url);
        }
    }

    /**
     * From the table bar the click goes to native cross-games index 1 and is reported; from the
     * room menu sports opens directly without notifying the listener; when sports is already
     * visible either source closes overlays.
     */
    private void handleSportsClick(boolean fromTable)
    {
        if (sportsView.getVisibility() != View.VISIBLE) {
            if (fromTable) {
                onCrossGamesButtonClick(1);
                reportSportCrossGamesButtonClick();
            }
            else
                openSports(false);
        } else {
            closeOverlays();
        }
    }

    /**
     * Closes other overlays first so setSportsVisible saves the auto-switch preference only after
     * any previous overlay restored it, then clears the sports badge.
     */
    private void openSports(boolean notifyListener)
    {
        closeOverlays();
        setSportsVisible(true, notifyListener);
        closeButton.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.GONE);
        tableSportsBadge.setVisibility(View.GONE);
    }

    /**
     * Pauses the engine before the native facade and the views, closes overlays while views still
     * exist, and sets skipLayout so layout passes while paused do not resize the widget;
     * keep-screen-on is dropped last.
     */
    @Override
    protected void onPause()
    {
        pauseGame(isFinishing());
        ElmeDorApp.getInstance().unsubscribeCatalogImage("android-add-sag-logo");
        sagViewProvider.clearShown();
        pauseCPPFacade(cppFacade);
        onStatusChanged(ElmeDorApp.getInstance().getTableNotificationState(), countVisibleMiniTables());
        for(MiniTableViewCocos view: miniTableViews)
            view.pause();
        for(TableDisplayCocos view: tableDisplays)
            view.onPause();
        if (null != starsRewardPopup) {
            starsRewardPopup.pause();
        }
        if (null != starsRewardWidget) {
            starsRewardWidget.pause();
        }
        // Sports content is detached from the view group only when it was showing, since that is
        // when it was attached.
        if (ElmeDorApp.getInstance().isSportsEnabled()) {
            if (View.VISIBLE == sportsView.getVisibility()) {
                BetOfTheDayLibManager.getInstance().setFocusWanted(false);
                BetOfTheDayLibManager.getInstance().removeFromGroup(sportsView);
            }
        }
        if (ElmeDorApp.getInstance().isCasinoVisible()) {
            CasinoApi.removeListener(casinoListener);
        }
        hideStarsRewardPopup();
        skipLayout = true;
        closeOverlays();
        super.onPause();
        resizeLayout.setKeepScreenOn(false);
    }

    /**
     * Returns the native table view ids in display order; syncTableViews builds tiles and displays
     * from this array.
     */
    protected native long[] getViews();

    private native String getAddGameTitle();

    private native String getRingGameFilterDesc();

    private native SettingInfo[] getTableRoot();

    private native boolean isZoomTable();
    private native boolean isPoolTable();
    private native void tryCloseCurrent();

    private native void onPokerGameStarted();

    private native void startPokerGame();
    private native void pausePokerGame();
    private native void closePokerGame();

    protected native void pauseCPPFacade(long ptr);

    private native void sendFastDepositSignal();

    private native boolean isCasinoCrossSellButtonVisible();

    private native boolean isSportsButtonVisible();

    private native boolean isFastDepositAllowed();

    private native int getCasinoButtonType();

    private native String getCrossGameButtonName(int cgNum);

    private native boolean isVppNoGainTable();

    private native void onCrossGamesButtonClick(int cgNum);

    private native boolean showAddStacks();

    private native void tournAddStacks();

    private native String formatOrdinal(int place);

    protected native void resumeCPPFacade(long ptr);

    protected native boolean shouldBeClosed();

    private native int getTournamentId();
    private native String getTournamentServer();

    private native void setTheme(int themeNumber, int screenDensity, String AppID, String AffID);

    private native void reportTableMenuButtonClicked(String buttonName);

    public native boolean isSagEnabled();

    private native void reportCrossSellSportsScreenVisibility();

    public native static boolean allowBotDWidgetShow();

    boolean sideGameShown = false;

    /**
     * Returns true once the native side has reported, and the caller latches that into
     * crossSellReported so later calls pass it back in.
     */
    private native boolean reportCrossSellTableScreenVisibility(boolean reported,
                                                                boolean screenShown,
                                                                boolean sportsButtonShown,
                                                                boolean cCSellShown,
                                                                boolean sportsShown,
                                                                boolean casinoTableShown);

    private native void reportBackToCasinoCrossGamesButtonClick();
    private native void reportSportCrossGamesButtonClick();
    private native void reportNavBarButtonClick(boolean isMenu, String ButtonId);

    public native static long maxBotDWidgetLoadingTimeOutPeriodMillis();

    BetOfTheDayWidgetView betOfTheDayWidget;

    /**
     * Listener for the bet-of-the-day widget above the table: closing slides it out, and a show
     * request slides it in only when allowed and the sports view is not on screen.
     */
    private PYRWebView.WebViewListener tableWebListener = new PYRWebView.WebViewListener() {
        @Override
        public void onClose() {
            animateBetOfTheDayWidget(false);
        }

        @Override
        public void onShowChanged(boolean showWidget) {
            animateBetOfTheDayWidget(showWidget && RoomActivity.allowBotDWidgetShow() &&
                  (View.VISIBLE != sportsView.getVisibility()));
        }
    };

    /**
     * Installed on BetOfTheDayLibManager by setBetOfTheDayVisible(true); it drives the sliding
     * sports panel, and a close request also releases the library after the slide-out ends.
     */
    private PYRWebView.WebViewListener sideGameListener = new PYRWebView.WebViewListener() {
        @Override
        public void onClose() {
            // Hide the layout and release the Bet Of The Day view afterwards
            animateSportsView(false, true);
        }

        @Override
        public void onShowChanged(boolean showWidget) { animateSportsView(showWidget, false);}
    };

    /**
     * Attached to captionLayout's tree observer; every layout pass resizes the widget unless
     * skipLayout is set, which holds from initContent until onResume and again after onPause.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (!skipLayout)
                resizeBetOfTheDayWidget();
        }
    };

    protected void _bringToFront() {
        refreshTableState();
    }

    /**
     * Lays out the top bar: measures each candidate widget, computes the width left beside the
     * fixed buttons, builds one slot per enabled feature, sorts slots by priority, shows those
     * that fit, then spends leftover width on full text labels and reports cross-sell visibility
     * to native.
     */
    public void updateCrossGamesButtons()
    {
        addButton.setVisibility(isAddable() ? View.VISIBLE : View.GONE);
        int captionWidth = captionLayout.getWidth();
        int menuWidth = measureViewWidth(menuButton);
        int closeWidth = measureViewWidth(closeButton);
        int leftWidth = measureViewWidth(leftPanel);
        int addWidth = measureViewWidth(addButton);
        int casinoLayoutWidth = measureViewWidth(casinoLayout);
        int theDealButtonWidth = measureViewWidth(theDealIconButton);
        int sidegameWidth = measureViewWidth(sideGameLayout);

        // Cross-sell buttons are measured twice, once with their label and once with min ems 0 and
        // no text, giving a full and an icon-only width; the text stays cleared and is only put
        // back by the label pass below.
        int sportsCaptionWidth = 0, sportsCaptionWidthShort = 0;
        if (ElmeDorApp.getInstance().isSportsEnabled() && isSportsButtonVisible())
        {
            tableSportsButton.setCompoundDrawablePadding(2);
            ElmeDorApp.getInstance().setFormattedText(tableSportsButton, getCrossGameButtonName(1), true, true);
            sportsCaptionWidth = measureViewWidth(tableSportsLayout);
            tableSportsButton.setMinEms(0);
            tableSportsButton.setText("");
            sportsCaptionWidthShort = measureViewWidth(tableSportsLayout);
        }

        int casinoCaptionWidth = 0, casinoCaptionWidthShort = 0;
        int casinoButtonType;
        // getCasinoButtonType is stored inside the condition; 0 means no casino button, and a type
        // not in the switch leaves iconId 0, which clears the left drawable.
        if (ElmeDorApp.getInstance().isCasinoVisible() && (0 != (casinoButtonType = getCasinoButtonType())))
        {
            int iconId = 0;
            switch (casinoButtonType)
            {
                case 1:
                    iconId = R.drawable.tabicon_cross_sale_blackjack;
                    break;
                case 2:
                    iconId = R.drawable.tabicon_cross_sale_roulette;
                    break;
                case 3:
                    iconId = R.drawable.tabicon_cross_sale_slots;
                    break;
                case 5:
                    iconId = R.drawable.tabicon_cross_sale_millionaires_island;
                    break;

            }
            tableCasinoCrossSellButton.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
            ElmeDorApp.getInstance().setFormattedText(tableCasinoCrossSellButton, getCrossGameButtonName(0), true, true);
            tableCasinoCrossSellButton.setCompoundDrawablePadding(2);
            casinoCaptionWidth = measureViewWidth(tableCasinoCrossSellButton);

            tableCasinoCrossSellButton.setMinEms(0);
            tableCasinoCrossSellButton.setText("");
            casinoCaptionWidthShort = measureViewWidth(tableCasinoCrossSellButton);

        }
        int buychipCaptionWidth = measureViewWidth(buyChipsButton);
        measureViewWidth(fastDepositButton);
        // The fast deposit width is measured with the dialog button state forced to 1 and the
        // previous state restored, so the slot width does not depend on the state current at call
        // time.
        int oldState = FastDepositDialog.getState();
        FastDepositDialog.setButtonState(1);
        int fastDepositCaptionWidth = measureViewWidth(fastDepositButton);
        FastDepositDialog.setButtonState(oldState);
        int iceCaptionWidth = measureViewWidth(tableIceLayout);
        int newStarsRewardWidgetWidth = measureViewWidth(starsRewardWidget);
        int newStarsRewardWidgetSelfselectWidth = measureViewWidth(starsRewardOptInLayout);
        measureViewWidth(starsRewardChestShortcut);
        int navigateButtonWidth = measureViewWidth(navigateButton);

        // Width left for slots after the menu or close button, the left panel, and the add and
        // navigate buttons when visible. Example: caption 1000, menu 80 visible, left panel 200,
        // add 60 visible, navigate gone, gives 1000 - 80 - 200 - 60 = 660.
        int availWidth = captionWidth - (menuButton.getVisibility()==View.VISIBLE ? menuWidth : closeWidth) - leftWidth
                    - ((addButton.getVisibility()==View.VISIBLE) ? addWidth : 0)
                    - ((navigateButton.getVisibility()==View.VISIBLE) ? navigateButtonWidth : 0);
        ArrayList<LayoutSlot> slots = new ArrayList<LayoutSlot>(30);

        // _resizeableWidget
        starsRewardOptInLayout.setVisibility(View.GONE);
        // Each feature block first hides its view, so a widget stays GONE unless its slot is added
        // and the fit loop shows it.
        starsRewardWidget.setVisibility(View.GONE);
        starsRewardChestShortcut.setVisibility(View.GONE);
        if (shouldShowStarsReward()) {
            View widgetToShow;
            int fixedWidth;

            // Opted-in users get the widget, or the chest shortcut while sagOpen is true, both
            // sized from the widget measurement; others get the opt-in layout with its own width.
            if (ElmeDorApp.getInstance().isStarsRewardOptedIn()) {
                if (this.sagOpen) {
                    widgetToShow = starsRewardChestShortcut;
                    fixedWidth = newStarsRewardWidgetWidth;
                }
                else {
                    widgetToShow = starsRewardWidget;
                    fixedWidth = newStarsRewardWidgetWidth;
                }
            } else {
                widgetToShow = starsRewardOptInLayout;
                fixedWidth = newStarsRewardWidgetSelfselectWidth;
            }
            slots.add(new LayoutSlot(widgetToShow, 40, fixedWidth, null, null, 0, null, null));
        }

        // _sideGame
        sideGameLayout.setVisibility(View.GONE);
        // The side game slot exists only while the current table has a side game URL, and its
        // runnable refreshes the badge each time the slot is shown.
        if (getSideGameURL().length() > 0)
            slots.add(new LayoutSlot(sideGameLayout, 22, sidegameWidth, null, null, 0, new Runnable() {
                                 @Override
                                 public void run()
                                 {
                                     updateSideGameBadge();
                                 }
                             }, null));

        // _casino
        casinoLayout.setVisibility(View.GONE);
        // The casino slot needs a current casino game; the casino cross-sell slot below needs the
        // opposite, so at most one of the two is added.
        if (ElmeDorApp.getInstance().isCasinoVisible() && CasinoLibManager.getInstance().hasCurrentGame())
            slots.add(new LayoutSlot(casinoLayout, 25, casinoLayoutWidth, null, null, 0, new Runnable() {
                          @Override
                          public void run()
                          {
                              casinoBadge.setVisibility(CasinoLibManager.getInstance().isCasinoAvailable() ? View.VISIBLE : View.GONE);
                          }
                      }, null));

        // thedeal
        theDealIconButton.setVisibility(View.GONE);
        if (ElmeDorApp.getInstance().isTheDealEnabled())
            slots.add(new LayoutSlot(theDealIconButton, 80, theDealButtonWidth, null, null, 0, null, null));

        // promo
        promoButton.setVisibility(View.GONE);

        // _tableCasinoCrossSell
        tableCasinoCrossSellButton.setVisibility(View.GONE);
        // Cross-sell slot with label text, so it can appear icon-only at its short width and later
        // gain its label if width is left.
        if (ElmeDorApp.getInstance().isCasinoVisible() && isCasinoCrossSellButtonVisible() && getCasinoButtonType() != 0 && !CasinoLibManager.getInstance().hasCurrentGame())
            slots.add(new LayoutSlot(tableCasinoCrossSellButton,
                                     120,
                                     casinoCaptionWidth,
                                     tableCasinoCrossSellButton,
                                     getCrossGameButtonName(0),
                                     casinoCaptionWidthShort, null,
                                     "casinocrosssell"));

        // _tableSportsCrosssell
        tableSportsLayout.setVisibility(View.GONE);
        if (ElmeDorApp.getInstance().isSportsEnabled() && isSportsButtonVisible())
            slots.add(new LayoutSlot(tableSportsLayout,
                                     150,
                                     sportsCaptionWidth,
                                     tableSportsButton,
                                     getCrossGameButtonName(1),
                                     sportsCaptionWidthShort,
                                     null,
                                     "sports"));

        // _buyChips
        buyChipsButton.setVisibility(View.GONE);
        // Buy-chips applies to play-money tables and fast deposit below to real-money ones, so the
        // two never share the bar.
        if (isTablePlayMoney() && ElmeDorApp.getInstance().isFreemiumEnabled())
            slots.add(new LayoutSlot(buyChipsButton, 100, buychipCaptionWidth, null, null, 0, null, null));

        // fastdeposit
        fastDepositButton.setVisibility(View.GONE);
        if (!isTablePlayMoney() && isFastDepositAllowed() && ElmeDorApp.getInstance().isCashierEnabled())
        {
            // When this trigger flag is set, the fast deposit button shows the translated cashier
            // text in upper case.
            if (ElmeDorApp.getInstance().isShowWC2TriggerOnTable())
                fastDepositButton.setText(ElmeDorApp.getInstance().translate("TXTCLI_Cashier").toUpperCase());
            slots.add(new LayoutSlot(fastDepositButton, 110, fastDepositCaptionWidth, null, null, 0, null, null));
        }

        // _ChallengesButton
        tableIceLayout.setVisibility(View.GONE);
        if (ElmeDorApp.getInstance().showIceFeature() && ElmeDorApp.getInstance().isLoggedIn())
            slots.add(new LayoutSlot(tableIceLayout, 90, iceCaptionWidth, null, null, 0, new Runnable() {
               @Override
               public void run()
               {
                   tableIceBadge.setVisibility(ElmeDorApp.getInstance().iceNudgeCount() > 0 ? View.VISIBLE : View.GONE);
               }
           }, null));

        // Ascending sortOrder gives this claim order on width: side game 22, casino 25, rewards
        // 40, the deal 80, challenges 90, buy chips 100, fast deposit 110, casino cross-sell 120,
        // sports 150.
        Collections.sort(slots);

        // Greedy fit: a slot with a short width takes it when it fits, otherwise a slot takes its
        // full width when that fits, else it stays GONE. Example: 300 free, side game 100 leaves
        // 200, cross-sell short 60 leaves 140, sports short 70 leaves 70.
        int totalWidth = availWidth;
        for (LayoutSlot slot : slots) {
            if ((0 != slot.minWidth) && totalWidth >= slot.minWidth) {
                if (null != slot.slotView) {
                    slot.slotView.setVisibility(View.VISIBLE);
                }
                if (null != slot.onShow) {
                    slot.onShow.run();
                }
                totalWidth -= slot.minWidth;
            }
            else if (totalWidth >= slot.width) {
                if (null != slot.slotView) {
                    slot.slotView.setVisibility(View.VISIBLE);
                }
                if (null != slot.onShow) {
                    slot.onShow.run();
                }
                totalWidth -= slot.width;
            }
        }

        boolean showSports = false, showCasino = false;
        // Second pass with the leftover: a visible slot with label text gets its label back when
        // the leftover covers its full minus short width. Example: 100 left, cross-sell full 150
        // short 60 needs 90, so the label is set and 10 remains.
        if (totalWidth > 0) {
            for (LayoutSlot slot : slots) {
                if (null != slot.buttonText && !slot.buttonText.isEmpty() &&
                    null != slot.slotView && View.VISIBLE == slot.slotView.getVisibility() &&
                    slot.minWidth + totalWidth >= slot.width) {
                    ElmeDorApp.getInstance().setFormattedText(slot.textTarget, slot.buttonText, true, true);
                    totalWidth -= (slot.width - slot.minWidth);
                    if (null != slot.analyticsLabel) {
                        if (slot.analyticsLabel.equals("casinocrosssell")) {
                            showCasino = true;
                        } else if (slot.analyticsLabel.equals("sports")) {
                            showSports = true;
                        }
                    }
                }
            }
        }
        slots.clear();

        // The three visibility flags come from the views after layout, and the two show flags say
        // whether a cross-sell label was expanded.
        if (reportCrossSellTableScreenVisibility(crossSellReported,
                isVisible(tableCasinoCrossSellButton),
                isVisible(tableSportsButton),
                showCasino,
                showSports,
                isVisible(casinoLayout)
        )) {
            crossSellReported = true;
        }
    }
    private boolean crossSellReported = false;

    private native void addSimilarTable(long ptr);
    private native void addSimilarTableRequest();

    private native void clickItem(long ptr, int id, String action, boolean parameter);

    /**
     * Each checkbox is found by the string form of its setting tag, the same tag initContent gave
     * the row; events stay suppressed during the writes so setChecked is not echoed to native.
     */
    private void syncTableSettings()
    {
        SettingInfo[] tags = getTableRoot();
        suppressCheckEvents = true;
        for(SettingInfo si: tags)
        {
            CheckBox cb  =  (CheckBox)(roomLayout.findViewWithTag("" + si.tag));
            cb.setChecked(si.checked);
            cb.setEnabled(si.enabled);
        }
        suppressCheckEvents = false;
    }

    private native int getBuyInButtonAction();
    private native boolean isBuyInActive();
    private native String getBuyInTitle();
    private native boolean isNStacksTourn();
    private native boolean isTournInfoActive();
    private native boolean isPlayMoney();
    private native boolean isTablePlayMoney();

    /**
     * Ignored when no room dialog is open, since the field is only set by showRoomDialog.
     */
    public void updateRoomDialog(String url)
    {
        if (null != roomDialog)
            roomDialog.loadUrl(url);
    }

    /**
     * Dialog 7 is the one closeOverlays and refreshTableState dismiss, after which they reset this
     * field to null.
     */
    public void showRoomDialog()
    {
        roomDialog = (FastDepositDialog) showSimpleDialog(7);
    }

    private native boolean isTableSynchr();

    private native long getCurrentTable();
    private native long getCurrentView();

    /**
     * The side game getters below read from the current table display and fall back to an empty
     * string or -1 when there is no current table.
     */
    private String getSideGameName()
    {
        TableDisplayCocos table = getCurrentTableDisplay();
        if (null != table)
            return table.getSideGameName();
        return "";
    }

    private int getSideGameStatus()
    {
        TableDisplayCocos table = getCurrentTableDisplay();
        if (null != table)
            return table.getSideGameStatus();
        return -1;
    }

    private int getSideGameSuit()
    {
        TableDisplayCocos table = getCurrentTableDisplay();
        if (null != table)
            return table.getSideGameSuit();
        return -1;
    }

    private String getSideGameText()
    {
        TableDisplayCocos table = getCurrentTableDisplay();
        if (null != table)
            return table.getSideGameText();
        return "";
    }

    private int getSideGameType()
    {
        TableDisplayCocos table = getCurrentTableDisplay();
        if (null != table)
            return table.getSideGameType();
        return -1;
    }

    private String getSideGameURL()
    {
        TableDisplayCocos table = getCurrentTableDisplay();
        if (null!=table)
            return table.getSideGameURL();
        return "";
    }

    /**
     * Dropped when there is no current table display.
     */
    private void postSideGameMessage(long ft, String json)
    {
        TableDisplayCocos table = getCurrentTableDisplay();
        if (null != table) {
            table.sendSideGameMessage(ft, json);
        }
    }

    /**
     * Goes through onClick so opening from outside follows the same toggle, analytics and button
     * swap as a bar tap.
     */
    public void openSideGame()
    {
        if (getSideGameURL().length() > 0)
            onClick(sideGameButton);
    }

    /**
     * Updates the challenges badge only while the bar button is visible and enabled, matching the
     * rule its slot runnable applies.
     */
    protected void _handleIceChange()
    {
        if ((null != tableIceLayout) && ElmeDorApp.getInstance().showIceFeature() && View.VISIBLE == tableIceLayout.getVisibility() && tableIceButton.isEnabled()) {
            tableIceBadge.setVisibility(ElmeDorApp.getInstance().iceNudgeCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private native void performBuyInAction();

    private native boolean isAddable();

    private native void registerPromoView(long ptr, boolean visible);

    private native void requestClose();

    /**
     * The global layout listener added here is removed in onDestroy.
     */
    private void initBetOfTheDayWidget () {
        betOfTheDayWidget = (BetOfTheDayWidgetView) findViewById(R.id.bet_of_the_day_widget_view);
        betOfTheDayWidget.setListener(tableWebListener);
        captionLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Configures the challenges web view: software layering, load analytics, a progress dialog,
     * back-key history, and routing of links and JavaScript messages into the app.
     */
    private void initTableWebViews() {
        tableWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        tableWebView.setWebViewClient(new LoadingWebViewClient ("Ice Web View") {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                ElmeDorApp.getInstance().WebLoadAnalyserreportEvent("website_loading_error");
            }

            // Every link is handled here and true is returned: links starting with elmedor go to
            // handleUri on a later post, links starting with external- lose that 9-character
            // prefix and open outside the app, the rest reload in this view after cleanupURL.
            // Example: external-abc opens abc.
            @Override
            @SuppressLint("DefaultLocale")
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                String urlLower = url.toLowerCase();
                if (urlLower.startsWith("elmedor")) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            ElmeDorApp.getInstance().handleUri(Uri.parse(url));
                        }
                    });
                } else if (urlLower.startsWith("external-")) {
                    ElmeDorApp.getInstance().openURLExternal(url.substring(9));
                } else {
                    view.loadUrl(ElmeDorApp.getInstance().cleanupURL(url));
                }
                return true;
            }
        });

        // Simple dialog 1 stays up while progress is below 100 and is dismissed at 100; progress 0
        // also logs the start of a load.
        tableWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    dismissSimpleDialog(1);
                    ElmeDorApp.getInstance().WebLoadAnalyserreportEvent("view_finish_loading");
                }
                else
                {
                    if (progress == 0) {
                        ElmeDorApp.getInstance().WebLoadAnalyserreportEvent("view_start_loading");
                    }
                    showSimpleDialog(1);
                }
            }
        });

        // The back key is consumed for both key-down and key-up whenever there is history, but
        // goBack runs only on ACTION_UP, so one press steps back once.
        tableWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && tableWebView.canGoBack()) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        tableWebView.goBack();
                    }
                    return true;
                }
                return false;
            }
        });

        tableWebView.setBackgroundResource(android.R.color.transparent);
        // Each JavaScript message path is prefixed with the app schema and handled as an internal
        // URI.
        tableWebView.setListener(new PYRWebView.WebViewListener() {

            @Override
            public void onMessage(PYRWebView.JsMessage message) {
                ElmeDorApp.getInstance().handleUriInternal(Uri.parse(ElmeDorApp.getInstance().getAppSchemaPrefix() + message.getPath()), false);
            }
        });
    }

    private void initSideGameWebView() {
        sideGameWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        sideGameWebView.setHorizontalScrollBarEnabled(false);
        sideGameWebView.setVerticalScrollBarEnabled(false);
        sideGameWebView.setBackgroundColor(Color.WHITE);

        // Page messages go to native with the web view's browser handle, and only once
        // sideGameLoaded is true.
        sideGameWebView.setListener(new PYRWebView.WebViewListener() {
            @Override
            public void onMessage(PYRWebView.JsMessage message) {
                if (sideGameLoaded)
                    postSideGameMessage(sideGameWebView.getBrowserInter(), message.getPath());
            }
        });

        sideGameWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                ElmeDorApp.getInstance().logMessage(Log.INFO, "Sidegame console: " + consoleMessage.message());
                return false;
            }
        });
    }

    /**
     * The frame switch runs on the engine thread; the UI refresh is posted back, and the native
     * started notice is sent only while this activity is the app's current one.
     */
    private void openTable(final long tableView) {
        CocosEngine.getInstance().queueRunnable(new Runnable() {
            @Override
            public void run() {
                setCurrentFrame(tableView);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshTableState();
                    }
                });
                if (ElmeDorApp.getInstance().getCurrentActivity() instanceof RoomActivityCocos) {
                    onPokerGameStarted();
                }
            }
        }, clientTag);
    }

    /**
     * Opening is skipped while a mini game covers the table; otherwise it acts like tapping the
     * matching tile, and an unknown id does nothing.
     */
    public void openTableIfAvailable(boolean isReachable, long tableId) {
        if (isReachable && (null == miniGameContainer)) {
            for (MiniTableViewCocos view : miniTableViews) {
                if (view.getTableView() == tableId) {
                    onClick(view);
                    break;
                }
            }
        }
    }

    /**
     * With the add button showing, the widget spans from the add button's right edge to the
     * display edge. Example: display 1080 wide, add button at x 700 and 80 wide, gives 300. With
     * one tile it measures from the left panel instead; otherwise width and height become 0.
     */
    private void resizeBetOfTheDayWidget() {
        int width = 0, height = 0;

        if (View.VISIBLE == addButton.getVisibility()) {
            int[] location = new int[2];
            addButton.getLocationOnScreen(location);
            width = getDisplaySize().x - location[0] - addButton.getMeasuredWidth();

            height = captionLayout.getMeasuredHeight();
        } else if (1 == miniTableViews.size()) {
            int[] location = new int[2];
            leftPanel.getLocationOnScreen(location);
            width = getDisplaySize().x - location[0] - leftPanel.getMeasuredWidth();

            height = captionLayout.getMeasuredHeight();
        }
        betOfTheDayWidget.getLayoutParams().width = width;
        betOfTheDayWidget.getLayoutParams().height = height;
    }

    /**
     * Showing first places the widget one display width to the right, then slides it to 0 over
     * 1500 ms; hiding slides it out and only then sets GONE and clears its web view.
     */
    private void animateBetOfTheDayWidget(final boolean show) {
        if (show) {
            betOfTheDayWidget.setTranslationX(getDisplaySize().x);
            betOfTheDayWidget.setVisibility(View.VISIBLE);
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(betOfTheDayWidget, "translationX",
                show ? 0.0f : getDisplaySize().x);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(1500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    betOfTheDayWidget.setVisibility(View.GONE);
                    betOfTheDayWidget.clearWebView();
                }
            }
        });
        animator.start();
    }

    /**
     * Slides the sports panel down from above by its measured height over 500 ms; a hide finishes
     * by detaching the content and closing the room menu, and release also frees the library once
     * the slide ends.
     */
    private void animateSportsView(final boolean show, final boolean release) {
        int height = sportsView.getMeasuredHeight();
        if (show && View.VISIBLE != sportsView.getVisibility()) {
            sportsView.setTranslationY(-height);
            sportsView.setVisibility(View.VISIBLE);
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(sportsView, "translationY",
                show ? 0.0f : -height);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    sportsView.setVisibility(View.GONE);
                    BetOfTheDayLibManager.getInstance().removeFromGroup(sportsView);
                    hideRoomMenu();
                }
                if (release) {
                    BetOfTheDayLibManager.getInstance().release();
                }
            }
        });
        animator.start();
    }

    /**
     * Shows the Bet Of The Day (Sports) content in the sports view
     */
    private void showBetOfTheDay(boolean isShown) {
        BetOfTheDayLibManager.getInstance().attachToGroup(sportsView, "", betOfTheDayPending, isShown);
        BetOfTheDayLibManager.getInstance().setFocusWanted(true);
        // The pending flag is passed once and cleared, so only the first attach after a badge or
        // request sees it.
        betOfTheDayPending = false;
    }

    /**
     * Showing animates in when a listener is to be notified and appears at once otherwise, and
     * saves then disables table auto-switching. Hiding in compact mode slides out and detaches
     * when the slide ends; otherwise it hides and detaches at once.
     */
    private void setSportsVisible(boolean visible, boolean notifyListener)
    {
        if (visible)
        {
            showBetOfTheDay(notifyListener);
            if (notifyListener)
                animateSportsView(visible, false);
            else
                sportsView.setVisibility(View.VISIBLE);
            savedAutoSwitch = PrefManager.getInstance().loadAutoSwitchTables();
            PrefManager.getInstance().saveAutoSwitchTables(false);
        }
        else
        {
            if (BetOfTheDayLibManager.getInstance().isCompact()) {
                if (View.VISIBLE == sportsView.getVisibility()) {
                    animateSportsView(visible, false);
                }
            }
            else {
                sportsView.setVisibility(View.GONE);
                BetOfTheDayLibManager.getInstance().removeFromGroup(sportsView);
            }
            if (savedAutoSwitch != null)
            {
                PrefManager.getInstance().saveAutoSwitchTables(savedAutoSwitch);
                savedAutoSwitch = null;
            }
            BetOfTheDayLibManager.getInstance().setFocusWanted(false);
            ElmeDorApp.getInstance().WebLoadAnalyserStopSession();
        }
        if (visible)
            reportCrossSellSportsScreenVisibility();
    }

    /**
     * Sets or clears the sliding-panel listener, marks content pending, then opens sports if
     * hidden or re-attaches it in place.
     */
    public void setBetOfTheDayVisible(boolean visible) {
        BetOfTheDayLibManager.getInstance().setListener(visible ? sideGameListener : null);
        betOfTheDayPending = true;
        if (View.VISIBLE != sportsView.getVisibility()) {
            openSports(visible);
        }
        else {
            showBetOfTheDay(visible);
        }
    }

    private native void tryClose(long table);

    /**
     * After a close the first remaining tile becomes current and its table is opened.
     */
    protected void _onTableClosed()
    {
        syncTableViews();
        if (miniTableViews.size() > 0) {
            miniTableViews.get(0).setTableCurrent(true);
            openTable(miniTableViews.get(0).getTableView());
        }
        refreshMiniTables();
    }

    /**
     * Items are stored before updateSagButtons runs, because that method reads spinAndGoItems to
     * decide whether registration is possible.
     */
    protected void _spinAndGoItemsUpdated(SpinAndGoItem[] items)
    {
        sagViewProvider.setItems(items, isPlayMoney(), sagIndex);
        spinAndGoItems = items;
        updateSagButtons();
    }

    public void _updateCrossGamesButtons()
    {
        updateCrossGamesButtons();
    }

    protected void _handleRewardsModeChanged()
    {
        updateCrossGamesButtons();
        updateOptInNudge();
        hideStarsRewardPopup();
    }

    /**
     * Re-lays the bar only when the rewards widget's visibility disagrees with state: GONE (and no
     * chest shortcut) while it should show, or VISIBLE while the user is not opted in or it should
     * not show.
     */
    protected void _handleStarsRewardsProgress()
    {
        if (((starsRewardWidget.getVisibility() == View.GONE) && (starsRewardChestShortcut.getVisibility() != View.VISIBLE) && ElmeDorApp.getInstance().isStarsRewardOptedIn() && shouldShowStarsReward()) ||
              ((starsRewardWidget.getVisibility() == View.VISIBLE && (!ElmeDorApp.getInstance().isStarsRewardOptedIn() || !shouldShowStarsReward()))))
        {
            updateCrossGamesButtons();
        }
        updateOptInNudge();
    }

    /**
     * Reaches the base class handler, skipping this class's override below.
     */
    public void _onTableOpenedEx()
    {
        super._onTableOpened();
    }

    /**
     * After a table opens the last tile, the newest in native order, becomes current and is
     * opened.
     */
    @Override
    protected void _onTableOpened()
    {
        syncTableViews();
        refreshMiniTables();
        if (miniTableViews.size() > 0) {
            miniTableViews.get(miniTableViews.size()-1).setTableCurrent(true);
            openTable(miniTableViews.get(miniTableViews.size()-1).getTableView());
        }
    }

    /**
     * Only re-sends the started notice once startGame has completed.
     */
    protected void _resumeTable()
    {
        if (gameStarted)
            CocosEngine.getInstance().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onPokerGameStarted();
                }
            });
    }


    /**
     * State 0 turns the milestone off and changes nothing else; states 1, 2 and 3 choose their
     * promo images, and any other nonzero state keeps the default image.
     */
    protected void _onMilestoneTableStateChange(final int intState)
    {
        milestoneActive = (intState != 0);
        if (milestoneActive) {
            int imgId = R.drawable.promo_vpps_nudge;
            if (intState == 1)
                imgId = R.drawable.promo_100bn_tab_nudge;
            if (intState == 2)
                imgId = R.drawable.promo_100bn_tab;
            if (intState == 3)
                imgId = R.drawable.promo_vpps;
            promoButton.setImageResource(imgId);
            refreshTableState();
        }
    }

    /**
     * newsView is created in onStart, so this requires onStart to have run.
     */
    protected void _onMilestoneContentChange(String newContent)
    {
        newsView.setContent(newContent);

    }

    NewsView newsView;

    /**
     * Sets sagOpen so the next bar layout keeps the chest shortcut in place of the widget;
     * hideStarsRewardChest undoes this.
     */
    public void showStarsRewardChest()
    {
        sagOpen = true;
        hideStarsRewardPopup();
        starsRewardChestShortcut.setVisibility(View.VISIBLE);
        starsRewardWidget.setVisibility(View.GONE);
    }

    /**
     * Ignored for non-pool tables; state 0 shows the play group, 1 the searching view, 2 the
     * waiting view with the extra text, and other states leave the views as they are.
     */
    protected void _onPoolStateChanged(int nGameID, int state, String szExtraInfo)
    {
        if (isPoolTable())
        {
            switch (state) {
                case 0:
                    searchingView.setVisibility(View.GONE);
                    waitingView.setVisibility(View.GONE);
                    playGroup.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    searchingView.setVisibility(View.VISIBLE);
                    waitingView.setVisibility(View.GONE);
                    playGroup.setVisibility(View.GONE);
                    break;
                case 2:
                    searchingView.setVisibility(View.GONE);
                    waitingView.setVisibility(View.VISIBLE);
                    waitingText.setText(szExtraInfo);
                    playGroup.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * A non-empty block title shows title and table list, plus the hint on tablets, and leaves
     * play disabled; otherwise the cached similar-table text or the filter description shows, and
     * play is enabled only when the cache is non-empty.
     */
    protected void _onPoolBlockStateChanged(String szBlockTitle, String szTableList, String szHintText)
    {
        if (isPoolTable())
        {
            Button btn =
                    playButton;
            boolean enabled = false;
            if ((null!=szBlockTitle) && (szBlockTitle.length() > 0))
            {
                String txt = szBlockTitle + "\n\n" + szTableList + (DeviceInfoAndroid.getInstance()._isTablet() ? ("\n\n" + szHintText) : "");
                setTextWithLobbyLinks(ringGameText, txt);
            }
            else
            {
                ringGameText.setText(similarTableText  != null ? similarTableText : getRingGameFilterDesc());
                enabled = similarTableText  != null && (similarTableText.length() > 0);
            }
            styleButton(btn, enabled);
        }
    }

    /**
     * A non-empty reply is cached for _onPoolBlockStateChanged; an empty reply leaves the cache
     * unchanged. Either way the add panel opens.
     */
    protected void _addSimilarTableReply(String tableList)
    {
        Button btn = playButton;
        boolean enabled = false;

        if (tableList.length() > 0)
        {
            similarTableText = tableList;
            ringGameText.setText(tableList);
            enabled = true;
        }
        else
            ringGameText.setText(getRingGameFilterDesc());
        styleButton(btn, enabled);
        showAddSag();
    }

    private void styleButton(View v, boolean enabled)
    {
        v.setEnabled(enabled);
        v.setBackgroundResource(enabled ? R.drawable.green_buttonv2_enabled_always : R.drawable.green_buttonv2);
    }

    /**
     * Zoom tables show the zoom logo and no filter text; the play button says play-now for
     * non-zoom pool tables and add otherwise.
     */
    private void showAddSag()
    {
        addButton.setVisibility(View.GONE);
        addSagLayout.setVisibility(View.VISIBLE);
        zoomLogo.setVisibility(isZoomTable() ? View.VISIBLE : View.GONE);
        ringGameTitle.setText(getAddGameTitle());
        ringGameText.setText(isZoomTable() ? "" : getRingGameFilterDesc());
        closeButton.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.GONE);
        playButton.setText(ElmeDorApp.getInstance().translate(isPoolTable() && !isZoomTable() ? "TXTCLI_Play_Now" : "TXTCLI_Add"));
    }

    /**
     * Resets every overlay to closed in one place: menu, add panel, promo, side game, challenges,
     * sports, chest shortcut and room dialog, then restores the add button, refreshes the chat
     * layout if maximized, and closes a running mini game.
     */
    private void closeOverlays()
    {
        hideRoomMenu();
        addSagLayout.setVisibility(View.GONE);
        setPromoVisible(false);
        setSideGameVisible(false);
        setIceVisible(false);
        setSportsVisible(false, false);
        hideStarsRewardChest();
        addButton.setVisibility(isAddable() ? View.VISIBLE : View.GONE);
        if (null != roomDialog && roomDialog.isVisible())
        {
            dismissSimpleDialog(7);
            roomDialog = null;
        }
        TableDisplayCocos tdview = getCurrentTableDisplay();
        if(tdview != null)
        {
            if(tdview.chatView.isMaximized()) {
                tdview.refreshChatLayout();
            }
            tdview.onStop();
        }
        if (null != miniGameContainer)
            onClose();
    }

    /**
     * Native is told whenever promo visibility changes, including each close done by
     * closeOverlays.
     */
    private void setPromoVisible(boolean visible)
    {
        promoLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        registerPromoView(cppFacade, visible);
    }

    private void setSideGameVisible(boolean visible)
    {
        sideGameView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The first opening asks the app to open the challenges page; pageLoaded is then set by
     * loadIcePage, so later openings only show the existing view.
     */
    private void setIceVisible(boolean visible)
    {
        if (visible)
        {
            if (!pageLoaded)
                ElmeDorApp.getInstance().openIceOnPokerTable();
            iceView.setVisibility(View.VISIBLE);
            savedAutoSwitch = PrefManager.getInstance().loadAutoSwitchTables();
            PrefManager.getInstance().saveAutoSwitchTables(false);
        }
        else
        {
            iceView.setVisibility(View.GONE);
            if (savedAutoSwitch != null)
            {
                PrefManager.getInstance().saveAutoSwitchTables(savedAutoSwitch);
                savedAutoSwitch = null;
            }
        }
    }

    private void hideRoomMenu()
    {
        closeButton.setVisibility(View.GONE);
        menuButton.setVisibility(View.VISIBLE);
        roomMenu.setVisibility(View.GONE);
    }

    /**
     * Only acts while the chest shortcut is showing, swapping it back for the rewards widget and
     * clearing sagOpen.
     */
    private void hideStarsRewardChest()
    {
        if (starsRewardChestShortcut.getVisibility() == View.VISIBLE)
        {
            sagOpen = false;
            starsRewardChestShortcut.setVisibility(View.GONE);
            starsRewardWidget.setVisibility(View.VISIBLE);
            starsRewardWidget.setNudgeHidden(false);
        }
    }

    /**
     * One candidate bar widget: its view, priority, full width, the text view and label for its
     * expanded form, its short width (0 when it has none), a runnable run when shown, and an
     * optional analytics label.
     */
    private static final class LayoutSlot implements Comparable<LayoutSlot> {
        final View slotView;
        final Runnable onShow;
        final int width;
        final TextView textTarget;
        final String buttonText;
        final int minWidth;
        final int sortOrder;
        String analyticsLabel;

        public LayoutSlot(View slotView, int sortOrder, int width, TextView textTarget, String buttonText, int minWidth,
                   Runnable onShow, String analyticsLabel) {
            this.slotView = slotView;
            this.sortOrder = sortOrder;
            this.width = width;
            this.textTarget = textTarget;
            this.buttonText = buttonText;
            this.minWidth = minWidth;
            this.onShow = onShow;
            this.analyticsLabel = analyticsLabel;
        }

        @Override
        public int compareTo(LayoutSlot another) {
            // Ascending by sortOrder; the values used here are small constants, so the subtraction
            // cannot overflow.
            return (sortOrder - another.sortOrder);
        }
    }

    /**
     * The rewards widget needs rewards available and visible on tables, a synchronised table, real
     * money and a table that earns points.
     */
    boolean shouldShowStarsReward()
    {
        return ElmeDorApp.getInstance().isStarsRewardAvailable()
                && isTableSynchr()
                && ElmeDorApp.getInstance().isStarsRewardVisibleOnTable()
                && !isTablePlayMoney()
                && !isVppNoGainTable();
    }

    /**
     * Registration counts as expired when there are no items or the current item is in
     * maintenance; flash mode swaps the side register views for the flash button, which is enabled
     * only for the current flash item.
     */
    private void updateSagButtons()
    {
        int index = ElmeDorApp.getInstance().getCurrentSag(sagIndex);
        boolean expired = spinAndGoItems == null || spinAndGoItems.length == 0 || spinAndGoItems[index].maintenance;
        sagText.setVisibility(expired ? View.GONE : View.VISIBLE);
        boolean flash = sagViewProvider.isFlashActive();
        registerButton.setEnabled(!expired);
        registerFlashContainer.setVisibility(flash ? View.VISIBLE : View.GONE);
        registerFlashButton.setEnabled(!expired && sagViewProvider.isCurrentFlash());
        registerFlashIcon.setAlpha((expired || !sagViewProvider.isCurrentFlash()) ? 0.5f : 1.0f);
        ViewCompat.setElevation(registerFlashIcon, 100000);
        registerLeft.setVisibility(flash ? View.GONE : View.VISIBLE);
        registerRight.setVisibility(flash ? View.GONE : View.VISIBLE);
        registerFlashButton.setVisibility(flash ? View.VISIBLE : View.GONE);
    }

    /**
     * An UNSPECIFIED spec gives the view's natural width, to which the bar button margin is added
     * for both sides. Example: natural 120 px, margin 8 px, gives 136. The measure call also
     * changes the view's measured size.
     */
    private int measureViewWidth(View view)
    {
        int spec =  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredWidth() + (int)getResources().getDimension(R.dimen.TableBarButtonMargin) * 2;
    }

    /**
     * Operator branding hides the challenges and account entries; the full-tilt-vertical flag
     * alone also hides game rules and responsible gaming.
     */
    private void hideBrandingButtons(View rootView)
    {
        boolean operatorBranding = BrandingManager.getInstance().hasOperatorId();
        if (ElmeDorApp.isFullTiltVertical() || operatorBranding)
        {
            int[] ids = ( operatorBranding ?
                    new int[]{R.id.ice_btn, R.id.account_btn} :
                    new int[]{R.id.ice_btn, R.id.account_btn, R.id.gamerules_btn, R.id.responsible_btn}
            ) ;
            for (int i = 0; i < ids.length; i++) {
                View btnView = rootView.findViewById(ids[i]);
                if (null != btnView) {
                    btnView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Rebuilds the side game bar button from the current table's side game: every view is reset
     * first, then type 102, 103 and 101 each fill text, image and badge their own way, and any
     * other type shows only the name.
     */
    public void updateSideGameBadge()
    {
        int status = getSideGameStatus();
        View imageBack = findViewById(R.id.sidegame_badge);
        // The suit arrives as an int and is read as a character; only s, h, c and d pick a colour
        // and suit image, others keep the defaults.
        char suitflag = (char) getSideGameSuit();
        ImageView sgSuit = (ImageView)findViewById(R.id.suitrace_suit);
        ImageView image = (ImageView)findViewById(R.id.sidegame_logo);
        TextView text = (TextView)findViewById(R.id.sidegame_text);
        TextView nameText = (TextView)findViewById(R.id.sidegame_name);
        int badgeVisibility = View.GONE;
        sgSuit.setVisibility(View.GONE);
        text.setVisibility(View.VISIBLE);
        nameText.setVisibility(View.GONE);
        imageBack.setVisibility(View.GONE);
        //sideGame-suiterace
        switch (suitflag) {
            case 's':
                text.setTextColor(Color.parseColor("#BFBFBF"));
                sgSuit.setImageResource(R.drawable.suitrace_suit_spade);
                break;
            case 'h':
                text.setTextColor(Color.parseColor("#F20A0A"));
                sgSuit.setImageResource(R.drawable.suitrace_suit_heart);
                break;
            case 'c':
                text.setTextColor(Color.parseColor("#32A838"));
                sgSuit.setImageResource(R.drawable.suitrace_suit_club);
                break;
            case 'd':
                text.setTextColor(Color.parseColor("#0042FF"));
                sgSuit.setImageResource(R.drawable.suitrace_suit_diamond);
                break;
        }

        // Type 102: status 1 to 4 shows the ordinal with the suit icon, 5 and 6 show fixed texts,
        // higher values hide the text, and 0 or less shows the free label.
        if (getSideGameType() == 102) {
            image.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.suitrace_logo);
            if (status > 0)
            {
                if (status > 0 && status < 5 )
                {
                    sgSuit.setVisibility(View.VISIBLE);
                    text.setText(formatOrdinal(status));
                }
                else if (status == 5)
                    text.setText(ElmeDorApp.getInstance().translate("TXTMOB_YOU_WONX"));
                else if (status == 6) {
                    text.setText(ElmeDorApp.getInstance().translate("TXTMOB_PLAY_AGAIN"));
                    text.setTextColor(Color.parseColor("#BFBFBF"));
                }
                else
                    text.setVisibility(View.GONE);
            }
            else
            {
                text.setText(ElmeDorApp.getInstance().translate("TXTCLI_Free").toUpperCase());
                text.setTextColor(Color.parseColor("#48B0B0"));
            }
            imageBack.setVisibility(View.GONE);

            // Status 5 and up shows the badge while the side game view is hidden; below that, a
            // started race or an already opened view returns early, leaving the badge GONE.
            if (status >= 5)
            {
                if (sideGameView.getVisibility() != View.VISIBLE)
                    badgeVisibility = View.VISIBLE;
            }
            else
            {
                if (status >= 1 || sideGameShown)
                    return;
                if (sideGameView.getVisibility() != View.VISIBLE)
                    badgeVisibility = View.VISIBLE;
            }
        } else if (103 == getSideGameType()) {
            // Type 103 with balloon text shows name and text, coloured one way when the text
            // starts with '+' and another otherwise, and returns before the badge step.
            String balloonText = getSideGameText();
            if (balloonText.length() > 0) {
                image.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);
                nameText.setVisibility(View.VISIBLE);
                nameText.setTextColor(Color.parseColor("#b50505"));
                nameText.setText(getSideGameName());
                text.setText(balloonText);
                text.setTextColor((balloonText.charAt(0)=='+') ? Color.rgb(0, 255, 0) : Color.rgb(255, 255, 255));
                return;
            }
            text.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.sidebets_logo);
            return;
        }  else if (101 == getSideGameType()) {
            // Type 101: a status from 0 to 100 becomes a percent prefix coloured by the span.
            // Example: status 45 and name ab gives 45% AB with the span over the first 4
            // characters; status 300 or 400 adds a win or fail icon.
            image.setVisibility(View.GONE);
            StringBuilder sb = new StringBuilder();
            if ((0 <= status) && (100 >= status)) {
                sb.append(status);
                sb.append("% ");
            }
            int prefixEnd = sb.length();
            sb.append(getSideGameName());
            SpannableString link = new SpannableString(ElmeDorApp.toUpperNormalized(sb.toString()));
            link.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.CardMatchPercents)),
                         0, prefixEnd,
                         Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setText(link);
            boolean showChest = (300 == status)
                    || (400 == status);
            text.setCompoundDrawablesWithIntrinsicBounds(
                    showChest
                    ? (300 == status
                       ? R.drawable.card_match_win
                       : R.drawable.card_match_fail)
                    : 0,
                    0, 0, 0);

            // The badge shows for status -1, 100, 300 or 400 while the side game view is hidden.
            boolean imageVisible = (-1 == status)
                    || (100 == status)
                    || (300 == status)
                    || (400 == status);
            if (imageVisible && (sideGameView.getVisibility() != View.VISIBLE))
                badgeVisibility = View.VISIBLE;
        } else {
            imageBack.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            text.setText(getSideGameName());
            return;
        }
        imageBack.setVisibility(badgeVisibility);
    }

    public void setBetOfTheDayUrl(String url) {
        betOfTheDayWidget.setUrl(url);
    }

    native void setCurrentFrame(long view);
    boolean skipLayout;
    long lastViewId;

    /**
     * Returns the screen to the current table: overlays and room dialog closed, tiles marked, menu
     * or close button chosen, side game page reloaded only when the current view id changed, then
     * visibility and bar layout refreshed.
     */
    public void refreshTableState()
    {
        hideRoomMenu();
        setPromoVisible(false);
        setSideGameVisible(false);
        setIceVisible(false);
        setSportsVisible(false, false);
        if (null != roomDialog && roomDialog.isVisible())
        {
            dismissSimpleDialog(7);
            roomDialog = null;
        }
        long tableView = getCurrentView();
        for (MiniTableViewCocos view : miniTableViews) {
            view.setTableCurrent(view.getTableView()==tableView);
            view.invalidate();
        }
        TableDisplayCocos tdview = getCurrentTableDisplay();
        if(roomMenu.getVisibility() != View.VISIBLE)
        {
            // A maximized chat on the current table counts as an open overlay, so the close button
            // replaces the menu button.
            if((tdview != null) && (tdview.chatView != null) && tdview.chatView.isMaximized())
            {
                closeButton.setVisibility(View.VISIBLE);
                menuButton.setVisibility(View.GONE);
            } else {
                closeButton.setVisibility(View.GONE);
                menuButton.setVisibility(View.VISIBLE);
            }
        } else {
            closeButton.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.GONE);
        }
        titleView2.setSelected(true);
        titleView2.requestFocus();
        if (lastViewId != tableView) {
            lastViewId = tableView;
            loadSideGameUrl();
        }
        updateTableVisibility();
        updateCrossGamesButtons();
    }

    /**
     * Brings tiles and displays in line with native getViews(): stale entries are released and
     * removed, missing displays are created, then missing tiles are created with their display.
     */
    private void syncTableViews()
    {
        long[] views = getViews();
        Iterator<MiniTableViewCocos> it2 = miniTableViews.iterator();
        for( ; it2.hasNext(); )
        {
            MiniTableViewCocos view = it2.next();
            boolean invalid = true;
            for (int n = 0; n < views.length; n++)
            {
                if (view.getTableView() == views[n])
                {
                    leftPanel.updateViewLayout(view, new LinearLayout.LayoutParams(screenMetrics.iconSize, screenMetrics.tileSize));
                    invalid = false;
                    break;
                }
            }
            if (invalid)
            {
                view.release();
                leftPanel.removeView(view);
                it2.remove();
            }
        }
        Iterator<TableDisplayCocos> it = tableDisplays.iterator();
        for( ; it.hasNext(); )
        {
            TableDisplayCocos view = it.next();
            boolean invalid = true;
            for (int n = 0; n < views.length; n++)
            {
                if (view.tableId == views[n])
                {
                    invalid = false;
                    break;
                }
            }
            if (invalid)
            {
                view.release();
                chatContainer.removeView(view);
                it.remove();
            }
        }
        for (int n = 0; n < views.length; n++)
        {
            boolean invalid = true;
            for(Iterator<TableDisplayCocos> iter = tableDisplays.iterator(); iter.hasNext(); )
            {
                TableDisplayCocos view =  iter.next();
                if (view.tableId == views[n])
                {
                    invalid = false;
                    break;
                }
            }
            if (invalid)
            {
                // New entries are inserted at their native index n. Example: lists [A, C] and
                // views [A, B, C] gives B at position 1, so [A, B, C].
                TableDisplayCocos view = new TableDisplayCocos(this, views[n]);
                chatContainer.addView(view, -1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                tableDisplays.add(n, view);
            }
        }
        for (int n = 0; n < views.length; n++)
        {
            boolean invalid = true;
            for(Iterator<MiniTableViewCocos> iterator = miniTableViews.iterator(); iterator.hasNext(); )
            {
                MiniTableViewCocos view = iterator.next();
                if (view.getTableView() == views[n])
                {
                    invalid = false;
                    break;
                }
            }
            if (invalid)
            {
                MiniTableViewCocos view = new MiniTableViewCocos(this, views[n], findTableDisplay(views[n]));
                view.setOnClickListener(this);
                miniTableViews.add(n, view);
                leftPanel.addView(view, -1, new LinearLayout.LayoutParams(screenMetrics.iconSize, screenMetrics.tileSize));
            }
        }
        // With no tables left the table notifications are cleared; otherwise the widget's web view
        // is cleared.
        if (views.length == 0)
            ElmeDorApp.getInstance().clearTableNotifications(true);
        else
            betOfTheDayWidget.clearWebView();
    }

    /**
     * An empty URL hides the side game view and re-lays the bar so its slot disappears; a
     * non-empty one reloads the page, and the bar updates once loading finishes.
     */
    public void onSideGameUrlChanged(String url)
    {
        if (url.length() > 0)
        {
            loadSideGameUrl();
        }
        else
        {
            setSideGameVisible(false);
            updateCrossGamesButtons();
        }
    }

    protected native long createCPPFacade();
    protected native void destroyCPPFacade(long ptr);

    /**
     * The page loads only once per onStart, which resets pageLoaded, while the load event is
     * logged on every call.
     */
    public void loadIcePage(String url, String name)
    {
        if (!pageLoaded)
        {
            tableWebView.loadUrl(url);
            pageLoaded = true;
        }
        ElmeDorApp.getInstance().WebLoadAnalyserreportEvent("load_url");
    }

    public void onWindowSizeChanged(int w, int h)
    {
        layoutForScreen(w, h);
    }

    /**
     * Keeps the table on screen while the engine holds the power lock.
     */
    public void updateKeepScreenOn(boolean keepOn)
    {
        resizeLayout.setKeepScreenOn(keepOn);
    }

    public void onFeatureStateChanged(boolean visible)
    {
    }

    /**
     * Skipped until the side game page has loaded, and after onStop has destroyed the view.
     */
    public void evaluateSideGameJs(String js)
    {
        if (sideGameLoaded) {
            WebView v = sideGameWebView;
            if (null != v)
                v.evaluateJavascript(js, null);
        }
    }

    /**
     * The native pause runs on the GL thread only after the game has started; the engine pause for
     * this client always runs.
     */
    protected void pauseGame(boolean close)
    {
        if (gameStarted)
            CocosEngine.getInstance().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    pausePokerGame();
                }
            });
        CocosEngine.getInstance().pause(clientTag);
    }

    /**
     * Marks sports content pending so the next attach receives it, and on API 21 and later raises
     * the badge one unit above the button so it draws on top.
     */
    public void showSportsBadge()
    {
        betOfTheDayPending = true;
        tableSportsBadge.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            float z = tableSportsButton.getZ();
            tableSportsBadge.setZ(z + 1);
        }
    }

    /**
     * Pool tables keep their overlays open here, while other tables close them before asking
     * native to add a similar table.
     */
    public void invokeAction(View view)
    {
        if (!isPoolTable())
            closeOverlays();
        addSimilarTable(cppFacade);
    }

    @Override
    public void  onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }
    @Override
    public void onPageScrollStateChanged(int state)
    {

    }
    /**
     * Switching pages refreshes the table state for the newly current view.
     */
    @Override
    public void  onPageSelected(int position)
    {
        refreshTableState();
    }

    /**
     * The tag is the setting's numeric id stored as a string in initContent, so parseInt turns it
     * back into the id native expects.
     */
    @Override
    public void onCheckedChanged(CompoundButton b, boolean checked)
    {
        if (!suppressCheckEvents)
            clickItem(cppFacade, Integer.parseInt(b.getTag().toString()), "", checked);
    }

    private boolean closing;

    public boolean isClosing()
    {
        return closing;
    }
    protected void setClosing(boolean isClosing)
    {
        closing = isClosing;
    }

    /**
     * The first call queues the native close and sets closing; when it completes the flag clears
     * and the activity finishes if native says it should. A call while closing is in progress just
     * finishes when native already allows it.
     */
    private void _onCloseGame()
    {
        if (!isClosing())
        {
            setClosing(true);
            CocosEngine.getInstance().queueRunnable(new Runnable() {
                @Override
                public void run() {
                    closePokerGame();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setClosing(false);
                            if (shouldBeClosed()) {
                                gameStarted = false;
                                finish();
                            }
                        }
                    });
                }
            }, clientTag);
        }
        else if (shouldBeClosed())
            finish();
    }

    /**
     * The next queued activity is launched before this one finishes.
     */
    @Override
    public void finish()
    {
        ActivityQueue.getInstance().launchNext(this);
        super.finish();
    }

    /**
     * Resume order: overlays closed, notifications cleared, native facade resumed, tables synced
     * and shown, then popups, catalog image, casino listener, side game web view, layout flag,
     * queue entry, game start and keep-screen-on.
     */
    @Override
    protected void onResume() {
        super.onResume();

        closeOverlays();
        ElmeDorApp.getInstance().clearTableNotifications(false);
        resumeCPPFacade(cppFacade);
        syncTableViews();
        refreshTableState();

        // Tiles and displays resume here only once the room layout has a width, that is after it
        // has been laid out once.
        if (roomLayout.getWidth() != 0)
            refreshMiniTables();

        if (null != starsRewardPopup)
        {
            starsRewardPopup.resume();
        }
        if (null != starsRewardWidget)
        {
            starsRewardWidget.resume();
        }
        updateOptInNudge();
        hideStarsRewardPopup();
        ElmeDorApp.getInstance().subscribeCatalogImage("android-add-sag-logo");
        if (ElmeDorApp.getInstance().isCasinoVisible()) {
            CasinoApi.setListener(casinoListener);
        }


        // The side game view is made visible so it is laid out and has a width; the posted
        // runnable adds the web view at that width (half on tablets) and a quarter of it as
        // height, loads the page, and hides the view again. Example: 800 wide on a tablet gives
        // 400 by 100.
        if (sideGameWebView.getParent() == null) {
            sideGameView.setVisibility(View.VISIBLE);
            sideGameView.post(new Runnable() {
                @Override
                public void run() {
                    if (null != sideGameWebView && sideGameWebView.getParent() == null) {
                        sideGameView.setOnClickListener(RoomActivityCocos.this);
                        int w = sideGameView.getWidth();
                        if (DeviceInfoAndroid.getInstance()._isTablet())
                            w /= 2;
                        sideGameView.addView(sideGameWebView, w, Math.round(w / 4f));
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)sideGameWebView.getLayoutParams();
                        lp.gravity = Gravity.CENTER_HORIZONTAL;
                        sideGameWebView.setLayoutParams(lp);
                        loadSideGameUrl();
                        sideGameView.setVisibility(View.GONE);
                    }
                }
            });
        }
        skipLayout = false;
        ActivityQueue.getInstance().enqueue(this);
        startGame(resizeLayout);
        resizeLayout.setKeepScreenOn(true);
    }

    /**
     * Web views are created on each start and destroyed in onStop, so onResume always finds fresh,
     * unattached ones.
     */
    @Override
    protected void onStart() {
        super.onStart();

        newsView = new NewsView(new ContextWrapper(this));
        promoLayout.addView(newsView, -1, -1);

        sideGameWebView = new PYRWebView(this);
        initSideGameWebView();
        sideGameWebView.setWebViewClient(new LoadingWebViewClient ("Side Game Web View") {
            @Override
            public void onPageFinished(WebView view, String url) {
                sideGameLoaded = true;
                updateCrossGamesButtons();
                ElmeDorApp.getInstance().logMessage(Log.DEBUG, "Side game page finish load");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                ElmeDorApp.getInstance().logMessage(Log.DEBUG, "Side game load error: Code = " + errorCode +
                                                         ", Descr = " + description +
                                                         ", Url = " + failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                ElmeDorApp.getInstance().logMessage(Log.DEBUG, "Side game load request: " + url);
                boolean ret = false;
                String urlLower = url.toLowerCase();
                // App-scheme and elmedor links go to the app on a later post and are reported as
                // handled; any other URL returns false and the web view loads it itself.
                if (urlLower.startsWith(ElmeDorApp.getInstance().getAppSchemaPrefix()) || urlLower.startsWith("elmedor")) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            ElmeDorApp.getInstance().handleUri(Uri.parse(url));
                        }
                    });
                    ret = true;
                }
                return ret;
            }
        });
        tableWebView = new PYRWebView(this);
        initTableWebViews();
        iceView.addView(tableWebView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        pageLoaded = false;
    }

    public void updateSagLogos(Set<String> addIds)
    {
        updateImage("android-add-sag-logo");
        for (String slot: addIds)
            updateImage(slot);
    }

    /**
     * Detaches and destroys the news, side game and challenges web views, nulls the side game view
     * so later loads and script calls skip it, and resets fast deposit state.
     */
    @Override
    protected void onStop()
    {
        promoLayout.removeAllViews();
        newsView.stopLoading();
        newsView.destroy();

        sideGameView.removeAllViews();
        sideGameWebView.stopLoading();
        sideGameWebView.destroy();
        sideGameWebView = null;
        sideGameLoaded = false;

        iceView.removeAllViews();
        tableWebView.stopLoading();
        tableWebView.destroy();

        sportsView.removeAllViews();
        FastDepositDialog.reset();
        fastDepositButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        super.onStop();
	}

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
    }


    /**
     * Replacing the stored intent makes later getIntent calls see the newest launch data.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }


    /**
     * Tiles and displays are released before the native facade is destroyed, and the surface is
     * detached after super.onDestroy.
     */
    @Override
    public void onDestroy() {

        for(MiniTableViewCocos view: miniTableViews) {
            view.release();
            leftPanel.removeView(view);
        }
        for(TableDisplayCocos view: tableDisplays) {
            view.release();
            chatContainer.removeView(view);
        }
        tableViewIds.clear();
        miniTableViews.clear();
        if (0 != cppFacade) {
            destroyCPPFacade(cppFacade);
        }
        if (null != starsRewardPopup) {
            starsRewardPopup.destroy();
        }
        if (null != starsRewardWidget) {
            starsRewardWidget.destroy();
        }
        if (null != betOfTheDayWidget) {
            betOfTheDayWidget.clearWebView();
        }
        if (null != captionLayout) {
            captionLayout
                    .getViewTreeObserver()
                    .removeOnGlobalLayoutListener(globalLayoutListener);
        }
        super.onDestroy();
        if  (CocosEngine.getInstance() != null) {
            CocosEngine.getInstance().detachSurface(clientTag);
        }
    }

    @Override
    protected boolean showFreemiumRmMenu() {
        return !ElmeDorApp.getInstance().isPlayMoney() && ElmeDorApp.getInstance().isFreemiumEnabled();
    }

    @Override
    protected void onSessionReset()
    {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Menu items map to fixed analytics labels; unlisted ids report nothing, and every item is
     * then handled by the options menu logic.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        String label;
        switch (item.getItemId())
        {
            case R.id.account:
                label = "Stars_Account_Status";
                break;
            case R.id.cashier:
                label = "Cashier";
                break;
            case R.id.casino:
                label = "Casino";
                break;
            case R.id.freemium:
            case R.id.freemium_rm:
                label = "Buy_Play_Money_Chips";
                break;
            case R.id.home:
                label = "Home";
                break;
            case R.id.lobby:
                label = "Poker_Lobby";
                break;
            case R.id.logout:
                label = "Logout";
                break;
            case R.id.search:
                label = "Search";
                break;
            case R.id.settings:
                label = "Settings_and_Tools";
                break;
            case R.id.thedeal:
                label = "The_Deal";
                break;
            default:
                label = null;
                break;
        }
        if (label != null)
            AnalyticsHelperAndroid.reportEvent("PYR_52442_Table_Additional_Menu_Clicks", label, "");
        return onOptionsItemSelected(item);
    }

    /**
     * The room menu is inflated and translated on each opening, with items shown by login,
     * cashier, freemium, casino and branding state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info)
    {
        super.onCreateContextMenu(menu, view, info);
        getMenuInflater().inflate(R.menu.room, menu);
        ElmeDorApp.getInstance().translateMenu(menu);
        MenuItem cashierItem = menu.findItem(R.id.cashier);
        if (cashierItem != null)
        {
            cashierItem.setVisible(ElmeDorApp.getInstance().isCashierEnabled());
            if (!ElmeDorApp.isPokerVertical() && !ElmeDorApp.isFullTiltVertical())
                cashierItem.setTitle(ElmeDorApp.translateText(BrandingManager.getInstance().getDepositTitleKey()));
        }
        MenuItem freemiumItem = menu.findItem(R.id.freemium);
        if (freemiumItem != null)
            freemiumItem.setVisible(ElmeDorApp.getInstance().isPlayMoney() && ElmeDorApp.getInstance().isFreemiumEnabled());
        MenuItem freemiumRmItem = menu.findItem(R.id.freemium_rm);
        if (freemiumRmItem != null)
            freemiumRmItem.setVisible(!ElmeDorApp.getInstance().isPlayMoney() && ElmeDorApp.getInstance().isFreemiumEnabled());
        MenuItem logoutItem = menu.findItem(R.id.logout);
        if (logoutItem != null)
            logoutItem.setVisible(ElmeDorApp.getInstance().isLoggedIn());
        MenuItem exitItem = menu.findItem(R.id.exit);
        if (exitItem != null)
            exitItem.setVisible(!ElmeDorApp.getInstance().isLoggedIn());
        MenuItem casinoItem = menu.findItem(R.id.casino);
        if (casinoItem != null)
            casinoItem.setVisible(ElmeDorApp.getInstance().isCasinoVisible());
        MenuItem theDealItem = menu.findItem(R.id.thedeal);
        if (theDealItem != null)
            theDealItem.setVisible(ElmeDorApp.getInstance().isTheDealEnabled());
        MenuItem lobbyItem = menu.findItem(R.id.lobby);
        // The branches set the lobby title, and on non-poker-vertical builds a login-based
        // visibility; the final setVisible with showMobilePokerLobby decides whether the item
        // shows.
        if (lobbyItem != null)
        {
            if (ElmeDorApp.isPokerVertical())
            {
                if (ElmeDorApp.getInstance().isCasinoVisible())
                    lobbyItem.setTitle(ElmeDorApp.translateText("TXTMOB_Poker_Lobby"));
            }
            else
            {
                lobbyItem.setVisible(ElmeDorApp.getInstance().isLoggedIn());
                lobbyItem.setTitle(ElmeDorApp.translateText("TXTMOB_All_Poker_Games"));
            }
            lobbyItem.setVisible(ElmeDorApp.getInstance().showMobilePokerLobby());
        }
        MenuItem searchItem = menu.findItem(R.id.search);
        if (searchItem != null)
            searchItem.setVisible(ElmeDorApp.isPokerVertical());
        MenuItem accountItem = menu.findItem(R.id.account);
        if (accountItem != null)
            accountItem.setVisible(!BrandingManager.getInstance().hasOperatorId());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A hardware menu key opens the same context menu, anchored on the caption as registered
        // in initContent.
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            roomLayout.showContextMenuForChild(captionLayout);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back only closes overlays when one is open, including a mini game or room dialog; with none
     * open the press does nothing, because super is not called.
     */
    @Override
    public void onBackPressed() {
        if (null != miniGameContainer || View.VISIBLE == promoLayout.getVisibility() || View.VISIBLE == sideGameView.getVisibility() || View.VISIBLE == iceView.getVisibility() || View.VISIBLE == sportsView.getVisibility() || View.VISIBLE == roomMenu.getVisibility() || (addSagLayout.getVisibility() == View.VISIBLE) || ((null != roomDialog) && roomDialog.isVisible()))
            closeOverlays();
    }

    /**
     * Assumes miniGameContainer is non-null; closeOverlays only calls this when it is.
     */
    @Override
    public void onClose ()
    {
        miniGameView.removeAllViews();
        miniGameView.setVisibility(View.GONE);
        miniGameContainer.release();
        miniGameContainer = null;

        closeButton.setVisibility(View.GONE);
        menuButton.setVisibility(View.VISIBLE);

        hideStarsRewardChest();
    }

    @Override
    public void updateUrl(String url, String winId, String winName)
    {
        // The responsible-gaming reply opens a web page titled from the URL; every other window id
        // goes to the base handler.
        if ("mc_responsible".equals(winId)) {
            String title = ElmeDorApp.getInstance().getTitle(url);
            ElmeDorApp.getInstance().openWebPage(winName, title, winId, false, 0, false, false);
        } else {
            super.updateUrl(url, winId, winName);
        }
    }

    /**
     * Metrics come from the full display size, while the caption width uses the x passed in;
     * tiles, room menu and rewards popup are then resized from those metrics.
     */
    public void layoutForScreen(int x, int y)
    {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenMetrics.computeLayout(getResources().getDisplayMetrics().densityDpi, size.x, size.y);

        RelativeLayout.LayoutParams args = (RelativeLayout.LayoutParams)captionLayout.getLayoutParams();
        args.width = x;
        args.height = screenMetrics.baseUnit;
        captionLayout.setLayoutParams(args);

        Iterator<MiniTableViewCocos> iterator = miniTableViews.iterator();
        for( ; iterator.hasNext(); )
        {
            MiniTableViewCocos view = iterator.next();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)view.getLayoutParams();
            lp.width = screenMetrics.iconSize;
            lp.height = screenMetrics.tileSize;
            view.setLayoutParams(lp);
        }

        FrameLayout.LayoutParams rm = (FrameLayout.LayoutParams)roomMenu.getLayoutParams();
        rm.width = screenMetrics.scaledWidth;
        // The room menu fills the content height minus the scaled bar height.
        rm.height = screenMetrics.contentHeight - screenMetrics.scaledBarHeight;
        roomMenu.setLayoutParams(rm);

        FrameLayout.LayoutParams prml = (FrameLayout.LayoutParams)starsRewardPopup.getLayoutParams();
        prml.topMargin = screenMetrics.baseUnit;
        starsRewardPopup.setLayoutParams(prml);
    }

    public void refreshMiniTables()
    {
        for(MiniTableViewCocos miniTable: miniTableViews) {
            miniTable.resume();
        }
        for(TableDisplayCocos tableView: tableDisplays){
            tableView.onResume();
        }
    }

    /**
     * Ignored while a mini game is open; otherwise acts like tapping the matching tile.
     */
    protected void _activateView(long view)
    {
        if (null != miniGameContainer)
            return;
        for (MiniTableViewCocos tv: miniTableViews)
            if (tv.getTableView() == view)
            {
                onClick(tv);
                break;
            }
    }

    private void updateOptInNudge()
    {
        starsRewardNudge.setVisibility(ElmeDorApp.getInstance().shouldShowOptInNudge() ? View.VISIBLE : View.GONE);
    }

    private void hideStarsRewardPopup()
    {
        starsRewardPopupBg.setVisibility(View.INVISIBLE);
        starsRewardPopup.hideAllHintSections();
    }

    /**
     * Builds the room view: registers image slots, routes volume keys to the music stream,
     * inflates and translates the layout, wires buttons to this listener, builds settings rows,
     * creates the native facade and reads the saved auto-switch preference.
     */
    @Override
    public void initContent(Bundle savedInstanceState) {
	      imageSlots.put("android-add-sag-logo", R.drawable.sag_add_logo);
        Map<String, Integer> logos = sagStrings.getDrawableIds();
        Set<String> tags = logos.keySet();
        for (String s: tags)
            ((Map)imageSlots).put(s, logos.get(s));
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		final int layoutId = R.layout.roomactivity_cocos;
        layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        roomLayout  = (RoomLayoutCocos) layoutInflater.inflate(layoutId, null);
        // Branding buttons are hidden on the inflated tree before translation and setContentView.
        hideBrandingButtons(roomLayout);
        ElmeDorApp.getInstance().translateView(roomLayout);
        setContentView(roomLayout);

        addButton = (ImageButton)findViewById(R.id.add);
        addButton.setOnClickListener(this);

        promoButton = (ImageButton)findViewById(R.id.promo);
        promoButton.setOnClickListener(this);

            sideGameButton = (LinearLayout)findViewById(R.id.sidegame);
            sideGameButton.setOnClickListener(this);
            sideGameLayout = (FrameLayout)findViewById(R.id.sidegame_layout);


        playButton = (Button)findViewById(R.id.play);
        playGroup = findViewById(R.id.playgroup);
        searchingView = findViewById(R.id.searching);
        waitingView = findViewById(R.id.waiting);
        waitingText = (TextView)findViewById(R.id.waiting_text);

        registerLeft = findViewById(R.id.registerLeft);
        registerRight = findViewById(R.id.registerRight);
        registerButton = (Button)findViewById(R.id.register);
        registerFlashButton = (Button)findViewById(R.id.registerFlash);
        registerFlashContainer = findViewById(R.id.registerFlashContainer);
        registerFlashIcon = findViewById(R.id.registerFlashIcon);
        registerButton.setOnClickListener(this);
        registerFlashButton.setOnClickListener(this);


        promoLayout = (FrameLayout)findViewById(R.id.promoview);
        sideGameView = (FrameLayout)findViewById(R.id.sidegameview);
        iceView = (FrameLayout)findViewById(R.id.iceview);
        sportsView  = (FrameLayout)findViewById(R.id.sportsview);
        sportsView.setOnClickListener(this);
        miniGameView = (FrameLayout)findViewById(R.id.minigameview);

        tableIceLayout = (FrameLayout)findViewById(R.id.tableice_layout);
        tableIceButton = (ImageButton)findViewById(R.id.tableice_btn);
        tableIceButton.setOnClickListener(this);
        tableIceBadge = findViewById(R.id.tableice_badge);

        // Layout-driven widget resizing stays off until onResume clears this.
        skipLayout = true;
        starsRewardWidget = (StarsRewardWidget) findViewById(R.id.starsreward_widget);
        int availableWidth = getResources().getDimensionPixelSize(R.dimen.StarsRewardRoomActivityWidth);
        starsRewardWidget.layoutWidget(availableWidth);
        findViewById(R.id.starsreward_widget_container).setOnClickListener(this);
        starsRewardPopup = (StarsRewardPopup)findViewById(R.id.starsRewardPopup);
        starsRewardPopup.setOnClickListener(this);
        starsRewardPopupBg = (FrameLayout)findViewById(R.id.starsRewardPopupBg);
        starsRewardPopupBg.setOnClickListener(this);

        starsRewardOptInLayout = (FrameLayout)findViewById(R.id.starsreward_not_opted_in_layout);
        starsRewardOptInLayout.findViewById(R.id.starsreward_start_button).setOnClickListener(this);
        starsRewardChestShortcut = (LinearLayout)findViewById(R.id.starsreward_openchest_shortcut);
        starsRewardChestShortcut.setOnClickListener(this);

        starsRewardNudge = starsRewardOptInLayout.findViewById(R.id.starsreward_start_button_nudge);
        starsRewardNudge.setVisibility(ElmeDorApp.getInstance().shouldShowOptInNudge() ? View.VISIBLE : View.GONE);
        sagOpen = false;

        fastDepositButton = (Button)findViewById(R.id.fastdeposit);
        fastDepositButton.setOnClickListener(this);

        buyChipsButton = (Button)findViewById(R.id.buychips);
        buyChipsButton.setOnClickListener(this);

        tableSportsLayout = (FrameLayout) findViewById(R.id.tablesports_layout);
        tableSportsButton = (Button)findViewById(R.id.tablesports_btn);
        tableSportsButton.setOnClickListener(this);

        // On the poker vertical, when the sky-bet flag is set or the license is IT, the sports
        // button uses an alternate icon.
        if (ElmeDorApp.isPokerVertical() && (ElmeDorApp.getInstance().isSkyBetEnabled() || "IT".equalsIgnoreCase(ElmeDorApp.getInstance().getLicense())))
            tableSportsButton.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this, R.drawable.tabicon_cross_sale_sports_skybet),
                    null, null, null);
        tableSportsBadge = findViewById(R.id.tablesports_badge);

        tableCasinoCrossSellButton = (Button)findViewById(R.id.tablecasino_crosssell_btn);
        tableCasinoCrossSellButton.setOnClickListener(this);

        theDealIconButton = (ImageButton)findViewById(R.id.thedeal);
        theDealIconButton.setOnClickListener(this);

        casinoLayout = (FrameLayout) findViewById(R.id.casino_layout);
        casinoIconButton = (ImageButton)findViewById(R.id.casino);
        casinoIconButton.setOnClickListener(this);
        casinoBadge = findViewById(R.id.casino_badge);

        // Any visibility callback shows the casino badge, whatever values it receives.
        casinoListener = new CasinoAdapter() {
            @Override
            public void onVisibilityChanged(boolean visible, int mode) {
                casinoBadge.setVisibility(View.VISIBLE);
            }
        };

        menuButton = (Button)findViewById(R.id.menu);
        menuButton.setOnClickListener(this);

        closeButton = (Button)findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        navigateButton = (ImageButton)findViewById(R.id.navigate);
        navigateButton.setOnClickListener(this);
        captionLayout = (LinearLayout)findViewById(R.id.caption);

        View contextAnchor;
        // With a permanent menu key the navigate button is hidden and the context menu anchors on
        // the caption, which onKeyDown also uses.
        if (ViewConfiguration.get(this).hasPermanentMenuKey())
        {
            navigateButton.setVisibility(View.GONE);
            contextAnchor = captionLayout;
        }
        else
            contextAnchor = navigateButton;
        registerForContextMenu(contextAnchor);

        addSagLayout = (LinearLayout)findViewById(R.id.add_sag);
        addSagLayout.setBackgroundResource(R.drawable.dialog_border);
        ringGameText = (TextView)addSagLayout.findViewById(R.id.sag_ring_text);
        ringGameTitle = (TextView)addSagLayout.findViewById(R.id.sag_ring_title);
        zoomLogo = (ImageView)addSagLayout.findViewById(R.id.zoom_add_logo);
        if (ElmeDorApp.getInstance().isBoltZoomTheme())
            zoomLogo.setImageResource(R.drawable.zoom_add_logo_bolt);
        sagText = (TextView)addSagLayout.findViewById(R.id.sag_sag_text);
        sagList = (LinearLayout)addSagLayout.findViewById(R.id.sag_list);
        sagViewProvider = new SpinAndGoViewProvider(layoutInflater, sagStrings);
        sagViewProvider.setListener(new SpinAndGoViewProvider.SpinAndGoListener() {
            @Override
            public void onListRefreshed()
            {
                updateSagLogos(sagViewProvider.getShownKeys());
            }

            @Override
            public void onItemSelected(SpinAndGoItem item) {
                sagText.setText(item.briefDescription);
                updateSagButtons();
            }

            @Override
            public void onRegister(int index) {}
        });
        sagList.addView(sagViewProvider.getRootView());
        roomMenu = (DialogScroll)findViewById(R.id.roommenu);
        roomMenu.applyStyle();

        View leaveButton = findViewById(R.id.leave_btn);
        leaveButton.setOnClickListener(this);

        buyPlayChipsButton = (Button)findViewById(R.id.buyplaychips_btn);
        buyPlayChipsButton.setOnClickListener(this);

        buyInButton = (Button)findViewById(R.id.buyin_btn);
        buyInButton.setOnClickListener(this);

        addStackButton = (Button)findViewById(R.id.addstack_btn);
        addStackButton.setOnClickListener(this);

        tournInfoButton = (Button)findViewById(R.id.tourninfo_btn);
        tournInfoButton.setOnClickListener(this);

        iceButton = (Button)findViewById(R.id.ice_btn);
        iceButton.setOnClickListener(this);
        String title = ElmeDorApp.getInstance().getIceTitle().toUpperCase();
        if (title.length() > 0)
            iceButton.setText(title);

        casinoButton = (Button)findViewById(R.id.casino_btn);
        casinoButton.setOnClickListener(this);

        theDealButton = (Button)findViewById(R.id.thedeal_btn);
        theDealButton.setOnClickListener(this);

        sportsButton = (Button)findViewById(R.id.sports_btn);
        sportsButton.setOnClickListener(this);

        fastDepositMenuButton = (Button)findViewById(R.id.fastdeposit_btn);
        fastDepositMenuButton.setOnClickListener(this);

        View accountStatus =  findViewById(R.id.account_btn);
        accountStatus.setOnClickListener(this);

        View gameRulesButton = findViewById(R.id.gamerules_btn);
        gameRulesButton.setOnClickListener(this);

        View responsibleButton = findViewById(R.id.responsible_btn);
        responsibleButton.setOnClickListener(this);

        // License CH uses a different text key for the account button; both are upper-cased.
        String statusName = ("CH".equals(ElmeDorApp.getInstance().getLicense())) ? "TXTCLI_Account_Status" :
                                                                             "TXTCLI_Stars_Account_Status";
        ((Button)findViewById(R.id.account_btn)).setText(ElmeDorApp.getInstance().translate(statusName).toUpperCase());

        // One row per native setting, tagged with the setting's id as a string; checked state is
        // not set here but by syncTableSettings when the menu opens.
        SettingInfo[] settings = getTableRoot();
        TextView text = null;
        CheckBox cb = null;
        ViewGroup table = (ViewGroup)roomLayout.findViewById(R.id.table);
        for(int n = 0; n < settings.length; n++)
        {
            final View view = layoutInflater.inflate(R.layout.roomactivity_row, null);
            text = (TextView)view.findViewById(R.id.text);
            cb = ((CheckBox)view.findViewById(R.id.checkbox));
            cb.setTag("" + settings[n].tag);
            cb.setEnabled(settings[n].enabled);
            text.setText(settings[n].title);
            cb.setOnCheckedChangeListener(this);
            table.addView(view);
        }

        titleView2 = (TextView)findViewById(R.id.title);
        leftPanel = (LinearLayout)findViewById(R.id.left);

        initBetOfTheDayWidget();

        chatContainer = (FrameLayout)findViewById(R.id.chat_container);

        topFrame = (FrameLayout)findViewById(R.id.top_frame);
        // The facade is created once the views exist; every native call taking cppFacade depends
        // on this value.
        cppFacade = createCPPFacade();

        savedAutoSwitch = PrefManager.getInstance().loadAutoSwitchTables();
        resizeLayout = (ResizeLayout)findViewById(R.id.content_frame);

    }

    /**
     * Opens a web mini game over the table; closeOverlays, onBackPressed and onClose take it down,
     * and table activation is ignored while it is set.
     */
    @Override
    public void launchWebApp(WebAppModel webAppContent)
    {
        miniGameContainer = new MiniGameWebContainer(this, this, webAppContent, false, false, 0L, true);
        miniGameContainer.attachTo(miniGameView);
        miniGameView.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.GONE);
    }
}
