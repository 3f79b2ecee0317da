/*
 * Sends HTTP requests either synchronously through request, which returns the result, or
 * asynchronously through the inherited tasks, which hand the result to the registered Observer.
 * When a Context is supplied, request and executeAsync first ask ConnectivityManager for an active
 * network and, if there is none, return or publish a small JSON error instead of connecting.
 * parseResponse is the shared last step: it classifies the status, passes the stream to a
 * ResponseParser or reads it to a String, then closes the stream and disconnects. The other
 * methods set headers, timeouts and bodies for specific endpoints.
 */
package app.net.http;

import android.content.Context;
import android.net.ConnectivityManager;

import app.geo.client.ErrorCode;
import app.root.Logger;
import app.root.StreamUtils;

import c.d.engine.DeviceUtils;
import c.d.engine.GeoEngineClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ApiClient extends BaseHttpRequest {
    /**
     * Used only by the connectivity checks; the Observer-only constructor leaves it null, which
     * skips those checks.
     */
    private Context context;

    public ApiClient(Context context, Observer observer) {
        super(observer);
        this.context = context;
    }

    public ApiClient(Observer observer) {
        super(observer);
    }

    /**
     * Produces a compact {"code": ...} string from the network-connection error code, or null if
     * building it fails.
     */
    private String buildErrorJson() {
        try {
            JSONStringer jsonStringer = new JSONStringer().object()
                    .key("code")
                    .value(ErrorCode.NETWORK_CONNECTION.getCode())
                    .endObject();
            String resultStr = new JSONObject(jsonStringer.toString()).toString();
            return resultStr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A 4xx or 5xx status makes getInputStream throw, and that or any other exception is logged
     * and becomes SERVER_COMMUNICATION with the exception message. A status other than 200 or 201,
     * for example 204, or a null stream also gives SERVER_COMMUNICATION, but with no message.
     */
    @Override
    public Object parseResponse(HttpURLConnection urlConnection, ResponseParser parser) {
        Object result = null;
        InputStream is = null;
        String message = null;
        ErrorCode errorCode = ErrorCode.NONE;
        try {
            is = urlConnection.getInputStream();
            int responseCode = urlConnection.getResponseCode();
            if (isErrorCode(responseCode) || is == null) {
                Logger.error("Server response error code '" + responseCode + "'");
                if (is == null) Logger.error("Server responds no data");
                errorCode = ErrorCode.SERVER_COMMUNICATION;
            }
        } catch (Exception e) {
            Logger.info(e.getMessage());
            errorCode = ErrorCode.SERVER_COMMUNICATION;
            message = e.getMessage();
        }
        try {
            // The parser runs even when the stream is null, so it can build a result from the
            // error code alone. Without a parser, a readable stream becomes its text even for an
            // error status, and a null stream gives null.
            if (parser != null) {
                result = parser.parse(is, errorCode, message);
            } else if (is != null) {
                result = StreamUtils.readToString(is);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                // The null check covers an openConnection call that failed before a connection
                // existed.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Adds only the offline check. executeAsyncWithQuery is not overridden, so requests sent
     * through it skip this check.
     */
    @Override
    public void executeAsync(String mServerRequest, Map<String, String> urlHeader, String urlBody, String method, RequestConfig config, ResponseParser parser) {
        //For checking network connection
        if (context != null &&
                ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() == null) {
            //No internet connection
            setChanged();
            // Observers are notified at once on the calling thread and then removed, as a finished
            // task does. An observer therefore gets one result, and later requests on this
            // instance notify nobody unless an observer is added again.
            notifyObservers(buildErrorJson());
            deleteObservers();
        } else {
            super.executeAsync(mServerRequest, urlHeader, urlBody, method, config, parser);
        }
    }

    /**
     * Posts a JSON event log synchronously and returns what request returns: the response text,
     * null, or the offline error JSON. Every element of listLogs becomes an entry of the log
     * array, so listLogs must not be null.
     */
    public Object sendEventLog(String url, String uuid, String username, String akey, String solutionId, String createdDate, String configurationHost, String engineHost, String errorCode, String errorMessage, String retry, String sequence, String[] listLogs) {
        Map<String, String> header1 = new HashMap<>();
        header1.put("Content-Type", "application/json;charset=UTF-8");

        JSONStringer jsonObject = new JSONStringer();
        try {
            jsonObject.object();
            jsonObject.key("UUID").value(uuid);
            jsonObject.key("seq").value(sequence);
            jsonObject.key("created_date").value(createdDate);
            jsonObject.key("error_code").value(errorCode);
            // The marker values ERROR_MSG_N_A and RETRY_N_A, like a null host below, are sent as
            // NA.
            jsonObject.key("error_msg").value("ERROR_MSG_N_A".equals(errorMessage) ? "NA" : errorMessage);
            jsonObject.key("retry").value("RETRY_N_A".equals(retry) ? "NA" : retry);
            jsonObject.key("username").value(username);
            jsonObject.key("akey").value(akey);
            jsonObject.key("solution").value(solutionId);
            jsonObject.key("device_id").value(DeviceUtils.getDeviceId());
            jsonObject.key("engine_host").value(engineHost == null ? "NA" : engineHost);
            jsonObject.key("configuration_host").value(configurationHost == null ? "NA" : configurationHost);
            jsonObject.key("log").array();
            for (String str : listLogs) {
                jsonObject.value(str);
            }
            jsonObject.endArray();
            jsonObject.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The fixed 30-second limits mean this call can block its thread that long while
        // connecting and again while reading.
        RequestConfig loggerConfig = new RequestConfig();
        loggerConfig.setConnectTimeout(30000);
        loggerConfig.setReadTimeout(30000);
        return request(url, header1, jsonObject.toString(), "POST", loggerConfig, null);
    }

    /**
     * Posts an XML body asynchronously and hands the response to parser. If the pinned factory
     * cannot be created, the failure is logged and the request still goes out; with neither a
     * factory nor a certificate set, openConnection uses the default SSLSocketFactory.
     */
    public void sendConfigRequest(ResponseParser parser, String url, int timeout, String urlBodyParams) {
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/xml;charset=UTF-8");
        RequestConfig configConfig = new RequestConfig();
        // RequestConfig ignores a negative timeout and the connection default stays in force. A
        // value of 0 is kept, which HttpURLConnection treats as no timeout.
        configConfig.setConnectTimeout(timeout);
        configConfig.setReadTimeout(timeout);
        try {
            configConfig.setSslSocketFactory(new GeoEngineClient.PinnedSslSocketFactory());
        } catch (Exception e) {
            Logger.exception("Can not set SSLSocketFactory for Configuration Services. Details: " + e.getMessage());
        }
        executeAsync(url, header, urlBodyParams, "POST", configConfig, parser);
    }

    /**
     * Sends the same XML post, but with no parser and no custom factory, so observers receive the
     * raw response text or null.
     */
    public void postXml(String serviceURL, int timeout, String urlBodyParams) {
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/xml;charset=UTF-8");
        RequestConfig configConfig = new RequestConfig();
        configConfig.setConnectTimeout(timeout);
        configConfig.setReadTimeout(timeout);
        executeAsync(serviceURL, header, urlBodyParams, "POST", configConfig, null);
    }

    public void sendDeviceModelQuery(String serviceURL, String deviceModel, int timeout) {
        Map<String, String> header = new HashMap<>();
        Map<String, String> reqMap = new HashMap<>();
        reqMap.put("device_model", deviceModel);

        RequestConfig configConfig = new RequestConfig();
        configConfig.setConnectTimeout(timeout);
        configConfig.setReadTimeout(timeout);
        executeAsyncWithQuery(serviceURL, header, reqMap, "GET", configConfig, null);
    }

    /**
     * Blocking counterpart of executeAsync. It connects and parses on the calling thread, or
     * returns the offline error JSON without connecting.
     */
    public Object request(String mServerRequest, Map<String, String> urlHeader, String urlBody, String method, RequestConfig config, ResponseParser parser) {
        //check network connections
        if (context != null &&
                ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() == null) {
            //No internet connection
            return buildErrorJson();
        } else {
            return parseResponse(openConnection(mServerRequest, urlHeader, urlBody, method, config), parser);
        }
    }

    /**
     * Does the same as sendDeviceModelQuery.
     */
    public void sendDeviceModelRequest(String serviceURL, String deviceModel, int timeout) {
        Map<String, String> header = new HashMap<>();
        Map<String, String> reqMap = new HashMap<>();
        reqMap.put("device_model", deviceModel);

        RequestConfig configConfig = new RequestConfig();
        configConfig.setConnectTimeout(timeout);
        configConfig.setReadTimeout(timeout);
        executeAsyncWithQuery(serviceURL, header, reqMap, "GET", configConfig, null);
    }

    /**
     * Posts {"signedAttestation": ...} as JSON synchronously and returns the result of request.
     */
    public Object sendAttestation(String serviceURL, String signedAttestation,int timeout) {
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        JSONObject postObject = new JSONObject();
        try {
            postObject.put("signedAttestation", signedAttestation);
        } catch (JSONException jsonException) {
        }
        RequestConfig configConfig = new RequestConfig();
        configConfig.setConnectTimeout(timeout);
        configConfig.setReadTimeout(timeout);
        return request(serviceURL, header, postObject.toString(), "POST", configConfig, null);
    }
}
