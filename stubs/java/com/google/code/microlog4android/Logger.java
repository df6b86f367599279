// Stand-in for microlog4android: a logger that hands each message at or above its level to its appenders.
package com.google.code.microlog4android;

import android.util.Log;

import com.google.code.microlog4android.appender.Appender;
import com.google.code.microlog4android.appender.LogCatAppender;

import java.util.Collections;
import java.util.List;

public class Logger {

	private static final String TAG = "microlog";

	/* android.util.Log priority; lower ones are dropped */
	private volatile int level = Log.DEBUG;
	/* logcat only until a configurator sets the list */
	private volatile List<Appender> appenders = Collections.<Appender>singletonList(new LogCatAppender());

	Logger() {
	}

	/**
	 * Replaces level and appenders at once (used by the configurator).
	 */
	public void reset(int level, List<Appender> appenders) {
		this.level = level;
		this.appenders = Collections.unmodifiableList(appenders);
	}

	public Appender getAppender(int index) {
		return appenders.get(index);
	}

	public void debug(Object message) {
		log(Log.DEBUG, message, null);
	}

	public void error(Object message, Throwable t) {
		log(Log.ERROR, message, t);
	}

	private void log(int priority, Object message, Throwable t) {
		if (priority < level) {
			return;
		}
		String text = String.valueOf(message);
		for (Appender appender : appenders) {
			appender.doLog(priority, TAG, text, t);
		}
	}
}
