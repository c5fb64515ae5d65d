package ng.amebo.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Schedules the {@link AlarmReceiver} service to run every hour when a
 * broadcast is received.
 */
public final class PushBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The alarm repeats every hour. The first trigger is the current time.
		Calendar cal = Calendar.getInstance();
		final Intent alarm = new Intent(context, AlarmReceiver.class);

		// Request code 0 together with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each
		// broadcast replaces the alarm instead of adding another one.
		PendingIntent sender = PendingIntent.getService(context, 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT);
	
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, sender);
		
	}
}
