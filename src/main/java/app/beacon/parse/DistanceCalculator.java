package app.beacon.parse;

import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator;

/**
 * Beacon distance by the curve-fitted path-loss model with the beacon's calibration constants.
 */
public class DistanceCalculator extends CurveFittedDistanceCalculator {

    /**
     * a, b and c are the coefficients of the library's curve-fitted model, in that order.
     */
    public DistanceCalculator(double a, double b, double c) {
        super(a, b, c);
    }

    /**
     * @param txPower the beacon's RSSI at one metre
     * @param rssi    the measured (averaged) RSSI
     */
    public double calculate(int txPower, int rssi) {
        // txPower and rssi are both in dBm.
        return calculateDistance(txPower, rssi);
    }
}
