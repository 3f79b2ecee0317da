/*
 * Keeps the list of avatars and reads and writes the user's chosen avatar id, which lives on the
 * app singleton. It also tracks, in preferences, whether the "none selected" prompt has already
 * been seen. Together these decide whether to open the selection activity in its prompt mode.
 */
package com.evtavio.elmedor.pwupavatarselection;

import android.app.Activity;
import android.content.Intent;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.PrefManager;

public class PwupAvatarHelper {
    public static final long INVALID_ID = ElmeDorApp.getInvalidPwupAvatarId();
    private _PwupAvatarData[] avatars;

    /**
     * The first avatar is the default, so this needs a non-empty array; an empty one throws
     * ArrayIndexOutOfBoundsException.
     */
    public long getDefaultAvatarId() {
        return getAvatars()[0].getId();
    }

    /**
     * Searches linearly by id. An id that is not found, such as INVALID_ID or 0, falls back to
     * index 0, so a non-empty array always gives a valid index.
     */
    public int getAvatarIndex(long avatarId) {
        _PwupAvatarData[] avatars = getAvatars();
        for (int i = 0; i < avatars.length; i++) {
            if (avatarId == avatars[i].getId()) {
                return i;
            }
        }
        return 0;
    }

    public _PwupAvatarData[] getAvatars() {
        return this.avatars;
    }

    public _PwupAvatarData getSelectedAvatar() {
        return getAvatars()[getSelectedIndex()];
    }

    public int getSelectedIndex() {
        return getAvatarIndex(getSelectedAvatarId());
    }

    public long getSelectedAvatarId() {
        return ElmeDorApp.getInstance().getSelectedPwupAvatarId();
    }

    public boolean isNoneSelectedHidden() {
        return PrefManager.getInstance().hasSeenAvatarSelection();
    }

    public void setNoneSelectedHidden(boolean hidden) {
        PrefManager.getInstance().setSeenAvatarSelection(hidden);
    }

    public void setSelectedAvatarId(long avatarId) {
        ElmeDorApp.getInstance().setSelectedPwupAvatarId(avatarId);
    }

    /**
     * An id of 0 means no avatar is chosen. The prompt opens only if that is so, the prompt has
     * not been seen, and the device is not a tablet.
     */
    public boolean shouldShowNoneSelected() {
        return getSelectedAvatarId() == 0 && !isNoneSelectedHidden() && !DeviceInfoAndroid.getInstance()._isTablet();
    }

    public void startNoneSelectedIfNeeded(Activity activity) {
        if (shouldShowNoneSelected()) {
            Intent intent = new Intent(activity, PwupAvatarSelectionActivity.class);
            // The boolean extra under this key marks the launch as the none-selected case.
            intent.putExtra("PwupAvatarSelectionActivity_SHOW_NONE_SELECTED_KEY", true);
            activity.startActivity(intent);
        }
    }
}
