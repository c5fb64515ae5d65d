/*
 * Robolectric tests that start MainActivity against the local news server from AppTestBase. They
 * cover the latest-stories feed, the comments page, the category filter, the header buttons, the
 * signup prompt, the upgrade dialog and the rate-app item. Helpers reach through the ViewPager's
 * adapter to the stories RecyclerView on page 0 and the comments ListView on page 1. Seed data is
 * changed through server.data before launch. Expected story counts always add ads(a), because
 * loaded native ads sit in the feed as extra rows.
 */
package ng.amebo;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ng.amebo.api.ApiClient;
import ng.amebo.component.RateAppViewItem;
import ng.amebo.data.Settings;
import ng.amebo.data.Stats;
import ng.amebo.data.Story;
import ng.amebo.data.StoryRecyclerViewAdapter;
import ng.amebo.fragments.CommentsFragment;
import ng.amebo.fragments.HeaderBarFragment;
import ng.amebo.fragments.LatestStoriesFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {
    /**
     * Application context, used to write Stats and Settings before an activity is built, so
     * MainActivity reads them during setup.
     */
    Context ctx = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void resetStatics() {
        MainActivity.categoryId = "0";
        MainActivity.showRateDialog = false;
        ApiClient.upgradeRequired = false;
    }

    /**
     * Writes skip_signup before setup because the signup prompt depends on it. With 1 the "notify"
     * prompt appears, and with 2 it does not (see the signup test).
     */
    MainActivity launch(int skips) {
        Stats stats = new Stats(ctx);
        stats.setSkip_signup(skips);
        stats.saveUser(ctx);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Fragment page(MainActivity a, int i) {
        return ((FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.pager)).getAdapter()).getItem(i);
    }

    static StoryRecyclerViewAdapter stories(MainActivity a) {
        return (StoryRecyclerViewAdapter) storyList(a).getAdapter();
    }

    static RecyclerView storyList(MainActivity a) {
        return (RecyclerView) page(a, 0).getView().findViewById(R.id.storyRecyclerView);
    }

    static ListView comments(MainActivity a) {
        return (ListView) page(a, 1).getView().findViewById(R.id.commentList);
    }

    static List<String> storyIds(MainActivity a) {
        List<String> ids = new ArrayList<>();
        // A null item stays null in the list, which lets waits check that no placeholder row is
        // still present.
        for (Object o : stories(a).getItemList()) ids.add(o == null ? null : ((Story) o).getStory_id());
        return ids;
    }

    /** Rows of loaded native ads, which each feed load keeps. */
    static int ads(MainActivity a) {
        return ads(stories(a));
    }

    static int ads(StoryRecyclerViewAdapter stories) {
        int n = 0;
        // Native ads enter the list as Story objects with content type "5", so rows of that type
        // are counted as ads.
        for (Object o : stories.getItemList()) if (o != null && "5".equals(((Story) o).getContent_type_id())) n++;
        return n;
    }

    /** Adds n copies of a seed record, older than every seed, with ids from 900. */
    void addOld(String table, String idKey, int n) {
        // Each copy is made from the first seed record, with idKey and story_id set to 900+i and
        // epoch_time set to 1700000000-i. For example, n=3 gives ids 900, 901 and 902, at times
        // 1700000000, 1699999999 and 1699999998. Because story_id also changes for copied
        // comments, each copied comment belongs to its own story.
        JsonArray all = server.data.getAsJsonArray(table);
        for (int i = 0; i < n; i++) {
            JsonObject o = all.get(0).getAsJsonObject().deepCopy();
            o.addProperty(idKey, String.valueOf(900 + i));
            o.addProperty("story_id", String.valueOf(900 + i));
            o.addProperty("epoch_time", String.valueOf(1700000000 - i));
            all.add(o);
        }
    }

    /**
     * Walks the whole view tree depth-first and clicks every Button with that exact text, not only
     * the first one.
     */
    static void clickText(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickText(((ViewGroup) v).getChildAt(i), text);
        }
    }

    @Test
    public void feedLoadsNewestFirstThenNextPageThenRefreshes() {
        // 12 seed stories plus 18 copies gives 30 stories: a first page of 20, then 10 more.
        addOld("stories", "story_id", 18);
        MainActivity a = launch(2);
        assertEquals("LATEST", ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getPageTitle(0));
        // Waits until every held native ad has its row and the first 20 stories are in. Comparing
        // against nativeAdsMap keeps the count right however many ads loaded.
        waitFor(() -> ads(a) == MainActivity.adManager.nativeAdsMap.size() && stories(a).getItemCount() == 20 + ads(a));
        assertEquals("112", storyIds(a).get(0));
        assertEquals(StoryRecyclerViewAdapter.GENERIC_VIEW_TYPE, stories(a).getItemViewType(storyIds(a).indexOf("109")));  // MREC
        assertEquals(View.GONE, MainActivity.loadingFragment.getView().getVisibility());

        // Scrolling far past the end reaches the last row, which asks for the next page. The 30
        // stories then fill the list, and no null row remains.
        storyList(a).scrollBy(0, 100000);
        waitFor(() -> stories(a).getItemCount() == 30 + ads(a) && !storyIds(a).contains(null));

        // Adds story 300 with epoch 1800000000, newer than every seed and copy, so after a refresh
        // it must come first and the list drops back to one page of 20.
        JsonObject fresh = server.data.getAsJsonArray("stories").get(0).getAsJsonObject().deepCopy();
        fresh.addProperty("story_id", "300");
        fresh.addProperty("epoch_time", "1800000000");
        server.data.getAsJsonArray("stories").add(fresh);
        storyList(a).scrollToPosition(0);
        idle();
        ((LatestStoriesFragment) page(a, 0)).onRefresh();
        waitFor(() -> stories(a).getItemCount() == 20 + ads(a) && storyIds(a).get(0).equals("300"));
    }

    @Test
    public void footerRowDoesNotStartAnotherPageBeforeThePageArrives() throws Exception {
        // 12 seeds plus 38 copies gives 50 stories. A correct run stops at 40, while a duplicated
        // page request would go on to 50.
        addOld("stories", "story_id", 38);
        MainActivity a = launch(2);
        waitFor(() -> ads(a) == MainActivity.adManager.nativeAdsMap.size() && stories(a).getItemCount() == 20 + ads(a));
        // Both scrolls happen while server.data is held, so the first page request is still
        // pending when the second scroll reaches the footer row again.
        synchronized (server.data) { // the server holds its answers until the footer is in
            storyList(a).scrollBy(0, 100000);
            idle();
            storyList(a).scrollBy(0, 100000);
            idle();
        }
        waitFor(() -> stories(a).getItemCount() >= 40 + ads(a) && !storyIds(a).contains(null));
        // Gives any extra page request time to arrive. The exact assert below would then see 50
        // instead of 40.
        Thread.sleep(500);
        idle();
        assertEquals(40 + ads(a), stories(a).getItemCount());
    }

    @Test
    public void commentWithAnUnreadableTimeStillGetsItsRow() {
        // The fourth comment gets the time "soon". All 3 comment rows must still be laid out,
        // which the child count checks.
        server.data.getAsJsonArray("comments").get(3).getAsJsonObject().addProperty("epoch_time", "soon");
        MainActivity a = launch(2);
        waitFor(() -> comments(a).getAdapter().getCount() == 3 && comments(a).getChildCount() == 3);
    }

    @Test
    public void rateItemRemovesItselfAfterAStoryIsInsertedAboveIt() {
        MainActivity.showRateDialog = true;
        // showRateDialog puts the rate item at row 0, above the 12 stories, which makes 13 rows.
        MainActivity a = launch(2);
        waitFor(() -> stories(a).getItemCount() == 13 + ads(a));
        StoryRecyclerViewAdapter adapter = stories(a);
        Object rate = adapter.getItemObject(0);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(storyList(a), adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        // After this insert the rate item sits at row 1, but the holder was bound at row 0. The
        // rate button has to remove the rate object itself, which leaves 12 stories, the new Story
        // and ads(a).
        adapter.getItemList().add(0, new Story());
        adapter.notifyItemInserted(0);
        holder.itemView.findViewById(R.id.btnYes).performClick();
        holder.itemView.findViewById(R.id.btnRateApp).performClick();
        assertFalse(adapter.getItemList().contains(rate));
        assertEquals(13 + ads(a), adapter.getItemCount());
    }

    @Test
    public void commentsPageLoadsNextPageOnScroll() {
        addOld("comments", "comment_id", 25);
        MainActivity a = launch(2);
        // Rows are one per story: 3 seed stories plus 16 added comments on page 0.
        waitFor(() -> comments(a).getAdapter().getCount() == 19);
        CommentsFragment frag = (CommentsFragment) page(a, 1);
        // First visible row 15, 4 visible, 19 in all: 15+4 reaches the end. The idle scroll state
        // then loads the next page, which brings all 25 copied comments plus the 3 seeds, giving
        // 28 rows.
        frag.onScroll(comments(a), 15, 4, 19);
        frag.onScrollStateChanged(comments(a), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> comments(a).getAdapter().getCount() == 28);
    }

    @Test
    public void categoryFilterShowsItsTitleIconAndOnlyItsStoriesAndComments() {
        // Unfiltered, the seeds give 12 stories and 3 comments. Picking list position 1 narrows
        // them to the Sports stories 102, 106 and 110 and 1 comment.
        MainActivity a = launch(2);
        HeaderBarFragment header = (HeaderBarFragment) a.getSupportFragmentManager().findFragmentById(R.id.header_frag);
        waitFor(() -> header.categoryList.getAdapter() != null && stories(a).getItemCount() == 12 + ads(a)
                && comments(a).getAdapter().getCount() == 3);
        assertEquals(View.GONE, header.categoryList.getVisibility());
        header.categoryButton.performClick();
        assertEquals(View.VISIBLE, header.categoryList.getVisibility());

        header.categoryList.performItemClick(null, 1, 0);
        assertEquals("Sports", header.categoryTitle.getText().toString());
        assertNotNull(header.categoryIcon.getDrawable());
        assertEquals(View.GONE, header.categoryList.getVisibility());
        waitFor(() -> storyIds(a).size() == 3 + ads(a) && comments(a).getAdapter().getCount() == 1);
        assertTrue(storyIds(a).containsAll(java.util.Arrays.asList("102", "106", "110")));
    }

    @Test
    public void categoryPickAfterRecreationRefreshesTheShownPages() {
        // Built without launch, and recreated, so the pager shows new fragment instances. The
        // views are looked up from the pager after recreation, so the test checks that the pages
        // really on screen are refreshed by the category pick.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        HeaderBarFragment header = (HeaderBarFragment) a.getSupportFragmentManager().findFragmentById(R.id.header_frag);
        View pager = a.findViewById(R.id.pager);
        StoryRecyclerViewAdapter shownStories = (StoryRecyclerViewAdapter) ((RecyclerView) pager.findViewById(R.id.storyRecyclerView)).getAdapter();
        ListView shownComments = (ListView) pager.findViewById(R.id.commentList);
        waitFor(() -> header.categoryList.getAdapter() != null && shownStories.getItemCount() == 12 + ads(shownStories)
                && shownComments.getAdapter() != null && shownComments.getAdapter().getCount() == 3);
        header.categoryList.performItemClick(null, 1, 0);
        waitFor(() -> shownStories.getItemCount() == 3 + ads(shownStories) && shownComments.getAdapter().getCount() == 1);
    }

    @Test
    public void headerButtonsOpenSearchNotificationsAndProfile() {
        MainActivity a = launch(2);
        HeaderBarFragment header = (HeaderBarFragment) a.getSupportFragmentManager().findFragmentById(R.id.header_frag);
        // getNextStartedActivity removes the intent it returns, so each assert sees only the
        // activity started by the click just before it.
        header.searchButton.performClick();
        assertEquals("ng.amebo.screens.SearchScreen", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        header.notificationButton.performClick();
        assertEquals("ng.amebo.screens.NotificationScreen", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        header.profileButton.performClick();
        assertEquals("ng.amebo.screens.UserSummaryScreen", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signupPromptShowsForSkipCountOneAndOpensSignup() {
        assertNull(launch(2).getSupportFragmentManager().findFragmentByTag("notify"));
        MainActivity a = launch(1);
        DialogFragment prompt = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("notify");
        prompt.getDialog().findViewById(R.id.btnSignup).performClick();
        assertEquals("ng.amebo.screens.SignupScreen2", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Lets the prompt's dismissal run, so the fragment is gone when the tag lookup below runs.
        idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("notify"));
    }

    @Test
    public void upgradeDialogOkOpensUpgradePageAndClosesMain() {
        // The server reports min_version 9.0, and the wait below expects that to bring up the
        // UPGRADE dialog.
        server.data.addProperty("min_version", "9.0");
        MainActivity a = launch(2);
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("UPGRADE") != null);
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("UPGRADE");
        clickText(dialog.getDialog().getWindow().getDecorView(), "OK");
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://storyapp.example/api/upgrade.php", page.getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void rateItemAfterTenReadStoriesOpensStoreAndFeedbackNeedsTwoCharacters() {
        // The rate item is shown here because rateApp is on and 10 stories are read, not because
        // of showRateDialog, which the assert then finds still false.
        new Settings(ctx).setRateApp(true);
        Stats stats = new Stats(ctx);
        stats.setTotal_posts_read(10);
        stats.saveUser(ctx);
        MainActivity a = launch(2);
        waitFor(() -> stories(a).getItemCount() == 13 + ads(a));
        assertFalse(MainActivity.showRateDialog);
        StoryRecyclerViewAdapter adapter = stories(a);
        assertEquals("rate_app", ((Story) adapter.getItemObject(0)).getAd_type());

        RecyclerView.ViewHolder holder = adapter.createViewHolder(storyList(a), adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.btnYes).performClick();
        holder.itemView.findViewById(R.id.btnRateApp).performClick();
        // Runs the looper work posted for up to 200 ms after the rate click, so the store intent
        // has been started when it is checked.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("ng.amebo"));
        assertFalse(new Settings(ctx).isRateApp());
        assertEquals(12 + ads(a), adapter.getItemCount());

        // " a " is tried first and must not send anything, so exactly one feedback record, "Great
        // app", reaches the server.
        for (String text : new String[]{" a ", "Great app"}) {
            RateAppViewItem item = new RateAppViewItem(a);
            item.findViewById(R.id.btnNo).performClick();
            ((EditText) item.findViewById(R.id.txtMessage)).setText(text);
            item.findViewById(R.id.btnSendFeedback).performClick();
        }
        waitFor(() -> server.data.getAsJsonArray("feedback").size() == 1);
        assertEquals("Great app", server.data.getAsJsonArray("feedback").get(0).getAsJsonObject().get("message").getAsString());
    }
}
