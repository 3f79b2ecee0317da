/*
 * Base activity that the app's screens extend; it builds the shared action bar, the side drawer
 * with its nudge badge, tooltips, the options and lobby-selector menus, and the keyed simple
 * dialogs. It routes permission and activity results back into app flows: camera, location,
 * storage, overlay, card scan and file chooser. onCreate sends the user to StartActivity until the
 * app is initialized, otherwise runs initActivity, which calls the subclass's initContent before
 * the action bar and drawer are built, because both look up views in the content. Static fields
 * carry state across every instance: state listeners, drawer-indicator counters, the pending
 * overlay-permission flag and a pending chat session.
 */
package com.evtavio.elmedor;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evtavio.elmedor.DrawerMenu.DrawerAction;
import com.evtavio.elmedor.browse.SearchActivity;
import com.evtavio.elmedor.casino.CasinoLibManager;
import com.evtavio.elmedor.casino.CasinoLobbyActivity;
import com.evtavio.elmedor.casino.VegasLobbyActivity;
import com.evtavio.elmedor.cocos.GameActivity;
import com.evtavio.elmedor.dfs.DFSLobbyActivity;
import com.evtavio.elmedor.dialog.DialogFactory;
import com.evtavio.elmedor.dialog.GenericDialog;
import com.evtavio.elmedor.dialog.advanced.WebCashierLibManager;
import com.evtavio.elmedor.dialog.fragment.LiveChatDialog;
import com.evtavio.elmedor.home.CashierActivity;
import com.evtavio.elmedor.home.MiniGameWebDialog;
import com.evtavio.elmedor.home.MiniGameWebLandscapeActivity;
import com.evtavio.elmedor.home.MiniGameWebPortraitActivity;
import com.evtavio.elmedor.home.MyStarsActivity;
import com.evtavio.elmedor.home.SettingsActivity;
import com.evtavio.elmedor.home.StartActivity;
import com.evtavio.elmedor.lobby.LobbyActivity;
import com.evtavio.elmedor.lobby.TournamentActivity;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.room.RoomActivity;
import com.evtavio.elmedor.room.RoomActivityCocos;
import com.evtavio.elmedor.socialcasino.SocialCasinoLobbyActivity;
import com.evtavio.elmedor.sports.SportsLobbyActivity;
import com.evtavio.elmedor.utils.AnalyticsHelperAndroid;
import com.evtavio.elmedor.utils.FileChooserManager;
import com.evtavio.elmedor.utils.GrandTotalBalanceHelper;
import com.evtavio.elmedor.utils.TooltipManagerHelper;
import com.evtavio.elmedor.v2.HomeActivityV2;
import com.evtavio.elmedor.v2.LoginFullscreenActivity;
import com.evtavio.elmedor.v2.WebAppWizardLandscapeActivity;
import com.evtavio.elmedor.v2.WebAppWizardPortraitActivity;
import com.evtavio.elmedor.widget.TooltipView;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Subclasses must supply initContent and may override the protected show*, get*Id and hook methods
 * that control which menu items appear, which drawer action is selected and how the action bar is
 * built. The class listens to dialog dismissals, drawer actions, URL resolution, balance changes
 * and permission callbacks. It removes itself from the URL and balance listeners in onDestroy.
 */
