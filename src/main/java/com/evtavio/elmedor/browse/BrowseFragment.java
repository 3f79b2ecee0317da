/*
 * Wraps a BrowseViewProvider in a fragment: onCreateView builds the provider and returns its view,
 * and the public methods pass sort, refresh, back, listener, item type and custom-view calls on to
 * it. Lifecycle callbacks pause, resume and release the provider, and also switch a navigation
 * flag for the browse screen on and off. Each forwarding method needs onCreateView to have run
 * first, because the provider is created there.
 */
package com.evtavio.elmedor.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtavio.elmedor.AlertDialogFragment;
import com.evtavio.elmedor.NavigationManager;
import com.evtavio.elmedor.ElmeDorActivity;

public class BrowseFragment extends AlertDialogFragment
{
    private ElmeDorActivity context;
    private boolean attachToRoot = false;
    private BrowseViewProvider browseView;
    
    public void _refreshItems() {
    	browseView._refreshItems();
	}
    
    public boolean hasSort() {
    	return browseView.isListShown() && !isHidden();
    }
    
    public boolean onBackPressed() {
    	return browseView.exitPoolGroup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Falls back to the host activity unless setContext already supplied one. setContext also
        // makes the new view get added to the container directly.
        if (context == null)
        {
            context = (ElmeDorActivity) (getActivity());
        }
        browseView = new BrowseViewProvider(context);
        View view = browseView.getView();
        if (attachToRoot)
        {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void onDestroy()
    {
        // Releases the provider's native handle before the fragment itself is destroyed.
        browseView.release();
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        NavigationManager.showBrowsePokerGameScreen(false);
        browseView.pause();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        NavigationManager.showBrowsePokerGameScreen(true);
        super.onResume();
        browseView.resume();
    }

    public void setContext(ElmeDorActivity context)
    {
        this.context = context;
        attachToRoot = true;
    }

    public void setCustomView(View view)
    {
        browseView.setCustomView(view);
    }

    public void setItemType(long itemType)
    {
        browseView.selectItemType(itemType);
    }

    public void setListener(BrowseViewProvider.BrowseListener listener)
    {
        browseView.setListener(listener);
    }
    
    public void sortItems() {
    	browseView.showSortDialog();
    }

}
