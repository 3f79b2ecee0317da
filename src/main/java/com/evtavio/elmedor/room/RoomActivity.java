/*
 * Runs the poker room screen: a swipeable pager of full table displays, a row of mini table tabs,
 * a caption toolbar whose optional buttons are fitted to the width left over, and a set of
 * overlays (room menu, promo, side game, challenges web view, bet-of-the-day panel, add-game
 * panel, mini game, fast deposit dialog). Most table data and decisions come from native methods,
 * several of which take the facade handle created at the end of initContent and destroyed in
 * onDestroy. Lifecycle order matters: initContent wires the views, onStart creates the web views,
 * onResume rebuilds the tables from getFrames and attaches the side game web view, and onPause and
 * onStop undo those steps. Opening an overlay normally calls closeOverlays first, and the
 * full-screen panels save and switch off the auto-switch-tables preference, restoring it when
 * hidden.
 */
package com.evtavio.elmedor.room;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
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
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.core.view.ViewCompat;

import com.evtavio.casino.CasinoAdapter;
import com.evtavio.casino.CasinoApi;
import com.evtavio.elmedor.BrandingManager;
import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.EngineHandler;
import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.PrefManager;
import com.evtavio.elmedor.SettingInfo;
import com.evtavio.elmedor.TableLayoutMetrics;
import com.evtavio.elmedor.UrlResolver;
import com.evtavio.elmedor.WebAppModel;
import com.evtavio.elmedor.casino.CasinoGameActivity;
import com.evtavio.elmedor.casino.CasinoLibManager;
import com.evtavio.elmedor.dialog.DialogScroll;
import com.evtavio.elmedor.dialog.fragment.FastDepositDialog;
import com.evtavio.elmedor.home.MiniGameWebContainer;
import com.evtavio.elmedor.lobby.SagAddTableStyle;
import com.evtavio.elmedor.lobby.SpinAndGoItem;
import com.evtavio.elmedor.lobby.SpinAndGoViewProvider;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.sports.BetOfTheDayLibManager;
import com.evtavio.elmedor.fonts.FontFamilyMatcher;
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

/**
 * Acts as the click listener for every toolbar, menu and mini table view, the checked-change
 * listener for the table-setting checkboxes, the pager's page-change listener, the mini-game close
 * target and an ActivityQueue request.
 */
