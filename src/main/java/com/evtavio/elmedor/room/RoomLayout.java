package com.evtavio.elmedor.room;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root of the room screen (layout roomactivity). Its size is the room's window area: each new size
 * is passed to RoomActivity.applyLayoutSizes, and the first non-zero width resumes the table
 * displays that onResume left paused while the room had no width.
 */
public class RoomLayout extends FrameLayout {

    public RoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // In any other context the view only lays itself out and tells no one.
        if (getContext() instanceof RoomActivity) {
            RoomActivity activity = (RoomActivity) getContext();
            // The width goes first: applyLayoutSizes gives its first value to the caption width.
            activity.applyLayoutSizes(w, h);
            // Only the change from zero width resumes the displays; later resizes don't, and a
            // shrink back to zero leaves them as they are.
            if (oldw == 0 && w != 0) {
                activity.resumeTableDisplays();
            }
        }
    }
}
