/*
 * Base Android activity for a game screen that pairs a native facade with Java UI: a poker-table
 * shortcut button with a timed notification, a drawer menu, an embedded "ice" web view, an
 * optional looping video loading background and optional reward header, popup and widget views.
 * initContent creates the native handle and wires every view. The lifecycle overrides then pause,
 * resume and destroy that handle alongside the reward views. Callbacks such as
 * onTableStateChanged, _showNotificationMessage and _handleRewardsModeChanged change visibility
 * after setup. Subclasses supply the game view, the suspend handling and the exit behaviour.
 */
package com.evtavio.elmedor.cocos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavio.elmedor.BrandingManager;
import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.DrawerMenu;
import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.room.StarsRewardPopup;
import com.evtavio.elmedor.room.StarsRewardWidget;
import com.evtavio.elmedor.utils.AnalyticsHelperAndroid;

import org.cocos2dx.lib.ResizeLayout;

/**
 * Subclasses must implement attachGameView, onGameSuspended and onExitRequested, and may override
 * the protected hooks (usesVideoBackground, isRewardHeaderEnabled, isRewardWidgetAllowed,
 * interceptDrawerAction, onIceViewReady, getDrawerTopMargin, getDrawerIconResId).
 */
public abstract class GameActivity extends ElmeDorActivity
{
  /**
   * Handle returned by the native createCPPFacade in initContent and passed back to the native
   * pause, resume and destroy calls; onDestroy skips destruction when it is zero.
   */
  protected long cppFacade;
  protected View drawerIconNudge;
  protected View pokerButton;
  protected ResizeLayout contentLayout;
  private FrameLayout notificationFrame;
  /**
   * When true, the back key is ignored and the drawer Leave action is left unconsumed.
   */
  private boolean exitBlocked;
  private TextureView videoView;
  private ViewGroup loadingView;
  private MediaPlayer mediaPlayer;
  private LinearLayout iceFrame;
  private WebView iceWebView;
  /**
   * Set by onTableStateChanged(false); while true, updatePokerButtonVisibility leaves the poker
   * button hidden and onNewIntent does not touch the notification.
   */
  private boolean suspended = false;
  /**
   * The three reward views are built only by setupRewardView, so they stay null unless rewards
   * were available when initContent ran; every caller null-checks them except hideRewardPopup.
   */
  private StarsRewardPopup rewardPopup;
  private StarsRewardWidget rewardWidget;
  private View rewardHeader;
  /**
   * Opt-in nudge inside the reward header; its visibility is set both at creation and in each
   * refreshRewardState.
   */
  private View startButtonNudge;

  /**
   * Inner (non-static) class, so it reads the activity's reward views, exitBlocked flag and drawer
   * layout directly.
   */
  public class GameDrawerMenu extends DrawerMenu
  {
    private boolean showMilestones;

    public GameDrawerMenu(Context context, LinearLayout drawerButtonRoot, DrawerMenu.ActionListener listener, boolean showMilestones)
    {
      super(context, drawerButtonRoot, listener, GameActivity.this.drawerLayout);
      this.showMilestones = showMilestones;
    }

    @Override
    protected boolean hasExtraItems()
    {
      return true;
    }

