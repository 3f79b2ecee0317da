/*
 * Runs runInBackground on a new thread and hands its result to deliverResult through a Handler
 * bound to the looper of the thread that called execute. The constructor and execute record
 * whether that caller is the main thread, and the anonymous Thread's overridden start builds the
 * Handler before the worker begins. When the caller has no looper, start prepares one, launches
 * the worker and then blocks in Looper.loop until the delivery runnable quits that looper.
 */
package app.async;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on a background thread and delivers the result through a Handler
 * on the calling thread's looper, preparing a looper when the caller has none.
 */
public abstract class LooperAsyncTask<Params, Progress, Result> {

    private Params[] mParams;
    private Handler mHandler;
    /**
     * True when the latest constructor or execute call ran on the main thread; start then uses the
     * plain Handler constructor.
     */
    private boolean mMain;
    /**
     * Set only when start had to prepare a looper itself; the delivery runnable clears it and
     * quits that looper.
     */
    private boolean mQuitLooperOnFinalize = false;

    public LooperAsyncTask() {
        checkMainThread();
    }

    private void  checkMainThread() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            mMain = true;
        } else {
            mMain = false;
        }
    }

    protected abstract Result runInBackground(final Params... params);
    protected abstract void deliverResult(final Result result);

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        Looper looper = Looper.myLooper();

        if (mQuitLooperOnFinalize && looper != null) {

            if (Build.VERSION.SDK_INT >= 18) {
                looper.quitSafely();
            } else {
                looper.quit();
            }

            mQuitLooperOnFinalize = false;
        }
    }

    public final synchronized void execute(final Params... params) {
        mParams = params;
        checkMainThread();
        mQuitLooperOnFinalize = false;

        // The name uses the hash of the subclass's Class object, so every task of one subclass
        // gets the same thread name.
        new Thread("LooperAsyncTask$" + this.getClass().hashCode()) {

            @Override
            public void run() {
                final Result result = runInBackground(mParams);

                // mHandler is assigned in the overridden start before super.start runs, so it is
                // already set when the worker reaches this line.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliverResult(result);

                        if (mQuitLooperOnFinalize) {
                            mQuitLooperOnFinalize = false;

                            if (Build.VERSION.SDK_INT >= 18) {
                                // This runs on the caller's thread, which is inside Looper.loop;
                                // quitting lets that loop return so execute can return to its
                                // caller.
                                Looper.myLooper().quitSafely();
                            } else {
                                Looper.myLooper().quit();
                            }
                        }
                    }
                });
            }

            @Override
            public final synchronized void start() {

                if (mMain) {
                    mHandler = new Handler();
                } else {
                    // no Looper exists yet
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                        mHandler = new Handler();

                        mQuitLooperOnFinalize = true;

                        // The worker starts only after the looper and Handler exist, and before
                        // loop blocks, so execute waits here until delivery has finished.
                        super.start();

                        Looper.loop();

                        // Returning skips the second super.start below, which would throw
                        // IllegalThreadStateException on an already started thread.
                        return;
                    } else {
                        mHandler = new Handler(Looper.myLooper());
                    }
                }

                super.start();
            }
        }.start();
    }
}
