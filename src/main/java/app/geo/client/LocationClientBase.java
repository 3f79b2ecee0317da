package app.geo.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.beacon.scan.Beacon;
import app.beacon.scan.BeaconScanListener;
import app.beacon.scan.BeaconScanner;
import app.beacon.scan.BeaconScannerFactory;
import app.location.scan.CellRecord;
import app.location.scan.LocationScanner;
import app.net.http.ApiClient;
import app.root.AndroidUtils;
import app.root.AppContext;
import app.root.DeviceChecks;
import app.root.Logger;
import app.safetynet.SafetyNetResult;
import app.safetynet.SafetyNetVerifier;
import app.safetynet.SafetyNetVerifiers;
import app.safetynet.VerificationCallback;
import c.d.engine.GeoEngineClient;
import c.d.location.FixSortedSet;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The geolocation client. A request runs in rounds on the main looper: the configuration is
 * fetched once, then each round scans locations (and beacons and TrueIP when configured), collects
 * device data, posts the request to the engine and hands the engine's answer to the listener.
 * Steps report back through the handler's messages.
 */
public abstract class LocationClientBase implements BeaconScanListener {
    static final int MSG_ENGINE_RESPONSE = 100;
    static final int MSG_LOCATION = 101;
    static final int MSG_LOCATION_NO_GPS = 103;
    static final int MSG_NEXT_SCAN = 115;
    static final int MSG_DEVICE_INFO = 116;
    static final int MSG_CONFIGURATION = 117;
    static final int MSG_TRUE_IP = 118;
    static final int MSG_RETRY = 119;

    /**
     * Root checks that ran, and the evidence each check found, since the last device collection.
     */
    public static final Set<String> pendingKeys = Collections.synchronizedSet(new LinkedHashSet<String>());
    public static final Map<String, String> sharedMetadata = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    protected Handler handler;
    protected LocationScanner locationProvider;
    protected SessionConfig requestConfig;
    protected LicenseParser licenseValidator = new LicenseParser();
    protected final DeviceRequestBuilder engineRequester = new DeviceRequestBuilder(this);
    protected BeaconScanner beaconScanner;
    protected Map<String, Map<String, Object>> timings = new LinkedHashMap<>();
    protected CountDownLatch configLatch = new CountDownLatch(0);
    protected List<Beacon> beacons;
    protected CallbackHandler callbackHandler;
    protected RequestListener requestListener;
    protected ConfigRequester configRequester = new ConfigRequester(this);
    protected TrueIpRequester trueIpRequester = new TrueIpRequester();
    protected Throttle throttle = new Throttle();
    protected AndroidUtils utils = new AndroidUtils();
    protected List<WeakReference> receivers = new ArrayList<>();
    protected int attemptsNumber;
    protected int maxAttempts = 1;
    protected int configRetriesLeft;
    /**
     * Number of successful engine answers in this session.
     */
    protected int submitRetryDelay;
    protected boolean configReceived;
    protected boolean hasIndoorBeacons;
    protected boolean indoorScanning;
    protected boolean pendingScan;
    protected boolean scanCompleted;
    /**
     * True once the TrueIP step is done (or not needed) for the running round.
     */
    protected boolean trueIpEnabled;
    protected boolean wifiScanOn;
    protected long startTime;
    protected long finishTime;
    protected long lastScanStart;
    protected long lastScanEnd;
    protected long wifiScanStart;
    protected long wifiScanEnd;
    protected long scanDuration;
    protected String sessionNonce = "";

    private final TransactionLogger transactionLogger = new TransactionLogger(this);
    private final AtomicBoolean busy = new AtomicBoolean(false);
    private final RequestOptions requestOptions = new RequestOptions();
    private final CustomFields customFields = new CustomFields();
    private final String[] networkHosts = new String[]{"", "", ""};
    private volatile Thread ipResolver;
    private String userId = "";
    private String userPhone = "";
    private String geolocationReason = "";
    private LocationServicesListener locationServicesListener;
    private BluetoothListener bluetoothListener;
    private SafetyNetVerifier safetyNetVerifier;
    private SafetyNetResult safetyNetResult = new SafetyNetResult();
    private boolean awaitingDeviceInfo;
    private int pendingDelay;
    private int sequence;

