// Stand-in for microlog4android: appender that writes log lines to a file, truncating it on first write unless set to append.
package com.google.code.microlog4android.appender;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileAppender implements Appender {

	private static final String[] LEVELS = { "", "", "TRACE", "DEBUG", "INFO", "WARN", "ERROR", "FATAL" };

	private final File file;
	private boolean append = false;
	/* after the first write every write appends */
	private boolean written = false;

	public FileAppender(File file) {
		this.file = file;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	@Override
	public synchronized void doLog(int priority, String tag, String message, Throwable t) {
		// a file that cannot be opened loses the line but never fails the caller
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			PrintWriter out = new PrintWriter(new FileWriter(file, append || written));
			try {
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
				out.println(time + " " + LEVELS[priority] + " [" + tag + "] " + message);
				if (t != null) {
					t.printStackTrace(out);
				}
			} finally {
				out.close();
			}
			written = true;
		} catch (IOException e) {
			Log.w(tag, "cannot write log file " + file + ": " + e);
		}
	}
}
