/*
 * Lets the user switch image quality and choose one of three notification snooze settings. Each
 * choice is written straight to Settings and sent as an analytics event. The switch listener is
 * attached before the stored value is applied, so opening the screen with high quality stored
 * fires it once, saving true again and sending an HQ event. setSeekProgress snaps the seek bar to
 * 0, 50 or 100, both when the user lets go and once at startup from the stored snooze.
 */
package ng.amebo.screens;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import ng.amebo.AppActivity;
import ng.amebo.R;
import ng.amebo.data.Settings;
import ng.amebo.fragments.HeaderTitleBarFragment;
import ng.amebo.library.AnalyticsTracker;

public class SettingsScreen extends AppActivity {

    SettingsScreen activity;
    HeaderTitleBarFragment headerFragment = null;
    TextView qualityText = null;
    Settings settings = null;
    SwitchCompat qualitySwitch = null;
    SeekBar snoozeSeekBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_screen);
        activity = this;
        settings = new Settings(activity);
        qualityText = (TextView) findViewById(R.id.txtImageQuality);
        qualitySwitch = (SwitchCompat) findViewById(R.id.switchImageQuality);
        snoozeSeekBar = (SeekBar) findViewById(R.id.seekBarNotifications);
        snoozeSeekBar.setMax(100);
        headerFragment = (HeaderTitleBarFragment) getSupportFragmentManager().findFragmentById(R.id.header_title_bar);

        headerFragment.setTxtTitle("Settings");

        qualitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    qualityText.setText("High Quality");

                    settings.setHighQualityImages(true);

                    activity.getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.appCategory, "HQ Images");
                } else {
                    qualityText.setText("Low Quality");

                    settings.setHighQualityImages(false);

                    activity.getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.appCategory, "LQ Images");
                }
            }
        });

        // Only the checked case is applied. When low quality is stored, the switch stays as laid
        // out and the listener does not fire, so the label keeps its layout text.
        if (settings.isHighQualityImages()) {
            qualitySwitch.setChecked(true);
        }

        snoozeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                setSeekProgress(bar);
            }
        });

        // Turns the stored snooze back into a bar position by dividing it into a constant. The
        // three values setSeekProgress writes give 2, 50 and 133, which fall in the bands for 0,
        // 50 and 100; setProgress clamps 133 to the bar's maximum of 100.
        int progress = (int) (1440000000L / settings.getNotificationHourSnooze());

        snoozeSeekBar.setProgress(progress);

        setSeekProgress(snoozeSeekBar);
    }


    /**
     * Snaps the bar to one of three bands and stores the matching snooze: 30 or less goes to 0, 31
     * to 69 goes to 50, and 70 or more goes to 100. The analytics event carries the position
     * before snapping, so 42 is stored as the middle value but reported as 42.
     */
    public void setSeekProgress(SeekBar bar)
    {
        int progress = bar.getProgress();

        if (progress <= 30) {
            bar.setProgress(0);
            settings.setNotificationHourSnooze(576000000L);
        } else if (progress > 30 && progress < 70) {
            bar.setProgress(50);
            settings.setNotificationHourSnooze(28800000L);
        } else if (progress >= 70) {
            bar.setProgress(100);
            settings.setNotificationHourSnooze(10800000L);
        }

        activity.getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.appCategory, "Notification Frequency : " + progress);
    }
}
