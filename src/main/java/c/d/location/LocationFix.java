/*
 * Holds one location reading with its time and optional source, label and rank, ordered only by
 * reported accuracy.
 */
package c.d.location;

import android.location.Location;

public class LocationFix implements Comparable<Object> {
    /**
     * Starts as true and stays so until setMocked is called.
     */
    private boolean mocked = true;
    private Location location;
    private long time;
    private String source;
    private String label;
    protected int rank;

    /**
     * Leaves source and label null and rank 0.
     */
    public LocationFix(final Location location, final long time) {
        this.location = location;
        this.time = time;
    }

    public LocationFix(final Location location, final long time, final String source, final String label, final int rank) {
        this.location = location;
        this.time = time;
        this.source = source;
        this.label = label;
        this.rank = rank;
    }

    /**
     * Unchecked cast, so comparing with any other type throws ClassCastException. Because only
     * accuracy counts, sorted sets treat two fixes with equal accuracy as duplicates and keep only
     * the first.
     */
    public int compareTo(final Object o) {
        return this.compareAccuracy((LocationFix)o);
    }

    /**
     * A smaller accuracy radius sorts first: 5 against 20 gives a difference of -15, so -1 is
     * returned.
     */
    public int compareAccuracy(final LocationFix locationFix) {
        final float v = this.getLocation().getAccuracy() - locationFix.getLocation().getAccuracy();
        int n;
        if (v < 0.0f) {
            n = -1;
        }
        else if (v > 0.0f) {
            n = 1;
        }
        else {
            n = 0;
        }
        return n;
    }

    public Location getLocation() {
        return this.location;
    }

    public void setMocked(final boolean mocked) {
        this.mocked = mocked;
    }

    public String getProvider() {
        return this.location.getProvider();
    }

    public boolean isMocked() {
        return this.mocked;
    }

    public long getTime() {
        return this.time;
    }

    public String getSource() {
        return this.source;
    }

    public String getLabel() {
        return this.label;
    }

    public int getRank() {
        return this.rank;
    }
}
