/*
 * Builds, caches and drives the lobby view for one morph id. On phones it inflates a header with a
 * tagline, an info popup and an overlay around an embedded browse list, taking its texts from
 * native lookups. On tablets it shows only a native lobby bulletin in a NewsView. Pause, resume,
 * stop and the refresh-block flag are forwarded to the browse provider, and only when it exists.
 */
package com.evtavio.elmedor.lobby;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.browse.BrowseViewProvider;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.widget.NewsView;

public class MorphViewProvider implements View.OnClickListener {
	ElmeDorActivity activity;
	LayoutInflater inflater;
	
	/**
	 * The phone view is built once by getView and reused until release clears it.
	 */
	View cachedView;
	
	/**
	 * These are set only on the phone path, so on tablets they stay null and hidePopup and
	 * setTimeText skip them.
	 */
	View popupContainer, infoOverlay;
	TextView timeText;
	NewsView newsView;

	long morphId;
	int morphIndex;
	BrowseViewProvider browseProvider;
	
	public MorphViewProvider(ElmeDorActivity parentActivity, long id) {
		activity = parentActivity;
		morphId = id;
		// The cast happens before the subtraction, and the result indexes the native text lookups;
		// for example, id 12 gives index 1.
		morphIndex = (int)morphId - 11;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView() {
		/**
		 * Phones show the browse list.
		 **/
		if(!DeviceInfoAndroid.getInstance()._isTablet()) {
			if(cachedView == null) {
				browseProvider = new BrowseViewProvider(activity);

				ViewGroup root = (ViewGroup) inflater.inflate(R.layout.morph_lobby_view, null);

				View header = root.findViewById(R.id.header);
				TextView tagline = (TextView)root.findViewById(R.id.text1);

				String taglineStr = getMorphTaglineText(morphIndex);
				String tooltip = getMorphTooltipText(morphIndex);
				
				tagline.setText(taglineStr);
				NewsView description = (NewsView)root.findViewById(R.id.popup_text);
				description.setContent(tooltip);

				View infoButton = root.findViewById(R.id.info);
				infoButton.setOnClickListener(this);
				// The info button appears only when there is a tooltip, and the header hides only
				// when the tagline and the tooltip are both empty.
				infoButton.setVisibility( tooltip.length() > 0 ? View.VISIBLE : View.GONE );
				header.setVisibility( taglineStr.length() > 0 || tooltip.length() > 0 ? View.VISIBLE : View.GONE );

				popupContainer = root.findViewById(R.id.popup_container);
				infoOverlay = root.findViewById(R.id.info_overlay);
				timeText = (TextView)root.findViewById(R.id.time);
				infoOverlay.setOnClickListener(this);

				ViewGroup content = (ViewGroup)root.findViewById(R.id.content);
				View browseView = browseProvider.getView();
				content.addView(browseView);

				// The morph's item type is selected before resume, so the first request already
				// targets this morph, and refresh starts blocked.
				browseProvider.selectItemType(morphId);
				browseProvider.setRefreshBlocked(true);
				browseProvider.resume();

				cachedView = root;
			}
			return cachedView;
		}
		/**
		 * Tablets.
		 **/
		else {
			if(newsView == null) {
				// Tablets reuse the same layout resource but cast its root to a NewsView; release
				// does not clear this view.
				newsView = (NewsView)inflater.inflate(R.layout.morph_lobby_view, null);
				newsView.setContent( getMorphLobbyText(morphIndex) );
			}
			return newsView;
		}
	}
	
	public void hidePopup() {
		if(popupContainer!=null) {
			// Acts only while the popup is shown, and hides it as INVISIBLE rather than GONE,
			// which the info toggle in onClick still treats as hidden.
			if(popupContainer.getVisibility() == View.VISIBLE) {
				popupContainer.setVisibility(View.INVISIBLE);
				infoOverlay.setVisibility(View.GONE);
				infoOverlay.setVisibility(View.GONE);
			}
		}
	}
	
	
	
	/**
	 * Only the phone browse list is released. Clearing cachedView makes the next phone getView
	 * rebuild everything with a new BrowseViewProvider.
	 */
	public void release() {
		if(browseProvider!= null) {
			browseProvider.release();
			browseProvider = null;
			cachedView = null;
		}
	}

	public void onPause() {
		if(browseProvider != null) browseProvider.pause();
		// Closing the popup on pause keeps it from showing again when the view comes back.
		hidePopup();
	}

	public void onResume() {
		if(browseProvider != null) browseProvider.resume();
	}

	public void onStop() {
		if(browseProvider != null) browseProvider.resetAndRequest();
	}
	
	public void setBrowseActive(boolean active) {
		// The flag is passed on unchanged as the refresh-blocked value.
		if(browseProvider != null) browseProvider.setRefreshBlocked(active);
	}
	
	public void setTimeText(String text) {
		if(timeText!=null) timeText.setText(text);
	}

	/**
	 * OnClick interaction.
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.info:
			// True when the popup is not VISIBLE, including INVISIBLE after hidePopup; in that
			// case the popup and the overlay are shown, otherwise both are set GONE.
			boolean isvisible = popupContainer.getVisibility() != View.VISIBLE;
			popupContainer.setVisibility(isvisible ? View.VISIBLE : View.GONE);
			infoOverlay.setVisibility(isvisible ? View.VISIBLE : View.GONE);
			break;
		case R.id.info_overlay:
			// A tap on the overlay closes the popup through the same path that pause uses.
			hidePopup();
			break;
		}
	}

	/**
	 * Fetches Morph Lobby bulletin message
	 * 
	 * @param morphId
	 */
	private native String getMorphLobbyText(int morphId);
	/**
	 * Fetches Morph Lobby list H2 message
	 * 
	 * @param morphId
	 */
	private native String getMorphTaglineText(int morphId);
	/**
	 * Fetches Morph Lobby info message
	 * 
	 * @param morphId
	 */
	private native String getMorphTooltipText(int morphId);
}
