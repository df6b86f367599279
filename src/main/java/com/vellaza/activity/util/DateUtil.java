/*
 * Formats the current time for display and logging.
 */
package com.vellaza.activity.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * 当前时间, 精确到秒, 如 2015-04-16 09:30:00
	 */
	public static String getCurrDateSecondString() {
		// A new formatter is built on every call because SimpleDateFormat cannot be shared between
		// threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
