/*
 * A plain FrameLayout that provides only the constructor used for layout inflation.
 */
package com.evtavio.elmedor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WebViewContainer extends FrameLayout
{

	public WebViewContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
