package com.evtavio.elmedor.v2;

import android.annotation.SuppressLint;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appsflyer.AppsFlyerLib;
import com.evtavio.elmedor.BrandingManager;
import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.DrawerMenu;
import com.evtavio.elmedor.EngineHandler;
import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.NotificationService;
import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.StoreRedirect;
import com.evtavio.elmedor.casino.CasinoLibManager;
import com.evtavio.elmedor.dfs.DFSLobbyActivity;
import com.evtavio.elmedor.lobby.ControllableViewPager;
import com.evtavio.elmedor.lobby.ViewPagerOverlay;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.pwupavatarselection.PwupAvatarHelper;
import com.evtavio.elmedor.pwupavatarselection.PwupAvatarSelectionActivity;
import com.evtavio.elmedor.pwupavatarselection.PwupAvatarThumbViewHolder;
import com.evtavio.elmedor.pwupavatarselection._PwupAvatarData;
import com.evtavio.elmedor.sports.SportsLobbyActivity;
import com.evtavio.elmedor.utils.AnalyticsHelperAndroid;
import com.evtavio.elmedor.utils.GrandTotalBalanceHelper;
import com.evtavio.elmedor.utils.ResponsibleGamingLogos;
import com.evtavio.elmedor.utils.TextViewUtils;
import com.evtavio.elmedor.utils.TooltipManagerHelper;
import com.evtavio.elmedor.widget.FrenchBannerView;
import com.evtavio.elmedor.widget.NewsView;
import com.evtavio.elmedor.widget.TooltipView;

public class HomeActivityV2 extends ElmeDorActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, ControllableViewPager.TransformListener, QuickSeatManager.PageUpdateListener {

    /**
     * Handle returned by createCPPFacade in initContent and passed unchanged to the pause, resume
     * and destroy calls; 0 means no facade was created, which onDestroy checks before destroying
     * it.
     */
    long cppFacadePtr = 0;

    // My views...
    LayoutInflater inflater;
    TextView buyChipsButton;
    TextView depositButton;
    private TextView freeChipsButton;
    private View freeChipsContainer;
    ImageButton grandTotalButton;
    FrameLayout newsContainer;
    NewsView newsView;
    View logoView;
    TextView balanceText;
    TextView sessionTimerText;
    TextView loggedInTimerText;
    TextView responsibleCzText;
    Button responsibleGamesButton;
    LinearLayout lobbyBalanceLayout;
    LinearLayout quickSeatLayout;
    FrameLayout maintenanceContainer;
    private PYRWebView maintenanceWebView;
    ControllableViewPager viewPager;
    ViewPagerOverlay viewPagerOverlay;
    SegmentedToggle moneySwitch;
    private View buttonsContainer;
    /**
     * Single adapter instance; onResume also reads its start position to work out where the pager
     * should be.
     */
    TilePagerAdapter pagerAdapter;
    private Handler handler;

    /**
     * Loaded once in initContent. The index into this array is the tile index, which is not the
     * same as the id each page reports through getPageId (ids run from 0 to 16 with gaps).
     */
    QuickSeatPage []quickSeatPages;
    /**
     * Same length as quickSeatPages, but entries stay null until the adapter first instantiates
     * that tile, so every reader checks for null before use.
     */
    TileHolder []tileHolders;

    /**
     * Page currently shown in the carousel, set in onResume and onPageSelected and read by the
     * click handlers, analytics and the tooltip task; it is null until the first resume outside
     * maintenance mode.
     */
    QuickSeatPage currentPage;
    /**
     * Current money mode. Changes go through setPlayMoneyMode so that the toggle and
     * QuickSeatManager stay in step with this field.
     */
    boolean playMoney;

    /**
     * Set by onResume when it moves the pager to a saved position; the next onPageSelected then
     * only rebinds the tiles instead of switching pages, and clears the flag.
     */
    boolean pendingRefresh = false;
    /**
     * Offset from the previous onPageScrolled call while dragging; comparing it with the new
     * offset tells which way the finger is moving.
     */
    float lastPageOffset = 0.0f;
    /**
     * Result of updateRowButton for free chips, true when the refill amount string is empty; it
     * selects the glowing icon and decides whether the free chips container is enabled.
     */
    private boolean freeChipsEnabled = false;
    /**
     * True while the pager is outside the idle state; when the pager returns to idle it triggers a
     * tooltip and a screen report.
     */
    private boolean wasDragging = false;
    /**
     * Mirrors pager scroll state 0 (idle); it also gates isDrawerClosed and shouldScheduleTooltip.
     */
    private boolean pageIdle = true;
    /**
     * Mirrors pager scroll state 1 (dragging); onPageScrolled snaps pages only while it is set.
     */
    private boolean pageDragging = true;
    /**
     * Tile index of the selected page, the pager position modulo the page count; for example
     * position 42 with 8 pages gives 2.
     */
    private int currentPageIndex = 0;
    /**
     * One third of the display width, for example 360 px on a 1080 px wide screen; it is the
     * tablet column width and also scales the money switch slide.
     */
    int columnWidth;

    // Rating dialog
    private int selectedRating = 0;
    /**
     * Set once a rating is submitted, so closing the overlay afterwards does not also report a
     * rating of 0.
     */
    private boolean ratingSubmitted = false;

    /**
     * Pending delayed recreate posted by onDrawerReady, kept so that a later call can cancel it.
     */
    private Runnable recreateTask;
    /**
     * Tooltip runnable posted on contentView, kept so cancelPendingTooltip can remove it before it
     * runs.
     */
    private Runnable pendingTooltipTask;
    /**
     * Latest event seen by onTouchEvent; while it is a down or move event, shouldScheduleTooltip
     * refuses to schedule.
     */
    private MotionEvent lastTouchEvent = null;
    /**
     * Flipped by frenchContentRefresher on each run, so the banner alternates between its two
     * contents.
     */
    private boolean showFrenchContent = false;

