/*
 * Shows a tournament as swipeable pages (info, prizes, players, and optionally tables and
 * satellites or flighted) in a ViewPager, with a row of tab buttons kept in step with it and a bar
 * of action buttons. The pages are persistent views held in pageList, which PageAdapter serves by
 * position and which _displayTabs edits as tabs appear or vanish. The underscore methods write
 * supplied text, lists, flags and titles into those views. Taps, swipes and list clicks are
 * forwarded to native calls that take the handle made in setParameters. onCreateView must run
 * before setParameters, because setParameters resets the pages and posts to the layout built
 * there.
 */
package com.evtavio.elmedor.lobby;

import android.content.Context;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.elmedor.AlertDialogFragment;
import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.ResourceCache;
import com.evtavio.elmedor.fonts.FontFamilyMatcher;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.utils.AnalyticsHelperAndroid;
import com.evtavio.elmedor.widget.IconTitleButton;

import java.util.ArrayList;
import java.util.List;

public class TournamentFragment extends AlertDialogFragment implements View.OnClickListener, ViewPager.OnPageChangeListener
{
    /**
     * Compared with getTournamentType when register is clicked to pick the analytics action; any
     * other value reports no event.
     */
    private static final int eGameClass_KNOCKOUT = 5;
    private static final int eGameClass_SIT_AND_GO = 1;
    private static final int eGameClass_TOURNEY = 2;

    /**
     * Native handle, 0 while none exists; setParameters replaces it and onDestroy zeroes it, and
     * the lifecycle methods and selectTab skip native calls while it is 0.
     */
    long cppFacade = 0;

    /**
     * Set in onCreateView and used by TextPage, ListPage and ListAdapter to inflate, so none of
     * those can be built before then.
     */
    LayoutInflater inflater;
    View mainLayout;
    TextView numberText;
    IconTitleButton infoButton;
    IconTitleButton prizesButton;
    IconTitleButton tablesButton;
    IconTitleButton playersButton;
    IconTitleButton satellitesButton;
    IconTitleButton flightedButton;
    Button loginButton;
    Button unregisterButton;
    Button registerButton;
    Button registerAnyButton;
    Button playButton;
    ViewGroup buttonsLayout;
    TextView warningText;
    int currentTabId = R.id.info;

    TextPage infoPage;
    TextPage prizesPage;
    ListPage tablesPage;
    ListPage playersPage;
    ListPage satellitesPage;

    PageAdapter pagerAdapter;
    ControllableViewPager viewPager;
    /**
     * Pager order, equal to pager positions: info, prizes, players at start; _displayTabs inserts
     * tables at index 2 and appends the satellites page.
     */
    final List<View> pageList = new ArrayList<View>();

