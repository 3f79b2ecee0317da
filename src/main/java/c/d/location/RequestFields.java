/*
 * Mutable holder for the identifiers of a request: license key, request, operator, device and
 * session ids, and a token.
 */
package c.d.location;

public class RequestFields {
    /**
     * Every field starts as an empty string, so getters return an empty string rather than null
     * until set. The setters store whatever they are given, including null.
     */
    private String licenseKey = "";
    private String requestId = "";
    private String operatorId = "";
    private String deviceId = "";
    private String sessionId = "";
    private String token = "";

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
