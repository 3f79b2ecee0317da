/*
 * Shows a table lobby entry: the base row text plus a seat ring in the icon area drawn from the
 * total seats, taken seats and waiting-player count given at construction.
 */
package com.evtavio.elmedor.browse;

import android.view.View;

class ListItemTable extends ListItem 
{	
	byte totalSeats;
	int takenSeats;
	byte waitingPlayers;

	public ListItemTable(String _textLeftTop, String _textRightTop, String _textLeftBottom,
			String _textRightBottom, int _icon, String _textTableInfo, boolean _typeIcon, 
			byte _totalSeats, int _takenSeats, byte _waitingPlayers, boolean _playMoney, String _siteVisibilityMask) 
	{
		super(_textLeftTop, _textRightTop, _textLeftBottom, _textRightBottom, _icon, _textTableInfo, _typeIcon, _playMoney, _siteVisibilityMask);
		totalSeats = _totalSeats;
		takenSeats = _takenSeats;
		waitingPlayers = _waitingPlayers;
	}

	@Override
	public ViewHolder createViewHolder(View view) 
	{
		return new ViewHolder(view);
	}
	
	@Override
	public void populateView(ListItem.ViewHolder _holder)
	{
		// The base fills the shared text first; this method then sets only the seat ring.
		super.populateView(_holder);
		ViewHolder holder = (ViewHolder)_holder;
		holder.capacityView.setSlotCount(totalSeats);
		holder.capacityView.setFilledSlots(takenSeats);
		// The waiting-player count is shown as the ring's badge number.
		holder.capacityView.setBadgeNumber(waitingPlayers);
	}
	
	class ViewHolder extends ListItem.ViewHolder 
    {
		SeatRingView capacityView;
        
		public ViewHolder(View view) 
		{
			super(view);
			// The ring is built in code and added to the base holder's icon container, so each
			// recycled row owns one ring.
			capacityView = new SeatRingView(context);
			iconHolder.addView(capacityView);
		}
    }
}
