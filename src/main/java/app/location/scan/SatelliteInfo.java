/*
 * Snapshot of one satellite with no setters, built either from a GnssStatus index or from a legacy
 * GpsSatellite. Each constructor fills only the fields its source has and leaves the rest at -1:
 * the GnssStatus form sets svid, cn0 and constellation, the GpsSatellite form sets prn and snr.
 * Which of svid and prn is not -1 tells the source.
 */
package app.location.scan;

import android.annotation.TargetApi;
import android.location.GnssStatus;
import android.location.GpsSatellite;

import app.root.DeviceChecks;

public final class SatelliteInfo {
    /**
     * -1 means the source of this record does not supply the value.
     */
    private int svid = -1;
    private int prn = -1;
    private float cn0 = -1;
    private int constellation = -1;
    private float snr = -1;
    private float azimuth = -1;
    private float elevation = -1;
    private boolean usedInFix = false;
    private boolean hasAlmanac = false;
    private boolean hasEphemeris = false;

    /**
     * Used on Android N and later; prn and snr stay -1.
     */
    public SatelliteInfo(int svid, float azimuth, float elevation, boolean usedInFix, boolean hasAlmanac, boolean hasEphemeris, float cn0, int constellation) {
        this.svid = svid;
        this.azimuth = azimuth;
        this.elevation = elevation;
        this.usedInFix = usedInFix;
        this.hasAlmanac = hasAlmanac;
        this.hasEphemeris = hasEphemeris;
        this.cn0 = cn0;
        this.constellation = constellation;
    }

    /**
     * Used before Android N; svid, cn0 and constellation stay -1.
     */
    public SatelliteInfo(GpsSatellite satellite) {
        this.prn = satellite.getPrn();
        this.snr = satellite.getSnr();
        this.azimuth = satellite.getAzimuth();
        this.elevation = satellite.getElevation();
        this.usedInFix = satellite.usedInFix();
        this.hasAlmanac = satellite.hasAlmanac();
        this.hasEphemeris = satellite.hasEphemeris();
    }

    public int getSvid() {
        return svid;
    }

    public int getPrn() {
        return prn;
    }

    public float getSnr() {
        return snr;
    }

    public float getElevation() {
        return elevation;
    }

    public float getAzimuth() {
        return azimuth;
    }

    public boolean hasEphemeris() {
        return hasEphemeris;
    }

    public boolean hasAlmanac() {
        return hasAlmanac;
    }

    public boolean usedInFix() {
        return usedInFix;
    }

    public float getCn0() {
        return cn0;
    }

    public int getConstellation() {
        return constellation;
    }


    /**
     * Maps the GnssStatus constellation constant to a label. Before Android N the constants do not
     * exist, so it returns "unsupported" without reading the field; any other value, -1 included,
     * gives "unknown".
     */
    @TargetApi(24)
    public String getConstellationName() {
        String result;
        if (DeviceChecks.isNougatOrLater()) {
            switch (getConstellation()) {
                case GnssStatus.CONSTELLATION_GPS:
                    result = "GPS";
                    break;
                case GnssStatus.CONSTELLATION_SBAS:
                    result = "SBAS";
                    break;
                case GnssStatus.CONSTELLATION_GLONASS:
                    result = "GLONASS";
                    break;
                case GnssStatus.CONSTELLATION_QZSS:
                    result = "QZSS";
                    break;
                case GnssStatus.CONSTELLATION_BEIDOU:
                    result = "BEIDOU";
                    break;
                case GnssStatus.CONSTELLATION_GALILEO:
                    result = "GALILEO";
                    break;
                default:
                    result = "unknown";
                    break;
            }
        }
        else {
            result = "unsupported";
        }
        return result;
    }
}
