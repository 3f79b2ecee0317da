package app.root;

import android.content.Context;
import android.location.Location;

import app.geo.client.ErrorCode;
import c.d.location.FixSortedSet;
import c.d.location.RequestFields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's device, network and timing helpers. The device and network probes are those of
 * com.pellatec.root.DeviceInfo (inherited, or under the names the SDK calls them by); the timing
 * helpers write events into a timings map that requests carry.
 */
public class AndroidUtils extends com.pellatec.root.DeviceInfo {

    /**
     * Timing events are maps with "name", "ts" (a positive timestamp, else "") and, for indexed
     * events, "seq"; the key of an indexed event is name@index.
     */
    public static void setTime(Map<String, Map<String, Object>> timings, String name, long time) {
        // An existing event map is updated in place, so keys put earlier, such as seq, survive a
        // later call.
        Map<String, Object> event = timings.get(name);
        if (event == null) {
            event = new LinkedHashMap<>();
        }
        event.put("name", name);
        // Zero or negative times are stored as "" instead of a number, so readers of ts must
        // accept both types.
        event.put("ts", time > 0 ? time : "");
        timings.put(name, event);
    }

    public static void putIndexed(Map<String, Map<String, Object>> timings, String name, int index, long time) {
        // Example: name "scan" and index 2 give the key "scan@2", stored with seq 2.
        String key = name + "@" + index;
        setTime(timings, key, time);
        // setTime has just put this key, so get cannot return null here.
        timings.get(key).put("seq", index);
    }

    public static void mark(Map<String, Map<String, Object>> timings, String name) {
        setTime(timings, name, now());
    }

    /**
     * The same as mark; both overwrite any earlier ts under that name.
     */
    public static void trackEvent(Map<String, Map<String, Object>> timings, String name) {
        mark(timings, name);
    }

    public static long now() {
        return getElapsedMillis();
    }

    /**
     * The same source as now(); getSystemTime is the wall-clock reading in this class.
     */
    public static long nowMillis() {
        return getElapsedMillis();
    }

    public static ErrorCode toErrorCode(int code) {
        return findByCode(code);
    }

    public static String[] getKeys() {
        return getDefaultIds();
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        return isPlayServicesAvailable(context);
    }

    public static boolean startWifiScanNow() {
        return startWifiScan();
    }

    /**
     * A missing Android permission ends the running step with PERMISSIONS_NOT_GRANTED.
     */
    public static void handleSecurityException() {
        throwPermissionError();
    }

    /**
     * The same call as handleSecurityException.
     */
    public static void onSecurityException() {
        throwPermissionError();
    }

    public static boolean isSelinuxEnforcing() {
        return isSelinuxEnabled();
    }

    public static String[] getAppSignature() {
        return getSignatureInfo();
    }

    public static String[] getOperatorAppInfo(Context context) {
        return getAppVersion(context);
    }

    public static String[] getVpnInfo(Context context) {
        return getInterfaceInfo(context);
    }

    public static ArrayList<String> getVpnInterfaceNames(Context context) {
        return getActiveInterfaces(context);
    }

    public static String getConnectionType(Context context) {
        return getNetworkType(context);
    }

    public static String getUsageApps(Context context, int seconds) {
        return getRecentApps(context, seconds);
    }

    public static boolean isUsageAccessGranted(Context context) {
        return hasUsageStatsAccess(context);
    }

    public static String getInstalledPackages(String delimiter) {
        return listPackageNames(delimiter);
    }

    public static List<RequestFields> collectAppInfos(String filter, boolean installer, String permissions,
            boolean permissionsRequired, boolean signatures) {
        return getInstalledApps(filter, installer, permissions, permissionsRequired, signatures);
    }

    public static Map<String, String> getDeviceFeatures(Context context, String[] features) {
        return getSystemFeatures(context, features);
    }

    public static boolean hasMockedFixes(Map<String, FixSortedSet> fixes) {
        return hasMockLocationInSets(fixes);
    }

    public static boolean hasMockedLocations(Map<String, Location> locations) {
        return hasMockLocation(locations);
    }

    public static List<String> splitToList(String data, String divider) {
        // Arrays.asList returns a fixed-size list, so add and remove on the result throw
        // UnsupportedOperationException.
        return Arrays.asList(splitTrimmed(data, divider));
    }

    public static List<String> findExistingPaths(List<String> paths) {
        // A null list throws NullPointerException here.
        return filterExistingFiles(paths.toArray(new String[0]));
    }

    /**
     * Wall-clock time of the device in milliseconds.
     */
    public static String getSystemTime() {
        // Returned as decimal text, unlike the long values now() gives for timings.
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * A stable UUID derived from the Android id; "" when there is none.
     */
    public static String getDeviceUuid() {
        String androidId = getAndroidId();
        // nameUUIDFromBytes builds a name-based (MD5) UUID, so the same Android id always yields
        // the same UUID. getBytes uses the default charset, which is UTF-8 on Android.
        return androidId == null ? "" : UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
    }

    public String getOsVersion() {
        return getAndroidVersion();
    }

    public String getApiLevel() {
        return getSdkVersion();
    }

    public String[] getOsVersionParts() {
        return getVersionParts();
    }

    public void handleResponse(HashMap<String, String> response) {
        setParams(response);
    }

    public boolean isConnected() {
        return isNetworkConnected();
    }
}
