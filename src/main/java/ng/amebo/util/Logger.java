/*
 * Routes errors to CrashReporter.logException. out() discards its message, and err(String,
 * Throwable) forwards only the throwable, so msg is not recorded.
 */
package ng.amebo.util;

import java.text.SimpleDateFormat;

public class Logger {
	
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public static void out(String msg) {
	}
	
	public static void err(Throwable ex) {
		err(ex.getMessage(), ex);
	}
	
	public static void err(String msg, Throwable ex) {
		com.crash.report.CrashReporter.logException(ex);
	}

}
