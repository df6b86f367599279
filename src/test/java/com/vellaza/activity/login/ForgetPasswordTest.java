/*
 * Takes a guest from the splash screen through the forgotten-password flow, then logs in with the
 * new password and ends on the home screen's personal space. The steps follow the screen order:
 * the reset form, then the phone validation that needs the SMS code the test server recorded. Each
 * result is then handed back by hand with returnResult, so that every waiting screen closes in
 * turn.
 */
package com.vellaza.activity.login;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.SplashActivity;
import com.vellaza.activity.login.forgetpassword.ForgetPasswordActivity;
import com.vellaza.activity.login.forgetpassword.ForgetPasswordPhoneValidateActivity;
import com.vellaza.testing.AppTestCase;

import org.junit.Test;

public class ForgetPasswordTest extends AppTestCase {

	/** A guest opens the login from the space, resets the password, is back on that login and lands on the space. */
	@Test
	public void resetPasswordThenLogInWithTheNewOne() {
		MainActivity home = follow(open(SplashActivity.class), MainActivity.class);
		click(home, R.id.rbFour);
		VellaZaLogin login = follow(home, VellaZaLogin.class);
		ForgetPasswordActivity forget = follow(login, R.id.login_forgetpassword, ForgetPasswordActivity.class);
		type(forget, R.id.forget_password_username, STUDENT);
		type(forget, R.id.forget_password_password, "newpass");
		type(forget, R.id.forget_password_password_repeat, "newpass");
		ForgetPasswordPhoneValidateActivity validate = follow(forget, R.id.forget_password_commond_submit, ForgetPasswordPhoneValidateActivity.class);
		click(validate, R.id.forget_password_phone_validate_code_button);
		// The wait covers the gap between the tap and the server recording a code for this phone.
		waitFor("SMS code", () -> server.lastSmsCode(STUDENT) != null);
		type(validate, R.id.forget_password_validate_code, server.lastSmsCode(STUDENT));
		click(validate, R.id.forget_password_submit);
		waitFor("reset", validate::isFinishing);
		// Handing the validation's result to the reset form is what lets the form finish and bring
		// back the login.
		returnResult(forget, validate);
		waitFor("back on the login", forget::isFinishing);

		type(login, R.id.login_username, STUDENT);
		type(login, R.id.login_password, "newpass");
		click(login, R.id.login_submit);
		waitFor("logged in", login::isFinishing);
		returnResult(home, login);
		// The userInfo preferences hold the logged-in phone as USER_NAME, and the space panel
		// shows once the login's result has reached home.
		assertEquals(STUDENT, context.getSharedPreferences("userInfo", 0).getString("USER_NAME", ""));
		assertEquals(View.VISIBLE, home.findViewById(R.id.fragement_person_space).getVisibility());
	}
}
