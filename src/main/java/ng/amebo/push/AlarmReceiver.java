/*
 * Runs as an intent service, started by the hourly alarm that PushBroadcastReceiver schedules, and
 * on each run decides whether to post a news notification and whether to wipe cached data.
 * onHandleIntent reads the last run time and snooze value from Settings and purges matching
 * databases once after a version change. It posts a notification only during daytime hours while
 * the app is not in the foreground, then runs the weekly cache reset. showNotification fetches
 * from the API on a worker thread that it joins, then issues the newest stored Notification under
 * a fixed id. The self field gives the inner runnables access to the service.
 */
package ng.amebo.push;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

import ng.amebo.R;
import ng.amebo.api.ApiClient;
import ng.amebo.api.ApiResult;
import ng.amebo.util.Logger;
import ng.amebo.data.BannerAdNetwork;
import ng.amebo.data.InterstitialAdNetwork;
import ng.amebo.data.Notification;
import ng.amebo.data.Settings;
import ng.amebo.data.Stats;
import ng.amebo.data.StoryCategory;
import ng.amebo.library.PreferenceStore;
import ng.amebo.library.StringUtils;
import ng.amebo.screens.NotificationScreen;

/**
 * Listener that listens for an {@code Intent} and trigger the corresponding
 * broadcast notification.
 */
public class AlarmReceiver extends IntentService {

	/**
	 * The string is the worker thread name passed to IntentService. self is set here so that
	 * anonymous runnables created later can reach the service.
	 */
	public AlarmReceiver() {
		super("AmeboAlarmReceiver");
		self = this;
	}

    /**
     * Because the id is fixed, each notify call replaces the previous notification from this
     * service rather than adding another.
     */
    int notificationId = 483804491;

	AlarmReceiver self = null;

	@Override
	protected void onHandleIntent(Intent intent) {
		
		Settings settings = new Settings(this);
		long lastRunTime = settings.getLastRunTime();
		Calendar cal = Calendar.getInstance();
		java.util.Date now = cal.getTime();
		// Milliseconds since the last recorded run time. That value is updated in showNotification
		// and also by CommentScreen.
		long interval = now.getTime() - lastRunTime;
				
		long delayTime = settings.getNotificationHourSnooze();

		try {
			Stats stats = new Stats(self);
			// When the stored last version differs from the literal here, every database whose
			// name contains "amebo" is deleted and the new version is saved. This means the purge
			// does not repeat on later runs.
			if (stats != null && !stats.getLast_version().equals("2.3.2")) {
				deleteDatabases("amebo", true);
				stats.setLast_version("2.3.2");
				stats.saveUser(self);
			}

			Notification.listAll(Notification.class);

			// All four checks must pass. The elapsed interval, in milliseconds, must reach the
			// snooze value as stored. The hour must be 7 through 22: 22:59 passes, while 23:00 and
			// 06:59 fail. The app must not be in the foreground.
			if (interval >= delayTime && cal.get(Calendar.HOUR_OF_DAY) > 6 && cal.get(Calendar.HOUR_OF_DAY) < 23 && !isAppInForeground(self)) {
				showNotification();
			}

			// The cache reset runs only when the app is not in the foreground.
			if (!isAppInForeground(self)) {
					resetAppCache();
			}
		} catch (Exception e) {
			Logger.err(e);
		}catch (Error e) {
			Logger.err(e);
		}

	}

