/*
 * Login screen shown full-window rather than as a dialog. It reuses the parent LoginActivity flow,
 * but supplies its own layout, leaves window setup empty and passes an already-seen login on to
 * the application object. On start it toggles the login state, either at once or after a delay.
 * Under the "ASIA" license it also reports a display event.
 */
package com.evtavio.elmedor.v2;

import android.os.Bundle;

import com.evtavio.elmedor.EngineHandler;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.utils.AnalyticsHelperAndroid;

public class LoginFullscreenActivity extends LoginActivity
{
    @Override
    protected int getLayoutResource()
    {
        return R.layout.login_activity;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState)
    {
        super.initActivity(savedInstanceState);
        
        // The delay comes from the launching intent and is handed unchanged to postDelayed on the
        // engine handler. When the extra is missing it defaults to 0, and 0 toggles the state
        // synchronously inside initActivity.
        final int delay = getIntent().getIntExtra("delay", 0);
        if (delay != 0)
            EngineHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleLoginState();
                }
            }, delay);
        else
            toggleLoginState();

        if ("ASIA".equals(ElmeDorApp.getInstance().getLicense()))
        {
            // The trigger suffix is "Action" when the app flagged an explicit login action and
            // "Auto" otherwise.
            AnalyticsHelperAndroid.reportScreen("AB2B_Login/DisplayLogin?flow=login&action=display&trigger=" +
                                                (ElmeDorApp.getInstance().isLoginActionTriggered() ? "Action" : "Auto"));
            // The flag is cleared right after reporting, so a later display reports "Auto" unless
            // something sets the flag again.
            ElmeDorApp.getInstance().setLoginActionTriggered(false);
        }
    }

    @Override
    protected void configureWindow() {}

    @Override
    protected void onExistingLoginSeen()
    {
        ElmeDorApp.getInstance().existingLoginSeen();
    }

    @Override
    protected boolean isDialogMode()
    {
        return false;
    }
}
