/*
 * Stand-in for the part of the native core (libelmedor) that ElmeDorApp can't start without: a
 * Robolectric shadow giving plain answers to the few native calls whose default (null) would end
 * the start. Every other native method keeps Robolectric's default.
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
}
