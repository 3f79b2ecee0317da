/*
 * Drives the browse list: it owns a native handle and a list adapter, asks the native side for
 * items in pages of 25, and takes results in _itemsUpdated, which refreshes type flags, layout,
 * adapter and footer. Scrolling to the bottom grows the request by 25 until the reported total is
 * reached. A one-second timer reloads after 15 idle ticks. Tapping a pool with a group id enters
 * that group and saves the title and item type so exitPoolGroup can restore them. The timer posts
 * its work through runOnUiThread because Android views may only be touched on the UI thread.
 */
package com.evtavio.elmedor.browse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.lobby.LobbyActivity;
import com.evtavio.elmedor.net.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class BrowseViewProvider
	implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener
{
	
	/**
	 * Item type codes checked in updateTypeFlags: the two tournament groups set isSpecialGroup and
	 * the pool code sets isPoolType.
	 */
	private static final long SpecialGroupTournamentFreeRoll = 19;
	private static final long SpecialGroupTournamentSitAndGo = 20;
	private static final long SpecialGroupRealMoneyPool = 6;
	
	private ViewGroup rootView;
	private ViewGroup contentView;	
	ElmeDorActivity activity;
	ListView list;
	ListItemAdapter listAdapter;
	
	long cppFacade;	
	private native long createCPPFacade();
	private native void destroyCPPFacade(long nativePtr);
	private native void pauseCPPFacade(long nativePtr);
	private native void resumeCPPFacade(long nativePtr);
	private native void requestItemsNative(int count);
	private native String getMorphTabName(long nativePtr);
	private native void setGroupId(int id);
	private native void setItemType(long nativePtr, long itemType);
	private native String[] getSortLabels();
	private native byte[] getSortValues();
	private native byte getSortCurrent();
	private native void setSortValue(byte val);
	private native void openTable(long nativePtr, int itemId);

	/**
	 * While true, _refreshItems only resets the idle countdown and skips the reload. It is set
	 * through setRefreshBlocked.
	 */
	private boolean refreshBlocked = false;
	
	public BrowseViewProvider(ElmeDorActivity context) {
		
		activity = context;
		cppFacade = createCPPFacade();
		listAdapter = new ListItemAdapter(context);
		
		rootView = (ViewGroup) context.getLayoutInflater().inflate(R.layout.browseview, null, false);
		contentView = (ViewGroup) rootView.findViewById(R.id.content);
		ElmeDorApp.getInstance().translateView(rootView);

		list = (ListView) rootView.findViewById(R.id.list);
		poolBlock = (ViewGroup) rootView.findViewById(R.id.poolblock);
		poolBlockText1 = (TextView) poolBlock.findViewById(R.id.poolblocktext1);
		poolBlockText2 = (TextView) poolBlock.findViewById(R.id.poolblocktext2);
		poolBlockText3 = (TextView) poolBlock.findViewById(R.id.poolblocktext3);
		expandButton = (ImageView) rootView.findViewById(R.id.expand);
		expandContainer = (View) rootView.findViewById(R.id.expand_container);
		expandButton.setOnClickListener(this);
		
		list.setAdapter(listAdapter);
		list.setOnScrollListener(this);
		list.setOnItemClickListener(this);
		// Margin applied above and below the list only while the item type is the pool type.
		listPadding = (int) activity.getResources().getDimension(R.dimen.V2LobbyPadding);
	}
	
	private void _onPoolBlockStateChanged(String textUpper, String textLeft, String textRight) {
		int visibility;
		// The block shows only when the upper text is nonempty and the view is in pool mode, or in
		// tournament mode with real-money items. Otherwise it is hidden and the three texts keep
		// their old values.
		if (textUpper != null && textUpper.length() > 0 && (isPoolType || (isTournamentType && hasRealMoneyItems))) {
			visibility = View.VISIBLE;
			activity.setTextWithLobbyLinks(poolBlockText1, textUpper);
			activity.setTextWithLobbyLinks(poolBlockText2, textLeft);
			activity.setTextWithLobbyLinks(poolBlockText3, textRight);
		}
		else {
			visibility = View.GONE;
		}
		// Re-requests items at the current count only when the visibility actually flips, so
		// repeated updates in the same state do not reload.
		if (poolBlock.getVisibility() != visibility) {
			poolBlock.setVisibility(visibility);
			requestItems(requestedCount);
		}
	}
	
