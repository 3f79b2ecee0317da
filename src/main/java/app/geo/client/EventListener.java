package app.geo.client;

/**
 * Outcome of a geolocation request: the geolocation data, or an error with its description.
 */
public interface EventListener {
    void onTransactionError(ErrorCode errorCode, String message);

    /**
     * Called only with non-empty geolocation_data from a successful engine answer.
     */
    void onLocationAvailable(String geolocationData);
}
