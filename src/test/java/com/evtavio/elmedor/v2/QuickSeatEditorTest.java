package com.evtavio.elmedor.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.browse.LobbyEngine;
import com.evtavio.elmedor.net.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The quick seat editor with the engine's quick-seat objects: the engine builds QuickSeatCriteria,
 * QuickSeatPage and QuickSeatTournamentTicket around its handles, and test-local shadows of their
 * natives answer from a small model of two pages (cash games, id 0; tournaments, id 4) and record
 * each change the editor makes.
 */
public class QuickSeatEditorTest extends LobbyEngine {
    /** The engine was asked for this change since the last check. */
    static void changed(String call) {
        assertTrue(calls.toString(), calls.contains(call));
        calls.clear();
    }

    @Test
    public void editorChangesTheEngineCriteriaOfTheQuickSeatPages() throws Exception {
        ElmeDorApp app = startProgram();
        values.put(PAGES, new String[2]);
        values.put(GAME, new String[] {"Hold'em", "Omaha"});
        values.put(TABLE_TYPE, new String[] {"Regular", "Zoom"});
        values.put(BUY_IN, new String[] {"$1", "$2", "$5", "$10"});
        values.put(STAKES, new String[] {"$0.01/$0.02", "$0.02/$0.05"});
        values.put(TABLE_SIZE, new String[] {"2", "6", "9"});
        values.put(NO_TABLE_TYPES, new String[0]);
        values.put(TICKETS, new String[2]);
        selected.put(BUY_IN, 1);
        // HomeActivityV2.openQuickSeat starts the editor with a plain intent.
        ActivityController<QuickSeatActivity> screen = Robolectric.buildActivity(QuickSeatActivity.class, new Intent(app, QuickSeatActivity.class)).setup();
        QuickSeatActivity editor = screen.get();
        idle();

        QuickSeatActivity.TileHolder cash = editor.currentTileHolder();
        assertEquals("Cash Games", cash.title.getText().toString());
        cash.gameToggleRow.findViewById(R.id.toggle).findViewWithTag(1).performClick();
        changed("select " + GAME + " 1");
        cash.tableSizeRow.findViewById(R.id.toggle).findViewWithTag(2).performClick();
        changed("select " + TABLE_SIZE + " 2");

        assertEquals("$2", cash.stakeTitle.getText().toString());
        SeekBar stake = cash.stakeSeekBar;
        assertEquals(3, stake.getMax());
        stake.setProgress(3);
        editor.onProgressChanged(stake, 3, true);
        changed("select " + BUY_IN + " 3");
        assertEquals("$10", cash.stakeTitle.getText().toString());
        cash.stakeButton.performClick();
        changed("select " + STAKES + " 1");
        assertEquals("$0.02/$0.05", cash.stakeValue.getText().toString());

        editor.viewPager.setCurrentItem(editor.viewPager.getCurrentItem() + 1, false);
        idle();
        changed("select " + PAGES + " 1");
        ListView tournaments = editor.currentTileHolder().root.findViewById(R.id.listview);
        assertEquals(2, tournaments.getAdapter().getCount());
        View sunday = tournaments.getChildAt(0);
        assertEquals("Sunday Million", ((TextView) sunday.findViewById(R.id.title)).getText().toString());
        sunday.findViewById(R.id.registerOrTakeMySeat).performClick();
        changed("ticket 201");
        View daily = tournaments.getChildAt(1);
        assertEquals(View.GONE, daily.findViewById(R.id.registerOrTakeMySeat).getVisibility());
        daily.findViewById(R.id.unregister).performClick();
        changed("ticket 202");

        // The engine updates the cash page while the tournaments page is in front: its tile shows the page's own stake.
        selected.put(STAKES, 0);
        call(QuickSeatManager.getInstance(), "_pageUpdated", QuickSeatPage.ringGame);
        assertEquals("$0.01/$0.02", cash.stakeValue.getText().toString());
        screen.pause();
    }
}
