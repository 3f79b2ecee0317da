package com.evtavio.elmedor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether the app is coming back from the background. The app counts as gone to the
 * background when the activity resumed last is stopped before any other activity resumes (a
 * configuration change does not count). The next resume then reports a return from background,
 * until some activity resumes again.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private Activity lastResumed;
    private boolean inBackground;
    private boolean returningFromBackground;

    /**
     * Valid from the resume of an activity (the callbacks run inside Activity.onResume) until the
     * next resume.
     */
    public boolean isReturningFromBackground() {
        return returningFromBackground;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Read before clearing inBackground, so the flag reports the state left by the last
        // qualifying stop.
        returningFromBackground = inBackground;
        inBackground = false;
        lastResumed = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Stopping an activity other than the last resumed one, such as the previous screen after
        // a transition, is not leaving the app. A rotation stops the same screen and is skipped
        // too.
        if (activity == lastResumed && !activity.isChangingConfigurations()) {
            inBackground = true;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Drops the reference so a destroyed activity is not held until the next resume.
        if (activity == lastResumed) {
            lastResumed = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
