package com.evtavio.elmedor;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class RootFileProvider extends FileProvider {
    /**
     * From API 24 on, a content URI under authority "<package>.com.evtavio.provider" is
     * returned; older versions get a plain file URI.
     */
    public static Uri getUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return getUriForFile(
                    context, context.getApplicationContext().getPackageName()+".com.evtavio.provider",
                    file
            );
        } else {
            return Uri.fromFile(file);
        }
    }
}