public abstract class ElmeDorActivity extends AppCompatActivity
        implements GenericDialog.OnDialogDismissListener, DrawerMenu.ActionListener, UrlResolver.UrlListener,
        GrandTotalBalanceHelper.OnSimpleTotalChangedListener,
        pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

    /**
     * Callback that notifyListeners sends a table notification status and action value to.
     * onStatusChanged fires it, and onPrepareOptionsMenu calls onStatusChanged each time the menu
     * is prepared.
     */
    public interface StateListener {
        void onStateChanged(int status, int actionValue);
    }
    /**
     * A set backed by a WeakHashMap, so registering a listener does not keep it alive; once it is
     * garbage collected it drops out of the set without any unregister call. The set is static, so
     * every activity notifies the same listeners.
     */
    private static Set<StateListener> listeners = Collections
            .newSetFromMap(new WeakHashMap<StateListener, Boolean>());
    /**
     * drawerLayout, leftDrawerContainer, leftDrawer and drawerContent are looked up again on each
     * setupDrawer call. They stay null when the layout lacks them, and every drawer method checks
     * for null first.
     */
    protected DrawerLayout drawerLayout;
    protected ViewGroup leftDrawerContainer;
    protected ViewGroup leftDrawer;
    LinearLayout drawerContent;
    /**
     * Set together with drawerMenu in setupDrawer, so a non-null toggle also means drawerMenu
     * exists; syncDrawerState depends on this.
     */
    ActionBarDrawerToggle drawerToggle;
    protected DrawerMenu drawerMenu;
    /**
     * The root view given to setContentView(View). Tooltips, image updates, delayed posts and
     * getContentHeightOffset all use it, so it must be set before any of those run.
     */
    protected View contentView;
    /**
     * Created at the end of onCreate and read by onResume to tell whether the app is returning
     * from the background before it tries a silent login.
     */
    private ActivityLifecycleTracker lifecycleTracker;
    private TextView titleView;
    private View backgroundView;
    /**
     * Inflated custom action-bar layout, or null when the title-view style is used. The balance,
     * license and FR banning setup look up their buttons inside it.
     */
    protected View actionBarView;
    /**
     * Static, so all activities share it. When false, the NudgeView shows its badge if the drawer
     * menu has a nudge. Opening the drawer resets it to true; a rise in overlay or menu level sets
     * it to false.
     */
    protected static boolean drawerIndicatorEnabled;
    /**
     * The overlay count of the last updateOverlayLevel call, reduced to a flag. It lets that
     * method react only when overlays first appear.
     */
    protected static boolean hasOverlayDialog;
    /**
     * Highest menu level seen so far, shared by all activities. updateMenuLevel clears the
     * indicator only when a new count goes above it.
     */
    protected static int highestCount;
    /**
     * Maps an image slot key, the part of an image name before '#', to the fallback drawable
     * resource that updateImage uses when no catalog image is available.
     */
    protected Map<String, Integer> imageSlots = new HashMap<String, Integer>();
    /**
     * Starts TRUE and is set to false in onPause; onResume passes it to the silent-login decision.
     */
    private Boolean silentLoginAllowed = Boolean.TRUE;

    /**
     * Set when the ID-scan camera capture starts (request 125). The next onResume that finds a
     * pending "idscan" image sends it to the web cashier and clears this flag.
     */
    boolean pendingIdScan = false;
    /**
     * Maps a dialog id to the tag DialogFactory uses to create, show and destroy that dialog. An
     * id with no entry, such as 2, cannot be shown through showSimpleDialog.
     */
    static SparseArray<String> dialogTags = new SparseArray<String>();
    /**
     * Image names that updateImage treats as having no image when the app is set not to show
     * partner content. Since this is a set, adding a name twice has no effect.
     */
    static Set<String> partnerImageKeys = new HashSet<String>();

    /**
     * tooltipAnchor is the ViewGroup the current tooltip was added to; tooltipDrawerMode records
     * whether it was anchored to the drawer container. prepareTooltip compares that mode with the
     * next tooltip's to decide whether to rebuild the tooltip view.
     */
    private View tooltipAnchor = null;
    private TooltipView tooltipView = null;
    private boolean tooltipDrawerMode = false;
    /**
     * Last slide offset reported by the drawer toggle; 0 means fully closed, and isDrawerClosed
     * checks for exactly that value.
     */
    private float drawerOffset = 0.0f;
    /**
     * Live simple dialogs keyed by their id from dialogTags. Entries are added in showSimpleDialog
     * and removed by destroyDialog.
     */
    Map<Integer, GenericDialog> dialogs = new HashMap<Integer, GenericDialog>();

    /**
     * True between the toggle's onDrawerOpened and onDrawerClosed callbacks. While true, title
     * updates are stored but not shown, and onPrepareOptionsMenu hides every menu item.
     */
    protected boolean drawerOpen = false;
    /**
     * Last title stored by _titleUpdated or setTitle; onDrawerClosed and refreshUi show it again
     * once the drawer is closed.
     */
    String title = "";
    /**
     * Whether the world-cup background is on, so updateWorldCupTheme only swaps backgrounds when
     * the theme visibility actually changes.
     */
    boolean worldCupThemeApplied = false;
    /**
     * Number of 100 ms retries deliverActivityResult allows while waiting for a current activity.
     * 50 retries give about five seconds before the file-chooser callback is cleared.
     */
    private static int maxRetries;
    /**
     * The overlay-permission prompt shown by showOverlayPermissionDialog. It is dismissed before a
     * new one is built and also in onPause, so at most one is open per activity.
     */
    private androidx.appcompat.app.AlertDialog currentDialog = null;
    /**
     * Static so that a request made in one activity is still pending when another resumes.
     * onResume calls showOverlayPermissionDialog, which shows the prompt again until one of its
     * buttons or cancel clears this flag.
     */
    private static boolean overlayPermissionPending;

    /**
     * Pending chat session details kept across activities. resumeBelneTra starts the session from
     * them once overlays can be drawn, and resetBelneTra clears them. An empty id means nothing is
     * pending.
     */
    public static String belneTraId;
    public static String belneTraSubject;
    public static String belneTraSource;
    public static boolean belneTraMinimized;

    static {
        // Ids 1 and 3 to 9 are the only keys; id 1 is the one onPause always dismisses.
        dialogTags.append(1, "_loading");
        dialogTags.append(3, "_progress");
        dialogTags.append(4, "_warning");
        dialogTags.append(5, "_fatalerror");
        dialogTags.append(6, "_pushnotifications");
        dialogTags.append(7, "_fastdeposit");
        dialogTags.append(8, "_simplewebview");
        dialogTags.append(9, "_belnetra");
        partnerImageKeys.add("android-sag-holdem-tile-logo");
        partnerImageKeys.add("android-sag-omaha-tile-logo");
        partnerImageKeys.add("android-sag-max-tile-logo");
        partnerImageKeys.add("android-sag-holdem-lobby");
        partnerImageKeys.add("android-sag-omaha-lobby");
        partnerImageKeys.add("android-sag-sixplus-lobby");
        partnerImageKeys.add("android-sag-max-lobby");
        partnerImageKeys.add("android-sag-holdem-lobby-tablet");
        partnerImageKeys.add("android-sag-omaha-lobby-tablet");
        partnerImageKeys.add("android-sag-max-lobby-tablet");
        partnerImageKeys.add("android-sag-holdem-banner");
        partnerImageKeys.add("android-sag-omaha-banner");
        partnerImageKeys.add("android-sag-max-banner");
        partnerImageKeys.add("android-sag-max-ticket");
        partnerImageKeys.add("android-sag-max-checkmark");
        partnerImageKeys.add("android-sag-omaha-ticket");
        partnerImageKeys.add("android-sag-holdem-ticket");
        partnerImageKeys.add("android-sag-omaha-checkmark");
        partnerImageKeys.add("android-sag-holdem-checkmark");
        partnerImageKeys.add("android-sag-holdem-ticket");
        // Initial values for the static retry limit, overlay flag and empty pending session, which
        // resetBelneTra later clears back to.
        maxRetries = 50;
        overlayPermissionPending = false;
        belneTraId = "";
        belneTraSubject = "";
        belneTraSource = "";
        belneTraMinimized = false;
    }

    /**
     * Returns the pixel height that setupDrawer uses as top padding for the drawer. It is non-zero
     * only when the custom action bar is used, which itself needs a positive logo resource, so the
     * base class with a logo of 0 returns 0.
     */
    protected int getActionBarHeight() {
        if (ElmeDorApp.isPokerVertical() || ElmeDorApp.isFullTiltVertical()) {
            return 0;
        }
        if (shouldUseCustomActionBar()) {
            return getResources().getDimensionPixelSize(
                            R.dimen.abc_action_bar_default_height_material);
        }
        return 0;
    }

    /**
     * Base returns 0, which turns the custom action bar off in shouldUseCustomActionBar. A
     * subclass that returns a real drawable id switches to the logo bar.
     */
    protected int getActionBarLogoRes() {
        return 0;
    }

    /**
     * Picks the message for a denied permission by case-insensitive name. Any permission not
     * listed returns null, so onPermissionsDenied shows nothing for it.
     */
    private String getPermissionDeniedMessage(String permission) {
        if (permission.equalsIgnoreCase(Manifest.permission.CAMERA)) {
            return ElmeDorApp.getInstance().translate("TXTMOB_You_denied_camera_accessX_You__ELL");
        } else if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return "You denied location access. ElmeDor may not work correctly.";
        } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return ElmeDorApp.getInstance().translate("TXTMOB_You_will_not_be_able_to_downlo_ELL");
        }
        return null;
    }

    /**
     * Rationale text used for the app-settings dialog after a permanent denial. A null return for
     * any other permission means no settings dialog is offered.
     */
    private String getPermissionRationale(String permission) {
        if (permission.equalsIgnoreCase(Manifest.permission.CAMERA)) {
            return ElmeDorApp.getInstance().translate("TXTMOB_XXBrandXX_needs_access_to_your_ELL");
        } else if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return "Elmedor will not work correctly without the location permissions. Please open the app settings screen to grant this permission.";
        } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return ElmeDorApp.getInstance().translate("TXTMOB_You_will_not_be_able_to_downlo_ELL");
        }
        return null;
    }

    protected void onSortRequested() {
    }

    protected void onStoragePermissionGranted() {
    }

    protected void onRefreshRequested() {
    }

    protected void onSave() {
    }

    protected void onContentUpdated() {
    }

    protected void onDrawerStateChanged() {
    }

    /**
     * Called from onPostResume, so each time the activity resumes the toggle state is synced, the
     * drawer is unlocked for swiping, and any open drawer is closed.
     */
    protected void unlockDrawer() {
        syncDrawerState();
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Does nothing until setupDrawer has found both the layout and the drawer container.
     */
    protected void openDrawer() {
        if (drawerLayout != null && leftDrawerContainer != null) {
            drawerLayout.openDrawer(leftDrawerContainer);
        }
    }

    /**
     * Subclasses return the drawer entry that represents them; syncDrawerState marks it as
     * selected in the drawer menu.
     */
    protected DrawerAction getDrawerAction() {
        return DrawerAction.ACTION_NONE;
    }

    /**
     * Shows the fragment with frOldId and hides the one with frNewId in one transaction. It does
     * nothing when either id has no fragment, or when the first is already shown and the second
     * already hidden. The commit allows state loss, so it will not throw after the state has been
     * saved, and the options menu is rebuilt afterwards.
     */
    protected void switchFragment(int frOldId, int frNewId, boolean isAddToBackStack, boolean executePending) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment frOld = fragmentManager.findFragmentById(frOldId);
        Fragment frNew = fragmentManager.findFragmentById(frNewId);

        if(frOld != null && (frNew != null)) {
            if(!frOld.isHidden() && frNew.isHidden()){
                return; // nothing to be done
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.show(frOld);
            transaction.hide(frNew);
            if(isAddToBackStack){
                transaction.addToBackStack(null);
            }
            if(executePending){
                fragmentManager.executePendingTransactions();
            }
            transaction.commitAllowingStateLoss();
            invalidateOptionsMenu();
        }
    }

    private void openFreemiumFromMenu() {
        ElmeDorApp.getInstance().openFreemium();
        AnalyticsHelperAndroid.reportScreen("/buy-play-money?action=ref=more");
    }

    /**
     * Picks the screen for a web app model in this order: wizard pages by orientation, then popup
     * pages as a dialog, then unforced orientation by the device's current landscape state, then
     * forced portrait. Anything else falls back to the landscape screen. For example, a
     * non-wizard, non-popup, unforced model on a phone held upright goes to
     * MiniGameWebPortraitActivity.
     */
    public void launchWebApp(WebAppModel model) {
        Class cls = MiniGameWebLandscapeActivity.class;
        if (model.isWizardPage()) {
            if (model.isPortrait()) {
                cls = WebAppWizardPortraitActivity.class;
            } else {
                cls = WebAppWizardLandscapeActivity.class;
            }
        } else if (model.isPopupPage()) {
            cls = MiniGameWebDialog.class;
        } else if (model.isOrientationUnforced()) {
            if (DeviceInfoAndroid.getInstance()._isLandscape()) {
                cls = MiniGameWebLandscapeActivity.class;
            } else {
                cls = MiniGameWebPortraitActivity.class;
            }
        } else if (model.isPortrait()) {
            cls = MiniGameWebPortraitActivity.class;
        }
        Intent in = new Intent(this, cls);
        // Only the model's native handle travels in the intent; the started screen gets the model
        // back from it under this key.
        in.putExtra("MODEL_CPP_FACADE", model.getNativeHandle());
        startActivity(in);
    }

    public void onAppResumed() {
    }

    public Point getDisplaySize() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    protected DrawerMenu createDrawerMenu(LinearLayout content) {
        return new DrawerMenu(this, content, this, drawerLayout);
    }

    /**
     * Makes every item invisible without removing it, so a later prepare pass can show items
     * again.
     */
    protected void hideAllMenuItems(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(false);
        }
    }

    public static void registerListener(StateListener l) {
        listeners.add(l);
    }

    /**
     * Resolves a layout name at runtime from this package's resources. A null name gives 0, and so
     * does a name with no matching resource.
     */
    public int getLayoutId(String layoutName) {
        return (layoutName == null ? 0
                : getResources().getIdentifier(layoutName, "layout", getPackageName()));
    }

    public int getDrawableId(String drawableName) {
        return (drawableName == null ? 0
                : getResources().getIdentifier(drawableName, "drawable", getPackageName()));
    }

    /**
     * Rebuilds the action bar and drawer and then syncs the toggle; the action bar goes first
     * because setupDrawer changes its home-button settings. The stored title is shown again only
     * if the drawer is closed.
     */
    public void refreshUi() {
        setupActionBar();
        setupDrawer();
        syncDrawerState();

        if (!drawerOpen && title != null) {
            setTitle(title);
        }
    }

    public void onDrawerReady() {
    }

    /**
     * Walks the view tree from view and updates every ImageView whose tag equals tag. With an
     * image, the bitmap is set and the view is made visible only when there is no fallback.
     * Without an image, the fallback resource is used if there is one, and otherwise the view is
     * hidden but keeps its space.
     */
    public void applyImageToTag(View view, String tag, Bitmap image, int fallbackId) {
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            if (tag.equals(imageView.getTag())) {
                if (image != null) {
                    imageView.setImageBitmap(image);
                    if (fallbackId == 0) {
                        imageView.setVisibility(View.VISIBLE);
                    }
                } else if (fallbackId != 0) {
                    imageView.setImageResource(fallbackId);
                } else if (fallbackId == 0) {
                    imageView.setVisibility(View.INVISIBLE);
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View v = group.getChildAt(i);
                applyImageToTag(v, tag, image, fallbackId);
            }
        }
    }

    /**
     * Loads the catalog image for imageName, or treats it as missing for partner images when
     * partner content is off, then applies it to matching views. For "banner#2" the slot key is
     * "banner", and because the name has a '#', views are updated only when an image exists. A
     * plain "banner" with no image falls back to the slot's resource or hides the view.
     */
    public void updateImage(String imageName) {
        boolean showPartnerContent = ElmeDorApp.getInstance().showPartnerContent();
        Bitmap image;
        if (!showPartnerContent && partnerImageKeys.contains(imageName)) {
            image = null;
        } else {
            image = ElmeDorApp.getInstance().getCatalogImage(imageName);
        }
        // the part before '#' selects the fallback resource
        int hashIndex = imageName.indexOf('#');
        // hashIndex > 0 means a name that starts with '#' keeps its whole text as the slot key.
        String slotKey = hashIndex > 0 ? imageName.substring(0, hashIndex) : imageName;
        int fallbackId = 0;
        Integer slot = imageSlots.get(slotKey);
        if (slot != null) {
            fallbackId = slot;
        }
        if (hashIndex == -1 || image != null) {
            applyImageToTag(contentView, imageName, image, fallbackId);
        }
    }

    protected abstract void initContent(Bundle savedInstanceState);

    /**
     * If the camera is already allowed, the request code goes straight to handlePermissionResult.
     * Otherwise EasyPermissions asks, and its answer comes back through onRequestPermissionsResult
     * to onPermissionsGranted or onPermissionsDenied with the same code.
     */
    public void requestCameraPermission(final int requestCode) {
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            handlePermissionResult(requestCode);
        } else {
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(this,
                    ElmeDorApp.getInstance().translate("TXTMOB_Allow_XXBrandX_to_access_your__ELL"),
                    requestCode,
                    Manifest.permission.CAMERA);
        }
    }

    /**
     * Below API 23 overlays need no permission, so it returns true. Above 50 it asks
     * Settings.canDrawOverlays on the application context. Between those it probes by adding and
     * removing a tiny non-focusable overlay window; any exception, or a missing WindowManager,
     * counts as not allowed.
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else if (Build.VERSION.SDK_INT > 50) {
            return Settings.canDrawOverlays(ElmeDorApp.getInstance().getApplicationContext());
        } else {
            try {
                WindowManager mgr = (WindowManager) context.getSystemService(WINDOW_SERVICE);
                if (mgr == null) return false;
                View viewToAdd = new View(context);
                WindowManager.LayoutParams params;
                // API 26 and later reject TYPE_PHONE for app overlays, so the probe uses
                // TYPE_APPLICATION_OVERLAY there.
                int layoutFlag = (Build.VERSION.SDK_INT >= 26)
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE;

                params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        layoutFlag, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                viewToAdd.setLayoutParams(params);
                mgr.addView(viewToAdd, params);
                mgr.removeView(viewToAdd);
            } catch (Exception e) {
                return false;
            }
            return true;
        }
    }

    /**
     * Shows the prompt only while an overlay request is pending; since onResume calls this too,
     * the prompt returns on each resume until answered. Any earlier prompt is dismissed first,
     * ignoring IllegalStateException if its window is already gone.
     */
    private void showOverlayPermissionDialog() {
        if (!overlayPermissionPending) {
            return;
        }

        try {
            if (currentDialog != null) {
                currentDialog.dismiss();
            }
        }
        catch (IllegalStateException ignore) {
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(ElmeDorApp.getInstance().translate("TXTMOB_Live_Chat_feature_requires_a_s_ELL"));
        builder.setPositiveButton(ElmeDorApp.getInstance().translate("TXTMOB_App_Settings"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The flag is cleared before leaving for settings; the result arrives as request
                // 101 in onActivityResult, which checks the permission again.
                overlayPermissionPending = false;

                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 101);
            }
        });
        builder.setNegativeButton(ElmeDorApp.getInstance().translate("TXTCLI_Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                overlayPermissionPending = false;
                onClickCancelButton();
            }
        });
        // Backing out of the prompt counts as refusing, just like the negative button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                overlayPermissionPending = false;
                onClickCancelButton();
            }
        });
        currentDialog = builder.create();
        currentDialog.show();
    }

    private void showPermissionDeniedToast(final Context context) {
        Toast.makeText(context, ElmeDorApp.getInstance().translate("TXTMOB_You_didnXt_grant_the_permissio_ELL"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Refusing tells the user and drops the pending chat session, so resumeBelneTra will not try
     * to start it again.
     */
    private void onClickCancelButton() {
        showPermissionDeniedToast(this);
        resetBelneTra();
    }

    /**
     * Marks a request as pending and shows the prompt now. If the activity pauses first, onPause
     * dismisses the prompt and the next onResume shows it again.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestOverlayPermission() {
        overlayPermissionPending = true;
        showOverlayPermissionDialog();
    }

    protected int getMenuResId() {
        return R.menu.main;
    }

    protected int getLobbyMenuId() {
        return 0;
    }

    /**
     * EasyPermissions calls this method again after request 126 is granted, so a grant resumes the
     * session here as well as in onPermissionsGranted.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(126)
    public void requestLocationPermission() {
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            resumeSession();
        } else {
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, null, 126, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    protected View getFrBanningView() {
        return null;
    }

    /**
     * Granting request 127 re-runs this method, which then reaches onStoragePermissionGranted;
     * subclasses override that hook to continue their work.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(127)
    public void requestStoragePermission() {
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            onStoragePermissionGranted();
        } else {
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(this,
                    ElmeDorApp.getInstance().translate("TXTMOB_Allow_XXBrandXX_to_access_your_ELL"),
                    127,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Removes the dialog from the map before destroying it through its tag, so hasDialog reports
     * false straight away.
     */
    private void destroyDialog(int dialogId) {
        dialogs.remove(dialogId);
        DialogFactory.destroySimpleDialog(this, dialogTags.get(dialogId));
    }

    /**
     * Screen height minus the content view's measured height, which is the space used by bars
     * above the content. With a 1920 px display and 1776 px content it gives 144. Before the first
     * layout pass the measured height is 0, so the result is the full screen height.
     */
    protected int getContentHeightOffset() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels - contentView.getMeasuredHeight();
    }

    public boolean isFullscreenMode() {
        return false;
    }

    /**
     * Returns true when it has started another activity and finished this one; callers then skip
     * their own initialization.
     */
    protected boolean redirectIfNeeded() {
        return redirectTo(ElmeDorApp.getInstance().isLoggedIn());
    }

    protected void onSessionReset() {
    }

    /**
     * Compares the class the app wants for the current login state with this activity's exact
     * class. A subclass of the target still counts as different.
     */
    protected boolean redirectTo(boolean isLoggedIn) {
        Class target = ElmeDorApp.getInstance().getActivityClassFor(isLoggedIn);
        if (target != getClass()) {
            Intent intent = new Intent(this, target);
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }

    public void setBackgroundImage(int backgroundId) {
        if (backgroundView != null) {
            backgroundView.setBackgroundResource(backgroundId);
        }
    }

    /**
     * Only poker-vertical builds outside the casino, sports and vegas lobbies are affected.
     * worldCupThemeApplied makes each call switch only when visibility changed; the login screen
     * also hides or shows its background mask, which must exist in that layout.
     */
    public void updateWorldCupTheme() {
        if (ElmeDorApp.isPokerVertical() &&
                !(this instanceof CasinoLobbyActivity) &&
                !(this instanceof SportsLobbyActivity) &&
                !(this instanceof VegasLobbyActivity)) {
            if (ElmeDorApp.getInstance().isWorldCupThemeVisible() && !worldCupThemeApplied) {
                boolean isLoginActivity = this instanceof LoginFullscreenActivity;
                setBackgroundImage(isLoginActivity ?
                        R.drawable.bkg_poker_login_worldcup : R.drawable.bkg_poker_worldcup);
                if (isLoginActivity) {
                    findViewById(R.id.background_mask).setVisibility(View.INVISIBLE);
                }
                worldCupThemeApplied = true;
            } else if (!ElmeDorApp.getInstance().isWorldCupThemeVisible() && worldCupThemeApplied) {
                setBackgroundImage(R.drawable.bkg_poker);
                if (this instanceof LoginFullscreenActivity) {
                    findViewById(R.id.background_mask).setVisibility(View.VISIBLE);
                }
                worldCupThemeApplied = false;
            }
        }
    }

    /**
     * Inflates without a parent, translates the whole tree, then passes it to
     * setContentView(View), which records it as contentView. The local variable hides the field of
     * the same name.
     */
    public void inflateContent(int layoutId, boolean applyTranslations) {
        View contentView = getLayoutInflater().inflate(layoutId, null);
        ElmeDorApp.getInstance().translateViewTree(contentView, applyTranslations, true);
        setContentView(contentView);
    }

    protected void onUiReset() {
    }

    /**
     * Stores the action value in the app before notifying the static listeners, so listeners that
     * read it back get the new value.
     */
    public void onStatusChanged(int status, int actionValue) {
        ElmeDorApp.getInstance().setTableActionValue(actionValue);
        notifyListeners(status, actionValue);
    }

    public static boolean isVisible(View v) {
        return (v != null && v.getVisibility() == View.VISIBLE);
    }

    /**
     * Phones only; tablets keep the orientation set in onCreate. Values other than landscape or
     * portrait leave the choice to the system.
     */
    public void setOrientationFor(int _orientation) {
        if (!DeviceInfoAndroid.getInstance()._isTablet()) {
            if (_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setLandscape();
            } else if (_orientation == Configuration.ORIENTATION_PORTRAIT) {
                setPortrait();
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    protected boolean showCashierMenu() {
        return false;
    }

    /**
     * Both paths hide the built-in title and turn the custom view on. The logo bar needs
     * shouldUseCustomActionBar to be true, which also adds the license icons and optionally the
     * balance bar; otherwise a title view is built.
     */
    protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);

            if (!usesFullscreenLayout()) {
                actionBar.setHomeAsUpIndicator(R.drawable.black_activity_back_button);
            }

            if (shouldUseCustomActionBar()) {
                setupCustomActionBar(actionBar);
                setupLicenseBar();
                if (showBalanceButton()) {
                    setupBalanceBar();
                }
            } else {
                setupTitleView(actionBar);
            }
        }
    }

    protected boolean showFreemiumMenu() {
        return false;
    }

    /**
     * The login button appears only for anonymous users; tapping it marks the login as
     * user-triggered before switching state. The balance button shows the grand total and opens
     * the balance popup only when there is more than one balance item.
     */
    protected void setupBalanceBar() {
        final TextView loginBtn = (TextView) actionBarView
                .findViewById(R.id.action_bar_logo_login_button);
        final TextView balanceBtn = (TextView) actionBarView
                .findViewById(R.id.action_bar_logo_balance_button);

        boolean isAnon = !ElmeDorApp.getInstance().isLoggedIn();

        // update log in/join button
        if (loginBtn != null) {
            if (isAnon) {
                loginBtn.setText(ElmeDorApp.translateText(
                        ElmeDorApp.getSignInKey(ElmeDorApp.getInstance().shouldShowJoin())));
                loginBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // show login
                        ElmeDorApp.getInstance().setLoginActionTriggered(true);
                        ElmeDorApp.getInstance().toggleLoginState(false);
                    }
                });
            }
            loginBtn.setVisibility(isAnon ? View.VISIBLE : View.GONE);
        }

        if (balanceBtn != null) {
            balanceBtn.setText(GrandTotalBalanceHelper.getInstance().getSimpleGrandTotal());

            balanceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (GrandTotalBalanceHelper.getInstance().getBalanceItemCount() > 1) {
                        GrandTotalBalanceHelper.getInstance().showBalancePopup(ElmeDorActivity.this,
                                balanceBtn, true);
                    }
                }
            });

            // hide the balance button if the user is not logged in
            // or the login button is visible
            balanceBtn.setVisibility(!ElmeDorApp.getInstance().isLoggedIn()
                    || loginBtn.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
        }
    }

    protected boolean showFreemiumRmMenu() {
        return false;
    }

    /**
     * The responsible-gaming logo shows only for the "USNJ" license and the FR banning button only
     * for "FR". The touch listener returns false, so touches still reach the view's normal
     * handling.
     */
    protected void setupLicenseBar() {
        final ImageView imageView = (ImageView) actionBarView.findViewById(R.id.action_bar_logo_rg);
        if (imageView != null) {
            boolean visible = "USNJ".equals(ElmeDorApp.getInstance().getLicense());

            imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ElmeDorApp.getInstance().resolveOpenURLInternal("mc_responsible");
                    return false;
                }
            });
        }

        ImageView frBannigBtn = (ImageView) actionBarView.findViewById(R.id.fr_banning_btn);
        if (frBannigBtn != null) {
            frBannigBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ElmeDorApp.getInstance().openFRBanningDialog();
                }
            });

            boolean visible = "FR".equals(ElmeDorApp.getInstance().getLicense());
            frBannigBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean usesLobbySelector() {
        return false;
    }

    protected boolean showRefreshMenu() {
        return false;
    }

    /**
     * Inflates the logo bar, sets the subclass logo and fills the bar's width. It then clears the
     * Toolbar's content insets so the layout lines up with the screen edge; if the parent is not a
     * Toolbar, the exception is ignored.
     */
    protected void setupCustomActionBar(ActionBar actionBar) {
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        actionBarView = inflater.inflate(R.layout.action_bar_logo, null);
        ImageView logo = (ImageView) actionBarView.findViewById(R.id.logo);
        logo.setImageResource(getActionBarLogoRes());

        actionBar.setCustomView(actionBarView,
                new ActionBar.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_VERTICAL));

        try {
            Toolbar parent = (Toolbar) actionBarView.getParent();
            parent.setContentInsetsAbsolute(0, 0);
            parent.setContentInsetStartWithNavigation(0);
        } catch (Exception ignore) {}
        showFrBanningButton();
    }

    /**
     * Unlike setupLicenseBar, this also needs hasFrBanning and searches the whole window for the
     * button. It only ever makes the button visible and never hides it.
     */
    private void showFrBanningButton() {
        boolean frBanningVisible = "FR".equals(ElmeDorApp.getInstance().getLicense())
                && hasFrBanning();
        if (frBanningVisible) {
            final ImageView frBanningBtn = (ImageView) findViewById(R.id.fr_banning_btn);
            if (frBanningBtn != null) {
                frBanningBtn.setVisibility(View.VISIBLE);
                frBanningBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ElmeDorApp.getInstance().openFRBanningDialog();
                    }
                });
            }
        }
    }

    public String _getTitle() {
        return title;
    }

    protected void _onTableOpened() {
        ElmeDorApp.getInstance().openRoomActivity(false);
    }

    /**
     * A handle of 0 means no table, so no room screen is started.
     */
    protected void _onTableOpened(long handle) {
        if (handle != 0) {
            Intent intent = new Intent(this, RoomActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Restarts this screen with the same intent and no animation. The overridden startActivity
     * adds CLEAR_TOP unless the intent already asks to reorder to front.
     */
    protected void _reload() {
        getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(getIntent());
    }

    /**
     * The title is always stored; while the drawer is open it is not shown, and onDrawerClosed
     * shows it later.
     */
    public void _titleUpdated(String title) {
        this.title = title;
        if (!drawerOpen) {
            setTitle(title);
        }
    }

    protected boolean showResponsibleGamingMenu() {
        return false;
    }

    /**
     * In the FR banning branch titleView stays null or keeps its old value, so the fullscreen text
     * color below is applied only when such a title view exists.
     */
    protected void setupTitleView(ActionBar actionBar) {
        // Exactly one custom view is installed: a lobby selector whose label and arrow open the
        // context menu built in onCreateContextMenu, the subclass's FR banning view, or a plain
        // title view.
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (usesLobbySelector()) {
            View v = inflater.inflate(R.layout.action_bar_lobby_selector, null);
            titleView = (TextView) v.findViewById(R.id.lb_selector);
            titleView.setTypeface(ElmeDorApp.getInstance().getMonospaceTypeface());

            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.showContextMenu();
                }
            };
            v.findViewById(R.id.lb_arrow_down).setOnClickListener(l);
            titleView.setOnClickListener(l);
            actionBar.setCustomView(v);
            registerForContextMenu(v);
        } else if (hasFrBanning() && "FR".equals(ElmeDorApp.getInstance().getLicense())) {
            actionBar.setCustomView(getFrBanningView(),
                    new ActionBar.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            titleView = (TextView) inflater.inflate(R.layout.action_bar_title, null);
            titleView.setTypeface(ElmeDorApp.getInstance().getMonospaceTypeface());
            actionBar.setCustomView(titleView);
        }
        if (usesFullscreenLayout() && titleView != null) {
            titleView.setTextColor(androidx.core.content.ContextCompat.getColor(this, android.R.color.white));
        }
    }

    protected boolean showSaveMenu() {
        return false;
    }

    protected boolean shouldHideMenuItems() {
        return false;
    }

    protected boolean showSortMenu() {
        return false;
    }

    protected boolean showBalanceButton() {
        return false;
    }

    protected boolean hasFrBanning() {
        return false;
    }

    /**
     * Clears the pending chat session to its empty state; an empty id stops resumeBelneTra.
     */
    private void resetBelneTra() {
        belneTraId = "";
        belneTraSubject = "";
        belneTraSource = "";
        belneTraMinimized = false;
    }

    /**
     * Runs 500 ms after a logged-in resume. With nothing pending it returns at once. It starts the
     * chat minimized or in full only when the app reports that it can draw over other apps, and
     * clears the pending session after starting it; otherwise the session stays pending for the
     * next resume.
     */
    private void resumeBelneTra() {
        if (belneTraId.length() <= 0) return;
        if (ElmeDorApp.getInstance()._canDrawOverOtherAppAndRequestPermission()) {
            if (belneTraMinimized) {
                ElmeDorApp.getInstance().startBelneTraMinimized(belneTraId);
            } else {
                ElmeDorApp.getInstance().startBelneTra(belneTraId, belneTraSubject, belneTraSource);
            }
            resetBelneTra();
        }
    }

    /**
     * True only when the home action points to the app's default activity class; for example,
     * ACTION_CASINO_HOME is current when the default is CasinoLobbyActivity. Every other action
     * returns false.
     */
    private boolean isActionCurrent(DrawerAction action) {
        Class target = ElmeDorApp.getInstance().getDefaultActivityClass();
        switch (action) {
            case ACTION_POKER_HOME:
                return target == HomeActivityV2.class;
            case ACTION_CASINO_HOME:
                return target == CasinoLobbyActivity.class;
            case ACTION_SPORTS_HOME:
                return target == SportsLobbyActivity.class;
            default:
                return false;
        }
    }

    protected boolean isTooltipShowing() {
        return (tooltipView != null && tooltipView.isShowing());
    }

    /**
     * While a tooltip shows, touches it wants are turned into ACTION_CANCEL and passed down so
     * child views drop any gesture in progress, then the touch is consumed. Touches above the
     * content, for example raw Y 200 minus an offset of 144 with a 112 px bar, are dropped.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        if (isTooltipShowing()) {
            // if the touch is inside the views rect, consume the event
            if (tooltipView.shouldConsumeTouch(ev)) {
                ev.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(ev);
                return true;
            }
            // if the touch Y < action bar's height, do not propagate the event
            else if(ev.getRawY() - getContentHeightOffset() < getSupportActionBar().getHeight()) {
                return false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called by EasyPermissions for granted requests. Camera grants continue the flow chosen by
     * the request code, and location grants resume the session. The log line reads the first
     * permission, so the list is assumed to be non-empty.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        ElmeDorApp.getInstance().logMessage(Log.DEBUG, "onPermissionsGranted:" + perms.get(0));

        for (String perm : perms) {
            if (perm.equalsIgnoreCase(Manifest.permission.CAMERA)) {
                handlePermissionResult(requestCode);
            } else if (perm.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                resumeSession();
            }
        }
    }

    /**
     * Only the ID-scan request (125) reports a refusal to the web cashier; a camera denial for
     * card scanning (124) is ignored here.
     */
    protected void handleCameraDenied(int requestCode) {
        if (requestCode == 125) {
            WebCashierLibManager.getInstance().sendIdScanRefuse();
        }
    }

    /**
     * Camera denials are handled by request code first. Request 126 (location) gets a blocking
     * dialog, but only when a location check is required: settings opens app details as request
     * 107, and cancel kills the app. Other requests may get an app-settings dialog, but only when
     * a rationale exists and some permission was permanently denied.
     */
    @Override
    public void onPermissionsDenied(int requestCode, final List<String> perms) {
        for (String perm : perms) {
            if (perm.equalsIgnoreCase(Manifest.permission.CAMERA)) {
                handleCameraDenied(requestCode);
            }
        }

        if (requestCode == 126) {
            if (ElmeDorApp.getInstance().isLocationCheckRequired()) {
                final String message = ElmeDorApp.getInstance()
                        .translate("TXTMOB_Due_to_gambling_restrictions_i_ELL_1");
                new AlertDialog.Builder(ElmeDorActivity.this)
                        .setTitle(null).setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(
                                ElmeDorApp.getInstance().translate("TXTMOB_App_Settings"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(
                                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivityForResult(intent, 107);
                                    }
                                }
                        ).setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ElmeDorApp.getInstance()._kill(0);
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        } else {
            ElmeDorApp.getInstance().logMessage(Log.DEBUG, "onPermissionsDenied:" + requestCode + ":" + perms.get(0));

            DialogInterface.OnClickListener positiveListener = null;
            String grandedMessage = getPermissionDeniedMessage(perms.get(0));
            if (grandedMessage != null) {
                positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(
                                ElmeDorActivity.this, getPermissionDeniedMessage(perms.get(0)),
                                Toast.LENGTH_SHORT).show();
                    }
                };
            }
            String rationale = getPermissionRationale(perms.get(0));
            if (rationale != null) {
                if (pub.devrel.easypermissions.EasyPermissions.somePermissionPermanentlyDenied(this, perms)) new pub.devrel.easypermissions.AppSettingsDialog.Builder(this).setRationale(rationale)
                        .setPositiveButton(ElmeDorApp.getInstance().translate("TXTMOB_App_Settings"))
                        .setNegativeButton(ElmeDorApp.getInstance().translate("TXTCLI_Cancel"))
                        .build().show();
            }
        }
    }

    /**
     * Turns a ClickableSpan click into a plain View.OnClickListener call; replaceUrlSpans uses it
     * in place of URL spans.
     */
    protected static class ListenerClickableSpan extends ClickableSpan {
        View.OnClickListener clickListener;

        public ListenerClickableSpan(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View widget) {
            clickListener.onClick(widget);
        }
    }

    /**
     * Hides the support action bar; nothing in this class shows it again.
     */
    protected void dismissActionMode() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Handles drawer menu selections. Each entry logs an analytics event, then either calls the
     * app or a helper and returns, or sets intent and breaks so the startActivity at the end runs.
     * Only My Stars (when logged in), the poker lobby (when not in maintenance) and DFS break.
     */
    @Override
    public void onDrawerAction(DrawerAction action) {
        Intent intent;
        switch (action) {
            case ACTION_POKER_HOME:
            case ACTION_CASINO_HOME:
            case ACTION_SPORTS_HOME:
                AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                        AnalyticsHelperAndroid.Actions.ActionSportsHome(),
                        AnalyticsHelperAndroid.Labels.NudgeFalse());
                openHome(action);
                return;
            case ACTION_CASHIER:
                AnalyticsHelperAndroid.reportEvent(
                        AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                        AnalyticsHelperAndroid.Actions.ActionCashier(),
                        AnalyticsHelperAndroid.Labels.NudgeFalse());
                // In play money mode the cashier entry opens the freemium store instead; in real
                // money mode the play-money toggle picks which cashier opens.
                if (ElmeDorApp.getInstance().isPlayMoney()){
                    openFreemiumFromMenu();
                } else {
                    AnalyticsHelperAndroid.reportHostedAppLaunch("WC2", "Menu_Cashier");
                    ElmeDorApp.getInstance().onLobbyOpenCashier();
                    if (ElmeDorApp.getInstance().isPlayMoneyToggle()) {
                        ElmeDorApp.getInstance().openCashierPlayMoney();
                    } else {
                        ElmeDorApp.getInstance().openCashier();
                    }
                }
                return;
            case ACTION_WITHDRAW:
                AnalyticsHelperAndroid.reportEvent(
                        AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                        AnalyticsHelperAndroid.Actions.ActionCashout(),
                        AnalyticsHelperAndroid.Labels.NudgeFalse());
                AnalyticsHelperAndroid.reportHostedAppLaunch("WC2", "Menu_Withdraw");
                ElmeDorApp.getInstance().openCashout();
                return;
            case ACTION_FREEMIUM:
                AnalyticsHelperAndroid.reportEvent(
                        AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                        AnalyticsHelperAndroid.Actions.ActionOpenFreemium(),
                        AnalyticsHelperAndroid.Labels.NudgeFalse());
                openFreemiumFromMenu();
                return;
            case ACTION_DEPOSIT:
                AnalyticsHelperAndroid.reportEvent(
                        AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                        AnalyticsHelperAndroid.Actions.ActionDeposit(),
                        AnalyticsHelperAndroid.Labels.NudgeFalse());
                if (ElmeDorApp.getInstance().isPlayMoney()){
                    openFreemiumFromMenu();
                } else {
                    AnalyticsHelperAndroid.reportHostedAppLaunch("WC2", "Menu_Deposit");
                    ElmeDorApp.getInstance().onLobbyOpenCashier();
                    ElmeDorApp.getInstance().openDeposit();
                }
                return;
            case ACTION_ACCOUNT:
                AnalyticsHelperAndroid.reportEvent(
                        AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                        AnalyticsHelperAndroid.Actions.StarsAccountStatus(),
                        AnalyticsHelperAndroid.Labels.NudgeFalse());
                ElmeDorApp.getInstance().showAccountInfoDialog();
                AnalyticsHelperAndroid.reportScreen("/account&balance");
                return;
            case ACTION_MY_STARS:
                AnalyticsHelperAndroid.reportEvent(
                        AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                        AnalyticsHelperAndroid.Actions.ActionMyStars(),
                        AnalyticsHelperAndroid.Labels.NudgeFalse());
                // Logged-out users get the login flow instead of My Stars, and no screen is
                // started.
                if (ElmeDorApp.getInstance().isLoggedIn()) {
                    intent = new Intent(this, MyStarsActivity.class);
                    break;
                } else {
                    ElmeDorApp.getInstance().toggleLoginState(true);
                    return;
                }
            case ACTION_SETTINGS:
                AnalyticsHelperAndroid.reportEvent(
                        AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                        AnalyticsHelperAndroid.Actions.ActionSettings(),
                        AnalyticsHelperAndroid.Labels.NudgeFalse());
                Intent sttIntent = new Intent(this, SettingsActivity.class);
                startActivity(sttIntent);
                AnalyticsHelperAndroid.reportScreen("/settings&tools");
                return;
            case ACTION_SEARCH:
                AnalyticsHelperAndroid.reportEvent(
                        AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                        AnalyticsHelperAndroid.Actions.ActionSearch(),
                        AnalyticsHelperAndroid.Labels.NudgeFalse());
                intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                AnalyticsHelperAndroid.reportScreen("/search?action=search");
                return;
            case ACTION_VIPSTORE:
                AnalyticsHelperAndroid.reportEvent(
                        AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                        AnalyticsHelperAndroid.Actions.ActionVipstore(),
                        AnalyticsHelperAndroid.Labels.NudgeFalse());
                ElmeDorApp.getInstance().openVipStore();
                return;
            case ACTION_LOG_IN_OUT:
                AnalyticsHelperAndroid.reportEvent(
                        AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                        AnalyticsHelperAndroid.Actions.ActionLogInOut(),
                        AnalyticsHelperAndroid.Labels.NudgeFalse());
                if (ElmeDorApp.getInstance().isLoggedIn()) {
                    ElmeDorApp.getInstance().toggleLoginState(true);
                    AnalyticsHelperAndroid.reportScreen("/logout");
                } else {
                    ElmeDorApp.getInstance().setLoginActionTriggered(true);
                    ElmeDorApp.getInstance().toggleLoginState(false);
                }
                return;
            case ACTION_POKER_LOBBY:
                // During poker maintenance the entry does nothing and logs no event.
                if (!ElmeDorApp.getInstance().isPokerMaintenanceEnabled()) {
                    AnalyticsHelperAndroid.reportEvent(
                            AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                            AnalyticsHelperAndroid.Actions.PokerLobby(),
                            AnalyticsHelperAndroid.Labels.NudgeFalse());
                    intent = new Intent(this, LobbyActivity.class);
                    break;
                }
                return;
            case ACTION_TABLES:
                AnalyticsHelperAndroid.reportEvent(
                        AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                        AnalyticsHelperAndroid.Actions.ActionTables(),
                        AnalyticsHelperAndroid.Labels.NudgeFalse());
                ElmeDorApp.getInstance().openRoomActivity(false);
                return;
            case ACTION_DFS:
                AnalyticsHelperAndroid.reportEvent(
                        AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                        AnalyticsHelperAndroid.Actions.ActionDfs(),
                        AnalyticsHelperAndroid.Labels.NudgeFalse());
                intent = new Intent(this, DFSLobbyActivity.class);
                break;
            case ACTION_SOCIAL_CASINO:
                openSocialCasino();
                return;
            case ACTION_TOURNAMENT_TICKETS:
                AnalyticsHelperAndroid.reportEvent(
                        AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                        AnalyticsHelperAndroid.Actions.ActionTournamentTickets(),
                        AnalyticsHelperAndroid.Labels.NudgeFalse());
                ElmeDorApp.getInstance().openTournTickets();
                return;
            case ACTION_THEDEAL:
                AnalyticsHelperAndroid.reportEvent(
                        AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                        AnalyticsHelperAndroid.Actions.ActionTheDeal(),
                        AnalyticsHelperAndroid.Labels.NudgeFalse());
                ElmeDorApp.getInstance().openTheDeal();
                return;
            case ACTION_INSTANT_BONUSES:
                AnalyticsHelperAndroid.reportEvent(
                        AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                        AnalyticsHelperAndroid.Actions.ActionMyBonuses(),
                        AnalyticsHelperAndroid.Labels.NudgeFalse());
                ElmeDorApp.getInstance().showInstantBonusesManagementPage(0);
                return;
            // The nudge label depends on whether ICE has nudges. A casino game screen opens ICE on
            // its table; other screens pass a service name from the lobby type, or an empty one.
            case ACTION_ICE:
                AnalyticsHelperAndroid.reportEvent(
                        AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                        AnalyticsHelperAndroid.Actions.ActionIce(),
                        ElmeDorApp.getInstance().iceNudgeCount() > 0 ? AnalyticsHelperAndroid.Labels.NudgeTrue() : AnalyticsHelperAndroid.Labels.NudgeFalse());
                ElmeDorActivity activity = ElmeDorApp.getInstance().getCurrentActivity();
                if (activity instanceof GameActivity) {
                    ElmeDorApp.getInstance().openIceOnCasinoTable();
                }
                else {
                    String service = "";
                    if (activity instanceof CasinoLobbyActivity) {
                        service = "casino";
                    }
                    else if (activity instanceof SportsLobbyActivity) {
                        service = "sports";
                    }
                    else if (activity instanceof DFSLobbyActivity) {
                        service = "dfs";
                    }
                    ElmeDorApp.getInstance().openIce(service);
                }
                return;
            case ACTION_ICE_LEADERBOARDS:
                AnalyticsHelperAndroid.reportEvent(
                        AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                        AnalyticsHelperAndroid.Actions.ActionIceLeaderboards(),
                        AnalyticsHelperAndroid.Labels.NudgeFalse());
                ElmeDorApp.getInstance().showIceLeaderBoardsPage();
                return;
            case ACTION_RESPONSIBLE_GAMING:
                AnalyticsHelperAndroid.reportEvent(
                        AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                        AnalyticsHelperAndroid.Actions.ResponsibleGaming(),
                        AnalyticsHelperAndroid.Labels.NudgeFalse());
                ElmeDorApp.getInstance().openResponsibleGaming();
                return;
            case ACTION_VEGAS:
                AnalyticsHelperAndroid.reportEvent(
                        AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                        AnalyticsHelperAndroid.Actions.ActionVegas(),
                        AnalyticsHelperAndroid.Labels.NudgeFalse());
                ElmeDorApp.getInstance().openVegasLobby();
                return;
            case ACTION_HOME_GAMES:
                AnalyticsHelperAndroid.reportEvent(
                        AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                        AnalyticsHelperAndroid.Actions.ActionHomeGames(),
                        AnalyticsHelperAndroid.Labels.NudgeFalse());
                ElmeDorApp.getInstance().openHomeGames();
                return;
            case ACTION_OPEN_BETS:
                AnalyticsHelperAndroid.reportEvent(
                        AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                        AnalyticsHelperAndroid.Actions.ActionOpenBets(),
                        AnalyticsHelperAndroid.Labels.NudgeFalse());
                openSettingItem(SettingsActivity.SettingItem.OPEN_BETS);
                return;
            case ACTION_BETTING_HISTORY:
                AnalyticsHelperAndroid.reportEvent(
                        AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                        AnalyticsHelperAndroid.Actions.ActionBettingHistory(),
                        AnalyticsHelperAndroid.Labels.NudgeFalse());
                openSettingItem(SettingsActivity.SettingItem.BET_HISTORY);
                return;
            case ACTION_PREDICTORGAME:
                ElmeDorApp.getInstance().startPredictorGame();
                return;
            case ACTION_SPECIAL_OFFERS:
                AnalyticsHelperAndroid.reportEvent(
                        AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                        AnalyticsHelperAndroid.Actions.ActionSpecialOffers(),
                        AnalyticsHelperAndroid.Labels.NudgeFalse());
                ElmeDorApp.getInstance().showTargetedNews();
                return;
            default:
                return;
        }
        startActivity(intent);
    }

    /**
     * Needs a non-vertical build and a positive logo resource; this value decides both the action
     * bar style and whether menu icons are tinted.
     */
    protected boolean shouldUseCustomActionBar() {
        return !ElmeDorApp.isPokerVertical() && !ElmeDorApp.isFullTiltVertical()
                && getActionBarLogoRes() > 0;
    }

    /**
     * Hides any tooltip, then looks up the drawer views again and, if they exist, builds a new
     * drawer menu and toggle. With no drawer layout or no content in left_drawer it returns early,
     * leaving any earlier toggle in place. The toggle uses NudgeView as its arrow drawable, which
     * updateDrawerIndicator depends on.
     */
    protected void setupDrawer() {
        hideTooltip(false);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        ViewGroup actionBar = (ViewGroup) findViewById(R.id.action_bar);
        if (actionBar != null) {
            View actionBarContent = actionBar.getChildAt(0);
            if (actionBarContent != null) {
                // Tags the action bar's first child with a fixed string so code elsewhere can find
                // it by that tag.
                actionBarContent.setTag("MY_DRAWER_TAG");
            }
        }

        leftDrawerContainer = (ViewGroup) findViewById(R.id.left_drawer_container);
        leftDrawer = (ViewGroup) findViewById(R.id.left_drawer);
        if (leftDrawer != null) {
            // Pushes the drawer content below the custom action bar when one is drawn over it;
            // getActionBarHeight is 0 otherwise.
            leftDrawer.setPadding(0, getActionBarHeight(), 0, 0);
            drawerContent = (LinearLayout) leftDrawer.getChildAt(0);
        }

        if (drawerLayout == null || drawerContent == null) {
            // invalid configuration, just exit now
            return;
        }

        drawerMenu = createDrawerMenu(drawerContent);

        drawerToggle =
                new ActionBarDrawerToggle(this, drawerLayout, 0, 0) {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                        drawerMenu.refresh();
                        drawerOpen = true;
                        ElmeDorActivity.this.onDrawerStateChanged();
                        setTitleText(ElmeDorApp.getInstance().translate("TXTCLI_ElmeDor"), false);
                        invalidateOptionsMenu();
                        CasinoLibManager manager = CasinoLibManager.getInstance();
                        boolean c = ElmeDorApp.getInstance().iceNudgeCount() > 0 || (manager != null && manager.isCasinoAvailable());
                        AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PokerNavClicks(),
                                AnalyticsHelperAndroid.Actions.ActionMoreMenu(),
                                c ? AnalyticsHelperAndroid.Labels.NudgeTrue(): AnalyticsHelperAndroid.Labels.NudgeFalse());
                        updateDrawerIndicator(true);
                        syncSportsbookNudge();
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        drawerOpen = false;
                        ElmeDorActivity.this.onDrawerStateChanged();
                        super.onDrawerClosed(drawerView);
                        setTitle(title);
                        invalidateOptionsMenu();
                        leftDrawer.scrollTo(0, 0);
                        syncSportsbookNudge();

                        drawerMenu.dispatchPendingAction();
                    }

                    // When the menu has a nudge, the content is brought to the front and laid out
                    // again so the nudge is drawn above other drawer views.
                    private void syncSportsbookNudge() {
                        if (drawerMenu.hasNudge()) {
                            drawerContent.bringToFront();
                            drawerLayout.requestLayout();
                        }
                    }

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                        super.onDrawerSlide(drawerView, slideOffset);
                        drawerOffset = slideOffset;
                        setTitleText("", false);
                        syncSportsbookNudge();
                    }

                    @Override
                    public void syncState() {
                        super.syncState();
                        drawerMenu.refresh();
                    }

                };
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        drawerLayout.addDrawerListener(drawerToggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        drawerToggle.setDrawerArrowDrawable(new NudgeView(this));
        drawerToggle.setDrawerIndicatorEnabled(true);
        updateDrawerIndicator(false);
    }

    /**
     * Drawer tooltips need a drawer and open it first; without one the error is logged and nothing
     * shows. prepareTooltip then ensures a tooltip view exists. While the tooltip shows, the
     * drawer indicator is turned off, and the dismiss listener turns it back on, closes the drawer
     * for drawer tooltips and removes the view on a later pass.
     */
    protected void showTooltip(final View anchorView, TooltipView.TooltipMargins align,
                               final TooltipManagerHelper._TooltipData data) {
        if (data.isDrawerTooltip()) {
            if (drawerLayout == null) {
                ElmeDorApp.getInstance().logException(Log.DEBUG,
                        new Exception("Trying to create a drawer tooltip while drawerLayout is not a null"),
                        false);
                return;
            }
            openDrawer();
        }
        prepareTooltip(data);

        if (tooltipView == null) {
            // tooltip not found
            return;
        }

        tooltipView.show(getDisplaySize(), getContentHeightOffset(), anchorView, align, data,
                new TooltipView.DismissListener() {
                    @Override
                    public void onDismiss() {
                        // re-enable drawer toggle
                        if (drawerToggle != null) {
                            drawerToggle.setDrawerIndicatorEnabled(true);
                            if (data.isDrawerTooltip()) {
                                closeDrawer();
                            }
                        }

                        // remove the tooltip from its parent
                        if (tooltipView != null) {
                            tooltipView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The null check is repeated because another dismiss may
                                    // already have removed the view before this posted task runs.
                                    if (tooltipView != null) {
                                        ViewParent parent = tooltipView.getParent();
                                        if (parent instanceof ViewGroup) {
                                            ((ViewGroup) parent).removeView(tooltipView);
                                        }
                                        tooltipView = null;
                                    }
                                }
                            });
                        }
                    }
                });

        // disable the drawer toggle to avoid conflicts with the "X" button
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(false);
        }
    }

    protected void closeDrawer () {
        if (drawerLayout != null && leftDrawerContainer != null) {
            drawerLayout.closeDrawer(leftDrawerContainer);
        }
    }

    public void onTooltipShown(TooltipManagerHelper._TooltipData data) {
    }

    /**
     * MULTIPLE_TASK starts the tournament screen in its own task, and the overridden startActivity
     * does not add CLEAR_TOP for this class.
     */
    protected void startTournament(String mttAccount, String mttService, int mttMetaClubId) {
        Intent t = new Intent(this, TournamentActivity.class)
                .putExtra("server", mttAccount)
                .putExtra("id", mttMetaClubId)
                .putExtra("serverObject", mttService)
                .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivity(t);
    }

    /**
     * Only Spannable text is changed. Each URLSpan whose URL contains replacePattern is replaced
     * over the same range by a span that calls clickListener; other spans and other URLs are left
     * as they are.
     */
    protected void replaceUrlSpans(final CharSequence text, String replacePattern,
                                   View.OnClickListener clickListener) {
        if (text instanceof Spannable) {
            Spannable spannableText = (Spannable) text;
            int end = spannableText.length();
            Object[] spans = spannableText.getSpans(0, end, Object.class);
            for (Object o : spans) {
                if (o instanceof URLSpan) {
                    URLSpan urlSpan = (URLSpan) o;
                    int spanStart = spannableText.getSpanStart(urlSpan);
                    int spanEnd = spannableText.getSpanEnd(urlSpan);
                    String url = urlSpan.getURL();

                    if (url.contains(replacePattern)) {
                        ListenerClickableSpan span = new ListenerClickableSpan(clickListener);
                        spannableText.setSpan(span, spanStart, spanEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // remove the original span
                        spannableText.removeSpan(urlSpan);
                    }
                }
            }
        }
    }

    /**
     * Checks "lobby/zoom" first, then "lobby/games", and links only the first match. The text is
     * parsed as HTML and matching links open the app-scheme URL in the app. Plain text without a
     * lobby path is shown as is, and the view is hidden when it is empty. The linked path does not
     * change the view's visibility.
     */
    public void setTextWithLobbyLinks(TextView textView, String text) {
        final String[] lobbyPaths = {"lobby/zoom", "lobby/games"};
        boolean linked = false;
        for (int i = 0; i < 2; i++) {
            if (text.contains(lobbyPaths[i])) {
                Spanned spanned = ElmeDorApp.formatHtml(text);
                final String path = lobbyPaths[i];
                // lobby links open inside the app
                replaceUrlSpans(spanned, path, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ElmeDorApp.getInstance().openURLExternal(
                                ElmeDorApp.getInstance().getAppSchemaPrefix() + path);
                    }
                });
                textView.setText(spanned);
                textView.setMovementMethod(SafeLinkMovementMethod.getInstance());
                linked = true;
                break;
            }
        }
        if (!linked) {
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Called from any activity through onStatusChanged. A null entry is removed through the
     * iterator instead of being called.
     */
    public static void notifyListeners(int status, int actionValue) {
        Iterator<StateListener> iterator = listeners.iterator();
        StateListener current;

        while (iterator.hasNext()) {
            current = iterator.next();
            if (current != null) {
                current.onStateChanged(status, actionValue);
            } else {
                iterator.remove();
            }
        }
    }

    public final boolean hasDialog(int id) {
        return dialogs.get(id) != null;
    }

    /**
     * Opens the card.io scanner as request 100; onActivityResult reads the result and passes a
     * non-null card number to onScanResult.
     */
    public void startCardScan() {
        // create the CardIO activity intent
        Intent scanIntent = new Intent(this, CardIOActivity.class);
        // hide the card.io logo
        scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
        // do not require the expiry date
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);
        // start the activity with request code
        startActivityForResult(scanIntent, 100);
    }

    protected void onScanResult(String cardNumber) {
    }

    /**
     * Routes results by request code. 100 is a card scan, 101 the overlay settings return, 105 a
     * file export, 106 and 107 location settings, 104 a storage check, and 102 and 103 file
     * chooser picks. Any other code is ignored after the super call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 100://CARD_IO
                String cardNumber = null;
                if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                    CreditCard card = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                    cardNumber = card.cardNumber;
                }
                if (cardNumber != null) {
                    onScanResult(cardNumber);
                }
                break;
            case 101://RC_OVERLAY_PERMISSION:
                // A denied overlay permission drops the pending chat session, just like cancelling
                // the prompt.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !canDrawOverlays(this)) {
                    // not granted
                    showPermissionDeniedToast(this);
                    resetBelneTra();
                }
                break;
            case 105://EXPORT_FILE
                ElmeDorApp.getInstance().exportFileToUri(data);
                break;
            case 106:
            case 107:// LOCATION SETTINGS
                if (ElmeDorApp.getInstance().isLocationCheckRequired()) {
                    ElmeDorApp.getInstance().requestLocationRecheck();
                }
                break;
            case 104:// STORAGE PERMISSION
                if (PackageManager.PERMISSION_GRANTED != androidx.core.content.ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(
                            this, ElmeDorApp.getInstance().translate("TXTMOB_You_didnXt_grant_the_permissio_ELL_1"),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 102:
            case 103:// CUSTOM FILECHOOSER REQUEST CODES
                deliverActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Hands the file chooser result to FileChooserManager once the app has a current activity.
     * Until then it re-posts itself every 100 ms; for example, after 50 retries, about five
     * seconds, or if this activity is finishing, the callback is cleared instead.
     */
    private void deliverActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        contentView.post(new Runnable() {
            private int retries = 0;

            public void run() {
                ElmeDorActivity activityDst = ElmeDorApp.getInstance().getCurrentActivity();
                // if there is no current activity yet, wait for a while and try again
                if (activityDst != null) {
                    FileChooserManager.getInstance().handleActivityResult(requestCode, resultCode, intent);
                } else if (maxRetries > retries && !isFinishing()) {
                    retries++;
                    contentView.postDelayed(this, 100);
                } else {
                    // unable to deliver the selected files, clean up
                    FileChooserManager.getInstance().clearCallback();
                }
            }
        });
    }

    /**
     * Called before super.onCreate so the requested orientation is set before the window appears:
     * tablets landscape, phones portrait.
     */
    protected void setOrientationByDevice() {
        if (DeviceInfoAndroid.getInstance()._isTablet()) {
            setLandscape();
        } else {
            setPortrait();
        }
    }

    /**
     * The toggle check also protects drawerMenu, because setupDrawer creates them together.
     */
    public void syncDrawerState() {
        if (drawerToggle != null) {
            drawerToggle.syncState();
            drawerMenu.setSelectedAction(getDrawerAction());
        }
    }

    /**
     * The first back press only closes a showing tooltip, with notify true; the next one goes back
     * as usual.
     */
    @Override
    public void onBackPressed() {
        // cancel the tooltip if the back button is pressed
        if (isTooltipShowing()) {
            hideTooltip(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Dismisses the tooltip without notifying, then lets the subclass reset its own UI.
     */
    public void resetNavigation() {
        hideTooltip(false);
        onUiReset();
    }

    protected void setPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    protected void setLandscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    protected void prepareMenu(Menu _menu) {
    }

    /**
     * Finds the dialog by identity and destroys its entry; it stops at the first match.
     */
    @Override
    public void onDialogDismiss(GenericDialog dialog) {
        for (Map.Entry<Integer, GenericDialog> entry : dialogs.entrySet()) {
            if (entry.getValue() == dialog) {
                destroyDialog(entry.getKey());
                break;
            }
        }
    }

    /**
     * Every layout set by id goes through inflateContent, so it is translated and recorded as
     * contentView.
     */
    @Override
    public void setContentView(int layoutResID) {
        inflateContent(layoutResID, true);
    }

    @Override
    public void setContentView(View view) {
        contentView = view;
        super.setContentView(view);
    }

    /**
     * The responsible-gaming and regulator keys always open their page with a null third argument.
     * Any other key opens a page only when it equals this activity's class name, ignoring case,
     * which lets a screen ask for a URL keyed by its own class.
     */
    @Override
    public void updateUrl(String field, String key, String value) {
        switch (key) {
            case "mc_responsible":
            case "dk_18_logo":
            case "dk_dga_logo":
            case "help_rg_se":
            case "help_rg_regulator_se":
            case "Casino_Davos":
                ElmeDorApp.getInstance().openWebPage(value, ElmeDorApp.getInstance().getTitle(field), null, false, 0, false, false);
                break;
            default:
                if (getClass().getName().equalsIgnoreCase(key)) {
                    ElmeDorApp.getInstance().openWebPage(value, ElmeDorApp.getInstance().getTitle(field), "", false, 0, false, false);
                }
                break;
        }
    }

    /**
     * The badge shows only when the indicator flag is false and the drawer menu has a nudge; reset
     * = true sets the flag first, as happens when the drawer opens.
     */
    protected void updateDrawerIndicator(boolean reset) {
        if (reset) {
            drawerIndicatorEnabled = true;
        }
        if (drawerToggle != null) {
            NudgeView nudgeView = (NudgeView) drawerToggle.getDrawerArrowDrawable();
            if (nudgeView != null && drawerMenu != null) {
                nudgeView.setNudgeVisible(!drawerIndicatorEnabled && drawerMenu.hasNudge());
                nudgeView.invalidateSelf();
            }
        }
    }

    /**
     * Clears the indicator flag only when overlays first appear, that is, when the count goes from
     * 0 to more than 0. The stored flag then follows the new count and the badge is redrawn.
     */
    public void updateOverlayLevel(int count) {
        if (!hasOverlayDialog) {
            if(count > 0) {
                drawerIndicatorEnabled = false;
            }
        }
        hasOverlayDialog = count > 0;
        updateDrawerIndicator(false);
    }

    /**
     * A count of 3 after a highest count of 2 clears the flag and shows any nudge; a lower count
     * such as 1 only lowers highestCount, so a later 2 counts as a rise again.
     */
    public void updateMenuLevel(final int newCount) {
        if (newCount > highestCount) {
            drawerIndicatorEnabled = false;
        }
        highestCount = newCount;
        updateDrawerIndicator(false);
    }

    /**
     * A new tooltip view is created when the drawer is closed and none exists, or when switching
     * between drawer and content anchoring. Drawer tooltips go into leftDrawerContainer and others
     * into contentView; if the anchor is not a ViewGroup, the error is logged and the old
     * tooltipView is kept.
     */
    private void prepareTooltip(TooltipManagerHelper._TooltipData data) {
        boolean drawerAnchored = data.isDrawerTooltip();
        if ((isDrawerClosed() && tooltipView == null) || (tooltipDrawerMode != drawerAnchored)) {
            // remove previous tooltip instance
            hideTooltip(false);
            tooltipAnchor = null;
            tooltipDrawerMode = drawerAnchored;

            tooltipAnchor = drawerAnchored ? leftDrawerContainer : contentView;
            if (tooltipAnchor instanceof ViewGroup) {
                tooltipView = (TooltipView) getLayoutInflater().inflate(R.layout.tooltip_layout,
                        (ViewGroup) tooltipAnchor, false);
                ((ViewGroup) tooltipAnchor).addView(tooltipView);
            } else {
                tooltipAnchor = null;
                ElmeDorApp.getInstance().logException(Log.DEBUG,
                        new Exception("Trying to create a tooltip while tooltipBaseView is not a ViewGroup"),
                        false);
            }
        }
    }

    protected boolean isDrawerClosed() {
        return drawerOffset == 0;
    }

    private void hideTooltip(boolean notify) {
        if (tooltipView != null) {
            tooltipView.dismiss(true, notify);
        }
    }

    /**
     * Starts the geo checker if the app has one, then requests location updates when a location
     * check is required. It runs when location permission is granted.
     */
    protected void resumeSession() {
        if (ElmeDorApp.getInstance().geoChecker != null) {
            ElmeDorApp.getInstance().geoChecker.startVelveTec();
        }
        if (ElmeDorApp.getInstance().isLocationCheckRequired()) {
            ElmeDorApp.getInstance().requestLocationUpdates();
        }
    }

    /**
     * Puts the new grand total on the balance button when the logo action bar exists; the
     * title-view style has no balance button.
     */
    @Override
    public void onSimpleTotalChanged(final String value) {
        if (actionBarView != null) {
            TextView balanceView = (TextView)
                    actionBarView.findViewById(R.id.action_bar_logo_balance_button);
            balanceView.setText(value);
        }
    }

    public void refreshMenus() {
        syncDrawerState();
    }

    protected boolean usesFullscreenLayout() {
        return false;
    }

    /**
     * Continues a flow after the camera is allowed: 125 starts the ID-scan capture and marks it
     * pending for onResume, and 124 starts the card scanner. Other codes do nothing.
     */
    protected void handlePermissionResult(int requestCode) {
        switch (requestCode) {
            case 125:
                pendingIdScan = true;
                ElmeDorApp.getInstance().launchCameraCapture("idscan");
                break;
            case 124:
                startCardScan();
                break;
        }
    }

    /**
     * The icons are mutated before tinting so the white filter does not spread to shared
     * drawables. Visible items without an icon are skipped.
     */
    protected void tintMenuIcons(final Menu menu) {
        if (!ElmeDorApp.isPokerVertical() && !ElmeDorApp.isFullTiltVertical()) {
            if (shouldUseCustomActionBar()) {
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (item.isVisible()) {
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        Drawable d = item.getIcon();
                        if (d != null) {
                            d.mutate().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
                            item.setIcon(d);
                        }
                    }
                }
            }
        }
    }

    /**
     * Syncs the drawer toggle after the content is restored, so the indicator matches the drawer's
     * restored open or closed state.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        syncDrawerState();
    }

    /**
     * The toggle needs configuration changes to update its drawable, for example after rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Builds the lobby selector menu only for screens that use it. Lobbies that are unavailable
     * are removed, and the current one, matched by getLobbyMenuId, is checked.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (usesLobbySelector()) {
            getMenuInflater().inflate(R.menu.lobby_selector, menu);

            if (!ElmeDorApp.getInstance().isSportsAvailable()) {
                menu.removeItem(R.id.sports_lobby);
            }

            if (!ElmeDorApp.getInstance().isCasinoVisible()) {
                menu.removeItem(R.id.casino_lobby);
            }

            if (!ElmeDorApp.getInstance().isDfsAvailable()) {
                menu.removeItem(R.id.dfs_lobby);
            }

            if (!ElmeDorApp.getInstance().showMobilePokerLobby()
                    || ElmeDorApp.getInstance().isPokerMaintenanceEnabled()) {
                menu.removeItem(R.id.poker_lobby);
            }

            if (!ElmeDorApp.getInstance().isVegasAvailable()) {
                menu.removeItem(R.id.vegas_lobby);
            }

            if (!ElmeDorApp.getInstance().isSocialCasinoAvailable()) {
                menu.removeItem(R.id.social_casino_lobby);
            }

            for (int i = 0; i < menu.size(); i++) {
                MenuItem mItem = menu.getItem(i);
                if (mItem.getItemId() == getLobbyMenuId()) {
                    mItem.setChecked(true);
                }
            }

            ElmeDorApp.getInstance().translateMenu(menu);
            menu.setHeaderTitle(
                    ElmeDorApp.getInstance().translate("TXTMOB_Choose_a_lobbyX").trim());
        }
    }

    /**
     * Choosing the current lobby does nothing but still counts as handled. From the poker lobby, a
     * switch to sports, casino or vegas logs an analytics event with a play-money or real-money
     * dimension. DFS, sports and the poker lobby are started at the end; the others open through
     * their managers.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == getLobbyMenuId()) {
            return true;
        }
        Intent intent;

        switch (itemId) {
            case R.id.dfs_lobby:
                intent = new Intent(this, DFSLobbyActivity.class);
                break;
            case R.id.sports_lobby:
                if (this instanceof LobbyActivity) {
                    boolean isPlayMoneyToggleMode = ElmeDorApp.getInstance().isPlayMoney();
                    String dimention = isPlayMoneyToggleMode ? "PM/Lobby" : "RM/Lobby";
                    AnalyticsHelperAndroid.reportEvent(
                            AnalyticsHelperAndroid.Categories.MobileVerticalButtonsUsage(),
                            dimention,
                            AnalyticsHelperAndroid.Actions.Sports());
                }
                intent = new Intent(this, SportsLobbyActivity.class);
                break;
            case R.id.social_casino_lobby:
                openSocialCasino();
                return true;
            case R.id.poker_lobby:
                if (!ElmeDorApp.getInstance().isPokerMaintenanceEnabled()) {
                    intent = new Intent(this, LobbyActivity.class);
                    break;
                }
                return true;
            case R.id.casino_lobby:
                if (this instanceof LobbyActivity) {
                    boolean isPlayMoneyToggleMode = ElmeDorApp.getInstance().isPlayMoney();
                    String dimention = isPlayMoneyToggleMode ? "PM/Lobby" : "RM/Lobby";
                    AnalyticsHelperAndroid.reportEvent(
                            AnalyticsHelperAndroid.Categories.MobileVerticalButtonsUsage(),
                            dimention,
                            AnalyticsHelperAndroid.Actions.Casino());
                }
                CasinoLibManager.getInstance().openCasinoOrLobby("casino");
                return true;
            case R.id.vegas_lobby:
                if (this instanceof LobbyActivity) {
                    boolean isPlayMoneyToggleMode = ElmeDorApp.getInstance().isPlayMoney();
                    String dimention = isPlayMoneyToggleMode ? "PM/Lobby" : "RM/Lobby";
                    AnalyticsHelperAndroid.reportEvent(
                            AnalyticsHelperAndroid.Categories.MobileVerticalButtonsUsage(),
                            dimention,
                            AnalyticsHelperAndroid.Actions.ActionVegas());
                }
                ElmeDorApp.getInstance().openVegasLobby();
                return true;
            default:
                return false;
        }
        startActivity(intent);
        return true;
    }

    /**
     * When logged out and the chosen home is already the app's default screen, the login screen
     * opens instead. For example, ACTION_POKER_HOME with HomeActivityV2 as default goes to the
     * login class. Otherwise poker and sports start their screens and casino opens through the
     * casino manager.
     */
    protected void openHome(DrawerAction action) {
        Intent intent;
        if (!ElmeDorApp.getInstance().isLoggedIn() && isActionCurrent(action)) {
            intent = new Intent(this, ElmeDorApp.getInstance().getLoginActivityClass());
        } else {
            switch (action) {
                case ACTION_POKER_HOME:
                    AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                            AnalyticsHelperAndroid.Actions.ActionPokerHome(),
                            AnalyticsHelperAndroid.Labels.NudgeFalse());
                    // Resets the home presentation gate before opening poker home.
                    TooltipManagerHelper.HomePresentationGate.resetPresented();
                    intent = new Intent(this, HomeActivityV2.class);
                    break;
                case ACTION_CASINO_HOME:
                    AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                            AnalyticsHelperAndroid.Actions.ActionCasinoHome(),
                            AnalyticsHelperAndroid.Labels.NudgeFalse());
                    CasinoLibManager.getInstance().openCasinoOrLobby("casino");
                    return;
                case ACTION_SPORTS_HOME:
                    AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PYR55829AdditionalNavClicks(),
                            AnalyticsHelperAndroid.Actions.ActionSportsHome(),
                            AnalyticsHelperAndroid.Labels.NudgeFalse());
                    intent = new Intent(this, SportsLobbyActivity.class);
                    break;
                default:
                    return;
            }
        }
        startActivity(intent);
    }

    public void openSettingItem(SettingsActivity.SettingItem settingItem) {
        startActivity(new Intent(this, SettingsActivity.class).putExtra("setting_item", settingItem));
    }

    protected void openSocialCasino() {
        Intent intent = new Intent(this, SocialCasinoLobbyActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu _menu) {
        return inflateMenu(getMenuInflater(), _menu);
    }

    /**
     * A menu resource of 0 means no options menu, so the method returns false;
     * onPrepareOptionsMenu also hides items in that case.
     */
    private boolean inflateMenu(MenuInflater inflater, Menu menu) {
        int menuId = getMenuResId();
        if (menuId != 0) {
            inflater.inflate(menuId, menu);
            ElmeDorApp.getInstance().translateMenu(menu);
            return true;
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        ElmeDorApp.getInstance().unregisterActivity(this);
        UrlResolver.getInstance().removeListener(this);
        GrandTotalBalanceHelper.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * When a drawer exists, the hardware menu key opens or closes it and the key is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (drawerLayout != null) {
            // the menu key toggles the drawer
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (drawerLayout.isDrawerOpen(leftDrawerContainer)) {
                    closeDrawer();
                } else {
                    openDrawer();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A new intent normally replaces the current one. For a room screen with no open tables it is
     * dropped, and the screen redirects to the activity the login state calls for.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (ElmeDorApp.getInstance().hasOpenedTables()
                || (!(this instanceof RoomActivity) && !(this instanceof RoomActivityCocos))) {
            setIntent(intent);
        } else {
            overridePendingTransition(0, 0);
            redirectIfNeeded();
        }
    }

    /**
     * The drawer toggle gets the first chance, so the home button opens the drawer while the
     * indicator is on. When the toggle does not handle it, home acts as back, and an
     * IllegalStateException from going back after the state is saved is logged and ignored.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                try {
                    onBackPressed();
                } catch (IllegalStateException e) {
                    ElmeDorApp.getInstance().logMessage(Log.DEBUG,
                            "onBackPressed() error:" + e.getMessage());
                }
                return true;
            case R.id.sort:
                onSortRequested();
                return true;
            case R.id.refresh:
                onRefreshRequested();
                return true;
            case R.id.settings:
                Intent sttIntent = new Intent(this, SettingsActivity.class);
                startActivity(sttIntent);
                return true;
            case R.id.lobby:
                if (!ElmeDorApp.getInstance().isPokerMaintenanceEnabled()) {
                    Intent intent = new Intent(this, LobbyActivity.class);
                    startActivity(intent);
                }
                return true;
            case R.id.thedeal:
                ElmeDorApp.getInstance().openTheDeal();
                return true;
            case R.id.search:
                Intent searchIntent = new Intent(this, SearchActivity.class);
                startActivity(searchIntent);
                return true;
            case R.id.exit:
                ElmeDorApp.getInstance()._kill(0);
                return true;
            case R.id.logout:
                ElmeDorApp.getInstance().toggleLoginState(true);
                return true;
            case R.id.save:
                onSave();
                return true;
            case R.id.home:
                final Intent homeIntent = new Intent(this,
                        ElmeDorApp.getInstance().getHomeActivityClass());
                startActivity(homeIntent);
                return true;
            case R.id.freemium:
            case R.id.freemium_rm:
                ElmeDorApp.getInstance().openFreemium();
                return true;
            case R.id.cashier:
                AnalyticsHelperAndroid.reportHostedAppLaunch("WC2", "Menu_Cashier");
                ElmeDorApp.getInstance().onLobbyOpenCashier();
                if (ElmeDorApp.getInstance().isPlayMoneyToggle()) {
                    ElmeDorApp.getInstance().openCashierPlayMoney();
                } else {
                    ElmeDorApp.getInstance().openCashier();
                }
                return true;
            case R.id.account:
                ElmeDorApp.getInstance().showAccountInfoDialog();
                return true;
            case R.id.casino:
                CasinoLibManager.getInstance().openCasinoOrLobby("casino");
                return true;
            case R.id.responsible_gaming_menu_item:
                ElmeDorApp.getInstance().getResolveURL("mc_responsible", "mc_responsible");
                return true;
            case R.id.tablesports_btn:
                Intent sportsIntent = new Intent(this, SportsLobbyActivity.class);
                startActivity(sportsIntent);
                return true;
            default:
                return false;
        }
    }

    /**
     * Closes the tooltip and the loading dialog (id 1) and marks the activity hidden. It turns off
     * the silent-login exemption for later resumes and dismisses the overlay prompt, which
     * onResume shows again while a request is pending.
     */
    @Override
    protected void onPause() {
        hideTooltip(false);
        dismissSimpleDialog(1);
        ElmeDorApp.getInstance().setActivityVisible(this, false);
        super.onPause();
        LiveChatDialog.hide();
        silentLoginAllowed = false;
        if (currentDialog != null) {
            try {
                currentDialog.dismiss();
            }
            catch(IllegalStateException ignore) {}
            currentDialog = null;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        unlockDrawer();
    }

    /**
     * While the drawer is open, or when there is no menu resource, every item is hidden. Otherwise
     * each item's visibility is set from the subclass hooks and the app state, the subclass's
     * prepareMenu can adjust them, and shouldHideMenuItems can hide them all.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (drawerOpen || (getMenuResId() == 0)) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        } else {
            onStatusChanged(ElmeDorApp.getInstance().getTableNotificationState(), ElmeDorApp.getInstance().getTableActionValue());

            boolean isLobby = this instanceof LobbyActivity;
            boolean isSportsLobby = this instanceof SportsLobbyActivity;
            boolean isCasinoLobby = this instanceof CasinoLobbyActivity;
            boolean isCashier = this instanceof CashierActivity;
            // The lobby, sports and casino shortcuts appear only on tablets inside one of the
            // three lobbies, and never for the lobby the user is already in.
            boolean acceptTabletMenu =
                    (isLobby || isSportsLobby || isCasinoLobby) && DeviceInfoAndroid.getInstance()._isTablet();

            MenuItem item = menu.findItem(R.id.sort);
            if (item != null) {
                item.setVisible(showSortMenu());
            }

            item = menu.findItem(R.id.responsible_gaming_menu_item);
            if (item != null) {
                boolean menuVisible = showResponsibleGamingMenu();
                item.setVisible(menuVisible);
                if (menuVisible) {
                    String icon;
                    // Only the "USNJ" license has a responsible-gaming icon; any other license
                    // gives a null name, which getDrawableId turns into 0.
                    switch (ElmeDorApp.getInstance().getLicense()) {
                        case "USNJ":
                            icon = "homeicon_rg_logo";
                            break;
                        default:
                            icon = null;
                            break;
                    }
                    int iconId = getDrawableId(icon);
                    item.setIcon(iconId);
                }
            }

            item = menu.findItem(R.id.cashier);
            if (item != null) {
                item.setVisible(showCashierMenu());
            }

            item = menu.findItem(R.id.freemium);
            if (item != null) {
                item.setVisible(showFreemiumMenu());
            }

            item = menu.findItem(R.id.freemium_rm);
            if (item != null) {
                item.setVisible(showFreemiumRmMenu());
            }

            item = menu.findItem(R.id.save);
            if (item != null) {
                item.setVisible(showSaveMenu());
            }

            item = menu.findItem(R.id.logout);
            if (item != null) {
                item.setVisible(ElmeDorApp.getInstance().isLoggedIn());
            }

            item = menu.findItem(R.id.exit);
            if (item != null) {
                item.setVisible(!ElmeDorApp.getInstance().isLoggedIn());
            }

            item = menu.findItem(R.id.casino);
            if (item != null) {
                item.setVisible(ElmeDorApp.getInstance().isCasinoVisible());
            }

            boolean refreshMenuItemValue = showRefreshMenu();
            item = menu.findItem(R.id.refresh);
            if (item != null) {
                item.setVisible(refreshMenuItemValue);
            }

            item = menu.findItem(R.id.lobby);
            if (item != null) {
                item.setVisible(acceptTabletMenu && !isLobby && ElmeDorApp.getInstance().isLoggedIn()
                        && !ElmeDorApp.getInstance().isPokerMaintenanceEnabled());
            }

            item = menu.findItem(R.id.tablesports_btn);
            if (item != null) {
                item.setVisible(acceptTabletMenu && !isSportsLobby && ElmeDorApp.getInstance().isSportsAvailable());
            }

            item = menu.findItem(R.id.casino);
            if (item != null) {
                item.setVisible(acceptTabletMenu && !isCasinoLobby && ElmeDorApp.getInstance().isCasinoVisible());
            }

            item = menu.findItem(R.id.thedeal);
            if (item != null) {
                item.setVisible(ElmeDorApp.getInstance().isTheDealAvailable());
            }

            item = menu.findItem(R.id.settings);
            if (item != null) {
                item.setVisible(ElmeDorApp.getInstance().isLoggedIn());
            }

            prepareMenu(menu);

            if (shouldHideMenuItems()) {
                hideAllMenuItems(menu);
            }
        }

        // After the items are prepared, tablets show every item with its text in the bar;
        // non-vertical phone builds show them as icons.
        if (DeviceInfoAndroid.getInstance()._isTablet()) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
        } else if (!ElmeDorApp.isPokerVertical() && !ElmeDorApp.isFullTiltVertical()) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

        tintMenuIcons(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The permission result is passed on to the helper library, which then calls back onPermissionsGranted or onPermissionsDenied.
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Marks the activity visible and rebuilds the menu. For logged-in users it shows the chat
     * bubble and any pending overlay prompt, and schedules the pending chat session after 500 ms.
     * It also runs the silent-login check and sends a finished ID scan.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ElmeDorApp.getInstance().setActivityVisible(this, true);
        invalidateOptionsMenu();
        ElmeDorApp.getInstance().clearAttentionNotification();
        // The geo-location check runs only on the app's home activity class, and only once the
        // engine has started.
        if (ElmeDorApp.getInstance().isEngineStarted() &&
                ElmeDorApp.getInstance().getHomeActivityClass() == getClass()) {
            ElmeDorApp.getInstance().checkGeoLocation();
        }
        if (ElmeDorApp.getInstance().isLoggedIn()) {
            LiveChatDialog.showBubble();
            showOverlayPermissionDialog();
            if (contentView != null) {
                contentView.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        resumeBelneTra();
                    }
                }, 500);
            }
        }

        if (ElmeDorApp.getInstance()._loadWebTargetedNewsWhenVisible()) {
            ElmeDorApp.getInstance()._checkForWebTargetedNews(null);
        }

        if (ElmeDorApp.getInstance().isEngineStarted() &&
                lifecycleTracker.isReturningFromBackground()) {
            Log.d("Elmedor", "Silent login");
            // Silent login is skipped only when the intent asked to start in the background and
            // the activity has not yet paused. After the first onPause, silentLoginAllowed is
            // false, so every later return from the background tries it.
            if (!getIntent().getBooleanExtra("background", false) || !silentLoginAllowed) {
                Log.d("Elmedor", "Try silent login");
                ElmeDorApp.getInstance().tryInstantLogin();
            } else {
                Log.d("Elmedor", "Prevent silent login");
            }
        }

        // The ID-scan image is sent only if this activity started the capture; the pending path is
        // then cleared so it is not sent twice.
        String idScanPath = ElmeDorApp.getInstance().getPendingImagePath("idscan");
        if (pendingIdScan && idScanPath != null) {
            pendingIdScan = false;
            WebCashierLibManager.getInstance().sendIdScanImage(idScanPath);
            ElmeDorApp.getInstance().clearCameraResult("idscan");
        }
    }

    /**
     * Opens search in its own screen and returns false so the system search is not shown.
     */
    @Override
    public boolean onSearchRequested() {
        Intent searchIntent = new Intent(this, SearchActivity.class);
        startActivity(searchIntent);
        return false;
    }

    /**
     * Dialog fragments are removed on both start and stop, so none come back after the activity is
     * recreated or returns from the background.
     */
    @Override
    protected void onStart() {
        super.onStart();
        dismissFragmentDialogs();
    }

    @Override
    protected void onStop() {
        dismissFragmentDialogs();
        super.onStop();
    }
    /**
     * Each GenericDialog fragment is removed in its own transaction with state loss allowed, so
     * removal during onStop does not throw after the state has been saved.
     */
    private void dismissFragmentDialogs() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<androidx.fragment.app.Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList != null) {
            for (androidx.fragment.app.Fragment fragment : fragmentList) {
                if (fragment instanceof GenericDialog) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(fragment);
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Each touch or key press updates the app's last activity time.
     */
    @Override
    public void onUserInteraction() {
        ElmeDorApp.getInstance().updateLastActivityTime();
    }

    /**
     * Hides any tooltip, then shows the existing dialog for the id again, or creates one from its
     * tag and registers this activity for its dismissal. Returns null when the id has no tag or
     * the factory creates nothing.
     */
    public GenericDialog showSimpleDialog(int id) {
        hideTooltip(false);
        GenericDialog dialog = dialogs.get(id);
        // check if the same dialog exists and show it
        if (dialog != null) {
            DialogFactory.showSimpleDialog(dialog, this, dialogTags.get(id));
            return dialog;
        }

        String dialogTag = dialogTags.get(id);
        if (dialogTag != null) {
            dialog = DialogFactory.createSimpleDialog(this, dialogTag);
            if (dialog != null) {
                dialog.setOnDialogDismissListener(this);
                dialogs.put(id, dialog);
            }
        }

        return dialog;
    }

    /**
     * Ids with no live dialog are ignored, so calling this twice in a row is harmless.
     */
    public final void dismissSimpleDialog(int id) {
        if (dialogs.get(id) != null) {
            destroyDialog(id);
        }
    }

    /**
     * Formats the title and shows it in the action bar; when changeTitle is set,
     * the formatted text is also stored as the activity title.
     */
    private void setTitleText(CharSequence title, final boolean changeTitle) {
        // Formats the title as HTML, then updates the view on a posted task only when the text
        // differs from what is shown. The stored title is updated only when changeTitle is true,
        // so a drawer title does not replace it.
        if (titleView != null && title != null) {
            CharSequence formatted = ElmeDorApp.formatHtml(title.toString());
            final String finalFormatted = formatted.toString();
            if (!titleView.getText().equals(finalFormatted)) {
                titleView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (changeTitle) {
                            ElmeDorActivity.this.title = finalFormatted;
                        }
                        titleView.setText(finalFormatted);
                        titleView.setSelected(true);
                    }
                });
            }
        }
    }
    /**
     * Sets the title for this activity and shows it in the action bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        setTitleText(title, true);
    }

    /**
     * Adds CLEAR_TOP so an existing copy of the target screen is reused and the screens above it
     * are closed, except for the tournament screen or an intent that already asks to reorder to
     * front. A failure to start is logged, not thrown.
     */
    @Override
    public void startActivity(Intent intent) {
        String componentClassName = (intent != null && intent.getComponent() != null) ? intent.getComponent().getClassName() : null;
        if (!TournamentActivity.class.getCanonicalName().equals(componentClassName) && (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) == 0) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            String message = "Cannot start activity with intent: " + intent + ", cause: " + e.getMessage();
            ElmeDorApp.getInstance().logMessage(Log.DEBUG, message);
        }
    }

    /**
     * Sizes tablet fullscreen windows before the super call. It sends the user to StartActivity
     * until the app is initialized. A launcher or history launch resets every registered
     * activity's session and may redirect. The lifecycle tracker is created in every case because
     * onResume reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setOrientationByDevice();

        if (DeviceInfoAndroid.getInstance()._isTablet() && usesFullscreenLayout()) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1.0f;
            lp.dimAmount = 0.5f;
            Point size = getDisplaySize();
            // Tablet fullscreen screens become a dimmed centered panel; on a 1600 by 2560 display
            // that is 800 wide and 2133 high.
            lp.width = size.x / 2;
            lp.height = (int) (size.y / 1.2);
            getWindow().setAttributes(lp);
        }

        super.onCreate(savedInstanceState);

        if (!ElmeDorApp.getInstance().isInitialized() && !(this instanceof StartActivity)) {
            overridePendingTransition(0, 0);

            Intent intent = new Intent(this, StartActivity.class);
            startActivity(intent);
            finish();
        } else {
            // A fresh launch from the launcher or from recents means a new session, so every open
            // activity is told to reset before the login-state redirect check.
            if (Intent.ACTION_MAIN.equals(getIntent().getAction()) ||
                    (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                for (ElmeDorActivity currentActivity : ElmeDorApp.getInstance().activities) {
                    currentActivity.onSessionReset();
                }
                if (!redirectIfNeeded()) {
                    initActivity(savedInstanceState);
                }
            } else {
                initActivity(savedInstanceState);
            }
        }

        lifecycleTracker = new ActivityLifecycleTracker();
        getApplication().registerActivityLifecycleCallbacks(lifecycleTracker);
    }

    /**
     * Registers the activity, optionally sends the task to the background, then builds the
     * content. The action bar, drawer, world-cup background and balance listener come after
     * initContent because they look up views that the content provides.
     */
    protected void initActivity(Bundle savedInstanceState) {
        ElmeDorApp.getInstance().registerActivity(this);

        Intent intent = getIntent();
        boolean sendToBackground = intent.getBooleanExtra("background", false);
        if (sendToBackground) {
            moveTaskToBack(true);
		}

        initContent(savedInstanceState);
        UrlResolver.getInstance().addListener(this);
        setupActionBar();
        setupDrawer();
        applyWorldCupTheme();
        GrandTotalBalanceHelper.getInstance().addListener(this);

    }

    /**
     * Looks up the background view for setBackgroundImage and applies the world-cup background at
     * startup when the theme is visible. Turning it off again is handled by updateWorldCupTheme.
     */
    private void applyWorldCupTheme() {
        backgroundView = findViewById(R.id.activity_background_view);
        if (ElmeDorApp.isPokerVertical() &&
            ElmeDorApp.getInstance().isWorldCupThemeVisible() &&
            !(this instanceof CasinoLobbyActivity) &&
            !(this instanceof SportsLobbyActivity) &&
            !(this instanceof VegasLobbyActivity)) {
            boolean isLoginActivity = this instanceof LoginFullscreenActivity;
            setBackgroundImage(isLoginActivity ?
                    R.drawable.bkg_poker_login_worldcup : R.drawable.bkg_poker_worldcup);
            if (isLoginActivity) {
                findViewById(R.id.background_mask).setVisibility(View.INVISIBLE);
            }
            worldCupThemeApplied = true;
        }
    }
}
