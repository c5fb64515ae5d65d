/*
 * Wraps the app's HTTP API around the shared HttpRequester singleton, turning each call into an
 * ApiResult built from the response's status and message fields. Most methods build a URL, and for
 * posts a form body through UrlQueryBuilder, then parse the response's data section with Gson.
 * Before parsing, many of them clear the matching local model table. The constructor puts device
 * headers on the singleton, so a stored DeviceProfile must exist, normally from getDeviceProfile,
 * before later requests carry them. The user profile JSON is cached in preferences under
 * USER_PROFILE by the user-saving calls and read back by getUserProfile, while registerReadStory
 * keeps daily reading counters in Stats.
 */
package ng.amebo.api;

import io.gsonfire.GsonFireBuilder;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import ng.amebo.data.BannerAdNetwork;
import ng.amebo.data.BooleanSerializer;
import ng.amebo.data.DeviceProfile;
import ng.amebo.data.InterstitialAdNetwork;
import ng.amebo.data.Notification;
import ng.amebo.data.SavedComment;
import ng.amebo.data.Settings;
import ng.amebo.data.Stats;
import ng.amebo.data.Story;
import ng.amebo.data.StoryCategory;
import ng.amebo.data.StoryComment;
import ng.amebo.data.StorySearchNews;
import ng.amebo.data.UserProfile;
import ng.amebo.library.HttpRequester;
import ng.amebo.library.PreferenceStore;
import ng.amebo.library.Validator;
import ng.amebo.util.DeviceInfo;
import ng.amebo.util.Logger;

import org.json.JSONObject;

public class ApiClient {
    /**
     * Store links picked by getAppStoreURL: the app-scheme link, the web page link, and the BB10
     * store link.
     */
    public static String marketUrl = "market://details?id=ng.amebo";
    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=ng.amebo";
    public static String blackBerryStoreUrl = "http://appworld.blackberry.com/webstore/content/39350906";
    public static String upgradePage = "upgrade.php";
    public static final String percentEncoded = Validator.urlEncode("%");
    /**
     * Static, so the flag is shared by every ApiClient instance; upgradeApp is the only code here
     * that sets it, and nothing here clears it.
     */
    public static boolean upgradeRequired = false;
    /**
     * Used to read and write preferences, get the device UUID, and build Settings and Stats
     * objects.
     */
    Context context = null;
    /**
     * The headers are set on the singleton requester, so they apply to every later request,
     * whichever ApiClient sends it. When no profile is stored, the requester's headers are left
     * unchanged. Exceptions are logged and construction still completes.
     */
    public ApiClient(Context c) {
        this.context = c;

        try {
            // Null when no profile has been stored yet, for example before the first successful
            // getDeviceProfile call.
            DeviceProfile dp = DeviceProfile.first(DeviceProfile.class);

            if (dp != null){
                HashMap<String, String> map = new HashMap<String, String>();
                // Only this constructor sets these headers, so a profile id refreshed by
                // getDeviceProfile reaches requests only once another ApiClient is constructed.
                map.put("App-dpid", dp.get_id());
                map.put("App-uuid", DeviceInfo.getUUID(this.context));
                HttpRequester.getInstance().setHeaders(map);
            }

        } catch (Exception ex) {
            Logger.err(ex);
        }
    }

    /**
     * A BB10 device always gets the BB10 store link, whatever the flag; on other devices, true
     * gives the app-scheme link and false gives the web page link.
     */
    public String getAppStoreURL(boolean market) {

        return DeviceInfo.isBB10Device() ? ApiClient.blackBerryStoreUrl
                : (market ? ApiClient.marketUrl : ApiClient.playStoreUrl);
    }

    // Thumbnail service URL prefix sized to the button width; quality follows the settings
    public String GET_PHOTO() {
        Settings settings = new Settings(context);
        int width = settings.getButtonWidth();
        // Height is 90% of the width, truncated toward zero: a width of 250 gives 225, and a width
        // of 111 gives 99.9, which becomes 99.
        int height = (int) (width * 0.9);

        // The query ends with src=, so callers append the image address directly. The two prefixes
        // differ only in q, 60 against 100.
        String smallPrefix = "http://cdn.newsapp.example/classes/timthumb.php?w=" + width
                + "&h=" + height + "&q=60&zc=1&a=t&src=";

        String largePrefix = "http://cdn.newsapp.example/classes/timthumb.php?w=" + width
                + "&h=" + height + "&q=100&zc=1&a=t&src=";

        return settings.isHighQualityImages() ? largePrefix : smallPrefix;

    }