    /**
     * A null context keeps the one already held by AppContext. Creating the location scanner
     * throws EngineException (PERMISSIONS_NOT_GRANTED) when location permission is missing.
     */
    public LocationClientBase(Context context) {
        AppContext.set(context);
        callbackHandler = new CallbackHandler(transactionLogger);
        handler = createLocationHelper();
        locationProvider = createScanner();
        Context ctx = AppContext.get();
        if (ctx != null && DeviceChecks.isBleSupported()) {
            beaconScanner = BeaconScannerFactory.create(ctx);
            beaconScanner.setListener(this);
        }
    }

    protected abstract ClientHandler createLocationHelper();

    public abstract LocationScanner getGeolocationProvider();

    protected abstract LocationScanner createScanner();

    public abstract ClientHandler getEngineHandler();

    /**
     * Called when a beacon scan starts, after lastScanStart is set.
     */
    protected abstract void onIndoorScanStart();

    /**
     * Called when a beacon scan ended or failed, after lastScanEnd is set.
     */
    protected abstract void onScanDone();

    // ---- public API ----

    /**
     * Sets and parses the license; an invalid one throws with its status.
     */
    public void setLicense(String license) {
        licenseValidator.setLicense(license);
        if (!licenseValidator.isValid()) {
            throw new EngineException(licenseValidator.getStatus(), licenseValidator.getMessage());
        }
    }

    /**
     * URL the requests are posted to; without one the license host is used.
     */
    public void setEngineUrl(String url) {
        requestOptions.getEngineOptions().setValue(url);
    }

    public void setGeolocationReason(String reason) {
        geolocationReason = reason == null ? "" : reason;
    }

    public void setUserPhone(String phone) {
        userPhone = phone == null ? "" : phone;
    }

    public void setEventListener(EventListener listener) {
        transactionLogger.setListener(listener);
    }

    public void setLocationServicesListener(LocationServicesListener listener) {
        locationServicesListener = listener;
    }

    public void setBluetoothListener(BluetoothListener listener) {
        bluetoothListener = listener;
    }

