/*
 * Describes a single-slot style with one centred text position, using the list-room layout and a
 * row layout chosen by slot count. Its key fields feed both getDrawableIds and the key getters, so
 * lookups by key find the registered drawables. The ticket key is chosen in the order highlight,
 * then flash, then the default, and the game code is ignored throughout. Every row passes
 * filterFlag, and tablet layout is always off.
 */
package com.evtavio.elmedor.lobby;

import com.evtavio.elmedor.net.R;

import java.util.HashMap;
import java.util.Map;

public class SagAddTableStyle extends SpinAndGoTicketStyle
{    
    /**
     * Each key string is used both as a map key in getDrawableIds and as the value the getters
     * return.
     */
    String holdemTicketKey = "android-sag-holdem-add-ticket";
    String flashTicketKey = "android-sag-flash-add-ticket";
    String addTicketKey = "android-sag-add-ticket";
    String addPromoKey = "android-sag-add-promo";
    String addCheckmarkKey = "android-sag-add-checkmark";

    public SagAddTableStyle()
    {
        // One entry each, matching getSlotCount() of 1; the text colour arrays are not replaced,
        // so the base three-entry arrays remain.
        positions = new float[] { 0.53f };
        sizes = new float[] { 0.35f };
    }

    @Override
    public Map<String, Integer> getDrawableIds()
    {
        final Map<String, Integer> drawables = new HashMap<String, Integer>();
        
        drawables.put(holdemTicketKey, R.drawable.sag_add_table_ticket);
        drawables.put(flashTicketKey, R.drawable.sag_add_table_flash);
        drawables.put(addPromoKey, R.drawable.sag_add_table_promo);
        drawables.put(addCheckmarkKey, R.drawable.sag_add_table_checkmark);
        
        return drawables;
    }

    @Override
    public int getLayout(boolean useDropdowns)
    {
        return R.layout.lobbyfragment_spinandgo_list_room;
    }
    
    @Override
    public int getRowLayout(int numSlots)
    {
        // Example: numSlots 5 gives the five-slot row; any other value, such as 3 or 4, gives the
        // four-slot row.
        return (numSlots == 5 ? R.layout.lobbyfragment_spinandgo_row5 : R.layout.lobbyfragment_spinandgo_row4);
    }
    
    @Override
    public boolean filterFlag(boolean flagValue)
    {
        // Ignores flagValue, so every row passes, whereas the base style returns the flag
        // unchanged.
        return true;
    }

    @Override
    public int getSlotCount()
    {
        return 1;
    }

    @Override
    public int getTicketBackground(int game, boolean flash)
    {
        // The game argument is ignored; only flash selects the background.
        return flash ? R.drawable.sag_add_table_flash : R.drawable.sag_add_table_ticket;
    }
    @Override
    public int getCheckmarkDrawable(int game, boolean flash)
    {
        return R.drawable.sag_add_table_checkmark;
    }
    
    @Override
    public String getCheckmarkKey(int game, boolean highlight, boolean flash)
    {
        return addCheckmarkKey;
    }
    
    @Override
    public String getTicketKey(int game, boolean highlight, boolean flash)
    {
        // Highlight is checked before flash, so highlight and flash both true gives addTicketKey.
        if (highlight)
            return addTicketKey;
        if (flash)
            return flashTicketKey;
        return holdemTicketKey;
    }
    
    @Override
    public int getPromoDrawable()
    {
        return R.drawable.sag_add_table_promo;
    }
    
    @Override
    public String getPromoKey()
    {
        return addPromoKey;
    }
    
    @Override
    public boolean isTabletLayout()
    {
        // isPhoneLayout is inherited and returns false, so this style reports neither layout.
        return false;
    }
}
