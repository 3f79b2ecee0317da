package app.location.scan;

import android.annotation.TargetApi;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;

import app.root.DeviceChecks;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shared fix, timeout, satellite and NMEA state for both listener types; subclasses supply only
 * how satellites are read.
 */
abstract class GpsStateBase implements GpsStateSource {
    protected int fixTimeout = -1;            // milliseconds
    protected GpsStatus gpsStatus = null;
    protected GpsLocation lastLocation = null;
    protected boolean started = false;
    protected boolean fixed = false;          // the GPS location is opened
    protected long timeoutMillis = 30000;     // 30000 = 30 seconds, the default GPS fix timeout.
    protected Map<Integer, SatelliteInfo> satellites = new LinkedHashMap<>();

    @TargetApi(Build.VERSION_CODES.N)
    static GpsStateSource create() {
        GpsStateSource source;
        if (DeviceChecks.isNougatOrLater()) {
            source = new GnssListener();
        }
        else {
            source = new GpsStatusListener();
        }
        return source;
    }

    @Override
    public synchronized long getFixTimeout() {
        return timeoutMillis;
    }

    @Override
    public synchronized Map<Integer, SatelliteInfo> getSatellites() {
        // Returns the live map, not a copy; it changes as satellite callbacks arrive.
        return satellites;
    }

    @Override
    public void reset() {
        lastLocation = null;
    }

    @Override
    public GpsLocation getLastLocation() {
        return lastLocation;
    }

    @Override
    public synchronized boolean isFixed() {
        return fixed;
    }

    /**
     * Only with 4 or more satellites and a known time to first fix under 60 s: the timeout
     * becomes that time plus 10 s, e.g. 8000 ms gives 18000 ms, and the state counts as fixed.
     */
    protected void adjustTimeout(int satellitesCount) {
        if (satellitesCount > 3) {
            if (fixTimeout > 0 && fixTimeout < 60000) {
                timeoutMillis = fixTimeout + 10000;  // time to first fix plus 10 seconds
                fixed = true;
            }
        }
    }

    abstract void onSatellites(LocationManager locationManager, GnssStatus gnssStatus, int event);

    void onStarted(LocationManager locationManager, int event) {
        fixTimeout = -1;
        fixed = false;
        timeoutMillis = 30000;
    }

    /**
     * Marks started, which stops further satellite collection in onSatellites.
     */
    void onFirstFix(LocationManager locationManager, int event, int timeToFirstFixMillis) {
        timeoutMillis = 30000;
        started = true;
        fixed = true;
        this.fixTimeout = timeToFirstFixMillis;
    }

    protected void onNmeaSentence(String sentence, long timestamp) {
        // Check if sentence is started from '$GP'; exclude all type: '$GN'
        if (SentenceParser.isSupportedSentence(sentence)) {
            // The location is created lazily on the first supported sentence and reused; reset
            // drops it.
            if (lastLocation == null) lastLocation = new GpsLocation();
            SentenceParser.parseSentence(sentence, lastLocation);
        }
    }

    void onStopped(LocationManager locationManager, int event) {
        fixTimeout = -1;
        fixed = false;
        timeoutMillis = 30000;
    }
}
