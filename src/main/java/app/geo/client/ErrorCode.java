package app.geo.client;

import android.util.SparseArray;

import c.d.location.ErrorMessages;

/**
 * Result codes of the geolocation client. Each code's message and retry hint come from a message
 * table keyed by code (String[]{message, retry}); the built-in table is ErrorMessages, and a
 * session's table may replace entries for every code at once.
 */
public enum ErrorCode {
    NONE(0),
    UNEXPECTED(600),
    NETWORK_CONNECTION(602),
    SERVER_COMMUNICATION(603),
    CLIENT_SUSPENDED(604),
    DISABLED_SOLUTION(605),
    INVALID_LICENSE_FORMAT(606),
    CLIENT_LICENSE_UNAUTHORIZED(607),
    LICENSE_EXPIRED(608),
    INVALID_CUSTOM_FIELDS(609),
    PERMISSIONS_NOT_GRANTED(615),
    DISABLED_BLUETOOTH(632),
    UNSUPPORTED_BLUETOOTH(633),
    INVALID_HMAC(640);

    private final int code;
    /**
     * Held on the enum constant, so a table applied in one session lasts process-wide until
     * another table replaces the entry.
     */
    private String message = null;
    private int retry = 0;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Codes are looked up by the same number getCode returns.
     */
    public int getId() {
        return code;
    }

    /**
     * The message from the last table applied that had this code, else the built-in one.
     */
    public String getMessage() {
        return message != null ? message : getDefaultMessage();
    }

    /**
     * The built-in message; "" for NONE and codes the built-in table lacks.
     */
    public String getDefaultMessage() {
        String[] entry = ErrorMessages.errorMessages.get(code);
        // An entry with no elements also gives "".
        return entry != null && entry.length > 0 ? entry[0] : "";
    }

    /**
     * Code and message for logs, e.g. "603 - Server is unreachable".
     */
    public String getDescription() {
        return code + " - " + getMessage();
    }

    public int getRetry() {
        return retry;
    }

    /**
     * Takes this code's entry from the table; a code without an entry, or a null table, keeps its
     * current message and retry. A retry text that is not a number counts as 0.
     */
    public void applyMessages(SparseArray<String[]> table) {
        String[] entry = table == null ? null : table.get(code);
        if (entry == null) {
            return;
        }
        if (entry.length > 0) {
            // A one-element entry sets the message and resets retry to 0.
            message = entry[0];
        }
        try {
            // Whitespace around the number is trimmed, so " 3 " gives 3.
            retry = entry.length > 1 ? Integer.parseInt(entry[1].trim()) : 0;
        } catch (NumberFormatException e) {
            retry = 0;
        }
    }
}
