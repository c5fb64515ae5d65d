// Stand-in for the crash reporting SDK (not available): writes each exception to the log.
package com.crash.report;

import android.util.Log;

public class CrashReporter {

    public static void logException(Throwable ex) {
        Log.e("CrashReporter", String.valueOf(ex), ex);
    }
}
