/*
 * Drives StoryScreen under Robolectric against the seeded test server, covering how a story is
 * opened (as an object, by id, or straight into comment mode), how each content type is laid out,
 * and the like, share, comment and report actions. Each test opens a screen through open(), which
 * first destroys the previous one, because assertions reach the screen through static fields such
 * as StoryScreen.instance, currentStory, storyFragment and commentFragment. Tests edit server.data
 * through seeded() before fetching, so later requests see the change. Background work is awaited
 * with waitFor and idle before asserting.
 */
package ng.amebo.screens;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Map;

import ng.amebo.AppTestBase;
import ng.amebo.MainActivity;
import ng.amebo.R;
import ng.amebo.api.ApiClient;
import ng.amebo.component.StoryCommentItem;
import ng.amebo.component.TextIconButton;
import ng.amebo.component.ToggleImageButton;
import ng.amebo.data.Notification;
import ng.amebo.data.SavedComment;
import ng.amebo.data.SavedStory;
import ng.amebo.data.Stats;
import ng.amebo.data.Story;
import ng.amebo.data.StoryComment;
import ng.amebo.data.StoryCommentAdapter;
import ng.amebo.fragments.ShareDialogFragment;
import ng.amebo.fragments.StoryFragment;
import ng.amebo.library.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoryScreenTest extends AppTestBase {

    /**
     * Controller of the screen currently open; null between tests and after closeScreen, so a
     * second closeScreen call does nothing.
     */
    private ActivityController<StoryScreen> controller;

    /**
     * Runs after every test and at the start of each open(): destroying the activity detaches its
     * fragments, and clearing ShareDialog.lastContent keeps one test's share from satisfying a
     * later assertion.
     */
    @After
    public void closeScreen() {
        if (controller != null) {
            controller.destroy();
            controller = null;
        }
        ShareDialog.lastContent = null;
    }

    /** Opens StoryScreen as the feed, a notification or the comment list does; closes the last one. */
    private StoryScreen open(String key, Serializable value, String screenType) {
        // Only one StoryScreen lives at a time, so statics like StoryScreen.contentBarFragment
        // point at the screen built here.
        closeScreen();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryScreen.class).putExtra(key, value);
        if (screenType != null) {
            intent.putExtra("screen_type", screenType);
        }
        // setup() runs create, start and resume and makes the views visible; idle() then drains
        // the main looper so posted work settles.
        controller = Robolectric.buildActivity(StoryScreen.class, intent).setup();
        idle();
        return controller.get();
    }

    /** The story as the feed has it: fetched and stored through the app's client. */
    private Story fetch(String id) {
        // getNewsItem stores the fetched story; the query reads back the stored row, and get(0)
        // throws if nothing was stored.
        new ApiClient(RuntimeEnvironment.getApplication()).getNewsItem(id);
        return Story.find(Story.class, "StoryId = ?", id).get(0);
    }

    /**
     * Linear search of a seeded server list for the record whose key equals id; returns the record
     * itself, so edits made here reach later requests, and null when no record matches.
     */
    private JsonObject seeded(String list, String key, String id) {
        for (JsonElement e : server.data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String label(TextIconButton b) {
        return text(b.findViewById(R.id.txtText));
    }

    /**
     * Pops the next intent the screen started; each call consumes one.
     */
    private Intent next(StoryScreen s) {
        return shadowOf(s).getNextStartedActivity();
    }

    /**
     * Idles first so the list has laid out its rows, then searches only the attached children;
     * returns null when the comment's row is not on screen.
     */
    private StoryCommentItem row(ListView list, String commentId) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            StoryCommentItem item = (StoryCommentItem) list.getChildAt(i);
            if (item.commentId.equals(commentId)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void readsNativeStoryFetchedById() {
        // Forty copies of the sentence; the assertion below expects the text split over the two
        // content views and rejoined by one space.
        String content = String.join(" ", Collections.nCopies(40, "Trains ran on time."));
        seeded("stories", "story_id", "101").addProperty("content", content);
        StoryScreen s = open("story_id", "101", null);
        // Opened by id, the story arrives asynchronously; the title changing is the signal that it
        // has been bound.
        waitFor(() -> text(s.findViewById(R.id.storyTitle)).equals("Lagos opens its new light rail line"));
        assertTrue(text(s.findViewById(R.id.storySourceTime)).startsWith("Amebo Desk . "));
        assertEquals(content, text(s.findViewById(R.id.storyContent1)) + " " + text(s.findViewById(R.id.storyContent2)));
        assertEquals("2 comments", text(s.findViewById(R.id.txtCommentCount)));
        assertNotNull(((ImageView) s.findViewById(R.id.contentTypeImage)).getDrawable());
        waitFor(() -> ((ImageView) s.findViewById(R.id.storyImage)).getDrawable() != null);
        // Reading a story records a last-read time in Stats.
        assertTrue(new Stats(s).getDate_last_read_story() > 0);

        // viewOriginal hands the story URL to WebviewScreen rather than to a browser.
        s.findViewById(R.id.viewOriginal).performClick();
        Intent web = next(s);
        assertEquals(WebviewScreen.class.getName(), web.getComponent().getClassName());
        assertEquals("http://newsapp.example/story/101", web.getStringExtra("url"));
    }

    @Test
    public void mediaStoriesAddTheirButtonAndPhotosOpenInWebview() {
        // Story 102 has one comment, so the count uses the singular form.
        StoryScreen video = open("story_obj", fetch("102"), null);
        assertEquals("1 comment", text(video.findViewById(R.id.txtCommentCount)));
        // The media button is added at runtime as the first child of actionButtonLayout.
        Button watch = (Button) ((LinearLayout) video.findViewById(R.id.actionButtonLayout)).getChildAt(0);
        assertEquals("Watch Video", watch.getText().toString());
        watch.performClick();
        // Clicking starts an intent whose data is the video's URL.
        assertEquals("https://video.example/eagles.mp4", next(video).getDataString());

        StoryScreen audio = open("story_obj", fetch("103"), null);
        Button play = (Button) ((LinearLayout) audio.findViewById(R.id.actionButtonLayout)).getChildAt(0);
        assertEquals("Play Audio", play.getText().toString());

        StoryScreen pictures = open("story_obj", fetch("104"), null);
        // Photos are shown in a GridView added as the first child of storyImagesLayout; clicking
        // position 1 opens the second photo, photo2.
        GridView grid = (GridView) ((LinearLayout) pictures.findViewById(R.id.storyImagesLayout)).getChildAt(0);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 0);
        Intent photo = next(pictures);
        assertEquals(WebviewScreen.class.getName(), photo.getComponent().getClassName());
        assertEquals("http://cdn.newsapp.example/images/photo2.png", photo.getStringExtra("url"));
    }

    @Test
    public void sevenPhotosInThreeColumnsShowAllThreeRows() throws Exception {
        // Both static cell sizes become a third of the screen width plus 10; for example with w =
        // 480 they are 170, and the expected grid height is 3 * 160 + 10 = 490.
        int w = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        for (String size : new String[] {"storyWidth", "storyHeight"}) {
            Field f = MainActivity.class.getDeclaredField(size);
            f.setAccessible(true);
            f.setInt(null, w / 3 + 10);
        }
        JsonArray photos = seeded("stories", "story_id", "104").getAsJsonArray("photos");
        // Story 104 is seeded with three photos; copying indexes 0 to 3 (index 3 being the first
        // copy just added) with ids 20 to 23 gives seven photos, which fill ceil(7 / 3) = 3 rows
        // of three columns.
        for (int i = 0; i < 4; i++) {
            // deepCopy keeps each added record separate, so setting its id leaves the photo it
            // came from unchanged.
            JsonObject photo = photos.get(i).getAsJsonObject().deepCopy();
            photo.addProperty("id", 20 + i);
            photos.add(photo);
        }
        StoryScreen s = open("story_obj", fetch("104"), null);
        GridView grid = (GridView) ((LinearLayout) s.findViewById(R.id.storyImagesLayout)).getChildAt(0);
        assertEquals(7, grid.getAdapter().getCount());
        assertEquals(3 * (w / 3) + 10, grid.getLayoutParams().height);
    }

    @Test
    public void anotherStoryShownInTheSameViewReplacesButtonsAndPhotos() {
        // Story 110 is made a NATIVE_VIEW story; the assertions below expect it to show one media
        // button that opens derby.mp4.
        seeded("stories", "story_id", "110").addProperty("content_type", "NATIVE_VIEW");
        StoryScreen s = open("story_obj", fetch("104"), null);
        // One StoryFragment receives three stories in turn: the photo story 104, the video story
        // 102, then story 110.
        StoryScreen.storyFragment.setStory(fetch("102"));
        StoryScreen.storyFragment.setStory(fetch("110"));
        // The grid from 104 and the button from 102 must be gone rather than stacked with 110's
        // button.
        assertEquals(0, ((LinearLayout) s.findViewById(R.id.storyImagesLayout)).getChildCount());
        LinearLayout buttons = s.findViewById(R.id.actionButtonLayout);
        assertEquals(1, buttons.getChildCount());
        buttons.getChildAt(0).performClick();
        assertEquals("https://video.example/derby.mp4", next(s).getDataString());
    }

    @Test
    public void webTypesLoadInTheWebViewAndBrowserTypeLeaves() {
        // Story 105 loads its story URL in the embedded WebView, whose layout is shown.
        StoryScreen web = open("story_obj", fetch("105"), null);
        assertEquals(View.VISIBLE, web.findViewById(R.id.webLayout).getVisibility());
        assertEquals("http://newsapp.example/story/105", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // Story 106 loads its stored AMP HTML as data rather than a URL.
        StoryScreen amp = open("story_obj", fetch("106"), null);
        assertEquals(seeded("stories", "story_id", "106").get("content_amp").getAsString(),
                shadowOf((WebView) amp.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);

        // Story 107 loads a read_amp URL built from the id in base 36: 107 becomes "2z".
        StoryScreen ampWeb = open("story_obj", fetch("107"), null);
        assertEquals("http://storyapp.example/read_amp/" + Long.toString(107, 36),
                shadowOf((WebView) ampWeb.findViewById(R.id.webView)).getLastLoadedUrl());

        // Story 108 hands its URL to another app with ACTION_VIEW and closes the screen.
        StoryScreen browser = open("story_obj", fetch("108"), null);
        Intent view = next(browser);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(seeded("stories", "story_id", "108").get("story_url").getAsString(), view.getDataString());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void likeToggleSavesAndUnsavesTheStory() {
        // Opened from a freshly fetched story, the like button starts unchecked.
        open("story_obj", fetch("101"), null);
        ToggleImageButton like = StoryScreen.contentBarFragment.btnLike;
        assertFalse(like.isChecked());
        like.performClick();
        assertTrue(like.isChecked());
        // Liking writes one SavedStory row and sets the saved flag on the stored Story row.
        assertEquals(1, SavedStory.find(SavedStory.class, "StoryId = ?", "101").size());
        assertTrue(Story.find(Story.class, "StoryId = ?", "101").get(0).isSaved());

        // Reopened by id, the button reflects the stored saved state; unliking removes both the
        // SavedStory row and the flag.
        open("story_id", "101", null);
        like = StoryScreen.contentBarFragment.btnLike;
        assertTrue(like.isChecked());
        like.performClick();
        assertFalse(like.isChecked());
        assertEquals(0, SavedStory.find(SavedStory.class, "StoryId = ?", "101").size());
        assertFalse(Story.find(Story.class, "StoryId = ?", "101").get(0).isSaved());
    }

    @Test
    public void likeToggleSavesAStoryOpenedByIdThatIsNotStored() {
        // No Story row for 104 exists before the screen loads it by id; currentStory turning
        // non-null marks that the load finished.
        open("story_id", "104", null);
        waitFor(() -> StoryScreen.currentStory != null);
        ToggleImageButton like = StoryScreen.contentBarFragment.btnLike;
        like.performClick();
        assertTrue(like.isChecked());
        assertTrue(Story.find(Story.class, "StoryId = ?", "104").get(0).isSaved());
        // UserSummaryScreen passes the liked stories as Notification objects in the story_array
        // extra; the first must carry id 104.
        UserSummaryScreen summary = Robolectric.buildActivity(UserSummaryScreen.class).setup().get();
        summary.findViewById(R.id.btnSavedArticles).performClick();
        Object[] liked = (Object[]) shadowOf(summary).getNextStartedActivity().getExtras().get("story_array");
        assertEquals("104", ((Notification) liked[0]).getObject_id());

        like.performClick();
        assertFalse(like.isChecked());
        assertEquals(0, SavedStory.find(SavedStory.class, "StoryId = ?", "104").size());
    }

    @Test
    public void likeToggleUnsavesAStoryFetchedAgainAfterSaving() {
        open("story_obj", fetch("101"), null);
        StoryScreen.contentBarFragment.btnLike.performClick();
        // The feed fetches the story again: its row's flag is false, its saved copy stays.
        open("story_obj", fetch("101"), null);
        ToggleImageButton like = StoryScreen.contentBarFragment.btnLike;
        // Still checked after the re-fetch, and unliking must delete the SavedStory copy even
        // though the row's flag was reset.
        assertTrue(like.isChecked());
        like.performClick();
        assertFalse(like.isChecked());
        assertEquals(0, SavedStory.find(SavedStory.class, "StoryId = ?", "101").size());
    }

    @Test
    public void shareBarAndShareDialogSendTheShortLink() {
        Story story = fetch("101");
        StoryScreen s = open("story_obj", story, null);
        // The short link ends in the id in base 36, so 101 becomes "2t".
        String link = "http://storyapp.example/" + Long.toString(101, 36);
        s.findViewById(R.id.facebookButton).performClick();
        // The Facebook button in the share bar sends the title with the #StoryApp tag and the
        // short link.
        assertEquals(story.getTitle() + " #StoryApp", ShareDialog.lastContent.getContentTitle());
        assertEquals(link, ShareDialog.lastContent.getContentUrl().toString());
        // Discards any activity the Facebook share started, so the next call reads the WhatsApp
        // intent.
        next(s);
        s.findViewById(R.id.whatsappButton).performClick();
        Intent whatsapp = next(s);
        // WhatsApp sharing targets the com.whatsapp package with title and link as the text.
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(story.getTitle() + " " + link, whatsapp.getStringExtra(Intent.EXTRA_TEXT));
        s.findViewById(R.id.twitterButton).performClick();
        Intent tweet = next(s);
        assertEquals(story.getTitle() + " #GetStoryApp " + link, tweet.getStringExtra(Intent.EXTRA_TEXT));
        // The Twitter intent carries the story photo's URI as EXTRA_STREAM.
        assertEquals(Uri.parse(story.getPhoto_url()), tweet.getParcelableExtra(Intent.EXTRA_STREAM));
        s.findViewById(R.id.moreButton).performClick();
        assertEquals(Intent.ACTION_CHOOSER, next(s).getAction());

        // The dialog opened from the content bar's share button uses its own tag, #AmeboApp, and
        // its own host for the link.
        StoryScreen.contentBarFragment.shareButton.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnShareFacebook).performClick();
        assertEquals(story.getTitle() + " #AmeboApp", ShareDialog.lastContent.getContentTitle());
        assertEquals("http://app.example/" + Long.toString(101, 36), ShareDialog.lastContent.getContentUrl().toString());

        // With activity checking on, Robolectric fails startActivity for intents no installed
        // package resolves, so the WhatsApp button has to fall back to a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        s.findViewById(R.id.whatsappButton).performClick();
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void titlesOverOneHundredCharactersAreCut() {
        open("story_obj", fetch("101"), null);
        // Twenty four-letter words, nineteen spaces and a trailing s make exactly 100 characters,
        // which the title keeps whole.
        String hundred = String.join(" ", Collections.nCopies(20, "word")) + "s";
        StoryScreen.currentStory.setTitle(hundred);
        StoryScreen.instance.findViewById(R.id.facebookButton).performClick();
        assertEquals(hundred + " #StoryApp", ShareDialog.lastContent.getContentTitle());

        // Twenty-four words make 120 characters; the expected title is cut back to the first 19
        // words (94 characters) followed by "...".
        StoryScreen.currentStory.setTitle(String.join(" ", Collections.nCopies(24, "word")) + "s");
        StoryScreen.instance.findViewById(R.id.facebookButton).performClick();
        assertEquals(String.join(" ", Collections.nCopies(19, "word")) + "... #StoryApp", ShareDialog.lastContent.getContentTitle());
    }

    @Test
    public void shareDialogRestoredInANewProcessStillShares() throws Exception {
        StoryScreen s = open("story_obj", fetch("101"), null);
        StoryScreen.contentBarFragment.shareButton.performClick();
        idle();
        Bundle state = new Bundle();
        // Saves the screen's state with the share dialog open, as the system does before the
        // process is killed.
        controller.pause().saveInstanceState(state).stop();
        closeScreen();
        // The new process starts with the static fields empty.
        Field f = ShareDialogFragment.class.getDeclaredField("storyToShare");
        f.setAccessible(true);
        f.set(null, null);
        // Rebuilt from the same intent and saved state, the restored dialog must still reach its
        // story with the static field empty.
        controller = Robolectric.buildActivity(StoryScreen.class, s.getIntent()).setup(state);
        idle();
        Dialog restored = ShadowDialog.getLatestDialog();
        assertTrue(restored.isShowing());
        restored.findViewById(R.id.btnShareFacebook).performClick();
        assertEquals("http://app.example/" + Long.toString(101, 36), ShareDialog.lastContent.getContentUrl().toString());
    }

    @Test
    public void commentsPageRefreshLikeReplyAndGoBack() {
        // Twenty copies of comment 1 with later timestamps; with story 101's two seeded comments
        // there are 22, and the first load shows 20, newest first.
        for (int i = 0; i < 20; i++) {
            JsonObject c = seeded("comments", "comment_id", "1").deepCopy();
            c.addProperty("comment_id", String.valueOf(900 + i));
            c.addProperty("comment", "extra " + i);
            c.addProperty("epoch_time", String.valueOf(1718100000 + i));
            server.data.getAsJsonArray("comments").add(c);
        }
        StoryScreen s = open("story_obj", fetch("101"), null);
        s.findViewById(R.id.commentLayout).performClick();
        idle();
        ListView list = s.findViewById(R.id.commentList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        // "extra 19" has the latest time, so its row is at position 0.
        assertEquals("extra 19", text(row(list, "919").commentTextView));
        assertEquals(0, list.getPositionForView(row(list, "919")));

        // Reports first visible 17 plus 3 visible out of 20, the bottom of the list; going idle
        // there loads the remaining 2.
        StoryScreen.commentFragment.onScroll(list, 17, 3, 20);
        StoryScreen.commentFragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getCount() == 22);

        // A copy of comment 2 with an even later time; pull-to-refresh must bring it in, making
        // 23.
        JsonObject fresh = seeded("comments", "comment_id", "2").deepCopy();
        fresh.addProperty("comment_id", "950");
        fresh.addProperty("epoch_time", "1718200000");
        server.data.getAsJsonArray("comments").add(fresh);
        StoryScreen.commentFragment.onRefresh();
        waitFor(() -> list.getAdapter().getCount() == 23);

        StoryCommentItem top = row(list, "950");
        // Liking shows a count of 2 and raises the server rating to 2; liking again returns both
        // to 1 and the label to Like.
        top.likeButton.performClick();
        waitFor(() -> label(top.likeButton).equals("Liked"));
        assertEquals("2", text(top.likeButton.findViewById(R.id.txtCount)));
        assertEquals(2, seeded("comments", "comment_id", "950").get("rating").getAsInt());
        top.likeButton.performClick();
        waitFor(() -> label(top.likeButton).equals("Like"));
        assertEquals(1, seeded("comments", "comment_id", "950").get("rating").getAsInt());

        // Reply prefills the comment input with a mention of the commenter.
        top.replyButton.performClick();
        assertEquals("@ada ", StoryScreen.commentInput.getText().toString());

        // Tapping the story area leaves comment mode and puts a StoryFragment back in
        // fragment_holder.
        s.findViewById(R.id.storyFragLayout).performClick();
        idle();
        assertTrue(s.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof StoryFragment);
        assertFalse(StoryScreen.commentMode);
    }

    @Test
    public void reportedCommentLeavesTheListAndIsNotSentTwice() throws Exception {
        // The "comment" screen type opens straight into the comment list.
        StoryScreen s = open("story_obj", fetch("101"), "comment");
        ListView list = s.findViewById(R.id.commentList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Reporting comment 1 disables it on the server, drops it from the list and marks its
        // SavedComment as flagged.
        row(list, "1").flagButton.performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(0, seeded("comments", "comment_id", "1").get("enable").getAsInt());
        assertTrue(SavedComment.find(SavedComment.class, "CommentId = ?", "1").get(0).isFlag());

        // The comment comes back into the list (enabled again here and on the server).
        seeded("comments", "comment_id", "1").addProperty("enable", 1);
        StoryComment c = StoryComment.find(StoryComment.class, "CommentId = ?", "1").get(0);
        c.setEnable(true);
        c.save();
        ((StoryCommentAdapter) list.getAdapter()).reload();
        StoryCommentItem again = row(list, "1");
        assertEquals("Reported", label(again.flagButton));
        // A second report must not reach the server: the sleep and idle give any request time to
        // land before checking that enable is still 1 and both comments remain.
        again.flagButton.performClick();
        Thread.sleep(300);
        idle();
        assertEquals(1, seeded("comments", "comment_id", "1").get("enable").getAsInt());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void reportReplyFlagsTheReportedCommentAfterItsRowIsReused() {
        StoryScreen s = open("story_obj", fetch("101"), "comment");
        ListView list = s.findViewById(R.id.commentList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        StoryCommentItem item = row(list, "1");
        // The report request starts here; its answer is handled after the row is rebound.
        item.flagButton.performClick();
        // Scrolled before the reply: the row's view now shows comment 2.
        list.getAdapter().getView(1 - list.getPositionForView(item), item, list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The list must lose comment 1, the one reported, and keep comment 2, which the view now
        // shows.
        assertEquals("2", ((StoryComment) list.getAdapter().getItem(0)).getComment_id());
        assertTrue(SavedComment.find(SavedComment.class, "CommentId = ?", "1").get(0).isFlag());
    }

    @Test
    public void photosLoadWithoutACoverPhotoAndRebuildViewsTheCollectorTook() {
        // Story 104 is given no cover photo, leaving only the grid photos to load.
        seeded("stories", "story_id", "104").addProperty("photo_url", "");
        StoryScreen s = open("story_obj", fetch("104"), null);
        GridView grid = (GridView) ((LinearLayout) s.findViewById(R.id.storyImagesLayout)).getChildAt(0);
        // Waits until the first cell's image field is set, meaning its photo view has been built.
        waitFor(() -> grid.getChildCount() > 0 && ReflectionHelpers.getField(grid.getChildAt(0), "image") != null);
        // The adapter keeps its cells as soft references; clearing them leaves each cached cell as
        // if collected after memory pressure.
        Map<Long, SoftReference<View>> cache = ReflectionHelpers.getField(grid.getAdapter(), "mImageCache");
        for (SoftReference<View> ref : cache.values()) ref.clear();
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        idle();
        assertNotNull(grid.getChildAt(0));
    }

    @Test
    public void commentAddedInCommentModeShowsAtOnce() {
        // A stored profile lets the comment go out without the signup step.
        new PreferenceStore().putData(RuntimeEnvironment.getApplication(), "USER_PROFILE", "{\"user_id\":\"502\",\"nick_name\":\"ada\"}");
        StoryScreen s = open("story_obj", fetch("101"), "comment");
        ListView list = s.findViewById(R.id.commentList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        StoryScreen.commentInput.setText("Fast trains");
        StoryScreen.commentButton.performClick();
        // The new comment appears in the open list and the count reads 3 without reopening the
        // screen.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("3 comments", text(s.findViewById(R.id.txtCommentCount)));
    }

    @Test
    public void leavingWhileACommentIsSentDoesNotCrash() throws Exception {
        new PreferenceStore().putData(RuntimeEnvironment.getApplication(), "USER_PROFILE", "{\"user_id\":\"502\",\"nick_name\":\"ada\"}");
        open("story_obj", fetch("101"), null);
        // An array, so the lambda can record an exception thrown on any thread.
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Records crashes on background threads, which an assertion on the test thread would not
        // see; the old handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            // The server answers only once the screen is gone.
            synchronized (server.data) {
                StoryScreen.commentInput.setText("Fast trains");
                StoryScreen.commentButton.performClick();
                closeScreen();
            }
            // The comment is still saved locally once the server answers; the sleep and idle then
            // let posted callbacks run before checking nothing crashed.
            waitFor(() -> SavedComment.find(SavedComment.class, "Comment = ?", "Fast trains").size() == 1);
            Thread.sleep(300);
            idle();
            assertNull(crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void addCommentNeedsTextAndAProfile() {
        // Story 102 starts with one comment.
        open("story_obj", fetch("102"), null);
        StoryScreen s = StoryScreen.instance;
        // Empty input is rejected before any profile check.
        StoryScreen.commentButton.performClick();
        assertEquals("Please enter a comment.", ShadowToast.getTextOfLatestToast());

        StoryScreen.commentInput.setText("What a goal");
        StoryScreen.commentButton.performClick();
        // Without a stored profile the screen sends the user to SignupScreen2 and keeps the typed
        // text.
        assertEquals(SignupScreen2.class.getName(), next(s).getComponent().getClassName());

        // Signed in on SignupScreen2, then back on the story: the pending comment goes out.
        new PreferenceStore().putData(s, "USER_PROFILE", "{\"user_id\":\"502\",\"nick_name\":\"ada\"}");
        // Pausing and resuming is the return from signup that sends the pending comment; the input
        // clearing marks success.
        controller.pause().resume();
        waitFor(() -> StoryScreen.commentInput.length() == 0);
        assertEquals("Comment added", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals("2 comments", text(s.findViewById(R.id.txtCommentCount)));
        // The server record ties the comment to story 102 and the stored nick name.
        JsonObject sent = seeded("comments", "comment", "What a goal");
        assertEquals("102", sent.get("story_id").getAsString());
        assertEquals("ada", sent.get("nick_name").getAsString());

        // The comment list shows both comments, the seeded one and the new one.
        s.findViewById(R.id.commentLayout).performClick();
        idle();
        ListView list = s.findViewById(R.id.commentList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }
}
