package com.evtavio.elmedor.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belnetra.sdk.ColorResources;
import com.belnetra.sdk.DimenResources;
import com.belnetra.sdk.IdResources;
import com.belnetra.sdk.LayoutResources;
import com.belnetra.sdk.RawResources;
import com.belnetra.sdk.StringResources;
import com.belnetra.sdk.StyleableResources;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/**
 * Resource numbers the SDK hard-codes must match this app's R, and every app layout must inflate
 * under the app theme.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** Each number that the code hard-codes must be the one aapt gives that name. */
    @Test
    public void generatedIdsHoldTheNumbersTheCodeUses() throws Exception {
        assertPinned(IdResources.class, R.id.class);
        assertPinned(LayoutResources.class, R.layout.class);
        assertPinned(StringResources.class, R.string.class);
        assertPinned(ColorResources.class, R.color.class);
        // DimenResources is compared with R.integer, so every field name in it must exist in
        // R.integer.
        assertPinned(DimenResources.class, R.integer.class);
        assertPinned(RawResources.class, R.raw.class);
        assertPinned(StyleableResources.class, R.styleable.class);
        // The two video URIs built from literal raw ids.
        assertEquals(2131624021, R.raw.spade);
        assertEquals(2131623939, R.raw.loading_movie);
    }

    private static void assertPinned(Class<?> holder, Class<?> generated) throws Exception {
        for (Field field : holder.getDeclaredFields()) {
            // Instance fields are skipped because field.get(null) works only on static fields.
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // getField sees public fields only. A holder field with no generated twin throws
            // NoSuchFieldException and fails the test.
            Object generatedValue = generated.getField(field.getName()).get(null);
            // Styleable arrays are compared element by element; assertEquals would compare array
            // references.
            if (field.getType() == int[].class) {
                assertArrayEquals(field.getName(), (int[]) field.get(null), (int[]) generatedValue);
            } else {
                // Boxed Integers are compared by value.
                assertEquals(field.getName(), field.get(null), generatedValue);
            }
        }
    }

    /** Every layout of the app (not the libraries') inflates; its activity hosts each <fragment>. */
    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        activity.setTheme(R.style.ElmeDorTheme);
        // A LayoutInflater takes a factory only once, so the factory is set on a clone rather than
        // on the activity's own inflater.
        LayoutInflater inflater = LayoutInflater.from(activity).cloneInContext(activity);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                // <fragment> tags become empty frames, so no fragment class is created. Null
                // leaves every other tag to normal inflation.
                return "fragment".equals(name) ? new FrameLayout(context) : null;
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return onCreateView(null, name, context, attrs);
            }
        });
        // The path is relative to the working directory; list() returns null if it is missing.
        // Every file is assumed to end in ".xml".
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.substring(0, file.length() - ".xml".length());
            int id = R.layout.class.getField(name).getInt(null);
            // A parent with attachToRoot true lets layouts whose root is <merge> inflate, and
            // gives roots their layout params.
            assertNotNull(name, inflater.inflate(id, new FrameLayout(activity), true));
        }
    }
}
