/*
 * When the login state reports logged in, closes this activity and, unless the app's mobile
 * startup mode is 1, calls redirectTo.
 */
package com.evtavio.elmedor.home;

import com.evtavio.elmedor.ElmeDorApp;

public class WebLoginActivity extends WebActivity {
    @Override
    protected void _loginStateUpdated(boolean bLoggedIn) {
        if (bLoggedIn) {
            finish();
            if (ElmeDorApp.getInstance().getMobileStartupMode() != 1)
                redirectTo(bLoggedIn);
        }
    }
}
