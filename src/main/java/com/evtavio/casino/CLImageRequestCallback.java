/*
 * Returns a requested image by id, either as a Bitmap with a Rect or as raw bytes.
 */
package com.evtavio.casino;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface CLImageRequestCallback {
    public abstract void onImageReady(int id, Bitmap bitmap, Rect rect);

    public abstract void onImageReady(int id, byte[] data);
}
