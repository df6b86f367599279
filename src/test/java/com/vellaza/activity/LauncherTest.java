package com.vellaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.login.VellaZaLogin;
import com.vellaza.activity.mybook.Shop;
import com.vellaza.activity.util.PathUtils;
import com.vellaza.db.service.book.BookReadScheduleService;
import com.vellaza.testing.AppTestCase;

import java.io.File;

import org.junit.Test;

/**
 * The start: the launcher unpacks the players on first start, logs in anonymously on a public site
 * and opens the home screen. `mvn test -Dtest=LauncherTest` prints what the home screen shows.
 * With a live login it logs in again first and then goes home (with the notification's bundle:
 * PushTest).
 */
public class LauncherTest extends AppTestCase {

	@Test
	public void firstStartOnAPublicSiteLogsInAnonymouslyAndOpensHome() throws Exception {
		SplashActivity splash = open(SplashActivity.class);
		MainActivity home = follow(splash, MainActivity.class);

		assertTrue("players unpacked", new File(PathUtils.BOOK_PATH + "BOOKS/players/version").exists());
		assertTrue(context.getSharedPreferences("anonInfo", 0).getBoolean("ANON_MARK", false));
		// a user without books starts on the shop tab
		assertTrue(((android.widget.RadioButton) home.findViewById(R.id.rbTwo)).isChecked());
		assertEquals(View.VISIBLE, home.findViewById(R.id.fragement_bookshop).getVisibility());
		System.out.println("[home screen] " + texts(home.getWindow().getDecorView(), new StringBuilder()));

		// the person space asks an anonymous user to log in
		click(home, R.id.rbFour);
		VellaZaLogin login = follow(home, VellaZaLogin.class);
		// a mistyped password, and the guest backs out: the next start is the same guest
		String guest = context.getSharedPreferences("userInfo", 0).getString("USER_NAME", "");
		type(login, R.id.login_username, STUDENT);
		type(login, R.id.login_password, "wrong");
		click(login, R.id.login_submit);
		waitForToast("密码输入错误,请重新输入.");
		resetStatics();
		follow(open(SplashActivity.class), MainActivity.class);
		assertEquals(guest, context.getSharedPreferences("userInfo", 0).getString("USER_NAME", ""));
	}

	@Test
	public void aLaterStartWithALiveLoginLogsInAgainBeforeHome() throws Exception {
		logIn(STUDENT, PASSWORD);
		seed("readings", "{\"userID\": \"2\", \"bookID\": \"101\", \"readPer\": 40, \"articleList\": []}");
		// a new process: the session cookie lived only in memory
		resetStatics();
		MainActivity home = follow(open(SplashActivity.class), MainActivity.class);

		waitFor("the schedule stored", () -> {
			runStartedServices();
			return new BookReadScheduleService(context).queryReadSchedule("101", 40) != null;
		});
		waitFor("reading synced", () -> context.getSharedPreferences("first_pref", 0).getLong("SYNC_TIME", 0) > 0);
		Shop.tab(home);
	}

	@Test
	public void aLaterStartWhoseLoginNoLongerHoldsOpensTheLoginScreen() throws Exception {
		logIn(STUDENT, PASSWORD);
		server.state().find("users", "phone", STUDENT).addProperty("password", "changed elsewhere");
		resetStatics();
		assertEquals(VellaZaLogin.class.getName(), waitForStarted(open(SplashActivity.class)).getComponent().getClassName());
	}

	/** The texts of the visible views, in layout order. */
	private static StringBuilder texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}
}
