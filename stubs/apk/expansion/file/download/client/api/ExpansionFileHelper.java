// Stand-in for Google's Play APK expansion downloader library (play_apk_expansion/downloader_library,
// com.google.android.vending.expansion.downloader), which is served by no registry reachable here,
// under the one set of readable names that the app uses. Stands in for Helpers.
package apk.expansion.file.download.client.api;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/** Names and finds expansion files in the app's OBB directory. */
public class ExpansionFileHelper {

    public static final int FILE_STATE_MISSING = 0;
    public static final int FILE_STATE_DOWNLOADING = 1;
    public static final int FILE_STATE_COMPLETE = 2;

    /** A file being downloaded is written under its name plus this, and renamed when complete. */
    static final String TEMP_EXT = ".tmp";

    public static String getExpansionFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** False also when the OBB directory is unavailable (no shared storage). */
    public static boolean fileExists(Context c, String fileName) {
        File obbDir = c.getObbDir();
        // Presence only. The library's doesFileExist also compares the file's size and can delete
        // a mismatch.
        return obbDir != null && new File(obbDir, fileName).exists();
    }

    public static int getFileState(Context c, String fileName) {
        if (fileExists(c, fileName)) {
            return FILE_STATE_COMPLETE;
        }
        if (fileExists(c, fileName + TEMP_EXT)) {
            return FILE_STATE_DOWNLOADING;
        }
        return FILE_STATE_MISSING;
    }

    public static boolean canWriteExpansionFile(Context c) {
        return c.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
