package flux.action;

import android.os.HandlerThread;

/**
 * Base thread for dispatchers that run Actions on their own looper.
 */
public abstract class DispatchThread extends HandlerThread {

    /**
     * Simple Thread constructor to initiate a Dispatcher Thread
     *
     * @param name of the Thread
     */
    public DispatchThread(String name) {
        super(name);
    }
}
