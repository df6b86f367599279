package com.vellaza.activity.login.register;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.vellaza.R;
import com.vellaza.activity.login.VellaZaLogin;
import com.vellaza.activity.space.myprofile.profilesetup.LocationItemsActivity;
import com.vellaza.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class RegisterTest extends AppTestCase {

	private static final String PHONE = "13912345678";

	@Test
	public void registerWithSchoolAndSmsCodeEndsLoggedIn() {
		VellaZaLogin login = open(VellaZaLogin.class);
		waitFor("register link", () -> login.findViewById(R.id.login_register).getVisibility() == View.VISIBLE);
		click(login, R.id.login_register);
		RegisterActivity register = follow(login, RegisterActivity.class);
		type(register, R.id.register_username, PHONE);
		type(register, R.id.register_password, "abc123");
		type(register, R.id.register_password_repeat, "abc123");
		click(register, R.id.register_commond_submit);

		RegisterSchoolActivity school = follow(register, RegisterSchoolActivity.class);
		click(school, R.id.register_school_class_view);
		waitForToast("请选择学校信息.");
		int[] rows = { R.id.register_school_province_view, R.id.register_school_city_view, R.id.register_school_county_view,
				R.id.register_school_school_view, R.id.register_school_class_view };
		for (int row : rows) {
			pick(school, row);
		}
		assertEquals("三年级一班", ((android.widget.TextView) school.findViewById(R.id.register_school_class)).getText().toString());
		click(school, R.id.register_school_submit);

		RegisterPhoneValidateActivity validate = follow(school, RegisterPhoneValidateActivity.class);
		click(validate, R.id.register_phone_validate_code_button);
		waitForToast("验证码已发送到您手机,请注意查收.");
		type(validate, R.id.register_validate_code, server.lastSmsCode(PHONE));
		click(validate, R.id.register_submit);

		VellaZaLogin autoLogin = follow(validate, VellaZaLogin.class);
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

	/** Opens a level's list from the row, picks its first entry and hands the result back. */
	private static void pick(RegisterSchoolActivity school, int row) {
		click(school, row);
		ShadowActivity.IntentForResult request = shadowOf(school).getNextStartedActivityForResult();
		shadowOf(school).getNextStartedActivity();
		LocationItemsActivity items = open(LocationItemsActivity.class, request.intent);
		ListView list = (ListView) items.findViewById(R.id.profile_location_list);
		waitFor("location list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(school).receiveResult(request.intent, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
	}
}
