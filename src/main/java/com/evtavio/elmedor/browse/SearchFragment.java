/*
 * Provides a search form with two modes, players (a name field plus a list of saved names) and
 * tournaments (a name field plus a my-tournaments button). The current mode is whatever the
 * players button's selected state says. Player names and numeric tournament ids go straight to
 * native finders. A non-numeric tournament name goes to the SearchListener, or, when no listener
 * is attached yet, is held in searchTournamentsValue until setListener delivers it. Saved names
 * come from PrefManager, reload on every resume, and can be searched or removed through a
 * long-press menu.
 */
package com.evtavio.elmedor.browse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.elmedor.AlertDialogFragment;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.PrefManager;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.utils.AnalyticsHelperAndroid;

import java.util.List;

public class SearchFragment extends AlertDialogFragment implements View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	ElmeDorActivity activity;
	InputMethodManager inputMethodManager;
	ViewGroup playerInput;
	Button playersButton;
	Button tournamentsButton;
	ImageButton playerSearch;
	EditText playerEdit;
	ImageButton tournamentSearch;
	ViewGroup tournamentInput;
	EditText tournamentEdit;
	Button mytournamentsButton;
	ListView savedList;
	List<String> savedPlayers;
	/**
	 * Tournament name typed while no listener was attached. setListener delivers and clears it.
	 */
	private String searchTournamentsValue = null;
	SearchListener listener;
	
   private native void findPlayer(String playerName);
   private native void findTournament(long tournId);
   private native void findMyTournaments();
   
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.searchfragment, container, false);
		ElmeDorApp.getInstance().translateView(view);
		
		activity = (ElmeDorActivity)getActivity();

		playerInput = (ViewGroup)view.findViewById(R.id.playerinput);		
		playersButton = (Button)view.findViewById(R.id.players);
		playersButton.setSelected(true);
		playersButton.setOnClickListener(this);
		playersButton.requestFocus();
		
		tournamentInput = (ViewGroup)view.findViewById(R.id.tournamentinput);
		tournamentsButton = (Button)view.findViewById(R.id.tournaments);
		tournamentsButton.setOnClickListener(this);
			
		playerSearch = (ImageButton)view.findViewById(R.id.playersearch);
		playerSearch.setOnClickListener(this);
		tournamentSearch = (ImageButton)view.findViewById(R.id.tournamentsearch);
		tournamentSearch.setOnClickListener(this);
		
		playerEdit = (EditText)view.findViewById(R.id.player);
		playerEdit.setOnEditorActionListener(this);
		
		savedList = (ListView)view.findViewById(R.id.saved);
		savedList.setOnItemClickListener(this);
		savedList.setOnItemLongClickListener(this);
		
		tournamentEdit = (EditText)view.findViewById(R.id.tournament);
		tournamentEdit.setOnEditorActionListener(this);
		
		mytournamentsButton = (Button)view.findViewById(R.id.mytournaments);
		mytournamentsButton.setOnClickListener(this);
		
		inputMethodManager = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		return view;
	}
	
	public boolean isPlayers()
	{
		return playersButton.isSelected();
	}
	
	@Override
	public void onClick(View v)
	{
		// Any click first hides the soft keyboard.
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		// Acts only when the mode actually changes, so tapping the already selected mode button
		// does nothing.
		if ( v == playersButton && !playersButton.isSelected() )
		{
			playersButton.setSelected(true);
			playersButton.setSelected(true);
			tournamentsButton.setSelected(false);
			playerInput.setVisibility(View.VISIBLE);
			playerEdit.requestFocus();
			savedList.setVisibility(View.VISIBLE);
			tournamentInput.setVisibility(View.GONE);
			mytournamentsButton.setVisibility(View.GONE);
			// Returning here when no listener is attached keeps the onModeSwitched call at the end
			// from running.
			if ( listener == null )
				return;
		}
		else if ( v == tournamentsButton && playersButton.isSelected() )
		{
			playersButton.setSelected(false);
			tournamentsButton.setSelected(true);
			playerInput.setVisibility(View.GONE);
			savedList.setVisibility(View.GONE);
			tournamentInput.setVisibility(View.VISIBLE);
			tournamentEdit.requestFocus();
			mytournamentsButton.setVisibility(View.VISIBLE);
			if ( listener == null )
				return;
		}
		else if ( v == mytournamentsButton )
		{
			// Reports analytics and returns before the mode-switch notification, as do the search
			// buttons below.
			findMyTournaments();
			AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PYR52849SearchToolUsage(), AnalyticsHelperAndroid.Actions.RegisteredInTournaments(), "");
			return;
		}
		else if ( v == playerSearch || v == tournamentSearch )
		{
			performSearch();
			// The analytics value is the query length in characters, e.g. "Smith" reports 5.
			AnalyticsHelperAndroid.reportEventWithValue(AnalyticsHelperAndroid.Categories.PYR52849SearchToolUsage(), (v == playerSearch ? AnalyticsHelperAndroid.Actions.SearchPlayer() : AnalyticsHelperAndroid.Actions.SearchTournament()), "Bar_Search", (v == playerSearch ? playerEdit : tournamentEdit).getText().toString().length());
			return;
		}
		else
		{
			return;
		}
		listener.onModeSwitched();
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// Accepts either the IME search action or a hardware Enter key press. event is null for
		// plain IME actions, hence the null check.
		if ( actionId == EditorInfo.IME_ACTION_SEARCH
		|| event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
		)
		{
			performSearch();
			AnalyticsHelperAndroid.reportEventWithValue(AnalyticsHelperAndroid.Categories.PYR52849SearchToolUsage(), isPlayers() ? AnalyticsHelperAndroid.Actions.SearchPlayer() : AnalyticsHelperAndroid.Actions.SearchTournament(), "Keyboard_Search", (isPlayers() ? playerEdit : tournamentEdit).getText().toString().length());
			// Returning true consumes the action so the editor does not handle it again.
			return true;
		}
		return false;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		refreshSaved();
	}
	
	public void performSearch()
	{
		// Player names are sent untrimmed, while tournament input is trimmed, e.g. " 123 " becomes
		// "123".
		if ( isPlayers() )
		{
			String playerName = playerEdit.getText().toString();
			if ( playerName != null && playerName.length() > 0 )
			{
				inputMethodManager.hideSoftInputFromWindow(playerEdit.getWindowToken(), 0);
				findPlayer(playerName);
			}
		}
		else
		{
			String tournName = tournamentEdit.getText().toString().trim();
			if ( tournName != null && tournName.length() > 0 )
			{
				inputMethodManager.hideSoftInputFromWindow(tournamentEdit.getWindowToken(), 0);
				// Digit-only input is treated as a tournament id, e.g. "4821" calls
				// findTournament(4821). A digit string too long for a long makes Long.valueOf
				// throw, and no search is sent.
				if (tournName.matches("[0-9]+"))
				{
					try
                    {
    					findTournament(Long.valueOf(tournName));
                    }
                    catch (Exception e)
                    {
                    }
				}
				else
				{
					// Non-numeric names go to the activity through the listener. If none is
					// attached, the name waits for setListener.
					if ( listener != null )
						listener.onTournamentSearch(tournName);
					else
						searchTournamentsValue = tournName;	
				}
			}
		}
	}
	
	public void refreshSaved()
	{
		savedPlayers = PrefManager.getInstance().getSavedPlayersSearchResults();
		// A new adapter is built over the list just read, and the long-press removal later edits
		// that same list.
		savedList.setAdapter(new ArrayAdapter<String>(activity, R.layout.searchactivity_saveditem, savedPlayers));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		inputMethodManager.hideSoftInputFromWindow(playerEdit.getWindowToken(), 0);
		// The tapped row's text is the saved player name searched for.
		findPlayer(((TextView)view).getText().toString());
		AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PYR52849SearchToolUsage(), AnalyticsHelperAndroid.Actions.SearchSavedPlayer(), "" + savedPlayers.size());
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id)
	{
		// The option order matches which in the click handler: 0 searches, 1 removes, and 2
		// (cancel) only hides the keyboard.
		CharSequence[] items = new CharSequence[] { ElmeDorApp.getInstance().translate("TXTCLI_Search"), ElmeDorApp.getInstance().translate("TXTCLI_Remove"), ElmeDorApp.getInstance().translate("TXTCLI_Cancel") };
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setItems(items, new android.content.DialogInterface.OnClickListener()
		{	
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				inputMethodManager.hideSoftInputFromWindow(playerEdit.getWindowToken(), 0);
				if ( which == 0 )
					findPlayer(((TextView)view).getText().toString());
				else if ( which == 1 )
				{
					// Removes by position from the list the adapter shows, saves the shortened
					// list, and rebuilds the adapter. onStateChanged lets the activity refresh its
					// save menu.
					savedPlayers.remove(position);
					PrefManager.getInstance().setSavedPlayersSearchResults(savedPlayers);
					savedList.setAdapter(new ArrayAdapter<String>(activity, R.layout.searchactivity_saveditem, savedPlayers));
					if ( listener != null )
						listener.onStateChanged();
				}
			}
		});
		buildAndShow(dialog);
		// Returning true consumes the long press so the normal item click does not run.
		return true;
	}

	/**
	 * Reuses onClick so the mode change also notifies the listener. Nothing happens if players
	 * mode is already selected.
	 */
	public void setPlayerSearch()
	{
		onClick(playersButton);
	}

	public void setTournamentSearch()
	{
		onClick(tournamentsButton);
	}
	
	/**
	 * Callbacks to the hosting screen: a mode change, a saved-list change, and a non-numeric
	 * tournament search.
	 */
	public interface SearchListener
	{
		void onModeSwitched();
		void onStateChanged();
		void onTournamentSearch(String query);
	}

	/**
	 * A pending tournament name is delivered to the new listener right away, then cleared.
	 */
	public void setListener(SearchListener listener)
	{
		this.listener = listener;
		if ( searchTournamentsValue != null )
		{
			listener.onTournamentSearch(searchTournamentsValue);
			searchTournamentsValue = null;
		}
	}
}
