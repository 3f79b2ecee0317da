/*
 * Base for both verifiers, holding the shared attestation state and the common JWS flow. A
 * subclass's attest calls the base attest to store endpoint, key, nonce and callback and reset the
 * result, then passes the JWS it obtains to handleJws. handleJws checks the token's shape,
 * parsePayload copies the payload claims into result and checks the nonce, and verifyRemotely
 * posts the token through a new VerifyTask whose onPostExecute records the signature flag and
 * fires the callback. Error paths write result's error message and call notifyCallback, and the
 * same result object is reused on every call.
 */
package app.safetynet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import app.net.http.ApiClient;
import app.root.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SafetyNetVerifier {
    /**
     * Held weakly, so get may return null by the time VerifyTask builds its ApiClient.
     */
    protected WeakReference<Context> contextRef;
    protected byte[] nonce;
    /**
     * buildUrl appends apiKey to this string, e.g. key "abc" gives "...verify?key=abc"; attest may
     * replace it with any non-empty endpoint.
     */
    protected String endpointUrl = "https://www.googleapis.com/androidcheck/v1/attestations/verify?key=";
    protected String apiKey = "";
    protected SafetyNetResult result = new SafetyNetResult();
    protected VerificationCallback callback;
    /**
     * Created in the constructor so the null check in verifyRemotely passes; each verification
     * then gets a fresh task.
     */
    protected VerifyTask verifyTask;

    public SafetyNetVerifier(Context ctx) {
        contextRef = new WeakReference<>(ctx);
        verifyTask = new VerifyTask();
    }

    protected String buildUrl() {
        return endpointUrl + apiKey;
    }

    public synchronized void attest(String endPoint, String key, byte[] nonce, VerificationCallback callback) {
        // A null or empty endPoint keeps the previous URL, and a null key keeps the previous key,
        // but an empty key replaces it.
        if (!TextUtils.isEmpty(endPoint))
            endpointUrl = endPoint;
        if (key != null)
            apiKey = key;
        this.nonce = nonce;
        this.callback = callback;
        // Reset comes before setApiKey so the new key is not wiped along with the previous round's
        // data.
        result.reset();
        result.setApiKey(apiKey);
    }

    protected void handleJws(String jws) {
        if (!TextUtils.isEmpty(jws)) {
            // A compact JWS has header, payload and signature joined by dots; "a.b.c" passes,
            // while "a.b." gives only two parts because split drops trailing empty strings.
            String parts[] = jws.split("\\.");
            if (parts.length != 3) {
                result.setErrorMessage("Invalid JWS format");
                notifyCallback();
                return;
            }
            // Errors from parsePayload do not stop remote verification; the callback still fires
            // once, after VerifyTask finishes.
            parsePayload(parts);
            verifyRemotely(jws);
            return;
        }
        result.setErrorMessage("Invalid JWS response");
        notifyCallback();
    }

    protected final void parsePayload(String[] parts) {
        try {
            String payload = new String(Base64.decode(parts[1], Base64.DEFAULT));
            JSONObject obj = new JSONObject(payload);
            if (obj.has("error")) {
                result.setErrorMessage(obj.getString("error"));
                return;
            }
            String payloadNonce = obj.optString("nonce", "");
            result.setNonce(payloadNonce);
            // A missing nonce claim becomes "", which decodes to an empty array and so fails to
            // match any non-empty request nonce; a null request nonce skips the check.
            if (nonce != null && !Arrays.equals(nonce, Base64.decode(payloadNonce, Base64.DEFAULT))) {
                result.setErrorMessage("JWS nonce does not match the request nonce");
                return;
            }
            if (obj.has("timestampMs")) {
                // The long timestamp is stored as its decimal string, e.g. 1500000000000 becomes
                // "1500000000000".
                result.setTimestampMs("" + obj.getLong("timestampMs"));
            }
            result.setApkPackageName(obj.optString("apkPackageName", ""));
            if (obj.has("ctsProfileMatch")) {
                result.setCtsProfileMatch("" + obj.getBoolean("ctsProfileMatch"));
            }
            if (obj.has("basicIntegrity")) {
                result.setBasicIntegrity("" + obj.getBoolean("basicIntegrity"));
            }
        } catch (Exception e) {
            // Catches Base64 and JSON errors alike; fields set before the failure stay in result.
            result.setErrorMessage("Parse JWS payload exception. Details: " + e.getMessage());
        }
    }

    protected void notifyCallback() {
        // Without a callback the outcome stays only in result.
        if (callback != null)
            callback.onResult(result);
    }

    /**
     * Posts the JWS to the verification endpoint and records whether its signature is valid.
     */
    @SuppressLint("StaticFieldLeak")
    protected class VerifyTask extends AsyncTask {

        public final void startVerify(String... params) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // THREAD_POOL_EXECUTOR lets this request run without queuing behind other
                    // AsyncTasks on the default serial executor.
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                } else {
                    execute(params);
                }
            } catch (Exception e) {
                // Failures to start, such as running an already started task, are reported through
                // the callback rather than thrown.
                String msg = "Exception when verify response. Details: " + e.getMessage();
                Logger.warning(msg);
                result.setErrorMessage(msg);
                notifyCallback();
            }
        }

        protected String sendRequest(String... params) {
            // Parameters come in the order verifyRemotely passes them: URL first, then the token.
            String url = params[0], jws = params[1];
            try {
                ApiClient client = new ApiClient(contextRef.get(), null);
                Object response = client.sendAttestation(url, jws, 30000);
                // Any non-String response or any exception ends in null, which parseResponse
                // reports as an invalid response.
                if (response != null && response instanceof String) {
                    return (String) response;
                }
            } catch (Exception e) {
                // do nothing
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because startVerify passes its String varargs array straight through
            // to the executor.
            return sendRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object response) {
            parseResponse((String) response);
        }

        protected void parseResponse(String response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("isValidSignature")) {
                        // Only set when the response has the key; otherwise signatureValid stays
                        // empty and hasSignatureField returns false.
                        result.setSignatureValid(json.getBoolean("isValidSignature") ? "true" : "false");
                    }
                } catch (JSONException e) {
                    Logger.warning("Can not parse SafetyNet verification response. Details: " + e.getMessage());
                    result.setErrorMessage("Invalid verification response. Details: " + e.getMessage());
                }
            } else {
                Logger.warning("Can not parse SafetyNet verification response");
                result.setErrorMessage("Invalid verification response");
            }
            // Runs on every path, so each remote verification ends with exactly one callback.
            notifyCallback();
        }
    }

    protected final void verifyRemotely(String token) {
        if (verifyTask != null) {
            // An AsyncTask instance can execute only once, so a new task replaces the previous one
            // before each start.
            verifyTask = new VerifyTask();
            verifyTask.startVerify(buildUrl(), token);
        }
    }
}
