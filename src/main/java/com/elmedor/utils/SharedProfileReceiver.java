/*
 * Passes every broadcast it receives, profile changes and package-added events alike, to
 * SharedProfile.handleIntent with the receiving context.
 */
package com.elmedor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SharedProfileReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        SharedProfile.handleIntent(context, intent);
    }
}
