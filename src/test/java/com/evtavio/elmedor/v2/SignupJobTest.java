package com.evtavio.elmedor.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.WebLoginJobsTest;
import com.evtavio.elmedor.home.StartFlow;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.services.CoreServices;
import com.evtavio.elmedor.services.Country;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

import libelmedor.ShadowElmeDorApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign up from the program's start, with the engine's CoreServices replies as libelmedor sends them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi", shadows = {SignupJobTest.EngineSignup.class, SignupJobTest.EngineApp.class, WebLoginJobsTest.EngineTutorial.class})
public class SignupJobTest {

    /** The engine's signup data: two countries (one with a province), and the address it last validated. */
    @Implements(CoreServices.class)
    public static class EngineSignup {
        /**
         * Last address given to validateEmail, and what getEmail returns. It is null until
         * validateEmail has run in this JVM, since nothing resets it between tests.
         */
        static String checkedEmail;

        static Country place(String code, String label) {
            Country place = new Country();
            place.code = code;
            place.label = label;
            return place;
        }

        @Implementation
        protected Country[] getCountries(long facade) {
            // Canada is item 0, so clickOnItem(0) on the country list picks it.
            return new Country[] {place("CA", "Canada"), place("MT", "Malta")};
        }

        @Implementation
        protected Country getDefaultCountryCodeAndLabelByIP(long facade) {
            return place("MT", "Malta");
        }

        @Implementation
        protected Country[] getProvinces(long facade, String countryCode) {
            // Only CA has a province (Ontario, item 0). Malta, the default, gets an empty array.
            return "CA".equals(countryCode) ? new Country[] {place("ON", "Ontario")} : new Country[0];
        }

        @Implementation
        protected String getEmailInfoMessage() {
            return "";
        }

        @Implementation
        protected String validateEmail(long facade, String email) {
            checkedEmail = email;
            return "";
        }

        @Implementation
        protected String getEmail(long facade) {
            return checkedEmail;
        }
    }

    /** The engine's longest user id, its tutorial on offer, and its texts shown by their keys. */
    @Implements(ElmeDorApp.class)
    public static class EngineApp extends ShadowElmeDorApp {
        @Implementation
        protected int maxUserNameLen() {
            return 12;
        }

        @Implementation
        protected boolean isTutorialAvailable() {
            return true;
        }

        @Implementation
        protected String translateTag0Impl(String tag) {
            // Texts come back as their own keys, so the checks on the last page compare against
            // key names.
            return tag;
        }
    }

    /** The expansion file placed for the start is removed, so later tests in this JVM start without it. */
    @After
    public void removeExpansionFile() {
        Application app = RuntimeEnvironment.getApplication();
        // The name has the form getExpansionFileName builds for a main file:
        // main.<version>.<package>.obb.
        new File(app.getObbDir(), "main.33951." + app.getPackageName() + ".obb").delete();
    }

