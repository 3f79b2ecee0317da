package c.d.engine;

import app.geo.device.DeviceIdProvider;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * The same id as the geolocation requests carry.
     */
    public static String getDeviceId() {
        // Nothing is cached here; every call asks DeviceIdProvider.
        return DeviceIdProvider.getDeviceId();
    }
}
