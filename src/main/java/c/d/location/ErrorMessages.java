/*
 * Static table from numeric error codes to message arrays, filled once when the class loads.
 */
package c.d.location;

import android.util.SparseArray;

public class ErrorMessages {
    /**
     * Each value is a two-element array with a readable description at index 0 and the string "0"
     * at index 1 for every entry here. Codes are sparse, so get returns null for absent ones such
     * as 601 or 610. The field is public and not final, so callers can replace the table or add
     * entries.
     */
    public static SparseArray<String[]> errorMessages;

    static {
        // SparseArray keeps keys sorted, and a second put on the same key would replace the
        // earlier array.
        ErrorMessages.errorMessages = new SparseArray<String[]>();
        ErrorMessages.errorMessages.put(600, new String[] { "Unexpected", "0" });
        ErrorMessages.errorMessages.put(602, new String[] { "No internet connection", "0" });
        ErrorMessages.errorMessages.put(603, new String[] { "Server is unreachable", "0" });
        ErrorMessages.errorMessages.put(604, new String[] { "Client has suspended", "0" });
        ErrorMessages.errorMessages.put(605, new String[] { "Solution is disable", "0" });
        ErrorMessages.errorMessages.put(606, new String[] { "Invalid license format", "0" });
        ErrorMessages.errorMessages.put(607, new String[] { "Unauthorized client license", "0" });
        ErrorMessages.errorMessages.put(608, new String[] { "License has expired", "0" });
        ErrorMessages.errorMessages.put(609, new String[] { "Invalid custom fields", "0" });
        ErrorMessages.errorMessages.put(611, new String[] { "Operator cancels request", "0" });
        ErrorMessages.errorMessages.put(614, new String[] { "Geolocation in progress", "0" });
        ErrorMessages.errorMessages.put(615, new String[] { "Permissions not granted", "0" });
        ErrorMessages.errorMessages.put(616, new String[] { "Google Play Service not found", "0" });
        ErrorMessages.errorMessages.put(617, new String[] { "Device callback not found", "0" });
        ErrorMessages.errorMessages.put(630, new String[] { "Start updating in progress", "0" });
        ErrorMessages.errorMessages.put(631, new String[] { "Indoor geolocation is disabled", "0" });
        ErrorMessages.errorMessages.put(632, new String[] { "Bluetooth is disabled", "0" });
        ErrorMessages.errorMessages.put(633, new String[] { "Android do not support BLE", "0" });
        ErrorMessages.errorMessages.put(635, new String[] { "Invalid user input.", "0" });
        ErrorMessages.errorMessages.put(640, new String[] { "Invalid HMAC.", "0" });
    }
}
