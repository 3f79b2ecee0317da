/*
 * Plain value holder for one scan result, where Integer.MAX_VALUE in a numeric field means the
 * value is absent and a null or empty label means no label.
 */
package app.location.scan;

public class WifiRecord {
    private String label = "";
    private int id;
    private long timestamp;
    private int strength;
    private int level;
    private int code;
    private String text;

    public WifiRecord(String label, int id, long timestamp, int strength, int level, int code, String text) {
        this.label = label;

        this.id = id;
        this.timestamp = timestamp;
        this.strength = strength;
        this.level = level;
        this.code = code;
        this.text = text;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public boolean hasLabel() { return label != null && !"".equals(label); }
    public String getLabel() {
        return label;
    }

    public boolean hasId() { return Integer.MAX_VALUE != id; }
    public int getId() {
        return id;
    }

    /**
     * The long timestamp is compared with Integer.MAX_VALUE, so only that exact value counts as
     * missing.
     */
    public boolean hasTimestamp() { return Integer.MAX_VALUE != timestamp; }
    public long getTimestamp() { return timestamp; }

    public boolean hasStrength() { return Integer.MAX_VALUE != strength; }
    public int getStrength() {
        return strength;
    }

    public boolean hasLevel() { return Integer.MAX_VALUE != level; }
    public int getLevel() {
        return level;
    }
}
