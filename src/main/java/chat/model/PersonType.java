package chat.model;

/**
 * Who a chat participant is: the visitor (this app's user) or an agent.
 */
public enum PersonType {
    Visitor, Agent, Unknown;

    /**
     * Matches the lowercased constant name, so "agent" gives Agent; anything unmatched gives
     * Unknown, and null throws.
     */
    public static PersonType fromString(final String str) {
        for (PersonType type : PersonType.values()) {
            // The match is case-sensitive: "Agent" or "AGENT" gives Unknown, and so does
            // "unknown".
            if (str.equals(type.name().toLowerCase())) {
                return type;
            }
        }
        return Unknown;
    }
}
