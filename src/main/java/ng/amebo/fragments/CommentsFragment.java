/*
 * Lists comments in a ListView inside a SwipeRefreshLayout. getComments chooses the recent or the
 * category call from MainActivity.categoryId and runs it on a background thread. Back on the UI
 * thread, it stops the refresh spinner, clears loading and reloads the adapter from the stored
 * comments. onScroll records the visible window; onScrollStateChanged uses it to ask for the next
 * page once the list comes to rest near its end, and the loading flag stops that from firing
 * twice.
 */
package ng.amebo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import ng.amebo.MainActivity;
import ng.amebo.R;
import ng.amebo.api.ApiClient;
import ng.amebo.api.ApiResult;
import ng.amebo.data.CommentAdapter;
import ng.amebo.util.Logger;

/**
 * The COMMENTS page: recent comments, of the category in MainActivity.categoryId. Pull to refresh
 * loads page 0 again and scrolling near the bottom loads the next page.
 */
public class CommentsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    ListView commentList = null;
    CommentAdapter commentAdapter = null;
    SwipeRefreshLayout swipeRefreshLayout = null;

    /**
     * The last page index requested: onRefresh resets it to 0 and each prefetch adds 1.
     */
    int currentPage = 0;
    int pageSize = 20;
    /**
     * Set when a next-page request starts and cleared in the UI callback, so only one prefetch is
     * in flight at a time.
     */
    volatile boolean loading = false;
    /**
     * How many unseen rows may remain below the last visible one before the next page is
     * requested.
     */
    int prefetchThreshold = 1;
    int scrollState;
    int firstVisibleItem;
    int visibleItemCount;

    public static CommentsFragment newInstance() {
        return new CommentsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.comments_fragment, container, false);
        try {
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
            swipeRefreshLayout.setOnRefreshListener(this);
            commentList = (ListView) view.findViewById(R.id.commentList);
            commentAdapter = new CommentAdapter(getActivity());
            commentList.setAdapter(commentAdapter);
            commentList.setOnScrollListener(this);

            // The first load passes eraseExisting true, as onRefresh does; later pages pass false.
            getComments(true, 0);
        } catch (Exception ex) {
            Logger.err(ex);
        }
        return view;
    }

    @Override
    public void onRefresh() {
        currentPage = 0;
        getComments(true, 0);
    }

    /**
     * Fetches one page on a new thread; on success the list reloads from the stored comments.
     */
    public void getComments(final boolean eraseExisting, final int page) {
        final FragmentActivity activity = getActivity();
        // Read once before the thread starts, so one call never mixes two categories.
        final String categoryId = MainActivity.categoryId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiClient apiClient = new ApiClient(activity);
                    // "0" selects the recent-comments call; any other id goes to the category call
                    // with that id.
                    final ApiResult result = categoryId.equals("0")
                            ? apiClient.getRecentComments(eraseExisting, String.valueOf(page), String.valueOf(pageSize))
                            : apiClient.getCategoryComments(eraseExisting, categoryId, String.valueOf(page), String.valueOf(pageSize));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            loading = false;
                            // A null result or null message counts as no connection and shows the
                            // toast. A result that has a message but a false status changes
                            // nothing.
                            if (result != null && result.getMessage() != null) {
                                if (result.isStatus())
                                    commentAdapter.reload();
                            } else {
                                Toast.makeText(activity, "Unable to get comments. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (Exception ex) {
                    Logger.err(ex);
                }
            }
        }).start();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // Example: with 40 rows, first visible 30 and 9 visible, 40 - 39 = 1 <= 1, so once
        // scrolling stops the next page is requested.
        if ((commentAdapter.getCount() - (firstVisibleItem + visibleItemCount)) <= prefetchThreshold
                && visibleItemCount > 0 && scrollState == SCROLL_STATE_IDLE && !loading) {
            // Set before the request, so a second idle event before the reply cannot ask for
            // another page.
            loading = true;
            currentPage++;
            getComments(false, currentPage);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }
}
