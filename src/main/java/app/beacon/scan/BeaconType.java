package app.beacon.scan;

/**
 * Beacon formats. code numbers the type in keys and parcels; typeCode is the layout code a
 * parsed packet carries (the 2-byte beacon code of manufacturer data, or the 16-bit service UUID);
 * frameType tells the Eddystone frames apart (-1 where there are no frames).
 */
public enum BeaconType {
    /**
     * code must be unique, because fromCode returns the first type that matches.
     */
    UNKNOWN(0, "unknown", -1, -1),
    ALTBEACON(1, "altbeacon", 0xBEAC, -1),
    IBEACON(2, "ibeacon", 0x0215, -1),
    KONTAKT(3, "kontakt", 0xD00D, -1),
    /**
     * SAMSUNG's typeCode is its company id. PacketParser still checks the 0x0215 iBeacon code
     * inside its frames.
     */
    SAMSUNG(4, "samsung", 0x0075, -1),
    /**
     * The three Eddystone types share one service UUID and differ only in frameType.
     */
    EDDYSTONE_UID(5, "eddystone_uid", 0xFEAA, 0x00),
    EDDYSTONE_TLM(6, "eddystone_tlm", 0xFEAA, 0x20),
    EDDYSTONE_URL(7, "eddystone_url", 0xFEAA, 0x10);

    private final int code;
    private final String name;
    private final int typeCode;
    private final int frameType;

    BeaconType(int code, String name, int typeCode, int frameType) {
        this.code = code;
        this.name = name;
        this.typeCode = typeCode;
        this.frameType = frameType;
    }

    /**
     * UNKNOWN for a code no type has.
     */
    public static BeaconType fromCode(int code) {
        for (BeaconType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public int getFrameType() {
        return frameType;
    }

    /**
     * The value a PacketParser is set to so it parses this type.
     */
    public int getTypeValue() {
        return code;
    }
}
