/*
 * Binds one lobby "pool" entry to a recycled list row, choosing between two layouts by isMorph and
 * filling text, join controls, dimming and a shared-visibility marker. The adapter calls
 * getLayoutId and createViewHolder to build the row, then populateView with that holder, so
 * populateView may cast to this class's ViewHolder. The state field picks which of the join
 * button, unjoin button, progress indicator and waiting frame appear, and setState changes it
 * between populateView calls.
 */
package com.evtavio.elmedor.browse;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.dialog.advanced.AdvancedDialog;
import com.evtavio.elmedor.net.R;

public class ListItemPool extends ListItem 
{	
	/**
	 * Values for state; populateView and isClickable compare against these, and any other value
	 * leaves the controls as they were.
	 */
	public static final int Pool_NotJoined = 0;
	public static final int Pool_Searching = 1;
	public static final int Pool_Waiting = 2;
	
	int id;
	boolean isMorph;
	String numSeated;
	int state;
	boolean isZoom;
	boolean enabled;
	boolean playMoney;
	String siteVisibilityMask;
	String type;
	String numTables;

	public ListItemPool(String _textLeftTop, String _textRightTop,
			String _textLeftBottom, String _textRightBottom, int _icon, int _id, 
			String _numSeated, int _state, boolean _isZoom, boolean _enabled, boolean _playMoney,
			String _siteVisibilityMask, boolean _isMorph, String _type, String _numTables) 
	{
		// The base gets an empty table-info text and no type icon; playMoney and
		// siteVisibilityMask are also kept in this class's own fields.
		super(_textLeftTop, _textRightTop, _textLeftBottom, _textRightBottom, _icon, "", false, _playMoney, _siteVisibilityMask);
		id = _id;
		isMorph = _isMorph;
		numSeated = _numSeated;
		state = _state;
		isZoom = _isZoom;
		enabled = _enabled;
		playMoney = _playMoney;
		siteVisibilityMask = _siteVisibilityMask;
		type = _type;
		numTables = _numTables;
	}
	
	/**
	 * Each flag maps directly to VISIBLE or GONE for its control, except the waiting frame, which
	 * is animated open or shut instead.
	 */
	private void setVisibility(ViewHolder holder, boolean join, boolean unjoin, boolean progress, boolean waiting)
	{
		holder.joinButton.setVisibility(join ? View.VISIBLE : View.GONE);
		holder.unjoinButton.setVisibility(unjoin ? View.VISIBLE : View.GONE);
		holder.progress.setVisibility(progress ? View.VISIBLE : View.GONE);
		
		int newVis = waiting ? View.VISIBLE : View.GONE;
		// The animation runs only when the frame's current visibility differs from the target, so
		// repopulating a row already in the right state does not replay it.
		if (holder.viewWaiting.getVisibility() != newVis)
		{
			if (waiting)
				AdvancedDialog.expandAnimated(holder.viewWaiting, null);
			else
				AdvancedDialog.collapseAnimated(holder.viewWaiting, null);
		}
	}
	
	@Override
	public ListItem.ViewHolder createViewHolder(View view) 
	{
		return new ViewHolder(view);
	}
	
	/**
	 * A non-empty numTables marks the pool as grouped and returns its id, else 0. For example,
	 * numTables "3" with id 42 returns 42, and "" returns 0. numTables must not be null.
	 */
	public int getGroupId()
	{
		return numTables.length() > 0 ? id : 0;
	}
	
	@Override
	public int getLayoutId() 
	{
		return isMorph ? R.layout.itemsadapter_rowmorph : R.layout.itemsadapter_rowpool;
	}
	
	@Override
	public boolean isClickable() 
	{
		// Rows are not clickable while searching or when disabled.
		return (state != Pool_Searching && enabled);
	}
	
