package com.evtavio.elmedor.dialog.advanced;

import android.view.View;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.PrefManager;

public class PrefConfirmDialog extends AdvancedDialog {
    @Override
    public void onClick(View view) {
        if (view.getTag() != null) {
            // Any tagged button marks the push question as asked, whether the answer was ok or
            // cancel.
            PrefManager.getInstance().setPushNotificationsAsked(true);
            if (view.getTag().equals("ok")) {
                ElmeDorApp.getInstance().registerPushToken();
            }
            if (view.getTag().equals("cancel")) {
                PrefManager.getInstance().setPushNotificationsAllowed(false);
            }
            close();
        }
    }
}
