/*
 * Builds rows from two adapters in a Robolectric activity. The story list adapter is given a
 * comment whose time is not a number. The category recycler adapter's icons load in the
 * background, and the test checks that a late load does not overwrite a holder that was rebound in
 * the meantime.
 */
package ng.amebo.data;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ListView;

import io.gsonfire.GsonFireBuilder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;

import ng.amebo.AppActivity;
import ng.amebo.AppTestBase;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

/** Adapters that no screen shows today. */
public class AdaptersTest extends AppTestBase {
    AppActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void commentRowWithAnUnreadableTimeIsStillAView() {
        StoryComment c = new StoryComment();
        // "soon" cannot be parsed as a time, yet getView must still return a row.
        c.setEpoch_time("soon");
        StoryListAdapter adapter = new StoryListAdapter(activity);
        adapter.allItems = new ArrayList<>(Collections.singletonList(c));
        assertNotNull(adapter.getView(0, null, new ListView(activity)));
    }

    StoryCategoryRAdapter.CategoryViewHolder bind(StoryCategoryRAdapter adapter, int pos) {
        // View type 0 with a bare FrameLayout as parent; binding right after creation mirrors what
        // the recycler does.
        StoryCategoryRAdapter.CategoryViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        adapter.bindViewHolder(holder, pos);
        return holder;
    }

    static Bitmap icon(StoryCategoryRAdapter.CategoryViewHolder holder) {
        // Null until the icon has loaded into the holder.
        return holder.imgIcon.getDrawable() == null ? null : ((BitmapDrawable) holder.imgIcon.getDrawable()).getBitmap();
    }

    @Test
    public void lateIconLoadLeavesTheRowItsHolderNowShows() {
        // The returned array is dropped. The test relies on this parse, with the StoryCategory
        // hooks enabled, for the two categories the adapter binds.
        new GsonFireBuilder().enableHooks(StoryCategory.class).createGson().fromJson(
                "[{category_id:'1',priority:1,icon_url:'http://cdn.newsapp.example/images/news.png'},"
                        + "{category_id:'2',priority:2,icon_url:'http://cdn.newsapp.example/images/sports.png'}]", StoryCategory[].class);
        StoryCategoryRAdapter adapter = new StoryCategoryRAdapter(activity);
        StoryCategoryRAdapter.CategoryViewHolder sports = bind(adapter, 1);
        waitFor(() -> icon(sports) != null);
        StoryCategoryRAdapter.CategoryViewHolder reused = bind(adapter, 0);
        // The holder now shows sports while the news icon request for it is still out.
        adapter.bindViewHolder(reused, 1); // rebound while the news icon still loads
        StoryCategoryRAdapter.CategoryViewHolder news = bind(adapter, 0);
        // Once a fresh news holder has its icon, the news load is done. The reused holder must
        // still have the very same sports bitmap object.
        waitFor(() -> icon(news) != null);
        assertSame(icon(sports), icon(reused));
    }
}
