/*
 * Runs the poker lobby screen around a lobby fragment, plus a browse fragment and a tournament
 * fragment when the layout has them, and keeps the play and register buttons, the title and the
 * Spin-and-Go imagery matched to what those fragments report. initContent must run first: it picks
 * the tablet or phone image keys, creates the native facade handle, builds both fragment listeners
 * and fills imageSlots. onResume then attaches the listeners and subscribes the catalog images,
 * and onPause undoes both. Most visible state flows through the flags spinGoChosen, lobbyType,
 * hasCustomView and isMorphing, and every change to them ends in applyButtonState. When the device
 * is held in the wrong orientation, setup stops early and the lifecycle methods skip their work.
 */
package com.evtavio.elmedor.lobby;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import androidx.core.view.ViewCompat;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.DrawerMenu;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.browse.BrowseActivity;
import com.evtavio.elmedor.browse.BrowseFragment;
import com.evtavio.elmedor.browse.BrowseViewProvider;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.utils.AnalyticsHelperAndroid;
import com.evtavio.elmedor.utils.ResponsibleGamingLogos;

import java.util.Map;
import java.util.Set;

public class LobbyActivity extends ElmeDorActivity implements View.OnClickListener {

    /**
     * The range is inclusive at both ends, so 11 and 15 return true while 10 and 16 return false.
     */
    public static boolean isSpinGoGameType(long type){
        return type >= 11L && type <= 15L;
    }

    /**
     * Read once in initContent. It selects the tablet image keys, hides the play button, and
     * decides which view setSpinGoViewTag searches.
     */
    boolean isTablet;

    TextView browseButton;
    View playButton;
    View noGamesView;
    TextView sessionTimeText;
    TextView timeText;

    View buttonsContainer;
    View buttonsSagContainer;
    View registerLeftView;
    View registerRightView;
    Button registerButton;
    Button registerFlashButton;
    View registerFlashContainer;
    View registerFlashIcon;

    /**
     * Set for a tablet in portrait or a phone in landscape. initContent then returns before any
     * view, fragment, key or native handle exists, so onResume and onPause must skip their work.
     */
    boolean wrongOrientation;

    /**
     * Only item-count updates whose type equals this value are applied; _itemCountUpdated drops
     * all others.
     */
    long itemType;

    /**
     * Stays 0 when initContent returns early, and onDestroy relies on that to skip destroying the
     * facade.
     */
    long cppFacadeHandle;

    LobbyFragment lobbyFragment;
    TournamentFragment tournamentFragment;
    BrowseFragment browseFragment;

    /**
     * Set through the lobby listener. The register buttons can be enabled only while this is true.
     */
    boolean spinGoChosen;
    /**
     * Game type from onCategoryChanged. Values 4, 5, 8 and 9 get special captions, visibility or
     * imagery in applyButtonState and updateLogos.
     */
    int lobbyType;
    boolean hasCustomView;
    boolean isMorphing;
    boolean isOverlayShown;

    /**
     * Catalog image keys that get a "-tablet" suffix on tablets. They are also imageSlots keys and
     * subscription keys, so initContent must set them before onResume uses them.
     */
    private String holdemLobbyKey;
    private String omahaLobbyKey;
    private String sixPlusLobbyKey;

    private String maxLobbyKey;

    private String flashLobbyKey;

    /**
     * Created once in initContent, attached in onResume and detached in onPause, so fragment
     * callbacks only arrive while the activity is resumed.
     */
    BrowseViewProvider.BrowseListener browseListener;
    LobbyFragment.LobbyListener lobbyListener;

    @Override
    protected void onSortRequested() {
        // The layout may lack a browse fragment, in which case sorting does nothing.
        if (null != browseFragment){
            browseFragment.sortItems();
        }
    }

    /**
     * The type is stored here as well as forwarded, because it filters the later count updates.
     */
    public void setItemType(long itemType) {
        if (null != browseFragment){
            browseFragment.setItemType(itemType);
        }

        this.itemType = itemType;
    }