    /**
     * Only raises the static flag; it makes no request and does not clear any data.
     */
    public void upgradeApp() {
        upgradeRequired = true;
    }

    /**
     * Returns the cached profile when one is stored. Otherwise it returns a new, unsaved profile
     * whose user id is the device UUID, so callers always get a non-null object.
     */
    public UserProfile getUserProfile() {
        UserProfile user = null;

        PreferenceStore prefs = new PreferenceStore();

        String userJson = prefs.getData(context, "USER_PROFILE");

        // The key is only written by getUser, linkUserFacebook, saveUser and updateUser, so it is
        // null until one of these succeeds.
        if (userJson != null) {
            Gson gson = new GsonFireBuilder().enableHooks(UserProfile.class).createGson();
            user = gson.fromJson(userJson, UserProfile.class);

        } else {
            user = new UserProfile();
            user.setUser_id(DeviceInfo.getUUID(this.context));
        }

        return user;

    }

    public ApiResult getAdsConfig() {
        ApiResult apires = null;
        // Starts as the empty string so that a failed request falls through to the length check
        // below, skips parsing and returns null.
        String jsonResult = "";
        try {
            HttpRequester http = HttpRequester.getInstance();

            String apiToUse = "http://newsapp.example/api/ads/config";

            jsonResult = http.get(apiToUse);
        } catch (Exception e) {
            Logger.err(e);
        }

        try {

            // A non-empty body is parsed. Invalid JSON or a missing status or message field throws
            // here and is logged, and the method returns null.
            if (jsonResult != null && jsonResult.length() >= 1) {
                JSONObject jsonobj = new JSONObject(jsonResult);
                boolean status = jsonobj.getBoolean("status");
                String message = jsonobj.getString("message");

                // The result is created before the ad tables are touched, so a later parse failure
                // still returns the server's status and message.
                apires = new ApiResult(status, message);

                // Both ad tables are wiped before the data section is read. If data or either
                // array is missing, the tables stay empty until the next successful call.
                BannerAdNetwork.deleteAll(BannerAdNetwork.class);
                InterstitialAdNetwork.deleteAll(InterstitialAdNetwork.class);

                JSONObject jsonData = jsonobj.getJSONObject("data");

                Gson gson = new GsonFireBuilder().enableHooks(BannerAdNetwork.class).createGson();
                // The parsed array is not kept; what the call does depends on the deserialization
                // hooks GsonFire enables for the class.
                gson.fromJson(jsonData.getJSONArray("bannerads").toString(),
                        BannerAdNetwork[].class);

                gson = new GsonFireBuilder().enableHooks(InterstitialAdNetwork.class)
                        .createGson();
                gson.fromJson(jsonData.getJSONArray("interstitialads")
                        .toString(), InterstitialAdNetwork[].class);

            }
        } catch (Exception e) {
            Logger.err(e);
        }
        return apires;

    }

    /**
     * Posts the device UUID and the caller's profile JSON, then replaces the single stored
     * DeviceProfile with the one in the response.
     */
    public ApiResult getDeviceProfile(String profileJson) {
        ApiResult apires = null;
        String jsonResult = "";

        UrlQueryBuilder qb = new UrlQueryBuilder();
        qb.add("uuid", DeviceInfo.getUUID(this.context));
        qb.add("profile", profileJson);

        try {
            HttpRequester http = HttpRequester.getInstance();

            String apiToUse = "http://newsapp.example/api/device/get_profile";

            jsonResult = http.post(apiToUse, qb.getQuery());
        } catch (Exception e) {
            Logger.err(e);
        }

        try {

            if (jsonResult != null && jsonResult.length() >= 1) {
                JSONObject jsonobj = new JSONObject(jsonResult);
                boolean status = jsonobj.getBoolean("status");
                String message = jsonobj.getString("message");

                apires = new ApiResult(status, message);

                // Deleted before the data section is read, so a response without device_profile
                // leaves no stored profile. The next ApiClient constructor then sets no headers.
                DeviceProfile.deleteAll(DeviceProfile.class);

                JSONObject jsonData = jsonobj.getJSONObject("data");

                Gson gson = new GsonFireBuilder().enableHooks(DeviceProfile.class).createGson();
                gson.fromJson(jsonData.getJSONObject("device_profile")
                        .toString(), DeviceProfile.class);

            }
        } catch (Exception e) {
            Logger.err(e);
        }
        return apires;

    }

