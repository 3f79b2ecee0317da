/*
 * Builds and caches one lobby view for a single item type, with its text fetched from native
 * methods indexed by that type. On tablets it returns a NewsView filled with lobby text. On other
 * devices it inflates a layout with a tagline, a tooltip popup toggled by an info button and
 * overlay, and a BrowseFragment whose lifecycle is driven by hand into the content area. The
 * pause, resume, refresh and destroy calls forward to that fragment and do nothing until getView
 * has built it on a non-tablet device.
 */
package com.evtavio.elmedor.lobby;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.browse.BrowseFragment;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.widget.NewsView;

public class MorphView implements View.OnClickListener {
	ElmeDorActivity activity;
	LayoutInflater inflater;
	long itemType;

	View infoOverlay, popupContainer;
	View lobbyView;
	NewsView newsView;
	TextView timeText;
	BrowseFragment browseFragment;
	int morphIndex;

	public MorphView(ElmeDorActivity activity, long itemType)
	{
		this.activity = activity;
		this.itemType = itemType;
		// The item type is cast to int before subtracting, so item type 12 gives index 1 for the
		// native text lookups.
		this.morphIndex = (int)itemType-11;

		inflater = (LayoutInflater)activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);

	}

	public View getView()
	{
		// The tablet branch never creates browseFragment or popupContainer. On tablets the
		// lifecycle, refresh and popup methods therefore stay no-ops.
		if (DeviceInfoAndroid.getInstance()._isTablet())
		{
			if (newsView == null)
			{
				newsView = (NewsView) inflater.inflate(R.layout.morph_lobby_view, null);

				newsView.setContent(getMorphLobbyText(morphIndex));
			}
			return newsView;
		}

		if (lobbyView == null)
		{
			// The fragment is not attached through a fragment manager. onCreateView inflates it
			// into the content group, then the item type and refresh flag are set, then onResume
			// runs, all in this order.
			this.browseFragment = new BrowseFragment();
			this.browseFragment.setContext(this.activity);
			lobbyView = inflater.inflate(R.layout.morph_lobby_view, null);

			((TextView)lobbyView.findViewById(R.id.text1)).setText(getMorphTaglineText(morphIndex));

			((NewsView)lobbyView.findViewById(R.id.popup_text)).setContent(getMorphTooltipText(morphIndex));
			lobbyView.findViewById(R.id.info).setOnClickListener(this);
			popupContainer = lobbyView.findViewById(R.id.popup_container);
			infoOverlay = lobbyView.findViewById(R.id.info_overlay);
			timeText = (TextView)lobbyView.findViewById(R.id.time);
			infoOverlay.setOnClickListener(this);
			ViewGroup v = ((ViewGroup)lobbyView.findViewById(R.id.content));
			browseFragment.onCreateView(inflater, v, null);
			browseFragment.setItemType(this.itemType);
			browseFragment.setIgnoreNativeRefreshRequest(true);
			browseFragment.onResume();
		}
		return lobbyView;
	}

	public void hidePopup()
	{
			// The null check covers tablets and any call made before getView. The popup hides only
			// if it is currently visible.
			if (popupContainer != null && popupContainer.getVisibility() == View.VISIBLE) {
				popupContainer.setVisibility(View.INVISIBLE);
				infoOverlay.setVisibility(View.GONE);
				infoOverlay.setVisibility(View.GONE);
			}
	}

	public void destroy()
	{
		if (browseFragment != null)
		{
			browseFragment.destroyCPPFacade();
			browseFragment = null;
			// Clearing lobbyView makes the next getView build a fresh fragment and view. newsView
			// is kept.
			lobbyView = null;
		}

	}

	public void pause()
	{
		if (browseFragment != null)
		{
			browseFragment.pauseCPPFacade();
		}
		this.hidePopup();

	}

	public void resume()
	{
		if (browseFragment != null)
		{
			browseFragment.resumeCPPFacade();
		}

	}

	public void refresh()
	{
		if (browseFragment != null)
		{
			browseFragment.refreshItems();
		}

	}

	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
			case R.id.info:

				// The flag is true when the popup is showing. In that case both the popup and the
				// overlay become GONE; otherwise both become VISIBLE.
				boolean invisible = popupContainer.getVisibility() == View.VISIBLE;
				popupContainer.setVisibility(invisible ? View.GONE : View.VISIBLE);
				infoOverlay.setVisibility(invisible ? View.GONE : View.VISIBLE);
				break;

			case R.id.info_overlay:
				hidePopup();
				break;
		}
	}

	/**
	 * Each native lookup receives morphIndex, derived from the item type.
	 */
	private native String getMorphLobbyText(int index);

	private native String getMorphTaglineText(int index);

	private native String getMorphTooltipText(int index);

	public void setIgnoreNativeRefresh(boolean value)
	{
		if (browseFragment != null)
		{
			browseFragment.setIgnoreNativeRefreshRequest(value);
		}
	}

	/**
	 * The text goes to the view with id time, not to text1. It only takes effect after getView has
	 * built the phone layout.
	 */
	public void setTagline(String taglineText) {
		if (timeText != null)
		{
			timeText.setText(taglineText);
		}
	}
}
