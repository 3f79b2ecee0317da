/*
 * Runs the base web view setup, then turns on the vertical scrollbar.
 */
package com.evtavio.elmedor.widget;

import android.content.Context;

public class ScrollableNewsView extends NewsView
{
	
		public ScrollableNewsView(Context context)
		{
			super(context);
		}
		
		@Override
		protected void initWebView()
		{
			super.initWebView();
			setVerticalScrollBarEnabled(true);			
		}		
}
