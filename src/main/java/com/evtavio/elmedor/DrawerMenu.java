/*
 * Builds and runs a navigation drawer whose rows are inflated from DrawerItem descriptions and
 * placed in one of two areas: the always-visible main container, or an expand container that a
 * More/Less row shows or hides, with the expanded state saved in preferences. onReloadItems
 * empties both containers and calls buildItems, which picks rows from the app's feature and login
 * flags and from the home action. It then applies expand visibility and calls refresh, which sets
 * badges and visibility from live state. A click reads the row's DrawerItem tag and reports
 * analytics; for every action but the expand toggle it stores the action as pendingAction and
 * closes the drawer, and the listener receives it only when dispatchPendingAction runs. The
 * separator, the expand views and the kept row views are shared by building, refreshing and
 * clicking, so buildItems must run before any of them is read.
 */
package com.evtavio.elmedor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.evtavio.elmedor.casino.CasinoLibManager;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.utils.AnalyticsHelperAndroid;

/**
 * Every row inflated here gets this object as its click listener, so one onClick handles the whole
 * drawer.
 */
public class DrawerMenu implements View.OnClickListener {
    /**
     * Each row carries one of these values in its DrawerItem tag; ACTION_NONE marks rows with no
     * target and is also the idle value of pendingAction.
     */
    public enum DrawerAction {
        ACTION_NONE,
        ACTION_POKER_HOME,
        ACTION_MY_STARS,
        ACTION_ACCOUNT,
        ACTION_POKER_LOBBY,
        ACTION_CASHIER,
        ACTION_DEPOSIT,
        ACTION_ICE,
        ACTION_VIPSTORE,
        ACTION_SEARCH,
        ACTION_SETTINGS,
        ACTION_LOG_IN_OUT,
        ACTION_EXPAND,
        ACTION_CASINO_HOME,
        ACTION_SPORTS_HOME,
        ACTION_ICE_LEADERBOARDS,
        ACTION_LEAVE,
        ACTION_INSTANT_BONUSES,
        ACTION_FREEMIUM,
        ACTION_DFS,
        ACTION_TABLES,
        ACTION_RESPONSIBLE_GAMING,
        ACTION_THEDEAL,
        ACTION_VEGAS,
        ACTION_OPEN_BETS,
        ACTION_BETTING_HISTORY,
        ACTION_WITHDRAW,
        ACTION_PREDICTORGAME,
        ACTION_MILESTONES,
        ACTION_SPECIAL_OFFERS,
        ACTION_TOURNAMENT_TICKETS,
        ACTION_TOURNAMENT_LOBBY,
        ACTION_TOURNAMENT_SITOUT,
        ACTION_HANDHISTORY,
        ACTION_QUICKCHAT,
        ACTION_SOCIAL_CASINO,
        ACTION_HOME_GAMES
    }

    /**
     * Describes one row before inflation; inflateItem stores the instance as the view's tag, and
     * onClick and updateItemSelection read it back from there.
     */
    public static final class DrawerItem {
        /**
         * Badge text, set only through setBadgeText; inflateItem reads it once, and null hides the
         * badge.
         */
        public String expandLabel;
        public DrawerAction action;
        /**
         * Zero means inflateItem leaves the layout's own icon untouched.
         */
        public int iconRes;
        public String label;
        public int layoutRes;

        public DrawerItem(String label, int layoutRes, int iconRes, DrawerAction action) {
            String str2;
            // Keys beginning with "TXT" are translated once, at construction; any other label is
            // shown as given. The label must be non-null.
            if (label.startsWith("TXT")) {
                str2 = ElmeDorApp.getInstance().translate(label);
            } else {
                str2 = label;
            }
            this.label = str2;
            this.layoutRes = layoutRes;
            this.iconRes = iconRes;
            this.action = action;
        }

        public void setBadgeText(String label) {
            this.expandLabel = label;
        }
    }

    /**
     * Receives actions from dispatchPendingAction, never directly from a click.
     */
    public interface ActionListener {
        void onDrawerAction(DrawerAction drawerAction);
    }

    ImageView expandIcon;
    TextView expandText;
    View iceItem;
    LayoutInflater inflater;
    ActionListener listener;
    /**
     * This is the text view of the iceItem row itself, so refresh replaces that row's label with
     * getIceTitle.
     */
    TextView iceTitleText;
    View iceLeaderboardsItem;
    View predictorItem;
    View myStarsItem;
    /**
     * Closed on every click except the expand toggle.
     */
    DrawerLayout drawerLayout;
    protected LinearLayout mainContainer;
    /**
     * Inflated once in the constructor and reused by every rebuild; after addExpandItem it is
     * itself a child of mainContainer.
     */
    protected ViewGroup expandContainer;
    /**
     * Set only by addExpandItem; while it is false, applyExpandVisibility does nothing.
     */
    boolean expandable;
    /**
     * Restored from PrefManager at construction and written back on each toggle.
     */
    protected boolean expanded;
    /**
     * Holds the last clicked action until dispatchPendingAction delivers it and resets it to
     * ACTION_NONE.
     */
    DrawerAction pendingAction;
    /**
     * Separator of the last row recorded as the end of the main area, hidden and shown together
     * with expandContainer. Rows added to the expand area replace it only when forceSeparator is
     * set.
     */
    protected View separator;
    View settingsItem;
    View specialOffersItem;
    View cashierItem;
    View casinoItem;
    View homeGamesItem;
    View logoutItem;
    /**
     * Built only when the home action is not ACTION_POKER_HOME; refresh shows it only while tables
     * are open.
     */
    View tablesItem;

