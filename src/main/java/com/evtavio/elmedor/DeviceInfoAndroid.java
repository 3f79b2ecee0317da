package com.evtavio.elmedor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Facts about the device for the UI and the native layer, which calls the methods prefixed with
 * "_". ElmeDorApp.onCreate creates the instance; the last constructed one is what getInstance
 * returns.
 */
public class DeviceInfoAndroid {
    static DeviceInfoAndroid instance;

    private int[] screenResolution;
    private boolean pushNotificationsSupported;
    private boolean collected;

    public DeviceInfoAndroid() {
        // Each construction replaces the shared instance. getInstance returns null until the first
        // one exists.
        DeviceInfoAndroid.instance = this;
    }

    public static DeviceInfoAndroid getInstance() {
        return instance;
    }

    /**
     * Reads the facts that need the display and Play services. FacadeInitTask runs it off the UI
     * thread before the engine starts; a getter that needs them earlier collects them itself.
     */
    public synchronized void collectDeviceInfo() {
        Context context = ElmeDorApp.getInstance();
        // getRealSize includes the system bars, so this is the full display size, not the app
        // window.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        // The resolution is given as in landscape, the longer side first, whatever the current
        // orientation: phones run in portrait, tablets in landscape.
        screenResolution = new int[] { Math.max(size.x, size.y), Math.min(size.x, size.y) };
        // Push tokens come through GCM, which needs Google Play services.
        pushNotificationsSupported = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        // Set last, so if anything above throws, collected stays false and a later getter tries
        // again.
        collected = true;
    }

    /**
     * Shares the lock with collectDeviceInfo, so a getter racing FacadeInitTask waits for it
     * instead of collecting a second time.
     */
    private synchronized void ensureCollected() {
        if (!collected) {
            collectDeviceInfo();
        }
    }

    /**
     * A device whose smallest width is 600dp or more is a tablet (the sw600dp resource bucket).
     */
    public boolean _isTablet() {
        // Read from the current configuration on every call, unlike the collected facts.
        return ElmeDorApp.getInstance().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean _isLandscape() {
        // This is the current orientation, while _getScreenResolution is always ordered as in
        // landscape.
        return ElmeDorApp.getInstance().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Returns {width, height} in pixels of the whole display in landscape terms, e.g. {1920, 1080}.
     */
    public int[] _getScreenResolution() {
        ensureCollected();
        // The cached array itself is returned, so changing it changes what later calls see.
        return screenResolution;
    }

    public boolean _arePushNotificationsSupported() {
        ensureCollected();
        return pushNotificationsSupported;
    }

    public String _getReleaseOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
