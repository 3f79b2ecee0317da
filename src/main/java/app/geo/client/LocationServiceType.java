package app.geo.client;

/**
 * Location providers whose state a request depends on.
 */
public enum LocationServiceType {
    /**
     * GPS and NETWORK are reported separately, so a listener can get either one or both in its
     * set.
     */
    GPS,
    NETWORK
}
