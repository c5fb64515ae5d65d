/*
 * Shows one story's header and a paged, pull-to-refresh list of its comments. The story comes from
 * StoryScreen.currentStory in onCreate or from setStory(). onCreateView finds the views and calls
 * loadView(), which fills the header, binds a StoryCommentAdapter and requests page 0. Each
 * request runs getStoryComments() on a new thread; back on the UI thread it stops the refresh
 * spinner, clears the loading flag and reloads the adapter on success. Scroll callbacks record the
 * visible range, and when scrolling stops near the bottom, loadNextPage() asks for the next page
 * until a request adds no rows.
 */
package ng.amebo.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ng.amebo.R;
import ng.amebo.api.ApiClient;
import ng.amebo.api.ApiResult;
import ng.amebo.data.Story;
import ng.amebo.data.StoryCommentAdapter;
import ng.amebo.library.StringUtils;
import ng.amebo.screens.StoryScreen;
import ng.amebo.util.Logger;

public class StoryCommentsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * Reference to this fragment used inside the anonymous listeners and runnables to reach the
     * activity.
     */
    StoryCommentsFragment self = null;
    Story story = null;
    ListView commentList = null;
    StoryCommentAdapter commentAdapter = null;
    SwipeRefreshLayout swipeRefreshLayout = null;


    // scroll variables
    int currentPage = 0;
    /**
     * Rows requested per page; pages are numbered from 0, and currentPage counts up from there.
     */
    int pageSize = 20;
    boolean hasMore = false;
    /**
     * Set in loadNextPage and cleared only when a response reaches the UI thread; while true, no
     * further page is requested.
     */
    volatile boolean loading = false;
    /**
     * Becomes true once a request finds the row count unchanged since the previous one; after
     * that, scrolling requests nothing more.
     */
    boolean reachedEnd = false;
    int prefetchThreshold = 1; // number of items from bottom to preload next page
    int lastItemCount = 0;     // item count when the last page was requested
    /**
     * Last values from the scroll callbacks, combined in onScrollStateChanged.
     */
    int scrollState;
    int firstVisibleItem;
    int visibleItemCount;

    TextView titleView, sourceTimeView, commentCountView;
    ImageView contentTypeView;
    LinearLayout storyLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        // Keeps the soft keyboard hidden while this screen is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        story = StoryScreen.currentStory;
    }

    public void setStory(Story story) {
        this.story = story;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.story_comments_fragment, container, false);
        self = this;
        try {
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
            swipeRefreshLayout.setOnRefreshListener(this);
            // Stays hidden until loadView finds a story.
            swipeRefreshLayout.setVisibility(View.GONE);
            commentList = (ListView) view.findViewById(R.id.commentList);
            titleView = (TextView) view.findViewById(R.id.storyTitle);
            sourceTimeView = (TextView) view.findViewById(R.id.storySourceTime);
            commentCountView = (TextView) view.findViewById(R.id.txtCommentCount);
            contentTypeView = (ImageView) view.findViewById(R.id.contentTypeImage);
            storyLayout = (LinearLayout) view.findViewById(R.id.storyFragLayout);

            storyLayout.setClickable(true);
            storyLayout.setFocusable(true);
            // Tapping the story header replaces this fragment in the shared holder with a new
            // StoryFragment and clears comment mode; onResume here sets the flag again.
            storyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StoryScreen.storyFragment = new StoryFragment();
                    FragmentManager fragmentManager = StoryScreen.instance.getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    String fragmentTag = StoryScreen.storyFragment.getClass().getSimpleName();
                    transaction.replace(R.id.fragment_holder, StoryScreen.storyFragment, fragmentTag);
                    transaction.commit();
                    StoryScreen.commentMode = false;
                }
            });



            // Any exception while finding or filling views is logged, and the inflated view is
            // still returned.
            loadView();
        } catch (Exception ex) {
            Logger.err(ex);
        }
        return view;
    }

    public void loadView() {
        try {
            if (story != null) {
                if(swipeRefreshLayout != null)
                    swipeRefreshLayout.setVisibility(View.VISIBLE);

                // A new adapter per load, keyed by story id. Responses are never passed to it;
                // after a successful request only reload() is called on it.
                commentAdapter = new StoryCommentAdapter(self.getActivity(), story.getStory_id());
                commentList.setOnScrollListener(this);
                commentList.setAdapter(commentAdapter);

                if (story != null) {
                    titleView.setText(story.getTitle());
                    titleView.requestFocus();

                    sourceTimeView.setText(story.getSource() + " . " + StringUtils.getTimeString(story.getDatestamp()));
                    // Only a count of exactly one reads "1 comment"; every other count, including
                    // 0, uses the plural.
                    if (story.getTotal_comments() == 1)
                        commentCountView.setText(story.getTotal_comments() + " comment");
                    else
                        commentCountView.setText(story.getTotal_comments() + " comments");

                    // The text icon is the default, so a content type id outside "1" to "4" keeps
                    // it.
                    Bitmap typePic = BitmapFactory.decodeResource(getResources(), R.drawable.text);


                    // Ids are compared as trimmed strings, so " 2 " still selects the video icon.
                    if (story.getContent_type_id().trim().equalsIgnoreCase("1")) {
                        typePic = BitmapFactory.decodeResource(getResources(), R.drawable.text);
                    } else if (story.getContent_type_id().trim().equalsIgnoreCase("2")) {
                        typePic = BitmapFactory.decodeResource(getResources(), R.drawable.video);
                    } else if (story.getContent_type_id().trim().equalsIgnoreCase("3")) {
                        typePic = BitmapFactory.decodeResource(getResources(), R.drawable.audio);
                    } else if (story.getContent_type_id().trim().equalsIgnoreCase("4")) {
                        typePic = BitmapFactory.decodeResource(getResources(), R.drawable.pictures);
                    }

                    contentTypeView.setImageBitmap(typePic);
                    if (story != null) {
                        // The first request is page 0, so loadNextPage's first increment asks for
                        // page 1.
                        getStoryComments(story.getStory_id(), false, 0, pageSize);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.err(ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list each time the fragment comes back to the foreground and marks the
        // screen as being in comment mode.
        if(commentAdapter != null)
            commentAdapter.reload();
        StoryScreen.commentMode = true;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh asks for page 0 again and leaves currentPage, lastItemCount and
        // reachedEnd unchanged.
        if (story != null) {
            getStoryComments(story.getStory_id(), false, 0, pageSize);
        }
    }

    public void getStoryComments(final String storyId, final boolean getToken, final int page, final int size) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ApiClient apiClient = new ApiClient(self.getActivity());
                    final ApiResult result = apiClient.getStoryComments(storyId, getToken, String.valueOf(page), String.valueOf(size));
                    // Views may only be touched on the UI thread, so the result is handled there.
                    // If the fragment has been detached, self.getActivity() returns null and the
                    // resulting exception is only logged.
                    self.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            loading = false;
                            // A null result or a result without a message shows the connection
                            // toast; with a message, only a true status reloads the adapter.
                            if (result != null && result.getMessage() != null) {
                                if (result.isStatus() && commentAdapter != null) {
                                    commentAdapter.reload();
                                }
                            }else {
                                Toast.makeText(self.getActivity(), "Unable to get comments. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (Exception ex) {
                    Logger.err(ex);
                }
            }
        });
        thread.start();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // Rows left below the visible range are compared with the threshold. For example, with 20
        // rows, first visible item 15 and 5 visible, 20 − (15 + 5) = 0 ≤ 1, so a page is
        // requested.
        if ((commentAdapter.getCount() - (firstVisibleItem + visibleItemCount)) <= prefetchThreshold) {
            loadNextPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;

    }

    private void loadNextPage() {
        // Requests only when rows are visible, the list is at rest, no request is in flight and
        // the end has not been reached.
        if (visibleItemCount > 0 && scrollState == SCROLL_STATE_IDLE && !loading && !reachedEnd) {
            loading = true;
            currentPage++;
            // If the previous request added no rows, the list is marked finished, but this request
            // is still sent. For example, requests made at 20 rows and again at 20 rows set
            // reachedEnd, and no later scroll fetches.
            if (lastItemCount > 0 && commentAdapter.getCount() == lastItemCount) {
                reachedEnd = true;
            }
            // Row count at request time, compared at the next request.
            lastItemCount = commentAdapter.getCount();
            getStoryComments(story.getStory_id(), false, currentPage, pageSize);
        }
    }
}
