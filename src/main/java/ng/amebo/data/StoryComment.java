/*
 * Holds one comment together with this reader's state on it. liked and flag are changed locally
 * through setters, enable is switched off with setEnable, and rating can be overwritten.
 * comment_id is unique in the table, so storing the same comment again cannot add a second row
 * with that id. Each instance saves itself once parsed.
 */
package ng.amebo.data;

import io.gsonfire.annotations.PostDeserialize;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;

import java.io.Serializable;

/**
 * A reader's comment on a story. The API sends its booleans as 1/0 (read through
 * BooleanSerializer); enable turns false once the comment is reported. Parsed with hooks enabled,
 * it stores itself. Travels as an array extra, so it is Serializable.
 */
public class StoryComment extends SugarRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Sugar ORM puts a UNIQUE constraint on this column, so there is at most one row per comment
     * id.
     */
    @Unique
    String comment_id = "";
    String story_id = "";
    String story_title = "";
    String comment = "";
    String nick_name = "";
    /**
     * Kept as a string, "0" until the data supplies a time.
     */
    String epoch_time = "0";
    /**
     * setRating overwrites this with no range check.
     */
    int rating = 0;
    boolean enable = true;
    boolean liked = false;
    boolean flag = false;
    /**
     * Only a getter exists, so this is set only by parsing.
     */
    String created_by_user_id = "";

    @PostDeserialize
    public void postDeserializeLogic() {
        save();
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getStory_id() {
        return story_id;
    }

    public void setStory_id(String story_id) {
        this.story_id = story_id;
    }

    public String getStory_title() {
        return story_title;
    }

    public void setStory_title(String story_title) {
        this.story_title = story_title;
    }

    public String getComment() {
        return comment;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getEpoch_time() {
        return epoch_time;
    }

    public void setEpoch_time(String epoch_time) {
        this.epoch_time = epoch_time;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getCreated_by_user_id() {
        return created_by_user_id;
    }
}