    /**
     * Rebuilds the bottom buttons from the current flags, with the same caption and enabled state
     * pushed into the current Spin-and-Go view. Example: with lobbyType 8, storm action 3 and
     * spinGoChosen true, buttonsEnabled becomes false, so the register button is disabled even
     * though a game is chosen.
     */
    protected void applyButtonState() {
        // The regular buttons hide for a custom view, during morphing, or for lobbyType 9. The
        // Spin-and-Go button row shows only for a custom view on phones.
        buttonsContainer.setVisibility((hasCustomView || isMorphing || lobbyType == 9) ? View.GONE : View.VISIBLE);
        buttonsSagContainer.setVisibility((hasCustomView && !isTablet)  ? View.VISIBLE : View.GONE);

        if  (lobbyType == 9) {
            setTitle(getSpinGoTitle());
        }

        // The caption is a translation key that is translated further down. The analytics label
        // stored as the button tag is read back by onClick.
        String registerButtonCaption = "TXTCLI_Play_Now";
        if (lobbyType == 4 || lobbyType == 5){
            registerButton.setTag(AnalyticsHelperAndroid.Labels.PlayNow());
        } else if (ElmeDorApp.getInstance().isFreePlayCTA()) {
            registerButton.setTag(AnalyticsHelperAndroid.Labels.FreePlay());
            registerButtonCaption = "TXTMOB_Free_Play";
        } else if (!ElmeDorApp.getInstance().isAlternativeRegisterTerminology()) {
            registerButton.setTag(AnalyticsHelperAndroid.Labels.Register());
            registerButtonCaption = "TXTCLI_Register__toTournament";
        } else {
            registerButton.setTag(AnalyticsHelperAndroid.Labels.PlayNow());
        }

        boolean buttonsEnabled = true;

        // Entitlement 1 changes the caption only once a game is chosen. Entitlement 3 blocks the
        // buttons outright.
        if (lobbyType == 8) {
            int entitlementType = ElmeDorApp.getInstance().getStormGameAction();
            if (entitlementType == 1) {
                if (spinGoChosen) {
                    registerButtonCaption = "TXTCLI_Take_my_seat";
                }
            } else if (entitlementType == 3) {
                buttonsEnabled = false;
            }
        }

        boolean flashMode = false;
        boolean sagFlash = false;
        // The Spin-and-Go view receives the caption before the final combine below, so it gets the
        // same enabled value. Its flash status decides which button set is shown.
        if (lobbyFragment != null) {
            SpinAndGoViewProvider currentView = lobbyFragment.getCurrentSpinGoView();
            if (currentView != null) {
                flashMode = currentView.isFlashActive();
                if (flashMode) {
                    sagFlash = currentView.isCurrentFlash();
                }
                currentView.setRegisterButton(ElmeDorApp.getInstance().translate(registerButtonCaption), spinGoChosen && buttonsEnabled);
            }
        }

        // Example: spinGoChosen false with entitlement 1 still yields false, so every register
        // control is disabled.
        buttonsEnabled = spinGoChosen && buttonsEnabled;

        registerButton.setEnabled(buttonsEnabled);
        registerButton.setText(ElmeDorApp.getInstance().translate(registerButtonCaption));

        // The flash button also needs the current game to be a flash one. Otherwise its icon is
        // dimmed to half alpha.
        registerFlashButton.setEnabled(buttonsEnabled && sagFlash);
        registerFlashIcon.setAlpha(buttonsEnabled && sagFlash ? 1.0f : 0.5f);
        // The large elevation keeps the icon drawn above its sibling views.
        ViewCompat.setElevation(registerFlashIcon, 100000.0f);

        // In flash mode the flash container replaces the left and right register views, never both
        // at once.
        registerLeftView.setVisibility(flashMode ? View.GONE : View.VISIBLE);
        registerRightView.setVisibility(flashMode ? View.GONE : View.VISIBLE);
        registerFlashContainer.setVisibility(flashMode ? View.VISIBLE : View.GONE);
    }

    @Override
    protected DrawerMenu.DrawerAction getDrawerAction() {
        return DrawerMenu.DrawerAction.ACTION_POKER_LOBBY;
    }

