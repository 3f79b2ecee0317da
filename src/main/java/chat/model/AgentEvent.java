/*
 * A chat event built from a field map, with a protected constructor.
 */
package chat.model;

import app.chat.sdk.model.data.FieldMap;

public class AgentEvent extends ChatEvent {
    protected AgentEvent(FieldMap fields) {
        super(fields);
    }
}
