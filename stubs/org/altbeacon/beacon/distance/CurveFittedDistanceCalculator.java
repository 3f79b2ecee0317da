// Stand-in for AltBeacon android-beacon-library's org.altbeacon.beacon.distance.CurveFittedDistanceCalculator
// (not served by the Maven mirror): the same curve-fitted path-loss formula, constructor and calculateDistance.
package org.altbeacon.beacon.distance;

/**
 * Distance in metres from a beacon's reference power and a measured RSSI:
 * coefficient1 * (rssi / txPower) ^ coefficient2 + coefficient3, or (rssi / txPower) ^ 10 when the
 * signal is stronger than the reference; -1 for an RSSI of 0 (no reading).
 */
public class CurveFittedDistanceCalculator {
    private final double coefficient1;
    private final double coefficient2;
    private final double coefficient3;

    public CurveFittedDistanceCalculator(double coefficient1, double coefficient2, double coefficient3) {
        this.coefficient1 = coefficient1;
        this.coefficient2 = coefficient2;
        this.coefficient3 = coefficient3;
    }

    public double calculateDistance(int txPower, double rssi) {
        if (rssi == 0) {
            return -1.0;
        }
        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        }
        return coefficient1 * Math.pow(ratio, coefficient2) + coefficient3;
    }
}
