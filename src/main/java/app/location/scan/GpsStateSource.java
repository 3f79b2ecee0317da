/*
 * Read-only view of GPS state shared by the GnssStatus-based and GpsStatus-based listeners.
 */
package app.location.scan;

import java.util.Map;

public interface GpsStateSource {
    long getFixTimeout();
    Map<Integer, SatelliteInfo> getSatellites();
    void reset();
    GpsLocation getLastLocation();
    boolean isFixed();
}
