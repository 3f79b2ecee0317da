/*
 * Runs a location session across GPS, the network provider, the Play services fused provider and a
 * cell-based external provider, collecting each provider's fixes in providerReadings and ending
 * with one message to the UI handler. start resets per-attempt state, reads last-known locations,
 * requests updates through prepareScan, then posts a delayed check chosen by scanStrategy. That
 * check either restarts the attempt, spending one of rescansLeft, or reports the result.
 * ProviderListener records incoming fixes under updateLock and can end the session early once an
 * accurate fix is held. notifyResult always runs stopUpdates, which removes updates and listeners
 * and turns wifi back off if this class turned it on.
 */
package app.location.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import app.geo.client.EngineException;
import app.geo.client.LocationClientBase;
import app.geo.client.SessionConfig;

import app.root.AndroidUtils;
import app.root.AppContext;
import app.root.DeviceChecks;
import app.root.Logger;

import c.d.location.FixSortedSet;
import c.d.location.LocationFix;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Description: Scan for Location
 */
public abstract class LocationScanner {
    /**
     * Initialised by createTracker before the constructor body runs. A subclass override therefore
     * executes before that subclass's own fields are set.
     */
    protected final GpsStateSource statusListener = createTracker();
    /**
     * Providers with outstanding requests in the current attempt. Cleared by prepareScan and
     * stopUpdates; "gps" is also removed on a fix timeout. Fixes from providers not in this set
     * are flagged as mocked.
     */
    protected final Set<String> activeProviders = new HashSet<>();
    /**
     * Providers that delivered at least one location since the last prepareScan.
     * hasProviderWithFix intersects this set with activeProviders.
     */
    protected final Set<String> providersWithFix = new HashSet<>();
    /**
     * Serialises onLocationChanged, so recording a fix and deciding whether to finish never
     * interleave between callbacks.
     */
    protected final ReentrantLock updateLock = new ReentrantLock();
    protected final CellProvider cellScanner;
    /**
     * Maps provider name to its sorted set of fixes. It is synchronized because listener callbacks
     * and the scheduled task both read it. The same map instance is sent as the result message's
     * obj and is cleared by the next start.
     */
    protected final Map<String, FixSortedSet> providerReadings = Collections.synchronizedMap(new HashMap<String, FixSortedSet>());
    protected WeakReference<LocationClientBase> callbackRef;
    protected LocationRequest locationRequest;
    protected GoogleApiClient apiClient;
    protected GpsLocation scanResult = null;
    /**
     * Last-known locations keyed "gps", "network" and "fused", refilled on every start.
     */
    protected final Map<String, Location> lastLocations = new HashMap<>();
    protected ProviderListener locationListener = null;
    protected WeakReference<Handler> handlerRef = null;
    /**
     * Created by scheduleRescan or scheduleTimeout on the calling thread. stopUpdates uses it to
     * cancel the pending scanTask.
     */
    protected Handler handler = null;
    protected Runnable scanTask = null;
    protected boolean cellScanEnabled = false;
    protected String sessionId = "";
    protected boolean updatesRequested = false;
    protected long scanStartTime = 0;
    protected int scanCount = 0;
    /**
     * -1 means no session is running. start loads maxRescans only from -1; each restart decrements
     * it; posting a result sets it back to -1.
     */
    protected int rescansLeft = -1;
    protected int scanFlags = 0;
    protected boolean wifiEnabledByUs = false;
    protected boolean fusedActive = false;
    /**
     * Milliseconds before the scheduled check runs. It is also the elapsed-time limit after which
     * a result is reported without an accurate fix.
     */
    protected int rescanInterval = 30000;
    /**
     * Minimum milliseconds after markScanStart before an accurate fix may be reported immediately
     * (see timeUntilNextScan).
     */
    protected int minScanInterval = 1;
    protected int maxRescans = 5;
    protected boolean autoWifi = true;
    /**
     * A value of 1 selects scheduleTimeout; any other value selects scheduleRescan.
     */
    protected int scanStrategy = 1;
    /**
     * Accuracy limits compare against Location.getAccuracy, in metres, inclusively.
     */
    protected int networkAccuracyLimit = 280;
    protected int gpsAccuracyLimit = 200;
    protected boolean keepNetworkUpdates = false;
    /**
     * When true, requestByPriority requests fused and network together, and hasAccurateNetwork
     * looks only at network fixes.
     */
    protected boolean fusedFirst = false;
    /**
     * Set by markScanStart at the top of start, whereas scanStartTime is set at the end of
     * prepareScan. Fix ages are measured from scanStartTime.
     */
    protected long scanStart = 0;

