/*
 * Drives each ApiClient request against the server held by AppTestBase and checks both the
 * returned ApiResult and the rows the client writes into the local tables, which are read back
 * through the static find, listAll and count calls. The tests share server.data, a JSON object
 * they can edit to change what the server answers, and the static ApiClient.upgradeRequired flag,
 * which is reset after every test. Some checks depend on call order: categories must be fetched
 * before they can be picked, and a list fetched with true replaces rows that earlier calls stored.
 */
package ng.amebo.api;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ng.amebo.AppTestBase;
import ng.amebo.data.BannerAdNetwork;
import ng.amebo.data.DeviceProfile;
import ng.amebo.data.InterstitialAdNetwork;
import ng.amebo.data.Notification;
import ng.amebo.data.Story;
import ng.amebo.data.StoryCategory;
import ng.amebo.data.StoryComment;
import ng.amebo.data.StorySearchNews;
import ng.amebo.data.UserProfile;
import ng.amebo.library.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Each ApiClient call, as the app makes it, against the stand-in news server. */
public class ApiClientTest extends AppTestBase {
    /**
     * Each test builds its own ApiClient on this Robolectric application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetUpgrade() {
        // upgradeRequired is static and the min_version case sets it, so without this reset it
        // would carry into whichever test runs next.
        ApiClient.upgradeRequired = false;
    }

    /**
     * Keeps list order, so a test can compare orderings as well as membership.
     */
    private static List<String> storyIds(List<? extends Story> stories) {
        List<String> ids = new ArrayList<>();
        for (Story s : stories) ids.add(s.getStory_id());
        return ids;
    }

    /**
     * Only enabled rows of one story, newest EpochTime first; this is the list the comment
     * assertions below compare against.
     */
    private List<StoryComment> comments(String storyId) {
        return StoryComment.find(StoryComment.class, "enable = ? and StoryId = ?",
                new String[]{"1", storyId}, null, "EpochTime DESC", null);
    }

    @Test
    public void newsPagesCategoriesItemsAndUpgrade() {
        ApiClient client = new ApiClient(context);
        assertTrue(client.getNewsCategories().isStatus());
        // Four categories are stored, read back in Priority order.
        assertEquals(4, StoryCategory.listAll(StoryCategory.class, "Priority ASC").size());

        // Page 0 of size 5 stores 112 to 108, and page 1 with false adds 107 to 103 without
        // dropping them, giving the ten ids below, newest first.
        assertTrue(client.getNews(true, "0", "5").isStatus());
        assertTrue(client.getNews(false, "1", "5").isStatus());
        List<Story> all = Story.listAll(Story.class, "datestamp DESC");
        assertEquals(List.of("112", "111", "110", "109", "108", "107", "106", "105", "104", "103"), storyIds(all));
        // Story 109 keeps the ad_type the server sent for it.
        assertEquals("mrec", Story.find(Story.class, "StoryId = ?", "109").get(0).getAd_type());

        // With true the stored stories are replaced, so only category 2's three stories remain.
        client.getCategoryNews(true, "2", "0", "10");
        assertEquals(List.of("110", "106", "102"), storyIds(Story.listAll(Story.class, "datestamp DESC")));

        assertTrue(client.getNewsItem("104").isStatus());
        Story pictures = Story.find(Story.class, "StoryId = ?", "104").get(0);
        // A single-story fetch stores the story with all three of its photos.
        assertEquals(3, pictures.getPhotos().size());

        // An unknown id gives a result with status false, and nothing is stored for it.
        ApiResult unknown = client.getNewsItem("999");
        assertFalse(unknown.isStatus());
        assertTrue(Story.find(Story.class, "StoryId = ?", "999").isEmpty());

        // Once the server demands min_version 3.0, getNews returns null instead of a result and
        // sets the static upgrade flag.
        server.data.addProperty("min_version", "3.0");
        assertNull(client.getNews(true, "0", "5"));
        assertTrue(ApiClient.upgradeRequired);
    }

    @Test
    public void searchMatchesTextAnyCaseAndTypes() {
        ApiClient client = new ApiClient(context);
        // The search ignores case, and the type suffix limits matches to types 2 and 3. Results go
        // to StorySearchNews, so the Story table stays empty.
        assertTrue(client.searchNews("LaGoS", "&type=2,3", true, "0", "10").isStatus());
        List<String> found = storyIds(StorySearchNews.listAll(StorySearchNews.class, "datestamp DESC"));
        assertEquals(List.of("110", "103"), found);
        assertEquals(0, Story.count(Story.class));

        // With no type filter the same text matches four stories.
        client.searchNews("lagos", "", true, "0", "10");
        assertEquals(4, StorySearchNews.count(StorySearchNews.class));
    }