    public DrawerMenu(Context context, LinearLayout mainContainer, ActionListener listener, DrawerLayout drawerLayout) {
        this.mainContainer = mainContainer;
        this.drawerLayout = drawerLayout;
        this.listener = listener;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.inflater = layoutInflater;
        // Inflated without a parent so it can be inserted into mainContainer by addExpandItem on
        // each rebuild.
        this.expandContainer = (ViewGroup) layoutInflater.inflate(R.layout.drawer_layout_expanded, null);
        // Read before building because addExpandItem chooses its More or Less label and icon from
        // this flag.
        this.expanded = PrefManager.getInstance().isDrawerExpanded();
        this.pendingAction = DrawerAction.ACTION_NONE;
        // Must come last, since buildItems needs the inflater, the expand container and the
        // expanded flag set above.
        onReloadItems();
    }

    /**
     * A row counts as selected when its tag's action equals the requested one; a view with no tag
     * compares as ACTION_NONE.
     */
    private void updateItemSelection(DrawerAction drawerAction, ViewGroup viewGroup) {
        DrawerItem drawerItem = (DrawerItem) viewGroup.getTag();
        int i = 0;
        DrawerAction itemAction = drawerItem != null ? drawerItem.action : DrawerAction.ACTION_NONE;
        boolean z = drawerAction == itemAction;
        View unselectedLayer = viewGroup.findViewById(R.id.unselected_layer);
        if (unselectedLayer != null) {
            // Visibility 4 is INVISIBLE and 0 is VISIBLE: a selected row hides its unselected
            // layer and shows its stripe, and an unselected row does the reverse. INVISIBLE keeps
            // the space, so the row does not change size.
            unselectedLayer.setVisibility(z ? 4 : 0);
        }
        View selectedStripe = viewGroup.findViewById(R.id.selected_stripe);
        if (selectedStripe != null) {
            if (!z) {
                i = 4;
            }
            selectedStripe.setVisibility(i);
        }
    }

    /**
     * 8 is GONE, so a collapsed section takes no space. When expandable is true, separator must
     * already be set, because it is changed without a null check.
     */
    private void applyExpandVisibility() {
        if (this.expandable) {
            int i = this.expanded ? 0 : 8;
            this.expandContainer.setVisibility(i);
            this.separator.setVisibility(i);
        }
    }

    /**
     * Layouts without a drawer_badge_text view are skipped. A null label hides the badge with
     * GONE; any other label is shown and handed to translateView.
     */
    private void setBadge(View view, String label) {
        TextView textView = (TextView) view.findViewById(R.id.drawer_badge_text);
        if (textView != null) {
            if (label == null) {
                textView.setVisibility(8);
                return;
            }
            textView.setVisibility(0);
            textView.setText(label);
            ElmeDorApp.getInstance().translateView(textView);
        }
    }

    /**
     * Added for real money, or for play money when only tickets are loaded. The badge shows the
     * ticket count, capped at 99 with a "+" prefix.
     */
    private void addTicketsItem() {
        if (!ElmeDorApp.getInstance().isPlayMoney() || ElmeDorApp.getInstance().isLoadPlayMoneyTicketOnly()) {
            String str = null;
            int numTournTickets = ElmeDorApp.getInstance().getNumTournTickets();
            // Worked values: 5 tickets gives "5", 150 gives "+99", and 0 leaves str null, so the
            // badge is hidden.
            if (numTournTickets > 0) {
                boolean z = numTournTickets > 99;
                if (z) {
                    numTournTickets = 99;
                }
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(z ? "+" : "");
                stringBuilder.append(String.valueOf(numTournTickets));
                str = stringBuilder.toString();
            }
            addItemWithBadge("TXTCLI_Tickets", R.layout.drawer_item, R.drawable.drawericon_tickets, DrawerAction.ACTION_TOURNAMENT_TICKETS, false, false, str);
        }
    }

    public View getCashierItem() {
        return this.cashierItem;
    }

    protected int getHomeIconRes() {
        // Vertical type 1 gets the sports icon, matching getHomeAction, which returns
        // ACTION_SPORTS_HOME for that type.
        return ElmeDorApp.getVerticalType() != 1 ? R.drawable.drawericon_home : R.drawable.drawericon_sports;
    }

    public View getIceItem() {
        return this.iceItem;
    }

    protected View createLobbyItem(boolean casinoHome) {
        return inflateItem(new DrawerItem(getLobbyLabel(casinoHome), R.layout.drawer_item, R.drawable.drawericon_lobby, DrawerAction.ACTION_POKER_LOBBY));
    }

    /**
     * With false, the label is the all-poker-games key. With true, it is "TXTCLI_Poker" when
     * casino, sports or social casino is offered, and "TXTCLI_Lobby" when poker is the only
     * vertical.
     */
    protected String getLobbyLabel(boolean casinoHome) {
        String key = "TXTMOB_All_Poker_Games";
        if (!casinoHome) {
            return key;
        }
        return (ElmeDorApp.getInstance().isCasinoVisible() || ElmeDorApp.getInstance().isSportsAvailable() || ElmeDorApp.getInstance().isSocialCasinoAvailable()) ? "TXTCLI_Poker" : "TXTCLI_Lobby";
    }

    protected View createTablesItem() {
        return inflateItem(new DrawerItem("TXTCLI_Tables", R.layout.drawer_item, R.drawable.action_table_normal_white, DrawerAction.ACTION_TABLES));
    }

