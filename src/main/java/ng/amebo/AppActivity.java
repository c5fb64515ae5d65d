package ng.amebo;

import android.support.v4.app.FragmentActivity;

import ng.amebo.library.AnalyticsTracker;

/**
 * Base of every screen: a support FragmentActivity with its own analytics tracker.
 */
public class AppActivity extends FragmentActivity {

    private AnalyticsTracker analyticsTracker = null;

    public AnalyticsTracker getAnalyticsTracker() {
        if (analyticsTracker == null) {
            analyticsTracker = new AnalyticsTracker();
        }
        return analyticsTracker;
    }
}
