/*
 * Shows the story feed in a staggered grid whose column count and gap come from MainActivity.
 * getNews runs the all-stories or category call on a background thread. On the UI thread it then
 * hides the spinners, rewrites rows for loaded native ads, reloads the adapter from storage,
 * attaches the endless-scroll listener once, reports an upgrade or a failed request, and puts the
 * rate-app prompt back at the top. The endless listener calls getNews with the next page and posts
 * a footer item while it loads.
 */
package ng.amebo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ng.amebo.MainActivity;
import ng.amebo.R;
import ng.amebo.ads.NativeAd;
import ng.amebo.api.ApiClient;
import ng.amebo.api.ApiResult;
import ng.amebo.data.Story;
import ng.amebo.data.StoryRecyclerViewAdapter;
import ng.amebo.util.Logger;

/**
 * The LATEST page: stored stories in a staggered grid. Pull to refresh loads page 0 again and
 * scrolling near the end loads the next page, for the category in MainActivity.categoryId.
 */
public class LatestStoriesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    LatestStoriesFragment self = null;
    RecyclerView storyList = null;
    SwipeRefreshLayout swipeRefreshLayout = null;
    StoryRecyclerViewAdapter storyAdapter = null;
    int pageSize = 20;
    StoryRecyclerViewAdapter.EndlessRecyclerViewScrollListener scrollListener = null;
    /**
     * Only the first getNews call shows the full-screen loading text; later refreshes and pages do
     * not.
     */
    boolean firstLoad = true;
    /**
     * The rate-app prompt stays at the top across reloads until it is answered.
     */
    Story rateItem = null;

    public static LatestStoriesFragment newInstance() {
        return new LatestStoriesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.latest_stories_fragment, container, false);
        self = this;
        try {
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
            swipeRefreshLayout.setOnRefreshListener(this);
            storyList = (RecyclerView) view.findViewById(R.id.storyRecyclerView);

            // columnCount is read once here, so a later change does not re-lay out this list.
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(MainActivity.columnCount, StaggeredGridLayoutManager.VERTICAL);
            storyList.setLayoutManager(layoutManager);
            storyList.addItemDecoration(new StoryRecyclerViewAdapter.SpacesItemDecoration(MainActivity.columnGap));
            storyAdapter = new StoryRecyclerViewAdapter(getActivity());
            storyList.setAdapter(storyAdapter);

            // Added once the first page is in, so stale stored rows do not ask for page 1 early.
            scrollListener = new StoryRecyclerViewAdapter.EndlessRecyclerViewScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    getNews(false, page);
                }

                @Override
                public void addFooterViewItem() {
                    // Posted, since the list may not change inside a scroll callback.
                    storyList.post(new Runnable() {
                        @Override
                        public void run() {
                            // The footer is added as a null entry in the adapter's list.
                            storyAdapter.addItem(null);
                        }
                    });
                }
            };

            getNews(true, 0);
        } catch (Exception ex) {
            Logger.err(ex);
        }
        return view;
    }

    @Override
    public void onRefresh() {
        // There is no page counter in this class; the endless listener supplies the page for later
        // loads.
        getNews(true, 0);
    }

    /**
     * Fetches one page on a new thread and reloads the list from the stored stories on the UI
     * thread.
     */
    public void getNews(final boolean eraseExisting, final int page) {
        final FragmentActivity activity = getActivity();
        // loadingFragment may be null, so it is checked before each use.
        if (firstLoad && MainActivity.loadingFragment != null) {
            MainActivity.loadingFragment.setText("Loading...");
            MainActivity.loadingFragment.setVisibility(true);
        }
        firstLoad = false;
        // Captured before the thread starts, so the request uses the category selected at call
        // time.
        final String categoryId = MainActivity.categoryId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiClient apiClient = new ApiClient(activity);
                    // "0" selects the general news call; any other id goes to the category call.
                    final ApiResult result = categoryId.equals("0")
                            ? apiClient.getNews(eraseExisting, String.valueOf(page), String.valueOf(pageSize))
                            : apiClient.getCategoryNews(eraseExisting, categoryId, String.valueOf(page), String.valueOf(pageSize));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            if (MainActivity.loadingFragment != null)
                                MainActivity.loadingFragment.setVisibility(false);
                            // Checked before the reload, so whether the prompt was still listed is
                            // judged from the list as shown before this load.
                            boolean keepRateItem = rateItem != null && storyAdapter.getItemList().contains(rateItem);
                            // The erase took the loaded native ads' rows with it.
                            if (eraseExisting && MainActivity.adManager != null)
                                for (NativeAd ad : MainActivity.adManager.nativeAdsMap.values())
                                    if (ad.isLoaded())
                                        ad.saveStory();
                            storyAdapter.reload();
                            // The first reply attaches the endless listener; nulling the field
                            // keeps later replies from adding it again.
                            if (scrollListener != null) {
                                storyList.addOnScrollListener(scrollListener);
                                scrollListener = null;
                            }

                            // An upgrade demand takes priority over the connection toast; the list
                            // has already been reloaded above.
                            if (ApiClient.upgradeRequired) {
                                MainActivity.upgradeApp(activity);
                            } else if (result == null || result.getMessage() == null) {
                                Toast.makeText(activity, "Unable to get stories. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
                            }

                            // The flag is used up here: a new prompt item is created, forced in,
                            // and the flag cleared, so later loads keep the prompt only while it
                            // is still listed.
                            if (MainActivity.showRateDialog) {
                                rateItem = new Story();
                                rateItem.setAd_type("rate_app");
                                keepRateItem = true;
                                MainActivity.showRateDialog = false;
                            }
                            if (keepRateItem) {
                                // Inserted at position 0 after the reload, with
                                // notifyItemInserted, so only that row is animated in.
                                storyAdapter.getItemList().add(0, rateItem);
                                storyAdapter.notifyItemInserted(0);
                            }
                        }
                    });
                } catch (Exception ex) {
                    Logger.err(ex);
                }
            }
        }).start();
    }
}
