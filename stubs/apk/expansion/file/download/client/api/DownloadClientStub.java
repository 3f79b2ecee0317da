// Stand-in for Google's Play APK expansion downloader library (play_apk_expansion/downloader_library,
// com.google.android.vending.expansion.downloader), which is served by no registry reachable here,
// under the one set of readable names that the app uses. Stands in for IStub (DownloaderClientMarshaller.Stub).
package apk.expansion.file.download.client.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * The client's end: binds to the downloader service, and passes the state messages that reach
 * its messenger on to the DownloaderClient.
 */
public class DownloadClientStub {

    private final DownloaderClient client;
    private final Class<?> downloaderServiceClass;
    private boolean bound;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only state changes are passed on. Unlike the library's stub, progress messages never
            // reach onDownloadProgress.
            if (msg.what == DownloadClientHelper.MSG_ONDOWNLOADSTATE_CHANGED) {
                client.onDownloadStateChanged(msg.getData().getInt(DownloadClientHelper.PARAM_NEW_STATE));
            }
        }
    });

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            client.onMessengerBound(new Messenger(service));
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    DownloadClientStub(DownloaderClient client, Class<?> downloaderServiceClass) {
        this.client = client;
        this.downloaderServiceClass = downloaderServiceClass;
    }

    public void connect(Context context) {
        Intent bindIntent = new Intent(context, downloaderServiceClass);
        bound = context.bindService(bindIntent, connection, Context.BIND_DEBUG_UNBIND);
    }

    public void disconnect(Context context) {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
    }

    public Messenger getMessenger() {
        return messenger;
    }
}
