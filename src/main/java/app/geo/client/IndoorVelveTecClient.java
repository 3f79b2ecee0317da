/*
 * Runs a repeating location cycle that combines Wi-Fi scans, iBeacon scans and an IP lookup,
 * submits the results to an engine, and reschedules itself from the engine's reply. startLocation
 * opens each round and uses submitRetryDelay and nextDataType to choose between Wi-Fi plus beacons
 * and beacons only. Scan callbacks lead to submitToEngine, and handleEngineResponse reads
 * geolocate_in and calls scheduleNextScan, which posts message 115 to the IndoorState handler for
 * the next round. skipScan is set by scheduleNextScan and cleared by submitToEngine, and it
 * suppresses session, config-load and log steps in beacon-only rounds. onStopUpdating cancels that
 * timer and resets the round state.
 */
package app.geo.client;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.Log;

import flux.action.SerialDispatcher;
import app.beacon.scan.Beacon;
import app.root.AndroidUtils;
import app.root.AppContext;
import app.root.Logger;
import app.location.scan.LocationScanner;
import app.location.scan.SettingsSink;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class IndoorVelveTecClient extends LocationClientBase {

	/**
	 * Counts rounds begun by startLocation; submitCount counts calls to submitToEngine. Both are
	 * only logged and are zeroed by onStopUpdating.
	 */
	protected int scanCount;
	protected int submitCount;
	/**
	 * Milliseconds until the engine wants the next full round, taken from geolocate_in seconds; in
	 * scan mode 1 with a shorter beacon interval, scheduleNextScan spends it in beacon-interval
	 * slices.
	 */
	protected int geolocateIntervalMs;
	/**
	 * Timer delay for message 115, already reduced by the expected scan time and clamped at zero.
	 */
	protected int nextScanDelayMs;
	// 1: iBeacon only, 2: Wi-Fi and iBeacon
	protected int nextDataType;
	/**
	 * True while the coming round is beacon-only and not single-shot; submitToEngine clears it so
	 * the next submit runs the full steps.
	 */
	protected boolean skipScan;
	/**
	 * Per-scan start timestamps for the current submit, matched by index with beaconEndTimes;
	 * while a list is null nothing is recorded into it.
	 */
	protected LinkedList<Long> beaconStartTimes;
	protected LinkedList<Long> beaconEndTimes;

	/**
	 * Registers the Wi-Fi result receiver and triggers the scan when allowed, then asks the
	 * scanner to notify its update, which is marked as the start of geolocation.
	 */
	protected void startWifiScan(Context context, int flag) {
		Logger.info("AT_START_SCAN_WIFI");
		startWifiScanReceiver(context);
		startGeolocation();
	}

	/**
	 * Removing message 115 first keeps an already posted timer from opening a new round after the
	 * stop. Resetting submitRetryDelay to 0 and nextDataType to 2 makes the next startLocation act
	 * as a first round.
	 */
	synchronized void onStopUpdating(ErrorCode code, String reason) {
		Logger.info("AT_DID_STOP_UPDATING");
		try {
			getIndoorState().removeMessages(115);
		} catch (Exception e) {
		}

		try {
			if (requestConfig != null && requestConfig.isIndoorEnabled() && beaconScanner != null) {
				beaconScanner.stopScan();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		scanCount = 0;
		submitCount = 0;
		beaconStartTimes = null;
		beaconEndTimes = null;

		wifiScanOn = false;
		submitRetryDelay = 0;
		nextScanDelayMs = 0;
		sessionNonce = "";
		hasIndoorBeacons = false;
		skipScan = false;
		nextDataType = 2;
		resetState();
		if (requestListener != null) {
			requestListener.onStopped(code, reason);
		}
	}

	public IndoorState getIndoorState() {
		return (IndoorState) handler;
	}

	protected SettingsSink createProvider() {
		return new SettingsSink(getIndoorState(), this);
	}

	public SettingsSink getScanner() {
		return (SettingsSink) locationProvider;
	}

	/**
	 * Chooses the next round's data type and the timer delay from geolocate_in and the configured
	 * beacon interval, subtracting the time the round's own scan will take so data is ready near
	 * the deadline.
	 */
	protected void scheduleNextScan() {
		try {
			int scanInterval = getScanInterval();
			int beaconScanTime = requestConfig.getBeaconScanTime();
			int scanMode = requestConfig.getScanMode();
			int beaconInterval = requestConfig.getBeaconInterval();
			boolean singleShot = requestConfig.isSingleShot();
			int validInSeconds;

			if (requestConfig.isIndoorEnabled() && hasIndoorBeacons) {
				// Example: geolocate 30000, beacon interval 10000 gives beacon-only, delay 10000,
				// 20000 left for later slices, validity 10 s, and with beaconScanTime 3000 a timer
				// of 7000. A zero interval instead gives a full round and subtracts the larger of
				// the beacon and Wi-Fi scan times.
				if (scanMode == 1) {
					if (beaconInterval == 0 || geolocateIntervalMs <= beaconInterval) { // geolocate interval <= beacon interval
						nextDataType = 2;
						nextScanDelayMs = geolocateIntervalMs;
						beaconScanTime = beaconScanTime > scanInterval ? beaconScanTime : scanInterval;
					} else { // geolocate interval > beacon interval
						nextDataType = 1;
						nextScanDelayMs = beaconInterval;
						geolocateIntervalMs -= nextScanDelayMs;
					}
					validInSeconds = nextScanDelayMs / 1000;
					nextScanDelayMs -= beaconScanTime;
				} else {
					// Other scan modes stop updating when geolocate_in is 0. With no beacon
					// interval, one beacon-only round waits the whole geolocate time.
					if (beaconInterval <= 0 && geolocateIntervalMs <= 0) {
						onStopUpdating(ErrorCode.NONE, "geolocate_in=0,max_beacon_scanning_interval=0");
						return;
					} else if (beaconInterval <= 0 && geolocateIntervalMs > 0) {
						nextDataType = 1;
						nextScanDelayMs = geolocateIntervalMs;
						// Zeroing here means a reschedule before a new engine reply, such as a
						// beacon round that found nothing, reaches the first branch and stops.
						if (singleShot == false) {
							geolocateIntervalMs = 0;
						}
					} else if (beaconInterval > 0 && geolocateIntervalMs <= 0) {
						onStopUpdating(ErrorCode.NONE, "geolocate_in=0,max_beacon_scanning_interval>0");
						return;
					} else {
						nextDataType = 1;
						nextScanDelayMs = geolocateIntervalMs < beaconInterval ? geolocateIntervalMs : beaconInterval;
						if (singleShot == false) {
							geolocateIntervalMs -= nextScanDelayMs;
						}
					}
					validInSeconds = nextScanDelayMs / 1000;
					nextScanDelayMs -= beaconScanTime;
				}
			} else {
				nextDataType = 2; // Always default with wifi when bluetooth is disabled.
				nextScanDelayMs = geolocateIntervalMs;
				validInSeconds = nextScanDelayMs / 1000;
				nextScanDelayMs -= scanInterval;
			}

			// Computed from the nextDataType chosen above, so it describes the round about to run.
			skipScan = !singleShot && nextDataType == 1;

			// A scan longer than the wait starts the next round at once, e.g. 3000 - 5000 = -2000
			// becomes 0.
			if (nextScanDelayMs < 0) {
				nextScanDelayMs = 0;
			}

			Logger.info("AT_CONTINUE_ON_UPDATING");
			// The timer is posted only while wifiScanOn is set; otherwise this call leaves no next
			// round queued.
			if (wifiScanOn) {
				Logger.info("AT_NEXT_DATA=" + (nextDataType == 1 ? "ibeacon_only" : "wifi_ibeacon"));
				Logger.info("AT_NEXT_DATA_VALID_IN=" + validInSeconds);
				Logger.info("AT_START_TIMER_WITH_INTERVAL=" + nextScanDelayMs / 1000);
				getIndoorState().sendEmptyMessageDelayed(115, (long) nextScanDelayMs);
			}

		} catch (Exception e) {
			callbackHandler.onError(ErrorCode.UNEXPECTED, e.getMessage());
		}
	}

	protected int getScanInterval() {
		return requestConfig.getWifiScanInterval();
	}

	/**
	 * Returns false without doing anything when trueIpEnabled is already set. In a beacon-only
	 * round it skips the request and just sets the flag, which the scan-mode-0 paths in
	 * startLocation read as permission to submit directly.
	 */
	protected boolean startTrueIp() {
		if (trueIpEnabled) {
			return false;
		}
		if (skipScan == false) {
			trueIpRequester.setHost(requestConfig.getTrueIpHost());
			trueIpRequester.setToken(requestConfig.getTrueIpToken());
			AndroidUtils.mark(timings, "trueip.start");
			trueIpRequester.start(getIndoorState(), requestConfig.getTrueIpTimeout());
		} else {
			trueIpEnabled = true;
		}
		return true;
	}

	protected void startGeolocation() {
		AndroidUtils.mark(timings, "geolocation.start");
		getScanner().notifyUpdate();
	}

	@Override
	protected void onException(Exception e) {
		Logger.info("AT_END_SUBMIT_FAIL_WITH_ERROR=" + ErrorCode.SERVER_COMMUNICATION.getDescription());
		super.onException(e);
	}

	/**
	 * Removes the 1-based indexed beacon timing entries; the count comes from the start list, so
	 * entries beyond its size stay.
	 */
	protected void clearBeaconTimes() {
		if (beaconStartTimes != null) {
			int j = beaconStartTimes.size();
			for (int i = 0; i < j; i++) {
				int idx = i + 1;
				timings.remove("beacon.start@" + idx);
				timings.remove("beacon.end@" + idx);
			}
			beaconStartTimes.clear();
		}
		if (beaconEndTimes != null) {
			beaconEndTimes.clear();
		}
	}

	/**
	 * Does nothing and returns false when the beacon scan time is 0 or less; otherwise records the
	 * start time before scanning.
	 */
	protected boolean startIbeaconScan(int flag) {
		int beaconTime = requestConfig.getBeaconScanTime();
		if (beaconTime > 0) {
			Logger.infoArgs("Indoor Beacon Scanning Time: {0}, Scanning Interval: {1}", beaconTime, requestConfig.getWifiScanInterval());
			indoorScanning = true;
			beaconScanner.setBeaconWindow(requestConfig.getBeaconWindow());
			Logger.info("AT_START_SCAN_IBEACON");
			lastScanStart = AndroidUtils.now();
			if (beaconStartTimes != null) {
				beaconStartTimes.addLast(lastScanStart);
			}
			beaconScanner.startScan(beaconTime, true,requestConfig.getBeaconOptions());
			return true;
		}
		return false;
	}

	@Override
	protected synchronized void handleEngineResponse(HashMap<String, String> result, int resultCode) {

		int errorCode = 603;
		String geoData = "";
		ErrorCode recode = ErrorCode.SERVER_COMMUNICATION;
		int retryIn = 0;
		String errorMessage = null;

		// Failures resubmit at once until maxAttempts. After that, a null result is reported, but
		// a non-null result with a nonzero code falls through and is parsed like a normal reply.
		if (resultCode != 0 || result == null) {
			recode = AndroidUtils.toErrorCode(resultCode);
			Logger.info("AT_END_SUBMIT_FAIL_WITH_ERROR=" + resultCode);
			if (++attemptsNumber < maxAttempts) {
				submitToEngine(0);
				return;
			} else if(result == null){
				if( recode == ErrorCode.SERVER_COMMUNICATION){
					setConfiguration(null);
				}
				callbackHandler.onError(recode, recode.getDefaultMessage());
				return;
			}
		}

		// Without error_code the value stays 603, which errorFromCode then maps.
		if (result.containsKey("error_code")) {
			errorCode = Integer.parseInt(result.get("error_code"));
		}

		// Configuration changes
		if (14 == errorCode) {
			// Post-decrement: with configRetriesLeft 2, two code-14 replies each request
			// configuration (2→1, 1→0) and the third reports SERVER_COMMUNICATION.
			if (configRetriesLeft-- != 0) {
				Logger.info("AT_END_SUBMIT_FAIL_WITH_ERROR=" + errorCode);
				Logger.info("AT_RESCAN");

				// Requesting the configuration
				Object start = timings.get("configuration.start").get("ts");
				if (start.equals("") || start.equals(-1)) {
					AndroidUtils.mark(timings, "configuration.start");
				}
				configRequester.request(getIndoorState(), licenseValidator.getTimeoutMillis());
			} else {
				Logger.error("Can not update the configuration changes. Retry count: " + configRetriesLeft);
				callbackHandler.onError(ErrorCode.SERVER_COMMUNICATION,
						ErrorCode.SERVER_COMMUNICATION.getDefaultMessage());
			}
			return;
		} else if (15 == errorCode) {
			if (attemptsNumber < maxAttempts) {
				++attemptsNumber;
				Logger.info("AT_END_SUBMIT_FAIL_WITH_ERROR=" + errorCode);
				Logger.info("AT_WAIT_TO_RESUBMIT");

				// error_code_retry_time is in seconds, e.g. "5" resubmits after 5000 ms; absent
				// means 0.
				retryIn = (result.containsKey("error_code_retry_time")) ? Integer.parseInt(result
						.get("error_code_retry_time")) * 1000 : 0;
				submitToEngine(retryIn);
				return;
			}
		}

		// A nonzero submitRetryDelay sends later startLocation calls to the nextDataType branch
		// and turns on the retry spacing in finishRequest.
		++submitRetryDelay;
		Logger.info("AT_END_SUBMIT_SUCCESS");
		clearBeaconTimes();
		recode = DeviceRequestBuilder.errorFromCode(errorCode);
		if (result.containsKey("error_message")) {
			errorMessage = result.get("error_message");
		}
		if (result.containsKey("geolocation_data")) {
			geoData = result.get("geolocation_data");
		}
		// "".contains(geoData) holds only when geoData is empty, so a reply without
		// geolocation_data is reported as an error.
		if ("".contains(geoData)) {
			Logger.error("Engine server response no data");
			callbackHandler.onError(recode, (errorMessage == null) ? recode.getDefaultMessage() : errorMessage);
			return;
		}

		if (ErrorCode.NONE == recode) {
			handleBluetoothMessage(result);
			callbackHandler.onData(geoData);

			// set next locate time
			try {
				// "30" becomes 30000 ms; a missing or unparsable value keeps the previous
				// interval.
				geolocateIntervalMs = (int) Integer.parseInt(result.get("geolocate_in").trim()) * 1000;
			} catch (Exception e) {
			}
			if (geolocateIntervalMs <= 0) {
				onStopUpdating(ErrorCode.NONE, "geolocate_in=0");
			} else {
				scheduleNextScan();
			}
		} else {
			callbackHandler.onError(recode, (errorMessage == null) ? recode.getDefaultMessage() : errorMessage);
		}
	}

	@Override
	protected ClientHandler createLocationHelper() {
		return createIndoorState();
	}

	@Override
	public LocationScanner getGeolocationProvider() {
		return getScanner();
	}

	@Override
	protected void submitToEngine(int delay) {
		// Writes each recorded beacon start/end pair into timings under 1-based indexes, the
		// numbering clearBeaconTimes removes. The engine.start entry is taken out first and put
		// back afterwards.
		Map<String, Object> engineStart = timings.remove("engine.start");

		if (beaconStartTimes != null && beaconEndTimes != null) {
			int j = beaconStartTimes.size();
			for (int i = 0; i < j; i++) {
				// Each write is guarded separately; a scan still running leaves the end list
				// shorter, and get(i) then throws for that index only.
				try {
					AndroidUtils.putIndexed(timings, "beacon.start", i + 1,
							beaconStartTimes.get(i).longValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					AndroidUtils.putIndexed(timings, "beacon.end", i + 1,
							beaconEndTimes.get(i).longValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		timings.put("engine.start", engineStart);
		++submitCount;
		Logger.info("AT_SUBMIT_TIME=" + submitCount);
		Logger.info("AT_START_SUBMIT");
		skipScan = false;

		super.submitToEngine(delay);
	}

	@Override
	protected void onConfigured(SessionConfig info) {
		try {
			beaconStartTimes.removeLast();
		} catch (Exception e) {
		}

		try {
			beaconEndTimes.removeLast();
		} catch (Exception e) {
		}
	}

	@Override
	protected LocationScanner createScanner() {
		return createProvider();
	}

	@Override
	public void onBeaconsFound(Map<String, List<Beacon>> results) {
		lastScanEnd = AndroidUtils.now();
		if (beaconEndTimes != null) {
			beaconEndTimes.add(lastScanEnd);
		}

		Logger.info("AT_END_SCAN_IBEACON");

		beacons = results.get("beacons");
		Logger.info(hasScanResults() ? "AT_SCAN_RESULT_HAVE_IBEACON_DATA" : "AT_SCAN_RESULT_NO_IBEACON_DATA");

		switch (nextDataType) {
		case 2: // Wi-Fi and iBeacon
			super.onBeaconsFound(results);
			break;
		case 1: // iBeacon only
			if (beacons != null && beacons.size() > 0 || requestConfig.isSingleShot()) {
				super.onBeaconsFound(results);
			} else {
				Logger.info("onScanResult()");
				scheduleNextScan();
			}
			break;
		}

	}

	@Override
	public void onScanError(ErrorCode errorCode) {
		lastScanEnd = AndroidUtils.now();
		if (beaconEndTimes != null) {
			beaconEndTimes.add(lastScanEnd);
		}

		Logger.info("AT_END_SCAN_IBEACON");
		Logger.info("AT_SCAN_RESULT_NO_IBEACON_DATA");

		switch (nextDataType) {
		case 2: // Wi-Fi and iBeacon
			super.onScanError(errorCode);
			break;
		case 1: // iBeacon only
			if (requestConfig.isSingleShot() == false) {
				Logger.error("onScanError(): " + errorCode);
				scheduleNextScan();
			} else {
				super.onScanError(errorCode);
			}
			break;
		}

	}

	@Override
	public boolean isWifiScanOn() {
		return wifiScanOn;
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d(IndoorVelveTecClient.class.getSimpleName(), "finalize()");
		SerialDispatcher.getInstance().shutdown();
	}

	@Override
	protected synchronized void onTimeout() {
		scheduleRetry(0);
	}

	@Override
	protected void clearLogs() {
		if (skipScan == false) {
			super.clearLogs();
		}
	}

	@Override
	protected void updateSession() {
		if (skipScan == false) {
			super.updateSession();
		}
	}

	@Override
	protected void sendConfigLoad() {
		if (skipScan == false) {
			super.sendConfigLoad();
		}
	}

	@Override
	protected void onIndoorScanStart() {
	}

	@Override
	protected void onScanDone() {
	}

	@Override
	protected void initTimings() {
		super.initTimings();
	}

	@Override
	@TargetApi(18)
	protected ErrorCode startLocation() {

		// Returns NETWORK_CONNECTION when offline, after the new latch is created and the
		// Bluetooth state is read.
		Context context = AppContext.get();

		if (requestConfig != null) {
			ErrorCode engineCheck = ErrorCode.NONE;
			configLatch = new CountDownLatch(1);

			hasIndoorBeacons = AndroidUtils.isBluetoothEnabled(context);
			boolean indoor = requestConfig.isIndoorEnabled() && hasIndoorBeacons;

			if (!utils.isConnected()) {
				return ErrorCode.NETWORK_CONNECTION;
			}

			// Beacon-only rounds release the latch just created instead of calling prepareRequest;
			// full rounds return any error prepareRequest reports.
			if (skipScan) {
				if (configLatch.getCount() > 0) {
					configLatch.countDown();
				}
			} else {
				engineCheck = prepareRequest();
			}

			if (engineCheck != ErrorCode.NONE) {
				return engineCheck;
			}

			++scanCount;
			Logger.info("AT_SCAN_TIME=" + scanCount);

			getScanner().setSettings(requestConfig);
			sendConfigLoad();

			// Per-round scan flags are reset here, before any scan starts, so callbacks from this
			// round see fresh values.
			beacons = null;
			scanDuration = -1;
			indoorScanning = false;
			pendingScan = false;
			trueIpEnabled = requestConfig.isTrueIpEnabled();
			scanCompleted = false;

			engineRequester.setIpStatus(0, "");
			engineRequester.setLocationData(null, null, null);

			// Throttle request
			throttle.setDelay(requestConfig.getThrottleInterval());

			int scanMode = requestConfig.getScanMode();

			// submitRetryDelay is 0 until the first successful reply, so the first round follows
			// the configured scan mode and later rounds follow nextDataType.
			if (submitRetryDelay == 0) {
				if (scanMode != 0) {
					startTrueIp();
					startWifiScan(context, 0);
					if (indoor) {
						startIbeaconScan(0);
					}
				} else {
					// Scan mode 0 never scans Wi-Fi. Without beacons and with trueIpEnabled set,
					// it stops updates and submits immediately.
					scanCompleted = true;
					pendingScan = true;
					getScanner().collectDiagnostics();
					startTrueIp();
					if (indoor) {
						startIbeaconScan(0);
					} else if (trueIpEnabled) {
						pendingScan = false;
						getScanner().stopUpdates();
						submitToEngine(0);
					}
				}

			} else {

				switch (nextDataType) {
				case 1: // iBeacon only
					scanCompleted = true;
					pendingScan = true;
					getScanner().collectDiagnostics();
					startTrueIp();
					if (indoor) {
						startIbeaconScan(0);
					} else if (trueIpEnabled) {
						pendingScan = false;
						getScanner().stopUpdates();
						submitToEngine(0);
						return ErrorCode.NONE;
					}
					return ErrorCode.NONE;
				case 2: // Wi-Fi and iBeacon
					startTrueIp();
					startWifiScan(context, 0);
					if (indoor) {
						startIbeaconScan(0);
					}
					break;
				default:
					Logger.warning("Indoor invalid case of next data");
					break;
				}
			}
		}

		return ErrorCode.NONE;
	}

	@Override
	protected void finishRequest() {
		// After the first reply, a new device-info collection runs only if configuration arrived
		// or retryDelay seconds have passed since startTime. Example: 60 s and 45000 ms elapsed
		// gives onEngineFinished, while 61000 ms collects and restarts the clock.
		int retryDelay = requestConfig.getRetryIntervalSeconds();
		if (retryDelay == 0 || submitRetryDelay == 0) {
			super.finishRequest();
			return;
		}
		// Check if enough time has elapsed
		long now = System.currentTimeMillis();
		finishTime = now - startTime;
		if (configReceived || finishTime >= retryDelay * 1000) {

			engineRequester.collectDeviceInfo(handler, submitRetryDelay);

			startTime = now;

		} else {
			onEngineFinished();
		}
	}

	@Override
	protected boolean useProposalFlow() {
		return super.useProposalFlow();
	}
	
	@Override
	protected boolean useAlternativeFlow() {
		return super.useAlternativeFlow();
	}

	@Override
	protected boolean useStableFlow() {
		return super.useStableFlow();
	}

	protected IndoorVelveTecClient() {
		super(null);
	}

	protected IndoorState createIndoorState() {
		return new IndoorState(this);
	}

	@Override
	public ClientHandler getEngineHandler() {
		return getIndoorState();
	}

	/**
	 * Does nothing in scan mode 0, when Wi-Fi scanning is not allowed, or without a context.
	 * Setting the cache elapse to -1 before starting marks that no result has arrived yet.
	 */
	@SuppressWarnings("rawtypes")
	protected void startWifiScanReceiver(Context context) {

		if (requestConfig.getScanMode() == 0 || !requestConfig.isWifiScanAllowed()) {
			return;
		}
		if (context == null) {
			return;
		}

		IntentFilter scanBroadcastFilter = new IntentFilter();

		scanBroadcastFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

		BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				try {
					// The receiver unregisters itself on the first result, so it handles one scan
					// and reports its duration to the engine requester.
					c.unregisterReceiver(this);
					wifiScanEnd = AndroidUtils.now();
					AndroidUtils.mark(timings, "wifiaps.end");
					engineRequester.setCacheElapse(wifiScanEnd - wifiScanStart);
					Logger.info("Scan wifi completed!");
				} catch (Exception e) {
				}
			}
		};
		context.registerReceiver(wifiReceiver, scanBroadcastFilter);
		receivers.add(new WeakReference(wifiReceiver));
		engineRequester.setCacheElapse(-1);
		wifiScanStart = AndroidUtils.now();
		AndroidUtils.mark(timings, "wifiaps.start");
		// if startScan() fails, unregister scan receiver;
		if (AndroidUtils.startWifiScanNow() == false) {
			Logger.info("Can't scan wifi!");
			try {
				context.unregisterReceiver(wifiReceiver);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Handler subclass tied to this client; message 115 is posted to it and removed from it to
	 * drive and cancel rounds.
	 */
	protected static class IndoorState extends LocationClientBase.ClientHandler {

		public IndoorState(IndoorVelveTecClient client) {
			super(client);
		}

	}
}
