/*
 * Handles the broadcast sent when the user taps a notification built by PushReceiver. It asks
 * SystemUtils.getAppSatus for the app's state. If the app is not running, it relaunches the app
 * with a flag bundle; otherwise it opens the message screen on top of the main screen.
 */
package com.vellaza.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vellaza.activity.MainActivity;
import com.vellaza.activity.space.message.MessageActivity;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 判断应用运行状态 等于1为前台运行 2为后台运行 3为未运行（被杀死）
		int status = SystemUtils.getAppSatus(context, Constans.PACKAGE_NAME);
		if (Constans.APP_NOT_RUNNING == status) {
			// 启动应用
			Intent it = context.getPackageManager().getLaunchIntentForPackage(
					Constans.PACKAGE_NAME);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// 传递参数到启动页
			Bundle mBundle = new Bundle();
			// 标记应用是被关闭的
			mBundle.putBoolean(Constans.KILL, true);
			// The KILL flag is stored inside a Bundle under the CONTENT key, so the launch screen
			// must read the bundle first and then the flag.
			it.putExtra(Constans.CONTENT, mBundle);
			context.startActivity(it);
		} else {
			// 点击肯定是消息被创建同时状态为后台运行或前台运行 执行消息（进入MessageActiity）
			Intent main = new Intent(context, MainActivity.class);
			main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Intent message = new Intent(context, MessageActivity.class);
			// The order matters: main sits below message, so Back from the message screen lands on
			// the main screen.
			Intent[] intents = { main, message };
			context.startActivities(intents);
		}
	}
}
