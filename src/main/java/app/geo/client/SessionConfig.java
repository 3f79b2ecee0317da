/*
 * Holds the settings of one location session, either filled in full by the long constructor or,
 * through the short constructor, left at field defaults with only an error code and a transaction
 * id. Both constructors pass a message table to every ErrorCode constant through applyStringTable
 * before they return. Most members return a stored field as it is, and the has… methods turn a
 * count into a flag. A separate name-to-string map, set after construction through setSettings,
 * backs the indoor, TrueIP and throttle getters, which parse their value on every call and fall
 * back to a default.
 */
package app.geo.client;

import android.util.SparseArray;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import c.d.location.ErrorMessages;

/**
 * Settings of a location session.
 */
public class SessionConfig {
	private boolean active;

	/**
	 * Starts empty rather than null so that isSecure and hasAnyUrl can read it on an instance
	 * built by the short constructor.
	 */
	private String primaryUrl = "";

	/**
	 * Starts empty for the same reason as primaryUrl.
	 */
	private String secondaryUrl = "";

	private boolean pinningEnabled = false;

	private boolean networkEnabled;

	private String deviceModel;

	private boolean verbose;

	private int logLevel;

	private int batchSize;

	/**
	 * The default of 200 only survives on instances from the short constructor, because the long
	 * constructor overwrites it with its windowSize argument.
	 */
	private int windowSize = 200;

	private String apiKey = "";

	/**
	 * Likewise, 280 only remains on error-only instances from the short constructor.
	 */
	private int pollInterval = 280;

	private long startTime;

	private double radius = 0;

	private List<X509Certificate> certificates = null;

	private int maxRetries = 0;

	private List<String> urlList = null;

	private boolean cacheEnabled = false;

	private boolean retryEnabled;

	private boolean wifiEnabled;

	private int cellCount;

	private int wifiCount;

	/**
	 * Held in milliseconds, converted from the seconds the constructor receives.
	 */
	private int scanIntervalMs;

	private int accuracyLimit;

	private boolean backgroundAllowed;

	private boolean highAccuracy;
	
	private boolean strict;

	private String userAgent = "";

	private boolean sendLogs = false;

	private String sessionId;

	private String model;

	private String region;

	/**
	 * Filled from the constructor's cacheMinAccuracy argument.
	 */
	private int minAccuracy;

	public String getSessionToken() {
		return sessionToken;
	}

	private String locale;

	private boolean tracking = false;

	private boolean accurate;

	private int burstCount;

	private int batchLimit;

	private int lookback;

	private int minDelay;

	private int delay;

	private int sampleCount;

	private int maxSize;

	private boolean profiling;

	/**
	 * Byte cap derived in the constructor from maxCacheSize and clamped to maxSize.
	 */
	private int maxBytes;

	private int maxAge;

	private JSONObject extraJson = null;

	public boolean isFallbackEnabled() {
		return fallbackEnabled;
	}

	private boolean fallbackEnabled;

	private boolean ready;

	private boolean mockAllowed;

	private boolean silent;

	private String sessionToken;

	/**
	 * Returns 32767 when limitsByName is unset or lacks the name, so an unset map gives 32767 for
	 * every name. A name mapped to a null Integer passes containsKey and then fails when the value
	 * is unboxed.
	 */
	public int getLimitFor(String extra) {
		if (limitsByName != null && limitsByName.containsKey(extra)) {
			return limitsByName.get(extra);
		}
		return 32767;
	}

	private int priority;

	private boolean offline;

	private boolean compact;

	public int getMinDelay() {
		return minDelay;
	}

	public String getPrimaryUrl() {
		return primaryUrl;
	}

	private String tag;

	/**
	 * Only a strictly positive delay counts, so 0 and negative values read as no delay.
	 */
	public boolean hasDelay() {
		return delay > 0;
	}

	private String appId;

	private String source;

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * Same positive-only rule as hasDelay, applied to lookback.
	 */
	public boolean hasLookback() {
		return lookback > 0;
	}

