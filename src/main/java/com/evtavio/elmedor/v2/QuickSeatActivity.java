/*
 * Shows quick-seat pages as tiles in a swipeable pager; each tile is built once from its page's
 * criteria and then rebound whenever the page changes. QuickSeatManager supplies the pages and the
 * selected index. Toggles, the buy-in seek bar and buttons write into the current page's criteria
 * and rebind the current tile at once, while manager updates arrive through onPageUpdated.
 * bindPage is the hub: it builds rows on first use and skips work while a string signature of the
 * page is unchanged, except for the two tournament-list tiles, which a Timer-driven RefreshTask
 * rebinds on the UI thread. The lifecycle pairs creation and destruction of a native facade
 * handle, pause and resume of that handle, listener add and remove, and freeze and restore of list
 * connections; onPause relies on the timer and currentPage that onResume sets.
 */
package com.evtavio.elmedor.v2;

import android.animation.LayoutTransition;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import androidx.core.view.ViewCompat;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.lobby.ControllableViewPager;
import com.evtavio.elmedor.lobby.ViewPagerOverlay;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.utils.AnalyticsHelperAndroid;
import com.evtavio.elmedor.widget.NewsView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class QuickSeatActivity extends ElmeDorActivity implements View.OnClickListener, androidx.viewpager.widget.ViewPager.OnPageChangeListener, SegmentedToggle.SelectionListener, SeekBar.OnSeekBarChangeListener, ControllableViewPager.TransformListener, QuickSeatManager.PageUpdateListener {
    /**
     * Per-tile view cache. Row fields stay null until bindPage first builds the tile, and those a
     * page shape doesn't use stay null for good; tableTypeSummary, durationSummary and
     * tableSizeSummary hold separator views returned by addSeparator, not text.
     */
    class TileHolder {
        ViewGroup content;
        TextView title;
        View gameToggleRow;
        View gameSummaryRow;
        View tableTypeRow;
        View tableTypeSummary;
        View tableSizeRow;
        View tableSizeSummary;
        ImageView expandArrow;
        View expandContainer;
        View durationRow;
        View durationSummary;
        View entrantsRow;
        View entrantsSummary;
        TextView stakeTitle;
        TextView stakeMin;
        TextView stakeMax;
        View stakeTicker1;
        View stakeTicker2;
        TextView stakeValue;
        TextView stakeValueGray;
        SeekBar stakeSeekBar;
        View stakeButton;
        ImageView expandIcon;
        TextView expandText;
        TextView showAllGames;

        View popupContainer;
        TextView poolBlockText1;
        TextView poolBlockText3;
        ViewGroup poolBlock;
        NewsView popupText;
        ImageView infoOverlayView;

        /**
         * Last string from pageSignature bound into this tile; it is null until the first bind, so
         * that bind never matches and always runs.
         */
        String signature;
        View root;
        /**
         * Mirrors the page's show-more flag; bindBuyInStakes reads it to decide whether the
         * two-stake toggle is active.
         */
        boolean showMore;
        /**
         * Latest pager position, not page index, this holder was placed at; with the looping
         * adapter one holder serves every position that maps to its page index.
         */
        int pageIndex;

        public TileHolder(View root) {
            this.root = root;
        }
    }

    /**
     * List adapter for the tournament tiles (page ids 4 and 14): one row per value of the page's
     * criteria container, each row a ticket with its own register or unregister button.
     */
    public class TournamentAdapter extends BaseAdapter {
        ArrayList<QuickSeatTournamentTicket> tickets;
        LayoutInflater inflater;
        QuickSeatPage page;

        public TournamentAdapter(QuickSeatPage page) {
            inflater = LayoutInflater.from(QuickSeatActivity.this);
            this.page = page;
            loadTickets();
        }

        /**
         * Replaces the whole list rather than merging, so callers that reuse the adapter must call
         * notifyDataSetChanged afterwards, as bindPage does.
         */
        public void loadTickets() {
            tickets = new ArrayList<QuickSeatTournamentTicket>();
            QuickSeatCriteria container = page.getCriteriaContainer();
            for (int i = 0; i < container.getValuesCount(); ++i) {
                tickets.add(container.getTournamentTicketValueAtIndex(i));
            }
        }

        @Override
        public int getCount() {
            return tickets.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows read tickets directly by position, so no item object is exposed through the
            // adapter.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when given; every field below is either set or hidden on
            // each call, so no text from a previous ticket survives recycling.
            final LinearLayout row = convertView != null ? (LinearLayout) convertView : (LinearLayout) inflater.inflate(R.layout.quickseat_tournament_list_item, parent, false);

            final QuickSeatTournamentTicket ticket = tickets.get(position);

            TextView tv;
            tv = (TextView) row.findViewById(R.id.title);
            tv.setText(ticket.title());
            tv = (TextView) row.findViewById(R.id.tournBuyIn);
            tv.setText(ticket.tournBuyIn());
            tv = (TextView) row.findViewById(R.id.tournPrizePool);
            tv.setText(ticket.tournPrizePool());
            tv = (TextView) row.findViewById(R.id.enrolled);
            tv.setText(ticket.enrolled());
            tv = (TextView) row.findViewById(R.id.reentry);
            final String reentryValue = ticket.reentry();
            // An empty re-entry string hides the field with GONE, so it takes no space in the row.
            if (reentryValue.length() > 0) {
                tv.setText(reentryValue);
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }
            tv = (TextView) row.findViewById(R.id.tournStart);
            tv.setText(ticket.tournStart());
            tv = (TextView) row.findViewById(R.id.tournRegistrationInfo);
            tv.setText(ticket.tournRegistrationInfo());
            final Button registerOrTakeMySeatBtn = (Button) row.findViewById(R.id.registerOrTakeMySeat);
            final Button unregisterBtn = (Button) row.findViewById(R.id.unregister);
            // Action value 1 shows only the unregister button; any other value shows only the
            // register or take-seat button, both titled from the ticket.
            int buttonActionValue = ticket.getButtonAction();
            if (buttonActionValue == 1) {
                registerOrTakeMySeatBtn.setVisibility(View.GONE);
                unregisterBtn.setVisibility(View.VISIBLE);
                unregisterBtn.setText(ticket.getButtonTitle());
            } else {
                unregisterBtn.setVisibility(View.GONE);
                registerOrTakeMySeatBtn.setVisibility(View.VISIBLE);
                registerOrTakeMySeatBtn.setText(ticket.getButtonTitle());
            }
            // Translation runs after the ticket texts are set and covers the whole row.
            ElmeDorApp.getInstance().translateView(row);

            // One listener serves both buttons: only the register button reports the analytics
            // event, and only when its tracking string is non-empty; either button then runs the
            // ticket's criteria action.
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.registerOrTakeMySeat) {
                        String value = ticket.getButtonTitleGAString();
                        boolean isEmpty = value.isEmpty();

                        if (!isEmpty) {

                            AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.ABTestRegisterTerminology(), AnalyticsHelperAndroid.Actions.HomeChooseTournament(), value);
                        }
                    }

                    ticket.invokeCriteriaAction();
                }
            };

            unregisterBtn.setOnClickListener(listener);
            registerOrTakeMySeatBtn.setOnClickListener(listener);
            return row;
        }
    }

    LayoutInflater inflater;
    SegmentedToggle moneySwitch;
    ControllableViewPager viewPager;
    ViewPagerOverlay pageOverlay;
    ImageView infoOverlay;
    boolean playMoney;
    int tileWidth;
    /**
     * Native facade handle; 0 means none was created, which onDestroy checks before destroying it.
     */
    long cppFacade = 0;
    /**
     * pages and tileHolders are parallel by page index; a holder stays null until the pager first
     * instantiates that page.
     */
    QuickSeatPage[] pages;
    QuickSeatPage currentPage;
    /**
     * Slot 0 holds the page and holder with page id 4, slot 1 those with id 14; RefreshTask
     * rebinds only these two.
     */
    QuickSeatPage[] listPages = new QuickSeatPage[2];
    PageAdapter pageAdapter;
    TileHolder[] tileHolders;
    TileHolder[] listHolders = new TileHolder[2];
    Timer refreshTimer;
    /**
     * Set by onResume when it jumps the pager, so the onPageSelected that jump triggers only
     * refreshes tiles instead of reselecting the page; cleared there.
     */
    boolean pendingSelection = false;
    /**
     * True only while the user drags the pager (see onPageScrollStateChanged); it enables the
     * snapping in onPageScrolled.
     */
    boolean pageSettled = true;
    /**
     * Offset seen at the previous drag step, compared with the new one to tell drag direction.
     */
    float lastOffset = 0;

    private native long createCPPFacade();

    private native void destroyCPPFacade(long cppFacade);

    private native void pauseCPPFacade(long cppFacade);

    private native void resumeCPPFacade(long cppFacade);

    /**
     * The separator is inflated without a parent, so its match-parent and wrap-content params come
     * from addView; the view is returned because some separators are later shown or hidden along
     * with their row.
     */
    private View addSeparator(ViewGroup container) {
        LayoutInflater inflater = this.inflater;
        int resource = R.layout.quickseat_separator;

        View view = inflater.inflate(resource, null);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Builds the buy-in row once per tile and stores its controls in the holder; a null buy-in
     * criterion adds nothing and leaves the stake fields null, which bindBuyInStakes treats as no
     * row. The seek bar tag carries the criterion id that onProgressChanged checks.
     */
    private void addBuyInStakeView(final TileHolder holder, final QuickSeatCriteria buyInCriteria, boolean showStakes, final QuickSeatCriteria stakesCriteria, int criteriaId) {
        if (buyInCriteria != null) {
            final View view = inflater.inflate(R.layout.quickseat_criteria_buyin_stake_less, null);
            holder.stakeButton = (LinearLayout) view.findViewById(R.id.stakebutton);
            holder.stakeValue = (TextView) view.findViewById(R.id.text2);
            holder.stakeValueGray = (TextView) view.findViewById(R.id.text2gray);
            holder.stakeTicker1 = (LinearLayout) view.findViewById(R.id.ticker1);
            holder.stakeTicker2 = (LinearLayout) view.findViewById(R.id.ticker2);
            holder.stakeTitle = (TextView) view.findViewById(R.id.text1);
            holder.stakeMin = (TextView) view.findViewById(R.id.text3);
            holder.stakeMax = (TextView) view.findViewById(R.id.text4);
            holder.stakeSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
            holder.stakeSeekBar.setTag(criteriaId);
            holder.stakeSeekBar.setOnSeekBarChangeListener(this);
            bindBuyInStakes(holder, buyInCriteria, showStakes, stakesCriteria);
            addCriteriaView(holder.content, view);
        }
    }

    /**
     * Binds only when both a stakes criterion and a built buy-in row exist. The seek bar spans
     * indices 0 to count minus 1: with 5 buy-in values its max is 4 and progress is the selected
     * index, so each step selects exactly one value.
     */
    private void bindBuyInStakes(final TileHolder holder, QuickSeatCriteria buyInCriteria, boolean showStakes, final QuickSeatCriteria stakesCriteria) {
        if (stakesCriteria != null && holder.stakeTitle != null) {
            holder.stakeTitle.setText(buyInCriteria.formatSelectedValue(false));
            holder.stakeMin.setText(buyInCriteria.formatValueAtIndex(0, true));
            holder.stakeMax.setText(buyInCriteria.formatValueAtIndex(buyInCriteria.getValuesCount() - 1, true));
            holder.stakeSeekBar.setMax(buyInCriteria.getValuesCount() - 1);
            holder.stakeSeekBar.setProgress(buyInCriteria.getSelectedValueIndex());

            // The two-stake toggle is active only when the caller asks for stakes, there are at
            // least two stake values and the tile is expanded; otherwise the selected stake is
            // shown as gray text and the button has no click handler.
            if (showStakes && stakesCriteria.getValuesCount() >= 2 && holder.showMore) {
                holder.stakeTicker1.setVisibility(View.VISIBLE);
                holder.stakeTicker2.setVisibility(View.VISIBLE);
                holder.stakeButton.setBackgroundResource(R.drawable.blue_tile);
                // The index is read from the stakes criterion of the page being bound.
                selectStake(holder, stakesCriteria, stakesCriteria.getSelectedValueIndex());
                holder.stakeValue.setVisibility(View.VISIBLE);
                holder.stakeValueGray.setVisibility(View.GONE);

                holder.stakeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // toggle between the two stakes
                        int selectedIndex = holder.stakeButton.getTag() == Integer.valueOf(0) ? 1 : 0;

                        selectStake(holder, stakesCriteria, selectedIndex);

                        // rebind
                        bindPage(holder, currentPage);
                    }
                });

            } else {
                // Colour 0 is fully transparent, replacing the blue tile set in the active branch,
                // since the same button view is rebound in both states.
                holder.stakeButton.setBackgroundColor(0);
                holder.stakeValueGray.setText(stakesCriteria.formatSelectedValue(false));
                holder.stakeValueGray.setVisibility(View.VISIBLE);
                holder.stakeValue.setVisibility(View.GONE);
                holder.stakeTicker1.setVisibility(View.GONE);
                holder.stakeTicker2.setVisibility(View.GONE);
                // The view is reused across binds, so a listener left from the active state would
                // otherwise keep toggling stakes.
                holder.stakeButton.setOnClickListener(null);
            }
        }
    }

    /**
     * Only indices 0 and 1 light a ticker. The chosen index is stored in the button tag and also
     * written to the given stakes criterion.
     */
    private void selectStake(TileHolder holder, QuickSeatCriteria stakesCriteria, int index) {
        // For index 1 the first ticker gets the light colour and the second the strong one, and
        // the formatted value at index 1 becomes the shown stake.
        holder.stakeTicker1.setBackgroundResource(index == 0 ? R.color.QuickSeatBlue : R.color.QuickSeatLightBlue);
        holder.stakeTicker2.setBackgroundResource(index == 1 ? R.color.QuickSeatBlue : R.color.QuickSeatLightBlue);
        holder.stakeButton.setTag(index);
        holder.stakeValue.setText(stakesCriteria.formatValueAtIndex(index, true));
        stakesCriteria.selectValueAtIndex(index);
    }

    /**
     * Single-layout shorthand for createToggleCriteriaWithLabel.
     */
    private View createToggleCriteria(ViewGroup container, QuickSeatCriteria criteria, String labelTagMobile, int criteriaId) {
        return createToggleCriteriaWithLabel(container, criteria, labelTagMobile, criteriaId, R.layout.quickseat_criteria_toggle);
    }

    /**
     * Returns null and adds nothing when the criterion is null; callers keep the result in holder
     * fields, so a null field means the page has no such row. The toggle reports changes to
     * onItemSelected under the given criteria id.
     */
    private View createToggleCriteriaWithLabel(ViewGroup container, QuickSeatCriteria criteria, String labelTagMobile, int criteriaId, int layoutId) {
        View view = null;
        if (criteria != null) {
            view = inflater.inflate(layoutId, null);
            SegmentedToggle toggle = (SegmentedToggle) view.findViewById(R.id.toggle);
            bindToggle(criteria, criteriaId, toggle);
            toggle.setSelectionListener(this);

            toggle.setOnClickListener(this);

            // The label is found by its "text" tag rather than by id, and the tag string is
            // translated before display.
            TextView textView = (TextView) view.findViewWithTag("text");
            textView.setText(ElmeDorApp.getInstance().translate(labelTagMobile));

            addCriteriaView(container, view);
        }
        return view;
    }

    /**
     * Builds the tile's rows on the first call, detected by a null title, and on every call
     * refreshes texts, visibility and toggle values from the page. It is called on tile creation,
     * from onPageUpdated, refreshAllTiles and RefreshTask, and from the input handlers after they
     * change a criterion.
     */
    private void bindPage(TileHolder holder, QuickSeatPage page) {
        // The two tournament-list holders bypass the signature check, so each call rebinds them;
        // their ticket rows come from the criteria container, which pageSignature does not read.
        if (holder != listHolders[0] && holder != listHolders[1]) {
            // skip rebinding when nothing shown on the tile has changed
            String signature = pageSignature(holder, page);

            // A matching signature returns before any view work, so periodic refreshes and manager
            // updates touch only tiles whose shown values changed.
            if (signature.equals(holder.signature)) {
                return;
            } else {
                holder.signature = signature;
            }
        }
        View view = holder.root;
        // Page ids pick the tile's shape: 3 or 7 spin-style, 6 duration instead of speed, 8 pool,
        // 15 minimal with only the game summary row, and 2, 5 or 6 get duration or speed and
        // entrants rows.
        boolean isSpinPage = page.getPageId() == 3 || page.getPageId() == 7;
        boolean usesDuration = page.getPageId() == 6;
        boolean isPoolPage = page.getPageId() == 8;
        boolean isMinimalPage = page.getPageId() == 15;
        boolean hasEntrants = page.getPageId() == 2 || page.getPageId() == 5 || page.getPageId() == 6;
        QuickSeatCriteria buyInCriteria = page.getBuyInCriteria();
        // Pages with entrants, spin or pool shape put the prize-pool criterion in the stake slot;
        // the rest use stakes. For example page id 2 has entrants, so it gets the prize pool,
        // while page id 0 gets stakes.
        QuickSeatCriteria stakesCriteria = !hasEntrants && !isSpinPage && !isPoolPage ? page.getStakesCriteria() : page.getPrizePoolCriteria();
        QuickSeatCriteria gameCriteria = page.getGameCriteria();
        QuickSeatCriteria tableTypeCriteria = page.getTableTypeCriteria();
        // Runs once per holder; rows are appended to content in order: game toggle and summary,
        // table type, buy-in, duration or speed and entrants, table size, then the expand footer,
        // with separators between. Later calls only show, hide and rebind them.
        if (holder.title == null) {
            holder.content = (ViewGroup) view.findViewById(R.id.content);
            holder.title = (TextView) view.findViewById(R.id.text1);
            holder.popupContainer = view.findViewById(R.id.popup_container);
            View info = view.findViewById(R.id.info);
            // Info button visibility is decided only here, at build time, from the page id; page 8
            // hides it.
            info.setVisibility(page.getPageId() == 8 ? View.GONE : View.VISIBLE);
            info.setOnClickListener(this);
            holder.poolBlock = (ViewGroup) view.findViewById(R.id.poolblock);
            holder.poolBlockText1 = (TextView) holder.poolBlock.findViewById(R.id.poolblocktext1);
            holder.poolBlock.findViewById(R.id.poolblocktext2).setVisibility(View.GONE);
            holder.poolBlockText3 = (TextView) holder.poolBlock.findViewById(R.id.poolblocktext3);
            holder.popupText = (NewsView) view.findViewById(R.id.popup_text);
            holder.expandArrow = (ImageView) view.findViewById(R.id.expand);
            holder.expandContainer = view.findViewById(R.id.expand_container);
            holder.infoOverlayView = (ImageView) view.findViewById(R.id.info_overlay);
            holder.expandArrow.setOnClickListener(this);
            // The criteria ids passed below (0 game, 7 table type, 1 buy-in, 5 duration or speed,
            // 6 entrants, 4 table size) are what onItemSelected and onProgressChanged switch on.
            if (!isMinimalPage) {
                holder.gameToggleRow = createToggleCriteria(holder.content, gameCriteria, "TXTCLI_Game", 0);
            }
            holder.gameSummaryRow = createTextCriteria(holder.content, gameCriteria);
            if (!isMinimalPage) {
                addSeparator(holder.content);
                holder.tableTypeRow = createToggleCriteria(holder.content, tableTypeCriteria, "TXTMOB_Table_Type", 7);
                holder.tableTypeSummary = addSeparator(holder.content);
                // The stake toggle is offered only on pages 0 and 1; the same test is repeated
                // when rebinding at the end of this method.
                addBuyInStakeView(holder, buyInCriteria, page.getPageId() == 0 || page.getPageId() == 1, stakesCriteria, 1);
                addSeparator(holder.content);
            }
            if (hasEntrants) {
                QuickSeatCriteria entrantsCriteria = page.getEntrantsCriteria();
                QuickSeatCriteria durationCriteria = usesDuration ? page.getGameDurationCriteria() : page.getGameSpeedCriteria();
                holder.durationRow = createToggleCriteria(holder.content, durationCriteria, usesDuration ? "TXTCLI_Duration" : "TXTCLI_Speed", 5);
                holder.durationSummary = addSeparator(holder.content);
                holder.entrantsRow = createToggleCriteria(holder.content, entrantsCriteria, "TXTCLI_Entrants", 6);
                holder.entrantsSummary = createTextCriteria(holder.content, entrantsCriteria);
                addSeparator(holder.content);
            }
            if (!isSpinPage && !hasEntrants && !isPoolPage && !isMinimalPage) {
                QuickSeatCriteria tableSizeCriteria = page.getTableSizeCriteria();
                holder.tableSizeRow = createToggleCriteriaWithLabel(holder.content, tableSizeCriteria, "TXTMOB_Seats_per_table", 4, R.layout.quickseat_criteria_toggle_singleline);
                holder.tableSizeSummary = addSeparator(holder.content);
            }
            if (!isMinimalPage) {
                // Inflated straight into content with a parent, so it is attached without
                // addCriteriaView; its controls are then found from the tile root.
                inflater.inflate(R.layout.quickseat_expand, holder.content);
                holder.expandIcon = (ImageView) view.findViewById(R.id.expandicon);
                holder.expandText = (TextView) view.findViewById(R.id.expandtext);
                holder.showAllGames = (TextView) view.findViewById(R.id.showallgames);
                holder.expandText.setOnClickListener(this);
                holder.expandIcon.setOnClickListener(this);
                holder.showAllGames.setOnClickListener(this);
            }
        }
        if (!isMinimalPage) {
            // For non-minimal pages the table-type criterion and its row are dereferenced here, so
            // such pages need one; an empty value list hides both the row and its separator.
            boolean hasTableTypes = tableTypeCriteria.getValuesCount() > 0;
            holder.tableTypeRow.setVisibility(hasTableTypes ? View.VISIBLE : View.GONE);
            holder.tableTypeSummary.setVisibility(hasTableTypes ? View.VISIBLE : View.GONE);
        }
        holder.title.setText(page.getTitle());
        // A fresh LayoutTransition with 100 ms for every type is installed on each bind, so the
        // row visibility changes below animate.
        setTransitionDuration(holder.content, 100);
        ElmeDorApp.getInstance().translateView(holder.content);
        int actionType = page.getActionType();
        View searching = view.findViewById(R.id.searching);
        View waiting = view.findViewById(R.id.waiting);
        waiting.setOnClickListener(this);
        TextView playNow = (TextView) view.findViewById(R.id.playnow);
        TextView playNow2 = (TextView) view.findViewById(R.id.playnow2);
        View play2Container = view.findViewById(R.id.playnow2Container);
        View play2Icon = view.findViewById(R.id.playnow2Icon);
        // This call gives the secondary play icon a very large value of 100000 through the helper
        // class ViewCompat.
        ViewCompat.setElevation(play2Icon, 100000.f);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.playnowContainer);
        String actionTitle = page.getActionTitle();
        String actionTitle2 = page.getActionTitle2();
        holder.popupText.setContent(page.getPageDescription());
        holder.poolBlock.setVisibility(page.isPoolBlock() ? View.VISIBLE : View.GONE);
        // Filter description 0 and pool block info 2 are written on every bind, even when the pool
        // block is hidden.
        setTextWithLobbyLinks(holder.poolBlockText1, page.getFilterDescription(0));
        setTextWithLobbyLinks(holder.poolBlockText3, page.getPoolBlockInfo2());

        // Action type 4 shows only the searching indicator and 5 only the waiting panel, whose
        // text is the action title; every other type shows the play buttons.
        switch (actionType) {
            case 4:
                playNow.setVisibility(View.GONE);
                searching.setVisibility(View.VISIBLE);
                waiting.setVisibility(View.GONE);
                break;
            case 5:
                playNow.setVisibility(View.GONE);
                searching.setVisibility(View.GONE);
                waiting.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.waiting_text)).setText(actionTitle);
                break;
            default:
                // Type 7 shows the second play button; the container's weight sum is 2 when it
                // shows and 1 otherwise.
                boolean showSecond = actionType == 7;
                playNow.setText(actionTitle);
                // Enabled state, visibility and green background are reset on each bind because
                // the button is reused; types 6 and 1 override them below. An empty action title
                // hides the first button.
                playNow.setEnabled(true);
                playNow.setVisibility(actionTitle.length() > 0 ? View.VISIBLE : View.GONE);
                playNow.setBackgroundResource(R.drawable.green_register_button);
                playNow2.setText(actionTitle2);
                playNow2.setEnabled(page.getAction2Enabled());
                play2Icon.setAlpha(page.getAction2Enabled() ? 1.f : 0.5f);
                play2Container.setVisibility(showSecond ? View.VISIBLE : View.GONE);

                container.setWeightSum(showSecond ? 2.f : 1.f);

                searching.setVisibility(View.GONE);
                waiting.setVisibility(View.GONE);
                // Pool-block pages use the smaller button text styles for both buttons.
                TextViewCompat.setTextAppearance(playNow, page.isPoolBlock() ? R.style.QuickSeatSmallRegisterButton : R.style.QuickSeatRegisterButton);
                TextViewCompat.setTextAppearance(playNow2, page.isPoolBlock() ? R.style.QuickSeatSmallFlashButton : R.style.QuickSeatFlashButton);
                if (actionType == 6) {
                    playNow.setEnabled(false);
                } else if (actionType == 1) {
                    playNow.setBackgroundResource(R.drawable.red_buttonv2);
                }
                break;
        }

        // Pages 4 and 14 swap the criteria scroll view for the tournament list and hide the
        // buttons bar; the adapter is created on the first bind and refreshed in place afterwards.
        if (page.getPageId() == 4 || page.getPageId() == 14) {
            view.findViewById(R.id.scrollview).setVisibility(View.GONE);
            view.findViewById(R.id.listviewcontainer).setVisibility(View.VISIBLE);
            view.findViewById(R.id.buttons).setVisibility(View.GONE);
            view.findViewById(R.id.showallgamesForTournament).setOnClickListener(this);
            ListView listView = (ListView) view.findViewById(R.id.listview);
            if (listView.getAdapter() == null) {
                listView.setAdapter(new TournamentAdapter(page));
            } else {
                // The adapter reloads its ticket list from the page and then notifies the list
                // view.
                listView.invalidate();
                ((TournamentAdapter) listView.getAdapter()).loadTickets();
                ((TournamentAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        } else {
            view.findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
            view.findViewById(R.id.listviewcontainer).setVisibility(View.GONE);

            // The page's show-more flag drives every expand-dependent row: expanded shows toggles,
            // collapsed shows one-line summaries. For example with expand false the game toggle is
            // gone and the game summary shows the selected game's formatted value.
            boolean expand = page.getShowMore();
            holder.showMore = expand;
            if (holder.expandText != null) {
                holder.expandText.setText(ElmeDorApp.getInstance().translate(expand ? "TXTCLI_Less" : "TXTCLI_More"));
                holder.expandIcon.setImageResource(expand ? R.drawable.drawericon_less : R.drawable.drawericon_more);
                // INVISIBLE instead of GONE keeps the show-all link's space in the footer while
                // collapsed.
                holder.showAllGames.setVisibility(expand ? View.VISIBLE : View.INVISIBLE);
            }

            // Both game views exist only on non-minimal pages, since the minimal page builds no
            // game toggle row.
            if (holder.gameToggleRow != null && holder.gameSummaryRow != null) {
                holder.gameToggleRow.setVisibility(expand ? View.VISIBLE : View.GONE);
                holder.gameSummaryRow.setVisibility(expand ? View.GONE : View.VISIBLE);
                bindToggle(gameCriteria, 0, (SegmentedToggle) holder.gameToggleRow.findViewById(R.id.toggle));
                bindSummaryText(gameCriteria, (TextView) holder.gameSummaryRow.findViewWithTag("text"));
            }

            if (hasEntrants) {
                QuickSeatCriteria durationCriteria;
                SegmentedToggle durationToggle;

                holder.durationRow.setVisibility(expand ? View.VISIBLE : View.GONE);

                // Both branches read the same toggle view; only the criterion differs, page 6
                // using duration and the other entrant pages speed, matching onItemSelected for id
                // 5.
                if (usesDuration) {
                    durationCriteria = page.getGameDurationCriteria();
                    durationToggle = (SegmentedToggle) holder.durationRow.findViewById(R.id.toggle);
                } else {
                    durationCriteria = page.getGameSpeedCriteria();
                    durationToggle = (SegmentedToggle) holder.durationRow.findViewById(R.id.toggle);
                }
                bindToggle(durationCriteria, 5, durationToggle);
                bindToggle(page.getEntrantsCriteria(), 6, (SegmentedToggle) holder.entrantsRow.findViewById(R.id.toggle));
                holder.durationSummary.setVisibility(expand ? View.VISIBLE : View.GONE);
                holder.entrantsRow.setVisibility(expand ? View.VISIBLE : View.GONE);
                holder.entrantsSummary.setVisibility(expand ? View.GONE : View.VISIBLE);
                bindSummaryText(page.getEntrantsCriteria(), (TextView) holder.entrantsSummary.findViewWithTag("text"));
            }

            if (holder.tableTypeRow != null) {
                bindToggle(page.getTableTypeCriteria(), 7, (SegmentedToggle) holder.tableTypeRow.findViewById(R.id.toggle));
            }

            if (holder.tableSizeRow != null) {
                holder.tableSizeRow.setVisibility(expand ? View.VISIBLE : View.GONE);
                holder.tableSizeSummary.setVisibility(expand ? View.VISIBLE : View.GONE);
                bindToggle(page.getTableSizeCriteria(), 4, (SegmentedToggle) holder.tableSizeRow.findViewById(R.id.toggle));
            }
            // Same pages 0 and 1 rule as at build time.
            boolean showStake = page.getPageId() == 0 || page.getPageId() == 1;

            bindBuyInStakes(holder, buyInCriteria, showStake, stakesCriteria);
        }
    }

    /**
     * Adds a one-line summary row showing the selected value; a null criterion returns null and
     * adds nothing.
     */
    private View createTextCriteria(ViewGroup container, QuickSeatCriteria criteria) {
        View view = null;
        if (criteria != null) {
            view = inflater.inflate(R.layout.quickseat_criteria_text, null);
            TextView textView = (TextView) view.findViewWithTag("text");
            bindSummaryText(criteria, textView);
            addCriteriaView(container, view);
        }
        return view;
    }

    private void bindSummaryText(QuickSeatCriteria criteria, TextView textView) {
        if (criteria != null) {
            String formatSelectedValue = criteria.formatSelectedValue(false);
            textView.setText(formatSelectedValue);
        }
    }

    /**
     * Passes every formatted value as a label plus the selected index: a criterion with 3 values
     * and index 2 selected gives the toggle its id, 2 and three labels. A null toggle is ignored;
     * the criterion must not be null.
     */
    private void bindToggle(QuickSeatCriteria criteria, int criteriaId, SegmentedToggle toggle) {
        if (toggle == null) {
            return;
        }
        int valuesCount = criteria.getValuesCount();
        String valueArray[] = new String[valuesCount];
        for (int i = 0; i < valuesCount; ++i) {
            valueArray[i] = criteria.formatValueAtIndex(i, true);
        }
        toggle.setItems(criteriaId, criteria.getSelectedValueIndex(), valueArray);
    }

    private void addCriteriaView(ViewGroup container, View view) {
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void setTransitionDuration(ViewGroup container, int duration) {
        if (container == null) {
            return;
        }

        LayoutTransition transition = new LayoutTransition();
        // The integers 0 to 4 are LayoutTransition's type constants (CHANGE_APPEARING,
        // CHANGE_DISAPPEARING, APPEARING, DISAPPEARING, CHANGING); each gets no start delay and
        // the given duration.
        transition.setStartDelay(2, 0);
        transition.setStartDelay(0, 0);
        transition.setStartDelay(1, 0);
        transition.setStartDelay(4, 0);
        transition.setStartDelay(3, 0);

        transition.setDuration(2, duration);
        transition.setDuration(0, duration);
        transition.setDuration(1, duration);
        transition.setDuration(4, duration);
        transition.setDuration(3, duration);

        container.setLayoutTransition(transition);
    }

    @Override
    public void onDrawerReady() {
        // Recreates the activity, discarding every tile and holder built so far.
        recreate();
    }

    @Override
    public void onUiReset() {
        dismissSimpleDialog(1);
    }

    /**
     * Concatenates every page value bindPage shows, plus each criterion's selected index and
     * formatted values; a difference in any of them yields a different string and forces a rebind.
     * For example moving the entrants selection from index 0 to 1 changes that digit.
     */
    private String pageSignature(TileHolder holder, QuickSeatPage page) {
        StringBuilder sb = new StringBuilder();
        sb.append(page.getActionType());
        sb.append(page.getActionTitle());
        sb.append(page.getActionTitle2());
        sb.append(page.getAction2Enabled());
        sb.append(page.getTitle());
        sb.append(page.getFilterDescription(0));
        sb.append(page.isPoolBlock());
        sb.append(page.getPageDescription());
        sb.append(page.getPoolBlockInfo1());
        sb.append(page.getPoolBlockInfo2());

        sb.append(page.getShowMore());
        appendCriteria(sb, page.getEntrantsCriteria());
        appendCriteria(sb, page.getGameCriteria());
        appendCriteria(sb, page.getStakesCriteria());
        appendCriteria(sb, page.getBuyInCriteria());
        appendCriteria(sb, page.getGameDurationCriteria());
        appendCriteria(sb, page.getGameSpeedCriteria());
        appendCriteria(sb, page.getPrizePoolCriteria());
        appendCriteria(sb, page.getTableSizeCriteria());
        appendCriteria(sb, page.getTableTypeCriteria());

        return sb.toString();
    }

    /**
     * A null criterion adds nothing, so pages lacking one still produce a stable signature.
     */
    private void appendCriteria(StringBuilder sb, QuickSeatCriteria criteria) {
        if (criteria != null) {
            sb.append(criteria.getSelectedValueIndex());
            for (int i = 0; i < criteria.getValuesCount(); ++i) {
                sb.append(criteria.formatValueAtIndex(i, true));
            }
        }
    }

    /**
     * Undoes what the info button opened: hides the popup and both overlays and re-enables
     * swiping; nothing happens when the popup is not visible.
     */
    public void closeInfo(View view) {
        if (currentTileHolder().popupContainer.getVisibility() == View.VISIBLE) {
            currentTileHolder().popupContainer.setVisibility(View.INVISIBLE);

            currentTileHolder().infoOverlayView.setVisibility(View.GONE);
            infoOverlay.setVisibility(View.GONE);
            viewPager.setSwipe(true);
        }
    }

    /**
     * With more than three pages it offers ten copies of the page list so the pager can be swiped
     * around as a loop; positions map back to pages by modulo. For example 6 pages give 60
     * positions, and position 37 is page 1.
     */
    class PageAdapter extends androidx.viewpager.widget.PagerAdapter {
        @Override
        public int getCount() {
            return tileHolders.length > 3 ? tileHolders.length * 10 : tileHolders.length;
        }

        public int startPosition() {
            // Starts in the middle on a multiple of the page count, so the start maps to page 0:
            // with 6 pages, 60 / 2 = 30, 30 / 6 = 5, 5 * 6 = 30. With three or fewer pages there
            // is no loop and the start is 0.
            return tileHolders.length > 3 ? tileHolders.length * 10 / 2 / tileHolders.length * tileHolders.length : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int currentIndex = position % tileHolders.length;
            if (tileHolders[currentIndex] == null) {
                ViewGroup view = (ViewGroup) inflater.inflate(R.layout.quickseatactivity_tile, container, false);
                ElmeDorApp.getInstance().translateView(view);
                tileHolders[currentIndex] = new TileHolder(view);
                // Seeded before the first bind because addBuyInStakeView reads showMore while
                // building rows; bindPage then overwrites it from the page.
                tileHolders[currentIndex].showMore = !pages[currentIndex].getShowMore();
                bindPage(tileHolders[currentIndex], pages[currentIndex]);
                // List holders are registered after the first bind, so that bind passes the
                // signature check like any other tile.
                if (pages[currentIndex].getPageId() == 4) {
                    listPages[0] = pages[currentIndex];
                    listHolders[0] = tileHolders[currentIndex];
                }
                if (pages[currentIndex].getPageId() == 14) {
                    listPages[1] = pages[currentIndex];
                    listHolders[1] = tileHolders[currentIndex];
                }
            }
            // Only one root exists per page index, so it is removed before being added in case it
            // is still attached for another position; destroyItem leaves views in place.
            container.removeView(tileHolders[currentIndex].root);
            container.addView(tileHolders[currentIndex].root);
            tileHolders[currentIndex].pageIndex = position;
            return tileHolders[currentIndex];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            TileHolder holder = (TileHolder) object;
            return holder.root == view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        // The native handle is created first and lives until onDestroy.
        cppFacade = createCPPFacade();

        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        // A third of the display width in pixels, truncated: a 1080 px width gives 1080 * 0.333333
        // = 359.99964, so 359.
        tileWidth = (int) (size.x * 0.333333);

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        ViewGroup container = (ViewGroup) inflater.inflate(R.layout.quickseatactivity, null);
        ElmeDorApp.getInstance().translateView(container);
        setContentView(container);
        QuickSeatManager manager = QuickSeatManager.getInstance();
        pages = manager.loadPages();

        tileHolders = new TileHolder[pages.length];
        moneySwitch = (SegmentedToggle) findViewById(R.id.moneyswitch);
        // Item 0 is real money and item 1 play money; the switch reports under R.id.moneyswitch,
        // which onItemSelected handles.
        moneySwitch.setItems(R.id.moneyswitch, QuickSeatManager.getInstance().isPlayMoney() ? 1 : 0,
                new String[]{
                        ElmeDorApp.getInstance().translate("TXTCLI_Real_Money"),
                        ElmeDorApp.getInstance().translate("TXTCLI_Play_Money")
                }
        );
        moneySwitch.setSelectionListener(this);
        // The switch is hidden when ElmeDorApp reports play money.
        if (ElmeDorApp.getInstance().isPlayMoney()) {
            moneySwitch.setVisibility(View.GONE);
        }
        viewPager = (ControllableViewPager) findViewById(R.id.viewpager);
        // 10 dp converted to pixels; padding and page margins below are derived from it.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        pageOverlay = (ViewPagerOverlay) findViewById(R.id.viewpageroverlay);
        pageOverlay.setItems(new String[pages.length]);
        viewPager.setClipToPadding(false);
        if (DeviceInfoAndroid.getInstance()._isTablet()) {
            // Tablets keep 3 pages loaded on each side when there are more than five tiles,
            // otherwise 2.
            viewPager.setOffscreenPageLimit(tileHolders.length > 5 ? 3 : 2);
        }
        pageAdapter = new PageAdapter();
        viewPager.setAdapter(pageAdapter);
        // The jump happens before the page-change listener is added, so it is not reported to
        // onPageSelected; onResume sets currentPage itself.
        viewPager.setCurrentItem(pageAdapter.startPosition());
        viewPager.addOnPageChangeListener(this);
        viewPager.setScrollDuration(250);
        infoOverlay = (ImageView) findViewById(R.id.info_overlay);
        int offset;
        int pageMargin;

        // Tablets pad by one tile width on each side with a negative margin of 20 dp so side tiles
        // overlap the centre one, and a rotating transformer reports back through onTransform.
        // Phones use 30 dp padding and 20 dp gaps: at 3 px per dp, margin 30 px gives padding 90
        // px and gap 60 px.
        if (DeviceInfoAndroid.getInstance()._isTablet()) {
            pageMargin = -2 * margin;
            offset = tileWidth;
            ControllableViewPager.RotatingPageTransformer transformer = new ControllableViewPager.RotatingPageTransformer();
            transformer.listener = this;
            viewPager.setPageTransformer(true, transformer);
        } else {
            offset = 3 * margin;
            pageMargin = margin * 2;
        }
        viewPager.setPadding(offset, 0, offset, 0);
        viewPager.setPageMargin(pageMargin);
        if (DeviceInfoAndroid.getInstance()._isTablet()) {
            // On tablets the switch is one tile wide, matching the centre tile.
            moneySwitch.getLayoutParams().width = tileWidth;
        }
    }

    /**
     * Reports the analytics event only for pages 2, 3 and 5 and only when the page's tracking
     * string is non-empty; the page action runs in every case.
     */
    public void invokeAction(View view) {
        String action;
        switch (currentPage.getPageId()) {
            case 2:
                action = AnalyticsHelperAndroid.Actions.HomeChooseSitAndGo();
                break;
            case 3:
                action = AnalyticsHelperAndroid.Actions.HomeChooseSpinAndGo();
                break;
            case 5:
                action = AnalyticsHelperAndroid.Actions.HomeChooseKnockout();
                break;
            default:
                action = "";
                break;
        }
        if (!action.isEmpty()) {
            String value = currentPage.getActionTitleGAString();
            if (!value.isEmpty()) {
                AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.ABTestRegisterTerminology(), action, value);
            }
        }
        currentPage.invokeCriteriaAction();
    }

    public void invokeAction2(View view) {
        currentPage.invokeCriteriaAction2();
    }

    /**
     * Fades play buttons by distance from the centre slot: offset 0 gives alpha 1, offset 0.5
     * gives 0.5, and offset 0.95 gives 0.05, which is under 0.1, so alpha becomes 0 and the
     * buttons are hidden.
     */
    @Override
    public void onTransform(View pageView, float position, float centerOffset, ControllableViewPager.RotatingPageTransformer transformer) {
        int overlap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        float offset = position - 1.f;
        float alpha = Math.abs(1.f - Math.abs(offset));
        View playbuttons = pageView.findViewById(R.id.playbuttons);
        if (alpha < 0.1) {
            alpha = 0;
            playbuttons.setVisibility(View.INVISIBLE);
        } else {
            playbuttons.setVisibility(View.VISIBLE);
        }
        playbuttons.setAlpha(alpha);

        // Side tiles past 0.8 get a click overlay that moves the pager one item back or forward;
        // within 0.1 of centre the overlay is gone so the centre tile gets touches, and in between
        // it keeps whatever listener it last had.
        ViewGroup eventControl = (ViewGroup) pageView.findViewById(R.id.sideTileEventHandlingView);
        eventControl.setVisibility(View.VISIBLE);
        eventControl.setEnabled(true);
        if (offset < -0.8) {
            eventControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    androidx.viewpager.widget.ViewPager pager = viewPager;
                    pager.setCurrentItem((pager.getCurrentItem() - 1), true);
                }
            });
        } else if (offset > 0.8) {
            eventControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    androidx.viewpager.widget.ViewPager pager = viewPager;
                    pager.setCurrentItem((pager.getCurrentItem() + 1), true);
                }
            });
        } else if (offset < 0.1 && offset > -0.1) {
            eventControl.setVisibility(View.GONE);
        }
        // Near the centre the switch's children follow the tile: with overlap 40 px and translate
        // 10 px the scale is (40 - 10) / 40 = 0.75; any shift of 40 px or more gives 0.
        if (offset < 0.4 && offset > -0.4) {
            float translate = (offset - transformer.centerOffset) * tileWidth;
            moneySwitch.setChildrenTransform((overlap - Math.min(overlap, Math.abs(translate))) / overlap, translate);
        }
    }

    /**
     * Rebinds only tiles already created whose page id matches; bindPage's signature check skips
     * those with no visible change.
     */
    @Override
    public void onPageUpdated(int pageId) {
        for (int i = 0; i < pages.length; ++i) {
            if (pageId == pages[i].getPageId() && tileHolders[i] != null) {
                bindPage(tileHolders[i], pages[i]);
            }
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            // Flips the page's own show-more flag, so the state follows the page, then rebinds the
            // current tile.
            case R.id.expandicon:
            case R.id.expandtext: {
                QuickSeatPage currentPage = this.currentPage;
                boolean showMore = currentPage.getShowMore();
                currentPage.setShowMore(!showMore);
                bindPage(currentTileHolder(), currentPage);
                break;
            }
            case R.id.expand: {
                // The arrow toggles the expand container directly without changing the page.
                if (currentTileHolder().expandContainer.getVisibility() == View.GONE) {
                    currentTileHolder().expandContainer.setVisibility(View.VISIBLE);
                    currentTileHolder().expandArrow.setImageResource(R.drawable.arrow_up);
                } else {
                    currentTileHolder().expandContainer.setVisibility(View.GONE);
                    currentTileHolder().expandArrow.setImageResource(R.drawable.arrow_down);
                }
            }
            break;
            case R.id.showallgames:
            case R.id.showallgamesForTournament: {
                currentPage.showAllGames();
                break;
            }
            case R.id.info: {
                // Opening the popup disables swiping so the tile can't move under it; closing
                // re-enables it.
                boolean visible = currentTileHolder().popupContainer.getVisibility() != View.VISIBLE;
                int visibility = visible ? View.VISIBLE : View.GONE;
                currentTileHolder().popupContainer.setVisibility(visibility);
                currentTileHolder().infoOverlayView.setVisibility(visibility);
                infoOverlay.setVisibility(visibility);
                viewPager.setSwipe(!visible);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // A handle of 0 means createCPPFacade never ran, so there is nothing to destroy.
        if (cppFacade != 0) {
            destroyCPPFacade(cppFacade);
        }
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        pageOverlay.onPageScrollStateChanged(state);
        // 1 is the dragging state
        if (state == 1) {
            pageSettled = true;
        } else {
            pageSettled = false;
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        pageOverlay.onPageScrolled(position, offset, offsetPixels);
        // Snaps only during a drag: moving back below 0.4 settles on position, moving forward
        // above 0.6 on the next one. For example offsets 0.55 then 0.65 while dragging forward
        // call setCurrentItem(position + 1).
        if (pageSettled) {
            if (offset < lastOffset && offset < 0.4) {
                viewPager.setCurrentItem(position);
            } else if (offset > lastOffset && offset > 0.6) {
                viewPager.setCurrentItem(position + 1);
            }
            lastOffset = offset;
        }
        // The switch tabs slide on every scroll step, using a third of a tile width.
        moneySwitch.slideTabs(offset, tileWidth / 3, viewPager.getWidth());
    }

    @Override
    public void onPageSelected(int position) {
        if (pendingSelection) {
            refreshAllTiles();
            pendingSelection = false;
        } else {
            pageOverlay.onPageSelected(position);
            // Virtual position maps to a page by modulo; the old page's list connections are
            // frozen before switching and the new page's restored, and the manager records the
            // index that onResume reads back.
            int page = position % pages.length;
            if (currentPage != null) {
                currentPage.freezeListConnections();
            }
            currentPage = pages[page];
            QuickSeatManager.getInstance().selectPage(page);
            currentPage.restoreListConnections();
        }
        // Only tablets install the transformer that drives onTransform, so on phones the switch
        // children are reset to full scale with no shift.
        if (!DeviceInfoAndroid.getInstance()._isTablet()) {
            moneySwitch.setChildrenTransform(1, 0);
        }
    }

    @Override
    protected void onPause() {
        // A cancelled Timer can't be scheduled again, so it is dropped here and onResume creates a
        // new one.
        refreshTimer.cancel();
        refreshTimer = null;
        pauseCPPFacade(cppFacade);
        currentPage.freezeListConnections();
        // Removing the listener stops onPageUpdated rebinds while paused.
        QuickSeatManager.getInstance().removeListener(this);
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress from bindBuyInStakes arrives with fromUser false and is
        // ignored, so rebinding does not feed back into the criterion.
        if (!fromUser) {
            return;
        }

        // Tag 1 is the buy-in criteria id set in addBuyInStakeView.
        if (Integer.parseInt(seekBar.getTag().toString()) == 1) {
            currentPage.getBuyInCriteria().selectValueAtIndex(progress);
        }

        bindPage(currentTileHolder(), currentPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(ElmeDorApp.getInstance().translate("TXTMOB_Choose_Game"));
        resumeCPPFacade(cppFacade);
        // The manager's selected index picks currentPage directly, since the pager jump below may
        // not go through page selection.
        int selected = QuickSeatManager.getInstance().getSelectedIndex();
        currentPage = pages[selected];
        currentPage.restoreListConnections();
        int page = viewPager.getCurrentItem();
        // The virtual position for the selected page in the middle copy: with 6 pages and page 2
        // selected, 30 + 2 = 32.
        int target = pageAdapter.startPosition() + selected;
        if (page != target) {
            // Marks the onPageSelected this jump triggers as a refresh only, then a 2 px fake drag
            // runs the pager through a drag cycle, only when it has children and no fake drag is
            // in progress.
            pendingSelection = true;
            viewPager.setCurrentItem(target, false);
            pageOverlay.onPageSelected(selected);
            if (!viewPager.isFakeDragging() && viewPager.getChildCount() != 0) {
                viewPager.beginFakeDrag();
                viewPager.fakeDragBy(2.f);
                viewPager.endFakeDrag();
            }
        } else {
            refreshAllTiles();
        }

        playMoney = QuickSeatManager.getInstance().isPlayMoney();
        QuickSeatManager.getInstance().setQuickSeatEditVisited();

        QuickSeatManager.getInstance().addListener(this);

        refreshTimer = new Timer();
        // First run is immediate and then every 3000 ms on the timer thread; RefreshTask moves the
        // view work to the UI thread.
        refreshTimer.scheduleAtFixedRate(new RefreshTask(), 0, 3000);
        // Syncs the switch with playMoney and schedules two extra refreshes at 250 and 500 ms.
        refreshAfterSwitch();
    }

    private void refreshAllTiles() {
        for (int i = 0; i < pages.length; ++i) {
            if (tileHolders[i] != null) {
                bindPage(tileHolders[i], pages[i]);
            }
        }
    }

    /**
     * Used after a money mode change and on resume: aligns the switch, rebinds all built tiles and
     * queues two delayed list refreshes; a new Timer is made only if none exists.
     */
    private void refreshAfterSwitch() {
        moneySwitch.setSelectedItem(playMoney ? 1 : 0);
        refreshAllTiles();
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        refreshTimer.schedule(new RefreshTask(), 250);
        refreshTimer.schedule(new RefreshTask(), 500);
    }

    class RefreshTask extends TimerTask {
        @Override
        public void run() {
            // Views may only be touched on the UI thread, so the timer thread posts the rebinding
            // there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < listHolders.length; ++i) {
                        if (listHolders[i] != null) {
                            bindPage(listHolders[i], listPages[i]);
                            // After rebinding, the page itself is invalidated.
                            listPages[i].invalidate();
                        }
                    }
                }
            });
        }

    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    TileHolder currentTileHolder() {
        // The current pager position maps to its page index by modulo, as in onPageSelected.
        return tileHolders[viewPager.getCurrentItem() % pages.length];
    }

    /**
     * Ids 0, 4, 5, 6 and 7 write the selection into the matching criterion of the current page; id
     * 5 uses duration on page 6 and speed elsewhere, as bindPage does.
     */
    @Override
    public void onItemSelected(int criteriaId, int index) {
        QuickSeatCriteria criteria = null;
        TileHolder holder = currentTileHolder();
        switch (criteriaId) {
            case 0:
                criteria = currentPage.getGameCriteria();
                criteria.selectValueAtIndex(index);
                break;
            case 4:
                criteria = currentPage.getTableSizeCriteria();
                criteria.selectValueAtIndex(index);
                break;
            case 5:
                criteria = currentPage.getPageId() == 6 ? currentPage.getGameDurationCriteria() : currentPage.getGameSpeedCriteria();
                criteria.selectValueAtIndex(index);
                break;
            case 6:
                criteria = currentPage.getEntrantsCriteria();
                criteria.selectValueAtIndex(index);
                break;
            case 7:
                criteria = currentPage.getTableTypeCriteria();
                criteria.selectValueAtIndex(index);
                break;
            case R.id.moneyswitch:
                // Acts only when the chosen item differs from the current mode: with playMoney
                // true, item 0 switches to real money; with playMoney false, item 1 switches to
                // play money. Reselecting the current item does nothing.
                if (playMoney && index == 0 || !playMoney && index == 1) {
                    playMoney = !playMoney;
                    QuickSeatManager.getInstance().setPlayMoney(playMoney);
                    QuickSeatManager.getInstance().setQuickSeatEditVisited();
                    refreshAfterSwitch();
                    AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PYR5256RmPmSwitch(), playMoney ? AnalyticsHelperAndroid.Actions.RMtoPM() : AnalyticsHelperAndroid.Actions.PMtoRM(), AnalyticsHelperAndroid.Labels.Edit());
                }
                break;
        }
        // The current tile is rebound for every id, including ones that matched no case.
        bindPage(holder, currentPage);
    }
}