    /**
     * Chooses a background, logo and banner key for the lobby type and tags the matching views,
     * then refreshes each extra banner key passed in. Example: lobbyType 4 with game type 6 tags
     * the six-plus keys. Type 8 sets no banner, and any other type tags nothing, so only the
     * passed banners are refreshed.
     */
    public void updateLogos(Set<String> banners){

        String lobbyBgStr = null;
        String logoStr = null;
        String bannerStr = null;

        switch(lobbyType) {
            case 5:
                lobbyBgStr = maxLobbyKey;
                logoStr = "android-sag-max-logo";
                bannerStr = "android-sag-max-banner";
                break;
            case 4:
                // Only type 4 asks the lobby fragment for its game type, so the fragment must
                // exist here.
                int sagType = lobbyFragment.getGameType();
                switch (sagType) {
                    case 2:
                        lobbyBgStr = omahaLobbyKey;
                        logoStr = "android-sag-omaha-logo";
                        bannerStr = "android-sag-omaha-banner";
                        break;
                    case 6:
                        lobbyBgStr = sixPlusLobbyKey;
                        logoStr = "android-sag-sixplus-logo";
                        bannerStr = "android-sag-sixplus-banner";
                        break;
                    // Any other game type falls back to hold'em imagery. A flash game swaps the
                    // background and logo, but the banner stays the hold'em one.
                    default:
                        if (lobbyFragment.getCurrentSpinGoView() != null && lobbyFragment.getCurrentSpinGoView().isFlashActive()) {
                            lobbyBgStr = flashLobbyKey;
                            logoStr = "android-sag-flash-logo";
                        } else {
                            lobbyBgStr = holdemLobbyKey;
                            logoStr = "android-sag-holdem-logo";
                        }
                        bannerStr = "android-sag-holdem-banner";
                }
                break;
            case 8:
                lobbyBgStr = "android-powerup-lobby";
                logoStr = "android-powerup-logo";
                break;
            default:
                break;
        }

        if (lobbyBgStr != null){
            setSpinGoViewTag(R.id.android_sag_image, lobbyBgStr);
        }

        if (logoStr != null) {
            setSpinGoViewTag(R.id.android_sag_logo, logoStr);
        }

        if (bannerStr != null) {
            setSpinGoViewTag(R.id.android_sag_banner, bannerStr);
        }

        if (banners != null) {
            for (String bannerKey : banners) {
                updateImage(bannerKey);
            }
        }
    }

    /**
     * Does nothing when there is no current Spin-and-Go view or the id is absent. Tablets search
     * the whole root view, while phones search only the content view. The key is stored as the
     * view tag before updateImage is called with it.
     */
    public void setSpinGoViewTag(int viewId, String key) {
        SpinAndGoViewProvider currentView = lobbyFragment.getCurrentSpinGoView();
        if (currentView != null){
            View rootView = isTablet ? currentView.getRootView() : currentView.getContentView();
            View viewById = rootView.findViewById(viewId);
            if (viewById != null) {
                viewById.setTag(key);
                updateImage(key);
            }
        }
    }

    @Override
    protected int getActionBarLogoRes() {
        return R.drawable.logo_lobby_poker;
    }

    @Override
    public void onAppResumed() {
        redirectIfNeeded();
    }

    @Override
    protected int getLobbyMenuId() {
        return R.id.poker_lobby;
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
        // Only phones use the lobby selector, and only while casino or sports is offered.
        return (ElmeDorApp.getInstance().isCasinoVisible() || ElmeDorApp.getInstance().isSportsAvailable()) && !isTablet;
    }

    @Override
    protected boolean showRefreshMenu() {
        // The refresh entry also appears while morphing or with an overlay shown, and
        // onRefreshRequested routes those cases to the lobby fragment.
        return showSortMenu() || isMorphing || isOverlayShown;
    }

