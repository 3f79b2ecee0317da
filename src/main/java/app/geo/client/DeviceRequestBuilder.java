/*
 * Builds the XML request body sent to a geolocation engine, combining device, network and
 * anti-spoofing facts with location, beacon and Wi-Fi data. collectDeviceInfo starts
 * DeviceInfoTask on a background pool; under a shared lock it fills the SystemInfo and NetworkInfo
 * holders and then posts a message to the caller's handler. buildRequest later reads those holders
 * together with state left by the setters (session refs, location data, IP status, sequence, cache
 * elapse, cell towers, collecting flag) and serializes one document. Many config flags gate both
 * the collection of a value in the task and its output in buildRequest, so the two sides must see
 * the same config. The client, config and license are held only through weak references and are
 * re-read on every call.
 */
package app.geo.client;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.beacon.scan.Beacon;
import app.geo.device.DeviceIdProvider;
import app.location.scan.CellRecord;
import app.location.scan.GpsLocation;
import c.d.location.FixSortedSet;
import c.d.location.RequestFields;
import app.safetynet.SafetyNetResult;
import app.root.AndroidUtils;
import app.root.AppContext;
import app.root.DeviceChecks;
import app.root.GzipCompressor;
import app.root.LocationXmlBuilder;
import app.root.Logger;
import app.geo.util.MockAppDetector;
import app.root.NetConnections;
import app.root.RootDetector;

/**
 * Holds the client only through a WeakReference, so a pending build or task does not keep a
 * released client alive; code that needs it calls get() and either checks for null or fails inside
 * a catch.
 */
class DeviceRequestBuilder {

    /**
     * Stays null until setSessionRefs runs; buildRequest and DeviceInfoTask both dereference it,
     * and a null here surfaces as a caught exception in each of them.
     */
    private WeakReference<SessionConfig> configRef = null;
    private WeakReference<LocationClientBase> clientRef = null;
    private WeakReference<LicenseParser> authRef = null;

    /**
     * cellInfo, locations and scanResults are replaced together by setLocationData and handed
     * unchanged to LocationXmlBuilder.appendLocationData.
     */
    private GpsLocation cellInfo = null;
    private Map<String, Location> locations = null;
    private Map<String, FixSortedSet> scanResults = null;
    /**
     * Written by setIpStatus and read only when the config has pinning disabled, where they become
     * the ip element and its err attribute.
     */
    private String ipAddress = "";
    private int errorCode = 0;
    /**
     * Replaced by importCellTowers; null after an empty or null import rather than an empty list.
     */
    List<CellRecord> cellTowers = null;
    /**
     * Set by setSequence and passed into the location data; buildRequest also takes a parameter
     * with the same name, which only its session element uses.
     */
    private int sequence;
    boolean collecting = false;
    /**
     * Starts at -1 until setCacheElapse runs; it feeds the location data, while the cache_elapse
     * attribute on the root comes from the cacheExpired parameter.
     */
    long cacheElapse = -1;

    /**
     * Both holders are created lazily by DeviceInfoTask and stay null until it has run once;
     * buildRequest reads their fields directly, and a null holder or field turns into the
     * empty-string result of its catch.
     */
    protected SystemInfo systemInfo = null;
    protected NetworkInfo networkInfo = null;
    /**
     * Guards every write that DeviceInfoTask makes to systemInfo and networkInfo.
     */
    private final Object lock = new Object();

    public DeviceRequestBuilder(LocationClientBase client) {
        this.clientRef = new WeakReference<>(client);
    }

