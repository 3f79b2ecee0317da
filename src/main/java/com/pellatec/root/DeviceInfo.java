/*
 * Gathers device, network, package, build and debugging facts from Android system services, JVM
 * and system properties, shell getprop calls and reflection, and returns them as strings, "1"/"0"
 * flags, small fixed-position arrays or lists. Many methods catch their own exceptions and fall
 * back to empty strings, false, null or default arrays, so callers usually get a value instead of
 * an error; throwPermissionError instead rethrows an EngineException unchecked. connectionReceiver
 * and isUsbConnected work as a pair: the receiver is registered for the USB state broadcast and
 * writes into the shared LocationXmlBuilder.usbConnected flag. A few instance methods form a small
 * overridable surface: setParams forwards to setClientId and setGcTransaction, which do nothing
 * here. The recordEvent family fills a caller-owned map of per-event maps, using getElapsedMillis
 * for timestamps.
 */
package com.pellatec.root;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.geo.client.EngineException;
import app.geo.client.ErrorCode;
import c.d.location.FixSortedSet;
import c.d.location.LocationFix;
import c.d.location.RequestFields;
import app.location.scan.WifiRecord;
import app.root.ApiCrypter;
import app.root.AppContext;
import app.root.DeviceChecks;
import app.root.HexUtils;
import app.root.LocationXmlBuilder;
import app.root.Logger;
import app.root.NetConnections;
import app.root.ProcessListFallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device information gathering helpers.
 */
