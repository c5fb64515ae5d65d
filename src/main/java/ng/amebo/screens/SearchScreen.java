/*
 * Searches stories by the typed query and shows them in a grid. Two tabs set a type filter, and
 * infinite scroll asks for further pages. The IME search action, the search button and both tabs
 * reset page to 0 and call searchNews. searchNews runs ApiClient.searchNews on a worker thread
 * and, back on the UI thread, gives the grid its adapter from getStoryAdapter. The page and
 * typeFilter fields decide what is fetched, and the searching flag keeps it to one request at a
 * time. Tapping a story opens StoryScreen with that story.
 */
package ng.amebo.screens;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import ng.amebo.AppActivity;
import ng.amebo.MainActivity;
import ng.amebo.R;
import ng.amebo.api.ApiClient;
import ng.amebo.api.ApiResult;
import ng.amebo.util.Logger;
import ng.amebo.component.StoryButtonView;
import ng.amebo.component.TabView;
import ng.amebo.data.StoryButtonAdapter;
import ng.amebo.fragments.LoadingFragment;
import ng.amebo.library.AnalyticsTracker;

public class SearchScreen extends AppActivity {

	public SearchScreen activity = null;
	/**
	 * The page searchNews sends. It is reset to 0 for a fresh search and raised by one for each
	 * infinite-scroll load.
	 */
	int page = 0;
	int pageSize = 20;
	boolean hasMore = false;

	/**
	 * Empty until a tab is chosen. Each tab stores its own query fragment here, and the search
	 * callback compares this field with the filter its request started with.
	 */
	String typeFilter = "";

	EditText searchText = null;
	ImageButton searchButton = null;
	ImageButton clearButton = null;