	boolean hasRealMoneyItems;
	
	/**
	 * Scans only the visible rows for the pool with this id. Child views are indexed from the
	 * first visible position, hence getChildAt(i - firstVisible). The update is posted to the list
	 * and the loop ends at the first match; rows outside the screen are left untouched.
	 */
	private void _onPoolStateChanged(final int id, final int state, final String label) {
		int firstVisible = list.getFirstVisiblePosition();
		int lastVisible = list.getLastVisiblePosition();
		for (int i = firstVisible; i <= lastVisible; i++) {
			final ListItemPool pool = (ListItemPool) list.getItemAtPosition(i);
			if (pool != null && pool.id == id) {
				final ListItem.ViewHolder holder = (ListItem.ViewHolder) list.getChildAt(i - firstVisible).getTag();
				if (holder != null) {
					list.post(new Runnable() {
						@Override
						public void run() {
							pool.setState(state, label);
							pool.populateView(holder);
						}
					});
					return;
				}
			}
		}
	}

	/**
	 * Item count asked of the native side. It starts at 25, grows by 25 per scrolled page and is
	 * reset in resetAndRequest.
	 */
	int requestedCount = 25;
	boolean isLoading;
	/**
	 * Total reported by the last update. onScroll stops paging once the list holds this many.
	 */
	int totalItems;
	int listPadding;
	
	boolean isInPoolGroup = false;
	String savedTitle;
	boolean isSpecialGroup;
	boolean isTournamentType;
	boolean isPoolType;
	long previousItemType;
	long itemType;
	
	private Timer refreshTimer = null;
	/**
	 * Idle ticks left before an automatic reload. Manual refreshes and scrolling set it back to
	 * 15.
	 */
	private AtomicInteger idleCountdown = new AtomicInteger(15);
	
	ViewGroup poolBlock;
	TextView poolBlockText1;
	TextView poolBlockText2;
	TextView poolBlockText3;
	ImageView expandButton;
	View expandContainer;
	
	public void _refreshItems() {
		// The countdown resets even when refreshing is blocked, so the timer waits another 15
		// ticks before trying again.
		idleCountdown.set(15);
		if (!refreshBlocked) {
			resetAndRequest();
		}
	}
	
