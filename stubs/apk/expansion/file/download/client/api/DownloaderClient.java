// Stand-in for Google's Play APK expansion downloader library (play_apk_expansion/downloader_library,
// com.google.android.vending.expansion.downloader), which is served by no registry reachable here,
// under the one set of readable names that the app uses. Stands in for IDownloaderClient.
package apk.expansion.file.download.client.api;

import android.os.Messenger;

/** What the downloader service tells its client, through the client's DownloadClientStub. */
public interface DownloaderClient {

    int STATE_COMPLETED = 5;
    int STATE_FAILED_UNLICENSED = 15;

    /** The service is bound; msgr reaches it (wrap it with DownloadServiceProxyFactory). */
    void onMessengerBound(Messenger msgr);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgress progress);
}