public class DeviceInfo {
    /**
     * Returns the given receiver, or a new one that records the USB connected state and unregisters itself.
     */
    public static BroadcastReceiver connectionReceiver(BroadcastReceiver connectionReceiver) {
        // A non-null receiver is handed back unchanged, so a caller that keeps the result and
        // passes it in again registers the same object instead of a fresh anonymous one each time.
        if (connectionReceiver != null) {
            return connectionReceiver;
        }
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without extras are ignored and leave the receiver registered, so it
                // keeps waiting for one that carries the "connected" extra.
                if (intent != null && intent.getExtras() != null) {
                    // The OR makes the shared flag sticky within the process: once any broadcast
                    // reports connected, a later disconnected broadcast cannot reset it to false
                    // here.
                    LocationXmlBuilder.usbConnected = LocationXmlBuilder.usbConnected
                            || intent.getExtras().getBoolean("connected");
                    // The receiver removes itself after the first usable broadcast, so it reports
                    // once per registration; unregistering a receiver that is not registered
                    // throws IllegalArgumentException, which the empty catch absorbs.
                    try {
                        context.unregisterReceiver(this);
                    } catch (Exception ex) {}
                }
            }
        };
    }

    /**
     * Linear search over every ErrorCode constant by numeric id; the first match wins, and an
     * unknown code maps to ErrorCode.NONE rather than null, so callers need no null check.
     */
    public static ErrorCode findByCode(int code) {
        for (ErrorCode item : ErrorCode.values()) {
            if (item.getId() == code) {
                return item;
            }
        }

        return ErrorCode.NONE;
    }

    /**
     * Checks if fix list contains locations from mock provider.
     */
    public static boolean hasMockLocation(Map<String, Location> locationMap) {
        // Location.isFromMockProvider exists only from API 18, so older devices always get false;
        // a null map or null entries are skipped, and the scan stops at the first mock location
        // found.
        if (Build.VERSION.SDK_INT >= 18) {
            if (locationMap == null) {
                return false;
            }
            for (Location location : locationMap.values()) {
                if (location != null && location.isFromMockProvider()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns interface info as [0 - VPN state up (1) or down (0)] [1 - active interface names with comma
     * delimiter] [2 - name of the active network's interface]
     */
    public static String[] getInterfaceInfo(Context context) {
        // These defaults are what the caller receives when nothing qualifies or every lookup
        // fails: VPN flag "0", no interface names, no active interface.
        String[] dest = new String[]{"0", "", ""};

        // From Lollipop the interfaces come from ConnectivityManager's networks, so VPN detection
        // can use transport capabilities; older versions fall back to matching interface names
        // against the PPP list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                ConnectivityManager connManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                for (Network network : connManager.getAllNetworks()) {
                    // Each network has its own try, so one network whose link properties or
                    // capabilities are null (a NullPointerException here) is logged and skipped
                    // without losing the rest.
                    try {
                        LinkProperties linkProperties = connManager.getLinkProperties(network);
                        if (linkProperties.getInterfaceName() != null) {
                            NetworkInterface networkInterface = NetworkInterface
                                    .getByName(linkProperties.getInterfaceName());

                            // Only interfaces that are up and carry at least one address are
                            // counted, so a network with a named but down interface contributes
                            // nothing.
                            if (networkInterface != null && networkInterface.isUp()
                                    && !networkInterface.getInterfaceAddresses().isEmpty()) {

                                NetworkCapabilities capabilities = connManager.getNetworkCapabilities(network);
                                // The VPN flag only ever moves from "0" to "1"; any one
                                // VPN-transport network among several is enough to set it.
                                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                        && dest[0].equals("0")) {
                                    dest[0] = "1";
                                }
                                // Every name is prefixed with a comma and the leading one is
                                // removed at the end, e.g. wlan0 then tun0 builds ",wlan0,tun0"
                                // and returns "wlan0,tun0"; two networks sharing an interface give
                                // a repeated name.
                                dest[1] += "," + linkProperties.getInterfaceName();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Interfaces that are up and have at least one address; PPP names count as VPN
            try {
                // Names here are compared exactly and case-sensitively, unlike
                // getActiveInterfaces, which lowercases the interface name before the lookup.
                ArrayList<String> pppInterfaces = getPppInterfaceNames();

                // NetworkInterface.getNetworkInterfaces throws SocketException, caught below; it
                // leaves dest[1] empty and dest[0] as "0" or whatever the loop had already set.
                for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (networkInterface == null) {
                        continue;
                    }
                    try {
                        if (networkInterface.isUp() && !networkInterface.getInterfaceAddresses().isEmpty()) {
                            if (pppInterfaces.contains(networkInterface.getName()) && dest[0].equals("0")) {
                                dest[0] = "1";
                            }

                            dest[1] += "," + networkInterface.getName();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (SocketException ex) {
                ex.printStackTrace();
            }
        }

        // Removes only the one leading comma added by the first append; replaceFirst takes a
        // regex, but a lone comma matches itself literally.
        if (dest[1].startsWith(",")) {
            dest[1] = dest[1].replaceFirst(",", "");
        }

        // The third field comes from getActiveInterfaceName, so it is empty below API 23 and can
        // be null when the active network's link properties have no interface name.
        dest[2] = DeviceInfo.getActiveInterfaceName(context);

        return dest;
    }

    public static String[] splitTrimmed(String data, String divider) {
        // The divider is a regular expression, as String.split treats it, and only the outer
        // whitespace is trimmed: " a, b " with "," gives ["a", " b"]; null input gives an empty
        // array.
        return data != null ? data.trim().split(divider) : new String[]{};
    }

    /**
     * Converts int to an IP string.
     */
    public static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    @SuppressLint("ObsoleteSdkInt")
    public static String[] getProxyInfo(Context context) {
        // 0 - status (1 - on, 0 - off)
        // 1 - host
        // 2 - port
        String[] dest = new String[]{"0", "", ""};

        // Below Ice Cream Sandwich the deprecated android.net.Proxy getters are read, where a port
        // of -1 means no port and becomes an empty string; later versions read the JVM's
        // http.proxyHost and http.proxyPort properties.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            String host = Proxy.getHost(context);
            int port = Proxy.getPort(context);
            if (host == null) {
                host = "";
            }
            if (port == -1) {
                dest[1] = host;
                dest[2] = "";
            } else {
                dest[1] = host;
                dest[2] = String.valueOf(port);
            }
        } else {
            String host = System.getProperty("http.proxyHost");
            String port = System.getProperty("http.proxyPort");
            if (host == null) {
                host = "";
            }
            if (port == null) {
                port = "";
            }
            dest[1] = host;
            dest[2] = port;
        }
        // Status is derived from the host alone, so a port without a host is discarded: host ""
        // and port "8080" yield {"0", "", ""}.
        dest[0] = TextUtils.isEmpty(dest[1]) ? "0" : "1";
        if (dest[0].equals("0")) {
            dest[1] = "";
            dest[2] = "";
        }
        return dest;
    }

    public static String getNetworkType(Context context) {
        // Only a connected active network of mobile or Wi-Fi type yields "cellular" or "wifi";
        // other types give "", and a missing active network throws a NullPointerException that is
        // caught and also gives "".
        String type = "";
        try {
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo.isConnected()) {
                int networkType = networkInfo.getType();
                switch (networkType) {
                    case ConnectivityManager.TYPE_MOBILE:
                        type = "cellular";
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        type = "wifi";
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return type;
    }

    /**
     * Splits certificate chain file's string to strings corresponding to single
     * certificate.
     */
    public static List<String> splitCertificates(String data) {
        List<String> certificates = new ArrayList<String>();
        String delimiterStart = "";
        String delimiterEnd = "-----END CERTIFICATE-----";
        boolean search = true;
        int start = 0;
        int end = 0;
        while (search) {
            start = data.indexOf(delimiterStart);// get first index
            if (start == -1) {
                return certificates;
            }
            // The loop ends only when no end marker is left in the remaining text, which makes the
            // return after the loop unreachable in practice.
            end = data.indexOf(delimiterEnd);// get first index

            if (end == -1) {
                return certificates;
            }

            // Adding the marker's length makes the extracted substring include the end marker
            // itself.
            end += delimiterEnd.length();

            String certificate = data.substring(start, end);
            // String.replace removes every copy of the extracted text, so identical certificates
            // repeated in the input come out only once.
            data = data.replace(certificate, "");
            certificates.add(certificate);
        }
        return certificates;
    }

    /**
     * Returns active network interface name.
     */
    public static String getActiveInterfaceName(Context context) {
        String interfaceName = "";

        try {
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // getActiveNetwork needs API 23; with no active network the link properties lookup
                // fails with a NullPointerException, which the empty catch turns into the default
                // "".
                interfaceName = connManager.getLinkProperties(connManager.getActiveNetwork()).getInterfaceName();
            } else {
                Logger.warning("Not support getting active network with Android below 23");
            }
        } catch (Exception e) {

        }

        return interfaceName;
    }

    /**
     * Returns all application package names as a string (with selected delimiter)
     */
    public static String listPackageNames(String delimiter) {
        // Reads from AppContext's context rather than a parameter, so AppContext must already hold
        // a context when this runs.
        List<ApplicationInfo> packages = AppContext.getContext().getPackageManager()
                .getInstalledApplications(PackageManager.GET_META_DATA);
        StringBuilder sb = new StringBuilder();

        for (ApplicationInfo packageInfo : packages) {
            sb.append(delimiter).append(packageInfo.packageName);
        }

        // Every name is preceded by the delimiter and substring(1) drops exactly one leading
        // character, which removes the first delimiter only when it is one character long; an
        // empty package list makes substring(1) throw StringIndexOutOfBoundsException.
        return sb.toString().substring(1);
    }

    /**
     * Returns dns servers as a string (comma delimiter) otherwise returns "".
     */
    public static String getDnsServers(Context context) {
        String dnsServers = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);

            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if (dhcpInfo != null) {
                dnsServers = intToIp(dhcpInfo.dns1) + ", " + intToIp(dhcpInfo.dns2);
            }
        } catch (Exception ex) {
        }

        return dnsServers;
    }

    /**
     * Splits version's string to its first three numeric fields - e.g. "4.2" -
     * String[]{"4", "2", "0", ""}. A non-numeric version goes upper-cased into the fourth field.
     */
    private String[] parseVersion(String rawBuild) {
        String[] separatedBuild = new String[]{"", "", "", ""};
        String[] split = rawBuild.split("\\.");

        try {
            // Only the first field is tested as an integer; later fields are copied as they are,
            // so "7.x" yields {"7", "x", "0", ""}.
            Integer.parseInt(split[0]);
            for (int i = 0; i < 3; i++) {
                if (i < split.length) {
                    separatedBuild[i] = split[i];
                } else {
                    separatedBuild[i] = "0";
                }
            }
        } catch (NumberFormatException ex) {
            // A non-numeric first field leaves the first three slots empty: "Q" yields {"", "",
            // "", "Q"}.
            separatedBuild[3] = split[0].toUpperCase();
        }
        return separatedBuild;
    }

    public static Point getScreenSize() {
        WindowManager wm = (WindowManager) AppContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // DisplayMetrics can leave out areas such as system decoration bars, so the raw sizes
        // below replace these values where they can be read.
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // On API 14 to 16 the hidden getRawWidth and getRawHeight are called by reflection; if
        // either fails, the metrics values stay, or the width alone changes when only the height
        // call fails.
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
            try {
                width = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                height = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception ex) {
                Logger.exceptionArgs(
                        "An exception occured while getting a screen resolution (API >= 14, SDK_INT < 17). Details: {0}",
                        ex.getMessage());
            }
        }

        // From API 17 getRealSize gives the full physical size; a reflection failure keeps
        // whatever the earlier steps produced.
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                width = realSize.x;
                height = realSize.y;
            } catch (Exception ex) {
                Logger.exceptionArgs("An exception occured while getting a screen resolution (API >= 17). Details: {0}",
                        ex.getMessage());
            }
        }
        return new Point(width, height);
    }

    /**
     * Checks if the app declares the PACKAGE_USAGE_STATS permission.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        boolean hasPermission = false;
        // Only the manifest declaration is checked, not whether the user granted usage access;
        // hasUsageStatsAccess queries the app op for that.
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getApplicationContext().getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (String p : packageInfo.requestedPermissions) {
                    if (android.Manifest.permission.PACKAGE_USAGE_STATS.equalsIgnoreCase(p)) {
                        hasPermission = true;
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException for the app's own package name reports false and logs the
            // error.
            hasPermission = false;
            Logger.error("Can not check AppUsages permission added. Details: " + e.getMessage());
        }
        return hasPermission;
    }

    public static List<String> getRunningProcesses() {
        List<String> processes;

        // From Nougat on, the processes of running services are listed
        if (DeviceChecks.isNougatOrLater()) {
            processes = new ArrayList<>();
            ActivityManager manager = (ActivityManager) AppContext.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningServiceInfo> listServiceInfo = null;
            try {
                listServiceInfo = manager.getRunningServices(Integer.MAX_VALUE);
            } catch (SecurityException securityException) {
                securityException.printStackTrace();
            }

            if (listServiceInfo != null) {
                for (ActivityManager.RunningServiceInfo serviceInfo : listServiceInfo) {
                    processes.add(serviceInfo.process);
                }
            }
        } else {
            processes = null;

            // Before Marshmallow the running app processes are used when more than one is listed
            if (!DeviceChecks.isMarshmallowOrLater()) {
                ActivityManager activityManager = (ActivityManager) AppContext
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();

                if (appProcessInfos != null && appProcessInfos.size() > 1) {
                    processes = new ArrayList<>();
                    for (ActivityManager.RunningAppProcessInfo info : appProcessInfos) {
                        processes.add(info.processName);
                    }
                }
            }

            if (processes == null) {
                processes = ProcessListFallback.getNames();
            }
        }
        return processes;
    }

    public static WifiInfo getWifiInfo() {
        try {
            // A null WifiManager makes the call throw, which is caught, logged, and returned as
            // null, so callers must handle null.
            return ((WifiManager) AppContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        } catch (Exception ex) {
            Logger.exceptionArgs("Coudln't get Wifi conection information {0}", ex.getMessage());
            ex.printStackTrace();
            return null;
        }
    }

    public static boolean hasUsageStatsAccess(Context context) {
        // The API check short-circuits before AppOpsManager is touched on API 21 and lower; 0 is
        // AppOpsManager.MODE_ALLOWED, so a default or denied mode counts as no access.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && ((AppOpsManager) context.getSystemService(
                Context.APP_OPS_SERVICE)).checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(),
                context.getPackageName()) == 0;
    }

    public static List<WifiRecord> getWifiScanResults() {
        WifiManager wifiManager = (WifiManager) AppContext.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = wifiManager.getScanResults();
        // An empty scan returns null rather than an empty list, so callers have to test for null.
        if (results == null || results.size() == 0) {
            return null;
        }

        List<WifiRecord> list = new ArrayList<>();
        for (ScanResult r : results) {
            // Integer.MAX_VALUE stays as the age below API 17, where ScanResult.timestamp is not
            // available.
            long fixAge = Integer.MAX_VALUE;

            if (Build.VERSION.SDK_INT >= 17) {
                // timestamp counts microseconds since boot, so dividing by 1000 gives
                // milliseconds: elapsedRealtime 500000 with timestamp 495000000 gives an age of
                // 5000 ms.
                fixAge = SystemClock.elapsedRealtime() - r.timestamp / 1000;
            }

            // The BSSID is upper-cased with Locale.ENGLISH so the result does not depend on the
            // device's language; a result with a null BSSID throws a NullPointerException that is
            // not caught here.
            list.add(new WifiRecord(r.BSSID.toUpperCase(Locale.ENGLISH), r.level, fixAge, Integer.MAX_VALUE,
                    Integer.MAX_VALUE, r.frequency, r.SSID));
        }

        return list;
    }

    public String getAndroidVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String[] getDefaultIds() {
        // Each call builds a new two-element array: [0] from getPrimaryId, [1] from
        // getSecondaryId.
        return new String[] { getPrimaryId(), getSecondaryId() };
    }

    /**
     * An empty hook that setParams calls with the "client_id" value; a subclass can override it to
     * keep the value.
     */
    public void setClientId(String clientId) {
        // No-op by default
    }

    public String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive: MANUFACTURER "HTC" with MODEL "HTC One" gives "HTC
        // One", but "htc" with "HTC One" gives "Htc HTC One".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    protected String capitalize(String s) {
        // Only the first character changes, so "samsung" becomes "Samsung" and "lGE" becomes
        // "LGE"; null or empty gives "".
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public String getSdkVersion() {
        return "" + Build.VERSION.SDK_INT;
    }

    public String[] getVersionParts() {
        // Build.VERSION.RELEASE goes through parseVersion, so a release such as "4.4.2" gives
        // {"4", "4", "2", ""}.
        return parseVersion(Build.VERSION.RELEASE);
    }

    public boolean isNetworkAvailable() {
        // Any active NetworkInfo counts, even one that is still connecting; isNetworkConnected
        // also requires isConnected.
        return ((ConnectivityManager) AppContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo() != null;
    }

    /**
     * Checks if Google Play Services are available.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        // Only ConnectionResult.SUCCESS counts, so a device whose Play Services need an update or
        // are disabled reports false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Returns ADB TCP port if can fetch.
     */
    public static String getAdbTcpPort() {
        String result = "";
        String property = "service.adb.tcp.port";

        // System.getProperty reads JVM properties, not Android system properties; when it yields
        // nothing, getprop is run in a shell and the first line of its output is used.
        String port = System.getProperty(property, "");
        if (TextUtils.isEmpty(port)) {
            try {
                Process process = Runtime.getRuntime().exec("getprop " + property);
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = reader.readLine();

                try {
                    reader.close();
                } catch (Exception ex) {
                }
                // Blank getprop output gives "", and an exception from exec or readLine leaves
                // port empty as well.
                port = !TextUtils.isEmpty(line) ? line.trim() : result;
            } catch (Exception ex) {
            }
        }

        return port;
    }

    /**
     * Checks if bluetooth feature is supported and enabled.
     */
    public static boolean isBluetoothEnabled(Context context) {
        boolean result = false;
        // BluetoothManager exists from API 18, so older devices always report false, as do devices
        // without a Bluetooth service or adapter.
        if (DeviceChecks.isJellyBeanMr2OrLater()) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                BluetoothAdapter adapter = bluetoothManager.getAdapter();
                if (adapter != null) {
                    result = adapter.isEnabled();
                }
            }
        }
        return result;
    }

    /**
     * Checks if SELinux is enabled.
     */
    public static boolean isSelinuxEnabled() {
        // Get property from system or via shell if cannot from system, then via reflection
        String name = "ro.build.selinux";
        // The value is looked up in three steps, each used only if the previous one came back
        // empty: the JVM property, then getprop in a shell, then the hidden
        // android.os.SystemProperties.get through reflection.
        String property = System.getProperty(name);
        if (TextUtils.isEmpty(property)) {
            try {
                Process process = Runtime.getRuntime().exec("getprop " + name);
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = reader.readLine();

                try {
                    reader.close();
                } catch (Exception ex) {
                }
                property = TextUtils.isEmpty(line) ? "" : line.trim();
            } catch (Exception ex) {
            }
        }

        if (TextUtils.isEmpty(property)) {
            try {
                Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                Method getMethod = systemProperties.getMethod("get", new Class[] {String.class});
                // get is static, so the Class object passed as receiver is ignored by invoke; any
                // reflection failure leaves the property empty.
                property = (String) getMethod.invoke(systemProperties, name);
            } catch (Exception ex) {
            }
        }

        // Only the exact value "1", after trimming, counts as enabled; a missing, blank or other
        // value gives false.
        return property != null && property.trim().equals("1");
    }

    /**
     * Get APK signature information. Return [0] = Signature algorithm name (e.g SHA384, SHA256, ...), and [1] =
     * Signature digest as hex.
     */
    public static String[] getSignatureInfo() {

        String[] info = new String[] {"", ""};
        try {
            Context context = AppContext.getContext();

            // Only the first signing certificate of this app is examined; a package with several
            // signers is judged by signatures[0].
            byte[] certificateBytes = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0]
                            .toByteArray();
            ByteArrayInputStream stream = new ByteArrayInputStream(certificateBytes);

            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("")
                    .generateCertificate(stream);

            // The digest algorithm is taken from the certificate's signature algorithm name:
            // "SHA256withRSA" becomes "sha256withrsa", splits to "sha256", and is used as
            // "SHA256".
            String algorithm = certificate.getSigAlgName().toLowerCase().split("with")[0].toUpperCase();
            byte[] digest = MessageDigest.getInstance(algorithm).digest(certificate.getEncoded());

            // Both fields are written only after the digest succeeds, so on any failure the result
            // stays {"", ""} rather than half filled.
            info[0] = algorithm;
            info[1] = HexUtils.toColonHex(digest, false);

        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.exceptionArgs("Couldn't get APK signature. Details: {0}", ex.getMessage());
        }

        return info;
    }

    /**
     * Returns Google Play Services version.
     */
    public static String getPlayServicesVersion() {
        Context context = AppContext.getContext();
        // This default is returned when the com.google.android.gms package is not installed or
        // cannot be read.
        String version = "Unknow";

        try {
            version = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.exception("Coudln't get Google Play Services verison");
        }

        return version;
    }

    private String getTimeZoneOffset() {
        // The offset for the current instant is used, so daylight saving time is included;
        // milliseconds are divided by 3600000 to give fractional hours, e.g. +5:30 gives 5.5.
        float hourDiff = TimeZone.getDefault().getOffset(new Date().getTime()) / 3600000F;
        // The cast truncates toward zero, so -3.5 gives -3 hours, and the fraction 0.5 times 60
        // gives 30 minutes.
        int hourPart = (int) hourDiff;
        float minutePart = Math.abs(hourDiff) - Math.abs(hourPart);

        int minutes = (int) (minutePart * 60.0F);
        // For negative offsets %03d prints the sign inside three characters, so -3 prints "-03"
        // and the result is "UTC-03:30"; positive offsets print like "UTC+05:30".
        return hourDiff < 0
                ? String.format(Locale.US, "UTC%03d:%02d", Integer.valueOf(hourPart), Integer.valueOf(minutes))
                : String.format(Locale.US, "UTC+%02d:%02d", Integer.valueOf(hourPart), Integer.valueOf(minutes));
    }

    /**
     * Returns [0] = signed with a debug certificate, [1] = debuggable flag, [2] = debugger connected, each "1" or "0".
     */
    public static String[] getDebugInfo(Context context) {
        String issuer = "CN=Android Debug";

        final String[] certInfo = {"", "", ""};

        // The issuer DN of each signing certificate is compared case-insensitively against every
        // part of this array; all of them must appear for the certificate to count as
        // debug-signed.
        final String[] debugSignature = new String[] {issuer, "O=Android", ""};

        boolean debugSigned = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;

            CertificateFactory certFactory = CertificateFactory.getInstance("");

            // The loop stops at the first debug-signed certificate; otherwise certInfo[0] holds
            // the verdict for the last certificate, and it stays "" if the signatures cannot be
            // read.
            for (Signature signature : signatures) {
                InputStream stream = new ByteArrayInputStream(signature.toByteArray());

                X509Certificate x509Certificate = (X509Certificate) certFactory.generateCertificate(stream);

                String dn = x509Certificate.getIssuerDN().getName();

                if (dn != null) {
                    dn = dn.toLowerCase();
                    String commonName = issuer.toLowerCase();
                    String organization = debugSignature[1].toLowerCase();
                    String lastPart = debugSignature[2].toLowerCase();
                    debugSigned = dn.contains(commonName) && dn.contains(organization) && dn.contains(lastPart);
                }

                certInfo[0] = debugSigned ? "1" : "0";
                if (debugSigned)
                    break;
            }

        } catch (Exception ex) {
            Logger.warning("Can not get debug signature. Details: " + ex.getMessage());
        }

        // Application Tag
        boolean isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        certInfo[1] = isDebug ? "1" : "0";

        // Debug Connected
        boolean connectedDebugger = Debug.isDebuggerConnected();
        certInfo[2] = !connectedDebugger ? "0" : "1";

        return certInfo;
    }

    /**
     * Returns Android unique ID.
     */
    public static String getAndroidId() {
        Context context = AppContext.getContext();

        if (context != null) {
            // Returns null when AppContext holds no context; otherwise the value comes straight
            // from Settings.Secure.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return null;
    }

    /**
     * Returns app list recently run in past.
     * 
     * @param filterTime in seconds
     */
    public static String getRecentApps(Context context, int filterTime) {
        String result = "";
        // Usage stats exist from API 22 here, so older devices get "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            Calendar endCalendar = Calendar.getInstance();
            long end = endCalendar.getTimeInMillis();
            endCalendar.add(Calendar.SECOND, -filterTime);
            // The window is computed in long arithmetic, so large values such as 3000000 seconds
            // do not overflow int when multiplied by 1000.
            long filterTimeMs = filterTime * 1000L;
            if (filterTimeMs >= Long.MAX_VALUE) {
                filterTimeMs = Long.MAX_VALUE;
            }

            long start = endCalendar.getTimeInMillis();
            // Stats are aggregated per package over the window from now minus filterTime seconds
            // up to now.
            Map<String, UsageStats> map = usageStatsManager.queryAndAggregateUsageStats(start, end);
            if (map != null) {
                Set<Map.Entry<String, UsageStats>> set = map.entrySet();
                if (set != null) {
                    String apps = "";
                    for (Map.Entry<String, UsageStats> entry : set) {
                        // A package is kept only when its last use falls inside the window: with
                        // filterTime 60, a package last used 10 seconds ago passes and one last
                        // used 2 minutes ago does not.
                        long recentTime = end - entry.getValue().getLastTimeUsed();
                        if (recentTime < filterTimeMs) {
                            apps += "," + entry.getKey();
                        }
                    }

                    // The order of the comma-joined names follows the map's iteration order, which
                    // this code does not sort.
                    if (apps.startsWith(",")) {
                        apps = apps.replaceFirst(",", "");
                    }

                    result = apps;
                }
            }
        }
        return result;
    }

    /**
     * Return app version details [0] = package, [1] = version code, [2] = version name
     */
    public static String[] getAppVersion(Context context) {
        // [0] = package, [1] = version code, [2] = version name
        String[] versionInfo = new String[] {"", "", ""};
        Context applicationContext = context.getApplicationContext();
        // The package name is the first field even when the package lookup below fails, in which
        // case the version fields stay "".
        versionInfo[0] = applicationContext.getPackageName() + "";
        PackageInfo packageInfo = null;

        try {
            packageInfo = applicationContext.getPackageManager().getPackageInfo(versionInfo[0], PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warning("Can not get application info. Details: " + e.getMessage());
        }

        if (packageInfo != null) {
            versionInfo[1] = packageInfo.versionCode + "";
            // The string concatenation turns a null versionName into the text "null".
            versionInfo[2] = packageInfo.versionName + "";
        }
        return versionInfo;
    }

    /**
     * Read stream and convert it to string.
     */
    public static String readStream(InputStream stream) {
        String result = null;
        if (stream != null) {
            String newLine = "\n";

            // The stream is decoded with the platform default charset, and every line, including
            // the last, ends with "\n": "a\r\nb" becomes "a\nb\n".
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder builder = new StringBuilder();
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                    builder.append(newLine);
                }
            } catch (IOException ex) {
                Logger.exceptionArgs("An exception occured while converting a stream to string. Details: {0}",
                        ex.getMessage());
            } finally {
                try {
                    stream.close();
                } catch (IOException ex) {
                    Logger.exceptionArgs("An exception occured while converting a stream to string. Details: {0}",
                            ex.getMessage());
                }
            }

            result = builder.toString();
        }
        return result;
    }

    /**
     * Start wifi scan if the CHANGE_WIFI_STATE permission is granted.
     *
     * @return true if scan successful, otherwise false.
     */
    public static boolean startWifiScan() {
        boolean scanResult = false;
        try {
            Context context = AppContext.getContext().getApplicationContext();
            String message;
            if (context != null) {
                // The permission is checked for this process's own pid and uid; a null context
                // from AppContext throws before this point and is logged as a scan error.
                if (context.checkPermission("android.permission.CHANGE_WIFI_STATE", android.os.Process.myPid(),
                        android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    scanResult = wifiManager.startScan();
                    // The result is whatever WifiManager.startScan reports; the scan results
                    // arrive later and can be read with getWifiScanResults.
                    return scanResult;
                } else {
                    message = "Scan wifi error. Details: android.permission.CHANGE_WIFI_STATE was not granted.";
                }
            } else {
                message = "Can not scan wifi. Details: null Context";
            }
            Logger.error(message);
        } catch (Exception ex) {
            Logger.error("Scan wifi error. Details: " + ex.getMessage());
        }
        return scanResult;
    }

    /**
     * Get environment if available. Empty environment on exception.
     */
    public static String getEnvironment(Object object) {
        String result = "";
        try {
            Class<?> cls = Class.forName(object.getClass().getName());
            // getDeclaredMethod searches only the runtime class itself, not its superclasses, and
            // setAccessible lets a private method be called; a missing method or failed call is
            // logged and gives "".
            Method method = cls.getDeclaredMethod("getEnvironmentPrivate");
            method.setAccessible(true);
            String environment = (String) method.invoke(object);
            if (environment != null && environment.equals("")) {
                result = environment;
            }
        } catch (Exception e) {
            Logger.exceptionArgs("An exception occured while extracting environmet. Details: {0}", e.getMessage());
        }
        return result;
    }

    public static boolean isWifiEnabled() {
        boolean result = false;

        WifiManager wifiManager = (WifiManager) AppContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // A missing WifiManager service reports false instead of throwing.
            result = wifiManager.isWifiEnabled();
        }

        return result;
    }

    public static String hmacSha256(final String key, final String message) {
        String token = "";

        try {
            Mac sha256 = Mac.getInstance("HmacSHA256");
            // The key is encoded with the platform default charset while the message uses UTF-8;
            // any failure, such as a null key or message, is logged and gives "".
            sha256.init(new SecretKeySpec(key.getBytes(), "HmacSHA256"));
            // The 32-byte HMAC-SHA256 result becomes a 64-character lower-case hex string.
            token = HexUtils.encodeHexLower(sha256.doFinal(message.getBytes("UTF-8")));
        } catch (Exception e) {
            Logger.error("Can not generate hmac. Details: " + e.getMessage());
        }

        return token;
    }

    public static boolean isNetworkConnected() {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) AppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            // A missing active network makes getActiveNetworkInfo return null, and the
            // NullPointerException is caught and reported as false.
            connected = nInfo.isConnected();
        } catch (Exception e) {
            connected = false;
        }
        return connected;
    }

    public static String bytesToString(byte[] bytes) {
        // Decodes with the platform default charset.
        return new String(bytes);
    }

    /**
     * Returns interface names using PPP.
     */
    public static ArrayList<String> getPppInterfaceNames() {
        // A new list is built on every call, so callers may change the list they receive without
        // affecting later calls.
        ArrayList<String> pppInterfaces = new ArrayList<String>();

        pppInterfaces.add("pppoe-dsl");
        pppInterfaces.add("pppoa-dsl");

        pppInterfaces.add("");
        pppInterfaces.add("");
        pppInterfaces.add("");

        return pppInterfaces;
    }

    @SuppressLint("NewApi")
    public static String encodeBase64(byte[] data, int flag) {
        String encoded = "";

        try {
            // The flag takes android.util.Base64 options such as NO_WRAP; any exception during
            // encoding leaves "".
            byte[] bytes = Base64.encode(data, flag);
            encoded = new String(bytes);
        } catch (Exception ex) {
        }

        return encoded;
    }

    public static long getElapsedMillis() {
        long elapsedMillis;

        // elapsedRealtimeNanos needs API 17; both clocks count from boot including deep sleep, and
        // converting nanoseconds truncates to whole milliseconds.
        if (DeviceChecks.isJellyBeanMr1OrLater()) {
            elapsedMillis = TimeUnit.NANOSECONDS.toMillis(SystemClock.elapsedRealtimeNanos());
        } else {
            elapsedMillis = SystemClock.elapsedRealtime();
        }

        return elapsedMillis;
    }

    public static ArrayList<String> getActiveInterfaces(Context context) {
        ArrayList<String> activeInterfaceNames = new ArrayList<>();

        // Unlike getInterfaceInfo, only VPN-like interfaces are collected, as trimmed lower-case
        // names; the list can hold duplicates and is empty when none qualify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                ConnectivityManager connManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                for (Network network : connManager.getAllNetworks()) {
                    try {
                        LinkProperties linkProperties = connManager.getLinkProperties(network);
                        if (linkProperties.getInterfaceName() != null) {
                            NetworkInterface networkInterface = NetworkInterface
                                    .getByName(linkProperties.getInterfaceName());

                            if (networkInterface != null && networkInterface.isUp()
                                    && !networkInterface.getInterfaceAddresses().isEmpty()) {

                                NetworkCapabilities capabilities = connManager.getNetworkCapabilities(network);
                                // From Lollipop, membership depends only on the network's VPN
                                // transport capability, not on the interface name.
                                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                                    String interfaceName = linkProperties.getInterfaceName().trim().toLowerCase();
                                    activeInterfaceNames.add(interfaceName);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Ignored
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Interfaces that are up and have at least one address
            try {
                ArrayList<String> pppInterfaces = getPppInterfaceNames();

                for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (networkInterface == null) {
                        continue;
                    }
                    try {
                        if (networkInterface.isUp() && !networkInterface.getInterfaceAddresses().isEmpty()) {
                            String interfaceName = networkInterface.getName().trim().toLowerCase();

                            // PPP is vpn, present by name
                            if (pppInterfaces.contains(interfaceName)) {
                                activeInterfaceNames.add(interfaceName);
                            }
                        }
                    } catch (Exception ex) {
                        // Ignored
                    }
                }
            } catch (SocketException ex) {
                ex.printStackTrace();
            }
        }

        return activeInterfaceNames;
    }

    /**
     * Checks Wifi connection.
     */
    public static boolean isWifiConnected() {
        boolean result = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) AppContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            // Both the type and the connected state are checked, so a Wi-Fi network that is still
            // connecting reports false.
            if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                result = activeNetwork.isConnected();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Returns a list of installed application details.
     *
     * @param applicationFilter ALL or SYSTEM, packages of given type only.
     * @param signIntoOperatorId true if PackageManager.getInstallerPackageName should be stored as Operator Id,
     * otherwise false.
     * @param permissionFilter unique permissions splitted by <code>,</code>
     * @param permissionTagOnly true skips packages requesting none of the filtered permissions
     * @param signToToken true for fetching package signatures, otherwise false
     */
    public static List<RequestFields> getInstalledApps(String applicationFilter, boolean signIntoOperatorId,
            String permissionFilter, boolean permissionTagOnly, boolean signToToken) {

        List<RequestFields> list = new ArrayList<>();

        // An application filter other than ALL or SYSTEM (case-insensitive), or permissionTagOnly
        // without a permission filter, returns an empty list before any package is read.
        if (!("ALL".equalsIgnoreCase(applicationFilter) || "SYSTEM".equalsIgnoreCase(applicationFilter))
                || (permissionTagOnly && TextUtils.isEmpty(permissionFilter))) {
            return list;
        }

        boolean systemOnly = "SYSTEM".equalsIgnoreCase(applicationFilter);
        PackageManager packageManager = AppContext.getContext().getPackageManager();
        // Flag 0 loads no extras, so permissions and signatures are fetched per package below with
        // their own lookups.
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);

        for (PackageInfo packageInfo : packages) {
            ApplicationInfo app = packageInfo.applicationInfo;
            // A package counts as system when the FLAG_SYSTEM bit is set in its application flags.
            boolean isSystem = (app.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
            if (!systemOnly || isSystem) {
                RequestFields requestFields = new RequestFields();
                if (!TextUtils.isEmpty(permissionFilter)) {
                    StringBuilder permissionTag = new StringBuilder();
                    // The set is rebuilt for every package; duplicate filter entries collapse, and
                    // entries are not trimmed, so "A, B" looks for " B" with its leading space.
                    Collection<String> permissions = new HashSet<>();
                    Collections.addAll(permissions, permissionFilter.split(","));
                    int size = 0;

                    try {
                        PackageInfo pInfo = packageManager.getPackageInfo(app.packageName,
                                PackageManager.GET_PERMISSIONS);
                        String[] packagePermissions = pInfo.requestedPermissions;
                        if (packagePermissions != null) {
                            // Matches are listed in the package's own request order and the scan
                            // stops once every filter entry has been found: filter "A,B" and
                            // requests B, C, A give "B,A".
                            for (String permission : packagePermissions) {
                                if (permissions.contains(permission)) {
                                    if (size > 0) {
                                        permissionTag.append(",");
                                    }

                                    permissionTag.append(permission);

                                    size++;
                                    if (size == permissions.size()) {
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // With permissionTagOnly, packages requesting none of the filtered permissions
                    // are left out of the list.
                    if (permissionTagOnly && size == 0)
                        continue;

                    // The matched permissions are stored in the device id field; without a
                    // permission filter that field is never set.
                    requestFields.setDeviceId(permissionTag.toString());
                }

                // The package name goes into the license key field and "system" or "user" into the
                // request id field.
                requestFields.setLicenseKey(app.packageName);
                requestFields.setRequestId(isSystem ? "system" : "user");

                if (signIntoOperatorId) {
                    // The installer name is null for packages the system cannot attribute to an
                    // installer, and then the operator id stays unset.
                    String operatorId = packageManager.getInstallerPackageName(app.packageName);
                    if (operatorId != null) {
                        requestFields.setOperatorId(operatorId);
                    }
                }

                if (signToToken) {
                    InputStream inputStream = null;
                    try {
                        byte[] rawCert = packageManager
                                .getPackageInfo(app.packageName, PackageManager.GET_SIGNATURES)
                                .signatures[0].toByteArray();
                        inputStream = new ByteArrayInputStream(rawCert);

                        CertificateFactory certFactory = CertificateFactory.getInstance("");
                        X509Certificate x509Certificate = (X509Certificate) certFactory
                                .generateCertificate(inputStream);

                        // The algorithm is derived as in getSignatureInfo, from the first signer's
                        // signature algorithm name: "SHA256withRSA" becomes "SHA256".
                        String algorithm = x509Certificate.getSigAlgName().toLowerCase().split("with")[0].toUpperCase();

                        byte[] digested = MessageDigest.getInstance(algorithm).digest(x509Certificate.getEncoded());
                        String signature = HexUtils.toColonHex(digested, false);
                        requestFields.setSessionId(algorithm);
                        requestFields.setToken(signature);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                list.add(requestFields);
            }
        }

        return list;
    }

    public static boolean isAdbEnabled() {
        boolean adbEnabled;
        if (DeviceChecks.isJellyBeanMr1OrLater()) {
            // From API 17 the setting is looked up by the Settings.Global key name; a missing
            // setting reads as 0, so only a stored value of 1 counts as enabled.
            adbEnabled = (Settings.Secure.getInt(AppContext.getContext().getContentResolver(),
                    Settings.Global.ADB_ENABLED, 0) == 1) ? true : false;
        } else {
            adbEnabled = (Settings.Secure.getInt(AppContext.getContext().getContentResolver(),
                    Settings.Secure.ADB_ENABLED, 0) == 1) ? true : false;
        }

        return adbEnabled;
    }

    /**
     * Generate certificate chain from given string[].
     *
     * @param rawCerts string raw bytes.
     * @return actual Certificate chain.
     */
    public static List<X509Certificate> parseCertificates(List<String> rawCerts) {
        List<X509Certificate> x509Certificates = new ArrayList<>();

        // Null or empty input returns an empty list rather than null.
        if (rawCerts == null || rawCerts.size() <= 0) {
            return x509Certificates;
        }

        for (String rawCertificate : rawCerts) {
            // Each string is turned into bytes with the platform default charset; an entry that
            // fails to parse is logged and skipped, so the result keeps input order but can be
            // shorter than the input.
            try {
                x509Certificates.add((X509Certificate) CertificateFactory.getInstance("")
                        .generateCertificate(new ByteArrayInputStream(rawCertificate.getBytes())));
            } catch (CertificateException ex) {
                Logger.exceptionArgs("Couldn't generate certificate from a stream. Details: {0}.", ex.getMessage());
            }
        }

        return x509Certificates;
    }

    public static String getBuildInfoJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // With org.json on Android, putting a null value removes the key, so a null Build
            // field is simply left out of the JSON.
            jsonObject.put("board", Build.BOARD);
            jsonObject.put("bootloader", Build.BOOTLOADER);
            jsonObject.put("brand", Build.BRAND);
            jsonObject.put("device", Build.DEVICE);
            jsonObject.put("fingerprint", Build.FINGERPRINT);
            jsonObject.put("hardware", Build.HARDWARE);
            jsonObject.put("manufacturer", Build.MANUFACTURER);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("product", Build.PRODUCT);
            jsonObject.put("tags", Build.TAGS);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Returns the trimmed paths that exist under external storage.
     *
     * @param filePaths string array of path to file in external storage.
     * @return List<String>.
     */
    public static List<String> filterExistingFiles(String[] filePaths) {
        List<String> filteredFilePaths = new LinkedList<>();
        if (filePaths != null && filePaths.length > 0) {
            for (String filePath : filePaths) {
                // Each path is trimmed and resolved against the external storage root; the trimmed
                // form is what gets returned, in input order.
                filePath = filePath.trim();
                File file = new File(Environment.getExternalStorageDirectory(), filePath);

                if (file.exists()) {
                    filteredFilePaths.add(filePath);
                }
            }
        }
        return filteredFilePaths;

    }

    public static String getBuildFingerprint() {
        String format = "";
        
        String fingerprint = String.format(format, Build.FINGERPRINT, Build.BOARD, Build.BOOTLOADER, Build.BRAND,
                Build.DEVICE,
                Build.HARDWARE, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.TAGS);

        return fingerprint;
    }

    public static Map<String, String> getSystemFeatures(Context context, String[] systemFeatures) {
        Map<String, String> features = new HashMap<>();

        // Each name is trimmed before the PackageManager lookup, so names that differ only by
        // surrounding spaces collapse into one key; a null array throws.
        for (String feature : systemFeatures) {
            feature = feature.trim();
            boolean withGPS = context.getPackageManager().hasSystemFeature(feature);
            features.put(feature, withGPS ? "1" : "0");
        }

        return features;
    }

    public static boolean isUsbConnected(BroadcastReceiver receiver) {
        // registerReceiver returns the last sticky broadcast for this action, if any, so the
        // current state can be read right away; the receiver, if not null, also receives that
        // broadcast and, when built by connectionReceiver, unregisters itself.
        final Intent intent = AppContext.getContext().registerReceiver(receiver, new IntentFilter("android.hardware.usb.action.USB_STATE"));

        // With no sticky broadcast or no extras the result is false.
        if (intent != null && intent.getExtras() != null) {
            return intent.getExtras().getBoolean("connected");
        }

        return false;
    }

    /**
     * Throws corresponded exception for android permission not granted.
     */
    public static void throwPermissionError() {
        // The method never returns normally; sneakyThrow rethrows the EngineException without a
        // throws clause, and the throw in front lets callers use this inside expressions.
        throw sneakyThrow(new EngineException(ErrorCode.PERMISSIONS_NOT_GRANTED,
                ErrorCode.PERMISSIONS_NOT_GRANTED.getDescription()));
    }

    public static boolean isAdbProcessRunning(List<NetConnections.Connection> list, final String adbTcpPort) {
        // Only connections owned by com.android.shell are checked; a null list throws.
        for (NetConnections.Connection connection : list) {
            String process = connection.getProcessName();
            if (process != null) {
                process = process.trim();
                if (process.equalsIgnoreCase("com.android.shell")) {
                    String localAddress = connection.getLocalEndpoint();
                    if (localAddress != null) {
                        String[] items = localAddress.split(":");
                        if (items.length > 1) {
                            String port = items[items.length - 1];
                            if (port.trim().equalsIgnoreCase(adbTcpPort)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Checks if fix list contains locations from mock provider.
     */
    public static boolean hasMockLocationInSets(final Map<String, FixSortedSet> locationMap) {
        // JELLY_BEAN_MR2 is API 18, the same threshold as hasMockLocation, since
        // isFromMockProvider is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (locationMap == null) {
                return false;
            }
            for (FixSortedSet fixSortedSet : locationMap.values()) {
                if ((fixSortedSet != null) && (fixSortedSet.iterator() != null)) {
                    // Sets, fixes and locations that are null are skipped, and the first mock
                    // location found ends the search with true.
                    for (LocationFix locationFix : fixSortedSet) {
                        if (locationFix != null) {
                            final Location location = locationFix.getLocation();
                            if (location != null && location.isFromMockProvider()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public String getSupportedAbis() {
        StringBuilder builder = new StringBuilder();
        // From Lollipop, every supported ABI is joined with commas in the platform's order of
        // preference; earlier versions report CPU_ABI and add CPU_ABI2 only when it is not empty.
        if (DeviceChecks.isLollipopOrLater()) {
            String[] abis = Build.SUPPORTED_ABIS;
            for (int i = 0; i < abis.length; i++) {
                if (i > 0) {
                    builder.append(',');
                }
                builder.append(abis[i]);
            }
        } else {
            builder.append(Build.CPU_ABI);
            if (!TextUtils.isEmpty(Build.CPU_ABI2)) {
                builder.append(',');
                builder.append(Build.CPU_ABI2);
            }
        }
        return builder.toString();
    }

    public String getTimeZone() {
        // Reads the zone offset when called, so a time zone change shows up on the next call.
        return getTimeZoneOffset();
    }

    public void setGcTransaction(String transaction) {
        // No-op by default
    }

    public void setParams(HashMap<String, String> params) {
        // A null or empty map does nothing; a missing key passes null to the matching hook.
        if (params != null && params.size() > 0) {
            this.setClientId(params.get("client_id"));
            this.setGcTransaction(params.get("gc_transaction"));
        }
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getPrimaryId() {
        return ApiCrypter.decryptDefault(new byte[] {});
    }

    public static void recordTimestamp(Map<String, Map<String, Object>> gTimestamps, String eventName) {
        // The stored time is milliseconds since boot from getElapsedMillis, not wall-clock time.
        recordEvent(gTimestamps, eventName, getElapsedMillis());
    }

    public static String getSecondaryId() {
        return ApiCrypter.decryptDefault(new byte[] {});
    }

    public static void recordSequenceEvent(Map<String, Map<String, Object>> map, String name, int seq, long delta) {
        // The key joins name and sequence number, so ("scan", 2) gives "scan@2", and events with
        // the same name but different numbers are kept apart.
        String seqStringId = name + "@" + seq;
        Map<String, Object> event = map.get(seqStringId);

        if (event == null) {
            // An existing event map is reused, so keys set on it earlier survive while name, seq
            // and the delta entry are overwritten; LinkedHashMap keeps insertion order for new
            // maps.
            event = new LinkedHashMap<>();
        }

        event.put("name", seqStringId);
        event.put("seq", seq);
        // Only a positive delta is stored as a number; zero or a negative delta stores a string in
        // its place.
        event.put("", delta > 0 ? delta : "");
        map.put(seqStringId, event);
    }

    public static void recordEvent(Map<String, Map<String, Object>> map, String name, long delta) {
        // The map is keyed by the plain name, so recording the same name twice updates one event
        // instead of adding a second.
        Map<String, Object> event = map.get(name);

        if (event == null) {
            event = new LinkedHashMap<>();
        }

        event.put("name", name);
        event.put("", delta > 0 ? delta : "");
        map.put(name, event);
    }

    /**
     * Checks if the wifi scan results hold at least the given number of records.
     *
     * @param limit Record limit
     * @return true if there are at least limit scan records.
     */
    public static boolean hasEnoughWifiScans(int limit) {
        boolean result = false;
        WifiManager wifiManager = (WifiManager) AppContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            List<ScanResult> scanResults = wifiManager.getScanResults();
            // A limit of zero or below is met by any non-null result list, even an empty one; a
            // null list or a missing WifiManager gives false.
            if (scanResults != null && scanResults.size() >= limit) {
                result = true;
            }
        }
        return result;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic types are erased at run time, so the cast checks nothing and a checked exception
        // leaves the method undeclared; the RuntimeException return type exists only so callers
        // can write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

}
