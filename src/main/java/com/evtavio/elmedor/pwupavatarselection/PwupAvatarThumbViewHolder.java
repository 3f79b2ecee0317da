/*
 * A thumbnail cell with an avatar image and a frame. The frame is tinted for the saved avatar. The
 * pending avatar can be drawn 10% larger, and its frame is disabled so it cannot be tapped again.
 * Cell sizes come from a quarter of a given size.
 */
package com.evtavio.elmedor.pwupavatarselection;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evtavio.elmedor.net.R;

public class PwupAvatarThumbViewHolder extends RecyclerView.ViewHolder {
    private final ImageView frame;
    private final ImageView image;

    public PwupAvatarThumbViewHolder(View v) {
        super(v);
        this.image = (ImageView) v.findViewById(R.id.pwup_thumb_image);
        this.frame = (ImageView) v.findViewById(R.id.pwup_thumb_frame);
    }

    /**
     * The double is truncated back to an int, so for 810 this gives 202.
     */
    public static int getQuarterSize(int visibleSpace) {
        double length = visibleSpace;
        return (int) (length / 4.0d);
    }

    public static int getQuarterPosition(int visibleSpace) {
        return visibleSpace / 4;
    }

    private static float getScaleFactor(boolean selected, boolean allowEnlarge) {
        // Gives 1.1 only when both flags are true, and 1.0 otherwise.
        return 1.0f + (allowEnlarge && selected ? 0.1f : 0.0f);
    }

    public void setFrameClickListener(View.OnClickListener l) {
        this.frame.setOnClickListener(l);
    }

    public void setItemSize(int size) {
        this.itemView.getLayoutParams().height = size;
        this.itemView.getLayoutParams().width = size;
    }

    public void bind(_PwupAvatarData data, int itemSize, boolean selected, boolean focused, boolean enlargeCurrent) {
        // A null data gets the default thumbnail drawable.
        this.image.setImageResource(data == null ? R.drawable.pwup_avatar_thumb_default : data.getImageThumbId());
        ImageView imageView = this.frame;
        if (selected) {
            // SRC_IN paints the frame's opaque pixels in the selected colour.
            imageView.setColorFilter(ContextCompat.getColor(imageView.getContext(), R.color.pwup_avatar_selected_color), PorterDuff.Mode.SRC_IN);
        } else {
            imageView.clearColorFilter();
        }
        float scaleFactor = getScaleFactor(focused, enlargeCurrent);
        // Only the height is set here; the adapter sets the width when it creates cells in looping
        // mode.
        this.itemView.getLayoutParams().height = getQuarterSize(itemSize);
        this.itemView.setScaleX(scaleFactor);
        this.itemView.setScaleY(scaleFactor);
        // The focused cell's frame ignores clicks, so tapping the pending avatar again does
        // nothing.
        this.frame.setEnabled(!focused);
    }
}
