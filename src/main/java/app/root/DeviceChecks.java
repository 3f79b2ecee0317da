package app.root;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

/**
 * Platform level and device feature checks used by the geolocation SDK.
 */
public final class DeviceChecks {

    private DeviceChecks() {
    }

    public static boolean isJellyBeanOnly() {
        // True only on API 16 exactly; 17 and later return false.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isJellyBeanMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isJellyBeanMr2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * BLE scanning needs API 18 and the bluetooth_le system feature.
     */
    public static boolean isBleSupported() {
        Context context = AppContext.getContext();
        // The API level is checked first, and a null context gives false instead of throwing.
        return isJellyBeanMr2OrLater() && context != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * True when location is switched on: the platform flag from API 28, before that when the GPS
     * or the network provider is enabled.
     */
    public static boolean isLocationEnabled(Context context) {
        // A null context or no LocationManager counts as location off.
        LocationManager lm = context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // LocationManager.isLocationEnabled exists only from API 28, so older devices take the
            // provider check below.
            return lm.isLocationEnabled();
        }
        // Either provider on counts as enabled; for example, GPS off with network on gives true.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The allow-mock-location setting only exists before Marshmallow; from then on mock
     * locations are granted per app, so the setting is not read.
     */
    public static boolean skipMockSettingCheck() {
        // True means the setting should not be read, which holds from API 23 on.
        return isMarshmallowOrLater();
    }
}