    /**
     * @param uiHandler handler that receives the scan result
     * @param callback  location client owning this scanner
     */
    public LocationScanner(Handler uiHandler, LocationClientBase callback) {
        // Weak references, so the scanner does not keep the handler or client alive.
        handlerRef = new WeakReference<>(uiHandler);
        callbackRef = new WeakReference<LocationClientBase>(callback);
        // Listener and cell scanner are created after callbackRef is assigned, because
        // createCellScanner passes callbackRef to the CellProvider.
        locationListener = createListener();
        cellScanner = createCellScanner();
        registerStatusListeners();

        Context ctx = AppContext.getContext();
        // Without Play services apiClient stays null, so isFusedAvailable is false and fused
        // requests and last-known fused reads are skipped.
        if (AndroidUtils.isPlayServicesAvailable(ctx)) {

            if (ctx == null)
                Logger.warning("Couldn't get an application context.");

            locationRequest = LocationRequest.create();
            locationRequest.setInterval(100L);
            locationRequest.setPriority(104);
            locationRequest.setFastestInterval(100);

            GoogleApiClient.Builder locationProvider = new GoogleApiClient.Builder(ctx);
            locationProvider.addApi(LocationServices.API);
            locationProvider.addConnectionCallbacks(new ConnectionCallbacks());
            locationProvider.addOnConnectionFailedListener(new ConnectionFailedListener());
            apiClient = locationProvider.build();
            // connect returns before the connection completes. Until onConnected, isFusedAvailable
            // is false, so an early start falls back to the network provider.
            apiClient.connect();
        }
    }

    /**
     * Unchecked cast; an override may return any CellProvider subtype for T.
     */
    protected <T extends CellProvider> T createCellScanner() {
        return (T) new CellProvider(callbackRef);
    }

    /**
     * @return a new listener for location updates
     */
    protected ProviderListener createListener() {
        // ProviderListener declares no abstract methods, so an empty anonymous subclass is a
        // complete listener.
        return new ProviderListener() {
        };
    }

    /**
     * @return an instance of GpsStateSource
     */
    protected GpsStateSource createTracker() {
        return GpsStateBase.create();
    }

    /**
     * @param now currentTime
     * @return time interval in long
     */
    protected long timeUntilNextScan(long now) {
        // A negative argument means use the current clock. Example: minScanInterval 1000,
        // scanStart 5000, now 5400 gives 1000 - 400 = 600 ms still to wait; zero or less means the
        // interval has passed.
        long currentTime = (now < 0) ? AndroidUtils.nowMillis() : now;
        long timeElapsed = currentTime - scanStart;
        return ((long) minScanInterval - timeElapsed);
    }

    public GpsStateSource getTracker() {
        return statusListener;
    }

    /**
     * send notification result
     *
     * @param what message code
     */
    protected void notifyResult(int what) {
        // The result is read before stopUpdates runs, because stopUpdates resets statusListener.
        refreshScanResult();
        collectDiagnostics();
        stopUpdates();
        Message msg = Message.obtain();
        msg.what = what;
        // Number of rescans already performed. Example: maxRescans 5 and rescansLeft 3 give 2; -1
        // gives 0.
        msg.arg1 = this.rescansLeft == -1 ? 0 : this.maxRescans - this.rescansLeft;
        msg.obj = this.providerReadings;
        Handler handler = this.handlerRef.get();
        // If the handler has been garbage-collected the message is silently dropped.
        if (handler != null)
            handler.sendMessage(msg);
    }

    /**
     * apply configurations
     *
     * @param config SessionConfig
     */
    public void applyConfig(SessionConfig config) {
        // A null config keeps the current values; the rescan count is logged either way.
        if (config != null) {
            sessionId = config.getLanguage();
            scanCount = config.getMaxRetries();
            rescanInterval = config.getMaxSize();
            minScanInterval = config.getMaxBytes();
            maxRescans = config.getMinDelay();
            autoWifi = config.hasLookback();
            scanStrategy = config.getBurstCount();
            networkAccuracyLimit = config.getPollInterval();
            gpsAccuracyLimit = config.getWindowSize();
            fusedFirst = config.isMockAllowed();
            Logger.info("Minimum scanning interval: " + this.minScanInterval);
            Logger.info("Rescanning interval: " + this.rescanInterval);
        }
        Logger.info("Rescanning attempts count: " + this.maxRescans);
    }

