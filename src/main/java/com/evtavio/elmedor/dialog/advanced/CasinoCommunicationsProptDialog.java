/*
 * Shows a communication-preferences message whose HTML text arrives as objectName, and turns each
 * link whose URL contains "comm-prefs" into a span that reports the click through
 * openLinkAndRefresh with the dialog's native handle. _setTargetContent builds the text only on
 * the first call, while commText is still null, so later calls leave the shown text as it is.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.SafeLinkMovementMethod;

public class CasinoCommunicationsProptDialog extends AdvancedDialog {

	/**
	 * Click span that forwards every click to the listener it was built with, so a link's
	 * behaviour can be supplied as an ordinary view click listener.
	 */
	static class LinkClickSpan extends ClickableSpan {

		View.OnClickListener listener;

		public LinkClickSpan(View.OnClickListener onClickListener) {
			listener = onClickListener;
		}
		
		@Override
		public void onClick(View widget) {
			listener.onClick(widget);
		}
			
	};

	private TextView commText;
	
	@Override
	public void _setTargetContent(String group, String objectName) {		
		// The text is looked up, formatted and linkified once; commText staying non-null
		// afterwards is what prevents later group updates from replacing it.
		if (commText == null) {
			commText = (TextView) this.contentView.findViewWithTag("casino_comm");
			Spanned chText = ElmeDorApp.formatHtml(objectName);
			// This listener is passed in but never attached; the replaced spans report the click
			// through openLinkAndRefresh instead.
			linkifyUrlSpans(chText, "comm-prefs", new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					clickSourceAndRefresh(nativeHandle, "cancel");
					ElmeDorApp.getInstance().openURLExternal(ElmeDorApp.getInstance().getAppSchemaPrefix() + "comm-prefs");				
				}
			});

			commText.setText(chText);
			// Without a link movement method, the TextView would not pass touches on to the
			// clickable spans set above.
			commText.setMovementMethod(SafeLinkMovementMethod.getInstance());
		}
	}
	
	// Replaces URL spans whose URL contains the pattern with spans handled by the dialog
	private void linkifyUrlSpans(Spanned chText, final String urlSearchPattern, View.OnClickListener onClickListener) {
		// If the formatted text is not Spannable, the spans cannot be swapped and the text keeps
		// its plain URL spans.
		if (chText instanceof Spannable) {
			final Spannable ch = ((Spannable) chText);
			int textLength = ch.length();

			// getSpans returns a new array, so adding and removing spans inside this loop does not
			// disturb the iteration.
			for (Object spanRaw : ch.getSpans(0, textLength, Object.class)) {
				if(spanRaw instanceof URLSpan) {
					final URLSpan span = (URLSpan) spanRaw;
					int start = ch.getSpanStart(span);
					int end = ch.getSpanEnd(span);
					String spanUrl = span.getURL();
					if (spanUrl.contains(urlSearchPattern)) {
						ClickableSpan handledSpan = new LinkClickSpan(new View.OnClickListener() {
							@Override
							public void onClick(View widget) {
								openLinkAndRefresh(nativeHandle, urlSearchPattern);
							}
						});
						// The new span is set over the same range before the URL span is removed,
						// so the linked text keeps its exact start and end.
						ch.setSpan(handledSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						ch.removeSpan(span);
					}
				}
			}
		}
	}
}
