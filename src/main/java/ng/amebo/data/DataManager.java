/*
 * Holds six public static string constants and nothing else; it has no instance state or behavior.
 */
package ng.amebo.data;

public class DataManager {

    public static final String STORY_DB ="Story";
    public static final String SEARCH_STORY_DB ="Story_Search_News";
    public static final String BREAKING_NEWS_DB ="Story_Breaking_News";
    public static final String SAVED_STORY_DB ="Story_Saved";
    public static final String USER_PROFILE_DATA ="USER_PROFILE";
    public static final String API_CONFIG_EXPIRE ="Expire_API_Config";
}
