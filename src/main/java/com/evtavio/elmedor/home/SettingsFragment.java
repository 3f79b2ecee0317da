/*
 * Builds a two-level, collapsible settings list from SettingInfo records that native code
 * supplies: getMoreRoot gives the section headings and getItems(tag) gives the entries of one
 * section. buildTree rebuilds the whole PreferenceScreen and fills only the sections whose tag is
 * marked expanded in groupsExpandedState. buildCategory turns each entry into an action, checkbox
 * or list preference keyed by its tag. Clicks and value changes are parsed back to that tag and
 * passed to the native facade through clickItem, while a tap on a heading toggles that section in
 * place. The expanded set survives recreation through the saved instance state, and lastExpanded
 * marks one section to scroll to after the list lays out.
 */
package com.evtavio.elmedor.home;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.ElmeDorSettingsFragment;
import com.evtavio.elmedor.SettingInfo;
import com.evtavio.elmedor.UpdateChecker;
import com.evtavio.elmedor.net.R;

import java.util.StringTokenizer;

public class SettingsFragment extends ElmeDorSettingsFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, UpdateChecker.UpdateCheckerListener  {

	/**
	 * Callbacks to the host; each forwarding method in this fragment skips the call while no
	 * listener is set.
	 */
	public interface SettingsListener {
		void setCurrentTag(int contentId, int titleId);
		void onSettingsChanged();
		void showWebTag(int url, int titleId);
		void showVideoTag(int url, int titleId);
	}
	
	private static final String EXPAND_STATE = "expandState";
	private static final String EXPAND_STATE_SEPARATOR = ":";
	
	UpdateChecker updateChecker;
	ElmeDorActivity activity;
	/**
	 * Handle returned by createCPPFacade in onCreateView and passed back to the pause, resume,
	 * click and destroy calls; zero means none was created.
	 */
	long cppFacade;
	/**
	 * Expanded flag per section tag; a tag with no entry counts as collapsed.
	 */
	SparseArray<Boolean> groupsExpandedState = new SparseArray<Boolean>();
	/**
	 * Tag of the section to scroll to on the next layout pass; 0 means no scroll is pending, and
	 * scrollToLastExpanded resets it to 0 after use.
	 */
	int lastExpanded = 0;
	SettingsListener listener;
	PreferenceScreen rootScreen;
	ListView listView;
	
	private native long createCPPFacade();
	private native void destroyCPPFacade(long cppFacade);
	private native void resumeCPPFacade(long cppFacade);
	private native void pauseCPPFacade(long cppFacade);
	private native SettingInfo[] getMoreRoot();
	private native SettingInfo[] getItems(int parentTag);
	private native void clickItem(long cppFacade, int tag, String text, boolean check);
	private native int getBettingHistoryTag();
	private native int getOpenBetsTag();
	private native int getInfoTag();
	private native int getResponsibleGamingGroupTag();
	private native int getSportsTag();

	/**
	 * Starts at most one check at a time; the field is cleared on pause or when the checker
	 * reports exit or continue, and only then can a later call start a new one.
	 */
	private void _checkForUpdates() {
		if (updateChecker == null) {
			updateChecker = new UpdateChecker(activity, this, false);
			updateChecker.startUpdateCheck();
		}
	}
	
	/**
	 * Rebuilds from the native data before notifying the listener, so the listener sees the new
	 * tree.
	 */
	private void _onSettingsChanged() {
		buildTree();
		if (listener != null)
			listener.onSettingsChanged();
	}
	
	private boolean isExpanded(int tag) {
		Boolean expandState = groupsExpandedState.get(tag);
		return (expandState==null) ? false : expandState;
	}
	
	/**
	 * Unlike expandTag alone, this rebuilds right away, so the section's entries are in the list
	 * before the scroll runs.
	 */
	private void expandAndScrollToGroup(int tag) {
		expandTag(tag, true);
		buildTree();
		scrollToLastExpanded();
	}
	
	private void _setCurrentTag(int contentId, int titleId) {
		if (listener != null) {
			listener.setCurrentTag(contentId, titleId);
		}
	}
	
	private void _showWebTag(int url, int titleId) {
		if (listener != null) {
			listener.showWebTag(url, titleId);
		}
	}
	
	private void _showVideoTag(int url, int titleId) {
		if (listener != null) {
			listener.showVideoTag(url, titleId);
		}
	}
	
