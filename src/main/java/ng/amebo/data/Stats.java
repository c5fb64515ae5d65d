/*
 * Holds per-user reading counters and a version string, persisted as one JSON blob through
 * Settings. The constructor loads the stored blob at once via getUser. Setters change fields in
 * memory only, and nothing is written back until saveUser serializes every field of this object
 * with Gson and stores it with setUserStats.
 */
package ng.amebo.data;

import android.content.Context;

import com.google.gson.Gson;

public class Stats {

    int skip_signup = 0;
    int posts_read_today = 0;
    int total_posts_read = 0;
    long date_last_read_story = 0;
    String last_version ="";

    public Stats(Context context) {
        getUser(context);
    }

    public void getUser(Context context) {
        Settings settings = new Settings(context);
        String userJson = settings.getUserStats();

        Gson gson = new Gson();
        // A null string, or one of at most one character, counts as no saved stats, so the
        // defaults above stay in place. Anything longer must parse as a Stats object, or Gson
        // throws out of this method.
        if(userJson != null && userJson.length() > 1) {
            Stats stored = gson.fromJson(userJson, Stats.class);
            skip_signup = stored.skip_signup;
            posts_read_today = stored.posts_read_today;
            total_posts_read = stored.total_posts_read;
            date_last_read_story = stored.date_last_read_story;
            // Gson can leave this null when the key is absent from the stored JSON, so the current
            // value ("" on a fresh object) is kept instead of being copied.
            last_version = stored.last_version!=null?stored.last_version:last_version;
        }
    }

    public void saveUser(Context context) {
        Settings settings = new Settings(context);
        Gson gson = new Gson();
        String userJson = gson.toJson(this);
        settings.setUserStats(userJson);
    }

    public int getSkip_signup() {
        return skip_signup;
    }

    public void setSkip_signup(int skip_signup) {
        this.skip_signup = skip_signup;
    }

    public int getPosts_read_today() {
        return posts_read_today;
    }

    public void setPosts_read_today(int posts_read_today) {
        this.posts_read_today = posts_read_today;
    }

    public int getTotal_posts_read() {
        return total_posts_read;
    }

    public void setTotal_posts_read(int total_posts_read) {
        this.total_posts_read = total_posts_read;
    }

    public long getDate_last_read_story() {
        return date_last_read_story;
    }

    public void setDate_last_read_story(long date_last_read_story) {
        this.date_last_read_story = date_last_read_story;
    }

    public String getLast_version() {
        return last_version;
    }

    public void setLast_version(String last_version) {
        this.last_version = last_version;
    }
}
