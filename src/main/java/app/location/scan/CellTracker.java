/*
 * Keeps a live, time-limited table of GSM serving cells keyed by cell id, fed by telephony
 * callbacks for cell location and signal strength. Each callback first drops records older than
 * maxAge, then either adds a record for a newly seen cell or updates the signal strength of the
 * current cell. A cell must be added by a location change before its signal can be set. All access
 * to the map and to maxAge goes through one ReentrantLock, and readers get a list copied under
 * that lock.
 */
package app.location.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import app.root.AndroidUtils;
import app.root.AppContext;
import app.root.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CellTracker extends PhoneStateListener {
    /**
     * Guards cells and maxAge, because telephony callbacks and public readers may run on different
     * threads.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Keyed by cell id; a later sighting of the same id keeps the first record and its timestamp.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, CellRecord> cells = new HashMap<>();
    /**
     * Milliseconds a record lives after its timestamp; the default is five minutes, but the
     * constructor always overrides it.
     */
    private long maxAge = 5 * 60 * 1000;

    public CellTracker(long maxAge) {
        super();
        this.maxAge = maxAge;

        cells.clear();

        TelephonyManager m = (TelephonyManager) AppContext.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            // Registration happens in the constructor, so callbacks may begin as soon as
            // construction ends; a permission failure goes to the app-wide handler and leaves the
            // tracker empty.
            m.listen(this, LISTEN_CELL_LOCATION | LISTEN_SIGNAL_STRENGTHS);
        } catch (SecurityException se) {
            AndroidUtils.onSecurityException();
        }
    }

    /**
     * Caller must hold the lock. A record is dropped once timestamp + maxAge is before now: with
     * maxAge 300000 a record stamped at t goes at the first callback after t + 300000 ms. It runs
     * only from callbacks, so getCells can still return expired records until the next callback.
     */
    private void removeExpired() {
        Iterator<Map.Entry<Integer, CellRecord>> it = cells.entrySet().iterator();
        while(it.hasNext()) {
            if (it.next().getValue().getTimestamp() + maxAge < System.currentTimeMillis()) {
                it.remove();
            }
        }
    }

    /**
     * Returns a new list, so the caller can iterate without the lock; the list holds the same
     * record objects as the map, so later signal updates show through.
     */
    public List<CellRecord> getCells() {
        List<CellRecord> list = new ArrayList<>();
        try {
            lock.lock();
            for (Map.Entry<Integer, CellRecord> e : cells.entrySet()) {
                list.add(e.getValue());
            }
        } finally {
            lock.unlock();
        }
        return list;
    }

    /**
     * Takes effect at the next callback's expiry pass; records already removed are not restored.
     */
    public void setMaxAge(long value) {
        try {
            lock.lock();
            this.maxAge = value;
        } finally {
            lock.unlock();
        }

    }

    public boolean isEmpty() {
        try {
            lock.lock();
            return cells.isEmpty();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onCellLocationChanged(CellLocation cellLocation) {
        try {
            lock.lock();
            removeExpired();

            if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation location = (GsmCellLocation)cellLocation;
                // Only the first sighting of a cell id creates a record; moving back to the same
                // cell does not refresh its timestamp, so it still expires maxAge after it was
                // first seen.
                if (!cells.containsKey(location.getCid())) {
                    int mcc = Integer.MAX_VALUE,
                            mnc = Integer.MAX_VALUE;
                    TelephonyManager tm = (TelephonyManager) AppContext.getSystemService(Context.TELEPHONY_SERVICE);
                    String networkOperator = tm.getNetworkOperator();  // MCC + MNC
                    // Same split as in CellScanner: three MCC digits, the rest as MNC, and
                    // Integer.MAX_VALUE where unreadable.
                    if (networkOperator != null && networkOperator.length() >= 3) {
                        try {  // MCC
                            String mccText = networkOperator.substring(0, 3);
                            mcc = Integer.parseInt(mccText);
                        } catch (Exception ex) {
                            Logger.exceptionArgs("An exception while parsing Mobile Country Code from network operator (MCC+MNC). Details: {0}",
                                    ex.getMessage());
                        }

                        try {
                            String mncText = networkOperator.substring(3);
                            mnc = Integer.parseInt(mncText);
                        } catch (Exception ex) {
                            Logger.exceptionArgs("An exception while parsing Mobile Network Code from network operator (MCC+MNC). Details: {0}",
                                    ex.getMessage());
                        }
                    }

                    // Signal strength starts as Integer.MAX_VALUE until onSignalStrengthsChanged
                    // fills it in.
                    CellRecord cr = new CellRecord(
                            location.getCid(),
                            location.getLac(),
                            Integer.MAX_VALUE,
                            mcc, mnc,
                            Integer.MAX_VALUE,
                            Integer.MAX_VALUE,
                            System.currentTimeMillis());
                    cells.put(location.getCid(), cr);
                }
            }
            else {
                Logger.warning("There is only GsmCellLocation supported! You need to extend this callback in order to support CDMA raido!");
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        try {
            lock.lock();
            removeExpired();

            TelephonyManager tm = (TelephonyManager) AppContext.getSystemService(Context.TELEPHONY_SERVICE);
            // The callback carries no location, so the current cell is read from the telephony
            // service; if that cell has no record yet, the new strength is dropped.
            CellLocation cellLocation = tm.getCellLocation();
            if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation location = (GsmCellLocation)cellLocation;
                if (cells.containsKey(location.getCid())) {
                    CellRecord cr = cells.get(location.getCid());
                    // ASU to dBm
                    int asu = signalStrength.getGsmSignalStrength();
                    // ASU 99 means unknown and maps to Integer.MAX_VALUE; ASU 20 gives -73 dBm.
                    cr.setSignalStrength(asu == 99 ? Integer.MAX_VALUE : asu * 2 - 113);
                }
            }
        } finally {
            lock.unlock();
        }
    }
}
