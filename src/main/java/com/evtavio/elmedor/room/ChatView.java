/*
 * Builds a chat panel from a single-line input, a thin divider and a bottom-stacked message list,
 * and switches it between a collapsed strip and a maximized dialog. When collapsed, the input and
 * divider are gone, and touches on the list become clicks on the panel itself, which the owner
 * listens for. When maximized, the input is shown and takes input only if the host allows chat.
 * Messages arrive through addMessage, are pruned by timestamp through removeMessagesBefore, and
 * are rendered as HTML by the inner adapter, which turns "bet-of-the-day" links into host
 * callbacks.
 */
package com.evtavio.elmedor.room;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class ChatView extends LinearLayout implements TextView.OnEditorActionListener
{
	EditText input;
	View divider;
	ListView messageList;
	ChatAdapter adapter;
	ChatHost host;
	/**
	 * True while the panel shows the full dialog with the input; set only through setMaximized.
	 */
	boolean maximized;
	InputMethodManager inputMethodManager;
    InputFilter[] filters = new InputFilter[1];

	public ChatView(ChatHost host)
	{
		super(host.getContext());

		this.host = host;

		this.setOrientation(VERTICAL);
		this.setBackgroundResource(R.drawable.chat_background);
		this.setPadding(7, 3, 7, 3);

		// Below API 23 the custom action-mode callbacks and the no-extract IME flag are skipped.
		boolean touchDisabled = (Build.VERSION.SDK_INT < 23);

		this.input = new EditText(host.getContext());
		this.input.setInputType(InputType.TYPE_CLASS_TEXT);
		this.input.setSingleLine();
		// On API 23 and up, IME_FLAG_NO_EXTRACT_UI keeps the keyboard from opening a fullscreen
		// editor over the panel.
		this.input.setImeOptions(EditorInfo.IME_ACTION_SEND | (touchDisabled ? 0 : EditorInfo.IME_FLAG_NO_EXTRACT_UI));
		// Caps typed messages at the length RoomActivity reports.
		this.input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(RoomActivity.getMaxChatLength()) });
		this.input.setOnEditorActionListener(this);
		this.input.setVisibility(VISIBLE);
		
		if (!touchDisabled)
		{
			// Hides the paste item in both selection and insertion menus, so clipboard text cannot
			// be pasted into the chat input.
			ActionMode.Callback actionModeCallback = new ActionMode.Callback()
			{
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu)
				{
					MenuItem item = menu.findItem(android.R.id.paste);
					if (item != null)
					item.setVisible(false);
				
					return true;
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu)
				{
					MenuItem item = menu.findItem(android.R.id.paste);
					if (item != null)
					{
						item.setVisible(false);
						return true;
					}
				
					return false;
				}
			
				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item)
				{
					return false;
				}
			
				@Override
				public void onDestroyActionMode(ActionMode mode) {}
			};
			
			this.input.setCustomSelectionActionModeCallback(actionModeCallback);
			
			if (Build.VERSION.SDK_INT >= 23)
			this.input.setCustomInsertionActionModeCallback(actionModeCallback);
		}

		this.divider = new View(host.getContext());
		this.divider.setVisibility(VISIBLE);

		// While collapsed, the list swallows every touch and turns it into a click on the whole
		// panel. Only the maximized list scrolls normally.
		this.messageList = new ListView(host.getContext()) {
			@Override
			public boolean onTouchEvent(MotionEvent event)
			{
				if (ChatView.this.maximized)
					return super.onTouchEvent(event);
				else
					ChatView.this.performClick();
					return true;
				}
			};
			
		FrameLayout messagesWrapper = new FrameLayout(host.getContext());

		this.messageList.setDivider(null);
		this.messageList.setDividerHeight(0);
		this.messageList.setFadingEdgeLength(0);
		// Always-scroll transcript mode together with stacking from the bottom keeps the newest
		// message in view as items are added.
		this.messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		this.messageList.setStackFromBottom(true);
		this.messageList.setCacheColorHint(0);
		this.messageList.setSelector(android.R.color.transparent);
		// Not focusable, so focus stays with the input rather than moving to the list.
		this.messageList.setFocusable(false);
		this.messageList.setPadding(7, 3, 7, 3);

		messagesWrapper.addView(this.messageList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		this.adapter = new ChatAdapter(host.getContext());
		this.messageList.setAdapter(adapter);

        this.filters[0] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                if (source.length() < 1)
                    return dest.subSequence(dstart, dend);

                return "";
            }
        };

		// Must be set before setMaximized(false) at the end of the constructor, which uses it to
		// hide the keyboard.
		this.inputMethodManager = (InputMethodManager) host.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		this.addView(this.input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The divider is a fixed 10-pixel gap between the input and the list.
		this.addView(this.divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10));
		this.addView(messagesWrapper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// Starts collapsed: input and divider gone, panel clickable.
		this.setMaximized(false);
	}

	public void release()
	{
		this.host = null;
		this.inputMethodManager = null;
	}

	public boolean isMaximized() { return this.maximized; }

	/**
	 * A timestamp of 0 clears everything. Otherwise it removes items from the front only while
	 * they are older than the cutoff and stops at the first one that is not. Example: timestamps
	 * 5, 8, 12 with cutoff 10 remove 5 and 8 and keep 12.
	 */
	public void removeMessagesBefore(long timestamp)
	{
		if(timestamp == 0)
		{
			this.adapter.clear();
			return;
		}

		while (this.adapter.getCount() > 0 && ((ChatItem)this.adapter.getItem(0)).timestamp < timestamp)
			this.adapter.remove(this.adapter.getItem(0));
	}

	public void addMessage(long timestamp, String text, int color)
	{
		// replace newline characters with <br>
		text = text.replace("\n", "<br>");

		this.adapter.add(new ChatItem(timestamp, text, color));
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// Handles either the IME send action or a hardware Enter key-down. Anything else, or a
		// released host, returns false so the default handling runs.
		if ((this.host == null) || ((actionId != EditorInfo.IME_ACTION_SEND) && ((event == null || (event.getAction() != KeyEvent.ACTION_DOWN) || (event.getKeyCode() != KeyEvent.KEYCODE_ENTER)))))
		return false;
		
		String messageText = this.input.getText().toString();
		
		// The input is cleared and the keyboard hidden before the host receives the text.
		this.input.setText(null);
		this.inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
		this.host.sendChatMessage(messageText);
		return true;
	}

	/**
	 * Maximizing calls the host for the hint and the enabled state, and collapsing uses the input
	 * method manager. Both fields must therefore still be set, which is no longer true after
	 * release.
	 */
	public void setMaximized(boolean value)
	{
		this.maximized = value;
		if (this.maximized)
		{
			this.setBackgroundResource(R.drawable.dialog_border);
			this.setPadding(20, 20, 20, 20);
			
			this.input.setHint(this.host.getChatHint());

            // When the host disallows chat, the input stays visible with its hint but cannot be
            // focused or clicked.
            boolean focusable = this.host.isChatEnabled();
            
            this.input.setFocusable(focusable);
            this.input.setFocusableInTouchMode(focusable);
            this.input.setClickable(focusable);
            this.input.setLongClickable(focusable);
            
            this.input.setVisibility(VISIBLE);
			this.divider.setVisibility(VISIBLE);
            // The maximized panel itself is not clickable, so taps inside it do not reach the
            // owner's click listener.
            this.setClickable(false);
		}
		else
		{
			this.setBackgroundResource(R.drawable.chat_background);
			this.setPadding(7, 3, 7, 3);

			this.inputMethodManager.hideSoftInputFromWindow(this.input.getWindowToken(), 0);

			this.input.setVisibility(GONE);
			this.divider.setVisibility(GONE);
			
			// Clickable again so the list's performClick in the collapsed state reaches the
			// owner's listener.
			this.setClickable(true);
		}
	}

	/**
	 * One chat row: the time used for pruning, HTML text, and the text color.
	 */
	static class ChatItem
	{
		long timestamp;
		String text;
		int color;
	
		public ChatItem(long timestamp, String text, int color)
		{
			this.timestamp = timestamp;
			this.text = text;
			this.color = color;
		}
	}

	/**
	 * Inflates one TextView per row from the chatitem layout, reusing recycled views.
	 */
	class ChatAdapter extends ArrayAdapter<ChatItem>
	{
		LayoutInflater inflater;

		public ChatAdapter(Context context)
		{
			super(context, R.layout.chatitem);
			
			this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Replaces each URLSpan whose URL equals the given one with a span drawn in the text
		 * view's own color and underlined. Its click collapses the chat and then notifies the
		 * host, and only when the URL is "bet-of-the-day". The touch listener is needed because a
		 * plain TextView does not route touches to spans by itself.
		 */
		SpannableString applyUrlSpans(SpannableString spannable, final TextView textView, final String url)
		{
			final URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
			for (URLSpan span : urlSpans)
			{
				if (span.getURL().equals(url))
				{
					int spanStart = spannable.getSpanStart(span);
					int spanEnd = spannable.getSpanEnd(span);
					
					URLSpan secondSpan = new URLSpan(url) {
						@Override
						public void onClick(View widget)
						{
							if (this.getURL().equals("bet-of-the-day"))
							{
								if(ChatView.this.host!=null)
								{
									ChatView.this.host.onChatCollapsed();
									ChatView.this.host.onBotdClicked();
								}
							}
						}
						
						@Override
						public void updateDrawState(TextPaint ds)
						{
							ds.setColor(textView.getCurrentTextColor());
							ds.setUnderlineText(true);
						}
					};

                    // replace url
                    spannable.removeSpan(span);
                    spannable.setSpan(secondSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			
			textView.setOnTouchListener(new View.OnTouchListener() {
			
				@Override
				public boolean onTouch(View widget, MotionEvent event)
				{
					TextView textView = (TextView) widget;
					CharSequence text = textView.getText();
					boolean handled = false;
					
					// The view's text is wrapped in a Spannable so its spans can be queried at the
					// touched offset.
					Spannable spanText = Spannable.Factory.getInstance().newSpannable(text);
					
					int action = event.getAction();
					
					// Only down and up events are considered. Returning false for the rest lets
					// the touch pass through.
					if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN)
						return handled;
						
					// Converts the touch point to layout coordinates by removing padding and
					// adding scroll, then finds the character offset under it.
					int x = (int) event.getX();
					int y = (int) event.getY();
							
					x -= textView.getTotalPaddingLeft();
					y -= textView.getTotalPaddingTop();
							
					x += textView.getScrollX();
					y += textView.getScrollY();
							
					Layout layout = textView.getLayout();
					int line = layout.getLineForVertical(y);
					int offset = layout.getOffsetForHorizontal(line, x);
					
					if (offset < spanText.length())
					{
						URLSpan[] linkSpans = spanText.getSpans(offset, offset, URLSpan.class);
						if(linkSpans.length != 0 && linkSpans[0].getURL().equals(url))
						{
							// Both down and up on the link are consumed, but the click fires only
							// on up.
							if (action == MotionEvent.ACTION_UP)
								linkSpans[0].onClick(textView);
								
							handled = true;
						}
					}
						
					return handled;
				}
				
			});
			
			return spannable;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The item is inflated only when no recycled view is supplied.
			if(convertView == null)
				convertView = this.inflater.inflate(R.layout.chatitem, null);
				
			TextView textView = (TextView) convertView;
			final ChatItem item = (ChatItem)this.getItem(position);
			
			// convert string to Html
			SpannableString spannable = new SpannableString(ElmeDorApp.formatHtml(item.text));
			
			// color is not applied from fromHtml, do it manually
			int color = Color.rgb(Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE));

			// The row's own color is used for the text, and the link spans reuse it through
			// getCurrentTextColor.
			textView.setTextColor(item.color);
			
			// Link rewriting and the touch listener are applied only when the raw text contains
			// the marker.
			if(item.text.contains("bet-of-the-day"))
				spannable = this.applyUrlSpans(spannable, textView, "bet-of-the-day");
							
			textView.setText(spannable);
			
			return convertView;
		}
	}
}
