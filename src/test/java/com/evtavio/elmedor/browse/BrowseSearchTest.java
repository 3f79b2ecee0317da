package com.evtavio.elmedor.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.elmedor.DrawerMenu;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.PrefManager;
import com.evtavio.elmedor.lobby.TournamentActivity;
import com.evtavio.elmedor.net.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Browse, search and results as the user and the engine reach them; the native calls these
 * screens make are recorded by test-local shadows, and the engine's answers come through the
 * screens' callbacks.
 */
public class BrowseSearchTest extends LobbyEngine {
    ElmeDorApp app;

    @Before
    public void start() throws Exception {
        app = startProgram();
    }

    @Test
    public void browseListsTheEngineItemsAndOpensATable() throws Exception {
        ActivityController<BrowseActivity> screen = Robolectric.buildActivity(BrowseActivity.class, new Intent(app, BrowseActivity.class)).setup();
        BrowseActivity browse = screen.get();
        idle();
        BrowseFragment fragment = (BrowseFragment) browse.getSupportFragmentManager().findFragmentById(R.id.browsefragment);
        Field field = BrowseFragment.class.getDeclaredField("browseView");
        field.setAccessible(true);
        BrowseViewProvider provider = (BrowseViewProvider) field.get(fragment);

        provider._refreshItems();
        assertEquals("requestItems 25", last());
        ListItem[] tables = {
            new ListItemTable("Aurora", "$0.01/$0.02", "No Limit Hold'em", "", 0, "t1", false, (byte) 6, 4, (byte) 0, false, ""),
            new ListItemTable("Borealis", "$0.02/$0.05", "No Limit Hold'em", "", 0, "t2", false, (byte) 9, 2, (byte) 0, false, "")};
        call(provider, "_itemsUpdated", tables, 1, 2, "Hold'em");
        idle();
        ListView list = browse.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Hold'em", browse._getTitle());
        assertEquals("Borealis", ((TextView) list.getChildAt(1).findViewById(R.id.lefttop)).getText().toString());
        assertTrue(list.getChildAt(1).findViewById(R.id.lefttop).getWidth() > 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("openTable 1", last());

        // A pool list (item type 6): the engine's pool-state callback updates the pool's row.
        ListItem[] pools = {
            new ListItemPool("Zoom", "$0.05/$0.10", "No Limit", "", 0, 31, "120", ListItemPool.Pool_NotJoined, true, true, false, "", false, "", ""),
            new ListItemPool("Zoom", "$0.10/$0.25", "No Limit", "", 0, 32, "80", ListItemPool.Pool_NotJoined, true, true, false, "", false, "", "")};
        call(provider, "_itemsUpdated", pools, 6, 2, "Zoom");
        idle();
        View poolRow = list.getChildAt(1);
        assertEquals(View.VISIBLE, poolRow.findViewById(R.id.join).getVisibility());
        call(provider, "_onPoolStateChanged", 32, ListItemPool.Pool_Waiting, "3 waiting");
        idle();
        assertEquals("3 waiting", ((TextView) poolRow.findViewById(R.id.waiting)).getText().toString());
        assertEquals(View.VISIBLE, poolRow.findViewById(R.id.unjoin).getVisibility());
        assertEquals(View.GONE, poolRow.findViewById(R.id.join).getVisibility());

        // Scrolling to the end of a first page asks for the next 25, but never past the total.
        ListItem[] page = new ListItem[25];
        for (int i = 0; i < page.length; i++) {
            page[i] = new ListItemTable("Table " + i, "$1/$2", "No Limit Hold'em", "", 0, "t" + i, false, (byte) 6, 1, (byte) 0, false, "");
        }
        call(provider, "_itemsUpdated", page, 1, 30, "Hold'em");
        provider.onScroll(list, 15, 10, 25);
        assertEquals("requestItems 30", last());
        screen.pause();
    }

    @Test
    public void playerSearchFromTheEngineOpensResultsWithTheRows() throws Exception {
        call(app, "_searchPlayer", "bob");
        Intent intent = shadowOf(app).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        idle();
        assertEquals("findPlayer bob", last());

        call(search, "_playerSearchItems", "bob", 77L);
        intent = shadowOf(search).getNextStartedActivity();
        assertEquals(ResultsActivity.class.getName(), intent.getComponent().getClassName());
        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class, intent).setup().get();
        idle();
        assertEquals("bob", results._getTitle());
        ListView list = results.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("openTournament mtt4711 4711 bob", last());
    }

    /** The user opens search from the drawer. */
    private SearchActivity openSearchFromTheDrawer() {
        ((ElmeDorActivity) app.getCurrentActivity()).onDrawerAction(DrawerMenu.DrawerAction.ACTION_SEARCH);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        return search;
    }

    @Test
    public void longPressOnASavedPlayerOffersItsActionsWithoutSearching() throws Exception {
        PrefManager.getInstance().setSavedPlayersSearchResults(new ArrayList<>(List.of("alice")));
        SearchActivity search = openSearchFromTheDrawer();
        ListView saved = search.findViewById(R.id.saved);
        View row = saved.getChildAt(0);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;

        saved.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        saved.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void tournamentSearchSendsTheTypedTextAndOpensTheFoundTournament() throws Exception {
        SearchActivity search = openSearchFromTheDrawer();
        search.findViewById(R.id.tournaments).performClick();
        ImageButton go = search.findViewById(R.id.tournamentsearch);
        TextView field = search.findViewById(R.id.tournament);

        field.setText("   ");
        go.performClick();
        assertTrue(calls.isEmpty());
        field.setText(" Sunday Million ");
        go.performClick();
        assertEquals("requestTournaments Sunday Million 25", last());
        call(search, "_itemsUpdated", 88L, 40);
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(ResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(88L, results.getLongExtra("items", 0));
        assertEquals("Sunday Million", results.getStringExtra("criteria"));
        field.setText("4711");
        go.performClick();
        assertEquals("findTournament 4711", last());

        call(search, "_tournamentSearchResult", "Sunday Million", 4711);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(TournamentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(4711, intent.getIntExtra("id", 0));
    }

    @Test
    public void resultsAskForTheNextPageOnceUntilItArrives() throws Exception {
        SearchActivity search = openSearchFromTheDrawer();
        search.findViewById(R.id.tournaments).performClick();
        ((TextView) search.findViewById(R.id.tournament)).setText("Sunday Million");
        search.findViewById(R.id.tournamentsearch).performClick();
        call(search, "_itemsUpdated", 88L, 40);
        calls.clear();
        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        idle();
        ResultsFragment fragment = (ResultsFragment) results.getSupportFragmentManager().findFragmentById(R.id.resultsfragment);
        ListView list = results.findViewById(R.id.list);

        // Scroll callbacks at the list's end before the engine's update arrives send one request.
        int total = list.getAdapter().getCount();
        fragment.onScroll(list, 0, total, total);
        fragment.onScroll(list, 0, total, total);
        assertEquals(calls.toString(), 1, calls.stream().filter(c -> c.startsWith("requestTournaments ")).count());
    }
}
