/*
 * Stand-in for the part of the native core (libelmedor) that the casino's milestone hands counter
 * needs: the counter's text (composeMilestoneHandsCounterText), whose default (null) ends every
 * update of the counter view. The engine's text here is the count itself. Every other native method
 * keeps Robolectric's default.
 */
package libelmedor;

import com.evtavio.elmedor.casino.CasinoLibManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CasinoLibManager.class)
public class ShadowCasinoLibManager {

    @Implementation
    protected String composeMilestoneHandsCounterText(long count) {
        return String.valueOf(count);
    }
}
