/*
 * Adds nothing to LocationScanner; it passes the handler and client straight to it.
 */
package app.location.scan;

import android.os.Handler;

import app.geo.client.LocationClientBase;

public class DefaultSink extends LocationScanner {
    public DefaultSink(Handler bt, LocationClientBase sink) {
        super(bt, sink);
    }
}
