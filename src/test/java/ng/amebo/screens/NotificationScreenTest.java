/*
 * Tests the notifications list: its order, its advert rows, pull-to-refresh, tapping a row, and
 * the photo grid of a story opened from it. Rows are added to the server data by copying its first
 * notification and overriding the title, time and story id; the test then builds the screen and
 * waits for the adapter's count. Clicking a row needs the RecyclerView to be measured and laid out
 * by hand so that view holders exist.
 */
package ng.amebo.screens;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ng.amebo.AppTestBase;
import ng.amebo.MainActivity;
import ng.amebo.R;
import ng.amebo.data.Notification;
import ng.amebo.data.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationScreenTest extends AppTestBase {

    Notification item(NotificationScreen screen, int i) {
        // Reads the adapter's backing list by position, advert rows included.
        return screen.notificationAdapter.allItems.get(i);
    }

    void note(String title, String time, String storyId) {
        // deepCopy leaves the template row untouched, so each added note carries its own fields.
        JsonObject n = server.data.getAsJsonArray("notifications").get(0).getAsJsonObject().deepCopy();
        n.addProperty("title", title);
        n.addProperty("epoch_time", time);
        n.addProperty("object_id", storyId);
        server.data.getAsJsonArray("notifications").add(n);
    }

    @Test
    public void listsNewestFirstWithAdvertsRefreshesAndOpensStory() {
        note("Older note", "1718000000", "101");
        final NotificationScreen screen = Robolectric.buildActivity(NotificationScreen.class).setup().get();
        // Four rows: the seeded notification, the older note, and one advert per network.
        waitFor(() -> screen.notificationAdapter.getItemCount() == 4);

        assertEquals("Notifications", ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString());
        // Opening the screen also records the last run time.
        assertTrue(new Settings(screen).getLastRunTime() > 0);
        assertEquals("Breaking: Podcast: what the rate rise means for savers", item(screen, 0).getTitle());
        assertEquals("Older note", item(screen, 3).getTitle());
        // One advert row per network, carrying the ad's title, image and call to action.
        Set<String> adverts = new HashSet<>();
        // Positions 1 and 2 hold the adverts, between the newest row and the older note;
        // collecting them in a set ignores which network comes first.
        for (int i = 1; i <= 2; i++) {
            assertEquals(Notification.ObjectType.ADVERT, item(screen, i).getObject_type());
            adverts.add(item(screen, i).getContent_type() + ":" + item(screen, i).getTitle());
            assertEquals("Learn more", item(screen, i).getObject_event());
            assertTrue(item(screen, i).getImage_url().endsWith("src=ad.png"));
        }
        assertEquals(new HashSet<>(Arrays.asList("5facebook:Facebook advert", "5flurry:Flurry advert")), adverts);

        // Pull to refresh fetches again; the adverts stay.
        note("Fresh note", "1718099999", "104");
        // The refresh fetches again: 3 notifications plus the 2 adverts that stay give 5, with the
        // newest note first.
        screen.onRefresh();
        waitFor(() -> screen.notificationAdapter.getItemCount() == 5 && "Fresh note".equals(item(screen, 0).getTitle()));

        RecyclerView list = screen.notificationList;
        // Measuring and laying out by hand creates view holders for the visible positions; 2000 px
        // of height reaches rows 0 and 1.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(StoryScreen.class.getName(), started.getComponent().getClassName());
        // Row 0 is now Fresh note, so its object id 104 is passed as story_id.
        assertEquals("104", started.getStringExtra("story_id"));
        // Advert rows are bound with the ad layout.
        TextView adCta = (TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtCTA);
        assertEquals("Learn more", adCta.getText().toString());
    }

    @Test
    public void photoStoryOpenedAsTheFirstScreenShowsItsWholeGrid() throws Exception {
        // A new process: no screen has sized the story tiles yet.
        for (String size : new String[] {"storyWidth", "storyHeight"}) {
            // setAccessible lets the test zero both static fields through reflection, whatever
            // their access.
            Field f = MainActivity.class.getDeclaredField(size);
            f.setAccessible(true);
            f.setInt(null, 0);
        }
        note("Photo note", "1718099999", "104");
        NotificationScreen screen = Robolectric.buildActivity(NotificationScreen.class).setup().get();
        waitFor(() -> screen.notificationAdapter.getItemCount() == 4);
        RecyclerView list = screen.notificationList;
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<StoryScreen> story = Robolectric.buildActivity(StoryScreen.class, shadowOf(screen).getNextStartedActivity()).setup();
        LinearLayout images = story.get().findViewById(R.id.storyImagesLayout);
        // The images load asynchronously, so the test waits for the first child.
        waitFor(() -> images.getChildCount() > 0);
        // Three photos in two columns take two rows.
        assertEquals(2 * (MainActivity.getStoryHeight() - 10) + 10, images.getChildAt(0).getLayoutParams().height);
        story.destroy();
    }
}