    /**
     * Starts a request. An invalid license throws; a request already running is not started
     * again. With location switched off the location services listener may take over, and then
     * nothing is run.
     */
    public void requestGeolocation() {
        if (!licenseValidator.isValid()) {
            throw new EngineException(licenseValidator.getStatus(), licenseValidator.getMessage());
        }
        if (!busy.compareAndSet(false, true)) {
            Logger.warning("Geolocation in progress");
            return;
        }
        Context context = AppContext.get();
        if (locationServicesListener != null && !DeviceChecks.isLocationEnabled(context)) {
            Set<LocationServiceType> disabled = EnumSet.noneOf(LocationServiceType.class);
            LocationManager lm = (LocationManager) AppContext.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null || !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                disabled.add(LocationServiceType.GPS);
            }
            if (lm == null || !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                disabled.add(LocationServiceType.NETWORK);
            }
            if (locationServicesListener.onLocationServicesDisabled(disabled)) {
                releaseLock();
                return;
            }
        }
        wifiScanOn = true;
        initTimings();
        if (requestConfig == null) {
            AndroidUtils.mark(timings, "configuration.start");
            configRequester.request(handler, licenseValidator.getTimeoutMillis());
            return;
        }
        startRound();
    }

    public void releaseLock() {
        busy.set(false);
    }

    /**
     * Stops every running scan and lookup of the round; a later round starts them again.
     */
    public void stop() {
        handler.removeMessages(MSG_RETRY);
        locationProvider.stopUpdates();
        if (beaconScanner != null) {
            beaconScanner.stopScan();
        }
        Context context = AppContext.get();
        for (WeakReference ref : receivers) {
            Object receiver = ref.get();
            if (receiver != null && context != null) {
                try {
                    context.unregisterReceiver((BroadcastReceiver) receiver);
                } catch (Exception e) {
                    // already unregistered
                }
            }
        }
        receivers.clear();
        cancelIpResolve();
        releaseSafetyNetResult();
    }

    // ---- values the request builder and scanners read ----

    public CallbackHandler getCallbackHandler() {
        return callbackHandler;
    }

    public Map<String, Map<String, Object>> getTimings() {
        return timings;
    }

    public CustomFields getCustomFields() {
        return customFields;
    }

    public Map<String, String> getCustomFieldValues() {
        return customFields.asMap();
    }

    public RequestOptions getRequestOptions() {
        return requestOptions;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getGeolocationReason() {
        return geolocationReason;
    }

    /**
     * The session key: the id of the running transaction.
     */
    public String getKey() {
        return sessionNonce;
    }

    /**
     * The engine timeout in milliseconds, from the license.
     */
    public int getTimeoutSeconds() {
        return licenseValidator.getTimeoutMillis();
    }

    public void setNetworkHost(String dnsServers) {
        networkHosts[0] = dnsServers == null ? "" : dnsServers;
    }

    /**
     * DNS servers, engine host name and the address it resolved to ("" until resolved).
     */
    public String[] getNetworkHosts() {
        return networkHosts;
    }

    public void cancelIpResolve() {
        ipResolver = null;
    }

    public SafetyNetResult getSafetyNetResponse() {
        return safetyNetResult;
    }

    /**
     * Ends the wait for the attestation: a result arriving later is ignored.
     */
    public void releaseSafetyNetResult() {
        safetyNetVerifier = null;
    }

    /**
     * Cell towers of the external cell provider go into the next request.
     */
    public void importCellTowers(List<CellRecord> cells) {
        engineRequester.importCellTowers(cells);
    }

    public static void clearSharedCaches() {
        pendingKeys.clear();
        sharedMetadata.clear();
    }

    // ---- round steps (overridden by the clients) ----

    protected void setConfiguration(SessionConfig config) {
        requestConfig = config;
        if (config != null) {
            engineRequester.setSessionRefs(config, licenseValidator);
        }
    }

    /**
     * Called when a configuration arrived, before the round that uses it.
     */
    protected void onConfigured(SessionConfig config) {
    }

    /**
     * Every timing the request reports starts as "" (not yet measured).
     */
    protected void initTimings() {
        timings.clear();
        for (String name : new String[]{"configuration.start", "configuration.end", "geolocation.start", "geolocation.end",
                "wifiaps.start", "wifiaps.end", "trueip.start", "trueip.end", "engine.start", "engine.end"}) {
            AndroidUtils.setTime(timings, name, -1L);
        }
    }

    protected void clearLogs() {
        Logger.clear();
    }

    /**
     * Starts a new transaction; its id becomes the session key.
     */
    protected void updateSession() {
        sessionNonce = transactionLogger.startTransaction(userId, licenseValidator.getApiKey(), licenseValidator.getUrl(),
                licenseValidator.getLogEndpoint(), null, ++sequence);
    }

    /**
     * Hands the configuration to the scanner and takes the retry limits from it.
     */
    protected void sendConfigLoad() {
        locationProvider.applyConfig(requestConfig);
        maxAttempts = Math.max(1, requestConfig.getRetryCount());
        configRetriesLeft = requestConfig.getMaxRetries();
    }

    /**
     * Readies a round: request references, a new session, and the attestation when the
     * configuration asks for it. Returns the license status.
     */
    protected ErrorCode prepareRequest() {
        engineRequester.setSessionRefs(requestConfig, licenseValidator);
        clearLogs();
        updateSession();
        if (requestConfig.isCompact()) {
            startAttestation();
        }
        if (requestConfig.isOffline()) {
            startIpResolve();
        }
        configLatch.countDown();
        return licenseValidator.getStatus();
    }

    /**
     * Starts the scans of a round; the round is submitted once the location scan, the beacon scan
     * and TrueIP are all done.
     */
    protected ErrorCode startLocation() {
        if (requestConfig == null) {
            return ErrorCode.UNEXPECTED;
        }
        configLatch = new CountDownLatch(1);
        if (!utils.isConnected()) {
            return ErrorCode.NETWORK_CONNECTION;
        }
        ErrorCode check = prepareRequest();
        if (check != ErrorCode.NONE) {
            return check;
        }
        sendConfigLoad();
        beacons = null;
        scanCompleted = false;
        pendingScan = false;
        indoorScanning = false;
        engineRequester.setIpStatus(0, "");
        engineRequester.setLocationData(null, null, null);
        throttle.setDelay(requestConfig.getThrottleInterval());

        trueIpEnabled = requestConfig.isTrueIpEnabled() || TextUtils.isEmpty(requestConfig.getTrueIpHost());
        if (!trueIpEnabled) {
            trueIpRequester.setHost(requestConfig.getTrueIpHost());
            trueIpRequester.setToken(requestConfig.getTrueIpToken());
            AndroidUtils.mark(timings, "trueip.start");
            trueIpRequester.start(handler, requestConfig.getTrueIpTimeout());
        }
        hasIndoorBeacons = AndroidUtils.isBluetoothEnabled(AppContext.get());
        if (requestConfig.isIndoorEnabled() && hasIndoorBeacons && beaconScanner != null) {
            indoorScanning = true;
            lastScanStart = AndroidUtils.now();
            onIndoorScanStart();
            beaconScanner.startScan(requestConfig.getBeaconScanTime(), false, true);
        }
        AndroidUtils.mark(timings, "geolocation.start");
        locationProvider.start(requestConfig.isBackgroundAllowed(), !requestConfig.isSendLogs(), requestConfig.getLogLevel());
        return ErrorCode.NONE;
    }

    /**
     * Collects fresh device data; onEngineFinished follows when it is in.
     */
    protected void finishRequest() {
        startTime = System.currentTimeMillis();
        engineRequester.collectDeviceInfo(handler, submitRetryDelay);
    }

    /**
     * Device data of the round is ready: the request goes to the engine.
     */
    protected void onEngineFinished() {
        submitToEngine(0);
    }

    /**
     * Builds the request and posts it to the engine after delay ms (at least the throttle
     * interval since the last post). Without device data yet, the data are collected first.
     */
    protected void submitToEngine(int delay) {
        if (engineRequester.systemInfo == null || engineRequester.networkInfo == null) {
            awaitingDeviceInfo = true;
            pendingDelay = delay;
            engineRequester.collectDeviceInfo(handler, 0);
            return;
        }
        post(delay);
    }

    private void post(int delay) {
        AndroidUtils.mark(timings, "engine.start");
        configReceived = false;
        try {
            boolean initial = submitRetryDelay == 0 && attemptsNumber == 0;
            engineRequester.setSequence(sequence);
            long cacheElapse = wifiScanEnd >= wifiScanStart && wifiScanStart > 0 ? wifiScanEnd - wifiScanStart : -1;
            String xml = engineRequester.buildRequest("", attemptsNumber, false, beacons, lastScanEnd - lastScanStart, initial,
                    getTimeoutSeconds() / 1000, sessionNonce, hasIndoorBeacons, cacheElapse, sessionNonce, sequence);
            if (TextUtils.isEmpty(xml)) {
                callbackHandler.onError(ErrorCode.UNEXPECTED, "Can not build the request data");
                return;
            }
            String url = getEngineUrl();
            transactionLogger.updateUrls(url);
            GeoEngineClient engineClient = new GeoEngineClient(handler, null);
            engineClient.setUrl(url);
            engineClient.setTimeout(licenseValidator.getTimeoutMillis());
            engineClient.setTrustedCertificates(requestConfig.getCertificates());
            int wait = (int) Math.max(delay, throttle.remaining());
            throttle.mark();
            if (wait > 0) {
                engineClient.sendRequestLater(xml, requestConfig.isPinningEnabled(), wait);
            } else {
                engineClient.sendRequest(xml, requestConfig.isPinningEnabled());
            }
        } catch (EngineException e) {
            callbackHandler.onResult(e.getCode(), e.getMessage());
        } catch (Exception e) {
            onException(e);
        }
    }

    protected void onException(Exception e) {
        Logger.exception("Can not submit the request. Details: " + e);
        callbackHandler.onError(ErrorCode.SERVER_COMMUNICATION, e.getMessage());
    }

    /**
     * A transport failure is sent again until maxAttempts posts were made, then reported. An
     * answer is mapped by its error_code; only a successful one with geolocation_data is data.
     */
    protected synchronized void handleEngineResponse(HashMap<String, String> result, int resultCode) {
        AndroidUtils.mark(timings, "engine.end");
        if (resultCode != 0 || result == null) {
            ErrorCode code = resultCode == 0 ? ErrorCode.SERVER_COMMUNICATION : AndroidUtils.toErrorCode(resultCode);
            if (++attemptsNumber < maxAttempts) {
                submitToEngine(0);
            } else {
                callbackHandler.onError(code, code.getDefaultMessage());
            }
            return;
        }
        ErrorCode code;
        try {
            code = DeviceRequestBuilder.errorFromCode(Integer.parseInt(result.get("error_code")));
        } catch (Exception e) {
            code = ErrorCode.SERVER_COMMUNICATION;
        }
        String data = result.get("geolocation_data");
        if (code == ErrorCode.NONE && !TextUtils.isEmpty(data)) {
            ++submitRetryDelay;
            handleBluetoothMessage(result);
            callbackHandler.onData(data);
        } else {
            String message = result.get("error_message");
            callbackHandler.onError(code, message == null ? code.getDefaultMessage() : message);
        }
    }

    /**
     * Takes the beacon UUIDs to scan for ("beacon_uuids") from an engine answer, and passes a
     * Bluetooth request ("bluetooth_message") to the Bluetooth listener.
     */
    protected void handleBluetoothMessage(HashMap<String, String> result) {
        String uuids = result.get("beacon_uuids");
        if (uuids != null && beaconScanner != null) {
            beaconScanner.setUuidFilter(uuids);
        }
        String message = result.get("bluetooth_message");
        if (!TextUtils.isEmpty(message) && bluetoothListener != null) {
            bluetoothListener.onBluetoothError(message);
        }
    }

    public boolean hasScanResults() {
        return beacons != null && !beacons.isEmpty();
    }

    public boolean isWifiScanOn() {
        return wifiScanOn;
    }

    /**
     * The timer of the next round fired.
     */
    protected synchronized void onTimeout() {
        scheduleRetry(0);
    }

    protected void scheduleRetry(int delay) {
        handler.sendEmptyMessageDelayed(MSG_RETRY, delay);
    }

    protected void resetState() {
        handler.removeMessages(MSG_RETRY);
        attemptsNumber = 0;
        beacons = null;
        scanCompleted = false;
        pendingScan = false;
        indoorScanning = false;
        configReceived = false;
    }

    /**
     * Variant request flows a client may switch on; this client runs none of them.
     */
    protected boolean useProposalFlow() {
        return false;
    }

    protected boolean useAlternativeFlow() {
        return false;
    }

    protected boolean useStableFlow() {
        return false;
    }

    @Override
    public void onBeaconsFound(Map<String, List<Beacon>> results) {
        beacons = results.get("beacons");
        lastScanEnd = AndroidUtils.now();
        indoorScanning = false;
        onScanDone();
        submitWhenReady();
    }

    @Override
    public void onScanError(ErrorCode errorCode) {
        lastScanEnd = AndroidUtils.now();
        indoorScanning = false;
        if (errorCode == ErrorCode.DISABLED_BLUETOOTH && bluetoothListener != null) {
            bluetoothListener.onBluetoothError(errorCode.getMessage());
        }
        onScanDone();
        submitWhenReady();
    }

    // ---- internals ----

    private String getEngineUrl() {
        String url = requestOptions.getEngineOptions().getValue();
        return TextUtils.isEmpty(url) ? licenseValidator.getUrl() : url;
    }

    private void startRound() {
        attemptsNumber = 0;
        ErrorCode code = startLocation();
        if (code != ErrorCode.NONE) {
            callbackHandler.onError(code, code.getDefaultMessage());
        }
    }

    private void submitWhenReady() {
        if (scanCompleted && trueIpEnabled && !indoorScanning) {
            scanCompleted = false;
            if (pendingScan) {
                pendingScan = false;
                locationProvider.stopUpdates();
            }
            finishRequest();
        }
    }

    private void startAttestation() {
        final SafetyNetVerifier verifier = SafetyNetVerifiers.create(AppContext.get());
        safetyNetVerifier = verifier;
        safetyNetResult = new SafetyNetResult();
        if (verifier != null) {
            verifier.attest(null, requestConfig.getApiKey(), sessionNonce.getBytes(), new VerificationCallback() {
                @Override
                public void onResult(SafetyNetResult result) {
                    if (safetyNetVerifier == verifier) {
                        safetyNetResult = result;
                    }
                }
            });
        }
    }

    private void startIpResolve() {
        final String host = Uri.parse(getEngineUrl()).getHost();
        networkHosts[1] = host == null ? "" : host;
        networkHosts[2] = "";
        Thread resolver = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String ip = InetAddress.getByName(host).getHostAddress();
                    if (ipResolver == Thread.currentThread()) {
                        networkHosts[2] = ip;
                    }
                } catch (Exception e) {
                    Logger.warning("Can not resolve the engine host. Details: " + e.getMessage());
                }
            }
        }, "EngineHostResolver");
        ipResolver = resolver;
        resolver.start();
    }

    @SuppressWarnings("unchecked")
    void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ENGINE_RESPONSE:
                handleEngineResponse((HashMap<String, String>) msg.obj, msg.arg1);
                break;
            case MSG_LOCATION:
            case MSG_LOCATION_NO_GPS:
                engineRequester.setLocationData(locationProvider.getLastLocations(), (Map<String, FixSortedSet>) msg.obj,
                        locationProvider.getScanResult());
                AndroidUtils.mark(timings, "geolocation.end");
                scanCompleted = true;
                submitWhenReady();
                break;
            case MSG_NEXT_SCAN:
                onTimeout();
                break;
            case MSG_DEVICE_INFO:
                if (awaitingDeviceInfo) {
                    awaitingDeviceInfo = false;
                    post(pendingDelay);
                } else {
                    onEngineFinished();
                }
                break;
            case MSG_CONFIGURATION:
                AndroidUtils.mark(timings, "configuration.end");
                if (msg.obj == null) {
                    callbackHandler.onError(ErrorCode.SERVER_COMMUNICATION, ErrorCode.SERVER_COMMUNICATION.getDefaultMessage());
                    return;
                }
                setConfiguration((SessionConfig) msg.obj);
                configReceived = true;
                onConfigured(requestConfig);
                startRound();
                break;
            case MSG_TRUE_IP:
                engineRequester.setIpStatus(msg.arg1, (String) msg.obj);
                AndroidUtils.mark(timings, "trueip.end");
                trueIpEnabled = true;
                submitWhenReady();
                break;
            case MSG_RETRY:
                startRound();
                break;
            default:
                break;
        }
    }

    /**
     * Runs the client's steps on the main looper.
     */
    public static class ClientHandler extends Handler {
        private final WeakReference<LocationClientBase> clientRef;

        public ClientHandler(LocationClientBase client) {
            super(Looper.getMainLooper());
            clientRef = new WeakReference<>(client);
        }

        @Override
        public void handleMessage(Message msg) {
            LocationClientBase client = clientRef.get();
            if (client != null) {
                client.handleMessage(msg);
            }
        }
    }

    /**
     * Where a request's outcome goes: errors and data to the event listener; a numeric result is
     * mapped to its ErrorCode first.
     */
    public static class CallbackHandler {
        private final EventListener target;

        public CallbackHandler(EventListener target) {
            this.target = target;
        }

        public void onError(ErrorCode code, String message) {
            target.onTransactionError(code, message);
        }

        public void onData(String data) {
            target.onLocationAvailable(data);
        }

        public void onResult(int code, String message) {
            onError(AndroidUtils.toErrorCode(code), message);
        }
    }

    /**
     * Told when continuous updating stops.
     */
    public interface RequestListener {
        void onStopped(ErrorCode code, String reason);
    }

    /**
     * Values sent in the custom_fields element; the scanner adds its diagnostics here.
     */
    public static class CustomFields {
        private final Map<String, String> values = Collections.synchronizedMap(new LinkedHashMap<String, String>());

        public Map<String, String> asMap() {
            return values;
        }
    }

    public static class RequestOptions {
        private final EngineOptions engineOptions = new EngineOptions();

        public EngineOptions getEngineOptions() {
            return engineOptions;
        }
    }

    /**
     * The engine URL option.
     */
    public static class EngineOptions {
        private String value = "";

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value == null ? "" : value;
        }
    }

    /**
     * Keeps posts to the engine at least delay ms apart.
     */
    public static class Throttle {
        private long delay;
        private long last;

        public void setDelay(long delay) {
            this.delay = delay;
        }

        long remaining() {
            return last == 0 ? 0 : Math.max(0, last + delay - AndroidUtils.now());
        }

        void mark() {
            last = AndroidUtils.now();
        }
    }

    /**
     * Asks the TrueIP service for the device's public address; the handler gets MSG_TRUE_IP with
     * the address and an error code (0 on success). Without a host nothing is asked and the
     * answer is an empty address.
     */
    public static class TrueIpRequester {
        private String host = "";
        private String token = "";

        public void setHost(String host) {
            this.host = host == null ? "" : host;
        }

        public void setToken(String token) {
            this.token = token == null ? "" : token;
        }

        public void start(final Handler target, int timeoutMillis) {
            if (TextUtils.isEmpty(host)) {
                target.obtainMessage(MSG_TRUE_IP, 0, 0, "").sendToTarget();
                return;
            }
            ApiClient client = new ApiClient(AppContext.get(), new Observer() {
                @Override
                public void update(Observable observable, Object result) {
                    boolean ok = result instanceof String && !((String) result).trim().startsWith("{");
                    target.obtainMessage(MSG_TRUE_IP, ok ? 0 : ErrorCode.SERVER_COMMUNICATION.getCode(), 0,
                            ok ? ((String) result).trim() : "").sendToTarget();
                }
            });
            Map<String, String> query = new HashMap<>();
            query.put("token", token);
            ApiClient.RequestConfig config = new ApiClient.RequestConfig();
            config.setConnectTimeout(timeoutMillis);
            config.setReadTimeout(timeoutMillis);
            client.executeAsyncWithQuery(host, null, query, "GET", config, null);
        }
    }
}