	/**
	 * Treats the stored timestamp as a weekly timer. With no stamp stored, it saves the current
	 * time and returns. Once seven days have passed, it clears cached categories and ad networks,
	 * restarts the timer, deletes every database whose name lacks "amebo", and clears the Glide
	 * caches and app folders. For example, a stamp from 8 days ago passes, while one from 6 days
	 * ago does not.
	 */
	public void resetAppCache() {
		try {
			PreferenceStore pref = new PreferenceStore();
			String lastExpire = pref.getData(self, "Expire_API_Config");

			if (lastExpire != null && lastExpire.length() >= 1) {
				// A non-numeric stamp throws here and is only printed, leaving the stored value
				// unchanged.
				long expireTime = Long.parseLong(lastExpire);
				if (System.currentTimeMillis() - expireTime >= DateUtils.WEEK_IN_MILLIS) {
					StoryCategory.deleteAll(StoryCategory.class);
					BannerAdNetwork.deleteAll(BannerAdNetwork.class);
					InterstitialAdNetwork.deleteAll(InterstitialAdNetwork.class);
					// The timer is restarted before the deletions run, so a failure in a later
					// step still waits another full week.
					pref.putData(self, "Expire_API_Config", String.valueOf(System.currentTimeMillis()));
					deleteDatabases("amebo", false);
					clearAppData();
				}
			}else
				pref.putData(self, "Expire_API_Config", String.valueOf(System.currentTimeMillis()));
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Glide's disk cache is cleared on this worker thread, while clearMemory is posted to the main
	 * looper, matching Glide's rule that memory is cleared on the main thread and disk off it. The
	 * app folders are deleted afterwards.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void clearAppData() {
		Glide.get(self).clearDiskCache();
		new android.os.Handler(getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Glide.get(self).clearMemory();
			}
		});

		clearApplicationData();
	}

	/**
	 * The parent of the cache directory is the app's data directory. Only its cache, files and
	 * app_webview children are removed; other folders, such as databases, are left as they are.
	 */
	public void clearApplicationData() {
		File cache = getCacheDir();
		File appDir = new File(cache.getParent());
		if(appDir.exists()){
			String[] children = appDir.list();
			for(String s : children){
				if(s.equals("cache") || s.equals("files") || s.equals("app_webview")){
					deleteDir(new File(appDir, s));
				}
			}
		}
	}

