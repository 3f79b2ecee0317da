/*
 * Feeds legacy GpsStatus listener events and raw NMEA sentences into the shared GpsStateBase logic
 * for devices before Android N. onGpsStatusChanged fetches the LocationManager on each event and
 * dispatches on the event code. The delegate then pulls the time to first fix and the satellite
 * list from locationManager.getGpsStatus, passing its gpsStatus field back in each time, so one
 * instance is reused across events.
 */
package app.location.scan;

import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;

import app.root.AppContext;

import java.util.Map;

public class GpsStatusListener implements GpsStatus.Listener, GpsStatus.NmeaListener, GpsStateSource {
    /**
     * Unlike the GnssListener delegate, both overrides query the LocationManager, so they rely on
     * the non-null manager passed from onGpsStatusChanged.
     */
    private GpsStateBase delegate = new GpsStateBase() {
        @Override
        void onFirstFix(LocationManager locationManager, int event, int timeToFirstFixMillis) {
            // The -1 argument is ignored; the time to first fix is read from the refreshed
            // GpsStatus instead.
            super.onFirstFix(locationManager, event,
                    (gpsStatus = locationManager.getGpsStatus(gpsStatus)).getTimeToFirstFix());
        }

        @Override
        void onSatellites(LocationManager locationManager, GnssStatus gnssStatus, int event) {
            if (!started) {
                fixed = false;
                timeoutMillis = 10000;
                // fixTimeout is refreshed on every satellite update, so adjustTimeout can mark the
                // state fixed here before any first-fix event once the reported time is between 0
                // and 60000 ms and more than three satellites are listed.
                fixTimeout = (gpsStatus = locationManager.getGpsStatus(gpsStatus)).getTimeToFirstFix();

                int satellitesCount = 0;
                // Every entry counts toward satellitesCount, null ones included though they are
                // not stored; entries are keyed by PRN and replace older ones.
                for (GpsSatellite satellite : gpsStatus.getSatellites()) {
                    satellitesCount++;
                    if (satellite != null) {
                        satellites.put(satellite.getPrn(), new SatelliteInfo(satellite));
                    }
                }
                adjustTimeout(satellitesCount);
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
    public void reset() {
        delegate.reset();
    }

    @Override
    public GpsLocation getLastLocation() {
        return delegate.getLastLocation();
    }

    @Override
    public synchronized boolean isFixed() {
        return delegate.isFixed();
    }

    @Override
    public void onGpsStatusChanged(int event) {
        LocationManager locationManager = (LocationManager) AppContext.getSystemService(Context.LOCATION_SERVICE);
        switch (event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                delegate.onFirstFix(locationManager, event, -1);
                break;

            case GpsStatus.GPS_EVENT_STARTED:
                delegate.onStarted(locationManager, event);
                break;

            case GpsStatus.GPS_EVENT_STOPPED:
                delegate.onStopped(locationManager, event);
                break;

            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                delegate.onSatellites(locationManager, null, event);
                break;

            default:
                // Do nothing
        }
    }

    // Called on a raw NMEA sentence received.
    @Override
    public void onNmeaReceived(long timestamp, String nmeaSentence) {
        // Check if sentence is started from '$GP'; exclude all type: '$GN'
        delegate.onNmeaSentence(nmeaSentence, timestamp);
    }
}
