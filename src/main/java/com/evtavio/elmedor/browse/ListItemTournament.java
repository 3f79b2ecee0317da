/*
 * Shows a tournament lobby entry with a status image, picked from a packed status word, in the
 * icon area. It keeps the id and server string that the results list later passes on when the row
 * is tapped.
 */
package com.evtavio.elmedor.browse;

import android.view.View;
import android.widget.ImageView;

import com.evtavio.elmedor.ResourceCache;

class ListItemTournament extends ListItem 
{	
	int id;
	int tournamentStatus;
	String serverObject;

	public ListItemTournament(String _textLeftTop, String _textRightTop, String _textLeftBottom,
			String _textRightBottom, int _icon, String _textTableInfo, boolean _typeIcon, int _id,
			int _tournamentStatus, String _server, boolean _playMoney, String _siteVisibilityMask) 
	{
		super(_textLeftTop, _textRightTop, _textLeftBottom, _textRightBottom, _icon, _textTableInfo, _typeIcon, _playMoney, _siteVisibilityMask);
		id = _id;
		tournamentStatus = _tournamentStatus;
		serverObject = _server;
	}
	
	@Override
	public ListItem.ViewHolder createViewHolder(View view) 
	{
		return new ViewHolder(view);
	}
	
	@Override
	public void populateView(ListItem.ViewHolder _holder)
	{
		super.populateView(_holder);
		int img = 0;
		// low 7 bits hold the status, higher bits are flags
		int status = tournamentStatus & 0x7F;
		boolean satellite = (tournamentStatus & 0x80) != 0;
		boolean rebuyStarted = (tournamentStatus & 0x200) != 0;

		// Statuses outside 0 to 6 leave img at 0, and that index is still passed to the resource
		// cache.
		switch (status)
		{
		case 0:
			// Status 0 checks the satellite flag before the rebuy flag, so when both are set the
			// satellite image wins.
			img = satellite ? 6 : rebuyStarted ? 7 : 3;
			break;
		case 3:
		case 4:
			img = 5;
			break;
		case 1:
			img = 8;
			break;
		case 5:
		case 6:
			img = 4;
			break;
		case 2:
			img = satellite ? 9 : 10;
			break;
		}
		
		ViewHolder holder = (ViewHolder)_holder;
		holder.icon.setImageBitmap(ResourceCache.getInstance().getBitmap(img));
	}

	class ViewHolder extends ListItem.ViewHolder 
    {
		ImageView icon;
        
		public ViewHolder(View view) 
		{
			super(view);
			// The image view is created in code and added to the base holder's icon container.
			icon = new ImageView(context);
			icon.setAdjustViewBounds(true);
			iconHolder.addView(icon);
		}
    }
}
