package app.geo.client;

import java.util.Set;

/**
 * Told when a request finds location switched off. Returning true means the app handles it, and
 * the request is not run.
 */
public interface LocationServicesListener {
    /**
     * The set holds only the providers found off; returning false lets the request go on.
     */
    boolean onLocationServicesDisabled(Set<LocationServiceType> disabled);
}
