/*
 * Models one news story as a Sugar ORM row, keyed uniquely by story_id and filled from server JSON
 * by a Gson built with gson-fire hooks. After deserialization the hook normalizes the timestamp,
 * strips HTML from the title and stamps the arrival time. It then flattens the @Ignore photo and
 * comment lists into JSON string columns, saves each comment and finally the story itself.
 * getPhotos and getComments rebuild the lists from those columns, so they still work on rows
 * loaded back from the database, where the list fields are not stored.
 */
package ng.amebo.data;

import io.gsonfire.annotations.PostDeserialize;
import io.gsonfire.GsonFireBuilder;

import android.text.Html;

import com.google.gson.Gson;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Unique;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import ng.amebo.library.StringUtils;

import org.json.JSONArray;

public class Story extends SugarRecord implements Serializable {
    /**
     * Keeps Java serialization of Story objects compatible while the class gains or loses fields.
     */
    private static final long serialVersionUID = 4792852625905887128L;

    /**
     * Declared unique in the table Sugar creates, so two rows cannot share a story_id.
     */
    @Unique
    String story_id = "";
    String country_id = "";
    String content_type_id = "";
    String source_id = "";
    String title = "";
    String content = "";
    String content_amp = "";
    String story_url = "";
    String photo_filename = "";
    String photo_url = "";
    String audio_url = "";
    String video_url = "";
    String ad_type = "";
    int total_comments = 0;
    String date_published = "";
    long datestamp = 0;
    /**
     * Arrives from JSON as text, possibly with a fractional part; the constructor defaults it to
     * "0" and postDeserializeLogic turns it into datestamp.
     */
    String epoch_time;
    long dateadded = 0;
    String country = "";
    String content_type = "";
    String source = "";
    int score = 0;
    String photosJSON;
    String commentsJSON;
    boolean saved;
    boolean loadingImage = false;
    @Ignore
    ArrayList<Photo> photos;
    @Ignore
    ArrayList<StoryComment> comments;

    public Story() {
        epoch_time = "0";
        saved = false;
    }


    /**
     * gson-fire calls this only when the Gson that parsed the story was built with hooks enabled
     * for Story; a plain Gson never runs it.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
        // Keeps the first piece split on '.', e.g. "1500000000.75" becomes "1500000000", because
        // Long.parseLong rejects fractions. A non-numeric value makes parseLong throw here,
        // outside the try, so nothing is saved.
        epoch_time = StringUtils.split(epoch_time, ".")[0];
        datestamp = Long.parseLong(epoch_time);
        // Local arrival time in milliseconds; the adapters sort rows by Dateadded, so stories are
        // listed in the order they were parsed.
        dateadded = System.currentTimeMillis();

        // Decodes HTML tags and entities to plain text; this cleaned title is also what each
        // comment is stamped with below.
        title = Html.fromHtml(title).toString();

        // Hooks are enabled for StoryComment so any gson-fire hooks it has run when the comments
        // are re-parsed below.
        final GsonFireBuilder factory = new GsonFireBuilder();
        factory.enableHooks(StoryComment.class);
        final Gson hookedGson = factory.createGson();

        // Gson writes a null list as the text "null", so a story without photos or comments stores
        // "null" rather than an empty column.
        photosJSON = hookedGson.toJson(photos);
        commentsJSON = hookedGson.toJson(comments);

        try {
            // A length over 5 skips both "null" (4 chars) and "[]" (2 chars), so only non-empty
            // comment arrays are parsed and saved.
            if (commentsJSON.length() > 5) {

                // Throws if the text is not a JSON array, jumping to the catch, so neither the
                // comments nor the story are saved.
                new JSONArray(commentsJSON);
                final StoryComment[] parsedComments = hookedGson.fromJson(commentsJSON, StoryComment[].class);
                for (int i = 0; i < parsedComments.length; i++) {
                    StoryComment sc = parsedComments[i];
                    sc.setStory_title(title);
                    sc.save(); //Store sc model
                }

            }
            // Runs only after every comment has been saved, so an exception from any comment save
            // leaves the story unsaved while earlier comments stay stored.
            save(); //Store story as OK to display

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-parses photosJSON on every call. When the column is null or "null", Gson returns null and
     * the previous photos field, possibly null, is returned unchanged.
     */
    public ArrayList<Photo> getPhotos() {
        Gson gson = new Gson();

        Photo[] data = gson.fromJson(photosJSON, Photo[].class);

        if (data != null) {
            photos = new ArrayList<Photo>(Arrays.asList(data));
        }
        return photos;
    }

    /**
     * Works like getPhotos on commentsJSON; a fresh list replaces comments whenever the column
     * holds an array.
     */
    public ArrayList<StoryComment> getComments() {
        Gson gson = new Gson();

        StoryComment[] data = gson.fromJson(commentsJSON, StoryComment[].class);

        if (data != null) {
            comments = new ArrayList<StoryComment>(Arrays.asList(data));
        }
        return comments;
    }

    public String getStory_id() {
        return story_id;
    }

    public void setStory_id(String story_id) {
        this.story_id = story_id;
    }

    public String getAd_type() {
        return ad_type;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getContent_type_id() {
        return content_type_id;
    }

    public void setContent_type_id(String content_type_id) {
        this.content_type_id = content_type_id;
    }

    public String getSource_id() {
        return source_id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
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

    public String getContent_amp() {
        return content_amp;
    }

    public void setContent_amp(String content_amp) {
        this.content_amp = content_amp;
    }

    public String getStory_url() {
        return story_url;
    }

    public void setStory_url(String story_url) {
        this.story_url = story_url;
    }

    public String getPhoto_filename() {
        return photo_filename;
    }

    public void setPhoto_filename(String photo_filename) {
        this.photo_filename = photo_filename;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getDate_published() {
        return date_published;
    }

    public void setDate_published(String date_published) {
        this.date_published = date_published;
    }

    public long getDatestamp() {
        return datestamp;
    }

    public void setDatestamp(long datestamp) {
        this.datestamp = datestamp;
    }

    public long getDateadded() {
        return dateadded;
    }

    public void setDateadded(long dateadded) {
        this.dateadded = dateadded;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isLoadingImage() {
        return loadingImage;
    }

    public void setLoadingImage(boolean loadingImage) {
        this.loadingImage = loadingImage;
    }

    public int getTotal_comments() {
        return total_comments;
    }

    public void setTotal_comments(int total_comments) {
        this.total_comments = total_comments;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }
}
