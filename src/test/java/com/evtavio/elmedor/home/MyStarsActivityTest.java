package com.evtavio.elmedor.home;

import static com.evtavio.elmedor.room.TableEngine.calls;
import static com.evtavio.elmedor.room.TableEngine.engineCalls;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.room.TableEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/** My Stars: the engine opens it, fills its items and balances, and hears where the user goes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi", shadows = {TableEngine.App.class, MyStarsActivityTest.MyStars.class})
public class MyStarsActivityTest {
    /** The engine's balances by reward type (store, tickets, tournament money). */
    static final String[] balances = {"1,250", "3", "$12.00"};

    // Stands in for MyStarsActivity's native engine methods, so the screen runs without the native
    // library.
    @Implements(MyStarsActivity.class)
    public static class MyStars extends ShadowActivity {
        @RealObject
        MyStarsActivity activity;

        @Implementation
        protected long createCPPFacade() {
            // Any fixed handle will do. The test checks that it comes back unchanged, as the 300
            // in "navigateTo(300,2)".
            return 300;
        }

        @Implementation
        protected String getBalance(long handle, int type) {
            // The type indexes balances: 0 is the store and 2 is tournament money. A type above 2
            // would throw.
            return balances[type];
        }

        /** The engine answers by calling _addRewardsItem for each item it offers. */
        @Implementation
        protected void fillRewardsItems(long handle) throws Exception {
            engineCalls(activity, "_addRewardsItem", 0, "Rewards Store");
            // Type 1 (tickets) is never offered. So the list has two rows, and the money row sits
            // at position 1.
            engineCalls(activity, "_addRewardsItem", 2, "Tournament Money");
        }

        @Implementation
        protected void navigateTo(long handle, int type) {
            calls.add("navigateTo(" + handle + "," + type + ")");
        }
    }

    @Test
    public void engineOpensMyStarsFillsItAndHearsNavigation() throws Exception {
        TableEngine.start();
        TableEngine.reset();
        engineCalls(ElmeDorApp.getInstance(), "_openMyStars");
        Intent opened = TableEngine.nextStartedActivity();
        assertEquals(MyStarsActivity.class.getName(), opened.getComponent().getClassName());
        MyStarsActivity myStars = Robolectric.buildActivity(MyStarsActivity.class, opened).setup().get();
        // Lets the work the screen posted during setup run before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1,250", ((TextView) myStars.findViewById(R.id.starscoins_amount)).getText().toString());
        ListView list = (ListView) myStars.findViewById(R.id.navigation_menu);
        assertEquals(2, list.getAdapter().getCount());
        View moneyRow = list.getAdapter().getView(1, null, list);
        assertEquals("Tournament Money", ((TextView) moneyRow.findViewById(R.id.title)).getText().toString());
        assertEquals("$12.00", ((TextView) moneyRow.findViewById(R.id.item_balance_text)).getText().toString());

        // The shadow reads balances at each call, so the new value shows only after the engine's
        // change callback.
        balances[0] = "1,400";
        engineCalls(myStars, "_starscoinBalanceChanged");
        assertEquals("1,400", ((TextView) myStars.findViewById(R.id.starscoins_amount)).getText().toString());
        balances[2] = "$20.00";
        engineCalls(myStars, "_cashierTournamentMoneyBalanceChanged");
        // The header amount above updates at once, but the list row only after the main looper
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("$20.00", ((TextView) list.getChildAt(1).findViewById(R.id.item_balance_text)).getText().toString());

        // Position 1 is the tournament money row, type 2, so the engine hears navigateTo with the
        // facade 300 and type 2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("navigateTo(300,2)", calls.get(calls.size() - 1));
        myStars.findViewById(R.id.start_button_text).performClick();
        assertEquals("starsRewardOptIn(false)", calls.get(calls.size() - 1));
    }
}
