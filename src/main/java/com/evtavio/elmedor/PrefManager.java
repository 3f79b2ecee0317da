/*
 * Wraps one private SharedPreferences file that holds settings, ids, push notification flags and
 * saved lists, and exposes a process-wide instance through getInstance. Construction sets that
 * instance, seeds apprdn from a bundled asset on first run, creates the native facade and migrates
 * an old saved-search key. String lists are stored as a single sorted, newline-joined string and
 * are split again on read. The installation id is produced by native code. All writes use apply,
 * so they show in memory at once and reach disk asynchronously.
 */
package com.evtavio.elmedor;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrefManager {
	String appRdn;
	private boolean firstRun;
	String installationId;
	SharedPreferences preferences;
	/**
	 * Null until a constructor runs; each new PrefManager replaces it.
	 */
	static PrefManager instance;

	public PrefManager() {
        // Set before the native facade is created, so getInstance already returns this object for
        // the rest of construction.
        PrefManager.instance = this;
        InputStream is = null;
        appRdn = _getString("apprdn", null);
        // A missing stored apprdn is what marks a first run; the flag stays fixed for the life of
        // this object.
        if (appRdn == null) {
            firstRun = true;
            appRdn = "";
            try {
                is = ElmeDorApp.getInstance().getAssets().open("rdn");
                // Reads the whole asset in one read sized by available(), then trims surrounding
                // whitespace.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                appRdn = new String(buffer).trim();
            } catch (Exception e) {
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
            // Stored even when reading failed and the value stayed empty, so the next launch does
            // not count as a first run.
            _setString("apprdn", appRdn);
        }
        // The native facade is created before the migration, which only touches preferences.
        createCPPFacade();
        migrateSavedPlayersSearch();
    }

	private native long createCPPFacade();
    private native String createInstallationId();

	// lazily created and persisted installation id
	private String _getInstallationID() {
		if (installationId == null) {
			installationId = _getString("installationid", null);
			if (installationId == null) {
				// Generated once by native code, then cached both in the field and in preferences
				// so later calls and launches return the same id.
				installationId = createInstallationId();
				_setString("installationid", installationId);
			}
		}
		return installationId;
	}

	private int getInt(String key, int defVal) {
		return getPreferences().getInt(key, defVal);
	}

	/**
	 * Opened on first use and cached afterwards.
	 */
	private SharedPreferences getPreferences() {
		if (preferences == null) {
			preferences = ElmeDorApp.getInstance().getSharedPreferences("preferences", Context.MODE_PRIVATE);
		}
		return preferences;
	}

	private List<String> getStringList(String key) {
		String values = _getString(key, null);
		List<String> list = new ArrayList<String>();
		if (values != null) {
			// Example: "a\nb" yields [a, b]. A stored empty string yields one empty element, and a
			// missing key yields an empty list.
			for (String timestamp : values.split("\\n")) {
				list.add(timestamp);
			}
		}
		return list;
	}

	public static PrefManager getInstance() {
		return instance;
	}

	/**
	 * Moves the old "saved_players_search" list to "saved_players_search_results", sorted, and
	 * then deletes the old key; once that key is gone, later launches do nothing here.
	 */
	private void migrateSavedPlayersSearch() {
		List<String> savedtimestamps = getStringList("saved_players_search");
		if (!savedtimestamps.isEmpty()) {
			setSavedPlayersSearchResults(savedtimestamps);
			removeKey("saved_players_search");
		}
	}

	private void removeKey(String key) {
		getPreferences().edit().remove(key).apply();
	}

	private void saveStringList(String key, List<String> tags) {
		// Sorts the caller's list in place before joining, so the caller sees the new order;
		// ["b","a"] is stored as "a\nb" and an empty list as "".
		Collections.sort(tags);
		String value = "";
		for (int i = 0; i < tags.size(); i++) {
			value += (value.length() > 0 ? "\n" : "") + tags.get(i);
		}
		_setString(key, value);
	}

	private void _setString(String key, String value) {
		getPreferences().edit().putString(key, value).apply();
	}

	private String _getString(String key, String defVal) {
		return getPreferences().getString(key, defVal);
	}

	private void putInt(String key, int newValue) {
		getPreferences().edit().putInt(key, newValue).apply();
	}

	private void putBoolean(String key, boolean newValue) {
		getPreferences().edit().putBoolean(key, newValue).apply();
	}

	public boolean hasSeenAvatarSelection() {
		return getBoolean("PWUP_SEEN_AVATAR_SELECTION", false);
	}

	private boolean getBoolean(String key, boolean defVal) {
		return getPreferences().getBoolean(key, defVal);
	}

	public void setOperatorIdsCreated(List<String> operatorIdsCreated) {
		saveStringList("operator_ids_created", operatorIdsCreated);
	}

	public void setPushNotificationsAllowed(boolean allowed) {
		// The flag is stored before the token is registered or unregistered, so it is already
		// updated when either call runs.
		putBoolean("push_notifications_allowed", allowed);
		if (allowed) {
			ElmeDorApp.getInstance().registerPushToken();
		}
		else {
			ElmeDorApp.getInstance().unregisterPushToken();
		}
	}
	
	public void setPushNotificationsAsked(boolean asked) {
		putBoolean("push_notifications_asked", asked);
	}

	public void setSavedPlayersSearchResults(List<String> timestamps) {
		saveStringList("saved_players_search_results", timestamps);
	}

	public void clearUrbanairshipNewInstall() {
		putBoolean("urbanairship_new_install", false);		
	}

	public String _getClickID() {
		return _getString("click_id", "");
	}

    public String _getIntID() {
        final String s = _getString("int_id", "");
        // Turns a null read into an empty string.
        return (s != null)
                ? s : "";
    }

	public boolean _isFirstRun() {
		return firstRun;
	}

	public void _saveProfile(String value) {
		_setString("user_profile_base64", value);
	}

	public void _saveRegionIni(String value) {
		_setString("region_ini", value);
	}

    public void _setIntID(String intID) {
        _setString("int_id",intID);
    }
	
	public boolean isPushNotificationsAllowed() {
		// Defaults to allowed when nothing is stored.
		return getBoolean("push_notifications_allowed", true);
	}

	public boolean isPushNotificationsAsked() {
		// with the DK license the question counts as not yet asked by default
		return getBoolean("push_notifications_asked", !"DK".equals(ElmeDorApp.getInstance().getLicense()));
	}

	public int getGcmAppVersion() {
		// Integer.MIN_VALUE marks that no version has been stored yet.
		return getInt("gcm_app_version", Integer.MIN_VALUE);
	}

	public String getGcmRegistrationId() {
		return _getString("gcm_registration_id", "");
	}

	public String getLastOperatorId() {
		// Null when no operator id is stored.
		return _getString("last_operator_id", null);
	}

	public List<String> getOperatorIdsCreated() {
		return getStringList("operator_ids_created");
	}

	public String getAppRdn() {
		return appRdn;
	}

	/**
	 * The region stored under "region" (native code stores it through _setString); null when none
	 * is stored.
	 */
	public String getRegion() {
		return _getString("region", null);
	}

	/**
	 * The app's private files directory, with a trailing separator like the other directories
	 * handed to the engine.
	 */
	public String getInternalDirPath() {
		return ElmeDorApp.getInstance().getFilesDir() + File.separator;
	}
    public String getRegionIni() {
        // The stored copy wins. Otherwise the bundled region.ini asset is read and trimmed but not
        // stored, so it is read again on every such call. The result is null when both are absent
        // or reading fails.
        String s = _getString("region_ini", null);
        if (s == null) {
            InputStream is;
            try {
                is = ElmeDorApp.getInstance().getAssets().open("region.ini");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                s = new String(buffer).trim();
            }
            catch (Exception e) {
            }
        }
        return s;
    }

	public List<String> getSavedPlayersSearchResults() {
		return getStringList("saved_players_search_results");
	}

	public native boolean loadAutoSwitchTables();

    public boolean isUrbanairshipNewInstall() {
        // True until the matching clear method writes false.
        return getBoolean("urbanairship_new_install", true);
    }

    public String getUserProfileBase64() {
        return _getString("user_profile_base64", null);
    }

    public boolean isValidateResources() {
            // Defaults to true when nothing is stored.
            return getBoolean("validate_resources", true);
	}
	
	public boolean isDrawerExpanded() {
		return getBoolean("drawer_expanded", false);
	}

	public native void saveAutoSwitchTables(boolean value);

	public void setSeenAvatarSelection(boolean value) {
		putBoolean("PWUP_SEEN_AVATAR_SELECTION", value);
	}

	public void setDrawerExpanded(boolean expanded){
		putBoolean("drawer_expanded", expanded);
	}

	public void setGcmAppVersion(int value) {
		putInt("gcm_app_version", value);
	}

	public void setGcmRegistrationId(String value) {
		_setString("gcm_registration_id", value);
	}

	public void setLastOperatorId(String value) {
		_setString("last_operator_id", value);
	}
}
