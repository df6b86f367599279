// Stand-in for microlog4android: sets the shared logger's level and appenders from assets/microlog.properties.
package com.google.code.microlog4android.config;

import android.content.Context;
import android.util.Log;

import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.appender.Appender;
import com.google.code.microlog4android.appender.FileAppender;
import com.google.code.microlog4android.appender.LogCatAppender;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PropertyConfigurator {

	private static final String FILE = "microlog.properties";
	private static final String[] LEVELS = { "", "", "TRACE", "DEBUG", "INFO", "WARN", "ERROR", "FATAL" };

	private final Context context;

	private PropertyConfigurator(Context context) {
		this.context = context;
	}

	public static PropertyConfigurator getConfigurator(Context context) {
		return new PropertyConfigurator(context);
	}

	/**
	 * Keys: microlog.level (TRACE..FATAL), microlog.appender (names split by ';', e.g.
	 * LogCatAppender;FileAppender) and microlog.appender.FileAppender.File (a file name under the
	 * app's external files folder). An unreadable file leaves the logger as it was.
	 */
	public void configure() {
		Properties props = new Properties();
		try {
			InputStream in = context.getAssets().open(FILE);
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w("microlog", "cannot read assets/" + FILE + ": " + e);
			return;
		}

		int level = Log.DEBUG;
		String levelName = props.getProperty("microlog.level", "").trim().toUpperCase();
		for (int i = Log.VERBOSE; i < LEVELS.length; i++) {
			if (LEVELS[i].equals(levelName)) {
				level = i;
			}
		}

		List<Appender> appenders = new ArrayList<Appender>();
		for (String name : props.getProperty("microlog.appender", "").split(";")) {
			// a full class name counts by its last part
			name = name.trim().substring(name.trim().lastIndexOf('.') + 1);
			if (name.equals("LogCatAppender")) {
				appenders.add(new LogCatAppender());
			} else if (name.equals("FileAppender")) {
				String fileName = props.getProperty("microlog.appender.FileAppender.File", "microlog.txt").trim();
				File dir = context.getExternalFilesDir(null);
				if (dir == null) {
					dir = context.getFilesDir();
				}
				appenders.add(new FileAppender(new File(dir, fileName)));
			} else if (name.length() > 0) {
				Log.w("microlog", "unknown appender " + name);
			}
		}
		LoggerFactory.getLogger().reset(level, appenders);
	}
}
