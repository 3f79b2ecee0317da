package app.geo.device;

/**
 * The device id the geolocation requests report: the Android id, or "" without one.
 */
public final class DeviceIdProvider {

    private DeviceIdProvider() {
    }

    public static String getDeviceId() {
        String androidId = com.pellatec.root.DeviceInfo.getAndroidId();
        // Null becomes "", so this never returns null.
        return androidId == null ? "" : androidId;
    }
}
