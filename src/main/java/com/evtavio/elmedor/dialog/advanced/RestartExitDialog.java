package com.evtavio.elmedor.dialog.advanced;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class RestartExitDialog extends AdvancedDialog {
    /**
     * Back does not cancel this dialog; it closes only through a button.
     */
    @Override
    protected boolean isCancelableOnBack() {
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() != null) {
            if (view.getTag().toString().equals("restart")) {
                // Schedule a relaunch of the app shortly before killing the process
                PendingIntent contentIntent = PendingIntent.getActivity(ElmeDorApp.getInstance().getBaseContext(), 0,
                        ElmeDorApp.getInstance().getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage(ElmeDorApp.getInstance().getBaseContext().getPackageName()), 0);
                ((AlarmManager) ElmeDorApp.getInstance().getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 500, contentIntent);
                // The alarm is set 500 ms ahead, so it must be registered before the process is
                // killed or the relaunch never fires.
                ElmeDorApp.getInstance()._kill(0);
                return;
            }
            if (view.getTag().toString().equals("exit")) {
                ElmeDorApp.getInstance()._kill(0);
                return;
            }
        }
        // Any other button, or one with no tag, only dismisses the dialog.
        close();
    }

    /**
     * Sets the message text, posting itself again until the dialog is visible.
     */
    public void setMessage(final String text) {
        // Retries on the view's queue until the dialog is visible
        new Runnable() {
            public void run() {
                if (RestartExitDialog.this.isVisible()) {
                    ((TextView) RestartExitDialog.this.contentView.findViewById(R.id.message)).setText(text);
                    return;
                }
                // Stops retrying once the dialog is no longer added, so the loop cannot outlive
                // it.
                if (RestartExitDialog.this.isAdded()) {
                    RestartExitDialog.this.contentView.post(this);
                }
            }
        }.run();
    }
}
