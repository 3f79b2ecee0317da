/*
 * Configures the shared casino lobby for the Vegas casino type: each override returns a fixed
 * drawer action, menu id, casino type, lobby path and title key.
 */
package com.evtavio.elmedor.casino;

import com.evtavio.casino.CasinoType;
import com.evtavio.elmedor.DrawerMenu.DrawerAction;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class VegasLobbyActivity extends CasinoLobbyActivity {
    @Override
    protected DrawerAction getDrawerAction() {
        return DrawerAction.ACTION_VEGAS;
    }

    @Override
    protected int getActionBarLogoRes() {
        // A vertical type of 1 selects the sport logo; every other value selects the poker logo.
        return ElmeDorApp.getVerticalType() != 1 ? R.drawable.logo_lobby_poker : R.drawable.logo_lobby_sport;
    }

    @Override
    protected int getLobbyMenuId() {
        return R.id.vegas_lobby;
    }

    @Override
    protected CasinoType getCasinoType() {
        return CasinoType.VEGAS;
    }

    @Override
    protected String getLobbyPath() {
        return "vegas";
    }

    @Override
    protected String getTitleKey() {
        return "TXTCLI_Vegas";
    }
}
