/*
 * A chat event built from a field map; unlike AgentEvent its constructor is public.
 */
package chat.model;

import app.chat.sdk.model.data.FieldMap;

public class VisitorEvent extends ChatEvent {
    public VisitorEvent(FieldMap fields) {
        super(fields);
    }
}
