package com.evtavio.elmedor.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.browse.LobbyEngine;
import com.evtavio.elmedor.net.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The tournament lobby as the engine opens it (_openTournament) and fills it through the
 * fragment's callbacks; the facade and button calls the screen makes are recorded.
 */
public class TournamentLobbyTest extends LobbyEngine {
    @Test
    public void engineOpensTheTournamentFillsItsTabsAndTakesItsActions() throws Exception {
        ElmeDorApp app = startProgram();
        // The engine passes type, id and name. The facade records them in a different order, as
        // "tournament mtt mtt4711 4711".
        call(app, "_openTournament", "mtt", 4711, "mtt4711");
        Intent intent = shadowOf(app).getNextStartedActivity();
        TournamentActivity activity = Robolectric.buildActivity(TournamentActivity.class, intent).setup().get();
        idle();
        assertTrue(calls.contains("tournament mtt mtt4711 4711"));
        // Opening reports tab 1; the engine's tab numbers start at 1.
        assertEquals("willShowTab 1", last());

        TournamentFragment lobby = activity.fragment;
        call(lobby, "_displayTabs", true, true, false);
        call(lobby, "_infoUpdated", "Sunday <b>Million</b>");
        call(lobby, "_prizesUpdated", "1st: $200,000");
        call(lobby, "_tablesUpdated", (Object) new TournTableItem[] {new TournTableItem("Table 1", "", "9 players", "", "mtt", "t1")});
        call(lobby, "_playersUpdated", (Object) new TournListItem[] {
            new TournListItem("alice", "", "1,500", "", "alice", "mtt", 0), new TournListItem("bob", "", "1,500", "", "bob", "mtt", 0)});
        call(lobby, "_satellitesUpdated", (Object) new TournListItem[] {new TournListItem("Step 1", "", "$1", "", "", "mtt", 815)});
        idle();
        // HTML in the info text is rendered, so "Sunday <b>Million</b>" shows without tags.
        assertEquals("Sunday Million", lobby.infoPage.textView.getText().toString());
        assertEquals("1st: $200,000", lobby.prizesPage.textView.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tables).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.satellites).getVisibility());
        assertEquals(5, lobby.pagerAdapter.getCount());
        assertEquals(1, lobby.tablesPage.listView.getAdapter().getCount());
        assertEquals(2, lobby.playersPage.listView.getAdapter().getCount());

        activity.findViewById(R.id.satellites).performClick();
        idle();
        assertEquals("willShowTab 5", last());
        // The engine hears tab 5 while the pager shows index 4: engine tabs count from 1, pager
        // pages from 0.
        assertEquals(4, lobby.viewPager.getCurrentItem());
        // No row view is needed: position 0 alone opens satellite 815 of type mtt.
        lobby.satellitesPage.listView.performItemClick(null, 0, 0);
        assertEquals("openTournament mtt 815", last());

        call(lobby, "_playersUnavailable");
        call(lobby, "_tablesUnavailable");
        assertEquals(View.VISIBLE, lobby.playersPage.unavailableText.getVisibility());
        assertEquals(View.GONE, lobby.tablesPage.listView.getVisibility());

        // Of the six flags, only the second is true, and it shows Register while Play stays
        // hidden.
        call(lobby, "_buttonsUpdated", false, true, false, false, false, false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.register).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
        activity.findViewById(R.id.register).performClick();
        call(lobby, "_buttonsUpdated", false, false, false, true, true, false);
        activity.findViewById(R.id.unregister).performClick();
        activity.findViewById(R.id.play).performClick();
        // Each button sends exactly one call, in click order.
        assertEquals("[register, unregister, play]", calls.subList(calls.size() - 3, calls.size()).toString());
    }
}
