// Stand-in for microlog4android: hands out the one shared logger that the configurator sets up.
package com.google.code.microlog4android;

public class LoggerFactory {

	private static final Logger ROOT = new Logger();

	public static Logger getLogger() {
		return ROOT;
	}
}
