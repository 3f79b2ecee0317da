package com.evtavio.elmedor.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.casino.CasinoLobbyActivity;
import com.evtavio.elmedor.dfs.DFSLobbyActivity;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.sports.SportsLobbyActivity;
import com.evtavio.elmedor.utils.GrandTotalBalanceHelper;
import com.evtavio.elmedor.utils.TooltipManagerHelper;
import com.evtavio.elmedor.widget.TooltipView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Poker home after log-in: balance and money switch, buttons and tiles, quick seat, news, rate-me, grand total, tooltips. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi", shadows = {HomeEngine.App.class, HomeEngine.Home.class, HomeEngine.Manager.class, HomeEngine.Criteria.class, HomeEngine.Page.class, HomeEngine.Tooltips.class})
public class HomeJobsTest {

    // HomeEngine keeps its pages, balance, flags and recorded calls in static fields, so every
    // test starts from a reset and the same two pages.
    @Before
    public void engine() {
        HomeEngine.reset();
        // Index 0 is the page id that invokeCriteriaAction reports, and index 2 is the play-button
        // label that a later test rewrites.
        HomeEngine.pages.add(new Object[]{0, "Cash", "Play now", 0});
        HomeEngine.pages.add(new Object[]{3, "Spin", "Register", 0});
        HomeEngine.balance = "$12.50";
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // Idles first so that starts posted by click handlers have run. getNextStartedActivity removes
    // the intent it returns, so each call yields the next start.
    private static Class<?> started() {
        shadowOf(Looper.getMainLooper()).idle();
        return classOf(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    // A missing class fails the test as an assertion instead of surfacing as a checked exception.
    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void balanceAndMoneySwitchFollowTheFacade() throws Exception {
        HomeActivityV2 home = HomeEngine.logIn();
        // Real money is selected after log-in, so the engine's balance is shown with the RM
        // prefix.
        assertEquals("RM $12.50", text(home, R.id.balance));

        HomeEngine.balance = "$20.00";
        // The label changes only when the engine's callback runs; setting HomeEngine.balance alone
        // leaves it as it was.
        HomeEngine.callEngine(home, "_chipsInfoUpdated");
        assertEquals("RM $20.00", text(home, R.id.balance));

        // No other vertical on offer: a single deposit button in place of the tiles.
        View deposit = home.findViewById(R.id.deposit);
        assertTrue(deposit.isShown());
        deposit.performClick();
        assertEquals(Arrays.asList("openDeposit"), HomeEngine.calls);

        SegmentedToggle toggle = home.findViewById(R.id.moneyswitch);
        // Segments carry their index as tag. Tag 1 is play money, which switches the prefix to PM.
        toggle.findViewWithTag(1).performClick();
        assertEquals(1, toggle.getSelectedItem());
        assertNotEquals(toggle.labels[0].getCurrentTextColor(), toggle.labels[1].getCurrentTextColor());
        assertEquals("PM $20.00", text(home, R.id.balance));
        assertEquals(View.VISIBLE, home.findViewById(R.id.free_chips_container).getVisibility());
    }

    @Test
    public void buttonsAndTilesCallTheEngineOrStartTheirScreens() throws Exception {
        // This chained assignment sets all four flags. With other verticals on offer, the tiles
        // replace the single deposit button.
        HomeEngine.casinoVisible = HomeEngine.sportsAvailable = HomeEngine.vegasAvailable = HomeEngine.asiaGamingVisible = true;
        HomeActivityV2 home = HomeEngine.logIn();

        assertEquals(View.GONE, home.findViewById(R.id.deposit).getVisibility());
        home.findViewById(R.id.depositButton).performClick();
        home.findViewById(R.id.vegas_container).performClick();
        home.findViewById(R.id.asia_gaming_container).performClick();
        // Only engine calls are recorded, in click order. The casino and sports tiles start
        // activities instead and are checked through started().
        assertEquals(Arrays.asList("openDeposit", "openVegasLobby", "openAsiaGamingTab"), HomeEngine.calls);
        home.findViewById(R.id.casinoContainer).performClick();
        assertEquals(CasinoLobbyActivity.class, started());
        home.findViewById(R.id.sportsContainer).performClick();
        assertEquals(SportsLobbyActivity.class, started());

        // Play money: the deposit tile buys chips, free chips refill once the engine offers them.
        ((SegmentedToggle) home.findViewById(R.id.moneyswitch)).findViewWithTag(1).performClick();
        // Free chips are offered only after this callback. The recorded calls are cleared so that
        // only the play-money clicks are compared.
        HomeEngine.callEngine(home, "_refillPlayMoneyUpdated", "");
        HomeEngine.calls.clear();
        home.findViewById(R.id.depositButton).performClick();
        home.findViewById(R.id.free_chips_container).performClick();
        assertEquals(Arrays.asList("openFreemium", "refillPlayMoney"), HomeEngine.calls);
    }

    @Test
    public void dfsTileShowsOnlyWithoutSports() throws Exception {
        // sportsAvailable stays false, which is the only case in which the DFS tile shows.
        HomeEngine.dfsEnabled = true;
        HomeActivityV2 home = HomeEngine.logIn();
        assertEquals(View.GONE, home.findViewById(R.id.sportsContainer).getVisibility());
        home.findViewById(R.id.dfsContainer).performClick();
        assertEquals(DFSLobbyActivity.class, started());
    }

    @Test
    public void quickSeatShowsTheEnginePagesAndPlayReachesIt() throws Exception {
        HomeActivityV2 home = HomeEngine.logIn();
        assertEquals(2, home.quickSeatPages.length);
        // Quick-seat tiles are tagged "HOME_TILE_" plus their page index.
        View tile = home.findViewById(R.id.viewpager).findViewWithTag("HOME_TILE_0");
        assertNotNull(tile);
        TextView play = tile.findViewById(R.id.playnow);
        assertEquals("Play now", play.getText().toString());
        play.performClick();
        // The action carries the id of the first page, which is 0.
        assertEquals(Arrays.asList("invokeCriteriaAction:0"), HomeEngine.calls);

        // The engine updates a page: the tile is bound again from it.
        HomeEngine.pages.get(0)[2] = "Unregister";
        // The update arrives at the QuickSeatManager singleton with page index 0. The same
        // TextView is rebound rather than replaced.
        HomeEngine.callEngine(QuickSeatManager.getInstance(), "_pageUpdated", 0);
        assertEquals("Unregister", play.getText().toString());
    }

    @Test
    public void newsAndRateMeOverlay() throws Exception {
        HomeActivityV2 home = HomeEngine.logIn();
        HomeEngine.callEngine(home, "_showNews", "<p>News</p>");
        assertEquals("<p>News</p>", home.newsView.getContent());

        // Closed without a rating: the engine hears 0.
        HomeEngine.callEngine(ElmeDorApp.getInstance(), "_startRateMeOverlay");
        // The overlay request is acted on when the screen resumes, so the home controller is
        // paused and resumed.
        HomeEngine.home.pause().resume();
        View overlay = home.findViewById(R.id.overallayout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        home.findViewById(R.id.rateMeCloseBtn).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        // The shown flag is cleared on close, so the second request shows the overlay again.
        assertFalse(ElmeDorApp.getInstance().rateMeOverlayShown);

        // Four stars and submit: the engine hears 4; the stars stay (a low rating turns to feedback).
        HomeEngine.callEngine(ElmeDorApp.getInstance(), "_startRateMeOverlay");
        HomeEngine.home.pause().resume();
        home.findViewById(R.id.rateMeStar4).performClick();
        home.findViewById(R.id.rateMeButtonMain).performClick();
        // Calls accumulate across both overlays: first 0 for the close, then 4 for the submit.
        assertEquals(Arrays.asList("updateRateMeInfo:0", "updateRateMeInfo:4"), HomeEngine.calls);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rateMeStarsTable).getVisibility());
    }

    @Test
    public void grandTotalPopupListsTheEngineItems() throws Exception {
        HomeActivityV2 home = HomeEngine.logIn();
        // The nested engine types are reached by their binary names with "$".
        Class<?> itemType = Class.forName(GrandTotalBalanceHelper.class.getName() + "$_GrandTotalBalanceItem");
        Object items = java.lang.reflect.Array.newInstance(itemType, 2);
        java.lang.reflect.Array.set(items, 0, HomeEngine.construct(itemType, "USD", "$10.00"));
        java.lang.reflect.Array.set(items, 1, HomeEngine.construct(itemType, "EUR", "8.00"));
        Object balance = HomeEngine.construct(Class.forName(GrandTotalBalanceHelper.class.getName() + "$_GrandTotalBalance"),
                "$19.30", "$19.30", items);
        HomeEngine.callEngine(GrandTotalBalanceHelper.getInstance(), "_onGrandTotalBalanceChanged", balance);

        View button = home.findViewById(R.id.lobbyGrandTotal);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TableLayout table = popup.getContentView().findViewById(R.id.balance_table);
        // The table has one row per item, so two rows here.
        assertEquals(2, table.getChildCount());
    }

    @Test
    public void tooltipFromTheEnginePointsAtThePlayButton() throws Exception {
        HomeActivityV2 home = HomeEngine.logIn();
        ElmeDorApp.class.getMethod("_displayTooltip", TooltipManagerHelper._TooltipData.class)
                .invoke(ElmeDorApp.getInstance(), new TooltipManagerHelper._TooltipData(2, "Tap to play"));
        // The tooltip is attached through the main looper, so it only exists after idling.
        shadowOf(Looper.getMainLooper()).idle();
        TooltipView tooltip = (TooltipView) findTooltip((ViewGroup) home.getWindow().getDecorView());
        assertNotNull(tooltip);
        assertEquals(View.VISIBLE, tooltip.getVisibility());
        assertEquals("Tap to play", ((TextView) tooltip.findViewById(R.id.tooltip_explanation_text)).getText().toString());
    }

    // This is a depth-first search of the window's views that returns the first TooltipView or
    // null.
    private static View findTooltip(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TooltipView) {
                return child;
            }
            if (child instanceof ViewGroup && findTooltip((ViewGroup) child) != null) {
                return findTooltip((ViewGroup) child);
            }
        }
        return null;
    }
}
