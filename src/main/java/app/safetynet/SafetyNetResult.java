/*
 * Holds the outcome of one attestation round as strings: request data, claims read from the JWS
 * payload, the remote signature check and an error message. Setters are synchronized, ignore null
 * so no field ever becomes null, and return this so calls can be chained. reset clears every field
 * except ready, and the has and isFullyValid queries treat an empty string as an absent value.
 */
package app.safetynet;

import android.text.TextUtils;

public class SafetyNetResult {
    private boolean verified = false;
    /**
     * Unlike the other fields, ready is not cleared by reset and its accessors are not
     * synchronized.
     */
    private boolean ready = false;
    private String apiKey = "";
    private String nonce = "";
    private String timestampMs = "";
    private String apkPackageName = "";
    /**
     * Payload booleans are kept as "true" or "false"; an empty string means the claim was absent.
     */
    private String ctsProfileMatch = "";
    private String basicIntegrity = "";
    private String signatureValid = "";
    private String errorMessage = "";

    public SafetyNetResult() {

    }

    public synchronized SafetyNetResult setApiKey(String apiKey) {
        // A null argument keeps the old value: setNonce("abc") followed by setNonce(null) still
        // leaves "abc".
        if (apiKey != null)
            this.apiKey = apiKey;
        return this;
    }

    synchronized public String getApiKey() {
        return apiKey;
    }

    public synchronized SafetyNetResult setNonce(String nonce) {
        if (nonce != null)
            this.nonce = nonce;
        return this;
    }

    public synchronized SafetyNetResult setTimestampMs(String timestampMs) {
        if (timestampMs != null)
            this.timestampMs = timestampMs;
        return this;
    }

    public synchronized SafetyNetResult setApkPackageName(String apkPackageName) {
        if (apkPackageName != null)
            this.apkPackageName = apkPackageName;
        return this;
    }

    public synchronized SafetyNetResult setCtsProfileMatch(String ctsProfileMatch) {
        if (ctsProfileMatch != null)
            this.ctsProfileMatch = ctsProfileMatch;
        return this;
    }

    public synchronized SafetyNetResult setBasicIntegrity(String basicIntegrity) {
        if (basicIntegrity != null)
            this.basicIntegrity = basicIntegrity;
        return this;
    }

    synchronized public SafetyNetResult setSignatureValid(String signatureValid) {
        if (signatureValid != null)
            this.signatureValid = signatureValid;
        return this;
    }

    synchronized public SafetyNetResult setErrorMessage(String errorMessage) {
        if (errorMessage != null)
            this.errorMessage = errorMessage;
        return this;
    }

    /**
     * ready survives reset, so a value set in an earlier round is still there after it.
     */
    synchronized public SafetyNetResult reset() {
        verified = false;
        apiKey = "";
        nonce = "";
        timestampMs = "";
        apkPackageName = "";
        ctsProfileMatch = "";
        basicIntegrity = "";
        signatureValid = "";
        errorMessage = "";
        return this;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean value) {
        this.ready = value;
    }

    synchronized public SafetyNetResult setVerified(boolean verified) {
        this.verified = verified;
        return this;
    }

    synchronized public boolean isVerified() {
        return verified;
    }

    synchronized public String getNonce() {
        return nonce;
    }

    synchronized public String getTimestampMs() {
        return timestampMs;
    }

    synchronized public String getApkPackageName() {
        return apkPackageName;
    }

    synchronized public String getCtsProfileMatch() {
        return ctsProfileMatch;
    }

    synchronized public String getBasicIntegrity() {
        return basicIntegrity;
    }

    synchronized public String getSignatureValid() {
        return signatureValid;
    }

    synchronized public String getErrorMessage() {
        return errorMessage;
    }

    synchronized public boolean hasIntegrityFields() {
        // Checks presence, not value: ctsProfileMatch "false" with basicIntegrity "true" still
        // returns true.
        return (!TextUtils.isEmpty(ctsProfileMatch) && !TextUtils.isEmpty(basicIntegrity));
    }

    synchronized public boolean hasSignatureField() {
        return (!TextUtils.isEmpty(signatureValid));
    }

    synchronized public boolean isFullyValid() {
        // True once all three fields are filled, even if signatureValid is "false", so callers
        // must read the values themselves.
        return (hasIntegrityFields() && hasSignatureField());
    }
}
