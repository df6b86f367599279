package com.vellaza.activity.login;

import com.vellaza.R;
import com.vellaza.activity.login.forgetpassword.ForgetPasswordActivity;
import com.vellaza.activity.login.forgetpassword.ForgetPasswordPhoneValidateActivity;
import com.vellaza.testing.AppTestCase;

import org.junit.Test;

public class ForgetPasswordTest extends AppTestCase {

	@Test
	public void resetPasswordThenLogInWithTheNewOne() {
		VellaZaLogin login = open(VellaZaLogin.class);
		ForgetPasswordActivity forget = follow(login, R.id.login_forgetpassword, ForgetPasswordActivity.class);
		type(forget, R.id.forget_password_username, STUDENT);
		type(forget, R.id.forget_password_password, "newpass");
		type(forget, R.id.forget_password_password_repeat, "newpass");
		ForgetPasswordPhoneValidateActivity validate = follow(forget, R.id.forget_password_commond_submit, ForgetPasswordPhoneValidateActivity.class);
		click(validate, R.id.forget_password_phone_validate_code_button);
		waitFor("SMS code", () -> server.lastSmsCode(STUDENT) != null);
		type(validate, R.id.forget_password_validate_code, server.lastSmsCode(STUDENT));
		follow(validate, R.id.forget_password_submit, VellaZaLogin.class);

		logIn(STUDENT, "newpass");
	}
}
