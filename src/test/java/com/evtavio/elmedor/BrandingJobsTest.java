package com.evtavio.elmedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.v2.HomeActivityV2;
import com.evtavio.elmedor.v2.HomeEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Operator branding on the poker home: the operator id from the intent, its line and drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi", shadows = {HomeEngine.App.class, HomeEngine.Home.class, HomeEngine.Manager.class, HomeEngine.Criteria.class, HomeEngine.Page.class, BrandingJobsTest.Operator.class})
public class BrandingJobsTest {

    /** The engine hears the operator id the home was started with. */
    @Implements(BrandingManager.class)
    public static class Operator {
        /**
         * The operator id that reaches BrandingManager is recorded among the engine calls checked
         * by the test.
         */
        @Implementation protected void setOperatorId(String operatorId) { HomeEngine.calls.add("setOperatorId:" + operatorId); }
    }

    @Before
    public void engine() {
        // HomeEngine's state is static, so it is reset before each test; then one page entry is
        // added.
        HomeEngine.reset();
        HomeEngine.pages.add(new Object[]{0, "Cash", "Play now", 0});
    }

    // Depth-first search of the view tree for a view whose tag is the account drawer item.
    private static boolean hasAccountItem(View view) {
        if (view.getTag() instanceof DrawerMenu.DrawerItem
                && ((DrawerMenu.DrawerItem) view.getTag()).action == DrawerMenu.DrawerAction.ACTION_ACCOUNT) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasAccountItem(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void operatorIdFromTheIntentBrandsTheHome() throws Exception {
        // Logging in starts a home with no OPERATOR_ID extra.
        HomeActivityV2 plain = HomeEngine.logIn();
        // This build ships an empty "opid" asset: no operator, so the home is unbranded.
        assertNull(BrandingManager.getInstance().getOperatorId());
        assertEquals(View.GONE, plain.findViewById(R.id.operated_by).getVisibility());
        assertEquals(true, hasAccountItem(plain.findViewById(R.id.left_drawer)));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivityV2.class).putExtra("OPERATOR_ID", "op7");
        // A second home, started with OPERATOR_ID "op7"; idling runs the work it posts before the
        // checks.
        HomeActivityV2 home = Robolectric.buildActivity(HomeActivityV2.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("op7", BrandingManager.getInstance().getOperatorId());
        assertTrue(HomeEngine.calls.contains("setOperatorId:op7"));
        // The id is also stored as the last operator id.
        assertEquals("op7", PrefManager.getInstance().getLastOperatorId());
        assertEquals(View.VISIBLE, home.findViewById(R.id.operated_by).getVisibility());
        // An operator's players hold their account with the operator: no account entry.
        assertEquals(false, hasAccountItem(home.findViewById(R.id.left_drawer)));
        // No logo ships for this operator.
        assertNull(BrandingManager.getInstance().getLogoBitmap());
    }
}
