package com.evtavio.elmedor.room;

import static com.evtavio.elmedor.room.TableEngine.calls;
import static com.evtavio.elmedor.room.TableEngine.engineCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.lobby.SpinAndGoItem;
import com.evtavio.elmedor.net.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Android-view tables: the engine opens them, fills them through TableDisplay and MiniTableView, and hears the user's bets and menu choices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi", shadows = {TableEngine.App.class, TableEngine.Web.class, TableEngine.Room.class, TableEngine.Display.class})
public class RoomActivityTest {

    // One table is opened per frame number given.
    private RoomActivity openTables(long... frames) throws Exception {
        TableEngine.start();
        TableEngine.reset(frames);
        engineCalls(ElmeDorApp.getInstance(), "_onOpenTable");
        Intent opened = TableEngine.nextStartedActivity();
        assertEquals(RoomActivity.class.getName(), opened.getComponent().getClassName());
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class, opened).setup().get();
        // Work posted during setup must run before the tables are read.
        shadowOf(Looper.getMainLooper()).idle();
        return room;
    }

    private static void click(RoomActivity room, int id) {
        room.findViewById(id).performClick();
        // Clicks that post work are settled before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void engineOpensTableAndItsCallbacksShowContentAndBetsReachTheEngine() throws Exception {
        RoomActivity room = openTables(7);
        // The room's content root is a RoomLayout.
        assertTrue(((ViewGroup) room.findViewById(android.R.id.content)).getChildAt(0) instanceof RoomLayout);
        TableDisplay table = room.tableAdapter.currentDisplay();
        assertEquals(7, table.getTableFrame());

        // Each chat line carries an id and RGB text colour.
        engineCalls(table, "_pushChatItem", 10L, "Dealer: Hero wins", 255, 255, 255);
        engineCalls(table, "_pushChatItem", 20L, "Hero: gg", 0, 255, 0);
        ListView chat = table.chatView.messageList;
        assertEquals(2, chat.getAdapter().getCount());
        // Popping from id 20 leaves only the first line.
        engineCalls(table, "_popChatItems", 20L);
        assertEquals(1, chat.getAdapter().getCount());

        // The slider takes the chat's place; plus, minus and the shortcuts send the chosen amount.
        engineCalls(table, "_showSlider", 10L, 100L, 20L, 5L, false);
        assertEquals(View.VISIBLE, table.sliderView.getVisibility());
        assertEquals(View.GONE, table.chatView.getVisibility());
        engineCalls(table, "_setSliderPos", 50L);
        // From position 50, plus sends 70, one step of 20 up.
        table.sliderView.findViewById(R.id.plus).performClick();
        assertEquals("updateSliderAction(7,70)", calls.get(calls.size() - 1));
        // Shortcuts come in (shown, label, amount) groups, and the fourth is hidden. Shortcut ids
        // count from 0, so shortcut1 is "POT" and sends 30.
        engineCalls(table, "_showSliderShortcuts", true, "1/2 POT", 15L, true, "POT", 30L, true, "MAX", 100L, false, "", 0L, true);
        table.sliderView.findViewById(R.id.shortcut1).performClick();
        assertEquals("clickSliderTag(7,30)", calls.get(calls.size() - 1));
        engineCalls(table, "_deleteSlider");
        // Removing the slider gives the chat its place back.
        assertEquals(View.GONE, table.sliderView.getVisibility());
        assertEquals(View.VISIBLE, table.chatView.getVisibility());
        engineCalls(table, "_showBetting", true);
        assertEquals(View.GONE, table.chatView.getVisibility());
        engineCalls(table, "_showBetting", false);
        assertEquals(View.VISIBLE, table.chatView.getVisibility());
        engineCalls(table, "_updateTop");
        engineCalls(table, "_updateBottom");
        engineCalls(table, "_showInfo", "Table info", true);
        TableEngine.sideGameUrl = "https://127.0.0.1/sidegame";
        engineCalls(table, "_setSideGameURL", TableEngine.sideGameUrl);
        assertEquals(TableEngine.sideGameUrl, shadowOf(room.sideGameWebView).getLastLoadedUrl());
        engineCalls(table, "_setBetOfTheDayURL", "https://127.0.0.1/botd");
        // The Bet of the Day web view is the widget's last child.
        WebView betOfTheDay = (WebView) room.betOfTheDayWidget.getChildAt(room.betOfTheDayWidget.getChildCount() - 1);
        assertEquals("https://127.0.0.1/botd", shadowOf(betOfTheDay).getLastLoadedUrl());
        // On the phone the widget leaves the table its width, and the Stars Rewards bar opens its popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(room.tablePager.getWidth() > 0);
        click(room, R.id.starsreward_widget_container);
        assertTrue(room.starsRewardPopup.isShown());
    }

    @Test
    public void miniTablesAndPagerSwitchTablesAndClosedTablesLeave() throws Exception {
        RoomActivity room = openTables(7, 8);
        assertEquals(2, room.miniTableViews.size());
        MiniTableView second = room.miniTableViews.get(1);

        engineCalls(second, "_setTableConfig", 2, true, true, 0);
        // The two cards are ranks 14 and 13, given with suit characters.
        engineCalls(second, "_setCard", 0, 14, 's');
        engineCalls(second, "_setCard", 1, 13, 'h');
        assertEquals(2, second.cards.size());
        engineCalls(second, "_deleteCards", 1);
        // After _deleteCards, the first card slot is still there with rank 0.
        assertEquals(0, second.cards.get(0).rank);
        engineCalls(second, "_setTableStatus", 11);
        // Table status 11 creates the auto-deal manager.
        assertNotNull(second.autoDealManager);

        // Tapping the second mini table selects pager page 1 and frame 8.
        second.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.contains("setCurrentFrame(8)"));
        assertEquals(1, room.tablePager.getCurrentItem());
        assertEquals(8, room.tableAdapter.currentDisplay().getTableFrame());
        // Swiping the pager back also reports the frame to the engine.
        room.tablePager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("setCurrentFrame(7)", calls.get(calls.size() - 1));

        // The engine's frame list is set before each close: with frame 7 left, the room stays
        // open.
        TableEngine.frames = new long[] {7};
        engineCalls(room, "_onTableClosed", 8L);
        assertEquals(1, room.miniTableViews.size());
        assertFalse(room.isFinishing());
        TableEngine.frames = new long[0];
        // Once the frame list is empty, closing the last table finishes the room.
        engineCalls(room, "_onTableClosed", 7L);
        assertTrue(room.isFinishing());
    }

    @Test
    public void roomMenuAndAddTableReachTheEngine() throws Exception {
        RoomActivity room = openTables(7);

        click(room, R.id.menu);
        assertEquals(View.VISIBLE, room.findViewById(R.id.roommenu).getVisibility());
        assertEquals(View.VISIBLE, room.findViewById(R.id.buyin_btn).getVisibility());
        click(room, R.id.buyin_btn);
        assertEquals("performBuyInAction()", calls.get(calls.size() - 1));
        click(room, R.id.menu);
        // Leave asks the engine to close the current frame 7 and hides the menu.
        click(room, R.id.leave_btn);
        assertEquals("tryClose(7)", calls.get(calls.size() - 1));
        assertEquals(View.GONE, room.findViewById(R.id.roommenu).getVisibility());

        // This flag is set before the menu opens, so the deposit button shows.
        TableEngine.cashier = true;
        click(room, R.id.menu);
        assertEquals(View.VISIBLE, room.findViewById(R.id.fastdeposit_btn).getVisibility());
        click(room, R.id.fastdeposit_btn);
        assertEquals("sendFastDepositSignal()", calls.get(calls.size() - 1));

        TableEngine.nStacksTournament = true;
        click(room, R.id.menu);
        assertEquals(View.VISIBLE, room.findViewById(R.id.addstack_btn).getVisibility());
        click(room, R.id.addstack_btn);
        assertEquals("tournAddStacks()", calls.get(calls.size() - 1));

        // A plain table adds a similar table directly, without asking the engine first.
        click(room, R.id.add);
        assertEquals("addSimilarTable(100)", calls.get(calls.size() - 1));

        // Spin & Go pool tables ask the engine for a similar table and show the add-table list.
        TableEngine.sagEnabled = true;
        TableEngine.poolTable = true;
        click(room, R.id.add);
        assertEquals("addSimilarTableRequest()", calls.get(calls.size() - 1));
        // The engine's reply shows the add-table list with its description and enables Play.
        engineCalls(room, "_addSimilarTableReply", "NL Hold'em 0.01/0.02");
        assertEquals(View.VISIBLE, room.findViewById(R.id.add_sag).getVisibility());
        assertEquals("NL Hold'em 0.01/0.02", room.similarTableDesc);
        assertTrue(room.findViewById(R.id.play).isEnabled());
        click(room, R.id.play);
        assertEquals("addSimilarTable(100)", calls.get(calls.size() - 1));

        click(room, R.id.add);
        engineCalls(room, "_spinAndGoItemsUpdated", (Object) new SpinAndGoItem[] {new SpinAndGoItem(1,
                new String[] {"1"}, new String[] {"1"}, "1", "Spin & Go", "Win up to 1000", false, false, "", false, "", 0, false)});
        assertTrue(room.findViewById(R.id.register).isEnabled());
        click(room, R.id.register);
        // Register sends the index of the chosen item, 0 for the only one.
        assertEquals("registerSag(0)", calls.get(calls.size() - 1));
    }
}
