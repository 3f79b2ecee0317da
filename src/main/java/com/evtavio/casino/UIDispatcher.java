/*
 * Keeps one Handler bound to the thread of the first ensureInstance call and creates the native
 * facade when it is built; _invokeFromUIThread queues a Runnable so that processFromUIThread runs
 * later on that Handler's thread.
 */
package com.evtavio.casino;

import android.os.Handler;

class UIDispatcher extends Handler {
    static UIDispatcher instance;

    private UIDispatcher()
    {
        createCPPFacade();
    }

    private native void createCPPFacade();
    private native void destroyCPPFacade();
    private native void processFromUIThread();

    private void _invokeFromUIThread()
    {
        this.post(new Runnable() {
            @Override
            public void run() {
                processFromUIThread();
            }
        });
    }

    public static void ensureInstance()
    {
        if (instance == null)
        {
            instance = new UIDispatcher();
        }
    }
}
