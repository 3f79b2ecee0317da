package com.evtavio.elmedor.lobby;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

/**
 * Lobby page of the Progressive Plus (PPP) category: one row per PPP the native side offers, with a
 * register button per buy-in tier and, below it, the player's entries in that PPP. An entry that
 * may be bought back gets an unregister button. refresh() rebuilds the rows from the native data.
 */
public class ProgressivePlusLobbyView extends ScrollView {
    LinearLayout list;
    LayoutInflater inflater;

    private native PppInfo[] getPppInfos();
    private native PppEntry[] getPppEntries();
    private native void registerPpp(int pppId, int buyInTierId);
    private native void unregisterPppEntry(long pppEntryId);

    /**
     * The description of the PPP game shown beside the lobby (tablet info panel).
     */
    public native String getPppDescription();

    public ProgressivePlusLobbyView(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The native getters already run during construction, not only on a later refresh().
        refresh();
    }

    public void refresh() {
        // Rows are rebuilt from scratch, and the old click listeners go with the removed views.
        list.removeAllViews();
        PppInfo[] infos = getPppInfos();
        PppEntry[] entries = getPppEntries();
        // Null infos leave the page empty. Null entries only leave every row without its entry
        // list.
        if (infos == null) {
            return;
        }
        for (PppInfo info : infos) {
            View row = inflater.inflate(R.layout.ppp_lobby_row, list, false);
            ((TextView) row.findViewById(R.id.name)).setText(info.name);

            ViewGroup tiers = (ViewGroup) row.findViewById(R.id.tiers);
            for (final PppBuyInTierInfo tier : info.buyInTiers) {
                TextView tierButton = (TextView) inflater.inflate(R.layout.ppp_lobby_tier, tiers, false);
                tierButton.setText(tier.buyInString);
                // Registration is offered only while the PPP has it open.
                tierButton.setEnabled(info.regOpen);
                // Copied to a final local for the listener, so a click registers with the ids from
                // this refresh, even if the native data has changed since.
                final int pppId = info.pppId;
                tierButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click does not rebuild the page; the rows change only on the next
                        // refresh().
                        registerPpp(pppId, tier.buyInTierId);
                    }
                });
                tiers.addView(tierButton);
            }

            ViewGroup entryList = (ViewGroup) row.findViewById(R.id.entries);
            if (entries != null) {
                for (final PppEntry entry : entries) {
                    // Entries are matched to their PPP by id, so an entry whose PPP is not among
                    // infos is never shown.
                    if (entry.pppId != info.pppId) {
                        continue;
                    }
                    View entryRow = inflater.inflate(R.layout.ppp_lobby_entry, entryList, false);
                    ((TextView) entryRow.findViewById(R.id.tier)).setText(getTierString(info, entry.buyInTierId));
                    ((TextView) entryRow.findViewById(R.id.amount)).setText(entry.amountOnHeadS);
                    ((TextView) entryRow.findViewById(R.id.earned)).setText(entry.amountEarnedS);
                    View unregister = entryRow.findViewById(R.id.unregister);
                    // The listener is set even when the button is hidden; a GONE view receives no
                    // clicks.
                    unregister.setVisibility(entry.canUnregister ? View.VISIBLE : View.GONE);
                    unregister.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            unregisterPppEntry(entry.pppEntryId);
                        }
                    });
                    entryList.addView(entryRow);
                }
            }
            // Translation runs on the finished row, after all its texts are set.
            ElmeDorApp.getInstance().translateView(row);
            list.addView(row);
        }
    }

    /**
     * The buy-in text of the entry's tier; empty when the PPP lists no such tier.
     */
    private static String getTierString(PppInfo info, int buyInTierId) {
        // If tier ids repeat, the first matching tier wins.
        for (PppBuyInTierInfo tier : info.buyInTiers) {
            if (tier.buyInTierId == buyInTierId) {
                return tier.buyInString;
            }
        }
        return "";
    }
}
