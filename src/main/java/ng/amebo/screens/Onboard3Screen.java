/*
 * Lets a first-run user pick story categories and then enter the main screen. On create, a worker
 * thread reads the bundled categories resource, clears the stored StoryCategory records, and
 * parses the resource's data.categories array with GsonFire hooks. It then sets the grid's adapter
 * on the UI thread. The continue button starts disabled, and setEnableButton turns it on whenever
 * the adapter reports at least one selected category. Continue posts the selection as JSON on a
 * separate thread and opens MainActivity without waiting for that call.
 */
package ng.amebo.screens;

import io.gsonfire.GsonFireBuilder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.List;

import ng.amebo.AppActivity;
import ng.amebo.MainActivity;
import ng.amebo.R;
import ng.amebo.api.ApiClient;
import ng.amebo.data.StoryCategory;
import ng.amebo.data.StoryCategoryAdapter;
import ng.amebo.library.Validator;
import ng.amebo.util.Logger;

/**
 * First-run category choice. Continue is enabled while at least one category is selected; it
 * sends the choice and opens the main screen.
 */
public class Onboard3Screen extends AppActivity {
	/**
	 * Held so the anonymous listeners and Runnables can reach the activity, since inside them this
	 * is the inner object.
	 */
	Onboard3Screen self = null;
	GridView gridView = null;
	Button continueButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onboard3_screen);
		self = this;

		gridView = (GridView) findViewById(R.id.grid_view);
		continueButton = (Button) findViewById(R.id.btnContinue);
		// Stays off until setEnableButton sees a selection.
		continueButton.setEnabled(false);

		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<StoryCategory> categories = ((StoryCategoryAdapter) gridView.getAdapter()).getSelectedCategories();
				final String json = new Gson().toJson(categories);
				// The network call runs off the UI thread, and any failure is only logged. The
				// navigation below does not wait for it, so the main screen can open before the
				// categories are stored on the server.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							new ApiClient(self).addUserCategories(json);
						} catch (Exception e) {
							Logger.err(e);
						}
					}
				}).start();

				Intent intent = new Intent(self, MainActivity.class);
				// CLEAR_TOP removes activities above an existing MainActivity in the task, if one
				// is already there.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		initNewsCategory();
	}

	/**
	 * Loads the bundled "categories" resource on a background thread and shows it in the grid.
	 */
	public void initNewsCategory() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String response = Validator.readResourceFile(self, "categories");
					JSONObject json = new JSONObject(response);
					// Old rows are removed before parsing, so reloading the resource does not add
					// a second copy of each category.
					StoryCategory.deleteAll(StoryCategory.class);
					Gson gson = new GsonFireBuilder().enableHooks(StoryCategory.class).createGson();
					// The returned array is not kept. Any storing of the parsed categories has to
					// come from the StoryCategory hooks that GsonFire was told to run.
					gson.fromJson(json.getJSONObject("data").getJSONArray("categories").toString(), StoryCategory[].class);
				} catch (Exception e) {
					Logger.err(e);
				}

				// This runs even after a parse failure, so the grid always gets an adapter, built
				// from whatever categories are stored. The post is needed because views may only
				// be changed on the UI thread.
				self.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gridView.setAdapter(new StoryCategoryAdapter(self, "onboard"));
					}
				});
			}
		}).start();
	}

	/**
	 * Assumes initNewsCategory has already put an adapter on the grid; getAdapter returns null
	 * before that.
	 */
	public void setEnableButton() {
		StoryCategoryAdapter adapter = (StoryCategoryAdapter) gridView.getAdapter();
		continueButton.setEnabled(adapter.getSelectedCategories().size() > 0);
	}
}