    /**
     * start request for location updates
     *
     * @param keepNetworkOn request networkUpdates
     * @param enableCell    enableCellScanner
     * @param flags         location flags
     */
    @SuppressLint("LongLogTag")
    public synchronized void start(boolean keepNetworkOn, boolean enableCell, int flags) {
        // Restarts call start again, so each attempt re-marks its start time for
        // timeUntilNextScan.
        markScanStart();
        // Only the first attempt loads maxRescans; restarts keep the decremented count.
        if (rescansLeft == -1)
            rescansLeft = maxRescans;
        // Each attempt starts with no fixes and no last-known locations.
        lastLocations.clear();
        providerReadings.clear();
        keepNetworkUpdates = keepNetworkOn;
        cellScanEnabled = enableCell;
        scanFlags = flags;

        registerStatusListeners();
        // On EngineException, updates stop, pending handler messages are removed and the error
        // code and message go to the client's callback handler instead of a result message.
        // rescansLeft is left unchanged.
        try {
            loadLastKnownLocations();
            prepareScan(flags);
        } catch (EngineException e) {
            stopUpdates();
            handlerRef.get().removeCallbacksAndMessages(null);
            callbackRef.get().getCallbackHandler().onResult(e.getCode(), e.getMessage());
            return;
        }
        String s = "Available providers: ";

        for (String p : activeProviders) {
            s = (s + p);
        }
        Logger.info(s);

        // With nothing to listen to, the session ends at once with code 101.
        if (activeProviders.isEmpty()) {
            notifyResult(101);
            rescansLeft = -1;
            Logger.warning("There are no active location providers.");
        } else {
            if (scanStrategy == 1)
                scheduleTimeout();
            else
                scheduleRescan();
        }
    }

    /**
     * @param f locationFix
     * @return true if the fix is within the GPS accuracy limit
     */
    protected boolean isGpsAccurate(LocationFix f) {
        // Inclusive comparison: with the default limit 200, an accuracy of exactly 200.0 passes.
        return (f.getLocation().getAccuracy() <= gpsAccuracyLimit);
    }

    /**
     * Returns false when the location service cannot be obtained.
     */
    protected boolean isProviderEnabled(String provider) {
        Object s = AppContext.getSystemService("location");
        return (s != null && ((LocationManager) s).isProviderEnabled(provider));
    }

    /**
     * @param wifi turn on wifi before requesting updates
     * @return true if network updates are requested
     */
    protected boolean requestNetworkUpdates(boolean wifi) {

        LocationManager lm = (LocationManager) AppContext.getSystemService("location");
        if (lm.isProviderEnabled("network")) {
            if (wifi)
                enableWifi();
            try {
                // Updates every 100 ms with no minimum distance.
                lm.requestLocationUpdates("network", 100, 0, locationListener);
            } catch (SecurityException e) {
                AndroidUtils.handleSecurityException();
            }
            // Marks that stopUpdates must call removeUpdates on the LocationManager.
            updatesRequested = true;
            activeProviders.add("network");
            return true;
        } else
            return false;
    }

    public Map<String, Location> getLastLocations() {
        return lastLocations;
    }

    /**
     * @param flags location flags
     */
    protected void prepareScan(int flags) {
        // Clears per-attempt state, then requests GPS, then the cell-based provider, then fused or
        // network. scanStartTime is set last, so fix ages count from after the requests are made.
        updatesRequested = false;
        providersWithFix.clear();
        activeProviders.clear();
        // Clears timedOut so the listener accepts locations again after a previous attempt
        // finished.
        locationListener.reset();
        requestGpsUpdates();
        tryExternalProvider(flags);
        requestByPriority();
        scanStartTime = AndroidUtils.nowMillis();
    }

    /**
     * @param f location fix
     * @return true if the fix is within the network accuracy limit
     */
    protected boolean isNetworkAccurate(LocationFix f) {
        return (f.getLocation().getAccuracy() <= networkAccuracyLimit);
    }

