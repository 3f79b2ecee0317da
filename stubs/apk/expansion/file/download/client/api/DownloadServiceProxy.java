// Stand-in for Google's Play APK expansion downloader library (play_apk_expansion/downloader_library,
// com.google.android.vending.expansion.downloader), which is served by no registry reachable here,
// under the one set of readable names that the app uses. Stands in for IDownloaderService (DownloaderServiceMarshaller.Proxy).
package apk.expansion.file.download.client.api;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/** The client's handle on the bound downloader service. */
public class DownloadServiceProxy {

    private final Messenger serviceMessenger;

    DownloadServiceProxy(Messenger serviceMessenger) {
        this.serviceMessenger = serviceMessenger;
    }

    /** Tells the service where to send its updates; it answers with its current state. */
    public void setClientMessenger(Messenger clientMessenger) {
        Message msg = Message.obtain(null, DownloadClientHelper.MSG_REQUEST_CLIENT_UPDATE);
        Bundle params = new Bundle();
        params.putParcelable(DownloadClientHelper.PARAM_MESSENGER, clientMessenger);
        msg.setData(params);
        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