	protected void _itemsUpdated(ListItem[] items, int newItemType, int newTotalItems, String title) {
		updateTypeFlags(newItemType);
		isLoading = false;
		totalItems = newTotalItems;
		// With no items, the footer type becomes 0 for pool or tournament lists and 2 otherwise,
		// and the adapter is reattached. With items, the margins follow the pool flag,
		// hasRealMoneyItems is judged from the first item alone, and the footer is hidden.
		if (totalItems == 0) {
			listAdapter.setFooterType(isPoolType || isTournamentType ? 0 : 2);
			listAdapter.setItems(items);
        	listAdapter.notifyDataSetChanged();
			list.setAdapter(listAdapter);
		}
		else {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)list.getLayoutParams();
			if (isPoolType) {
				layoutParams.bottomMargin = listPadding;
				layoutParams.topMargin = listPadding;
			} else {
				layoutParams.bottomMargin = 0;
				layoutParams.topMargin = 0;
			}
			list.setLayoutParams(layoutParams);
			listAdapter.setItems(items);
			hasRealMoneyItems = items.length > 0 && !items[0].playMoney;
			listAdapter.setShowFooter(false);
			listAdapter.notifyDataSetChanged();
		}
		if (listener != null) {
			listener.onDataChanged();
		}
		// For types where LobbyActivity.isSpinGoGameType is true, the count and native tab name go
		// to the host, which this path requires to be a LobbyActivity.
		if (LobbyActivity.isSpinGoGameType(itemType)) {
			((LobbyActivity)activity)._itemCountUpdated((int)itemType, items.length, getMorphTabName(cppFacade));
		}
		if (activity instanceof BrowseActivity) {
			activity._titleUpdated(title);
		}
	}

	public void release() {
		if (cppFacade != 0) {
			destroyCPPFacade(cppFacade);
		}
	}
	
	private void stopRefreshTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
	}
	
	public View getView() {
		return rootView;
	}

	public boolean isListShown() {
		// The list counts as shown only for ordinary item types outside a pool group, and only
		// while it is still a child of the content view, since setCustomView may have swapped it
		// out.
		if (!isTournamentType && !isInPoolGroup && !isSpecialGroup) {
			for (int i = 0; i < contentView.getChildCount(); i++) {
				if (contentView.getChildAt(i) == list) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean exitPoolGroup() {
		// The native group id is cleared and the previous type reselected before the refresh, so
		// the reload fetches the ungrouped list. Returning false lets the caller handle back
		// normally.
		if (isInPoolGroup) {
			setGroupId(0);
			selectItemType(previousItemType);
			activity._titleUpdated(savedTitle);
			_refreshItems();
			isInPoolGroup = false;
			return true;
		}
		return false;
	}

	public void pause() {
		stopRefreshTimer();
		if (cppFacade != 0) {
			pauseCPPFacade(cppFacade);
		}
	}

	public void resetAndRequest()
	{
		// Restarts paging at one page of 25: it clears the items and shows a type 1 footer. The
		// request is still sent even though totalItems is now zero, because requestItems always
		// allows a count of 25.
		requestedCount = 25;
		totalItems = 0;
		listAdapter.setItems(null);
		listAdapter.setShowFooter(true);
		listAdapter.setFooterType(1);
    	listAdapter.notifyDataSetChanged();
		requestItems(requestedCount);
	}

	public void resume() {
		if (cppFacade != 0) {
			resumeCPPFacade(cppFacade);
		}
		// Any open pool group is left on resume, so the screen comes back on the previous item
		// type.
		if (isInPoolGroup) {
			exitPoolGroup();
		}
		startRefreshTimer();
	}

	public void setCustomView(View view) {
		// Keeps the first child of the content view and replaces everything after it with the
		// custom view, or with the list when view is null.
		while (contentView.getChildCount() > 1) {
			contentView.removeViewAt(1);
		}
		if (view != null) {
			contentView.addView(view);
		}
		else {
			contentView.addView(list);
		}
	}
	
	public void setRefreshBlocked(boolean blocked) {
		refreshBlocked = blocked;
	}
	
	/**
	 * Local flags are updated first, then the native side is told the new type.
	 */
	public void selectItemType(long itemType)
	{
		updateTypeFlags(itemType);
		setItemType(cppFacade, itemType);
	}
	
	// Ticks every second; refreshes after 15 idle ticks, only for item types 0, 1 and 4.
	private void startRefreshTimer() {
		idleCountdown.set(15);
		refreshTimer = new Timer();
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (itemType != 0 &&
							itemType != 1 &&
							itemType != 4) {
							// The timer stops itself once the type leaves that set. Only resume
							// starts it again.
							stopRefreshTimer();
							return;
						}
						// Reaching zero triggers a reload, and _refreshItems sets the countdown
						// back to 15.
						if (idleCountdown.decrementAndGet() <= 0) {
							_refreshItems();
						}
					}
				});
			}
		}, 1000, 1000);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.expand:
				if (expandContainer.getVisibility() == View.GONE) {
					expandContainer.setVisibility(View.VISIBLE);
					expandButton.setImageResource(R.drawable.arrow_up);
				}
				else {
					expandContainer.setVisibility(View.GONE);
					expandButton.setImageResource(R.drawable.arrow_down);
				}
				break;
			default:
				break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListItem selItem = (ListItem) listAdapter.getItem(position);
		// A position without an item restarts loading from the first page.
		if (selItem == null) {
			resetAndRequest();
		}
		else {
			// Items that fail the shared-visibility check only show a warning. Clickable tables
			// and ungrouped pools open by their adapter position.
			if (!ElmeDorApp.getInstance().sharedVisibilityGameAvailable(selItem.playMoney, selItem.siteVisibilityMask)) {
				ElmeDorApp.getInstance().showSharedVisibilityWarning();
			}
			else if (selItem.isClickable()) {
				if (selItem instanceof ListItemTable) {
					openTable(cppFacade, position);
					return;
				}
				if (selItem instanceof ListItemPool) {
					ListItemPool poolSelItem = (ListItemPool) selItem;
					// A nonzero group id enters the group: the title and current type are saved
					// for exitPoolGroup, then the native group id is set and type 1 is selected
					// before the refresh.
					if (poolSelItem.getGroupId() != 0) {
						savedTitle = activity._getTitle();
						setGroupId(poolSelItem.getGroupId());
						previousItemType = itemType;
						selectItemType(1);
						totalItems = Integer.MAX_VALUE;
						_refreshItems();
						isInPoolGroup = true;
						activity.invalidateOptionsMenu();
					}
					else {
						openTable(cppFacade, position);
					}
				} else if (selItem instanceof ListItemTournament) {
					ListItemTournament tourSelItem = (ListItemTournament) selItem;
					if (listener != null) {
						listener.onTournamentSelected(tourSelItem.server, tourSelItem.serverObject, tourSelItem.id);
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount)
	{
		// Paging stops once the list count reaches the reported total. Example: with a total of
		// 60, reaching the bottom after the first page requests 50, then 75, and requestItems caps
		// 75 at 60.
		if (totalItemCount >= totalItems) {
			return;
		}
		int lastInScreen = firstVisibleItem + visibleItemCount;
		
		boolean isLastItem = (lastInScreen >= totalItemCount);
		// isLoading blocks further page requests until _itemsUpdated clears it.
		if (isLastItem && !isLoading) {
			listAdapter.setShowFooter(true);
			listAdapter.setFooterType(1);
			listAdapter.notifyDataSetChanged();
			requestedCount += 25;
			requestItems(requestedCount);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any touch scroll or fling postpones the automatic reload.
		if (scrollState != SCROLL_STATE_IDLE) {
			idleCountdown.set(15);
		}
	}

	private void requestItems(int maxCount) {
		isLoading = true;
		// The first page of 25 is always requested, larger counts are capped at totalItems, and
		// nothing is sent while the total is zero, though isLoading is still set.
		if (maxCount == 25 || maxCount <= totalItems) {
			requestItemsNative(maxCount);
		}
		else {
			if (totalItems > 0) {
				requestItemsNative(totalItems);
			}
		}
	}	
	
	public void updateTypeFlags(long itemType) {
		this.itemType = itemType;
		// Every mode flag is recomputed from the type, so none carries over from the previous
		// type.
		isPoolType = itemType == SpecialGroupRealMoneyPool;
		isTournamentType = LobbyActivity.isSpinGoGameType(itemType);
		isSpecialGroup = 
			itemType == SpecialGroupTournamentFreeRoll ||
			itemType == SpecialGroupTournamentSitAndGo;
	}
	
	BrowseListener listener;
	
	public interface BrowseListener
	{
		public void onDataChanged();
		public void onTournamentSelected(String corpo, String gameName, int id);
	}

	public void setListener(BrowseListener listener) {
		this.listener = listener;
	}
	
	public void showSortDialog() {
		final String[] labels = getSortLabels();
		final byte[] values = getSortValues();
		byte currentValue = getSortCurrent();
		int currentSelection = -1;
		// Labels and values are matched by index. When the current value is missing, -1 leaves no
		// entry checked in the single-choice list.
		for (int i = 0; i < values.length; i++) {
			if (values[i] == currentValue) {
				currentSelection = i;
				break;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(null);
		builder.setSingleChoiceItems(labels, currentSelection, new DialogInterface.OnClickListener() {
			// Picking an entry stores its value natively, closes the dialog and reloads from the
			// first page.
			public void onClick(DialogInterface dialog, int item) {
				setSortValue(values[item]);
				dialog.dismiss();
				_refreshItems();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
}
