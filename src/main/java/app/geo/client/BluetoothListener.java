package app.geo.client;

/**
 * Told when the beacon scan could not run because Bluetooth is off, or when the engine asks for
 * Bluetooth.
 */
public interface BluetoothListener {
    /**
     * message is either the error code's message or the engine's bluetooth_message text.
     */
    void onBluetoothError(String message);
}
