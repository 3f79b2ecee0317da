// Stand-in for Google's Play APK expansion downloader library (play_apk_expansion/downloader_library,
// com.google.android.vending.expansion.downloader), which is served by no registry reachable here,
// under the one set of readable names that the app uses. Stands in for DownloaderServiceMarshaller.CreateProxy.
package apk.expansion.file.download.client.api;

import android.os.Messenger;

public class DownloadServiceProxyFactory {

    public static DownloadServiceProxy createProxy(Messenger msg) {
        return new DownloadServiceProxy(msg);
    }
}