    /**
     * One listener shared by every tile's avatar frame and choose-avatar bubble.
     */
    private View.OnClickListener avatarSelectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(HomeActivityV2.this, PwupAvatarSelectionActivity.class));
        }
    };

    /**
     * One listener shared by every tile's tutorial button.
     */
    private View.OnClickListener tutorialClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QuickSeatManager.getInstance().openPowerUpsTutorial();
        }
    };

    /**
     * Posted only when the license is "FR", where onStart creates newsView as a FrenchBannerView,
     * so the cast holds. Each run reposts itself 180000 ms (3 minutes) later until onPause removes
     * it from the handler.
     */
    final Runnable frenchContentRefresher = new Runnable() {
        @Override
        public void run() {
            ((FrenchBannerView) newsView).setFrenchContent(showFrenchContent);
            showFrenchContent = !showFrenchContent;
            handler.postDelayed(frenchContentRefresher, 180000);
        }
    };

    /**
     * Declared native, so these are implemented in the native library and not in Java; the facade
     * methods take the pointer returned by createCPPFacade.
     */
    private native void hideDepositOfferNudge();
    private native long getDepositBadgeItemCount();
    private native String getBalanceString(boolean playMoney);
    private native void setBlockNews(boolean blocked);
    private native void pauseCPPFacade(long facade);
    private native void resumeCPPFacade(long facade);
    private native void destroyCPPFacade(long facade);
    private native long createCPPFacade();
    private native void reportMakeDepositAnalyticEvent();
    private native void reportBuyPlayChipsAnalyticEvent();
    /**
     * Gives the analytics tab name that reportHomeScreen uses for page ids 9 to 13.
     */
    private native String getMorphGaTabName(int quickSeat_index);
    private native boolean isSessionTimerVisible();
    private native boolean showSingleDepositButton();

    @Override
    protected int getActionBarLogoRes() {
        return R.drawable.logo_lobby_poker;
    }

    @Override
    protected DrawerMenu.DrawerAction getDrawerAction() {
        return DrawerMenu.DrawerAction.ACTION_POKER_HOME;
    }

    /**
     * After the base refresh, reapplies the button layout and free chips styling, then rebinds
     * every tile that has been instantiated.
     */
    @Override
    public void refreshUi() {
        super.refreshUi();
        updateButtonVisibility();
        updateFreeChipsButton();
        _refreshViewPager();
    }

    @Override
    protected void prepareMenu(Menu menu) {
        //Do nothing
    }

    /**
     * Debounces a full recreate: each call cancels the pending task and posts a new one 2000 ms
     * later on the engine handler, so several calls in a row cause a single recreate. The task
     * checks the current activity again because the user may have left this screen by then, and
     * clears recreateTask so a later call does not try to remove a task that has already run.
     */
    @Override
    public void onDrawerReady() {
        if (recreateTask != null) {
            EngineHandler.getInstance().removeCallbacks(recreateTask);
        }
        recreateTask = () -> {
            if (ElmeDorApp.getInstance().getCurrentActivity() instanceof HomeActivityV2) {
                recreate();
            }
            recreateTask = null;
        };
        EngineHandler.getInstance().postDelayed(recreateTask, 2000);
    }

    /**
     * Returns AppCompat's default action bar height in pixels from resources, not a measured
     * height.
     */
    @Override
    protected int getActionBarHeight() {
        final Resources res = getResources();
        return res.getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
    }

    /**
     * Holds the views of one inflated tile and binds a QuickSeatPage into them. There is one
     * holder per page index, and the same holder serves every pager position that maps to that
     * index.
     */
    private class TileHolder {
         private final TextView[] criteriaTexts = new TextView[3];
         private final TextView titleText;
         private final TextView waitingText;
         private final TextView playNowButton;
         private LinearLayout playNowContainer;
         private final View pencilIcon;
         private final View tileView;
         private final TextView playNow2Button;
         private final View playNow2Container;
         private final View playNow2Icon;
         private final View waitingView;
         private final View searchingView;
        private final ImageView gameLogo;
        /**
         * 0 means this page has no bundled drawable; bindPage then hides the logo and bindTexts
         * shows the page title as text instead.
         */
        private int tileLogoRes = 0;
        private final ImageView promoLogo;
        private final PwupAvatarThumbViewHolder avatarView;
        private final View avatarBubble;
        private final View tutorialButton;
        private final TextView tutorialBubble;
        private final RelativeLayout darkOverlay;
        /**
         * Decoded from the page's custom image bytes; when set, it wins over tileLogoRes.
         */
        private Bitmap customBitmap = null;

        /**
         * Tapping a tile opens the filter page, only when that is allowed, and reports the
         * choose-game screen. On tablets onTransform replaces this listener on each transform.
         */
        private final View.OnClickListener tileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQuickSeat();
                reportHomeScreen(true);
            }
        };

        public TileHolder(View view, int index) {
            this.tileView = view;
            QuickSeatPage page = quickSeatPages[index];

            // Tags built from the page id, for example "HOME_TILE_3" for page id 3, give each tile
            // and its two buttons a stable handle that can be found by tag.
            view.setTag("HOME_TILE_" + page.getPageId());

            titleText = (TextView) view.findViewById(R.id.home_tile_title);

            criteriaTexts[0] = (TextView) view.findViewById(R.id.home_tile_text0);
            criteriaTexts[1] = (TextView) view.findViewById(R.id.home_tile_text1);
            criteriaTexts[2] = (TextView) view.findViewById(R.id.home_tile_text2);

            searchingView = view.findViewById(R.id.searching);
            waitingView = view.findViewById(R.id.waiting);

            playNowContainer = (LinearLayout) view.findViewById(R.id.playnowContainer);

            playNowButton = (TextView) view.findViewById(R.id.playnow);
            playNowButton.setTag("HOME_BUTTON_" + page.getPageId());

            playNow2Button = (TextView) view.findViewById(R.id.playnow2);
            playNow2Button.setTag("HOME_BUTTON2_" + page.getPageId());

            playNow2Container = view.findViewById(R.id.playnow2Container);
            playNow2Icon = view.findViewById(R.id.playnow2Icon);
            // A very large elevation puts the resume icon above its sibling views in drawing
            // order.
            ViewCompat.setElevation(playNow2Icon, 100000.0f);

            waitingText = (TextView) view.findViewById(R.id.waiting_text);

            pencilIcon = view.findViewById(R.id.v2_icon_pencil);

            gameLogo = (ImageView) view.findViewById(R.id.home_tile_game_logo);
            promoLogo = (ImageView) view.findViewById(R.id.home_tile_game_promo_logo);
            avatarView = new PwupAvatarThumbViewHolder(view.findViewById(R.id.home_tile_pwup_avatar));
            avatarView.setFrameClickListener(avatarSelectionListener);
            avatarBubble = view.findViewById(R.id.pwup_avatar_thumb_item_choose_avatar_bubble);
            avatarBubble.setOnClickListener(avatarSelectionListener);
            tutorialButton = view.findViewById(R.id.pwup_open_tutorial_button);
            tutorialButton.setOnClickListener(tutorialClickListener);
            tutorialBubble = (TextView)view.findViewById(R.id.pwup_open_tutorial_bubble);
            tutorialBubble.setText(ElmeDorApp.getInstance().translate("TXTCLI_Quick_Tutorial"));
            darkOverlay = (RelativeLayout)view.findViewById(R.id.dark_overlay);

            // Runs last because bindPage reads every view looked up above.
            bindTile(index);
        }

        private void bindTile(int index) {
            bindPage(quickSeatPages[index]);
            tileView.setOnClickListener(tileClickListener);
        }

        /**
         * Chooses the logo source without touching the ImageView: customBitmap when the page
         * supplies image bytes, otherwise tileLogoRes from the page id, and for page id 3 also
         * from hand type and action type. Page ids 3 and 7 also tag gameLogo with a catalog image
         * key. The tag is cleared first so rebinding a different page does not keep an old key.
         * Example: page id 3 with hand type 4 gets tag "android-sag-omaha-tile-logo" and
         * home_sag_omaha_logo.
         */
        private void updateLogo(QuickSeatPage page) {
            gameLogo.setTag(null);
            if(page.getPageId() == 3) {
                switch (page.getHandType()) {
                    case 20:
                        gameLogo.setTag("android-sag-sixplus-tile-logo");
                        break;
                    case 4:
                        gameLogo.setTag("android-sag-omaha-tile-logo");
                        break;
                    default:
                        gameLogo.setTag("android-sag-holdem-tile-logo");
                        break;
                }
            } else if(page.getPageId() == 7) {
                gameLogo.setTag("android-sag-max-tile-logo");
            }
            // With custom bytes the method returns before imageSlots is written, and tileLogoRes
            // keeps its old value, which bindPage and bindTexts ignore while customBitmap is set.
            byte []image = page.getCustomImage();
            if(image != null) {
                this.customBitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                return;
            }
            this.customBitmap = null;
            // In this vertical pages 0, 2 and 4 get a drawable; elsewhere they get 0 and show
            // their title text instead.
            boolean fulltilt = ElmeDorApp.isFullTiltVertical();
            switch(page.getPageId()) {
                case 0:
                    tileLogoRes = fulltilt ? R.drawable.home_ring_logo : 0;
                    break;
                case 1:
                    tileLogoRes = ElmeDorApp.getInstance().isBoltZoomTheme() ? R.drawable.home_zoom_logo_bolt : R.drawable.home_zoom_logo;
                    break;
                case 2:
                    tileLogoRes = fulltilt ? R.drawable.home_sng_logo : 0;
                    break;
                case 3:
                    switch (page.getHandType()) {
                        case 4:
                            tileLogoRes = R.drawable.home_sag_omaha_logo;
                            break;
                        case 20:
                            tileLogoRes = R.drawable.home_sag_sixplus_logo;
                            break;
                        default:
                            // Spin-style pages with action type 7 get the flash logo unless the
                            // hand type already picked the omaha or six-plus logo.
                            tileLogoRes = (page.getActionType() == 7)
                                    ? R.drawable.home_sag_flash_logo
                                    : R.drawable.home_sag_logo;
                            break;
                    }
                    break;
                case 4:
                    tileLogoRes = fulltilt ? R.drawable.home_tournaments_logo : 0;
                    break;
                case 5:
                    tileLogoRes = R.drawable.home_ko_logo;
                    break;
                case 6:
                    tileLogoRes = R.drawable.home_btc_logo;
                    break;
                case 7:
                    tileLogoRes = R.drawable.home_sag_max_logo;
                    break;
                case 8:
                    tileLogoRes = R.drawable.home_powerup_logo;
                    break;
                case 14:
                    tileLogoRes = R.drawable.home_pspc_logo;
                    break;
                case 15:
                    tileLogoRes = R.drawable.home_ppp_logo;
                    break;

                case 16:
                    tileLogoRes = R.drawable.home_home_games_logo;
                    break;
                default:
                    tileLogoRes = 0;
                    break;
            }

            // Stores the bundled drawable chosen above under the catalog key in imageSlots; only
            // tiles tagged for page id 3 or 7 add an entry.
            if(gameLogo.getTag() != null){
                imageSlots.put(gameLogo.getTag().toString(), tileLogoRes);
            }
        }

        /**
         * Only the power-up page (id 8) shows the avatar and tutorial controls; every other page
         * hides all four. An avatar id of INVALID_ID hides the avatar, and 0 means none is chosen
         * yet, so it binds null and shows the choose bubble. The tutorial bubble and dimming
         * appear only while the tutorial is visible and not yet shown; dispatchTouchEvent clears
         * both on the first touch.
         */
        private void updateAvatarAndTutorial(int pageId) {
            final int avatarViewVisibility;
            final int avatarBubbleVisibility;
            final int tutorialButtonVisibility;
            final int tutorialBubbleVisibility;
            if (pageId == 8) {
                long avatarId = ElmeDorApp.getInstance().getSelectedPwupAvatarId();
                if (avatarId != PwupAvatarHelper.INVALID_ID) {
                    final boolean noAvatarSelected = (avatarId == 0L);
                    _PwupAvatarData data = noAvatarSelected ? null : ElmeDorApp.getInstance().getAvatarSelectionState().getSelectedAvatar();
                    avatarView.bind(data, 0, false, false, false);
                    avatarView.setItemSize(getResources().getDimensionPixelOffset(R.dimen.tile_pwup_avatar_height));
                    avatarViewVisibility = View.VISIBLE;
                    avatarBubbleVisibility = noAvatarSelected ? View.VISIBLE : View.GONE;
                } else {
                    avatarViewVisibility = View.GONE;
                    avatarBubbleVisibility = View.GONE;
                }
                tutorialButtonVisibility = QuickSeatManager.getInstance().isPowerUpsTutorialVisible() ? View.VISIBLE : View.GONE;
                tutorialBubbleVisibility = (QuickSeatManager.getInstance().isPowerUpsTutorialVisible() && !QuickSeatManager.getInstance().isPowerUpsTutorialShown()) ? View.VISIBLE : View.GONE;
            } else {
                avatarViewVisibility = View.GONE;
                avatarBubbleVisibility = View.GONE;
                tutorialButtonVisibility = View.GONE;
                tutorialBubbleVisibility = View.GONE;
            }
            avatarView.itemView.setVisibility(avatarViewVisibility);
            avatarBubble.setVisibility(avatarBubbleVisibility);
            tutorialButton.setVisibility(tutorialButtonVisibility);
            tutorialBubble.setVisibility(tutorialBubbleVisibility);
            // 0x90000000 is a translucent black in ARGB that dims the tile behind the tutorial
            // bubble; otherwise the overlay is fully transparent.
            darkOverlay.setBackgroundColor(tutorialBubbleVisibility == View.VISIBLE ? 0x90000000 : 0x00000000);
        }

        /**
         * Rebinds the whole tile from the page. It runs from the constructor and from refreshTile,
         * so on every tile refresh. updateLogo must run first because the logo branch and
         * bindTexts both read customBitmap and tileLogoRes.
         */
        private void bindPage(QuickSeatPage page) {
            updateLogo(page);
            if (customBitmap != null) {
                gameLogo.setImageBitmap(customBitmap);
            } else if(tileLogoRes != 0) {
                gameLogo.setImageResource(tileLogoRes);
            } else {
                // With no logo of either kind the text container is pinned to the top of the
                // parent so it takes the logo's place.
                View textContainer= tileView.findViewById(R.id.texts_or_promo_container);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textContainer.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                gameLogo.setVisibility(View.GONE);
            }

            bindTexts(page);

            updateImage("android-sag-holdem-tile-logo");
            updateImage("android-sag-omaha-tile-logo");
            updateImage("android-sag-max-tile-logo");

            // A promotional game id above 0 swaps the text block for the promo logo.
            boolean promoMode = page.getPromotionalGameId() > 0;
            promoLogo.setVisibility(promoMode ? View.VISIBLE : View.GONE);

            final View textsContainer = tileView.findViewById(R.id.texts_container);

            textsContainer.setVisibility(promoMode ? View.GONE : View.VISIBLE);

            int actionType = page.getActionType();

            waitingView.setOnClickListener(HomeActivityV2.this);

            String actionTitle = page.getActionTitle();

            // All four action views are hidden first so that only the views of the chosen state
            // are visible after the switch, even on a reused tile.
            playNowButton.setVisibility(View.GONE);
            playNow2Container.setVisibility(View.GONE);
            waitingView.setVisibility(View.GONE);
            searchingView.setVisibility(View.GONE);

            // Action type 4 shows the searching view, 5 shows the waiting view with the action
            // title, and any other type shows buttons, where type 7 also shows the second button.
            switch (actionType) {
                case 4:
                    searchingView.setVisibility(View.VISIBLE);
                    break;

                case 5:
                    waitingView.setVisibility(View.VISIBLE);
                    waitingText.setText(actionTitle);
                    break;

                default:
                    updateActionButtons(actionType, actionTitle, page.getActionTitle2(), (actionType == 7), page.getAction2Enabled());
                    break;
                }

            // INVISIBLE rather than GONE keeps the pencil's space in the layout when the filter
            // page is unavailable.
            pencilIcon.setVisibility(canShowFilterPage(page) ? View.VISIBLE : View.INVISIBLE);

            updateAvatarAndTutorial(page.getPageId());

        }

        /**
         * Shows the title only when the tile has no logo and flattens each criteria line to a
         * single line by replacing newlines with spaces. Style rules by page id then override the
         * pool-block defaults: ids 4 and 14 show all three lines, ids 9 to 13 show two and hide
         * the third. Last, when the resource flag is set and the title and first two lines are
         * visible, the third line is hidden.
         */
        private void bindTexts(QuickSeatPage page) {
            String title = (tileLogoRes == 0 && customBitmap == null) ? page.getTitle() : null;
            TextViewUtils.setTextOrHide(titleText, title);

            for (int i = 0; i < 3; i++) {
                String text = page.getFilterDescription(i).replace("\n", " ");
                setTextWithLobbyLinks(criteriaTexts[i], text);
            }

            // Pool-block pages use the smaller style on the first line and hide the second.
            TextViewCompat.setTextAppearance(criteriaTexts[0], page.isPoolBlock() ? R.style.HomeV2Criteria2Small : R.style.HomeV2Criteria1);
            criteriaTexts[1].setVisibility(page.isPoolBlock() ? View.GONE : View.VISIBLE);

            if(page.getPageId() == 4 || page.getPageId() == 14) {
                // tournament tiles show all three criteria lines
                criteriaTexts[0].setVisibility(View.VISIBLE);
                criteriaTexts[1].setVisibility(View.VISIBLE);
                criteriaTexts[2].setVisibility(View.VISIBLE);
                TextViewCompat.setTextAppearance(criteriaTexts[0], R.style.HomeV2Criteria2);
                TextViewCompat.setTextAppearance(criteriaTexts[1], R.style.HomeV2Criteria2Small);
                TextViewCompat.setTextAppearance(criteriaTexts[2], R.style.HomeV2Criteria2Small);
            }

            if (page.getPageId() >= 9 && page.getPageId() <= 13) {
                criteriaTexts[0].setVisibility(View.VISIBLE);
                criteriaTexts[1].setVisibility(View.VISIBLE);
                criteriaTexts[2].setVisibility(View.GONE);
                TextViewCompat.setTextAppearance(criteriaTexts[0], R.style.HomeV2Criteria2Small);
                TextViewCompat.setTextAppearance(criteriaTexts[1], R.style.HomeV2Criteria2Small);
            }

            final Resources res = getResources();
            if(res.getBoolean(R.bool.home_plaque_hide_last_text) && ElmeDorActivity.isVisible(titleText) && ElmeDorActivity.isVisible(criteriaTexts[0]) && ElmeDorActivity.isVisible(criteriaTexts[1])) {
                criteriaTexts[2].setVisibility(View.GONE);
            }
        }

        /**
         * An empty title leaves the primary button INVISIBLE, not GONE, so it keeps its space.
         * canResume (action type 7) shows the second container and raises weightSum from 1 to 2 to
         * make room for it. Background and enabled state are reset before the type checks so a
         * reused tile does not keep the red or disabled look of an earlier page; for example type
         * 6 ends up green but disabled.
         */
        private void updateActionButtons(int actionType, String actionTitle, String actionTitle2, boolean canResume, boolean enabled2) {
            playNowButton.setVisibility(actionTitle.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            playNowButton.setText(actionTitle);
            playNowButton.setEnabled(true);
            playNowButton.setBackgroundResource(R.drawable.green_register_button);

            playNowContainer.setWeightSum(canResume ? 2 : 1);
            playNow2Container.setVisibility(canResume ? View.VISIBLE : View.GONE);
            playNow2Button.setEnabled(enabled2);
            playNow2Icon.setAlpha(enabled2 ? 1.0f : 0.5f);
            playNow2Button.setText(actionTitle2);

            if (actionType == 1)
                playNowButton.setBackgroundResource(R.drawable.red_buttonv2);

            else if (actionType == 6)
                playNowButton.setEnabled(false);
        }
    }

    /**
     * Returns null when the index is past the array or when the tile has not been instantiated
     * yet, so callers check before using tileView.
     */
    public TileHolder getCurrentTile() {
        return tileHolders.length > currentPageIndex ? tileHolders[currentPageIndex] : null;
    }

    @Override
    protected View getFrBanningView() {
        // The banning button is routed to onClick, which opens the banning dialog for
        // fr_banning_btn.
        View fr = inflater.inflate(R.layout.fr_banning_layout, null, false);
        fr.findViewById(R.id.fr_banning_btn).setOnClickListener(this);
        return fr;
    }

    @Override
    protected boolean hasFrBanning() {
        return true;
    }

    @Override
    public boolean isFullscreenMode() {
        // Startup mode 1 is the only mode that is not fullscreen.
        return ElmeDorApp.getInstance().getMobileStartupMode() != 1;
    }

    @Override
    public void updateWorldCupTheme() {
        super.updateWorldCupTheme();
        updateMoneySwitchVisibility();
    }

    /**
     * Resets the home tooltip gate and dismisses the simple dialog with id 1.
     */
    @Override
    public void onUiReset() {
        TooltipManagerHelper.HomePresentationGate.resetReady();
        dismissSimpleDialog(1);
    }

    public void _handleUserPropsChange() {
        updateDepositBadge();
    }

    public void _refillPlayMoneyUpdated(String freeChipsAmount) {
        // An empty amount makes freeChipsEnabled true; the full rule and an example are on
        // updateRowButton.
        freeChipsEnabled = updateRowButton(freeChipsAmount, "TXTCLI_Free_Chips", freeChipsContainer, freeChipsButton, playMoney);
        updateFreeChipsButton();
    }

    @Override
    protected boolean showResponsibleGamingMenu() {
        // Only the "USNJ" license shows the menu, and there only in the two verticals tested;
        // every other license returns false.
        switch (ElmeDorApp.getInstance().getLicense()) {
            case "USNJ":
                return ElmeDorApp.isPokerVertical()
                        || ElmeDorApp.isFullTiltVertical();
            default:
                return false;
        }
    }

    public void setNewsVisible(boolean visible)
    {
        // newsContainer is assigned in initContent, so calls that come before it are ignored.
        if(newsContainer != null)
        newsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void openQuickSeat() {
        // The filter page opens only when the user is logged in and the page has one; otherwise
        // the tap does nothing here.
        if (canShowFilterPage(currentPage)) {
            startActivity(new Intent(this, QuickSeatActivity.class));
        }
    }

    /**
     * Styles the free chips control from freeChipsEnabled: glowing icon and white border when a
     * refill is available. The container is enabled only when the user is also logged in,
     * replacing the enabled state updateRowButton set, and its alpha then follows that state.
     */
    private void updateFreeChipsButton() {
        freeChipsButton.setCompoundDrawablesWithIntrinsicBounds(null,
                ContextCompat.getDrawable(this, freeChipsEnabled ? R.drawable.homeicon_buy_chips_star_glow : R.drawable.homeicon_buy_chips), null, null);
        freeChipsContainer.setBackgroundResource(freeChipsEnabled ? R.drawable.white_button_thick_border_state : R.drawable.gray_button_border_state);
        freeChipsContainer.setEnabled(freeChipsEnabled && ElmeDorApp.getInstance().isLoggedIn());
        updateViewAlpha(freeChipsContainer);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On the power-up page, while the tutorial bubble is pending, any touch hides the bubble
        // and the dimming and records the tutorial as shown. The event is still passed on
        // unchanged, so the touch also reaches its target.
        if (currentPage != null && currentPage.getPageId() == 8) {
            if (QuickSeatManager.getInstance().isPowerUpsTutorialVisible() && !QuickSeatManager.getInstance().isPowerUpsTutorialShown()) {
                TextView bubble = (TextView)findViewById(R.id.pwup_open_tutorial_bubble);
                if (bubble != null) {
                    bubble.setVisibility(View.GONE);
                }

                RelativeLayout dark_overlay = (RelativeLayout)findViewById(R.id.dark_overlay);
                if (dark_overlay != null) {
                    dark_overlay.setBackgroundColor(Color.TRANSPARENT);
                }
                QuickSeatManager.getInstance().setPowerUpsTutorialShown();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reports the home screen path for the current page. Example: play money on, page id 3, qs
     * true gives "/PM/home/spin-and-go/choose-game". Page ids not listed, such as 8, report
     * nothing, and so does a null current page.
     */
    private void reportHomeScreen(boolean qs) {
        if (currentPage == null) {
            return;
        }

        String gameName;
        switch (currentPage.getPageId()) {
            case 0:
                gameName = "ring-game";
                break;
            case 1:
                gameName = "zoom";
                break;
            case 2:
                gameName = "sit-and-go";
                break;
            case 3:
                gameName = "spin-and-go";
                break;
            case 4:
            case 14:
                gameName = "mtt";
                break;
            case 5:
                gameName = "knockout";
                break;
            case 6:
                gameName = "beat-the-clock";
                break;
            case 7:
                gameName = "spin-and-go-max";
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                gameName = getMorphGaTabName(currentPage.getPageId());
                break;
            case 15:
                gameName = "la-course";
                break;
            case 16:
                gameName = "home-games";
                break;
            default:
                return;
        }

        final String pageName = "/" + (playMoney ? "PM" : "RM")
                + "/home/" + gameName + (qs ? "/choose-game" : "");

        AnalyticsHelperAndroid.reportScreen(pageName);
    }

    /**
     * Cancelling first keeps at most one tooltip task pending; a new one runs 500 ms later, and
     * only when shouldScheduleTooltip allows it.
     */
    private void scheduleTooltip(boolean force) {
        cancelPendingTooltip();
        if (!shouldScheduleTooltip()) {
            return;
        }
        pendingTooltipTask = createTooltipTask(force);
        contentView.postDelayed(pendingTooltipTask, 500);
    }

    protected boolean shouldScheduleTooltip() {
        // && binds tighter than ||, so this reads: pager idle, and either no touch recorded yet or
        // the last touch is neither a down nor a move.
        final boolean idle = pageIdle && (lastTouchEvent == null
                || lastTouchEvent.getAction() != MotionEvent.ACTION_DOWN
                && lastTouchEvent.getAction() != MotionEvent.ACTION_MOVE);
        return idle;
    }

    protected void cancelPendingTooltip() {
        contentView.removeCallbacks(pendingTooltipTask);
    }

    /**
     * autoShow true forces the tooltip for the current page id, false only records a visit; in
     * this class scheduleTooltip always passes true.
     */
    private Runnable createTooltipTask(boolean autoShow) {
        return () -> {
            if (currentPage != null) {
                int pageId = currentPage.getPageId();
                if (autoShow) {
                    TooltipManagerHelper.HomePresentationGate.forcePresent(pageId);
                } else {
                    TooltipManagerHelper.HomePresentationGate.recordVisit(pageId);
                }
            }
        };
    }

    @Override
    public void onSimpleTotalChanged(String simpleTotalBalance) {
        super.onSimpleTotalChanged(simpleTotalBalance);
        refreshBalanceViews();
    }

    /**
     * Maps a tooltip id to the view it should point at; when no anchor is found (no tile, hidden
     * play button, unknown id) the tooltip is not shown. Play-now tooltips anchor only to a
     * visible play button, and the pager tooltip gets an upward arrow plus extra vertical margins.
     */
    @Override
    public void onTooltipShown(TooltipManagerHelper._TooltipData params) {
        View target = null;
        TooltipView.TooltipMargins margins = null;
        TileHolder tileHolder = getCurrentTile();
        View tileView = tileHolder == null ? null : tileHolder.tileView;
        switch (params.tooltipId) {
            case TOOLTIP_SAG_HOME_1:
            case TOOLTIP_CASH_HOME_1:
            case TOOLTIP_MTT_HOME_1:
            case TOOLTIP_ZOOM_HOME_1:
            case TOOLTIP_SNG_HOME_1:
            case TOOLTIP_BTC_HOME_1:
            case TOOLTIP_KO_POKER_HOME_1:
            case TOOLTIP_PLAY_HOME_RETURN_1:
                target = tileView == null ? null : tileView.findViewById(R.id.playnow);
                if (target == null || target.getVisibility() != View.VISIBLE) {
                    target = null;
                }
                break;

            case TOOLTIP_ANY_HOME_RETURN_2:
                target = tileView == null ? null : tileView.findViewById(R.id.v2_icon_pencil);
                break;

            case TOOLTIP_ANY_HOME_RETURN_3:
                target = viewPager;
                params.setArrowMode(TooltipView.ArrowMode.UPWARD_LEFT_RIGHT);

                // Top margin is one extra padding unit and bottom margin twice that.
                margins = new TooltipView.TooltipMargins(0, getResources().getDimensionPixelSize(R.dimen.TooltipHomeViewPagerExtraVerticalPadding),
                        0, getResources().getDimensionPixelSize(R.dimen.TooltipHomeViewPagerExtraVerticalPadding )* 2);
                break;

            case TOOLTIP_PLAY_HOME_RETURN_2:
                params.setArrowMode(TooltipView.ArrowMode.DYNAMIC_ABOVE_OR_BELOW);
                target = drawerMenu.getCashierItem();
                break;

            case TOOLTIP_ANY_HOME_RETURN_1:
                params.setArrowMode(TooltipView.ArrowMode.DYNAMIC_ABOVE_OR_BELOW);
                target = drawerMenu.getIceItem();
                break;

            default:
                break;
        }

        if (target != null) {
            showTooltip(target, margins, params);
        }
    }

    /**
     * Sets a row button's text and enabled state from a server value and returns true when the
     * value is empty. A non-empty value while logged in is shown as the label and disables the
     * container; otherwise the translated default text is shown and the container is enabled if
     * logged in. Example: "" gives the default label, an enabled container when logged in, and
     * true; "5,000" while logged in gives "5,000", a disabled container, and false.
     */
    private boolean updateRowButton(String value, String defaultTextKey, View container, TextView button, boolean disabled) {
        boolean visible = container.getVisibility() == View.VISIBLE;
        // The "BUTTON NOT VISIBLE" value counts as hidden; when the expected visibility differs
        // from the container's current one, the whole button layout is recomputed.
        boolean enabled = disabled && playMoney && !value.equals("BUTTON NOT VISIBLE");
        if(enabled != visible) {
            updateButtonVisibility();
        }

        boolean hasValue = !TextUtils.isEmpty(value);
        boolean show = hasValue && ElmeDorApp.getInstance().isLoggedIn();
        String text = show ? value : ElmeDorApp.getInstance().translate(defaultTextKey);

        button.setText(text);
        container.setEnabled(!show && ElmeDorApp.getInstance().isLoggedIn());
        updateViewAlpha(container);

        return !hasValue;
    }

    private void updateViewAlpha(View view) {
        view.setAlpha(view.isEnabled() ? 1.0f : 0.5f);
    }

    /**
     * Chooses between the single deposit button and the grid. The grid appears only in the poker
     * or other listed vertical, or in the sports vertical in play money, and only when at least
     * one grid item is available and the native call does not ask for a single deposit button.
     * Example: play money in the poker vertical always has free chips available, so it shows the
     * grid unless the native call says otherwise.
     */
    private void updateButtonVisibility() {
        boolean depositV = ElmeDorApp.getInstance().isFreemiumEnabled() || !playMoney;
        boolean sportsV = ElmeDorApp.getInstance().isSportsAvailable() && !playMoney;
        boolean dfsV = ElmeDorApp.getInstance().isDfsAvailable() && !playMoney;
        boolean vegasV = ElmeDorApp.getInstance().isVegasAvailable() && !playMoney;
        boolean casinoV = ElmeDorApp.getInstance().isCasinoVisible();
        boolean freeChipsV = playMoney;
        boolean asiaGamingV = ElmeDorApp.getInstance().isAsiaGamingVisible();

        boolean showGridButtons = ElmeDorApp.isPokerVertical() || ElmeDorApp.isFullTiltVertical() ||
                (ElmeDorApp.isSportsVertical() && playMoney);
        boolean gridButtonsVisible = (casinoV
                || sportsV
                || dfsV
                || freeChipsV
                || asiaGamingV) && !showSingleDepositButton();

        if (showGridButtons && gridButtonsVisible){
            depositButton.setVisibility(View.GONE);
            buttonsContainer.setVisibility(View.VISIBLE);
        }else{
            // Single button path: the grid is hidden and the per-item visibilities below are not
            // applied.
            depositButton.setVisibility(depositV ? View.VISIBLE : View.GONE);
            buttonsContainer.setVisibility(View.GONE);
            return;
        }

        // in the sports vertical with play money, hide the other verticals' buttons
        if(ElmeDorApp.isSportsVertical() && playMoney) {
            casinoV = sportsV = dfsV = vegasV = false;
        }

        setContainerVisibility(buttonsContainer, depositV, R.id.depositContainer);
        setContainerVisibility(buttonsContainer, casinoV, R.id.casinoContainer);
        setContainerVisibility(buttonsContainer, freeChipsV, R.id.free_chips_container);
        setContainerVisibility(buttonsContainer, sportsV, R.id.sportsContainer);

        // When this flag is on, the sports button gets a different top icon from the drawable set
        // here.
        if (sportsV && ElmeDorApp.getInstance().isSkyBetEnabled()) {
            ((TextView) findViewById(R.id.sportsContainerBtn)).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, ResourcesCompat.getDrawable(getResources(), R.drawable.homeicon_skybet, null), null, null);
        }

        setContainerVisibility(buttonsContainer, dfsV, R.id.dfsContainer);
        setContainerVisibility(buttonsContainer, vegasV, R.id.vegas_container);
        setContainerVisibility(buttonsContainer, asiaGamingV, R.id.asia_gaming_container);
    }

    /**
     * Besides setting visibility, re-attaches this activity as the click listener on every call,
     * so each container id must have a case in onClick.
     */
    private void setContainerVisibility(View parent, boolean visible, int containerId) {
        final View c = parent.findViewById(containerId);
        c.setVisibility(visible ? View.VISIBLE : View.GONE);
        c.setOnClickListener(this);
    }

    /**
     * Only sets state and the toggle position; callers must refresh the views themselves, as the
     * toggle listener and onResume do with refreshBalanceViews.
     */
    private void setPlayMoneyMode(boolean playMoney) {
        this.playMoney = playMoney;
        moneySwitch.setSelectedItem(this.playMoney ? 1 : 0);
        QuickSeatManager.getInstance().setPlayMoney(this.playMoney);
    }

    /**
     * Two badge views exist; which one is used depends on whether the single deposit button is
     * visible, and the other is always hidden. The badge shows the native item count only in real
     * money with a count above 0.
     */
    void updateDepositBadge() {
        Button badge = (Button)findViewById(depositButton.getVisibility() == View.VISIBLE ? R.id.depositBadge : R.id.depositButtonBadge);
        View badge2 = findViewById(depositButton.getVisibility() == View.VISIBLE ? R.id.depositButtonBadge : R.id.depositBadge);
        badge2.setVisibility(View.GONE);
        long numberOfItems = getDepositBadgeItemCount();
        if(playMoney || numberOfItems <= 0) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);

            badge.setText(Long.toString(numberOfItems));
        }
    }
    @SuppressLint("DefaultLocale")
    private void handleDeepLink() {
        Intent intent = ElmeDorApp.getInstance().getPendingLaunchIntent();
        if (intent == null ||
                !Intent.ACTION_VIEW.equals(intent.getAction()) ||
                intent.getData() == null) {
            return;
        }
        final boolean fromNotification = intent.getBooleanExtra("pushNotification", false);
        boolean appLoggedIn = ElmeDorApp.getInstance().isLoggedIn();
        if (fromNotification) {
            if (!appLoggedIn) {
                redirectIfNeeded();
                return;
            }
        } else if (!appLoggedIn) {
            // Logged-out allowlist: legal and info paths, "update" hosts, and "connect" hosts
            // except "connected-accounts".
            if (!(intent.getData().getPath().contains("mc_eula")
                    || intent.getData().getPath().contains("mc_privacy")
                    || intent.getData().getPath().contains("gaming_account_agreement")
                    || (intent.getData().getHost().contains("connect") && !intent.getData().getHost().contains("connected-accounts"))
                    || intent.getData().getHost().contains("update")
                    || intent.getData().getPath().contains("help_emails")
                    || intent.getData().getPath().contains("mc_info_window"))) {
                redirectIfNeeded();
            } else {
                handleIntentData(intent, fromNotification);
            }
            // "update" links keep the activity open; every other logged-out link finishes it after
            // handling or redirecting.
            if (!intent.getData().getHost().contains("update")) {
                finish();
            }
            return;
        }
        handleIntentData(intent, fromNotification);
    }

    private void handleIntentData(final Intent intent, final boolean fromNotification) {
        ElmeDorApp.getInstance().handleUriInternal(intent.getData(), fromNotification);
        // Handling a link also tells the native side to block news.
        this.setBlockNews(true);
    }

    private void _chipsInfoUpdated() {
        // Rewrites only the balance text for the current mode; refreshBalanceViews also redoes
        // labels, icons and buttons.
        balanceText.setText(getBalanceString(playMoney));
    }

    /**
     * Brings every balance-related view in line with playMoney: the balance text, deposit labels
     * and the cashier or chips icon, then the button layout, free chips styling, grand total
     * button and deposit badge. The button layout runs before the badge update because the badge
     * choice depends on whether the single deposit button is visible.
     */
    private void refreshBalanceViews() {
        balanceText.setText(getBalanceString(playMoney));
        depositButton.setText(ElmeDorApp.getInstance().translate(playMoney ? "TXTCLI_Buy_Play_Chips" : BrandingManager.getInstance().getDepositTitleKey()));
        buyChipsButton.setText(ElmeDorApp.getInstance().translate(playMoney ? "TXTCLI_Buy_Chips" : BrandingManager.getInstance().getDepositKey()));

        int res = playMoney ? R.drawable.homeicon_buy_chips_plus : R.drawable.homeicon_cashier;
        buyChipsButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, res), null, null);

        updateButtonVisibility();
        updateFreeChipsButton();
        if(ElmeDorApp.isSportsVertical()) {
            balanceText.setVisibility(ElmeDorApp.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
            // In the sports vertical the balance is hidden when logged out, and the grand total
            // button shows only in real money, when logged in, and when there is more than one
            // balance item.
            grandTotalButton.setVisibility(playMoney || !ElmeDorApp.getInstance().isLoggedIn() ? View.GONE : GrandTotalBalanceHelper.getInstance().getBalanceItemCount() > 1 ? View.VISIBLE : View.GONE);
        } else {
            grandTotalButton.setVisibility(playMoney ? View.GONE : GrandTotalBalanceHelper.getInstance().getBalanceItemCount() > 1 ? View.VISIBLE : View.GONE);
        }
        updateDepositBadge();
    }

    /**
     * This only hides the switch; nothing here makes it visible again.
     */
    private void updateMoneySwitchVisibility() {
        if (ElmeDorApp.getInstance().isMoneySwitchHidden()) {
            moneySwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Reports an analytics event for page ids 2, 3, 4, 5 and 14 when the page's analytics string
     * is not empty, then runs the page's criteria action for every page id. currentPage must be
     * set before this is called.
     */
    public void invokeAction(View v) {
        // analytics
        String actionName = "";
        switch (currentPage.getPageId()) {
            case 5: {
                actionName = AnalyticsHelperAndroid.Actions.HomeKnockout();
            } break;
            case 14:
            case 4: {
                actionName = AnalyticsHelperAndroid.Actions.HomeTournament();
            } break;
            case 3: {
                actionName = AnalyticsHelperAndroid.Actions.HomeSpinAndGo();
            } break;
            case 2: {
                actionName = AnalyticsHelperAndroid.Actions.HomeSitAndGo();
            } break;
        }

        if (!actionName.isEmpty()) {
            String action = currentPage.getActionTitleGAString();
            if (!action.isEmpty())
                AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.ABTestRegisterTerminology(),
                        actionName, action);

        }
        currentPage.invokeCriteriaAction();

    }

    public void invokeAction2(View v) {
        currentPage.invokeCriteriaAction2();
    }

    /**
     * Called by the rotating transformer, which initContent installs only on tablets. absValue is
     * value minus 1, and the button alpha falls off with its distance from 0: value 1 gives alpha
     * 1, value 1.5 gives 0.5, and value 0.05 gives 0.05, which is below 0.1, so the play buttons
     * and pencil are hidden. The pencil stays hidden whenever the filter page is unavailable.
     */
    @Override
    public void onTransform(View view, float value, float absolutePosition, ControllableViewPager.RotatingPageTransformer transformer) {
        boolean enableFilterPage = canShowFilterPage(currentPage);
        int maxTranslation = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

        float absValue = value - 1f;
        float buttonAlpha = Math.abs(1.0f - Math.abs(absValue));

        View playbuttons = view.findViewById(R.id.playbuttons);
        View icon = view.findViewById(R.id.v2_icon_pencil);

        if (buttonAlpha< 0.1) {
            buttonAlpha = 0;
            playbuttons.setVisibility(View.INVISIBLE);
            icon.setVisibility(View.INVISIBLE);
        } else {
            playbuttons.setVisibility(View.VISIBLE);
            icon.setVisibility(View.VISIBLE);
        }

        playbuttons.setAlpha(buttonAlpha);
        icon.setAlpha(buttonAlpha);

        if (!enableFilterPage)
            icon.setVisibility(View.INVISIBLE);

        View.OnClickListener clickListener;
        // Side tiles (absValue beyond 0.8 either way) page the pager one step toward themselves
        // when tapped; the middle tile opens quick seat.
        if(absValue < -0.8) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                }
            };
        }
        else if(absValue > 0.8) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
            };
        }
        else {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openQuickSeat();
                    reportHomeScreen(true);
                }
            };
        }
        view.setOnClickListener(clickListener);

        // Near the centre, the money switch follows the tile. Example with centerOffset 0,
        // columnWidth 360 and a 40 px maximum: absValue 0.1 gives translateX 36 and ratio (40 -
        // 36) / 40 = 0.1.
        if(absValue < 0.4 && absValue > -0.4) {
            float translateX = (absValue - transformer.centerOffset)*columnWidth;
            float maxAbs = maxTranslation;
            float ratio = (maxAbs - Math.min(maxAbs, Math.abs(translateX)))/maxAbs;
            moneySwitch.setChildrenTransform(ratio, translateX);
        }
    }

    /**
     * The filter page needs both a logged-in user and a page that has one; the pencil icon and
     * openQuickSeat use the same check.
     */
    private boolean canShowFilterPage(QuickSeatPage page) {
        return ElmeDorApp.getInstance().isLoggedIn() && page.hasFilterPage();
    }

    @Override
    public void onPageUpdated(int pageIndex) {
        for(int i=0; i<quickSeatPages.length; i++) {
            if(pageIndex == quickSeatPages[i].getPageId()) {
                refreshTile(i);
            }
        }
    }

    private class TilePagerAdapter extends PagerAdapter {
        /**
         * With more than 3 tiles the count is ten copies, for example 80 positions for 8 tiles, so
         * swiping appears to wrap; with 3 or fewer there is exactly one position per tile and no
         * wrapping.
         */
        @Override
        public int getCount() {
            // large number for rotating paging.
            return tileHolders.length > 3 ? tileHolders.length * 10 : tileHolders.length;
        }

        /**
         * For more than 3 tiles this works out to 5 times the tile count, for example 40 for 8
         * tiles; that is a multiple of the count, so it shows tile 0 with about five rounds to
         * swipe either way. With 3 or fewer tiles it is 0.
         */
        public int getStartPosition() {
            return tileHolders.length > 3 ? (tileHolders.length*10/2) / tileHolders.length * tileHolders.length : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Folds the repeated position back to a tile index, for example 42 with 8 tiles gives
            // 2.
            int rotatingPos = (int)(position % tileHolders.length);
            TileHolder tileHolder = tileHolders[rotatingPos];

            // Each tile is inflated and translated only once, the first time any of its positions
            // is needed.
            if(tileHolder == null) {
                View view = inflater.inflate(R.layout.homeactivityv2_tile, container, false);
                ElmeDorApp.getInstance().translateView(view);
                tileHolder = new TileHolder(view, rotatingPos);
                tileHolders[rotatingPos] = tileHolder;
            }

            // The same tile view can be requested for several positions and a view may have only
            // one parent, so it is detached before being added here.
            container.removeView(tileHolder.tileView);
            container.addView(tileHolder.tileView);
            return tileHolder;
        }

        /**
         * Views are left in the container and holders keep their bound state, which is what lets
         * instantiateItem reuse them.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // don't destroy item.
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            TileHolder tileHolder = (TileHolder) object;
            return tileHolder.tileView == view;
        }
    }

    private void refreshTile(int index) {
        // Indices past the array and tiles not yet instantiated are skipped.
        if(index < quickSeatPages.length) {
            if(tileHolders[index] != null) {
                tileHolders[index].bindPage(quickSeatPages[index]);
            }
        }
    }

    private void _showNews(String url) {
        // News content is set only outside "FR"; there the banner is driven by
        // frenchContentRefresher.
        if (!"FR".equals(ElmeDorApp.getInstance().getLicense())) {
            this.newsView.setContent(url);
        }
    }

    private void _sessionTimeUpdated(String timeStr) {
        sessionTimerText.setText(timeStr);
    }

    private void _totalLoggedInTimeUpdated(String timeStr) {
        loggedInTimerText.setText(timeStr);
    }

    private void _refreshViewPager() {
        // Rebinds every tile; refreshTile skips those not yet created.
        for (int i = 0; i < quickSeatPages.length; i++) {
            refreshTile(i);
        }
    }

    @Override
    protected boolean isDrawerClosed() {
        // The drawer also counts as closed only while the pager is idle.
        return super.isDrawerClosed() && pageIdle;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id) {
            case R.id.deposit:
            case R.id.depositButton:
            case R.id.depositContainer:
                String screen, category, action;
                // In play money the deposit buttons open the freemium flow; in real money they
                // open deposit, and when the badge has items they first hide the offer nudge and
                // refresh the badge.
                if(playMoney) {
                    ElmeDorApp.getInstance().openFreemium();
                    reportBuyPlayChipsAnalyticEvent();
                }
                else {
                    AnalyticsHelperAndroid.reportHostedAppLaunch("WC2", "Home_Deposit");
                    if (getDepositBadgeItemCount() > 0) {
                        hideDepositOfferNudge();
                        updateDepositBadge();
                    }
                    ElmeDorApp.getInstance().openDeposit();
                    reportMakeDepositAnalyticEvent();
                }
            return;

            case R.id.casinoContainer:
                CasinoLibManager.getInstance().openCasinoOrLobby("casino");
                screen = !playMoney ? "RM/Home" : "PM/Home";
                category = AnalyticsHelperAndroid.Categories.MobileVerticalButtonsUsage();
                action = AnalyticsHelperAndroid.Actions.Casino();
                AnalyticsHelperAndroid.reportEvent(category, screen, action);
            return;

            case R.id.free_chips_container:
                ElmeDorApp.getInstance().refillPlayMoney();
            return;

            case R.id.sportsContainer:
                startActivity(new Intent(this, SportsLobbyActivity.class));
                screen = !playMoney ? "RM/Home" : "PM/Home";
                category = AnalyticsHelperAndroid.Categories.MobileVerticalButtonsUsage();
                action = AnalyticsHelperAndroid.Actions.Sports();
                AnalyticsHelperAndroid.reportEvent(category, screen, action);
                return;

            case R.id.dfsContainer:
                startActivity(new Intent(this, DFSLobbyActivity.class));
                return;

            case R.id.vegas_container:
                ElmeDorApp.getInstance().openVegasLobby();
                screen = !playMoney ? "RM/Home" : "PM/Home";
                category = AnalyticsHelperAndroid.Categories.MobileVerticalButtonsUsage();
                action = AnalyticsHelperAndroid.Actions.ActionVegas();
                AnalyticsHelperAndroid.reportEvent(category, screen, action);
                return;

            case R.id.asia_gaming_container:
                ElmeDorApp.getInstance().openAsiaGamingTab();
                return;

            case R.id.responsible:
                ElmeDorApp app = ElmeDorApp.getInstance();
                app.getResolveURL("mc_responsible", "mc_responsible");
                return;

            case R.id.lobbyGrandTotal:
                GrandTotalBalanceHelper.getInstance().showBalancePopup(this, v, false);
                return;
            case R.id.fr_banning_btn:
                ElmeDorApp.getInstance().openFRBanningDialog();
                return;

            // Last case, so it ends the switch without a return.
            case R.id.beAideAuxJoursButton:
                ElmeDorApp.getInstance().resolveOpenURLExternal("aide-aux-jouers");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // VIEW intents with data are stored as the pending launch intent before the base class
        // runs. Links whose host contains "connect" or "update" are retried every 1000 ms on the
        // engine handler until the engine has started, then handled; other links are handled from
        // initContent through handleDeepLink.
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            ElmeDorApp.getInstance().setPendingLaunchIntent(intent);
            AppsFlyerLib.getInstance().startTracking(this);
            if (intent.getData().getHost().contains("connect") || intent.getData().getHost().contains("update")) {
                // retry until the engine is started, then handle the link
                Runnable deepLinkTask = new Runnable() {
                    @Override
                    public void run() {
                        if (ElmeDorApp.getInstance().isEngineStarted()) {
                            handleDeepLink();
                        } else {
                            EngineHandler.getInstance().postDelayed(this, 1000);
                        }
                    }
                };
                EngineHandler.getInstance().post(deepLinkTask);
            }
        }
        // Branding is set from the OPERATOR_ID extra before super.onCreate, and again in
        // onNewIntent for later intents.
        BrandingManager.init(intent.getStringExtra("OPERATOR_ID"));
        BrandingManager.getInstance().applyOperatorId();
        BrandingManager.getInstance().createShortcut();
        super.onCreate(savedInstanceState);
        // Switches to play money only when the engine has started and the intent asks for it.
        handleSwitchToPm(intent);
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        // Creates the native facade first; its pointer is released in onDestroy.
        cppFacadePtr = createCPPFacade();

        Point size = this.getDisplaySize();
        // For example a 1080 px wide display gives columns of 360 px.
        columnWidth = size.x / 3;
        inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.homeactivityv2, null);
        ElmeDorApp app = ElmeDorApp.getInstance();
        app.translateView(root);
        setContentView(root);
        // Pages are loaded once, and tileHolders is sized to match with every slot empty until the
        // adapter fills it.
        quickSeatPages = QuickSeatManager.getInstance().loadPages();

        tileHolders = new TileHolder[quickSeatPages.length];

        String license = ElmeDorApp.getInstance().getLicense();
    
        logoView = findViewById(R.id.logo);
        if (!ElmeDorApp.isPokerVertical() && !ElmeDorApp.isFullTiltVertical()) {
            logoView.setVisibility(View.INVISIBLE);
        }
        balanceText = (TextView)findViewById(R.id.balance);
        buttonsContainer = findViewById(R.id.buttons);
        freeChipsContainer = buttonsContainer.findViewById(R.id.free_chips_container);
        freeChipsButton = (TextView)freeChipsContainer.findViewById(R.id.free_chips_button);

        buyChipsButton = (TextView)findViewById(R.id.depositButton);
        buyChipsButton.setOnClickListener(this);

        depositButton = (TextView)findViewById(R.id.deposit);

        grandTotalButton = (ImageButton)findViewById(R.id.lobbyGrandTotal);
        grandTotalButton.setOnClickListener(this);
        // Starts with the grand total hidden when the app is in play money; refreshBalanceViews
        // later sets its real visibility.
        if(ElmeDorApp.getInstance().isPlayMoney()) {
            grandTotalButton.setVisibility(View.INVISIBLE);
        }

        depositButton.setOnClickListener(this);
        sessionTimerText = (TextView)findViewById(R.id.session_timer);
        loggedInTimerText = (TextView)findViewById(R.id.logged_in_timer);
        responsibleCzText = (TextView)findViewById(R.id.responsiblecz);
        lobbyBalanceLayout = (LinearLayout) findViewById(R.id.lobbyBalance);
        responsibleGamesButton = (Button)findViewById(R.id.responsible_games_btn);
        moneySwitch = (SegmentedToggle)findViewById(R.id.moneyswitch);

        // Item 0 is real money and item 1 is play money, with the initial selection taken from
        // playMoney.
        moneySwitch.setItems(R.id.moneyswitch, playMoney ? 1 : 0, new String[]{
                ElmeDorApp.getInstance().translate("TXTCLI_Real_Money"),
                ElmeDorApp.getInstance().translate("TXTCLI_Play_Money")
        });

        moneySwitch.setSelectionListener(new SegmentedToggle.SelectionListener() {
            @Override
            public void onItemSelected(int prevItem, int nextItem) {
                // Reacts only when the chosen item differs from the current mode, for example item
                // 0 while in play money. The mode is set first so that the balance refresh and
                // tile rebinding use it, and the reported direction follows the new value.
                if(playMoney && nextItem == 0 || !playMoney && nextItem == 1) {
                    setPlayMoneyMode(!playMoney);
                    refreshBalanceViews();
                    _refreshViewPager();
                    AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PYR5256RmPmSwitch(), playMoney
                            ? AnalyticsHelperAndroid.Actions.RMtoPM()
                            : AnalyticsHelperAndroid.Actions.PMtoRM(), AnalyticsHelperAndroid.Labels.Home());
                }
            }
        });

        updateMoneySwitchVisibility();
        refreshBalanceViews();

        TextView responsible = (TextView)findViewById(R.id.responsible);
        responsible.setOnClickListener(this);

        responsible.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        View beAideAuxJoursButton = contentView.findViewById(R.id.beAideAuxJoursButton);
        beAideAuxJoursButton.setOnClickListener(this);
        // Responsible gaming links depend on the license: an underlined link for "IT", "ES" and
        // "FR", a separate button for "BE", and for "CZ" a notice that replaces the balance row.
        if ("IT".equals(license) || "ES".equals(license) || "FR".equals(license)) {
            responsible.setVisibility(View.VISIBLE);
        } else if ("BE".equals(license)) {
            beAideAuxJoursButton.setVisibility(View.VISIBLE);
        } else if("CZ".equals(license)) {
            responsibleCzText.setVisibility(View.VISIBLE);
            lobbyBalanceLayout.setVisibility(View.GONE);
        }

        // Session timers are shown when the native side asks; otherwise a spacer fills their
        // place.
        if (this.isSessionTimerVisible()) {

            sessionTimerText.setVisibility(View.VISIBLE);
            loggedInTimerText.setVisibility(View.VISIBLE);
        } else {
            View spacer = contentView.findViewById(R.id.responsible_spacer);
            spacer.setVisibility(View.VISIBLE);
        }
        // "EU" and "COM" get an underlined button that resolves the same "mc_responsible" URL as
        // the text link.
        if ("EU".equals(license) || "COM".equals(license)) {
            responsibleGamesButton.setVisibility(View.VISIBLE);
            SpannableString buttonText = new SpannableString(ElmeDorApp.getInstance().translate("TXTCLI_Responsible_Gaming"));
            buttonText.setSpan(new UnderlineSpan(), 0, buttonText.length(), 0);
            responsibleGamesButton.setText(buttonText);
            responsibleGamesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ElmeDorApp.getInstance().getResolveURL("mc_responsible", "mc_responsible");
                }
            });
        }

        newsContainer = (FrameLayout)findViewById(R.id.newsview);

        quickSeatLayout = (LinearLayout)findViewById(R.id.quickSeat);
        maintenanceContainer = (FrameLayout)findViewById(R.id.maintenanceWebViewContainer);
        viewPager = (ControllableViewPager)findViewById(R.id.viewpager);

        // 10 dp in pixels, for example 20 px at density 2; used below for the pager padding and
        // page margin.
        int dp5 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        viewPagerOverlay = (ViewPagerOverlay)findViewById(R.id.viewpageroverlay);
        // The overlay gets one empty label slot per page.
        viewPagerOverlay.setItems(new String[quickSeatPages.length]);

        // Turning off clipping lets neighbouring tiles and transforms draw outside the pager's
        // bounds and padding.
        viewPager.setClipChildren(false);
        viewPager.setClipToPadding(false);

        if(DeviceInfoAndroid.getInstance()._isTablet()) {
            // Tablets keep 3 pages on each side alive when there are more than 5 tiles, otherwise
            // 2.
            viewPager.setOffscreenPageLimit(tileHolders.length > 5 ? 3:2);
        }
        pagerAdapter = new TilePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Starting at the adapter's start position shows tile 0 with room to swipe both ways.
        viewPager.setCurrentItem(pagerAdapter.getStartPosition());
        viewPager.addOnPageChangeListener(this);
        viewPager.setScrollDuration(250);
        int sidePadding;
        int marginFactor = 2;
        // On tablets each side padding is one column, leaving the middle third for the current
        // tile when the pager spans the screen, and a negative margin overlaps neighbours; with
        // 1080 px at density 2 that is 360 px padding and -40 px margin. Phones get 60 px padding
        // and a 40 px margin. The money switch, grid and deposit area are also made one column
        // wide on tablets.
        if(DeviceInfoAndroid.getInstance()._isTablet()) {
            sidePadding = columnWidth;
            marginFactor = -2;
            ControllableViewPager.RotatingPageTransformer transformer = new ControllableViewPager.RotatingPageTransformer();
            transformer.listener = this;
            viewPager.setPageTransformer(true, transformer);
            ViewGroup.LayoutParams lp = moneySwitch.getLayoutParams();
            ViewGroup.LayoutParams lp2 = buttonsContainer.getLayoutParams();
            ViewGroup.LayoutParams lp3 = ((FrameLayout)depositButton.getParent()).getLayoutParams();
            lp3.width = columnWidth;
            lp2.width = columnWidth;
            lp.width = columnWidth;
        } else {
            sidePadding = dp5 * 3;
        }
        viewPager.setPadding(sidePadding, 0, sidePadding, 0);
        viewPager.setPageMargin(marginFactor * dp5);

        updateButtonVisibility();
        updateFreeChipsButton();

        // Handles any pending deep link now that views exist; connect and update links instead
        // wait for the engine in onCreate.
        handleDeepLink();

        // When opened from history or a notification while tables are open, the transition
        // animation is skipped and the open-tables flag is cleared.
        if (((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0 ||
                getIntent().getBooleanExtra("fromNotification", false)) &&
                ElmeDorApp.getInstance().hasOpenedTables()) {
            overridePendingTransition(0, 0); // disable animation
            clearOpenedTablesFlag();
        }
        BrandingManager brandingManager = BrandingManager.getInstance();
        // With an operator id, a localized "operated by" label is shown.
        if (brandingManager.hasOperatorId()) {
            TextView operatedBy = (TextView) findViewById(R.id.operated_by);
            String operator = brandingManager.getLocalizedString("TXTCLI_Operated_by_N0");
            operatedBy.setText(operator);
            operatedBy.setVisibility(View.VISIBLE);
        }

        ResponsibleGamingLogos.showLogos(this, false);
    }

    private void clearOpenedTablesFlag() {
        ElmeDorApp.getInstance().openRoomActivity(false);
    }

    private void handleSwitchToPm(Intent intent) {
        // Acts only when the engine has started and the SWITCH_TO_PM extra is true; it never
        // switches back to real money.
        if (ElmeDorApp.getInstance().isEngineStarted() && intent.getBooleanExtra("SWITCH_TO_PM", false)) {
            setPlayMoneyMode(true);
        }
    }

    @Override
    public boolean onSearchRequested() {
        //to disable search
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        viewPagerOverlay.onPageScrollStateChanged(state);
        pageIdle = state == 0;
        pageDragging = state == 1;

        if(wasDragging && pageIdle) {
            scheduleTooltip(true);
            reportHomeScreen(false);
        }

        wasDragging = pageDragging || !pageIdle;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        viewPagerOverlay.onPageScrolled(position, positionOffset, positionOffsetPixels);

        if(pageDragging) {
            if(positionOffset < lastPageOffset && positionOffset < 0.4) {
                viewPager.setCurrentItem(position);
            }

            else if(positionOffset > lastPageOffset && positionOffset > 0.6) {
                viewPager.setCurrentItem(position + 1);
            }

            lastPageOffset = positionOffset;
        }

        moneySwitch.slideTabs(positionOffset, columnWidth/3, viewPager.getWidth());
    }

    @Override
    public void onPageSelected(int position) {
        currentPageIndex = position % quickSeatPages.length;
        if(pendingRefresh) {
            _refreshViewPager();
            pendingRefresh = false;
        }
        else {
            viewPagerOverlay.onPageSelected(position);
            if(currentPage != null) {
                currentPage.freezeActiveConnection();
            }
            currentPage = quickSeatPages[currentPageIndex];
            QuickSeatManager.getInstance().selectPage(currentPageIndex);
            currentPage.restoreActiveConnection();
            refreshTile(currentPageIndex);
        }
        // Phones reset the money switch transform here; tablets get it from onTransform.
        if(!DeviceInfoAndroid.getInstance()._isTablet()) {
            moneySwitch.setChildrenTransform(1.0f, 0);
        }
    }

    @Override
    protected void onPause() {
        _showNews("");
        pauseCPPFacade(cppFacadePtr);
        ElmeDorApp app = ElmeDorApp.getInstance();
        if(!app.isPokerMaintenanceEnabled()) {
            if(currentPage != null) {
                currentPage.freezeActiveConnection();
            }
            QuickSeatManager.getInstance().removeListener(this);
        }
        super.onPause();
        if ( handler != null )
        {
            handler.removeCallbacks( frenchContentRefresher );
        }
        app.unsubscribeCatalogImage("android-sag-holdem-tile-logo");
        app.unsubscribeCatalogImage("android-sag-omaha-tile-logo");
        app.unsubscribeCatalogImage("android-sag-max-tile-logo");
    }

    /**
     * Builds and shows the rating overlay only when the app flag is set. Closing it clears the
     * flag and, if nothing was submitted, reports a rating of 0. Submitting 4 or 5 stars thanks
     * the user and, when a store URL exists, offers a store button; lower ratings switch to a
     * feedback prompt that opens support.
     */
    private void showRateMeDialog() {
        if (ElmeDorApp.getInstance().rateMeOverlayShown) {
            final ViewGroup overlay = (ViewGroup) findViewById(R.id.overallayout);
            FrameLayout rateMeContainer = (FrameLayout) findViewById(R.id.rateMeContainer);
            final TextView title = (TextView) findViewById(R.id.rateMeTitle);
            final TextView message = (TextView) findViewById(R.id.rateMeMessage);
            final Button mainButton = (Button) findViewById(R.id.rateMeButtonMain);
            final TableLayout starsTable = (TableLayout) findViewById(R.id.rateMeStarsTable);
            final ImageButton[] stars = new ImageButton[5];
            final ImageButton closeButton = (ImageButton) findViewById(R.id.rateMeCloseBtn);
            // On phones the side padding views are removed and the card fills the width.
            if (!DeviceInfoAndroid.getInstance()._isTablet()) {
                View leftPadding = findViewById(R.id.leftPaddingView);
                View rightPadding = findViewById(R.id.rightPaddingView);
                leftPadding.setVisibility(View.GONE);
                rightPadding.setVisibility(View.GONE);
                rateMeContainer.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            }
            title.setText(ElmeDorApp.getInstance().translate("TXTMOB_What_do_you_think_about_our_ap_ELL"));
            message.setText(ElmeDorApp.getInstance().translate("TXTMOB_Tap_a_star_to_give_us_your_rat_ELL"));
            mainButton.setText(ElmeDorApp.getInstance().translate("TXTCLI_Submit"));
            overlay.setVisibility(View.VISIBLE);
            stars[0] = (ImageButton) findViewById(R.id.rateMeStar1);
            stars[1] = (ImageButton) findViewById(R.id.rateMeStar2);
            stars[2] = (ImageButton) findViewById(R.id.rateMeStar3);
            stars[3] = (ImageButton) findViewById(R.id.rateMeStar4);
            stars[4] = (ImageButton) findViewById(R.id.rateMeStar5);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ElmeDorApp.getInstance().rateMeOverlayShown = false;
                    if (!ratingSubmitted) {
                        ElmeDorApp.getInstance().updateRateMeInfo(0);
                    }
                    overlay.setVisibility(View.GONE);
                    closeButton.setOnClickListener(null);
                }
            });
            // Each star's tag is its index 0 to 4. Example: tapping the third star (tag 2) lights
            // stars 0 to 2, dims 3 and 4, shows the submit button and sets selectedRating to 3.
            View.OnClickListener starClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof ImageButton && v.getTag() instanceof Integer) {
                        int starIndex = (Integer) v.getTag();
                        if (starIndex >= 0 && starIndex <= 4) {
                            for (int i = 0; i <= starIndex; i++) {
                                stars[i].setImageResource(R.drawable.icon_star_on);
                            }
                            for (int i = starIndex + 1; i <= 4; i++) {
                                stars[i].setImageResource(R.drawable.icon_star_off);
                            }
                        } else {
                            for (ImageButton star : stars) {
                                star.setImageResource(R.drawable.icon_star_off);
                            }
                        }
                        mainButton.setVisibility(View.VISIBLE);
                        selectedRating = starIndex + 1;
                    }
                }
            };
            // Tags are set here so that the star listener can read each star's index.
            for (int i = 0; i <= 4; i++) {
                stars[i].setTag(Integer.valueOf(i));
                stars[i].setOnClickListener(starClickListener);
            }
            mainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The star listeners are removed so the rating cannot change after it is
                    // submitted.
                    ElmeDorApp.getInstance().rateMeOverlayShown = false;
                    for (int i = 0; i <= 4; i++) {
                        stars[i].setOnClickListener(null);
                    }
                    ElmeDorApp.getInstance().updateRateMeInfo(selectedRating);
                    ratingSubmitted = true;
                    // 4 or 5 stars lead to the thank-you path; 1 to 3 stars lead to feedback.
                    if (selectedRating >= 4) {
                        mainButton.setOnClickListener(null);
                        title.setText(ElmeDorApp.getInstance().translate("TXTMOB_Thank_youX"));
                        if (!StoreRedirect.getInstance().hasStoreUrl()) {
                            mainButton.setVisibility(View.GONE);
                            message.setVisibility(View.GONE);
                        } else {
                            message.setText(ElmeDorApp.getInstance().translate("TXTMOB_Help_us_out_by_leaving_a_revie_ELL_1"));
                            mainButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    StoreRedirect.getInstance().openStore();
                                    overlay.setVisibility(View.GONE);
                                    mainButton.setOnClickListener(null);
                                }
                            });
                        }
                    } else {
                        starsTable.setVisibility(View.GONE);
                        title.setText(ElmeDorApp.getInstance().translate("TXTMOB_Feedback"));
                        message.setText(ElmeDorApp.getInstance().translate("TXTMOB_Give_us_feedback_on_how_we_can_ELL"));
                        message.setPaddingRelative(0, 0, 0, 10);
                        mainButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ElmeDorApp.getInstance().contactSupport();
                                overlay.setVisibility(View.GONE);
                                mainButton.setOnClickListener(null);
                            }
                        });
                    }
                    mainButton.setText(ElmeDorApp.getInstance().translate("TXTCLI_OK"));
                }
            });
        }
    }

    /**
     * In maintenance mode, quick seat is hidden (kept in layout), the maintenance container is
     * shown (one column wide on tablets) and, when the URL is not empty, a single web view is
     * created or moved and loads it. Leaving maintenance mode shows quick seat again and detaches
     * and drops the web view.
     */
    private void updateMaintenanceView() {
        if(ElmeDorApp.getInstance().isPokerMaintenanceEnabled()) {
            if(DeviceInfoAndroid.getInstance()._isTablet()) {
                ViewGroup.LayoutParams lp = maintenanceContainer.getLayoutParams();
                lp.width = columnWidth;
            }
            maintenanceContainer.setVisibility(View.VISIBLE);
            quickSeatLayout.setVisibility(View.INVISIBLE);
            String url = ElmeDorApp.getInstance().getMaintenanceUrl();
            if(url != null && !url.isEmpty()) {
                if(maintenanceWebView == null) {
                    // The web view is created once and reused on later calls; software layer
                    // rendering is set at creation.
                    maintenanceWebView = new PYRWebView(this);
                    maintenanceWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    maintenanceWebView.setWebViewClient(new LoadingWebViewClient("Maintenance WebView") {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                            return false;
                        }
                    });
                    maintenanceWebView.setWebChromeClient(new WebChromeClient());
                }
                else if(maintenanceWebView.getParent() != null) {
                    ((ViewGroup)maintenanceWebView.getParent()).removeView(maintenanceWebView);
                }
                // Attached fresh each time, after being detached above from any old parent.
                maintenanceContainer.addView(maintenanceWebView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                maintenanceWebView.requestFocus();
                maintenanceWebView.loadUrl(url);
            }
        }
        else {
            quickSeatLayout.setVisibility(View.VISIBLE);
            maintenanceContainer.setVisibility(View.GONE);
            if(maintenanceWebView != null) {
                if(maintenanceWebView.getParent() != null) {
                    ((ViewGroup)maintenanceWebView.getParent()).removeView(maintenanceWebView);
                }
                maintenanceWebView = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showRateMeDialog();
        ElmeDorApp.getInstance().sendNotification(NotificationService.NotificationAction.CLEAR_FREE_CHIP);
        resumeCPPFacade(cppFacadePtr);
        updateMaintenanceView();
        if(!ElmeDorApp.getInstance().isPokerMaintenanceEnabled()) {
            // This local index shadows the field; the field is updated by onPageSelected after the
            // pager moves.
            int currentPageIndex = QuickSeatManager.getInstance().getSelectedIndex();
            QuickSeatManager.getInstance().addListener(this);

            currentPage = quickSeatPages[currentPageIndex];
            currentPage.restoreActiveConnection();

            // restore play money mode
            setPlayMoneyMode(QuickSeatManager.getInstance().isPlayMoney());
            refreshBalanceViews();

            // Example: start position 40 and saved index 2 give target 42, which maps back to tile
            // 2.
            int currentPosition = viewPager.getCurrentItem();
            int targetPosition = pagerAdapter.getStartPosition() + currentPageIndex;
            if(currentPosition != targetPosition) {
                // pendingRefresh makes the resulting onPageSelected only rebind tiles.
                pendingRefresh = true;
                viewPager.setCurrentItem(targetPosition, false);

                viewPagerOverlay.onPageSelected(currentPageIndex);
                // short fake drag so the page transformer is applied again
                if (!viewPager.isFakeDragging()) {
                    // A 2 px fake drag makes the pager run the page transformer again; it is
                    // skipped when the pager has no children or is already fake dragging.
                    if (viewPager.getChildCount() != 0) {
                        viewPager.beginFakeDrag();
                        viewPager.fakeDragBy(2f);
                        viewPager.endFakeDrag();
                    }
                }
            }
            else {
                _refreshViewPager();
            }
        }
        // Under "FR" the handler is created once and the banner refresher is first run 3 minutes
        // after resume; onPause removes it.
        if ( "FR".equals( ElmeDorApp.getInstance().getLicense() ) )
        {
            if ( handler == null )
            {
                handler = new Handler();
            }

            handler.postDelayed( frenchContentRefresher, 180000 );
        }

        // Reports the plain home screen and subscribes to the three catalog images that onPause
        // unsubscribes from.
        reportHomeScreen(false);
        ElmeDorApp app = ElmeDorApp.getInstance();
        app.subscribeCatalogImage("android-sag-holdem-tile-logo");
        app.subscribeCatalogImage("android-sag-omaha-tile-logo");
        app.subscribeCatalogImage("android-sag-max-tile-logo");
    }

    @Override
    protected void onStart() {
        super.onStart();
        if ( "FR".equals( ElmeDorApp.getInstance().getLicense() ) )
        {
            newsView = new FrenchBannerView( new ContextWrapper(this) );
            newsView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if ( event.getActionMasked() == MotionEvent.ACTION_UP ) {
                        ElmeDorApp.getInstance().resolveOpenURLExternal( "rg_home_message" );
                    }
                    return false;
                }
            });
        }
        else
        {
            newsView = new NewsView( new ContextWrapper( this ) );
        }
        newsContainer.addView( newsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
    }

    @Override
    protected void onStop() {
        if (newsContainer != null)
            newsContainer.removeAllViews();
        if (newsView != null) {
            newsView.stopLoading();
            newsView.destroy();
        }
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastTouchEvent = event;
        cancelPendingTooltip();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        if(cppFacadePtr != 0) {
            destroyCPPFacade(cppFacadePtr);
        }
        super.onDestroy();
        if(maintenanceWebView != null) {
            if(maintenanceWebView.getParent() != null) {
                ((ViewGroup) maintenanceWebView.getParent()).removeView(maintenanceWebView);
            }
            maintenanceWebView.destroy();
            maintenanceWebView = null;
        }
    }

    @Override
    protected void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            ElmeDorApp.getInstance().setPendingLaunchIntent(intent);
            AppsFlyerLib.getInstance().startTracking(this);
        }

        handleDeepLink();
        if (((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0 || intent.getBooleanExtra("fromNotification", false)) && ElmeDorApp.getInstance().hasOpenedTables()) {
            overridePendingTransition(0, 0); // disable animation
            clearOpenedTablesFlag();
        }
        handleSwitchToPm(intent);

        BrandingManager.init(intent.getStringExtra("OPERATOR_ID"));
        BrandingManager.getInstance().applyOperatorId();
        BrandingManager.getInstance().createShortcut();
    }
}
