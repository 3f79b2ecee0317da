package app.beacon.parse;

import java.util.List;
import java.util.Locale;

/**
 * A beacon advertisement parsed by PacketParser: its identifiers, powers, address, service UUIDs
 * and the layout (type code and frame type) that matched.
 */
public class ParsedPacket {
    private final Identifier id1;
    private final Identifier id2;
    private final Identifier id3;
    /**
     * rssi holds the one-metre reference and initialRssi holds the RSSI this advertisement was
     * received with.
     */
    private final int rssi;
    private final int initialRssi;
    private final int txPower;
    private final String deviceAddress;
    private final List<Integer> serviceUuids;
    private final int typeCode;
    private final int frameType;

    /**
     * @param txPower  the advertised power byte
     * @param rssi     the reference RSSI at one metre derived from it
     * @param measured the RSSI this advertisement was received with
     */
    public ParsedPacket(Identifier id1, Identifier id2, Identifier id3, int txPower, int rssi, int measured,
            String deviceAddress, List<Integer> serviceUuids, int typeCode, int frameType) {
        this.id1 = id1;
        this.id2 = id2;
        this.id3 = id3;
        this.txPower = txPower;
        this.rssi = rssi;
        this.initialRssi = measured;
        this.deviceAddress = deviceAddress;
        // The list is stored as passed, not copied.
        this.serviceUuids = serviceUuids;
        this.typeCode = typeCode;
        this.frameType = frameType;
    }

    public Identifier getId1() {
        return id1;
    }

    public Identifier getId2() {
        return id2;
    }

    public Identifier getId3() {
        return id3;
    }

    /**
     * The reference RSSI at one metre.
     */
    public int getRssi() {
        return rssi;
    }

    /**
     * The measured RSSI.
     */
    public int getInitialRssi() {
        return initialRssi;
    }

    public int getTxPower() {
        return txPower;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public List<Integer> getServiceUuids() {
        return serviceUuids;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public int getFrameType() {
        return frameType;
    }

    /**
     * One identifier field of an advertisement.
     */
    public static class Identifier {
        private final byte[] value;

        public Identifier(byte[] value) {
            // The array is stored as passed, not copied.
            this.value = value;
        }

        /**
         * 16 bytes read as a UUID ("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6"), 1 to 4 bytes as an
         * unsigned decimal number, anything else as hex.
         */
        @Override
        public String toString() {
            String hex = hex();
            // 16 bytes give 32 hex digits, split 8-4-4-4-12.
            if (value.length == 16) {
                return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                        + hex.substring(16, 20) + "-" + hex.substring(20);
            }
            // An empty value (Eddystone id3) skips both branches and prints as "0x".
            if (value.length > 0 && value.length <= 4) {
                // Four bytes at most keep the value unsigned within a long, so ffffffff gives
                // 4294967295.
                return String.valueOf(Long.parseLong(hex, 16));
            }
            return toHexString();
        }

        public String toHexString() {
            return "0x" + hex();
        }

        private String hex() {
            StringBuilder sb = new StringBuilder();
            for (byte b : value) {
                // The mask makes negative bytes print as two digits (-1 as ff). Locale.US keeps
                // the digits ASCII.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        }
    }
}
