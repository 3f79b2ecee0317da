package com.evtavio.elmedor.home;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;

import apk.expansion.file.download.client.api.DownloadClientHelper;
import apk.expansion.file.download.client.api.DownloadClientStub;
import apk.expansion.file.download.client.api.DownloadProgress;
import apk.expansion.file.download.client.api.DownloadServiceProxy;
import apk.expansion.file.download.client.api.DownloadServiceProxyFactory;
import apk.expansion.file.download.client.api.DownloaderClient;
import apk.expansion.file.download.client.api.ExpansionFileHelper;

import androidx.core.content.ContextCompat;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.ExpansionFileDownloaderService;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.PrefManager;
import com.evtavio.elmedor.UpdateChecker;
import com.evtavio.elmedor.dialog.GenericDialog;
import com.evtavio.elmedor.dialog.advanced.RestartExitDialog;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.utils.AnalyticsHelperAndroid;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Startup screen: checks the expansion files and storage permissions, extracts the assets and starts the
 * engine while a loading video is shown.
 */
public class StartActivity extends ElmeDorActivity implements UpdateChecker.UpdateCheckerListener, DownloaderClient,
        ActivityCompat.OnRequestPermissionsResultCallback {

    private static final int REQUIRED_SCREEN_WIDTH = 800;
    private static final int REQUIRED_SCREEN_HEIGHT = 480;
    boolean setupDone;
    // Variables for basic facade
    long facadeHandle;
    int progressValue = -1;
    boolean updateAccepted;
    UpdateChecker updateChecker;
    int versionCode = 0;
    String releaseVersion;
    private View closeButton;
    private StartActivity.ExpansionRef expansionRef;
    private int downloadState;
    private TextView counterText;
    private ViewGroup loadingView;
    private VideoView loadingVideo;
    private ViewGroup contentFrame;
    private DownloadServiceProxy downloaderClient;
    private DownloadClientStub downloaderStub;
    private TextView waitMessage;
    private Timer timer;
    private int elapsedSeconds = 0;
    private boolean firstLoad;
    private boolean loadReported;

    /**
     * Compares canonical paths so that ".." segments and symbolic links are resolved before the
     * check. The separator suffix keeps a sibling such as "files2" from passing as inside "files".
     */
    private static boolean isInsideDirectory(File file, File directory) throws IOException {
        String base = directory.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Reads the stream to its end and returns the 16-byte digest. The stream is not closed here,
     * so a ZipInputStream passed in stays usable for the next entry.
     */
    private byte[] computeMd5(InputStream fis) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[8192];
        int byteCount;
        while ((byteCount = fis.read(buffer, 0, buffer.length)) != -1) {
            md.update(buffer, 0, byteCount);
        }
        return md.digest();
    }

    /**
     * Deletes a file or directory recursively. Files whose name starts with "log.txt" are kept.
     *
     * @param target
     *            Target file or directory to delete.
     */
    private void deleteRecursively(File target) {
        // The check uses the name prefix, so rotated logs such as "log.txt.1" also survive a
        // cleanup. A directory with such a name is kept whole.
        if (target.getName().startsWith("log.txt")) {
            return;
        }
        if (target.isDirectory()) {
            File[] children = target.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        // A directory is deleted only if every child was removed. A kept log file therefore leaves
        // its parent directories in place.
        target.delete();
    }

    /**
     * Runs the AsyncTask which verifies and extracts the local asset packages
     *
     * @param mode
     *            Start mode. It is passed on to {@link ElmeDorApp#initEngine(int, int, String)}.
     */
    @SuppressLint("WrongThread")
    private void runSetupTask(int mode) {
        SetupTask task = new SetupTask(this, mode);
        task.execute();
    }

    /**
     * Extracts a zip archive from the assets of the apk.
     *
     * @param zipFile
     *            Path to the zip-file to be extracted.
     * @param destination
     *            Path to the root directory where to extract the archive.
     * @param weight
     *            Amount of tasks this archive takes as compared to all the archive extractions in the app
     *            setup process.
     * @param offset
     *            Amount of progress done by previous archive extractions.
     * @return true if all archive content was correctly extracted, false on failure.
     */
    final boolean extractAssetArchive(String zipFile, File destination, float weight, float offset) {
        return extractArchive(zipFile, destination, weight, offset, false);
    }

    /**
     * Extracts a zip archive.
     *
     * @param zipFile
     *            Path to the zip-file to be extracted.
     * @param destination
     *            Path to the root directory where to extract the archive.
     * @param weight
     *            Amount of tasks this archive takes as compared to all the archive extractions in the app
     *            setup process.
     * @param offset
     *            Amount of progress done by previous archive extractions.
     * @param useFileName
     *            true to use file path as source, false to use assets path as source.
     * @return true if all archive content was correctly extracted, false on failure.
     */
    final boolean extractArchive(String zipFile, File destination, float weight, float offset, boolean useFileName) {
        // Reports the starting offset first, so the bar never shows less than the work already
        // done by earlier archives.
        updateSetupProgress((int) offset);
        if (destination == null) {
            return false;
        }

        // Check if the destination directory exists, if not create directory structure
        if (destination.exists() && !destination.isDirectory()) {
            // A plain file at the destination path would make mkdirs fail, so it is removed first.
            destination.delete();
        }
        destination.mkdirs();

        // Clean up the directory before actually extracting the files to get rid of the old obsolete
        // files
        File[] content = destination.listFiles();
        if (content != null) {
            for (File f : content) {
                deleteRecursively(f);
            }
        }

        boolean failure = true;

        BufferedOutputStream os = null;
        ZipInputStream zis = null;
        ZipEntry entry = null;
        try {
            // Set up the input channel, treating the asset as a ZIP archive.
            AssetFileDescriptor afd = useFileName ? null : getAssets().openFd(zipFile);
            long assetSize;
            if (useFileName) {
                assetSize = new File(zipFile).length();
            } else {
                assetSize = afd.getLength();
            }
            InputStream is = useFileName ? new FileInputStream(new File(zipFile)) : getAssets().open(zipFile);
            zis = new ZipInputStream(new BufferedInputStream(is));

            byte[] buffer = new byte[8192];
            long accumulatedBytes = 0;

            // Cycle through the archive entries, unzipping each.
            entry = zis.getNextEntry();
            while (entry != null) {
                // Get the current entry and write it out.
                File file = new File(destination, entry.getName());
                // Rejects entries whose names escape the destination, for example through "../".
                // The whole extraction then fails.
                if (!isInsideDirectory(file, destination)) {
                    throw new IOException("Zip entry outside of destination directory: " + entry.getName());
                }
                if (file.exists() && !file.isDirectory()) {
                    file.delete();
                }

                if (!entry.isDirectory()) {
                    os = new BufferedOutputStream(new FileOutputStream(file));
                    int count;
                    while ((count = zis.read(buffer, 0, buffer.length)) != -1) {
                        os.write(buffer, 0, count);
                    }
                    os.close();
                } else {
                    file.mkdirs();
                }

                // Provided someone storing the length in the archive, add it to the total so far to
                // provide a percentage.
                accumulatedBytes += entry.getCompressedSize();
                zis.closeEntry();
                // An entry whose compressed size is unknown adds -1 instead of a real size, so the
                // progress can lag or dip slightly.
                if (accumulatedBytes != 0) {
                    // Safe to do this. If it's 0, then it means that we're most likely still reading
                    // directory headers only.
                    int newProgress = (int) (offset + (100 * weight * accumulatedBytes) / assetSize);
                    updateSetupProgress(newProgress);
                }
                entry = zis.getNextEntry();
            }

            zis.close();
            return true;
        } catch (Exception e) {
            // Any exception, including a path escape or an I/O error, ends with false. Files
            // already written are left in place.
            failure = true;
        } finally {
            if (zis != null) {
                if (entry != null) {
                    try {
                        zis.closeEntry();
                    } catch (IOException e) {
                        // Ignore. Closing anyway.
                    }
                }

                try {
                    zis.close();
                } catch (IOException e) {
                    // Ignore. Closing anyway.
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) {
                    // Ignore. Closing anyway.
                }
            }
        }

        return !failure;
    }

    private void ensureExpansionRef() {
        if (expansionRef == null) {
            // This pair must match the version used in SetupTask when building the OBB path,
            // otherwise the file checks and the extraction look at different files.
            expansionRef = new ExpansionRef(true, 33951);
        }
    }

    private void startExpansionDownload() {
        try {
            Intent notifierIntent = getIntent();

            // build PendingIntent used to open this activity when user
            // taps the notification
            Intent launchIntent = new Intent(this, getClass());
            // CLEAR_TOP brings back the running instance when the notification is tapped, rather
            // than stacking a new copy. Action and categories are copied so the relaunch intent
            // matches the launcher intent.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.setAction(notifierIntent.getAction());
            if (notifierIntent.getCategories() != null) {
                for (String category : notifierIntent.getCategories()) {
                    launchIntent.addCategory(category);
                }
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // request to start the download
            int result = DownloadClientHelper.startDownloadServiceIfNeeded(this, pendingIntent,
                    ExpansionFileDownloaderService.class);
            // A nonzero result means the download service was started. The stub is then recreated
            // so it can be bound in onStart or after the permission grant.
            if (result != 0) {
                downloaderStub = DownloadClientHelper.createStub(this, ExpansionFileDownloaderService.class);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Cannot find own package name! MAYDAY!
            ElmeDorApp.getInstance().logMessage(3, "Cannot find own package! MAYDAY!");
        }
    }

    private boolean hasExpansionFiles() {
        ensureExpansionRef();
        return ExpansionFileHelper.fileExists(this, ExpansionFileHelper.getExpansionFileName(this,
                expansionRef.isMainFile, expansionRef.fileVersion));
    }

    private boolean isExpansionDownloadPending() {
        ensureExpansionRef();
        // Any state other than 2 counts as pending, including an unknown or failed state.
        return ExpansionFileHelper.getFileState(this,
                ExpansionFileHelper.getExpansionFileName(this, expansionRef.isMainFile, expansionRef.fileVersion)) != 2;
    }

    private void showLoadingLayout() {
        setContentView(R.layout.startactivity);
        updateSetupProgress(progressValue);
    }

    private void requestReadStoragePermission() {
        // The lookup result is discarded.
        findViewById(R.id.content_frame);
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.READ_EXTERNAL_STORAGE)) {
            // Show rationale and request permission.
            new AlertDialog.Builder(this).setMessage("App installation requires storage permission to work properly.")
                    .setPositiveButton(android.R.string.ok, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(StartActivity.this,
                                    new String[] { permission.READ_EXTERNAL_STORAGE }, 1);
                        }
                    }).setNegativeButton(android.R.string.cancel, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Refusing the rationale ends the process, because setup cannot
                            // continue without storage access.
                            ElmeDorApp.getInstance()._kill(0);
                        }
                    }).create().show();
        } else { // Request READ_EXTERNAL_STORAGE permission directly.
            // Request code 1 is handled in onRequestPermissionsResult and leads to the update
            // check.
            ActivityCompat.requestPermissions(this, new String[] { permission.READ_EXTERNAL_STORAGE }, 1);
        }
    }

    private void requestWriteStoragePermission() {
        findViewById(R.id.content_frame);
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.WRITE_EXTERNAL_STORAGE)) {
            // Show rationale and request permission.
            new AlertDialog.Builder(this).setMessage("App installation requires storage permission to work properly.")
                    .setPositiveButton(android.R.string.ok, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(StartActivity.this,
                                    new String[] { permission.WRITE_EXTERNAL_STORAGE }, 2);
                        }
                    }).setNegativeButton(android.R.string.cancel, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ElmeDorApp.getInstance()._kill(0);
                        }
                    }).create().show();
        } else { // Request WRITE_EXTERNAL_STORAGE permission directly.
            // Request code 2 is handled in onRequestPermissionsResult and starts the expansion
            // download.
            ActivityCompat.requestPermissions(this, new String[] { permission.WRITE_EXTERNAL_STORAGE }, 2);
        }
    }

    private void setDownloadState(int newState) {
        if (downloadState != newState) {
            downloadState = newState;
        }
    }

    private void setupVideo() {
        // Adding a view that already has a parent throws, so the method returns early when the
        // video is already attached to this frame.
        if (loadingView != null && loadingView.getParent() != null) {
            if (loadingView.getParent() == contentFrame) {
                // Already attached
                return;
            }
        }

        if (contentFrame == null) {
            // Have not been created yet.
            return;
        }

        try {
            loadingVideo.setMediaController(null);
            Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.loading_large);
            loadingVideo.setVideoURI(video);
        } catch (Exception e) {
            ElmeDorApp.getInstance().logMessage(3,
                    WebFragment.class.getSimpleName() + ": Loading Movie Error: " + e.getMessage());
        }
        loadingVideo.setClickable(false);
        loadingVideo.setBackgroundColor(Color.BLACK);
        // Puts the video surface above the window, otherwise the layouts drawn over it would hide
        // it. releaseVideo undoes this.
        loadingVideo.setZOrderOnTop(true);
        loadingVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping keeps the animation playing for as long as loading takes.
                mp.setLooping(true);
                loadingVideo.start();
            }
        });

        contentFrame.addView(loadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void checkForUpdates() {
        // Update checks run only once the expansion file exists, so the checker is never started
        // during the download.
        if (!hasExpansionFiles()) {
            // We have not installed the expansion file, so updates aren't
            // allowed
            return;
        }
        // After the user continues once, later resumes do not ask again. A check still running
        // (started by onResume before the permission answer) is not started a second time.
        if (!updateAccepted && updateChecker == null) {
            updateChecker = new UpdateChecker(this, this, true);
            updateChecker.startUpdateCheck();
        }
    }

    private void _connected() {
        if (!ElmeDorApp.getInstance().isInitialized()) {
            ElmeDorApp.getInstance().startSessionTimers();
            // Check if the push notifications question has been already answered
            if (DeviceInfoAndroid.getInstance()._arePushNotificationsSupported()) {
                if (!PrefManager.getInstance().isPushNotificationsAsked()) {
                    // Show the push notifications dialog
                    showSimpleDialog(6).setOnDialogDismissListener(
                            new GenericDialog.OnDialogDismissListener() {
                                @Override
                                public void onDialogDismiss(GenericDialog dialog) {
                                    finishLoading();
                                }
                            });
                    // finishLoading is deferred until the push dialog is dismissed, so it runs
                    // only once on this path.
                    return;
                } else {
                    // Check if the push notifications are allowed
                    if (PrefManager.getInstance().isPushNotificationsAllowed()) {
                        ElmeDorApp.getInstance().registerPushToken();
                    }
                }
            }
            finishLoading();
        }
    }

    final void updateSetupProgress(int progress) {
        // This method is called from the setup background thread, so the view work is posted to
        // the UI thread. A negative value means no progress yet and shows the wait message
        // instead.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressValue = progress;
                View setupMsg = findViewById(R.id.setup_msg);
                View plsWaitMsg = findViewById(R.id.plswait_msg);
                if ((setupMsg == null) || (plsWaitMsg == null)) {
                    return;
                }
                setupMsg.setVisibility((progress < 0) ? View.GONE : View.VISIBLE);
                plsWaitMsg.setVisibility((progress < 0) ? View.VISIBLE : View.GONE);
                if (progress >= 0 && !firstLoad) {
                    // The first real progress restarts the counter and marks the session as a
                    // first load for analytics.
                    elapsedSeconds = 0;
                    firstLoad = true;
                }
            }
        });
    }

    private boolean checkScreenResolution() {
        DeviceInfoAndroid infoAndroid = DeviceInfoAndroid.getInstance();

        int[] resolution = infoAndroid._getScreenResolution();
        // resolution[0] is the width and resolution[1] is the height. Each must reach 800x480 or
        // the restart/exit dialog is shown.
        if ((resolution[0] < REQUIRED_SCREEN_WIDTH) || (resolution[1] < REQUIRED_SCREEN_HEIGHT)) {
            RestartExitDialog d = (RestartExitDialog) showSimpleDialog(5);

            String resolutionMsg = getResources().getString(R.string.TXTMOB_We_have_identified_your_device_ELL,
                    resolution[0] + "x" + resolution[1],
                    REQUIRED_SCREEN_WIDTH + "x" + REQUIRED_SCREEN_HEIGHT);

            d.setMessage(resolutionMsg);
            return false;
        }
        return true;
    }

    /**
     * Verify that a zip asset in the assets folder of the apk exists in a path in the file system. We verify
     * that all zip content exists down to file size and MD5 hash level
     *
     * @param zipFileName
     *            Path to the zip-file to use as reference
     * @param destination
     *            Path to the directory where to verify the archive.
     * @return true if all archive content exists in destination, false if not.
     */
    final boolean isAssetArchiveValid(String zipFileName, File destination) {
        return isArchiveValid(zipFileName, destination, false);
    }

    /**
     * Verify that a zip archive exists in a path in the file system. We verify that all zip content exists
     * down to file size and MD5 hash level
     *
     * @param zipFileName
     *            Path to the zip-file to use as reference
     * @param destination
     *            Path to the directory where to verify the archive.
     * @param useFileName
     *            true to use the file path as source, false to use the assets path as source
     * @return true if all archive content exists in destination, false if not.
     */
    final boolean isArchiveValid(String zipFileName, File destination, boolean useFileName) {
        boolean allFilesExist = true;

        if ((destination != null) && destination.exists() && destination.isDirectory()) {
            ZipInputStream zin = null;
            ZipEntry zipEntry = null;
            try {
                zin = new ZipInputStream(new BufferedInputStream(
                        useFileName ? new FileInputStream(new File(zipFileName)) : getAssets().open(zipFileName)));
                zipEntry = zin.getNextEntry();
                while (zipEntry != null) {
                    if (!zipEntry.isDirectory()) {
                        File referenceFile = new File(destination, zipEntry.getName());
                        if (!isInsideDirectory(referenceFile, destination)) {
                            allFilesExist = false;
                            break;
                        }

                        // Step one: check if the file exists and that it matches in size
                        if (!referenceFile.exists() || (referenceFile.length() != zipEntry.getSize())) {
                            allFilesExist = false;
                            break;
                        }

                        // Step two: check if the files match even with equal file size
                        BufferedInputStream referenceFileStream = new BufferedInputStream(
                                new FileInputStream(referenceFile));

                        byte[] referenceHash = computeMd5(referenceFileStream);
                        referenceFileStream.close();

                        // Hashing the zip stream uses up the current entry's data. closeEntry then
                        // moves on to the next entry.
                        byte[] entryHash = computeMd5(zin);
                        if (!Arrays.equals(referenceHash, entryHash)) {
                            allFilesExist = false;
                            break;
                        }
                    }
                    zin.closeEntry();
                    zipEntry = zin.getNextEntry();
                }

                zin.close();
                // Valid only if every file entry matched. Directory entries are not checked, and
                // extra files in the destination are ignored.
                return allFilesExist;
            } catch (Exception ex) {
                allFilesExist = false;
            } finally {
                if (zin != null) {
                    if (zipEntry != null) {
                        try {
                            zin.closeEntry();
                        } catch (IOException ioex) {
                            // Closing anyway.
                        }
                    }

                    try {
                        zin.close();
                    } catch (IOException ioex) {
                        // Closing anyway.
                    }
                }
            }
        }
        // Reached on a missing destination or any exception, both of which count as invalid.
        return false;
    }

    final native long createCPPFacade();

    final native void resumeCPPFacade(long facadeHandle);

    private native void pauseCPPFacade(long facadeHandle);

    private native void destroyCPPFacade(long facadeHandle);

    private void releaseVideo() {
        if (loadingVideo != null) {
            loadingVideo.stopPlayback();
            loadingVideo.setZOrderOnTop(false);
            // Removes loadingView, the video's parent, from its own parent, so the whole loading
            // overlay is detached.
            if (loadingVideo.getParent() != null) {
                ((ViewGroup) loadingVideo.getParent()).removeView(loadingView);
            }
            loadingVideo = null;
        }
    }

    /**
     * Determines progress type from elapsed seconds
     */
    protected String getProgressLabel() {
        String progressType = "";
        // Buckets: up to 5 s is short, up to 10 s is medium, and longer is long.
        if (elapsedSeconds <= 5)
            progressType = AnalyticsHelperAndroid.Labels.Short();
        else if (elapsedSeconds <= 10)
            progressType = AnalyticsHelperAndroid.Labels.Medium();
        else
            progressType = AnalyticsHelperAndroid.Labels.Long();
        return progressType;
    }

    protected boolean finishLoading() {
        // loadReported makes sure only one loading event is sent, whether from finishing, back, or
        // pause.
        if (!loadReported) {
            AnalyticsHelperAndroid.reportEventWithValue(AnalyticsHelperAndroid.Categories.LoadingScreenBehavior(),
                    firstLoad ? AnalyticsHelperAndroid.Actions.FirstLoad()
                            : AnalyticsHelperAndroid.Actions.RegularLoad(),
                    getProgressLabel(), elapsedSeconds);
            loadReported = true;
        }
        return redirectIfNeeded();
    }

    @Override
    protected void setupActionBar() {
        // We have no action bar in start activity
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        // When the engine is already running the loading screen is skipped and the user is
        // redirected, with no transition animation.
        if (ElmeDorApp.getInstance().isInitialized()) {
            overridePendingTransition(0, 0);
            redirectIfNeeded();
        } else {
            showLoadingLayout();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onMessengerBound(Messenger msgr) {
        downloaderClient = DownloadServiceProxyFactory.createProxy(msgr);
        // downloaderStub must already exist. It is created in onCreate before any binding.
        downloaderClient.setClientMessenger(downloaderStub.getMessenger());
    }

    @Override
    public void onBackPressed() {
        if (!loadReported) {
            AnalyticsHelperAndroid.reportEventWithValue(AnalyticsHelperAndroid.Categories.LoadingScreenBehavior(),
                    firstLoad ? AnalyticsHelperAndroid.Actions.FirstLoad()
                            : AnalyticsHelperAndroid.Actions.RegularLoad(),
                    AnalyticsHelperAndroid.Labels.Cancelled(), elapsedSeconds);
            loadReported = true;
        }
        super.onBackPressed();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflating the layout drops the old progress views, so the stored progressValue is
        // applied again.
        showLoadingLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentFrame = (ViewGroup) findViewById(R.id.content_frame);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingView = (ViewGroup) inflater.inflate(R.layout.loading, null);
        loadingView.setClickable(false);

        waitMessage = (TextView) loadingView.findViewById(R.id.plswait_msg);
        counterText = (TextView) loadingView.findViewById(R.id.counter);
        loadingVideo = (VideoView) loadingView.findViewById(R.id.loading_video_view);

        closeButton = loadingView.findViewById(R.id.close_btn);
        // The close button is hidden until 10 seconds have passed. It takes the same path as back,
        // so the load is reported as cancelled.
        closeButton.setOnClickListener(view -> onBackPressed());

        setupVideo();

        if (timer == null) {
            timer = new Timer();
        }
        // Ticks once per second, starting after 100 ms. Each tick adds one to elapsedSeconds on
        // the UI thread.
        timer.schedule(new LoadingTicker(), 100, 1000);

        elapsedSeconds = 0;
        firstLoad = false;
        loadReported = false;

        downloaderStub = DownloadClientHelper.createStub(this, ExpansionFileDownloaderService.class);
        // Without the expansion file it downloads, or asks for write permission first. With a
        // complete file it needs only read permission, and granting it leads to the update check.
        if (!hasExpansionFiles()) {
            if (ExpansionFileHelper.canWriteExpansionFile(this)) {
                startExpansionDownload();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestWriteStoragePermission();
            }
        } else if (!isExpansionDownloadPending()) {
            boolean hasReadPermission =
                    ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED;
            if (!hasReadPermission) {
                requestReadStoragePermission();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Zero means the native facade was never created.
        if (facadeHandle != 0) {
            destroyCPPFacade(facadeHandle);
        }
        if (timer != null) {
            timer.cancel();
        }
        releaseVideo();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (!loadReported) {
            AnalyticsHelperAndroid.reportEventWithValue(AnalyticsHelperAndroid.Categories.LoadingScreenBehavior(),
                    firstLoad ? AnalyticsHelperAndroid.Actions.FirstLoad()
                            : AnalyticsHelperAndroid.Actions.RegularLoad(),
                    AnalyticsHelperAndroid.Labels.Cancelled(), elapsedSeconds);
            loadReported = true;
        }
        if (updateChecker != null) {
            updateChecker.detach();
            updateChecker = null;
        }
        if (facadeHandle != 0) {
            pauseCPPFacade(facadeHandle);
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = false;

        switch (requestCode) {
            case 1:
                // Any answer other than a single grant, including an empty result from a cancelled
                // request, goes to the exit dialog below.
                granted = (grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (granted) { // Permission has been granted, now check for updates
                    checkForUpdates();
                }
                break;

            case 2:
                granted = (grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (granted) { // Permission has been granted, now download files
                    startExpansionDownload();
                    // The stub is recreated inside startExpansionDownload, so it has to be
                    // connected again here.
                    downloaderStub.connect(this);
                }
                break;
        }

        if (!granted) {
            RestartExitDialog d = (RestartExitDialog) showSimpleDialog(5);
            String resolutionMsg =
                    "App installation requires storage permission to work properly. Please open the app settings screen and grant the permission then try again.";
            // showDialog may return null, so a plain AlertDialog is used as the fallback and its
            // only action exits the app.
            if (d == null) {
                try {
                    new AlertDialog.Builder(this).setMessage(resolutionMsg)
                            .setPositiveButton(getResources().getString(R.string.TXTCLI_Exit), new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ElmeDorApp.getInstance()._kill(0);
                                }
                            }).show();
                } catch (Exception e) {
                    // We do not know what to do here at the moment.
                }
            } else {
                d.setMessage(resolutionMsg);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (facadeHandle != 0) {
            resumeCPPFacade(facadeHandle);
        }

        String releaseVersion = DeviceInfoAndroid.getInstance()._getReleaseOSVersion();
        // Releases from 4.4.0 and 4.4.1, and anything below KitKat, are turned away. 4.4.2 is
        // named as the minimum.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                && !releaseVersion.startsWith("4.4.0") && !releaseVersion.startsWith("4.4.1")) {
            checkForUpdates();
        } else {
            String message = getResources().getString(R.string.TXTMOB_We_have_discontinued_support_f_ELL_1,
                    releaseVersion, "4.4.2");
            new AlertDialog.Builder(this).setTitle(null).setMessage(message)
                    .setPositiveButton(android.R.string.ok, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ElmeDorApp.getInstance()._kill(0);
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    protected void onStart() {
        // Connects and disconnects with the visible lifetime so that download callbacks reach only
        // a started activity.
        if (downloaderStub != null) {
            downloaderStub.connect(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (downloaderStub != null) {
            downloaderStub.disconnect(this);
        }
        super.onStop();
    }

    @Override
    public void onUpdateCheckerContinue() {
        updateAccepted = true;
        if (updateChecker != null) {
            updateChecker.detach();
            updateChecker = null;
        }
        // Finally! We are good to go
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A low-resolution device stops here with the exit dialog, and setup never runs.
                if (!checkScreenResolution()) {
                    return;
                }
                runSetupTask(0);
            }
        });
    }

    @Override
    public void onUpdateCheckerExit() {
        // This assumes the checker is still attached. onPause nulls it, so a callback after a
        // pause would throw.
        updateChecker.detach();
        updateChecker = null;
        finish();
    }

    @Override
    public void onDownloadProgress(DownloadProgress progress) {
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        setDownloadState(newState);
        switch (newState) {
            // State 5 is the case treated as the assets being secured, and it starts the update
            // check. Every other state is only recorded.
            case 5:
                // We have secured all our assets. Proceed
                checkForUpdates();
                break;
        }
    }

    /** Updates the loading counter and messages once per second. */
    class LoadingTicker extends TimerTask {

        private String formatElapsed() {
            ElmeDorApp poker_app = ElmeDorApp.getInstance();
            Integer seconds = Integer.valueOf(elapsedSeconds);
            return poker_app.translateTag1("TXTMOB_N0_seconds", seconds.toString());
        }

        @Override
        public void run() {
            // Runs on the timer thread, so the UI changes are posted to the main thread.
            if (waitMessage == null) {
                // We have not been initialized yet
                return;
            }
            runOnUiThread(() -> {
                // Update the counter text to include the elapsed time
                if (elapsedSeconds >= 5) {

                    counterText.setText(formatElapsed());
                    // The message changes exactly once, at 5 and at 10 seconds, because the
                    // counter goes up by one per tick.
                    if (elapsedSeconds == 5) {
                        waitMessage.setText(getResources().getString(R.string.TXTMOB_Still_loadingXX));
                    } else if (elapsedSeconds == 10) {
                        closeButton.setVisibility(View.VISIBLE);
                        waitMessage.setText(getResources().getString(R.string.TXTMOB_Almost_thereXX));
                    }
                }
                elapsedSeconds++;
            });
        }
    }

    /**
     * This structure acts as a wrapper for the APK expansion file
     * reference.
     */
    private static class ExpansionRef {
        /**
         * Whether the reference refers to the main expansion file.
         */
        public final boolean isMainFile;
        /**
         * The version of the expansion file.
         */
        public final int fileVersion;

        /**
         * @param isMainFile Whether the reference refers to the main expansion
         *            file.
         * @param fileVersion The version of the expansion file.
         */
        ExpansionRef(boolean isMainFile, int fileVersion) {
            this.isMainFile = isMainFile;
            this.fileVersion = fileVersion;
        }
    }

}
