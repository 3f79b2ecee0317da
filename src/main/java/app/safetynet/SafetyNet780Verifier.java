/*
 * Gets the same attestation through the older GoogleApiClient interface. The verifier registers
 * itself as the client's connection and failure listener; attest either calls onConnected directly
 * when already connected or starts an asynchronous connect that ends in onConnected or
 * onConnectionFailed. onConnected sends the stored nonce, passes a JWS from a successful status to
 * handleJws, and turns a failed status, failed connection or suspension into an error message plus
 * notifyCallback. The API key is not sent with this request; it is only used by the base for the
 * verification URL.
 */
package app.safetynet;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.root.Logger;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;

public class SafetyNet780Verifier extends SafetyNetVerifier implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient apiClient;

    public SafetyNet780Verifier(Context ctx) {
        super(ctx);
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(ctx);
        builder.addApi(SafetyNet.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        // Registering this object means the connection callbacks below come back to the same
        // instance whose nonce and result attest just set.
        apiClient = builder.build();
        Logger.info("Instance SafetyNet780");
    }

    @Override
    public synchronized void attest(String endPoint, String key, byte[] nonce, VerificationCallback callback) {
        super.attest(endPoint, key, nonce, callback);
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                // onConnected ignores its Bundle, so null is passed when no connect round is
                // needed.
                onConnected(null);
            } else {
                // connect returns at once; the attestation starts later from onConnected, or
                // onConnectionFailed reports the error.
                apiClient.connect();
            }
        } else {
            result.setErrorMessage("Can not create Google API client");
            notifyCallback();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // The cause code i is appended as given, e.g. "Google Play Services connection suspended.
        // Code: 2" for i = 2.
        result.setErrorMessage("Google Play Services connection suspended. Code: " + i);
        notifyCallback();
    }

    @Override
    public void onConnected(Bundle bundle) {
        System.currentTimeMillis();

        SafetyNet.SafetyNetApi.attest(apiClient, nonce).setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Result r){this.handleResult((SafetyNetApi.zza)r);}
            public void handleResult(SafetyNetApi.zza result) {
                Status status = result.getStatus();
                if (!status.isSuccess()) {
                    String errMsg = "Attestation failed. Details: [" + CommonStatusCodes.getStatusCodeString(status.getStatusCode());
                    String statusMsg = status.getStatusMessage();
                    if (!TextUtils.isEmpty(statusMsg)) {
                        errMsg = errMsg + " - " + statusMsg;
                    }
                    errMsg = errMsg + "]";
                    // The outer instance is named explicitly because the parameter called result
                    // hides the verifier's result field.
                    SafetyNet780Verifier.this.result.setErrorMessage(errMsg);
                    SafetyNet780Verifier.this.notifyCallback();
                    // Returning keeps a failed status from reaching handleJws.
                    return;
                }
                final String jws = result.getJwsResult();
                handleJws(jws);
            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        result.setErrorMessage("Google Play services connection failed. Code: " + connectionResult.getErrorCode());
        notifyCallback();
    }
}
