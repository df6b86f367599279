// Stand-in for microlog4android: appender that writes to logcat through android.util.Log.
package com.google.code.microlog4android.appender;

import android.util.Log;

public class LogCatAppender implements Appender {

	@Override
	public void doLog(int priority, String tag, String message, Throwable t) {
		if (t != null) {
			message = message + "\n" + Log.getStackTraceString(t);
		}
		Log.println(priority, tag, message);
	}
}
