package app.beacon.scan;

import android.os.Parcel;
import android.os.Parcelable;

import app.beacon.parse.DistanceCalculator;
import app.root.HexUtils;

/**
 * An object that contains all of the data sent by a beacon transmitter, along with some self-tracked
 * measurements like RSSI.
 * 传递beacon所有数据的对象，包括一些追踪信息例如RSSI。
 */
public class Beacon implements Parcelable {
    protected int rssi;
    protected BeaconType beaconType = BeaconType.UNKNOWN;
    protected String id1;
    protected String id2;
    protected String id3;
    protected double distance;
    protected int initialRssi;
    protected int rssiSum;
    protected int sampleCount;
    /**
     * Default constants for the path-loss model in DistanceCalculator; setCalibration replaces
     * them.
     */
    protected double pathLossA = 0.42093;
    protected double pathLossB = 6.9476;
    protected double pathLossC = 0.54992;
    protected String identity;
    private boolean isParsed = false;
    protected String extra;
    protected int txPower;
    public static final Creator<Beacon> CREATOR = new Creator<Beacon>() {
        @Override
        public Beacon createFromParcel(Parcel source) {
            return new Beacon(source);
        }

        @Override
        public Beacon[] newArray(int size) {
            return new Beacon[size];
        }
    };

    /**
     * Fields must be read in exactly the order writeToParcel writes them. identity and isParsed
     * are parcelled too, so a restored beacon keeps its identifier.
     */
    protected Beacon(Parcel parcel) {
        this.beaconType = BeaconType.fromCode(parcel.readInt());
        this.id1 = parcel.readString();
        this.id2 = parcel.readString();
        this.id3 = parcel.readString();
        this.distance = parcel.readDouble();
        this.initialRssi = parcel.readInt();
        this.rssiSum = parcel.readInt();
        this.sampleCount = parcel.readInt();
        this.rssi = parcel.readInt();
        this.pathLossA = parcel.readDouble();
        this.pathLossB = parcel.readDouble();
        this.pathLossC = parcel.readDouble();
        this.extra = parcel.readString();
        this.txPower = parcel.readInt();
        this.identity = parcel.readString();
        this.isParsed = parcel.readInt() != 0;
    }

    /**
     * Instantiates a new Beacon.
     * 构造一个未能解析的beacon，以原始扫描数据作为标识，距离尚未计算。
     *
     * @param rssi        the rssi
     * @param scanRecord  the scan record
     */
    public Beacon(int rssi, byte[] scanRecord) {
        this.beaconType = BeaconType.UNKNOWN;
        this.initialRssi = rssi;
        this.rssiSum = rssi;
        this.sampleCount = 1;
        // Unknown beacons get a fixed reference RSSI of -64 for distance and are marked so the
        // raw-record hex is their identifier.
        this.rssi = -64;
        this.distance = -1;
        this.identity = HexUtils.toColonHex(scanRecord, false);
        this.isParsed = true;
    }

    /**
     * 构造beacon。
     *
     * @param type         the type
     * @param id1          the id 1，beacon的身份证
     * @param id2          the id 2，beacon的身份证
     * @param id3          the id 3，beacon的身份证
     * @param rssi         the rssi
     * @param initialRssi  the initial rssi
     * @param deviceAddr   the device address
     * @param txPower      the tx power
     * @param scanResult   the scan result
     */
    public Beacon(BeaconType type, String id1, String id2, String id3, int rssi, int initialRssi, String deviceAddr, int txPower, byte[] scanResult) {
        this.beaconType = type;
        this.id1 = id1;
        this.id2 = id2;
        this.id3 = id3;
        this.initialRssi = initialRssi;
        this.rssiSum = initialRssi;
        this.sampleCount = 1;
        this.rssi = rssi;
        this.extra = deviceAddr;
        this.txPower = txPower;
        this.distance = -1;

        this.identity = HexUtils.toColonHex(scanResult, false);
        // Parsed beacons are identified by "id2#id3", not by raw bytes; the name isParsed is
        // reversed relative to that meaning.
        this.isParsed = false;
    }

    /**
     * Gets id 1.
     *
     * @return the id 1
     */
    public String getId1() {
        return id1;
    }

    /**
     * 设置转换参数，以优化距离结果。
     *
     * @param a the calibration constants
     * @param b the calibration constants
     * @param c the calibration constants
     */
    public void setCalibration(double a, double b, double c) {
        this.pathLossC = c;
        this.pathLossB = b;
        this.pathLossA = a;
    }

    /**
     * 更新转换参数，以优化距离结果。
     *
     * @param a    the a
     * @param b    the b
     * @param c    the c
     * @param rssi the calibration rssi
     */
    public void updateCalibration(double a, double b, double c, int rssi) {
        setCalibration(a, b, c);
        // 32767 (Short.MAX_VALUE) marks "no calibration RSSI" and keeps the current value.
        if (rssi != 32767) {
            this.rssi = rssi;
        }
    }

    /**
     * Sets rssi sum.
     *
     * @param rssiSum the rssi sum
     */
    public void setRssiSum(int rssiSum) {
        this.rssiSum = rssiSum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets id 2.
     *
     * @return the id 2
     */
    public String getId2() {
        return id2;
    }

    /**
     * Sets sample count.
     *
     * @param sampleCount the sample count
     */
    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    /**
     * Gets id 3.
     *
     * @return the id 3
     */
    public String getId3() {
        return id3;
    }

    /**
     * Gets average rssi.
     *
     * @return the average rssi
     */
    public int getAverageRssi() {
        // Integer division truncates toward zero. Example: rssiSum -131 over 2 samples gives -65.
        if (sampleCount == 0) {
            return 0;
        }
        return rssiSum / sampleCount;
    }

    /**
     * Gets rssi.
     *
     * @return the rssi
     */
    public int getRssi() {
        return this.rssi;
    }

    /**
     * Gets distance.
     *
     * @return the distance
     */
    public double getDistance() {
        // Computed once and cached; later calibration changes have no effect after the first call.
        // Unlike getAverageRssi, a sampleCount of 0 throws here.
        if (distance < 0.0) {
            DistanceCalculator calculator = new DistanceCalculator(pathLossA, pathLossB, pathLossC);
            distance = calculator.calculate(rssi, rssiSum / sampleCount);
        }

        return distance;
    }

    /**
     * Gets beacon identification.
     *
     * @return the beacon identification
     */
    public String getIdentifier() {
        return (isParsed) ? identity : String.format("%s#%s", id2, id3);
    }

    /**
     * Key returns a String value that should be indicative of the major/minor of the Beacon.
     */
    public String getKey() {
        // Beacons of different types with the same identifier stay apart. groupBeacons splits this
        // key on "@".
        return getTypeCode() + "@" + getIdentifier();
    }

    /**
     * Gets type code.
     *
     * @return the type code
     */
    public String getTypeCode() {
        return beaconType.getCode() + "";
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(this.beaconType.getCode());
        dest.writeString(this.id1);
        dest.writeString(this.id2);
        dest.writeString(this.id3);
        dest.writeDouble(this.distance);
        dest.writeInt(this.initialRssi);
        dest.writeInt(this.rssiSum);
        dest.writeInt(this.sampleCount);
        dest.writeInt(this.rssi);
        dest.writeDouble(this.pathLossA);
        dest.writeDouble(this.pathLossB);
        dest.writeDouble(this.pathLossC);
        dest.writeString(this.extra);
        dest.writeInt(this.txPower);
        dest.writeString(this.identity);
        dest.writeInt(this.isParsed ? 1 : 0);
    }
}
