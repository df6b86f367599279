/*
 * Covers registering an account across three screens: phone and password, a school and class
 * picked from cascading lists, and SMS validation. It also checks that a phone already registered
 * gets no code. fillIn drives the shared part and keeps the register and school screens in fields,
 * so the guest test can hand each screen's result back down the chain. One test ends in the
 * automatic login, and the other turns the current guest into the new account.
 */
package com.vellaza.activity.login.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.SplashActivity;
import com.vellaza.activity.login.VellaZaLogin;
import com.vellaza.service.OperateLogService;
import com.vellaza.standin.State;
import com.vellaza.testing.AppTestCase;

import org.junit.Test;

public class RegisterTest extends AppTestCase {

	private static final String PHONE = "13912345678";

	/** From the login screen's register link to the SMS code typed on the phone validation. */
	private RegisterPhoneValidateActivity fillIn(VellaZaLogin login) {
		waitFor("register link", () -> login.findViewById(R.id.login_register).getVisibility() == View.VISIBLE);
		register = follow(login, R.id.login_register, RegisterActivity.class);
		type(register, R.id.register_username, PHONE);
		type(register, R.id.register_password, "abc123");
		type(register, R.id.register_password_repeat, "abc123");
		school = follow(register, R.id.register_commond_submit, RegisterSchoolActivity.class);
		// Asking for a class before any province is chosen shows the prompt toast.
		click(school, R.id.register_school_class_view);
		waitForToast("请选择学校信息.");
		pick(school, R.id.register_school_province_view, "江苏省");
		pick(school, R.id.register_school_city_view, "南京市");
		pick(school, R.id.register_school_county_view, "玄武区");
		pick(school, R.id.register_school_school_view, "玄武实验小学");
		pick(school, R.id.register_school_class_view, "三年级一班");
		RegisterPhoneValidateActivity validate = follow(school, R.id.register_school_submit, RegisterPhoneValidateActivity.class);
		click(validate, R.id.register_phone_validate_code_button);
		waitForToast("验证码已发送到您手机,请注意查收.");
		// The code typed is the last one the test server sent to this phone.
		type(validate, R.id.register_validate_code, server.lastSmsCode(PHONE));
		return validate;
	}

	/**
	 * Set by fillIn and read by the guest test, so they stay null until fillIn has run.
	 */
	private RegisterActivity register;
	private RegisterSchoolActivity school;

	@Test
	public void registerWithSchoolAndSmsCodeEndsLoggedIn() {
		RegisterPhoneValidateActivity validate = fillIn(open(VellaZaLogin.class));
		VellaZaLogin autoLogin = follow(validate, R.id.register_submit, VellaZaLogin.class);
		Intent home = waitForStarted(autoLogin);
		assertEquals("com.vellaza.activity.MainActivity", home.getComponent().getClassName());
		assertEquals(PHONE, context.getSharedPreferences("userInfo", 0).getString("USER_NAME", ""));
		// the automatic login is logged (operation 0004) as the new account's
		Intent log;
		// Service intents are taken one at a time until the one with event 0004 turns up; any
		// other log events before it are skipped.
		do {
			log = waitForService(OperateLogService.class, null);
		} while (!"0004".equals(log.getStringExtra("event")));
		assertEquals(PHONE, log.getStringExtra("userName"));
	}

	@Test
	public void aGuestRegistersFromTheSpaceAndIsThenLoggedInAsThatAccount() {
		MainActivity home = follow(open(SplashActivity.class), MainActivity.class);
		String guest = context.getSharedPreferences("userInfo", 0).getString("USER_ID", "");
		click(home, R.id.rbFour);
		VellaZaLogin login = follow(home, VellaZaLogin.class);
		RegisterPhoneValidateActivity validate = fillIn(login);
		click(validate, R.id.register_submit);
		waitFor("registered", validate::isFinishing);
		// Results flow back from the innermost screen outward: validation to school, school to
		// register, register to login, and then login to home.
		returnResult(school, validate);
		returnResult(register, school);
		returnResult(login, register);
		waitFor("logged in", login::isFinishing);
		returnResult(home, login);

		assertFalse(context.getSharedPreferences("anonInfo", 0).getBoolean("ANON_MARK", true));
		assertEquals(PHONE, context.getSharedPreferences("userInfo", 0).getString("USER_NAME", ""));
		// The new account keeps the guest's userID instead of getting a fresh one.
		assertEquals("the guest became the account", guest, State.s(row("users", "phone", PHONE), "userID"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.fragement_person_space).getVisibility());
	}

	@Test
	public void takenPhoneGetsNoCode() {
		// The validation screen is opened directly with its extras, skipping the earlier screens,
		// using STUDENT's phone, which is already registered.
		Intent intent = new Intent(context, RegisterPhoneValidateActivity.class).putExtra("phone", STUDENT).putExtra("password", "x")
				.putExtra("classID", "1");
		RegisterPhoneValidateActivity validate = open(RegisterPhoneValidateActivity.class, intent);
		click(validate, R.id.register_phone_validate_code_button);
		waitForToast("手机号码已被注册.");
	}
}
