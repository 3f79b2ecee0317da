/*
 * LocationScanner variant driven by a SessionConfig, which must be given through setSettings
 * before notifyUpdate or requestGpsUpdates run, since both read it directly.
 */
package app.location.scan;

import android.os.Handler;

import app.geo.client.LocationClientBase;
import app.geo.client.SessionConfig;

public class SettingsSink extends LocationScanner {
    protected SessionConfig settings = null;

    public SettingsSink(Handler handler, LocationClientBase client) {
        super(handler, client);
    }

    public void setSettings(SessionConfig settings) {
        this.settings = settings;
    }

    public void notifyUpdate() {
        // Restarts scanning from the settings; the log-sending flag is passed inverted.
        start(settings.isBackgroundAllowed(),
                !settings.isSendLogs(),
                settings.getLogLevel());
    }

    @Override
    protected boolean requestGpsUpdates() {
        boolean result;
        // GPS updates are requested only in strict mode; otherwise false is returned without
        // asking the superclass.
        if (settings.isStrict()) {
            result = super.requestGpsUpdates();
        }
        else {
            result = false;
        }
        return result;
    }
}
