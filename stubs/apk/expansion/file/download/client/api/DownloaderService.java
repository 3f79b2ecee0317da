// Stand-in for Google's Play APK expansion downloader library (play_apk_expansion/downloader_library,
// com.google.android.vending.expansion.downloader), which is served by no registry reachable here,
// under the one set of readable names that the app uses. Stands in for impl.DownloaderService.
package apk.expansion.file.download.client.api;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * The downloader service base. A start runs the licence check, which is what names the files to
 * download; there is no licence server here, so the check always refuses and the download state
 * becomes STATE_FAILED_UNLICENSED. A bound client is sent each state, and the last one when it
 * asks for updates. The subclass gives the licence key, the salt and the retry alarm's receiver.
 */
public abstract class DownloaderService extends Service {

    /** The last state of this process's download, or -1 before any check ran. */
    private static int downloadState = -1;

    private Messenger clientMessenger;

    private final Messenger serviceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloadClientHelper.MSG_REQUEST_CLIENT_UPDATE) {
                clientMessenger = msg.getData().getParcelable(DownloadClientHelper.PARAM_MESSENGER);
                if (downloadState != -1) {
                    sendState(downloadState);
                }
            }
        }
    });

    /**
     * Never called here. The library's service passes the key and salt to its licence check.
     */
    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return serviceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The licence server refuses: no file list, so nothing to download or retry.
        setDownloadState(DownloaderClient.STATE_FAILED_UNLICENSED);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void setDownloadState(int state) {
        downloadState = state;
        sendState(state);
    }

    private void sendState(int state) {
        if (clientMessenger == null) {
            return;
        }
        Message msg = Message.obtain(null, DownloadClientHelper.MSG_ONDOWNLOADSTATE_CHANGED);
        Bundle params = new Bundle();
        params.putInt(DownloadClientHelper.PARAM_NEW_STATE, state);
        msg.setData(params);
        try {
            clientMessenger.send(msg);
        } catch (RemoteException e) {
            clientMessenger = null;
        }
    }
}
