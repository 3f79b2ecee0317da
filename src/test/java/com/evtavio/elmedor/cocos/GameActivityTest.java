package com.evtavio.elmedor.cocos;

import static com.evtavio.elmedor.room.TableEngine.calls;
import static com.evtavio.elmedor.room.TableEngine.engineCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import com.evtavio.elmedor.DrawerMenu;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.room.RoomActivity;
import com.evtavio.elmedor.room.TableEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Storm and The Deal: the engine opens them, they queue through ActivityQueue, and their game screens act. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi", shadows = {TableEngine.App.class, GameActivityTest.Storm.class, GameActivityTest.Deal.class})
public class GameActivityTest {

    @Implements(StormGameActivity.class)
    public static class Storm extends ShadowActivity {
        @Implementation
        protected void startStormGame() {
            calls.add("startStormGame()");
        }

        @Implementation
        protected void closeStormGame() {
            calls.add("closeStormGame()");
        }

        @Implementation
        protected void requestClose() {
            calls.add("requestClose()");
        }

        @Implementation
        protected boolean isGamePlaying() {
            return true;
        }

        @Implementation
        protected void executeGameAction(int action) {
            calls.add("executeGameAction(" + action + ")");
        }
    }

    @Implements(TheDealGameActivity.class)
    public static class Deal extends ShadowActivity {
        @Implementation
        protected void startTheDealGame() {
            calls.add("startTheDealGame()");
        }

        @Implementation
        protected void closeTheDealGame() {
            calls.add("closeTheDealGame()");
        }
    }

    private static <T extends GameActivity> ActivityController<T> open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static View findItem(View view, DrawerMenu.DrawerAction action) {
        if (view.getTag() instanceof DrawerMenu.DrawerItem && ((DrawerMenu.DrawerItem) view.getTag()).action == action) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findItem(((ViewGroup) view).getChildAt(i), action);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the drawer and picks an item; the host draws no frames, so each slide is ended at once. */
    private static void chooseFromDrawer(GameActivity game, DrawerMenu.DrawerAction action) {
        DrawerLayout drawer = (DrawerLayout) game.findViewById(R.id.drawer_layout);
        View drawerContainer = game.findViewById(R.id.left_drawer_container);
        game.findViewById(R.id.drawer_icon).performClick();
        drawer.openDrawer(drawerContainer, false);
        shadowOf(Looper.getMainLooper()).idle();
        findItem(drawerContainer, action).performClick();
        drawer.closeDrawer(drawerContainer, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stormAndTheDealOpenQueueAndClose() throws Exception {
        TableEngine.start();
        TableEngine.reset();
        ElmeDorApp app = ElmeDorApp.getInstance();

        engineCalls(app, "_openStormTable", false);
        StormGameActivity storm = open(StormGameActivity.class, TableEngine.nextStartedActivity()).get();
        assertTrue(calls.contains("startStormGame()"));

        // A restart request while Storm is in front asks the game to close, and the close starts it again.
        engineCalls(app, "_openStormTable", true);
        assertEquals("requestClose()", calls.get(calls.size() - 1));
        engineCalls(storm, "_onCloseGame");
        assertEquals("startStormGame()", calls.get(calls.size() - 1));
        assertEquals(2, calls.stream().filter("startStormGame()"::equals).count());
        assertFalse(storm.isFinishing());

        // The drawer holds the game's own items and the way out.
        chooseFromDrawer(storm, DrawerMenu.DrawerAction.ACTION_TOURNAMENT_SITOUT);
        assertEquals("executeGameAction(0)", calls.get(calls.size() - 1));
        chooseFromDrawer(storm, DrawerMenu.DrawerAction.ACTION_LEAVE);
        assertEquals("requestClose()", calls.get(calls.size() - 1));

        engineCalls(app, "_startTheDeal");
        TheDealGameActivity deal = open(TheDealGameActivity.class, TableEngine.nextStartedActivity()).get();
        assertTrue(calls.contains("startTheDealGame()"));
        engineCalls(app, "_startTheDeal");
        assertEquals(null, TableEngine.nextStartedActivity());

        // Game screen: notification message, ICE frame, poker button back to the tables.
        engineCalls(deal, "_showNotificationMessage", true);
        assertEquals(View.VISIBLE, deal.findViewById(R.id.notification_message).getVisibility());
        engineCalls(app, "_openWebView", "https://127.0.0.1/ice", "ICE", "ice_on_casino_table", false, 0);
        assertEquals(View.VISIBLE, deal.findViewById(R.id.ice_frame).getVisibility());
        deal.findViewById(R.id.ice_subView1).performClick();
        assertEquals(View.GONE, deal.findViewById(R.id.ice_frame).getVisibility());
        deal.findViewById(R.id.poker_button).performClick();
        Intent tables = TableEngine.nextStartedActivity();
        assertEquals(RoomActivity.class.getName(), tables.getComponent().getClassName());

        // While the engine hides the exit button, back does nothing; the engine's close ends the game
        // and the queue brings Storm back to the front.
        engineCalls(app, "_showExitButton", false);
        deal.onBackPressed();
        assertFalse(deal.isFinishing());
        engineCalls(app, "_showExitButton", true);
        engineCalls(app, "_closeTheDeal");
        assertTrue(deal.isFinishing());
        assertTrue(calls.contains("closeTheDealGame()"));
        assertEquals(StormGameActivity.class.getName(), TableEngine.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stormOnAPhoneHeldSidewaysStartsOnceTurnedAsItAsks() throws Exception {
        TableEngine.start();
        TableEngine.reset();
        engineCalls(ElmeDorApp.getInstance(), "_openStormTable", false);
        Intent intent = TableEngine.nextStartedActivity();
        RuntimeEnvironment.setQualifiers("+land");
        ActivityController<StormGameActivity> storm = open(StormGameActivity.class, intent);
        assertFalse(calls.contains("startStormGame()"));

        // The phone turns to the orientation the game asks for; the game view attaches and the game starts.
        boolean portrait = storm.get().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        RuntimeEnvironment.setQualifiers(portrait ? "+port" : "+land");
        storm.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.contains("startStormGame()"));
    }

    @Test
    public void stormLeftBeforeItsGameStartsFinishes() throws Exception {
        TableEngine.start();
        TableEngine.reset();
        ElmeDorApp app = ElmeDorApp.getInstance();
        engineCalls(app, "_startTheDeal");
        open(TheDealGameActivity.class, TableEngine.nextStartedActivity());

        // Storm opens over The Deal on a phone held sideways, so its game waits for the turn to portrait.
        engineCalls(app, "_openStormTable", false);
        Intent intent = TableEngine.nextStartedActivity();
        RuntimeEnvironment.setQualifiers("+land");
        StormGameActivity storm = open(StormGameActivity.class, intent).get();
        assertFalse(calls.contains("startStormGame()"));
        storm.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(storm.isFinishing());
    }
}
