package chat.model;

import app.chat.sdk.model.data.FieldMap;

/**
 * Base of the chat events; keeps the fields of the record it was built from.
 */
public class ChatEvent {
    protected final FieldMap fields;

    protected ChatEvent(FieldMap fields) {
        // The map is kept as given, not copied, and subclasses read their fields from it.
        this.fields = fields;
    }
}