    /**
     * Unlike most methods here, this one has no emptiness check. An empty body makes JSONObject
     * throw, the exception is logged, and the method returns null.
     */
    public ApiResult getNewsCategories() {

        ApiResult apires = null;
        String jsonResult = "";

        try {
            HttpRequester http = HttpRequester.getInstance();

            String apiToUse = "http://newsapp.example/api/news/categories";

            jsonResult = http.get(apiToUse);
        } catch (Exception e) {
            Logger.err(e);
        }

        try {
            JSONObject jsonobj = new JSONObject(jsonResult);
            boolean status = jsonobj.getBoolean("status");
            String message = jsonobj.getString("message");

            apires = new ApiResult(status, message);

            // Categories are only cleared after status and message parse, so an unparsable body
            // keeps the existing categories.
            StoryCategory.deleteAll(StoryCategory.class);

            JSONObject jsonData = jsonobj.getJSONObject("data");

            Gson gson = new GsonFireBuilder().enableHooks(StoryCategory.class).createGson();
            gson.fromJson(
                    jsonData.getJSONArray("categories").toString(), StoryCategory[].class);

        } catch (Exception e) {
            Logger.err(e);
        }

        return apires;

    }

    /**
     * The page and limit values are concatenated into the query unencoded, so callers must pass
     * plain values. The Platform and Version parameters are sent on every call.
     */
    public ApiResult getNews(boolean eraseExisting, String page, String limit) {

        ApiResult apires = null;
        String apiToUse = "http://newsapp.example/api/news/?page=" + page + "&limit=" + limit
                + "&Platform="
                + DeviceInfo.getAppPlatform() + "&Version=2.3.2";

        String jsonResult = "";

        try {
            HttpRequester http = HttpRequester.getInstance();

            jsonResult = http.get(apiToUse);
        } catch (Exception e) {
            Logger.err(e);
        }

        // The server can answer with this plain-text marker instead of JSON. The match ignores
        // case, and the method then returns null after raising the upgrade flag.
        if (jsonResult.equalsIgnoreCase("UPGRADE_REQUIRED")) {
            this.upgradeApp();
        } else if (jsonResult.length() > 1) {
            // Stories are erased before the body is parsed, so a first page that fails to parse
            // leaves the story table empty.
            if (eraseExisting) {
                Story.deleteAll(Story.class);
            }

            try {
                JSONObject jsonobj = new JSONObject(jsonResult);
                boolean status = jsonobj.getBoolean("status");
                String message = jsonobj.getString("message");

                apires = new ApiResult(status, message);

                JSONObject jsonData = jsonobj.getJSONObject("data");

                Gson gson = new GsonFireBuilder().enableHooks(Story.class).createGson();
                gson.fromJson(jsonData.getJSONArray("news").toString(),
                        Story[].class);

            } catch (Exception e) {
                Logger.err(e);
            }

        }
        return apires;

    }

    /**
     * Same flow as getNews but without the upgrade check. The category is placed in the path and
     * is not encoded.
     */
    public ApiResult getCategoryNews(boolean eraseExisting, String category, String page,
            String limit) {

        ApiResult apires = null;
        String apiToUse = "http://newsapp.example/api/news/category/" + category + "?page=" + page
                + "&limit=" + limit;

        String jsonResult = "";

        try {
            HttpRequester http = HttpRequester.getInstance();

            jsonResult = http.get(apiToUse);
        } catch (Exception e) {
            Logger.err(e);
        }

        if (jsonResult.length() > 1) {
            if (eraseExisting) {
                Story.deleteAll(Story.class);
            }

            try {
                JSONObject jsonobj = new JSONObject(jsonResult);
                boolean status = jsonobj.getBoolean("status");
                String message = jsonobj.getString("message");

                apires = new ApiResult(status, message);

                JSONObject jsonData = jsonobj.getJSONObject("data");

                Gson gson = new GsonFireBuilder().enableHooks(Story.class).createGson();
                gson.fromJson(jsonData.getJSONArray("news").toString(),
                        Story[].class);

            } catch (Exception e) {
                Logger.err(e);
            }

        }
        return apires;

    }

