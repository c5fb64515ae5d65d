/*
 * Exercises the user-facing screens under Robolectric against the seeded test server: the profile
 * summary and where each of its buttons leads, the profile form with its locked fields, validation
 * order, save and refresh, the settings switch and snapping notification bar, and category
 * selection. A signed-in user is set up by writing the ADA profile JSON under USER_PROFILE in
 * PreferenceStore before a screen is built. Some tests hold the lock on server.data so the
 * server's answer waits until the screen has laid out its views, then check how the screen binds
 * that late answer.
 */
package ng.amebo.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import ng.amebo.AppTestBase;
import ng.amebo.R;
import ng.amebo.api.ApiClient;
import ng.amebo.component.CategoryItem2;
import ng.amebo.component.ProfileButtonItem;
import ng.amebo.data.DeviceProfile;
import ng.amebo.data.SavedComment;
import ng.amebo.data.SavedStory;
import ng.amebo.data.StoryCategory;
import ng.amebo.data.StoryCategoryAdapter;
import ng.amebo.data.Settings;
import ng.amebo.library.PreferenceStore;
import ng.amebo.util.DeviceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserScreensTest extends AppTestBase {
    /**
     * Application context shared by the preference, settings and API helpers below.
     */
    Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Profile of user 502 as stored on the device; the server's users list holds a record with the
     * same id.
     */
    private static final String ADA = "{\"user_id\":\"502\",\"full_name\":\"Ada Obi\",\"nick_name\":\"ada\","
            + "\"bio_summary\":\"Reads the business pages\",\"gender\":\"Female\",\"date_of_birth\":\"1994/09/30\","
            + "\"email_address\":\"ada@mail.example\",\"msisdn\":\"08030000002\"}";

    /**
     * Registers the device with the server to learn its id, then gives that device exactly one
     * chosen category; returns the device id so tests can read what a save sends.
     */
    private String userCategory(String id, String title) {
        new ApiClient(ctx).getDeviceProfile("{\"app_platform\":\"Android\"}");
        String device = DeviceProfile.first(DeviceProfile.class).get_id();
        JsonObject category = new JsonObject();
        category.addProperty("category_id", id);
        category.addProperty("title", title);
        JsonArray mine = new JsonArray();
        mine.add(category);
        server.data.getAsJsonObject("user_categories").add(device, mine);
        return device;
    }

    /**
     * Returns the server's own record for a user, so edits here reach later requests, or null when
     * no record matches.
     */
    private JsonObject serverUser(String id) {
        for (JsonElement u : server.data.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("user_id").getAsString().equals(id)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a view and returns the activity that click started, or null if it started none.
     */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void summaryShowsProfileAndCountsAndEachItemOpensItsScreen() {
        new PreferenceStore().putData(ctx, "USER_PROFILE", ADA);
        // One liked story and three saved comments: comments 1 and 2 are liked, and comments 2 and
        // 3 were written by 502, so both comment counts below are 2.
        SavedStory story = new SavedStory();
        story.setStory_id("101");
        story.setTitle("Liked story");
        story.save();
        Gson gson = new Gson();
        gson.fromJson("{\"comment_id\":\"1\",\"liked\":true,\"created_by_user_id\":\"501\"}", SavedComment.class).save();
        gson.fromJson("{\"comment_id\":\"2\",\"liked\":true,\"created_by_user_id\":\"502\"}", SavedComment.class).save();
        gson.fromJson("{\"comment_id\":\"3\",\"liked\":false,\"created_by_user_id\":\"502\"}", SavedComment.class).save();

        UserSummaryScreen s = Robolectric.buildActivity(UserSummaryScreen.class).setup().get();
        assertEquals("Ada Obi", text(s, R.id.txtUserFullName));
        assertEquals("@ada", text(s, R.id.txtUserNickName));
        ImageView icon = (ImageView) s.findViewById(R.id.imgUserIcon);
        // Gender Female picks the female avatar resource.
        assertEquals(R.drawable.avatar_female, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("Liked Articles (1)", ((ProfileButtonItem) s.findViewById(R.id.btnSavedArticles)).label.getText().toString());
        assertEquals("Liked Comments (2)", ((ProfileButtonItem) s.findViewById(R.id.btnLikedComments)).label.getText().toString());
        assertEquals("My Comments (2)", ((ProfileButtonItem) s.findViewById(R.id.btnMyComments)).label.getText().toString());

        assertEquals(ProfileScreen.class.getName(), click(s, R.id.btnEditProfile).getComponent().getClassName());
        assertEquals(SettingsScreen.class.getName(), click(s, R.id.btnSettings).getComponent().getClassName());
        assertEquals(CategoryScreen.class.getName(), click(s, R.id.btnMyCategories).getComponent().getClassName());
        assertEquals(InviteScreen.class.getName(), click(s, R.id.btnShareApp).getComponent().getClassName());
        Intent saved = click(s, R.id.btnSavedArticles);
        assertEquals(SavedStoryScreen.class.getName(), saved.getComponent().getClassName());
        // Saved articles and My comments pass their items as arrays in extras, whose lengths match
        // the counts on the buttons.
        assertEquals(1, ((Object[]) saved.getExtras().get("story_array")).length);
        Intent mine = click(s, R.id.btnMyComments);
        assertEquals(CommentScreen.class.getName(), mine.getComponent().getClassName());
        assertEquals(2, ((Object[]) mine.getExtras().get("comment_array")).length);
        // Liked comments open a screen that receives its title as an extra.
        assertEquals("Liked Comments", click(s, R.id.btnLikedComments).getStringExtra("title"));
        assertEquals("https://www.facebook.com/examplepage", click(s, R.id.btnLikeAmebo).getDataString());
        assertEquals("https://twitter.com/ExamplePage", click(s, R.id.btnFollowAmebo).getDataString());

        // A profile stored without a gender still gets its counts and working buttons.
        new PreferenceStore().putData(ctx, "USER_PROFILE", ADA.replace("\"Female\"", "null"));
        s = Robolectric.buildActivity(UserSummaryScreen.class).setup().get();
        assertEquals("My Comments (2)", ((ProfileButtonItem) s.findViewById(R.id.btnMyComments)).label.getText().toString());
        assertEquals(CategoryScreen.class.getName(), click(s, R.id.btnMyCategories).getComponent().getClassName());
    }

    @Test
    public void profileShowsStoredUserLockedAndEditSavesToServer() {
        new PreferenceStore().putData(ctx, "USER_PROFILE", ADA);
        // Opens with the stored profile filled in and the fields locked.
        ProfileScreen p = Robolectric.buildActivity(ProfileScreen.class).setup().get();
        TextView nick = (TextView) p.findViewById(R.id.txtNickName);
        DatePicker dob = (DatePicker) p.findViewById(R.id.dateOfBirth);
        assertEquals("Ada Obi", text(p, R.id.txtFullName));
        assertEquals("Female", ((Spinner) p.findViewById(R.id.spnGender)).getSelectedItem());
        // The date_of_birth 1994/09/30 sets the picker's year and month; Calendar months start at
        // zero, so SEPTEMBER is 8.
        assertEquals(1994, dob.getYear());
        assertEquals(Calendar.SEPTEMBER, dob.getMonth());
        assertFalse(nick.isEnabled());

        // The first press unlocks the fields; the second validates, sends to the server and locks
        // them again.
        p.findViewById(R.id.editProfileButton).performClick();
        assertTrue(nick.isEnabled());
        nick.setText("adaobi");
        p.findViewById(R.id.editProfileButton).performClick();
        waitFor(() -> "User updated".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(nick.isEnabled());
        assertEquals("adaobi", serverUser("502").get("nick_name").getAsString());
        // The server receives the date without zero padding: month 9, not 09.
        assertEquals("1994/9/30", serverUser("502").get("date_of_birth").getAsString());

        // A stored gender in other letter case selects its option.
        new PreferenceStore().putData(ctx, "USER_PROFILE", ADA.replace("Female", "female"));
        p = Robolectric.buildActivity(ProfileScreen.class).setup().get();
        assertEquals("Female", ((Spinner) p.findViewById(R.id.spnGender)).getSelectedItem());
    }

    @Test
    public void profileFormRulesToastInOrder() {
        ProfileScreen p = Robolectric.buildActivity(ProfileScreen.class).setup().get();
        // Each row breaks one rule while every earlier rule passes, so the expected toast is that
        // of the first failing check in the screen's order.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // full name, nick name, about, email, mobile, birth year, expected toast
        Object[][] cases = {
                {"Ada Obi", "ada", "", "ada@mail.example", "08030000002", 1994, "Please fill all fields."},
                {"Ada", "ada", "Reader", "ada@mail.example", "08030000002", 1994, "Please enter first and last name. E.g. John Smith"},
                {"Ada Obi", "ad", "Reader", "ada@mail.example", "08030000002", 1994, "Nick name should be at least 3 characters and less than 20."},
                {"Ada Obi", "ada obi", "Reader", "ada@mail.example", "08030000002", 1994, "Only letters and numbers are allowed in nickname"},
                {"Ada Obi", "ada", "Reader", "ada.mail.example", "08030000002", 1994, "Please enter a valid email address. E.g. johndoe@gmail.com"},
                {"Ada Obi", "ada", "Reader", "ada@mail.example", "0803000000", 1994, "Please ensure mobile number is 11 digits. E.g. 08012345678"},
                {"Ada Obi", "ada", "Reader", "ada@mail.example", "08030000002", thisYear - 15, "Please ensure you are 16 years or older."},
        };
        int[] fields = {R.id.txtFullName, R.id.txtNickName, R.id.txtAbout, R.id.txtEmail, R.id.txtMobileNumber};
        for (Object[] c : cases) {
            for (int i = 0; i < fields.length; i++) {
                ((TextView) p.findViewById(fields[i])).setText((String) c[i]);
            }
            ((DatePicker) p.findViewById(R.id.dateOfBirth)).updateDate((Integer) c[5], Calendar.JANUARY, 1);
            // Each save attempt shows only the first failing rule's toast; the last row's birth
            // date, 1 January fifteen years back, makes the user 15.
            p.findViewById(R.id.editProfileButton).performClick();
            assertEquals(c[6], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void pullToRefreshReloadsTheProfileFromTheServer() {
        new PreferenceStore().putData(ctx, "USER_PROFILE", ADA);
        // The server record gets this device's UUID and a new full name for the refresh to return.
        serverUser("502").addProperty("device_uuid", DeviceInfo.getUUID(ctx));
        serverUser("502").addProperty("full_name", "Ada Obi-Eze");
        ProfileScreen p = Robolectric.buildActivity(ProfileScreen.class).setup().get();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) p.findViewById(R.id.swipeLayout);
        // Marks the layout refreshing as a swipe would; onRefresh must clear it once the reload
        // finishes.
        swipe.setRefreshing(true);
        p.onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("Ada Obi-Eze", text(p, R.id.txtFullName));
        // After the reload the fields stay locked.
        assertFalse(p.findViewById(R.id.txtFullName).isEnabled());
    }

    @Test
    public void settingsStoreImageQualityAndSnapTheNotificationBar() {
        SettingsScreen s = Robolectric.buildActivity(SettingsScreen.class).setup().get();
        SeekBar bar = (SeekBar) s.findViewById(R.id.seekBarNotifications);
        // The default 12-hour snooze is no stop; it opens on the nearest one, the middle (8 hours).
        assertEquals(50, bar.getProgress());
        // 28800000 ms is 8 hours.
        assertEquals(28800000L, new Settings(ctx).getNotificationHourSnooze());
        // Photo URLs ask for quality 60 until high quality is switched on, then 100.
        assertTrue(new ApiClient(ctx).GET_PHOTO().contains("q=60"));

        ((SwitchCompat) s.findViewById(R.id.switchImageQuality)).setChecked(true);
        assertEquals("High Quality", text(s, R.id.txtImageQuality));
        assertTrue(new Settings(ctx).isHighQualityImages());
        assertTrue(new ApiClient(ctx).GET_PHOTO().contains("q=100"));

        // Progress dropped at 45 snaps to 50 (28800000 ms, 8 hours), at 80 to 100 (10800000 ms, 3
        // hours) and at 20 to 0 (576000000 ms, 160 hours).
        int[][] stops = {{45, 50}, {80, 100}, {20, 0}};
        long[] snoozes = {28800000L, 10800000L, 576000000L};
        for (int i = 0; i < stops.length; i++) {
            bar.setProgress(stops[i][0]);
            // setProgress does not end a drag, so the stop-tracking callback is called directly to
            // make the bar snap and save.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            assertEquals(stops[i][1], bar.getProgress());
            assertEquals(snoozes[i], new Settings(ctx).getNotificationHourSnooze());
            // Reopened, the screen shows the saved stop and keeps the stored value.
            SeekBar again = (SeekBar) Robolectric.buildActivity(SettingsScreen.class).setup().get().findViewById(R.id.seekBarNotifications);
            assertEquals(stops[i][1], again.getProgress());
            assertEquals(snoozes[i], new Settings(ctx).getNotificationHourSnooze());
        }
    }

    @Test
    public void categoriesShowTheUsersChoiceAndSaveSendsTheSelection() {
        // The user has chosen category 2, Sports.
        String device = userCategory("2", "Sports");

        CategoryScreen c;
        GridView grid;
        // The screen selects the user's categories in cells it expects laid out by then: hold the
        // server's answer until the grid has its cells.
        synchronized (server.data) {
            c = Robolectric.buildActivity(CategoryScreen.class).setup().get();
            grid = (GridView) c.findViewById(R.id.grid_view);
            waitFor(() -> grid.getChildCount() == 4);
        }
        // Cell 1 is Sports; it turns selected once the held answer is bound.
        final CategoryItem2 sportsCell = (CategoryItem2) grid.getChildAt(1);
        waitFor(() -> sportsCell.toggleButton.isSelected());
        assertEquals("Sports", sportsCell.titleView.getText().toString());
        assertFalse(((CategoryItem2) grid.getChildAt(0)).toggleButton.isSelected());

        // Selecting cell 0 adds category 1, so the save must send 1 and 2 together.
        grid.getChildAt(0).performClick();
        c.findViewById(R.id.btnSave).performClick();
        waitFor(() -> server.data.getAsJsonObject("user_categories").getAsJsonArray(device).size() == 2);
        Set<String> sent = new HashSet<>();
        for (JsonElement e : server.data.getAsJsonObject("user_categories").getAsJsonArray(device)) {
            sent.add(e.getAsJsonObject().get("category_id").getAsString());
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("1", "2")), sent);
        // The screen closes once the server has taken the selection.
        waitFor(c::isFinishing);
    }

    @Test
    public void categoriesSelectTheUsersChoiceOutsideTheShownRowAndKeepAllWhenSavingFails() {
        // The user has chosen category 1, News, the grid's first cell.
        userCategory("1", "News");
        CategoryScreen c;
        // Hold the server's answer until the grid shows only its second row, Business.
        synchronized (server.data) {
            c = Robolectric.buildActivity(CategoryScreen.class).setup().get();
            final GridView g = (GridView) c.findViewById(R.id.grid_view);
            waitFor(() -> g.getChildCount() == 4);
            // Shrinking the grid to one cell's height and scrolling to position 3 leaves only that
            // row laid out, so News has no visible cell when the answer arrives.
            g.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, g.getChildAt(0).getHeight()));
            g.setSelection(3);
            waitFor(() -> g.getFirstVisiblePosition() == 3);
        }
        StoryCategoryAdapter adapter = (StoryCategoryAdapter) ((GridView) c.findViewById(R.id.grid_view)).getAdapter();
        // The adapter still records News as selected.
        waitFor(() -> adapter.getSelectedCategories().size() == 1);
        assertEquals("News", ((StoryCategory) adapter.getSelectedCategories().get(0)).getTitle());

        // Stopping the server makes the save request fail.
        server.stop();
        c.findViewById(R.id.btnSave).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Gives delayed work four seconds of main-looper time; the screen must stay open and all
        // four stored categories must remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(c.isFinishing());
        assertEquals(4, StoryCategory.count(StoryCategory.class));
    }
}
