package com.evtavio.elmedor.room;

import static com.evtavio.elmedor.room.TableEngine.calls;
import static com.evtavio.elmedor.room.TableEngine.engineCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evtavio.elmedor.ElmeDorApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/** Cocos2d-x tables: the engine's choice of the Cocos screen, its game start and its extra callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi", shadows = {TableEngine.CocosApp.class, TableEngine.Web.class, TableEngine.RoomCocos.class, TableEngine.DisplayCocos.class})
public class RoomActivityCocosTest {

    @Test
    public void engineOpensCocosTableAndItsCallbacksAct() throws Exception {
        TableEngine.start();
        // Two frames, 7 and 8, give two tables.
        TableEngine.reset(7, 8);
        ElmeDorApp app = ElmeDorApp.getInstance();
        engineCalls(app, "_onOpenTable");
        // The engine's table call picks the Cocos screen over RoomActivity.
        Intent opened = TableEngine.nextStartedActivity();
        assertEquals(RoomActivityCocos.class.getName(), opened.getComponent().getClassName());
        RoomActivityCocos room = Robolectric.buildActivity(RoomActivityCocos.class, opened).setup().get();
        // The game starts on the Cocos thread once the surface exists; the tables open 500 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(calls.contains("startPokerGame()"));
        assertTrue(room.resizeLayout.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // One mini view and one display are made per frame.
        assertEquals(2, room.miniTableViews.size());
        assertEquals(2, room.tableDisplays.size());

        // With the Cocos screen in front, an opened table stays in it.
        engineCalls(app, "_onOpenTable");
        // While the Cocos screen is in front, opening another table starts no activity.
        assertNull(TableEngine.nextStartedActivity());
        // _onTableOpenedEx starts the Cocos screen again to bring it to the front.
        engineCalls(room, "_onTableOpenedEx");
        assertEquals(RoomActivityCocos.class.getName(), TableEngine.nextStartedActivity().getComponent().getClassName());

        // The last opened table is in front; the engine switches views and sizes the chat.
        TableDisplayCocos first = room.tableDisplays.get(0);
        TableDisplayCocos second = room.tableDisplays.get(1);
        // Frame 8, the last table opened, is the visible one.
        assertEquals(View.VISIBLE, second.getVisibility());
        // Activating frame 7 shows the first display, hides the second, and tells the engine
        // "setCurrentFrame(7)".
        engineCalls(room, "_activateView", 7L);
        assertEquals("setCurrentFrame(7)", calls.get(calls.size() - 1));
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(View.INVISIBLE, second.getVisibility());
        // The chat width 150 set here is checked at the end.
        engineCalls(second, "_setChatRect", 0, 0, 150, 40);
        engineCalls(second, "_pushChatItem", 10L, "Dealer: Hero wins", 255, 255, 255);
        engineCalls(second, "_showBetting", true);
        // Betting hides the chat.
        assertEquals(View.GONE, second.chatView.getVisibility());
        engineCalls(second, "_bringToForeground", true, 8L);
        assertEquals("setCurrentFrame(8)", calls.get(calls.size() - 1));
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(150, second.chatView.getLayoutParams().width);
    }
}
