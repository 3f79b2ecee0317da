/*
 * Hosts a results list whose items and settings arrive as Intent extras and are passed on to the
 * embedded ResultsFragment. It owns a native facade handle, created in initContent, paused and
 * resumed with the activity and destroyed in onDestroy, plus a native items handle taken from the
 * "items" extra. A title extra also acts as a saveable search name and enables a save menu entry
 * until that name is saved in preferences.
 */
package com.evtavio.elmedor.browse;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.PrefManager;
import com.evtavio.elmedor.net.R;

import java.util.List;

public class ResultsActivity extends ElmeDorActivity
{
	ResultsFragment resultsFragment;
	TextView timeView;
	
	long cppFacade;
	long itemsHandle;

	String title2;
	String filterTitle;
	String criteria;

	private native long createCPPFacade();
    private native void destroyCPPFacade(long cppFacadeHandle);
    private native void destroyItems(long itemsHandle);
    private native void pauseCPPFacade(long cppFacadeHandle);
    private native void resumeCPPFacade(long cppFacadeHandle);
    
    private void reloadFromIntent()
    {
    	// The previous items handle is released before a new one is read, so two handles are not
    	// held at once.
    	if (itemsHandle != 0)
    		destroyItems(itemsHandle);
    	
    	title2 = getIntent().getStringExtra("title");
    	// With no title extra, the translated default title is used and filterTitle stays null,
    	// which hides the save entry.
    	if (title2 == null)
    	{
	    	String title = ElmeDorApp.getInstance().translate("TXTCLI_Tournaments");
    		filterTitle = null;
    		title2 = title;
    	}
    	else
    	{
    		filterTitle = title2;
    	}
    	
    	// Rebuilds the menu so showSaveMenu sees the new filterTitle.
    	invalidateOptionsMenu();
		itemsHandle = getIntent().getLongExtra("items", 0);
		int available = getIntent().getIntExtra("available", 0);
    	criteria = getIntent().getStringExtra("criteria");
		// The title is passed to the fragment as its player name.
		resultsFragment.setParameters(itemsHandle, available, filterTitle, criteria);
    }
    
    protected void _timeUpdated(String time)
    {
    	timeView.setText(ElmeDorApp.formatHtml(time).toString());
    }
    
	@Override
	protected boolean showSaveMenu() 
	{
		// True only for a titled result not already saved; for example, after onSave adds it this
		// returns false.
		if (filterTitle != null)
		{
			if (!PrefManager.getInstance().getSavedPlayersSearchResults().contains(filterTitle))
				return true;
		}
		return false;
	}
    
	@Override
	protected void initContent(Bundle savedInstanceState) 
	{
    	cppFacade = createCPPFacade();
		setContentView(R.layout.resultsactivity);
        // The fragment comes from the layout, so it only exists after setContentView, and
        // reloadFromIntent needs it.
        resultsFragment = (ResultsFragment)getSupportFragmentManager().findFragmentById(R.id.resultsfragment);
        timeView = (TextView)findViewById(R.id.time);
        reloadFromIntent();
	}
	
	@Override
	protected void onDestroy() 
	{
		// The items handle is released only when the activity is finishing.
		if (itemsHandle != 0 && isFinishing())
		{
			destroyItems(itemsHandle);
		}
		if (cppFacade != 0)
		{
			destroyCPPFacade(cppFacade);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		reloadFromIntent();
	}
	
	@Override
	protected void onPause() 
	{
		pauseCPPFacade(cppFacade);
		super.onPause();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		setTitle(title2);
		resumeCPPFacade(cppFacade);
	}

	@Override
	protected void onSave() 
	{
		List<String> savedPlayersSearches = PrefManager.getInstance().getSavedPlayersSearchResults();
		savedPlayersSearches.add(filterTitle);
		PrefManager.getInstance().setSavedPlayersSearchResults(savedPlayersSearches);
		// Refreshes the menu so the save entry disappears for the name just stored.
		invalidateOptionsMenu();
	}

}
