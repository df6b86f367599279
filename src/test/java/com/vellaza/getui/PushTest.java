/*
 * Follows a push message from its broadcast to the app's screens: with the student logged in, a
 * broadcast for the push receiver must post a notification with the payload's title and
 * description. Tapping that notification starts the splash screen with KILL set in its CONTENT
 * bundle, and the splash then leads through the home screen to the messages.
 */
package com.vellaza.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.vellaza.activity.MainActivity;
import com.vellaza.activity.SplashActivity;
import com.vellaza.activity.space.message.MessageActivity;
import com.vellaza.testing.AppTestCase;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class PushTest extends AppTestCase {

	@Test
	public void aPushBecomesANotificationThatStartsTheAppAtTheMessages() throws Exception {
		logIn(STUDENT, PASSWORD);
		// the app is not running: the push service hands its message to the app's receiver
		Intent push = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID");
		// The action extra and a UTF-8 JSON payload of title, desc and url make up the message.
		push.putExtra("action", 10001);
		push.putExtra("payload", "{\"title\":\"新消息\",\"desc\":\"李老师评论了你的读书报告\",\"url\":\"\"}".getBytes(StandardCharsets.UTF_8));
		context.sendBroadcast(push);
		// Idling the main looper lets the broadcast be handled before the notification is read.
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under id 2.
		Notification notification = shadowOf(manager).getNotification(2);
		assertEquals("新消息", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("李老师评论了你的读书报告", notification.extras.getString(Notification.EXTRA_TEXT));

		PendingIntent tap = notification.contentIntent;
		// Sending the content intent starts the activity it holds; idling lets that start happen.
		tap.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent launch = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue(launch.getBundleExtra("CONTENT").getBoolean("KILL"));

		// The splash opened with that same intent must lead on to the home screen and then to the
		// messages.
		SplashActivity splash = open(SplashActivity.class, launch);
		MainActivity home = follow(splash, MainActivity.class);
		follow(home, MessageActivity.class);
	}
}
