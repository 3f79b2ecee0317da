/*
 * Runs the startup resource check off the UI thread: when resource validation is enabled in
 * preferences, it compares the main OBB and the bundled cache-assets zip with their extracted
 * copies and re-extracts only the ones that differ. Both extractions share one 0–100 progress
 * range, split by archive size. The outcome is kept in the owner's setupDone flag, which
 * onPostExecute reads on the UI thread to either show a failure dialog or start FacadeInitTask.
 */
package com.evtavio.elmedor.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.PrefManager;
import com.evtavio.elmedor.dialog.advanced.RestartExitDialog;
import com.evtavio.elmedor.net.R;

import java.io.File;
import java.io.IOException;

/**
 * AsyncTask used to check and extract the main OBB and the cache assets.
 */
class SetupTask extends AsyncTask<Void, Integer, Void> {
    /**
     * Constructor that takes the calling activity as parameter so that C++ code can be called from here as well.
     *
     * @param activity Parent activity.
     * @param m        Start mode, passed on to the engine initialization.
     */
    SetupTask(StartActivity activity, int m) {
        owner = activity;
        mode = m;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Starts as true so that setup counts as done when validation is off or both archives
        // already match.
        owner.setupDone = true;
        if (PrefManager.getInstance().isValidateResources()) {
            // Begin with the primary expansion file, then asset packages
            int version = 33951;
            String zipFile = owner.getObbDir() + "/main." + version + "." + owner.getPackageName() + ".obb";
            File destination = owner.getExternalFilesDir(null);

            long mainTotalSize = 0, cacheAssetsTotalSize = 0;

            boolean mainArchiveValid = owner.isArchiveValid(zipFile, destination, true);
            long mainArchiveSize = 0;
            if (!mainArchiveValid) {
                // Get zip size to determine weight
                mainArchiveSize = new File(zipFile).length();
            }

            File cacheAssetsDestination = owner.getExternalCacheDir();
            String cacheAssetsZip = "CacheAssets.zip";

            boolean cacheAssetsArchiveValid = owner.isAssetArchiveValid(cacheAssetsZip, cacheAssetsDestination);
            long cacheAssetsArchiveSize = 0;
            if (!cacheAssetsArchiveValid) {
                // If the asset cannot be opened, its size stays 0, so the cache archive gets no
                // share of the progress range.
                try {
                    // Get zip size to determine weight
                    AssetFileDescriptor afd = owner.getAssets().openFd(cacheAssetsZip);
                    cacheAssetsArchiveSize = afd.getLength();
                } catch (IOException ioe) {
                }
            }

            // Valid archives count as 0, so only the archives being extracted split the range; for
            // example, main 300 MB and cache 100 MB give weights 0.75 and 0.25.
            mainTotalSize = mainArchiveValid ? 0 : mainArchiveSize;
            cacheAssetsTotalSize = cacheAssetsArchiveValid ? 0 : cacheAssetsArchiveSize;
            if (!mainArchiveValid) {
                owner.setupDone = owner.extractArchive(zipFile, destination,
                        (float) mainTotalSize / (mainTotalSize + cacheAssetsTotalSize), 0f, true);
            }

            // Cache extraction is skipped once the main extraction has failed; its offset is the
            // last progress the main extraction reported, e.g. 75.
            if (owner.setupDone && !cacheAssetsArchiveValid) {
                owner.setupDone = owner.extractAssetArchive(cacheAssetsZip, cacheAssetsDestination,
                        (float) cacheAssetsTotalSize / (mainTotalSize + cacheAssetsTotalSize), owner.progressValue);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (!owner.setupDone) {
            // showSimpleDialog may return null, so a plain AlertDialog whose button ends the app
            // is built instead.
            RestartExitDialog dialog = (RestartExitDialog) owner.showSimpleDialog(5);

            if (dialog == null) {
                try {
                    new AlertDialog.Builder(owner).setMessage(owner.getResources().getString(R.string.TXTMOB_Setup_failedX_please_check_ext_ELL))
                            .setPositiveButton(owner.getResources().getString(R.string.TXTCLI_Exit), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ElmeDorApp.getInstance()._kill(0);
                                }
                            }).show();
                } catch (Exception e) {
                    // We do not know what to do here at the moment.
                }
            } else {
                dialog
                        .setMessage(owner.getResources().getString(R.string.TXTMOB_Setup_failedX_please_check_ext_ELL));
            }
        } else {
            // FacadeInitTask is reached only after a successful setup; it passes this task's mode
            // on to the engine initialization.
            new FacadeInitTask(this).execute();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        owner.updateSetupProgress(values[0].intValue());
    }

    final StartActivity owner;
    final int mode;
}
