/*
 * Keeps a single app-wide queue of pending screen launches, one entry per request class, and
 * starts them one at a time. Callers add requests with enqueue. A screen that is done calls
 * launchNext with itself. The queue then drops that screen's own entry, takes the entry with the
 * lowest priority number, and either opens the casino through CasinoLibManager or starts that
 * activity class through the application.
 */
package com.evtavio.elmedor.utils;

import android.content.Intent;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.casino.CasinoGameActivity;
import com.evtavio.elmedor.casino.CasinoLibManager;

import java.util.Comparator;
import java.util.Iterator;
import java.util.PriorityQueue;

public class ActivityQueue {

    /**
     * The runtime class of the implementing object is what later gets launched, and it is also the
     * key used to find duplicates.
     */
    public interface ActivityRequest {
        boolean isLaunchBlocked();
        int getPriority();
    }

    /** This class wrappers the data for an activity request. */
    private static final class QueuedActivity {
        private final Class activityClass;
        private final int priority;

        QueuedActivity(ActivityRequest activityRequest) {
            this.activityClass = activityRequest.getClass();
            this.priority = activityRequest.getPriority();
        }

        public Class getActivityClass() {
            return activityClass;
        }
    }

    private static class InstanceHolder {
        static final ActivityQueue instance = new ActivityQueue();
    }

    private ActivityQueue() {
    }

    public static ActivityQueue getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Pending activity requests, ordered by priority.
     */
    private PriorityQueue<QueuedActivity> queue= new PriorityQueue<>(4, new Comparator<QueuedActivity>() {
        @Override
        public int compare(QueuedActivity o1, QueuedActivity o2) {
            // Lower numbers come out first: with priorities 5 and 2 queued, poll returns the entry
            // with 2.
            return o1.priority - o2.priority;
        }
    });

    public void enqueue(ActivityRequest activityRequest) {
        boolean activityRequestFound = false;

        // Check there isn't an existing request.
        for (QueuedActivity a : queue) {
            // Duplicates are judged by runtime class, not by object, so a second request of the
            // same class keeps the first entry and its priority.
            if (a.getActivityClass() == activityRequest.getClass()) {
                activityRequestFound = true;
                break;
            }
        }
        if (!activityRequestFound) {
            queue.offer(new QueuedActivity(activityRequest));
        }
    }

    public void clear() {
        if (queue != null) {
            queue.clear();
        }
    }

    public void launchNext(ActivityRequest callingActivityRequest) {
        if (queue == null || queue.size() == 0) {
            return;
        }
        if (callingActivityRequest.isLaunchBlocked()) {
            // Launching is blocked for the caller, leave the queue as it is.
            return;
        }
        Iterator<QueuedActivity> it = queue.iterator();
        while (it.hasNext()) {
            // Drops every entry for the caller's own class, so a screen never relaunches itself.
            if (it.next().getActivityClass() == callingActivityRequest.getClass()) {
                it.remove();
            }
        }
        QueuedActivity nextActivityToLaunch = queue.poll();
        if (nextActivityToLaunch == null) {
            return;
        }
        // Start available request
        if (nextActivityToLaunch.getActivityClass() == CasinoGameActivity.class) {
            try {
                // Null pointer failures from the casino library are swallowed; poll has already
                // removed the entry, so it is not retried.
                CasinoLibManager.getInstance().openCasinoOrLobby("casino");
            } catch (NullPointerException e) {
                // ignored
            }
        } else {
            // Reorder-to-front brings an existing instance of the class forward instead of
            // creating another.
            ElmeDorApp.getInstance().startActivity(
                    new Intent(ElmeDorApp.getInstance().getActivityContext(), nextActivityToLaunch.getActivityClass())
                            .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            );
        }
    }

}
