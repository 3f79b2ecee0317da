/*
 * Session kinds, looked up from text by their lowercase names.
 */
package chat.model;

public enum SessionType {
    Screenshare, Cobrowse, Unknown;

    public static SessionType fromString(final String str) {
        for (SessionType type : SessionType.values()) {
            // The match is exact, so "Cobrowse" fails against "cobrowse" and falls back to
            // Unknown; a null argument throws.
            if (str.equals(type.name().toLowerCase())) {
                return type;
            }
        }
        return Unknown;
    }
}
