/*
 * Parses a colon-separated session token into a numeric id and an optional suffix, keeping the raw
 * text.
 */
package chat.model;

public class SessionToken {
    private long id;
    private String suffix;
    private String raw;

    SessionToken(final String token) {
        this.raw = token;
        // For example "12:a:b:c" gives id 12 and suffix "-c". split drops trailing empty parts, so
        // "12:a:b:" leaves the suffix null. A non-numeric first part throws NumberFormatException.
        final String[] parts = token.split(":");
        this.id = Long.parseLong(parts[0]);
        if (parts.length >= 4) {
            suffix = "-" + parts[3];
        }
    }

    public long getId() {
        return id;
    }

    public String getRaw() {
        return raw;
    }

    public String getSuffix() {
        return suffix;
    }
}
