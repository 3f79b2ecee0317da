/*
 * Builds one process-wide registry holding a PacketParser for each BeaconType except UNKNOWN. The
 * first getInstance call creates the registry, and later calls return it, with the shared list
 * reached through getListeners.
 */
package app.beacon.scan;

import android.content.Context;

import app.beacon.parse.PacketParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProbeRegistry {

    private static final Object LOCK = new Object();
    private static ProbeRegistry instance;
    private List<PacketParser> listeners;

    public static ProbeRegistry getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new ProbeRegistry(context.getApplicationContext());
            }
            return instance;
        }
    }

    private ProbeRegistry(Context context) {
        // A CopyOnWriteArrayList lets callers iterate the shared list without a
        // ConcurrentModificationException, because each add copies the backing array.
        this.listeners = new CopyOnWriteArrayList<>();
        loadProbes(context);
    }

    // One parser per known beacon type
    private synchronized void loadProbes(Context context) {
        for (BeaconType type : BeaconType.values()) {
            if (type != BeaconType.UNKNOWN) {
                PacketParser parser = new PacketParser();
                // Each parser is tied to its beacon type through that type's value.
                parser.setTypeValue(type.getTypeValue());
                listeners.add(parser);
            }
        }
    }

    public List<PacketParser> getListeners() {
        return listeners;
    }
}
