/*
 * Exercises the settings screen reached from the person space: feedback, update check, about,
 * help, app sharing and logout. Rows carry no ids and are tapped by label through SetupRows.tap.
 * Feedback is checked in the server's feedbacks rows, sharing in the chooser intent, and logout in
 * files, preferences and the next start.
 */
package com.vellaza.activity.space.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.gson.JsonObject;
import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.SplashActivity;
import com.vellaza.activity.login.UnLoginActivity;
import com.vellaza.standin.State;
import com.vellaza.testing.AppTestCase;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen, a row of the person space. */
public class SetupTest extends AppTestCase {

	/**
	 * Signs in the student on the fourth home tab and opens the settings row.
	 */
	private static Setup setup() {
		return follow(signIn(STUDENT, R.id.rbFour), R.id.person_space_setup_row, Setup.class);
	}

	@Test
	public void feedbackNeedsATextAndIsSentToTheService() {
		Setup setup = setup();
		SetupRows.tap(setup, "意见反馈");
		FeedBack feedback = follow(setup, FeedBack.class);
		click(feedback, R.id.feedback_submit);
		waitForToast("反馈信息不能为空.");
		// An empty message is refused and no feedback reaches the server.
		assertTrue(rows("feedbacks").isEmpty());

		type(feedback, R.id.feedback_msg, "希望增加夜间模式");
		type(feedback, R.id.feedback_contact_way, "wang@example.com");
		click(feedback, R.id.feedback_submit);
		// On success the form is hidden and a success view shown.
		waitFor("sent", () -> feedback.findViewById(R.id.feedback_suc_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, feedback.findViewById(R.id.feedback_view).getVisibility());
		JsonObject sent = rows("feedbacks").get(0);
		// The server gets contact, the row's label and the message joined by slashes, with the
		// sender's userID.
		assertEquals("wang@example.com/意见反馈/希望增加夜间模式", State.s(sent, "contactInfo"));
		assertEquals("1", State.s(sent, "userID"));
	}

	@Test
	public void updateCheckAboutHelpAndShareShowTheSiteAndTheApp() {
		Setup setup = setup();
		// the service offers the version the app already is (seed-core.json)
		SetupRows.tap(setup, "检查更新");
		waitForToast("当前已是最新版本");

		SetupRows.tap(setup, "关于我们");
		AboutActivity about = follow(setup, AboutActivity.class);
		assertEquals("V 1.0", text(about, R.id.about_us_version));
		assertEquals("维拉扎", text(about, R.id.about_us_app_name));
		// The link shown is the site_link string after a fixed label.
		assertEquals("网站链接:" + context.getString(R.string.site_link), text(about, R.id.about_us_link));

		SetupRows.tap(setup, "帮助");
		follow(setup, HelpActivity.class);

		SetupRows.tap(setup, "应用分享");
		ShareAppActivity share = follow(setup, ShareAppActivity.class);
		click(share, R.id.share_app_button);
		// The share button starts a chooser; the send intent it wraps carries the subject and
		// text.
		Intent chooser = waitForStarted(share);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(context.getString(R.string.share_download_url)));
	}

	@Test
	public void logoutClearsTheAccountAndTheCacheAndLeavesForTheLoggedOutScreen() throws Exception {
		// Signed in as the teacher, whose rights the next start must not keep.
		Setup setup = follow(signIn(TEACHER, R.id.rbFour), R.id.person_space_setup_row, Setup.class);
		File cached = new File(context.getCacheDir(), "page.html");
		// A file in the cache dir shows whether logout clears the cache.
		assertTrue(cached.createNewFile());
		SetupRows.tap(setup, "退出账户");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Logout only proceeds once the confirm dialog's positive button is pressed.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = waitForStarted(setup);
		assertEquals(UnLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(setup.isFinishing());
		assertFalse(cached.exists());
		SharedPreferences user = context.getSharedPreferences("userInfo", 0);
		// The account name leaves userInfo, but the player version stays.
		assertFalse(user.contains("USER_NAME"));
		assertEquals("1.0", user.getString("PLAYER_VERSION", null));

		// the next start is a guest, with the guest's own rights, not the teacher's
		follow(open(SplashActivity.class), MainActivity.class);
		assertEquals("1", context.getSharedPreferences("accessTokenInfo", 0).getString("userType", ""));
	}
}