	/**
	 * Deletes depth first because File.delete removes only empty directories. The first child that
	 * fails to delete stops the walk and returns false, leaving the remaining entries in place. A
	 * plain file skips the loop and is deleted directly.
	 */
	public static boolean deleteDir(File dir) {
		boolean deletedAll = true;
		if (dir != null) {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {
					deletedAll = deleteDir(new File(dir, children[i]));
					if (!deletedAll) {
						return false;
					}
				}
			}
		}
		return dir.delete();
	}

	/**
	 * When true, this deletes every database whose name contains nameFragment. When false, it
	 * deletes every other database instead.
	 */
	public void deleteDatabases(String nameFragment, boolean deleteMatching) {
		try {
			// Names come from databaseList, so only this app's private databases are considered.
			// The match is a case-sensitive substring test.
			String[] dbs = databaseList();
			for (int i = 0; i < dbs.length; i++) {
				String db = dbs[i];
				if (deleteMatching) {
					if (db.contains(nameFragment)) {
						deleteDatabase(db);
					}
				} else {
					if (!db.contains(nameFragment)) {
						deleteDatabase(db);
					}
				}
			}
		}catch (Exception e) {Logger.err(e);}
	}

	/**
	 * Returns true only when a process named after this package has foreground importance. A null
	 * process list counts as not in the foreground.
	 */
	private boolean isAppInForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			final String packageName = context.getPackageName();
			for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& appProcess.processName.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}
	  
	/**
	 * Picks a greeting from the hour: before 5 is night, 5 to 11 morning, 12 to 17 afternoon, and
	 * 18 onward evening. The worker thread replaces this text with the newest notification's title
	 * before anything is built.
	 */
	public void showNotification() {
		try {
			self = this;
			final StringBuilder message = new StringBuilder();
			String timeOfDay = "";
			final Calendar caldt = Calendar.getInstance();
			if (caldt.get(Calendar.HOUR_OF_DAY) < 5)
				timeOfDay = "Good Night";
			else if (caldt.get(Calendar.HOUR_OF_DAY) >=5 && caldt.get(Calendar.HOUR_OF_DAY) < 12)
				timeOfDay = "Good Morning";
			else if (caldt.get(Calendar.HOUR_OF_DAY) >=12 && caldt.get(Calendar.HOUR_OF_DAY) < 18)
				timeOfDay = "Good Afternoon";
			else if (caldt.get(Calendar.HOUR_OF_DAY) >=18)
				timeOfDay = "Good Evening";
						
			message.append(timeOfDay + ". Read the latest news on Amebo");
			final StringBuilder bodyContents = new StringBuilder("");
			// The fetch runs on its own thread, and this method waits for it to finish so the
			// service does not stop while it runs.
			Thread thread = new Thread(new Runnable(){
				@Override
				public void run() {
					Settings settings = new Settings(self);
					try {
						long lastRunTime = settings.getLastRunTime();
						ApiClient apiClient = new ApiClient(self);
						String userId = "";
						if (apiClient.getUserProfile() != null)
							userId = apiClient.getUserProfile().getUser_id();
						
						// The fetch passes the last run time, the user id (empty when no profile
						// exists) and the literals "10" and "0".
						ApiResult aResult = apiClient.getNotifications(Long.toString(lastRunTime), userId, "10", "0");					
						// A null or failed result returns without posting and without touching the
						// last run time, so the next alarm asks again from the same point.
						if (aResult == null || !aResult.isStatus()) 
							return;
						
						StringBuilder sb = new StringBuilder();
						sb.append("SELECT * FROM Notification");
						sb.append(" ORDER BY EpochTime DESC, Score DESC");
						// Sorting by EpochTime and then by Score, both descending, makes the first
						// row the newest, with ties going to the higher score.
						List<Notification> results = Notification.findWithQuery(Notification.class, sb.toString(), null);
						
						if (results.size() > 0) {
							Notification notification = results.get(0);
							message.delete(0, message.length());
		                	message.append(notification.getTitle());
		                	if (notification.getObject_type().equalsIgnoreCase(Notification.ObjectType.COMMENT)) {
		                		bodyContents.append(notification.getContent());
		                	}
		                	Intent aIntent = new Intent(self, NotificationScreen.class);
		                	
		                	NotificationCompat.Builder mBuilder = null;
		                	Bitmap  image = null;
		                	try {
		            			// Only http or https URLs are fetched. Any download or decode
		            			// failure leaves image null, and the notification is then posted
		            			// without a large icon.
		            			if (notification.getImage_url() != null 
		            					&& (notification.getImage_url().startsWith("http://") || notification.getImage_url().startsWith("https://"))) {
		            				URL url = new URL(notification.getImage_url());
		            				InputStream in = (InputStream) url.getContent();
		            				image = BitmapFactory.decodeStream(in);
		            				in.close();
		            			} 
		            		} catch (Exception e) {
		            			e.printStackTrace();
		            		}
		            		
		            		// The saved time is the moment showNotification began, not the moment
		            		// the notification is posted.
		            		settings.setLastRunTime(caldt.getTime().getTime());
		            		PendingIntent pendingIntent =
		            		    PendingIntent.getActivity(
		            		    self,
		            		    0,
		            		    aIntent,
		            		    PendingIntent.FLAG_IMMUTABLE
		            		);
		            		mBuilder = new NotificationCompat.Builder(self)
								.setSmallIcon(R.drawable.notification_icon)
		            			.setLargeIcon(image)
		            			.setContentTitle("Amebo")
		            			.setContentText(StringUtils.decodeEntities(message.toString()))
		            			.setAutoCancel(true)
		            			.setContentIntent(pendingIntent);
		            	    
		                	NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
		                	// Builds the notification and issues it. 
		                	mNotifyMgr.notify(notificationId, mBuilder.build());
						}
					} catch (Exception e) {
						Logger.err("Breaking News Alarm", e);
					}catch (Error e) {
						Logger.err(e);
					}
				}
			});
			thread.start();
			thread.join();
		} catch (Exception e) {
			Logger.err(e);
		}
	}
}
