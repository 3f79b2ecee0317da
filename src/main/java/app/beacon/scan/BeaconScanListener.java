package app.beacon.scan;

import app.geo.client.ErrorCode;

import java.util.List;
import java.util.Map;

/**
 * The interface Beacon scan listener.
 * beacon扫描的监听者。
 */
public interface BeaconScanListener {

    /**
     * On beacons found.
     *
     * @param groupBeacons the list of found beacons
     */
    void onBeaconsFound(Map<String, List<Beacon>> groupBeacons);

    /**
     * On scan error.
     *
     * @param code the error code
     */
    void onScanError(ErrorCode code);

}
