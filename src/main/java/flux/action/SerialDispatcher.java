package flux.action;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton dispatcher that posts Actions one by one to its own looper.
 * Each Action runs its work on a shared thread pool and is waited for
 * with its timeout. Use {@link #post(Action)} to queue an Action and
 * {@link #shutdown()} to stop the dispatcher thread.
 */
public class SerialDispatcher extends DispatchThread {

    private static SerialDispatcher instance;
    private Handler handler;

    private SerialDispatcher(String name) {
        super(name);
        // Pool of 10 threads shared by all Actions this dispatcher posts.
        this.executor = Executors.newFixedThreadPool(10);
    }

    public static synchronized SerialDispatcher getInstance() {
        if (instance == null) {
            instance = new SerialDispatcher("SerialDispatcher");
            // Renames the thread with its hash code so each instance is identifiable.
            instance.setName("SerialDispatcher@" + instance.hashCode());
            instance.start();
        }
        return instance;
    }

    private ExecutorService executor;

    public synchronized void post(Action action) {
        if (action != null) {
            action.setExecutor(executor);
            // The handler is created lazily because getLooper() blocks until the started thread
            // has prepared its looper.
            if (handler == null) {
                handler = new Handler(getLooper());
            }
            handler.post(action);
        }
    }

    /**
     * After this the singleton is cleared, so the next getInstance() builds a new thread and pool.
     */
    public synchronized void shutdown() {
        if (executor != null) {
            try {
                // shutdownNow interrupts running Actions; queued pool tasks are dropped.
                executor.shutdownNow();
            } catch (Exception ignored) {}
            executor = null;
        }
        Looper looper = getLooper();
        if (looper != null) {
            // quitSafely lets messages already due finish first; it only exists from API 18.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                looper.quitSafely();
            } else {
                looper.quit();
            }

        }
        instance = null;
        Log.i("SerialDispatcher", "Stopped dispatcher");
        System.gc();
    }

    @Override
    public final synchronized void start() {
        try {
            // A second start() on the same thread throws; it is logged instead of propagated.
            super.start();
        } catch (Exception e) {
            Log.e("SerialDispatcher", "Can not start Dispatcher. Details: " + e.getMessage());
        }
    }
}