    @Test
    public void commentsAddVoteFlagAndLists() {
        ApiClient client = new ApiClient(context);
        client.getStoryComments("101", true, "0", "10");
        assertEquals(2, comments("101").size());
        // Each stored comment carries the title of its story.
        assertEquals("Lagos opens its new light rail line", comments("101").get(0).getStory_title());

        assertTrue(client.addStoryComment("Great news for commuters", "101", "501").isStatus());
        // Comment times are epoch seconds, as the lists read them.
        String sent = StoryComment.find(StoryComment.class, "Comment = ?", "Great news for commuters").get(0).getEpoch_time();
        // The stored time must be within 60 seconds of now measured in seconds; a milliseconds
        // value would fail this check.
        assertTrue(Math.abs(Long.parseLong(sent) - System.currentTimeMillis() / 1000) < 60);
        client.getStoryComments("101", true, "0", "10");
        List<StoryComment> list = comments("101");
        assertEquals(3, list.size());
        // After a refetch the new comment sorts first, under the nick the server holds for user
        // 501.
        assertEquals("Great news for commuters", list.get(0).getComment());
        assertEquals("tunde", list.get(0).getNick_name());
        client.getNewsItem("101");
        // The story's comment total now counts the added comment: 2 + 1 = 3.
        assertEquals(3, Story.find(Story.class, "StoryId = ?", "101").get(0).getTotal_comments());

        client.upvoteStoryComment("1");
        client.downvoteStoryComment("3");
        // Comment 2 is flagged, so the refetched list for story 101 drops it and keeps the new
        // comment and comment 1, whose upvote shows as rating 4.
        assertTrue(client.flagStoryComment("2").isStatus());
        client.getStoryComments("101", true, "0", "10");
        list = comments("101");
        assertEquals(2, list.size());
        assertEquals("1", list.get(1).getComment_id());
        assertEquals(4, list.get(1).getRating());

        // The recent list replaces the table with four rows. The flagged comment 2 is absent, and
        // comment 3 from another story shows its downvote as rating 1.
        client.getRecentComments(true, "0", "20");
        assertEquals(4, StoryComment.count(StoryComment.class));
        assertTrue(StoryComment.find(StoryComment.class, "CommentId = ?", "2").isEmpty());
        assertEquals(1, StoryComment.find(StoryComment.class, "CommentId = ?", "3").get(0).getRating());

        // Category 3 holds a single comment, on story 111, and it replaces everything stored
        // before.
        client.getCategoryComments(true, "3", "0", "10");
        List<StoryComment> cat = StoryComment.listAll(StoryComment.class);
        assertEquals(1, cat.size());
        assertEquals("111", cat.get(0).getStory_id());
    }

    @Test
    public void deviceUsersFacebookFeedbackAndCategories() {
        new ApiClient(context).getDeviceProfile("{\"app_platform\":\"Android\",\"app_version\":\"2.3.2\"}");
        DeviceProfile dp = DeviceProfile.first(DeviceProfile.class);
        // The server gives device profile ids a "dp" prefix.
        assertTrue(dp.get_id().startsWith("dp"));
        assertEquals("Android", dp.getApp_platform());

        ApiClient client = new ApiClient(context);
        ApiResult saved = client.saveUser("Bola Ade", "bola", "", "", "", "bola@mail.example", "");
        assertTrue(saved.isStatus());
        // A saved user is kept as JSON in the preference store under USER_PROFILE and as one
        // UserProfile row.
        String userJson = new PreferenceStore().getData(context, "USER_PROFILE");
        UserProfile user = new Gson().fromJson(userJson, UserProfile.class);
        assertEquals("bola", user.getNick_name());
        assertEquals(1, UserProfile.count(UserProfile.class));

        // A second registration fails with a message and leaves the stored profile JSON exactly as
        // it was.
        ApiResult again = client.saveUser("Other", "other", "", "", "", "o@mail.example", "");
        assertFalse(again.isStatus());
        assertNotNull(again.getMessage());
        assertEquals(userJson, new PreferenceStore().getData(context, "USER_PROFILE"));

        // getUser accepts the device profile id, and after linking it also accepts the Facebook
        // token. The profile it stores keeps the same user id and carries the nick set by
        // updateUser.
        assertTrue(client.getUser(dp.get_id()).isStatus());
        assertTrue(client.updateUser(user.getUser_id(), "Bola Ade", "bolaa", "Reader", "Female", "", "b@mail.example", "").isStatus());
        assertTrue(client.linkUserFacebook(dp.get_id(), "fb-token-1").isStatus());
        assertTrue(client.getUser("fb-token-1").isStatus());
        UserProfile linked = new Gson().fromJson(new PreferenceStore().getData(context, "USER_PROFILE"), UserProfile.class);
        assertEquals(user.getUser_id(), linked.getUser_id());
        assertEquals("bolaa", linked.getNick_name());
        assertFalse(client.getUser("nobody").isStatus());

        assertTrue(client.sendUserFeedback("Nice app").isStatus());
        // Feedback is appended to the server's feedback array.
        assertEquals(1, server.data.getAsJsonArray("feedback").size());

        client.getNewsCategories();
        // Picking needs the categories fetched into the local table first. The returned list
        // follows id order here: 2 is Sports, 4 is Business.
        List<StoryCategory> picked = StoryCategory.find(StoryCategory.class, "CategoryId in (?, ?)", "2", "4");
        assertTrue(client.addUserCategories(new Gson().toJson(picked)).isStatus());
        ApiResult<StoryCategory[]> mine = client.getUserCategories();
        assertEquals(2, mine.getResult().length);
        assertEquals("Sports", mine.getResult()[0].getTitle());
        assertEquals("Business", mine.getResult()[1].getTitle());
    }

