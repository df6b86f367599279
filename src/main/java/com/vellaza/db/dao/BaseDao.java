/*
 * Base class that every DAO in this package extends. Its constructor loads the microlog4android
 * configuration for the given context and switches the file appender to append mode, so each DAO
 * constructed repeats that logging setup.
 */
package com.vellaza.db.dao;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.appender.FileAppender;
import com.google.code.microlog4android.config.PropertyConfigurator;

public class BaseDao {
	/**
	 * Static, so every DAO subclass shares this logger, and each constructor call reconfigures it.
	 */
	protected static final Logger logger = LoggerFactory.getLogger();
	private Context context;

	public BaseDao(Context context) {

		this.context = context;
		// Configuration must run before getAppender, because the appender list is built by it.
		PropertyConfigurator.getConfigurator(context).configure();
		// the appender at index 1 is the file appender
		FileAppender fa = (FileAppender) logger
				.getAppender(1);

		// With append on, existing log file content is kept across runs instead of being
		// truncated.
		fa.setAppend(true);
	}
}