    public void _itemCountUpdated(int type, int itemCount, String title) {

        // Counts for any type other than the current itemType are ignored.
        if (itemType != type) {
            return;
        }

        // Play is hidden for types 19 and 20, and on tablets for types 2 and 3. Otherwise it is
        // enabled only for types 1 or 4 with at least one item.
        if (type == 19 ||  type == 20 ||
                (isTablet && (type == 3 || type == 2))) {
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
            playButton.setEnabled((type == 1 || type == 4) && itemCount > 0);
        }

        boolean sag =isSpinGoGameType(type);
        boolean showNoGamesView;
        // Type 6 and the Spin-and-Go types override the step above. Example: type 12 with count 0
        // hides play and browse and shows the no-games view. Type 6 with count 3 shows "Show Games
        // (3)" and hides the no-games view.
        if (type == 6 || sag) {
            showNoGamesView = (itemCount == 0);
            playButton.setVisibility(View.GONE);

            if (browseButton != null) {
                browseButton.setVisibility(sag ? View.GONE : View.VISIBLE);
                browseButton.setText(ElmeDorApp.getInstance().translate("TXTCLI_Show_Games") + " (" + itemCount + ")");
            }
        } else {
            showNoGamesView = false;

            if (browseButton != null) {
                browseButton.setText(ElmeDorApp.getInstance().translate("TXTCLI_Show_Games"));
                browseButton.setVisibility(View.VISIBLE);
            }
        }

        noGamesView.setVisibility(showNoGamesView ? View.VISIBLE : View.GONE);

        if (browseButton != null) {
            browseButton.setEnabled(itemCount > 0);
        }

        // Example: with the selector and no custom view, title "NL" gives "Poker ( NL )" and an
        // empty title gives "Poker". Otherwise an empty title leaves the current one unchanged.
        if (usesLobbySelector() && !hasCustomView){
            String param = title.length() > 0 ? " ( " + title + " )" : "";
            setTitle(ElmeDorApp.getInstance().translate("TXTCLI_Poker") + param);
        } else if (!title.isEmpty()){
            setTitle(title);
        }
    }

    protected void _sessionTimeUpdated(String formattedTime){
        // The HTML is formatted and then reduced to plain text. If the layout has no session timer
        // view, the result is dropped.
        String time = ElmeDorApp.formatHtml(formattedTime).toString();
        if (sessionTimeText != null) {
            sessionTimeText.setText(time);
        }
    }

    protected void _timeUpdated(String formattedTime) {

        String time = ElmeDorApp.formatHtml(formattedTime).toString();
        if (timeText != null) {
            timeText.setText(time);
        }

        // The time goes to the lobby fragment even when the layout has no time view.
        lobbyFragment.setTime(time);
    }

    protected void _updateButtons(){
        applyButtonState();
    }

