/*
 * Queries running tasks and the keyguard. getAppSatus and isRunning both inspect at most the 20
 * tasks returned by getRunningTasks and match on each task's top activity. isLock disables the
 * keyguard when the device is locked.
 */
package com.vellaza.getui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;

import java.util.List;

public class SystemUtils {
	/**
	 * 应用运行状态：1为前台运行 2为后台运行 3为未运行
	 */
	@SuppressWarnings("deprecation")
	public static int getAppSatus(Context context, String packageName) {
		// Returns 1 if packageName owns the top task, 2 if it owns any other of the first 20 tasks,
		// and otherwise 3.
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(20);
		if (appProcesses.isEmpty()) {
			return Constans.APP_NOT_RUNNING;
		}
		// Example: if packageName owns the second task but not the first, the loop below returns
		// APP_BACKGROUND.
		if (!appProcesses.get(0).topActivity.getPackageName().equals(packageName)) {
			for (ActivityManager.RunningTaskInfo appProcess : appProcesses) {
				if (appProcess.topActivity.getPackageName().equals(packageName)) {
					return Constans.APP_BACKGROUND;
				}
			}
			return Constans.APP_NOT_RUNNING;
		}
		return Constans.APP_FOREGROUND;
	}

	@SuppressWarnings("deprecation")
	public static boolean isRunning(Context context, String packageName,
			Activity activityName) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(20);
		boolean isAppRunning = false;
		
		for (ActivityManager.RunningTaskInfo appProcess : appProcesses) {
			// Matches the class name of the passed activity instance against each task's top
			// activity; packageName is not consulted.
			if (appProcess.topActivity.getClassName().equals(activityName.getClass().getName())) {
				isAppRunning = true;
				break;
			}
		}
		
		return isAppRunning;
	}

	/**
	 * 申请解锁
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static void isLock(Context context) {
		KeyguardManager km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		// A keyguard lock is requested only when input is restricted, so an unlocked device is
		// left alone.
		boolean screenLocked = km.inKeyguardRestrictedInputMode();
		if (screenLocked) {
			KeyguardManager.KeyguardLock kl = km.newKeyguardLock("");
			kl.disableKeyguard();
		}
	}

}
