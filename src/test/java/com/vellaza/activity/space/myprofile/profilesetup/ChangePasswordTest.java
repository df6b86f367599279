/*
 * Checks the student's change-password screen: empty or mismatched input refused with a toast, a
 * wrong old password refused after a wait, and a successful change that closes the screen, stores
 * the new hash and lets the new password log in. A second test checks that a request failing with
 * the service down closes its progress dialog and keeps the screen open.
 */
package com.vellaza.activity.space.myprofile.profilesetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vellaza.R;
import com.vellaza.activity.util.MD5Util;
import com.vellaza.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChangePasswordTest extends AppTestCase {

	/**
	 * Fills old, new and repeated password, in that order, then submits; each call overwrites all
	 * three fields, so one screen serves every attempt.
	 */
	private static void change(ChangePasswordActivity screen, String old, String newPassword, String repeat) {
		type(screen, R.id.change_password_old_password, old);
		type(screen, R.id.change_password_new_password, newPassword);
		type(screen, R.id.change_password_new_password_repeat, repeat);
		click(screen, R.id.change_password_submit);
	}

	/** The student's change-password screen, from the profile of the space tab. */
	private static ChangePasswordActivity openChangePassword() {
		Profile profile = follow(signIn(STUDENT, R.id.rbFour), R.id.person_space_user_info_row, Profile.class);
		return follow(profile, R.id.profile_page_changepassword, ChangePasswordActivity.class);
	}

	@Test
	public void emptyMismatchedOrWrongPasswordsAreRefusedThenTheNewOneLogsIn() {
		ChangePasswordActivity screen = openChangePassword();
		change(screen, "", "abcdef", "abcdef");
		// Empty and mismatch toasts are read at once after the click, whereas the wrong old
		// password is only reported after a wait.
		assertEquals("旧密码不能为空.", ShadowToast.getTextOfLatestToast());
		change(screen, PASSWORD, "", "");
		assertEquals("新密码不能为空.", ShadowToast.getTextOfLatestToast());
		change(screen, PASSWORD, "abcdef", "abcdeg");
		assertEquals("请检查密码是否一致.", ShadowToast.getTextOfLatestToast());
		change(screen, "654321", "abcdef", "abcdef");
		waitForToast("旧密码填写错误,请重新填写.");
		// A refused change keeps the screen open for another try.
		assertFalse(screen.isFinishing());

		change(screen, PASSWORD, "abcdef", "abcdef");
		waitForToast("密码修改成功.");
		assertTrue(screen.isFinishing());
		// The userInfo preferences keep the MD5 of the new password, not the password itself.
		assertEquals(new MD5Util().GetMD5Code("abcdef"), context.getSharedPreferences("userInfo", 0).getString("PASSWORD", ""));

		logIn(STUDENT, "abcdef");
	}

	@Test
	public void aFailedChangeClosesTheProgressDialog() {
		ChangePasswordActivity screen = openChangePassword();
		serviceDown();
		change(screen, PASSWORD, "abcdef", "abcdef");
		// The dialog shown during the failed request must be closed, with the screen still open.
		waitFor("the dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(screen.isFinishing());
	}
}
