package app.root;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip of the SDK's log text before it is Base64-encoded into a request.
 */
public final class GzipCompressor {

    private GzipCompressor() {
    }

    /**
     * The UTF-8 bytes of the text, gzip-compressed; a null text counts as empty.
     */
    public static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        try {
            gzip.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        } finally {
            // Closing writes the gzip trailer. out holds a complete stream only after this, so the
            // read below must come after it.
            gzip.close();
        }
        return out.toByteArray();
    }
}
