/*
 * Wraps the work defined in execute() so a dispatcher can run it as a Runnable. run() submits a
 * Callable that calls execute() to the executor given through setExecutor, then blocks for up to
 * the timeout and logs whether it finished, timed out or failed. The executor has to be set before
 * run() is called, and name, timeout and params are set through chained setters.
 */
package flux.action;

import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class Action<Params> implements Runnable {

    protected Params[] params;

    protected Callable<Result> callable;

    protected String name;
    protected int timeoutMillis;
    private static String TAG = "FluxAction";

    @SafeVarargs
    public Action(Params... params) {
        this.name = "NoName";
        // The default timeout is 30000 ms, which is 30 seconds, unless setTimeout replaces it with
        // a positive value.
        this.timeoutMillis = 30000;
        this.setParams(params);
    }

    public abstract Result execute();

    public Action<Params> setTimeout(int millis) {
        if (millis <= 0) {
            throw new IllegalArgumentException("Action timeout must be greater than 0");
        }
        this.timeoutMillis = millis;
        return this;
    }

    public Action<Params> setName(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Action name can not null or empty");
        }
        this.name = name;
        return this;
    }

    public Action setParams(Params... params) {
        this.params = params;
        return this;
    }

    // Set by the dispatcher before the action is posted
    protected ExecutorService executor;
    void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public String getName() {
        // Unnamed actions get their hash code appended, such as "NoName@12345", so log lines can
        // tell them apart. The check ignores case, so a name set to "noname" is also suffixed.
        if (name.equalsIgnoreCase("NoName")) {
            return name + "@" + this.hashCode();
        }
        return name;
    }

    public int getTimeout() {
        return timeoutMillis;
    }

    public Callable<Result> getCallable() {
        // The Callable is built the first time it is needed and then reused, so repeated runs
        // submit the same object.
        if (callable == null) {
            callable = new Callable<Result>() {
                @Override
                public Result call() {
                    return execute();
                }
            };
        }
        return callable;
    }

    /**
     * Being synchronized, two runs of the same instance can't overlap, and a second run waits
     * until the first has finished waiting.
     */
    @Override
    public final synchronized void run() {
        try {
            Future<Result> future = executor.submit(getCallable());
            try {
                // This blocks the calling looper thread until execute() returns or the timeout
                // passes; the returned Result is not used.
                future.get(getTimeout(), TimeUnit.MILLISECONDS);
                Log.i(TAG, toString() + " finished");
            } catch (TimeoutException e) {
                Log.w(TAG, toString() + " time out");
            } catch (Exception e) {
                Log.e(TAG, toString() + " error. Details: " + e.getMessage());
            }
        } catch (Exception ignored) {}
    }

    @Override
    public String toString() {
        return "Action " + getName();
    }

    /**
     * Base type for values returned by {@link #execute()}.
     */
    public static class Result {
        // no op
    }
}
