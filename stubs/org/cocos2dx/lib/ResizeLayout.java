// Stand-in for Cocos2d-x's org.cocos2dx.lib.ResizeLayout (the engine's Java library, shipped as
// sources with the engine and served by no registry reachable here). A plain FrameLayout that the
// game layouts use as their content frame.
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ResizeLayout extends FrameLayout {

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
