/*
 * Lists browse results and grows the list in pages while the user scrolls. setParameters loads a
 * first batch from a native items handle. Reaching the bottom asks for MAXITEMS_INCREMENT more
 * tournaments, and _itemsUpdated takes the reply, clears the loading flag and replaces the
 * adapter's items. Taps open a table by position or a tournament by its server, id and player name
 * through the fragment's own native facade. onCreateView must run before either setParameters,
 * since both use adapter and list.
 */
package com.evtavio.elmedor.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evtavio.elmedor.AlertDialogFragment;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class ResultsFragment extends AlertDialogFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener
{	
	static final int MAXITEMS_INCREMENT = 25;
	
	ListItemAdapter adapter;
	ListView list;
	
	/**
	 * maxItems is the item count last requested, and availableItems is the total that may be
	 * shown.
	 */
	int maxItems;
	int availableItems;
	boolean loading;
	String tournamentsCriteria;
	private String playerName;
	
	long cppFacade;
	
	private native long createCPPFacade();
    private native void destroyCPPFacade(long cppFacadeHandle);
    private native ListItem[] prepareItems(long cppFacadeHandle, long itemsHandle);
    private native void pauseCPPFacade(long cppFacadeHandle);
    private native void resumeCPPFacade(long cppFacadeHandle);
    private native void openTable(long cppFacadeHandle, int item);
    public native void openTournament(long cppFacadeHandle, String server, int id, String playerName);
    private native void requestTournaments(String criteria, int maxItems);
    
    protected void _itemsUpdated(ListItem[] items, int available)
    {
		// Updates are ignored unless a tournaments criteria is set.
		if (tournamentsCriteria != null)
    	{
    		availableItems = available;
    		loading = false;
    		// A reply of zero available shows footer type 2 and reattaches the adapter in place of
    		// the items.
    		if (availableItems == 0)
    		{
    			adapter.setFooterType(2);
    			adapter.notifyDataSetChanged();
        		list.setAdapter(adapter);		
    		}
    		else
    		{
    			adapter.setItems(items);
        		adapter.setShowFooter(false);
    			adapter.notifyDataSetChanged();
    		}
    	}
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
		// This facade is separate from the activity's; onPause, onResume and onDestroy pair with
		// this creation.
		cppFacade = createCPPFacade();
		adapter = new ListItemAdapter(getActivity());
		View view = inflater.inflate(R.layout.browseview, container, false);
        ElmeDorApp.getInstance().translateView(view);
        list = (ListView)view.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnScrollListener(this);
        list.setOnItemClickListener(this);
        
		return view;
	}
	
	@Override
	public void onDestroy() 
	{
		if (cppFacade != 0)
		{
			destroyCPPFacade(cppFacade);
		}
		super.onDestroy();
	}
	 
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		ListItem item = (ListItem)adapter.getItem(position);
		// Items that are neither tables nor tournaments do nothing when tapped.
		if (item instanceof ListItemTable)
		{
			openTable(cppFacade, position);
		}
		else if (item instanceof ListItemTournament)
		{
			ListItemTournament lit = (ListItemTournament)item;
			openTournament(cppFacade, lit.serverObject, lit.id, playerName);
		}
	}
    
	
	@Override
	public void onPause() 
	{
		pauseCPPFacade(cppFacade);
		super.onPause();
	}
    
    @Override
    public void onResume() 
    {
    	super.onResume();
    	resumeCPPFacade(cppFacade);
    }
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{
		// Nothing is requested while a request is pending or once the list count reaches
		// availableItems.
		if (loading || totalItemCount == availableItems)
			return;

		// Triggers when the last visible row is the last row. For example, with 25 rows and 60
		// available, scrolling to the end raises maxItems to 50 and requests 50.
		if ((firstVisibleItem + visibleItemCount) >= totalItemCount)
		{
			adapter.setShowFooter(true);
			adapter.setFooterType(1);
	        adapter.notifyDataSetChanged();
			maxItems += MAXITEMS_INCREMENT;
			// No further request is sent until the update for this one arrives.
			loading = true;
			requestTournaments(tournamentsCriteria, maxItems);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		
	}	
	
	/**
	 * Resets to an empty list with no footer and no criteria, so later updates are dropped.
	 */
	public void setParameters()
	{
		tournamentsCriteria = null;
		playerName = null;
		
		maxItems = 0;
		availableItems = 0;
		loading = false;
    	adapter.setItems(null);
    	adapter.setShowFooter(false);
		adapter.notifyDataSetChanged();
		list.setAdapter(adapter);
	}
	
	public void setParameters(long itemsHandle, int available, String playerName, String criteria)
	{
		tournamentsCriteria = criteria;
		this.playerName = playerName;
		loading = false;
		ListItem[] items = null;
		if (itemsHandle != 0)
		{
			items = prepareItems(cppFacade, itemsHandle);
			maxItems = items.length;
		}
		else
		{
			maxItems = 0;
		}
		
		// A non-positive available falls back to the loaded count. For example, 25 items with
		// available 0 gives 25, which stops paging at once.
		availableItems = available > 0 ? available : maxItems;
		
	    // An empty or missing batch shows footer type 2 instead of rows.
	    if (items != null && items.length > 0)
	    {
	    	adapter.setItems(items);
	    	adapter.setShowFooter(false);
	    }
	    else
	    {
	    	adapter.setItems(null);
	    	adapter.setShowFooter(true);
	    	adapter.setFooterType(2);
	    }
		adapter.notifyDataSetChanged();
		// Reattaching the adapter resets the list view to the new content.
		list.setAdapter(adapter);
	}
}
