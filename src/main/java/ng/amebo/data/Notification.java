/*
 * Describes one notification. object_type and object_event say what happened, using the string
 * constants of ObjectType and ObjectEvent; object_id points at the affected item; the remaining
 * fields carry display text, image, timing and score. Each parsed instance stores itself through
 * the PostDeserialize hook, so parsing a list writes all of its rows to the database.
 */
package ng.amebo.data;

import io.gsonfire.annotations.PostDeserialize;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * A notification row (a like or reply to the user's comment, a breaking story, an advert). Parsed
 * with hooks enabled, it stores itself. Travels as an array extra, so it is Serializable.
 */
public class Notification extends SugarRecord implements Serializable {
    /**
     * Kept fixed so an instance serialized into an extra still reads back after compatible changes
     * to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The values object_type is compared against.
     */
    public static class ObjectType {
        public static final String COMMENT = "comment";
        public static final String ADVERT = "advert";
        public static final String STORY = "story";
    }

    /**
     * The values object_event is compared against.
     */
    public static class ObjectEvent {
        public static final String LIKE = "like";
        public static final String REPLY = "reply";
        public static final String BREAKING = "breaking";
    }

    /**
     * These defaults stand whenever the parsed data leaves a field out, so such getters return an
     * empty string rather than null.
     */
    String title = "";
    String content = "";
    String object_type = "";
    String object_event = "";
    String object_id = "";
    /**
     * Time travels as a string; it stays "0" until the data supplies one.
     */
    String epoch_time = "0";
    String date_created = "";
    String image_url = "";
    String content_type = "";
    int score = 0;

    @PostDeserialize
    public void postDeserializeLogic() {
        save();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getObject_type() {
        return object_type;
    }

    public void setObject_type(String object_type) {
        this.object_type = object_type;
    }

    public String getObject_event() {
        return object_event;
    }

    public void setObject_event(String object_event) {
        this.object_event = object_event;
    }

    public String getObject_id() {
        return object_id;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public String getEpoch_time() {
        return epoch_time;
    }

    public void setEpoch_time(String epoch_time) {
        this.epoch_time = epoch_time;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getContent_type() {
        return content_type;
    }
}
