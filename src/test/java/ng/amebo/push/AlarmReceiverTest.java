/*
 * Drives the AlarmReceiver service and the boot and referrer receivers under Robolectric, and
 * reads the results from shadows of the notification and alarm managers, from Settings, Stats and
 * PreferenceStore, and from the app's database list. The service is run three ways:
 * showNotification for the fetch-and-post path, resetAppCache on a separate thread for the weekly
 * reset, and handleIntent for a foreground run where only the version rule applies.
 */
package ng.amebo.push;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ng.amebo.AppTestBase;
import ng.amebo.ReferrerReceiver;
import ng.amebo.data.Settings;
import ng.amebo.data.Stats;
import ng.amebo.data.StoryCategory;
import ng.amebo.library.PreferenceStore;
import ng.amebo.screens.NotificationScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmReceiverTest extends AppTestBase {
    Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Each test reads the posted notifications through this manager's shadow.
     */
    NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void postsNewestNotificationOpeningTheNotificationsScreen() {
        Robolectric.setupService(AlarmReceiver.class).showNotification();
        // Posted before showNotification returns, so the service does not stop mid-fetch.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        android.app.Notification posted = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Breaking: Podcast: what the rate rise means for savers",
                posted.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        assertEquals(NotificationScreen.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        // A successful post also records the run time, which the failure test expects to stay
        // unset.
        assertTrue(new Settings(ctx).getLastRunTime() > 0);
    }

    @Test
    public void nothingIsPostedWhenTheFetchFails() throws Exception {
        // With the HTTP proxy port set to 1, the fetch is expected to fail.
        System.setProperty("http.proxyPort", "1");
        Robolectric.setupService(AlarmReceiver.class).showNotification();
        // The failure arrives asynchronously, so the loop alternates idle() with 20 ms sleeps,
        // about 500 ms in all, before checking that nothing was posted.
        for (int i = 0; i < 25; i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // The run-time key must be absent (null), not just zero.
        assertEquals(null, new PreferenceStore().getData(ctx, Settings.LAST_RUN_TIME));
    }

    @Test
    public void bootSetsTheHourlyAlarm() {
        // Only the boot action is delivered, and a repeating hourly wake-up alarm must result.
        new PushBroadcastReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        // The alarm's pending intent must target AlarmReceiver, which is read from the shadow's
        // saved intent.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void installReferrerIsSentOnLocally() {
        final List<Intent> got = new ArrayList<>();
        // This local listener collects every intent it receives for the referrer action.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("com.android.vending.INSTALL_REFERRER"));
        new ReferrerReceiver().onReceive(ctx, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend"));
        // Local broadcasts are delivered through the main looper, so the looper is idled before
        // counting.
        idle();
        assertEquals(1, got.size());
        assertEquals("utm_source=friend", got.get(0).getStringExtra("referrer"));
    }

    @Test
    public void weeklyResetClearsConfigOnlyAfterSevenDays() throws Exception {
        final AlarmReceiver alarm = Robolectric.setupService(AlarmReceiver.class);
        PreferenceStore pref = new PreferenceStore();
        // One saved category serves as the marker: it survives a recent reset stamp and is gone
        // after an old one.
        new StoryCategory().save();
        // Stamped one day ago, inside the seven-day window, so nothing may be cleared.
        String recent = String.valueOf(System.currentTimeMillis() - DAY);
        pref.putData(ctx, "Expire_API_Config", recent);
        onWorker(alarm);
        assertEquals(1, StoryCategory.count(StoryCategory.class));
        assertEquals(recent, pref.getData(ctx, "Expire_API_Config"));

        // Eight days ago is past the seven-day limit, so this run must clear the categories and
        // write a fresh stamp.
        pref.putData(ctx, "Expire_API_Config", String.valueOf(System.currentTimeMillis() - 8 * DAY));
        onWorker(alarm);
        idle();
        assertEquals(0, StoryCategory.count(StoryCategory.class));
        // The new stamp must be newer than now minus one day.
        assertTrue(Long.parseLong(pref.getData(ctx, "Expire_API_Config")) > System.currentTimeMillis() - DAY);
    }

    /** The service runs its reset on its worker thread (Glide clears its disk cache only off the main thread). */
    void onWorker(final AlarmReceiver alarm) throws Exception {
        Thread t = new Thread(new Runnable() {
            public void run() {
                alarm.resetAppCache();
            }
        });
        t.start();
        // join() makes the call blocking, so the assertions that follow see the reset's effects.
        t.join();
    }

    @Test
    public void newVersionWipesAmeboDatabasesOnce() {
        // The stored last version differs from the one recorded after the run (2.3.2), and that
        // difference triggers the wipe.
        new Settings(ctx).setUserStats("{\"last_version\":\"2.3.1\"}");
        // Two empty databases: the one with the amebo prefix must go and the other must stay.
        ctx.openOrCreateDatabase("amebo_old.db", Context.MODE_PRIVATE, null).close();
        ctx.openOrCreateDatabase("other.db", Context.MODE_PRIVATE, null).close();
        // In the foreground: no notification and no weekly reset, only the version rule.
        Robolectric.buildIntentService(AlarmReceiver.class, new Intent()).create().handleIntent();

        List<String> dbs = Arrays.asList(ctx.databaseList());
        assertFalse(dbs.contains("amebo_old.db"));
        assertTrue(dbs.contains("other.db"));
        assertEquals("2.3.2", new Stats(ctx).getLast_version());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // A second run with the version recorded keeps the databases.
        ctx.openOrCreateDatabase("amebo_old.db", Context.MODE_PRIVATE, null).close();
        Robolectric.buildIntentService(AlarmReceiver.class, new Intent()).create().handleIntent();
        assertTrue(Arrays.asList(ctx.databaseList()).contains("amebo_old.db"));
    }
}
