/*
 * Tests SearchScreen. The search button, the keyboard search action and the type tabs each start a
 * query, the results fill storyGrid, and scrolling to the grid's end loads the next page. The
 * tests read the screen's fields directly (storyGrid, searching, page, pageSize) and set pageSize
 * to 1 so paging shows up one tile at a time. search() and scrollToEnd() block until the expected
 * results arrive, so each assertion reads a settled grid.
 */
package ng.amebo.screens;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.GridView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ng.amebo.AppTestBase;
import ng.amebo.MainActivity;
import ng.amebo.R;
import ng.amebo.component.StoryButtonView;
import ng.amebo.data.Story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchScreenTest extends AppTestBase {
    SearchScreen screen;

    @Before
    public void openScreen() {
        // The main screen sizes the tiles and tabs before search can be opened.
        MainActivity.setButtonDimensions(RuntimeEnvironment.getApplication());
        screen = Robolectric.buildActivity(SearchScreen.class).setup().get();
    }

    /** Types the word, starts the search and waits for the grid to get its results. */
    void search(String word, Runnable start) {
        // Clearing the adapter first keeps the wait from passing on the previous search's results.
        screen.storyGrid.setAdapter(null);
        screen.searchText.setText(word);
        start.run();
        waitFor(() -> screen.storyGrid.getAdapter() != null && !screen.searching);
        // A final idle lets queued main-thread work finish.
        idle();
    }

    List<String> ids() {
        List<String> ids = new ArrayList<>();
        // Reads each item as a Story and collects its id in grid order.
        for (int i = 0; i < screen.storyGrid.getAdapter().getCount(); i++)
            ids.add(((Story) screen.storyGrid.getAdapter().getItem(i)).getStory_id());
        return ids;
    }

    @Test
    public void searchButtonShowsMatchingTilesAndNoMatchShowsNone() {
        screen.searchText.setText("lagos");
        screen.searchButton.performClick();
        View loading = screen.loadingFragment.getView();
        // The loading view and its Searching... text show at the moment of the click, before any
        // result arrives.
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("Searching...", ((android.widget.TextView) loading.findViewById(R.id.loadingText)).getText().toString());
        waitFor(() -> screen.storyGrid.getAdapter() != null);
        // Once the adapter is set, the loading view is gone.
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(4, ids().size());
        assertTrue(ids().containsAll(java.util.Arrays.asList("101", "103", "110", "111")));
        assertTrue(screen.storyGrid.getAdapter().getView(0, null, screen.storyGrid) instanceof StoryButtonView);

        // A query that matches nothing still sets an adapter, with zero items.
        search("zebra crossing", () -> screen.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
        assertEquals(0, ids().size());
    }

    @Test
    public void tabsFilterByTypeAndKeepTheFilterForTheNextPage() throws Exception {
        screen.pageSize = 1;
        search("lagos", () -> screen.newsTab.performClick());
        // With a page size of 1, the news tab gives only story 111 for lagos.
        assertEquals("[111]", ids().toString());

        search("lagos", () -> screen.musicTab.performClick());
        assertEquals("[110]", ids().toString());

        // Scrolling to the end of the grid loads page 1 with the same types.
        scrollToEnd();
        // The page counts from 0, so the second page is 1, and the music filter carries over,
        // adding 103 after 110.
        assertEquals(1, screen.page);
        assertEquals("[110, 103]", ids().toString());
    }

    @Test
    public void tabChosenWhileTheOtherTabsRequestRunsShowsItsOwnResults() {
        screen.pageSize = 1;
        screen.searchText.setText("lagos");
        // The server answers only once both tabs are chosen, so the first tab's request still runs.
        synchronized (server.data) {
            // The music request starts first, but only the news tab's results may end up shown.
            screen.musicTab.performClick();
            screen.newsTab.performClick();
        }
        waitFor(() -> screen.storyGrid.getAdapter() != null && !screen.searching);
        assertEquals("[111]", ids().toString());
    }

    /** Scrolls the one-tile grid to its end and waits for the next page's tile. */
    void scrollToEnd() throws Exception {
        GridView grid = screen.storyGrid;
        int shown = ids().size();
        // An exact 480×800 measure and layout give the grid real child positions before the
        // listener is called.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        // The grid's scroll listener is read from AbsListView's field by reflection so the test
        // can call it directly.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) f.get(grid);
        // Reports first visible 0 with the visible count equal to the total, so the last tile is
        // on screen; with one tile this is onScroll(grid, 0, 1, 1).
        scroll.onScroll(grid, 0, shown, shown);
        scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Waits for exactly one more id, the next page of size 1.
        waitFor(() -> !screen.searching && ids().size() == shown + 1);
    }

    @Test
    public void twoWordQueryFindsStoriesHoldingBothWordsInOrderAndItsNextPage() throws Exception {
        // Story 120 holds the words new budget in that order; 121, copied from it, holds both
        // words in reverse order; an epoch of 1 makes both old.
        JsonObject both = server.data.getAsJsonArray("stories").get(4).getAsJsonObject().deepCopy();
        both.addProperty("story_id", "120");
        both.addProperty("title", "Governors back the new budget");
        both.addProperty("epoch_time", "1");
        server.data.getAsJsonArray("stories").add(both);
        JsonObject reversed = both.deepCopy();
        reversed.addProperty("story_id", "121");
        reversed.addProperty("title", "Budget talks set a new date");
        server.data.getAsJsonArray("stories").add(reversed);

        screen.pageSize = 1;
        search("new budget", () -> screen.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
        // The first page holds 105 alone, and 120 follows on the next; 121, with its words
        // reversed, is not among them.
        assertEquals("[105]", ids().toString());
        scrollToEnd();
        assertEquals("[105, 120]", ids().toString());
    }

    @Test
    public void newSearchAfterScrollingShowsTheNewQuerysFirstPage() throws Exception {
        screen.pageSize = 1;
        search("lagos", () -> screen.searchButton.performClick());
        scrollToEnd();
        // A new query after paging must start again at its own first page instead of appending.
        search("rail", () -> screen.searchButton.performClick());
        assertEquals("[101]", ids().toString());

        search("lagos", () -> screen.searchButton.performClick());
        scrollToEnd();
        // The same reset applies through the keyboard action.
        search("album", () -> screen.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
        assertEquals("[103]", ids().toString());
    }

    @Test
    public void tileOpensStoryAndClearClosesTheScreen() {
        search("rail", () -> screen.searchButton.performClick());
        GridView grid = screen.storyGrid;
        // performItemClick sends position 0 to the grid's item listener, which passes the whole
        // Story as story_obj.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(StoryScreen.class.getName(), started.getComponent().getClassName());
        assertEquals("101", ((Story) started.getSerializableExtra("story_obj")).getStory_id());

        screen.clearButton.performClick();
        assertEquals("", screen.searchText.getText().toString());
        assertTrue(screen.isFinishing());
    }
}
