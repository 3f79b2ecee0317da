package com.evtavio.elmedor.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.browse.BrowseActivity;
import com.evtavio.elmedor.browse.ListItemPool;
import com.evtavio.elmedor.browse.LobbyEngine;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.pwupavatarselection.PwupAvatarSelectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The poker lobby as the engine opens it (_openLobby), with the lobby data and the native calls
 * the screen makes answered by test-local shadows acting as the engine.
 */
public class LobbyJobsTest extends LobbyEngine {
    ActivityController<LobbyActivity> screen;
    LobbyActivity lobby;
    LobbyFragment fragment;

    @Before
    public void openLobby() throws Exception {
        ElmeDorApp app = startProgram();
        call(app, "_openLobby");
        Intent intent = shadowOf(app).getNextStartedActivity();
        screen = Robolectric.buildActivity(LobbyActivity.class, intent).setup();
        lobby = screen.get();
        idle();
        fragment = (LobbyFragment) lobby.getSupportFragmentManager().findFragmentById(R.id.lobbyfragment);
        call(fragment, "_updateCriteria");
        idle();
    }

    /** Leaving the lobby stops its browse lists' refresh timers. */
    @After
    public void leaveLobby() {
        screen.pause();
    }

    @Test
    public void lobbyShowsEngineCategoriesAndItsButtonsAct() throws Exception {
        ViewGroup row = lobby.findViewById(R.id.categories);
        assertEquals("Zoom", text(row.getChildAt(0).findViewById(R.id.button)));
        assertEquals("Cash", text(row.getChildAt(1).findViewById(R.id.button)));
        assertEquals("SNG", text(row.getChildAt(2).findViewById(R.id.button)));

        // The Cash page lists the engine's criteria; a value chosen in the list goes to the engine.
        ListPreference stakes = (ListPreference) fragment.pagerAdapter.pages[0].screen.getPreference(0);
        assertEquals("Stakes", stakes.getTitle().toString());
        assertEquals("Micro", stakes.getSummary().toString());
        stakes.getOnPreferenceChangeListener().onPreferenceChange(stakes, "20");
        assertTrue(calls.contains("setCriteriaValue 1 20"));
        assertEquals("Low", stakes.getSummary().toString());

        call(fragment, "_setItemType", 1L);
        call(lobby, "_itemCountUpdated", 1, 12, "");
        View play = lobby.findViewById(R.id.play);
        TextView browse = lobby.findViewById(R.id.browse);
        assertTrue(play.isEnabled());
        assertTrue(browse.isEnabled());
        assertEquals(View.GONE, lobby.findViewById(R.id.nogames).getVisibility());
        play.performClick();
        assertEquals("playNow", last());
        browse.performClick();
        assertEquals(BrowseActivity.class.getName(), shadowOf(lobby).getNextStartedActivity().getComponent().getClassName());

        call(fragment, "_setItemType", 6L);
        call(lobby, "_itemCountUpdated", 6, 0, "");
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.nogames).getVisibility());
        assertFalse(browse.isEnabled());
    }

    @Test
    public void spinAndGoListsTheEngineTicketsAndRegistersTheChosenBuyIn() throws Exception {
        ViewGroup row = lobby.findViewById(R.id.categories);
        row.getChildAt(2).findViewById(R.id.button).performClick();
        idle();
        assertEquals(4, category);
        SpinAndGoItem[] items = {ticket(11, "$1"), ticket(12, "$5"), ticket(13, "$10")};
        call(fragment, "_spinAndGoItemsUpdated", 4, 3, items);
        idle();

        SpinAndGoViewProvider sag = fragment.getCurrentSpinGoView();
        assertEquals(SpinAndGoTicketStyle.class, sag.getDescriptor().getClass());
        ViewGroup tickets = (ViewGroup) ((ViewGroup) sag.getRootView().findViewById(R.id.list)).getChildAt(0);
        assertEquals(View.VISIBLE, tickets.getChildAt(2).getVisibility());
        // Above the tickets, the buy-in list leaves them room on the phone.
        assertTrue(sag.getRootView().getHeight() > 0);
        tickets.getChildAt(1).performClick();
        assertEquals("setCurrentSag 1 3", last());
        tickets = (ViewGroup) ((ViewGroup) sag.getRootView().findViewById(R.id.list)).getChildAt(0);
        assertEquals(View.VISIBLE, ((ViewGroup) tickets.getChildAt(1)).getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, ((ViewGroup) tickets.getChildAt(0)).getChildAt(1).getVisibility());

        assertEquals(View.VISIBLE, lobby.findViewById(R.id.buttons_sag).getVisibility());
        Button register = lobby.registerButton;
        assertTrue(register.isEnabled());
        register.performClick();
        assertEquals("registerSag 3", last());
    }

    @Test
    public void progressivePlusPageShowsTheEnginePppsAndRegistersATier() throws Exception {
        ViewGroup row = lobby.findViewById(R.id.categories);
        row.getChildAt(2).findViewById(R.id.button).performClick();
        idle();
        row.getChildAt(2).findViewById(R.id.button).performClick();
        idle();
        assertEquals(9, category);

        ProgressivePlusLobbyView ppp = fragment.progressivePlusLobbyView;
        assertTrue(ppp.isAttachedToWindow());
        assertEquals("PPP Hold'em", text(ppp.findViewById(R.id.name)));
        ViewGroup tiers = ppp.findViewById(R.id.tiers);
        assertEquals("$20+$2", text(tiers.getChildAt(1)));
        assertEquals("$20+$2", text(ppp.findViewById(R.id.tier)));
        assertEquals("$12.40", text(ppp.findViewById(R.id.amount)));
        tiers.getChildAt(1).performClick();
        assertEquals("registerPpp 7 2", last());
        ppp.findViewById(R.id.unregister).performClick();
        assertEquals("unregisterPppEntry 70", last());
    }

    @Test
    public void zoomCategoryShowsTheEngineListInTheLobby() throws Exception {
        ViewGroup row = lobby.findViewById(R.id.categories);
        row.getChildAt(0).findViewById(R.id.button).performClick();
        idle();
        assertEquals(11, category);
        call(fragment, "_setItemType", 11L);
        MorphViewProvider zoom = fragment.morphViews.get(11L);
        View page = zoom.getView();
        assertEquals("Fast-fold poker", text(page.findViewById(R.id.text1)));

        ListItemPool[] pools = {new ListItemPool("Zoom NLHE", "$0.05/$0.10", "No Limit", "", 0, 31, "120",
                ListItemPool.Pool_NotJoined, true, true, false, "", true, "6-max", "")};
        call(zoom.browseProvider, "_itemsUpdated", pools, 11, 1, "");
        idle();
        ListView list = page.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Zoom NLHE", text(list.getChildAt(0).findViewById(R.id.lefttop)));
        assertEquals("120", text(list.getChildAt(0).findViewById(R.id.right)));
        assertEquals("Zoom Hold'em", lobby._getTitle());
        assertEquals(View.GONE, lobby.findViewById(R.id.nogames).getVisibility());
        assertEquals(View.GONE, lobby.findViewById(R.id.browse).getVisibility());
    }

    @Test
    public void powerUpCategoryAsksForAnAvatarAndOffersThePowersTutorial() throws Exception {
        ViewGroup row = lobby.findViewById(R.id.categories);
        while (category != 8) {
            row.getChildAt(2).findViewById(R.id.button).performClick();
            idle();
        }
        Intent avatar = shadowOf(lobby).getNextStartedActivity();
        assertEquals(PwupAvatarSelectionActivity.class.getName(), avatar.getComponent().getClassName());
        assertTrue(avatar.getBooleanExtra("PwupAvatarSelectionActivity_SHOW_NONE_SELECTED_KEY", false));

        call(fragment, "_spinAndGoItemsUpdated", 8, 5, new SpinAndGoItem[] {ticket(21, "$3"), ticket(22, "$7")});
        idle();
        SpinAndGoViewProvider powerUp = fragment.getCurrentSpinGoView();
        assertEquals(PowerUpTicketStyle.class, powerUp.getDescriptor().getClass());
        View title = powerUp.getPopupTitleView();
        assertEquals(View.VISIBLE, title.findViewById(R.id.pwup_open_tutorial_icon).getVisibility());
        title.performClick();
        assertEquals("openPowerUpsTutorial", last());
        // The register button inside the Power-Up page registers its own game slot.
        powerUp.registerButton.performClick();
        assertEquals("registerSag 5", last());
    }

    static SpinAndGoItem ticket(int id, String buyIn) {
        String[] labels = {buyIn, "x2"};
        return new SpinAndGoItem(id, labels, labels, buyIn, "<b>" + buyIn + "</b>", buyIn, false, false, "", false, "", 0, false);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
