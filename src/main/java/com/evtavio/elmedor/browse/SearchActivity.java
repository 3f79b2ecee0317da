/*
 * Hosts the search screen: a SearchFragment takes input, and results appear either in in-place
 * ResultsFragment and TournamentFragment panes when the layout contains them, or in a separate
 * ResultsActivity. A native facade handle is created in initContent, paused and resumed with the
 * activity, and destroyed in onDestroy. Native code reports progress through the underscore
 * methods: _findStarted shows progress dialog 1, and each result callback dismisses it and routes
 * the items handle to a pane or to ResultsActivity. The fragment's listener is attached only
 * between onResume and onPause.
 */
package com.evtavio.elmedor.browse;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evtavio.elmedor.DrawerMenu;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.PrefManager;
import com.evtavio.elmedor.dialog.GenericDialog;
import com.evtavio.elmedor.lobby.TournamentFragment;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.utils.AnalyticsHelperAndroid;

import java.util.List;

public class SearchActivity extends ElmeDorActivity implements GenericDialog.OnDialogCancelListener
{
	String searchTerm;
	String tournTitle;
	String defaultTitle = ElmeDorApp.getInstance().translate("TXTCLI_Search");
	/**
	 * Set by a tournament-name search and cleared by the first non-empty result or by onPause, so
	 * one search switches panes at most once.
	 */
	boolean awaitingResults;
	SearchFragment searchFragment;
	SearchFragment.SearchListener searchListener;
	ResultsFragment resultsFragment;
	TournamentFragment tournamentFragment;
	TextView timeView;
	String criteria;
	/**
	 * Handle returned by createCPPFacade and passed back to every native facade call. It is
	 * zero-checked before destroy.
	 */
	long cppFacade;
	/**
	 * True only while startTournament attaches, so a nested startTournament call made during the
	 * attach is ignored.
	 */
	boolean attaching;
	
	@Override
	protected void initContent(Bundle savedInstanceState)
	{
		cppFacade = createCPPFacade();
		
		setContentView(R.layout.searchactivity);
		
		resultsFragment = (ResultsFragment)getSupportFragmentManager().findFragmentById(R.id.resultsfragment);
		tournamentFragment = (TournamentFragment)getSupportFragmentManager().findFragmentById(R.id.tournamentfragment);
		
		searchFragment = (SearchFragment)getSupportFragmentManager().findFragmentById(R.id.searchfragment);
		// Given to the fragment in onResume and removed in onPause, so fragment events are only
		// handled while this activity is resumed.
		searchListener = new SearchFragment.SearchListener()
		{
			@Override
			public void onModeSwitched()
			{
				// Only the two-pane layout has both fragments. There, a mode switch swaps the
				// panes back and resets the results pane.
				if ( resultsFragment != null && tournamentFragment != null )
				{
					switchFragment(R.id.resultsfragment, R.id.tournamentfragment, false, false);				
					resultsFragment.setParameters();
				}
				onStateChanged();
			}
			
			@Override
			public void onStateChanged()
			{
				invalidateOptionsMenu();
			}

			@Override
			public void onTournamentSearch(String tourneyID)
			{
				criteria = tourneyID;
				awaitingResults         = true;
				_findStarted();
				// Starts a native tournament query by name with a page size of 25. Its results
				// come back through _itemsUpdated.
				requestTournaments(criteria, 25);
			}
		};
		
		if ( resultsFragment != null && tournamentFragment != null )
			switchFragment(R.id.resultsfragment, R.id.tournamentfragment, false, false);		
		timeView = (TextView)findViewById(R.id.time);
	
		handleIntentExtras();
	}
	
	@Override
	protected void onNewIntent(android.content.Intent intent)
	{
		super.onNewIntent(intent);
		handleIntentExtras();
	}
	
	/**
	 * A player extra takes precedence over a tournament extra. With neither extra, nothing is
	 * searched.
	 */
	private void handleIntentExtras()
	{
		Bundle extras = getIntent().getExtras();
		if ( extras != null )
		{
			String player = extras.getString("player");
			String tournament = extras.getString("tournament");
			
			if ( player != null )
			{
				searchFragment.playerEdit.setText(player);
				searchFragment.setPlayerSearch();
			}
			else if ( tournament != null )
			{
				searchFragment.tournamentEdit.setText(tournament);
				searchFragment.setTournamentSearch();
			}
			else
			{
				return;
			}
			
			searchFragment.performSearch();
		}
	}
	
	// Called from native code
	private void _findStarted()
    {
    	showSimpleDialog(1).setOnDialogCancelListener(this);
    }
	
	// Called from native code
	protected void _itemsUpdated(long itemsHandler, int itemsAvailable)
	{
		dismissSimpleDialog(1);
		
		// A zero-item update dismisses the dialog but keeps awaitingResults set, so a later
		// non-empty update can still show results.
		if ( awaitingResults && itemsAvailable > 0 )
		{
			awaitingResults = false;
			if ( resultsFragment != null )
			{
				switchFragment(R.id.resultsfragment, R.id.tournamentfragment, false, true);	
				resultsFragment.setParameters(itemsHandler, itemsAvailable, null, criteria);
			}
			else
				startActivity(new Intent(this, ResultsActivity.class).putExtra("items", itemsHandler).putExtra("available", itemsAvailable).putExtra("criteria", criteria));
		}
	}
    
