/*
 * Checks the screens that only show a list passed in their intent (saved stories, comments and a
 * story list), plus the invite screen. open() puts the rows in as a Serializable extra with an
 * optional title and builds the screen; assertRowOpensStory then requires a single row with the
 * expected text whose tap starts StoryScreen with the right story id.
 */
package ng.amebo.screens;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;

import ng.amebo.AppTestBase;
import ng.amebo.R;
import ng.amebo.api.ApiClient;
import ng.amebo.data.Notification;
import ng.amebo.data.SavedComment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SavedListsTest extends AppTestBase {

    /**
     * A null title leaves the extra out, so the screen falls back to its own title.
     */
    private static <T extends Activity> T open(Class<T> screen, String key, Serializable rows, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, rows);
        if (title != null) {
            intent.putExtra("title", title);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static SavedComment[] comments() {
        // One comment parsed from JSON; its story_id 102 is what a tap must pass on.
        return new SavedComment[] {new Gson().fromJson("{\"comment_id\":\"7\",\"story_id\":\"102\",\"story_title\":\"A story\","
                + "\"comment\":\"Well said\",\"nick_name\":\"ada\",\"epoch_time\":\"1700000000.0\",\"rating\":2}", SavedComment.class)};
    }

    /** Shows one row holding the text, and a tap on the row opens that story. */
    private void assertRowOpensStory(Activity a, int listId, String text, String storyId) {
        ViewGroup list = (ViewGroup) a.findViewById(listId);
        // This counts child views, so it is the laid-out rows that must number one, not just the
        // adapter's items.
        assertEquals(1, list.getChildCount());
        assertTrue(containsText(list.getChildAt(0), text));
        list.getChildAt(0).performClick();
        Intent story = shadowOf(a).getNextStartedActivity();
        assertEquals(StoryScreen.class.getName(), story.getComponent().getClassName());
        assertEquals(storyId, story.getStringExtra("story_id"));
    }

    /**
     * Depth-first walk of the view tree that returns at the first TextView whose text contains the
     * string, and returns false when none does.
     */
    private static boolean containsText(android.view.View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (containsText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void savedStoriesListWhatTheyAreGiven() {
        Notification n = new Notification();
        n.setTitle("Liked story");
        n.setContent("Body");
        n.setObject_type(Notification.ObjectType.STORY);
        n.setObject_event("");
        n.setObject_id("101");
        n.setEpoch_time("1700000000.0");
        // Fields are set so the row can bind; object id 101 is the story that a tap opens.
        SavedStoryScreen s = open(SavedStoryScreen.class, "story_array", new Notification[] {n}, "Liked Articles");
        assertEquals("Liked Articles", title(s));
        RecyclerView list = (RecyclerView) s.findViewById(R.id.notificationRecyclerView);
        // The adapter count is checked as well as the child count below.
        assertEquals(1, list.getAdapter().getItemCount());
        assertRowOpensStory(s, R.id.notificationRecyclerView, "Liked story", "101");
    }

    @Test
    public void commentScreenListsWhatItIsGiven() {
        CommentScreen c = open(CommentScreen.class, "comment_array", comments(), "My Comments");
        assertEquals("My Comments", title(c));
        assertRowOpensStory(c, R.id.commentList, "Well said", "102");
    }

    @Test
    public void storyListScreenListsWhatItIsGiven() {
        // With no title extra, the screen is expected to show My Comments.
        StoryListScreen l = open(StoryListScreen.class, "story_array", comments(), null);
        assertEquals("My Comments", title(l));
        assertRowOpensStory(l, R.id.storyList, "Well said", "102");
    }

    @Test
    public void inviteSharesTheStoreLinkThroughAChooser() {
        InviteScreen i = Robolectric.buildActivity(InviteScreen.class).setup().get();
        // Starting the screen at once launches a chooser wrapping an ACTION_SEND intent.
        Intent chooser = shadowOf(i).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must equal ApiClient's store URL for the false flag.
        assertEquals(new ApiClient(i).getAppStoreURL(false), share.getStringExtra(Intent.EXTRA_TEXT));
        // The screen finishes itself after handing off to the chooser.
        assertTrue(i.isFinishing());
    }
}
