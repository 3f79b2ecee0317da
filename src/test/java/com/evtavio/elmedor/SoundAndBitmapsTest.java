package com.evtavio.elmedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.SoundPool;

import com.evtavio.elmedor.net.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The engine's sound calls play the raw sounds, and the card images it draws are saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundAndBitmapsTest.SoundOn.class)
public class SoundAndBitmapsTest {

    /** The engine's sound setting: on. */
    @Implements(SoundHandler.class)
    public static class SoundOn {
        @Implementation
        protected boolean isSound() {
            return true;
        }
    }

    private static void engineCall(String name, int soundId) throws Exception {
        Method method = SoundHandler.class.getDeclaredMethod(name, int.class);
        method.setAccessible(true);
        method.invoke(SoundHandler.getInstance(), soundId);
    }

    @Test
    public void soundsLoadOnFirstPlayAndAStopDuringLoadingSkipsThatPlay() throws Exception {
        // The pool is private; its shadow lets the test mark a load as finished.
        Field pool = SoundHandler.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(SoundHandler.getInstance()));

        // The first play of a sound only starts loading it; nothing plays until the load is done.
        engineCall("_playSound", 3);
        assertFalse(sounds.wasResourcePlayed(R.raw.snd3));
        sounds.notifyResourceLoaded(R.raw.snd3, true);
        engineCall("_playSound", 3);
        // Two playbacks: the first call plays once its load finishes, and the second call plays at
        // once.
        assertEquals(2, sounds.getResourcePlaybacks(R.raw.snd3).size());

        engineCall("_playSound", 4);
        // A stop while the sound is still loading cancels the pending play, so finishing the load
        // plays nothing.
        engineCall("_stopSound", 4);
        sounds.notifyResourceLoaded(R.raw.snd4, true);
        assertFalse(sounds.wasResourcePlayed(R.raw.snd4));
        engineCall("_playSound", 4);
        assertTrue(sounds.wasResourcePlayed(R.raw.snd4));
    }

    @Test
    public void cardImagesAreSavedIntoNewFoldersAndRecycledOnlyWhenSaved() throws Exception {
        Bitmap card = CardBuilder._createBitmap(40, 56);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cards/hearts/AH.png");
        // Missing parent folders are created, and a bitmap is recycled only after a successful
        // save.
        assertTrue(CardBuilder._saveBitmap(card, file.getPath()));
        assertTrue(card.isRecycled());
        assertTrue(file.length() > 0);

        Bitmap unsaved = CardBuilder._createBitmap(40, 56);
        // A path under a regular file cannot be created, so the save fails and the caller still
        // owns the unrecycled bitmap.
        assertFalse(CardBuilder._saveBitmap(unsaved, new File(file, "under-a-file.png").getPath()));
        assertFalse(unsaved.isRecycled());
    }
}
