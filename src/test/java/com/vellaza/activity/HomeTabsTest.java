package com.vellaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.vellaza.R;
import com.vellaza.activity.login.VellaZaLogin;
import com.vellaza.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class HomeTabsTest extends AppTestCase {

	private static ShadowActivity.IntentForResult loginFor(MainActivity home) {
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitFor("the login screen", () -> (started[0] = shadowOf(home).getNextStartedActivityForResult()) != null);
		assertEquals(VellaZaLogin.class.getName(), started[0].intent.getComponent().getClassName());
		return started[0];
	}

	@Test
	public void anAnonymousUserLogsInForTheFriendsAndWorkTabs() {
		MainActivity home = open(MainActivity.class, waitForStarted(open(SplashActivity.class)));

		click(home, R.id.rbFive);
		ShadowActivity.IntentForResult friendsLogin = loginFor(home);
		assertEquals(2, friendsLogin.requestCode);
		shadowOf(home).receiveResult(friendsLogin.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("backing out of the login goes to the first tab", ((RadioButton) home.findViewById(R.id.rbOne)).isChecked());
		assertEquals(View.GONE, home.findViewById(R.id.fragement_myfriends).getVisibility());

		click(home, R.id.rbSix);
		ShadowActivity.IntentForResult workLogin = loginFor(home);
		assertEquals(3, workLogin.requestCode);
		VellaZaLogin login = open(VellaZaLogin.class, workLogin.intent);
		type(login, R.id.login_username, STUDENT);
		type(login, R.id.login_password, PASSWORD);
		click(login, R.id.login_submit);
		waitFor("the login done", login::isFinishing);
		shadowOf(home).receiveResult(workLogin.intent, shadowOf(login).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.fragement_mywork).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.fragement_mybook).getVisibility());
	}
}
