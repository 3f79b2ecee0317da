/*
 * Runs a settings screen made of a settings tree fragment and, when the layout has them, a web
 * fragment and a video fragment. Integer tags are mapped through native methods to a URL, resolve
 * hint, TAG and title. Picking a web entry stores the tag, asks the app to resolve the URL with
 * this class name as client id, and shows a wait dialog. The resolver then calls updateUrl, which
 * loads the page in place or opens it through the app. Listeners are attached in onResume and
 * cleared in onPause. The native facade handle lives from initContent to onDestroy, and the tags,
 * video URL, orientation and pane visibility are saved and restored across recreation.
 */
package com.evtavio.elmedor.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evtavio.elmedor.DrawerMenu;
import com.evtavio.elmedor.EngineHandler;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.UrlResolver;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.widget.TableBarView;

public class SettingsActivity extends ElmeDorActivity implements View.OnClickListener, UrlResolver.UrlListener {

    // Static fields

    private static final int DIALOG_WAIT = 1;

    private static final String CURRENT_TAG = "currentTag";
    private static final String CURRENT_VIDEO_TAG = "currentVideoTag";
    private static final String CURRENT_VIDEO_URL = "currentVideoUrl";
    private static final String CURRENT_ORIENTATION = "currentOrientation";
    private static final String IS_WEB_FRAGMENT_VISIBLE = "webFragmentIsVisible";
    private static final String CURRENT_WEB_TAG = "currentWebTag";

    private static final String EXTRA_SETTING_ITEM = "setting_item";

    // Content

    ViewGroup settingsLayout;
    View refreshView;
    int orientation;
    /**
     * currentTag is the tag waiting for URL resolution and is set back to 0 once updateUrl handles
     * it. webTag keeps the tag of the page on show and is used for titles and reloads.
     */
    int currentTag, webTag;
    WebFragment webFragment;
    WebFragment.WebFragmentListener webListener;
    SettingsFragment settingsFragment;
    SettingsFragment.SettingsListener settingsListener;
    VideoFragment videoFragment;
    /**
     * A value of 0 means the video came from a link inside the web page rather than from a
     * settings entry, so titles fall back to the web tag and reloads use videoUrl.
     */
    int videoTag;
    String videoUrl;
    /**
     * Handle returned by createCPPFacade and passed to pause, resume and destroy; destroy is
     * skipped when it is 0.
     */
    long cppFacadeHandle;

    private native long createCPPFacade();

    private native void destroyCPPFacade(long handle);

    private native void pauseCPPFacade(long handle);

    private native void resumeCPPFacade(long handle);

    private native String getURL(int tag);

    private native String getHintForTag(int tag);

    private native String getTAG(int tag);

    private native String getTitle(int tag);

    private native int getAboutTag();

    // Methods

    public enum SettingItem {UNKNOWN, OPEN_BETS, BET_HISTORY, RESPONSIBLE_GAMING}

    public SettingsActivity() {
        orientation = 0;
    }

