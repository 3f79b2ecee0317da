/*
 * Keeps the base slot arrays and colours but collapses both build hooks to one key each and uses
 * one background for every game, with buy-in hidden.
 */
package com.evtavio.elmedor.lobby;

import com.evtavio.elmedor.net.R;

public class SagMaxTicketStyle extends SpinAndGoTicketStyle
{
    @Override
    protected String buildCheckmarkKey(int game, boolean highlight, boolean flash)
    {
        // The base getDrawableIds puts all four checkmark pairs under this one key, so a single
        // entry remains.
        return "android-sag-max-checkmark";
    }
    
    @Override
    protected String buildTicketKey(int game, boolean highlight, boolean flash)
    {
        return "android-sag-max-ticket";
    }
    
    @Override
    public int getTicketBackground(int game, boolean flash)
    {
        return R.drawable.sag_max_ticket_bkg;
    }
    
    @Override
    public boolean showsBuyIn()
    {
        return false;
    }
}
