/*
 * A chat participant's name, image URL, person type and typing flag, set from a FieldMap when the
 * object is built. applyFields can also be called again later to update the fields.
 */
package chat.model;

import app.chat.sdk.model.data.FieldMap;

public class Participant {
    /**
     * The seq argument is not stored; the constructor only applies the fields.
     */
    protected Participant(final long seq, FieldMap fields) {
        applyFields(fields);
    }

    public String name;
    public String imageUrl;
    public PersonType personType;
    public boolean typing;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public PersonType getPersonType() {
        return personType;
    }

    public boolean isTyping() {
        return typing;
    }

    /**
     * A key read as null leaves its field unchanged, so a later partial map updates only the keys
     * it carries.
     */
    protected void applyFields(FieldMap fields) {
        final String name = fields.getString("Name", null);
        final String personType = fields.getString("PersonType", null);
        final String typing = fields.getString("IsTyping", null);
        final String imageUrl = fields.getString("ImageURL", null);
        if (name != null) {
            this.name = name;
        }
        if (personType != null) {
            this.personType = PersonType.fromString(personType);
        }
        if (typing != null) {
            // Boolean.valueOf gives true only for "true" in any letter case; any other non-null
            // text sets false.
            this.typing = Boolean.valueOf(typing);
        }
        if (imageUrl != null) {
            this.imageUrl = imageUrl;
        }
    }
}
