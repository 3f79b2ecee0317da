/*
 * Sends an XML body by POST to a configurable endpoint and hands the result to an Android Handler.
 * The TLS connection can optionally be pinned to a static list of certificates. sendRequest builds
 * a request config and starts it with executeAsync. parseResponse reads the HTTP status,
 * optionally decrypts a Base64 body with the ApiCrypter, parses the XML into a string map and sets
 * errorCode on failure. The Observer's update casts the object it receives to a string map and
 * sends it, with errorCode in arg1, to the handler. errorCode and httpStatus are per-instance
 * fields written by these callbacks, so overlapping requests on one client share them.
 */
package c.d.engine;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import app.geo.client.ErrorCode;
import app.net.http.BaseHttpRequest;
import app.net.http.ResponseParser;
import app.root.AndroidUtils;
import app.root.ApiCrypter;
import app.root.AppContext;
import app.root.LocationXmlBuilder;
import app.root.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class GeoEngineClient
{
    /**
     * Static, so it is shared by every instance and read by the pinned trust manager on each
     * handshake. The instance method setTrustedCertificates replaces it for all clients, and the
     * trust loop iterates it directly, so it must be set before any pinned request.
     */
    private static List<X509Certificate> trustedCertificates;
    private Handler handler;
    /**
     * Copied from each sendRequest call and read there to decide whether the pinned socket factory
     * is installed.
     */
    private boolean pinCertificates;
    private String url;
    private final AndroidUtils responseParser;
    private final LocationXmlBuilder mapParser;
    /**
     * ErrorCode value for the current request: reset to NONE when sendRequest starts, overwritten
     * by any failure path, and copied into the handler message as arg1.
     */
    private int errorCode;
    /**
     * Status of the last response read in parseResponse; stays 0 until a connection returns a
     * status.
     */
    private int httpStatus;
    /**
     * Used in milliseconds for both the connect and read timeouts; the default of 60000 is one
     * minute.
     */
    private int timeout;
    /**
     * When non-null, response bodies are Base64-decoded and decrypted before parsing; when null,
     * they are parsed as plain XML.
     */
    private ApiCrypter crypto;
    private Timer timer;
    
    /**
     * Defaults are assigned first, then crypto and handler from the arguments, so a null crypto
     * selects plain-text response handling.
     */
    public GeoEngineClient(final Handler handler, final ApiCrypter crypto) {
        this.url = "http://engine.example/engine/engine.php";
        this.responseParser = new AndroidUtils();
        this.mapParser = new LocationXmlBuilder();
        this.errorCode = ErrorCode.NONE.getCode();
        this.httpStatus = 0;
        this.timeout = 60000;
        this.crypto = null;
        this.timer = null;
        this.crypto = crypto;
        this.setHandler(handler);
    }
    
    private void setHandler(final Handler handler) {
        this.handler = handler;
    }
    
    /**
     * Any failure in the lookup yields false instead of an exception, including when no network is
     * active and getActiveNetworkInfo returns null.
     */
    public static boolean isNetworkAvailable() {
        boolean connected = false;
        try {
            connected = ((ConnectivityManager)AppContext.getSystemService("connectivity")).getActiveNetworkInfo().isConnected();
        }
        catch (Exception ex) {}
        return connected;
    }
    
    /**
     * Takes effect on the next sendRequest, since the value is copied into each new request config
     * there.
     */
    public void setTimeout(final int timeout) {
        this.timeout = timeout;
    }
    
    public void setUrl(final String url) {
        this.url = url;
    }
    
    /**
     * Returns once the async request is started, not when it completes. A null finalXml still
     * issues a POST but without the XML Content-Type and Accept headers.
     */
    public void sendRequest(final String finalXml, final boolean pinCertificates) {
        this.pinCertificates = pinCertificates;
        this.errorCode = ErrorCode.NONE.getCode();
        final HashMap<String, String> additionalHttpHeaders = new HashMap<String, String>();
        if (finalXml != null) {
            additionalHttpHeaders.put("Content-Type", "text/xml;charset=UTF-8");
            additionalHttpHeaders.put("Accept", "text/xml;charset=UTF-8");
        }
        try {
            final BaseHttpRequest.RequestConfig requestConfig = new BaseHttpRequest.RequestConfig();
            requestConfig.setUseCache(false);
            requestConfig.setChunkSize(0);
            requestConfig.setReadTimeout(this.timeout);
            requestConfig.setConnectTimeout(this.timeout);
            if (this.pinCertificates) {
                // The factory constructor can throw; that lands in the outer catch, which sets
                // SERVER_COMMUNICATION and starts no request.
                requestConfig.setSslSocketFactory(new PinnedSslSocketFactory());
            }
            new BaseHttpRequest(new Observer() {
                @Override
                public void update(final Observable observable, final Object o) {
                    // Unchecked cast; a null object passes through, and the message is still built
                    // so the handler receives errorCode even without a map.
                    final HashMap<String, String> response = (HashMap<String, String>)o;
                    final Message message = Message.obtain();
                    message.what = 100;
                    // Called before the null check, so it also sees null responses.
                    responseParser.handleResponse(response);
                    if (response != null) {
                        message.obj = response;
                    }
                    message.arg1 = GeoEngineClient.this.errorCode;
                    if (GeoEngineClient.this.handler != null) {
                        // Without a handler the result is only logged as critical and otherwise
                        // dropped.
                        GeoEngineClient.this.handler.sendMessage(message);
                    }
                    else {
                        Logger.critical("The 'update' handler is null");
                    }
                }
            }) {
                @Override
                public Object parseResponse(final HttpURLConnection httpURLConnection, final ResponseParser responseParser) {
                    if (httpURLConnection != null) {
                        HashMap<String, String> location = null;
                        try {
                            // Only status 200 leads to reading the body; any other status sets
                            // SERVER_COMMUNICATION and returns the still-null map.
                            httpStatus = httpURLConnection.getResponseCode();
                            if (httpStatus == 200) {
                                final InputStream inputStream = httpURLConnection.getInputStream();
                                final String responseBody = AndroidUtils.readStream(inputStream);
                                if (crypto != null) {
                                    final String s;
                                    try {
                                        // The body is Base64-decoded, decrypted and turned into a
                                        // String with the platform default charset. A failure here
                                        // sets UNEXPECTED rather than SERVER_COMMUNICATION and
                                        // returns null, and the outer finally still disconnects.
                                        s = new String(crypto.decryptBytes(Base64.decode(responseBody, 2)));
                                    }
                                    catch (Exception ex) {
                                        errorCode = ErrorCode.UNEXPECTED.getCode();
                                        Logger.exceptionArgs("An exception occurred while decrypting response. Error: {0}. Details: {1}", errorCode, ex.getMessage());
                                        return null;
                                    }
                                    location = mapParser.parseServerResponse(new ByteArrayInputStream(s.getBytes()));
                                }
                                else {
                                    location = mapParser.parseServerResponse(new ByteArrayInputStream(responseBody.getBytes()));
                                }
                                // A missing or non-numeric error_code, or a null map from the
                                // parser, throws here, and the outer catch turns that into
                                // SERVER_COMMUNICATION and a null result.
                                final int responseErrorCode = Integer.parseInt(location.get("error_code"));
                                // Every parsed map is tagged send_data; the one exception is error
                                // code 1 with message no_client, which relabels it new_keys.
                                location.put("request_type", "send_data");
                                if (responseErrorCode == 1 && "no_client".equals(location.get("error_message"))) {
                                    Logger.warning("The GetKeysRequest is not supported. It is an old flow.");
                                    location.put("request_type", "new_keys");
                                }
                            }
                            else {
                                errorCode = ErrorCode.SERVER_COMMUNICATION.getCode();
                                Logger.infoArgs("Unexpected HttpStatus code: response_code={0}, response_message={1}", httpStatus, httpURLConnection.getResponseMessage());
                            }
                        }
                        catch (Exception ex) {
                            errorCode = ErrorCode.SERVER_COMMUNICATION.getCode();
                            Logger.exceptionArgs("An exception occurred while getting response. Details: {0}", ex.getMessage());
                            return null;
                        }
                        finally {
                            // Runs on every exit from the try, including the early returns, and
                            // its own failure is only printed.
                            try {
                                httpURLConnection.disconnect();
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        return location;
                    }
                    else {
                        // A null connection is treated as a communication failure and yields null.
                        errorCode = ErrorCode.SERVER_COMMUNICATION.getCode();
                        Logger.exception("An exception occurred while creating HttpUrlConnection.");
                    }
                    return null;
                }
            }.executeAsync(this.url, additionalHttpHeaders, finalXml, "POST", requestConfig, null);
        }
        catch (Exception ex) {
            // Failures while building or starting the request land here; this path sends no
            // handler message itself.
            this.errorCode = ErrorCode.SERVER_COMMUNICATION.getCode();
            Logger.exceptionArgs("An exception occurred while sending a request to GeoEngine. Details: {0}", ex.getMessage());
        }
    }
    
    /**
     * Each call stores a new Timer and runs sendRequest once, after period milliseconds, on that
     * timer's thread. A send scheduled by an earlier call still runs.
     */
    public void sendRequestLater(final String s, final boolean b, final int period) {
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendRequest(s, b);
            }
        }, period);
    }
    
    /**
     * Writes the static list, so it changes pinned requests made by every instance.
     */
    public void setTrustedCertificates(final List<X509Certificate> trustedCertificates) {
        GeoEngineClient.trustedCertificates = trustedCertificates;
    }
    
    /**
     * TLS socket factory backed by its own SSLContext with one custom trust manager and the
     * default key managers and random source. Every socket it creates has all supported protocols
     * enabled and has finished its handshake before it is returned.
     */
    public static class PinnedSslSocketFactory extends BaseHttpRequest.CustomSslSocketFactory
    {
        private final SSLContext sslContext;
        
        public PinnedSslSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
            // The server is accepted only if a chain certificate equals or is signed by one of the trusted certificates
            (this.sslContext = SSLContext.getInstance("TLS")).init(null, new TrustManager[] { new X509TrustManager() {
                // Text of the most recent failed check, thrown as the CertificateException message
                // when no pinned match is found.
                private String lastError;
                
                @SuppressLint({ "TrustAllX509TrustManager" })
                @Override
                public void checkClientTrusted(final X509Certificate[] array, final String s) {
                }
                
                @Override
                public void checkServerTrusted(final X509Certificate[] array, final String s) throws CertificateException {
                    this.lastError = "";
                    if (array == null || array.length == 0) {
                        throw new IllegalArgumentException("null or zero-length certificate chain");
                    }
                    if (s == null || s.length() == 0) {
                        throw new IllegalArgumentException("null or zero-length authentication type");
                    }
                    final boolean b = false;
                    for (int i = 0; i < array.length; i++) {
                        for (final X509Certificate x509Certificate : GeoEngineClient.trustedCertificates) {
                            if (this.verifyCertificate(array[i], x509Certificate)) {
                                return;
                            }
                        }
                        if (i + 1 >= array.length || !this.isIssuedBy(array[i], array[i + 1])) {
                            break;
                        }
                    }
                    // Reaching here means no position matched, so the message left by the last
                    // failed check is thrown.
                    if (!b) {
                        throw new CertificateException(this.lastError);
                    }
                }
                
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
                
                // Requires the issuer name of certificate to equal the subject name of issuer,
                // certificate to be within its validity dates and its signature to verify with
                // issuer's key. Any failure is logged, recorded in lastError and returns false.
                private boolean isIssuedBy(final X509Certificate certificate, final X509Certificate issuer) {
                    try {
                        if (!certificate.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
                            throw new CertificateException("Issuer does not match");
                        }
                        certificate.checkValidity();
                        certificate.verify(issuer.getPublicKey());
                        return true;
                    }
                    catch (Exception ex) {
                        this.lastError = "Certificate not trusted. Invalid certificate chain";
                        Logger.exceptionArgs("An exception occurred while verifying a SSL-Connection. Details: {0}", ex.getMessage());
                        return false;
                    }
                }
                
                // A chain certificate equal to the pinned one skips the signature check; otherwise
                // it must verify with the pinned key. In both cases it must be within its validity
                // dates. lastError is cleared first, so a later success erases earlier messages.
                private boolean verifyCertificate(final X509Certificate x509Certificate, final X509Certificate x509Certificate2) {
                    this.lastError = "";
                    if (!x509Certificate.equals(x509Certificate2)) {
                        try {
                            x509Certificate.verify(x509Certificate2.getPublicKey());
                        }
                        catch (Exception ex) {
                            this.lastError = "Certificate not trusted. Invalid public key";
                            Logger.exceptionArgs("An exception occurred while verifying a SSL-Connection. Details: {0}", ex.getMessage());
                            return false;
                        }
                    }
                    try {
                        x509Certificate.checkValidity();
                    }
                    catch (Exception ex) {
                        this.lastError = "Certificate not trusted. It has expired";
                        Logger.exceptionArgs("Certificate not trusted. Details: {0}", ex.getMessage());
                        return false;
                    }
                    return true;
                }
            } }, null);
        }
        
        /**
         * Both cipher-suite queries report empty arrays; created sockets keep the suites their
         * context factory enables, since enableTls sets only protocols.
         */
        @Override
        public String[] getDefaultCipherSuites() {
            return new String[0];
        }
        
        @Override
        public String[] getSupportedCipherSuites() {
            return new String[0];
        }
        
        /**
         * Blocks on the handshake, so a trust rejection surfaces as an IOException from whichever
         * createSocket the HTTP stack calls.
         */
        private SSLSocket enableTls(final SSLSocket sslSocket) throws IOException {
            sslSocket.setUseClientMode(true);
            sslSocket.setEnabledProtocols(sslSocket.getSupportedProtocols());
            sslSocket.startHandshake();
            return sslSocket;
        }
        
        @Override
        public Socket createSocket(final String s, final int n) throws IOException {
            return this.enableTls((SSLSocket)this.sslContext.getSocketFactory().createSocket(s, n));
        }
        
        @Override
        public Socket createSocket(final String s, final int n, final InetAddress inetAddress, final int n2) throws IOException {
            return this.enableTls((SSLSocket)this.sslContext.getSocketFactory().createSocket(s, n, inetAddress, n2));
        }
        
        @Override
        public Socket createSocket(final InetAddress inetAddress, final int n) throws IOException {
            return this.enableTls((SSLSocket)this.sslContext.getSocketFactory().createSocket(inetAddress, n));
        }
        
        @Override
        public Socket createSocket(final InetAddress inetAddress, final int n, final InetAddress inetAddress2, final int n2) throws IOException {
            return this.enableTls((SSLSocket)this.sslContext.getSocketFactory().createSocket(inetAddress, n, inetAddress2, n2));
        }
        
        /**
         * Layers TLS over an already connected socket; the boolean is passed through as the flag
         * for closing the underlying socket.
         */
        @Override
        public Socket createSocket(final Socket socket, final String s, final int n, final boolean b) throws IOException {
            return this.enableTls((SSLSocket)this.sslContext.getSocketFactory().createSocket(socket, s, n, b));
        }
    }
}
