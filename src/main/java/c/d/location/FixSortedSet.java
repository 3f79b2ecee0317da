/*
 * Concurrent set of location fixes, most accurate fix first.
 */
package c.d.location;

import java.util.concurrent.ConcurrentSkipListSet;

public class FixSortedSet extends ConcurrentSkipListSet<LocationFix>
{
    /**
     * The string argument is ignored.
     */
    public FixSortedSet(final String s) {
    }
    
    /**
     * Throws NoSuchElementException when the set is empty.
     */
    public LocationFix getBestFix() {
        return this.first();
    }
}