    public ApiResult getNotifications(String lastupdate, String userId, String limit, String page) {

        ApiResult apires = null;
        // The user id goes straight into the query string, and the remaining parameters are
        // appended after it by the builder.
        String apiToUse = "http://newsapp.example/api/notifications?user_id=" + userId;
        String jsonResult = "";

        UrlQueryBuilder qb = new UrlQueryBuilder();
        qb.add("time", lastupdate);
        qb.add("limit", limit);
        qb.add("page", page);

        try {
            HttpRequester http = HttpRequester.getInstance();

            // the base URL already carries a query string
            jsonResult = http.get(apiToUse + "&" + qb.getQuery());
        } catch (Exception e) {
            Logger.err(e);
        }

        if (jsonResult.length() > 1) {

            try {
                JSONObject jsonobj = new JSONObject(jsonResult);
                boolean status = jsonobj.getBoolean("status");
                String message = jsonobj.getString("message");

                apires = new ApiResult(status, message);

                JSONObject jsonData = jsonobj.getJSONObject("data");

                Gson gson = new GsonFireBuilder().enableHooks(Notification.class).createGson();

                // Reading the array before deleting means a response without notifications keeps
                // the stored ones.
                String notificationsJson = jsonData.getJSONArray("notifications").toString();

                // Notifications are replaced as a whole. The stories array is then added to the
                // Story table without clearing it, so these stories mix with the feed's stories.
                Notification.deleteAll(Notification.class);

                gson.fromJson(notificationsJson, Notification[].class);

                // If the stories array is missing, the exception comes after the notifications
                // were already replaced, and the result still holds the status.
                String storiesJson = jsonData.getJSONArray("stories").toString();

                gson = new GsonFireBuilder().enableHooks(Story.class).createGson();

                gson.fromJson(storiesJson, Story[].class);

            } catch (Exception e) {
                Logger.err(e);
            }
        }
        return apires;

    }

    public ApiResult searchNews(String search, String filter, boolean eraseExisting, String page,
            String limit) {

        ApiResult apires = null;
        // The filter is appended immediately after the search text with no separator. For example,
        // search "lagos" with filter "&cat=2" gives search=lagos&cat=2, so the filter must bring
        // its own leading ampersand.
        String apiToUse = "http://newsapp.example/api/search_news?search=" + search + filter
                + "&page=" + page + "&limit=" + limit;

        String jsonResult = "";

        try {
            HttpRequester http = HttpRequester.getInstance();

            jsonResult = http.get(apiToUse);
        } catch (Exception e) {
            Logger.err(e);
        }

        if (jsonResult.length() > 1) {
            if (eraseExisting) {
                // Search results live in their own table, so erasing them never affects the main
                // story list.
                StorySearchNews.deleteAll(StorySearchNews.class);
            }

            try {
                JSONObject jsonobj = new JSONObject(jsonResult);
                boolean status = jsonobj.getBoolean("status");
                String message = jsonobj.getString("message");

                apires = new ApiResult(status, message);

                JSONObject jsonData = jsonobj.getJSONObject("data");

                Gson gson = new GsonFireBuilder().enableHooks(StorySearchNews.class).createGson();
                gson.fromJson(jsonData.getJSONArray("news").toString(),
                        StorySearchNews[].class);

            } catch (Exception e) {
                Logger.err(e);
            }

        }
        return apires;

    }

    /**
     * Fetches one story by id and hands its object to the Story hooks without deleting anything
     * first.
     */
    public ApiResult getNewsItem(String newsId) {

        ApiResult apires = null;
        String apiToUse = "http://newsapp.example/api/news/" + newsId;

        String jsonResult = "";

        try {
            HttpRequester http = HttpRequester.getInstance();

            jsonResult = http.get(apiToUse);
        } catch (Exception e) {
            Logger.err(e);
        }

        if (jsonResult.length() > 1) {

            try {
                JSONObject jsonobj = new JSONObject(jsonResult);
                boolean status = jsonobj.getBoolean("status");
                String message = jsonobj.getString("message");

                apires = new ApiResult(status, message);

                JSONObject jsonData = jsonobj.getJSONObject("data");

                Gson gson = new GsonFireBuilder().enableHooks(Story.class).createGson();
                gson.fromJson(jsonData.getJSONObject("news_item").toString(),
                        Story.class);

            } catch (Exception e) {
                Logger.err(e);
            }

        }
        return apires;

    }

    /**
     * The token is placed in the path as is. Every step shares one try block, so any failure
     * before the status is read returns null.
     */
    public ApiResult getUser(String fbtoken) {

        ApiResult apires = null;

        try {
            HttpRequester http = HttpRequester.getInstance();

            String apiToUse = "http://newsapp.example/api/user/" + fbtoken;

            String jsonResult = http.get(apiToUse);

            JSONObject jsonobj = new JSONObject(jsonResult);
            boolean status = jsonobj.getBoolean("status");
            String message = jsonobj.getString("message");

            apires = new ApiResult(status, message);

            JSONObject jsonData = jsonobj.getJSONObject("data");

            Gson gson = new GsonFireBuilder().enableHooks(UserProfile.class).createGson();
            String userJson = jsonData.getJSONObject("user").toString();

            PreferenceStore prefs = new PreferenceStore();
            // The preferences are written before the profile is parsed, so the cache holds the new
            // JSON even if parsing or saving then fails.
            prefs.putData(this.context, "USER_PROFILE", userJson);

            UserProfile p = gson.fromJson(userJson, UserProfile.class);
            // The profile is kept twice: as JSON in preferences for getUserProfile, and as a saved
            // model object.
            p.save();

        } catch (Exception e) {
            Logger.err(e);
        }
        return apires;

    }

