package com.evtavio.elmedor.dialog.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evtavio.elmedor.room.TableEngine.engineCalls;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.LauncherActivity;
import com.evtavio.elmedor.dialog.DialogFactory;
import com.evtavio.elmedor.dialog.GenericDialog;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.v2.LoginFullscreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Dialogs the engine opens over the current screen: web cashier and its ID scan, ID photos, attachments, in-app stores. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi",
        shadows = {CashierDialogsJobTest.EngineDialogs.class})
public class CashierDialogsJobTest {

    private ActivityController<LoginFullscreenActivity> screenShown;
    private ElmeDorActivity screen;

    /** The engine's side of its dialogs: the lists it fills and the clicks it receives. */
    @Implements(AdvancedDialog.class)
    public static class EngineDialogs {
        static final Map<String, String[][]> lists = new HashMap<>();
        static final List<String> clicks = new ArrayList<>();

        /**
         * Targets the test never filled count as empty lists, so a dialog asking for them builds
         * no rows.
         */
        @Implementation
        protected int getListRowCount(long nativeDialog, String targetId) {
            return lists.containsKey(targetId) ? lists.get(targetId).length : 0;
        }

        /**
         * Only valid for a filled targetId and a row and column inside its array; anything else
         * throws.
         */
        @Implementation
        protected String getListText(long nativeDialog, String targetId, int row, int column) {
            return lists.get(targetId)[row][column];
        }

        /**
         * Records "dialog id:target" so a test can check which dialog sent which click, e.g.
         * "24:buy_chips_2".
         */
        @Implementation
        protected void clickSource(long nativeDialog, String targetId) {
            clicks.add(nativeDialog + ":" + targetId);
        }
    }

