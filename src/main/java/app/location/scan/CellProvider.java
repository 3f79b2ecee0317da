package app.location.scan;

import android.location.LocationListener;

import app.geo.client.LocationClientBase;

import java.lang.ref.WeakReference;

/**
 * The external cell provider: the neighbouring cells of a scan go into the client's next
 * request, where the engine locates them. Fixes it reports carry its source (the session id),
 * label (the radio type) and rank (the attempt).
 */
public class CellProvider {
    private final WeakReference<LocationClientBase> clientRef;
    private String source = "";
    private String label = "";
    private int rank = 0;

    public CellProvider(WeakReference<LocationClientBase> clientRef) {
        this.clientRef = clientRef;
    }

    public void beginScan(String sessionId, int attempt) {
        source = sessionId == null ? "" : sessionId;
        rank = attempt;
    }

    public void scanCellData(Object filter, CellData data, LocationListener listener, int flags) {
        label = data.getNetworkType();
        LocationClientBase client = clientRef.get();
        if (client != null) {
            client.importCellTowers(data.getCells());
        }
    }

    /**
     * Ends the scan; the cells already handed over stay in the client's request.
     */
    public void stop() {
        label = "";
    }

    public String getSource() {
        return source;
    }

    public String getLabel() {
        return label;
    }

    public int getRank() {
        return rank;
    }
}
