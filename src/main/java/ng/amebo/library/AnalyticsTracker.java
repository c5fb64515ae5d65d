/*
 * Each call logs one Flurry event whose name is the category. Its parameters hold the action, and
 * for the second method also the label and the value. The value goes as decimal text because the
 * parameter map holds strings.
 */
package ng.amebo.library;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends screen actions to Flurry as events named after their category.
 */
public class AnalyticsTracker {

    /**
     * Values for the category argument; each becomes an event name.
     */
    public static class TrackingCategory {
        public static final String appCategory = "App";
        public static final String advertCategory = "Advert";
        public static final String commentCategory = "Comment";
        public static final String storyCategory = "Story";
        public static final String userCategory = "User";
    }

    public void sendActionEvent(String category, String action) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        FlurryAgent.logEvent(category, params);
    }

    public void sendActionLabelEvent(String category, String action, String label, long value) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("label", label);
        params.put("value", String.valueOf(value));
        FlurryAgent.logEvent(category, params);
    }
}