    /**
     * Only the status and message of the response matter; the data section is not read.
     */
    public ApiResult sendUserFeedback(String message) {

        ApiResult apires = null;

        UrlQueryBuilder qb = new UrlQueryBuilder();
        qb.add("message", message);

        try {
            HttpRequester http = HttpRequester.getInstance();

            String apiToUse = "http://newsapp.example/api/user/send_feedback";

            String jsonResult = http.post(apiToUse, qb.getQuery());

            JSONObject jsonobj = new JSONObject(jsonResult);
            boolean status = jsonobj.getBoolean("status");
            String mess = jsonobj.getString("message");

            apires = new ApiResult(status, mess);

        } catch (Exception e) {
            Logger.err(e);
        }
        return apires;

    }

    /**
     * Posts the device id and token. On success it stores the returned user in both preferences
     * and the model store, like getUser.
     */
    public ApiResult linkUserFacebook(String deviceId, String token) {

        ApiResult apires = null;

        UrlQueryBuilder qb = new UrlQueryBuilder();
        qb.add("device_id", deviceId);
        qb.add("token", token);

        try {
            HttpRequester http = HttpRequester.getInstance();

            String apiToUse = "http://newsapp.example/api/auth/facebook/link";

            String jsonResult = http.post(apiToUse, qb.getQuery());

            JSONObject jsonobj = new JSONObject(jsonResult);
            boolean status = jsonobj.getBoolean("status");
            String message = jsonobj.getString("message");

            apires = new ApiResult(status, message);

            JSONObject jsonData = jsonobj.getJSONObject("data");

            Gson gson = new GsonFireBuilder().enableHooks(UserProfile.class).createGson();
            String userJson = jsonData.getJSONObject("user").toString();

            PreferenceStore prefs = new PreferenceStore();
            prefs.putData(this.context, "USER_PROFILE", userJson);

            UserProfile p = gson.fromJson(userJson, UserProfile.class);

            p.save();

        } catch (Exception e) {
            Logger.err(e);
        }
        return apires;

    }

    public ApiResult addUserCategories(String category) {
        ApiResult apires = null;
        String jsonResult = "";

        try {
            HttpRequester http = HttpRequester.getInstance();

            String apiToUse = "http://newsapp.example/api/user/categories";

            // The body is built by hand rather than through UrlQueryBuilder, so the category value
            // is sent exactly as passed and must already be in form-encoded shape.
            jsonResult = http.post(apiToUse, "categories=" + category);
        } catch (Exception e) {
            Logger.err(e);
        }

        try {

            if (jsonResult != null && jsonResult.length() >= 1) {
                JSONObject jsonobj = new JSONObject(jsonResult);
                boolean status = jsonobj.getBoolean("status");
                String message = jsonobj.getString("message");

                apires = new ApiResult(status, message);

            }
        } catch (Exception e) {
            Logger.err(e);
        }
        return apires;

    }

    public ApiResult getUserCategories() {

        ApiResult apires = null;
        String jsonResult = "";

        try {
            HttpRequester http = HttpRequester.getInstance();

            String apiToUse = "http://newsapp.example/api/user/categories";

            jsonResult = http.get(apiToUse);
        } catch (Exception e) {
            Logger.err(e);
        }

        try {

            if (jsonResult != null && jsonResult.length() >= 1) {
                JSONObject jsonobj = new JSONObject(jsonResult);
                boolean status = jsonobj.getBoolean("status");
                String message = jsonobj.getString("message");

                apires = new ApiResult(status, message);

                JSONObject jsonData = jsonobj.getJSONObject("data");

                // No hooks are enabled here, so parsing only builds the objects. They are handed
                // back through the result rather than stored.
                Gson gson = new GsonFireBuilder().createGson();
                StoryCategory[] userCats = gson.fromJson(
                        jsonData.getJSONArray("category").toString(), StoryCategory[].class);

                // apires was assigned just above, so it is non-null at this point. A missing
                // category array throws first, leaving the result without a payload.
                apires.setResult(userCats);
            }
        } catch (Exception e) {
            Logger.err(e);
        }

        return apires;
    }

