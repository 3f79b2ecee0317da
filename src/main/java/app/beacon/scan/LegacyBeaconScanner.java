/*
 * Scans on platforms before Lollipop through BluetoothAdapter.startLeScan. A single callback
 * forwards raw records to processScanResult while a period is active.
 */
package app.beacon.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import app.beacon.parse.ParsedPacket;

/**
 * The type Legacy beacon scanner.
 * 老版本（21以下）的beacon扫描器。
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class LegacyBeaconScanner extends BeaconScanner {
    private String deviceFilter = null;
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Results that arrive after isScanning clears, and null records, are ignored.
            if (isScanning) {
                if (scanRecord != null) {
                    processScanResult(scanRecord, rssi, device);
                }
            }
        }
    };

    /**
     * Instantiates a new Legacy beacon scanner.
     *
     * @param context the context
     */
    protected LegacyBeaconScanner(Context context) {
        super(context);
    }

    @Override
    protected Beacon createBeacon(ParsedPacket packet, int rssi, byte[] scanRecord) {
        Beacon beacon = null;
        // Unrecognised records become unparsed beacons only when reportUnknown is set. Parsed
        // packets go through buildBeacon, limited to one device address while deviceFilter is
        // non-null.
        if (packet == null) {
            if (reportUnknown) {
                beacon = new Beacon(rssi, scanRecord);
            }
        } else if (deviceFilter == null || packet.getDeviceAddress().equals(deviceFilter)) {
            beacon = buildBeacon(packet, scanRecord);
        }
        return beacon;
    }

    @Override
    protected void initScanner() {/* This method is fit for 5.0 and up. */}

    @Override
    protected void startPlatformScan() {
        bluetoothAdapter.startLeScan(leScanCallback);
    }

    @Override
    protected void stopPlatformScan() {
        bluetoothAdapter.stopLeScan(leScanCallback);
    }
}
