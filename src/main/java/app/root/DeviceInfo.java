package app.root;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * String helpers of the root checks.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * Hidden-string call site: the bytes are returned as text, no decoding is done here.
     */
    public static String decode(byte[] data) {
        // UTF-8 is used whatever the platform default, and malformed byte sequences become
        // replacement characters instead of throwing.
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * The build properties (board, brand, device, fingerprint, ...) as one text, searched for
     * known names.
     */
    public static String getSystemInfo() {
        return com.pellatec.root.DeviceInfo.getBuildInfoJson();
    }

    public static String[] splitBy(String data, String divider) {
        return com.pellatec.root.DeviceInfo.splitTrimmed(data, divider);
    }

    public static List<String> toList(String[] items) {
        // This is a modifiable copy: the list from Arrays.asList alone is fixed-size and throws on
        // add or remove.
        return new ArrayList<>(Arrays.asList(items));
    }
}
