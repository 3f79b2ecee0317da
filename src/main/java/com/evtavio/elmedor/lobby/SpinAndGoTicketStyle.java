/*
 * Describes how Spin and Go tickets are drawn: per-slot arrays indexed by slot give text
 * positions, sizes and colours for the three slots. Protected build hooks turn a game code,
 * highlight and flash into a string key, and public getters map the same inputs to drawable
 * resources. getDrawableIds pairs keys with drawables by calling these overridable methods, so a
 * subclass that overrides a hook or getter changes the map too. The public get*Key methods only
 * delegate to the build hooks, so subclasses may override either level.
 */
package com.evtavio.elmedor.lobby;

import com.evtavio.elmedor.net.R;

import java.util.HashMap;
import java.util.Map;

public class SpinAndGoTicketStyle
{

    /**
     * Three entries each, one per slot as in getSlotCount(); the second and third slots share a
     * colour.
     */
    int[] textColors = { R.color.SagTicketText1, R.color.SagTicketText2, R.color.SagTicketText2 };
    int[] selectedTextColors = { R.color.SagTicketTextSelected1, R.color.SagTicketTextSelected2, R.color.SagTicketTextSelected2 };
    float[] positions = new float[] { 0.28f, 0.47f, 0.67f };
    float[] sizes = new float[] { 0.17f, 0.07f, 0.14f };
    
    /**
     * @return the textColors
     */
    public int[] getTextColors()
    {
        // Returns the field array itself, not a copy.
        return textColors;
    }
    public Map<String, Integer> getDrawableIds()
    {
        final Map<String, Integer> drawables = new HashMap<String, Integer>();

        // Registers keys for game codes 1, 2 and 6. The codes 2 and 6 are special-cased by the
        // hooks, while 1 falls to the default. Flash is registered only with game 1 because flash
        // ignores the game; for example buildTicketKey(1, false, true) gives
        // "android-sag-flash-ticket", mapped to the flash background. Highlighted keys are never
        // registered.
        drawables.put(buildTicketKey(1, false, false), getTicketBackground(1, false));
        drawables.put(buildTicketKey(1, false, true),  getTicketBackground(1, true));
        drawables.put(buildTicketKey(2, false, false), getTicketBackground(2, false));
        drawables.put(buildTicketKey(6, false, false), getTicketBackground(6, false));
        drawables.put(buildPromoKey(), getPromoDrawable());
        
        // getCheckmarkDrawable returns one drawable here, so all four checkmark keys map to the
        // same resource unless a subclass overrides it.
        drawables.put(buildCheckmarkKey(1, false, false), getCheckmarkDrawable(1, false));
        drawables.put(buildCheckmarkKey(1, false, true), getCheckmarkDrawable(1, true));
        drawables.put(buildCheckmarkKey(2, false, false), getCheckmarkDrawable(2, false));
        drawables.put(buildCheckmarkKey(6, false, false), getCheckmarkDrawable(6, false));
        
        return drawables;
    }
    
    /**
     * @return the sizes
     */
    public float[] getSizes()
    {
        return sizes;
    }
    /**
     * @return the positions
     */
    public float[] getPositions()
    {
        return positions;
    }
    
    public boolean[] getFlags()
    {
        // A new array is made on each call with one slot per getSlotCount(), so subclasses can
        // edit the returned array without touching shared state.
        boolean[] flags = new boolean[getSlotCount()];
        for(int i = 0; i < getSlotCount(); i++)
        {
            flags[i] = false;
        }
        
        return flags;
    }
    
    public int getLayout(boolean useDropdowns)
    {        
        return useDropdowns ? R.layout.lobbyfragment_spinandgo : R.layout.lobbyfragment_spinandgo_list;
    }
    
    public int getRowLayout(int numSlots)
    {
        return R.layout.lobbyfragment_spinandgo_row;
    }

    public String getEmptyMessage(boolean realMoney)
    {
        return realMoney ? "TXTMOB_Sorry_but_no_Real_Money_XXSpin_ELL" : "TXTMOB_Sorry_but_no_Play_Money_XXSpin_ELL";
    }
    
    public boolean filterFlag(boolean flagValue)
    {
        // Passes the row's flag through unchanged; subclasses may override this to accept every
        // row.
        return flagValue;
    }

    public int getSlotCount()
    {
        return 3;
    }
    
    protected String buildCheckmarkKey(int game, boolean highlight, boolean flash)
    {
        // Highlight is tested first, then flash, then the game code; for example game 2 with flash
        // gives the flash key, and game 3 gives the holdem key.
        if (highlight)
            return "android-sag-checkmark";
        if (flash)
            return "android-sag-flash-checkmark";
        if (game == 2)
            return "android-sag-omaha-checkmark";
        else if (game == 6)
            return "android-sag-sixplus-checkmark";
        
        return "android-sag-holdem-checkmark";
    }
    
    protected String buildTicketKey(int game, boolean highlight, boolean flash)
    {
        if (highlight)
            return "android-sag-ticket";
        if (flash)
            return "android-sag-flash-ticket";
        if (game == 2)
            return "android-sag-omaha-ticket";
        else if (game == 6)
            return "android-sag-sixplus-ticket";
        
        return "android-sag-holdem-ticket";
    }
    
    protected String buildPromoKey()
    {
        return "android-sag-ticket-promo";
    }
    
    /**
     * @return the selectedTextColors
     */
    public int[] getSelectedTextColors()
    {
        return selectedTextColors;
    }
    
    public int getTicketBackground(int game, boolean flash)
    {
        // Flash is checked before the game code, in the same order as the key builders, so each
        // registered key gets the matching background.
        if (flash)
        {
            return R.drawable.sag_ticket_bkg_flash;
        }
        if (game == 2)
        {
            return R.drawable.sag_ticket_bkg_omaha;
        }
        else if (game == 6)
        {
            return R.drawable.sag_ticket_bkg_sixplus;
        }
        return R.drawable.sag_ticket_bkg;
    }
    public int getCheckmarkDrawable(int game, boolean flash)
    {
        return R.drawable.sag_ticket_checkmark;
    }
    
    public String getCheckmarkKey(int game, boolean highlight, boolean flash)
    {
        return buildCheckmarkKey(game, highlight, flash);
    }
    
    public String getTicketKey(int game, boolean highlight, boolean flash)
    {
        return buildTicketKey(game, highlight, flash);
    }
    
    public int getPromoDrawable()
    {
        return R.drawable.sag_ticket_promo;
    }
    
    public String getPromoKey()
    {
        return buildPromoKey();
    }
    
    public boolean showsBuyIn()
    {
        return true;
    }
    
    public boolean isTabletLayout()
    {
        return true;
    }
    
    public boolean isPhoneLayout()
    {
        return false;
    }
}
