/*
 * Stand-in for the part of the native core (libelmedor) whose String answers ElmeDorApp's callers
 * dereference, so that their default (null) ends the start or a job: a Robolectric shadow giving
 * plain answers to those few native calls. Every other native method keeps Robolectric's default.
 */
package libelmedor;

import com.evtavio.elmedor.ElmeDorApp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

@Implements(ElmeDorApp.class)
public class ShadowElmeDorApp extends ShadowApplication {

    /** The product line this build of the engine serves. */
    @Implementation
    protected static String getVerticalTypeString() {
        return "POKER";
    }

    /** The app's URL scheme, the one the manifest registers for its links. */
    @Implementation
    protected String getAppSchemaPrefix() {
        return "elmedor://";
    }

    /** The licence the session runs under: "" is a session under no regional licence. */
    @Implementation
    protected String getLicense() {
        return "";
    }
}
