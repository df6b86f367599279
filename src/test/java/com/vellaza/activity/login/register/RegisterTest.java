package com.vellaza.activity.login.register;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.vellaza.R;
import com.vellaza.activity.login.VellaZaLogin;
import com.vellaza.testing.AppTestCase;

import org.junit.Test;

public class RegisterTest extends AppTestCase {

	private static final String PHONE = "13912345678";

	@Test
	public void registerWithSchoolAndSmsCodeEndsLoggedIn() {
		VellaZaLogin login = open(VellaZaLogin.class);
		waitFor("register link", () -> login.findViewById(R.id.login_register).getVisibility() == View.VISIBLE);
		RegisterActivity register = follow(login, R.id.login_register, RegisterActivity.class);
		type(register, R.id.register_username, PHONE);
		type(register, R.id.register_password, "abc123");
		type(register, R.id.register_password_repeat, "abc123");
		RegisterSchoolActivity school = follow(register, R.id.register_commond_submit, RegisterSchoolActivity.class);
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
		type(validate, R.id.register_validate_code, server.lastSmsCode(PHONE));
		VellaZaLogin autoLogin = follow(validate, R.id.register_submit, VellaZaLogin.class);
		Intent home = waitForStarted(autoLogin);
		assertEquals("com.vellaza.activity.MainActivity", home.getComponent().getClassName());
		assertEquals(PHONE, context.getSharedPreferences("userInfo", 0).getString("USER_NAME", ""));
	}

	@Test
	public void takenPhoneGetsNoCode() {
		Intent intent = new Intent(context, RegisterPhoneValidateActivity.class).putExtra("phone", STUDENT).putExtra("password", "x")
				.putExtra("classID", "1");
		RegisterPhoneValidateActivity validate = open(RegisterPhoneValidateActivity.class, intent);
		click(validate, R.id.register_phone_validate_code_button);
		waitForToast("手机号码已被注册.");
	}
}