	GridView storyGrid = null;
	StoryButtonAdapter storyAdapter = null;
	LoadingFragment loadingFragment = null;
	/**
	 * Volatile because the worker thread clears it while the UI thread reads it.
	 */
	volatile boolean searching = false;
	boolean allLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.search_screen);
			activity = this;

			searchText = (EditText) findViewById(R.id.searchText);

			searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

			searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only the search action runs a query. Returning false leaves the action
					// unconsumed.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

						manager.hideSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

						page = 0;
						searchNews(searchText.getText().toString(), true, page, pageSize, typeFilter);
					}
					return false;
				}
			});

			searchButton = (ImageButton) findViewById(R.id.searchButton);

			searchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					page = 0;
					searchNews(searchText.getText().toString(), true, page, pageSize, typeFilter);
				}
			});

			clearButton = (ImageButton) findViewById(R.id.clearTextButton);

			clearButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Besides emptying the text, this button closes the screen.
					searchText.setText("");
					activity.finish();
				}
			});

			loadingFragment = (LoadingFragment) getSupportFragmentManager().findFragmentById(R.id.loading_frag);

			loadingFragment.setText("Searching...");

			loadingFragment.setVisibility(false);

			storyGrid = (GridView) findViewById(R.id.storyGridView);

			storyGrid.setSmoothScrollbarEnabled(false);
			storyGrid.setFastScrollEnabled(false);
			storyGrid.setColumnWidth(MainActivity.getStoryWidth());
			storyGrid.setVerticalSpacing(MainActivity.columnGap);

			// Keeps paging as the grid nears its end; InfiniteScrollListener below does the check.
			storyGrid.setOnScrollListener(new InfiniteScrollListener(activity));

			storyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					StoryButtonView v = (StoryButtonView) view;

					// The tapped cell's story goes into the story_obj extra.
					Intent intent = new Intent(activity, StoryScreen.class);

					intent.putExtra("story_obj", v.story);

					activity.startActivity(intent);
				}
			});

			newsTab = (TabView) findViewById(R.id.tab1);

			musicTab = (TabView) findViewById(R.id.tab2);

			newsTab.setTitle("NEWS + PICS");

			newsTab.setSize(MainActivity.halfScreenWidth, MainActivity.tabHeight);


			musicTab.setTitle("MUSIC + VIDEOS");

			musicTab.setSize(MainActivity.halfScreenWidth, MainActivity.tabHeight);

			newsTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					loadTab1();

				}
			});

			musicTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					loadTab2();
				}
			});

		} catch (Exception e) {
			Logger.err(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		searchText.requestFocus();

		// Showing the keyboard is posted on the text view with a 200 ms delay, so it runs after
		// onResume has returned.
		searchText.postDelayed(new Runnable() {

			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchText, 0);
			}

		}, 200);

	}

	TabView newsTab;

	TabView musicTab;

	/**
	 * Switches to the news tab: clears the grid, stores the tab's filter, starts a fresh search
	 * with the current text, then logs the tab change. It is called from a click on the UI thread,
	 * so runOnUiThread runs the clear at once.
	 */
	public void loadTab1() {
		newsTab.setFocus(true);
		musicTab.setFocus(false);
		page = 0;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				storyGrid.setAdapter(null);
			}
		});

		if (loadingFragment != null)
			loadingFragment.setText("Searching...");

		typeFilter = "&type=1,4";

		searchNews(searchText.getText().toString(), true, page, pageSize, typeFilter);

		getAnalyticsTracker().sendActionEvent("Tabs", "Load NEWS + PICS");

	}


	/**
	 * Same steps as loadTab1, with the other tab's focus, filter and event.
	 */
	public void loadTab2() {
		newsTab.setFocus(false);
		musicTab.setFocus(true);
		page = 0;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				storyGrid.setAdapter(null);
			}
		});

		if (loadingFragment != null)
			loadingFragment.setText("Searching...");

		typeFilter = "&type=2,3";

		searchNews(searchText.getText().toString(), true, page, pageSize, typeFilter);

		getAnalyticsTracker().sendActionEvent("Tabs", "Load MUSIC + VIDEOS");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		MainActivity.setButtonDimensions(this);

		newsTab.setSize(MainActivity.screenWidth / 2, MainActivity.tabHeight);
		musicTab.setSize(MainActivity.screenWidth / 2, MainActivity.tabHeight);

		if (storyGrid != null) {
			storyGrid.setColumnWidth(MainActivity.getStoryWidth());

			if (storyAdapter != null) {
				storyAdapter.reload();

				storyGrid.requestLayout();

				storyGrid.invalidateViews();
			}
		}

	}

	/**
	 * Creates the adapter on first use. Later calls reload it first, so every caller, including
	 * the scroll listener's count checks, triggers a reload once the adapter exists.
	 */
	public StoryButtonAdapter getStoryAdapter() {
		if (this.storyAdapter == null)
			this.storyAdapter = new StoryButtonAdapter(activity, "Story_Search_News");
		else
			this.storyAdapter.reload();

		return this.storyAdapter;
	}

	/**
	 * The page sent is read from the page field when the worker runs, so callers set that field
	 * before calling; query, reset, pageSize and filter are passed on as given.
	 */
	public void searchNews(final String query, final boolean reset, int page, final int pageSize, final String filter) {
		if (loadingFragment != null)
			loadingFragment.setVisibility(true);

		// A call made while a request is running is dropped. The loading indicator is still shown,
		// and the running request's callback hides it or, for a dropped tab, runs that tab's search.
		if (!searching) {
			searching = true;

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final ApiResult result = new ApiClient(activity).searchNews(query, filter, reset, String.valueOf(SearchScreen.this.page), String.valueOf(pageSize));

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								// A tab chosen while this request ran was dropped above: its search
								// runs now, in place of these results for the other tab.
								if (!filter.equals(typeFilter)) {
									searching = false;
									searchNews(searchText.getText().toString(), true, 0, pageSize, typeFilter);
									return;
								}

								loadingFragment.setVisibility(false);

								// A null result or message shows a toast. A false status only
								// hides the indicator and leaves the grid as it was.
								if (result != null && result.getMessage() != null) {

									if (result.isStatus()) {

										storyGrid.setAdapter(getStoryAdapter());

									}

								} else {
									Toast.makeText(activity, "Unable to search. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
								}

							}
						});

					} catch (Exception e) {
						Logger.err(e);
					}
					// Cleared after the try/catch, so a request that throws does not block later
					// searches.
					searching = false;
				}
			}).start();

			// Logged once for each started request, on the calling thread, with the page field's
			// value at that moment.
			getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.storyCategory, "Search Load : " + String.valueOf(this.page));
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Asks for the next page when scrolling stops with at most threshold items left below the
	 * visible ones. onScroll only records positions, and onScrollStateChanged does the check.
	 */
	class InfiniteScrollListener implements AbsListView.OnScrollListener {

		int scrollState;
		int firstVisibleItem;
		int visibleItemCount;
		int threshold = 1;
		int lastItemCount = 0;
		Context context;

		public InfiniteScrollListener(Context context) {
			this.context = context;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
			// Example: with 20 items loaded, first visible 16 and 4 visible, 0 items are left
			// below, which is within the threshold of 1, so loadMore runs.
			if (getStoryAdapter().getCount() - (firstVisibleItem + visibleItemCount) <= threshold)
				loadMore();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			this.firstVisibleItem = firstVisibleItem;
			this.visibleItemCount = visibleItemCount;
		}

		private void loadMore() {
			// Loads only when something is on screen, the scroll is at rest, no request is running
			// and allLoaded is still false.
			if (visibleItemCount > 0 && scrollState == SCROLL_STATE_IDLE && !searching) {

				if (!allLoaded) {
					// page is the screen's field, so this increment is what searchNews sends.
					page++;

					if (lastItemCount > 0) {

						if (getStoryAdapter().getCount() == lastItemCount) {

						}

					}

					// Records the item count before this load starts.
					lastItemCount = getStoryAdapter().getCount();

					// searchNews sets the searching flag itself
					SearchScreen.this.searchNews(searchText.getText().toString(), false, page, pageSize, typeFilter);

				}

			}
		}

	}

}