    @Override
    protected void buildItems()
    {
      DrawerAction homeAction = getHomeAction();
      boolean atHome = (homeAction == DrawerAction.ACTION_POKER_HOME);
      // On phones the expanded state is reset to false on every rebuild, so only tablets keep an
      // expanded drawer.
      if (expanded && !DeviceInfoAndroid.getInstance()._isTablet())
      {
        expanded = false;
      }
      // Reward header and popup are added before any other item, placing them at the top of the
      // drawer.
      if (ElmeDorApp.getInstance().isStarsRewardAvailable())
      {
        addViewTo(rewardHeader,false);
        addViewTo(rewardPopup,false);
        if (rewardWidget != null)
        {
          rewardWidget.setNudgeHidden(false);
        }
      }
      // Hook runs after the reward views but before the lobby or home item, so an override can
      // insert items at that point.
      onDrawerBuilt();
      // The lobby item replaces the plain home item only when the mobile lobby is enabled and
      // poker maintenance is off.
      if (ElmeDorApp.getInstance().showMobilePokerLobby() && !ElmeDorApp.getInstance().isPokerMaintenanceEnabled())
      {
        addItemTo(createLobbyItem(atHome),false,false);
      }
      else
      {
        addSimpleItem("TXTCLI_Home", getHomeIconRes(),homeAction);
      }
      // Casino and vegas items always follow the home entry unless a subclass overrides
      // applyDrawerDefaults.
      applyDrawerDefaults();
      boolean hasDeposit = false;
      if (ElmeDorApp.getInstance().isCashierEnabled())
      {
        addSimpleItem(BrandingManager.getInstance().getDepositKey(), R.drawable.drawericon_cashier, DrawerAction.ACTION_DEPOSIT);
        hasDeposit = true;
      }
      // Exact class comparison: a subclass of StormGameActivity would not match, so the
      // responsible-gaming item appears only for that exact class with the "ES" license.
      if (GameActivity.this.getClass() == StormGameActivity.class) {
        if ("ES".equals(ElmeDorApp.getInstance().getLicense())) {
          addSimpleItem("TXTCLI_Responsible_Gaming", R.drawable.drawericon_storm_responsiblegaming, DrawerAction.ACTION_RESPONSIBLE_GAMING);
        }
      }
      boolean hasBonus = ElmeDorApp.getInstance().isInstantBonusEnabled();
      if (ElmeDorApp.getInstance().isFreemiumEnabled())
      {
        // The label depends on play-money mode; the fifth argument is true only when deposit,
        // bonus and milestones are all enabled.
        addItem(ElmeDorApp.getInstance().isPlayMoney() ? "TXTCLI_Buy_Play_Chips" : "TXTCLI_Buy_Play_Money_Chips", R.layout.drawer_item,
                R.drawable.drawericon_buy_chips, DrawerAction.ACTION_FREEMIUM, hasDeposit && hasBonus && showMilestones, false);
      }
      if (ElmeDorApp.getInstance().showIceFeature())
      {
        addIceItems(false);
      }
      if (hasBonus)
      {
        // Rebate wording takes precedence over reward wording, which takes precedence over the
        // default bonuses label.
        String wordForBonus = ElmeDorApp.getInstance().useWordRebate() ? "TXTMOB_My_Rebates" :
                ElmeDorApp.getInstance().useWordReward() ? "TXTMOB_My_Rewards" : "TXTMOB_My_Bonuses";
        addItem(wordForBonus, R.layout.drawer_item, R.drawable.drawericon_bonus, DrawerAction.ACTION_INSTANT_BONUSES,
                ElmeDorApp.getInstance().showIceFeature(), false);
      }
      if (showMilestones)
      {
        addSimpleItem("TXTMOB_Milestones", R.drawable.drawericon_milestones, DrawerAction.ACTION_MILESTONES);
      }
      addSimpleItem("TXTMOB_Leave", R.drawable.drawericon_leave, DrawerAction.ACTION_LEAVE);
      // Expand, account and settings items are left out entirely in the vertical variant.
      if (!ElmeDorApp.isFullTiltVertical())
      {
        addExpandItem();
        addAccountItem(true);
        addSettingsItem(true);
      }
    }

    protected void applyDrawerDefaults()
    {
      addCasinoItem(false);
      addVegasItem();
    }

    @Override
    protected boolean consumePendingAction(DrawerAction action)
    {
      // The activity hook gets first say; returning true there consumes the action before any
      // default handling.
      if (GameActivity.this.interceptDrawerAction(action)) {
        return true;
      }
      boolean returnVal = false;
      // While exit is blocked, Leave falls through and returns false, so the action is not
      // consumed here.
      if (action == DrawerAction.ACTION_LEAVE && !GameActivity.this.exitBlocked)
      {
        returnVal = true;
        AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                                            AnalyticsHelperAndroid.Actions.Leave(),
                                            AnalyticsHelperAndroid.Labels.NudgeFalse());
        GameActivity.this.onExitRequested();
      }
      else if (action == DrawerAction.ACTION_NONE)
      {
        // ACTION_NONE is always consumed; with rewards available it also closes the reward popup
        // and restores the widget nudge.
        returnVal = true;
        if (ElmeDorApp.getInstance().isStarsRewardAvailable()) {
          if (GameActivity.this.rewardPopup != null) {
            GameActivity.this.hideRewardPopup();
          }
          if (GameActivity.this.rewardWidget != null) {
            GameActivity.this.rewardWidget.setNudgeHidden(false);
          }
        }
      }