    @Test
    public void notificationsBringLikesRepliesAndBreakingWithTheirStories() {
        ApiClient client = new ApiClient(context);
        client.upvoteStoryComment("1");
        client.addStoryComment("@tunde more trains soon", "101", "502");
        // The like on comment 1, the @tunde reply from user 502 and a breaking item make three
        // notifications for 501. The stories they point to, 112 and 101, are stored alongside
        // them.
        assertTrue(client.getNotifications("0", "501", "10", "0").isStatus());
        List<Notification> notes = Notification.findWithQuery(Notification.class,
                "SELECT * FROM Notification ORDER BY EpochTime DESC", null);
        assertEquals(3, notes.size());
        List<String> events = new ArrayList<>();
        for (Notification n : notes) events.add(n.getObject_event());
        assertTrue(events.containsAll(List.of(Notification.ObjectEvent.LIKE, Notification.ObjectEvent.REPLY,
                Notification.ObjectEvent.BREAKING)));
        assertEquals(List.of("112", "101"), storyIds(Story.listAll(Story.class, "datestamp DESC")));
        // The argument order here is since, user, page size, page. Three notes in pages of two
        // leave one on page 1, and that page replaces the stored notes.
        client.getNotifications("0", "501", "2", "1");
        assertEquals(1, Notification.count(Notification.class));

        // Since now: only what happens later, and only for that user.
        client.getNotifications(String.valueOf(System.currentTimeMillis() + 5000), "501", "10", "0");
        assertEquals(0, Notification.count(Notification.class));
        client.getNotifications("0", "502", "10", "0");
        // User 502 has exactly one notification of its own.
        assertEquals(1, Notification.count(Notification.class));
    }

    @Test
    public void adsConfigFillsBothNetworkTables() {
        assertTrue(new ApiClient(context).getAdsConfig().isStatus());
        List<BannerAdNetwork> banners = BannerAdNetwork.findWithQuery(BannerAdNetwork.class,
                "SELECT * FROM BANNER_AD_NETWORK WHERE Enabled ORDER BY Priority ASC", null);
        assertEquals("ng.amebo.ads.BannerAdGoogle", banners.get(0).getClass_name());
        assertEquals("ng.amebo.ads.NativeAdExGoogle", banners.get(1).getClass_name());
        List<InterstitialAdNetwork> interstitials = InterstitialAdNetwork.listAll(InterstitialAdNetwork.class);
        assertEquals("ng.amebo.ads.InterstitialAdvertGoogle", interstitials.get(0).getClass_name());
    }

    @Test
    public void serverDownGivesNullResults() {
        // With the server stopped, each call returns null rather than a failed ApiResult, and
        // nothing is written to the tables.
        server.stop();
        ApiClient client = new ApiClient(context);
        assertNull(client.getNews(true, "0", "5"));
        assertNull(client.getUser("501"));
        assertNull(client.addStoryComment("hello", "101", "501"));
        assertEquals(0, Story.count(Story.class));
    }
}
