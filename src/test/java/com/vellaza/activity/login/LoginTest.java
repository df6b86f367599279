/*
 * Checks the login form's three outcomes on one screen. A wrong password and an unknown phone each
 * give their own toast and leave the form open, and then the right password starts MainActivity
 * and stores the phone as USER_NAME.
 */
package com.vellaza.activity.login;

import static org.junit.Assert.assertEquals;

import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.testing.AppTestCase;

import org.junit.Test;

public class LoginTest extends AppTestCase {

	@Test
	public void wrongPasswordAndUnknownPhoneGiveTheirMessagesThenLoginOpensHome() {
		VellaZaLogin login = open(VellaZaLogin.class);
		type(login, R.id.login_username, STUDENT);
		type(login, R.id.login_password, "wrong");
		click(login, R.id.login_submit);
		waitForToast("密码输入错误,请重新输入.");

		type(login, R.id.login_username, "13900000000");
		type(login, R.id.login_password, PASSWORD);
		click(login, R.id.login_submit);
		waitForToast("用户账号不存在,请重新输入.");

		type(login, R.id.login_username, STUDENT);
		// The password field still holds PASSWORD from the attempt before, so only the phone is
		// typed again.
		click(login, R.id.login_submit);
		assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
		assertEquals(STUDENT, context.getSharedPreferences("userInfo", 0).getString("USER_NAME", ""));
	}
}