    /**
     * Renders the DOM with the platform's default Transformer and indentation turned on; a failure
     * to close the StringWriter is only logged, and the transformed text is still returned.
     */
    private String serialize(Document xmlDocument) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(xmlDocument), new StreamResult(out));
        String result = out.toString();
        try {
            out.close();
        } catch (IOException e) {
            Logger.exceptionArgs("Can not close the writer when transform the XML data for engine request. Details: {0}", e.getMessage());
        }
        return result == null ? "" : result;
    }

    /**
     * Maps a numeric engine status to ErrorCode: 0 and 1 both give NONE, 5 and 99 both give
     * SERVER_COMMUNICATION, and any value not listed, for example 4, falls through to UNEXPECTED.
     */
    protected static ErrorCode errorFromCode(int errCode) {
        switch (errCode) {
            case 1:
            case 0:
                return ErrorCode.NONE;
            case 2:
                return ErrorCode.CLIENT_LICENSE_UNAUTHORIZED;
            case 3:
                return ErrorCode.INVALID_CUSTOM_FIELDS;
            case 10:
                return ErrorCode.CLIENT_SUSPENDED;
            case 13:
                return ErrorCode.LICENSE_EXPIRED;
            case 17:
                return ErrorCode.INVALID_HMAC;
            case 5:
            case 99:
                return ErrorCode.SERVER_COMMUNICATION;
            case 6:
                return ErrorCode.DISABLED_SOLUTION;
        }
        return ErrorCode.UNEXPECTED;
    }

    /**
     * Pushes the collected DNS server list into the client, cancels the client's pending IP
     * resolve, and then reads the client's host array, using entries 1 and 2 as domain and ip.
     * That array must therefore hold at least three entries. networkInfo.dnsServers is filled by
     * the task only when isOffline is on, the same flag that makes buildRequest call this method.
     */
    private void appendDnsInfo(Document xmlDocument, Element wrapper) {
        LocationClientBase client = clientRef.get();
        if (client != null) {
            client.setNetworkHost(this.networkInfo.dnsServers);
            client.cancelIpResolve();
            String[] infos = client.getNetworkHosts();

            Element ref = xmlDocument.createElement("dns");
            ref.setAttribute("dns_servers", this.networkInfo.dnsServers);
            ref.setAttribute("domain", infos[1]);
            ref.setAttribute("ip", infos[2]);
            wrapper.appendChild(ref);

        } else {
            Logger.warning("Can not append DNS info. Details: null VelveTecClient");
        }
    }

    /**
     * Appends a safetynet element built from the client's current SafetyNetResult after
     * releaseSafetyNetResult has been called on the client. When the client has been collected,
     * nothing is appended and nothing is logged.
     */
    private void appendSafetyNetInfo(Document xmlDocument, Element element) {
        LocationClientBase client = clientRef.get();
        if (client != null) {
            client.releaseSafetyNetResult();
            SafetyNetResult ref = client.getSafetyNetResponse();

            String err = "";
            // The error message is filled only when the result carries none, and the else-if chain
            // binds to the inner if, so the first missing piece wins: no integrity fields gives
            // "Attestation timeout"; integrity fields without a signature gives "Verification
            // timeout"; both present but not fully valid gives "Timeout".
            if (ref.getErrorMessage().isEmpty())
                if (!ref.hasIntegrityFields())
                    err = "Attestation timeout";
                else if (!ref.hasSignatureField())
                    err = "Verification timeout";
                else if (!ref.isFullyValid())
                    err = "Timeout";

            // The derived message is written back into the shared result object, so later readers
            // of that result see it as well.
            if (!err.isEmpty()) {
                ref.setErrorMessage(err);
            }

            // The detail attributes are added only for a verified result; apiKey and extraInfo are
            // written in both cases.
            boolean imported = ref.isVerified();
            Element safetyNetInfoElement = xmlDocument.createElement("safetynet");
            safetyNetInfoElement.setAttribute("imported", imported ? "true" : "false");
            safetyNetInfoElement.setAttribute("apiKey", ref.getApiKey());
            if (imported) {
                safetyNetInfoElement.setAttribute("nonce", ref.getNonce());
                safetyNetInfoElement.setAttribute("isNonceMatched", ref.isReady() ? "true" : "false");
                safetyNetInfoElement.setAttribute("timestampMs", ref.getTimestampMs());
                safetyNetInfoElement.setAttribute("apkPackageName", ref.getApkPackageName());
                safetyNetInfoElement.setAttribute("ctsProfileMatch", ref.getCtsProfileMatch());
                safetyNetInfoElement.setAttribute("basicIntegrity", ref.getBasicIntegrity());
                safetyNetInfoElement.setAttribute("isValidSignature", ref.getSignatureValid());
            }
            safetyNetInfoElement.setAttribute("extraInfo", ref.getErrorMessage());
            element.appendChild(safetyNetInfoElement);
        }
    }

    /**
     * Serves two uses: DeviceInfoTask stores its value as systemInfo.macAddress, and buildRequest
     * matches it against the config URL list to decide whether to attach the compressed log.
     */
    protected String getUuid()
    {
        return DeviceIdProvider.getDeviceId();
    }


    /**
     * Returns the full request XML, or "" when the config, license or client reference has been
     * cleared or when any exception other than EngineException occurs, which is logged.
     * EngineException propagates to the caller. It relies on DeviceInfoTask having filled
     * systemInfo and networkInfo with the same config flags that gate each section here. The
     * sequence parameter only sets the session seq attribute; the location data uses the field set
     * by setSequence.
     */
    protected String buildRequest(String sdkEnv, int retryCount, boolean forceGps, List<Beacon> scannedBeacons,
            long bluetoothDuration, boolean isInitial, int initialTimeout, String initialSessionId,
            boolean isBluetoothAdapterEnabled, long cacheExpired, String sessionId, int sequence)
            throws EngineException {
        // First holds the mock-location setting check and, when fallback is enabled, is then
        // overwritten with the result for cached locations.
        boolean hasCustomField5;
        String externalSystemLog = "";
        try {
            SessionConfig ref = configRef.get();
            LicenseParser authRef = this.authRef.get();
            LocationClientBase client = clientRef.get();
            if (ref == null || authRef == null || client == null) {
                return "";
            }

            // An instance is needed for the non-static getters (ABIs, time zone, device name, OS
            // version parts); the other helpers are called statically.
            AndroidUtils ref2 = new AndroidUtils();
            Document xmlDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

            // The root is attached to the document only at the end, so children can be added to it
            // in any order before that.
            Element rootElement = xmlDocument.createElement("data");
            rootElement.setAttribute("cache_elapse", String.valueOf(cacheExpired));

            if (isInitial) {
                Element initialElement = xmlDocument.createElement("initial_req");
                initialElement.setAttribute("session_id", initialSessionId);
                // The element's text is the timeout plus one, so an initialTimeout of 9 is written
                // as "10".
                initialElement.appendChild(xmlDocument.createTextNode(String.valueOf(initialTimeout + 1)));
                rootElement.appendChild(initialElement);
            }

            // The config_ver attribute is taken from getRadius and rendered by Double.toString, so
            // 2 becomes "2.0".
            rootElement.setAttribute("config_ver", Double.toString(ref.getRadius()));

            String licenseString = "";
            // If reading the license version throws, the stack trace is printed and license_ver is
            // written as an empty string instead of failing the request.
            try {
                licenseString = String.valueOf(authRef.getVersion());
            } catch (Exception e) {
                e.printStackTrace();
            }

            rootElement.setAttribute("license_ver", licenseString);

            // The same hasCellCount flag also gates the beacons section further down.
            if (ref.hasCellCount()) {
                Element checkBluetoothElement = xmlDocument.createElement("bluetooth_adapter");
                checkBluetoothElement.appendChild(xmlDocument.createTextNode(isBluetoothAdapterEnabled ? "1" : "0"));
                rootElement.appendChild(checkBluetoothElement);
            }

            if (ref.isAllowRoaming()) {
                Element cpuInfoElement = xmlDocument.createElement("cpu_infos");
                cpuInfoElement.setAttribute("supported_abis", ref2.getSupportedAbis());
                rootElement.appendChild(cpuInfoElement);
            }

            // vpnInfo is filled by the task only under this same isActive flag and must hold at
            // least three entries (connected flag, protocol, active).
            if (ref.isActive()) {
                Element vpnElement = xmlDocument.createElement("vpn_connection");
                vpnElement.setAttribute("is_vpn_connected", networkInfo.vpnInfo[0]);
                vpnElement.setAttribute("protocol", networkInfo.vpnInfo[1]);
                vpnElement.setAttribute("active", networkInfo.vpnInfo[2]);
                rootElement.appendChild(vpnElement);
            }

            // proxyInfo comes from the task under the same isNetworkEnabled flag; entry 0 becomes
            // the element text, and entries 1 and 2 the host and port.
            if (ref.isNetworkEnabled()) {
                Element proxyElement = xmlDocument.createElement("proxy");
                proxyElement.setAttribute("host", networkInfo.proxyInfo[1]);
                proxyElement.setAttribute("port", networkInfo.proxyInfo[2]);
                proxyElement.appendChild(xmlDocument.createTextNode(networkInfo.proxyInfo[0]));
                rootElement.appendChild(proxyElement);
            }

            if (ref.isOffline()) {
                appendDnsInfo(xmlDocument, rootElement);
            }

            if (ref.isCompact()) {
                appendSafetyNetInfo(xmlDocument, rootElement);
            }

            Element infoElement = xmlDocument.createElement("security_info");
            // SECURITY_PATCH exists only from API 23 (M), so older devices get a security_info
            // element without fix_patch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                infoElement.setAttribute("fix_patch", Build.VERSION.SECURITY_PATCH);
            }
            // selinuxMode is "1" or "0" as set by the task from isSelinuxEnforcing.
            infoElement.setAttribute("SELinux", systemInfo.selinuxMode);
            rootElement.appendChild(infoElement);

            Element signatureElement = xmlDocument.createElement("signature");
            // systemInfo.signature must hold two entries: the algorithm name and the signature
            // text.
            signatureElement.setAttribute("algo", systemInfo.signature[0]);
            signatureElement.setTextContent(systemInfo.signature[1]);
            rootElement.appendChild(signatureElement);

            // The log text is gzipped and then Base64-encoded without line breaks, so it fits in
            // one text node; this is computed even when sys_log is not attached.
            String internalSystemLog = AndroidUtils.encodeBase64(GzipCompressor.gzip(Logger.getLogText()), Base64.NO_WRAP);
            Boolean isSendLogs = false;
            List<String> urlList = ref.getUrlList();

            // The compressed log goes out only on the first attempt (retryCount below 1) and only
            // when this device's id equals an entry of the config URL list, ignoring case.
            if (urlList != null && !urlList.isEmpty()) {
                if (1 > retryCount) {
                    String uuid = getUuid();
                    for (String next : urlList) {
                        if (uuid.equalsIgnoreCase(next)) {
                            isSendLogs = true;
                            break;
                        }
                    }
                    if (isSendLogs) {
                        rootElement.appendChild(LocationXmlBuilder.createTextElement(xmlDocument, "sys_log", internalSystemLog));
                    }
                }
            }

            // On any retry the plain log text is taken and attached inside session_id below; the
            // first attempt never carries that nested log element.
            if (retryCount > 0 || !isSendLogs) {
                externalSystemLog = Logger.getLogText();
            }

            // The session element carries the retry count and session id; seq is left out for the
            // initial request.
            Element sessionElement = LocationXmlBuilder.createTextElement(xmlDocument, "session_id", "");
            sessionElement.setAttribute("retry", String.valueOf(retryCount));
            sessionElement.setAttribute("id", sessionId);
            if (!isInitial) {
                sessionElement.setAttribute("seq", "" + sequence);
            }

            if (retryCount > 0) {
                sessionElement.appendChild(LocationXmlBuilder.createTextElement(xmlDocument, "log", externalSystemLog));
            }

            rootElement.appendChild(sessionElement);

            // getDebugInfo must return at least three entries, mapped in order to debugSig, flag
            // and connected.
            String[] debugInfo = AndroidUtils.getDebugInfo(AppContext.getContext());
            Element infoElement2 = LocationXmlBuilder.createTextElement(xmlDocument, "debug", "");
            infoElement2.setAttribute("debugSig", debugInfo[0]);
            infoElement2.setAttribute("flag", debugInfo[1]);
            infoElement2.setAttribute("connected", debugInfo[2]);
            rootElement.appendChild(infoElement2);

            // getOperatorAppInfo must return at least three entries: package name, version code
            // and version name.
            String[] infos = AndroidUtils.getOperatorAppInfo(AppContext.getContext());
            Element infoElement3 = LocationXmlBuilder.createTextElement(xmlDocument, "operator_app", "");
            infoElement3.setAttribute("package_name", infos[0]);
            infoElement3.setAttribute("ver_code", infos[1]);
            infoElement3.setAttribute("ver_name", infos[2]);
            rootElement.appendChild(infoElement3);

            // The client value is divided by 1000 with integer division, so 45000 gives "45" and
            // anything under 1000 gives 0, in which case null is passed as the element text.
            int timeout = client.getTimeoutSeconds() / 1000;
            String formatTimeout = timeout > 0 ? timeout + "" : null;
            rootElement.appendChild(LocationXmlBuilder.createTextElement(xmlDocument, "geolocation_timeout", formatTimeout));
            rootElement.appendChild(LocationXmlBuilder.createTextElement(xmlDocument, "akey", authRef.getApiKey()));
            rootElement.appendChild(LocationXmlBuilder.createTextElement(xmlDocument, "token", authRef.getToken()));
            rootElement.appendChild(LocationXmlBuilder.createTextElement(xmlDocument, "uname", client.getUserId()));
            rootElement.appendChild(LocationXmlBuilder.createTextElement(xmlDocument, "reason", client.getGeolocationReason()));

            if (!ref.isPinningEnabled()) {
                Element newElement = LocationXmlBuilder.createTextElement(xmlDocument, "ip", ipAddress);
                // An errorCode equal to SERVER_COMMUNICATION's code is reported as 203; any other
                // code, such as 0, is written as it is.
                newElement.setAttribute("err", Integer.toString((errorCode == ErrorCode.SERVER_COMMUNICATION.getCode() ? 203 : errorCode)));
                rootElement.appendChild(newElement);
            }

            // The mac element carries systemInfo.macAddress, which the task set from getUuid.
            rootElement.appendChild(LocationXmlBuilder.createTextElement(xmlDocument, "mac", systemInfo.macAddress));
            rootElement.appendChild(LocationXmlBuilder.createTextElement(xmlDocument, "tz", ref2.getTimeZone()));

            Element osElement = LocationXmlBuilder.createTextElement(xmlDocument, "os", ref2.getDeviceName() + " - " + ref2.getOsVersion());
            osElement.setAttribute("device_name", ref2.getDeviceName());
            osElement.setAttribute("os_name", "Android");
            osElement.setAttribute("api_level", ref2.getApiLevel());
            // getOsVersionParts must return at least four entries; the fourth is written as
            // beta_major only when it is non-empty.
            String[] osVer = ref2.getOsVersionParts();
            osElement.setAttribute("major", osVer[0]);
            osElement.setAttribute("minor", osVer[1]);
            osElement.setAttribute("patch", osVer[2]);
            if (!TextUtils.isEmpty(osVer[3])) {
                osElement.setAttribute("beta_major", osVer[3]);
            }
            rootElement.appendChild(osElement);
            rootElement.appendChild(LocationXmlBuilder.createTextElement(xmlDocument, "lang", Locale.getDefault().toString()));

            Point point = AndroidUtils.getScreenSize();
            // Written as width x height, for example "1080x2400".
            rootElement.appendChild(LocationXmlBuilder.createTextElement(xmlDocument, "sres", point.x + "x" + point.y));
            rootElement.appendChild(LocationXmlBuilder.createTextElement(xmlDocument, "processes", this.networkInfo.processes));
            // installedPackages is collected only under the same isCompressed flag.
            if (ref.isCompressed()) {
                rootElement.appendChild(LocationXmlBuilder.createTextElement(xmlDocument, "installed_packages", this.networkInfo.installedPackages));
            }

            // A non-empty getCarrier is the comma-separated feature list that the task used to
            // fill systemInfo.features; if that map is still null, an empty device_features
            // element is sent.
            if (!TextUtils.isEmpty(ref.getCarrier())) {
                Element infoElement4 = xmlDocument.createElement("device_features");
                if (systemInfo.features != null) {
                    for (Map.Entry<String, String> entry : systemInfo.features.entrySet()) {
                        Element featureElement = LocationXmlBuilder.createTextElement(xmlDocument, "feature", entry.getValue());
                        featureElement.setAttribute("id", entry.getKey());
                        infoElement4.appendChild(featureElement);
                    }
                }
                rootElement.appendChild(infoElement4);
            }

            int priority = ref.getPriority();
            // A positive priority both enables usage_apps and is echoed as its interval; the task
            // collects usageApps with the same value.
            if (priority > 0) {
                Element usage_apps = LocationXmlBuilder.createTextElement(xmlDocument, "usage_apps", this.networkInfo.usageApps);
                usage_apps.setAttribute("api", "" + Build.VERSION.SDK_INT);
                usage_apps.setAttribute("has_permission", AndroidUtils.hasUsageStatsPermission(AppContext.getContext()) ? "1" : "0");
                usage_apps.setAttribute("granted", AndroidUtils.isUsageAccessGranted(AppContext.getContext()) ? "1" : "0");
                usage_apps.setAttribute("interval", priority + "");
                rootElement.appendChild(usage_apps);
            }
            rootElement.appendChild(LocationXmlBuilder.createTextElement(xmlDocument, "device_uuid", this.networkInfo.deviceUuid));

            // The task snapshots the interfaces and VPN names only under this same isHighAccuracy
            // flag, and appendNetworkInterfaces needs both lists.
            if (ref.isHighAccuracy()) {
                appendNetworkInterfaces(xmlDocument, rootElement);
            }

            Element foundPath = xmlDocument.createElement("emulators");
            // getLanguage is split on commas into candidate paths, and only those that exist are
            // kept. Blank entries are skipped, and the leading comma is removed with replaceFirst,
            // so the existing paths "/a", " " and "/b" give ",/a,/b" and then "/a,/b".
            List<String> paths = AndroidUtils.findExistingPaths(AndroidUtils.splitToList(ref.getLanguage(), ","));
            if (paths.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder("");
                for (String path : paths) {
                    if (path.trim().length() > 0) {
                        stringBuilder.append(",");
                        stringBuilder.append(path);
                    }
                }
                String s = stringBuilder.toString().replaceFirst(",", "");
                if (!TextUtils.isEmpty(s.trim())) {
                    foundPath.appendChild(LocationXmlBuilder.createTextElement(xmlDocument, "found_path", s));
                }
            }
            // The emulators element is appended even when no path was found, in which case it has
            // no children.
            rootElement.appendChild(foundPath);
            int hasRooted;
            boolean isMockAllowed = ref.isRetryEnabled();

            // Rooted starts as 1 when the root scan found any method or external markers were
            // found; both collections must be non-null, which the task ensures once it has run.
            if (systemInfo.rootedInfo.isEmpty() && this.networkInfo.emulatorPaths.isEmpty()) {
                hasRooted = 0;
            } else {
                hasRooted = 1;
            }
            Element featureElement;

            Element featureElement2 = xmlDocument.createElement("rooted");
            Element processedLocElement = xmlDocument.createElement("mocked_location");
            List<String> mockLocationApps = MockAppDetector.getMockLocationApps(AppContext.getContext());
            hasCustomField5 = false;
            // The system mock-location setting is consulted unless DeviceChecks asks to skip it;
            // the mocked flag also becomes true when any collected fix in scanResults is marked as
            // mocked.
            if (!DeviceChecks.skipMockSettingCheck()) {
                hasCustomField5 = RootDetector.isMockLocationEnabled();
            }
            boolean allowMockAppsFlag = hasCustomField5 | AndroidUtils.hasMockedFixes(this.scanResults);

            // With fallback enabled, mocked cached locations also raise the mocked flag and are
            // reported separately in the cached attribute.
            if (ref.isFallbackEnabled()) {
                hasCustomField5 = AndroidUtils.hasMockedLocations(this.locations);
                allowMockAppsFlag |= hasCustomField5;
                processedLocElement.setAttribute("cached", hasCustomField5 ? "1" : "0");
            }
            // Rooted is forced to 1 when mocking is detected and isRetryEnabled is on. Trace:
            // nothing rooted, no markers, isRetryEnabled true and a mocked fix gives rooted "1"
            // and mocked_location "1"; the same case with isRetryEnabled false gives rooted "0"
            // and mocked_location "1".
            if (!(hasRooted != 0 || (isMockAllowed && allowMockAppsFlag))) {
                hasRooted = 0;
            } else {
                hasRooted = 1;
            }
            processedLocElement.appendChild(xmlDocument.createTextNode(allowMockAppsFlag ? "1" : "0"));
            featureElement2.appendChild(xmlDocument.createTextNode(hasRooted != 0 ? "1" : "0"));
            rootElement.appendChild(featureElement2);
            rootElement.appendChild(processedLocElement);

            Element antiEle = LocationXmlBuilder.createTextElement(xmlDocument, "env", "");
            antiEle.setAttribute("os", "android");

            // External markers are joined with commas into one feature element under the fixed id
            // shown.
            if (!this.networkInfo.emulatorPaths.isEmpty()) {
                Element blueElement = LocationXmlBuilder.createTextElement(xmlDocument, "feature", TextUtils.join(",", this.networkInfo.emulatorPaths));
                blueElement.setAttribute("id", "bluestacks");
                antiEle.appendChild(blueElement);
            }

            if (allowMockAppsFlag) {
                featureElement = LocationXmlBuilder.createTextElement(xmlDocument, "feature", "");
                featureElement.setAttribute("id", "ALLOW_MOCK_LOCATION");
                antiEle.appendChild(featureElement);
            }

            // Builds three parallel comma lists from the root scan, one entry per method. For
            // example, entries A to [p1, v1] and B to [p2, v2] give method "A,B", path "p1,p2" and
            // version "v1,v2" after the leading comma is stripped. Each value array needs at least
            // two entries.
            if (!this.systemInfo.rootedInfo.isEmpty()) {
                String rootedVersions = "";
                String rootedPaths = "";
                String rootedMethods = rootedVersions;
                for (Map.Entry<String, String[]> entry : this.systemInfo.rootedInfo.entrySet()) {
                    rootedMethods = rootedMethods + "," + entry.getKey();
                    // Reuses the infos variable that earlier held the operator app info; that
                    // earlier value is no longer needed at this point.
                    infos = entry.getValue();
                    rootedPaths = rootedPaths + "," + infos[0];
                    rootedVersions = rootedVersions + "," + infos[1];
                }

                featureElement = LocationXmlBuilder.createTextElement(xmlDocument, "feature", "");
                featureElement.setAttribute("id", "rooted");
                featureElement.setAttribute("method", rootedMethods.replaceFirst(",", ""));
                featureElement.setAttribute("path", rootedPaths.replaceFirst(",", ""));
                featureElement.setAttribute("version", rootedVersions.replaceFirst(",", ""));
                antiEle.appendChild(featureElement);
            }

            // The pss element carries only fixed attribute values.
            Element pssInfoElement = LocationXmlBuilder.createTextElement(xmlDocument, "pss", "");
            pssInfoElement.setAttribute("version", "1.0");
            pssInfoElement.setAttribute("ts", "0");
            pssInfoElement.setAttribute("os", "android");
            // anti_spoof groups pss, env and the optional children that follow, and is attached to
            // the root only after all of them have been added.
            Element antiSpoofElement = LocationXmlBuilder.createTextElement(xmlDocument, "anti_spoof", "");
            antiSpoofElement.appendChild(pssInfoElement);
            antiSpoofElement.appendChild(antiEle);

            // When isAllowTracking is on, a fixed allow_playing marker is added with text "0" and
            // both check flags set to "1".
            if (ref.isAllowTracking()) {
                Element element = LocationXmlBuilder.createTextElement(xmlDocument, "allow_playing", "0");
                element.setAttribute("has_check_root", "1");
                element.setAttribute("has_check_emulator", "1");
                antiSpoofElement.appendChild(element);
            }

            if (mockLocationApps != null && !mockLocationApps.isEmpty()) {
                Element mockAppsElement = LocationXmlBuilder.createTextElement(xmlDocument, "mock_location_apps", "");
                for (String mockApp : mockLocationApps) {
                    Element mockAppElement = LocationXmlBuilder.createTextElement(xmlDocument, "app", "");
                    mockAppElement.setAttribute("name", mockApp);
                    mockAppsElement.appendChild(mockAppElement);
                }
                antiSpoofElement.appendChild(mockAppsElement);
            }
            // A non-empty getBuild enables this section and also makes the task refresh appInfos
            // with the same config values. The attributes echo those config values, with booleans
            // written as "ON" or "OFF" and signature taken from isReady.
            if (!TextUtils.isEmpty(ref.getBuild())) {
                Element appInfosElement = LocationXmlBuilder.createTextElement(
                        xmlDocument, "app_info", ""
                );
                appInfosElement.setAttribute("count", this.networkInfo.appInfos.size() + "");
                appInfosElement.setAttribute("type", ref.getBuild());
                appInfosElement.setAttribute("installer", ref.isAccurate() ? "ON" : "OFF");
                appInfosElement.setAttribute("permissions", ref.getModel());
                appInfosElement.setAttribute("permissions_required", ref.isProfiling() ? "ON" : "OFF");
                appInfosElement.setAttribute("signature", !ref.isReady() ? "OFF" : "ON");
                // Each RequestFields entry maps its getters, in order, to the element text and the
                // type, installer, permissions, signatureAlgo and signature attributes; this
                // mapping is the wire format.
                for (RequestFields appInfo : this.networkInfo.appInfos)
                {
                    Element appElement = LocationXmlBuilder.createTextElement(xmlDocument,
                            "app", appInfo.getLicenseKey());
                    appElement.setAttribute("type", appInfo.getRequestId());
                    appElement.setAttribute("installer", appInfo.getOperatorId());
                    appElement.setAttribute("permissions", appInfo.getDeviceId());
                    appElement.setAttribute("signatureAlgo", appInfo.getSessionId());
                    appElement.setAttribute("signature", appInfo.getToken());
                    appInfosElement.appendChild(appElement);
                }
                antiSpoofElement.appendChild(appInfosElement);
            }



            // Developer mode is checked and reported on every request, with no config gate.
            boolean checkDeveloperMode = RootDetector.isDevelopmentEnabled(AppContext.getContext());
            Element developerModeElement = xmlDocument.createElement("enabled_developer_mode");
            developerModeElement.appendChild(xmlDocument.createTextNode(checkDeveloperMode ? "1" : "0"));
            antiSpoofElement.appendChild(developerModeElement);

            // hosts is collected on every task run, but it is emitted only when isEncrypted is on.
            if (ref.isEncrypted()) {
                appendHosts(xmlDocument, antiSpoofElement, this.networkInfo.hosts);
            }
            rootElement.appendChild(antiSpoofElement);
            if (!"".equals(client.getUserPhone())) {
                rootElement.appendChild(LocationXmlBuilder.createTextElement(xmlDocument, "phone", client.getUserPhone()));
            }
            Element sdkElement = LocationXmlBuilder.createTextElement(xmlDocument, "sdk", "");
            sdkElement.setAttribute("v", "2.3.0");
            // The env attribute is left out when sdkEnv is the empty string.
            if (!"".equals(sdkEnv)) {
                sdkElement.setAttribute("env", sdkEnv);
            }

            sdkElement.setAttribute("own", "android");
            sdkElement.setAttribute("h", ref.isAllowBackground() ? "1" : "0");
            rootElement.appendChild(sdkElement);

            Element customFieldsElement = xmlDocument.createElement("custom_fields");
            // Every custom field becomes one custom_field element with its key as id; with no
            // fields, an empty custom_fields element is still sent.
            for (Map.Entry<String, String> customFieldEntry : client.getCustomFields().asMap().entrySet()) {
                Element infoEntry = LocationXmlBuilder.createTextElement(xmlDocument, "custom_field", customFieldEntry.getValue());
                infoEntry.setAttribute("id", customFieldEntry.getKey());
                customFieldsElement.appendChild(infoEntry);
            }
            rootElement.appendChild(customFieldsElement);
            // Beacons need both the hasCellCount flag and device BLE support; a null beacon list
            // still yields an empty beacons element with its duration and restart_ble attributes.
            if (ref.hasCellCount() && DeviceChecks.isBleSupported()) {
                Element beaconsElement = LocationXmlBuilder.createTextElement(xmlDocument, "beacons", "");
                beaconsElement.setAttribute("duration", String.valueOf(bluetoothDuration));
                beaconsElement.setAttribute("restart_ble", ref.isCached() ? "yes" : "no");
                if (scannedBeacons != null) {
                    JSONObject extra = ref.getExtraJson();
                    for (int i = 0; i < scannedBeacons.size(); i++) {
                        Beacon beacon = scannedBeacons.get(i);
                        // Calibration runs only when the config's extra JSON is non-empty. The
                        // per-beacon limit is looked up by the three ids concatenated. A missing
                        // multiplier, power or intercept key throws JSONException, which is
                        // printed, and that beacon is sent without being recalibrated.
                        if (!(extra == null || extra.length() == 0)) {
                            try {
                                int minimumRssi = ref.getLimitFor(beacon.getId1() + beacon.getId2() + beacon.getId3());
                                // updateCalibration changes the Beacon objects in the caller's
                                // list, so the caller sees the recalibrated distance afterwards.
                                beacon.updateCalibration(extra.getDouble("multiplier"),
                                        extra.getDouble("power"),
                                        extra.getDouble("intercept"), minimumRssi);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Element beaconElement = LocationXmlBuilder.createTextElement(xmlDocument, "beacon", "");
                        beaconElement.setAttribute("uuid", beacon.getId1());
                        beaconElement.setAttribute("major", beacon.getId2());
                        beaconElement.setAttribute("minor", beacon.getId3());
                        beaconElement.setAttribute("distance", String.valueOf(beacon.getDistance()));
                        beaconElement.setAttribute("rssi", String.valueOf(beacon.getAverageRssi()));
                        beaconElement.setAttribute("txPower", String.valueOf(beacon.getIdentifier()));
                        beaconsElement.appendChild(beaconElement);
                    }
                }
                rootElement.appendChild(beaconsElement);
            }
            // When Wi-Fi is not connected, the element is still sent with empty bssid and ssid.
            if (ref.isWifiEnabled()) {
                String bssid = "";
                String ssid = "";
                if (AndroidUtils.isWifiConnected()) {
                    WifiInfo wifiInfo = AndroidUtils.getWifiInfo();
                    if (wifiInfo.getBSSID() != null) {
                        bssid = wifiInfo.getBSSID();
                    }
                    try {
                        // The platform reports the SSID wrapped in double quotes, or as "<unknown
                        // ssid>" when it is hidden; quotes are stripped, so "\"Home\"" becomes
                        // Home, and the unknown marker leaves ssid empty.
                        if (!wifiInfo.getSSID().equalsIgnoreCase("<unknown ssid>")) {
                            ssid = wifiInfo.getSSID().replaceAll("\"", "");
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                Element wifiElement = xmlDocument.createElement("connected_wifi");
                // The BSSID is lowercased so the same access point always compares equal on the
                // server side.
                wifiElement.setAttribute("bssid", bssid.toLowerCase());
                wifiElement.setAttribute("ssid", ssid);
                rootElement.appendChild(wifiElement);
                Element connectionTypeElement = xmlDocument.createElement("device_connection_type");
                connectionTypeElement.appendChild(xmlDocument.createTextNode(AndroidUtils.getConnectionType(AppContext.getContext())));
                rootElement.appendChild(connectionTypeElement);
            }
            // All location, scan, cell and timing data is delegated in one call whose argument
            // order must match appendLocationData; it receives the field set by setSequence, not
            // the sequence parameter.
            new LocationXmlBuilder().appendLocationData(xmlDocument, rootElement, this.locations, this.scanResults, this.cellInfo, client.getKey(), client.getTimings(), client.getRequestOptions().getEngineOptions().getValue(), this.networkInfo.hosts, ref.getMinAccuracy(), ref.isSilent(), this.cacheElapse, ref.hasDelay(), ref.hasLookback(), this.cellTowers, this.collecting, this.sequence, ref.isSendLogs(), systemInfo.sysTime, ref.isMockAllowed());
            xmlDocument.appendChild(rootElement);
            return serialize(xmlDocument);

        } catch (EngineException e2) {
            throw e2;
        } catch (Exception e3) {
            Logger.exceptionArgs("An exception while building the request data to the GeoEngine. Details: {0}", e3.getMessage());
        }
        return "";
    }

    /**
     * Only affects the location data; the session seq attribute uses buildRequest's own parameter.
     */
    protected void setSequence(int requestSequence) {
        this.sequence = requestSequence;
    }

    /**
     * The code is stored raw; the mapping to 203 happens when the request is built.
     */
    protected void setIpStatus(int ipErr, String ip) {
        this.ipAddress = ip;
        this.errorCode = ipErr;
    }

    /**
     * Synchronized on the builder itself, not on lock, and so not ordered against DeviceInfoTask's
     * writes.
     */
    protected synchronized void setCacheElapse(long cacheElapse) {
        this.cacheElapse = cacheElapse;
    }

    /**
     * Starts the collection on AsyncTask's shared thread pool and returns at once; completion,
     * whether it succeeded or failed, is signalled only through the handler message. A non-zero
     * updateCacheOnly together with config.isPrefetch skips the system-info refresh.
     * setSessionRefs must run first, since the task reads configRef.
     */
    public void collectDeviceInfo(Handler mainHandler, int updateCacheOnly) {
        new DeviceRequestBuilder.DeviceInfoTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mainHandler, updateCacheOnly );
    }


    /**
     * Replaces both weak references; buildRequest and DeviceInfoTask read them on each call, so
     * calling this again retargets later calls.
     */
    protected void setSessionRefs(SessionConfig config, LicenseParser auth) {
        this.configRef = new WeakReference<>(config);
        this.authRef = new WeakReference<>(auth);
    }

    /**
     * Copies the given towers into this builder's own list, so later changes to the caller's list
     * do not affect it. Importing three towers leaves a list of three, while importing null or an
     * empty list leaves the field null.
     */
    public synchronized void importCellTowers(List<CellRecord> cellTowers) {
        Logger.info("Import list celltowers");
        if (this.cellTowers != null) {
            this.cellTowers.clear();
        } else {
            this.cellTowers = new ArrayList<>();
        }
        if (cellTowers == null || cellTowers.size() <= 0) {
            this.cellTowers = null;
        } else {
            this.cellTowers.addAll(cellTowers);
        }
    }

    /**
     * Stores the caller's maps and object by reference, so changes the caller makes before
     * buildRequest runs are included in the request.
     */
    protected void setLocationData(Map<String, Location> locationByProvider,
            Map<String, FixSortedSet> scanResultsByProvider, GpsLocation cellData) {
        this.scanResults = scanResultsByProvider;
        this.cellInfo = cellData;
        this.locations = locationByProvider;
    }

    /**
     * Emits one element per interface that reports up, and count holds how many were emitted. An
     * attribute whose query throws SocketException is written as an empty string. An exception
     * outside those inner catches stops the loop but still appends the element with the count so
     * far.
     */
    protected void appendNetworkInterfaces(Document xmlDocument, Element element) {
        Element networkInterfacesEle = xmlDocument.createElement("network_interfaces");
        int countInterface = 0;

        try {
            boolean active = false;
            boolean up = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            for (NetworkInterface networkInterface : this.networkInfo.networkInterfaces) {
                if (networkInterface != null && networkInterface.isUp()) {
                    Element networkInterfaceEle = xmlDocument.createElement("network_interface");
                    String name = networkInterface.getName();
                    if (name == null) {
                        name = "";
                    }
                    networkInterfaceEle.setAttribute("name", name);
                    String displayName = networkInterface.getDisplayName();
                    if (displayName == null) {
                        displayName = "";
                    }
                    networkInterfaceEle.setAttribute("display_name", displayName);

                    // Before API 23 there is no active-network query, so active is empty; from API
                    // 23 on, the active link's interface name is compared, trimmed and ignoring
                    // case, with both the name and the display name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        networkInterfaceEle.setAttribute("active", "");
                    } else {
                        String activeName = connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork()).getInterfaceName();
                        active = activeName != null && (activeName.trim().equalsIgnoreCase(name.trim()) || activeName.trim().equalsIgnoreCase(displayName.trim()));
                        networkInterfaceEle.setAttribute("active", active ? "1" : "0");
                    }

                    // An interface counts as VPN when its name or display name is in the collected VPN interface list
                    if (!(this.networkInfo.networkInterfaceNames.contains(name.trim()) || this.networkInfo.networkInterfaceNames.contains(displayName.trim()))) {
                        up = false;
                    } else {
                        up = true;
                    }
                    networkInterfaceEle.setAttribute("vpn", up ? "1" : "0");

                    try {
                        // isUp is queried again with its own catch, so a failure here only blanks
                        // this attribute.
                        networkInterfaceEle.setAttribute("up", networkInterface.isUp() ? "1" : "0");
                    } catch (SocketException e) {
                        networkInterfaceEle.setAttribute("up", "");
                    }
                    try {
                        networkInterfaceEle.setAttribute("loopback", networkInterface.isLoopback() ? "1" : "0");
                    } catch (SocketException e2) {
                        networkInterfaceEle.setAttribute("loopback", "");
                    }
                    try {
                        networkInterfaceEle.setAttribute("multicast", networkInterface.supportsMulticast() ? "1" : "0");
                    } catch (SocketException e3) {
                        networkInterfaceEle.setAttribute("multicast", "");
                    }
                    try {
                        networkInterfaceEle.setAttribute("p2p", networkInterface.isPointToPoint() ? "1" : "0");
                    } catch (SocketException e4) {
                        networkInterfaceEle.setAttribute("p2p", "");
                    }
                    networkInterfaceEle.setAttribute("virtual", networkInterface.isVirtual() ? "1" : "0");
                    try {
                        networkInterfaceEle.setAttribute("mtu", "" + networkInterface.getMTU());
                    } catch (SocketException e5) {
                        networkInterfaceEle.setAttribute("mtu", "");
                    }

                    try {

                        // getHostName and getCanonicalHostName may perform reverse DNS lookups, so
                        // this loop can block on the network for each address.
                        ArrayList<InetAddress> addresses = Collections.list(networkInterface.getInetAddresses());
                        for (InetAddress address : addresses) {
                            if (address != null) {
                                Element inetAddressEle = xmlDocument.createElement("inet_address");
                                inetAddressEle.setAttribute("ha", address.getHostAddress());
                                inetAddressEle.setAttribute("hn", address.getHostName());
                                inetAddressEle.setAttribute("chn", address.getCanonicalHostName());
                                inetAddressEle.setAttribute("iala", address.isAnyLocalAddress() ? "1" : "0");
                                inetAddressEle.setAttribute("illa", address.isLinkLocalAddress() ? "1" : "0");
                                inetAddressEle.setAttribute("ilba", address.isLoopbackAddress() ? "1" : "0");
                                inetAddressEle.setAttribute("imcg", address.isMCGlobal() ? "1" : "0");
                                inetAddressEle.setAttribute("imcll", address.isMCLinkLocal() ? "1" : "0");
                                inetAddressEle.setAttribute("imcnl", address.isMCNodeLocal() ? "1" : "0");
                                inetAddressEle.setAttribute("imcol", address.isMCOrgLocal() ? "1" : "0");
                                inetAddressEle.setAttribute("imcsl", address.isMCSiteLocal() ? "1" : "0");
                                inetAddressEle.setAttribute("imca", address.isMulticastAddress() ? "1" : "0");
                                inetAddressEle.setAttribute("isla", address.isSiteLocalAddress() ? "1" : "0");
                                networkInterfaceEle.appendChild(inetAddressEle);
                            }
                        }
                    } catch (Exception e6) {
                        // A failure while listing addresses drops only this interface's addresses;
                        // the interface element itself is still appended and counted.
                        Logger.warning("Can not get inet addresses. Details: " + e6.getMessage());
                    }

                    networkInterfacesEle.appendChild(networkInterfaceEle);
                    countInterface++;
                }
            }
        } catch (Exception e7) {
            Logger.warning("Can not get network interfaces. Details: " + e7.getMessage());
        }
        networkInterfacesEle.setAttribute("count", "" + countInterface);
        element.appendChild(networkInterfacesEle);
    }

    /**
     * Each connection becomes a host element whose ports attribute is "local,remote" and whose
     * text is the remote address. If anything throws, including a null list, the hosts element is
     * not appended at all, since it is attached only after the loop finishes.
     */
    protected void appendHosts(Document xmlDocument, Element element, List<NetConnections.Connection> hosts) {
        try {
            Element hostsElement = xmlDocument.createElement("hosts");
            for (NetConnections.Connection host : hosts) {
                Element hostElement = xmlDocument.createElement("host");
                hostElement.setAttribute("ports", host.getLocalEndpoint() + "," + host.getRemoteEndpoint());
                hostElement.setAttribute("process_name", host.getProcessName());
                hostElement.appendChild(xmlDocument.createTextNode(host.getRemoteAddress()));
                hostsElement.appendChild(hostElement);
            }
            element.appendChild(hostsElement);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.exception(e.toString());
        }
    }


    /**
     * Static, with a weak reference to its owner, so a queued or running task does not keep the
     * builder alive.
     */
    private static class DeviceInfoTask extends AsyncTask<Object, Integer, Object> {

        private WeakReference<DeviceRequestBuilder> ownerRef;

        DeviceInfoTask(DeviceRequestBuilder owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Parameters arrive in the order that collectDeviceInfo passes them: the Handler
            // first, then the Integer flag.
            Handler mainHandler = (Handler) params[0];
            DeviceRequestBuilder owner = ownerRef.get();
            try {
                int updateCacheOnly = (Integer)params[1];

                SessionConfig config = owner.configRef.get();

                // All writes to the two holders happen under owner.lock, so two overlapping runs
                // cannot interleave their writes.
                synchronized (owner.lock) {
                    // The holder is reused across runs and its fields are overwritten rather than
                    // reset, so a value collected by an earlier run stays when its gate is off in
                    // a later one.
                    if (owner.systemInfo == null) {
                        owner.systemInfo = new SystemInfo();
                    }
                    // The system section is refreshed on a full run, or on a cache-only run when
                    // the config is not in prefetch mode.
                    if (updateCacheOnly == 0 || !config.isPrefetch()) {
                        AndroidUtils ref = new AndroidUtils();
                        owner.systemInfo.signature = AndroidUtils.getAppSignature();
                        owner.systemInfo.selinuxMode = AndroidUtils.isSelinuxEnforcing() ? "1" : "0";

                        owner.systemInfo.macAddress = owner.getUuid();
                        owner.systemInfo.osName = ref.getDeviceName() + " - " + ref.getOsVersion();
                        Point point = AndroidUtils.getScreenSize();
                        owner.systemInfo.screenSize = point.x + "x" + point.y;

                        // sysTime is collected only when isSendLogs is on; it is later passed into
                        // the location data.
                        if (config.isSendLogs()) {
                            owner.systemInfo.sysTime = AndroidUtils.getSystemTime();
                        }
                        if (!TextUtils.isEmpty(config.getCarrier())) {
                            owner.systemInfo.features = AndroidUtils.getDeviceFeatures(AppContext.getContext(), config.getCarrier().split(","));
                        }
                        // Synchronizes on the shared pendingKeys set because this block reads it
                        // together with sharedMetadata and then clears the shared caches.
                        synchronized (LocationClientBase.pendingKeys) {
                            owner.systemInfo.rootedInfo = RootDetector.scanAll(config);
                            // A LinkedHashSet keeps the candidate method ids in their listed order
                            // and drops duplicates.
                            Set<String> recheckMethods = new LinkedHashSet<>(
                                    Arrays.asList(new String[] { "1", "2", "4", "5", "7", "8", "9", "10", "11" }));
                            boolean has10MethodResponsed = false;
                            // The session token is a comma-separated list of method ids that are
                            // removed from the recheck set; seeing "10" among them later
                            // suppresses the recheck record.
                            String sessionToken = config.getSessionToken();
                            if (sessionToken != null) {
                                for (String methodId : sessionToken.trim().split(",")) {
                                    if (methodId != null) {
                                        methodId = methodId.trim();
                                        if (!TextUtils.isEmpty(methodId)) {
                                            recheckMethods.remove(methodId);
                                            if (methodId.equalsIgnoreCase("10")) {
                                                has10MethodResponsed = true;
                                            }
                                        }
                                    }
                                }
                            }
                            String[] preValue;
                            String recheckMethodNeeded = "";

                            // Each remaining id not already pending is appended with a leading
                            // colon.
                            Iterator iterator = recheckMethods.iterator();
                            if (iterator != null) {
                                while (iterator.hasNext()) {
                                    String needUpdateMethod = (String) iterator.next();
                                    if (!LocationClientBase.pendingKeys.contains(needUpdateMethod)) {
                                        recheckMethodNeeded = recheckMethodNeeded + ":" + needUpdateMethod;
                                    }
                                }
                            }
                            // A shared metadata entry is added when the root scan has no two-entry
                            // result for its key or when the stored first entry differs from the
                            // shared value.
                            Set<Map.Entry<String, String>> entrySet = LocationClientBase.sharedMetadata.entrySet();

                            if (entrySet != null) {
                                for (Map.Entry<String, String> sharedMetadata : entrySet) {
                                    String sharedKey = sharedMetadata.getKey();
                                    String sharedValue = sharedMetadata.getValue();

                                    if (sharedKey != null && sharedValue != null) {
                                        preValue = owner.systemInfo.rootedInfo.get(sharedKey);
                                        if (!(preValue != null && preValue.length == 2
                                                && sharedValue.equals(preValue[0]))) {
                                            recheckMethodNeeded = recheckMethodNeeded + ":" + sharedKey;
                                        }
                                    }
                                }
                            }
                            // The shared caches are cleared right after being read, so each
                            // metadata entry is compared only once.
                            LocationClientBase.clearSharedCaches();
                            // Drops the leading colon. Example: remaining ids 1 and 4, with 4
                            // pending, and metadata key 7 absent from the scan, gives ":1:7" and
                            // then "1:7".
                            recheckMethodNeeded = recheckMethodNeeded.replaceFirst(":", "");

                            // Record the checks that still need to run under method "10"
                            if (!(has10MethodResponsed || recheckMethodNeeded.isEmpty())) {
                                // The existing entry for "10" is reused unless it already carries
                                // an injected$ marker, in which case it is reset to two empty
                                // strings. Starting from an empty entry and "1:7", the value
                                // becomes ":injected$1:7" and then "injected$1:7". The array is
                                // stored back into rootedInfo.
                                preValue = owner.systemInfo.rootedInfo.get("10");
                                if (preValue == null) {
                                    preValue = new String[]{"", ""};
                                }
                                if (preValue[0] != null && preValue[0].contains("injected$")) {
                                    preValue = new String[]{"", ""};
                                }
                                preValue[0] = preValue[0] + ":injected$" + recheckMethodNeeded;
                                preValue[0] = preValue[0].replaceFirst(":", "");
                                owner.systemInfo.rootedInfo.put("10", preValue);
                            }
                        }
                    }
                    if (owner.networkInfo == null) {
                        owner.networkInfo = new NetworkInfo();
                    }
                    // Each of these gates matches the flag that makes buildRequest read the value.
                    if (config.isActive()) {
                        owner.networkInfo.vpnInfo = AndroidUtils.getVpnInfo(AppContext.getContext());
                    }
                    if (config.isNetworkEnabled()) {
                        owner.networkInfo.proxyInfo = AndroidUtils.getProxyInfo(AppContext.getContext());
                    }
                    if (config.isOffline()) {
                        owner.networkInfo.dnsServers = AndroidUtils.getDnsServers(AppContext.getContext());
                    }

                    // The running-process list is refreshed on every run and sent in every
                    // request.
                    owner.networkInfo.processes = LocationXmlBuilder.joinWithCommas(AndroidUtils.getRunningProcesses());

                    if (config.isCompressed()) {
                        owner.networkInfo.installedPackages = AndroidUtils.getInstalledPackages(",");
                    }
                    // appInfos is cleared and refilled in place, so its list object stays the same
                    // across runs.
                    if (!TextUtils.isEmpty(config.getBuild())) {
                        owner.networkInfo.appInfos.clear();
                        owner.networkInfo.appInfos.addAll(
                                AndroidUtils.collectAppInfos(config.getBuild(),
                                        config.isAccurate(),
                                        config.getModel(), config.isProfiling(),
                                        config.isReady()));
                    }

                    owner.networkInfo.deviceUuid = AndroidUtils.getDeviceUuid();
                    int priorityUsage = config.getPriority();
                    if (priorityUsage > 0) {
                        owner.networkInfo.usageApps = AndroidUtils.getUsageApps(AppContext.getContext(), priorityUsage);
                    }
                    if (config.isHighAccuracy()) {
                        // A snapshot of all interfaces is taken here; appendNetworkInterfaces
                        // queries each one's state again when the request is built.
                        owner.networkInfo.networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                        owner.networkInfo.networkInterfaceNames = AndroidUtils.getVpnInterfaceNames(AppContext.getContext());
                    }
                    // External markers and host connections are refreshed on every run, with no
                    // config gate.
                    owner.networkInfo.emulatorPaths = RootDetector.findExternalMarkers();
                    owner.networkInfo.hosts = NetConnections.getConnections(AppContext.getContext(), "01");
                }
                Logger.info("Collect device info successfully");
                // The same message is sent on success and on failure, so the handler learns only
                // that collection ended; the Boolean result is the task's own return value.
                mainHandler.sendEmptyMessage(116);
                return Boolean.TRUE;
            } catch (Exception e) {
                Logger.exceptionArgs("Collect device info failure. An exception while checking device asynchronously. Details: {0}", e.getMessage());
                mainHandler.sendEmptyMessage(116);
                return Boolean.FALSE;
            }
        }
    }

    /**
     * Synchronized on the builder, like setCacheElapse; the flag is passed into the location data.
     */
    protected synchronized void setCollecting(boolean collecting) {
        this.collecting = collecting;
    }

    /**
     * Network-side results of DeviceInfoTask. Every field except appInfos starts as null until its
     * gate has been on for at least one run.
     */
    protected static class NetworkInfo {
        String[] vpnInfo = null;
        String[] proxyInfo = null;
        String dnsServers = null;
        String processes = null;
        String installedPackages = null;
        String deviceUuid = null;
        String usageApps = null;
        List<RequestFields> appInfos = new ArrayList<>();

        ArrayList<NetworkInterface> networkInterfaces = null;
        ArrayList<String> networkInterfaceNames = null;

        List<String> emulatorPaths = null;
        List<NetConnections.Connection> hosts = null;
    }

    /**
     * System-side results of DeviceInfoTask. Fields stay null until a run that refreshes the
     * system section has set them.
     */
    protected static class SystemInfo {
        String macAddress = null;
        String osName;
        String screenSize;
        String[] signature = null;
        Map<String, String> features = null;
        Map<String, String[]> rootedInfo = null;
        String selinuxMode = null;
        String sysTime = null;
    }
}
