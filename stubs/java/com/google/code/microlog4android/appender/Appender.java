// Stand-in for microlog4android: where a logger writes its messages.
package com.google.code.microlog4android.appender;

public interface Appender {

	/**
	 * @param priority an android.util.Log priority
	 * @param t may be null
	 */
	void doLog(int priority, String tag, String message, Throwable t);
}