    /**
     * Posts to the collection path with no id, while updateUser adds the user id to the path. Both
     * cache and save the returned user the same way.
     */
    public ApiResult saveUser(String fullname, String username, String desc, String gender,
            String date_of_birth, String email_address, String msisdn) {

        ApiResult apires = null;

        UrlQueryBuilder qb = new UrlQueryBuilder();
        qb.add("full_name", fullname);
        qb.add("nick_name", username);
        qb.add("bio_summary", desc);
        qb.add("gender", gender);
        qb.add("date_of_birth", date_of_birth);
        qb.add("email_address", email_address);
        qb.add("msisdn", msisdn);

        try {
            HttpRequester http = HttpRequester.getInstance();

            String apiToUse = "http://newsapp.example/api/user/";

            String jsonResult = http.post(apiToUse, qb.getQuery());

            JSONObject jsonobj = new JSONObject(jsonResult);
            boolean status = jsonobj.getBoolean("status");
            String message = jsonobj.getString("message");

            apires = new ApiResult(status, message);

            JSONObject jsonData = jsonobj.getJSONObject("data");

            Gson gson = new GsonFireBuilder().enableHooks(UserProfile.class).createGson();
            String userJson = jsonData.getJSONObject("user").toString();

            PreferenceStore prefs = new PreferenceStore();
            prefs.putData(this.context, "USER_PROFILE", userJson);

            UserProfile p = gson.fromJson(userJson, UserProfile.class);

            p.save();

        } catch (Exception e) {
            Logger.err(e);
        }
        return apires;

    }

    /**
     * Sends the same seven form fields as saveUser and caches and saves the returned profile the
     * same way.
     */
    public ApiResult updateUser(String userId, String fullname, String username, String desc,
            String gender, String date_of_birth, String email_address, String msisdn) {

        ApiResult apires = null;

        UrlQueryBuilder qb = new UrlQueryBuilder();
        qb.add("full_name", fullname);
        qb.add("nick_name", username);
        qb.add("bio_summary", desc);
        qb.add("gender", gender);
        qb.add("date_of_birth", date_of_birth);
        qb.add("email_address", email_address);
        qb.add("msisdn", msisdn);

        try {
            HttpRequester http = HttpRequester.getInstance();

            String apiToUse = "http://newsapp.example/api/user/" + userId;

            String jsonResult = http.post(apiToUse, qb.getQuery());

            JSONObject jsonobj = new JSONObject(jsonResult);
            boolean status = jsonobj.getBoolean("status");
            String message = jsonobj.getString("message");

            apires = new ApiResult(status, message);

            JSONObject jsonData = jsonobj.getJSONObject("data");

            Gson gson = new GsonFireBuilder().enableHooks(UserProfile.class).createGson();
            String userJson = jsonData.getJSONObject("user").toString();

            PreferenceStore prefs = new PreferenceStore();
            prefs.putData(this.context, "USER_PROFILE", userJson);

            UserProfile p = gson.fromJson(userJson, UserProfile.class);

            p.save();

        } catch (Exception e) {
            Logger.err(e);
        }
        return apires;

    }

    public ApiResult addStoryComment(String message, String newsId, String userId) {

        ApiResult apires = null;
        String apiToUse = "http://newsapp.example/api/news/" + newsId + "/add_comment";

        UrlQueryBuilder qb = new UrlQueryBuilder();
        qb.add("comment", message);
        qb.add("user_id", userId);

        try {
            HttpRequester http = HttpRequester.getInstance();

            String jsonResult = http.post(apiToUse, qb.getQuery());

            JSONObject jsonobj = new JSONObject(jsonResult);
            boolean status = jsonobj.getBoolean("status");
            String message_api = jsonobj.getString("message");

            apires = new ApiResult(status, message_api);

            JSONObject jsonData = jsonobj.getJSONObject("data");
            GsonFireBuilder fireBuilder = new GsonFireBuilder().enableHooks(StoryComment.class);
            BooleanSerializer booleanSerializer = new BooleanSerializer();
            GsonBuilder gb = fireBuilder.createGsonBuilder();
            // Gson looks up adapters separately for the boxed and primitive types, so both
            // registrations are needed for every boolean field to go through the serializer.
            gb.registerTypeAdapter(Boolean.class, booleanSerializer);
            gb.registerTypeAdapter(boolean.class, booleanSerializer);
            Gson gson = gb.create();
            StoryComment comment = gson.fromJson(jsonData.get("comment").toString(),
                    StoryComment.class);

            // The story id comes from the argument and the time comes from the device clock in
            // whole seconds. For example, 1700000000123 ms becomes "1700000000".
            comment.setStory_id(newsId);
            comment.setEpoch_time(String.valueOf(Calendar.getInstance().getTime().getTime() / 1000));

            // The comment is saved twice: once as a story comment, and once as a separate
            // SavedComment copy made by deepCloneStory.
            comment.save();
            SavedComment.deepCloneStory(comment).save();

        } catch (Exception e) {
            Logger.err(e);
        }

        return apires;

    }

