/*
 * Simpler client variant that uses a DefaultSink scanner and a plain handler. It keeps a single
 * beacon.start and beacon.end timing pair: initTimings sets both to -1 for each round, and the
 * scan-start and scan-done hooks overwrite them with the recorded times.
 */
package app.geo.client;

import android.content.Context;
import android.util.Log;

import flux.action.SerialDispatcher;
import app.root.AndroidUtils;
import app.location.scan.DefaultSink;
import app.location.scan.LocationScanner;

public class NormalVelveTecClient extends LocationClientBase {


	public NormalVelveTecClient(Context ctx) {
		super(ctx);
	}

	protected DefaultSink createProvider() {
		return new DefaultSink(getNormalState(), this);
	}

	public DefaultSink getScanner() {
		return (DefaultSink) locationProvider;
	}

	@Override
	protected ClientHandler createLocationHelper() {
		return createNormalState();
	}

	@Override
	public LocationScanner getGeolocationProvider() {
		return getScanner();
	}

	@Override
	protected LocationScanner createScanner() {
		return createProvider();
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d(NormalVelveTecClient.class.getSimpleName(), "finalize()");
		SerialDispatcher.getInstance().shutdown();
	}

	@Override
	protected void onIndoorScanStart() {
		AndroidUtils.setTime(timings, "beacon.start", lastScanStart);
	}

	@Override
	protected void onScanDone() {
		AndroidUtils.setTime(timings, "beacon.end", lastScanEnd);
	}

	@Override
	protected void initTimings() {
		super.initTimings();
		// -1 marks a round whose beacon scan has not started or finished.
		AndroidUtils.setTime(timings, "beacon.start", -1L);
		AndroidUtils.setTime(timings, "beacon.end", -1L);
	}

	protected NormalState createNormalState() {
		return new NormalState(this);
	}

	@Override
	public ClientHandler getEngineHandler() {
		return getNormalState();
	}

	public NormalState getNormalState() {
		return (NormalState) handler;
	}

	static protected class NormalState extends LocationClientBase.ClientHandler {

		public NormalState(NormalVelveTecClient client) {
			super(client);
		}

	}
}
