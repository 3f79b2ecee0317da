/*
 * After a logged-in update, finishes this activity and calls redirectTo unless the app's mobile
 * startup mode is 1; logged-out updates do nothing.
 */
package com.evtavio.elmedor.home;

import com.evtavio.elmedor.ElmeDorApp;

public class WebSignupActivity extends WebActivity {
    @Override
    protected void _loginStateUpdated(boolean bLoggedIn) {
        if (bLoggedIn) {
            finish();
            if (ElmeDorApp.getInstance().getMobileStartupMode() != 1)
                redirectTo(bLoggedIn);
        }
    }
}
