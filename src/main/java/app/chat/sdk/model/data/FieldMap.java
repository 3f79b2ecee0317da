package app.chat.sdk.model.data;

import java.util.HashMap;

/**
 * Named text fields of one chat-SDK record (participant or event), keyed by field name.
 */
public class FieldMap extends HashMap<String, String> {
    /**
     * The value stored under key, or def when the record has no such field.
     */
    public String getString(String key, String def) {
        // A field stored with a null value also yields def.
        String value = get(key);
        return value != null ? value : def;
    }
}
