/*
 * Scans through the BluetoothLeScanner API in low-latency mode with no scan filters. Each
 * individual result is fed to processScanResult while a period is active.
 */
package app.beacon.scan;

import android.annotation.TargetApi;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;

import app.beacon.parse.ParsedPacket;
import app.root.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Lollipop beacon scanner.
 * 构造5.0及以上的beacon扫描器。
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LollipopBeaconScanner extends BeaconScanner {

    public static final String TAG2 = "e";
    /**
     * An empty list, so the platform filters nothing and every advertisement reaches the parsers.
     */
    private List<ScanFilter> scanFilters = null;
    private BluetoothLeScanner leScanner;
    private ScanSettings scanSettings;
    private ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batched results are only logged. The settings built in initScanner set no report
            // delay, so results arrive through onScanResult.
            Logger.warningArgs(TAG2, "BLE onBatchScanResults. Results: " + results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Failures are logged while a period is active and are never passed to the listener's
            // onScanError.
            if (isScanning) {
                Logger.warningArgs(TAG2, "BLE on scan failed. Error code: " + errorCode);
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results arriving while isScanning is false are dropped, such as those from a
            // background scan left running past its timer. So are results without a scan record.
            if (isScanning) {
                if (result.getScanRecord() != null) {
                    processScanResult(result.getScanRecord().getBytes(), result.getRssi(), result.getDevice());
                }
            }
        }
    };

    /**
     * Instantiates a new Lollipop beacon scanner.
     *
     * @param context the context
     */
    protected LollipopBeaconScanner(Context context) {
        super(context);
        this.scanFilters = new ArrayList<>();
    }

    @Override
    protected Beacon createBeacon(ParsedPacket packet, int rssi, byte[] scanRecord) {
        Beacon beacon = null;

        // Unlike the legacy scanner, there is no device-address check. Unknown records are kept
        // only when reportUnknown is set.
        if (packet == null) {
            if (reportUnknown) {
                beacon = new Beacon(rssi, scanRecord);
            }
        } else {
            beacon = buildBeacon(packet, scanRecord);
        }

        return beacon;
    }

    @Override
    protected void initScanner() {
        // The LE scanner and the settings are created once and reused on later starts.
        if (this.leScanner == null) {
            this.leScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        if (this.scanSettings == null) {
            this.scanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
        }
    }

    @Override
    protected void startPlatformScan() {
        // Looked up again here in case the earlier lookup returned null.
        if (this.leScanner == null) {
            this.leScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        leScanner.startScan(this.scanFilters, this.scanSettings, this.scanCallback);
    }

    @Override
    protected void stopPlatformScan() {
        leScanner.stopScan(scanCallback);
    }

}
