/*
 * Lists the stories passed in the launching intent, using the notification screen layout, a linear
 * RecyclerView and a NotificationAdapter whose reload copies in this screen's list. The title
 * defaults to Saved Articles and is replaced by the intent's title extra when extras exist.
 * Opening the screen also stores the current time in Settings as the last run time.
 */
package ng.amebo.screens;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import ng.amebo.AppActivity;
import ng.amebo.MainActivity;
import ng.amebo.R;
import ng.amebo.util.Logger;
import ng.amebo.data.Notification;
import ng.amebo.data.NotificationAdapter;
import ng.amebo.data.Settings;
import ng.amebo.data.StoryButtonAdapter;
import ng.amebo.fragments.HeaderTitleBarFragment;

public class SavedStoryScreen extends AppActivity {

	public SavedStoryScreen activity = null;

	HeaderTitleBarFragment headerFragment = null;

	RecyclerView notificationList = null;
	StoryButtonAdapter storyAdapter = null;

	SwipeRefreshLayout refreshLayout = null;
	NotificationAdapter notificationAdapter = null;

	/**
	 * Set only from the intent extras. It stays null when the intent carries none, and the adapter
	 * then reloads with null.
	 */
	List<Notification> notifications = null;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Everything, including super.onCreate, sits in one try, so a failure is logged with
		// Logger.err and the rest of setup is skipped.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.notification_screen);
			activity = this;
			MainActivity.initializeMain(this);

			headerFragment = (HeaderTitleBarFragment) getSupportFragmentManager().findFragmentById(R.id.header_title_bar);

			headerFragment.setTxtTitle("Saved Articles");

			if (getIntent().getExtras() != null) {
				Bundle extras = getIntent().getExtras();

				headerFragment.setTxtTitle((String) extras.get("title"));

				// story_array arrives as an Object[]. Copying it into a Notification[] needs each
				// element to be a Notification; otherwise toArray throws ArrayStoreException,
				// which the outer catch logs.
				Object[] storyArray = (Object[]) extras.get("story_array");

				Notification[] notificationArray = Arrays.asList(storyArray).toArray(new Notification[storyArray.length]);

				notifications = new ArrayList<>(Arrays.asList(notificationArray));
			}

			refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);

			headerFragment.btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();

				}
			});

			notificationList = (RecyclerView) findViewById(R.id.notificationRecyclerView);

			notificationList.setHasFixedSize(true);

			LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
			notificationList.setLayoutManager(layoutManager);

			notificationAdapter = new NotificationAdapter(this) {

				@Override
				public void reload() {
					try {
						this.clear();

						this.allItems = SavedStoryScreen.this.notifications;

						this.notifyDataSetChanged();

					} catch (Exception e) {
						Logger.err(e);
					}
				}
			};

			notificationList.setAdapter(notificationAdapter);

			Calendar calendar = Calendar.getInstance();

			Settings settings = new Settings(this);

			// Stored as epoch milliseconds.
			settings.setLastRunTime(calendar.getTime().getTime());

		} catch (Exception e) {
			Logger.err("Error opening Notification Screen", e);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		// super.onDestroy is wrapped so that an exception there is logged rather than thrown.
		try {
			super.onDestroy();
		} catch (Exception e) {
			Logger.err("", e);
		}
	}

}
