package app.root;

import android.content.Context;

/**
 * Process-wide holder of the application Context for the geolocation SDK. The client constructor
 * stores it; every getter returns the same Context, or null before a client was created.
 */
public final class AppContext {
    private static Context context;

    private AppContext() {
    }

    /**
     * The application context is kept, so no Activity is retained by the holder.
     */
    public static void set(Context ctx) {
        // A null ctx is ignored, so a Context once held is never cleared.
        if (ctx != null) {
            Context app = ctx.getApplicationContext();
            // Falls back to ctx itself when it reports no application context.
            context = app != null ? app : ctx;
        }
    }

    /**
     * get, getContext and getInstance all return this one field.
     */
    public static Context get() {
        return context;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getInstance() {
        return context;
    }

    /**
     * Null when no Context is held yet; callers cast the service to its manager type.
     */
    public static Object getSystemService(String name) {
        return context == null ? null : context.getSystemService(name);
    }
}
