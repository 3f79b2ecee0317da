package com.velvetec.util;

import app.root.HexUtils;

/**
 * Static helpers only; the private constructor stops instances.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /**
     * Colon-separated hex of the bytes, e.g. "0A:FF"; lower case when lowerCase is set.
     */
    public static String bytesToString(byte[] bytes, boolean lowerCase) {
        return HexUtils.toColonHex(bytes, lowerCase);
    }
}
