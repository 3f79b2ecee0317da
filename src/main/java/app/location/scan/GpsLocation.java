/*
 * A Location tied to the GPS provider that also carries the NMEA UTC time and fix quality, filled
 * in piece by piece by the sentence parser. stampTime sets wall-clock and elapsed-realtime
 * timestamps once quality turns positive, and the stamped flag records that.
 */
package app.location.scan;

import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;

public class GpsLocation extends Location {
    private int quality = 0;
    private float utcTime = 0;
    private boolean stamped = false;  // means that the 'time' and 'elapsedRealtimeNanos' were set

    public GpsLocation() {
        // All values are zero, so quality 0 keeps the location unstamped until a sentence sets a
        // positive quality.
        this(0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    public GpsLocation(double latitude, double longitude, double altitude, float accuracy,
                       float bearing, float speed, long time, long elapsedRealtimeNanos, float utcTime, int quality) {
        super(LocationManager.GPS_PROVIDER);

        Map<String, String> extras = new LinkedHashMap<>();

        setLatitude(latitude);
        setLongitude(longitude);
        setAltitude(altitude);
        setAccuracy(accuracy);
        setBearing(bearing);
        setSpeed(speed);

        setTime(time);

        // setElapsedRealtimeNanos exists only from API 17, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setElapsedRealtimeNanos(elapsedRealtimeNanos);
        }

        this.utcTime = utcTime;
        this.quality = quality;
        this.stamped = false;
        setExtras(new Bundle());
    }

    public void stampTime() {
        // With quality 0 or less, stamped becomes false, so a later positive quality stamps again;
        // while stamped stays true, repeat calls keep the first time.
        boolean isOk = false;
        if (quality > 0) {
            if (!stamped) {
                try {
                    setTime(System.currentTimeMillis());
                }
                catch (Exception e) {
                    // Nothing!
                }
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                    }
                }
                catch (Exception e) {
                    // Nothing!
                }
            }
            isOk = true;
        }
        stamped = isOk;
    }


    public void setUtcTime(float value) { utcTime = value; }
    public void setQuality(int value) { quality = value; }
    public float getUtcTime() { return utcTime; }

    public boolean isStamped() { return stamped; }
}