    private void initViews() {
        // Inflated without a parent and translated before it becomes the content view.
        settingsLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.settingsactivity, null, false);
        ElmeDorApp.getInstance().translateView(settingsLayout);
        setContentView(settingsLayout);
        // Any of the three fragments may be null for this layout; with no web pane, pages and
        // videos are opened through the app instead of in place.
        webFragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.webfragment);
        webListener = new WebFragment.WebFragmentListener() {
            public void onPageTitle(String title) {
                onContentUpdated();
            }

            public void onMediaLinkClicked(final String videoUrl) {
                // Clearing videoTag marks the video as coming from a page link, and passing true
                // keeps the web page from being stopped.
                videoTag = 0;
                loadVideo(videoUrl, true, orientation);
            }
        };
        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.settingsfragment);
        settingsListener = new SettingsFragment.SettingsListener() {
            public void setCurrentTag(int tag, int tagOrientation) {
                setSettingsTag(tag, tagOrientation);
            }

            public void showWebTag(int tag, int tagOrientation) {
                loadWebPage(tag, tagOrientation);
            }

            public void showVideoTag(int tag, int tagOrientation) {
                videoTag = tag;
                // A settings video entry takes its URL from the native getURL and passes false, so
                // the web page is stopped before the switch.
                loadVideo(getURL(tag), false, tagOrientation);
            }

            public void onSettingsChanged() {
                updateTitle();
            }
        };

        videoFragment = (VideoFragment) getSupportFragmentManager().findFragmentById(R.id.videofragment);
        refreshView = findViewById(R.id.refresh);
        if (refreshView != null) {
            refreshView.setOnClickListener(this);
        }
    }

    private void setSettingsTag(int tag, int tagOrientation) {
        currentTag = tag;
        webTag = currentTag;
        orientation = tagOrientation;
    }

    private void loadWebPage(int tag, int tagOrientation) {
        currentTag = tag;
        webTag = currentTag;
        orientation = tagOrientation;
        // Uses the class name as client id; updateUrl only accepts replies that carry this id or
        // no id.
        ElmeDorApp.getInstance().getResolveURL(getTAG(currentTag), SettingsActivity.class.getName());
        // Dismissed in updateUrl.
        showSimpleDialog(DIALOG_WAIT);
    }

    private void loadVideo(final String videoUrl, boolean isInAppBrowserTab, int tagOrientation) {
        this.videoUrl = videoUrl;
        orientation = tagOrientation;
        if (videoFragment != null) {
            videoFragment.setParameters(videoUrl);
            if (!isInAppBrowserTab) {
                webFragment.stop();
            }
            switchFragment(R.id.videofragment, R.id.webfragment, isInAppBrowserTab, false);
            updateTitle();
        } else {
            // The title tag falls back to webTag when videoTag is 0. For example, a link clicked
            // on the page for webTag 5 opens with the title for tag 5.
            ElmeDorApp.getInstance().openVideo(videoUrl, getTitle((videoTag == 0) ? webTag : videoTag), orientation);
        }
    }

    private SettingItem getSettingItem(final Intent intent) {
        SettingItem result = null;
        if (intent != null) {
            result = (SettingItem) intent.getSerializableExtra(EXTRA_SETTING_ITEM);
        }
        // A null intent or a missing extra both give UNKNOWN.
        return (null == result) ? SettingItem.UNKNOWN : result;
    }

    private void showSettingItem(final SettingItem settingItem) {
        EngineHandler engineHandler = null;
        Runnable settingRunnable = null;
        // UNKNOWN falls to the default case, which leaves the runnable null, so nothing is posted.
        switch (settingItem) {
            case OPEN_BETS:
                settingRunnable = new Runnable() {
                    public void run() {
                        settingsFragment.expandOpenBets();
                    }
                };
                break;
            case BET_HISTORY:
                settingRunnable = new Runnable() {
                    public void run() {
                        settingsFragment.expandBettingHistory();
                    }
                };
                break;
            case RESPONSIBLE_GAMING:
                settingRunnable = new Runnable() {
                    public void run() {
                        settingsFragment.expandResponsibleGaming();
                    }
                };
                break;
            default:
        }
        if (settingRunnable != null) {
            engineHandler = EngineHandler.getInstance();
            // The expansion is posted to the EngineHandler instead of being run inline.
            engineHandler.post(settingRunnable);
        }
    }

    private void updateTitle() {
        String title = ElmeDorApp.getInstance().translate("TXTMOB_Settings_X_Tools");
        if (webFragment != null) {
            if (!webFragment.isHidden()) {
                // While the web pane is visible the suffix comes from webTag. Otherwise it comes
                // from the video's tag, or from currentTag when videoTag is 0, which can itself be
                // 0 after a page has loaded.
                title += " - " + getTitle(webTag);
            } else {
                title += " - " + getTitle(((videoTag == 0) ? currentTag : videoTag));
            }
        }
        setTitle(title);
    }

    @Override
    protected boolean showRefreshMenu() {
        // The refresh menu is offered only while a web pane exists and is visible.
        return ((webFragment != null) && !webFragment.isHidden());
    }

    @Override
    protected void initContent(final Bundle savedInstanceState) {
        // The native handle is created before the views are set up, and it is released in
        // onDestroy.
        cppFacadeHandle = createCPPFacade();
        initViews();
        // On recreation the saved state is applied in onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            SettingItem settingItem = getSettingItem(getIntent());
            // With no requested item and a web pane, the About page is opened. With no web pane an
            // UNKNOWN item reaches showSettingItem, which does nothing for it.
            if ((settingItem == SettingItem.UNKNOWN) && (webFragment != null)) {
                // Show General Info section
                settingsFragment.expandInfo();
                loadWebPage(getAboutTag(), orientation);
            } else {
                showSettingItem(settingItem);
            }
        }
    }

    @Override
    protected void onRefreshRequested() {
        webFragment.refresh();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.refresh) {
            webFragment.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        if (cppFacadeHandle != 0) {
            destroyCPPFacade(cppFacadeHandle);
        }
        ElmeDorApp.getInstance().unregisterActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        showSettingItem(getSettingItem(intent));
    }

    @Override
    protected void onPause() {
        // Listeners are detached while paused so that fragment callbacks stop reaching the
        // activity; onResume attaches them again.
        settingsFragment.setListener(null);
        if (webFragment != null) {
            webFragment.setListener(null);
        }
        pauseCPPFacade(cppFacadeHandle);

        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentTag = savedInstanceState.getInt(CURRENT_TAG);
        // webTag is saved separately, since currentTag is reset once the page is loaded.
        webTag = savedInstanceState.getInt(CURRENT_WEB_TAG, currentTag);
        videoTag = savedInstanceState.getInt(CURRENT_VIDEO_TAG);
        videoUrl = savedInstanceState.getString(CURRENT_VIDEO_URL);
        orientation = savedInstanceState.getInt(CURRENT_ORIENTATION);
        if (webFragment != null) {
            // A missing flag reads as false, so the video pane branch is taken.
            if (savedInstanceState.getBoolean(IS_WEB_FRAGMENT_VISIBLE)) {
                switchFragment(R.id.webfragment, R.id.videofragment, false, false);
            } else {
                // A nonzero videoTag gets its URL again from the native side; a link video reuses
                // the stored videoUrl.
                videoFragment.setParameters((videoTag != 0) ? getURL(videoTag) : videoUrl);
                switchFragment(R.id.videofragment, R.id.webfragment, false, false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCPPFacade(cppFacadeHandle);
        updateTitle();
        if (webFragment != null) {
            webFragment.setListener(webListener);
        }
        settingsFragment.setListener(settingsListener);
        // Storage permission is requested only when the license string is "ASIA".
        if ("ASIA".equals(ElmeDorApp.getInstance().getLicense())) {
            requestStoragePermission();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        saveInstanceState.putInt(CURRENT_TAG, currentTag);
        saveInstanceState.putInt(CURRENT_WEB_TAG, webTag);
        saveInstanceState.putInt(CURRENT_VIDEO_TAG, videoTag);
        saveInstanceState.putString(CURRENT_VIDEO_URL, videoUrl);
        saveInstanceState.putInt(CURRENT_ORIENTATION, orientation);
        if (webFragment != null) {
            // The visibility flag is written only when a web pane exists.
            saveInstanceState.putBoolean(IS_WEB_FRAGMENT_VISIBLE, !webFragment.isHidden());
        }
    }

    public void updateUrl(String openUrl, String clientID, String resolvedUrl) {
        String resolveHint = getHintForTag(currentTag);
        // Accepts the reply when the client id is null, empty or this class name (ignoring case),
        // and the opened URL starts with the TAG for currentTag (ignoring case).
        if (((clientID == null) || (clientID.length() == 0) || SettingsActivity.class.getName().equalsIgnoreCase(clientID)) &&
                (openUrl.toLowerCase().startsWith(getTAG(currentTag).toLowerCase()))) {
            if (webFragment != null) {
                // An empty hint is passed as null.
                webFragment.setURL(resolvedUrl, !"".equals(resolveHint) ? resolveHint : null, false);
                videoFragment.stop();
                switchFragment(R.id.webfragment, R.id.videofragment, false, false);
                invalidateOptionsMenu();
                updateTitle();
            } else {
                ElmeDorApp.getInstance().openWebPage(resolvedUrl, getTitle(currentTag), resolveHint, false, orientation, false, false);
            }
            // Resetting to 0 means this request is handled only once, while webTag still holds the
            // tag of the page.
            currentTag = 0;
        }
        // The wait dialog is dismissed on every callback, whether it matched or not.
        dismissSimpleDialog(DIALOG_WAIT);
    }

    @Override
    protected void _reload() {
        if ((webFragment != null) && !webFragment.isHidden()) {
            loadWebPage(webTag, orientation);
        } else if ((videoFragment != null) && !videoFragment.isHidden()) {
            // A link video (videoTag 0) reloads with isInAppBrowserTab true, which leaves the web
            // page running.
            loadVideo(((videoTag != 0) ? getURL(videoTag) : videoUrl), (videoTag == 0), orientation);
        }

        invalidateOptionsMenu();
        setupDrawer();
        syncDrawerState();
        updateTitle();
        TableBarView tableBar = findViewById(R.id.tableBarView);
        if (tableBar != null) {
            tableBar.updateBackLabel();
        }
    }

    @Override
    public boolean isFullscreenMode() {
        return true;
    }

    @Override
    protected DrawerMenu.DrawerAction getDrawerAction() {
        return DrawerMenu.DrawerAction.ACTION_SETTINGS;
    }

    @Override
    public void refreshUi() {
        super.refreshUi();
        // The tree is rebuilt before _reload reloads the visible pane and updates the title.
        settingsFragment.buildTree();
        _reload();
    }

}
