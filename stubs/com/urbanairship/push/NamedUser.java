// Stand-in for Urban Airship's com.urbanairship.push.NamedUser (Airship SDK 8.x/9.x), which is
// served by no registry reachable here. Only the members that the app calls. The id and the tag
// groups are kept in local preferences.
package com.urbanairship.push;

import android.content.SharedPreferences;

public class NamedUser {

    private static final String NAMED_USER_ID_KEY = "com.urbanairship.nameduser.NAMED_USER_ID";
    private static final String TAG_GROUPS_PREFIX = "com.urbanairship.nameduser.TAG_GROUP.";

    private final SharedPreferences preferences;

    public NamedUser(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** The id is trimmed; a null or blank id disassociates the named user. */
    public void setId(String namedUserId) {
        String id = namedUserId == null ? "" : namedUserId.trim();
        if (id.length() == 0) {
            preferences.edit().remove(NAMED_USER_ID_KEY).apply();
        } else {
            preferences.edit().putString(NAMED_USER_ID_KEY, id).apply();
        }
    }

    public TagGroupsEditor editTagGroups() {
        return new TagGroupsEditor(preferences, TAG_GROUPS_PREFIX);
    }
}
