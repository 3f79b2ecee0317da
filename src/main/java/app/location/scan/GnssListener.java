/*
 * Adapts the GnssStatus callbacks and NMEA listener of Android N and later to the shared
 * GpsStateBase logic, so callers see one GpsStateSource whichever API is in use. Each platform
 * event goes to the delegate with the matching legacy GpsStatus event code and a null
 * LocationManager, which the default handlers do not read. Satellite updates fill the satellites
 * map.
 */
package app.location.scan;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;

import app.root.AppContext;

import java.util.Map;

@TargetApi(Build.VERSION_CODES.N)
public class GnssListener extends GnssStatus.Callback implements OnNmeaMessageListener, GpsStateSource {
    /**
     * Overrides only onSatellites, reading satellites from the GnssStatus itself; start, stop and
     * first fix use the default handling.
     */
    private GpsStateBase delegate = new GpsStateBase() {
        @Override
        void onSatellites(LocationManager locationManager, GnssStatus gnssStatus, int event) {
            // Satellites are collected only until a first fix; started is set by onFirstFix and
            // neither onStarted nor onStopped clears it.
            if (!started) {
                fixed = false;
                // Before a first fix the wait is cut to 10 seconds; adjustTimeout may raise it.
                timeoutMillis = 10000;
                if (gnssStatus != null) {
                    int satellitesCount = gnssStatus.getSatelliteCount();
                    for (int i = 0; i < satellitesCount; i++) {
                        // A satellite whose fields throw is skipped instead of aborting the whole
                        // update.
                        try {
                            SatelliteInfo info = new SatelliteInfo(gnssStatus.getSvid(i),
                                    gnssStatus.getAzimuthDegrees(i),
                                    gnssStatus.getElevationDegrees(i),
                                    gnssStatus.usedInFix(i),
                                    gnssStatus.hasAlmanacData(i),
                                    gnssStatus.hasEphemerisData(i),
                                    gnssStatus.getCn0DbHz(i),
                                    gnssStatus.getConstellationType(i));
                            // Keyed by svid, so a satellite seen again replaces its entry; nothing
                            // here removes entries.
                            satellites.put(gnssStatus.getSvid(i), info);
                        } catch (Exception ex) {
                            // do nothing
                        }
                    }
                    // Passes the reported count, which includes any satellite skipped by the catch
                    // above.
                    adjustTimeout(satellitesCount);
                }
            }
        }
    };

    @Override
    public synchronized long getFixTimeout() {
        return delegate.getFixTimeout();
    }

    @Override
    public Map<Integer, SatelliteInfo> getSatellites() {
        return delegate.getSatellites();
    }

    @Override
    public void reset() { delegate.reset(); }

    @Override
    public GpsLocation getLastLocation() {
        return delegate.getLastLocation();
    }

    @Override
    public synchronized boolean isFixed() {
        return delegate.isFixed();
    }

    @Override
    public void onFirstFix(int timeToFirstFixMillis) {
        super.onFirstFix(timeToFirstFixMillis);
        // The platform hands over the time to first fix directly, so it becomes fixTimeout; the
        // event code only labels the call.
        delegate.onFirstFix(null, GpsStatus.GPS_EVENT_FIRST_FIX, timeToFirstFixMillis);
    }

    @Override
    public void onNmeaMessage(String message, long timestamp) {
        delegate.onNmeaSentence(message, timestamp);
    }

    @Override
    public void onSatelliteStatusChanged(GnssStatus status) {
        super.onSatelliteStatusChanged(status);
        delegate.onSatellites((LocationManager) AppContext.getSystemService(Context.LOCATION_SERVICE),
                status, GpsStatus.GPS_EVENT_SATELLITE_STATUS);
    }

    @Override
    public void onStarted() {
        super.onStarted();
        delegate.onStarted(null, GpsStatus.GPS_EVENT_STARTED);
    }

    @Override
    public void onStopped() {
        super.onStopped();
        delegate.onStopped(null, GpsStatus.GPS_EVENT_STOPPED);
    }
}
