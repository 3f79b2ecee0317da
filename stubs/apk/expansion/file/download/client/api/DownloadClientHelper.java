// Stand-in for Google's Play APK expansion downloader library (play_apk_expansion/downloader_library,
// com.google.android.vending.expansion.downloader), which is served by no registry reachable here,
// under the one set of readable names that the app uses. Stands in for DownloaderClientMarshaller.
package apk.expansion.file.download.client.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;

public class DownloadClientHelper {

    /** The result of startDownloadServiceIfNeeded when the service was started for the licence check. */
    public static final int LVL_CHECK_REQUIRED = 1;

    static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    static final int MSG_REQUEST_CLIENT_UPDATE = 6;
    static final String PARAM_NEW_STATE = "newState";
    static final String PARAM_MESSENGER = "EMH";
    static final String EXTRA_PENDING_INTENT = "EPI";

    /**
     * The list of files to download and its version come from the licence server, and none has
     * ever been granted here, so the licence check is always needed first: the service is started
     * for it, with the intent that the download notification opens.
     */
    public static int startDownloadServiceIfNeeded(Context context, PendingIntent notificationClient,
                                                   Class<?> serviceClass) throws NameNotFoundException {
        Intent fileIntent = new Intent(context, serviceClass);
        fileIntent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
        context.startService(fileIntent);
        // Always LVL_CHECK_REQUIRED, with the service started. The library returns
        // NO_DOWNLOAD_REQUIRED (0), without starting it, once its recorded download is complete.
        return LVL_CHECK_REQUIRED;
    }

    /** For the service's retry alarm: the intent carries the notification's pending intent. */
    public static int startDownloadServiceIfNeeded(Context context, Intent notificationClient,
                                                   Class<?> serviceClass) throws NameNotFoundException {
        PendingIntent pendingIntent = notificationClient.getParcelableExtra(EXTRA_PENDING_INTENT);
        return startDownloadServiceIfNeeded(context, pendingIntent, serviceClass);
    }

    public static DownloadClientStub createStub(DownloaderClient client, Class<?> downloaderService) {
        return new DownloadClientStub(client, downloaderService);
    }
}
