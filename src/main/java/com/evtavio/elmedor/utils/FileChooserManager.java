/*
 * Holds the one pending web file chooser callback, starts the system image picker on the current
 * activity, and later delivers the picked image back to that callback. launchPicker stores the
 * callback before starting the picker. handleActivityResult, fed from the activity's result,
 * answers the callback and then clears it so a new request can start. Request code 102 gets a Uri
 * array; 103 gets a single Uri, turned into a file Uri when it is a content Uri.
 */
package com.evtavio.elmedor.utils;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.ValueCallback;

import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;

import java.io.File;

public class FileChooserManager {
    private static FileChooserManager instance = new FileChooserManager();

    private ValueCallback callback;

    private FileChooserManager() {
        // nothing to do
    }

    /**
     * Reads the media store file path column for a content Uri; on any failure it logs the error
     * and returns the empty string.
     */
    private String getPathFromUri(Uri uri) {
        String filePath = "";
        String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME };
        Cursor cursor = null;
        try {
            cursor = ElmeDorApp.getInstance().getCurrentActivity().getContentResolver().query(
                    uri, filePathColumn, null, null, null);
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            cursor.moveToFirst();
            filePath = cursor.getString(columnIndex);
        } catch (Exception e) {
            ElmeDorApp.getInstance().logMessage(Log.DEBUG, getClass().getSimpleName() + ": Failed to process image URL from Intent.ACTION_PICK: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    public static FileChooserManager getInstance() {
        return instance;
    }

    public ValueCallback getCallback() {
        return callback;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False means the result belongs to some other request or nothing is waiting, so the
        // caller can handle it elsewhere.
        if (ElmeDorApp.getInstance().getCurrentActivity() == null || ((requestCode != 102 && requestCode != 103) || callback == null)) {
            return false;
        }

        // A cancelled pick or missing data yields null, which is still passed to the callback
        // below.
        Uri result = (data == null || resultCode != ElmeDorActivity.RESULT_OK) ? null : data.getData();

        if (requestCode == 102) {
            Uri[] results = null;
            if (result != null) {
                results = new Uri[]{ result };
            }
            callback.onReceiveValue(results);
        } else {
            if (result != null && result.toString().startsWith("content://")) {
                String path = getPathFromUri(result);
                result = Uri.fromFile(new File(path));
            }
            callback.onReceiveValue(result);
        }
        // Cleared after every delivery so FileChooserChromeClient may launch the next picker.
        callback = null;

        return true;
    }

    public void clearCallback() {
        callback = null;
    }

    public void launchPicker(ValueCallback valueCallback, int requestCode) {
        ElmeDorActivity currentActivity = ElmeDorApp.getInstance().getCurrentActivity();
        if (currentActivity != null && !currentActivity.isFinishing()) {
            callback = valueCallback;
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            currentActivity.startActivityForResult(i, requestCode);
        }
    }
}