    private static void idle() {
        // Runs every task already due on the main looper, so posted UI work has landed before the
        // next assertion. Delayed tasks need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A CoreServices reply, called as libelmedor's JNI does. */
    private static void reply(String name, Object... args) throws Exception {
        // Every declared method with this name is invoked with the same arguments. An overload
        // with other parameters would make invoke throw IllegalArgumentException, and a name that
        // matches nothing does nothing.
        for (Method method : CoreServices.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                // Needed when the reply method is not public.
                method.setAccessible(true);
                method.invoke(CoreServices.getInstance(), args);
            }
        }
        // Lets the work that the reply posts to the main thread run before the caller asserts.
        idle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T onPage(SignupWizardActivity wizard, String tag) {
        // Searches the whole window from the root, not just the current step. Gives null when no
        // view has the tag, and a view of another type fails with ClassCastException at the
        // caller.
        return (T) wizard.currentStep.getRootView().findViewWithTag(tag);
    }

    private static void next(SignupWizardActivity wizard) {
        wizard.nextButton.performClick();
        idle();
    }

    @Test
    public void signUpMovesThroughThePagesAsTheEngineReplies() throws Exception {
        // The expansion file placed here is deleted again by removeExpansionFile.
        StartFlow.mountStorage();
        StartFlow.placeExpansionFile();
        StartFlow.launch();
        ElmeDorApp.getInstance().createAccount();
        // Robolectric records the started intent instead of launching it, so the wizard is built
        // from it by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<SignupWizardActivity> screen = Robolectric.buildActivity(SignupWizardActivity.class, started).setup();
        SignupWizardActivity wizard = screen.get();
        idle();

        // Country: Malta from the engine's default; Canada needs a province before Next.
        DropDownWidget countries = wizard.findViewById(R.id.countries);
        DropDownWidget provinces = wizard.findViewById(R.id.provinces);
        assertEquals("Malta", countries.getText().toString());
        countries.performClick();
        // Item 0 is Canada, as getCountries orders them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals(View.VISIBLE, provinces.getVisibility());
        // Canada without a province keeps Next disabled.
        assertFalse(wizard.nextButton.isEnabled());
        provinces.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertTrue(wizard.nextButton.isEnabled());
        next(wizard);

        // Email: the engine's check refuses, then accepts.
        ((TextView) onPage(wizard, "email")).setText("alice@example.org");
        next(wizard);
        reply("_userEmailCheckReply", "This email is already in use");
        assertEquals("This email is already in use", ((TextView) onPage(wizard, "error")).getText().toString());
        reply("_userEmailCheckReply", "");
        assertEquals(SignupUserIdPage.class, wizard.currentStep.getClass());

        // User id: taken, with suggestions; picking one submits it, and the engine accepts it.
        ((TextView) onPage(wizard, "userid")).setText("alice");
        next(wizard);
        reply("_userIdCheckReply", "alice is taken", new String[] {"alice7", "alice_8"});
        ListView suggestions = wizard.currentStep.getRootView().findViewById(R.id.suggestions);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        assertEquals("alice is taken", ((TextView) onPage(wizard, "error")).getText().toString());
        // Position 1 is the second suggestion, alice_8.
        suggestions.performItemClick(null, 1, 1);
        // Advances the main looper's clock by two seconds so delayed work from the pick runs.
        // idle() alone would leave it queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("alice_8", ((TextView) onPage(wizard, "userid")).getText().toString());
        reply("_userIdCheckReply", "", new String[0]);

        // Password, shown as typed on request.
        TextView password = onPage(wizard, "password");
        password.setText("Secret123");
        ((CheckBox) onPage(wizard, "show_password")).setChecked(true);
        // With show_password checked, the field is plain text with no password variation.
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        next(wizard);

        // Terms: create account; the engine refuses once, then creates it.
        View create = wizard.currentStep.getRootView().findViewById(R.id.create_account);
        assertFalse(create.isEnabled());
        ((CheckBox) wizard.currentStep.getRootView().findViewById(R.id.eula_group).findViewById(R.id.signup_checkbox_view)).setChecked(true);
        idle();
        assertTrue(create.isEnabled());
        create.performClick();
        idle();
        reply("_canCreateAccountReply", "Accounts can't be opened from your location");
        assertEquals("Accounts can't be opened from your location", ((TextView) onPage(wizard, "error")).getText().toString());
        reply("_createAccountReply", "", false);
        assertEquals(R.layout.signup_wizard_congratulationspage_ab, wizard.currentStep.getLayoutId());

        // The tutorial, opened from here, hands its end back to this wizard as the launch mode lets the platform do.
        TextView explore = wizard.currentStep.getRootView().findViewById(R.id.explore);
        explore.performClick();
        // Explore starts TutorialActivity, which is built from the recorded intent as the wizard
        // was.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, nextStarted()).setup().get();
        idle();
        WebView web = webViewIn(tutorial.getWindow().getDecorView());
        // Called directly, as the page's navigation would be when the tutorial ends.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "elmedor://tutorial/finisheda");
        Intent back = nextStarted();
        assertEquals(SignupWizardActivity.class.getName(), back.getComponent().getClassName());
        // A launch mode other than standard lets the platform hand this intent to the running
        // wizard's onNewIntent. Robolectric does not route it, so screen.newIntent delivers it.
        assertNotEquals(ActivityInfo.LAUNCH_MULTIPLE, wizard.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        screen.newIntent(back);
        // These are keys, since EngineApp.translateTag0Impl returns tags unchanged.
        assertEquals("TXTMOB_Well_doneX_you_successfully_do_ELL", ((TextView) wizard.currentStep.getRootView().findViewById(R.id.text)).getText().toString());
        assertEquals("TXTCLI_Continue", explore.getText().toString());
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static WebView webViewIn(View view) {
        // Depth-first: the first WebView found wins, and null comes back when the tree has none. A
        // view that is not a ViewGroup ends the loop at once.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
