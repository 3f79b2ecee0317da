/*
 * Stand-in for the part of the native core (libelmedor) that holds the first-time user experience
 * (FTUE) content: a Robolectric shadow of FirstTimeUserExpHelper answering as the engine does when
 * the server has configured no FTUE content (no label or button texts, the static background).
 * The screen and variant names keep Robolectric's default.
 */
package libelmedor;

import com.evtavio.elmedor.v2.FirstTimeUserExpHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FirstTimeUserExpHelper.class)
public class ShadowFirstTimeUserExpHelper {

    @Implementation
    protected String getScreenLabelText(String screen, String key) {
        return "";
    }

    @Implementation
    protected String getScreenButtonText(String screen, String key) {
        return "";
    }

    @Implementation
    protected String getRegistrationFinalScreenBackgroundVariant() {
        return "";
    }
}
