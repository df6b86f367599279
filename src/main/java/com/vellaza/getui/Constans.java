/*
 * Shared constants: the app-state codes returned by SystemUtils.getAppSatus, the intent extra
 * keys, and the package whose state the receivers check.
 */
package com.vellaza.getui;

/**
 * 个推相关常量
 * 
 * 
 */
public class Constans {
	// 常量
	public final static int APP_FOREGROUND = 1;
	public final static int APP_BACKGROUND = 2;
	public final static int APP_NOT_RUNNING = 3;
	// 通知传递值KEY
	public final static String CONTENT = "CONTENT";

	public final static String KILL = "KILL";

	public final static String PACKAGE_NAME = "com.vellaza";

}
