/*
 * The headmaster opens the add-user screen from the space and tries three phone numbers: none, an
 * existing student's and an unknown one. The existing user is added and becomes type "2". The
 * unknown number leads, after confirmation, to the create screen, where the chosen role is saved
 * as roleID "8" and the new account can then log in.
 */
package com.vellaza.activity.space.adduser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.standin.State;
import com.vellaza.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AddUserTest extends AppTestCase {

	private static AlertDialog answer(AddUserActivity add, String phone) {
		type(add, R.id.profile_add_user_phone, phone);
		// The reset comes first so that the dialog waited for is the one this click brings up, not
		// one left over from an earlier try.
		ShadowAlertDialog.reset();
		click(add, R.id.profile_add_user_create);
		waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void anAdministratorAddsATrialUserOrCreatesOne() {
		MainActivity home = signIn(HEADMASTER, R.id.rbFour);
		assertEquals(View.VISIBLE, home.findViewById(R.id.person_space_add_user_row).getVisibility());
		AddUserActivity add = follow(home, R.id.person_space_add_user_row, AddUserActivity.class);

		click(add, R.id.profile_add_user_create);
		// With no number typed, only a toast appears and no dialog opens.
		assertEquals("手机号不能为空.", ShadowToast.getTextOfLatestToast());

		assertEquals("添加成功", shadowOf(answer(add, STUDENT)).getMessage().toString());
		assertEquals("2", State.s(row("users", "phone", STUDENT), "type"));

		AlertDialog create = answer(add, "13900000009");
		assertEquals("是否要创建用户：13900000009", shadowOf(create).getMessage().toString());
		create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		CreateUserActivity user = follow(add, CreateUserActivity.class);
		assertEquals("13900000009", text(user, R.id.profile_create_user_phone));
		Spinner role = (Spinner) user.findViewById(R.id.Spinner01);
		// Index 1 of the role spinner is 老师, which the service stores as roleID "8".
		role.setSelection(1);
		waitFor("老师 chosen", () -> "老师".equals(role.getSelectedItem()));
		click(user, R.id.profile_create_user_submit);
		waitForToast("保存成功");
		assertEquals("8", State.s(row("users", "phone", "13900000009"), "roleID"));

		// The created account must be able to log in with "123456".
		logIn("13900000009", "123456");
	}
}
