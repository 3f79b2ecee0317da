/*
 * Shows the user's tournament tickets from a native dialog reached through nativeHandle, and lets
 * the user pick a ticket and then a tournament. Tapping a ticket calls selectRadioRow, which sends
 * a "radio" event to the native side. _refreshData then either slides in the tournaments panel
 * when more than one tournament is listed, or selects row 0 at once, which sends "ok". Shown
 * panels are kept as a stack of view ids, so cancel and close first slide the top panel away
 * before reaching the base class. With no tickets, a help message with lobby or rewards-store
 * buttons replaces the list.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.lobby.LobbyActivity;
import com.evtavio.elmedor.net.R;

import java.util.ArrayList;
import java.util.List;

public class TournTicketListDialog extends AdvancedDialog
{
	/**
	 * Logo codes returned by getTournamentLogo, matched in TournamentListAdapter to choose the row
	 * icon; any other code gets the generic icon.
	 */
	private int challengesLogoType = 1;
	private int koLogoType = 2;
	private int btcLogoType = 3;
	private int winLogoType = 4;

	/**
	 * Row counts back the two adapters' getCount; the selected indexes stay -1 until a row is
	 * chosen and are what _getTargetCurIndex reports.
	 */
	int     radioCount = 0;
	int     selectedRadioIndex = -1;
	int     listCount = 0;
	int     selectedListIndex = -1;
	TicketListAdapter radioAdapter;
	TournamentListAdapter listAdapter;
	ListView  radioListView;
	ListView  listView;
	/**
	 * Stack of panel view ids made visible by animateViewVisibility; a non-empty stack makes
	 * cancel and close hide the top panel instead of acting on the dialog.
	 */
	List<Integer> shownViewIds = new ArrayList<Integer>();

	/**
	 * Native per-ticket queries, each taking the ticket's row position in the "radio" list.
	 */
	private native boolean willExpireSoon(long handle, int row);
	private native int getTournamentCount(long handle, int row);
	private native int getTournamentLogo(long handle, int row);

	@Override
	protected void onInitView(View view)
	{
		super.onInitView(view);

		radioListView = (ListView)view.findViewWithTag("radio");

		radioAdapter = new TicketListAdapter();
		radioListView.setAdapter(radioAdapter);

		listView = (ListView)view.findViewWithTag("list");

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				selectListRow(position);
			}
		});

		// The ticket count decides which view shows: the no-tickets panel when it is 0, otherwise
		// the ticket list.
		radioCount = getListRowCount(nativeHandle, "radio");
		View noTicketsView = (View)view.findViewById(R.id.no_tickets);
		noTicketsView.setVisibility(radioCount == 0 ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.list).setVisibility(radioCount != 0 ? View.VISIBLE : View.GONE);

		if (radioCount == 0)
		{
			((TextView)view.findViewById(R.id.ticket_title)).setText(ElmeDorApp.getInstance().translate("TXTMOB_Tickets_can_be_used_to_enter_t_ELL"));

			TextView noTicketsText = (TextView)noTicketsView.findViewById(R.id.notickettext);
			Button noTicketButton = (Button)noTicketsView.findViewById(R.id.noticketbutton);

			// Users with an FPP balance of at least 7, and with the VIP store shown, get a
			// rewards-store button plus a lobby button; everyone else gets only a lobby button.
			if (ElmeDorApp.getInstance().getFppBalance() >= 7 && ElmeDorApp.getInstance().showVipStore())
			{
				noTicketsText.setText(ElmeDorApp.getInstance().translate("TXTMOB_Visit_the_Rewards_Store_to_use_ELL"));
				noTicketButton.setText(ElmeDorApp.getInstance().translate("TXTMOB_Open_Rewards_Store"));
				noTicketButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						closeNatively();
						ElmeDorApp.getInstance().openVipStore();
					}
				});

				view.findViewById(R.id.playlobby_text).setVisibility(View.VISIBLE);
				View lobbyButton = view.findViewById(R.id.playlobby);
				lobbyButton.setVisibility(View.VISIBLE);
				lobbyButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						closeNatively();
						// The dialog is closed either way, but the lobby only opens while poker
						// maintenance is off.
						if (!ElmeDorApp.getInstance().isPokerMaintenanceEnabled())
							startActivity(new Intent(getContext(), LobbyActivity.class));
					}
				});
			}
			else
			{
				noTicketsText.setText(ElmeDorApp.getInstance().translate("TXTMOB_You_can_still_play_poker_in_th_ELL"));
				noTicketButton.setText(ElmeDorApp.getInstance().translate("TXTMOB_Go_to_Lobby"));
				noTicketButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						closeNatively();
						if (!ElmeDorApp.getInstance().isPokerMaintenanceEnabled())
							startActivity(new Intent(getContext(), LobbyActivity.class));
					}
				});
			}
		}
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById; each adapter
	 * fills only the fields its layout has.
	 */
	static class RowViewHolder
	{
		ImageView backgroundImage;
		TextView titleText;
		TextView subtitleText;
		TextView detailText;
		TextView text3View;
		TextView text5View;
		Button viewButton;
		View expiresView;
		ImageView forwardImage;
		ImageView logoImage;
	}

	/**
	 * Adapter for the ticket list, sized by radioCount and filled from native "radio" list columns
	 * 0 to 2.
	 */
	class TicketListAdapter extends BaseAdapter
	{
		public int getCount() { return radioCount; }
		public Object getItem(int position) { return position; }
		public long getItemId(int position) { return position; }

		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		@Override
		public int getItemViewType(int position)
		{
			// Position 0 gets its own view type so the featured layout is only recycled for the
			// top row and never shows up lower down.
			return (position == 0) ? 0 : 1;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			boolean willExpireSoon = willExpireSoon(nativeHandle, position);
			int numTournaments = getTournamentCount(nativeHandle, position);

			// Only the top ticket, and only when it has tournaments, is drawn as the featured row;
			// e.g. position 0 with 0 tournaments uses the plain row layout.
			boolean bottomTicket = position != 0 || numTournaments == 0;

			boolean emptyTicket = numTournaments == 0;

			View v;
			RowViewHolder holder;

			if (convertView == null)
			{
				holder = new RowViewHolder();

				LayoutInflater vi = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				v = vi.inflate(!bottomTicket ? R.layout.dialog_tourntickets_ticketlist_row_featured : R.layout.dialog_tourntickets_ticketlist_row, null);
				holder.titleText = (TextView)v.findViewById(R.id.text0);
				holder.subtitleText = (TextView)v.findViewById(R.id.text1);
				holder.detailText = (TextView)v.findViewById(R.id.text2);
				holder.viewButton = (Button)v.findViewById(R.id.view);
				holder.expiresView = (View)v.findViewById(R.id.expires);
				holder.backgroundImage = (ImageView)v.findViewById(R.id.background);
				holder.forwardImage = (ImageView)v.findViewById(R.id.forward);

				ElmeDorApp.getInstance().translateView(v);

				v.setTag(holder);
			}
			else
			{
				v = convertView;
				holder = (RowViewHolder)convertView.getTag();
			}

			holder.titleText.setText(ElmeDorApp.formatHtml(getListText(nativeHandle, "radio", position, 0)));
			holder.subtitleText.setText(ElmeDorApp.formatHtml(getListText(nativeHandle, "radio", position, 1)));
			// Subtitle turns red for a ticket with no tournaments, detail turns red for a ticket
			// that expires soon.
			holder.subtitleText.setTextColor(emptyTicket ? (Color.RED) : (Color.BLACK));
			holder.detailText.setText(ElmeDorApp.formatHtml(getListText(nativeHandle, "radio", position, 2)));
			holder.detailText.setTextColor(willExpireSoon ? (Color.RED) : (Color.BLACK));

			if (!bottomTicket)	// featured ticket
			{
				holder.expiresView.setVisibility(willExpireSoon ? View.VISIBLE : View.INVISIBLE);
				holder.viewButton.setEnabled(numTournaments > 0);
				// Button reads "Play Now" for exactly one tournament and "View Tournaments" for 0
				// or 2 or more; with 0 it is also disabled.
				holder.viewButton.setText(ElmeDorApp.getInstance().translate(numTournaments != 1 ? "TXTMOB_View_Tournaments" : "TXTCLI_Play_Now"));
				holder.viewButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						selectRadioRow(position);
					}
				});
			}
			else	// bottom ticket
				holder.forwardImage.setVisibility(emptyTicket ? View.INVISIBLE : View.VISIBLE);

			// Only plain rows that have tournaments react to touch; the else branch clears a
			// listener left on a recycled row.
			if (bottomTicket && numTournaments != 0)
			{
				RowGestureListener gestureListener = new RowGestureListener(holder, position, emptyTicket, willExpireSoon);
				final GestureDetector detector = new GestureDetector(getContext(), gestureListener);
				v.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent)
					{
						// The detector consumes the gesture because onDown returns true; an up or
						// cancel it does not handle still resets the pressed highlight.
						if (detector.onTouchEvent(motionEvent))
							return true;
						if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
							gestureListener.resetRowStyle();
						return false;
					}
				});
			}
			else
				v.setOnTouchListener(null);

			return v;
		}
	}

	/**
	 * Gives a plain ticket row a pressed look on onShowPress, selects the ticket on a single tap,
	 * and puts back the normal look on other gestures.
	 */
	class RowGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		RowViewHolder holder;
		int position;
		boolean emptyTicket;
		boolean willExpireSoon;

		public RowGestureListener(RowViewHolder holder, int position, boolean emptyTicket, boolean willExpireSoon)
		{
			super();
			this.holder = holder;
			this.position = position;
			this.emptyTicket = emptyTicket;
			this.willExpireSoon = willExpireSoon;
		}

		/**
		 * Restores the row's resting look, using the same red rules that getView applies.
		 */
		public void resetRowStyle()
		{
			holder.backgroundImage.setImageResource(R.drawable.ticket_small);
			holder.subtitleText.setTextColor(emptyTicket ? (Color.RED) : (Color.BLACK));
			holder.detailText.setTextColor(willExpireSoon ? (Color.RED) : (Color.BLACK));
			holder.forwardImage.setImageResource(R.drawable.icon_forward);
		}

		@Override
		public boolean onContextClick(MotionEvent e)
		{
			resetRowStyle();
			return super.onContextClick(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent event)
		{
			resetRowStyle();
			return super.onDoubleTap(event);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent event)
		{
			resetRowStyle();
			return super.onDoubleTapEvent(event);
		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			// Returning true claims the gesture so later callbacks such as onShowPress and
			// onSingleTapUp are delivered.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			resetRowStyle();
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
			resetRowStyle();
			super.onLongPress(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			resetRowStyle();
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public void onShowPress(MotionEvent e)
		{
			// Pressed look: red ticket background, white forward arrow, and black text so the red
			// warning colours do not clash.
			holder.backgroundImage.setImageResource(R.drawable.ticket_small_red);
			holder.subtitleText.setTextColor(Color.BLACK);
			holder.detailText.setTextColor(Color.BLACK);
			holder.forwardImage.setImageResource(R.drawable.icon_forward_white);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			resetRowStyle();
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			// Selects on tap-up without waiting for double-tap confirmation.
			selectRadioRow(position);
			return true;
		}
	}

	/**
	 * Adapter for the tournaments of the selected ticket, sized by listCount and filled from
	 * native "list" columns 0, 1, 13 and 5.
	 */
	class TournamentListAdapter extends BaseAdapter
	{
		public int getCount() { return listCount; }
		public Object getItem(int position) { return position; }
		public long getItemId(int position) { return position; }

		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v;
			RowViewHolder holder;

			if (convertView == null)
			{
				holder = new RowViewHolder();

				v = inflater.inflate(R.layout.dialog_tourntickets_tournamentlist_row, null);
				holder.titleText = (TextView)v.findViewById(R.id.text0);
				holder.subtitleText = (TextView)v.findViewById(R.id.text1);
				holder.text3View = (TextView)v.findViewById(R.id.text3);
				holder.text5View = (TextView)v.findViewById(R.id.text5);
				holder.logoImage = (ImageView)v.findViewById(R.id.icon);

				ElmeDorApp.getInstance().translateView(v);

				v.setTag(holder);
			}
			else
			{
				v = convertView;
				holder = (RowViewHolder)convertView.getTag();
			}

			holder.titleText.setText(ElmeDorApp.formatHtml(getListText(nativeHandle, "list", position, 0)));
			holder.subtitleText.setText(ElmeDorApp.formatHtml(getListText(nativeHandle, "list", position, 1)));
			holder.text3View.setText(ElmeDorApp.formatHtml(getListText(nativeHandle, "list", position, 13)));
			holder.text5View.setText(ElmeDorApp.formatHtml(getListText(nativeHandle, "list", position, 5)));

			int logoType = getTournamentLogo(nativeHandle, position);
			// Maps the native logo code to an icon, e.g. code 3 gives icon_btc and an unknown code
			// such as 0 gives icon_generic.
			int logoResourceId = (logoType == winLogoType) ? R.drawable.icon_win_button :
					(logoType == btcLogoType) ? R.drawable.icon_btc :
							(logoType == koLogoType) ? R.drawable.icon_ko :
									(logoType == challengesLogoType) ? R.drawable.icon_challenges :
											R.drawable.icon_generic;

			holder.logoImage.setImageResource(logoResourceId);

			return v;
		}
	}

	/**
	 * Slides out the panel on top of shownViewIds; callers check that the stack is not empty
	 * first.
	 */
	protected void hideLastView()
	{
		Integer lastId = shownViewIds.get(shownViewIds.size() - 1);
		animateViewVisibility(lastId, false);
	}

	private void selectRadioRow(int position)
	{
		// The tournament count is read at once, so a ticket with 0 tournaments sends no event and
		// nothing changes on screen.
		selectedRadioIndex = position;
		listCount = getTournamentCount(nativeHandle, position);
		if (listCount > 0)
			clickSourceAndRefresh(nativeHandle, "radio");
	}

	/**
	 * Records the chosen tournament, then sends "ok" to the native side.
	 */
	protected void selectListRow(int position)
	{
		selectedListIndex = position;
		clickSourceAndRefresh(nativeHandle, "ok");
	}

	/**
	 * Slides a panel in from the right edge or back out to it over 400 ms and keeps shownViewIds
	 * in step. Showing a panel that is already visible does nothing, so its id is never pushed
	 * twice.
	 */
	public View animateViewVisibility(int idView, boolean isVisible)
	{
		View view = getView().findViewById(idView);
		TranslateAnimation anim = null;

		if (view.getVisibility() == View.GONE || !isVisible)
		{
			// Offsets are fractions of the parent width: showing moves from 1 (off screen right)
			// to 0, hiding moves from 0 to 1.
			float fromXDelta = isVisible ? 1 : 0;
			float toXDelta = isVisible ? 0 : 1;

			anim = new TranslateAnimation
				(
				Animation.RELATIVE_TO_PARENT, fromXDelta,
				Animation.RELATIVE_TO_PARENT, toXDelta,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0
				);
			anim.setDuration(400);
			// Keeps the end position only when showing; a hidden view is GONE anyway.
			anim.setFillAfter(isVisible);

			view.startAnimation(anim);
			view.setVisibility(isVisible ? View.VISIBLE : View.GONE);

			if (isVisible)
				shownViewIds.add(idView);
			else
				shownViewIds.remove(shownViewIds.size() - 1);
		}

		return view;
	}

	@Override
	public int _getTargetCurIndex(String target)
	{
		if (target.equals("list"))
			return selectedListIndex;
		else if (target.equals("radio"))
			return selectedRadioIndex;
		return super._getTargetCurIndex(target);
	}

	@Override
	public void _refreshData()
	{
		// The tournament count is read again from the native "list" rows after the native side has
		// handled the ticket choice.
		listCount = getListRowCount(nativeHandle, "list");

		// Two or more tournaments open the picker panel; with 1 or 0, row 0 is selected straight
		// away.
		if (listCount > 1)
		{
			listAdapter = new TournamentListAdapter();
			listView.setAdapter(listAdapter);

			// Set tournaments view visible.
			View tournamentsView = animateViewVisibility(R.id.tournaments, true);

			// The panel header copies the selected ticket's three text columns and uses the
			// pressed-style red background with no forward arrow.
			View headerView = tournamentsView.findViewById(R.id.header);
			((ImageView)headerView.findViewById(R.id.background)).setImageResource(R.drawable.ticket_small_red);
			((TextView)headerView.findViewById(R.id.text0)).setText(ElmeDorApp.formatHtml(getListText(nativeHandle, "radio", selectedRadioIndex, 0)));
			((TextView)headerView.findViewById(R.id.text1)).setText(ElmeDorApp.formatHtml(getListText(nativeHandle, "radio", selectedRadioIndex, 1)));
			((TextView)headerView.findViewById(R.id.text2)).setText(ElmeDorApp.formatHtml(getListText(nativeHandle, "radio", selectedRadioIndex, 2)));
			headerView.findViewById(R.id.forward).setVisibility(View.GONE);
		}
		else
		{
			// Single tournament, or none: select the first row directly.
			selectListRow(0);
		}
	}

	@Override
	protected void clickSourceAndRefresh(long id, String eventName)
	{
		// While a panel is shown, cancel only slides it away and is not passed on to the native
		// side.
		if ("cancel".equals(eventName) && shownViewIds.size() > 0)
			hideLastView();
		else
			super.clickSourceAndRefresh(id, eventName);
	}

	@Override
	protected void closeNatively()
	{
		if (shownViewIds.size() > 0)
			hideLastView();
		else
			super.closeNatively();
	}

	@Override
	protected void onShowDialog(DialogInterface dialog)
	{
		// Sizes the dialog window from the display: tablets get half the width and the height
		// divided by 1.3, e.g. 1200x1920 gives 600x1476; phones keep the width and divide the
		// height by 1.04, e.g. 1080x2340 gives 1080x2250.
		Point size = new Point();
		Dialog pDialog =((Dialog) dialog);
		Display display = pDialog.getWindow().getWindowManager().getDefaultDisplay();
		display.getSize(size);
		size.x = size.x > size.y ? size.x : size.x;

		if (DeviceInfoAndroid.getInstance()._isTablet())
		{
			size.x = (int)((double)size.x / 2);
			size.y = (int)((double)size.y / 1.3);
		}
		else
		{
			size.x = (int)((double)size.x / 1.0);
			size.y = (int)((double)size.y / 1.04);
		}

		pDialog.getWindow().setLayout(size.x, size.y);

		super.onShowDialog(dialog);
	}
}
