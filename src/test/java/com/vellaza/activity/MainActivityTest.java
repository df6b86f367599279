/*
 * Drives MainActivity under Robolectric through the AppTestCase helpers. One test logs in,
 * prepares a newer version row and a pending test answer, and checks that start-up offers the
 * update, syncs reading, uploads the answer and starts the package installer. Others walk the tabs
 * and their pages, check the two-step back exit, and check that an anonymous user's tabs start
 * VellaZaLogin for a result with request codes 1, 2 and 3. loginFor is shared by those anonymous
 * tests to wait for and verify that login start.
 */
package com.vellaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.vellaza.R;
import com.vellaza.activity.login.VellaZaLogin;
import com.vellaza.db.entity.SectionEntity;
import com.vellaza.db.service.bean.user.UserTestAnswer;
import com.vellaza.db.service.book.SectionService;
import com.vellaza.db.service.user.SyncUserTestService;
import com.vellaza.standin.State;
import com.vellaza.testing.AppTestCase;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen: its start-up work, the tabs (the user-only ones after a login) and leaving with back twice. */
public class MainActivityTest extends AppTestCase {

	@Test
	public void startUpInstallsTheOfferedUpdateSyncsReadingAndUploadsPendingAnswers() throws Exception {
		Intent homeIntent = logIn(STUDENT, PASSWORD);
		// The test then waits for the update dialog that start-up shows for this version code.
		server.state().table("versions").get(0).getAsJsonObject().addProperty("versionCode", "2");
		// an answer to a section of a parsed book that could not be uploaded yet
		SectionEntity section = new SectionEntity();
		section.setId("10111");
		new SectionService(context).saveSection(section);
		UserTestAnswer answer = new UserTestAnswer();
		answer.setArticleID("10111");
		answer.setTestID("t1");
		answer.setQuestionID("q1");
		answer.setAnswer("B");
		answer.setImageUrl(new ArrayList<String>());
		answer.setFileUrl(new ArrayList<String>());
		// The answer is stored as unsynced under the student's phone; listTestAnswer returning
		// null later is how the test sees that the upload emptied this store.
		new SyncUserTestService(context).saveTest(STUDENT, answer);

		MainActivity home = open(MainActivity.class, homeIntent);
		waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The positive button starts the download whose installer intent is checked at the end.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("reading synced", () -> context.getSharedPreferences("first_pref", 0).getLong("SYNC_TIME", 0) > 0);
		// The upload is waited for only after the services started during start-up have been run.
		runStartedServices();
		waitFor("the pending answer uploaded", () -> row("testAnswers", "testID", "t1") != null
				&& new SyncUserTestService(context).listTestAnswer(STUDENT) == null);
		assertEquals("B", State.s(row("testAnswers", "testID", "t1"), "answer"));

		// 立即更新 downloads the offered package and asks for the installer
		Intent install = waitForStarted(home);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer's data URI points at the downloaded file, whose UTF-8 content must match
		// the package body the server serves.
		assertEquals("vellaza 1.0", new String(Files.readAllBytes(Paths.get(install.getData().getPath())), StandardCharsets.UTF_8));
	}

	@Test
	public void tabsSwitchAndBackTwiceLeaves() {
		MainActivity home = signIn(STUDENT, PASSWORD);
		// tabs and pages are parallel arrays: tab i must show page i and hide the other three,
		// e.g. clicking rbThree leaves only fragement_bookupdate VISIBLE.
		int[] tabs = { R.id.rbOne, R.id.rbTwo, R.id.rbThree, R.id.rbFour };
		int[] pages = { R.id.fragement_mybook, R.id.fragement_bookshop, R.id.fragement_bookupdate, R.id.fragement_person_space };
		for (int i = 0; i < tabs.length; i++) {
			click(home, tabs[i]);
			assertTrue(((RadioButton) home.findViewById(tabs[i])).isChecked());
			for (int j = 0; j < pages.length; j++) {
				assertEquals(i == j ? View.VISIBLE : View.GONE, home.findViewById(pages[j]).getVisibility());
			}
		}

		// The first back only shows the exit toast; the activity is not finishing yet.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// System.exit must not stop the JVM running the tests, so checkExit throws a
		// SecurityException carrying the status, and checkPermission is left empty so every other
		// check passes.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("the second back leaves the app");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The earlier manager is restored in finally, whether or not the exit was reached.
			System.setSecurityManager(before);
		}
		assertTrue(home.isFinishing());
		assertEquals("no", context.getSharedPreferences("userInfo", 0).getString("LOGIN_MARK", ""));
	}

	/**
	 * Polls until home has started an activity for result and requires it to be VellaZaLogin with
	 * the given request code; the one-cell array lets the lambda keep what it polled, since a
	 * lambda can only capture effectively final locals.
	 */
	private static ShadowActivity.IntentForResult loginFor(MainActivity home, int requestCode) {
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitFor("the login screen", () -> (started[0] = shadowOf(home).getNextStartedActivityForResult()) != null);
		assertEquals(VellaZaLogin.class.getName(), started[0].intent.getComponent().getClassName());
		assertEquals(requestCode, started[0].requestCode);
		return started[0];
	}

	@Test
	public void anAnonymousUserLogsInForTheFriendsAndWorkTabsAndTheSpaceFollows() {
		// A guest home screen, opened with the intent the splash starts.
		MainActivity home = open(MainActivity.class, waitForStarted(open(SplashActivity.class)));

		click(home, R.id.rbFive);
		// Tab five asks for login with request code 2, and the login is answered as cancelled.
		shadowOf(home).receiveResult(loginFor(home, 2).intent, Activity.RESULT_CANCELED, null);
		// Idling the main looper lets the result's handling run before the tab state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("backing out of the login goes to the first tab", ((RadioButton) home.findViewById(R.id.rbOne)).isChecked());
		assertEquals(View.GONE, home.findViewById(R.id.fragement_myfriends).getVisibility());

		click(home, R.id.rbSix);
		// Tab six uses request code 3; this time the login screen is opened from that intent and
		// completed.
		VellaZaLogin login = open(VellaZaLogin.class, loginFor(home, 3).intent);
		type(login, R.id.login_username, HEADMASTER);
		type(login, R.id.login_password, PASSWORD);
		click(login, R.id.login_submit);
		waitFor("the login done", login::isFinishing);
		// Once the login's result is back, home shows the work page instead of the book page.
		returnResult(home, login);
		assertEquals(View.VISIBLE, home.findViewById(R.id.fragement_mywork).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.fragement_mybook).getVisibility());

		// the person space, made for the guest, now shows the administrator and the add-user row
		click(home, R.id.rbFour);
		assertEquals("张校长", text(home, R.id.person_space_user_displayname));
		assertEquals(View.VISIBLE, home.findViewById(R.id.person_space_add_user_row).getVisibility());
	}

	@Test
	public void aGuestSentToTheSpaceGetsOneLoginScreen() {
		MainActivity home = open(MainActivity.class, waitForStarted(open(SplashActivity.class)));

		// switchContent is called directly instead of clicking the tab; it must start exactly one
		// login, with request code 1.
		home.switchContent(R.id.rbFour);
		loginFor(home, 1);
		// Drains every other activity started for result; none may be a second VellaZaLogin.
		for (ShadowActivity.IntentForResult next; (next = shadowOf(home).getNextStartedActivityForResult()) != null;) {
			assertTrue("no second login screen", !VellaZaLogin.class.getName().equals(next.intent.getComponent().getClassName()));
		}
	}
}