    // Shadow state is static and outlives each test, so lists and clicks are emptied before
    // anything can read them.
    @Before
    public void engineConnected() {
        EngineDialogs.lists.clear();
        EngineDialogs.clicks.clear();
        ElmeDorApp.getInstance().startSessionTimers();
        // The dialogs open over this screen; screenShown is kept so the ID scan test can pause and
        // resume it.
        screenShown = Robolectric.buildActivity(LoginFullscreenActivity.class).setup();
        screen = screenShown.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webCashierDialogLoadsTheResolvedUrlBehindTheLoadingMovie() throws Exception {
        GenericDialog dialog = DialogFactory._createDialog(screen, "WEB-CASHIER-2", 21);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog instanceof WebCashier2Dialog);
        // The frame holds the marketing message next to the WebView, so the WebView is found by
        // type, not by position.
        ViewGroup frame = dialog.getView().findViewById(R.id.content_frame);
        WebView web = null;
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof WebView) web = (WebView) frame.getChildAt(i);
        }
        assertNotNull(web);
        assertNotNull(frame.findViewById(R.id.marketing_msg));

        WebCashierLibManager manager = WebCashierLibManager.getInstance();
        // The URL loads while the marketing message is still shown; only the later
        // _showLoadingIndicator false call removes it.
        engineCalls(manager, "_onURLResolved", "https://cashier.test/wc2");
        assertEquals("https://cashier.test/wc2", shadowOf(web).getLastLoadedUrl());
        engineCalls(manager, "_showLoadingIndicator", false);
        assertNull(frame.findViewById(R.id.marketing_msg));

        // The page's redirect commands show and hide the close button.
        View close = dialog.getView().findViewById(R.id.cashier_close_btn);
        // Only the path of the first URL differs, so this pair shows that the path decides the
        // button's visibility.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://cashier.test/before-redirect/transactionid-42/close-button");
        assertEquals(View.VISIBLE, close.getVisibility());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://cashier.test/after-redirect");
        assertEquals(View.GONE, close.getVisibility());

        // The page asks for an ID scan: the camera takes it, and the picture reaches the page once
        // the screen is back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The camera is granted up front; the test expects the scan request to go straight to the
        // camera launch.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://cashier.test/idscan");
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent capture = launch.getParcelableExtra("intent");
        // The camera app writes to the file named by EXTRA_OUTPUT; these three bytes stand in for
        // its picture.
        Files.write(new File(((android.net.Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
                new byte[] {1, 2, 3});
        // Paused before the result arrives, so the delivery to the page has to wait for the
        // resume.
        screenShown.pause();
        systemAnswers(launcher(launch), Activity.RESULT_OK, null);
        screenShown.resume();
        // The three bytes written above reach the page Base64-encoded, with type 'jpg', through a
        // javascript: URL.
        assertEquals("javascript:if (ps && ps.adapt) ps.adapt.getAppRef().idscanCameraImage('AQID', 'jpg');",
                shadowOf(web).getLastLoadedUrl());
    }

    /** LauncherActivity starts the system app of the intent it was given. */
    private static Activity launcher(Intent launch) {
        // The app does not start the camera or gallery itself; it starts LauncherActivity with the
        // real intent in the "intent" extra.
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
    }

    /** The system app answers with its result. */
    private static void systemAnswers(Activity launcher, int resultCode, Intent result) {
        // The one activity LauncherActivity started for a result is the system app; its result
        // goes back to that same intent.
        Intent systemIntent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        shadowOf(launcher).receiveResult(systemIntent, resultCode, result);
        // The launcher finishes once the result is handled, so it never stays on the back stack.
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void idPhotoIsTakenWithTheCameraAndHandedToTheEngine() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The camera is granted before the dialog opens, so tapping "id" starts the capture with
        // no permission prompt.
        GenericDialog dialog = DialogFactory._createDialog(screen, "TAKEPICTURES", 22);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewWithTag("id").performClick();

        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent capture = launch.getParcelableExtra("intent");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = new File(((android.net.Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A real photo, larger than the engine's compress size.
        Bitmap taken = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // Varied pixels keep the JPEG large, so half its length is a real target for the engine's
        // compression.
        for (int x = 0; x < 640; x++) {
            for (int y = 0; y < 480; y++) taken.setPixel(x, y, 0xff000000 | (x * 73856093 ^ y * 19349663));
        }
        try (FileOutputStream file = new FileOutputStream(photo)) {
            taken.compress(Bitmap.CompressFormat.JPEG, 100, file);
        }
        systemAnswers(launcher(launch), Activity.RESULT_OK, null);

        // Back in front, the engine shows the dialog again with the photo's preview.
        GenericDialog again = DialogFactory._createDialog(screen, "TAKEPICTURES", 22);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView preview = again.getView().findViewWithTag("id");
        assertTrue(preview.getDrawable() instanceof BitmapDrawable);

        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upload_id.jpg");
        // Half the photo's length, e.g. a 40,000-byte JPEG gives 20,000; the written file must be
        // non-empty and no larger.
        int compressSize = (int) (photo.length() / 2);
        engineCalls(ElmeDorApp.getInstance(), "_retrieveCameraResult", "id", out.getPath(), compressSize);
        assertTrue(out.length() > 0 && out.length() <= compressSize);
    }

    @Test
    public void attachedFileIsPickedFromTheGalleryAndHandedToTheEngine() throws Exception {
        GenericDialog dialog = DialogFactory._createDialog(screen, "ATTACHFILES", 23);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewWithTag("photo").performClick();

        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent pick = launch.getParcelableExtra("intent");
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery app's provider holds the picked picture.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "beach.jpg");
        Files.write(picture.toPath(), new byte[] {4, 5});
        android.net.Uri picked = android.net.Uri.parse("content://gallery.test/pictures/7");
        org.robolectric.fakes.RoboCursor rows = new org.robolectric.fakes.RoboCursor();
        rows.setColumnNames(java.util.Arrays.asList(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME));
        rows.setResults(new Object[][] {{picture.getPath(), "beach.jpg"}});
        Activity launcher = launcher(launch);
        // The row must be in place before the answer arrives, so the picked URI resolves to the
        // file written above.
        shadowOf(launcher.getContentResolver()).setCursor(picked, rows);
        systemAnswers(launcher, Activity.RESULT_OK, new Intent().setData(picked));

        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String copy = (String) engineCalls(ElmeDorApp.getInstance(), "_retrieveGalleryResult", dir.getPath());
        assertEquals(new File(dir, "beach.jpg").getPath(), copy);
        // Two bytes, the same as the picked file, so the engine receives a full copy in the given
        // directory.
        assertEquals(2, new File(copy).length());
    }

    @Test
    public void inAppStoreShowsTheEnginesItemsAndSendsTheChosenOne() throws Exception {
        // Columns: sku, amount, price, pile image, ribbon text, ribbon.
        EngineDialogs.lists.put("in_app_store_item_list", new String[][] {
                {"buy_chips_1", "1,000,000", "$0.99", "1", "", "0"},
                {"buy_chips_2", "5,000,000", "$3.99", "4", "best value", "2"}});
        GenericDialog dialog = DialogFactory._createDialog(screen, "IN-APP-STORE-DIALOG", 24);
        shadowOf(Looper.getMainLooper()).idle();
        View cell = dialog.getView().findViewWithTag("buy_chips_2");
        assertEquals("$3.99", ((TextView) cell.findViewById(R.id.in_app_price)).getText().toString());
        // Once the engine has items, the spinner is hidden as soon as the dialog is built.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.in_app_spinner).getVisibility());
        cell.performClick();
        // Only the tapped cell reports, with the dialog id 24 given to _createDialog.
        assertEquals("[24:buy_chips_2]", EngineDialogs.clicks.toString());
    }

    @Test
    public void webStoreLoadsTheResolvedUrlAndDropsTheSpinnerOnceLoaded() throws Exception {
        GenericDialog dialog = DialogFactory._createDialog(screen, "IN-APP-STORE-DIALOG2", 25);
        shadowOf(Looper.getMainLooper()).idle();
        View spinner = dialog.getView().findViewById(R.id.in_app_spinner);
        // Unlike the item store, this spinner stays up until the page finishes loading, not merely
        // once the URL is known.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        WebView web = (WebView) ((ViewGroup) dialog.getView().findViewById(R.id.content_frame)).getChildAt(0);

        // Resolving the URL alone leaves the spinner visible; onPageFinished is what hides it.
        engineCalls(InAppPurchaseLibManager.getInstance(), "_onURLResolved", "https://store.test/chips");
        assertEquals("https://store.test/chips", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://store.test/chips");
        assertEquals(View.GONE, spinner.getVisibility());
    }
}