	@Override
	public void populateView(ListItem.ViewHolder _holder) 
	{
		addTypeIcons(_holder, 3);
		ViewHolder holder = (ViewHolder)_holder;
		
		// The morph layout may lack the middle, left-bottom, right and type views, so each is
		// null-checked; the pool layout is assumed to have them all.
		if (isMorph)
		{
			holder.viewLeftTop.setText(ElmeDorApp.formatHtml(textLeftTop));
			if (holder.viewMiddle != null)
				holder.viewMiddle.setText(ElmeDorApp.formatHtml(textRightTop));
			if (holder.viewLeftBottom != null)
				holder.viewLeftBottom.setText(ElmeDorApp.formatHtml(textLeftBottom));
			// The right view shows numSeated.
			if (holder.viewRight != null)
				holder.viewRight.setText(numSeated);
			if (holder.viewType != null)
				holder.viewType.setText(ElmeDorApp.formatHtml(type));
		}
		else
		{
			holder.viewLeftTop.setText(ElmeDorApp.formatHtml(textLeftTop));
			// In the pool layout the right-top text goes into the left-bottom view and the
			// left-bottom text into the middle view.
			holder.viewLeftBottom.setText(ElmeDorApp.formatHtml(textRightTop));
			holder.viewMiddle.setText(ElmeDorApp.formatHtml(textLeftBottom));
			holder.viewRight.setText(numSeated);
			
 			// The tables count and icon are only made visible here for grouped pools, and the join
 			// button gets a different background.
 			if (getGroupId() != 0)
			{
				holder.viewTablesText.setVisibility(View.VISIBLE);
				holder.tablesIcon.setVisibility(View.VISIBLE);
				holder.viewTablesText.setText(numTables);
				holder.joinButton.setBackgroundResource(R.drawable.black_lobby_button);
			}
		}
		
		holder.viewWaitingText.setText(textRightBottom);
		holder.view.setAlpha(enabled ? 1.0f : 0.5f);
		
		// Disabled items leave every flag false, so no control shows. For example, Pool_Waiting
		// while enabled shows only the unjoin button and expands the waiting frame.
		boolean join = false;
		boolean unjoin = false;
		boolean progress = false;
		boolean waiting = false;
		
		// Unknown states leave the button visibility untouched
		switch (state)
		{
		case ListItemPool.Pool_NotJoined:
			join = enabled;
			setVisibility(holder, join, unjoin, progress, waiting);
			break;
		case ListItemPool.Pool_Searching:
			progress = enabled;
			setVisibility(holder, join, unjoin, progress, waiting);
			break;
		case ListItemPool.Pool_Waiting:
			waiting = enabled;
			unjoin = enabled;
			setVisibility(holder, join, unjoin, progress, waiting);
			break;
		}
		
		// The marker is shown when the app reports the game as unavailable for this money type and
		// mask.
		holder.sharedVisibilityMaskView.setVisibility(ElmeDorApp.getInstance().sharedVisibilityGameAvailable(playMoney, siteVisibilityMask) ? View.GONE : View.VISIBLE);
		ElmeDorApp.getInstance().translateViewTree(_holder.view, false, false);
	}
	
	/**
	 * Only stores the values; the row changes on the next populateView.
	 */
	public void setState(int _state, String text)
	{
		state = _state;
		textRightBottom = text;
	}
	
	/**
	 * Lookups for views missing from the inflated layout leave those fields null.
	 */
	class ViewHolder extends ListItem.ViewHolder 
    {
		TextView viewMiddle;
		TextView viewType;
		TextView viewRight;
		TextView viewTablesText;
		View tablesIcon;
		View viewWaiting;
		TextView viewWaitingText;
		ImageView joinButton;
		View unjoinButton;
		View progress;
		View main;
        
        public ViewHolder(View view) 
		{
			super(view);
			viewMiddle = (TextView) view.findViewById(R.id.middle);
			viewType = (TextView) view.findViewById(R.id.type);
			viewRight = (TextView) view.findViewById(R.id.right);
			viewWaiting = view.findViewById(R.id.waiting_frame);
			viewWaitingText = (TextView) view.findViewById(R.id.waiting);
			viewTablesText = (TextView) view.findViewById(R.id.tables);
			joinButton = (ImageView) view.findViewById(R.id.join);
			unjoinButton = view.findViewById(R.id.unjoin);
			progress = view.findViewById(R.id.progress);
			main = view.findViewById(R.id.main);
			tablesIcon = view.findViewById(R.id.tablesIcon);
		}
    }
}
