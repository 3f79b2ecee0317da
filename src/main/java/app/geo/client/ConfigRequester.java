package app.geo.client;

import android.os.Handler;
import android.text.TextUtils;

import app.net.http.ApiClient;
import app.net.http.ResponseParser;
import app.root.AppContext;
import app.root.LocationXmlBuilder;
import app.root.Logger;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Fetches the session configuration from the license host. The request carries the license's
 * akey and token; the answer is one XML element whose child elements are the settings, named
 * after the SessionConfig constructor's parameters in snake case (primary_url, max_retries,
 * url_list, ...). The handler gets MSG_CONFIGURATION with the SessionConfig, or null when the
 * request or its answer failed.
 */
class ConfigRequester {
    private final LocationClientBase client;

    ConfigRequester(LocationClientBase client) {
        this.client = client;
    }

    /**
     * The answer arrives on target's looper as a message, and timeoutMillis is narrowed to int for
     * the client.
     */
    public void request(final Handler target, long timeoutMillis) {
        LicenseParser license = client.licenseValidator;
        // htmlEncode escapes the akey and token so characters like < or & cannot break the XML
        // body.
        String body = "<config_request><akey>" + TextUtils.htmlEncode(license.getApiKey()) + "</akey><token>"
                + TextUtils.htmlEncode(license.getToken()) + "</token></config_request>";
        ApiClient apiClient = new ApiClient(AppContext.get(), new Observer() {
            @Override
            public void update(Observable observable, Object result) {
                // Anything other than a SessionConfig, including the parser's null, is sent as
                // null, and the client reports it as a failure.
                target.obtainMessage(LocationClientBase.MSG_CONFIGURATION, result instanceof SessionConfig ? result : null)
                        .sendToTarget();
            }
        });
        apiClient.sendConfigRequest(new ResponseParser() {
            @Override
            public Object parse(InputStream is, ErrorCode errorCode, String message) {
                // A transport error or a missing stream ends with null rather than an exception.
                if (errorCode != ErrorCode.NONE || is == null) {
                    Logger.error("Can not load the configuration. Details: " + errorCode + " " + message);
                    return null;
                }
                try {
                    // Any parse failure is logged and sent as null.
                    return toConfig(new LocationXmlBuilder().parseServerResponse(is));
                } catch (Exception e) {
                    Logger.exceptionArgs("Can not parse the configuration. Details: {0}", e.getMessage());
                    return null;
                }
            }
        }, license.getUrl(), (int) timeoutMillis, body);
    }

    /**
     * Missing keys become "", false or 0 through the helpers. certificates and url_list stay null
     * when absent. The whole map is also kept on the config.
     */
    static SessionConfig toConfig(Map<String, String> f) {
        String certificates = f.get("certificates");
        String urls = f.get("url_list");
        // The arguments are positional and must follow the SessionConfig constructor's order. A
        // key placed wrongly here sets the wrong setting without any error.
        SessionConfig config = new SessionConfig(s(f, "primary_url"), s(f, "secondary_url"), s(f, "api_key"), b(f, "pinning_enabled"),
                d(f, "radius"), certificates == null ? null : com.pellatec.root.DeviceInfo.parseCertificates(
                        com.pellatec.root.DeviceInfo.splitCertificates(certificates)),
                i(f, "max_retries"), urls == null ? null : Arrays.asList(com.pellatec.root.DeviceInfo.splitTrimmed(urls, "\\s*,\\s*")),
                b(f, "cache_enabled"),
                b(f, "send_logs"), i(f, "cache_min_accuracy"), i(f, "batch_size"), i(f, "log_level"), i(f, "max_age"), i(f, "max_size"),
                i(f, "min_delay"), i(f, "delay"), i(f, "lookback"),
                i(f, "burst_count"), i(f, "sample_count"), i(f, "batch_limit"), l(f, "start_time"),
                i(f, "poll_interval"), b(f, "active"), b(f, "network_enabled"), b(f, "wifi_enabled"), b(f, "retry_enabled"),
                b(f, "background_allowed"), i(f, "cell_scan_count"), i(f, "wifi_scan_count"), i(f, "scan_interval"),
                i(f, "accuracy_limit"), b(f, "verbose"), b(f, "strict_mode"), i(f, "retry_attempts"), s(f, "user_agent"),
                s(f, "session_id"), s(f, "model"), b(f, "compress"), b(f, "encrypt"), b(f, "tracking"),
                s(f, "region"), s(f, "locale"), i(f, "max_cache_size"), i(f, "window_size"),
                b(f, "fallback_enabled"), b(f, "mock_allowed"), b(f, "high_accuracy"), b(f, "silent"), b(f, "offline"),
                b(f, "compact"), s(f, "tag"), s(f, "session_token"), i(f, "priority"), s(f, "source"), s(f, "version"),
                s(f, "app_id"), s(f, "package_name"), s(f, "device_id"), "", s(f, "label"), s(f, "carrier"),
                b(f, "cached"), b(f, "prefetch"), i(f, "retry_count"), b(f, "allow_cellular"), b(f, "allow_roaming"),
                b(f, "allow_background"), b(f, "allow_tracking"), s(f, "language"), s(f, "country"),
                null, s(f, "build"),
                b(f, "accurate"), s(f, "device_model"), b(f, "profiling"), b(f, "ready"));
        config.setSettings(f);
        return config;
    }

    private static String s(Map<String, String> f, String key) {
        String value = f.get(key);
        // An absent key reads as "".
        return value == null ? "" : value;
    }

    /**
     * "1" and "true" (any case) are true.
     */
    private static boolean b(Map<String, String> f, String key) {
        String value = s(f, key);
        // Anything else, including "yes" or "", is false.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    private static int i(Map<String, String> f, String key) {
        try {
            // Empty or non-numeric text gives 0, and so does a value beyond int range.
            return Integer.parseInt(s(f, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long l(Map<String, String> f, String key) {
        try {
            // Empty or non-numeric text gives 0, and so does a value beyond long range.
            return Long.parseLong(s(f, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double d(Map<String, String> f, String key) {
        try {
            // Empty or non-numeric text gives 0.
            return Double.parseDouble(s(f, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
