/*
 * Wraps the given HTML fragment in a full page with a fixed viewport and stylesheet before passing
 * it to the base view. The bare fragment is kept so that getContent returns what the caller set,
 * not the wrapped page.
 */
package com.evtavio.elmedor.widget;

import android.content.Context;

import com.evtavio.elmedor.net.R;

public class HtmlNewsView extends NewsView
{
	String content2;
	
	public HtmlNewsView(Context context)
	{
		super(context);
	}
	
	@Override
	public String getContent()
	{
		return content2;
	} 
	
	@Override
	public void setContent(String content)
	{
		content2 = content;
		
		// The root font size converts the dimension from pixels to dp by dividing by density, then
		// to points by multiplying by 72/96. For example, 24 px at density 2 gives 12 dp and
		// rounds to 9 pt.
		content = "<html><head>" +
				"<meta name=\"viewport\" content=\"user-scalable=no, initial-scale=1.0\" />" +
				"<style type=\"text/css\"> " +
				"* { " +
				"-webkit-tap-highlight-color: rgba(0, 0, 0, 0); " +
				"-webkit-user-select: none; " +
				"} " +
				"html { " +
				"margin: 0px; " +
				"padding: 0px; " +
				"width: 100%; " +
				"height: 100%; " +
				"font-size: " + Math.round(getResources().getDimension(R.dimen.DialogTextSize) / getResources().getDisplayMetrics().density *72.0f/96.0f) + "pt; " +
				"} " +
				"body { " +
				"margin: 0px; " +
				"padding: 0px; " +
				"width: 100%; " +
				"height: 100%; " +
				"color: white; " +
				"background-color:transparent; " +								
				"} " +
				"h1,h2,h3,h4,h5,h6 { font-size; inherit; } " +
				"a { color: #3399cc; } " +
				".red { color: #e00000; } " +
				"</style></head><body>";
		content += content2;
		content += "</body></html>";
		
		super.setContent(content);
	}
}