	public int getSampleCount() {
		return sampleCount;
	}

	private boolean cached;

	public void setLimitsByName(HashMap<String, Integer> limitsByName) {
		this.limitsByName = limitsByName;
	}

	private String version;

	private String label;

	public int getBurstCount() {
		return burstCount;
	}

	/**
	 * Stays NONE unless the short constructor is given another code; the long constructor sets
	 * NONE at both its start and its end.
	 */
	private ErrorCode errorCode = ErrorCode.NONE;

	/**
	 * Stays empty on instances from the long constructor; only the short constructor stores a
	 * caller's id.
	 */
	private String transactionId = "";

	public void setExtraJson(JSONObject extraJson) {
		this.extraJson = extraJson;
	}

	/**
	 * Same positive-only rule as hasDelay, applied to batchLimit.
	 */
	public boolean hasBatchLimit() {
		return batchLimit > 0;
	}

	private boolean prefetch;

	private int retryCount;

	private boolean allowCellular;

	private boolean allowRoaming;

	private boolean allowBackground;

	private boolean allowTracking;

	private String language;

	private String packageName;

	private String deviceId;

	private String carrier;

	private String country;

	private String build;

	/**
	 * Null until setLimitsByName is called; getLimitFor checks for this before reading.
	 */
	private HashMap<String, Integer> limitsByName = null;

	private SparseArray<String[]> stringTable;

