package com.evtavio.elmedor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.v2.LoginFullscreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;

/** Asset setup (SetupTask) and the device gates of the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class StartSetupTest {

    private Application app;

    @Before
    public void mountStorage() {
        StartFlow.mountStorage();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void clearPlacedFiles() {
        // A later test may expect no expansion file, so everything placed or extracted is removed.
        clearStorage();
    }

    @Test
    public void setupReplacesAnExtractedFileWhoseDigestDiffersThenStartsTheEngine() throws Exception {
        StartFlow.placeExpansionFile();
        // A file left from an earlier install: same size as the archive's entry, other content.
        File ini = new File(app.getExternalFilesDir(null), "ElmeDor.ini");
        Files.write(ini.toPath(), "[Engxxx]\n".getBytes(StandardCharsets.UTF_8));

        Activity activity = StartFlow.launch();

        assertEquals(LoginFullscreenActivity.class, activity.getClass());
        // "[Engxxx]\n" and "[Engine]\n" are both 9 bytes, so only the digest shows the difference.
        assertEquals("[Engine]\n", new String(Files.readAllBytes(ini.toPath()), StandardCharsets.UTF_8));
        // Setup also creates the News directory in the external cache.
        assertTrue(new File(app.getExternalCacheDir(), "News").isDirectory());
        assertTrue(ElmeDorApp.getInstance().isEngineStarted());
    }

    @Test
    public void corruptExpansionFileShowsTheSetupFailedExitDialog() throws Exception {
        StartFlow.placeExpansionFile();
        File obb = new File(app.getObbDir(), "main.33951." + app.getPackageName() + ".obb");
        byte[] whole = Files.readAllBytes(obb.toPath());
        // Cut inside the entry's data, as an interrupted copy leaves it.
        try (FileOutputStream out = new FileOutputStream(obb)) {
            // The local header is 30 bytes plus the 11-byte name, so the data starts at byte 41
            // and the cut at 45 falls inside it.
            out.write(whole, 0, 45);
        }

        Activity activity = StartFlow.launch();

        assertEquals(StartActivity.class, activity.getClass());
        assertEquals(app.getString(R.string.TXTMOB_Setup_failedX_please_check_ext_ELL), fatalErrorMessage(activity));
        assertFalse(ElmeDorApp.getInstance().isEngineStarted());
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp-port-mdpi")
    public void screenUnder800x480GetsTheExitDialogAndNoSetup() throws Exception {
        StartFlow.placeExpansionFile();

        Activity activity = StartFlow.launch();

        assertEquals(StartActivity.class, activity.getClass());
        assertEquals(app.getString(R.string.TXTMOB_We_have_identified_your_device_ELL, "480x320", "800x480"),
                fatalErrorMessage(activity));
        assertFalse(new File(app.getExternalFilesDir(null), "ElmeDor.ini").exists());
        assertFalse(ElmeDorApp.getInstance().isEngineStarted());
    }

    @Test
    public void androidBefore442GetsItsMessageAndOkExits() throws Exception {
        // 4.4.1 sits just under the 4.4.2 minimum named in the message.
        ShadowBuild.setVersionRelease("4.4.1");
        // Below Android 6 storage permissions are granted at install, so none is asked for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StartFlow.placeExpansionFile();

        Activity activity = StartFlow.launch();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.TXTMOB_We_have_discontinued_support_f_ELL_1, "4.4.1", "4.4.2"),
                shadowOf(alert).getMessage().toString());
        assertFalse(ElmeDorApp.getInstance().isEngineStarted());
        // OK both finishes the screen and kills the process.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * The app's OBB dir stays that of an earlier test in the same sandbox, so what a test placed or
     * extracted is removed after it (a later test may start with no expansion file).
     */
    public static void clearStorage() {
        Application app = RuntimeEnvironment.getApplication();
        // getExternalFilesDir may give null; deleteContents accepts it.
        for (File dir : new File[] { app.getObbDir(), app.getExternalFilesDir(null), app.getExternalCacheDir() }) {
            deleteContents(dir);
        }
    }

    private static void deleteContents(File dir) {
        // listFiles gives null for a plain file, which ends the recursion.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                // Emptied first, since File.delete fails on a non-empty directory.
                child.delete();
            }
        }
    }

    private static String fatalErrorMessage(Activity activity) {
        Fragment dialog = ((StartActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("_dialog_" + R.layout.dialog__fatalerror + "_0_");
        return ((TextView) dialog.getView().findViewById(R.id.message)).getText().toString();
    }
}
