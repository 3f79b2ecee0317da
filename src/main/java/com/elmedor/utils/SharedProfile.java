/*
 * Keeps string values by section in a private SharedPreferences file named after the package plus
 * "_sharedprofile". It passes changes to other packages by a broadcast that only holders of
 * SHARE_PROFILE_PERMISSION receive. _setString and _remove only broadcast. The local file changes
 * when handleIntent, reached through SharedProfileReceiver, applies an incoming broadcast. init
 * must run first, or the underscore methods do nothing and _getString returns null.
 */
package com.elmedor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Map;

public class SharedProfile {
    public static final String SHARE_PROFILE_PERMISSION = "com.elmedor.SHARE_PROFILE";
    private static final String ACTION_NAME = "com.elmedor.SHARED_PROFILE";
    private static final String SECTION_EXTRA_NAME = "SHARED_PROFILE_SECTION";
    private static final String VALUE_EXTRA_NAME = "SHARED_PROFILE_VALUE";
    private static final String PROFILE_NAME_SUFFIX = "_sharedprofile";

    private static SharedProfile instance;
    private Context context;

    private SharedProfile(final Context context) {
        // Keeps the application context, so the static instance doesn't hold on to the caller's
        // Activity.
        this.context = context.getApplicationContext();
    }

    public static void init(final Context baseContext) {
        instance = new SharedProfile(baseContext);
    }

    private static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences(context.getPackageName() + PROFILE_NAME_SUFFIX, Context.MODE_PRIVATE);
    }

    private static void _setString(final String section, final String value) {
        if (instance != null) {
            broadcastChange(instance.context, section, value);
        }
    }

    private static void _remove(final String section) {
        if (instance != null) {
            broadcastChange(instance.context, section, null);
        }
    }

    public static void handleIntent(final Context baseContext, final Intent intent) {
        // A missing value extra means removal: broadcastChange leaves it out when value is null,
        // and this branch then deletes the section.
        if (intent.getAction().equals(ACTION_NAME)) {
            final Bundle bundle = intent.getExtras();
            final String section = bundle.getString(SECTION_EXTRA_NAME);
            final String value = bundle.getString(VALUE_EXTRA_NAME);
            if (section != null) {
                if (value != null) {
                    putValue(baseContext, section, value);
                } else {
                    removeValue(baseContext, section);
                }
            }
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            // A package-added event rebroadcasts every stored entry, so a newly installed package
            // receives the current values. The String cast holds because putValue stores only
            // strings.
            for (final Map.Entry<String, ?> entry : getPreferences(baseContext).getAll().entrySet()) {
                broadcastChange(baseContext, entry.getKey(), (String) entry.getValue());
            }
        }
    }

    private static void broadcastChange(final Context context, final String section, final String value) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_NAME);
        intent.putExtra(SECTION_EXTRA_NAME, section);
        if (value != null) {
            intent.putExtra(VALUE_EXTRA_NAME, value);
        }
        // Also reaches stopped packages, such as ones never launched since install.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent, SHARE_PROFILE_PERMISSION);
    }

    private static void removeValue(final Context context, final String section) {
        final SharedPreferences preferences = getPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove(section);
        // commit writes to disk synchronously before returning.
        editor.commit();
    }

    private static void putValue(final Context context, final String section, final String value) {
        final SharedPreferences preferences = getPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(section, value);
        editor.commit();
    }

    private static String _getString(final String section) {
        if (instance != null) {
            final SharedPreferences preferences = getPreferences(instance.context);
            // Returns null when the section was never stored or has been removed.
            return preferences.getString(section, null);
        }
        return null;
    }
}
