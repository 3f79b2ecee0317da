/*
 * Reasons a chat may be unavailable, parsed from text with Unknown as the fallback.
 */
package chat.model;

public enum UnavailableReason {
    QueueFull,
    NoOperators,
    VisitorBlocked,
    OutsideHours,
    Unknown, Unsecure;

    public static UnavailableReason fromString(final String str) {
        // Underscores are stripped before the lowercase compare, so "queue_full" becomes
        // "queuefull" and matches QueueFull; any uppercase letter in the input yields Unknown.
        final String clean = str.replace("_", "");
        for (UnavailableReason value : UnavailableReason.values()) {
            if (clean.equals(value.name().toLowerCase())) {
                return value;
            }
        }

        return Unknown;
    }
}
