package com.evtavio.elmedor.dialog.advanced;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;

import pub.devrel.easypermissions.EasyPermissions;

public class IdPhotoDialog extends AdvancedDialog {
    /**
     * Decodes the file downsampled to about the size of the view.
     */
    private Bitmap decodeScaledBitmap(String path, ImageView v) {
        BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
        // The first pass reads only the bounds, without decoding pixels.
        bmpOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bmpOptions);
        int origWidth = bmpOptions.outWidth;
        int origHeight = bmpOptions.outHeight;
        int targetWidth = v.getWidth();
        int targetHeight = v.getHeight();
        BitmapFactory.Options bmpOptions2 = new BitmapFactory.Options();
        // Downsample so the image fits the target view
        bmpOptions2.inSampleSize = (int) Math.ceil(Math.max(((double) origWidth) * 1.0d / ((double) targetWidth), ((double) origHeight) * 1.0d / ((double) targetHeight)));
        return BitmapFactory.decodeFile(path, bmpOptions2);
    }

    @Override
    public void onClick(View view) {
        // Every clickable view here needs a tag or this throws.
        String targetView = view.getTag().toString();
        ElmeDorApp.SessionState state = ElmeDorApp.getInstance().getSessionState();
        if (targetView.equals("id") || targetView.equals("bank")) {
            boolean hasCameraAccess = EasyPermissions.hasPermissions(getContext(), "android.permission.CAMERA");
            if (hasCameraAccess) {
                ElmeDorApp.getInstance().launchCameraCapture(targetView);
                return;
            }
            // Without camera access, the dialog sends cancel before asking for the permission.
            clickSourceAndRefresh(this.nativeHandle, "cancel");
            ((ElmeDorActivity) getActivity()).requestCameraPermission(123);
            return;
        }
        // Any other button clears the stored image paths before sending its result.
        state.clear();
        clickSourceAndRefresh(this.nativeHandle, view.getTag().toString());
    }

    @Override
    protected void onSetup() {
        super.onSetup();
        ElmeDorApp.SessionState state = ElmeDorApp.getInstance().getSessionState();
        String idPath = ElmeDorApp.getInstance().getPendingImagePath("id");
        // A pending capture is saved in the session and then reported on the next view pass, after
        // setup is done.
        if (idPath != null) {
            state.token = idPath;
            this.contentView.post(new Runnable() {
                public void run() {
                    IdPhotoDialog.this.clickSourceAndRefresh(IdPhotoDialog.this.nativeHandle, "id");
                }
            });
        }
        String bankPath = ElmeDorApp.getInstance().getPendingImagePath("bank");
        if (bankPath != null) {
            state.url = bankPath;
            this.contentView.post(new Runnable() {
                public void run() {
                    IdPhotoDialog.this.clickSourceAndRefresh(IdPhotoDialog.this.nativeHandle, "bank");
                }
            });
        }
        // Previews run after the view is laid out because decodeScaledBitmap needs the view's
        // size.
        if (state.token != null) {
            ImageView iv = (ImageView) this.contentView.findViewWithTag("id");
            iv.setImageBitmap(decodeScaledBitmap(state.token, iv));
        }
        if (state.url != null) {
            ImageView iv2 = (ImageView) this.contentView.findViewWithTag("bank");
            iv2.setImageBitmap(decodeScaledBitmap(state.url, iv2));
        }
    }
}
