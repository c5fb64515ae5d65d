/*
 * Routes each app launch to the right first screen and registers the device once. On create it
 * installs a home-screen shortcut once. When the stored version differs from the current one, it
 * wipes local databases and resets the skip-signup counter. It then starts onboarding, signup or
 * the main activity, based on that counter and any saved profile. If no usable device profile is
 * stored, it sends one from a background thread and loads a fingerprint page whose page-finished
 * callback closes this activity; otherwise the activity finishes at once.
 */
package ng.amebo.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import ng.amebo.AppActivity;
import ng.amebo.MainActivity;
import ng.amebo.R;
import ng.amebo.api.ApiClient;
import ng.amebo.util.DeviceInfo;
import ng.amebo.util.Logger;
import ng.amebo.data.DeviceProfile;
import ng.amebo.data.Settings;
import ng.amebo.data.Stats;
import ng.amebo.library.AnalyticsTracker;
import ng.amebo.library.PreferenceStore;
import ng.amebo.library.StringUtils;

public class WelcomeScreen extends AppActivity {
	/**
	 * Holds this instance so the anonymous WebViewClient and Runnable classes can call activity
	 * methods.
	 */
	WelcomeScreen activity;
	Stats stat = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		activity = this;

		try {
			WebView wv = (WebView) findViewById(R.id.fpWebView);
			WebSettings ws = wv.getSettings();
			ws.setJavaScriptEnabled(true);
			ws.setLoadWithOverviewMode(true);
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// Closing only after the fingerprint page has loaded gives the page time to
					// run before the activity goes away.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
				}
			});

			stat = new Stats(activity);

			PreferenceStore ps = new PreferenceStore();
			// A null or empty value means no saved profile, which the signup branch below tests.
			String profileJsonStr = ps.getData(this, "USER_PROFILE");
			
			Settings applicationSettings = new Settings(this);
			if (!applicationSettings.isShortcutInstalled()){
				// Shortcuts.
				createShortCut();
			}

			if (stat != null) {
				// Any non-zero result, whether the stored version is older or newer, counts as a
				// change, so the counter drops to 0 and the next branch shows onboarding.
				if (StringUtils.compareVersions(stat.getLast_version(),
						"2.3.2") != 0) {
					deleteDatabases();
					stat.setSkip_signup(0);
					stat.setLast_version("2.3.2");
					stat.saveUser(activity);
					applicationSettings.setRateApp(true);
				}
			}

			// Routing by counter: 0 goes to onboarding and becomes 1. With no saved profile, a
			// multiple of 5 goes to signup without incrementing. Other counts go to the main
			// screen and add one, so 4 becomes 5.
			if (stat.getSkip_signup() == 0) {
				// show onboarding screens
				if (stat != null) {
					stat.setSkip_signup(stat.getSkip_signup() + 1);
					stat.saveUser(activity);
				}
				Intent intent = new Intent(activity, Onboard1Screen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if ((profileJsonStr == null || profileJsonStr.length() < 1)
					&& stat.getSkip_signup() > 0
					&& stat.getSkip_signup() % 5 == 0) {
				Intent intent = new Intent(activity, SignupScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				Intent intent = new Intent(activity, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				if (stat != null) {
					stat.setSkip_signup(stat.getSkip_signup() + 1);
					stat.saveUser(activity);
				}
			}
	
			DeviceProfile deviceProfile = DeviceProfile
					.first(DeviceProfile.class);

			// An id shorter than 2 characters is treated the same as a missing profile.
			if (deviceProfile == null || deviceProfile.get_id() == null
					|| deviceProfile.getApp_platform() == null
					|| deviceProfile.get_id().length() < 2) {
				getDeviceProfile();
				wv.loadUrl("https://app-host.example/classes/fingerprint/index.html?uuid="
						+ DeviceInfo.getUUID(this));
			} else {
				finish();
			}

		} catch (Exception ee) {
			Logger.err(ee);
		}
		
		// Tracking app events.
		getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.appCategory,
				"Onboard Screen 1");
	}

	/**
	 * Collects device details, serializes them with Gson and posts them on a new thread, keeping
	 * the network call off the UI thread. Failures are only logged.
	 */
	public void getDeviceProfile() {
		try {
			DeviceProfile dp = new DeviceProfile();
			dp.setUuid(DeviceInfo.getUUID(this));
			dp.setApp_platform(DeviceInfo.getAppPlatform());
			dp.setApp_version("2.3.2");
			dp.setUser_agent(DeviceInfo.getUserAgent());
			dp.setDevice_name(DeviceInfo.getDeviceName());
			dp.setDevice_model(DeviceInfo.getDeviceModel());
			dp.setImei(DeviceInfo.getIMEI(activity));

			try {
				TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String networkOperator = null;
				if (manager != null) {
					networkOperator = manager.getNetworkOperator();
				}
				// The operator string holds MCC then MNC, so "310260" splits into "310" and "260".
				// Shorter strings fall back to the configuration codes.
				if (networkOperator != null && networkOperator.length() > 3) {
					dp.setMcc(networkOperator.substring(0, 3));
					dp.setMnc(networkOperator.substring(3));
				} else {
					dp.setMcc(String.valueOf(getResources().getConfiguration().mcc));
					dp.setMnc(String.valueOf(getResources().getConfiguration().mnc));
				}
			} catch (Exception eee) {
				// Blank codes are sent rather than aborting the whole profile when telephony
				// access throws.
				dp.setMcc("");
				dp.setMnc("");
				Logger.err(eee);
			}

			Gson gson = new Gson();
			DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
			dp.setWidth(String.valueOf(displayMetrics.widthPixels));
			dp.setHeight(String.valueOf(displayMetrics.heightPixels));

			final String json = gson.toJson(dp);

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						new ApiClient(activity).getDeviceProfile(json);
					} catch (Exception eee) {
						Logger.err(eee);
					}
				}
			}).start();
		} catch (Exception ee) {
			Logger.err(ee);
		}
	}

	/**
	 * Deletes every app database whose name contains the filter substring. Errors as well as
	 * exceptions are caught, so a failed delete does not stop the launch flow.
	 */
	public void deleteDatabases() {
		try {
			String[] dbs = databaseList();
			for (int ii = 0; ii < dbs.length; ii++) {
				String dbName = dbs[ii];
				if (dbName.contains("amebo")) {
					deleteDatabase(dbName);
				}
			}
		} catch (Exception ee) {
			Logger.err(ee);
		} catch (Error e) {
            Logger.err(e);
        }
	}
	
	/**
	 * The flag is set before broadcasting, so onCreate does not try again on later launches.
	 */
	public void createShortCut(){
		Settings applicationSettings = new Settings(this);
		applicationSettings.setShortcutInstalled(true);
		Intent shortcutIntent = new Intent(getApplicationContext(), WelcomeScreen.class);
		shortcutIntent.setAction(Intent.ACTION_MAIN);
        
		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Amebo");
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(),R.drawable.ic_launcher);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		
		// Remove
        addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
        // Add
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
	}
}
