package app.beacon.parse;

import android.bluetooth.BluetoothDevice;

import app.beacon.scan.BeaconType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parses a BLE scan record for one beacon type (set with setTypeValue): iBeacon, AltBeacon,
 * Kontakt (an iBeacon frame advertised with the 0xD00D service), Samsung (an iBeacon frame under
 * Samsung's company id) and the Eddystone UID, TLM and URL frames.
 */
public class PacketParser {
    /**
     * AD types and company ids matched in the scan record. Company ids are stored little-endian.
     */
    private static final int AD_UUID16_PARTIAL = 0x02;
    private static final int AD_UUID16_COMPLETE = 0x03;
    private static final int AD_SERVICE_DATA16 = 0x16;
    private static final int AD_MANUFACTURER = 0xFF;
    private static final int COMPANY_APPLE = 0x004C;
    private static final int COMPANY_SAMSUNG = 0x0075;

    /**
     * Stays UNKNOWN until setTypeValue is called, and parse then always returns null.
     */
    private BeaconType type = BeaconType.UNKNOWN;

    public PacketParser() {
    }

    public void setTypeValue(int value) {
        // A value that no type has leaves the parser at UNKNOWN.
        type = BeaconType.fromCode(value);
    }

    /**
     * Null when the record does not hold this parser's type.
     */
    public ParsedPacket parse(byte[] record, int rssi, BluetoothDevice device) {
        List<Integer> serviceUuids = new ArrayList<>();
        byte[] manufacturer = null;
        byte[] serviceData = null;
        int i = 0;
        // AD structures: length byte, type byte, length-1 data bytes; a zero length ends the record.
        while (i < record.length && (record[i] & 0xff) > 0) {
            int length = record[i] & 0xff;
            // Stops when a structure would run past the record, so a truncated last structure is
            // dropped rather than read out of bounds.
            if (i + length >= record.length) {
                break;
            }
            int adType = record[i + 1] & 0xff;
            // data leaves out the length and type bytes. For example, length 3 at i gives bytes
            // i+2 and i+3.
            byte[] data = Arrays.copyOfRange(record, i + 2, i + 1 + length);
            if (adType == AD_UUID16_PARTIAL || adType == AD_UUID16_COMPLETE) {
                // 16-bit UUIDs are little-endian pairs. An odd trailing byte is skipped.
                for (int j = 0; j + 1 < data.length; j += 2) {
                    serviceUuids.add(u16le(data, j));
                }
            } else if (adType == AD_MANUFACTURER && data.length >= 2) {
                // A later structure of the same type replaces an earlier one.
                manufacturer = data;
            } else if (adType == AD_SERVICE_DATA16 && data.length >= 2) {
                serviceData = data;
            }
            i += length + 1;
        }
        // A null device gives an empty address.
        String address = device == null ? "" : device.getAddress();
        switch (type) {
            case IBEACON:
                // iBeacon is accepted only when there are no 16-bit service UUIDs, which keeps
                // Kontakt frames (advertised with 0xD00D) out.
                return appleFrame(manufacturer, COMPANY_APPLE, serviceUuids.isEmpty(), rssi, address, serviceUuids);
            case KONTAKT:
                // Kontakt needs 0xD00D among the service UUIDs.
                return appleFrame(manufacturer, COMPANY_APPLE, serviceUuids.contains(type.getTypeCode()), rssi, address, serviceUuids);
            case SAMSUNG:
                // Samsung frames are matched on their company id but must still carry the 0x0215
                // beacon code.
                return appleFrame(manufacturer, COMPANY_SAMSUNG, true, rssi, address, serviceUuids);
            case ALTBEACON:
                // company id (2), 0xBEAC (2), id1 (16), id2 (2), id3 (2), reference RSSI (1)
                if (manufacturer == null || manufacturer.length < 25 || u16be(manufacturer, 2) != type.getTypeCode()) {
                    return null;
                }
                // Read as a signed byte, so a stored 0xC5 becomes -59.
                int reference = manufacturer[24];
                return new ParsedPacket(id(manufacturer, 4, 16), id(manufacturer, 20, 2), id(manufacturer, 22, 2), reference,
                        reference, rssi, address, serviceUuids, type.getTypeCode(), type.getFrameType());
            case EDDYSTONE_UID:
            case EDDYSTONE_TLM:
            case EDDYSTONE_URL:
                // service UUID (2), frame type (1), frame
                if (serviceData == null || serviceData.length < 4 || u16le(serviceData, 0) != type.getTypeCode()
                        || (serviceData[2] & 0xff) != type.getFrameType()) {
                    return null;
                }
                byte[] frame = Arrays.copyOfRange(serviceData, 3, serviceData.length);
                if (type == BeaconType.EDDYSTONE_UID) {
                    // power at 0 m (1), namespace (10), instance (6); one metre is 41 dBm weaker
                    if (frame.length < 17) {
                        return null;
                    }
                    // UID has no third identifier, so id3 is empty. The one-metre reference is the
                    // 0 m power minus 41, so -20 gives -61.
                    return new ParsedPacket(id(frame, 1, 10), id(frame, 11, 6), id(frame, 0, 0), frame[0], frame[0] - 41, rssi,
                            address, serviceUuids, type.getTypeCode(), type.getFrameType());
                }
                // TLM and URL keep the whole frame after the frame-type byte as id1 and report 0
                // for both powers.
                return new ParsedPacket(id(frame, 0, frame.length), id(frame, 0, 0), id(frame, 0, 0), 0, 0, rssi, address,
                        serviceUuids, type.getTypeCode(), type.getFrameType());
            default:
                return null;
        }
    }

    /**
     * company id (2), 0x02 0x15 (2), UUID (16), major (2), minor (2), reference RSSI (1); the
     * packet carries the parser type's code.
     */
    private ParsedPacket appleFrame(byte[] data, int company, boolean accepted, int rssi, String address, List<Integer> serviceUuids) {
        // Company id is little-endian and beacon code big-endian (0x02 0x15 reads 0x0215).
        if (!accepted || data == null || data.length < 25 || u16le(data, 0) != company
                || u16be(data, 2) != BeaconType.IBEACON.getTypeCode()) {
            return null;
        }
        int reference = data[24];
        // Type code and frame type come from the parser's type, so a Kontakt or Samsung packet is
        // labelled as such even though its layout is iBeacon's.
        return new ParsedPacket(id(data, 4, 16), id(data, 20, 2), id(data, 22, 2), reference, reference, rssi, address,
                serviceUuids, type.getTypeCode(), type.getFrameType());
    }

    /**
     * Copies the range, so the identifier does not change with the record array.
     */
    private static ParsedPacket.Identifier id(byte[] data, int offset, int length) {
        return new ParsedPacket.Identifier(Arrays.copyOfRange(data, offset, offset + length));
    }

    /**
     * Unsigned little-endian: bytes 0x4C 0x00 give 0x004C.
     */
    private static int u16le(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8;
    }

    /**
     * Unsigned big-endian: bytes 0x02 0x15 give 0x0215.
     */
    private static int u16be(byte[] data, int offset) {
        return (data[offset] & 0xff) << 8 | (data[offset + 1] & 0xff);
    }
}