    /**
     * Applies each action button's visibility, the warning text, and the info page's change-phase
     * button, then relabels register and may start registration at once.
     */
    private void _buttonsUpdated
    (
        final boolean bLoginVisible,
        final boolean bRegisterVisible,
        final boolean bRegisterAnyVisible,
        final boolean bUnregisterVisible,
        final boolean bPlayVisible,
        final boolean bChangePhaseVisible
    )
    {
        loginButton.setVisibility(bLoginVisible ? View.VISIBLE : View.GONE);
        registerButton.setVisibility(bRegisterVisible ? View.VISIBLE : View.GONE);
        registerAnyButton.setVisibility(bRegisterAnyVisible ? View.VISIBLE : View.GONE);
        unregisterButton.setVisibility(bUnregisterVisible ? View.VISIBLE : View.GONE);
        playButton.setVisibility(bPlayVisible ? View.VISIBLE : View.GONE);
        // Fetched on every call with the tablet flag; an empty string hides the warning view.
        String strWarning = getWarningMessage(cppFacade, DeviceInfoAndroid.getInstance()._isTablet());

        if (strWarning.length() > 0)
        {
            warningText.setText(ElmeDorApp.formatHtml(strWarning));
            warningText.setVisibility(View.VISIBLE);
        }
        else
        {
            warningText.setVisibility(View.GONE);
        }

        // The bar stays visible whenever the layout has a number view, since numberText is then
        // non-null, even if every button and the warning are hidden.
        if (bLoginVisible || bRegisterVisible || bRegisterAnyVisible || bUnregisterVisible || bPlayVisible || strWarning.length() > 0 || numberText != null)
        {
            buttonsLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            buttonsLayout.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the button's space reserved, so the info text does not
        // shift when it toggles.
        infoPage.findViewById(R.id.changePhase).setVisibility(bChangePhaseVisible ? View.VISIBLE : View.INVISIBLE);

        // Set register button title
        String strButtonEvent = "";

        if (ElmeDorApp.getInstance().isFreePlayCTA())
        {
            registerButton.setText( ElmeDorApp.getInstance().translate("TXTMOB_Free_Play") );
            strButtonEvent = AnalyticsHelperAndroid.Labels.FreePlay();
        }
        else if (ElmeDorApp.getInstance().isAlternativeRegisterTerminology())
        {
            if (isTournamentPlayingNow(cppFacade))
            {
                registerButton.setText( ElmeDorApp.getInstance().translate("TXTCLI_Play_Now") );
                strButtonEvent = AnalyticsHelperAndroid.Labels.PlayNow();
            }
            else
            {
                registerButton.setText( ElmeDorApp.getInstance().translate( "TXTCLI_Join_Game" ) );
                strButtonEvent = AnalyticsHelperAndroid.Labels.JoinGame();
            }
        }
        else
        {
            registerButton.setText( ElmeDorApp.getInstance().translate( "TXTCLI_Register__toTournament" ) );
            strButtonEvent = AnalyticsHelperAndroid.Labels.Register();
        }
        registerButton.setTag( strButtonEvent );

        // Registration starts without a tap when the native side asks for the dialog; this path
        // goes around onClick, so no analytics event is reported.
        if (bRegisterVisible && isShouldOpenRegistrationDialog(cppFacade))
        {
            performRegister(cppFacade);
        }
    }

    /**
     * Keeps tab buttons and pageList in step; each add or remove is followed by
     * notifyDataSetChanged so PageAdapter recomputes positions, and the contains checks make
     * repeated calls with the same flags do nothing.
     */
    private void _displayTabs(boolean bTables, boolean bSatellites, boolean bFlighted)
    {
        tablesButton.setVisibility(bTables ? View.VISIBLE : View.GONE);
        if (bTables && !pageList.contains(tablesPage))
        {
            // Index 2 puts tables between prizes and players, giving info, prizes, tables,
            // players; this needs at least two earlier pages, which onCreateView supplies.
            pageList.add(2, tablesPage);
            pagerAdapter.notifyDataSetChanged();
        }
        else if (!bTables && pageList.contains(tablesPage))
        {
            pageList.remove(tablesPage);
            pagerAdapter.notifyDataSetChanged();
        }

        satellitesButton.setVisibility(bSatellites ? View.VISIBLE : View.GONE);
        flightedButton.setVisibility(bFlighted ? View.VISIBLE : View.GONE);
        // One page serves both tabs, and its id follows the visible one so findPositionByPageId
        // and onPageSelected resolve it: (true, any) gives R.id.satellites, (false, true) gives
        // R.id.flighted, (false, false) gives 0.
        satellitesPage.setId(bSatellites ? R.id.satellites : (bFlighted ? R.id.flighted : 0));

        if ((bSatellites || bFlighted) && !pageList.contains(satellitesPage))
        {
            // Appended, so it always sits last, after players.
            pageList.add(satellitesPage);
            pagerAdapter.notifyDataSetChanged();
        }
        else if (!bSatellites && !bFlighted && pageList.contains(satellitesPage))
        {
            pageList.remove(satellitesPage);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private void _iconsUpdated(boolean bIcon1, boolean bIcon2)
    {
        // The first flag wins when both are set; the bitmap comes from ResourceCache by the given
        // id, and with neither flag the icon is removed from layout.
        if (bIcon1)
        {
            infoPage.setIcon(20);
            infoPage.setIconVisible(true);
        }
        else if (bIcon2)
        {
            infoPage.setIcon(21);
            infoPage.setIconVisible(true);
        }
        else
            infoPage.setIconVisible(false);
    }

    private void _infoUpdated(String s)
    {
        Spanned text = ElmeDorApp.formatHtml(s);
        infoPage.setText(text);
    }

    private void _prizesUpdated(String s)
    {
        Spanned text = ElmeDorApp.formatHtml(s);
        prizesPage.setText(text);
    }

    /**
     * setItems takes TournListItem[], so table items are TournListItem subclasses; the table click
     * listener casts them back to read server and serverobject.
     */
    private void _tablesUpdated(TournTableItem[] tables)
    {
        tablesPage.setItems(tables);
    }

    private void _tablesUnavailable()
    {
        // The adapter keeps its last items; only visibility changes.
        tablesPage.showUnavailable();
    }

    private void _playersUpdated(TournListItem[] players)
    {
        playersPage.setItems(players);
    }

    private void _playersUnavailable()
    {
        playersPage.showUnavailable();
    }

    private void _satellitesUpdated(TournListItem[] players)
    {
        satellitesPage.setItems(players);
    }

    private void _satellitesUnavailable()
    {
        satellitesPage.showUnavailable();
    }

    /**
     * The title is upper-cased only when the number view uses a monospace font; the null check
     * covers layouts without R.id.number.
     */
    protected void _tournTitleUpdated( String title )
    {
        if( numberText != null )
        {
            numberText.setText(FontFamilyMatcher.isMonospace(numberText) ? ElmeDorApp.toUpperNormalized(title) : title);
        }
    }

    /**
     * Every native call takes the handle as its first argument.
     */
    private native long createCPPFacade(String server, String serverobject, int tournid);
    private native void resumeCPPFacade(long cppFacade);
    private native void pauseCPPFacade(long cppFacade);
    private native void destroyCPPFacade(long cppFacade);

    private native void performLogin(long cppFacade);
    private native void performRegister(long cppFacade);
    private native void performRegisterAny(long cppFacade);
    private native void performUnregister(long cppFacade);
    private native void performPlay(long cppFacade);
    private native void openTable(long cppFacade, String server, String serverobject);
    private native void openTournament(long cppFacade, String server, int tournid);
    private native void openPlayer(long cppFacade, String player);
    private native boolean flightsUseWordPhased(long cppFacade);
    private native void phaseChanged(long cppFacade);
    private native String getWarningMessage(long cppFacade, boolean isTablet);
    private native boolean isTournamentPlayingNow(long cppFacade);
    private native boolean isShouldOpenRegistrationDialog(long cppFacade);
    private native int getTournamentType(long cppFacade);
    
    private native void willShowTab(long cppFacade, int tab);

    /**
     * Pages are the views in pageList, never created here: instantiateItem attaches the existing
     * view and destroyItem detaches it.
     */
    class PageAdapter extends PagerAdapter
    {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public int getCount()
        {
            return pageList.size();
        }

        @Override
        public int getItemPosition(Object object)
        {
            int index = pageList.indexOf(object);
            // Returning the current index lets notifyDataSetChanged move shifted pages, and
            // POSITION_NONE makes the pager drop pages removed from pageList.
            return index >= 0 ? index : POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View v = pageList.get(position);
            // A view can have only one parent, so a page still attached from an earlier pass is
            // not added again, which would throw.
            if (v.getParent() == null)
                container.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            return v;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // The page object is the view itself, so identity is the match.
            return arg0 == arg1;
        }
    }

    /**
     * Holds a text view and an optional icon; the id is set to the tab's id so the page and its
     * button can be paired by id.
     */
    class TextPage extends FrameLayout
    {
        View rootView;
        TextView textView;
        ImageView iconView;

        public TextPage(Context context, int id)
        {
            super(context);
            setId(id);

            // Inflated without a parent, then added with MATCH_PARENT so it fills the page.
            rootView = inflater.inflate(R.layout.tournamentfragment_text, null);
            textView = (TextView) rootView.findViewById(R.id.text);
            iconView = (ImageView) rootView.findViewById(R.id.icon);
            ElmeDorApp.getInstance().translateView(rootView);
            addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        /**
         * Only the info page has this button wired. Its label is chosen once, from the handle at
         * setup time, while each click reads cppFacade when it fires, so it reaches whatever
         * handle setParameters last made.
         */
        public void setupChangePhaseButton()
        {
            Button b = (Button) rootView.findViewById(R.id.changePhase);
            b.setText(flightsUseWordPhased(cppFacade) ? ElmeDorApp.getInstance().translate("TXTCLI_Change_Phase") : ElmeDorApp.getInstance().translate("TXTCLI_Change_Flight"));
            b.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    phaseChanged(cppFacade);
                }
            });
        }

        public void setText(Spanned text)
        {
            textView.setText(text);
        }

        public void setIcon(int id)
        {
            iconView.setImageBitmap(ResourceCache.getInstance().getBitmap(id));
        }

        public void setIconVisible(boolean visible)
        {
            iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    class ListPage extends FrameLayout
    {
        ListView listView;
        ListAdapter adapter;
        TextView unavailableText;

        /**
         * Shows either the list or the unavailable message, never both; the message key is
         * translated once here.
         */
        public ListPage(Context context, int id, String unavailableMessage)
        {
            super(context);
            setId(id);

            View listLayout = inflater.inflate(R.layout.tournamentfragment_list, null);
            // true makes every row clickable through isEnabled.
            adapter = new ListAdapter(true);
            listView = (ListView) listLayout.findViewById(R.id.list);
            listView.setAdapter(adapter);

            unavailableText = (TextView) listLayout.findViewById(R.id.unavailable);
            unavailableText.setText(ElmeDorApp.getInstance().translate(unavailableMessage));
            ElmeDorApp.getInstance().translateView(listLayout);
            addView(listLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        public void scrollToTop()
        {
            listView.setSelection(0);
        }

        public void setItems(TournListItem[] list)
        {
            adapter.setItems(list);
            adapter.notifyDataSetChanged();

            // An empty array shows the unavailable text, so the empty arrays from setParameters
            // show that message until data arrives.
            if (list.length > 0)
            {
                listView.setVisibility(View.VISIBLE);
                unavailableText.setVisibility(View.GONE);
            }
            else
            {
                listView.setVisibility(View.GONE);
                unavailableText.setVisibility(View.VISIBLE);
            }
        }

        public void setItemClickListener(AdapterView.OnItemClickListener clickListener)
        {
            listView.setOnItemClickListener(clickListener);
        }

        public void showUnavailable()
        {
            unavailableText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Rows have four texts from one TournListItem; items stays null until setItems, and getCount
     * then reports 0.
     */
    class ListAdapter extends BaseAdapter
    {
        boolean enabled;
        TournListItem[] items;

        public ListAdapter(boolean isEnabled)
        {
            this.enabled = isEnabled;
        }

        public void setItems(TournListItem[] list)
        {
            this.items = list;
        }

        @Override
        public int getCount()
        {
            return items != null ? items.length : 0;
        }

        @Override
        public Object getItem(int index)
        {
            return items[index];
        }

        @Override
        public long getItemId(int index)
        {
            // Row id is just its position.
            return index;
        }

        @Override
        public View getView(int index, View reuse, ViewGroup group)
        {
            // The holder is kept in the row's tag so recycled rows skip the four findViewById
            // lookups.
            SpinAndGoRowHolder holder;
            if (reuse == null)
            {
                reuse = inflater.inflate(R.layout.tournamentfragment_row, null);

                holder = new SpinAndGoRowHolder();
                holder.firstText = (TextView) reuse.findViewById(R.id.lefttop);
                holder.secondText = (TextView) reuse.findViewById(R.id.leftbottom);
                holder.thirdText = (TextView) reuse.findViewById(R.id.righttop);
                holder.fourthText = (TextView) reuse.findViewById(R.id.rightbottom);

                reuse.setTag(holder);
            }
            else
            {
                holder = (SpinAndGoRowHolder) reuse.getTag();
            }

            // Left-top is rendered as HTML; the other three go through formatStarsCoin with their
            // target view.
            holder.firstText.setText(ElmeDorApp.formatHtml(items[index].textLeftTop));
            holder.secondText.setText(ElmeDorApp.getInstance().formatStarsCoin(items[index].textLeftBottom, holder.secondText));
            holder.thirdText.setText(ElmeDorApp.getInstance().formatStarsCoin(items[index].textRightTop, holder.thirdText));
            holder.fourthText.setText(ElmeDorApp.getInstance().formatStarsCoin(items[index].textRightBottom, holder.fourthText));

            // Both bottom lines show or hide together: e.g. left-bottom "" and right-bottom "5"
            // keeps both visible, and only when both are empty does the row drop to one line.
            int visibility = holder.secondText.getText().length() != 0 || holder.fourthText.getText().length() != 0 ? View.VISIBLE : View.GONE;
            holder.secondText.setVisibility(visibility);
            holder.fourthText.setVisibility(visibility);
            return reuse;
        }

        @Override
        public boolean isEnabled(int position)
        {
            return enabled;
        }
    }

    /**
     * The selected button shows its title and gets weight 1, the others weight 0, so it takes the
     * leftover width of the row.
     */
    private void selectButton(IconTitleButton button, boolean selected)
    {
        button.setSelected(selected);
        button.setTextVisibility(selected);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
        params.weight = selected ? 1 : 0;
        button.setLayoutParams(params);
    }

    /**
     * Stores the id, maps it to a tab number for willShowTab (flighted 6, players 4, prizes 2,
     * satellites 5, tables 3, anything else 1), then selects the button whose id matches and
     * deselects the rest.
     */
    private void selectTab(int id)
    {
        currentTabId = id;

        int tab;
        switch (id)
        {
            case R.id.flighted:
                tab = 6;
                break;

            case R.id.players:
                tab = 4;
                break;

            case R.id.prizes:
                tab = 2;
                break;

            case R.id.satellites:
                tab = 5;
                break;

            case R.id.tables:
                tab = 3;
                break;

            default:
                tab = 1;
                break;
        }

        if (cppFacade != 0)
        {
            willShowTab(cppFacade, tab);
        }

        selectButton(infoButton, id == R.id.info);
        selectButton(prizesButton, id == R.id.prizes);
        selectButton(tablesButton, id == R.id.tables);
        selectButton(playersButton, id == R.id.players);
        selectButton(satellitesButton, id == R.id.satellites);
        selectButton(flightedButton, id == R.id.flighted);
    }

    /**
     * Linear search by view id that returns pageList.size() when nothing matches: with pages info,
     * prizes, players, asking for R.id.tables gives 3.
     */
    private int findPositionByPageId(int id)
    {
        int position = 0;
        while (position < pageList.size() && pageList.get(position).getId() != id)
            ++position;
        return position;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.info:
            case R.id.prizes:
            case R.id.tables:
            case R.id.players:
            case R.id.satellites:
            case R.id.flighted:
                selectTab(view.getId());
                // Jumps without animation. When the page changes, onPageSelected calls back here
                // with the same id; that second setCurrentItem targets the page already shown, so
                // the cycle stops.
                viewPager.setCurrentItem(findPositionByPageId(view.getId()), false);
                break;

            case R.id.login:
                performLogin(cppFacade);
                break;

            case R.id.register_any:
                performRegisterAny(cppFacade);
                break;

            case R.id.register:

                // Analytics is reported only for the three known types and a non-empty String tag,
                // but registration runs in every case.
                String strCategory = "";
                int tournamentType = getTournamentType( cppFacade );

                switch( tournamentType )
                {
                case eGameClass_KNOCKOUT:
                    strCategory = AnalyticsHelperAndroid.Actions.LobbyKnockout();
                    break;
                case eGameClass_TOURNEY:
                    strCategory = AnalyticsHelperAndroid.Actions.LobbyTournament();
                    break;
                case eGameClass_SIT_AND_GO:
                    strCategory = AnalyticsHelperAndroid.Actions.LobbySitAndGo();
                    break;
                 default:
                    break;
                }

                if( !strCategory.isEmpty() )
                {
                    Object objTag = view.getTag();

                    if( objTag != null && objTag instanceof String )
                    {
                        String strLabel = (String) view.getTag();

                        if( !strLabel.isEmpty() )
                        {
                            AnalyticsHelperAndroid.reportEvent( AnalyticsHelperAndroid.Categories.ABTestRegisterTerminology(), strCategory, strLabel );
                        }
                    }
                }

                performRegister(cppFacade);
                break;

            case R.id.unregister:
                performUnregister(cppFacade);
                break;

            case R.id.play:
                performPlay(cppFacade);
                break;

            default:
                break;
        }
    }

    /**
     * Inflates and translates the layout, wires every button to onClick, and builds the five page
     * objects with their list click handlers. It then starts the pager with info, prizes and
     * players; the optional tabs stay hidden until _displayTabs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainLayout = inflater.inflate(R.layout.tournamentfragment, container, false);
        this.inflater = inflater;
        ElmeDorApp.getInstance().translateView(mainLayout);

        infoButton = (IconTitleButton) mainLayout.findViewById(R.id.info);
        // Marked selected directly, not through selectTab, so no willShowTab call happens here.
        infoButton.setSelected(true);

        infoButton.setOnClickListener(this);
        prizesButton = (IconTitleButton) mainLayout.findViewById(R.id.prizes);
        prizesButton.setOnClickListener(this);
        tablesButton = (IconTitleButton) mainLayout.findViewById(R.id.tables);
        tablesButton.setOnClickListener(this);
        playersButton = (IconTitleButton) mainLayout.findViewById(R.id.players);
        playersButton.setOnClickListener(this);
        satellitesButton = (IconTitleButton) mainLayout.findViewById(R.id.satellites);
        satellitesButton.setOnClickListener(this);
        flightedButton = (IconTitleButton) mainLayout.findViewById(R.id.flighted);
        flightedButton.setOnClickListener(this);

        loginButton = (Button) mainLayout.findViewById(R.id.login);
        loginButton.setOnClickListener(this);

        registerButton = (Button) mainLayout.findViewById(R.id.register);
        registerButton.setOnClickListener(this);

        registerAnyButton = (Button) mainLayout.findViewById(R.id.register_any);
        registerAnyButton.setOnClickListener(this);

        unregisterButton = (Button) mainLayout.findViewById(R.id.unregister);
        unregisterButton.setOnClickListener(this);

        playButton = (Button) mainLayout.findViewById(R.id.play);
        playButton.setOnClickListener(this);

        warningText = (TextView) mainLayout.findViewById(R.id.warning);
        numberText = (TextView) mainLayout.findViewById(R.id.number);

        viewPager = (ControllableViewPager) mainLayout.findViewById(R.id.viewpager);

        // Swiping between pages is switched off on landscape phones
        boolean isLandscapePhone = !DeviceInfoAndroid.getInstance()._isTablet() && DeviceInfoAndroid.getInstance()._isLandscape();
        // Swiping is off on landscape phones; tab taps still switch pages.
        viewPager.setSwipe(!isLandscapePhone);
        viewPager.addOnPageChangeListener(this);

        infoPage = new TextPage(getActivity(), R.id.info);
        infoPage.setupChangePhaseButton();
        prizesPage = new TextPage(getActivity(), R.id.prizes);
        tablesPage = new ListPage(getActivity(), R.id.tables, "TXTMOB_Table_List_Unavailable");
        tablesPage.setItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The item is read back from the list's adapter, so it is the one shown at the
                // tapped position.
                openTable(cppFacade, ((TournTableItem) parent.getItemAtPosition(position)).server, ((TournTableItem) parent.getItemAtPosition(position)).serverobject);
            }
        });
        playersPage = new ListPage(getActivity(), R.id.players, "TXTMOB_Player_List_Unavailable");
        playersPage.setItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                openPlayer(cppFacade, ((TournListItem) parent.getItemAtPosition(position)).name);
            }
        });
        // Id 0 until _displayTabs gives it the satellites or flighted id.
        satellitesPage = new ListPage(getActivity(), 0, "");
        satellitesPage.setItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                TournListItem item = (TournListItem) parent.getItemAtPosition(position);
                openTournament(cppFacade, item.server, item.tournId);
            }
        });

        pagerAdapter = new PageAdapter();

        // Hidden until _displayTabs shows them
        tablesButton.setVisibility(View.GONE);
        satellitesButton.setVisibility(View.GONE);
        flightedButton.setVisibility(View.GONE);

        // Start order; tables is inserted at index 2 and satellites appended later.
        pageList.add(infoPage);
        pageList.add(prizesPage);
        pageList.add(playersPage);
        viewPager.setAdapter(pagerAdapter);
        buttonsLayout = (ViewGroup) mainLayout.findViewById(R.id.buttons);

        return mainLayout;
    }

    @Override
    public void onDestroy()
    {
        // Zeroed after release so later lifecycle calls skip the native side.
        if (cppFacade != 0)
        {
            destroyCPPFacade(cppFacade);
            cppFacade = 0;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {
    }

    /**
     * A swipe is routed through onClick using the tab button whose id matches the new page, so
     * button state and willShowTab match a tap.
     */
    @Override
    public void onPageSelected(int index)
    {
        onClick(mainLayout.findViewById(pageList.get(index).getId()));
    }

    @Override
    public void onPause()
    {
        if (cppFacade != 0)
        {
            pauseCPPFacade(cppFacade);
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (cppFacade != 0)
        {
            resumeCPPFacade(cppFacade);
        }
    }

    /**
     * Switches the fragment to another tournament: releases the old handle, clears every page,
     * hides the optional tabs, then creates and resumes a new handle right away instead of waiting
     * for onResume.
     */
    public void setParameters(String server, String serverObject, int tournId)
    {
        if (cppFacade != 0)
        {
            destroyCPPFacade(cppFacade);
        }

        // Remove all stale contents
        infoPage.setText(null);
        prizesPage.setText(null);
        // Empty arrays swap each list for its unavailable text until new items arrive; scrolling
        // to the top drops the old scroll position.
        tablesPage.setItems(new TournListItem[0]);
        tablesPage.scrollToTop();
        playersPage.setItems(new TournListItem[0]);
        playersPage.scrollToTop();
        satellitesPage.setItems(new TournListItem[0]);
        satellitesPage.scrollToTop();

        // Hidden until _displayTabs shows them
        tablesButton.setVisibility(View.GONE);
        satellitesButton.setVisibility(View.GONE);
        flightedButton.setVisibility(View.GONE);

        cppFacade = createCPPFacade(server, serverObject, tournId);
        resumeCPPFacade(cppFacade);

        // Re-select the info tab once the layout has been posted
        mainLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                TournamentFragment.this.onClick(infoButton);
            }
        });
    }
}
