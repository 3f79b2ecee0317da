/*
 * Handler bound to the looper of the thread that first calls ensureInstance, which lets native
 * code have its pending work run on that thread. Each _invokeFromUIThread call posts one task that
 * runs processFromUIThread there.
 */
package com.evtavio.elmedor;

import android.os.Handler;

class UIDispatcher extends Handler {
	static UIDispatcher instance;
	
	private UIDispatcher() {
		createCPPFacade();	
	}

	private native void createCPPFacade();
	private native void destroyCPPFacade();	
	private native void processFromUIThread();
	
	private void _invokeFromUIThread() {
		this.post(new Runnable() {
			@Override
			public void run() {
				processFromUIThread();
			}
		});
	}

	/**
	 * Later calls keep the first instance and its looper.
	 */
	public static void ensureInstance() {
		if (instance == null) {
			instance = new UIDispatcher();
		}
	}
	
}