    @Override
    protected boolean showSortMenu() {
        return browseFragment != null && browseFragment.hasSort();
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        if( ElmeDorApp.getInstance().isPokerMaintenanceEnabled() )
        {
            finish();
        }

        isTablet = DeviceInfoAndroid.getInstance()._isTablet();

        // Example: a tablet in portrait sets wrongOrientation and returns before the layout, the
        // native facade and the listeners are set up.
        if ((isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ||
                (!isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            wrongOrientation = true;
            return;
        }

        holdemLobbyKey = isTablet ? "android-sag-holdem-lobby-tablet" : "android-sag-holdem-lobby";
        omahaLobbyKey = isTablet ? "android-sag-omaha-lobby-tablet" : "android-sag-omaha-lobby";
        sixPlusLobbyKey = isTablet ? "android-sag-sixplus-lobby-tablet" : "android-sag-sixplus-lobby";
        flashLobbyKey = isTablet ? "android-sag-flash-lobby-tablet" : "android-sag-flash-lobby";

        maxLobbyKey = isTablet ? "android-sag-max-lobby-tablet" : "android-sag-max-lobby";

        // The native facade exists before any listener that passes its handle, such as the
        // setLastTournId call below.
        cppFacadeHandle = createCPPFacade();

        setContentView(R.layout.lobbyactivity);


        FragmentManager fragmentManager = getSupportFragmentManager();
        browseFragment = (BrowseFragment)fragmentManager.findFragmentById(R.id.browsefragment);
        // With a tournament fragment in the layout, a chosen tournament replaces the browse
        // fragment in place and its id is recorded natively. Without one, a separate tournament
        // screen is started.
        browseListener = new BrowseViewProvider.BrowseListener() {
            @Override
            public void onDataChanged() {
                onContentUpdated();
            }

            @Override
            public void onTournamentSelected(String server, String serverObject, int tournId) {
                if (tournamentFragment != null) {
                    switchFragment(R.id.tournamentfragment, R.id.browsefragment, true, false);
                    tournamentFragment.setParameters(server, serverObject, tournId);
                    setLastTournId(cppFacadeHandle, tournId);
                } else {
                    startTournament(server, serverObject, tournId);
                }
            }
        };

        lobbyFragment = (LobbyFragment)fragmentManager.findFragmentById(R.id.lobbyfragment);
        lobbyListener = new LobbyFragment.LobbyListener() {
            @Override
            public void setActionEnabled(boolean bChosen) {
                spinGoChosen = bChosen;
                setTitle(getSpinGoTitle());
                hasCustomView = true;
                applyButtonState();
            }

            @Override
            public void onCategoryChanged(View customView, int gameType) {
                lobbyType = gameType;
                // A ProgressivePlusLobbyView is not counted as a custom view, so that lobby keeps
                // the regular buttons.
                hasCustomView = customView != null && !(customView instanceof ProgressivePlusLobbyView);
                applyButtonState();
                invalidateOptionsMenu();
                if (null != browseFragment){
                    // A category change always brings the browse fragment back in front of the
                    // tournament fragment.
                    switchFragment(R.id.browsefragment, R.id.tournamentfragment, false, true);
                    browseFragment.setCustomView(customView);
                }

                if (lobbyType == 8) {
                    ElmeDorApp.getInstance().getAvatarSelectionState().startNoneSelectedIfNeeded(LobbyActivity.this);
                }
            }
        };

        // Maps each catalog image key to its bundled fallback drawable. The banner keys are
        // registered with 0 instead of a drawable resource.
        imageSlots.put("android-sag-holdem-logo", R.drawable.sag_logo);
        imageSlots.put("android-sag-omaha-logo", R.drawable.sag_logo_omaha);
        imageSlots.put("android-sag-sixplus-logo", R.drawable.sag_logo_sixplus);
        imageSlots.put("android-sag-flash-logo", R.drawable.sag_logo_flash);
        imageSlots.put(holdemLobbyKey, R.drawable.sag_bkg_symbol);
        imageSlots.put("android-powerup-lobby", R.drawable.powerup_bkg_symbol);
        imageSlots.put("android-powerup-logo", R.drawable.powerup_logo);
        imageSlots.put(omahaLobbyKey, R.drawable.sag_bkg_symbol_omaha);
        imageSlots.put(sixPlusLobbyKey, R.drawable.sag_bkg_symbol_sixplus);
        imageSlots.put("android-sag-holdem-banner", 0);
        imageSlots.put("android-sag-omaha-banner", 0);
        imageSlots.put("android-sag-sixplus-banner", 0);

        imageSlots.put("android-sag-max-banner", 0);
        imageSlots.put(maxLobbyKey, R.drawable.sag_max_bkg_symbol);
        imageSlots.put(flashLobbyKey, R.drawable.sag_bkg_symbol_flash);
        imageSlots.put("android-sag-max-logo", R.drawable.sag_max_logo);

        // Each ticket style adds its own keys. A key already present is overwritten by the later
        // put.
        SpinAndGoTicketStyle[] spinAndGoDescriptors = lobbyFragment.getSpinAndGoDescriptors();
        for (SpinAndGoTicketStyle descriptor : spinAndGoDescriptors) {
            Map<String, Integer> drawableIds = descriptor.getDrawableIds();
            Set<String> keys = drawableIds.keySet();
            for (String key : keys) {
                imageSlots.put(key, drawableIds.get(key));
            }
        }

        tournamentFragment = (TournamentFragment)fragmentManager.findFragmentById(R.id.tournamentfragment);

        timeText = (TextView) findViewById(R.id.time);
        // The clock is hidden under the USNJ and USPA licenses.
        if (timeText != null && ("USNJ".equalsIgnoreCase(ElmeDorApp.getInstance().getLicense()) ||
                "USPA".equalsIgnoreCase(ElmeDorApp.getInstance().getLicense()))) {
            timeText.setVisibility(View.GONE);
        }

        sessionTimeText = (TextView) findViewById(R.id.session_timer);
        if (sessionTimeText != null){
            sessionTimeText.setText("");
        }

        buttonsContainer = findViewById(R.id.buttons);
        buttonsSagContainer = findViewById(R.id.buttons_sag);

        playButton = findViewById(R.id.play);
        // Play starts disabled, and only _itemCountUpdated can enable it.
        playButton.setVisibility(isTablet ?  View.GONE : View.VISIBLE);
        playButton.setEnabled(false);
        playButton.setOnClickListener(this);

        registerLeftView = findViewById(R.id.registerLeft);
        registerRightView = findViewById(R.id.registerRight);

        registerButton = (Button)findViewById(R.id.register);
        registerFlashButton = (Button)findViewById(R.id.registerFlash);
        registerFlashContainer = findViewById(R.id.registerFlashContainer);
        registerFlashIcon = findViewById(R.id.registerFlashIcon);
        registerButton.setOnClickListener(this);
        registerFlashButton.setOnClickListener(this);

        noGamesView = findViewById(R.id.nogames);

        // The browse button is optional in the layout, which is why every use checks for null.
        browseButton = (TextView)findViewById(R.id.browse);
        if (browseButton != null) {
            browseButton.setOnClickListener(this);
            browseButton.setEnabled(false);
        }

        // The browse fragment is shown first, and only when both fragments exist.
        if (null != browseFragment && null != tournamentFragment) {
            switchFragment(R.id.browsefragment, R.id.tournamentfragment, false, false);
        }

        ResponsibleGamingLogos.showLogos(this, false);
    }

    @Override
    public void onBackPressed() {
        // The browse fragment gets the first chance to consume back. The menu is invalidated
        // either way, because its sort and refresh items depend on fragment state.
        if ( null == browseFragment || !browseFragment.onBackPressed()) {
            super.onBackPressed();
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onClick(View v) {

        if (v == browseButton) {
            startActivity(new Intent(LobbyActivity.this, BrowseActivity.class));
            reportLobbyShowGamesAnalyticEvent();
        } else if (v.getId() == R.id.play) {
            playNow();
        } else if (v.getId() == R.id.register || v.getId() == R.id.registerFlash) {

            // An analytics event is sent only with a custom view and a non-empty string tag, that
            // is, the label set in applyButtonState.
            if (hasCustomView) {
                Object tag = v.getTag();
                if (tag != null && tag instanceof String) {
                    String action =  (String)tag;
                    if (!action.isEmpty()) {
                        AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.ABTestRegisterTerminology(), AnalyticsHelperAndroid.Actions.LobbySpinAndGo(), action);
                    }
                }
            }

            // The flash button always registers type 200. The normal button uses the lobby
            // fragment's current Spin-and-Go type.
            int type = v.getId() == R.id.registerFlash ? 200 : lobbyFragment.getCurrentSagType();
            ElmeDorApp.getInstance().registerSag(type);
        }
    }

    @Override
    protected void onDestroy() {
        // A zero handle means no facade was created, because initContent returned early.
        if (cppFacadeHandle != 0) {
            destroyCPPFacade(cppFacadeHandle);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {

        // Skipped in the wrong orientation, because the keys and fragments were never set up. The
        // unsubscribed keys mirror the subscriptions in onResume, so the two lists must change
        // together.
        if (!wrongOrientation) {

            ElmeDorApp.getInstance().unsubscribeCatalogImage("android-sag-holdem-logo");
            ElmeDorApp.getInstance().unsubscribeCatalogImage(holdemLobbyKey);
            ElmeDorApp.getInstance().unsubscribeCatalogImage("android-powerup-logo");
            ElmeDorApp.getInstance().unsubscribeCatalogImage("android-powerup-lobby");
            ElmeDorApp.getInstance().unsubscribeCatalogImage("android-sag-omaha-logo");
            ElmeDorApp.getInstance().unsubscribeCatalogImage(omahaLobbyKey);
            ElmeDorApp.getInstance().unsubscribeCatalogImage("android-sag-holdem-banner");
            ElmeDorApp.getInstance().unsubscribeCatalogImage("android-sag-omaha-banner");

            ElmeDorApp.getInstance().unsubscribeCatalogImage("android-sag-max-banner");
            ElmeDorApp.getInstance().unsubscribeCatalogImage("android-sag-max-logo");
            ElmeDorApp.getInstance().unsubscribeCatalogImage(maxLobbyKey);

            ElmeDorApp.getInstance().unsubscribeCatalogImage(flashLobbyKey);

            ElmeDorApp.getInstance().unsubscribeCatalogImage("android-sag-sixplus-logo");
            ElmeDorApp.getInstance().unsubscribeCatalogImage(sixPlusLobbyKey);
            ElmeDorApp.getInstance().unsubscribeCatalogImage("android-sag-sixplus-banner");

            // Listeners are detached before the native facade pauses, so fragment callbacks cannot
            // reach a paused facade.
            lobbyFragment.setListener(null);
            if (browseFragment != null) {
                browseFragment.setListener(null);
            }

            pauseCPPFacade(cppFacadeHandle);
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();


        if (wrongOrientation) {
            return;
        }

        // The order here reverses onPause: the facade resumes, the listeners are attached, the
        // buttons are rebuilt, and then the images are subscribed.
        resumeCPPFacade(cppFacadeHandle);

        if (browseFragment != null) {
            browseFragment.setListener(browseListener);
        }

        lobbyFragment.setListener(lobbyListener);

        applyButtonState();

        ElmeDorApp.getInstance().subscribeCatalogImage("android-sag-holdem-logo");
        ElmeDorApp.getInstance().subscribeCatalogImage(holdemLobbyKey);
        ElmeDorApp.getInstance().subscribeCatalogImage("android-powerup-logo");
        ElmeDorApp.getInstance().subscribeCatalogImage("android-powerup-lobby");
        ElmeDorApp.getInstance().subscribeCatalogImage("android-sag-omaha-logo");
        ElmeDorApp.getInstance().subscribeCatalogImage(omahaLobbyKey);
        ElmeDorApp.getInstance().subscribeCatalogImage("android-sag-holdem-banner");
        ElmeDorApp.getInstance().subscribeCatalogImage("android-sag-omaha-banner");

        ElmeDorApp.getInstance().subscribeCatalogImage("android-sag-max-banner");
        ElmeDorApp.getInstance().subscribeCatalogImage("android-sag-max-logo");
        ElmeDorApp.getInstance().subscribeCatalogImage(maxLobbyKey);

        ElmeDorApp.getInstance().subscribeCatalogImage(flashLobbyKey);

        ElmeDorApp.getInstance().subscribeCatalogImage("android-sag-sixplus-logo");
        ElmeDorApp.getInstance().subscribeCatalogImage(sixPlusLobbyKey);
        ElmeDorApp.getInstance().subscribeCatalogImage("android-sag-sixplus-banner");
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (wrongOrientation) {
        }
    }

    @Override
    protected void onRefreshRequested() {
        // Morphing takes priority. Otherwise the browse fragment reloads its items, if one exists.
        if (isMorphing) {
            lobbyFragment.refreshMorph();
        } else if (null != browseFragment){
            browseFragment._refreshItems();
        }
    }

    /**
     * Example: setLobbyState(true, false, false) rebuilds the layout and then disables play and
     * both register buttons, whatever applyButtonState decided. They stay disabled until a later
     * count or button update enables them again.
     */
    public void setLobbyState(boolean hasCustomView, boolean isMorphing, boolean isOverlayShown) {
        this.hasCustomView = hasCustomView;
        this.isMorphing = isMorphing;
        this.isOverlayShown = isOverlayShown;

        applyButtonState();

        playButton.setEnabled(false);
        registerButton.setEnabled(false);
        registerFlashButton.setEnabled(false);
        registerFlashIcon.setAlpha(0.5f);
    }

    /**
     * Only the lifecycle methods and setLastTournId take the facade handle; the others take none.
     */
    private native long createCPPFacade();
    private native void pauseCPPFacade(long nativeContext);
    private native void resumeCPPFacade(long nativeContext);
    private native void destroyCPPFacade(long nativeContext);
    private native void getItemCount();
    private native void playNow();
    private native void setLastTournId(long nativeContext, int id);
    private native void reportLobbyShowGamesAnalyticEvent();
    private native String getSpinGoTitle();
}
