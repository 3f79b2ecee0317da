/*
 * Activity for the social casino lobby. It creates a native facade in initContent, destroys it in
 * onDestroy and passes pause and resume on to it. While started, it borrows the shared web view
 * from SocialCasinoLibManager: onStart sets the translated title and attaches the view to the
 * content frame, and onStop detaches it again. Menu hooks always enable refresh, follow the app
 * setting for the freemium menu and use the lobby selector only when the device is not a tablet.
 */
package com.evtavio.elmedor.socialcasino;

import android.os.Bundle;
import android.view.ViewGroup;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.DrawerMenu;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class SocialCasinoLobbyActivity extends ElmeDorActivity {
    /**
     * Native handle; 0 means none was created, which onDestroy checks before destroying.
     */
    private long cppFacade;

    private ViewGroup contentFrame;

    private native long createCPPFacade();
    private native void destroyCPPFacade(long cppFacade);
    private native void pauseCPPFacade(long cppFacade);
    private native void resumeCPPFacade(long cppFacade);

    @Override
    protected int getLobbyMenuId() {
        return R.id.social_casino_lobby;
    }

    @Override
    protected DrawerMenu.DrawerAction getDrawerAction() {
        return DrawerMenu.DrawerAction.ACTION_SOCIAL_CASINO;
    }

    @Override
    protected boolean showFreemiumMenu() {
        return ElmeDorApp.getInstance().isFreemiumEnabled();
    }

    @Override
    protected boolean showRefreshMenu() {
        return true;
    }

    @Override
    public boolean usesLobbySelector() {
        DeviceInfoAndroid i = DeviceInfoAndroid.getInstance();
        // The selector is used only on non-tablet devices.
        return !i._isTablet();
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        cppFacade = createCPPFacade();
        setContentView(R.layout.social_casino_lobby_activity);

        // Kept because onStart attaches the shared web view into this frame and onStop removes it.
        contentFrame = (ViewGroup)findViewById(R.id.content_frame);
    }

    @Override
    protected void onDestroy() {
        if (cppFacade != 0L) {
            destroyCPPFacade(cppFacade);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Native pause comes before the base pause and native resume after the base resume, so the
        // facade runs only while the activity is fully resumed.
        pauseCPPFacade(cppFacade);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCPPFacade(cppFacade);
    }

    @Override
    protected void onStart() {
        super.onStart();

        String chips_name = ElmeDorApp.getInstance().translate("TXTCLI_Casino");
        setTitle(chips_name);

        SocialCasinoLibManager.getInstance().attachToGroup(contentFrame);
    }

    @Override
    protected void onStop() {
        // removeFromGroup checks the view's parent, so if another screen has already taken the
        // view this does nothing.
        SocialCasinoLibManager.getInstance().removeFromGroup(contentFrame);
        super.onStop();
    }
}
