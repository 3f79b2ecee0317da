/*
 * Holds one scanned beacon: its identity, a running RSSI sum and count, and curve-fit calibration
 * constants. getDistance uses these to estimate range once and then caches the result. It can be
 * built from raw scan bytes only, which makes getId return the byte text, or from parsed fields,
 * which makes getId return major#minor. writeToParcel and the Parcel constructor must list the
 * fields in the same order, so that instances can be passed through Android's Parcelable
 * mechanism.
 */
package com.velvetec.indoor.beacon.core;

import android.os.Parcel;
import android.os.Parcelable;

import app.beacon.scan.BeaconType;
import com.velvetec.util.ByteUtils;

public class SuperBeacon implements Parcelable {
    /**
     * These are the default coefficients for the curve-fitted distance calculator; setCalibration
     * replaces them.
     */
    protected double calibrationA = 0.42093d;
    protected double calibrationB = 6.9476d;
    protected double calibrationC = 0.54992d;
    protected int count;
    /**
     * A negative value means the distance has not been computed yet; both constructors set it to
     * -1.
     */
    protected double cachedDistance;
    protected int referenceRssi;
    /**
     * Together with count, this gives the mean RSSI; the constructors start both from the first
     * reading with a count of 1.
     */
    protected int sum;
    protected int firstRssi;
    protected String uuid;
    protected String major;
    protected String minor;
    protected String name;
    protected int flags;
    protected BeaconType type = BeaconType.UNKNOWN;
    protected String bytesText;

    /**
     * Selects how getId builds the identifier; it is written to the parcel as 1 or 0.
     */
    private boolean fromBytes = false;

    /**
     * uuid, major, minor and name stay null here, and the reference RSSI falls back to -64.
     */
    public SuperBeacon(int rssi, byte[] bytes){
        this.type = BeaconType.UNKNOWN;
        this.firstRssi = rssi;
        this.sum = this.firstRssi;
        this.count = 1;
        this.referenceRssi = -64;
        this.cachedDistance = -1;
        this.bytesText = ByteUtils.bytesToString(bytes, false);
        this.fromBytes = true;
    }

    public SuperBeacon(BeaconType type, String uuid, String major, String minor, int calibratedRssi, int firstRssi, String name, int flags, byte[] scanResultBytes){
        this.type = type;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.firstRssi = firstRssi;
        this.sum = this.firstRssi;
        this.count = 1;
        this.referenceRssi = calibratedRssi;
        this.name = name;
        this.flags = flags;
        this.cachedDistance = -1;
        this.bytesText = ByteUtils.bytesToString(scanResultBytes, false);
        this.fromBytes = false;
    }

    public String getUuid(){
        return this.uuid;
    }

    public void setCalibration(double a, double b, double c){
        this.calibrationA = a;
        this.calibrationB = b;
        this.calibrationC = c;
    }

    public void setCalibrationAndTxPower(double calibrationA, double calibrationB, double calibrationC, int calibratedTxPower){
        setCalibration(calibrationA, calibrationB, calibrationC);
        // 32767 leaves the current reference RSSI unchanged
        if(calibratedTxPower != 32767)
            this.referenceRssi = calibratedTxPower;
    }

    /**
     * count and sum feed getMeanRssi and the first getDistance call, so callers set both to keep
     * the mean meaningful.
     */
    public void setCount(int c){
        this.count = c;
    }

    public void setSum(int s){
        this.sum = s;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.type.getCode());
        parcel.writeString(this.uuid);
        parcel.writeString(this.major);
        parcel.writeString(this.minor);
        parcel.writeDouble(this.cachedDistance);
        parcel.writeInt(this.firstRssi);
        parcel.writeInt(this.sum);
        parcel.writeInt(this.count);
        parcel.writeInt(this.referenceRssi);
        parcel.writeDouble(this.calibrationA);
        parcel.writeDouble(this.calibrationB);
        parcel.writeDouble(this.calibrationC);
        parcel.writeString(this.name);
        parcel.writeInt(this.flags);
        parcel.writeString(this.bytesText);
        parcel.writeInt(this.fromBytes ? 1 : 0);
    }

    protected SuperBeacon(Parcel parcel){
        this.type = BeaconType.fromCode(parcel.readInt());
        this.uuid = parcel.readString();
        this.major = parcel.readString();
        this.minor = parcel.readString();
        this.cachedDistance = parcel.readDouble();
        this.firstRssi = parcel.readInt();
        this.sum = parcel.readInt();
        this.count = parcel.readInt();
        this.referenceRssi = parcel.readInt();
        this.calibrationA = parcel.readDouble();
        this.calibrationB = parcel.readDouble();
        this.calibrationC = parcel.readDouble();
        this.name = parcel.readString();
        this.flags = parcel.readInt();
        this.bytesText = parcel.readString();
        this.fromBytes = parcel.readInt() != 0;
    }

    public static final Parcelable.Creator<SuperBeacon> CREATOR
            = new Parcelable.Creator<SuperBeacon>() {
        public SuperBeacon createFromParcel(Parcel in) {
            return new SuperBeacon(in);
        }

        public SuperBeacon[] newArray(int size) {
            return new SuperBeacon[size];
        }
    };

    public String getMajor() {
        return major;
    }

    public String getMinor() {
        return minor;
    }

    public int getReferenceRssi(){
        return this.referenceRssi;
    }

    public int getMeanRssi(){
        // Integer division truncates toward zero: a sum of -131 over 2 readings gives -65. A count
        // of zero returns 0 instead of dividing.
        return this.count == 0 ? 0 : (this.sum / this.count);
    }

    public double getDistance(){
        // The calculator runs only on the first call while the cache is negative, using the
        // reference RSSI and the truncated mean RSSI; later calls return the stored value as it
        // is.
        if(this.cachedDistance < 0)
            this.cachedDistance = (new org.altbeacon.beacon.distance.CurveFittedDistanceCalculator(calibrationA, calibrationB, calibrationC))
                .calculateDistance(this.referenceRssi, this.sum / this.count);
        return this.cachedDistance;
    }

    public String getId(){
        // Byte-built beacons are identified by their byte text; parsed beacons use major and
        // minor, such as "10#7".
        if(this.fromBytes)
            return this.bytesText;
        else
            return String.format("%s#%s", this.major, this.minor);
    }

    public String getFullId(){
        // This prefixes the identifier with the numeric type code; if getCode returned 2, the
        // result for major 10 and minor 7 would be "2@10#7".
        return this.getTypeCode() + "@" + this.getId();
    }

    public String getTypeCode(){
        return "" + this.type.getCode();
    }
}
