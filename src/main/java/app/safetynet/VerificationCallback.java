/*
 * Receives the shared SafetyNetResult once a verifier finishes or gives up on an attestation.
 */
package app.safetynet;

public interface VerificationCallback {
    void onResult(SafetyNetResult result);
}