    // Called from native code
    private void _myTournamentItems(long itemsHandler)
    {
    	dismissSimpleDialog(1);
		// A zero handle means there is nothing to show, so only the dialog is dismissed.
		if ( itemsHandler != 0 )
			showResults(itemsHandler, null);
    }
    
    // Called from native code
    private void _playerSearchItems(String playerName, long itemsHandler)
    {
    	dismissSimpleDialog(1);
    	
    	showResults(itemsHandler, playerName);
    }
    
    // Called from native code
    private void _tournamentSearchResult(String tournName, int tournId)
	{
    	dismissSimpleDialog(1);
    	// A tournament id of 0 opens nothing.
    	if ( tournId != 0 )
    	{
        	startTournament(tournName, "", tournId);
    	}
	}
    
    // Called from native code
    protected void _timeUpdated(String time)
    {
    	if ( timeView != null )
    		timeView.setText(ElmeDorApp.formatHtml(time).toString());
    }
    
    // Called from native code
    protected void _tournTitleUpdated(String title)
    {
    	tournTitle = title;

    	// The title is shown only while the tournament pane is visible. Otherwise it is stored for
    	// onBackPressed and onResume.
    	if ( tournamentFragment != null && !tournamentFragment.isHidden() )
    		setTitle(tournTitle);
    }
    
    private void showResults(long itemsHandler, String playerName)
    {
    	if ( resultsFragment != null )
    	{
			switchFragment(R.id.resultsfragment, R.id.tournamentfragment, false, true);	
			// A null name means the user's own tournaments. The title becomes the translated
			// tournament label, and searchTerm stays null, so showSaveMenu returns false.
			if ( playerName == null )
			{
				defaultTitle = ElmeDorApp.getInstance().translate("TXTCLI_Tournaments");
				playerName = null;
			}
			else
			{
				defaultTitle = playerName;
			}
			searchTerm = playerName;
			// Passes 0 as the available count here, unlike _itemsUpdated, which passes the native
			// count.
			resultsFragment.setParameters(itemsHandler, 0, searchTerm, null);
    		setTitle(defaultTitle);
			invalidateOptionsMenu();
    	}
		else
		{
			startActivity(new Intent(SearchActivity.this, ResultsActivity.class).putExtra("items", itemsHandler).putExtra("title", playerName));
		}
    }
    
    @Override
    protected void startTournament(String title, String context, int id)
    {
    	if ( tournamentFragment != null )
    	{
    		if ( !attaching )
    		{
    			attaching = true;
    			switchFragment(R.id.tournamentfragment, R.id.resultsfragment, true, false);	
    			tournamentFragment.setParameters(title, context, id);
    			// The last tournament id is stored in the facade before the attach.
    			setLastTournId(cppFacade, id);
    			attachTournament(cppFacade, title, id);
    			attaching = false;
    			dismissSimpleDialog(1);
    		}
    	}
    	else
    	{
    		super.startTournament(title, context, id);
    	}
    }
    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // After back navigation, the title is chosen from whichever pane is now visible.
        setTitle(tournamentFragment != null && !tournamentFragment.isHidden() ? tournTitle : defaultTitle);
        invalidateOptionsMenu();
    }
    
    @Override
    public boolean onSearchRequested()
    {
    	// Returning false stops the system search UI from opening over this screen.
    	return false;
    }
    
    @Override
    protected boolean showSaveMenu()
    {
    	// Save is offered only for a player search whose name is not already in the saved list.
    	return searchTerm != null && !PrefManager.getInstance().getSavedPlayersSearchResults().contains(searchTerm);
    }
    
    @Override
    protected void onPause()
    {
    	// Clearing the flag and the listener makes late results or fragment events while paused
    	// leave the screen unchanged.
    	awaitingResults = false;
    	searchFragment.setListener(null);
		pauseCPPFacade(cppFacade);
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
		resumeCPPFacade(cppFacade);
        setTitle(tournamentFragment != null && tournamentFragment.isVisible() ? tournTitle : defaultTitle);
        searchFragment.setListener(searchListener);
    }
    
	@Override
	protected void onDestroy()
	{
		if (cppFacade != 0)
		{
			destroyCPPFacade(cppFacade);
		}
	    super.onDestroy();
	}
	
    @Override
    protected void onSave()
    {
    	List<String> results = PrefManager.getInstance().getSavedPlayersSearchResults();
		// The add is not checked for duplicates here. showSaveMenu hides the option once the name
		// is saved.
		results.add(searchTerm);
		PrefManager.getInstance().setSavedPlayersSearchResults(results);
		invalidateOptionsMenu();
		// Rebuilds the fragment's saved list so the new name appears at once.
		searchFragment.refreshSaved();
		AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PYR52849SearchToolUsage(), AnalyticsHelperAndroid.Actions.SavePlayer(), "");
    }
    
    @Override
	protected DrawerMenu.DrawerAction getDrawerAction()
	{
		return DrawerMenu.DrawerAction.ACTION_SEARCH;
	}
    
    @Override
	public void onDialogCancel(GenericDialog dialog)
	{
    	// Cancelling the search progress dialog closes the whole activity.
    	finish();
	}
    
    private native void resumeCPPFacade(long cppFacade);
	private native void requestTournaments(String criteria, int pageSize);
	private native void attachTournament(long cppFacade, String tournamentname, int tournamentid);
	private native long createCPPFacade();
	private native void destroyCPPFacade(long cppFacade);
	private native void pauseCPPFacade(long cppFacade);
	private native void setLastTournId(long cppFacade, int tournId);
}