    /**
     * Voting and flagging use GET requests with the comment id in the path. Only the status and
     * message of the response are used, and nothing is stored.
     */
    public ApiResult upvoteStoryComment(String commentId) {

        ApiResult apires = null;
        String apiToUse = "http://newsapp.example/api/news/upvote_comment/" + commentId;

        try {
            HttpRequester http = HttpRequester.getInstance();

            String jsonResult = http.get(apiToUse);

            JSONObject jsonobj = new JSONObject(jsonResult);
            boolean status = jsonobj.getBoolean("status");
            String message = jsonobj.getString("message");

            apires = new ApiResult(status, message);

        } catch (Exception e) {
            Logger.err(e);
        }

        return apires;

    }

    public ApiResult downvoteStoryComment(String commentId) {

        ApiResult apires = null;
        String apiToUse = "http://newsapp.example/api/news/downvote_comment/" + commentId;

        try {
            HttpRequester http = HttpRequester.getInstance();

            String jsonResult = http.get(apiToUse);

            JSONObject jsonobj = new JSONObject(jsonResult);
            boolean status = jsonobj.getBoolean("status");
            String message = jsonobj.getString("message");

            apires = new ApiResult(status, message);

        } catch (Exception e) {
            Logger.err(e);
        }

        return apires;

    }

    public ApiResult flagStoryComment(String commentId) {

        ApiResult apires = null;
        String apiToUse = "http://newsapp.example/api/news/flag_comment/" + commentId;

        try {
            HttpRequester http = HttpRequester.getInstance();

            String jsonResult = http.get(apiToUse);

            JSONObject jsonobj = new JSONObject(jsonResult);
            boolean status = jsonobj.getBoolean("status");
            String message = jsonobj.getString("message");

            apires = new ApiResult(status, message);

        } catch (Exception e) {
            Logger.err(e);
        }

        return apires;

    }

    /**
     * The comments path already ends in a slash, so the query is attached with a question mark.
     */
    public ApiResult getStoryComments(String news_story_id, boolean eraseExisting, String page,
            String limit) {

        ApiResult apires = null;
        String apiToUse = "http://newsapp.example/api/news/" + news_story_id + "/comments/";
        UrlQueryBuilder qb = new UrlQueryBuilder();
        qb.add("page", page);
        qb.add("limit", limit);

        try {
            HttpRequester http = HttpRequester.getInstance();
            String jsonResult = http.get(apiToUse + "?" + qb.getQuery());
            // The delete happens after the request returns but before the body is parsed, and only
            // removes rows whose StoryId matches this story. A bad body then leaves that story
            // with no comments.
            if (eraseExisting) {
                StoryComment.deleteAll(StoryComment.class, "StoryId = ?", news_story_id);
            }

            JSONObject jsonobj = new JSONObject(jsonResult);
            boolean status = jsonobj.getBoolean("status");
            String message = jsonobj.getString("message");

            apires = new ApiResult(status, message);

            JSONObject jsonData = jsonobj.getJSONObject("data");

            GsonFireBuilder fireBuilder = new GsonFireBuilder().enableHooks(Story.class);
            BooleanSerializer booleanSerializer = new BooleanSerializer();
            GsonBuilder gb = fireBuilder.createGsonBuilder();
            gb.registerTypeAdapter(Boolean.class, booleanSerializer);
            gb.registerTypeAdapter(boolean.class, booleanSerializer);
            Gson gson = gb.create();

            // For a JSON string, get returns the plain string, and the same title is copied onto
            // every comment in the page.
            String title = jsonData.get("title").toString();

            StoryComment[] comments = gson.fromJson(jsonData.get("comments").toString(),
                    StoryComment[].class);
            // Each comment is saved explicitly here, after its title is filled in, rather than
            // being left to deserialization hooks.
            for (int i = 0; i < comments.length; i++) {
                StoryComment cmt = comments[i];
                cmt.setStory_title(title);
                cmt.save();
            }

        } catch (Exception e) {
            Logger.err(e);
        }
        return apires;

    }

