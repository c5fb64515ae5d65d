/*
 * A Sugar ORM record for one photo, filled from a JSON object by fromJSON, with plain getters and
 * setters over its fields.
 */
package ng.amebo.data;

import com.orm.SugarRecord;

import java.util.Calendar;

import ng.amebo.util.Logger;

import org.json.JSONObject;

public class Photo extends SugarRecord {

    String photo_id = "";
    String story_id = "";
    String photo_url = "";
    String photo_filename = "";
    /**
     * Milliseconds since the epoch, which fromJSON sets to the time of parsing rather than reading
     * it from the JSON.
     */
    long date_added = 0;
    boolean loadingImage = false;

    public String getPhoto_id() {
        return photo_id;
    }

    public void setPhoto_id(String photo_id) {
        this.photo_id = photo_id;
    }

    public String getStory_id() {
        return story_id;
    }

    public void setStory_id(String story_id) {
        this.story_id = story_id;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public String getPhoto_filename() {
        return photo_filename;
    }

    public void setPhoto_filename(String photo_filename) {
        this.photo_filename = photo_filename;
    }

    public long getDate_added() {
        return date_added;
    }

    public void setDate_added(long date_added) {
        this.date_added = date_added;
    }

    public boolean isLoadingImage() {
        return loadingImage;
    }

    public void setLoadingImage(boolean loadingImage) {
        this.loadingImage = loadingImage;
    }

    /**
     * Returns false when a key is missing or unreadable; the photo may then be partly filled.
     */
    public boolean fromJSON(JSONObject obj) {
        try {
            photo_id = obj.getString("id");
            // The story_id field is filled from the "comment_id" key.
            story_id = obj.getString("comment_id");
            photo_url = obj.getString("photo_url");
            // Calendar.getInstance().getTime().getTime() gives the current time in epoch
            // milliseconds.
            date_added = Calendar.getInstance().getTime().getTime();

            //Get just the image name
            if(photo_url!=null && photo_url.length()>0){
                // Keeps the text after the last '/', so "img/a/b.jpg" gives "b.jpg". With no
                // slash, lastIndexOf returns -1 and the whole URL is kept. An empty URL leaves the
                // previous filename.
                int startIndex = photo_url.lastIndexOf('/');
                photo_filename = photo_url.substring(startIndex+1);
            }
            return true;
        } catch (Exception ex) {
            Logger.err(ex);
            return false;
        }
    }

}
