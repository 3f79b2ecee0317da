/*
 * Drives the lobby screen: a row of category buttons above a ViewPager with one page per category,
 * all backed by a native facade. onCreateView creates the facade and reads the category list, then
 * builds the buttons and the pager adapter, in that order. Each page pairs a criteria preference
 * list with an optional browse view: spin-and-go tickets for categories 4, 5 and 8, a progressive
 * view for 9, or a morph view for 11 to 15. Page swipes, button clicks and criteria edits send
 * values to the native side. _updateCriteria re-reads native state and rebuilds buttons, toggle
 * and preferences, and the LobbyListener hears each category change.
 */
package com.evtavio.elmedor.lobby;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.core.view.ViewCompat;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.NavigationManager;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.ElmeDorSettingsFragment;
import com.evtavio.elmedor.fonts.FontFamilyMatcher;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.utils.AnalyticsHelperAndroid;
import com.evtavio.elmedor.v2.SegmentedToggle;
import com.evtavio.elmedor.widget.NewsView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LobbyFragment extends ElmeDorSettingsFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, View.OnClickListener, ViewPager.OnPageChangeListener, View.OnTouchListener {
    /**
     * Tag for the vertical container that holds a spin-and-go or morph browse view. The same
     * literal is set in buildSpinGoView and buildMorphView, and refreshPreferences searches for
     * it.
     */
    static final String SPINGOCONTAINER = "spingocontainer";
    /**
     * Criteria type codes returned by getCriteriaType. refreshPreferences switches on the same
     * numbers, 1 to 3, to choose a checkbox, list or text preference.
     */
    static final int PREFTYPE_BOOL = 1;
    static final int PREFTYPE_LIST = 2;
    static final int PREFTYPE_EDIT = 3;
    /**
     * The numeric literals used in the methods below match these constants: 4, 5 and 8 are the
     * spin-and-go style categories, 9 progressive, 10 home games and 11..15 the morph range. The
     * criteria index for game type is 1.
     */
    static final int eCriteria_gameType = 1;
    static final int eGameClass_SPIN_AND_GO = 4;
    static final int eGameClass_SPIN_AND_GO_MAX = 5;
    static final int eGameClass_POWERUP = 8;
    static final int eGameClass_PROGRESSIVE_PLUS = 9;
    static final int eGameClass_HOME_GAMES = 10;
    static final int eGameClass_MORPH_0 = 11;
    static final int eGameClass_MORPH_4 = 15;
    public static final int eGameTypeNoLimitHoldem = 1;
    public static final int eGameTypePotLimitOmaha = 2;
    public static final int eGameTypeNoLimitHoldemSixPlus = 6;
    /**
     * Ticket styles for the three spin-and-go providers. Each one is handed to its provider in
     * onCreateView. getSpinAndGoDescriptors returns them as an array.
     */
    SpinAndGoTicketStyle sagTicketDescriptor;
    SpinAndGoTicketStyle powerUpTicketDescriptor;
    SpinAndGoTicketStyle sagMaxTicketDescriptor;
    /**
     * Holds the preference dialog that is open right now, or null. The dialog-showing overrides
     * set it, and onTouch reads it to block pager swipes. onPause dismisses it.
     */
    protected Dialog preferenceDialog;
    /**
     * Native handle from createCPPFacade. Pause, resume, destroy and the setters take it.
     * onDestroy treats 0 as no facade.
     */
    long cppFacade;
    /**
     * An index into categoryValues, not a category value. It stays -1 until
     * calculateCurrentCategory finds a match, and onClick ignores clicks while it is negative.
     */
    int currentCategory = -1;
    LayoutInflater inflater;
    /**
     * Spin-and-go providers keyed by category value: 4 plain, 5 max, 8 power-up. A category has a
     * ticket browse view only if it has an entry here.
     */
    Map<Integer, SpinAndGoViewProvider> spinAndGoViews = new HashMap();
    ControllableViewPager viewPager;
    View contentView;
    CategoryPagerAdapter pagerAdapter;
    SegmentedToggle moneyToggle;
    ProgressivePlusLobbyView progressivePlusLobbyView;
    LinearLayout progressivePlusLobbyInfoView;
    NewsView pppInfoView;
    LinearLayout categoryRow;
    boolean isTablet;
    String[] categoryLabels;
    long[] categoryValues;
    /**
     * Category count the buttons were last built for. It starts at 0, so the first rebuildButtons
     * call always reports a change.
     */
    int numCategories = 0;
    /**
     * Morph providers keyed by category value (11..15), added as their pages are built. Lifecycle
     * calls pass through to each one.
     */
    Map<Long, MorphViewProvider> morphViews = new HashMap();
    long itemType;
    LobbyListener listener;

    /**
     * Power-up and max styles are subtypes of SpinAndGoTicketStyle, so all three fit the
     * base-typed fields.
     */
    public LobbyFragment() {
        this.sagTicketDescriptor = new SpinAndGoTicketStyle();
        this.powerUpTicketDescriptor = new PowerUpTicketStyle();
        this.sagMaxTicketDescriptor = new SagMaxTicketStyle();
    }

    private native void pauseCPPFacade(long facade);

    private native void resumeCPPFacade(long facade);

    private native long getCategoryValue();

    private native void setCategoryValue(long facade, long categoryValue);

    private native String[] getCategoryPossibleLabels();

    private native long[] getCategoryPossibleValues();

    private native int getCriteriaCount(long categoryValue);

    private native int getCriteriaType(long categoryValue, int index);

    private native String getCriteriaText(long categoryValue, int index);

    private native void setCriteriaValue(long facade, int index, long value);

    private native void setCriteriaText(int index, String text);

    private native long getCriteriaValue(long categoryValue, int index);

    private native boolean onCriteriaListOpen(int index);

    private native boolean onCriteriaSelected(int index, int value);

    private native String getCriteriaTitle(long categoryValue, int index);

    private native String[] getCriteriaPossibleLabels(long categoryValue, int index);

    private native long[] getCriteriaPossibleValues(long categoryValue, int index);

    private native boolean shouldShowCriteriaSelection(long categoryValue, int index);

    private native void sendScreenToGA();

    private native long createCPPFacade();

    private native void destroyCPPFacade(long facade);

    private native void setPlayMoney(long facade, boolean playMoney);

    private native boolean isPlayMoney();

    private native boolean isProgressiveLobbyShown();

    /**
     * Gives the activity the logo keys every spin-and-go provider currently shows. The pager's
     * posted refresh in instantiateItem does the same pass.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LobbyActivity activity = (LobbyActivity)this.getActivity();
        if (activity != null) {
            Iterator iterator = this.spinAndGoViews.keySet().iterator();

            while(iterator.hasNext()) {
                Integer k = (Integer)iterator.next();
                activity.updateLogos(((SpinAndGoViewProvider)this.spinAndGoViews.get(k)).getShownKeys());
            }
        }

    }

    /**
     * Handles clicks on the category buttons registered in setupCategoryView. On phones the row
     * holds three buttons: previous, current and next. On tablets it holds one button per
     * category.
     */
    public void onClick(View v) {
        // Keep the category as it was before the selection, the native side may change it meanwhile.
        int previousCategory = this.currentCategory;
        if (previousCategory >= 0) {
            for(int i = 0; i < this.categoryRow.getChildCount(); ++i) {
                View button = ((ViewGroup)this.categoryRow.getChildAt(i)).findViewById(R.id.button);
                if (!this.isTablet) {
                    if (button == v) {
                        // Phone button i is offset i-1 from the centre, and onPageSelected reduces
                        // its argument modulo the category count. With 4 categories, current 0 and
                        // i 0: 4+0-1+0 = 3, so the previous button wraps to the last category. The
                        // page listener is detached while the pager moves so onPageSelected does
                        // not run a second time.
                        this.onPageSelected(this.categoryLabels.length + this.currentCategory - 1 + i);
                        this.viewPager.removeOnPageChangeListener(this);
                        this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() - 1 + i, true);
                        this.viewPager.addOnPageChangeListener(this);
                        break;
                    }
                } else if (button == v) {
                    // On tablets, button i is category i. The pager jumps by i minus the old
                    // index, taken from previousCategory, without animation.
                    this.onPageSelected(i);
                    this.viewPager.removeOnPageChangeListener(this);
                    this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() + i - previousCategory, false);
                    this.viewPager.addOnPageChangeListener(this);
                    break;
                }
            }

            // After the selection, the tier and logos are synced for the new category.
            this.updateSpinGo();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.isTablet = DeviceInfoAndroid.getInstance()._isTablet();
        // One listener is shared by all three spin-and-go providers. A selected item enables the
        // action unless it is under maintenance. A refreshed list updates logos for the provider
        // of the current native category.
        SpinAndGoViewProvider.SpinAndGoListener sagListener = new SpinAndGoViewProvider.SpinAndGoListener() {
            public void onItemSelected(SpinAndGoItem item) {
                LobbyActivity activity = (LobbyActivity)LobbyFragment.this.getActivity();
                if (activity != null) {
                    if (LobbyFragment.this.listener != null) {
                        LobbyFragment.this.listener.setActionEnabled(!item.maintenance);
                    }

                    activity.applyButtonState();
                }

            }

            public void onListRefreshed() {
                LobbyActivity activity = (LobbyActivity)LobbyFragment.this.getActivity();
                if (activity != null && LobbyFragment.this.getCurrentSpinGoView() != null) {
                    activity.updateLogos(LobbyFragment.this.getCurrentSpinGoView().getShownKeys());
                }

            }

            public void onRegister(int gameSlot) {
                ElmeDorApp.getInstance().registerSag(gameSlot);
            }
        };
        SpinAndGoViewProvider provider = new SpinAndGoViewProvider(inflater, this.sagTicketDescriptor);
        provider.setListener(sagListener);
        // Keys 4, 8 and 5 are the category values that getCustomBrowseView, onPageSelected and
        // instantiateItem look up.
        this.spinAndGoViews.put(4, provider);
        provider = new SpinAndGoViewProvider(inflater, this.powerUpTicketDescriptor);
        provider.setListener(sagListener);
        this.spinAndGoViews.put(eGameClass_POWERUP, provider);
        provider = new SpinAndGoViewProvider(inflater, this.sagMaxTicketDescriptor);
        provider.setListener(sagListener);
        this.spinAndGoViews.put(5, provider);
        // The progressive view exists only when the native side says to show it. Later code tests
        // this field for null before refreshing.
        if (this.isProgressiveLobbyShown()) {
            this.progressivePlusLobbyView = new ProgressivePlusLobbyView(this.getContext());
        }

        this.contentView = inflater.inflate(R.layout.lobbyfragment, container, false);
        ElmeDorApp.getInstance().translateView(this.contentView);
        // The facade and rebuildButtons must run before the adapter is built at the end of this
        // method. The adapter sizes its page array from categoryValues, which rebuildButtons
        // fills.
        this.cppFacade = this.createCPPFacade();
        this.rebuildButtons();
        this.moneyToggle = this.contentView.findViewById(R.id.moneyswitch);
        // When the whole app is in play-money mode, the real/play switch is hidden. Segment 0 is
        // real money and 1 is play money.
        if (ElmeDorApp.getInstance().isPlayMoney()) {
            this.moneyToggle.setVisibility(View.GONE);
        }

        this.moneyToggle.setItems(R.id.moneyswitch, this.isPlayMoney() ? 1 : 0, new String[]{ElmeDorApp.getInstance().translate("TXTCLI_Real_Money"), ElmeDorApp.getInstance().translate("TXTCLI_Play_Money")});
        this.moneyToggle.setSelectionListener(new SegmentedToggle.SelectionListener() {
            public void onItemSelected(int segmentedToggleID, int index) {
                // Acts only when the tapped segment differs from the native mode, for example
                // index 1 while in real money. Tapping the segment that is already active does
                // nothing.
                if (LobbyFragment.this.isPlayMoney() && index == 0 || !LobbyFragment.this.isPlayMoney() && index == 1) {
                    LobbyFragment.this.setPlayMoney(LobbyFragment.this.cppFacade, !LobbyFragment.this.isPlayMoney());
                    // The toggle is re-synced from the value read back from native rather than
                    // from the tapped index. The criteria lists are then rebuilt because they can
                    // differ per money mode.
                    LobbyFragment.this.moneyToggle.setSelectedItem(LobbyFragment.this.isPlayMoney() ? 1 : 0);
                    LobbyFragment.this.pagerAdapter.refreshPreferences();
                    if (LobbyFragment.this.listener != null) {
                        LobbyFragment.this.listener.onCategoryChanged(LobbyFragment.this.getCustomBrowseView(), (int)LobbyFragment.this.getCategoryValue());
                    }

                    String category = AnalyticsHelperAndroid.Categories.PYR5256RmPmSwitch();
                    String action = LobbyFragment.this.isPlayMoney() ? AnalyticsHelperAndroid.Actions.RMtoPM() : AnalyticsHelperAndroid.Actions.PMtoRM();
                    AnalyticsHelperAndroid.reportEvent(category, action, AnalyticsHelperAndroid.Labels.Lobby());
                }

            }
        });
        this.viewPager = this.contentView.findViewById(R.id.viewpager);
        // Configuration orientation 2 is landscape. Swiping, and with it the wrap-around virtual
        // page range, is enabled only in other orientations.
        boolean swipe = this.getResources().getConfiguration().orientation != 2;
        this.viewPager.setSwipe(swipe);
        this.pagerAdapter = new CategoryPagerAdapter(swipe);
        this.viewPager.setAdapter(this.pagerAdapter);
        return this.contentView;
    }

    public void onDestroy() {
        // Frees the native facade, then releases every morph provider and empties the map, before
        // the superclass teardown.
        if (this.cppFacade != 0L) {
            this.destroyCPPFacade(this.cppFacade);
        }

        Iterator iterator = this.morphViews.values().iterator();

        while(iterator.hasNext()) {
            MorphViewProvider provider = (MorphViewProvider)iterator.next();
            provider.release();
        }

        this.morphViews.clear();
        super.onDestroy();
    }

    public void onPause() {
        // Listeners come off first so nothing moves the pager or hits native while paused.
        // onResume re-adds them only after repositioning the pager.
        NavigationManager.showSelectPokerGameScreen(false);
        this.viewPager.setOnTouchListener(null);
        this.viewPager.removeOnPageChangeListener(this);
        if (this.preferenceDialog != null) {
            this.preferenceDialog.dismiss();
        }

        Iterator iterator = this.spinAndGoViews.keySet().iterator();

        while(iterator.hasNext()) {
            Integer k = (Integer)iterator.next();
            ((SpinAndGoViewProvider)this.spinAndGoViews.get(k)).clearShown();
        }

        // Shown-state on the spin-and-go providers is cleared before the facade pauses. Morph
        // providers pause after it.
        this.pauseCPPFacade(this.cppFacade);
        iterator = this.morphViews.values().iterator();

        while(iterator.hasNext()) {
            MorphViewProvider provider = (MorphViewProvider)iterator.next();
            provider.onPause();
        }

        super.onPause();
    }

    /**
     * Records the item type and forwards it to the activity when the fragment is attached.
     */
    private void _setItemType(long type) {
        this.itemType = type;
        LobbyActivity activity = (LobbyActivity)this.getActivity();
        if (activity != null) {
            activity.setItemType(type);
        }

    }

    public void setListener(LobbyListener listener) {
        this.listener = listener;
    }

    /**
     * Takes a new ticket list for one provider, chosen by category value. The second argument is
     * true in real-money mode.
     */
    private void _spinAndGoItemsUpdated(int itemType, int gameSlot, SpinAndGoItem[] items) {
        SpinAndGoViewProvider provider = (SpinAndGoViewProvider)this.spinAndGoViews.get(itemType);
        provider.setItems(items, !this.isPlayMoney(), gameSlot);
        if (this.listener != null) {
            // The action stays enabled only if the list is non-empty and the item currently chosen
            // for this game slot is not under maintenance. The length check runs first so an empty
            // array is never indexed.
            int current = ElmeDorApp.getInstance().getCurrentSag(gameSlot);
            this.listener.setActionEnabled(items.length > 0 && !items[current].maintenance);
        }

    }

    /**
     * Re-reads native state after criteria or category changes. The current index is recomputed
     * first because rebuildButtons and the button highlight both depend on it.
     */
    private void _updateCriteria() {
        this.calculateCurrentCategory();
        // When the category count changed, the pager jumps to base position plus index, with the
        // listener detached so no native call echoes back. Otherwise tablet buttons only update
        // their selected state; phones were already relabelled by rebuildButtons.
        if (this.rebuildButtons()) {
            this.viewPager.removeOnPageChangeListener(this);
            this.viewPager.setCurrentItem(this.pagerAdapter.getBasePosition() + this.currentCategory, false);
            this.viewPager.addOnPageChangeListener(this);
        } else if (this.isTablet) {
            for(int i = 0; i < this.categoryRow.getChildCount(); ++i) {
                View button = ((ViewGroup)this.categoryRow.getChildAt(i)).findViewById(R.id.button);
                button.setSelected(i == this.currentCategory);
            }
        }

        if (this.listener != null) {
            this.listener.onCategoryChanged(this.getCustomBrowseView(), (int)this.getCategoryValue());
        }

        if (this.progressivePlusLobbyView != null) {
            this.progressivePlusLobbyView.refresh();
            this.updatePPPInfoView();
        }

        // The money toggle and every built page's criteria are refreshed from native.
        // notifyDataSetChanged then lets the pager pick up the changes.
        this.moneyToggle.setSelectedItem(this.isPlayMoney() ? 1 : 0);
        this.pagerAdapter.refreshPreferences();
        this.pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Reads labels and values from native and returns true only when the category count changed.
     * On phones the three buttons are relabelled on every call.
     */
    private boolean rebuildButtons() {
        this.categoryLabels = this.getCategoryPossibleLabels();
        this.categoryValues = this.getCategoryPossibleValues();
        this.categoryRow = this.contentView.findViewById(R.id.categories);
        if (!this.isTablet) {
            // The length is added before the modulo so a -1 offset stays non-negative. With 5
            // categories and current 0, the buttons show categories 4, 0 and 1. With current still
            // -1 they show 3, 4 and 0.
            this.setupCategoryView(0, (this.categoryLabels.length + this.currentCategory - 1) % this.categoryLabels.length, false);
            this.setupCategoryView(1, (this.categoryLabels.length + this.currentCategory) % this.categoryLabels.length, true);
            this.setupCategoryView(2, (this.categoryLabels.length + this.currentCategory + 1) % this.categoryLabels.length, false);
        }

        if (this.numCategories == this.categoryLabels.length) {
            return false;
        } else {
            this.numCategories = this.categoryLabels.length;
            int i;
            // Tablet buttons are set up only when the count changes. Row children beyond the count
            // are hidden, so the row layout must have at least as many children as there are
            // categories.
            if (this.isTablet) {
                for(i = 0; i < this.numCategories; ++i) {
                    this.setupCategoryView(i, i, false);
                }

                for(i = 0; i < this.categoryRow.getChildCount(); ++i) {
                    this.categoryRow.getChildAt(i).setVisibility(i < this.numCategories ? View.VISIBLE : View.GONE);
                }
            }

            return true;
        }
    }

    /**
     * Scans categoryValues for the native category value. If there is no match the index keeps its
     * old value; if there are duplicates the last match wins.
     */
    private void calculateCurrentCategory() {
        long current = this.getCategoryValue();

        for(int i = 0; i < this.categoryValues.length; ++i) {
            if (this.categoryValues[i] == current) {
                this.currentCategory = i;
            }
        }

    }

    /**
     * position is the child slot in the button row and index is the category index. Labels are
     * upper-cased when the button font is monospace.
     */
    private void setupCategoryView(int position, int index, boolean selected) {
        ViewGroup button = (ViewGroup)this.categoryRow.getChildAt(position);
        Button b = (Button)button.findViewById(R.id.button);
        b.setText((CharSequence)ElmeDorApp.formatHtml(FontFamilyMatcher.isMonospace(b) ? ElmeDorApp.toUpperNormalized(this.categoryLabels[index]) : this.categoryLabels[index]));
        b.setOnClickListener(this);
        b.setSelected(selected);
        ViewGroup flairContainer = (ViewGroup)button.findViewById(R.id.sng_addon);
        long categoryValue = this.categoryValues[index];
        boolean shouldShowFlag = false;
        // The app decides the "New" flag for each category. Morph categories pass their offset
        // into the range, so category 13 asks for flag 2.
        if (categoryValue == 4L) {
            shouldShowFlag = ElmeDorApp.getInstance().showSpinGoNewFlag();
        } else if (categoryValue == 5L) {
            shouldShowFlag = ElmeDorApp.getInstance().showSpinGoMaxNewFlag();
        } else if (categoryValue == 8L) {
            shouldShowFlag = ElmeDorApp.getInstance().showPowerUpNewFlag();
        } else if ((categoryValue >= 11L) && (categoryValue <= 15L)) {
            shouldShowFlag = ElmeDorApp.getInstance().showMorphNewFlag((int)categoryValue - 11);
        } else if (categoryValue == 9L) {
            shouldShowFlag = ElmeDorApp.getInstance().showPppNewFlag();
        }

        flairContainer.setVisibility(shouldShowFlag ? View.VISIBLE : View.GONE);
        // Child 1 of the flair container is the label that receives the translated "New" text.
        TextView newText = (TextView)flairContainer.getChildAt(1);
        ElmeDorApp.getInstance().setTextWithDefaults(newText, ElmeDorApp.getInstance().translate("TXTCLI_New"));
        ViewCompat.setElevation(flairContainer, 10.0F);
        // Gives each button a tag built from its category value, for example "LOBBY_CATEGORY_4".
        b.setTag("LOBBY_CATEGORY_" + categoryValue);
    }

    /**
     * Returned in the order plain, max, power-up, which differs from the order the providers were
     * inserted.
     */
    public SpinAndGoTicketStyle[] getSpinAndGoDescriptors() {
        return new SpinAndGoTicketStyle[]{this.sagTicketDescriptor, this.sagMaxTicketDescriptor, this.powerUpTicketDescriptor};
    }

    /**
     * Picks the view that goes to the listener. Category 9 gets the progressive view, which may be
     * null, and a spin-and-go category gets its provider's root view on tablets or content view on
     * phones. Any other category gets null.
     */
    private View getCustomBrowseView() {
        if (this.categoryValues[this.currentCategory] == 9L) {
            return this.progressivePlusLobbyView;
        } else {
            SpinAndGoViewProvider provider = (SpinAndGoViewProvider)this.spinAndGoViews.get((int)this.categoryValues[this.currentCategory]);
            return provider != null ? (this.isTablet ? provider.getRootView() : provider.getContentView()) : null;
        }
    }

    /**
     * Looks up by the native category value rather than currentCategory. The result is null
     * whenever the current category is not 4, 5 or 8.
     */
    SpinAndGoViewProvider getCurrentSpinGoView() {
        return (SpinAndGoViewProvider)this.spinAndGoViews.get((int)this.getCategoryValue());
    }

    /**
     * Builds or refills the container for a spin-and-go page and returns null when detached. A
     * null parent creates a tagged container; otherwise the given one is emptied and reused by
     * refreshPreferences.
     */
    private View buildSpinGoView(SpinAndGoViewProvider provider, View root, LinearLayout parent) {
        if (this.getContext() == null) {
            return null;
        } else {
            View view;
            if (this.isTablet) {
                view = provider.getInfoView();
            } else {
                view = provider.getContentView();
            }

            if (parent == null) {
                parent = new LinearLayout(this.getContext());
                parent.setOrientation(LinearLayout.VERTICAL);
                parent.setTag("spingocontainer");
            } else {
                parent.removeAllViews();
            }

            // The criteria list sits above the tickets, with a one-pixel full-width separator,
            // only if the style shows a buy-in and criteria 1 of the current category offers more
            // than one value.
            if (provider.getDescriptor().showsBuyIn() && this.getCriteriaPossibleValues(this.categoryValues[this.currentCategory], 1).length > 1) {
                parent.addView(root);
                View separator = new View(this.getContext());
                separator.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
                parent.addView(separator);
            }

            // Phones add a popup title above the ticket content. Tablets instead put a fixed
            // translucent background colour on the info view.
            if (!this.isTablet) {
                parent.addView(provider.getPopupTitleView());
            } else {
                view.setBackgroundColor(-872415233);
            }

            parent.addView(view);
            return parent;
        }
    }

    /**
     * Returns null when detached. On tablets the wrapper holding a description NewsView is built
     * once and then reused. Phones get the progressive view directly.
     */
    private View buildProgressivePlusLobbyView() {
        if (this.getContext() == null) {
            return null;
        } else {
            if (this.isTablet && this.progressivePlusLobbyInfoView == null) {
                this.pppInfoView = (NewsView)this.inflater.inflate(R.layout.lobbyfragment_spinandgo_info, null, false);
                this.updatePPPInfoView();
                this.progressivePlusLobbyInfoView = new LinearLayout(this.getContext());
                this.progressivePlusLobbyInfoView.setOrientation(1);
                this.progressivePlusLobbyInfoView.addView(this.pppInfoView);
                this.progressivePlusLobbyInfoView.setBackgroundColor(-872415233);
            }

            return (View)(this.isTablet ? this.progressivePlusLobbyInfoView : this.progressivePlusLobbyView);
        }
    }

    /**
     * Creates a tagged vertical container and a morph provider for the category, fills the
     * container with the provider's view, and registers the provider in morphViews under that
     * category value. instantiateItem always calls it with a null parent.
     */
    private View buildMorphView(View root, LinearLayout parent, long morphType) {
        MorphViewProvider morphViewProvider = null;
        if (parent == null) {
            parent = new LinearLayout(this.getContext());
            parent.setOrientation(1);
            parent.setTag("spingocontainer");
            morphViewProvider = new MorphViewProvider((ElmeDorActivity)this.getActivity(), morphType - 11L + 11L);
        } else {
            parent.removeAllViews();
        }

        View morphContentView = morphViewProvider.getView();
        parent.addView(morphContentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.morphViews.put(morphType, morphViewProvider);
        return parent;
    }

    /**
     * Copies the progressive description into the tablet info view. It does nothing on phones or
     * before buildProgressivePlusLobbyView has run.
     */
    private void updatePPPInfoView() {
        if (this.isTablet && this.pppInfoView != null) {
            this.pppInfoView.setContent(this.progressivePlusLobbyView.getPppDescription());
        }

    }

    /**
     * Reads criteria 1, the game type, of category 4 regardless of which category is current.
     */
    public int getGameType() {
        return (int)this.getCriteriaValue(4L, 1);
    }

    /**
     * Needs the current native category to be 4, 5 or 8, because getCurrentSpinGoView is null
     * otherwise.
     */
    public int getCurrentSagType() {
        return this.getCurrentSpinGoView().getGameSlot();
    }

    /**
     * For category 4 only, moves the provider's tier to match the game-type criterion. Logos are
     * then refreshed with no key set.
     */
    private void updateSpinGo() {
        LobbyActivity activity = (LobbyActivity)this.getActivity();
        if (this.categoryValues[this.currentCategory] == 4L) {
            this.getCurrentSpinGoView().setSelectedTier(this.getGameType());
        }

        activity.updateLogos(null);
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * position can be a virtual pager index up to 65535, so it is reduced modulo the category
     * count. With 6 categories, 32771 becomes 5. Only then is the category value looked up.
     */
    public void onPageSelected(int position) {
        LobbyActivity activity = (LobbyActivity)this.getActivity();
        long viewType = this.categoryValues[position % this.categoryValues.length];
        boolean morph = (viewType >= 11L) && (viewType <= 15L);
        boolean home = viewType == 10L;
        // Tells the activity whether the page is a spin-and-go category, a morph category or home
        // games.
        activity.setLobbyState(this.spinAndGoViews.get((int)viewType) != null, morph, home);
        Iterator iterator = this.morphViews.values().iterator();

        // The morph provider for the selected category gets browse mode off. Every other one gets
        // browse mode on and its popup hidden.
        while(iterator.hasNext()) {
            MorphViewProvider p = (MorphViewProvider)iterator.next();
            if (this.morphViews.get(viewType) == p) {
                p.setBrowseActive(false);
            } else {
                p.setBrowseActive(true);
                p.hidePopup();
            }
        }

        // The native category is set after the UI state. sendScreenToGA follows so the report sees
        // the new category.
        this.setCategoryValue(this.cppFacade, viewType);
        this.sendScreenToGA();
    }

    public boolean onPreferenceClick(Preference preference) {
        if (preference instanceof CriteriaListPreference) {
            // The preference order is the criteria index, so native learns which list is opening.
            // The click is always reported as handled.
            boolean willOpen = this.onCriteriaListOpen(preference.getOrder());
            if (willOpen) {
            }
        }

        return true;
    }

    /**
     * Maps each preference back to its criteria index through getOrder(). Every branch ends by
     * notifying the listener with the current browse view and category.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        int position;
        if (preference instanceof CriteriaListPreference) {
            // List entry values are the Long.toString strings built in buildListPreference, so
            // they parse back to the criteria value.
            long goodValue = Long.parseLong((String)newValue);
            boolean needsReload = this.onCriteriaSelected(preference.getOrder(), (int)goodValue);
            CriteriaListPreference listPreference = (CriteriaListPreference)preference;
            // When native needs no reload, the summary is set to the label of the chosen entry and
            // the value is pushed to the facade. The tier is synced after that.
            if (!needsReload) {
                listPreference.setPendingValue(false, "");

                for(position = 0; position < listPreference.getEntryValues().length; ++position) {
                    if (listPreference.getEntryValues()[position].equals(newValue)) {
                        listPreference.setSummary((CharSequence)ElmeDorApp.formatHtml(listPreference.getEntries()[position].toString()));
                        break;
                    }
                }

                this.setCriteriaValue(this.cppFacade, preference.getOrder(), goodValue);
                this.updateSpinGo();
            } else {
                // When native needs a reload, the native value still in force is stored as
                // pending. This method returns true, so the list first stores the new value, and
                // then CriteriaListPreference.onDialogClosed overwrites it with the pending one.
                listPreference.setPendingValue(true, Long.toString(this.getCriteriaValue(this.categoryValues[this.currentCategory], preference.getOrder())));
            }
        } else if (preference instanceof CheckBoxPreference) {
            // Checkbox values go to native as 1 or 0.
            this.setCriteriaValue(this.cppFacade, preference.getOrder(), (Boolean)newValue ? 1L : 0L);
        } else if (preference instanceof EditTextPreference) {
            // Text criteria go to native with surrounding whitespace trimmed.
            this.setCriteriaText(preference.getOrder(), newValue.toString().trim());
        }

        if (this.listener != null) {
            this.listener.onCategoryChanged(this.getCustomBrowseView(), (int)this.getCategoryValue());
        }

        return true;
    }

    /**
     * Builds a checkbox for criteria index. The order holds the index so onPreferenceChange can
     * route the change, and any non-zero native value shows as checked.
     */
    private void buildBoolPreference(PreferenceScreen screen, long categoryValue, int index) {
        CheckBoxPreference preference = new CheckBoxPreference(this.getActivity());
        preference.setLayoutResource(R.layout.preference_boolean);
        preference.setOrder(index);
        preference.setTitle(ElmeDorApp.formatHtml(this.getCriteriaTitle(categoryValue, index)));
        preference.setChecked(this.getCriteriaValue(categoryValue, index) != 0L);
        preference.setOnPreferenceChangeListener(this);
        preference.setWidgetLayoutResource(R.layout.custom_checkbox);
        screen.addPreference(preference);
    }

    /**
     * The overrides record the open dialog in preferenceDialog and clear it on close. That lets
     * onTouch block swiping and onPause dismiss the dialog.
     */
    private void buildEditPreference(PreferenceScreen screen, long categoryValue, int index) {
        EditTextPreference textPreference = new EditTextPreference(this.getActivity()) {
            protected void onDialogClosed(boolean positiveResult) {
                super.onDialogClosed(positiveResult);
                LobbyFragment.this.preferenceDialog = null;
            }

            protected void showDialog(Bundle state) {
                super.showDialog(state);
                LobbyFragment.this.preferenceDialog = this.getDialog();
            }
        };
        // Single-line input. The dialog has no title and no cancel button.
        textPreference.getEditText().setSingleLine(true);
        textPreference.setLayoutResource(R.layout.preference_dialog);
        textPreference.setOrder(index);
        textPreference.setTitle(ElmeDorApp.formatHtml(this.getCriteriaTitle(categoryValue, index)));
        String value = this.getCriteriaText(categoryValue, index);
        textPreference.setText(value);
        textPreference.setSummary(ElmeDorApp.formatHtml(value));
        textPreference.setDialogTitle((CharSequence)null);
        textPreference.setNegativeButtonText((CharSequence)null);
        textPreference.setOnPreferenceChangeListener(this);
        screen.addPreference(textPreference);
    }

    /**
     * Builds a list of the native labels, with entry values from the native longs written as
     * strings. The current native value is selected, and its label becomes the summary.
     */
    private void buildListPreference(PreferenceScreen screen, long categoryValue, int index) {
        LobbyFragment.CriteriaListPreference listPreference = new LobbyFragment.CriteriaListPreference(this.getActivity());
        listPreference.setLayoutResource(R.layout.preference_dialog);
        listPreference.setOrder(index);
        listPreference.setTitle(ElmeDorApp.formatHtml(this.getCriteriaTitle(categoryValue, index)));
        listPreference.setEntries(this.getCriteriaPossibleLabels(categoryValue, index));
        listPreference.setDialogTitle((CharSequence)null);
        listPreference.setNegativeButtonText((CharSequence)null);
        long[] possibleValues = this.getCriteriaPossibleValues(categoryValue, index);
        String[] possibleValueStrings = new String[possibleValues.length];

        int i;
        for(i = 0; i < possibleValues.length; ++i) {
            possibleValueStrings[i] = Long.toString(possibleValues[i]);
        }

        listPreference.setEntryValues(possibleValueStrings);
        listPreference.setValue(Long.toString(this.getCriteriaValue(categoryValue, index)));

        for(i = 0; i < listPreference.getEntryValues().length; ++i) {
            if (listPreference.getValue().equals(listPreference.getEntryValues()[i])) {
                listPreference.setSummary(ElmeDorApp.formatHtml(listPreference.getEntries()[i].toString()).toString());
                break;
            }
        }

        listPreference.setOnPreferenceChangeListener(this);
        listPreference.setOnPreferenceClickListener(this);
        // When native says the list should not open, the click is still reported but showDialog
        // shows nothing.
        listPreference.selectable = this.shouldShowCriteriaSelection(categoryValue, index);
        screen.addPreference(listPreference);
    }

    /**
     * Resume order matters here. The native facade and morph providers resume, the index is
     * recomputed, and the pager jumps to base plus index before the page listener is added, so
     * that jump triggers no onPageSelected. Swiping is unblocked last.
     */
    public void onResume() {
        super.onResume();
        this.resumeCPPFacade(this.cppFacade);
        Iterator iterator = this.morphViews.values().iterator();

        while(iterator.hasNext()) {
            MorphViewProvider provider = (MorphViewProvider)iterator.next();
            provider.onResume();
        }

        this.calculateCurrentCategory();
        this.viewPager.setCurrentItem(this.pagerAdapter.getBasePosition() + this.currentCategory, false);
        this.viewPager.addOnPageChangeListener(this);
        this.viewPager.setOnTouchListener(this);
        this.updateSpinGo();
        // refreshSpinGo re-sends the category value to native for spin-and-go categories.
        this.refreshSpinGo();
        NavigationManager.showSelectPokerGameScreen(true);
    }

    /**
     * Consumes touches on the pager while a preference dialog is open, so it cannot swipe under
     * the dialog.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return this.preferenceDialog != null;
    }

    /**
     * Stops the morph provider of the current category, if there is one.
     */
    public void refreshMorph() {
        MorphViewProvider provider = (MorphViewProvider)this.morphViews.get(this.categoryValues[this.currentCategory]);
        if (provider != null) {
            provider.onStop();
        }

    }

    /**
     * Re-sends the current category to native, but only for categories 4, 5 and 8.
     */
    public void refreshSpinGo() {
        long current = this.categoryValues[this.currentCategory];
        if (current == 4L || current == 5L || current == 8L) {
            this.setCategoryValue(this.cppFacade, current);
        }

    }

    /**
     * Forwards the same text to every morph provider that exists.
     */
    public void setTime(String tickterText) {
        Iterator iterator = this.morphViews.values().iterator();

        while(iterator.hasNext()) {
            MorphViewProvider provider = (MorphViewProvider)iterator.next();
            provider.setTimeText(tickterText);
        }

    }

    /**
     * Keeps one cached PageHolder per category. In swipe mode it exposes 65536 virtual positions,
     * and each one maps to page position % count, so one view serves many positions.
     */
    class CategoryPagerAdapter extends PagerAdapter {
        CategoryPagerAdapter.PageHolder[] pages;
        private final boolean swipe;

        public CategoryPagerAdapter(boolean swipe) {
            // Sized from categoryValues at construction, so rebuildButtons must have filled that
            // array first.
            this.pages = new CategoryPagerAdapter.PageHolder[LobbyFragment.this.categoryValues.length];
            this.swipe = swipe;
        }

        // With swiping the pager starts in the middle of its virtual range so it can wrap around both ways.
        public int getBasePosition() {
            // Integer division then multiplication rounds 32768 down to a multiple of the page
            // count. With 6 pages the base is 32766, so base + index lands exactly on page index.
            return this.swipe ? 32768 / this.pages.length * this.pages.length : 0;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            // In swipe mode the view stays attached because it is shared among virtual positions.
            // instantiateItem moves it instead.
            if (!this.swipe) {
                container.removeView(this.pages[position].view);
            }

        }

        public int getCount() {
            return this.swipe ? 65536 : this.pages.length;
        }

        /**
         * The first time a category is needed, its page is built. The criteria list is inflated
         * and bound to a non-persistent preference screen, and then wrapped in a morph,
         * progressive or spin-and-go view, or used alone.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            int index = position % this.pages.length;
            if (this.pages[index] == null) {
                int category = (int)LobbyFragment.this.categoryValues[index];
                View root = LobbyFragment.this.inflater.inflate(R.layout.lobbyfragment_criterialist, container, false);
                PreferenceScreen screen = LobbyFragment.this.createPreferenceScreen();
                screen.bind((ListView)root);
                screen.setPersistent(false);
                final SpinAndGoViewProvider provider = (SpinAndGoViewProvider)LobbyFragment.this.spinAndGoViews.get(category);
                if (category < 11 || category > 15) {
                    if (category == 9) {
                        this.pages[index] = new CategoryPagerAdapter.PageHolder(LobbyFragment.this.buildProgressivePlusLobbyView(), screen, root, (long)category);
                    } else if (provider != null) {
                        this.pages[index] = new CategoryPagerAdapter.PageHolder(LobbyFragment.this.buildSpinGoView(provider, root, null), screen, root, (long)category);
                    } else {
                        this.pages[index] = new CategoryPagerAdapter.PageHolder(root, screen, root, (long)category);
                    }
                } else {
                    this.pages[index] = new CategoryPagerAdapter.PageHolder(LobbyFragment.this.buildMorphView(root, null, (long)category), screen, root, (long)category);
                    MorphViewProvider morphProvider = (MorphViewProvider)LobbyFragment.this.morphViews.get((long)category);
                    // A morph page built for the current category starts with browse mode off and
                    // is stopped. The others start with browse mode on.
                    if ((long)category == LobbyFragment.this.categoryValues[LobbyFragment.this.currentCategory]) {
                        morphProvider.setBrowseActive(false);
                        morphProvider.onStop();
                    } else {
                        morphProvider.setBrowseActive(true);
                    }
                }

                // The criteria of every built page are refilled, including the one just created.
                this.refreshPreferences();
            }

            // A holder that has already been placed has a stored position above 0 and is detached
            // before being re-added. Going back to an equal or earlier position inserts it first,
            // and a later position appends it.
            if (this.swipe && this.pages[index].position > 0) {
                container.removeView(this.pages[index].view);
            }

            if (this.swipe) {
                if (position <= this.pages[index].position) {
                    container.addView(this.pages[index].view, 0);
                } else {
                    container.addView(this.pages[index].view);
                }
            } else {
                container.addView(this.pages[index].view);
            }

            // Posted so the logo update runs after the pager has laid out the new page.
            LobbyFragment.this.viewPager.post(new Runnable() {
                public void run() {
                    LobbyActivity activity = (LobbyActivity)LobbyFragment.this.getActivity();
                    if (activity != null) {
                        Iterator iterator = LobbyFragment.this.spinAndGoViews.keySet().iterator();

                        while(iterator.hasNext()) {
                            Integer k = (Integer)iterator.next();
                            activity.updateLogos(((SpinAndGoViewProvider)LobbyFragment.this.spinAndGoViews.get(k)).getShownKeys());
                        }
                    }

                }
            });
            // Stores the virtual position for the next placement comparison.
            this.pages[index].position = position;
            return this.pages[index];
        }

        /**
         * Pages are identified by the holder's displayed view, not by the criteria list root.
         */
        public boolean isViewFromObject(View view, Object object) {
            return ((CategoryPagerAdapter.PageHolder)object).view == view;
        }

        /**
         * Rebuilds the preference screen of every page built so far from native criteria. Index 0
         * is skipped and unknown type codes add nothing.
         */
        public void refreshPreferences() {
            for(final CategoryPagerAdapter.PageHolder page : this.pages) {
                if (page != null) {
                    int count = LobbyFragment.this.getCriteriaCount(page.categoryValue);
                    page.screen.removeAll();

                    for(int i = 1; i < count; ++i) {
                        switch(LobbyFragment.this.getCriteriaType(page.categoryValue, i)) {
                            case 1:
                                LobbyFragment.this.buildBoolPreference(page.screen, page.categoryValue, i);
                                break;
                            case 2:
                                LobbyFragment.this.buildListPreference(page.screen, page.categoryValue, i);
                                break;
                            case 3:
                                LobbyFragment.this.buildEditPreference(page.screen, page.categoryValue, i);
                        }
                    }

                    // For the current page in a spin-and-go category, the ticket container is
                    // rebuilt after this pass. The provider's selection is clamped and its list
                    // refreshed, and the tagged container found in the page view is refilled in
                    // place.
                    if (page.categoryValue == LobbyFragment.this.categoryValues[LobbyFragment.this.currentCategory] && (LobbyFragment.this.categoryValues[LobbyFragment.this.currentCategory] == 4L || LobbyFragment.this.categoryValues[LobbyFragment.this.currentCategory] == 5L || LobbyFragment.this.categoryValues[LobbyFragment.this.currentCategory] == 8L)) {
                        final SpinAndGoViewProvider provider = (SpinAndGoViewProvider)LobbyFragment.this.spinAndGoViews.get((int)LobbyFragment.this.categoryValues[LobbyFragment.this.currentCategory]);
                        if (provider != null && LobbyFragment.this.getContext() != null) {
                            LobbyFragment.this.contentView.post(new Runnable() {
                                public void run() {
                                    LinearLayout container = (LinearLayout)page.view.findViewWithTag("spingocontainer");
                                    provider.clampSelection();
                                    provider.refreshList();
                                    LobbyFragment.this.buildSpinGoView(provider, page.root, container);
                                }
                            });
                        }
                    }
                }
            }

        }

        /**
         * view is what the pager shows, root is the criteria list and position is the last virtual
         * position used.
         */
        public class PageHolder {
            View view;
            PreferenceScreen screen;
            View root;
            int position;
            long categoryValue;

            public PageHolder(View v, PreferenceScreen screen, View root, long categoryValue) {
                this.view = v;
                this.screen = screen;
                this.root = root;
                this.categoryValue = categoryValue;
            }
        }
    }

    /**
     * A list preference that can refuse to open its dialog, and that can restore a value native
     * rejected after the dialog closes.
     */
    class CriteriaListPreference extends ListPreference {
        public boolean selectable = true;
        private String pendingValue = "";

        public CriteriaListPreference(Context context) {
            super(context);
        }

        /**
         * Stores the value only when pending is true. Otherwise it clears the pending value so the
         * next close keeps the user's choice.
         */
        public void setPendingValue(boolean pending, String value) {
            if (pending) {
                this.pendingValue = value;
            } else {
                this.pendingValue = "";
            }

        }

        /**
         * super runs first, and through onPreferenceChange it may store the user's choice. A
         * pending value set during that call then replaces it.
         */
        protected void onDialogClosed(boolean positiveResult) {
            super.onDialogClosed(positiveResult);
            LobbyFragment.this.preferenceDialog = null;
            if (this.pendingValue.length() > 0) {
                this.setValue(this.pendingValue);
            }

        }

        protected void showDialog(Bundle state) {
            if (this.selectable) {
                super.showDialog(state);
                LobbyFragment.this.preferenceDialog = this.getDialog();
            }

        }
    }

    /**
     * onCategoryChanged receives the browse view from getCustomBrowseView, which may be null, and
     * the native category value cast to int.
     */
    public interface LobbyListener {
        void setActionEnabled(boolean enabled);

        void onCategoryChanged(View browseView, int category);
    }
}
