/*
 * Stand-in for the part of the native core (libelmedor) without which the start can't go on: a
 * Robolectric shadow of StartActivity's native facade. Under Robolectric every other native method
 * returns its default. Once ElmeDorApp.initEngine has started the engine, the engine connects and
 * calls the facade owner's _connected(), as libelmedor does; nothing here decides a login, a balance
 * or a game.
 */
package libelmedor;

import android.os.Handler;
import android.os.Looper;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.home.StartActivity;

import java.lang.reflect.Method;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(StartActivity.class)
public class ShadowStartActivity extends ShadowActivity {
    private static long nextHandle = 1;

    @RealObject
    private StartActivity realActivity;

    @Implementation
    protected long createCPPFacade() {
        return nextHandle++;
    }

    @Implementation
    protected void resumeCPPFacade(long facadeHandle) {
        if (facadeHandle != 0 && ElmeDorApp.getInstance().isEngineStarted()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    Method connected = StartActivity.class.getDeclaredMethod("_connected");
                    connected.setAccessible(true);
                    connected.invoke(realActivity);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }
}