    /**
     * Turns a DrawerItem into a detached row; the caller chooses the container. The tag has to be
     * set here, because clicks and selection find the row's action only through it.
     */
    public View inflateItem(DrawerItem viewInfo) {
        View inflate = this.inflater.inflate(viewInfo.layoutRes, null);
        inflate.setTag(viewInfo);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.icon);
        if (imageView != null && viewInfo.iconRes != 0) {
            imageView.setImageResource(viewInfo.iconRes);
        }
        TextView textView = (TextView) inflate.findViewById(R.id.text);
        if (textView != null) {
            textView.setText(viewInfo.label);
            textView.setTypeface(ElmeDorApp.getInstance().monospaceTypeface);
        }
        // Rows built without setBadgeText have a null expandLabel, so their badge starts hidden.
        setBadge(inflate, viewInfo.expandLabel);
        inflate.setOnClickListener(this);
        return inflate;
    }

    /**
     * True when any of four kept rows exists and its nudge condition holds: My Stars rewards with
     * a count or opt-in nudge, the ICE feature, the predictor, or settings. These are the same
     * conditions under which refresh puts a badge on those rows; the casino row is not considered.
     */
    public boolean hasNudge() {
        return (this.myStarsItem != null && ElmeDorApp.getInstance().isStarsRewardAvailable() && (ElmeDorApp.getInstance().getMyStarsCount() > 0 || ElmeDorApp.getInstance().shouldShowOptInNudge())) || (this.iceItem != null && ElmeDorApp.getInstance().showIceFeature() && ElmeDorApp.getInstance().iceNudgeCount() > 0) || ((this.predictorItem != null && ElmeDorApp.getInstance().isPredictorGameEnabled() && ElmeDorApp.getInstance().predictorNudgeCount() > 0) || (this.settingsItem != null && ElmeDorApp.getInstance().showNudgeOnSettings()));
    }

    protected void buildItems() {
        boolean z;
        int i;
        // z below is true only for poker home and decides the lobby, Vegas, search and tables
        // placement.
        DrawerAction homeAction = getHomeAction();
        if (homeAction == DrawerAction.ACTION_POKER_HOME) {
            z = true;
        } else {
            z = false;
        }
        // The home row is skipped when its vertical is not offered; see isActionVisible.
        if (isActionVisible(homeAction)) {
            this.mainContainer.addView(inflateItem(new DrawerItem("TXTCLI_Home", R.layout.drawer_item, getHomeIconRes(), homeAction)));
        }
        if (z && !ElmeDorApp.getInstance().isPokerMaintenanceEnabled()) {
            addLobbyItem();
        }
        addMyStarsItem();
        addPredictorItem();
        // For each home action, Vegas is added at most once. Casino home adds it here, poker home
        // adds it in the z branch below, and sports home adds it in the last check. Example for
        // poker home: Home, lobby, My Stars, predictor, casino, social casino, sports, then Vegas.
        if (homeAction == DrawerAction.ACTION_CASINO_HOME) {
            addVegasItem();
            addPokerHomeItem();
        } else {
            addCasinoItem(false);
        }
        addSocialCasinoItem();
        // A sports row would duplicate the home row when sports is home.
        if (homeAction != DrawerAction.ACTION_SPORTS_HOME) {
            addSportsItem();
        }
        if (z) {
            addVegasItem();
        } else if (homeAction != DrawerAction.ACTION_CASINO_HOME) {
            addPokerHomeItem();
        }
        if (homeAction != DrawerAction.ACTION_CASINO_HOME && !z) {
            addVegasItem();
        }
        // The betting rows exist only in the sports vertical with sports available; the option
        // flag gates open bets and history, and the cashier flags gate withdraw.
        if (ElmeDorApp.isSportsVertical()) {
            if (ElmeDorApp.getInstance().isSportsAvailable()) {
                if (ElmeDorApp.getInstance().isSportsOptionEnabled()) {
                    View inflateItem = inflateItem(new DrawerItem("TXTMOB_Open_Bets", R.layout.drawer_item, R.drawable.drawericon_open_bets, DrawerAction.ACTION_OPEN_BETS));
                    this.mainContainer.addView(inflateItem);
                    // The separator is recorded even when the row is hidden below, so a logged-out
                    // user's last visible separator may not be this one.
                    this.separator = inflateItem.findViewById(R.id.separator);
                    if (ElmeDorApp.getInstance().isLoggedIn()) {
                        i = 0;
                    } else {
                        i = 8;
                    }
                    // Logged-out users keep the row but with GONE; it is added so that a later
                    // reload can reveal it.
                    inflateItem.setVisibility(i);
                    inflateItem = inflateItem(new DrawerItem("TXTCLI_Betting_History", R.layout.drawer_item, R.drawable.drawericon_betting_history, DrawerAction.ACTION_BETTING_HISTORY));
                    this.mainContainer.addView(inflateItem);
                    this.separator = inflateItem.findViewById(R.id.separator);
                    if (ElmeDorApp.getInstance().isLoggedIn()) {
                        i = 0;
                    } else {
                        i = 8;
                    }
                    inflateItem.setVisibility(i);
                }
                if (ElmeDorApp.getInstance().isCashierEnabled() || ElmeDorApp.getInstance().showWebCashier2()) {
                    View withdrawItem = inflateItem(new DrawerItem("TXTCLI_Withdraw__cash_out", R.layout.drawer_item, R.drawable.drawericon_withdraw, DrawerAction.ACTION_WITHDRAW));
                    this.mainContainer.addView(withdrawItem);
                    this.separator = withdrawItem.findViewById(R.id.separator);
                }
            }
        }
        if (ElmeDorApp.getInstance().isDfsAvailable()) {
            View inflateItem3 = inflateItem(new DrawerItem("TXTCLI_Fantasy_Sports", R.layout.drawer_item, R.drawable.drawericon_dfs, DrawerAction.ACTION_DFS));
            this.mainContainer.addView(inflateItem3);
            this.separator = inflateItem3.findViewById(R.id.separator);
        }
        if (ElmeDorApp.getInstance().isTheDealAvailable() && !ElmeDorApp.getInstance().isPokerMaintenanceEnabled()) {
            View inflateItem4 = inflateItem(new DrawerItem("TXTCLI_The_Deal", R.layout.drawer_item, R.drawable.drawericon_thedeal, DrawerAction.ACTION_THEDEAL));
            this.mainContainer.addView(inflateItem4);
            this.separator = inflateItem4.findViewById(R.id.separator);
        }
        // May return null (play money without freemium), in which case there is no cashier row and
        // getCashierItem returns null.
        this.cashierItem = createCashierItem(homeAction);
        if (this.cashierItem != null) {
            this.mainContainer.addView(this.cashierItem);
            this.separator = this.cashierItem.findViewById(R.id.separator);
        }
        // Tickets go to the main area, so when added they also become the recorded separator.
        addTicketsItem();
        if (ElmeDorApp.getInstance().isIceEnabled() && !ElmeDorApp.getInstance().isPokerMaintenanceEnabled()) {
            addIceItems(true);
        }
        addHomeGamesItem();
        // Everything added to expandContainer after this point still appears inside the expandable
        // section, because the container is already attached.
        addExpandItem();
        // Goes to the main area after the toggle row and does not update the separator.
        addPartnerItem();
        // Expand-area rows from here on leave the separator at the last main-area row added before
        // the toggle.
        addSpecialOffersItem(true);
        if (z && !ElmeDorApp.getInstance().isPokerMaintenanceEnabled()) {
            this.expandContainer.addView(inflateItem(new DrawerItem("TXTCLI_Search", R.layout.drawer_item, R.drawable.drawericon_search, DrawerAction.ACTION_SEARCH)));
        }
        addAccountItem(true);
        // Outside poker home, the lobby (labelled with the all-poker-games key, since z is false)
        // and the tables row live in the expandable section; refresh controls tables visibility.
        if (!z) {
            if (ElmeDorApp.getInstance().isLoggedIn() && !ElmeDorApp.getInstance().isPokerMaintenanceEnabled()) {
                this.expandContainer.addView(createLobbyItem(z));
            }
            this.tablesItem = createTablesItem();
            this.expandContainer.addView(this.tablesItem);
        }
        addSettingsItem(true);
        // The logout row's label is set later by updateLogoutLabel, so the key given here is
        // replaced right away.
        this.logoutItem = inflateItem(new DrawerItem("TXTCLI_Logout", R.layout.drawer_item, R.drawable.drawericon_logout, DrawerAction.ACTION_LOG_IN_OUT));
        updateLogoutLabel();
        this.expandContainer.addView(this.logoutItem);
    }

    /**
     * Sports home needs sports available, casino home needs the casino visible, and any other
     * action is always visible.
     */
    protected boolean isActionVisible(DrawerAction drawerAction) {
        if (drawerAction != DrawerAction.ACTION_SPORTS_HOME) {
            return drawerAction != DrawerAction.ACTION_CASINO_HOME || ElmeDorApp.getInstance().isCasinoVisible();
        } else {
            return ElmeDorApp.getInstance().isSportsAvailable();
        }
    }

    /**
     * Delivers the stored action unless consumePendingAction claims it, then resets to
     * ACTION_NONE; a call with no new click therefore passes ACTION_NONE to the listener.
     */
    public void dispatchPendingAction() {
        if (!consumePendingAction(this.pendingAction)) {
            this.listener.onDrawerAction(this.pendingAction);
        }
        this.pendingAction = DrawerAction.ACTION_NONE;
    }

    /**
     * Returning true stops the listener call; this version always returns false, so the listener
     * always receives the action.
     */
    protected boolean consumePendingAction(DrawerAction drawerAction) {
        return false;
    }

    /**
     * The main loop also visits expandContainer, which has no tag, and findViewById searches its
     * descendants, so it can reach the first expanded row's layers. The second loop runs
     * afterwards and sets every expanded row from its own tag, which gives the correct final
     * state.
     */
    public void setSelectedAction(DrawerAction drawerAction) {
        for (int i = 0; i < this.mainContainer.getChildCount(); i++) {
            updateItemSelection(drawerAction, (ViewGroup) this.mainContainer.getChildAt(i));
        }
        for (int i2 = 0; i2 < this.expandContainer.getChildCount(); i2++) {
            updateItemSelection(drawerAction, (ViewGroup) this.expandContainer.getChildAt(i2));
        }
    }

    /**
     * Requires logoutItem to be built. In the two special verticals the row is simply hidden when
     * logged out; otherwise its label switches between logout and the sign-in or join key.
     */
    protected void updateLogoutLabel() {
        boolean isLoggedIn = ElmeDorApp.getInstance().isLoggedIn();
        if (ElmeDorApp.isMyStarsVertical() || ElmeDorApp.isFullTiltVertical()) {
            this.logoutItem.setVisibility(isLoggedIn ? 0 : 8);
            return;
        }
        String str = "TXTCLI_Logout";
        if (!isLoggedIn) {
            str = ElmeDorApp.getSignInKey(ElmeDorApp.getInstance().shouldShowJoin());
        }
        ((TextView) this.logoutItem.findViewById(R.id.text)).setText(ElmeDorApp.getInstance().translate(str));
    }

    /**
     * A nudge is a "!" badge; false hides the badge.
     */
    protected void setNudge(View view, boolean z) {
        String str;
        if (z) {
            str = "!";
        } else {
            str = null;
        }
        setBadge(view, str);
    }

    /**
     * Re-derives every state-dependent badge and visibility without rebuilding; each kept row is
     * null-checked because buildItems may not have created it.
     */
    public void refresh() {
        if (this.logoutItem != null) {
            updateLogoutLabel();
        }
        String str = null;
        if (ElmeDorApp.getInstance().isCasinoVisible() && this.casinoItem != null) {
            // The casino nudge shows until CasinoLibManager reports that the casino has been
            // shown.
            setNudge(this.casinoItem, !CasinoLibManager.getInstance().isCasinoShown());
        }
        // str is still null here, so the badge is hidden unless rewards are available: a count
        // label takes priority over the opt-in "!".
        if (this.myStarsItem != null) {
            if (ElmeDorApp.getInstance().isStarsRewardAvailable()) {
                if (ElmeDorApp.getInstance().getMyStarsCount() > 0) {
                    str = ElmeDorApp.getInstance().getMyStarsCountLabel();
                } else if (ElmeDorApp.getInstance().shouldShowOptInNudge()) {
                    str = "!";
                }
            }
            setBadge(this.myStarsItem, str);
        }
        if (this.predictorItem != null) {
            String predictorLabel = null;
            if (ElmeDorApp.getInstance().isPredictorGameEnabled()) {
                if (ElmeDorApp.getInstance().predictorNudgeCount() > 0) {
                    predictorLabel = "!";
                }
            }
            setBadge(this.predictorItem, predictorLabel);
        }
        if (this.iceItem != null) {
            // Besides toggling the row, this overwrites its label with the current ICE title and
            // shows the nudge when the nudge count is positive.
            if (ElmeDorApp.getInstance().showIceFeature()) {
                this.iceItem.setVisibility(0);
                setNudge(this.iceItem, ElmeDorApp.getInstance().iceNudgeCount() > 0);
                this.iceTitleText.setText(ElmeDorApp.getInstance().getIceTitle());
                this.iceTitleText.setVisibility(0);
            } else {
                this.iceItem.setVisibility(8);
            }
        }
        if (this.iceLeaderboardsItem != null) {
            // Leaderboards are hidden when the feature is off, and also in the sports vertical
            // while sports is available.
            int i2 = (!ElmeDorApp.getInstance().showIceLeaderBoardsFeature() || (ElmeDorApp.isSportsVertical() && ElmeDorApp.getInstance().isSportsAvailable())) ? 8 : 0;
            this.iceLeaderboardsItem.setVisibility(i2);
        }
        if (this.tablesItem != null) {
            int i3;
            if (ElmeDorApp.getInstance().hasOpenedTables()) {
                i3 = 0;
            } else {
                i3 = 8;
            }
            this.tablesItem.setVisibility(i3);
        }
        if (this.specialOffersItem != null) {
            int i4;
            // The offers row is always built but shown only to logged-in users with targeted news.
            if (ElmeDorApp.getInstance().isLoggedIn() && ElmeDorApp.getInstance().targetedNewsAvailable()) {
                i4 = 0;
            } else {
                i4 = 8;
            }
            this.specialOffersItem.setVisibility(i4);
        }
        if (this.settingsItem != null) {
            setNudge(this.settingsItem, ElmeDorApp.getInstance().showNudgeOnSettings());
        }
    }

    /**
     * Skipped whenever BrandingManager reports an operator id.
     */
    protected void addAccountItem(boolean toExpandableArea) {
        if (!BrandingManager.getInstance().hasOperatorId()) {
            addItem("TXTCLI_Account_Status", R.layout.drawer_item, R.drawable.drawericon_account, DrawerAction.ACTION_ACCOUNT, toExpandableArea, false);
        }
    }

    /**
     * Kept in casinoItem so refresh can update its nudge; it always goes to the main area.
     */
    protected void addCasinoItem(boolean forceSeparator) {
        if (ElmeDorApp.getInstance().isCasinoVisible()) {
            this.casinoItem = inflateItem(new DrawerItem("TXTCLI_Casino", R.layout.drawer_item, R.drawable.drawericon_casino, DrawerAction.ACTION_CASINO_HOME));
            addItemTo(this.casinoItem, false, forceSeparator);
        }
    }

    /**
     * Unlike addItemTo, this never updates the separator.
     */
    protected void addViewTo(View view, boolean toExpandableArea) {
        (toExpandableArea ? this.expandContainer : this.mainContainer).addView(view);
    }

    /**
     * expandContainer is attached first, so the expandable section sits directly above the
     * More/Less row that toggles it. The label and icon follow the current expanded flag, and
     * onClick later rewrites them through expandText and expandIcon.
     */
    protected void addExpandItem() {
        this.expandable = true;
        this.mainContainer.addView(this.expandContainer);
        View inflateItem = inflateItem(new DrawerItem(this.expanded ? "TXTCLI_Less" : "TXTCLI_More", R.layout.drawer_item_expand, this.expanded ? R.drawable.drawericon_less : R.drawable.drawericon_more, DrawerAction.ACTION_EXPAND));
        this.mainContainer.addView(inflateItem);
        this.expandText = (TextView) inflateItem.findViewById(R.id.text);
        this.expandIcon = (ImageView) inflateItem.findViewById(R.id.icon);
        this.expandIcon.setTag("DRAWER_EXPAND_ICON");
    }

    protected void addPartnerItem() {
        // Only for one license value; the row uses ACTION_NONE, so a click just closes the drawer
        // and later dispatches ACTION_NONE.
        if ("USPA".equals(ElmeDorApp.getInstance().getLicense())) {
            this.mainContainer.addView(inflateItem(new DrawerItem("TXTMOB_In_partnership_with", R.layout.drawer_item_expand, R.drawable.mount_airy_logo, DrawerAction.ACTION_NONE)));
        }
    }

    /**
     * Kept in homeGamesItem and added to the main area, where it becomes the recorded separator.
     */
    protected void addHomeGamesItem() {
        if (ElmeDorApp.getInstance().isHomeGamesVisible()) {
            this.homeGamesItem = inflateItem(new DrawerItem("TXTCLI_Home_Games", R.layout.drawer_item, R.drawable.drawericon_home_games, DrawerAction.ACTION_HOME_GAMES));
            this.mainContainer.addView(this.homeGamesItem);
            this.separator = this.homeGamesItem.findViewById(R.id.separator);
        }
    }

    /**
     * The ICE row is always added here and refresh decides its visibility; its separator counts
     * only while the feature is shown. The same applies to the optional leaderboards row.
     */
    protected void addIceItems(boolean addLeaderboardItem) {
        this.iceItem = inflateItem(new DrawerItem("TXTMOB_Daily_Challenges", R.layout.drawer_item, R.drawable.drawericon_ice, DrawerAction.ACTION_ICE));
        this.mainContainer.addView(this.iceItem);
        if (ElmeDorApp.getInstance().showIceFeature()) {
            this.separator = this.iceItem.findViewById(R.id.separator);
        }
        this.iceTitleText = (TextView) this.iceItem.findViewById(R.id.text);
        if (addLeaderboardItem) {
            this.iceLeaderboardsItem = inflateItem(new DrawerItem("TXTCLI_Leader_Boards", R.layout.drawer_item, R.drawable.drawericon_iceleaderboards, DrawerAction.ACTION_ICE_LEADERBOARDS));
            this.mainContainer.addView(this.iceLeaderboardsItem);
            if (ElmeDorApp.getInstance().showIceLeaderBoardsFeature()) {
                this.separator = this.iceLeaderboardsItem.findViewById(R.id.separator);
            }
        }
    }

    /**
     * The separator is taken from main-area rows, or from expand-area rows when forceSeparator is
     * set.
     */
    protected void addItemTo(View view, boolean toExpandableArea, boolean forceSeparator) {
        (toExpandableArea ? this.expandContainer : this.mainContainer).addView(view);
        if (forceSeparator || !toExpandableArea) {
            this.separator = view.findViewById(R.id.separator);
        }
    }

    protected void addItem(String title, int layout, int icon, DrawerAction onClickAction, boolean toExpandableArea, boolean forceSeparator) {
        addItemWithBadge(title, layout, icon, onClickAction, toExpandableArea, forceSeparator, null);
    }

    /**
     * The badge must be set before inflation, because inflateItem reads expandLabel only once.
     */
    protected void addItemWithBadge(String title, int layout, int icon, DrawerAction onClickAction, boolean toExpandableArea, boolean forceSeparator, String badge) {
        DrawerItem viewInfo = new DrawerItem(title, layout, icon, onClickAction);
        viewInfo.setBadgeText(badge);
        addItemTo(inflateItem(viewInfo), toExpandableArea, forceSeparator);
    }

    /**
     * Shortcut for a main-area row with the default layout and no badge.
     */
    protected void addSimpleItem(String title, int icon, DrawerAction onClickAction) {
        addItemWithBadge(title, R.layout.drawer_item, icon, onClickAction, false, false, null);
    }

    /**
     * Kept in myStarsItem so that refresh and hasNudge can update it.
     */
    protected void addMyStarsItem() {
        if (ElmeDorApp.getInstance().isMyStarsAvailable()) {
            this.myStarsItem = inflateItem(new DrawerItem("TXTCLI_My_Stars", R.layout.drawer_item, R.drawable.drawericon_my_stars, DrawerAction.ACTION_MY_STARS));
            this.mainContainer.addView(this.myStarsItem);
            this.separator = this.myStarsItem.findViewById(R.id.separator);
        }
    }

    /**
     * Added unconditionally when called, and reuses the lobby icon.
     */
    protected void addPokerHomeItem() {
        View inflateItem = inflateItem(new DrawerItem("TXTCLI_Poker", R.layout.drawer_item, R.drawable.drawericon_lobby, DrawerAction.ACTION_POKER_HOME));
        this.mainContainer.addView(inflateItem);
        this.separator = inflateItem.findViewById(R.id.separator);
    }

    /**
     * Always labelled for poker home, since it passes true to createLobbyItem.
     */
    protected void addLobbyItem() {
        if (ElmeDorApp.getInstance().showMobilePokerLobby()) {
            View createLobbyItem = createLobbyItem(true);
            this.mainContainer.addView(createLobbyItem);
            this.separator = createLobbyItem.findViewById(R.id.separator);
        }
    }

    /**
     * Kept in predictorItem for its "!" badge in refresh.
     */
    protected void addPredictorItem() {
        if (ElmeDorApp.getInstance().isPredictorGameEnabled()) {
            this.predictorItem = inflateItem(new DrawerItem("TXTMOB_Stars_Challenge", R.layout.drawer_item, R.drawable.drawericon_predictor, DrawerAction.ACTION_PREDICTORGAME));
            this.mainContainer.addView(this.predictorItem);
            this.separator = this.predictorItem.findViewById(R.id.separator);
        }
    }

    @Override
    public void onClick(View v) {
        // Every view with this listener was built by inflateItem, so its tag is a DrawerItem.
        DrawerAction onClickAction = ((DrawerItem) v.getTag()).action;
        String category;
        String action;
        String label;
        // Each navigating case reports analytics, stores the action and closes the drawer; nothing
        // navigates until dispatchPendingAction runs.
        switch (onClickAction) {
            case ACTION_POKER_HOME:
                AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PokerNavClicks(), AnalyticsHelperAndroid.Actions.ActionPokerHome(), "");
                this.pendingAction = onClickAction;
                this.drawerLayout.closeDrawers();
                return;
            case ACTION_MY_STARS:
                AnalyticsHelperAndroid.reportScreenMyStars();
                category = AnalyticsHelperAndroid.Categories.StarsRewardsMyStars();
                action = AnalyticsHelperAndroid.Actions.StarsRewardsOpenMyStars();
                // The event label records whether the device is a tablet or a phone.
                if (DeviceInfoAndroid.getInstance()._isTablet()) {
                    label = AnalyticsHelperAndroid.Labels.SourceMobileTablet();
                } else {
                    label = AnalyticsHelperAndroid.Labels.SourceMobilePhone();
                }
                AnalyticsHelperAndroid.reportEvent(category, action, label);
                this.pendingAction = onClickAction;
                this.drawerLayout.closeDrawers();
                return;
            case ACTION_ACCOUNT:
                AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PokerNavClicks(), AnalyticsHelperAndroid.Actions.ActionAccount(), "");
                this.pendingAction = onClickAction;
                this.drawerLayout.closeDrawers();
                return;
            case ACTION_CASINO_HOME:
                // The nudge label depends on CasinoLibManager.isCasinoAvailable.
                String action2 = CasinoLibManager.getInstance().isCasinoAvailable() ? AnalyticsHelperAndroid.Labels.NudgeTrue() : AnalyticsHelperAndroid.Labels.NudgeFalse();
                AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PokerNavClicks(), AnalyticsHelperAndroid.Actions.ActionCasinoHome(), action2);
                // A second event records the play-money or real-money menu path.
                if (ElmeDorApp.getInstance().isPlayMoney()) {
                    AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.MobileVerticalButtonsUsage(), "PM/Menu", AnalyticsHelperAndroid.Actions.Casino());
                } else {
                    AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.MobileVerticalButtonsUsage(), "RM/Menu", AnalyticsHelperAndroid.Actions.Casino());
                }
                this.pendingAction = onClickAction;
                this.drawerLayout.closeDrawers();
                return;
            case ACTION_POKER_LOBBY:
                AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PokerNavClicks(), AnalyticsHelperAndroid.Actions.ActionPokerLobby(), "");
                this.pendingAction = onClickAction;
                this.drawerLayout.closeDrawers();
                return;
            case ACTION_CASHIER:
                AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PokerNavClicks(), AnalyticsHelperAndroid.Actions.ActionCashier(), "");
                // The cashier also reports a hosted-app launch with fixed names.
                AnalyticsHelperAndroid.reportHostedAppLaunch("WC2", "Menu_Cashier");
                this.pendingAction = onClickAction;
                this.drawerLayout.closeDrawers();
                return;
            case ACTION_SPORTS_HOME:
                AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PokerNavClicks(), AnalyticsHelperAndroid.Actions.ActionSportsHome(), "");
                if (ElmeDorApp.getInstance().isPlayMoney()) {
                    AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.MobileVerticalButtonsUsage(), "PM/Menu", AnalyticsHelperAndroid.Actions.Sports());
                } else {
                    AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.MobileVerticalButtonsUsage(), "RM/Menu", AnalyticsHelperAndroid.Actions.Sports());
                }
                this.pendingAction = onClickAction;
                this.drawerLayout.closeDrawers();
                return;
            case ACTION_ICE:
                category = AnalyticsHelperAndroid.Categories.PokerNavClicks();
                action = AnalyticsHelperAndroid.Actions.ActionIce();
                // The label records whether a nudge was pending at click time.
                if (ElmeDorApp.getInstance().iceNudgeCount() > 0) {
                    label = AnalyticsHelperAndroid.Labels.NudgeTrue();
                } else {
                    label = AnalyticsHelperAndroid.Labels.NudgeFalse();
                }
                AnalyticsHelperAndroid.reportEvent(category, action, label);
                this.pendingAction = onClickAction;
                this.drawerLayout.closeDrawers();
                return;
            case ACTION_ICE_LEADERBOARDS:
                AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PokerNavClicks(), AnalyticsHelperAndroid.Actions.ActionIceLeaderboards(), "");
                this.pendingAction = onClickAction;
                this.drawerLayout.closeDrawers();
                return;
            case ACTION_VIPSTORE:
                AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PokerNavClicks(), AnalyticsHelperAndroid.Actions.ActionVipstore(), "");
                this.pendingAction = onClickAction;
                this.drawerLayout.closeDrawers();
                return;
            case ACTION_SEARCH:
                AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PokerNavClicks(), AnalyticsHelperAndroid.Actions.ActionSearch(), "");
                this.pendingAction = onClickAction;
                this.drawerLayout.closeDrawers();
                return;
            case ACTION_LOG_IN_OUT:
                AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PokerNavClicks(), AnalyticsHelperAndroid.Actions.ActionLogInOut(), "");
                this.pendingAction = onClickAction;
                this.drawerLayout.closeDrawers();
                return;
            case ACTION_SETTINGS:
                AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PokerNavClicks(), AnalyticsHelperAndroid.Actions.ActionSettings(), "");
                this.pendingAction = onClickAction;
                this.drawerLayout.closeDrawers();
                return;
            case ACTION_VEGAS:
                AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PokerNavClicks(), AnalyticsHelperAndroid.Actions.ActionVegas(), "");
                if (ElmeDorApp.getInstance().isPlayMoney()) {
                    AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.MobileVerticalButtonsUsage(), "PM/Menu", AnalyticsHelperAndroid.Actions.ActionVegas());
                } else {
                    AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.MobileVerticalButtonsUsage(), "RM/Menu", AnalyticsHelperAndroid.Actions.ActionVegas());
                }
                this.pendingAction = onClickAction;
                this.drawerLayout.closeDrawers();
                return;
            case ACTION_DFS:
                AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PokerNavClicks(), AnalyticsHelperAndroid.Actions.ActionDfs(), "");
                this.pendingAction = onClickAction;
                this.drawerLayout.closeDrawers();
                return;
            // The toggle stays inside the drawer: it neither closes it nor sets pendingAction. It
            // reports two events, flips the flag, and updates the section, separator, label and
            // icon directly.
            case ACTION_EXPAND:
                if (this.expanded) {
                    AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(), AnalyticsHelperAndroid.Actions.ActionShowLess(), AnalyticsHelperAndroid.Labels.NudgeFalse());
                    category = AnalyticsHelperAndroid.Categories.PokerNavClicks();
                    action = AnalyticsHelperAndroid.Actions.ActionShowLess();
                } else {
                    AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(), AnalyticsHelperAndroid.Actions.ActionShowMore(), AnalyticsHelperAndroid.Labels.NudgeFalse());
                    category = AnalyticsHelperAndroid.Categories.PokerNavClicks();
                    action = AnalyticsHelperAndroid.Actions.ActionShowMore();
                }
                AnalyticsHelperAndroid.reportEvent(category, action, "");
                this.expanded = !this.expanded;
                this.expandContainer.setVisibility(this.expanded ? 0 : 8);
                this.separator.setVisibility(this.expanded ? 0 : 8);
                // The label is translated here because DrawerItem only translates when it is
                // constructed.
                this.expandText.setText(ElmeDorApp.getInstance().translate(this.expanded ? "TXTCLI_Less" : "TXTCLI_More"));
                this.expandIcon.setImageResource(this.expanded ? R.drawable.drawericon_less : R.drawable.drawericon_more);
                // Persisted so that the next DrawerMenu starts in the same state.
                PrefManager.getInstance().setDrawerExpanded(this.expanded);
                return;
            // Covers actions without analytics, including ACTION_NONE from the partner row.
            default:
                this.pendingAction = onClickAction;
                this.drawerLayout.closeDrawers();
                return;
        }
    }

    /**
     * Logged-in users get the settings row, stored for its nudge; logged-out users get a
     * responsible-gaming row instead.
     */
    protected void addSettingsItem(boolean toExpandableArea) {
        if (ElmeDorApp.getInstance().isLoggedIn()) {
            this.settingsItem = inflateItem(new DrawerItem("TXTMOB_Settings_X_Tools", R.layout.drawer_item, R.drawable.drawericon_settings, DrawerAction.ACTION_SETTINGS));
            addItemTo(this.settingsItem, toExpandableArea, false);
            return;
        }
        addItem("TXTCLI_Responsible_Gaming", R.layout.drawer_item, R.drawable.drawericon_responsiblegaming, DrawerAction.ACTION_RESPONSIBLE_GAMING, toExpandableArea, false);
    }

    protected void addSocialCasinoItem() {
        if (ElmeDorApp.getInstance().isSocialCasinoAvailable()) {
            // Uses the same label key and icon as the casino row but a different action; the
            // separator is recorded.
            addItem("TXTCLI_Casino", R.layout.drawer_item, R.drawable.drawericon_casino, DrawerAction.ACTION_SOCIAL_CASINO, false, true);
        }
    }

    /**
     * Always built; refresh decides its visibility from login and targeted-news state.
     */
    protected void addSpecialOffersItem(boolean toExpandableArea) {
        this.specialOffersItem = inflateItem(new DrawerItem("TXTMOB_Special_Offers", R.layout.drawer_item, R.drawable.drawericon_specialoffer, DrawerAction.ACTION_SPECIAL_OFFERS));
        addItemTo(this.specialOffersItem, toExpandableArea, false);
    }

    protected void addSportsItem() {
        if (ElmeDorApp.getInstance().isSportsAvailable()) {
            // The icon is chosen by an ElmeDorApp flag.
            View inflateItem = inflateItem(new DrawerItem("TXTCLI_Sports", R.layout.drawer_item, ElmeDorApp.getInstance().isSkyBetEnabled() ? R.drawable.drawericon_skybet : R.drawable.drawericon_sports, DrawerAction.ACTION_SPORTS_HOME));
            this.mainContainer.addView(inflateItem);
            this.separator = inflateItem.findViewById(R.id.separator);
        }
    }

    protected void addVegasItem() {
        if (ElmeDorApp.getInstance().isVegasAvailable()) {
            // forceSeparator makes this row the recorded separator.
            addItem("TXTCLI_Vegas", R.layout.drawer_item, R.drawable.drawericon_vegas, DrawerAction.ACTION_VEGAS, false, true);
        }
    }

    /**
     * Rebuilds the whole drawer. Both containers are emptied first so items are never duplicated.
     * applyExpandVisibility runs after buildItems, so it acts on the expand container and the
     * separator that this build recorded. refresh then sets the badges and visibility that depend
     * on live state.
     */
    public void onReloadItems() {
        // Clearing mainContainer also detaches expandContainer, so addExpandItem can attach it
        // again; Android refuses to add a view that still has a parent.
        this.mainContainer.removeAllViews();
        this.expandContainer.removeAllViews();
        buildItems();
        applyExpandVisibility();
        refresh();
    }

    protected boolean hasExtraItems() {
        return false;
    }

    /**
     * Real money poker home keeps the default label and icon. Play money poker home shows
     * buy-chips when freemium is on and returns null otherwise. Sports home uses the branding
     * deposit key, and any other home action uses the default.
     */
    protected View createCashierItem(DrawerAction homeAction) {
        int i = R.drawable.drawericon_cashier;
        String label = "TXTCLI_Cashier";
        switch (homeAction) {
            case ACTION_POKER_HOME:
                // Real money keeps the plain cashier label
                if (!ElmeDorApp.getInstance().isPlayMoney()) {
                    break;
                } else if (ElmeDorApp.getInstance().isFreemiumEnabled()) {
                    label = "TXTCLI_Buy_Play_Chips";
                    i = R.drawable.drawericon_buy_chips;
                    break;
                } else {
                    return null;
                }
            case ACTION_SPORTS_HOME:
                // The key is translated by DrawerItem only if it begins with "TXT".
                label = BrandingManager.getInstance().getDepositKey();
                break;
        }
        return inflateItem(new DrawerItem(label, R.layout.drawer_item, i, DrawerAction.ACTION_CASHIER));
    }

    /**
     * Vertical type 1 means sports home here; every other type gives poker home, so this version
     * never returns ACTION_CASINO_HOME.
     */
    protected DrawerAction getHomeAction() {
        return ElmeDorApp.getVerticalType() != 1 ? DrawerAction.ACTION_POKER_HOME : DrawerAction.ACTION_SPORTS_HOME;
    }
}
