/*
 * Describes a four-slot ticket style that replaces the inherited per-slot positions, sizes and
 * text colours in its constructor. It returns one fixed background, one checkmark and one fixed
 * key for each, whatever game, highlight or flash is passed. It overrides the public key getters
 * directly rather than the build hooks. It shows no promo or buy-in, picks tablet or phone layout
 * from the device flag, and marks the first slot's flag.
 */
package com.evtavio.elmedor.lobby;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.net.R;

import java.util.HashMap;
import java.util.Map;

public class PowerUpTicketStyle extends SpinAndGoTicketStyle
{
    public PowerUpTicketStyle()
    {
        super();
        // Four entries each, one per slot, matching getSlotCount; super() runs first, so these
        // replace the base three-slot arrays.
        positions = new float[] { 0.27f, 0.43f, 0.59f, 0.7f };
        sizes = new float[] { 0.09f, 0.15f, 0.07f, 0.07f };
        textColors = new int[] { R.color.PowerUpTicketBlueText, R.color.PowerUpTicketBlueText, R.color.PowerUpTicketBlueText, R.color.PowerUpTicketBlueText };
        // Only the first two slots switch to white when selected; the last two keep the blue text.
        selectedTextColors = new int[] { R.color.White, R.color.White, R.color.PowerUpTicketBlueText, R.color.PowerUpTicketBlueText };
    }

    @Override
    public Map<String, Integer> getDrawableIds()
    {
        // Built by hand with the same two keys that getTicketKey and getCheckmarkKey return; the
        // base version would call the inherited build hooks and produce base key names.
        final Map<String, Integer> drawables = new HashMap<String, Integer>();

        drawables.put("android-powerup-ticket", R.drawable.powerup_ticket_bkg);
        drawables.put("android-powerup-checkmark", R.drawable.powerup_ticket_checkmark);

        return drawables;
    }
    @Override
    public String getEmptyMessage(boolean realMoney)
    {
        return "TXTMOB_There_are_no_Power_Up_tourname_ELL";
    }
    @Override
    public int getSlotCount()
    {
        return 4;
    }

    @Override
    public int getTicketBackground(int game, boolean flash)
    {
        return R.drawable.powerup_ticket_bkg;
    }
    @Override
    public int getCheckmarkDrawable(int game, boolean flash)
    {
        return R.drawable.powerup_ticket_checkmark;
    }
    @Override
    public String getCheckmarkKey(int game, boolean highlight, boolean flash)
    {
        return "android-powerup-checkmark";
    }
    @Override
    public String getTicketKey(int game, boolean highlight, boolean flash)
    {
        return "android-powerup-ticket";
    }
    @Override
    public int getPromoDrawable()
    {
        return 0;
    }
    @Override
    public String getPromoKey()
    {
        return "";
    }
    @Override
    public boolean showsBuyIn()
    {
        return false;
    }
    @Override
    public boolean isTabletLayout()
    {
        // Unlike the base style, which fixes these answers, tablet and phone layout follow the
        // device flag, so exactly one of them is true.
        return DeviceInfoAndroid.getInstance()._isTablet();
    }
    @Override
    public boolean isPhoneLayout()
    {
        return !DeviceInfoAndroid.getInstance()._isTablet();
    }
    @Override
    public boolean[] getFlags()
    {
        // The base array is sized by getSlotCount(), here 4, and is all false, so the result is
        // [true, false, false, false].
        boolean[] flags = super.getFlags();
        flags[0] = true;
        return flags;
    }
}
