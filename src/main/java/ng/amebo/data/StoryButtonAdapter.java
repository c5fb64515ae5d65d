/*
 * Feeds a ListView with story tiles read from one of three Sugar tables, chosen by the storyDBType
 * string given at construction. reload replaces the list with all rows of that table, ordered by
 * arrival time. getView turns each row into either the banner ad or a StoryButtonView that is
 * cached per row id and, for native-ad rows, registered with the matching ad. The inner
 * EndlessScrollListener compares scroll positions against this adapter's count and asks its
 * subclass for another page when the user stops near the end.
 */
package ng.amebo.data;

import android.content.Context;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

import ng.amebo.MainActivity;
import ng.amebo.ads.NativeAd;
import ng.amebo.util.Logger;
import ng.amebo.component.StoryButtonView;

public class StoryButtonAdapter extends BaseAdapter {

    /**
     * Only "Story", "Story_Breaking_News" and "Story_Search_News" match a query in reload; any
     * other value leaves the list emptied or null.
     */
    private String storyDBType;

    private Context mContext = null;
    List allStories = null;

    /**
     * Holds built views keyed by Sugar row id, at most 20. convertView is never used, so a story
     * scrolled back into view gets its cached view, while an evicted one is rebuilt.
     */
    LruCache<Long, View> mViewCache;

    public StoryButtonAdapter(Context c) {
        mContext = c;
        this.storyDBType = "Story";
        mViewCache = new LruCache<>(20);
        reload();
    }

    public StoryButtonAdapter(Context c, String storyDBType) {
        mContext = c;
        this.storyDBType = storyDBType;
        mViewCache = new LruCache<>(20);
        reload();
    }

    public List getItemList() {
        return this.allStories;
    }

    public int getCount() {
        return (allStories != null) ? allStories.size() : 0;
    }

    public Object getItem(int position) {
        return (allStories != null && allStories.size() > position) ? allStories.get(position) : null;
    }

    public long getItemId(int position) {
        return (allStories != null && allStories.size() > position) ? ((Story) allStories.get(position)).getId() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * clear empties the current list object in place before the query replaces it, so a list
     * obtained earlier from getItemList ends up empty.
     */
    public void reload() {
        clear();
        // Each query orders by Dateadded ascending, the arrival time set in
        // Story.postDeserializeLogic, so the oldest stories come first.
        if (storyDBType.equals("Story")) {
            allStories = Story.findWithQuery(Story.class, "SELECT * FROM Story ORDER BY Dateadded ASC", null);
        } else if (storyDBType.equals("Story_Breaking_News")) {
            allStories = StoryBreakingNews.findWithQuery(StoryBreakingNews.class, "SELECT * FROM Story_Breaking_News ORDER BY Dateadded ASC", null);
        } else if (storyDBType.equals("Story_Search_News")) {
            allStories = StorySearchNews.findWithQuery(StorySearchNews.class, "SELECT * FROM Story_Search_News ORDER BY Dateadded ASC", null);
        }
        notifyDataSetChanged();
    }
    public void clear() {
        if (allStories != null) {
            allStories.clear();
        }
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        //Ad slots of type ad_mrec show the banner ad
        Story story = (Story) allStories.get(position);
        // If the banner is missing or getBanner throws, the row falls through and is shown as an
        // ordinary story tile.
        if(story.getAd_type().equals("ad_mrec")){
            if (MainActivity.adManager.bannerAd !=null) {
                try {
                    return MainActivity.adManager.bannerAd.getBanner();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        View storyView;

        // A cache hit returns the exact view built earlier, including its native-ad registration
        // and fill settings.
        if(mViewCache.get(story.getId())!=null){
            storyView = mViewCache.get(story.getId());
        } else {
            final StoryButtonView storyButtonView = new StoryButtonView(mContext, MainActivity.getStoryWidth(), MainActivity.getStoryHeight(), story);

            //Native ad stories register their view with the matching ad
            try {
                // Native-ad rows are looked up by story_id; fillMode and the line count still
                // apply when no ad is found in the map.
                if(story.getContent_type_id().equals("5") && MainActivity.adManager.nativeAdsMap!=null){
                    NativeAd na = MainActivity.adManager.nativeAdsMap.get(story.getStory_id());
                    if (na != null) {
                        na.registerView(storyButtonView);
                    }

                    storyButtonView.fillMode = true;
                    // e.g. a 60-character title is set to 3 lines, while a 50-character one keeps
                    // the view's default.
                    if(story.getTitle().length()>50){
                        storyButtonView.setNumLines(3);
                    }

                }
            } catch (Exception e){
                // Failures are only logged; the partly set-up view is still cached and returned.
                Logger.err(e);
            }




            storyView = storyButtonView;
            mViewCache.put(story.getId(),storyButtonView);

        }



        return storyView;
    }


    /**
     * Inner class so it can read the enclosing adapter's getCount; subclasses supply onLoadMore.
     */
    abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
        volatile boolean isLoading = false;
        int currentScrollState;
        int currentVisibleItemCount;
        int currentFirstVisibleItem;
        boolean cancel_refresh = false; //Use if we want to halt scrolling at some point
        Context context;

        int page = 0;// Current page number
        int threshold = 1;// Number of items before the end of the current set that should trigger the next set to be loaded.
        int totalItemCount = 0;

        public EndlessScrollListener(Context c) {
            context = c;
        }

        /**
         * Only records positions; the totalItemCount argument is not stored, and getCount is read
         * at state changes instead.
         */
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.currentFirstVisibleItem = firstVisibleItem;
            this.currentVisibleItemCount = visibleItemCount;
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            this.currentScrollState = scrollState;
            // E.g. with 20 items, first visible 15 and 4 visible, 20 - 19 = 1 is within threshold
            // 1 and a load is considered; with first visible 14 the gap is 2 and nothing happens.
            if (getCount() - (currentFirstVisibleItem + currentVisibleItemCount) <= threshold) {// Near the end of the list
                this.isScrollCompleted();
            }
        }

        private void isScrollCompleted() {
            // Loads only once scrolling has come to rest, with something visible, no load running
            // and cancel_refresh unset.
            if (this.currentVisibleItemCount > 0 && this.currentScrollState == SCROLL_STATE_IDLE
                    && !isLoading && !cancel_refresh) {

                // Nothing in this class sets isLoading back to false, so after one onLoadMore no
                // further page loads until it is reset from outside.
                isLoading = true;
                // page starts at 0, so the first request asks for page 1.
                page++; // To load next page records
                if (totalItemCount > 0) {
                    if (getCount() == totalItemCount) { //Whether reach to last record or not
                    }
                }

                // Records the count at request time; it is passed to onLoadMore as the number of
                // items already held.
                totalItemCount = getCount();

                // statusText is a static on MainActivity and may be absent, hence the null check.
                if(MainActivity.statusText!=null) MainActivity.statusText.setText("Loading...");

                onLoadMore(page, totalItemCount); //Load more data
            }
        }

        public abstract void onLoadMore(int page, int totalItemsCount);
    }
}
