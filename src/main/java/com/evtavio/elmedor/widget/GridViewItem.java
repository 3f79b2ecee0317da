/*
 * Relative layout whose height is forced from its measured width instead of from its children.
 */
package com.evtavio.elmedor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class GridViewItem extends RelativeLayout {

    public GridViewItem(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    /**
     * For example, a 400 px width measures 300 px tall. Integer division drops fractions, so 401
     * px also gives 300.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is three quarters of the width.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec)*3/4, MeasureSpec.EXACTLY));
    }
}
