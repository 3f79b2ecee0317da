/*
 * Shows the app's regulatory banner text in a news view, using a fixed background color, software
 * rendering and scrollbars drawn inside the content.
 */
package com.evtavio.elmedor.widget;

import android.content.Context;
import android.view.View;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class FrenchBannerView extends NewsView
{
	public FrenchBannerView(Context context)
	{
		super(context);
		initWebView();
	}
	
	@Override
	protected void initWebView()
	{
		setFrenchContent(true);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.FrenchRegulatoryBannerColor));
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
	}	
	
	public void setFrenchContent(boolean french)
	{
		// The flag picks which version of the text the app returns, and the setup in initWebView
		// always passes true.
		setContent(ElmeDorApp.getInstance().getFRBanningText(french));
	}
}
