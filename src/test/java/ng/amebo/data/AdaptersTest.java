package ng.amebo.data;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;

import ng.amebo.AppActivity;
import ng.amebo.AppTestBase;

import static org.junit.Assert.assertNotNull;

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
        c.setEpoch_time("soon");
        StoryListAdapter adapter = new StoryListAdapter(activity);
        adapter.allItems = new ArrayList<>(Collections.singletonList(c));
        assertNotNull(adapter.getView(0, null, new ListView(activity)));
    }
}