      return returnVal;
    }

    public void onDrawerBuilt()
    {
    }
  }

  protected boolean isRewardHeaderEnabled() {
    return false;
  }

  protected boolean isRewardWidgetAllowed() {
    return true;
  }

  /**
   * Detaches the key listener and both clients before dropping the reference; any exception during
   * detaching is swallowed so destruction continues.
   */
  private void releaseIceWebView()
  {
    try
    {
      if (iceWebView != null)
      {
        WebViewClient nullClient = null;
        WebChromeClient nullChromeClient = null;
        iceWebView.setOnKeyListener(null);
        iceWebView.setWebChromeClient(nullChromeClient);
        iceWebView.setWebViewClient(nullClient);
        iceWebView = null;
      }
    }
    catch (Exception e)
    {
      //do nothing 
    }
  }

  /**
   * Safe to call repeatedly, because mediaPlayer is nulled after release and the animation clears
   * have no effect when none is running.
   */
  private void releaseVideoResources()
  {
    if (loadingView != null)
    {
      loadingView.clearAnimation();
    }
    if (videoView != null)
    {
      videoView.clearAnimation();
    }
    if (mediaPlayer != null)
    {
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }

  protected int getDrawerTopMargin()
  {
    return 0;
  }

  protected int getDrawerIconResId()
  {
    return R.drawable.drawer_open;
  }

  @Override
  public boolean isFullscreenMode()
  {
    return true;
  }

  /**
   * Order matters: the native facade is created before the layout, the reward views exist before
   * the drawer menu reads them, and the notification frame is set up before anything that may show
   * it.
   */
  @Override
  protected void initContent(Bundle savedInstanceState)
  {
    //change volume control stream to media
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    cppFacade = createCPPFacade();

    setContentView(R.layout.game_activity);

    pokerButton = findViewById(R.id.poker_button);
    View drawerRoot = findViewById(R.id.drawer_button_root);
    // The cast requires the drawer root's parent to be a LinearLayout; the top margin comes from
    // the overridable getDrawerTopMargin.
    LinearLayout.LayoutParams drawerLayoutParams = (LinearLayout.LayoutParams) drawerRoot.getLayoutParams();
    drawerLayoutParams.topMargin = getDrawerTopMargin();
    drawerRoot.setLayoutParams(drawerLayoutParams);
    drawerRoot.requestLayout();

    contentLayout = (ResizeLayout) findViewById(R.id.content_frame);

    // Reward views are created only if rewards are available at this moment; later availability
    // changes do not create them.
    if (ElmeDorApp.getInstance().isStarsRewardAvailable()) {
      setupRewardView();
    }

    setupDrawerButton();
    updatePokerButtonIcon();

    updatePokerButtonVisibility();

    setupNotification();
    setupIceView();
    setupVideoView();
  }

  protected boolean hasOpenTablesOrRequest() {
    return ElmeDorApp.getInstance().hasOpenedTables() || hasOpenPokerTableRequest();
  }

  /**
   * With a video background, the player is created only once the TextureView's surface is
   * available; without one, both views are hidden so fadeOutLoadingView returns at once.
   */
  void setupVideoView()
  {
    videoView = (TextureView) findViewById(R.id.video_view);
    loadingView = (ViewGroup) findViewById(R.id.loading_view);

    if (usesVideoBackground())
    {
      videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener()
      {
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface)
        {
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
        {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
        {
          // Returning false tells TextureView not to release the SurfaceTexture itself.
          return false;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
        {
          // Wraps the texture in a Surface so the MediaPlayer renders straight into the
          // TextureView.
          Surface openGlSurface = new Surface(surface);
          try
          {
            // MediaPlayer.create returns an already prepared player, or null on failure; a null
            // makes the next call throw, which the catch below logs.
            mediaPlayer = MediaPlayer.create(GameActivity.this, R.raw.spade);
            mediaPlayer.setSurface(openGlSurface);
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
              @Override
              public void onPrepared(MediaPlayer mp)
              {
                mediaPlayer.start();
              }
            });
            mediaPlayer.start();
          }
          catch (Exception e)
          {
            ElmeDorApp.getInstance().logMessage(3, GameActivity.class.getSimpleName() + ": Loading Movie Error: " + e.getMessage());
          }
        }
      });
    }
    else
    {
      videoView.setVisibility(View.GONE);
      loadingView.setVisibility(View.GONE);
    }
  }

  protected abstract void attachGameView(ViewGroup gameRootView);

  protected boolean usesVideoBackground()
  {
    return false;
  }

  protected abstract void onGameSuspended(boolean shouldClean);

  protected void setPokerButtonVisibility(int visibility)
  {
    pokerButton.setVisibility(visibility);
  }

  /**
   * Does nothing unless the frame is visible; after the fade-out it becomes INVISIBLE rather than
   * GONE, so it keeps its layout space.
   */
  private void hideNotification()
  {
    if (notificationFrame.getVisibility() != View.VISIBLE)
    {
      return;
    }

    final Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
    anim.setAnimationListener(new Animation.AnimationListener()
    {
      @Override
      public void onAnimationStart(Animation animation)
      {
      }

      @Override
      public void onAnimationRepeat(Animation animation)
      {
      }

      @Override
      public void onAnimationEnd(Animation animation)
      {
        notificationFrame.setVisibility(View.INVISIBLE);
      }
    });
    notificationFrame.startAnimation(anim);
  }

  /**
   * Fades from opaque to fully transparent over 1000 ms; fillAfter keeps the transparent state
   * until visibility is changed.
   */
  private Animation createFadeOutAnimation()
  {
    AlphaAnimation alphaDisappear = new AlphaAnimation(1.0f, 0.0f);
    alphaDisappear.setDuration(1000);
    alphaDisappear.setFillAfter(true);

    return alphaDisappear;
  }

  /**
   * GONE on the loading view marks the fade as done; both views then stay GONE, so a second call
   * returns early.
   */
  protected void fadeOutLoadingView()
  {
    if (loadingView.getVisibility() == View.GONE)
    {
      //Already invisible.
      return;
    }

    // Only the loading view's animation carries the listener, so hiding both views and releasing
    // the player happen once, when it ends.
    Animation alphaDisappearAnim = createFadeOutAnimation();
    alphaDisappearAnim.setAnimationListener(new Animation.AnimationListener()
    {
      @Override
      public void onAnimationStart(Animation animation)
      {
        //do nothing
      }

      @Override
      public void onAnimationRepeat(Animation animation)
      {
        //do nothing
      }

      @Override
      public void onAnimationEnd(Animation animation)
      {
        videoView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        releaseVideoResources();
      }
    });

    loadingView.startAnimation(alphaDisappearAnim);
    // A separate instance is needed because one Animation object cannot drive two views
    // independently.
    videoView.startAnimation(createFadeOutAnimation());
  }

  /**
   * Requires rewardPopup to be non-null; callers check first.
   */
  private void hideRewardPopup() {
    rewardPopup.setVisibility(View.GONE);
    rewardPopup.hideAllHintSections();
  }

  /**
   * Called again from _reload. The poker button and its label share one listener that hides the
   * notification and opens the room activity; the drawer icon opens the drawer.
   */
  private void setupDrawerButton()
  {
    View.OnClickListener drawerButtonOnClickListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        hideNotification();
        ElmeDorApp.getInstance().openRoomActivity(true);
      }
    };
    pokerButton.setOnClickListener(drawerButtonOnClickListener);
    //set text
    TextView drawerButtonText = (TextView) findViewById(R.id.poker_button_text);
    drawerButtonText.setText(ElmeDorApp.getInstance().translate("TXTCLI_Poker").trim());
    drawerButtonText.setOnClickListener(drawerButtonOnClickListener);
    View drawerIconButton = findViewById(R.id.drawer_icon);
    ImageView drawerIconImage = (ImageView)findViewById(R.id.drawer_icon_image);
    drawerIconImage.setImageResource(getDrawerIconResId());
    drawerIconButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        openDrawer();
      }
    });
    drawerIconNudge = findViewById(R.id.drawer_icon_nudge);
  }

  /**
   * Posts to the UI thread, so it may be called from any thread. false hides the poker button,
   * drawer icon, notification and nudge and marks the screen suspended; true clears that flag, may
   * show the notification and restores the button and nudge.
   */
  public void onTableStateChanged(final boolean aShouldShowPokerTables)
  {
    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        if (!aShouldShowPokerTables)
        {
          suspended = true;
          setPokerButtonVisibility(View.GONE);
          findViewById(R.id.drawer_icon).setVisibility(View.GONE);
          notificationFrame.setVisibility(View.INVISIBLE);
          drawerIconNudge.setVisibility(View.GONE);
        }
        else
        {
          suspended = false;
          if (isPokerTableAttentionRequired())
          {
            _showNotificationMessage(true);
          }
          findViewById(R.id.drawer_icon).setVisibility(View.VISIBLE);
          updatePokerButtonVisibility();
          _onIceTitleChange();
        }
      }
    });
  }

  /**
   * The button is visible only when tables are open or a table request is pending; for example, no
   * open tables and no request gives GONE.
   */
  private void updatePokerButtonVisibility()
  {
    if (!suspended)
    {
      int drawerButtonVisibility = hasOpenTablesOrRequest() ? View.VISIBLE : View.GONE;
      setPokerButtonVisibility(drawerButtonVisibility);
    }
  }

  /**
   * Also run from _reload. Tapping the frame or its text hides it and opens the room activity.
   */
  private void setupNotification()
  {
    notificationFrame = (FrameLayout) findViewById(R.id.notification_message);
    View.OnClickListener notificationOnClickListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        hideNotification();
        ElmeDorApp.getInstance().openRoomActivity(true);
      }
    };
    notificationFrame.setOnClickListener(notificationOnClickListener);

    TextView notificationTextView = (TextView) findViewById(R.id.notification_text);
    notificationTextView.setTypeface(ElmeDorApp.getInstance().getMonospaceTypeface());
    notificationTextView
        .setText(ElmeDorApp.getInstance().translate("TXTMOB_Action_required_on_poker_table_ELL").trim());
    notificationTextView.setOnClickListener(notificationOnClickListener);
  }

  /**
   * The popup starts hidden. The header is inflated without a parent because the drawer menu adds
   * it later through addViewTo.
   */
  private void setupRewardView() {
    LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    rewardPopup = new StarsRewardPopup(this);
    rewardPopup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    ElmeDorApp.getInstance().translateViewTree(rewardPopup,false,true);
    hideRewardPopup();
    rewardHeader = inflater.inflate(R.layout.starsreward_casino_menu_header_layout,null);
    ElmeDorApp.getInstance().translateViewTree(rewardHeader,false,true);
    View rewardStartButton = rewardHeader.findViewById(R.id.start_button_text);
    rewardStartButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The start button opts the user in; refreshRewardState later swaps the button for the
        // widget.
        ElmeDorApp.getInstance().starsRewardOptIn(true);
      }
    });
    startButtonNudge = rewardHeader.findViewById(R.id.start_button_nudge);
    startButtonNudge.setVisibility(ElmeDorApp.getInstance().shouldShowOptInNudge() ? View.VISIBLE : View.GONE);
    rewardWidget = (StarsRewardWidget) rewardHeader.findViewById(R.id.starsreward_widget);
    // The widget width comes from a dimension resource, so it scales with screen density.
    rewardWidget.layoutWidget(getResources().getDimensionPixelSize(R.dimen.StarsRewardGameActivityWidth));
    rewardWidget.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Toggles the popup; the nudge is hidden while the popup is open, and the click is
        // reported with the popup's new state.
        if (rewardPopup.getVisibility() == View.VISIBLE) {
          hideRewardPopup();
        }
        else {
          rewardPopup.setVisibility(View.VISIBLE);
        }
        rewardWidget.setNudgeHidden(rewardPopup.getVisibility() == View.VISIBLE);
        rewardWidget.reportBarClick(rewardPopup.getVisibility() == View.VISIBLE);
      }
    });
  }

  public boolean isExitBlocked()
  {
    return exitBlocked;
  }

  public abstract void onExitRequested();

  public void setExitBlocked(boolean exitBlocked)
  {
    this.exitBlocked = exitBlocked;
  }

  protected native boolean isPokerTableAttentionRequired();

  protected native boolean hasOpenPokerTableRequest();

  /**
   * Picks the notification-on or notification-off drawable from the native attention flag each
   * time it is called.
   */
  public void updatePokerButtonIcon()
  {
    ImageView pokerTableImage = (ImageView) findViewById(R.id.poker_table);
    pokerTableImage.setImageResource(isPokerTableAttentionRequired()
        ? R.drawable.drawer_open_notification_on
        : R.drawable.drawer_open_notification_off);
  }

  /**
   * super is never called, so the default back handling does not run; the subclass's
   * onExitRequested decides what leaving means.
   */
  @Override
  public void onBackPressed()
  {
    if (exitBlocked)
    {
      return;
    }

    onExitRequested();
  }

  protected native long createCPPFacade();

  protected native void destroyCPPFacade(long cppFacadePtr);

  protected native void resumeCPPFacade(long cppFacadePtr);

  protected native void pauseCPPFacade(long cppFacadePtr);

  @Override
  protected void setOrientationByDevice()
  {
    setPortrait();
  }

  @Override
  protected void setupActionBar()
  {
  }

  /**
   * Native and reward resources are released before super.onDestroy; the native destroy runs only
   * for a non-zero handle.
   */
  @Override
  public void onDestroy()
  {
    releaseIceWebView();
    if (cppFacade != 0)
    {
      destroyCPPFacade(cppFacade);
    }
    if (rewardPopup != null) {
      rewardPopup.destroy();
    }
    if (rewardWidget != null) {
      rewardWidget.destroy();
    }
    releaseVideoResources();
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // setIntent makes later getIntent calls return this newest intent rather than the one that
    // first started the activity.
    setIntent(intent);
    updatePokerButtonIcon();
    if (!suspended)
    {
      // A new intent dismisses any pending table notification instantly, without the fade, unless
      // the screen is suspended.
      notificationFrame.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  protected void onPause()
  {
    // The ice frame is closed on pause, so it is hidden when the user returns.
    if (iceFrame != null)
    {
      iceFrame.setVisibility(View.GONE);
    }
    pauseCPPFacade(cppFacade);
    if (rewardPopup != null) {
      rewardPopup.pause();
    }
    if (rewardWidget != null) {
      rewardWidget.pause();
    }
    // shouldClean is true only when the activity is finishing, not for an ordinary trip to the
    // background.
    onGameSuspended(isFinishing());

    super.onPause();

    //allows device to go to sleep
    contentLayout.setKeepScreenOn(false);
  }

  /**
   * The game view is reattached to contentLayout on every resume, after the native facade resumes,
   * and the button, icon, nudge and reward state are refreshed.
   */
  @Override
  protected void onResume()
  {
    super.onResume();

    resumeCPPFacade(cppFacade);
    attachGameView(contentLayout);
    if (rewardPopup != null) {
      rewardPopup.resume();
    }
    if (rewardWidget != null) {
      rewardWidget.resume();
    }
    updatePokerButtonVisibility();
    updatePokerButtonIcon();
    //prevent device from going to sleep
    contentLayout.setKeepScreenOn(true);
    _onIceTitleChange();
    refreshRewardState();
  }

  @Override
  protected void onStop()
  {
    // Stops any page load while the activity is not visible; the web view itself is kept for the
    // next start.
    iceWebView.stopLoading();
    super.onStop();
  }

  /**
   * Also run from _reload. Software rendering is paired with the transparent background set below;
   * zoom works by gesture with the on-screen controls hidden.
   */
  protected void setupIceView()
  {
    iceFrame = (LinearLayout) findViewById(R.id.ice_frame);
    iceWebView = (WebView) findViewById(R.id.ice_webview);
    iceWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    iceWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    WebSettings webSettings = iceWebView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setDisplayZoomControls(false);

    webSettings.setDatabaseEnabled(false);

    iceWebView.setWebViewClient(new LoadingWebViewClient("Native Game Ice View")
    {

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
      {
        ElmeDorApp.getInstance().WebLoadAnalyserreportEvent("website_loading_error");
      }

      @Override
      @SuppressLint("DefaultLocale")
      public boolean shouldOverrideUrlLoading(WebView webView, final String url)
      {
        // The lowercased copy is used only for the checks; the original url is passed on so its
        // case is kept.
        String urlInLowerCase = url.toLowerCase();
        if (PYRWebView.isUrlSchemeValid(urlInLowerCase))
        {
          // Posting defers handleUri until after this callback returns.
          webView.post(new Runnable()
          {
            @Override
            public void run()
            {
              ElmeDorApp.getInstance().handleUri(Uri.parse(url));
            }
          });
        }
        else if (urlInLowerCase.startsWith("external-"))
        {
          // Strips the 9-character "external-" prefix, for example "external-page" becomes "page";
          // because the check is on the lowercased copy, "EXTERNAL-" matches too.
          ElmeDorApp.getInstance().openURLExternal(url.substring(9));
        }
        else
        {
          webView.loadUrl(ElmeDorApp.getInstance().cleanupURL(url));
        }
        // The WebView never navigates on its own; in-page links are reloaded through loadUrl after
        // cleanupURL.
        return true; // always true
      }
    });
    iceWebView.setWebChromeClient(new WebChromeClient()
    {
      @Override
      public void onProgressChanged(WebView view, int newProgress)
      {
        // Dialog 1 is shown for every progress value below 100 and dismissed at 100; only 0
        // reports a start event.
        if (newProgress == 100)
        {
          dismissSimpleDialog(1);
          ElmeDorApp.getInstance().WebLoadAnalyserreportEvent("view_finish_loading");
        }
        else
        {
          if (newProgress == 0)
          {
            ElmeDorApp.getInstance().WebLoadAnalyserreportEvent("view_start_loading");
          }
          showSimpleDialog(1);
        }
      }
    });
    iceWebView.setOnKeyListener(new View.OnKeyListener()
    {
      @Override
      public boolean onKey(View v, int keycode, KeyEvent event)
      {
        // Consumes both the down and the up event while history exists but navigates only on the
        // up, so one press goes back one page; without history, back is left to the activity.
        if ((keycode == KeyEvent.KEYCODE_BACK) && iceWebView.canGoBack())
        {
          if (event.getAction() == KeyEvent.ACTION_UP)
          {
            iceWebView.goBack();
          }
          return true;
        }
        return false;
      }
    });
    webSettings = iceWebView.getSettings();
    String globalUserAgentString = webSettings.getUserAgentString();
    // The token is appended to the default user agent so that served pages can detect this
    // embedded view.
    String newUserAgentString = globalUserAgentString + " " + "(PSWebCashierEmbedded)";
    webSettings.setUserAgentString(newUserAgentString);

    // transparent background
    iceWebView.setBackgroundColor(0x00000000);
    iceWebView.setBackgroundResource(android.R.color.transparent);

    // The four sub-views around the web view close the frame when tapped, and the nudge is
    // refreshed afterwards.
    View.OnClickListener closeListener = new View.OnClickListener()
    {
      public void onClick(View v)
      {
        iceFrame.setVisibility(View.GONE);
        _onIceTitleChange();
      }
    };

    findViewById(R.id.ice_subView1).setOnClickListener(closeListener);
    findViewById(R.id.ice_subView2).setOnClickListener(closeListener);
    findViewById(R.id.ice_subView3).setOnClickListener(closeListener);
    findViewById(R.id.ice_subView4).setOnClickListener(closeListener);

    // Hook for subclasses, called once all web view settings and listeners are in place.
    onIceViewReady();
  }

  protected void onIceViewReady()
  {

  }

  protected boolean interceptDrawerAction(DrawerMenu.DrawerAction action)
  {
    return false;
  }

  @Override
  protected DrawerMenu createDrawerMenu(LinearLayout drawerRoot)
  {
    // isRewardHeaderEnabled becomes the menu's showMilestones flag, so the milestones item and the
    // freemium flag depend on it; by default it is false.
    return new GameDrawerMenu(this, drawerRoot, this, isRewardHeaderEnabled());
  }

  /**
   * Re-runs the drawer button, notification, ice view and drawer setup; the reward and video views
   * are not rebuilt.
   */
  @Override
  protected void _reload()
  {
    setupDrawerButton();
    setupNotification();
    setupIceView();
    setupDrawer();
    syncDrawerState();
  }


  /**
   * The icon and button visibility are refreshed even when b is false. With b true, the frame is
   * shown only if not already visible, so repeated calls do not stack extra hide timers.
   */
  public void _showNotificationMessage(boolean b)
  {
    updatePokerButtonIcon();
    updatePokerButtonVisibility();
    if (b)
    {
      if (notificationFrame.getVisibility() != View.VISIBLE)
      {
        notificationFrame.setVisibility(View.VISIBLE);
        // Requires the frame to sit two levels below a View; that grandparent is raised above
        // sibling views so the message is not covered.
        View myNotificationParent = (View) notificationFrame.getParent().getParent();
        myNotificationParent.bringToFront();

        //load animation
        final Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        notificationFrame.startAnimation(anim);
        //fade out after 5 secs
        notificationFrame.postDelayed(new Runnable()
        {

          @Override
          public void run()
          {
            hideNotification();
          }
        }, 5000);
      }
    }
  }

  /**
   * When the feature is on, a count above 0 shows the nudge and 0 makes it INVISIBLE; when the
   * feature is off the nudge is left unchanged.
   */
  public void _onIceTitleChange()
  {
    if (ElmeDorApp.getInstance().showIceFeature())
    {
      drawerIconNudge.setVisibility(ElmeDorApp.getInstance().iceNudgeCount() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
  }

  /**
   * Shows the frame and web view before loading, so progress callbacks start with the view on
   * screen.
   */
  public void loadIceUrl(String urlStr, String titleLow)
  {
    iceFrame.setVisibility(View.VISIBLE);
    iceWebView.setVisibility(View.VISIBLE);
    iceWebView.loadUrl(urlStr);
    ElmeDorApp.getInstance().WebLoadAnalyserreportEvent("load_url");
  }

  /**
   * A mode change also closes the popup so it never shows content from the previous mode.
   */
  void _handleRewardsModeChanged() {
    refreshRewardState();
    if (rewardPopup != null) {
      hideRewardPopup();
    }
  }

  void _handleStarsRewardsProgress() {
    refreshRewardState();
  }

  private void setRewardHeaderVisible(boolean visible) {
    View header = rewardHeader;
    if (header != null) {
      header.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Widget and start button are mutually exclusive: visible=true shows the widget and hides the
   * start button, and false does the opposite.
   */
  private void setRewardWidgetVisible(boolean visible) {
    View header = rewardHeader;
    if (header != null) {
      header.findViewById(R.id.starsreward_widget).setVisibility(visible ? View.VISIBLE : View.GONE);
      header.findViewById(R.id.start_button_header).setVisibility(visible ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * The header shows only when rewards are available and the subclass allows the widget. For
   * example, available, allowed and not opted in gives a visible header with the start button and
   * no widget.
   */
  private void refreshRewardState() {
    boolean showSBForGame = ElmeDorApp.getInstance().isStarsRewardAvailable() && isRewardWidgetAllowed();
    boolean showWidget = ElmeDorApp.getInstance().isStarsRewardOptedIn();
    setRewardHeaderVisible(showSBForGame);
    setRewardWidgetVisible(showWidget);
    if (startButtonNudge != null) {
      startButtonNudge.setVisibility(ElmeDorApp.getInstance().shouldShowOptInNudge() ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Declared for subclasses; visibility is passed as an int rather than a boolean.
   */
  protected native void reportCrossSellCasinoScreenVisibility(int isVisible);
}
