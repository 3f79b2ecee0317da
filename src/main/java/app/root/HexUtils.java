package app.root;

import java.util.Locale;

/**
 * Hex text of byte arrays.
 */
public final class HexUtils {

    private HexUtils() {
    }

    /**
     * Bytes as two-digit hex joined by colons, e.g. {0x0a, 0xff} gives "0A:FF" (or "0a:ff" when
     * lowerCase is set). A null or empty array gives "".
     */
    public static String toColonHex(byte[] bytes, boolean lowerCase) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            // The & 0xff mask maps a negative byte to 0-255, so -1 prints as FF, not FFFFFFFF.
            // Locale.US keeps the digits ASCII.
            sb.append(String.format(Locale.US, lowerCase ? "%02x" : "%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * There are no separators: {0x0a, 0xff} gives "0aff".
     */
    public static String encodeHexLower(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }
}
