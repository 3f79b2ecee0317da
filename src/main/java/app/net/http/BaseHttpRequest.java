/*
 * Runs HTTP requests and publishes their results through java.util.Observable. openConnection
 * builds and configures an HttpURLConnection and writes any body; the abstract parseResponse,
 * supplied by subclasses, turns that connection into a result. executeAsync and
 * executeAsyncWithQuery run this pair on an AsyncTask and, on completion, notify observers with
 * the result and then remove them. RequestConfig carries the optional timeouts, caching, chunking
 * and TLS settings.
 */
package app.net.http;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.StrictHostnameVerifier;

public abstract class BaseHttpRequest extends Observable {

    public BaseHttpRequest() {
    }

    /**
     * A null observer is not registered, so that request's result reaches nobody.
     */
    public BaseHttpRequest(Observer observer) {
        if (observer != null)
            addObserver(observer);
    }

    /**
     * Receives the connection after any body is written. The connection may be null; the return
     * value is what observers or synchronous callers get.
     */
    public abstract Object parseResponse(HttpURLConnection urlConnection, ResponseParser parser);

    /**
     * Any exception is only printed, and the connection built so far is returned, which may be
     * null.
     */
    protected HttpURLConnection openConnection(String mServerRequest, Map<String, String> headers, Object requestParam, String method, RequestConfig config) {
        HttpURLConnection urlConnection = null;
        try {
            Uri uri = Uri.parse(mServerRequest);
            String params = null;

            // A String is sent as the body. A non-empty Map is appended as an encoded query, for
            // example ?a=1 plus {k: "x y"} gives ?a=1&k=x%20y. Any other value sends neither.
            if (requestParam instanceof String) {
                params = (String) requestParam;
            } else if (requestParam instanceof Map) {
                Map<String, String> queryMap = (Map<String, String>) requestParam;
                if (!queryMap.isEmpty()) {
                    Uri.Builder builder = new Uri.Builder();
                    for (Map.Entry<String, String> entry : queryMap.entrySet()) {
                        builder.appendQueryParameter(entry.getKey(), entry.getValue());
                    }
                    mServerRequest += (uri.getQuery() == null ? "?" : "&") + builder.build().getEncodedQuery();
                }
            }

            URL url = new URL(mServerRequest);
            // The scheme comes from the URI parsed before the query was appended, which does not
            // change it.
            String scheme = uri.getScheme();
            if (scheme.equals("http")) {
                urlConnection = (HttpURLConnection) url.openConnection();
            } else if (scheme.equals("https")) {
                HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection = httpsUrlConnection;
                httpsUrlConnection.setHostnameVerifier(new StrictHostnameVerifier());
                SSLSocketFactory sslSocketFactory;
                // Order of choice: no config gives the default factory, a config factory wins over
                // a certificate, and a certificate alone builds a trust store holding only that
                // certificate.
                if (config == null) {
                    sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                } else if (config.sslSocketFactory != null) {
                    sslSocketFactory = config.sslSocketFactory;
                } else if (config.certificate != null) {
                    KeyStore kksc = KeyStore.getInstance(KeyStore.getDefaultType());
                    // The key store must be loaded, here as empty, before entries can be added.
                    kksc.load(null, null);
                    kksc.setCertificateEntry("gc_alias", config.certificate);
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    tmf.init(kksc);
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, tmf.getTrustManagers(), null);
                    sslSocketFactory = context.getSocketFactory();
                } else {
                    sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                }

                httpsUrlConnection.setSSLSocketFactory(sslSocketFactory);
            }

            if (config == null) {
                urlConnection.setUseCaches(false);
            } else {
                urlConnection.setUseCaches(config.useCache);
                // Any config turns on chunked streaming; the default chunkSize of 0 lets
                // HttpURLConnection pick its own chunk length.
                urlConnection.setChunkedStreamingMode(config.chunkSize);

                // -1 means unset, so the connection's own default is kept.
                if (config.readTimeout != -1) {
                    urlConnection.setReadTimeout(config.readTimeout);
                }
                if (config.connectTimeout != -1) {
                    urlConnection.setConnectTimeout(config.connectTimeout);
                }
            }

            urlConnection.setRequestMethod(method);
            urlConnection.setRequestProperty("connection", "close");
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            // These are applied after the defaults, so a caller entry with the same key replaces
            // them.
            if (headers != null) {
                for (Map.Entry<String, String> property : headers.entrySet()) {
                    urlConnection.setRequestProperty(property.getKey(), property.getValue());
                }
            }

            if (params != null) {
                // Output must be enabled before getOutputStream. Writing and closing sends the
                // body, and the response is read later in parseResponse.
                urlConnection.setDoOutput(true);
                OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                BufferedWriter output = new BufferedWriter(osw);
                output.write(params);
                output.flush();
                output.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlConnection;
    }

    @SuppressLint("ObsoleteSdkInt")
    public void executeAsync(String mServerRequest, Map<String, String> urlHeader, String urlBody, String method, RequestConfig config, ResponseParser parser) {
        RequestTask requestTask = new RequestTask();
        // Since API 11 plain execute runs tasks one at a time, so the thread pool is used to let
        // requests run in parallel.
        if (Build.VERSION.SDK_INT >= 11) {
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mServerRequest, urlHeader, urlBody, method, config, parser);
        } else {
            requestTask.execute(mServerRequest, urlHeader, urlBody, method, config, parser);
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    public void executeAsyncWithQuery(String mServerRequest, Map<String, String> urlHeader, Map<String, String> requestParam, String method, RequestConfig config, ResponseParser parser) {
        if (Build.VERSION.SDK_INT >= 11) {
            new RequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mServerRequest, urlHeader, requestParam, method, config, parser);
        } else {
            new RequestTask().execute(mServerRequest, urlHeader, requestParam, method, config, parser);
        }
    }

    protected boolean isErrorCode(int responseCode) {
        // Only 200 and 201 count as success; 204 or a redirect code counts as an error.
        return responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED;
    }

    /**
     * RequestConfig accepts a socket factory only of this type.
     */
    public static abstract class CustomSslSocketFactory extends SSLSocketFactory {
    }

    /**
     * Setters keep the -1 or 0 defaults when given an out-of-range value and return this so calls
     * can be chained. openConnection reads the private fields directly.
     */
    public static class RequestConfig {
        private int readTimeout = -1;
        private int connectTimeout = -1;
        private boolean useCache = false;
        private int chunkSize = 0;
        private Certificate certificate = null;
        private CustomSslSocketFactory sslSocketFactory = null;

        public RequestConfig setReadTimeout(int time) {
            if (time > -1) readTimeout = time;
            return this;
        }

        public RequestConfig setSslSocketFactory(CustomSslSocketFactory sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
            return this;
        }

        public RequestConfig setUseCache(boolean status) {
            useCache = status;
            return this;
        }

        public RequestConfig setConnectTimeout(int time) {
            if (time > -1) connectTimeout = time;
            return this;
        }

        public RequestConfig setChunkSize(int size) {
            if (size > 0) chunkSize = size;
            return this;
        }

        @Override
        public String toString() {
            // Null fields print as "null".
            return String.format("{SocketTimeout=%d, ConnectionTimeout=%d, IsUseCache=%s, Certificate=%s, SSLSocketFactory=%s}", readTimeout, connectTimeout, String.valueOf(useCache), "" + certificate, "" + sslSocketFactory);
        }
    }

    /**
     * Unpacks the six arguments in the order the execute methods pass them. It runs openConnection
     * and parseResponse in the background, then notifies observers once.
     */
    @SuppressLint("StaticFieldLeak")
    private class RequestTask extends AsyncTask<Object, Void, Object> {
        @Override
        protected Object doInBackground(Object... objects) {
            String serviceUrl = (String) objects[0];
            Map<String, String> urlHeader = (Map<String, String>) objects[1];
            Object referenceParam = objects[2];
            String method = (String) objects[3];
            RequestConfig config = (RequestConfig) objects[4];
            ResponseParser parser = (ResponseParser) objects[5];
            return parseResponse(openConnection(serviceUrl, urlHeader, referenceParam, method, config), parser);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Observable notifies only after setChanged, and removing observers afterwards keeps a
            // later request from reaching them.
            setChanged();
            notifyObservers(result);
            deleteObservers();
        }
    }
}
