// Stand-in for Urban Airship's com.urbanairship.push.TagGroupsEditor (Airship SDK 8.x/9.x), which
// is served by no registry reachable here. Only the members that the app calls.
package com.urbanairship.push;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects tag changes and applies them, in the order they were made, to the tag groups kept in
 * local preferences (one string set per group). A later change to the same tag wins.
 */
public class TagGroupsEditor {

    private final SharedPreferences preferences;
    private final String keyPrefix;
    private final List<Mutation> mutations = new ArrayList<>();

    TagGroupsEditor(SharedPreferences preferences, String keyPrefix) {
        this.preferences = preferences;
        this.keyPrefix = keyPrefix;
    }

    public TagGroupsEditor addTag(String tagGroup, String tag) {
        return addTags(tagGroup, Collections.singleton(tag), true);
    }

    public TagGroupsEditor removeTag(String tagGroup, String tag) {
        return addTags(tagGroup, Collections.singleton(tag), false);
    }

    public TagGroupsEditor removeTags(String tagGroup, Set<String> tags) {
        return addTags(tagGroup, tags, false);
    }

    /** Blank groups, null tags and blank tags are left out, as they name nothing. */
    private TagGroupsEditor addTags(String tagGroup, Set<String> tags, boolean add) {
        if (tagGroup == null || tagGroup.trim().length() == 0 || tags == null) {
            return this;
        }
        Set<String> cleaned = new HashSet<>();
        for (String tag : tags) {
            if (tag != null && tag.trim().length() > 0) {
                cleaned.add(tag.trim());
            }
        }
        if (!cleaned.isEmpty()) {
            mutations.add(new Mutation(tagGroup.trim(), cleaned, add));
        }
        return this;
    }

    public void apply() {
        Map<String, Set<String>> groups = new HashMap<>();
        for (Mutation mutation : mutations) {
            String key = keyPrefix + mutation.group;
            Set<String> tags = groups.get(key);
            if (tags == null) {
                tags = new HashSet<>(preferences.getStringSet(key, Collections.<String>emptySet()));
                groups.put(key, tags);
            }
            if (mutation.add) {
                tags.addAll(mutation.tags);
            } else {
                tags.removeAll(mutation.tags);
            }
        }
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, Set<String>> group : groups.entrySet()) {
            if (group.getValue().isEmpty()) {
                editor.remove(group.getKey());
            } else {
                editor.putStringSet(group.getKey(), group.getValue());
            }
        }
        editor.apply();
        mutations.clear();
    }

    private static final class Mutation {
        final String group;
        final Set<String> tags;
        final boolean add;

        Mutation(String group, Set<String> tags, boolean add) {
            this.group = group;
            this.tags = tags;
            this.add = add;
        }
    }
}
