/*
 * Stand-in for the part of the native core (libelmedor) that names the JavaScript bridges every
 * PYRWebView registers: a Robolectric shadow answering as the engine does when it registers no
 * global handler (an empty list). Every other native method of PYRWebView keeps Robolectric's
 * default.
 */
package libelmedor;

import com.evtavio.elmedor.PYRWebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(PYRWebView.class)
public class ShadowPYRWebView extends ShadowWebView {

    @Implementation
    protected static String getGlobalHandlerNames() {
        return "";
    }
}
