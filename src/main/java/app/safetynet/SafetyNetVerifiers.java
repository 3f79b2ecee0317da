/*
 * Chooses and probes SafetyNet verifier implementations. create returns null when Google Play
 * Services is unavailable, otherwise it tries SafetyNet1101Verifier and falls back to
 * SafetyNet780Verifier when that constructor throws. The probes catch Error as well as Exception
 * because missing library classes show up as linkage errors such as NoClassDefFoundError rather
 * than as checked exceptions.
 */
package app.safetynet;

import android.content.Context;

import app.root.AndroidUtils;
import app.root.Logger;

import com.google.android.gms.safetynet.SafetyNet;

public final class SafetyNetVerifiers {
    /**
     * Prefers the SafetyNetClient based verifier and falls back to the GoogleApiClient based one.
     */
    public static SafetyNetVerifier create(Context ctx) {
        if (!AndroidUtils.isGooglePlayServicesAvailable(ctx)) {
            Logger.warning("Can not check SafetyNet. Details: Google Play Services on device is not available.");
            return null;
        }
        SafetyNetVerifier verifier = tryCreate1101(ctx);
        if (verifier == null) {
            verifier = new SafetyNet780Verifier(ctx);
        }
        return verifier;
    }

    public static boolean isAvailable(Context context) {
        return (hasApi1101(context) || hasApi780(context));
    }

    public static boolean hasApi780(final Context context) {
        try {
            final ClassLoader classLoader = context.getClassLoader();
            // Loading the class of SafetyNet.API through the context's loader succeeds only if the
            // older API is present; any throwable means it is not.
            final Class<?> loadClass = classLoader.loadClass(SafetyNet.API.getClass().getName());
            if (loadClass != null) {
                return true;
            }
        }
        catch (Error | Exception error) {
            Logger.info("No SafetyNet 780 package found");
        }
        return false;
    }

    public static boolean hasApi1101(final Context context) {
        try {
            // A client is created only to test that getClient can run; it is then discarded.
            final Object client = SafetyNet.getClient(context);
            if (client != null) {
                return true;
            }
        }
        catch (Error | Exception error) {
            Logger.info("No SafetyNet 1101 package found");
        }
        return false;
    }

    static SafetyNetVerifier tryCreate1101(final Context context) {
        try {
            return new SafetyNet1101Verifier(context);
        }
        catch (Error | Exception error) {
            // Any Error or Exception from the constructor gives null, which create takes as the
            // signal to use the older API.
            Logger.info("Operator app included SafetyNet version below 11.0.1");
            return null;
        }
    }
}