    public ApiResult getRecentComments(boolean eraseExisting, String page, String limit) {

        ApiResult apires = null;
        String apiToUse = "http://newsapp.example/api/news/comments/";
        UrlQueryBuilder qb = new UrlQueryBuilder();
        qb.add("page", page);
        qb.add("limit", limit);

        try {
            HttpRequester http = HttpRequester.getInstance();
            String jsonResult = http.get(apiToUse + "?" + qb.getQuery());
            // Clears every stored comment, not just recent ones, before the new page is parsed.
            if (eraseExisting) {
                StoryComment.deleteAll(StoryComment.class);
            }

            JSONObject jsonobj = new JSONObject(jsonResult);
            boolean status = jsonobj.getBoolean("status");
            String message = jsonobj.getString("message");

            apires = new ApiResult(status, message);

            JSONObject jsonData = jsonobj.getJSONObject("data");

            GsonFireBuilder fireBuilder = new GsonFireBuilder().enableHooks(StoryComment.class);
            BooleanSerializer booleanSerializer = new BooleanSerializer();
            GsonBuilder gb = fireBuilder.createGsonBuilder();
            gb.registerTypeAdapter(Boolean.class, booleanSerializer);
            gb.registerTypeAdapter(boolean.class, booleanSerializer);
            Gson gson = gb.create();

            gson.fromJson(jsonData.get("comments").toString(),
                    StoryComment[].class);

        } catch (Exception e) {
            Logger.err(e);
        }
        return apires;

    }

    public ApiResult getCategoryComments(boolean eraseExisting, String catId, String page,
            String limit) {

        ApiResult apires = null;
        String apiToUse = "http://newsapp.example/api/news/comments/category/" + catId + "?page=" + page
                + "&limit=" + limit;

        String jsonResult = "";

        try {
            HttpRequester http = HttpRequester.getInstance();

            jsonResult = http.get(apiToUse);
        } catch (Exception e) {
            Logger.err(e);
        }

        if (jsonResult.length() > 1) {

            try {
                // This erase also removes comments of every category, not only catId. It runs only
                // when the body is longer than one character.
                if (eraseExisting) {
                    StoryComment.deleteAll(StoryComment.class);
                }

                JSONObject jsonobj = new JSONObject(jsonResult);
                boolean status = jsonobj.getBoolean("status");
                String message = jsonobj.getString("message");

                apires = new ApiResult(status, message);

                JSONObject jsonData = jsonobj.getJSONObject("data");

                GsonFireBuilder fireBuilder = new GsonFireBuilder().enableHooks(StoryComment.class);
                BooleanSerializer booleanSerializer = new BooleanSerializer();
                GsonBuilder gb = fireBuilder.createGsonBuilder();
                gb.registerTypeAdapter(Boolean.class, booleanSerializer);
                gb.registerTypeAdapter(boolean.class, booleanSerializer);
                Gson gson = gb.create();

                gson.fromJson(jsonData.get("comments").toString(),
                        StoryComment[].class);

            } catch (Exception e) {
                Logger.err(e);
            }

        }
        return apires;

    }

    /**
     * Updates the per-day and total read counters in Stats, then saves them. Catch-up mode only
     * moves the day forward and never counts a read.
     */
    public void registerReadStory(boolean catchupMode) {

        try {
            Stats s = new Stats(this.context);
            if(s==null){
                s = new Stats(this.context);
                s.saveUser(this.context);
                return;
            }
            // The stored value is treated as milliseconds since the epoch, the same unit written
            // when a new day starts.
            long last = s.getDate_last_read_story();

            Date mdate = new Date(last);
            Calendar lastreadstory = Calendar.getInstance();
            lastreadstory.setTime(mdate);

            Calendar today = Calendar.getInstance();

            // Same day means equal year, month and day of month in the device's default time zone,
            // so the counter rolls over at local midnight.
            if (lastreadstory.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                    && lastreadstory.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)
                    && lastreadstory.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                // same day was last read
                if (!catchupMode) {

                    // An ordinary read on the same day adds one to both counters; the stored date
                    // keeps the first read of that day.
                    s.setPosts_read_today(s.getPosts_read_today() + 1);

                    s.setTotal_posts_read(s.getTotal_posts_read() + 1);

                } else {
                    Logger.out("Same day reset, do nothing");
                }
            } else {
                // On a new day the date moves to now. For example, with 5 read earlier and 40 in
                // total, an ordinary read gives 1 today and 41 in total, while catch-up gives 0
                // today and 40 in total.
                s.setDate_last_read_story(today.getTime().getTime());
                s.setPosts_read_today(catchupMode ? 0 : 1);
                if (!catchupMode) {
                    s.setTotal_posts_read(s.getTotal_posts_read() + 1);
                }
            }

            // Saved on every path that gets this far, including the same-day catch-up case where
            // nothing changed.
            s.saveUser(this.context);

        } catch (Exception e) {
            Logger.err(e);
        }
    }
}
