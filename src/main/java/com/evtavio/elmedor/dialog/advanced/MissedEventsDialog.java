/*
 * Turns event keywords in two native-filled text views into links. Each time a target's content is
 * set, the superclass applies it first; then, for "tournaments_link" or "event-browser", every one
 * of the four keywords is passed to linkifyMatching with a click handler that calls
 * openLinkAndRefresh with that keyword. Other targets get no links.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.view.View;
import android.widget.TextView;

/**
 * A dialog with links to recent hands, tournament tickets,
 * missed tournaments and missed transactions.
 */
public class MissedEventsDialog extends AdvancedDialog {
    private TextView eventBrowserText;
    private TextView tournamentsLinkText;
    /**
     * Each keyword is both the text matched in the views and the target passed to
     * openLinkAndRefresh.
     */
    private final String[] eventTypes = {"hand_history", "tournament_tickets", "missed_tournaments", "missed_transaction"};

    @Override
    public void _setTargetContent (String target, String content) {
        super._setTargetContent(target, content);

        // Both views are looked up once, on the first content update of any target, and kept.
        if (eventBrowserText == null) {
            eventBrowserText = (TextView)contentView.findViewWithTag("event-browser");
            tournamentsLinkText = (TextView) contentView.findViewWithTag("tournaments_link");
        }

        if (target.equals("tournaments_link")) {
            // Linking runs again on every update of this target, after the superclass call above.
            for (final String eventType : eventTypes) {
                linkifyMatching(tournamentsLinkText.getText(), eventType, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openLinkAndRefresh(nativeHandle, eventType);
                    }
                });
            }
        } else if (target.equals("event-browser")) {
            for (final String eventType : eventTypes) {
                linkifyMatching(eventBrowserText.getText(), eventType, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openLinkAndRefresh(nativeHandle, eventType);
                    }
                });
            }
        }
    }
}