	public boolean isReady() {
		return ready;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public int getPriority() {
		return priority;
	}

	public String getLabel() {
		return label;
	}

	public boolean isSilent() {
		return silent;
	}

	public String getSource() {
		return source;
	}

	public String getVersion() {
		return version;
	}

	public String getAppId() {
		return appId;
	}

	public String getPackageName() {
		return packageName;
	}

	public boolean isCompact() {
		return compact;
	}

	public String getTag() {
		return tag;
	}

	public boolean isOffline() {
		return offline;
	}

	public boolean isCached() {
		return cached;
	}

	public boolean isPrefetch() {
		return prefetch;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public boolean isAllowCellular() {
		return allowCellular;
	}

	public boolean isAllowRoaming() {
		return allowRoaming;
	}

	public boolean isAllowBackground() {
		return allowBackground;
	}

	public boolean isAllowTracking() {
		return allowTracking;
	}

	public int getPollInterval() {
		return pollInterval;
	}

	public String getLanguage() {
		return language;
	}

	public boolean isActive() {
		return active;
	}

	public String getCountry() {
		return country;
	}

	public boolean isNetworkEnabled() {
		return networkEnabled;
	}

	public String getCarrier() {
		return carrier;
	}

	public boolean isWifiEnabled() {
		return wifiEnabled;
	}

	public String getBuild() {
		return build;
	}

	public boolean isRetryEnabled() {
		return retryEnabled;
	}

	public boolean isAccurate() {
		return accurate;
	}

	public boolean isBackgroundAllowed() {
		return backgroundAllowed;
	}

	public String getModel() {
		return model;
	}

	/**
	 * Same positive-only rule as hasDelay, applied to the cell scan count.
	 */
	public boolean hasCellCount() {
		return cellCount > 0;
	}

	public boolean isProfiling() {
		return profiling;
	}

	public int getWifiCount() {
		return wifiCount;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getScanIntervalMs() {
		return scanIntervalMs;
	}

	public boolean isSecure() {
		return primaryUrl.contains("https://");
	}

	public int getAccuracyLimit() {
		return accuracyLimit;
	}

	public List<X509Certificate> getCertificates() {
		return certificates;
	}

	public boolean isVerbose() {
		return verbose;
	}

	public String getSecondaryUrl() {
		return secondaryUrl;
	}

	public boolean isStrict() {
		return strict;
	}

	public String getApiKey() {
		return apiKey;
	}
	
	public String getUserAgent() {
		return userAgent;
	}

	public boolean isPinningEnabled() {
		return pinningEnabled;
	}

	/**
	 * True when either URL differs from the empty string. Because equals is called on the literal,
	 * a null URL also counts as present, so a null primary and an empty secondary give true.
	 */
	public boolean hasAnyUrl() {
		return !"".equals(primaryUrl) || !"".equals(secondaryUrl);
	}

	public String getSessionId() {
		return sessionId;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public String getDeviceModel() {
		return this.deviceModel;
	}

	public JSONObject getExtraJson() {
		return this.extraJson;
	}

	public String getTransactionId() {
		return this.transactionId;
	}

	private boolean compressed = false;
	private boolean encrypted = false;

	public boolean isCompressed() {
		return compressed;
	}

	public double getRadius() {
		return radius;
	}

	public boolean isEncrypted() {
		return this.encrypted;
	}

	public int getMinAccuracy() {
		return minAccuracy;
	}

	public boolean isTracking() {
		return this.tracking;
	}

	public int getMaxRetries() {
		return this.maxRetries;
	}

	public String getRegion() {
		return this.region;
	}

	public List<String> getUrlList() {
		return this.urlList;
	}

	public String getLocale() {
		return this.locale;
	}

	public boolean isCacheEnabled() {
		return this.cacheEnabled;
	}

	public int getMaxBytes() {
		return this.maxBytes;
	}

	public boolean isSendLogs() {
		return this.sendLogs;
	}

	public int getWindowSize() {
		return this.windowSize;
	}

	public int getBatchSize() {
		return this.batchSize;
	}

	public boolean isHighAccuracy() {
		return this.highAccuracy;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public int getMaxAge() {
		return maxAge;
	}

	public boolean isMockAllowed() {
		return mockAllowed;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public SessionConfig(String primaryUrlStr, String secondaryUrlStr, String apiKey, boolean pinningEnabled,

			double radius, List<X509Certificate> certificates,

			int maxRetries, List<String> url_list, boolean cacheEnabled,

			boolean sendLogs, int cacheMinAccuracy, int batchSize, int logLevel, int maxAge, int maxSize,

			int minDelay, int delay, int lookback,

			int burstCount, int sampleCount, int batchLimit, long startTime,

			int pollInterval, boolean active, boolean networkEnabled, boolean wifiEnabled, boolean retryEnabled,

			boolean backgroundAllowed, int cellScanCount, int wifiScanCount, int scanInterval,

			int accuracyLimit, boolean verbose, boolean strictMode, int retryAttempts, String userAgent,

			String sessionId, String model, boolean compress, boolean encrypt, boolean tracking,

			String region, String locale, int maxCacheSize, int windowSize,

			boolean fallbackEnabled, boolean mockAllowed, boolean highAccuracy, boolean silent, boolean offline,

			boolean compact, String tag, String sessionToken, int priority, String source, String version,

			String appId, String packageName, String deviceId, String ignored, String label, String carrier,

			boolean cached, boolean prefetch, int retryCount, boolean allowCellular, boolean allowRoaming,

			boolean allowBackground, boolean allowTracking, String language, String country,

			SparseArray<String[]> errorMessages, String build,

			boolean accurate, String deviceModel, boolean profiling, boolean ready) {
		// Passes the shared default table to every ErrorCode before any field is copied.
		applyStringTable(ErrorMessages.errorMessages);
		this.primaryUrl = primaryUrlStr;
		this.secondaryUrl = secondaryUrlStr;
		this.apiKey = apiKey;
		this.pinningEnabled = pinningEnabled;
		this.transactionId = "";
		this.errorCode = ErrorCode.NONE;
		this.radius = radius;
		this.certificates = certificates;
		this.maxRetries = maxRetries;
		this.urlList = url_list;
		this.cacheEnabled = cacheEnabled;
		this.sendLogs = sendLogs;
		this.minAccuracy = cacheMinAccuracy;
		this.windowSize = windowSize;
		this.logLevel = logLevel;
		this.maxAge = maxAge;
		this.maxSize = maxSize;
		this.minDelay = minDelay;
		this.delay = delay;
		this.lookback = lookback;
		this.burstCount = burstCount;
		this.sampleCount = sampleCount;
		this.batchLimit = batchLimit;
		this.startTime = startTime;
		this.pollInterval = pollInterval;
		this.active = active;
		this.networkEnabled = networkEnabled;
		this.wifiEnabled = wifiEnabled;
		this.retryEnabled = retryEnabled;
		this.backgroundAllowed = backgroundAllowed;
		this.cellCount = cellScanCount;
		this.wifiCount = wifiScanCount;
		// Converts seconds to milliseconds, so 15 becomes 15000; the int product overflows for
		// arguments above about 2147483 seconds.
		this.scanIntervalMs = scanInterval * 1000;
		this.accuracyLimit = accuracyLimit;
		this.verbose = verbose;
		this.strict = strictMode;
		this.userAgent = userAgent;
		this.sessionId = sessionId;
		this.model = model;
		this.compressed = compress;
		this.encrypted = encrypt;
		this.tracking = tracking;
		this.region = region;
		this.locale = locale;
		// Limited by the maximum size.
		int calculatedMaxBytes = maxCacheSize * 1000;
		this.maxBytes = calculatedMaxBytes;
		// For maxCacheSize 5 and maxSize 3000, 5000 is above 3000, so maxBytes becomes 3000; with
		// maxCacheSize 2 it stays 2000. The multiplication is int, so a very large maxCacheSize
		// overflows before this check.
		if (calculatedMaxBytes > maxSize) {
			this.maxBytes = maxSize;
		}
		this.batchSize = batchSize;
		this.fallbackEnabled = fallbackEnabled;
		this.mockAllowed = mockAllowed;
		this.highAccuracy = highAccuracy;
		this.silent = silent;
		this.offline = offline;
		this.compact = compact;
		this.tag = tag;
		this.sessionToken = sessionToken;
		this.priority = priority;
		this.source = source;
		this.version = version;
		this.appId = appId;
		this.packageName = packageName;
		this.deviceId = deviceId;
		this.label = label;
		this.carrier = carrier;
		this.cached = cached;
		this.stringTable = errorMessages;
		this.prefetch = prefetch;
		this.retryCount = retryCount;
		this.allowCellular = allowCellular;
		this.allowRoaming = allowRoaming;
		this.allowBackground = allowBackground;
		this.allowTracking = allowTracking;
		this.language = language;
		this.country = country;
		// Passes the caller's table after the default one, so for each ErrorCode this is the last
		// table applied.
		applyStringTable(errorMessages);
		this.errorCode = ErrorCode.NONE;
		this.build = build;
		this.accurate = accurate;
		this.deviceModel = deviceModel;
		this.profiling = profiling;
		this.ready = ready;
	}

	/**
	 * Builds an error-only result in which only the code, the id and the default message table are
	 * set. Every other field keeps its initial value, such as empty URLs, windowSize 200 and
	 * pollInterval 280, and the settings map starts empty.
	 */
	public SessionConfig(ErrorCode statusCode, String transactionIdentifier) {
		this.errorCode = statusCode;
		this.transactionId = transactionIdentifier;
		applyStringTable(ErrorMessages.errorMessages);
	}

	/**
	 * Hands the same table to each ErrorCode constant in declaration order; what each constant
	 * keeps from it is decided by applyMessages.
	 */
	private void applyStringTable(SparseArray<String[]> sparseArray) {
		for (ErrorCode errorCode : ErrorCode.values()) {
			errorCode.applyMessages(sparseArray);
		}
	}

	/**
	 * Indoor, TrueIP and throttle settings of the configuration answer, by name; a missing or
	 * unreadable value gives the getter's default.
	 */
	private Map<String, String> settings = new HashMap<String, String>();

	/**
	 * Stores the caller's map by reference, so later changes to it show through the getters. A
	 * null map makes every settings getter throw, because setting calls get on it.
	 */
	void setSettings(Map<String, String> settings) {
		this.settings = settings;
	}

	/**
	 * A missing key returns the default unchanged, while a present value is trimmed, so " 42 "
	 * yields "42".
	 */
	private String setting(String name, String defaultValue) {
		String value = settings.get(name);
		return value == null ? defaultValue : value.trim();
	}

	/**
	 * A missing key becomes an empty string, which fails to parse and returns the default, as does
	 * any non-integer text; for example "1500" gives 1500, while "1.5" or "abc" give the default.
	 */
	private long setting(String name, long defaultValue) {
		try {
			return Long.parseLong(setting(name, ""));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * A missing key is replaced by "1" or "0" to match the default, so the default comes back
	 * unchanged. A present value is true only for "1" or "true" in any case, so "yes" or "on" read
	 * as false.
	 */
	private boolean setting(String name, boolean defaultValue) {
		String value = setting(name, defaultValue ? "1" : "0");
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	public boolean isIndoorEnabled() {
		return setting("indoor_enabled", false);
	}

	/**
	 * Beacon scan length in milliseconds.
	 */
	public int getBeaconScanTime() {
		// The narrowing cast keeps only the low 32 bits, so a stored value above Integer.MAX_VALUE
		// wraps around instead of being clamped; the same applies to every int getter below.
		return (int) setting("beacon_scan_time", 0L);
	}

	/**
	 * 0 scans no locations (beacons and TrueIP only), any other value scans them.
	 */
	public int getScanMode() {
		// The default of 1 means locations are scanned when the key is absent or not numeric.
		return (int) setting("scan_mode", 1L);
	}

	/**
	 * Milliseconds between beacon-only rounds; 0 means none.
	 */
	public int getBeaconInterval() {
		return (int) setting("beacon_interval", 0L);
	}

	public boolean isSingleShot() {
		// Defaults to true, so only a present value other than "1" or "true" turns single-shot
		// mode off.
		return setting("single_shot", true);
	}

	/**
	 * Length of a Wi-Fi scan round in milliseconds.
	 */
	public int getWifiScanInterval() {
		return (int) setting("wifi_scan_interval", 0L);
	}

	public boolean isWifiScanAllowed() {
		// Absent means allowed, by the same true default.
		return setting("wifi_scan_allowed", true);
	}

	public String getTrueIpHost() {
		// Returns an empty string rather than null when the key is unset.
		return setting("trueip_host", "");
	}

	public String getTrueIpToken() {
		return setting("trueip_token", "");
	}

	public int getTrueIpTimeout() {
		// Falls back to 30000 when the key is missing or cannot be parsed.
		return (int) setting("trueip_timeout", 30000L);
	}

	/**
	 * True when TrueIP counts as done for a round, so no TrueIP request is made.
	 */
	public boolean isTrueIpEnabled() {
		return setting("trueip_enabled", false);
	}

	public int getBeaconWindow() {
		return (int) setting("beacon_window", 0L);
	}

	/**
	 * Screen-on flag handed to the beacon scanner.
	 */
	public boolean getBeaconOptions() {
		return setting("beacon_options", true);
	}

	/**
	 * Minimum milliseconds between two posts to the engine.
	 */
	public long getThrottleInterval() {
		// Returned as a long without narrowing, unlike the other numeric settings; the default of
		// 0 sets no minimum gap.
		return setting("throttle_interval", 0L);
	}

	/**
	 * Seconds during which collected device data are reused; 0 collects them for every request.
	 */
	public int getRetryIntervalSeconds() {
		// Defaults to 0 when the key is missing or cannot be parsed.
		return (int) setting("retry_interval", 0L);
	}

	/**
	 * Comma-separated names the root check looks for in the build properties.
	 */
	public String getKnownNames() {
		// Returned as a single trimmed string; this getter does not split it on commas.
		return setting("known_names", "");
	}

}