	private void _displayShareDialog(String title, String subject,
			String message) {		
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, subject);
		share.putExtra(Intent.EXTRA_TEXT, message);
		startActivity(Intent.createChooser(share, title));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.settingsfragment, container, false);
		ElmeDorApp.getInstance().translateView(v);
		// Created here, before onResume runs, so resumeCPPFacade always receives a handle.
		cppFacade = createCPPFacade();
		activity = (SettingsActivity)getActivity();
		rootScreen = createPreferenceScreen();
		// Restore the expand/collapse states
		if( savedInstanceState != null ) {
			// Only tags that were saved as expanded come back, each set to true; an empty saved
			// string gives no tokens and leaves every section collapsed. lastExpanded is not
			// restored, so no scroll follows recreation.
			this.groupsExpandedState.clear();
			StringTokenizer tok = new StringTokenizer(savedInstanceState.getString(EXPAND_STATE), EXPAND_STATE_SEPARATOR);
			while( tok.hasMoreElements() ) {
				int expandState = Integer.parseInt(tok.nextToken());
				groupsExpandedState.put(expandState, true);
			}
		}
		listView = (ListView)v.findViewById(android.R.id.list);
		
		// Attaches the screen to the layout's list, so buildTree, which changes only rootScreen,
		// fills this list.
		rootScreen.bind(listView);
		
		rootScreen.setPersistent(false);		
		
		return v;
	}
	
	@Override
	public void onPause() {
		if (updateChecker != null) {
			updateChecker.detach();
			updateChecker = null;
		}
		pauseCPPFacade(cppFacade);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		resumeCPPFacade(cppFacade);
		// Rebuilds on every resume, so a change made through expandTag while the fragment was
		// away, such as by expandOpenBets, shows up here.
		buildTree();
	}
	
	/**
	 * Type 2 is an action row, 1 a checkbox and 3 a single-choice list. Each preference's key is
	 * the entry's tag as a decimal string, which the click and change handlers parse back with
	 * Integer.parseInt.
	 */
	private void buildCategory(SettingInfo[] infos, PreferenceGroup subScreen) {
		for (SettingInfo i : infos) {
			Preference pref = null;
			switch (i.type) {
			case 2:
				pref = new Preference(activity);
				pref.setPersistent(false);
				((Preference)pref).setLayoutResource(R.layout.settings_item_action);
				if (i.showNudge)
					((Preference)pref).setWidgetLayoutResource(R.layout.nudge);
				if(i.label != null)
					((Preference)pref).setSummary(i.label);
				pref.setOnPreferenceClickListener(this);
				break;
			case 1:
				pref = new CheckBoxPreference(activity);
				pref.setPersistent(false);
				((CheckBoxPreference)pref).setLayoutResource(R.layout.settings_item_boolean);
				((CheckBoxPreference)pref).setChecked(i.checked);
				((CheckBoxPreference)pref).setWidgetLayoutResource(R.layout.custom_checkbox);
				((CheckBoxPreference)pref).setOnPreferenceChangeListener(this);
				
				break;
			case 3:
				pref = new ListPreference(activity);
				pref.setPersistent(false);
				((ListPreference)pref).setLayoutResource(R.layout.settings_item_list);
				((ListPreference)pref).setDialogTitle(null);
				((ListPreference)pref).setNegativeButtonText(null);
				((ListPreference)pref).setEntries(i.listLabels);
				((ListPreference)pref).setEntryValues(i.listValues);
				((ListPreference)pref).setSummary(i.label);
				((ListPreference)pref).setValue(i.value);
				((ListPreference)pref).setOnPreferenceChangeListener(this);
				break;
			}
			pref.setTitle(i.title);
			pref.setEnabled(i.enabled);
			pref.setKey(""+i.tag);

			// Don't show disabled actions
			if (i.type != 2 || (i.type == 2 && i.enabled)) {
				// Checkbox and list entries are still added when disabled; setEnabled only greys
				// them out.
				subScreen.addPreference(pref);
			}
		}
	}
	
	/**
	 * Creates a list of categories.
	 * 
	 */
	public void buildTree() {	
		// Removes every heading and entry and then re-creates all of them, so no preference object
		// survives between builds.
		rootScreen.removeAll();
		for(SettingInfo i : getMoreRoot()) {
			// The empty anonymous subclass is needed because PreferenceGroup is abstract; the
			// click listener set below routes heading taps to onPreferenceClick.
			PreferenceGroup subScreen = new PreferenceGroup(activity, null) {};
			subScreen.setPersistent(false);
			boolean isExpanded = isExpanded(i.tag);
			subScreen.setLayoutResource(isExpanded ? R.layout.settings_section_expanded : R.layout.settings_section_collapsed);
			rootScreen.addPreference(subScreen);
			subScreen.setOnPreferenceClickListener(this);

			subScreen.setTitle(i.title);

			subScreen.setKey(""+i.tag);
			
			if (i.showNudge)
				subScreen.setWidgetLayoutResource(R.layout.nudge);
			
			// Add items to the preference group if it's expanded
			SettingInfo[] items = getItems(i.tag);
			if( isExpanded ) {
				buildCategory(items, subScreen);
			}
		}
		scrollToLastExpanded();
	}

	/**
	 * Posted so that the count runs after the list has taken the new rows. Rows are counted as one
	 * per heading plus one per entry of each expanded section: with section A expanded holding 3
	 * entries and B next, B's heading is row 1 + 3 = 4. The target rows are then B's entry count +
	 * 4, followed by 4. Each scrollTo posts again, so both selections run after this pass, in that
	 * order.
	 */
	private void scrollToLastExpanded() {
		listView.post(new Runnable() {
			@Override
			public void run() {
				if (lastExpanded != 0) {
					int rowSelection = 0;
					for (int topCount = 0; topCount < rootScreen.getPreferenceCount(); topCount++) {
						// The cast holds because buildTree adds only PreferenceGroup objects at
						// the top level.
						PreferenceGroup item = (PreferenceGroup)rootScreen.getPreference(topCount);
						int tag = Integer.parseInt(item.getKey());
						if (isExpanded(tag)) {
							if (tag == lastExpanded)
							{
								// Scroll past the group's items first, then back to its heading
								scrollTo(item.getPreferenceCount() + rowSelection);
								scrollTo(rowSelection);
							}
							// Increase by the expanded items
							rowSelection += item.getPreferenceCount();
						}
						// And count the top level headings
						rowSelection++;
					}
					// Cleared only after it has been used, so each expansion scrolls once.
					lastExpanded = 0;
				}			
			}
		});
	}
	
	/**
	 * Posted rather than run at once, so the selection is set after any pending layout of the
	 * list.
	 */
	private void scrollTo(final int position) {
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(position);
			}
		});
	}

	@Override
	public void onDestroy() {
		if (cppFacade != 0) {
			destroyCPPFacade(cppFacade);
		}
		super.onDestroy();
	}

	@Override
	public void onUpdateCheckerExit() {
		updateChecker = null;
	}

	@Override
	public void onUpdateCheckerContinue() {
		updateChecker = null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// Save the category expand states as a colon delimited string
		StringBuilder sb = new StringBuilder();
		int key, val;
		for( int i = 0; i < groupsExpandedState.size(); i++ ) {
			key = groupsExpandedState.keyAt(i);
			val = groupsExpandedState.get(key) ? 1 : 0;
			if( val == 1) {
				if( sb.length() > 0 ) {
					sb.append(EXPAND_STATE_SEPARATOR);
				}
				sb.append(key);
			}
		}
		savedInstanceState.putString(EXPAND_STATE, sb.toString());
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Every key was set from a tag in buildTree or buildCategory, so this parse recovers the
		// tag.
		int id = Integer.parseInt(preference.getKey());
		if (preference instanceof PreferenceGroup) {
			PreferenceGroup group = (PreferenceGroup)preference;
			// Toggle the expand state
			boolean isExpanded = isExpanded(id);
			groupsExpandedState.put(id, !isExpanded);
			
			// Collapsing only drops the section's children and expanding only builds them, without
			// a full buildTree; only expanding sets a pending scroll.
			if( isExpanded ) {
				// Toggle it to being collapsed
				group.setLayoutResource(R.layout.settings_section_collapsed);
				group.removeAll();
			} else {
				// Toggle it to being expanded
				group.setLayoutResource(R.layout.settings_section_expanded);
				// Get the settings items for the group
				SettingInfo[] items = getItems(id);
				// Add them to the group panel
				buildCategory(items, group);
				lastExpanded = id;
				scrollToLastExpanded();
			}
		} else {
			// Plain preferences here are the type 2 action rows, which are passed on with empty
			// text and false.
			clickItem(cppFacade, id, "", false);
		}
		return true;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		int id = Integer.parseInt(preference.getKey());
		if (preference instanceof CheckBoxPreference) {
			// Returning false tells the framework not to apply the new checked state, so the box
			// keeps its old state until a rebuild reads SettingInfo.checked again.
			clickItem(cppFacade, id, "", (Boolean)newValue);
			return false;
		}
		else if (preference instanceof ListPreference) {
			((ListPreference)preference).setValue(newValue.toString());
			clickItem(cppFacade, id, newValue.toString(), false);
		}
		return true;
	}

	public void setListener(SettingsListener listener) {
		this.listener = listener;
	}

	/**
	 * Only marks the sports section as expanded and pending a scroll, with no rebuild, so the list
	 * changes on the next buildTree; the open bets entry is then clicked through the native
	 * facade.
	 */
	public void expandOpenBets() {
		expandTag(getSportsTag(), true);
		clickItem(cppFacade, getOpenBetsTag(), "", false);
	}

	public void expandBettingHistory() {
		expandTag(getSportsTag(), true);
		clickItem(cppFacade, getBettingHistoryTag(), "", false);
	}

	public void expandInfo() {
		expandTag(getInfoTag(), true);
	}

	public void expandResponsibleGaming() {
		expandAndScrollToGroup(getResponsibleGamingGroupTag());
	}

	/**
	 * Sets lastExpanded even when b is false; for a collapsed section the scroll pass never
	 * matches the tag, so no scroll happens and lastExpanded is reset.
	 */
	public void expandTag(int tag, boolean b) {
		groupsExpandedState.put(tag, b);
		lastExpanded = tag;
	}
}
