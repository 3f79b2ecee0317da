package com.evtavio.elmedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evtavio.elmedor.DrawerMenu.DrawerAction;
import com.evtavio.elmedor.browse.SearchActivity;
import com.evtavio.elmedor.home.MyStarsActivity;
import com.evtavio.elmedor.home.SettingsActivity;
import com.evtavio.elmedor.lobby.LobbyActivity;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.v2.HomeActivityV2;
import com.evtavio.elmedor.v2.HomeEngine;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The poker home's navigation drawer and options menu after log-in, and a lobby's lobby selector. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi", shadows = {HomeEngine.App.class, HomeEngine.Home.class, HomeEngine.Manager.class, HomeEngine.Criteria.class, HomeEngine.Page.class, HomeEngine.WebBridges.class})
public class DrawerMenuJobsTest {

    @Before
    public void engine() {
        HomeEngine.reset();
        HomeEngine.pages.add(new Object[]{0, "Cash", "Play now", 0});
    }

    private static View find(View view, DrawerAction action) {
        if (view.getTag() instanceof DrawerMenu.DrawerItem && ((DrawerMenu.DrawerItem) view.getTag()).action == action) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), action);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user opens the drawer, taps the entry, and the drawer closes. */
    private static String choose(HomeActivityV2 home, DrawerAction action) {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        View item = find(home.findViewById(R.id.left_drawer), action);
        assertNotNull(action.name(), item);
        item.performClick();
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void drawerEntriesDoWhatOnDrawerActionSays() throws Exception {
        HomeActivityV2 home = HomeEngine.logIn();
        assertEquals(LobbyActivity.class.getName(), choose(home, DrawerAction.ACTION_POKER_LOBBY));
        assertEquals(SettingsActivity.class.getName(), choose(home, DrawerAction.ACTION_SETTINGS));
        assertEquals(SearchActivity.class.getName(), choose(home, DrawerAction.ACTION_SEARCH));
        assertEquals(MyStarsActivity.class.getName(), choose(home, DrawerAction.ACTION_MY_STARS));
        assertEquals(HomeActivityV2.class.getName(), choose(home, DrawerAction.ACTION_POKER_HOME));
        choose(home, DrawerAction.ACTION_CASHIER);
        choose(home, DrawerAction.ACTION_ACCOUNT);
        choose(home, DrawerAction.ACTION_LOG_IN_OUT);
        assertEquals(Arrays.asList("openCashier", "showAccountInfoDialog", "toggleLoginState:true"), HomeEngine.calls);
    }

    @Test
    public void drawerSavedCollapsedHidesItsExpandAreaUntilMoreIsTapped() throws Exception {
        HomeActivityV2 home = HomeEngine.logIn();
        View drawer = home.findViewById(R.id.left_drawer);
        View expandArea = (View) find(drawer, DrawerAction.ACTION_SEARCH).getParent();
        assertEquals(View.GONE, expandArea.getVisibility());

        find(drawer, DrawerAction.ACTION_EXPAND).performClick();
        assertEquals(View.VISIBLE, expandArea.getVisibility());
    }

    @Test
    public void optionsMenuItemsOpenTheirScreensOrCallTheEngine() throws Exception {
        HomeActivityV2 home = HomeEngine.logIn();
        shadowOf(home).clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.cashier);
        shadowOf(home).clickMenuItem(R.id.logout);
        assertEquals(Arrays.asList("openCashier", "toggleLoginState:true"), HomeEngine.calls);
    }

    @Test
    public void lobbySelectorListsTheLobbiesOnOfferAndOpensTheChosenOne() throws Exception {
        HomeEngine.dfsEnabled = HomeEngine.vegasAvailable = true;
        HomeActivityV2 home = HomeEngine.logIn();
        home.findViewById(R.id.dfsContainer).performClick();
        Activity dfs = HomeEngine.follow();
        dfs.findViewById(R.id.lb_selector).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = menu.getListView();
        assertEquals(3, list.getCount());
        assertEquals(R.id.vegas_lobby, ((MenuItem) list.getItemAtPosition(2)).getItemId());
        assertTrue(((MenuItem) list.getItemAtPosition(1)).isChecked());
        shadowOf(menu).clickOnItem(2);
        assertEquals(Arrays.asList("openVegasLobby"), HomeEngine.calls);
    }
}
