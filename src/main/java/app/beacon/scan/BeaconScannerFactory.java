/*
 * Picks the scanner implementation: the Lollipop one on Lollipop or later, otherwise the legacy
 * LeScanCallback one.
 */
package app.beacon.scan;

import android.content.Context;

import app.root.DeviceChecks;

public class BeaconScannerFactory {

    public static BeaconScanner create(Context context) {
        if (DeviceChecks.isLollipopOrLater()) {
            return new LollipopBeaconScanner(context);
        } else {
            return new LegacyBeaconScanner(context);
        }
    }
}
