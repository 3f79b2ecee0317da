/*
 * Stand-in, for tests, for the native core's (libelmedor's) update side of UpdateChecker: the
 * update definition and download URLs it hands out, whether pre-update checks are due, and the
 * publisher key it accepts in verifySignature. A test plays the engine by filling these fields;
 * left empty, each answer is the native default (no locations, no pre-checks, every key refused).
 */
package libelmedor;

import com.evtavio.elmedor.UpdateChecker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(UpdateChecker.class)
public class ShadowUpdateChecker {
    public static String[] definitions = new String[0];
    public static String[] downloads = new String[0];
    public static boolean preUpdateChecks;
    /** The RSA modulus (decimal) of the publisher's certificate, or null for none. */
    public static String publisherKey;

    /**
     * Robolectric calls this between tests, so fields one test filled don't carry into the next.
     */
    @Resetter
    public static void reset() {
        definitions = new String[0];
        downloads = new String[0];
        preUpdateChecks = false;
        publisherKey = null;
    }

    @Implementation
    protected int getLocationCount() {
        return definitions.length;
    }

    @Implementation
    protected String getDefinition(int index, int appVer) {
        // appVer is ignored. An index past the array's end throws ArrayIndexOutOfBoundsException.
        return definitions[index];
    }

    @Implementation
    protected int getDownloadsCount() {
        return downloads.length;
    }

    @Implementation
    protected String getDownload(int index, int appVer) {
        return downloads[index];
    }

    @Implementation
    protected boolean needPreUpdateChecks() {
        return preUpdateChecks;
    }

    @Implementation
    protected static boolean verifySignature(String key) {
        // A null key is refused even while publisherKey is null.
        return key != null && key.equals(publisherKey);
    }
}
