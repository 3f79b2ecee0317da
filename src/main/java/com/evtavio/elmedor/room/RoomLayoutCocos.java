package com.evtavio.elmedor.room;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root of the Cocos2d-x room screen (layout roomactivity_cocos). Each new size is passed to
 * RoomActivityCocos.onWindowSizeChanged, and the first non-zero width resumes the mini tables that
 * onResume skipped while the room had no width.
 */
public class RoomLayoutCocos extends FrameLayout {

    public RoomLayoutCocos(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (getContext() instanceof RoomActivityCocos) {
            RoomActivityCocos activity = (RoomActivityCocos) getContext();
            // Every size, zero included, is passed on, and before the refresh below runs.
            activity.onWindowSizeChanged(w, h);
            // Only the first change from zero width refreshes the mini tables; later resizes
            // don't.
            if (oldw == 0 && w != 0) {
                activity.refreshMiniTables();
            }
        }
    }
}
