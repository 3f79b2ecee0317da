/*
 * Holds one radio cell's identifiers, signal values and timestamp, with Integer.MAX_VALUE marking
 * any integer field as unknown. Each has* method compares its field against that marker, and each
 * getter returns the raw value either way, so callers should check has* before trusting a getter.
 */
package app.location.scan;

/**
 * Description: Individual cells record in a CellData
 */

public class CellRecord {
    //Cell Id
    private int cid = Integer.MAX_VALUE;
    //Location area code
    private int lac = Integer.MAX_VALUE;
    //Primary scrambling code
    private int psc = Integer.MAX_VALUE;
    //Mobile Country Code
    private int mcc = Integer.MAX_VALUE;
    //Mobile Network Code
    private int mnc = Integer.MAX_VALUE;
    //Signal strength
    private int signalStrength = Integer.MAX_VALUE;
    private int asu = Integer.MAX_VALUE;
    private long timestamp = 0;

    /**
     * Passing Integer.MAX_VALUE for any integer argument records that value as absent. The
     * timestamp has no such marker and defaults to 0.
     */
    public CellRecord(int cid, int lac, int psc, int mcc, int mnc, int signalStrength, int asu, long timestamp) {
        this.cid = cid;
        this.lac = lac;
        this.psc = psc;
        this.mcc = mcc;
        this.mnc = mnc;
        this.signalStrength = signalStrength;
        this.asu = asu;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * The only field that can change after construction. Passing Integer.MAX_VALUE here makes
     * hasSignal return false.
     */
    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    /**
     * Zero or negative ids still count as present. Only the MAX_VALUE marker means absent, unlike
     * CellData.hasUsableCell, which requires positive cid and lac.
     */
    public boolean hasCid() {
        return Integer.MAX_VALUE != cid;
    }

    public int getCid() {
        return cid;
    }

    public boolean hasLac() {
        return Integer.MAX_VALUE != lac;
    }

    public int getLac() {
        return lac;
    }

    public boolean hasPsc() {
        return Integer.MAX_VALUE != psc;
    }

    public int getPsc() {
        return psc;
    }


    public boolean hasMcc() {
        return Integer.MAX_VALUE != mcc;
    }

    public int getMcc() {
        return mcc;
    }

    public boolean hasMnc() {
        return Integer.MAX_VALUE != mnc;
    }

    public int getMnc() {
        return mnc;
    }

    public boolean hasSignal() {
        return Integer.MAX_VALUE != signalStrength;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public boolean hasAsu() {
        return Integer.MAX_VALUE != asu;
    }

    public int getAsu() {
        return asu;
    }


}