    /**
     * @return instance of GpsLocation
     */
    public GpsLocation getScanResult() {
        return scanResult;
    }

    /**
     * @param flags location flags
     * @return true if the external provider was started
     */
    protected boolean tryExternalProvider(int flags) {
        // Short-circuits, so no cell scan is attempted unless cell scanning was enabled in start.
        if (cellScanEnabled && tryCellScan(flags)) {
            activeProviders.add("ExternalLocationProvider");
            return true;
        }
        return false;
    }

    /**
     * stop and remove location updates
     */
    public void stopUpdates() {
        // Wifi is switched off only when enableWifi switched it on, leaving a user-enabled radio
        // untouched.
        if (wifiEnabledByUs) {
            wifiEnabledByUs = false;
            WifiManager wifi = (WifiManager) AppContext.getSystemService("wifi");
            if (wifi != null)
                wifi.setWifiEnabled(false);
        }
        activeProviders.clear();
        // Cancels the pending scheduled check. Any exception from the handler is ignored so the
        // rest of the teardown still runs.
        if (scanTask != null) {
            try {
                handler.removeCallbacks(scanTask);
            } catch (Exception e) {
            }
            scanTask = null;
        }
        // fusedActive reflects the most recent isFusedAvailable call.
        if (fusedActive) {
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
            } catch (Exception e) {

            }

        }
        LocationManager lm = (LocationManager) AppContext.getSystemService("location");
        // LocationManager updates are removed only if the GPS or network path requested them.
        if (updatesRequested && lm != null) {
            try {
                lm.removeUpdates(locationListener);
            } catch (Exception e) {
                Logger.warning("Can not remove GPS location updates. Details: " + e.getMessage());
            }
            try {
                lm.removeUpdates((LocationListener) locationListener);
            } catch (Exception e) {
                Logger.warning("Can not remove Network location updates. Details: " + e.getMessage());
            }
            updatesRequested = false;
        }
        // The cell scanner is stopped on every call, whether or not a cell scan began.
        cellScanner.stop();
        try {
            if (statusListener != null) {
                statusListener.reset();
                if (lm != null) {
                    // Unregistration uses the same API family as registerStatusListeners, which
                    // requires the tracker to implement the matching GNSS or GpsStatus interfaces.
                    if (DeviceChecks.isNougatOrLater()) {
                        lm.unregisterGnssStatusCallback((GnssStatus.Callback) statusListener);
                        lm.removeNmeaListener((OnNmeaMessageListener) statusListener);
                    } else {
                        lm.removeGpsStatusListener((GpsStatus.Listener) statusListener);
                        lm.removeNmeaListener((GpsStatus.NmeaListener) statusListener);
                    }
                }
            }
        } catch (Exception e) {
            Logger.warning("Can not remove GPS/NMEA status listeners. Details: " + e.getMessage());
        }
    }

    /**
     * @param flags location flags
     * @return true if a cell scan was started
     */
    protected boolean tryCellScan(int flags) {
        // Holds the first failed check, logged when no scan starts.
        String reason = "";
        if (!CellScanner.isGsm())
            reason = "The device doesn't support GSM Radio Type.";
        else {
            CellData cd = CellScanner.scanCells();
            if (cd != null) {
                // Needs at least one cell with positive cid and lac.
                if (cd.hasUsableCell()) {
                    AndroidUtils.trackEvent(callbackRef.get().getTimings(), "wifigsm.start");
                    // The cell provider is started with the session id and count, and its results
                    // are delivered to locationListener.
                    cellScanner.beginScan(sessionId, scanCount);
                    cellScanner.scanCellData(null, cd, locationListener, flags);
                    return true;
                } else
                    reason = "Could not get a list of cell Towers.";
            } else
                reason = "Could not get Cell data (result=null).";
        }
        Logger.warning(reason);
        return false;
    }

    /**
     * get most recent location info
     */
    protected void refreshScanResult() {
        // With no tracker, scanResult keeps its previous value.
        if (statusListener != null)
            scanResult = statusListener.getLastLocation();
    }

    //We are loading last location from GPS, Network and fused providers
    protected void loadLastKnownLocations() {
        // Each provider is read independently; a failure is logged and the next provider is still
        // tried.
        LocationManager lm = (LocationManager) AppContext.getSystemService("location");
        if (lm.isProviderEnabled("gps")) {
            try {
                Location l = lm.getLastKnownLocation("gps");
                if (l != null)
                    lastLocations.put("gps", l);
            } catch (SecurityException e) {
                AndroidUtils.handleSecurityException();
            } catch (Exception e) {
                Logger.warning("Can not get last known GPS location. Details: " + e.getMessage());
            }
        }


        if (lm.isProviderEnabled("network")) {
            try {
                Location l = lm.getLastKnownLocation("network");
                if (l != null)
                    lastLocations.put("network", l);
            } catch (SecurityException e) {
                AndroidUtils.handleSecurityException();
            } catch (Exception e) {
                Logger.warning("Can not get last known Network location. Details: " + e.getMessage());
            }
        }
        // isFusedAvailable also updates fusedActive as a side effect.
        if(isFusedAvailable()){
            try {
                Location l = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                if (l != null)
                    lastLocations.put("fused", l);
                } catch (SecurityException e) {
                    AndroidUtils.handleSecurityException();
                } catch (Exception e) {
                    Logger.warning("Can not get last known Fused location. Details: " + e.getMessage());
                }
        }
    }

    /**
     * update scan start time
     */
    protected void markScanStart() {
        scanStart = AndroidUtils.nowMillis();
    }

    /**
     * Called from the constructor and again on every start.
     */
    private void registerStatusListeners() {
        LocationManager lm = (LocationManager) AppContext.getSystemService("location");
        try {
            if (DeviceChecks.isNougatOrLater()) {
                lm.addNmeaListener((OnNmeaMessageListener) statusListener);
                lm.registerGnssStatusCallback((GnssStatus.Callback) statusListener);
            } else {
                lm.addNmeaListener((GpsStatus.NmeaListener) statusListener);
                lm.addGpsStatusListener((GpsStatus.Listener) statusListener);
            }
        } catch (SecurityException e) {
            AndroidUtils.handleSecurityException();
        }
    }

    /**
     * schedule rescan if accurate fix is not found yet
     */
    protected void scheduleRescan() {
        // Runs once, rescanInterval ms after scheduling. hasUsableFix is true when some reading
        // exists, unless the only one is from the external provider and its best fix has a nonzero
        // rank. With GPS and network enabled, no usable fix and more than one rescan left, it
        // restarts; for example, rescansLeft 5 logs "Rescanning #1". Otherwise it reports 101 if
        // there is an accurate network or fused fix or rescanInterval has elapsed.
        scanTask = new Runnable() {
            @Override
            public void run() {
                // Check if at least one provider returned any location
                // fix and it is not only a Cell location. If rescanning
                // is enabled and is time for it, request another location
                // updates. Otherwise return location fix.
                long now = AndroidUtils.nowMillis();
                long timeElapsed = now - scanStartTime;
                boolean hasUsableFix = !providerReadings.isEmpty() &&
                        !(providerReadings.size() == 1 &&
                                providerReadings.containsKey("ExternalLocationProvider") &&
                                ((LocationFix) providerReadings.get("ExternalLocationProvider").getBestFix()).getRank() != 0);
                        if (isProviderEnabled("gps") && isProviderEnabled("network") && !hasUsableFix && rescansLeft > 1) {
                    Logger.info("Rescanning #" + (maxRescans - rescansLeft + 1));
                    rescansLeft--;
                    stopUpdates();
                    start(keepNetworkUpdates, cellScanEnabled, scanFlags);
                } else if (hasAccurateNetwork() || timeElapsed > rescanInterval) {
                    notifyResult(101);
                    rescansLeft = -1;
                }
            }
        };
        // Handler() binds to the calling thread's Looper.
        handler = new Handler();
        handler.postDelayed(this.scanTask, this.rescanInterval);
    }

    /**
     * callback if fix is not found
     */
    protected void scheduleTimeout() {
        // Runs once after rescanInterval. With no usable fix: GPS disabled reports 103; network
        // enabled with more than one rescan left restarts without resetting rescansLeft; an
        // accurate fix or elapsed time reports 101. With a usable fix, only an accurate fix or
        // elapsed time reports 101. Every branch that reports reaches the rescansLeft reset below.
        scanTask = new Runnable() {
            @Override
            public void run() {
                long now = AndroidUtils.nowMillis();
                long timeElapsed = now - scanStartTime;
                boolean noFix = providerReadings.isEmpty() ||
                        (providerReadings.size() == 1 &&
                                providerReadings.containsKey("ExternalLocationProvider") &&
                                providerReadings.get("ExternalLocationProvider").getBestFix().getRank() != 0);
                if (noFix) {
                    if (!isProviderEnabled("gps")) {
                        notifyResult(103);
                    } else if (isProviderEnabled("network") && rescansLeft > 1) {
                        Logger.info("Rescanning #" + (maxRescans - rescansLeft + 1));
                        rescansLeft--;
                        stopUpdates();
                        start(keepNetworkUpdates, cellScanEnabled, scanFlags);
                        return;
                    } else if (hasAccurateFix() || timeElapsed > rescanInterval) {
                        notifyResult(101);
                    } else {
                        return;
                    }
                } else if (hasAccurateFix() || timeElapsed > rescanInterval) {
                    notifyResult(101);
                } else {
                    return;
                }
                rescansLeft = -1;
            }
        };
        this.handler = new Handler();
        this.handler.postDelayed(this.scanTask, this.rescanInterval);
    }

    /**
     * @return true if apiclient is connected
     */
    protected boolean isFusedAvailable() {
        // Also updates fusedActive, which stopUpdates and hasAccurateNetwork read.
        fusedActive = (apiClient != null && apiClient.isConnected());
        return fusedActive;
    }

    /**
     * turn on wifi if autoWifi is allowed
     */
    protected void enableWifi() {
        WifiManager wifi = (WifiManager) AppContext.getSystemService("wifi");
        // Wifi is turned on only when autoWifi is set, CHANGE_WIFI_STATE is granted and wifi is
        // currently off. Only then is wifiEnabledByUs set.
        if (autoWifi && AppContext.getContext().checkCallingOrSelfPermission("android.permission.CHANGE_WIFI_STATE") == 0 && wifi != null &&
                !wifi.isWifiEnabled()) {
            Logger.info("Auto turn on wifi");
            wifi.setWifiEnabled(true);
            wifiEnabledByUs = true;
        }
    }

    /**
     * get the diagnostics
     *
     * @return true if diagnostics collection is successful
     */
    public boolean collectDiagnostics() {
        // Returns false when the client is gone or has no custom-field map. Otherwise it fills
        // string values ("1"/"0" flags, version name, mode) and returns true.
        boolean result = false;
        if (callbackRef.get() != null) {
            Map diagnostics = callbackRef.get().getCustomFieldValues();
            if (diagnostics != null) {
                boolean should_enabled = DeviceChecks.isLocationEnabled(AppContext.getContext());
                diagnostics.put("location_services", should_enabled ? "1" : "0");
                String googlePlayServicesVersion = "";
                try {
                    PackageInfo info = AppContext.getContext().getPackageManager().getPackageInfo("com.google.android.gms", 0);
                    googlePlayServicesVersion = info.versionName;
                } catch (PackageManager.NameNotFoundException exception) {
                    Logger.warning("Can not get Google Play Service version. Details: " + exception.getMessage());
                }
                // An empty version is stored when the Play services package is not found.
                diagnostics.put("gp_version", googlePlayServicesVersion);

                LocationManager o_locationManager = (LocationManager) AppContext.getSystemService(Context.LOCATION_SERVICE);
                if (o_locationManager != null) {
                    boolean is_GPS = o_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    diagnostics.put("gps", is_GPS ? "1" : "0");
                    boolean is_Network = o_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    diagnostics.put("network", is_Network ? "1" : "0");
                } else

                    Logger.warning("Can not check GPS/Network location providers status. Can not get system LocationManager instance.");

                try {
                    if (DeviceChecks.isKitKatOrLater()) {
                        String loc_mode;
                        // Maps settings 0 to 3 to names and anything else to "N/A". A missing
                        // setting logs an error and leaves "mode" unset.
                        switch (Settings.Secure.getInt(AppContext.getContext().getContentResolver(), "location_mode")) {
                            case 0:
                                loc_mode = "OFF";
                                break;
                            case 1:
                                loc_mode = "SENSORS_ONLY";
                                break;
                            case 2:
                                loc_mode = "BATTERY_SAVING";
                                break;
                            case 3:
                                loc_mode = "HIGH_ACCURACY";
                                break;
                            default:
                                loc_mode = "N/A";
                                break;
                        }
                        diagnostics.put("mode", loc_mode);
                    }
                } catch (Settings.SettingNotFoundException exception) {
                    Logger.error("Can not get location mode. Details: " + exception.getMessage());
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * @return true if updates for Network and fused providers are requested
     */
    protected boolean requestByPriority() {
        // In fusedFirst mode, fused is requested when connected and network is always requested
        // without enabling wifi again. The return value reflects only the network request.
        if (fusedFirst) {
            enableWifi();
            if (isFusedAvailable()) {
                try {
                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener);
                } catch (SecurityException e) {
                    AndroidUtils.handleSecurityException();
                }
                activeProviders.add("fused");
            }
            return requestNetworkUpdates(false);
        }

        if (isFusedAvailable()) {
            enableWifi();
            // Network runs alongside fused only when start asked to keep network updates; its
            // result is not used.
            if (keepNetworkUpdates)
                requestNetworkUpdates(false);
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener);
            } catch (SecurityException e) {
                AndroidUtils.handleSecurityException();
            }
            activeProviders.add("fused");
            return true;
        } else
            return requestNetworkUpdates(true);
    }

    /**
     * @return true if updates for GPS are requested
     */
    protected boolean requestGpsUpdates() {
        LocationManager lm = (LocationManager) AppContext.getSystemService("location");
        if (lm.isProviderEnabled("gps")) {
            try {
                // GPS updates every 100 ms with no minimum distance.
                lm.requestLocationUpdates("gps", 100, 0, locationListener);
            } catch (SecurityException e) {
                AndroidUtils.handleSecurityException();
            }
            updatesRequested = true;
            activeProviders.add("gps");
            return true;
        } else
            return false;

    }

    /**
     * @return true if there is a provider with fix
     */
    protected boolean hasProviderWithFix() {
        // True once any provider still in activeProviders has delivered a location.
        for (String provider : activeProviders) {
            if (providersWithFix.contains(provider)) {
                return true;
            }
        }
        return false;
    }

    /**
     * check if an accurate GPS fix is found
     *
     * @return true is accurate fix is found
     */
    protected boolean hasAccurateGps() {
        LocationFix f = null;
        if (providerReadings.containsKey("gps"))
            f = ((FixSortedSet) providerReadings.get("gps")).getBestFix();
        // No GPS readings, or a best fix above gpsAccuracyLimit, gives false.
        return (f != null && isGpsAccurate(f));
    }

    /**
     * check if an accurate GPS or network fix is found
     *
     * @return true if Location fix is accurate
     */
    protected boolean hasAccurateFix() {
        return hasAccurateGps() || hasAccurateNetwork();
    }

    /**
     * check if an accurate fused or network fix is found
     *
     * @return boolean
     */
    protected boolean hasAccurateNetwork() {
        // In fusedFirst mode only the network fix counts. Otherwise the fused fix counts, and the
        // network fix counts only while fused is inactive. Example: fusedActive true with a 50 m
        // network fix and no fused fix gives false.
        LocationFix ff = null, nf = null;
        if (fusedFirst) {
            if (providerReadings.containsKey("network"))
                nf = ((FixSortedSet) providerReadings.get("network")).getBestFix();
        } else {
            if (providerReadings.containsKey("fused")) ff = ((FixSortedSet) providerReadings.get("fused")).getBestFix();
            if (providerReadings.containsKey("network") && !fusedActive)
                nf = ((FixSortedSet) providerReadings.get("network")).getBestFix();
        }
        return (ff != null && isNetworkAccurate(ff)) || (nf != null && isNetworkAccurate(nf));
    }

    /**
     * listener for location updates from all providers
     */
    protected abstract class ProviderListener implements LocationListener, com.google.android.gms.location.LocationListener {
        /**
         * elapsed is the age in ms of the latest location since scanStartTime. timedOut blocks
         * further handling once a result is posted.
         */
        protected long elapsed = 0;
        protected boolean timedOut = false;

        /**
         * Recording comes first so the timeout check sees the new fix.
         */
        protected void handleLocation(Location l) {
            recordLocation(l);
            checkTimeout(l);
        }

        protected void recordLocation(Location l) {
            elapsed = AndroidUtils.nowMillis() - scanStartTime;
            String provider = l.getProvider();
            // Fixes from the external provider carry the cell scanner's source, label and rank;
            // other fixes carry only location and age.
            if (!provider.contains("ExternalLocationProvider")) {
                LocationFix fix = new LocationFix(l, elapsed);
                FixSortedSet readings;
                if (!providerReadings.containsKey(provider)) {
                    readings = new FixSortedSet(provider);
                    readings.add(fix);
                    providerReadings.put(provider, readings);
                } else
                    providerReadings.get(provider).add(fix);
                // A fix is flagged as mocked when its provider has no active request. This
                // includes GPS fixes arriving after GPS was dropped on timeout.
                fix.setMocked(!activeProviders.contains(provider));
            } else {
                LocationFix fix = new LocationFix(l, elapsed, cellScanner.getSource(), cellScanner.getLabel(), cellScanner.getRank());
                FixSortedSet readings;
                if (!providerReadings.containsKey(provider)) {
                    readings = new FixSortedSet(provider);
                    readings.add(fix);
                    providerReadings.put(provider, readings);
                } else
                    providerReadings.get(provider).add(fix);
                fix.setMocked(!activeProviders.contains(provider));
            }
            // GPS is dropped from activeProviders once elapsed reaches the tracker's fix timeout
            // while the tracker reports no fix. It then no longer counts for hasProviderWithFix.
            boolean fixTimeOut = elapsed >= statusListener.getFixTimeout();
            if (fixTimeOut && !statusListener.isFixed() && (activeProviders.contains("gps"))) {
                activeProviders.remove("gps");
                Logger.info("Timeout, Remove GPS provider..." + statusListener.getFixTimeout() + " " + (System
                        .currentTimeMillis() - scanStartTime));
            }

            if (!providersWithFix.contains(provider))
                providersWithFix.add(provider);
        }

        protected void checkTimeout(Location l) {
            // Nothing happens until an active provider has a fix. After rescanInterval the result
            // is reported regardless of accuracy. Before minScanInterval has passed, an accurate
            // fix schedules a recheck for the remaining time instead of reporting now; for
            // example, with 3000 ms minimum and 1200 ms gone, the recheck runs in 1800 ms. After
            // minScanInterval, an accurate fix reports immediately.
            if (hasProviderWithFix()) {
                if (elapsed > rescanInterval) {
                    timedOut = true;
                } else {
                    boolean accurate;
                    final long interval = timeUntilNextScan(-1);
                    if (interval > 0) {
                        accurate = hasAccurateFix();
                        if (accurate) {
                            // The recheck reports only if the fix is still accurate and no other
                            // path has already finished the session.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (hasAccurateFix() && !timedOut) {
                                        timedOut = true;
                                        notifyResult(101);
                                        rescansLeft = -1;
                                    }
                                }
                            }, interval);
                        }
                        return;
                    }
                    accurate = hasAccurateFix();
                    if (!accurate) {
                        return;
                    }
                    timedOut = true;
                }
                notifyResult(101);
                rescansLeft = -1;

            }
        }

        public void reset() {
            timedOut = false;
        }

        @Override
        public void onLocationChanged(Location location) {
            // The lock is taken before reading timedOut, and every path releases it, including
            // null locations and exceptions from handleLocation.
            updateLock.lock();
            if (timedOut) {
                updateLock.unlock();
                return;
            }
            if (location != null)
                try {
                    handleLocation(location);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    updateLock.unlock();
                }
            else updateLock.unlock();
        }

        /**
         * Provider enable and disable events are ignored; availability is checked when requests
         * are made.
         */
        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Connection failure is not acted on; apiClient then stays disconnected, so isFusedAvailable
     * returns false.
     */
    protected class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

        @Override
        public void onConnectionFailed(ConnectionResult result) {
        }
    }

    /**
     * Connection state is read on demand through isConnected in isFusedAvailable, so these
     * callbacks do nothing.
     */
    protected class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

        @Override
        public void onConnectionSuspended(int cause) {
        }

        @Override
        public void onConnected(Bundle connectionHint) {
        }
    }
}
