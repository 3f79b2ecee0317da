package com.evtavio.elmedor.pwupavatarselection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.browse.LobbyEngine;
import com.evtavio.elmedor.net.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The Power-Up avatar selection as the engine opens it, with the engine's avatar data set the way
 * JNI sets it (constructed data objects in the helper's field) and the selected avatar kept by a
 * test-local shadow of the engine's getter and setter.
 */
public class PwupAvatarSelectionTest extends LobbyEngine {
    ElmeDorApp app;

    static void set(Object target, String field, Object value) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses.
        Field f = target.getClass().getDeclaredField(field);
        // The fields are written the way JNI writes them, past Java access checks.
        f.setAccessible(true);
        f.set(target, value);
    }

    static _PwupAvatarData avatar(long id, String name) throws Exception {
        // Every avatar gets the same nation and story, and the story's middle line is empty.
        _PwupAvatarData data = new _PwupAvatarData();
        set(data, "id", id);
        set(data, "name", name);
        set(data, "nation", "Sweden");
        set(data, "story", new String[] {"Born at the tables.", "", "Never folds."});
        return data;
    }

    @Before
    public void engineHasAvatars() throws Exception {
        // Avatars must be in the helper before any avatar screen opens, because the screens read
        // them from there.
        app = startProgram();
        set(app.getAvatarSelectionState(), "avatars", new _PwupAvatarData[] {avatar(101, "Eva"), avatar(102, "Kai"), avatar(103, "Mira")});
    }

    private PwupAvatarSelectionActivity open(Intent intent) {
        PwupAvatarSelectionActivity activity = Robolectric.buildActivity(PwupAvatarSelectionActivity.class, intent).setup().get();
        // Pending fragment transactions commit here, before the shown fragment is checked.
        idle();
        return activity;
    }

    private static Fragment shown(PwupAvatarSelectionActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.pwup_avatar_selection_fragment_container);
    }

    @Test
    public void engineOpensTheListGridPicksAnAvatarWhichIsSetAndCloses() throws Exception {
        call(app, "_startPwupAvatarSelectionActivity");
        PwupAvatarSelectionActivity activity = open(shadowOf(app).getNextStartedActivity());
        // The list opens first, on the first avatar.
        assertTrue(shown(activity) instanceof PwupAvatarSelectionListFragment);
        TextView name = activity.findViewById(R.id.pwup_avatar_selection_horizontal_list_name);
        assertEquals("Eva", name.getText().toString());

        activity.findViewById(R.id.pwup_avatar_selection_button_see_more_avatars).performClick();
        idle();
        assertTrue(shown(activity) instanceof PwupAvatarSelectionGridFragment);
        RecyclerView grid = activity.findViewById(R.id.pwup_avatar_selection_grid);
        assertEquals(3, grid.getAdapter().getItemCount());
        // Tapping the third cell goes back to the list, now showing the third avatar.
        grid.getChildAt(2).findViewById(R.id.pwup_thumb_frame).performClick();
        idle();

        assertTrue(shown(activity) instanceof PwupAvatarSelectionListFragment);
        name = activity.findViewById(R.id.pwup_avatar_selection_horizontal_list_name);
        assertEquals("Mira", name.getText().toString());
        // Browsing the grid sets nothing; selectedAvatar stays 0 until the select button is
        // pressed.
        assertEquals(0, selectedAvatar);
        activity.findViewById(R.id.pwup_avatar_selection_select_avatar_button).performClick();
        // 103 is the id given to the third avatar.
        assertEquals(103, selectedAvatar);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playerWithoutAvatarIsAskedOnceThenGoesToTheList() throws Exception {
        Activity current = app.getCurrentActivity();
        app.getAvatarSelectionState().startNoneSelectedIfNeeded(current);
        PwupAvatarSelectionActivity activity = open(shadowOf(app).getNextStartedActivity());
        assertTrue(shown(activity) instanceof PwupAvatarSelectionNoneSelectedFragment);
        activity.findViewById(R.id.pwup_avatar_selection_select_avatar_button).performClick();
        idle();
        assertTrue(shown(activity) instanceof PwupAvatarSelectionListFragment);

        // A second call starts nothing, so the none-selected screen appears only once.
        app.getAvatarSelectionState().startNoneSelectedIfNeeded(current);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertFalse(app.getAvatarSelectionState().shouldShowNoneSelected());
    }
}
