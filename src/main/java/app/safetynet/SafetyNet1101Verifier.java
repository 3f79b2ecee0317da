/*
 * Gets a SafetyNet attestation through SafetyNetClient and feeds the outcome into the base-class
 * flow. attest first lets the base store endpoint, key, nonce and callback and reset the result,
 * then starts the Task. A JWS from a successful response goes to handleJws for parsing and remote
 * verification, while a null response or a failure becomes an error message on result followed by
 * notifyCallback.
 */
package app.safetynet;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.root.Logger;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;

public class SafetyNet1101Verifier extends SafetyNetVerifier {
    private SafetyNetClient client;

    public SafetyNet1101Verifier(Context ctx) {
        super(ctx);
        // If the library lacks this API, this line throws, and the factory's tryCreate1101 catches
        // that to fall back to the older verifier.
        client = SafetyNet.getClient(ctx);
        Logger.info("Instance SafetyNet1101");
    }

    @Override
    public synchronized void attest(String endPoint, String key, byte[] nonce, VerificationCallback callback) {
        // Must run first: it resets result and stores the nonce and callback that the listeners
        // below read.
        super.attest(endPoint, key, nonce, callback);
        // The key goes to the attestation request here and is also kept by the base for the
        // verification URL.
        Task task = client.attest(nonce, key);
        task.addOnSuccessListener(new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
            @Override
            public void onSuccess(SafetyNetApi.AttestationResponse attestationResponse) {
                if (attestationResponse != null) {
                    handleJws(attestationResponse.getJwsResult());
                } else {
                    result.setErrorMessage("Invalid AttestationResponse");
                    notifyCallback();
                }
            }

        });
        task.addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException exception = (ApiException)e;
                    // Builds for example "Attestation failed. Details: [<status name> - <status
                    // message>]"; the " - " part is left out when the status message is empty.
                    String errMsg = "Attestation failed. Details: [" + CommonStatusCodes.getStatusCodeString(exception.getStatusCode());
                    String statusMsg = exception.getStatusMessage();
                    if (!TextUtils.isEmpty(statusMsg)) {
                        errMsg = errMsg + " - " + statusMsg;
                    }
                    errMsg = errMsg + "]";
                    result.setErrorMessage(errMsg);
                } else {
                    // Non-API exceptions get their message appended without brackets; an empty
                    // message leaves only the prefix.
                    String msg = e.getMessage();
                    String errMsg = "Attestation failed. Details: ";
                    if (!TextUtils.isEmpty(msg)) {
                        errMsg += msg;
                    }
                    result.setErrorMessage(errMsg);
                }
                notifyCallback();
            }
        });
    }

}