public class RoomActivity extends ElmeDorActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, ViewPager.OnPageChangeListener, UrlResolver.UrlListener,
		MiniGameWebContainer.CloseListener, ActivityQueue.ActivityRequest {
	/**
	 * The buy-in button delegates entirely to native code; onClick only reports analytics first,
	 * keyed on getBuyInButtonAction.
	 */
	private native void performBuyInAction();
	private native void tournAddStacks();
	private native int getBuyInButtonAction();
	private native int getTournamentId();
	private native String getBuyInTitle();

	/**
	 * The first argument is the handle returned by the side game web view's getBrowserInter, not
	 * the room facade.
	 */
	private native void postSideGameMessage(long cppObject, String str);

	private native void sendFastDepositSignal();

	/**
	 * Receives the design size, slot and category strings that tableMetrics.computeLayout derives
	 * from the display in applyLayoutSizes.
	 */
	private native void setTheme(int width, int height, String slot, String theme);
	private native boolean isFastDepositAllowed();

	/**
	 * Produces the ordinal text shown for suit race positions 1 to 4 in updateSideGameView.
	 */
	private native String formatOrdinal(int value);
	private native void reportNavBarButtonClick(boolean drawerOpened, String label);
	private native void reportTableMenuButtonClicked(String menuItemName);

	/**
	 * Both ids are passed to the inherited showSimpleDialog and dismissSimpleDialog; the loading
	 * dialog tracks the challenges web view's progress.
	 */
	private static final int LOADING_DIALOG_ID = 1;
	private static final int FAST_DEPOSIT_DIALOG_ID = 7;

	/**
	 * Static, so it is shared by every instance; it selects the spin-and-go entry for the view
	 * provider, getCurrentSag and plain registration, and holds the int default of 0 unless
	 * assigned.
	 */
	private static int sagIndex;

	/**
	 * True from initContent until the end of onResume and again from onPause, so the global layout
	 * listener skips widget layout while the screen is not in the foreground.
	 */
	private boolean activityPaused;
	/**
	 * Set in onCreateContextMenu and cleared in onContextMenuClosed; while true,
	 * isBotDWidgetBlocked keeps the widget hidden.
	 */
	private boolean contextMenuOpen = false;
	/**
	 * Set from the milestone state: any non-zero state counts as active.
	 */
	boolean milestoneActive;

	TableLayoutMetrics tableMetrics = new TableLayoutMetrics();
	LayoutInflater inflater;
	/**
	 * Passed to the bet-of-the-day library when the panel is attached, then cleared in
	 * startBetOfTheDay; showSportsBadge and openBetOfTheDay set it.
	 */
	boolean betOfTheDayPending = false;
	TextView ringGameText;
	/**
	 * True while the rewards chest shortcut replaces the stars reward widget; relayoutButtons uses
	 * it to pick which of the two views takes the rewards slot.
	 */
	boolean rewardsChestOpen;
	/**
	 * Native handle from createCPPFacade; passed to most facade calls and destroyed in onDestroy
	 * only when non-zero.
	 */
	long cppFacade;

	/**
	 * Set when the user opens the side game view; once true, updateSideGameView stops showing the
	 * badge for a suit race that has not started.
	 */
	boolean sideGameOpened = false;
	/**
	 * False until the side game page finishes loading; incoming JS messages and runSideGameScript
	 * are ignored until then, and reloadSideGame and onStop reset it.
	 */
	boolean sideGameLoaded;
	/**
	 * Reset in onStart because a new challenges web view is created there; loadIceUrl sets it so
	 * the URL is loaded once per web view.
	 */
	boolean iceUrlLoaded;

	/**
	 * The frame refreshView last saw; the side game is reloaded only when the native current frame
	 * differs from this value.
	 */
	long currentFrame;
	/**
	 * Filled in reloadTables in the same order as the adapter's displays and miniTableViews, so
	 * index i in each refers to the same table frame.
	 */
	List<Long> tableFrames = new ArrayList<>();
	List<MiniTableView> miniTableViews = new ArrayList<>();

	ImageButton addButton;
	ImageButton promoButton;

	LinearLayout sideGameLayout;
	FrameLayout sideGameContainer;
	Button playButton;
	View playGroup;
	View searchingView;
	View waitingView;
	TextView waitingText;
	View registerLeft;
	View registerRight;
	Button registerButton;
	Button registerFlashButton;
	View registerFlashContainer;
	View registerFlashIcon;

	View optInNudge;
	LinearLayout openChestShortcut;
	StarsRewardWidget starsRewardWidget;
	FrameLayout starsRewardPopupBg;
	StarsRewardPopup starsRewardPopup;
	FrameLayout notOptedInLayout;

	FrameLayout promoLayout;
	FrameLayout sideGameView;
	FrameLayout iceView;
	FrameLayout betOfTheDayPanel;
	PYRWebView iceWebView;
	PYRWebView sideGameWebView;
	NewsView newsView;
	MiniGameWebContainer miniGameView;
	FrameLayout miniGameContainer;
	FastDepositDialog dialogFragment;

	/**
	 * Null means nothing is saved. Showing bet-of-the-day or the challenges view stores the
	 * preference and writes false; hiding either one restores it and sets this back to null, so a
	 * second hide does not overwrite the preference.
	 */
	private Boolean savedAutoSwitch = null;

	BetOfTheDayWidgetView betOfTheDayWidget;
	/**
	 * The widget's own close slides it out; a show change slides it in only when native code
	 * allows the widget and nothing on the table screen blocks it.
	 */
	private PYRWebView.WebViewListener betOfTheDayWidgetListener = new PYRWebView.WebViewListener() {
		@Override
		public void onClose() {
			animateBotDWidget(false);
		}

		@Override
		public void onShowChanged(boolean visible) {
			animateBotDWidget(visible && allowBotDWidgetShow() && !isBotDWidgetBlocked());
		}
	};

	/**
	 * onClose animates the panel out with notifyClosed true, so the bet-of-the-day manager is
	 * released after the animation; show changes animate without releasing.
	 */
	private PYRWebView.WebViewListener betOfTheDayPanelListener = new PYRWebView.WebViewListener() {
		@Override
		public void onClose() {
			RoomActivity.this.animateBetOfTheDayPanel(false, true);
		}

		@Override
		public void onShowChanged(boolean shown) {
			RoomActivity.this.animateBetOfTheDayPanel(shown, false);
		}
	};

	Button buyInButton;
	Button addStackButton;
	Button tournInfoButton;
	Button closeButton;
	Button menuButton;
	ImageButton navigateButton;
	FrameLayout casinoLayout;
	ImageButton casinoButton;
	View casinoBadge;
	Button casinoBtnRef;
	ImageButton theDealButton;
	Button thedealBtnRef;
	CasinoAdapter casinoListener;

	/**
	 * Starts true so the checkbox listeners stay quiet until refreshTableCheckboxes has set the
	 * checked states from native data, after which user taps are forwarded.
	 */
	boolean suppressCheckCallback = true;
	Button buyChipsButton;
	Button buyPlayChipsButton;
	Button fastDepositTableButton;
	Button menuFastDepositButton;
	FrameLayout iceLayout;
	Button iceButton;
	Button casinoCrossSellButton;
	ImageButton iceImageButton;
	View iceBadge;

	FrameLayout sportsLayout;
	Button sportsButton;
	Button sportsBtnRef;
	View sportsBadge;
	LinearLayout captionLayout;
	LinearLayout tableListLayout;

	ImageView zoomAddLogo;
	TextView sagRingTitle;
	TextView sagSagText;
	LinearLayout sagList;
	LinearLayout addSagLayout;
	SpinAndGoViewProvider sagViewProvider;
	SagAddTableStyle sagLogoRegistry = new SagAddTableStyle();
	SpinAndGoItem[] sagItems;

	DialogScroll roomMenu;
	RoomLayout roomLayout;
	TextView titleText;
	TablePager tablePager;
	TablePagerAdapter tableAdapter;
	String similarTableDesc;

	/**
	 * Zero means not yet computed; computeToolbarWidth fills it once and keeps it zero when the
	 * icon size is still unknown.
	 */
	private int cachedToolbarWidth = 0;

	/**
	 * Counts the mini table tabs that report an overlay shown; onPause passes this count to
	 * onStatusChanged.
	 */
	public int countExpandedTables() {
		int count = 0;
		for (MiniTableView miniTable : miniTableViews) {
			if (miniTable.isOverlayShown())
				++count;
		}
		return count;
	}

	// True while the table screen is covered by something that must not be overlapped by the widget.
	private boolean isBotDWidgetBlocked() {
		boolean tableVisible = ElmeDorApp.getInstance()._isPokerTableVisible();
		boolean blocked = true;
		// Unblocked only when a table is visible, exactly one table is open, no app dialog runs,
		// the close button is hidden, no casino game activity is current while the casino is
		// visible, and the room menu, context menu, add-game panel, bet-of-the-day panel,
		// challenges view, rewards popup, side game and mini game are all hidden; any other
		// combination keeps the default true.
		if (tableVisible
				&& !ElmeDorApp.getInstance().isAnyDialogRunning()
				&& ElmeDorApp.getInstance().getOpenedTablesCount() == 1
				&& closeButton.getVisibility() != View.VISIBLE
				&& (!ElmeDorApp.getInstance().isCasinoVisible()
						|| !(ElmeDorApp.getInstance().getCurrentActivity() instanceof CasinoGameActivity))
				&& roomMenu.getVisibility() != View.VISIBLE
				&& !contextMenuOpen
				&& addSagLayout.getVisibility() != View.VISIBLE
				&& betOfTheDayPanel.getVisibility() != View.VISIBLE
				&& iceView.getVisibility() != View.VISIBLE
				&& starsRewardPopupBg.getVisibility() != View.VISIBLE
				&& sideGameView.getVisibility() != View.VISIBLE
				&& miniGameContainer.getVisibility() != View.VISIBLE) {
			// The fast deposit fragment is checked last; a null or invisible fragment does not
			// block.
			Fragment dialog = this.dialogFragment;
			if (dialog == null || !dialog.isVisible()) {
				blocked = false;
			}
		}
		return blocked;
	}

	/**
	 * Native gate for the widget; betOfTheDayWidgetListener combines it with isBotDWidgetBlocked
	 * before sliding the widget in.
	 */
	public static native boolean allowBotDWidgetShow();
	public static native long maxBotDWidgetLoadingTimeOutPeriodMillis();

	@Override
	protected int getMenuResId() {
		return R.menu.room;
	}

	public static native int getMaxChatLength();

	@Override
	protected boolean showFreemiumMenu() {
		return ElmeDorApp.getInstance().isPlayMoney() && ElmeDorApp.getInstance().isFreemiumEnabled();
	}

	@Override
	protected boolean showCashierMenu() {
		return ElmeDorApp.getInstance().isCashierEnabled();
	}

	@Override
	protected boolean showFreemiumRmMenu() {
		return !ElmeDorApp.getInstance().isPlayMoney() && ElmeDorApp.getInstance().isFreemiumEnabled();
	}

	/**
	 * Replaces the base action bar setup with an empty body, so no action bar is configured for
	 * this screen.
	 */
	@Override
	protected void setupActionBar() {
	}

	/**
	 * Fits the optional toolbar buttons into the caption width. It measures every candidate,
	 * subtracts the fixed buttons, builds one slot per enabled feature, sorts the slots by
	 * ascending priority number and shows each one that still fits; views without a slot or
	 * without room stay GONE. Any leftover width then restores labels on the cross-sell buttons,
	 * and the visibility report to native code is debounced.
	 */
	public void relayoutButtons() {
		// Posted to the pager so it runs after pending layout, when captionLayout has a real
		// width.
		tablePager.post(new Runnable() {
			@Override
			public void run() {
				int width = RoomActivity.this.captionLayout.getWidth();
				int menuSize = measureButtonWidth(RoomActivity.this.menuButton);
				int closeBtnSize = measureButtonWidth(closeButton);
				int tableLayoutSize = measureButtonWidth(tableListLayout);
				int addBtnSize = measureButtonWidth(addButton);
				int casinoLayoutSize = measureButtonWidth(casinoLayout);
				int dealBtnSize = measureButtonWidth(theDealButton);
				int sideGameSize = measureButtonWidth(sideGameContainer);
				int sportSize = 0;
				int sportMinWidth = 0;
				int casinoBtnSize = 0;
				int casinoBtnMinWidth = 0;
				// The sports button is measured twice: first with its label, then with the label
				// and minimum ems removed. The labelled width goes into the slot's minWidth and
				// the icon-only width into its width, and the label stays empty unless the second
				// pass restores it.
				if (ElmeDorApp.getInstance().isSportsEnabled() && isSportsButtonVisible()) {
					sportsButton.setCompoundDrawablePadding(2);
					ElmeDorApp.getInstance().setFormattedText(sportsButton, getCrossGameButtonName(1), true, true);
					sportMinWidth = measureButtonWidth(sportsLayout);
					sportsButton.setMinEms(0);
					sportsButton.setText("");
					sportSize = measureButtonWidth(sportsLayout);
				}
				int casinoButtonType;
				// A native casino button type of 0 means no cross-sell button; types other than
				// the four constants leave the icon resource at 0, so no icon is drawn.
				if (ElmeDorApp.getInstance().isCasinoVisible() && (casinoButtonType = getCasinoButtonType()) != 0) {
					int casinoGameIconResId = 0;
					switch (casinoButtonType) {
						case CASINO_BLACKJACK: casinoGameIconResId = R.drawable.tabicon_cross_sale_blackjack; break;
						case CASINO_ROULETTE: casinoGameIconResId = R.drawable.tabicon_cross_sale_roulette; break;
						case CASINO_SLOTS: casinoGameIconResId = R.drawable.tabicon_cross_sale_slots; break;
						case CASINO_MILLIONAIREISLAND: casinoGameIconResId = R.drawable.tabicon_cross_sale_millionaires_island; break;
					}
					// Measured the same way as sports: labelled width first, then icon-only width
					// after clearing the text.
					casinoCrossSellButton.setCompoundDrawablesWithIntrinsicBounds(casinoGameIconResId, 0, 0, 0);
					ElmeDorApp.getInstance().setFormattedText(casinoCrossSellButton, getCrossGameButtonName(0), true, true);
					casinoCrossSellButton.setCompoundDrawablePadding(2);
					casinoBtnMinWidth = measureButtonWidth(casinoCrossSellButton);
					casinoCrossSellButton.setMinEms(0);
					casinoCrossSellButton.setText("");
					casinoBtnSize = measureButtonWidth(casinoCrossSellButton);
				}
				int buyChipsSize = measureButtonWidth(buyChipsButton);
				// Before measuring, the fast deposit state is switched to 1 and afterwards
				// restored, so the width reserved for the button is that of state 1 whatever state
				// is current.
				measureButtonWidth(fastDepositTableButton);
				int fastDepositState = FastDepositDialog.getState();
				FastDepositDialog.setButtonState(1);
				int fastDepositTableSize = measureButtonWidth(fastDepositTableButton);
				FastDepositDialog.setButtonState(fastDepositState);
				int iceButtonSize = measureButtonWidth(iceLayout);

				int starsRewardWidgetSize = measureButtonWidth(starsRewardWidget);
				int notOptedInSize = measureButtonWidth(notOptedInLayout);
				measureButtonWidth(openChestShortcut);
				int navigationbtnsize = measureButtonWidth(navigateButton);

				// The close button width is always reserved; when the menu button is visible the
				// extra subtraction of menuSize minus closeBtnSize makes the total equal the menu
				// width. Example: close 60 and menu 90 with the menu visible reserves 60 + 30 =
				// 90.
				width -= closeBtnSize;
				if (menuButton.getVisibility() == View.VISIBLE) {
					width -= menuSize - closeBtnSize;
				}
				// The table tab strip is always reserved; the add and navigate buttons only when
				// visible, because their visibility is decided elsewhere.
				width -= tableLayoutSize;
				if (addButton.getVisibility() == View.VISIBLE) {
					width -= addBtnSize;
				}
				if (navigateButton.getVisibility() == View.VISIBLE) {
					width -= navigationbtnsize;
				}

				// Each view is set GONE before its slot is considered, so a feature that is
				// disabled or does not fit ends up hidden.
				ArrayList<SlotItem> slots = new ArrayList<>(30);
				notOptedInLayout.setVisibility(View.GONE);
				starsRewardWidget.setVisibility(View.GONE);
				openChestShortcut.setVisibility(View.GONE);
				// Only one of three views can take the rewards slot: the not-opted-in prompt, the
				// chest shortcut while the chest is open, or the progress widget.
				if (isStarsRewardActive()) {
					if (ElmeDorApp.getInstance().isStarsRewardOptedIn()) {
						if (rewardsChestOpen) {
							slots.add(new SlotItem(openChestShortcut, 40, starsRewardWidgetSize, null, null, 0, null, null));
						} else {
							slots.add(new SlotItem(starsRewardWidget, 40, starsRewardWidgetSize, null, null, 0, null, null));
						}
					} else {
						slots.add(new SlotItem(notOptedInLayout, 40, notOptedInSize, null, null, 0, null, null));
					}
				}
				// A side game slot exists only when native code reports a non-empty URL; its
				// action refreshes the side game badge and text once the container is shown.
				sideGameContainer.setVisibility(View.GONE);
				if (getSideGameURL().length() > 0) {
					Runnable action = new Runnable() {
						@Override
						public void run() {
							RoomActivity.this.updateSideGameView();
						}
					};
					slots.add(new SlotItem(sideGameContainer, 22, sideGameSize, null, null, 0, action, null));
				}
				casinoLayout.setVisibility(View.GONE);
				// The casino layout appears only while a casino game is current, and its action
				// refreshes the availability badge when shown.
				if (ElmeDorApp.getInstance().isCasinoVisible() && CasinoLibManager.getInstance().hasCurrentGame()) {
					Runnable action = new Runnable() {
						@Override
						public void run() {
							casinoBadge.setVisibility(CasinoLibManager.getInstance().isCasinoAvailable() ? View.VISIBLE : View.GONE);
						}
					};
					slots.add(new SlotItem(casinoLayout, 25, casinoLayoutSize, null, null, 0, action, null));
				}
				theDealButton.setVisibility(View.GONE);
				if (ElmeDorApp.getInstance().isTheDealEnabled()) {
					slots.add(new SlotItem(theDealButton, 80, dealBtnSize, null, null, 0, null, null));
				}
				promoButton.setVisibility(View.GONE);
				casinoCrossSellButton.setVisibility(View.GONE);
				// Requires that no casino game is current, so the cross-sell button and the casino
				// layout never both get a slot.
				if (ElmeDorApp.getInstance().isCasinoVisible() && isCasinoCrossSellButtonVisible()
						&& getCasinoButtonType() != 0 && !CasinoLibManager.getInstance().hasCurrentGame()) {
					slots.add(new SlotItem(casinoCrossSellButton, 120, casinoBtnMinWidth, casinoCrossSellButton, getCrossGameButtonName(0), casinoBtnSize, null, "casinocrosssell"));
				}
				sportsLayout.setVisibility(View.GONE);
				if (ElmeDorApp.getInstance().isSportsEnabled() && isSportsButtonVisible()) {
					slots.add(new SlotItem(sportsLayout, 150, sportMinWidth, sportsButton, getCrossGameButtonName(1), sportSize, null, "sports"));
				}
				buyChipsButton.setVisibility(View.GONE);
				if (isTablePlayMoney() && ElmeDorApp.getInstance().isFreemiumEnabled()) {
					slots.add(new SlotItem(buyChipsButton, 100, buyChipsSize, null, null, 0, null, null));
				}
				fastDepositTableButton.setVisibility(View.GONE);
				// Fast deposit is offered only for real-money tables; when the app flag is set,
				// the button text becomes the translated cashier label before the slot is added.
				if (!isTablePlayMoney() && isFastDepositAllowed() && ElmeDorApp.getInstance().isCashierEnabled()) {
					if (ElmeDorApp.getInstance().isShowWC2TriggerOnTable()) {
						fastDepositTableButton.setText(ElmeDorApp.getInstance().translate("TXTCLI_Cashier").toUpperCase());
					}
					slots.add(new SlotItem(fastDepositTableButton, 110, fastDepositTableSize, null, null, 0, null, null));
				}
				iceLayout.setVisibility(View.GONE);
				if (ElmeDorApp.getInstance().showIceFeature() && ElmeDorApp.getInstance().isLoggedIn()) {
					Runnable action = new Runnable() {
						@Override
						public void run() {
							iceBadge.setVisibility(ElmeDorApp.getInstance().iceNudgeCount() > 0 ? View.VISIBLE : View.GONE);
						}
					};
					slots.add(new SlotItem(iceLayout, 90, iceButtonSize, null, null, 0, action, null));
				}
				// Lower priority numbers come first: side game 22, casino 25, rewards 40, deal 80,
				// challenges 90, buy chips 100, fast deposit 110, casino cross-sell 120, sports
				// 150.
				Collections.sort(slots);
				// A slot with a non-zero width shows at that width when it fits, otherwise at
				// minWidth when that fits. Only the two cross-sell slots set width, as their
				// icon-only size, so they normally take the small size here; every other slot has
				// width 0 and is placed at its single measured size.
				for (SlotItem slot : slots)
					if (slot.width != 0 && width >= slot.width) {
						if (slot.view != null)
							slot.view.setVisibility(View.VISIBLE);
						if (slot.action != null)
							slot.action.run();
						width -= slot.width;
					} else if (width >= slot.minWidth) {
						if (slot.view != null)
							slot.view.setVisibility(View.VISIBLE);
						if (slot.action != null)
							slot.action.run();
						width -= slot.minWidth;
					}
				boolean isCasinoCtaVisible = false;
				boolean isSportsCtaVisible = false;
				// Spend the remaining space on restoring the labels of the cross-sell buttons.
				if (width > 0) {
					// Restores a label when the icon-only width plus what is left covers the
					// labelled width. Example: icon-only 60, labelled 160, 120 left: 60 + 120 =
					// 180 ≥ 160, so the label is set and the remaining width drops by 100 to 20.
					// Tags record which cross-sell texts became visible for the report.
					for (SlotItem slot : slots)
						if (slot.text != null && !slot.text.isEmpty() && slot.view != null && slot.view.getVisibility() == View.VISIBLE)
							if (slot.width + width >= slot.minWidth) {
								ElmeDorApp.getInstance().setFormattedText(slot.textView, slot.text, true, true);
								width -= slot.minWidth - slot.width;
								if (slot.tag != null) {
									if (slot.tag.equals("casinocrosssell")) {
										isCasinoCtaVisible = true;
									} else if (slot.tag.equals("sports")) {
										isSportsCtaVisible = true;
									}
								}
							}
				}
				// The slot list is local, so clearing it only drops the references held by the
				// runnables' SlotItem entries.
				slots.clear();

				// Only one report is ever pending; a new relayout cancels the older one before
				// scheduling its own.
				if (pendingReportTask != null) {
					// A relayout happened before the previous report was sent, so restart the countdown.
					EngineHandler.getInstance().removeCallbacks(pendingReportTask);
				}
				// Copies into effectively final locals because the lambda needs the label states
				// decided now, while the button visibilities are read again when the report runs.
				final boolean captureCasinoCrossSellVisible = isCasinoCtaVisible;
				final boolean captureSportsVisible = isSportsCtaVisible;
				// crossSellReported is sent to native code, and set to true once a native call
				// returns true, so later reports know the screen view has already been sent.
				pendingReportTask = () -> {
					if (reportCrossSellTableScreenVisibility(crossSellReported
							, ElmeDorActivity.isVisible(casinoCrossSellButton)
							, ElmeDorActivity.isVisible(sportsLayout)
							, captureCasinoCrossSellVisible
							, captureSportsVisible
							, ElmeDorActivity.isVisible(casinoLayout)))
						crossSellReported = true;
					pendingReportTask = null;
				};
				// Absorb layout jiggle: run the actual report after 2s.
				EngineHandler.getInstance().postDelayed(pendingReportTask, 2000);
			}
		});
	}

	/**
	 * Stays true for the life of this instance once a cross-sell report succeeds.
	 */
	private boolean crossSellReported = false;
	private Runnable pendingReportTask = null;

	private native boolean reportCrossSellTableScreenVisibility(boolean screenViewAlreadyReported, boolean casinoCrossSellButtonVisible, boolean sportsButtonVisible, boolean casinoCrossSellTextVisible, boolean sportsTextVisible, boolean casinoButtonVisible);

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public boolean isLaunchBlocked() {
		return ElmeDorApp.getInstance().hasOpenedTables();
	}

	/**
	 * Measures with UNSPECIFIED specs to get the natural content width, which also works for GONE
	 * views, then adds the toolbar margin on both sides. Example: natural width 48 and margin 4
	 * give 56.
	 */
	private int measureButtonWidth(View button) {
		button.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return button.getMeasuredWidth()
				+ (int) getResources().getDimension(R.dimen.TableBarButtonMargin) * 2;
	}

	/**
	 * One candidate toolbar button for relayoutButtons. For the cross-sell slots, minWidth holds
	 * the labelled width and width the icon-only width; textView, text and tag are set only for
	 * those two.
	 */
	private static final class SlotItem implements Comparable<SlotItem> {
		final View view;
		final int priority;
		final int minWidth;
		final TextView textView;
		final String text;
		final int width;
		final Runnable action;
		String tag;

		public SlotItem(View v, int ord, int mwidth, TextView tw, String s, int w, Runnable r, String tg) {
			view = v;
			priority = ord;
			minWidth = mwidth;
			textView = tw;
			text = s;
			width = w;
			action = r;
			tag = tg;
		}

		@Override
		public int compareTo(SlotItem obj) {
			return priority - obj.priority;
		}
	}

	/**
	 * Tells native code when the promo view is shown or hidden; setPromoVisible calls it on every
	 * change.
	 */
	private native void registerPromoView(long cppObject, boolean registered);

	private native void setCurrentFrame(long frame);

	private native long getCurrentFrame();

	private native long[] getFrames();

	/**
	 * Asks native code to close the given frame; the table list is rebuilt later through
	 * _onTableClosed.
	 */
	private native void tryClose(long frame);

	private native int getCasinoButtonType();

	/**
	 * Values of getCasinoButtonType; relayoutButtons picks the cross-sell icon from them.
	 */
	public static final int CASINO_BLACKJACK = 1;
	public static final int CASINO_ROULETTE = 2;
	public static final int CASINO_SLOTS = 3;
	public static final int CASINO_MILLIONAIREISLAND = 5;

	private native void addSimilarTableRequest();
	private native void addSimilarTable(long cppObject);
	private native void pauseCPPFacade(long cppObject);
	private native void resumeCPPFacade(long cppObject);

	private native void clickItem(long cppObject, int item, String setting, boolean value);

	private native void onCrossGamesButtonClick(int param);

	private native void reportCrossSellSportsScreenVisibility();

	private native boolean isSportsButtonVisible();

	private native boolean isCasinoCrossSellButtonVisible();

	private native void reportSportCrossGamesButtonClick();

	private native void reportBackToCasinoCrossGamesButtonClick();

	private native String getAddGameTitle();

	private native void destroyCPPFacade(long cppObject);
	private native String getTournamentServer();
	private native int getSideGameType();
	/**
	 * Values of getSideGameType that select the branches in updateSideGameView; any other type
	 * shows only the side game name.
	 */
	private static final int SGT_CARD_MATCH = 101;
	private static final int SGT_SUIT_RACE = 102;
	private static final int SGT_SIDE_BETS = 103;

	private native boolean isTableSynchr();

	/**
	 * reloadTables finishes the activity when no frames remain; otherwise the rebuilt displays are
	 * resumed.
	 */
	private void _onTableClosed(long id) {
		reloadTables();
		resumeTableDisplays();
	}

	/**
	 * The provider is updated before sagItems is replaced, and updateRegisterButtons reads the new
	 * array afterwards.
	 */
	private void _spinAndGoItemsUpdated(SpinAndGoItem[] items) {
		sagViewProvider.setItems(items, isPlayMoney(), sagIndex);
		sagItems = items;
		updateRegisterButtons();
	}

	private native int getSideGameSuit();

	/**
	 * Sizes the bet-of-the-day widget to the strip right of the caption controls. With the add
	 * button visible it spans from that button's right edge to the display edge; with exactly one
	 * table tab it spans from that tab's right edge; otherwise both sizes stay 0. Example: display
	 * width 1080, add button at x 700 measuring 80 wide gives a widget 300 wide.
	 */
	private void layoutBotDWidget() {
		int btnAddVisibility = addButton.getVisibility();
		int widgetWidth = 0;
		int widgetHeight;

		if (btnAddVisibility == View.VISIBLE) {
			// Fill the space right of the add button
			int[] addBtnLocation = new int[2];
			addButton.getLocationOnScreen(addBtnLocation);

			widgetWidth = getDisplaySize().x - addBtnLocation[0] - addButton.getMeasuredWidth();
			widgetHeight = captionLayout.getMeasuredHeight();
		} else if (miniTableViews.size() != 1) {
			// Zero height together with the initial zero width collapses the widget when several
			// tabs are shown.
			widgetHeight = 0;
		} else {
			// Fill the space right of the single table tab
			int[] tableListLocation = new int[2];
			tableListLayout.getLocationOnScreen(tableListLocation);

			widgetWidth = getDisplaySize().x - tableListLocation[0] - tableListLayout.getMeasuredWidth();
			widgetHeight = captionLayout.getMeasuredHeight();
		}

		// Layout params are changed in place; this runs from the global layout listener, so it is
		// repeated on every layout pass while the activity is resumed.
		betOfTheDayWidget.getLayoutParams().width = widgetWidth;
		betOfTheDayWidget.getLayoutParams().height = widgetHeight;
	}

	/**
	 * Registered in initBetOfTheDayWidget and removed in onDestroy.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (!activityPaused) {
				layoutBotDWidget();
			}
		}
	};

	private native int getSideGameStatus();
	private native String getSideGameText();
	private native String getSideGameURL();
	private native String getSideGameName();
	private native boolean isNStacksTourn();
	private native boolean showAddStacks();
	private native boolean isTablePlayMoney();
	private native boolean isVppNoGainTable();
	private native boolean isPlayMoney();
	private native boolean isTournInfoActive();

	private native boolean isBuyInActive();

	private native SettingInfo[] getTableRoot();
	private native boolean isPoolTable();
	private native String getRingGameFilterDesc();
	private native boolean isZoomTable();

	private native boolean isAddable();

	/**
	 * All five conditions must hold, so play-money tables and tables without VIP point gain never
	 * show rewards.
	 */
	boolean isStarsRewardActive() {
		return ElmeDorApp.getInstance().isStarsRewardAvailable() && isTableSynchr()
				&& ElmeDorApp.getInstance().isStarsRewardVisibleOnTable()
				&& !isTablePlayMoney() && !isVppNoGainTable();
	}

	/**
	 * The page-change listener is removed around the programmatic page change, so onPageSelected
	 * does not run and the refresh happens once in the posted task; the post lets the pager settle
	 * before the current display takes focus.
	 */
	private void _bringToFront() {
		tablePager.removeOnPageChangeListener(this);
		tablePager.setCurrentItem(tableAdapter.indexOfFrame(getCurrentFrame()), false);
		tablePager.addOnPageChangeListener(this);
		tablePager.post(new Runnable() {
			@Override
			public void run() {
				if (tableAdapter.getCount() > 0) {
					refreshView();
					tableAdapter.currentDisplay().requestFocus();
				}
			}
		});
	}

	void _handleStarsRewardsProgress() {
		// Relayout happens only when the widget's visibility disagrees with what it should be:
		// hidden with no chest shortcut although the user is opted in and rewards are active, or
		// visible although one of those no longer holds.
		if ((starsRewardWidget.getVisibility() == View.GONE && openChestShortcut.getVisibility() != View.VISIBLE && ElmeDorApp.getInstance().isStarsRewardOptedIn() && isStarsRewardActive())
				|| (starsRewardWidget.getVisibility() == View.VISIBLE &&
				(!ElmeDorApp.getInstance().isStarsRewardOptedIn() || !isStarsRewardActive()))) {
			relayoutButtons();
		}
		updateOptInNudge();
	}

	/**
	 * A rewards mode change can swap which view takes the rewards slot, so the toolbar is refitted
	 * and any open rewards popup is hidden.
	 */
	void _handleRewardsModeChanged() {
		relayoutButtons();
		updateOptInNudge();
		hideStarsRewardPopup();
	}

	/**
	 * The badge is refreshed only when the challenges button is currently shown and enabled;
	 * otherwise the next relayout's slot action sets it.
	 */
	private void _handleIceChange() {
		if (iceLayout != null && ElmeDorApp.getInstance().showIceFeature() && iceLayout.getVisibility() == View.VISIBLE && iceImageButton.isEnabled()) {
			iceBadge.setVisibility(ElmeDorApp.getInstance().iceNudgeCount() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	private void _onMilestoneContentChange(String url) {
		newsView.setContent(url);
	}

	/**
	 * State 0 only clears the flag and leaves the promo button image as it was; states 1, 2 and 3
	 * choose specific images and any other non-zero state falls to the default, followed by a full
	 * refresh.
	 */
	private void _onMilestoneTableStateChange(int state) {
		milestoneActive = (state != 0);

		if (milestoneActive) {
			int stateDrawable;
			switch (state) {
				case 1:
					stateDrawable = R.drawable.promo_100bn_tab_nudge;
					break;
				case 2:
					stateDrawable = R.drawable.promo_100bn_tab;
					break;
				case 3:
					stateDrawable = R.drawable.promo_vpps;
					break;
				default:
					stateDrawable = R.drawable.promo_vpps_nudge;
					break;
			}

			promoButton.setImageResource(stateDrawable);

			refreshView();
		}
	}

	/**
	 * On API 21 and later the badge is raised one unit above the sports button so it is drawn on
	 * top.
	 */
	public void showSportsBadge() {
		betOfTheDayPending = true;
		sportsBadge.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			sportsBadge.setZ(sportsButton.getZ() + 1);
		}
	}

	/**
	 * The panel listener is installed only for animated opening; otherwise null is set, so library
	 * close and show events do not drive the panel animation. A hidden panel goes through
	 * showBetOfTheDay, which closes other overlays; a visible one is just reattached.
	 */
	public void openBetOfTheDay(boolean animateActive) {
		BetOfTheDayLibManager.getInstance().setListener(animateActive ? betOfTheDayPanelListener : null);
		betOfTheDayPending = true;
		if (betOfTheDayPanel.getVisibility() != View.VISIBLE) {
			showBetOfTheDay(animateActive);
		} else {
			startBetOfTheDay(animateActive);
		}
	}

	/**
	 * The pending flag is passed at attach time and then cleared, so only the first attach after a
	 * request carries it.
	 */
	private void startBetOfTheDay(boolean animateActive) {
		BetOfTheDayLibManager.getInstance().attachToGroup(betOfTheDayPanel, "", betOfTheDayPending, animateActive);
		BetOfTheDayLibManager.getInstance().setFocusWanted(true);
		betOfTheDayPending = false;
	}

	/**
	 * Showing attaches the panel, slides or shows it, and saves the auto-switch preference before
	 * switching it off. Hiding slides a compact panel out, with the animation's end removing it
	 * from the group, or removes a full panel at once; it then restores a saved preference, drops
	 * focus and stops the web load session. Only showing reports the sports screen view.
	 */
	private void setBetOfTheDayVisible(boolean showBotD, boolean animateActive) {
		if (showBotD) {
			startBetOfTheDay(animateActive);

			if (animateActive) {
				animateBetOfTheDayPanel(showBotD, false);
			} else {
				betOfTheDayPanel.setVisibility(View.VISIBLE);
			}

			savedAutoSwitch = PrefManager.getInstance().loadAutoSwitchTables();
			PrefManager.getInstance().saveAutoSwitchTables(false);
		} else {
			if (BetOfTheDayLibManager.getInstance().isCompact()) {
				if (betOfTheDayPanel.getVisibility() == View.VISIBLE) {
					animateBetOfTheDayPanel(showBotD, false);
				}
			} else {
				betOfTheDayPanel.setVisibility(View.GONE);
				BetOfTheDayLibManager.getInstance().removeFromGroup(betOfTheDayPanel);
			}

			if (savedAutoSwitch != null) {
				PrefManager.getInstance().saveAutoSwitchTables(savedAutoSwitch);
				savedAutoSwitch = null;
			}

			BetOfTheDayLibManager.getInstance().setFocusWanted(false);
			ElmeDorApp.getInstance().WebLoadAnalyserStopSession();
		}
		if (showBotD) {
			reportCrossSellSportsScreenVisibility();
		}
	}

	/**
	 * Asks the app to open challenges content only until loadIceUrl has loaded a URL into the
	 * current web view; shares savedAutoSwitch with bet-of-the-day, so whichever hides first
	 * restores the preference.
	 */
	private void setIceViewVisible(boolean visible) {
		if (visible) {
			if (!iceUrlLoaded) {
				ElmeDorApp.getInstance().openIceOnPokerTable();
			}
			iceView.setVisibility(View.VISIBLE);
			savedAutoSwitch = PrefManager.getInstance().loadAutoSwitchTables();
			PrefManager.getInstance().saveAutoSwitchTables(false);
		} else {
			iceView.setVisibility(View.GONE);
			if (savedAutoSwitch != null) {
				PrefManager.getInstance().saveAutoSwitchTables(savedAutoSwitch);
				savedAutoSwitch = null;
			}
		}
	}

	public void setBetOfTheDayUrl(String s) {
		betOfTheDayWidget.setUrl(s);
	}

	private void setPromoVisible(boolean visible) {
		promoLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		// Native code is told every time, including repeated hides from closeOverlays.
		registerPromoView(cppFacade, visible);
	}

	private void setSideGameVisible(boolean visible) {
		sideGameView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Showing places the widget one display width to the right and slides it to 0 over 1.5 s;
	 * hiding slides it back off-screen and, when the animation ends, makes it GONE and clears its
	 * web view.
	 */
	private void animateBotDWidget(final boolean show) {
		if (show) {
			betOfTheDayWidget.setTranslationX(getDisplaySize().x);
			betOfTheDayWidget.setVisibility(View.VISIBLE);
		}

		ObjectAnimator rollIn =
				ObjectAnimator.ofFloat(betOfTheDayWidget,
						"translationX", new float[] { show ? 0 : getDisplaySize().x });
		rollIn.setInterpolator(new AccelerateDecelerateInterpolator());
		rollIn.setDuration(1500);

		rollIn.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!show) {
					betOfTheDayWidget.setVisibility(View.GONE);
					betOfTheDayWidget.clearWebView();
				}
			}
		});

		rollIn.start();
	}

	/**
	 * Slides the panel vertically by its measured height over 500 ms, starting from above the top
	 * edge when it was hidden. Hiding makes it GONE at the end, detaches it from the library and
	 * closes the room menu; notifyClosed releases the library in either direction.
	 */
	private void animateBetOfTheDayPanel(final boolean show, final boolean notifyClosed) {
		int origH = betOfTheDayPanel.getMeasuredHeight();

		if (show && betOfTheDayPanel.getVisibility() != View.VISIBLE) {
			betOfTheDayPanel.setTranslationY(-origH);
			betOfTheDayPanel.setVisibility(View.VISIBLE);
		}

		ObjectAnimator rollIn =
				ObjectAnimator.ofFloat(betOfTheDayPanel,
						"translationY", new float[] { show ? 0 : -origH });
		rollIn.setInterpolator(new AccelerateDecelerateInterpolator());
		rollIn.setDuration(500);

		rollIn.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!show) {
					betOfTheDayPanel.setVisibility(View.GONE);
					BetOfTheDayLibManager.getInstance().removeFromGroup(betOfTheDayPanel);
					RoomActivity.this.hideRoomMenu();
				}

				if (notifyClosed)
					BetOfTheDayLibManager.getInstance().release();
			}
		});

		rollIn.start();
	}

	/**
	 * Rebuilds the side game toolbar item from native status. The suit character sets the status
	 * colour and suit image, then the game type chooses the text, icon and badge. The badge is
	 * shown only when the side game view is hidden and the type and state call for attention.
	 */
	public void updateSideGameView() {
		int sideGameState = getSideGameStatus();
		View sideGameBadge = findViewById(R.id.sidegame_badge);
		char sideGameSuit = (char) getSideGameSuit();
		ImageView suit = (ImageView) findViewById(R.id.suitrace_suit);
		ImageView sg_status_icon = (ImageView) findViewById(R.id.sidegame_logo);
		TextView status = (TextView) findViewById(R.id.sidegame_text);
		TextView caption = (TextView) findViewById(R.id.sidegame_name);
		int badgeVisibility = View.GONE;

		// Suit image, caption and badge start hidden and the status text visible; each branch
		// below turns on only what it needs.
		suit.setVisibility(View.GONE);
		status.setVisibility(View.VISIBLE);
		caption.setVisibility(View.GONE);
		sideGameBadge.setVisibility(View.GONE);

		// Characters other than the four suits leave the status colour and suit image as they
		// were.
		switch (sideGameSuit) {
			case 'c':
				status.setTextColor(Color.parseColor("#32A838"));
				suit.setImageResource(R.drawable.suitrace_suit_club);
				break;

			case 'd':
				status.setTextColor(Color.parseColor("#0042FF"));
				suit.setImageResource(R.drawable.suitrace_suit_diamond);
				break;

			case 'h':
				status.setTextColor(Color.parseColor("#F20A0A"));
				suit.setImageResource(R.drawable.suitrace_suit_heart);
				break;

			case 's':
				status.setTextColor(Color.parseColor("#BFBFBF"));
				suit.setImageResource(R.drawable.suitrace_suit_spade);
				break;
		}

		if (getSideGameType() == SGT_SUIT_RACE) {
			sg_status_icon.setVisibility(View.VISIBLE);
			if (sideGameState > 0) {
				// States 1 to 4 show the suit and an ordinal position, 5 a win text, 6 a
				// play-again text in grey, and anything above 6 hides the status; a state of 0 or
				// less shows the free label.
				if ((sideGameState > 0) && (sideGameState < 5)) {
					suit.setVisibility(View.VISIBLE);
					status.setText(formatOrdinal(sideGameState));
				} else if (sideGameState == 5) {
					status.setText(ElmeDorApp.getInstance().translate("TXTMOB_YOU_WONX"));
				} else if (sideGameState == 6) {
					status.setText(ElmeDorApp.getInstance().translate("TXTMOB_PLAY_AGAIN"));
					status.setTextColor(Color.parseColor("#BFBFBF"));
				} else {
					status.setVisibility(View.GONE);
				}
			} else {
				status.setText(ElmeDorApp.getInstance().translate("TXTCLI_Free").toUpperCase());
				status.setTextColor(Color.parseColor("#48B0B0"));
			}

			sideGameBadge.setVisibility(View.GONE);

			// From state 5 on the badge shows while the view is hidden. States 1 to 4 return early
			// with the badge still GONE; a state of 0 or less does the same once the user has
			// opened the side game.
			if (sideGameState >= 5) {
				if (sideGameView.getVisibility() != View.VISIBLE) {
					badgeVisibility = View.VISIBLE;
				}
			} else {
				if (sideGameState >= 1 || sideGameOpened) {
					return;
				}
				if (sideGameView.getVisibility() != View.VISIBLE) {
					badgeVisibility = View.VISIBLE;
				}
			}
		} else if (getSideGameType() == SGT_SIDE_BETS) {
			// Non-empty side bet text shows the game name as caption and the text in green when it
			// starts with '+', white otherwise; empty text shows only the logo. Both paths return
			// before the badge is set, so side bets never show it.
			String sideGameText = getSideGameText();
			if (sideGameText.length() > 0) {
				sg_status_icon.setVisibility(View.GONE);
				status.setVisibility(View.VISIBLE);
				caption.setVisibility(View.VISIBLE);
				caption.setTextColor(Color.parseColor("#b50505"));
				caption.setText(getSideGameName());
				status.setText(sideGameText);
				status.setTextColor((sideGameText.charAt(0) == '+') ? Color.rgb(0, 255, 0) : Color.rgb(255, 255, 255));
				return;
			}
			status.setVisibility(View.GONE);
			caption.setVisibility(View.GONE);
			sg_status_icon.setVisibility(View.VISIBLE);
			sg_status_icon.setImageResource(R.drawable.sidebets_logo);
			return;
		} else if (getSideGameType() != SGT_CARD_MATCH) {
			// Unknown types show only the name and return with the badge GONE.
			sideGameBadge.setVisibility(View.GONE);
			sg_status_icon.setVisibility(View.GONE);
			status.setText(getSideGameName());
			return;
		} else {
			sg_status_icon.setVisibility(View.GONE);
			StringBuilder text = new StringBuilder();
			// States 0 to 100 are shown as a percentage prefix. Example: state 45 and name "Card
			// Match" give "45% " plus the name; dimm is 4, so the first four characters of the
			// upper-normalized text get the percentage colour.
			if ((sideGameState >= 0) && (sideGameState <= 100)) {
				text.append(sideGameState);
				text.append("% ");
			}
			int dimm = text.length();
			text.append(getSideGameName());
			SpannableString sgTxt =
					new SpannableString(ElmeDorApp.toUpperNormalized(text.toString()));
			sgTxt.setSpan(
					new ForegroundColorSpan(ContextCompat.getColor(this, R.color.CardMatchPercents)),
					0,
					dimm,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
			);
			status.setText(sgTxt);

			// 300 shows the win icon and 400 the fail icon; other states clear any icon left from
			// an earlier call.
			if ((sideGameState == 300) || (sideGameState == 400)) {
				status.setCompoundDrawablesWithIntrinsicBounds(
						(sideGameState == 300) ? R.drawable.card_match_win : R.drawable.card_match_fail,
						0,
						0,
						0
				);
			} else {
				status.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

			// The badge appears for states -1, 100, 300 and 400 while the side game view is
			// hidden.
			boolean showSideGame = (sideGameState == -1) ||
					(sideGameState == 100) ||
					(sideGameState == 300) ||
					(sideGameState == 400);
			if (showSideGame && sideGameView.getVisibility() != View.VISIBLE) {
				badgeVisibility = View.VISIBLE;
			}
		}
		sideGameBadge.setVisibility(badgeVisibility);
	}

	/**
	 * The add button gives way to the add-game panel, and the close button replaces the menu
	 * button so the panel can be dismissed; zoom tables show the zoom logo and no filter
	 * description.
	 */
	private void showAddGamePanel() {
		addButton.setVisibility(View.GONE);
		addSagLayout.setVisibility(View.VISIBLE);

		zoomAddLogo.setVisibility(isZoomTable() ? View.VISIBLE : View.GONE);
		sagRingTitle.setText(getAddGameTitle());
		ringGameText.setText(isZoomTable() ? "" : getRingGameFilterDesc());
		closeButton.setVisibility(View.VISIBLE);
		menuButton.setVisibility(View.GONE);

		// Pool tables that are not zoom tables get the play-now label; every other table gets the
		// add label.
		playButton.setText(ElmeDorApp.getInstance().translate((isPoolTable() && !isZoomTable()) ? "TXTCLI_Play_Now" : "TXTCLI_Add"));
	}

	private void setButtonEnabledStyle(View button, boolean isEnabled) {
		button.setEnabled(isEnabled);

		// The enabled state also picks between two background drawables, so callers should not set
		// enabled directly on these buttons.
		button.setBackgroundResource(isEnabled ? R.drawable.green_buttonv2_enabled_always : R.drawable.green_buttonv2);
	}

	/**
	 * Resets the screen to the bare table: room menu, add-game panel, promo, side game,
	 * challenges, bet-of-the-day without animation, rewards chest, fast deposit dialog and mini
	 * game are all closed. The current table's chat is collapsed when maximised and scrolled to
	 * the top. Callers use it before opening any other overlay, so overlays stay mutually
	 * exclusive.
	 */
	public void closeOverlays() {
		hideRoomMenu();
		addSagLayout.setVisibility(View.GONE);
		setPromoVisible(false);
		setSideGameVisible(false);
		setIceViewVisible(false);
		setBetOfTheDayVisible(false, false);
		hideRewardsChest();
		// The add button is hidden while the add-game panel is shown, so it is restored here from
		// isAddable.
		addButton.setVisibility(isAddable() ? View.VISIBLE : View.GONE);
		Fragment dialog = dialogFragment;
		if (dialog != null && dialog.isVisible()) {
			dismissSimpleDialog(FAST_DEPOSIT_DIALOG_ID);
			dialogFragment = null;
		}
		TableDisplay table = tableAdapter.currentDisplay();
		if (table != null) {
			if (table.chatView.isMaximized()) {
				table.collapseChatIfOpen();
			}
			table.scrollToTop();
		}
		// onClose releases the mini game and resets the close and menu buttons; it is called only
		// when a mini game exists.
		if (miniGameView != null)
			onClose();
	}

	/**
	 * Reserves toolbar space for the menu button (the close button when the menu measures 0), the
	 * side game item and, without a permanent menu key, the navigate button. The reservation is
	 * capped so one table icon plus margins always fits, and the rest sets the app's maximum table
	 * count. Example: caption 1000, icon 120, margin 4: cap 872; 90 + 100 + 60 = 250; tables = 750
	 * / 120 = 6.
	 */
	private void computeToolbarWidth() {
		if (cachedToolbarWidth == 0) {
			int totalWidth = captionLayout.getWidth();
			int menuSize = measureButtonWidth(menuButton);
			int closeBtnSize = measureButtonWidth(closeButton);
			int navigatebtnsize = measureButtonWidth(navigateButton);
			int sideGameSize = measureButtonWidth(sideGameContainer);

			int reservedToolbar = totalWidth - (tableMetrics.iconSize
					+ (int) getResources().getDimension(R.dimen.TableBarButtonMargin) * 2);
			// The assignment inside the condition stores the uncapped sum before it is compared
			// with the cap.
			if ((cachedToolbarWidth = (menuSize == 0 ? closeBtnSize : menuSize) + sideGameSize + (ViewConfiguration.get(this).hasPermanentMenuKey() ? 0 : navigatebtnsize)) > reservedToolbar) {
				cachedToolbarWidth = reservedToolbar;
			}

			if (tableMetrics.iconSize != 0) {
				ElmeDorApp.getInstance().setMaxTables((totalWidth - cachedToolbarWidth) / tableMetrics.iconSize);
			} else {
				cachedToolbarWidth = 0; // don't cache zero result
			}
		}
	}

	public void applyLayoutSizes(final int cy, final int cx) {
		// Posted so display metrics and caption sizes are read after the pending layout pass.
		tablePager.post(new Runnable() {
			@Override
			public void run() {
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				// All derived sizes (caption height, tab size, drawer size) come from this one
				// computation based on density and the full display size.
				tableMetrics.computeLayout(getResources().getDisplayMetrics().densityDpi, size.x, size.y);

				setTheme(tableMetrics.designWidth, tableMetrics.designHeight, tableMetrics.contactAddress, tableMetrics.sizeCategory);
				RelativeLayout.LayoutParams captionParams = (RelativeLayout.LayoutParams) captionLayout.getLayoutParams();
				// cy becomes the caption width; the height is the metric's base unit.
				captionParams.width = cy;
				captionParams.height = tableMetrics.baseUnit;
				captionLayout.setLayoutParams(captionParams);

				for (MiniTableView miniTable : miniTableViews) {
					LinearLayout.LayoutParams miniParams = (LinearLayout.LayoutParams) miniTable.getLayoutParams();
					miniParams.width = tableMetrics.iconSize;
					miniParams.height = tableMetrics.tileSize;
					miniTable.setLayoutParams(miniParams);
				}

				FrameLayout.LayoutParams drawerParams = (FrameLayout.LayoutParams) roomMenu.getLayoutParams();
				drawerParams.width = tableMetrics.scaledWidth;
				drawerParams.height = tableMetrics.scaledHeight - tableMetrics.scaledBarHeight;
				roomMenu.setLayoutParams(drawerParams);

				FrameLayout.LayoutParams starsRewardPopupParams = (FrameLayout.LayoutParams) starsRewardPopup.getLayoutParams();
				starsRewardPopupParams.topMargin = tableMetrics.baseUnit;
				starsRewardPopup.setLayoutParams(starsRewardPopupParams);

				// Run after the caption is resized, because it reads the caption width and the
				// icon size set just above.
				computeToolbarWidth();
			}
		});
	}

	/**
	 * Builds the whole view tree once; views are looked up after setContentView, and the native
	 * facade is created last, after every view it might reach is assigned.
	 */
	@Override
	public void initContent(Bundle savedInstanceState) {
		// Maps catalog image keys to drawables so updateImage can refresh the add-game logo and
		// every spin-and-go logo known to the registry.
		imageSlots.put("android-add-sag-logo", R.drawable.sag_add_logo);
		Map<String, Integer> map = sagLogoRegistry.getDrawableIds();
		for (String thumb : map.keySet())
			imageSlots.put(thumb, map.get(thumb));

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, then trimmed and translated before it becomes the content
		// view.
		roomLayout = (RoomLayout) inflater.inflate(R.layout.roomactivity, null);

		hideExcludedButtons(roomLayout);

		ElmeDorApp.getInstance().translateView(roomLayout);
		setContentView(roomLayout);

		addButton = (ImageButton) findViewById(R.id.add);
		addButton.setOnClickListener(this);
		promoButton = (ImageButton) findViewById(R.id.promo);
		promoButton.setOnClickListener(this);

		sideGameLayout = (LinearLayout) findViewById(R.id.sidegame);
		sideGameLayout.setOnClickListener(this);
		sideGameContainer = (FrameLayout) findViewById(R.id.sidegame_layout);

		playButton = (Button) findViewById(R.id.play);
		playGroup = findViewById(R.id.playgroup);
		searchingView = findViewById(R.id.searching);
		waitingView = findViewById(R.id.waiting);
		waitingText = (TextView) findViewById(R.id.waiting_text);
		registerLeft = findViewById(R.id.registerLeft);
		registerRight = findViewById(R.id.registerRight);
		registerButton = (Button) findViewById(R.id.register);
		registerFlashButton = (Button) findViewById(R.id.registerFlash);
		registerFlashContainer = findViewById(R.id.registerFlashContainer);
		registerFlashIcon = findViewById(R.id.registerFlashIcon);
		registerButton.setOnClickListener(this);
		registerFlashButton.setOnClickListener(this);
		promoLayout = (FrameLayout) findViewById(R.id.promoview);
		sideGameView = (FrameLayout) findViewById(R.id.sidegameview);
		iceView = (FrameLayout) findViewById(R.id.iceview);
		betOfTheDayPanel = (FrameLayout) findViewById(R.id.sportsview);
		betOfTheDayPanel.setOnClickListener(this);
		miniGameContainer = (FrameLayout) findViewById(R.id.minigameview);

		iceLayout = (FrameLayout) findViewById(R.id.tableice_layout);
		iceImageButton = (ImageButton) findViewById(R.id.tableice_btn);
		iceImageButton.setOnClickListener(this);
		iceBadge = findViewById(R.id.tableice_badge);

		// Stays true until onResume ends, so the widget layout listener does nothing before the
		// first resume.
		activityPaused = true;

		starsRewardWidget = (StarsRewardWidget) findViewById(R.id.starsreward_widget);
		starsRewardWidget.layoutWidget(getResources()
				.getDimensionPixelSize(R.dimen.StarsRewardRoomActivityWidth));
		findViewById(R.id.starsreward_widget_container).setOnClickListener(this);

		starsRewardPopup = (StarsRewardPopup) findViewById(R.id.starsRewardPopup);
		starsRewardPopup.setOnClickListener(this);

		starsRewardPopupBg = (FrameLayout) findViewById(R.id.starsRewardPopupBg);
		starsRewardPopupBg.setOnClickListener(this);

		notOptedInLayout = (FrameLayout) findViewById(R.id.starsreward_not_opted_in_layout);
		notOptedInLayout.findViewById(R.id.starsreward_start_button).setOnClickListener(this);

		openChestShortcut = (LinearLayout) findViewById(R.id.starsreward_openchest_shortcut);
		openChestShortcut.setOnClickListener(this);

		optInNudge = notOptedInLayout.findViewById(R.id.starsreward_start_button_nudge);
		// The nudge is refreshed again in onResume and on rewards changes through
		// updateOptInNudge.
		optInNudge.setVisibility(ElmeDorApp.getInstance().shouldShowOptInNudge() ? View.VISIBLE : View.GONE);

		rewardsChestOpen = false;

		fastDepositTableButton = (Button) findViewById(R.id.fastdeposit);
		fastDepositTableButton.setOnClickListener(this);
		buyChipsButton = (Button) findViewById(R.id.buychips);
		buyChipsButton.setOnClickListener(this);
		sportsLayout = (FrameLayout) findViewById(R.id.tablesports_layout);
		sportsButton = (Button) findViewById(R.id.tablesports_btn);
		sportsButton.setOnClickListener(this);

		// The vertical layout swaps the sports icon when a betting partner flag is set or the
		// license code is IT.
		if (ElmeDorApp.isPokerVertical() && (ElmeDorApp.getInstance().isSkyBetEnabled() || "IT".equalsIgnoreCase(ElmeDorApp.getInstance().getLicense()))) {
			sportsButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.tabicon_cross_sale_sports_skybet), null, null, null);
		}

		sportsBadge = findViewById(R.id.tablesports_badge);
		casinoCrossSellButton = (Button) findViewById(R.id.tablecasino_crosssell_btn);
		casinoCrossSellButton.setOnClickListener(this);
		theDealButton = (ImageButton) findViewById(R.id.thedeal);
		theDealButton.setOnClickListener(this);
		casinoLayout = (FrameLayout) findViewById(R.id.casino_layout);
		casinoButton = (ImageButton) findViewById(R.id.casino);
		casinoButton.setOnClickListener(this);
		casinoBadge = findViewById(R.id.casino_badge);
		// Any casino visibility event shows the badge whatever its arguments; the listener is
		// attached only while resumed and the casino is visible.
		casinoListener = new CasinoAdapter() {
			@Override
			public void onVisibilityChanged(boolean visible, int slot) {
				casinoBadge.setVisibility(View.VISIBLE);
			}
		};
		menuButton = (Button) findViewById(R.id.menu);
		menuButton.setOnClickListener(this);
		closeButton = (Button) findViewById(R.id.close);
		closeButton.setOnClickListener(this);

		navigateButton = (ImageButton) findViewById(R.id.navigate);
		navigateButton.setOnClickListener(this);
		captionLayout = (LinearLayout) findViewById(R.id.caption);
		View contextMenuAnchor;
		// With a hardware menu key the navigate button is hidden and the caption becomes the
		// context menu anchor, matching onKeyDown, which opens the menu from the caption.
		if (ViewConfiguration.get(this).hasPermanentMenuKey()) {
			navigateButton.setVisibility(View.GONE);
			contextMenuAnchor = captionLayout;
		} else {
			contextMenuAnchor = navigateButton;
		}
		registerForContextMenu(contextMenuAnchor);

		// The adapter starts empty; onResume fills it through reloadTables.
		tableAdapter = new TablePagerAdapter();
		tablePager = (TablePager) findViewById(R.id.swipe);
		tablePager.setAdapter(tableAdapter);
		tablePager.addOnPageChangeListener(this);
		tablePager.setRoomActivity(this);

		addSagLayout = (LinearLayout) findViewById(R.id.add_sag);
		addSagLayout.setBackgroundResource(R.drawable.dialog_border);

		ringGameText = ((TextView) addSagLayout.findViewById(R.id.sag_ring_text));
		sagRingTitle = ((TextView) addSagLayout.findViewById(R.id.sag_ring_title));
		zoomAddLogo = ((ImageView) addSagLayout.findViewById(R.id.zoom_add_logo));

		if (ElmeDorApp.getInstance().isBoltZoomTheme()) {
			zoomAddLogo.setImageResource(R.drawable.zoom_add_logo_bolt);
		}

		sagSagText = ((TextView) addSagLayout.findViewById(R.id.sag_sag_text));
		sagList = ((LinearLayout) addSagLayout.findViewById(R.id.sag_list));

		// Refreshed lists trigger catalog image updates for their logos, and selecting an item
		// shows its description and re-evaluates the register buttons.
		sagViewProvider = new SpinAndGoViewProvider(inflater, sagLogoRegistry);
		sagViewProvider.setListener(new SpinAndGoViewProvider.SpinAndGoListener() {
			@Override
			public void onListRefreshed() {
				addSagLogos(sagViewProvider.getShownKeys());
			}

			@Override
			public void onItemSelected(SpinAndGoItem item) {
				sagSagText.setText(item.briefDescription);
				updateRegisterButtons();
			}

			// Registration goes through the register buttons in onClick, so this callback has an
			// empty body.
			@Override
			public void onRegister(int target) {
			}
		});
		sagList.addView(sagViewProvider.getRootView());

		roomMenu = (DialogScroll) findViewById(R.id.roommenu);
		roomMenu.applyStyle();

		Button btn = (Button) findViewById(R.id.leave_btn);
		btn.setOnClickListener(this);

		buyPlayChipsButton = (Button) findViewById(R.id.buyplaychips_btn);
		buyPlayChipsButton.setOnClickListener(this);

		buyInButton = (Button) findViewById(R.id.buyin_btn);
		buyInButton.setOnClickListener(this);
		addStackButton = (Button) findViewById(R.id.addstack_btn);
		addStackButton.setOnClickListener(this);
		tournInfoButton = (Button) findViewById(R.id.tourninfo_btn);
		tournInfoButton.setOnClickListener(this);
		iceButton = (Button) findViewById(R.id.ice_btn);
		iceButton.setOnClickListener(this);
		String name = ElmeDorApp.getInstance().getIceTitle().toUpperCase();
		if (name.length() > 0) {
			iceButton.setText(name);
		}
		casinoBtnRef = (Button) findViewById(R.id.casino_btn);
		casinoBtnRef.setOnClickListener(this);
		thedealBtnRef = (Button) findViewById(R.id.thedeal_btn);
		thedealBtnRef.setOnClickListener(this);
		sportsBtnRef = (Button) findViewById(R.id.sports_btn);
		sportsBtnRef.setOnClickListener(this);
		menuFastDepositButton = (Button) findViewById(R.id.fastdeposit_btn);
		menuFastDepositButton.setOnClickListener(this);

		findViewById(R.id.account_btn).setOnClickListener(this);
		findViewById(R.id.gamerules_btn).setOnClickListener(this);
		findViewById(R.id.responsible_btn).setOnClickListener(this);

		// The account button uses a different translation key for the CH license.
		String txt_key = "CH".equals(ElmeDorApp.getInstance().getLicense()) ? "TXTCLI_Account_Status" : "TXTCLI_Stars_Account_Status";
		((Button) findViewById(R.id.account_btn)).setText(ElmeDorApp.getInstance().translate(txt_key).toUpperCase());

		SettingInfo[] data = getTableRoot();

		View row;
		TextView text;
		ViewGroup table;

		table = (ViewGroup) roomLayout.findViewById(R.id.table);

		// One row per native table setting; the checkbox tag is the setting's tag as a string,
		// which onCheckedChanged parses back to an int and refreshTableCheckboxes uses to find the
		// box.
		for (SettingInfo setting : data) {
			row = inflater.inflate(R.layout.roomactivity_row, null);

			text = (TextView) row.findViewById(R.id.text);
			CheckBox cb = (CheckBox) row.findViewById(R.id.checkbox);
			cb.setTag("" + setting.tag);
			text.setText(setting.title);
			cb.setOnCheckedChangeListener(this);

			table.addView(row);
		}

		titleText = (TextView) findViewById(R.id.title);
		tableListLayout = (LinearLayout) findViewById(R.id.left);

		// Needs captionLayout, which is assigned above, to register the layout listener.
		initBetOfTheDayWidget();
		cppFacade = createCPPFacade();

		// Loaded once here as a baseline; showing bet-of-the-day or challenges overwrites it and
		// hiding restores and clears it.
		savedAutoSwitch = PrefManager.getInstance().loadAutoSwitchTables();
	}

	private void initBetOfTheDayWidget() {
		betOfTheDayWidget = (BetOfTheDayWidgetView) findViewById(R.id.bet_of_the_day_widget_view);
		betOfTheDayWidget.setListener(betOfTheDayWidgetListener);

		captionLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
	}

	/**
	 * Configures the challenges web view created in onStart: software rendering, URL routing,
	 * loading dialog, back-key history and JS message forwarding.
	 */
	private void initIceWebView() {
		iceWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		iceWebView.setWebViewClient(new LoadingWebViewClient("Ice Web View") {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				ElmeDorApp.getInstance().WebLoadAnalyserreportEvent("website_loading_error");
			}

			@Override
			@SuppressLint("DefaultLocale")
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				String lowerUrl = url.toLowerCase();
				// App-scheme links are handed to the app on the next loop turn; links starting
				// with external- lose that prefix and open outside; everything else is cleaned up
				// and loaded here. Returning true always stops the web view navigating on its own.
				if (PYRWebView.isUrlSchemeValid(lowerUrl)) {
					view.post(new Runnable() {
						@Override
						public void run() {
							ElmeDorApp.getInstance().handleUri(Uri.parse(url));
						}
					});
				} else if (lowerUrl.startsWith("external-")) {
					ElmeDorApp.getInstance().openURLExternal(url.substring("external-".length()));
				} else {
					view.loadUrl(ElmeDorApp.getInstance().cleanupURL(url));
				}
				return true;
			}
		});

		iceWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Any progress below 100 shows the loading dialog, at 0 a start event is also
				// logged, and 100 dismisses the dialog and logs the finish.
				if (progress == 100) {
					RoomActivity.this.dismissSimpleDialog(LOADING_DIALOG_ID);
					ElmeDorApp.getInstance().WebLoadAnalyserreportEvent("view_finish_loading");
				} else {
					if (progress == 0) {
						ElmeDorApp.getInstance().WebLoadAnalyserreportEvent("view_start_loading");
					}
					RoomActivity.this.showSimpleDialog(LOADING_DIALOG_ID);
				}
			}
		});

		iceWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back is consumed whenever history exists, but the page goes back only on key up,
				// so one press moves one step.
				if (keyCode == KeyEvent.KEYCODE_BACK && iceWebView.canGoBack()) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						iceWebView.goBack();
					}
					return true;
				}
				return false;
			}
		});

		iceWebView.setBackgroundResource(android.R.color.transparent);

		iceWebView.setListener(new PYRWebView.WebViewListener() {
			@Override
			public void onMessage(PYRWebView.JsMessage message) {
				// JS messages are turned into app URIs by prefixing the app schema to the message
				// path.
				ElmeDorApp.getInstance().handleUriInternal(Uri.parse(ElmeDorApp.getInstance().getAppSchemaPrefix() + message.getPath()), false);
			}
		});
	}

	public void loadIceUrl(String url, String title) {
		// Loads only the first URL for the current web view; the analytics event is still logged
		// on every call.
		if (!iceUrlLoaded) {
			iceWebView.loadUrl(url);
			iceUrlLoaded = true;
		}
		ElmeDorApp.getInstance().WebLoadAnalyserreportEvent("load_url");
	}

	/**
	 * JS messages reach native code only after sideGameLoaded is set by onPageFinished; console
	 * output is logged and not consumed.
	 */
	private void initSideGameWebView() {
		sideGameWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		sideGameWebView.setHorizontalScrollBarEnabled(false);
		sideGameWebView.setVerticalScrollBarEnabled(false);
		sideGameWebView.setBackgroundColor(Color.WHITE);

		sideGameWebView.setListener(new PYRWebView.WebViewListener() {
			@Override
			public void onMessage(PYRWebView.JsMessage message) {
				if (sideGameLoaded) {
					postSideGameMessage(sideGameWebView.getBrowserInter(), message.getPath());
				}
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

	@Override
	protected void onStart() {
		super.onStart();
		// The news view and both web views are created on every start and destroyed in onStop.
		newsView = new NewsView(new ContextWrapper(this));
		promoLayout.addView(newsView, -1, -1);

		// Created detached; onResume attaches it to sideGameView once that view has a width.
		sideGameWebView = new PYRWebView(this);
		initSideGameWebView();

		sideGameWebView.setWebViewClient(new LoadingWebViewClient("Side Game Web View") {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Marks the side game ready for messages and scripts, then refits the toolbar,
				// since the side game item depends on it.
				RoomActivity.this.sideGameLoaded = true;
				RoomActivity.this.relayoutButtons();
				ElmeDorApp.getInstance().logMessage(Log.DEBUG, "Side game page finish load");
			}

			@Override
			public void onReceivedError(WebView view,
										int errorCode, String description, String failingUrl) {
				ElmeDorApp.getInstance().logMessage(Log.DEBUG, "Side game load error: Code = " + errorCode + ", Descr = " + description + ", Url = " + failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				ElmeDorApp.getInstance().logMessage(Log.DEBUG, "Side game load request: " + url);

				// App-scheme links are handled asynchronously and consumed; returning false lets
				// the web view load any other URL itself.
				if (PYRWebView.isUrlSchemeValid(url.toLowerCase())) {
					view.post(new Runnable() {
						@Override
						public void run() {
							ElmeDorApp.getInstance().handleUri(Uri.parse(url));
						}
					});
					return true;
				}
				return false;
			}
		});

		iceWebView = new PYRWebView(this);
		initIceWebView();
		iceView.addView(iceWebView, -1, -1);
		// A new web view has loaded nothing yet, so the once-only load guard starts again.
		iceUrlLoaded = false;
	}

	@Override
	protected void onStop() {
		promoLayout.removeAllViews();
		newsView.stopLoading();
		newsView.destroy();
		sideGameView.removeAllViews();
		sideGameWebView.stopLoading();
		sideGameWebView.destroy();
		// Set to null so runSideGameScript and the posted attach task see no web view until
		// onStart creates a new one.
		sideGameWebView = null;
		sideGameLoaded = false;
		iceView.removeAllViews();
		iceWebView.stopLoading();
		iceWebView.destroy();
		betOfTheDayPanel.removeAllViews();
		// Clears fast deposit state and the table button's icons, which relayoutButtons later
		// measures.
		FastDepositDialog.reset();
		fastDepositTableButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

		super.onStop();
	}

	/**
	 * Releases mini tabs and displays, detaches the pager, destroys the native facade when it
	 * exists, tears down the rewards views and widget, and removes the layout listener; the null
	 * checks cover an initContent that did not finish.
	 */
	@Override
	protected void onDestroy() {
		for (MiniTableView miniTable : miniTableViews) {
			miniTable.release();
			tableListLayout.removeView(miniTable);
		}
		if (tablePager != null) {
			tableAdapter.clearTables();
			tablePager.detachActivity();
		}
		tableFrames.clear();
		miniTableViews.clear();

		if (cppFacade != 0) {
			destroyCPPFacade(cppFacade);
		}

		if (starsRewardPopup != null) {
			starsRewardPopup.destroy();
		}
		if (starsRewardWidget != null) {
			starsRewardWidget.destroy();
		}

		if (betOfTheDayWidget != null) {
			betOfTheDayWidget.clearWebView();
		}

		if (captionLayout != null) {
			captionLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
		}

		super.onDestroy();
	}

	@Override
	public void finish() {
		// Hands control to the next queued activity before this one finishes.
		ActivityQueue.getInstance().launchNext(this);
		super.finish();
	}

	/**
	 * Pages are the TableDisplay views themselves: instantiateItem adds the display and returns it
	 * as the key, and isViewFromObject compares identity.
	 */
	class TablePagerAdapter extends PagerAdapter {
		List<TableDisplay> displays = new ArrayList<TableDisplay>();

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return displays.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(displays.get(position), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			return displays.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Releases every display before dropping it, then notifies the pager so it removes the
		 * stale pages.
		 */
		public void clearTables() {
			for (TableDisplay table : displays) {
				table.release();
			}
			displays.clear();
			notifyDataSetChanged();
		}

		/**
		 * Run on every page change so the tables left behind have no open chat, pending slider or
		 * scroll offset.
		 */
		public void refreshTables() {
			for (TableDisplay table : displays) {
				table.collapseChatIfOpen();
				table.clearSlider();
				table.scrollToTop();
			}
		}

		public TableDisplay currentDisplay() {
			if (displays.size() == 0) {
				return null;
			}
			// Falls back to the first display when the native current frame has no display, and
			// returns null only for an empty list.
			return displays.get(indexOfFrame(getCurrentFrame()));
		}

		/**
		 * Linear search over displays; returns 0 when nothing matches. Example: frames A, B, C: B
		 * gives 1 and an unknown frame gives 0, the same as A.
		 */
		public int indexOfFrame(long frame) {
			for (int i = 0; i < displays.size(); ++i)
				if (displays.get(i).getTableFrame() == frame)
					return i;
			return 0;
		}

		public TableDisplay getDisplay(int index) {
			return displays.get(index);
		}

		public void addDisplay(TableDisplay display, int index) {
			displays.add(index, display);
			notifyDataSetChanged();
		}

		public void pauseDisplays() {
			for (TableDisplay display : displays)
				display.pause();
		}

		/**
		 * Recycles bitmaps of every display except the current frame's to save memory while they
		 * are off screen.
		 */
		public void hideInactiveDisplays() {
			for (TableDisplay display : displays)
				if (display.getTableFrame() != getCurrentFrame())
					display.recycleBitmaps();
		}

		public void resumeDisplays() {
			for (TableDisplay display : displays)
				display.resume();
		}

		public void startDisplays() {
			for (TableDisplay display : displays)
				display.updateLayout();
		}
	}

	/**
	 * Also swaps the close button back to the menu button, which every overlay close relies on.
	 */
	private void hideRoomMenu() {
		closeButton.setVisibility(View.GONE);
		menuButton.setVisibility(View.VISIBLE);
		roomMenu.setVisibility(View.GONE);
	}

	/**
	 * Acts only while the chest shortcut is shown: the rewards widget takes its place and its
	 * nudge is allowed again.
	 */
	private void hideRewardsChest() {
		if (openChestShortcut.getVisibility() == View.VISIBLE) {
			rewardsChestOpen = false;
			openChestShortcut.setVisibility(View.GONE);
			starsRewardWidget.setVisibility(View.VISIBLE);
			starsRewardWidget.setNudgeHidden(false);
		}
	}

	/**
	 * Hides the rewards popup and swaps the widget for the chest shortcut; relayoutButtons keeps
	 * the shortcut in the slot while rewardsChestOpen is true.
	 */
	public void showRewardsChest() {
		rewardsChestOpen = true;
		hideStarsRewardPopup();
		openChestShortcut.setVisibility(View.VISIBLE);
		starsRewardWidget.setVisibility(View.GONE);
	}

	private void refreshTableCheckboxes() {
		SettingInfo[] data = getTableRoot();

		// Suppression stops setChecked from sending each restored value back to native code as a
		// click.
		suppressCheckCallback = true;
		for (SettingInfo setting : data) {
			CheckBox cb = (CheckBox) roomLayout.findViewWithTag("" + setting.tag);
			cb.setChecked(setting.checked);
		}
		suppressCheckCallback = false;
	}

	/**
	 * Resets both flags even when nothing is loaded; the URL is loaded only when the web view
	 * exists and is attached, so before onResume attaches it this is a no-op and the attach task
	 * calls it again.
	 */
	private void reloadSideGame() {
		sideGameLoaded = false;
		sideGameOpened = false;

		String sideGameLink = getSideGameURL();

		if ((sideGameWebView != null) && (sideGameLink.length() > 0)) {
			if (sideGameWebView.getParent() != null) {
				sideGameWebView.loadUrl(sideGameLink);
			}
		}
	}

	/**
	 * Scripts are dropped until the side game page has finished loading or when the web view has
	 * been destroyed.
	 */
	public void runSideGameScript(String script) {
		if (sideGameLoaded) {
			WebView webView = this.sideGameWebView;
			if (webView != null) {
				webView.evaluateJavascript(script, null);
			}
		}
	}

	/**
	 * An empty URL hides the side game and refits the toolbar, which drops the side game slot.
	 */
	public void onSideGameUrlChanged(String url) {
		if (url.length() > 0) {
			reloadSideGame();
		} else {
			setSideGameVisible(false);
			relayoutButtons();
		}
	}

	/**
	 * Simulates a click on the side game item, which toggles: if the view is already open it
	 * closes.
	 */
	public void openSideGame() {
		if (getSideGameURL().length() > 0) {
			onClick(sideGameLayout);
		}
	}

	/**
	 * Closes the overlays, marks the current mini tab, recycles bitmaps of other tables and refits
	 * the toolbar. hideRoomMenu has just hidden the room menu, so the close button stays only when
	 * the current chat is maximised. The side game is reloaded only when the current frame
	 * changed.
	 */
	public void refreshView() {
		hideRoomMenu();
		setPromoVisible(false);
		setSideGameVisible(false);
		setIceViewVisible(false);
		setBetOfTheDayVisible(false, false);
		Fragment dialog = dialogFragment;
		if (dialog != null && dialog.isVisible()) {
			dismissSimpleDialog(FAST_DEPOSIT_DIALOG_ID);
			dialogFragment = null;
		}
		long frame = getCurrentFrame();
		addButton.setVisibility(isAddable() ? View.VISIBLE : View.GONE);
		for (MiniTableView miniTable : miniTableViews) {
			miniTable.setTableCurrent(miniTable.getTableFrame() == frame);
			miniTable.invalidate();
		}
		tableAdapter.hideInactiveDisplays();
		TableDisplay table = tableAdapter.currentDisplay();
		if (roomMenu.getVisibility() != View.VISIBLE
				&& (table == null || !table.chatView.isMaximized())) {
			closeButton.setVisibility(View.GONE);
			menuButton.setVisibility(View.VISIBLE);
		} else {
			closeButton.setVisibility(View.VISIBLE);
			menuButton.setVisibility(View.GONE);
		}

		// Selecting the title keeps a long title's marquee scrolling.
		titleText.setSelected(true);
		titleText.requestFocus();

		if (currentFrame != frame) {
			currentFrame = frame;
			reloadSideGame();
		}

		relayoutButtons();
	}

	/**
	 * Displays are resumed at once, but their layout update and the refresh are posted so they run
	 * after the pager has laid out; nothing more runs when there are no tables.
	 */
	public void resumeTableDisplays() {
		for (MiniTableView miniTable : miniTableViews) {
			miniTable.resume();
		}
		tableAdapter.resumeDisplays();
		tablePager.post(new Runnable() {
			@Override
			public void run() {
				if (tableAdapter.getCount() > 0) {
					tableAdapter.startDisplays();
					refreshView();
				}
			}
		});
	}

	/**
	 * Ignored with no tables open.
	 */
	public void updateKeepScreenOn(boolean keepOn) {
		if (tableAdapter.getCount() > 0) {
			tablePager.setKeepScreenOn(keepOn);
		}
	}

	/**
	 * Rebuilds every display and mini tab from native frames. The page-change listener is removed
	 * during the rebuild so the new adapter state does not trigger onPageSelected. With no frames
	 * left the activity finishes instead.
	 */
	private void reloadTables() {
		tablePager.removeOnPageChangeListener(this);
		long[] frames = getFrames();

		if (frames.length == 0) {
			ElmeDorApp.getInstance().clearTableNotifications(false);
			finish();
			return;
		}

		for (MiniTableView miniTable : miniTableViews) {
			miniTable.release();
			tableListLayout.removeView(miniTable);
		}
		ElmeDorApp.getInstance().clearTableNotifications(true);
		miniTableViews.clear();
		tableAdapter.clearTables();
		tableFrames.clear();

		// Each frame gets a display in the adapter and a mini tab at the same index, sized from
		// the current metrics.
		for (int i = 0; i < frames.length; ++i) {
			tableFrames.add(i, frames[i]);

			TableDisplay table = new TableDisplay(this, frames[i],
					getWindowManager().getDefaultDisplay().getPixelFormat());
			tableAdapter.addDisplay(table, i);

			MiniTableView miniTable = new MiniTableView(this, frames[i], table);
			miniTable.setOnClickListener(this);

			miniTableViews.add(i, miniTable);
			tableListLayout.addView(miniTable, i, new LinearLayout.LayoutParams(
					tableMetrics.iconSize,
					tableMetrics.tileSize));
		}
		// The adapter is set again so the pager drops old pages, then it moves straight to the
		// native current frame without animation.
		tablePager.setAdapter(tableAdapter);
		tablePager.setCurrentItem(tableAdapter.indexOfFrame(getCurrentFrame()), false);
		tablePager.setOnPageChangeListener(this);

		// With more than one table layoutBotDWidget gives the widget no space, so its web content
		// is cleared.
		if (frames.length > 1) {
			betOfTheDayWidget.clearWebView();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (suppressCheckCallback) {
			return;
		}

		// The tag set in initContent is parsed back into the native item id; the setting string is
		// always empty here.
		clickItem(cppFacade,
				Integer.parseInt(button.getTag().toString()), "", checked);
	}

	/**
	 * Pool tables keep the add-game panel open while the similar table is requested.
	 */
	public void invokeAction(View v) {
		if (!isPoolTable()) {
			closeOverlays();
		}
		addSimilarTable(cppFacade);
	}

	/**
	 * A non-empty reply is stored as the similar-table description, later reused by
	 * _onPoolBlockStateChanged, and enables play; an empty reply shows the filter description and
	 * disables play. The panel is shown either way.
	 */
	void _addSimilarTableReply(String desc) {
		boolean enabled;
		if (desc.length() > 0) {
			similarTableDesc = desc;
			ringGameText.setText(desc);
			enabled = true;
		} else {
			ringGameText.setText(getRingGameFilterDesc());
			enabled = false;
		}
		setButtonEnabledStyle(playButton, enabled);
		showAddGamePanel();
	}

	@Override
	protected void _onTableOpened(long frame) {
		// Rebuilds when the frame is non-zero and either maps to index 0 (which includes frames
		// not yet in the adapter) or is not the page on screen.
		if (frame != 0L && (tableAdapter.indexOfFrame(frame) == 0 || tablePager.getCurrentItem() != tableAdapter.indexOfFrame(frame))) {
			reloadTables();
			resumeTableDisplays();
		}
	}

	public void _updateCrossGamesButtons() {
		relayoutButtons();
	}

	@Override
	public void onClose() {
		miniGameContainer.removeAllViews();
		miniGameContainer.setVisibility(View.GONE);
		// Assumes a mini game is open; closeOverlays checks for one before calling.
		miniGameView.release();
		miniGameView = null;
		closeButton.setVisibility(View.GONE);
		menuButton.setVisibility(View.VISIBLE);
		hideRewardsChest();
	}

	/**
	 * The mini game replaces the table view until onClose, with the close button in place of the
	 * menu button.
	 */
	@Override
	public void launchWebApp(WebAppModel webAppModel) {
		miniGameView = new MiniGameWebContainer(this, this, webAppModel, false, false, 0L);
		miniGameView.attachTo(miniGameContainer);
		miniGameContainer.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.VISIBLE);
		menuButton.setVisibility(View.GONE);
	}

	/**
	 * The add-game logo is refreshed along with every shown spin-and-go logo.
	 */
	public void addSagLogos(Set<String> logoKeys) {
		updateImage("android-add-sag-logo");
		for (String logoKey : logoKeys)
			updateImage(logoKey);
	}

	/**
	 * showSimpleDialog returns the fragment, kept so other code can load a URL into it and check
	 * whether it is visible.
	 */
	public void findDialogFragment() {
		this.dialogFragment = (FastDepositDialog) showSimpleDialog(FAST_DEPOSIT_DIALOG_ID);
	}

	public void loadFastDepositUrl(String url) {
		FastDepositDialog dialog = this.dialogFragment;
		if (dialog != null) {
			dialog.loadUrl(url);
		}
	}

	/**
	 * With the panel hidden, the toolbar button defers to native cross-game handling and reports
	 * it, while the menu entry opens the panel directly; with the panel visible, either path
	 * closes all overlays.
	 */
	private void onSportsRequested(boolean fromTableBar) {
		if (betOfTheDayPanel.getVisibility() != View.VISIBLE) {
			if (fromTableBar) {
				onCrossGamesButtonClick(1);
				reportSportCrossGamesButtonClick();
			} else {
				showBetOfTheDay(false);
			}
		} else {
			closeOverlays();
		}
	}

	/**
	 * Other overlays close first, then the panel shows and takes the close button; the sports
	 * badge is cleared because the panel is now open.
	 */
	private void showBetOfTheDay(boolean animateActive) {
		closeOverlays();
		setBetOfTheDayVisible(true, animateActive);
		closeButton.setVisibility(View.VISIBLE);
		menuButton.setVisibility(View.GONE);
		sportsBadge.setVisibility(View.GONE);
	}

	/**
	 * Mini tabs switch tables; every other view is dispatched by id. Cases ending in break report
	 * their action string through reportTableMenuButtonClicked after the switch, while cases that
	 * return report their own analytics or none; unknown ids return silently.
	 */
	@Override
	public void onClick(View v) {
		TableDisplay table = tableAdapter.currentDisplay();
		if (v instanceof MiniTableView) {
			closeOverlays();
			MiniTableView miniTable = (MiniTableView) v;
			setCurrentFrame(miniTable.getTableFrame());
			tournInfoButton.setVisibility(isTournInfoActive() ? View.VISIBLE : View.GONE);
			// The listener is removed so the animated page change does not also run
			// onPageSelected; refreshView below does that work once.
			tablePager.removeOnPageChangeListener(this);
			tablePager.setCurrentItem(tableAdapter.indexOfFrame(miniTable.getTableFrame()), true);
			tablePager.addOnPageChangeListener(this);
			refreshView();
		} else {
			String action;
			switch (v.getId()) {
				case R.id.account_btn:
					ElmeDorApp.getInstance().showAccountInfoDialog();
					action = AnalyticsHelperAndroid.Actions.StarsAccountStatus();
					break;
				// Spin-and-go tables either ask native code for a similar pool table, answered in
				// _addSimilarTableReply, or show the add-game panel; other tables add a similar
				// table at once. The current display must exist for the spin-and-go check.
				case R.id.add:
					closeOverlays();
					animateBotDWidget(false);
					if (table.isSagEnabled()) {
						if (isPoolTable()) {
							addSimilarTableRequest();
						} else {
							showAddGamePanel();
						}
					} else {
						addSimilarTable(cppFacade);
					}
					reportNavBarButtonClick(roomMenu.getVisibility() == View.VISIBLE, AnalyticsHelperAndroid.Labels.AddTable());
					return;
				case R.id.addstack_btn:
					closeOverlays();
					tournAddStacks();
					action = AnalyticsHelperAndroid.Actions.AddStacks();
					break;
				case R.id.buychips:
					ElmeDorApp.getInstance().openFreemium();
					AnalyticsHelperAndroid.reportScreen("/buy-play-money?action=ref=table");
					reportNavBarButtonClick(roomMenu.getVisibility() == View.VISIBLE, AnalyticsHelperAndroid.Labels.BuyChips());
					return;
				// Actions 1, 2 and 3 report add-more-chips, rebuy and add-on; other actions report
				// nothing but still run the native buy-in.
				case R.id.buyin_btn:
					closeOverlays();
					switch (getBuyInButtonAction()) {
						case 1:
							reportTableMenuButtonClicked(AnalyticsHelperAndroid.Actions.AddMoreChips());
							break;
						case 2:
							reportTableMenuButtonClicked(AnalyticsHelperAndroid.Actions.Rebuy());
							break;
						case 3:
							reportTableMenuButtonClicked(AnalyticsHelperAndroid.Actions.AddOn());
							break;
					}
					performBuyInAction();
					return;
				case R.id.buyplaychips_btn:
					ElmeDorApp.getInstance().openFreemium();
					action = AnalyticsHelperAndroid.Actions.BuyPlayChips();
					break;
				case R.id.casino:
					reportNavBarButtonClick(roomMenu.getVisibility() == View.VISIBLE, AnalyticsHelperAndroid.Labels.BackToCasino());
					reportBackToCasinoCrossGamesButtonClick();
					CasinoLibManager.getInstance().openCasinoOrLobby("casino");
					return;
				case R.id.casino_btn:
					closeOverlays();
					CasinoLibManager.getInstance().openCasinoOrLobby("casino");
					closeButton.setVisibility(View.VISIBLE);
					menuButton.setVisibility(View.GONE);
					action = AnalyticsHelperAndroid.Actions.Casino();
					break;
				// The close button always closes every overlay and is reported as a menu click
				// with the drawer shown as open.
				case R.id.close:
					closeOverlays();
					reportNavBarButtonClick(true, AnalyticsHelperAndroid.Labels.Menu());
					return;
				case R.id.fastdeposit:
					reportNavBarButtonClick(roomMenu.getVisibility() == View.VISIBLE, AnalyticsHelperAndroid.Labels.FastDeposit());
					closeOverlays();
					sendFastDepositSignal();
					return;
				case R.id.fastdeposit_btn:
					reportTableMenuButtonClicked(AnalyticsHelperAndroid.Actions.FastDeposit());
					closeOverlays();
					sendFastDepositSignal();
					return;
				case R.id.gamerules_btn:
					ElmeDorApp.getInstance().getResolveURL("mc_poker_rules", RoomActivity.class.getName());
					action = AnalyticsHelperAndroid.Actions.GameRules();
					break;
				case R.id.ice_btn:
					reportTableMenuButtonClicked(AnalyticsHelperAndroid.Actions.Challenges());
					// Toggles the challenges view; opening it closes other overlays and takes the
					// close button.
					if (iceView.getVisibility() != View.VISIBLE) {
						closeOverlays();
						setIceViewVisible(true);
						closeButton.setVisibility(View.VISIBLE);
						menuButton.setVisibility(View.GONE);
					} else {
						closeOverlays();
					}
					return;
				case R.id.leave_btn:
					closeOverlays();
					if (table != null) {
						tryClose(table.getTableFrame());
					}
					action = AnalyticsHelperAndroid.Actions.Leave();
					break;
				case R.id.menu:
					reportNavBarButtonClick(roomMenu.getVisibility() == View.VISIBLE, AnalyticsHelperAndroid.Labels.Menu());
					// Opening the room menu rebuilds it from current state. Buy-chips, fast
					// deposit, casino, deal and sports entries appear only when their toolbar
					// counterpart is not visible, so anything relayoutButtons could not fit stays
					// reachable from the menu.
					if (roomMenu.getVisibility() != View.VISIBLE) {
						closeOverlays();
						addStackButton.setVisibility(isNStacksTourn() ? View.VISIBLE : View.GONE);
						addStackButton.setEnabled(showAddStacks());
						String buyInTitle = getBuyInTitle();
						if (FontFamilyMatcher.isMonospace(buyInButton)) {
							buyInTitle = ElmeDorApp.toUpperNormalized(buyInTitle);
						}

						// buyChipsButton is GONE either when the feature is off or when it did not
						// fit in the toolbar; the other two conditions separate those cases.
						buyPlayChipsButton.setVisibility((isTablePlayMoney()
								&& buyChipsButton.getVisibility() == View.GONE
								&& ElmeDorApp.getInstance().isFreemiumEnabled())
								? View.VISIBLE
								: View.GONE);
						menuFastDepositButton.setVisibility((!isTablePlayMoney()
								&& (fastDepositTableButton.getVisibility() == View.GONE)
								&& isFastDepositAllowed()
								&& ElmeDorApp.getInstance().isCashierEnabled())
								? View.VISIBLE
								: View.GONE);

						casinoBtnRef.setVisibility(ElmeDorApp.getInstance().isCasinoVisible() && casinoLayout.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
						thedealBtnRef.setVisibility(ElmeDorApp.getInstance().isTheDealEnabled() && theDealButton.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
						sportsBtnRef.setVisibility(ElmeDorApp.getInstance().isSportsEnabled() && sportsLayout.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
						buyInButton.setText(ElmeDorApp.formatHtml(buyInTitle));
						buyInButton.setEnabled(isBuyInActive());
						// Tournaments with several stacks get the add-stack button in place of
						// buy-in.
						buyInButton.setVisibility(isNStacksTourn() ? View.GONE : View.VISIBLE);
						refreshTableCheckboxes();
						roomMenu.setVisibility(View.VISIBLE);
						closeButton.setVisibility(View.VISIBLE);
						menuButton.setVisibility(View.GONE);
						tournInfoButton.setVisibility(isTournInfoActive() ? View.VISIBLE : View.GONE);
						iceButton.setVisibility((ElmeDorApp.getInstance().showIceFeature() && !ElmeDorApp.isFullTiltVertical()) ? View.VISIBLE : View.GONE);
						iceButton.setEnabled(ElmeDorApp.getInstance().isLoggedIn());
					} else {
						closeOverlays();
					}
					return;
				case R.id.navigate:
					roomLayout.showContextMenuForChild(navigateButton);
					reportNavBarButtonClick(roomMenu.getVisibility() == View.VISIBLE, AnalyticsHelperAndroid.Labels.DripMenu());
					return;
				case R.id.promo:
					if (promoLayout.getVisibility() != View.VISIBLE) {
						closeOverlays();
						setPromoVisible(true);
						closeButton.setVisibility(View.VISIBLE);
						menuButton.setVisibility(View.GONE);
					} else {
						setPromoVisible(false);
						closeButton.setVisibility(View.GONE);
						menuButton.setVisibility(View.VISIBLE);
					}
					return;
				case R.id.register:
				case R.id.registerFlash:
					closeOverlays();
					ElmeDorApp.getInstance().registerSag(v.getId() == R.id.registerFlash ? 200 : sagIndex);
					return;
				case R.id.responsible_btn:
					ElmeDorApp.getInstance().getResolveURL("mc_responsible", "mc_responsible");
					action = AnalyticsHelperAndroid.Actions.ResponsibleGaming();
					break;
				// Side bets report a nav bar click; every type then toggles the side game view and
				// refits the toolbar so its badge and text refresh.
				case R.id.sidegame:
					if (SGT_SIDE_BETS == getSideGameType()) {
						reportNavBarButtonClick(roomMenu.getVisibility() == View.VISIBLE, AnalyticsHelperAndroid.Labels.SideBets());
					}
					if (sideGameView.getVisibility() != View.VISIBLE) {
						closeOverlays();
						setSideGameVisible(true);
						closeButton.setVisibility(View.VISIBLE);
						menuButton.setVisibility(View.GONE);
						// Recorded so updateSideGameView stops badging the not-started suit race.
						sideGameOpened = true;
					} else {
						setSideGameVisible(false);
						closeButton.setVisibility(View.GONE);
						menuButton.setVisibility(View.VISIBLE);
					}
					relayoutButtons();
					return;
				case R.id.sidegameview:
				case R.id.sportsview:
					closeOverlays();
					return;
				case R.id.sports_btn:
					reportTableMenuButtonClicked(AnalyticsHelperAndroid.Actions.Sports());
					onSportsRequested(false);
					return;
				// Tapping outside the rewards popup hides it and lets the widget nudge show again.
				case R.id.starsRewardPopupBg:
					hideStarsRewardPopup();
					starsRewardWidget.setNudgeHidden(false);
					return;
				case R.id.starsreward_openchest_shortcut:
					reportNavBarButtonClick(roomMenu.getVisibility() == View.VISIBLE, AnalyticsHelperAndroid.Labels.StarsRewards());
					closeOverlays();
					return;
				case R.id.starsreward_start_button:
					reportNavBarButtonClick(roomMenu.getVisibility() == View.VISIBLE, AnalyticsHelperAndroid.Labels.StarsRewards());
					ElmeDorApp.getInstance().starsRewardOptIn(true);
					return;
				// Closes other overlays, then shows the popup background and hides the nudge while
				// the popup is open.
				case R.id.starsreward_widget_container:
					closeOverlays();
					starsRewardWidget.reportBarClick(true);
					starsRewardPopupBg.setVisibility(View.VISIBLE);
					starsRewardWidget.setNudgeHidden(true);
					reportNavBarButtonClick(roomMenu.getVisibility() == View.VISIBLE, AnalyticsHelperAndroid.Labels.StarsRewards());
					return;
				case R.id.tablecasino_crosssell_btn:
					reportNavBarButtonClick(roomMenu.getVisibility() == View.VISIBLE, AnalyticsHelperAndroid.Labels.CasinoCrossSell());
					onCrossGamesButtonClick(0);
					return;
				case R.id.tableice_btn:
					reportNavBarButtonClick(roomMenu.getVisibility() == View.VISIBLE, AnalyticsHelperAndroid.Labels.Challenges());
					if (iceView.getVisibility() != View.VISIBLE) {
						closeOverlays();
						setIceViewVisible(true);
						closeButton.setVisibility(View.VISIBLE);
						menuButton.setVisibility(View.GONE);
					} else {
						closeOverlays();
					}
					return;
				case R.id.tablesports_btn:
					onSportsRequested(true);
					reportNavBarButtonClick(roomMenu.getVisibility() == View.VISIBLE, AnalyticsHelperAndroid.Labels.Sports());
					return;
				case R.id.thedeal:
					ElmeDorApp.getInstance().openTheDeal();
					reportNavBarButtonClick(roomMenu.getVisibility() == View.VISIBLE, AnalyticsHelperAndroid.Labels.TheDeal());
					return;
				case R.id.thedeal_btn:
					closeOverlays();
					ElmeDorApp.getInstance().openTheDeal();
					closeButton.setVisibility(View.VISIBLE);
					menuButton.setVisibility(View.GONE);
					return;
				case R.id.tourninfo_btn:
					startTournament(getTournamentServer(), "", getTournamentId());
					action = AnalyticsHelperAndroid.Actions.TournamentInfo();
					break;
				default:
					return;
			}
			// Reached only by cases that set action and break out of the switch.
			reportTableMenuButtonClicked(action);
		}
	}

	/**
	 * The hardware menu key opens the room context menu from the caption, matching the anchor
	 * registered in initContent.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			roomLayout.showContextMenuForChild(captionLayout);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back first closes any open overlay, the fast deposit dialog included; with nothing open
		// it collapses the chat, and only when there is no chat to collapse does it fall to the
		// default behaviour.
		if (miniGameView == null &&
				promoLayout.getVisibility() != View.VISIBLE &&
				sideGameView.getVisibility() != View.VISIBLE &&
				iceView.getVisibility() != View.VISIBLE &&
				betOfTheDayPanel.getVisibility() != View.VISIBLE &&
				roomMenu.getVisibility() != View.VISIBLE &&
				addSagLayout.getVisibility() != View.VISIBLE) {
			Fragment dialog = dialogFragment;
			if (dialog == null || !dialog.isVisible()) {
				if (!tableAdapter.currentDisplay().tryCollapseChat()) {
					super.onBackPressed();
				}
				return;
			}
		}
		closeOverlays();
	}

	private native String getCrossGameButtonName(int i);

	/**
	 * Known items get an analytics label before the base options handler runs them; unknown items
	 * are passed on without a report.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		String action;
		switch (item.getItemId()) {
			case R.id.account:
				action = "Stars_Account_Status";
				break;
			case R.id.cashier:
				action = "Cashier";
				break;
			case R.id.casino:
				action = "Casino";
				break;
			case R.id.freemium:
			case R.id.freemium_rm:
				action = "Buy_Play_Money_Chips";
				break;
			case R.id.home:
				action = "Home";
				break;
			case R.id.lobby:
				action = "Poker_Lobby";
				break;
			case R.id.logout:
				action = "Logout";
				break;
			case R.id.search:
				action = "Search";
				break;
			case R.id.settings:
				action = "Settings_and_Tools";
				break;
			case R.id.thedeal:
				action = "The_Deal";
				break;
			default:
				action = null;
				break;
		}
		if (action != null) {
			AnalyticsHelperAndroid.reportEvent("PYR_52442_Table_Additional_Menu_Clicks", action, "");
		}
		return onOptionsItemSelected(item);
	}

	/**
	 * Marks the context menu open for isBotDWidgetBlocked, then shows each item only when its
	 * feature applies, checking each for null since the menu resource may not contain it.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		contextMenuOpen = true;

		getMenuInflater().inflate(R.menu.room, menu);

		ElmeDorApp.getInstance().translateMenu(menu);
		MenuItem cashierItem = menu.findItem(R.id.cashier);
		if (cashierItem != null) {
			cashierItem.setVisible(ElmeDorApp.getInstance().isCashierEnabled());
			// Only layouts that are neither vertical variant retitle the cashier entry with the
			// branding deposit key.
			if ((!ElmeDorApp.isPokerVertical()) && (!ElmeDorApp.isFullTiltVertical())) {
				cashierItem.setTitle(ElmeDorApp.translateText(BrandingManager.getInstance().getDepositTitleKey()));
			}
		}

		MenuItem freemiumItem = menu.findItem(R.id.freemium);
		if (freemiumItem != null) {
			freemiumItem.setVisible(ElmeDorApp.getInstance().isPlayMoney() && ElmeDorApp.getInstance().isFreemiumEnabled());
		}

		MenuItem freemiumRmItem = menu.findItem(R.id.freemium_rm);
		if (freemiumRmItem != null) {
			freemiumRmItem.setVisible((!ElmeDorApp.getInstance().isPlayMoney()) && ElmeDorApp.getInstance().isFreemiumEnabled());
		}

		MenuItem logoutItem = menu.findItem(R.id.logout);
		if (logoutItem != null) {
			logoutItem.setVisible(ElmeDorApp.getInstance().isLoggedIn());
		}

		MenuItem exitItem = menu.findItem(R.id.exit);
		if (exitItem != null) {
			exitItem.setVisible(!ElmeDorApp.getInstance().isLoggedIn());
		}

		MenuItem casinoItem = menu.findItem(R.id.casino);
		if (casinoItem != null) {
			casinoItem.setVisible(ElmeDorApp.getInstance().isCasinoVisible());
		}

		MenuItem theDealItem = menu.findItem(R.id.thedeal);
		if (theDealItem != null) {
			theDealItem.setVisible(ElmeDorApp.getInstance().isTheDealEnabled());
		}

		// Vertical layouts retitle the lobby entry when the casino is visible; other layouts use
		// the all-games title; visibility is then set from showMobilePokerLobby.
		MenuItem lobbyItem = menu.findItem(R.id.lobby);
		if (lobbyItem != null) {
			if (ElmeDorApp.isPokerVertical()) {
				if (ElmeDorApp.getInstance().isCasinoVisible()) {
					lobbyItem.setTitle(ElmeDorApp.translateText("TXTMOB_Poker_Lobby"));
				}
			} else {
				lobbyItem.setVisible(ElmeDorApp.getInstance().isLoggedIn());
				lobbyItem.setTitle(ElmeDorApp.translateText("TXTMOB_All_Poker_Games"));
			}
			lobbyItem.setVisible(ElmeDorApp.getInstance().showMobilePokerLobby());
		}

		MenuItem searchItem = menu.findItem(R.id.search);
		if (searchItem != null) {
			searchItem.setVisible(ElmeDorApp.isPokerVertical());
		}

		MenuItem accountItem = menu.findItem(R.id.account);
		if (accountItem != null) {
			accountItem.setVisible(!BrandingManager.getInstance().hasOperatorId());
		}
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);

		contextMenuOpen = false;
	}

	/**
	 * A pending slider value on the current table is confirmed when the configuration changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		TablePagerAdapter adapter = this.tableAdapter;
		if (adapter != null) {
			TableDisplay currentTable = adapter.currentDisplay();
			if (currentTable != null) {
				currentTable.confirmSlider();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Every table is reset before native code learns the new frame, then the view is refreshed
		// for it.
		tableAdapter.refreshTables();
		TableDisplay table = tableAdapter.getDisplay(position);
		if (table != null) {
			setCurrentFrame(table.getTableFrame());
		}
		refreshView();
	}

	/**
	 * Responsible gaming URLs open as a web page here; every other key goes to the base class.
	 */
	@Override
	public void updateUrl(String key, String resolveKey, String url) {
		if ("mc_responsible".equals(resolveKey)) {
			ElmeDorApp.getInstance().openWebPage(url, ElmeDorApp.getInstance().getTitle(key), resolveKey, false, 0, false, false);
		} else {
			super.updateUrl(key, resolveKey, url);
		}
	}

	@Override
	protected void onRefreshRequested() {
		refreshView();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
	}

	@Override
	protected void onResume() {
		super.onResume();

		ElmeDorApp.getInstance().clearTableNotifications(false);

		// The native facade is resumed before reloadTables asks it for frames; the rebuilt
		// displays are resumed now only when the layout already has a width, since otherwise they
		// have nothing to lay out.
		resumeCPPFacade(cppFacade);
		reloadTables();
		refreshView();
		closeOverlays();
		if (roomLayout.getWidth() != 0)
			resumeTableDisplays();
		if (starsRewardPopup != null) {
			starsRewardPopup.resume();
		}
		if (starsRewardWidget != null) {
			starsRewardWidget.resume();
		}
		updateOptInNudge();
		hideStarsRewardPopup();

		// Keeps the screen awake while the app reports a power lock.
		tablePager.setKeepScreenOn(ElmeDorApp.getInstance().isPowerLocked());

		// Matched by the unsubscribe in onPause.
		ElmeDorApp.getInstance().subscribeCatalogImage("android-add-sag-logo");

		if (ElmeDorApp.getInstance().isCasinoVisible()) {
			CasinoApi.setListener(casinoListener);
		}

		// The side game web view is created detached in onStart, so this attaches it once per
		// start. The container is made visible first so it has a width when the posted task runs.
		if (sideGameWebView.getParent() == null) {
			sideGameView.setVisibility(View.VISIBLE);
			sideGameView.post(new Runnable() {
				@Override
				public void run() {
					if (sideGameWebView != null && sideGameWebView.getParent() == null) {
						sideGameView.setOnClickListener(RoomActivity.this);
						// Tablets use half the container width; the height is a quarter of the
						// width. Example: a 1080-wide phone gets 1080 × 270 and a 1600-wide tablet
						// 800 × 200.
						int w = sideGameView.getWidth();
						if (DeviceInfoAndroid.getInstance()._isTablet()) {
							w /= 2;
						}
						sideGameView.addView(sideGameWebView, w, Math.round(w / 4.0f));
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sideGameWebView.getLayoutParams();
						params.gravity = Gravity.CENTER_HORIZONTAL;
						sideGameWebView.setLayoutParams(params);

						reloadSideGame();
						// Attaching and loading happen while the container is visible; it is
						// hidden again until the user opens it.
						sideGameView.setVisibility(View.GONE);
					}
				}
			});
		}
		// The widget layout listener becomes active only after every resume step has run.
		activityPaused = false;

		ActivityQueue.getInstance().enqueue(this);
	}

	/**
	 * Mirrors onResume: catalog subscription, native facade, displays, page listener, mini tabs,
	 * rewards views, bet-of-the-day attachment and casino listener are all paused or detached, and
	 * overlays are closed last before the base class pauses.
	 */
	@Override
	protected void onPause() {
		ElmeDorApp.getInstance().unsubscribeCatalogImage("android-add-sag-logo");
		sagViewProvider.clearShown();

		pauseCPPFacade(cppFacade);
		tableAdapter.pauseDisplays();
		tablePager.removeOnPageChangeListener(this);
		// The notification state and the count of expanded tabs are reported while leaving, before
		// the mini tabs pause.
		onStatusChanged(ElmeDorApp.getInstance().getTableNotificationState(), countExpandedTables());
		for (MiniTableView miniTable : miniTableViews) {
			miniTable.pause();
		}
		if (starsRewardPopup != null) {
			starsRewardPopup.pause();
		}
		if (starsRewardWidget != null) {
			starsRewardWidget.pause();
		}

		// A visible panel is detached from the library here; onResume's closeOverlays later hides
		// it.
		if (ElmeDorApp.getInstance().isSportsEnabled() && betOfTheDayPanel.getVisibility() == View.VISIBLE) {
			BetOfTheDayLibManager.getInstance().setFocusWanted(false);
			BetOfTheDayLibManager.getInstance().removeFromGroup(betOfTheDayPanel);
		}

		if (ElmeDorApp.getInstance().isCasinoVisible()) {
			CasinoApi.removeListener(casinoListener);
		}

		hideStarsRewardPopup();
		activityPaused = true;
		closeOverlays();

		super.onPause();
	}

	private void updateOptInNudge() {
		optInNudge.setVisibility(ElmeDorApp.getInstance().shouldShowOptInNudge() ? View.VISIBLE : View.GONE);
	}

	void hideStarsRewardPopup() {
		// INVISIBLE rather than GONE; isBotDWidgetBlocked and relayout only test for VISIBLE, so
		// both values count as hidden.
		starsRewardPopupBg.setVisibility(View.INVISIBLE);
		starsRewardPopup.hideAllHintSections();
	}

	/**
	 * Registration is disabled with no items or when the current item is in maintenance. Flash
	 * mode swaps the normal register pair for the flash button, which is enabled only when the
	 * current item is a flash one; its icon is dimmed to half alpha otherwise.
	 */
	private void updateRegisterButtons() {
		int id = ElmeDorApp.getInstance().getCurrentSag(sagIndex);
		boolean disabled = ((sagItems == null) || (sagItems.length == 0) || (sagItems[id].maintenance));

		sagSagText.setVisibility(disabled ? View.GONE : View.VISIBLE);
		boolean flash_active = sagViewProvider.isFlashActive();
		registerButton.setEnabled(!disabled);

		registerFlashContainer.setVisibility(flash_active ? View.VISIBLE : View.GONE);
		registerFlashButton.setEnabled(!disabled && sagViewProvider.isCurrentFlash());
		registerFlashIcon.setAlpha(!disabled && sagViewProvider.isCurrentFlash() ? 1.0f : 0.5f);
		// A very large elevation keeps the flash icon drawn above the button under it.
		ViewCompat.setElevation(registerFlashIcon, 100000);

		registerLeft.setVisibility(flash_active ? View.GONE : View.VISIBLE);
		registerRight.setVisibility(flash_active ? View.GONE : View.VISIBLE);
		registerFlashButton.setVisibility(flash_active ? View.VISIBLE : View.GONE);
	}

	public Button getFastDepositTableButton() {
		return fastDepositTableButton;
	}

	private native long createCPPFacade();

	/**
	 * Only pool tables react. A non-empty caption shows the blocked message (caption, left line
	 * and, on tablets, the middle line) and disables play; otherwise the stored similar-table
	 * description, or the filter description when none is stored, returns and play is enabled only
	 * for a non-empty stored description.
	 */
	private void _onPoolBlockStateChanged(String caption, String leftline, String midline) {
		if (isPoolTable()) {
			boolean enabled = false;
			if ((caption != null) && (caption.length() > 0)) {
				String text = new StringBuilder()
						.append(caption)
						.append("\n\n")
						.append(leftline)
						.append(DeviceInfoAndroid.getInstance()._isTablet() ? "\n\n" + midline : "")
						.toString();
				setTextWithLobbyLinks(ringGameText, text);
			} else {
				// similarTableDesc is set only by a non-empty reply, so a non-null value is
				// normally non-empty here.
				ringGameText.setText((similarTableDesc == null) ? getRingGameFilterDesc() : similarTableDesc);
				if (similarTableDesc != null && similarTableDesc.length() > 0) {
					enabled = true;
				}
			}
			setButtonEnabledStyle(playButton, enabled);
		}
	}

	private void _onPoolStateChanged(int progressPercent, int state, String text) {
		if (isPoolTable()) {
			// State 0 shows the play controls, 1 the searching view and 2 the waiting view with
			// its text; other states leave the views as they were.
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
					waitingText.setText(text);
					playGroup.setVisibility(View.GONE);
					break;
			}
		}
	}

	/**
	 * Hides menu buttons that do not apply to the branding: an operator id hides the challenges
	 * and account buttons, and the isFullTiltVertical flag without an operator id also hides game
	 * rules and responsible gaming.
	 */
	private void hideExcludedButtons(View insideView) {
		boolean hasOperatorId = BrandingManager.getInstance().hasOperatorId();
		if (ElmeDorApp.isFullTiltVertical() || hasOperatorId) {
			int[] excludedIds = hasOperatorId ? new int[]{
					R.id.ice_btn,
					R.id.account_btn
			} : new int[]{
					R.id.ice_btn,
					R.id.account_btn,
					R.id.gamerules_btn,
					R.id.responsible_btn
			};

			for (int i = 0; i < excludedIds.length; i++) {
				View excludedBtn = insideView.findViewById(excludedIds[i]);
				// The null check lets a layout omit any of these buttons.
				if (null != excludedBtn)
					excludedBtn.setVisibility(View.GONE);
			}
		}
	}
}
