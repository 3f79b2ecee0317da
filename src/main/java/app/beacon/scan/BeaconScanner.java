/*
 * Turns BLE advertisements into beacons and hands them, grouped, to a weakly held listener.
 * startScanOptions checks the adapter, location permission, location services, Bluetooth state and
 * the UUID filter. It then lets the subclass prepare and start its platform scan through
 * scheduleScan. Each raw result reaches processScanResult: the first parser that accepts it yields
 * a packet, the subclass's createBeacon builds a Beacon (mostly through buildBeacon), and the
 * reading is stored in beaconMap under its key. When scanPeriod ends, or after every result if it
 * is 0, groupBeacons merges the stored readings for the listener.
 */
package app.beacon.scan;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import app.beacon.parse.PacketParser;
import app.beacon.parse.ParsedPacket;
import app.geo.client.ErrorCode;
import app.root.DeviceChecks;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class BeaconScanner {
    public static final String TAG = "b";
    protected Context context;
    /**
     * Packet parsers, tried in list order for each result; the first non-null packet wins. The
     * list is replaced on every start that passes its checks.
     */
    protected List<PacketParser> filters = new CopyOnWriteArrayList<>();
    protected BluetoothAdapter bluetoothAdapter;
    /**
     * Scan length in milliseconds. With 0 no stop timer is posted: the scan runs until stopScan,
     * and the listener is called after every processed result.
     */
    protected int scanPeriod = 0;
    //key为beacon type code与beacon标识的组合，value为扫到有该组合的beacon的集合。
    protected Map<String, Vector<Beacon>> beaconMap = new HashMap<>();
    /**
     * When set, records that no parser recognises are kept as unparsed beacons, keyed by their raw
     * bytes.
     */
    protected boolean reportUnknown = false;
    protected boolean isScanning = false;
    /**
     * Lower-cased id2 values to accept. While this is empty, any id2 passes once the UUID filter
     * has matched.
     */
    protected Set<String> instanceFilter = null;
    /**
     * Lower-cased id1 values to accept. A null or empty filter makes startScanOptions refuse to
     * start, and makes buildBeacon drop every parsed beacon.
     */
    protected Set<String> uuidFilter = null;
    protected boolean backgroundScan = false;
    /**
     * Set by the caller on each start. In background mode, false leaves the platform scan running
     * past the timer.
     */
    protected boolean screenOn = true;
    /**
     * Stops a screen-off background scan from being started again on later periods.
     */
    protected boolean backgroundStarted = false;
    /**
     * Weak, so the scanner does not keep the listener alive. Every use re-reads it and tolerates
     * null.
     */
    protected WeakReference<BeaconScanListener> listenerRef;
    /**
     * Most readings kept per beacon in a period, the newest ones; 0 keeps all.
     */
    protected int beaconWindow = 0;
    /**
     * Bumped per scheduled scan, so an earlier stop timer can tell that it is stale. stopScan
     * leaves it unchanged.
     */
    private int scanGeneration = 0;

    public BeaconScanner(Context context) {
        this.context = context;
        this.uuidFilter = null;
        this.backgroundScan = false;
        this.screenOn = true;
        this.backgroundStarted = false;
        this.instanceFilter = new HashSet<>();
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // If the service or the adapter lookup fails, bluetoothAdapter stays null, and
        // startScanOptions reports UNSUPPORTED_BLUETOOTH.
        try {
            bluetoothAdapter = bluetoothManager.getAdapter();
        } catch (Exception ignored) {
        }
    }

    /**
     * 计划扫描并传递beacons给监听者。
     */
    private void scheduleScan() {
        // Earlier readings are dropped even when a scan is already running. In that case no new
        // timer is posted.
        beaconMap.clear();
        if (!isScanning) {
            this.isScanning = true;
            final int generation = ++scanGeneration;
            // With background mode and the screen off, the platform scan starts once and then
            // keeps running across periods. Otherwise it starts every period.
            if (backgroundScan && !screenOn) {
                if (!backgroundStarted) {
                    startPlatformScan();
                    backgroundStarted = true;
                }
            } else {
                startPlatformScan();
            }
            if (scanPeriod > 0) {
                // new Handler() binds to the calling thread's Looper, so the caller's thread must
                // have one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A later scheduleScan superseded this timer; that scan's own timer
                        // reports.
                        if (generation != scanGeneration) {
                            return;
                        }
                        // In background mode the platform scan is stopped only while the screen is
                        // on. isScanning still clears, so the subclass callbacks ignore further
                        // results until the next start.
                        if (
                                backgroundScan ?
                                        screenOn && bluetoothAdapter.isEnabled() :
                                        bluetoothAdapter.isEnabled()
                        ) {
                            stopPlatformScan();
                        }
                        isScanning = false;
                        if (getListener() != null) {
                            getListener().onBeaconsFound(groupBeacons());
                        }
                    }
                }, scanPeriod);
            }
        }
    }

    protected BeaconScanListener getListener() {
        return listenerRef == null ? null : listenerRef.get();
    }

    /**
     * Subclass hook. packet is null when no parser accepted the record, and returning null
     * discards the reading.
     */
    protected abstract Beacon createBeacon(ParsedPacket packet, int rssi, byte[] bytes);

    /**
     * Dispatches on the type code, with shape checks: iBeacon needs no service UUIDs, Kontakt
     * exactly one, and each Eddystone kind a matching frame type. Null means the reading is
     * discarded.
     */
    protected final Beacon buildBeacon(ParsedPacket packet, byte[] bytes) {
        Beacon beacon = null;
        int type = packet.getTypeCode();
        if (type == BeaconType.ALTBEACON.getTypeCode()) {
            beacon = createAltBeacon(packet, bytes);
        } else if (type == BeaconType.IBEACON.getTypeCode()) {
            if (packet.getServiceUuids().size() == 0) {
                beacon = createIBeacon(packet, bytes);
            }
        } else if (type == BeaconType.KONTAKT.getTypeCode()) {
            if (packet.getServiceUuids().size() == 1) {
                beacon = createKontaktBeacon(packet, bytes);
            }
        } else if (type == BeaconType.SAMSUNG.getTypeCode()) {
            beacon = createSamsungBeacon(packet, bytes);
        } else if (type == BeaconType.EDDYSTONE_TLM.getTypeCode()) {
            if (packet.getFrameType() == BeaconType.EDDYSTONE_TLM.getFrameType()) {
                beacon = createEddystoneTlm(packet, bytes);
            }
        } else if (type == BeaconType.EDDYSTONE_UID.getTypeCode()) {
            if (packet.getFrameType() == BeaconType.EDDYSTONE_UID.getFrameType()) {
                beacon = createEddystoneUid(packet, bytes);
            }
        } else if (type == BeaconType.EDDYSTONE_URL.getTypeCode()) {
            if (packet.getFrameType() == BeaconType.EDDYSTONE_URL.getFrameType()) {
                beacon = createEddystoneUrl(packet, bytes);
            }
        } else {
            Log.i(TAG, String.format("Unsupported beacon: [BeaconTypeCode=%s]", type));
        }
        // Only built beacons are filtered. An id1 of " ABC " becomes "abc" and must be in
        // uuidFilter. A null or empty uuidFilter rejects everything, and id2 is checked only when
        // instanceFilter has entries.
        if (beacon != null) {
            if (uuidFilter == null || uuidFilter.size() <= 0) {
                return null;
            }
            if (!uuidFilter.contains(beacon.getId1().trim().toLowerCase())) {
                return null;
            }
            if (instanceFilter.size() > 0) {
                if (!instanceFilter.contains(beacon.getId2().trim().toLowerCase())) {
                    return null;
                }
            }
        }

        return beacon;
    }

    /**
     * 开始扫描beacons。
     * 扫描一段时间后就会停止，并通过监听者传递扫描到的beacons。
     *
     * @param scanPeriod           扫描的时长，扫描结束后就会停止扫描，单位ms
     * @param backgroundScan       the background scan
     * @param backgroundScanPeriod whether the screen is on
     */
    public synchronized void startScan(int scanPeriod, boolean backgroundScan, boolean backgroundScanPeriod) {
        startScanOptions(scanPeriod, false, backgroundScan, backgroundScanPeriod);
    }

    /**
     * 开始扫描指定的beacons。
     * 扫描一段时间后就会停止，并通过监听者传递扫描到的beacons。
     *
     * @param scanPeriod           扫描的时长，扫描结束后就会停止扫描，单位ms
     * @param reportUnknown        the report unknown
     * @param backgroundScan       the background scan
     * @param backgroundScanPeriod whether the screen is on
     */
    public void startScanOptions(int scanPeriod, boolean reportUnknown, boolean backgroundScan, boolean backgroundScanPeriod) {
        // Stored before the checks, so these flags change even when the start is refused.
        this.backgroundScan = backgroundScan;
        this.screenOn = backgroundScanPeriod;
        BeaconScanListener listener = getListener();
        // Each failed precondition goes to onScanError when a listener is set, and ends the start.
        // Only the first failure in this order is reported.
        if (bluetoothAdapter == null) {
            if (listener != null) {
                listener.onScanError(ErrorCode.UNSUPPORTED_BLUETOOTH);
            }
            return;
        } else {
            // The runtime coarse-location permission is checked only on Marshmallow and later.
            if (DeviceChecks.isMarshmallowOrLater()
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && listener != null) {
                listener.onScanError(ErrorCode.PERMISSIONS_NOT_GRANTED);
                return;
            }

            // Location services being off is reported as UNEXPECTED, the same code as an empty
            // UUID filter; only the log line tells them apart.
            if (!DeviceChecks.isLocationEnabled(context)) {
                if (listener != null) {
                    listener.onScanError(ErrorCode.UNEXPECTED);
                    Log.w("BLEScanner", "Location Services is off");
                }
                return;
            }

            if (!bluetoothAdapter.isEnabled()) {
                if (listener != null) {
                    listener.onScanError(ErrorCode.DISABLED_BLUETOOTH);
                }
                return;
            }

            if (uuidFilter == null || uuidFilter.size() <= 0) {
                if (listener != null) {
                    listener.onScanError(ErrorCode.UNEXPECTED);
                    Log.w("BLEScanner", "Empty response uuid list");
                }
                return;
            }

            this.reportUnknown = reportUnknown;
            this.scanPeriod = scanPeriod;
            // Parsers are reloaded on every start, and the subclass prepares its scanner before
            // scheduleScan first starts the platform scan.
            filters = ProbeRegistry.getInstance(context).getListeners();
            initScanner();
            scheduleScan();
        }
    }

    /**
     * 结束扫描。
     */
    public void stopScan() {
        // The platform scan is stopped only while isScanning is set and Bluetooth is on. The
        // generation is unchanged, so a pending timer still fires and reports what was gathered.
        if (isScanning) {
            isScanning = false;
            if (bluetoothAdapter.isEnabled()) {
                stopPlatformScan();
            }
        }
        // Clearing backgroundStarted lets a later screen-off background start launch the platform
        // scan again.
        this.backgroundScan = false;
        this.screenOn = true;
        this.backgroundStarted = false;
    }

    /**
     * 设置beacon扫描结果的监听者。
     *
     * @param listener the beacon scan listener
     */
    public void setListener(BeaconScanListener listener) {
        // Only a weak reference is kept. If nothing else holds the listener, callbacks stop
        // without notice.
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * 0 or a negative value keeps every reading. A positive value caps each key's list in
     * processScanResult.
     */
    public void setBeaconWindow(int beaconWindow) {
        this.beaconWindow = beaconWindow;
    }

    /**
     * 设置UUID过滤。
     *
     * @param uuid the uuid
     */
    public final void setUuidFilter(String uuid) {
        if (uuidFilter == null) {
            uuidFilter = new HashSet<>();
        }
        // Replaces the filter. The input is lower-cased and split on commas, and items are trimmed
        // with empty ones skipped, so " ABC , ,def" gives {abc, def}. Null or empty input sets the
        // filter to null, and a string of only commas leaves it empty; either way startScanOptions
        // refuses to start.
        uuidFilter.clear();
        if (TextUtils.isEmpty(uuid)) {
            uuidFilter = null;
        } else {
            //以","作为分隔符
            String[] uuidItems = uuid.trim().toLowerCase().split(",");
            for (String uuidItem : uuidItems) {
                uuidItem = uuidItem.trim();
                if (!uuidItem.isEmpty()) {
                    uuidFilter.add(uuidItem);
                }
            }
        }
    }

    /**
     * 处理一条扫描结果：解析数据包，构造beacon并按key归组。
     *
     * @param scanRecord the scan record
     * @param rssi       the rssi
     * @param device     the device
     */
    protected synchronized void processScanResult(final byte[] scanRecord, final int rssi, final BluetoothDevice device) {
        ParsedPacket packet = null;
        // If no parser accepts the record, packet stays null, and createBeacon decides whether to
        // keep it as unknown.
        for (PacketParser listener : filters) {
            packet = listener.parse(scanRecord, rssi, device);
            if (packet != null) {
                break;
            }
        }
        Beacon beacon = createBeacon(packet, rssi, scanRecord);

        if (beacon != null) {
            // The type code and identifier are joined by '@', so repeated readings of one beacon
            // share a list.
            String key = beacon.getKey();
            if (beaconMap.containsKey(key)) {
                beaconMap.get(key).add(beacon);
                // With a window of 3, the fourth reading for a key removes index 0, the oldest,
                // leaving the latest three.
                if (beaconWindow > 0 && beaconMap.get(key).size() > beaconWindow) {
                    beaconMap.get(key).remove(0);
                }
            } else {
                Vector<Beacon> beacons = new Vector<>();
                beacons.add(beacon);
                beaconMap.put(key, beacons);
            }
        }

        // Without a stop timer, every processed result triggers a full regroup and callback, even
        // one that yielded no beacon.
        if (scanPeriod == 0 && getListener() != null) {
            getListener().onBeaconsFound(groupBeacons());
        }
    }

    protected Beacon createAltBeacon(ParsedPacket packet, byte[] bytes) {
        Beacon beacon = null;
        // Any failure, such as a missing id, is printed and yields null, which discards the
        // reading. The iBeacon, Kontakt and Samsung factories below follow the same pattern.
        try {
            String id1 = packet.getId1().toString();
            String id2 = packet.getId2().toString();
            String id3 = packet.getId3().toString();
            beacon = new Beacon(
                    BeaconType.ALTBEACON, id1, id2, id3, packet.getRssi(), packet.getInitialRssi(), packet.getDeviceAddress(), packet.getTxPower(), bytes
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beacon;
    }

    protected Beacon createIBeacon(ParsedPacket packet, byte[] bytes) {
        Beacon beacon = null;
        try {
            String id1 = packet.getId1().toString();
            String id2 = packet.getId2().toString();
            String id3 = packet.getId3().toString();
            beacon = new Beacon(
                    BeaconType.IBEACON, id1, id2, id3, packet.getRssi(), packet.getInitialRssi(), packet.getDeviceAddress(), packet.getTxPower(), bytes
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beacon;
    }

    protected Beacon createKontaktBeacon(ParsedPacket packet, byte[] bytes) {
        Beacon beacon = null;
        try {
            String id1 = packet.getId1().toString();
            String id2 = packet.getId2().toString();
            String id3 = packet.getId3().toString();
            beacon = new Beacon(
                    BeaconType.KONTAKT, id1, id2, id3, packet.getRssi(), packet.getInitialRssi(), packet.getDeviceAddress(), packet.getTxPower(), bytes
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beacon;
    }

    protected Beacon createEddystoneUid(ParsedPacket packet, byte[] bytes) {
        Beacon beacon = null;
        try {
            String id1 = packet.getId1().toString();
            // id2's hex string is decoded into a long and split: the bits above the low 16 become
            // the beacon's id2, and the low 16 bits its id3. For example, 0x123456789 gives 74565
            // and 26505. A value too large for a long makes decode throw, which is caught as null.
            long id2a = (Long.decode(packet.getId2().toHexString()) & ~0xffffL) >> 16;
            int id2b = (int) (Long.decode(packet.getId2().toHexString()) & 0xffffL);
            beacon = new Beacon(
                    BeaconType.EDDYSTONE_UID, id1, id2a + "", id2b + "", packet.getRssi(), packet.getInitialRssi(), packet.getDeviceAddress(), packet.getTxPower(), bytes
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beacon;
    }

    /**
     * Create EddystoneTlm from ParsedPacket.
     * 默认返回null，留给子类扩展。
     *
     * @param packet : ParsedPacket
     * @param bytes  original bytes
     * @return the beacon
     */
    protected Beacon createEddystoneTlm(ParsedPacket packet, byte[] bytes) {
        return null;
    }

    /**
     * Returns null, so URL frames never become beacons unless a subclass overrides this.
     */
    protected Beacon createEddystoneUrl(ParsedPacket packet, byte[] bytes) {
        return null;
    }

    protected Beacon createSamsungBeacon(ParsedPacket packet, byte[] bytes) {
        Beacon beacon = null;
        try {
            String id1 = packet.getId1().toString();
            String id2 = packet.getId2().toString();
            String id3 = packet.getId3().toString();
            beacon = new Beacon(
                    BeaconType.SAMSUNG, id1, id2, id3, packet.getRssi(), packet.getInitialRssi(), packet.getDeviceAddress(), packet.getTxPower(), bytes
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beacon;
    }

    /**
     * Under "beacons" the result holds one beacon per identifier across all types, and under each
     * type's name one beacon per identifier of that type. Each group's first reading is the
     * representative. It is overwritten in place: its sample count becomes the number of readings,
     * and its RSSI sum the sum of their average RSSIs.
     */
    protected synchronized Map<String, List<Beacon>> groupBeacons() {
        Map<String, List<Beacon>> gs = new HashMap<>();
        // "A_" plus an identifier gathers that identifier's readings from every type. "S_" plus a
        // type code gathers all readings of that type.
        Map<String, Vector<Beacon>> temp = new HashMap<>();
        for (Map.Entry<String, Vector<Beacon>> beaconsArr : beaconMap.entrySet()) {
            try {
                // key[0] is the type code and key[1] the identifier. An exception skips only this
                // entry.
                String[] key = beaconsArr.getKey().split("@");
                String k1 = "A_" + key[1];
                String k2 = "S_" + key[0];
                List<Beacon> beacons = beaconsArr.getValue();
                Vector<Beacon> v1 = temp.get(k1);
                Vector<Beacon> v2 = temp.get(k2);
                for (Beacon b : beacons) {
                    if (key[1].equalsIgnoreCase(b.getIdentifier())) {
                        if (v1 == null) {
                            v1 = new Vector<>();
                            v1.add(b);
                            temp.put(k1, v1);
                        } else {
                            v1.add(b);
                        }
                    }
                    if (key[0].equalsIgnoreCase(b.getTypeCode())) {
                        if (v2 == null) {
                            v2 = new Vector<>();
                            v2.add(b);
                            temp.put(k2, v2);
                        } else {
                            v2.add(b);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        for (Map.Entry<String, Vector<Beacon>> e : temp.entrySet()) {
            try {
                String[] key = e.getKey().split("_");
                Vector<Beacon> set = e.getValue();
                if (key[0].equalsIgnoreCase("A")) {
                    // Readings averaging -60, -70 and -65 give c = 3 and s = -195, so the first
                    // reading then reports an average RSSI of -65.
                    int c = 0;
                    int s = 0;
                    for (Beacon b : set) {
                        c++;
                        s += b.getAverageRssi();
                    }
                    // This reading also stays in beaconMap. A later call in the same period
                    // therefore uses its already merged average as one input.
                    Beacon b = set.get(0);
                    b.setSampleCount(c);
                    b.setRssiSum(s);
                    List<Beacon> beacons = gs.get("beacons");
                    if (beacons == null) {
                        beacons = new ArrayList<>();
                        beacons.add(b);
                        gs.put("beacons", beacons);
                    } else {
                        beacons.add(b);
                    }
                } else if (key[0].equalsIgnoreCase("S")) {
                    // A local map that shadows the field and regroups this type's readings by
                    // identifier.
                    Map<String, Vector<Beacon>> beaconMap = new HashMap<>();
                    for (Beacon b : set) {
                        String bId = b.getIdentifier();
                        Vector<Beacon> v = beaconMap.get(bId);
                        if (v == null) {
                            v = new Vector<>();
                            v.add(b);
                            beaconMap.put(bId, v);
                        } else {
                            v.add(b);
                        }
                    }
                    for (Map.Entry<String, Vector<Beacon>> be : beaconMap.entrySet()) {
                        int c = 0;
                        int s = 0;
                        for (Beacon b : be.getValue()) {
                            c++;
                            s += b.getAverageRssi();
                        }
                        Beacon b = be.getValue().get(0);
                        b.setSampleCount(c);
                        b.setRssiSum(s);
                        // The numeric type code from the key becomes the BeaconType name used as
                        // the result key.
                        String typeName = BeaconType.fromCode(Integer.parseInt(key[1])).getName();
                        List<Beacon> beacons = gs.get(typeName);
                        if (beacons == null) {
                            beacons = new ArrayList<>();
                            beacons.add(b);
                            gs.put(typeName, beacons);
                        } else {
                            beacons.add(b);
                        }
                    }
                }
            } catch (Exception ignored) {

            }
        }
        return gs;
    }

    /**
     * Called on each accepted start, before the period's platform scan starts.
     */
    protected abstract void initScanner();

    /**
     * Start and stop raw result delivery to processScanResult. Stop is called only while Bluetooth
     * is enabled.
     */
    protected abstract void startPlatformScan();

    protected abstract void stopPlatformScan();

}
