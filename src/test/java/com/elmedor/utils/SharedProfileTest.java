package com.elmedor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The engine's _setString/_remove/_getString calls travel through the SHARED_PROFILE broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedProfileTest {

    /**
     * The engine's entry points are static and reached by reflection, so they need not be public.
     * Idling the main looper afterwards delivers the broadcast before the next call reads the
     * value.
     */
    private static Object engineCall(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = SharedProfile.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        Object result = method.invoke(null, args);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void valueSetByTheEngineComesBackThroughTheManifestReceiver() throws Exception {
        SharedProfile.init(RuntimeEnvironment.getApplication());
        Class<?>[] one = {String.class};

        // Order matters: the read must follow the set's broadcast, and the removal must follow the
        // read.
        engineCall("_setString", new Class<?>[] {String.class, String.class}, "nickname", "ace");
        assertEquals("ace", engineCall("_getString", one, "nickname"));

        engineCall("_remove", one, "nickname");
        assertNull(engineCall("_getString", one, "nickname"));
    }
}
