// Stand-in for Flurry's analytics SDK (its current jars lack these calls): keeps the settings and an
// in-memory log of the events it is given.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FlurryAgent {

    public static final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<String>());

    static String apiKey;
    static boolean captureUncaughtExceptions = true;
    static boolean logEnabled = true;
    static boolean logEvents = true;
    static boolean pulseEnabled = true;
    static boolean reportLocation = true;

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void setCaptureUncaughtExceptions(boolean value) {
        captureUncaughtExceptions = value;
    }

    public static void setLogEnabled(boolean value) {
        logEnabled = value;
    }

    public static void setLogEvents(boolean value) {
        logEvents = value;
    }

    public static void setPulseEnabled(boolean value) {
        pulseEnabled = value;
    }

    public static void setReportLocation(boolean value) {
        reportLocation = value;
    }

    /**
     * This stub sends nothing to Flurry; it only appends the event id and parameters, as text, to
     * loggedEvents, whatever the logEvents setting.
     */
    public static void logEvent(String eventId, Map<String, String> parameters) {
        loggedEvents.add(eventId + " " + parameters);
    }
}
