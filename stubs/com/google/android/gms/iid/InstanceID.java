// Stand-in for Google's com.google.android.gms.iid.InstanceID (play-services-iid), which is served
// by no registry reachable here. Only the members that the app calls.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

/**
 * Tokens are issued and deleted by the GCM server, and none is reachable here: both calls fail
 * with SERVICE_NOT_AVAILABLE, the error the real library gives when it cannot reach the service.
 */
public class InstanceID {

    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private static InstanceID instance;

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
    }

    public void deleteToken(String authorizedEntity, String scope) throws IOException {
        throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
    }
}
