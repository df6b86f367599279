/*
 * Installs itself as the process-wide default uncaught exception handler and remembers the
 * previous one. For each crash it writes the package name and stack trace to a timestamped file in
 * the crash directory, then passes the crash on to that previous handler. init must run before any
 * crash, since saving uses the stored context.
 */
package com.vellaza.exception;

import android.content.Context;
import android.util.Log;

import com.vellaza.activity.util.PathUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 未捕获异常处理: 把异常写入崩溃日志目录, 再交给系统默认处理。
 * 崩溃日志由 VellaZaUtils.uploadUserCrashLog 上传。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// Must be read before the next line replaces it; otherwise the chained handler would be
		// this object itself.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The file is written before delegating, so it exists even if the previous handler never
		// returns.
		saveCrashInfo(ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		try {
			File dir = new File(PathUtils.ROOT_PATH_CRASH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, "crash-" + PathUtils.MILLI_SECOND_FORMATTER.format(new Date()) + PathUtils.LOG_FILE_SUFFIX);
			PrintWriter writer = new PrintWriter(new FileWriter(file));
			writer.println(context.getPackageName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			Log.e(TAG, "an error occured while writing crash file...", e);
		}
	}
}
