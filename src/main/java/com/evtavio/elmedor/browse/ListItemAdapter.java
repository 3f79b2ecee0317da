/*
 * Shows an array of ListItem objects in a list, optionally followed by one footer row, and
 * recycles row views by type. Each item supplies its own layout, view holder and population logic,
 * while the adapter maps items to one of six view types so a recycled view always matches the item
 * it is reused for. The footer's layout depends on footerType. setItems and setShowFooter only
 * store values and do not call notifyDataSetChanged.
 */
package com.evtavio.elmedor.browse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class ListItemAdapter extends BaseAdapter
{
	Context context;
	LayoutInflater inflater;
	ListItem[] items;
	boolean showFooter;
	int footerType = 0;

	public ListItemAdapter(Context context)
	{
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setFooterType(int footerType)
	{
		this.footerType = footerType; 
	}
	
	public void setItems(ListItem[] items)
	{
		this.items = items;
	}
	
	public void setShowFooter(boolean showFooter)
	{
		this.showFooter = showFooter;
	}
	
	public int getCount()
	{
		// The footer sits after the last item, e.g. 3 items with the footer shown give a count of
		// 4, and the footer is at position 3.
		return (items != null ? items.length : 0) + (showFooter ? 1 : 0);
	}

	public Object getItem(int position)
	{
		// A position at or past the end of items returns null, and getView treats that as the
		// footer row.
		return items != null && items.length > position ? items[position] : null;
	}

	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Types are 0 for the footer or unknown items, 1 for tables, 2 for tournaments, and 3, 4 or 5
	 * for morph pools, pools with group id 0 and other pools; each must stay below
	 * getViewTypeCount.
	 */
	public int getItemViewType(int position)
	{
		Object item = getItem(position);
        
		if ( item instanceof ListItemTable )
			return 1;
		else if ( item instanceof ListItemTournament )
			return 2;
		else if ( item instanceof ListItemPool )
		{
			ListItemPool pool = (ListItemPool)item;
			return pool.isMorph ? 3 : pool.getGroupId() == 0 ? 4 : 5;
		}
			
		return 0;
	}

	public int getViewTypeCount()
	{
		return 6;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		ListItem item = (ListItem)getItem(position);
		
		// A recycled footer view is reused as it is, so a footerType change does not affect footer
		// views already created.
		if ( item == null )
		{
			if ( view == null )
			{
				// A footerType other than 1 or 2 leaves layout at 0, and an empty plain View is
				// used instead.
				int layout = 0;
				switch ( footerType )
				{
					case 1:
						layout = R.layout.itemsadapter_rowmore;
						break;
					case 2:
						layout =  R.layout.itemsadapter_rownotfound;
						break;
				}
				
				if ( layout != 0 )
					view = inflater.inflate(layout, null);
				else
					view = new View(context);
				ElmeDorApp.getInstance().translateView(view);
			}
		}
		else
		{
			ListItem.ViewHolder viewHolder = null;
			
			if ( view == null )
			{
				view = inflater.inflate(item.getLayoutId(), null);
				
				// Marks the row pressed on down and unpressed on up; returning false lets normal
				// click handling still run.
				view.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View view, MotionEvent event)
					{
						switch ( event.getAction() )
						{
							case MotionEvent.ACTION_DOWN:
								view.setPressed(true);
								break;
							case MotionEvent.ACTION_UP:
								view.setPressed(false);
								break;
						}
						return false;
					}
				});
				// The holder is stored in the tag so the recycled-view branch below can reuse it
				// without a new lookup.
				viewHolder = item.createViewHolder(view);
				view.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ListItem.ViewHolder)view.getTag();			
			}
	
			item.populateView(viewHolder);
		}
		
		return view;
	}
}
