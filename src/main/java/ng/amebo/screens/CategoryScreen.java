/*
 * Lets the user pick news categories in a multiple-choice grid and save them to the server.
 * initNewsCategory works on a worker thread: it reloads the local category list from a bundled
 * resource, sets the grid adapter on the UI thread, then fetches the user's saved categories and
 * clicks each matching grid cell to mark it. The save button serializes the adapter's selected
 * categories to JSON, uploads them on a worker thread, and reports the outcome through a
 * main-thread Handler.
 */
package ng.amebo.screens;

import io.gsonfire.GsonFireBuilder;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.List;

import ng.amebo.AppActivity;
import ng.amebo.R;
import ng.amebo.api.ApiClient;
import ng.amebo.api.ApiResult;
import ng.amebo.util.Logger;
import ng.amebo.data.StoryCategory;
import ng.amebo.data.StoryCategoryAdapter;
import ng.amebo.fragments.HeaderTitleBarFragment;
import ng.amebo.library.AnalyticsTracker;
import ng.amebo.library.Validator;

import org.json.JSONObject;

public class CategoryScreen extends AppActivity {
	HeaderTitleBarFragment headerFragment = null;
	CategoryScreen self = null;
	Button saveButton = null;

	GridView gridView = null;
	ProgressBar progressBar = null;
	
	boolean pendingReload = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_screen);

		self = this;

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;

		headerFragment = (HeaderTitleBarFragment) getSupportFragmentManager().findFragmentById(R.id.header_title_bar);
		headerFragment.setTxtTitle("My Categories");
		
		progressBar = (ProgressBar) findViewById(R.id.progressHorizontalBar);

		gridView = (GridView) this.findViewById(R.id.grid_view);
		
		// The left padding is one twelfth of the screen width, for example 90 px on a screen 1080
		// px wide.
		gridView.setPadding(width / 12, 0, 0, 0);
		
		gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);

		saveButton = (Button) findViewById(R.id.btnSave);

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The bar is shown through a post, so it appears only after this click handler has
				// returned.
				progressBar.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.VISIBLE);
					}
				});
				
				StoryCategoryAdapter adapter = (StoryCategoryAdapter) gridView.getAdapter();
				List<StoryCategory> categories = adapter.getSelectedCategories();
				Gson gson = new Gson();
				// Gson turns the selected list into a JSON array string, which is the only data
				// the upload thread receives.
				final String json = gson.toJson(categories);
				
				// The Handler is created inside the click handler on the main thread, so the
				// result runnable posted to it also runs there, where views and Toast may be used.
				final Handler handler = new Handler();
				Thread thread = new Thread(new Runnable(){
					@Override
					public void run() {
						ApiResult result = null;
						try {
							ApiClient aClient = new ApiClient(self);
							result = aClient.addUserCategories(json);
						} catch (Exception e) {
							Logger.err(e);
						}
						// A null result, whether from a caught exception or from the client,
						// counts as a failure in the same way as a false status.
						final boolean saved = result != null && result.isStatus();
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Only a saved selection clears the local category cache and closes
								// the screen; after a failed upload the selection stays to save again.
								if (saved) {
									StoryCategory.deleteAll(StoryCategory.class);
									self.finish();
								} else {
									progressBar.setVisibility(View.GONE);
									Toast.makeText(self, "Unable to save categories. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				});
				thread.start();
			}
		});
		initNewsCategory();

		self.getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.appCategory, "Onboard Screen 3");
	}

	public void initNewsCategory() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The base list is read from a bundled resource named categories; the server
					// is asked only for the user's saved choices.
					String response = Validator.readResourceFile(self, "categories");
					
					try {
						JSONObject json = new JSONObject(response);
						boolean success = json.getBoolean("status");
						String message = json.getString("message");
						// The local category table is emptied before parsing. If parsing fails
						// afterwards, the error is only logged and the adapter is still built.
						StoryCategory.deleteAll(StoryCategory.class);
						JSONObject dataJSON = json.getJSONObject("data");
						Gson gson = new GsonFireBuilder()
								.enableHooks(StoryCategory.class).createGson();
						
						gson.fromJson(dataJSON.getJSONArray("categories").toString(), StoryCategory[].class);

					} catch (Exception e) {
						Logger.err(e);
					}
					
					// Adapter creation is posted to the UI thread because the grid may only be
					// changed there.
					self.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							StoryCategoryAdapter adapter = new StoryCategoryAdapter(self, "onboard");
							gridView.setAdapter(adapter);
						}
					});
					
					ApiClient client = new ApiClient(self);
					ApiResult<StoryCategory[]> ar = client.getUserCategories();
					// A null result skips the marking entirely. A false status shows the server's
					// message as a short toast on the UI thread.
					if (ar != null) {
						if (!ar.isStatus()) {
							final String message = ar.getMessage();
							self.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(self, message, Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							StoryCategory[] result = ar.getResult();
	                        // Each saved category is compared by exact title with every grid item,
	                        // so n saved categories and m items cost n times m comparisons. If the
	                        // grid has duplicate titles, each of them gets clicked.
	                        for (int i = 0; i < result.length; i++) {
	                            StoryCategory aCategory = result[i];
	                            final StoryCategoryAdapter adapter = (StoryCategoryAdapter) gridView.getAdapter();
	                            List<StoryCategory> itemList = adapter.getItemList();
	                            for (int k = 0; k < itemList.size(); k++) {
	                                if (itemList.get(k).getTitle().equals(aCategory.getTitle())) {
	                                    // A matching title selects the item at the same position:
	                                    // its cell among the grid's shown rows, or a cell made for
	                                    // it when it is outside them. performClick is posted so it
	                                    // runs on the main thread as a normal tap would.
	                                    final int position = k;
	                                    gridView.post(new Runnable() {
	                                        @Override
	                                        public void run() {
	                                            View aCurrentCategoryItem = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
	                                            if (aCurrentCategoryItem == null)
	                                                aCurrentCategoryItem = adapter.getView(position, null, gridView);
	                                    	    aCurrentCategoryItem.performClick();
	                                        }
	                                    });
	                                    
	                                }
	                            }
	                        }
						}
					}
				} catch (Exception e) {
					Logger.err(e);
				}
				
				// The progress bar is hidden whether loading succeeded or threw.
				progressBar.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
					}			
				});
			}
		});
		thread.start();
	}
}
