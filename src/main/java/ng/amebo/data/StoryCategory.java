/*
 * Stores one category from the API: its id, its title, the names of its normal and pressed icons
 * (matched against the bundled icon table) and a priority. Each parsed instance saves itself.
 */
package ng.amebo.data;

import io.gsonfire.annotations.PostDeserialize;

import com.orm.SugarRecord;

/**
 * A news category row. Parsed with hooks enabled, it stores itself.
 */
public class StoryCategory extends SugarRecord {
    String category_id = "";
    String title = "";
    String icon_url = "";
    String icon_pressed = "";
    /**
     * Has no getter here; it is only stored with the row.
     */
    int priority = 0;

    @PostDeserialize
    public void postDeserializeLogic() {
        save();
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getIcon_pressed() {
        return icon_pressed;
    }
}
