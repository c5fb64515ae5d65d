/*
 * Builds each custom view in a Robolectric activity, passing custom attributes through
 * buildAttributeSet, and checks the text, colours, drawn output and click behaviour that result.
 * Native graphics mode lets tests read real pixels and text measurements. The like-button tests
 * tap a view, wait until a FlurryAgent event with the matching action appears, and then compare
 * the rating in server.data and in local rows. The item's commentRecordId and commentId must be
 * set before any tap, because the vote uses them.
 */
package ng.amebo.component;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ng.amebo.AppActivity;
import ng.amebo.AppTestBase;
import ng.amebo.R;
import ng.amebo.data.SavedComment;
import ng.amebo.data.Story;
import ng.amebo.data.StoryCategory;
import ng.amebo.data.StoryComment;
import ng.amebo.library.FontStyler;
import ng.amebo.library.SlidingTabLayout;
import ng.amebo.library.StringUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The components built in an activity from their layouts and custom attributes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComponentsTest extends AppTestBase {
    /**
     * A fresh, fully set-up activity is created before every test, so views from one test never
     * share a window with another's.
     */
    AppActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    static int colorOf(Drawable drawable) {
        // Only works when the current drawable layer is a GradientDrawable. getCurrent picks the
        // state layer, so this value changes when a button's state changes.
        return ((GradientDrawable) drawable.getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void textIconButtonReadsEachAttributeAtItsIndexAndToggles() {
        // Every attribute is set, so a value read from the wrong index shows up as a wrong label,
        // count or colour.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tiColor, "#ff00aa00")
                .addAttribute(R.attr.tiColorClicked, "#ffaa0000")
                .addAttribute(R.attr.tiCount, "7")
                .addAttribute(R.attr.tiLabel, "Like")
                .addAttribute(R.attr.tiSrc, "@drawable/icn_like")
                .addAttribute(R.attr.tiSrcClicked, "@drawable/icn_liked")
                .build();
        TextIconButton button = new TextIconButton(activity, attrs);
        TextView count = (TextView) button.findViewById(R.id.txtCount);
        TextView label = (TextView) button.findViewById(R.id.txtText);
        ImageView icon = (ImageView) button.findViewById(R.id.imgIcon);

        assertEquals("7", count.getText().toString());
        assertEquals("Like", label.getText().toString());
        assertEquals(0xff00aa00, label.getCurrentTextColor());
        // Before any click the icon shows the tiSrc drawable and the label shows the tiColor.
        assertEquals(0xFF9E9E9E, colorOf(icon.getDrawable()));

        // The first click switches to the clicked colour and icon, and the second click switches
        // back.
        button.performClick();
        assertEquals(0xffaa0000, count.getCurrentTextColor());
        assertEquals(0xFFD40000, colorOf(icon.getDrawable()));
        button.performClick();
        assertEquals(0xff00aa00, count.getCurrentTextColor());

        // Without a count attribute the top-text variant hides its count.
        TopTextIconButton top = new TopTextIconButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tiSrc, "@drawable/icn_reply").build());
        assertEquals(View.GONE, top.getCount().getVisibility());
        top.setCount("3");
        // Setting a count makes the hidden count visible again.
        assertEquals(View.VISIBLE, top.getCount().getVisibility());
    }

    @Test
    public void profileButtonAndToggleButtonAttributes() {
        ProfileButtonItem item = new ProfileButtonItem(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.pbLabel, "Settings")
                .addAttribute(R.attr.pbSrc, "@drawable/icn_hot").build());
        assertEquals("Settings", item.label.getText().toString());
        // pbSrc sets the icon drawable, checked here by its colour.
        assertEquals(0xFFFF6F00, colorOf(item.iconView.getDrawable()));

        ToggleImageButton toggle = new ToggleImageButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tibChecked, "true").build());
        assertTrue(toggle.isChecked());
        toggle.performClick();
        // A checked toggle becomes unchecked on click.
        assertFalse(toggle.isChecked());
    }

    @Test
    public void categoryItemsShowTheirBundledIcons() {
        // The icon name with a ".png" suffix still resolves to the bundled drawable, as the colour
        // check shows.
        StoryCategory news = new Gson().fromJson("{\"category_id\":\"1\",\"title\":\"News\","
                + "\"icon_url\":\"cat_news.png\",\"icon_pressed\":\"cat_news_pressed\"}", StoryCategory.class);
        CategoryItem item = new CategoryItem(activity, news);
        assertEquals("News", item.titleView.getText().toString());
        assertEquals(0xFF1E88E5, colorOf(item.iconView.getDrawable()));

        StoryCategory sports = new Gson().fromJson("{\"category_id\":\"2\",\"title\":\"Sports\","
                + "\"icon_url\":\"cat_sports\",\"icon_pressed\":\"cat_sports_pressed\"}", StoryCategory.class);
        CategoryItem2 item2 = new CategoryItem2(activity, sports);
        assertEquals(0xFF43A047, colorOf(item2.toggleButton.getDrawable()));
        // Toggling switches the icon to the drawable named by icon_pressed.
        item2.toggleButton.toggle();
        assertEquals(0xFF1B5E20, colorOf(item2.toggleButton.getDrawable()));
    }

    @Test
    public void storyButtonDrawsTitleLinesAndSourceBesideItsTypeIcon() {
        Story story = new Story();
        story.setTitle("Governors meet in Abuja to agree a new plan for roads and clinics");
        story.setContent_type_id("2");
        story.setSource("Daily Sun");
        StoryButtonView view = new StoryButtonView(activity, 300, 270, story);
        // The view must be measured and laid out at 300 by 270 before onDraw has real bounds to
        // draw in.
        view.measure(0, 0);
        view.layout(0, 0, 300, 270);

        final List<String> texts = new ArrayList<>();
        final List<Object[]> bitmaps = new ArrayList<>();
        // Records each text as "text@x" and each bitmap with its left edge, then draws as usual so
        // the bitmap can still be inspected.
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 270, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text + "@" + (int) x);
                super.drawText(text, x, y, paint);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                bitmaps.add(new Object[] {bitmap, left});
                super.drawBitmap(bitmap, left, top, paint);
            }
        };
        view.onDraw(canvas);

        Paint titlePaint = new Paint();
        new FontStyler(activity).getStoryButtonTitleFont(titlePaint);
        // Wrapping with the same title font at width 280 gives the lines the view should draw.
        // Each line must appear at x 5, and there must be more than one line.
        List<String> lines = StringUtils.splitToLines(story.getTitle(), titlePaint, 280);
        assertTrue(lines.size() > 1);
        for (String line : lines) {
            assertTrue(texts.toString(), texts.contains(line + "@5"));
        }
        // The last bitmap drawn is the content-type icon. It sits at left 8, and its centre pixel
        // identifies which icon type 2 got.
        Object[] last = bitmaps.get(bitmaps.size() - 1);
        Bitmap icon = (Bitmap) last[0];
        assertEquals(8f, (Float) last[1], 0f);
        assertEquals(0xFFFF8A80, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        // The source starts 15 pixels past the icon's width; a 20-pixel icon would put "Daily Sun"
        // at x 35.
        assertTrue(texts.toString(), texts.contains("Daily Sun@" + (15 + icon.getWidth())));

        // A type id outside the known five still draws the title and the source line.
        story.setContent_type_id("9");
        view.setStory(story, null, 300, 270);
        texts.clear();
        view.onDraw(canvas);
        assertTrue(texts.toString(), texts.contains(lines.get(0) + "@5"));
        assertTrue(texts.toString(), texts.contains("Daily Sun@" + (15 + icon.getWidth())));
    }

    @Test
    public void tabTapFiresItsClickListenerOnce() {
        TabView tab = new TabView(activity, 100, 48, "News");
        activity.setContentView(tab);
        final int[] clicks = {0};
        tab.setOnClickListener(v -> clicks[0]++);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point form one tap. idle runs the posted click,
        // and a count of exactly 1 shows the tap is not delivered twice.
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        assertEquals(1, clicks[0]);
    }

    @Test
    public void rateAppWithNothingToOpenTheStoreLinksDoesNotCrash() {
        RateAppViewItem rate = new RateAppViewItem(activity);
        // With activity checking on, starting an intent that nothing resolves throws, so this
        // covers the case where no store app can open the link.
        shadowOf(activity.getApplication()).checkActivities(true);
        rate.rateApp();
        // After 200 ms of main-looper time the item has hidden itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, rate.getVisibility());
    }

    private static int events(String action) {
        // Reads the list under its own lock, so counting can overlap with events being logged. The
        // "action=" prefix keeps "Like" from matching "Unlike".
        synchronized (FlurryAgent.loggedEvents) {
            return (int) FlurryAgent.loggedEvents.stream().filter(e -> e.contains("action=" + action + "}")).count();
        }
    }

    /** Taps (twice: quickly) and waits until the vote's result is applied. */
    private void tap(View button, String action, boolean twice) {
        // The count is taken before the click so the wait sees only events from this tap. The
        // final idle applies the vote's result on the main thread.
        int before = events(action);
        button.performClick();
        if (twice) {
            button.performClick();
        }
        // With twice set, only one new event is awaited; whether the second click was ignored is
        // shown by the rating, not by this wait.
        waitFor(() -> events(action) > before);
        idle();
    }

    /**
     * A local row with only the id and rating set, enough for the vote code to look up and update.
     */
    private static StoryComment stored(String commentId, int rating) {
        StoryComment c = new StoryComment();
        c.setComment_id(commentId);
        c.setRating(rating);
        c.save();
        return c;
    }

    private int serverRating(String commentId) {
        for (JsonElement e : server.data.getAsJsonArray("comments")) {
            if (e.getAsJsonObject().get("comment_id").getAsString().equals(commentId)) {
                return e.getAsJsonObject().get("rating").getAsInt();
            }
        }
        // -1 means the server has no comment with that id.
        return -1;
    }

    @Test
    public void commentItemLikesUnlikesAndLikesAgain() {
        StoryComment c = stored("1", 3);
        CommentItem item = new CommentItem(activity, c);
        activity.setContentView(item);
        item.commentRecordId = c.getId();
        item.commentId = "1";
        // A second quick tap is ignored while the first vote is out.
        tap(item.likeButton, "Like", true);
        assertTrue(item.likeButton.clicked);
        assertEquals(4, serverRating("1"));
        tap(item.likeButton, "Unlike", false);
        // Unliking restores the local rating to 3, and liking again brings the server back to 4,
        // which the count label also shows.
        assertEquals(3, StoryComment.findById(StoryComment.class, c.getId()).getRating());
        tap(item.likeButton, "Like", false);
        assertEquals(4, serverRating("1"));
        assertEquals("4", item.likeButton.getCount().getText().toString());

        // A comment with no stored row is liked on the server without a crash.
        CommentItem missing = new CommentItem(activity, stored("2", 1));
        activity.setContentView(missing);
        // No local row has id 9999, so only the server rating changes, from 1 to 2.
        missing.commentRecordId = 9999L;
        missing.commentId = "2";
        tap(missing.likeButton, "Like", false);
        assertEquals(2, serverRating("2"));
    }

    @Test
    public void storyCommentItemIgnoresASecondTapWhileItsVoteIsOut() {
        StoryComment c = stored("1", 3);
        StoryCommentItem item = new StoryCommentItem(activity);
        activity.setContentView(item);
        item.commentRecordId = c.getId();
        item.commentId = "1";
        // The story-comment item also counts only one of the two quick taps, and its label changes
        // to "Liked".
        tap(item.likeButton, "Like", true);
        assertTrue(item.likeButton.clicked);
        assertEquals(4, serverRating("1"));
        assertEquals("Liked", ((TextView) item.likeButton.findViewById(R.id.txtText)).getText().toString());
    }

    @Test
    public void storyCommentItemUnlikeClearsTheTappedCommentAfterItsRowIsReused() {
        StoryComment one = stored("1", 3);
        StoryComment two = stored("2", 1);
        for (StoryComment c : new StoryComment[]{one, two}) {
            // Both comments start as saved likes, so the tap below is an unlike.
            SavedComment liked = SavedComment.deepCloneStory(c);
            liked.setLiked(true);
            liked.save();
        }
        StoryCommentItem item = new StoryCommentItem(activity);
        activity.setContentView(item);
        item.commentRecordId = one.getId();
        item.commentId = "1";
        // The server answers only once the row shows the other comment.
        synchronized (server.data) {
            item.likeButton.performClick();
            item.commentRecordId = two.getId();
            item.commentId = "2";
        }
        // The unlike must remove the saved like of comment 1, the one tapped, and leave comment
        // 2's, even though the row now shows comment 2.
        waitFor(() -> SavedComment.find(SavedComment.class, "CommentId = ?", "1").isEmpty());
        assertEquals(1, SavedComment.find(SavedComment.class, "CommentId = ?", "2").size());
    }

    @Test
    public void tabStripFollowsATwoPagePager() {
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        // Two pages whose titles become the tab texts.
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 2; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                container.addView(page);
                return page;
            }
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
            public CharSequence getPageTitle(int position) { return position == 0 ? "Latest" : "Comments"; }
        });
        SlidingTabLayout tabs = new SlidingTabLayout(activity);
        ColorStateList colors = activity.getResources().getColorStateList(R.color.sliding_tab_color);
        tabs.setTitleColorStateList(colors);
        tabs.setFittingChildren(true);
        tabs.setTabType(SlidingTabLayout.TabType.TEXT);
        // Attaching the pager makes the strip build one TextView tab per page.
        tabs.setViewPager(pager);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(tabs);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        activity.setContentView(root);
        // Runs the pending layout and selection work so the first tab is selected before the
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The first child of the layout is the strip that holds the tabs.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        TextView latest = (TextView) strip.getChildAt(0);
        TextView comments = (TextView) strip.getChildAt(1);
        assertEquals(2, strip.getChildCount());
        assertEquals("Latest", latest.getText().toString());
        assertEquals("Comments", comments.getText().toString());
        assertTrue(latest.isSelected());

        // Tapping the second tab moves the pager to page 1. The selected state picks the tab's
        // colour from sliding_tab_color.
        comments.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(comments.isSelected() && !latest.isSelected());
        assertEquals(0xFFD40000, comments.getCurrentTextColor());

        // Moving the pager back by code updates the tab selection too.
        pager.setCurrentItem(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(latest.isSelected() && !comments.isSelected());
    }
}
