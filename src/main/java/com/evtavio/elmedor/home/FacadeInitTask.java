package com.evtavio.elmedor.home;

import android.os.AsyncTask;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.ElmeDorApp;

/**
 * Collects device info off the UI thread, then creates the engine and facade on the UI thread.
 */
class FacadeInitTask extends AsyncTask<Void, Integer, Void> {
    /**
     * Constructor that takes the setup task as parameter so that C++ code can be called from here as well.
     *
     * @param parent Setup task that started this task.
     */
    FacadeInitTask(SetupTask parent) {
        setupTask = parent;
    }

    @Override
    protected Void doInBackground(Void... params) {
        DeviceInfoAndroid.getInstance().collectDeviceInfo();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        ElmeDorApp.getInstance().initEngine(setupTask.mode,
                        setupTask.owner.versionCode, setupTask.owner.releaseVersion);
        // The handle is stored on the activity so that pause, resume and destroy can reach the
        // native facade.
        setupTask.owner.facadeHandle = setupTask.owner.createCPPFacade();
        setupTask.owner.resumeCPPFacade(setupTask.owner.facadeHandle);
    }

    final SetupTask setupTask;
}
