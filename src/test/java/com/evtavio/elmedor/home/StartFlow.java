package com.evtavio.elmedor.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.evtavio.elmedor.ExpansionFileDownloaderService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the program as Android does: the manifest's launcher activity, then each activity and
 * service it starts, with the user granting each permission asked for.
 */
public final class StartFlow {

    /**
     * Kept across launch so that started-service intents reach the same instance whose binder the
     * bind returned.
     */
    private static ServiceController<ExpansionFileDownloaderService> downloader;
    /**
     * The request already answered. Without it the same request would be granted every round, and
     * the loop would never go quiet.
     */
    private static ShadowActivity.PermissionsRequest answered;

    private StartFlow() {
    }

    /** Shared storage is mounted, so the app has an OBB directory, empty as on a new install. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        // Each test begins with no expansion file; placeExpansionFile puts one back.
        expansionFile().delete();
    }

    private static File expansionFile() {
        Application app = RuntimeEnvironment.getApplication();
        // The name must match the one StartActivity looks for.
        return new File(app.getObbDir(), "main.33951." + app.getPackageName() + ".obb");
    }

    /** Puts the expansion file where StartActivity looks for it, as if the downloader had fetched it. */
    public static void placeExpansionFile() throws Exception {
        File obb = expansionFile();
        // The OBB directory may not exist yet.
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("ElmeDor.ini"));
            // One 9-byte entry. StartSetupTest relies on this size for its same-size stale file
            // and its cut at 45 bytes.
            zip.write("[Engine]\n".getBytes("UTF-8"));
            zip.closeEntry();
        }
    }

    /**
     * Launches the launcher activity and follows what it starts until nothing more happens; returns
     * the activity the user sees.
     */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Binding to the expansion downloader reaches its service, as Android's binding does.
        Intent bind = new Intent(app, ExpansionFileDownloaderService.class);
        // Only created. Its onBind binder is what a bind with this intent receives.
        downloader = Robolectric.buildService(ExpansionFileDownloaderService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, ExpansionFileDownloaderService.class), downloader.get().onBind(bind));

        Activity current = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Background tasks (setup, facade init) post back to the main looper: wait for 100 quiet rounds.
        for (int quietRounds = 0; quietRounds < 100; quietRounds++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent nextActivity = shadowOf(app).getNextStartedActivity();
            Intent nextService = shadowOf(app).getNextStartedService();
            if (nextActivity != null) {
                // An intent with no component is the system's (the permission prompt, settings).
                if (nextActivity.getComponent() != null) {
                    current = start(nextActivity);
                }
                quietRounds = 0;
            } else if (nextService != null) {
                // Other services are left unstarted.
                if (nextService.getComponent().getClassName().equals(ExpansionFileDownloaderService.class.getName())) {
                    // Runs the command with flags 0 and start id 1.
                    downloader.withIntent(nextService).startCommand(0, 1);
                }
                quietRounds = 0;
            } else if (grantRequestedPermissions(current)) {
                quietRounds = 0;
            } else {
                // Gives background threads time to post before the next round.
                Thread.sleep(20);
            }
        }
        return current;
    }

    /** The user answers the activity's permission request by allowing it. */
    private static boolean grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A finishing activity is not answered.
        if (request == null || request == answered || activity.isFinishing()) {
            return false;
        }
        answered = request;
        // Granted in the app first, so permission checks agree with the results passed back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // Explicit intents only: the class comes from the component.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives create, start and resume and makes the window visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }
}
