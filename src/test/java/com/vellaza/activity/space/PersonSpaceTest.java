/*
 * Signs the student in on the fourth tab and checks the space's name and phone, that the add-user
 * row stays hidden for a student, and that each of eight rows starts its own screen. rows and
 * screens are parallel arrays read with the same index, so an entry added to one needs its partner
 * in the other.
 */
package com.vellaza.activity.space;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.game.GameActivity;
import com.vellaza.activity.space.analyse.LearningAnalyseActivity;
import com.vellaza.activity.space.cloudstore.CloudBookStoreActivity;
import com.vellaza.activity.space.message.MessageActivity;
import com.vellaza.activity.space.myprofile.MyProfile;
import com.vellaza.activity.space.myprofile.profilesetup.Profile;
import com.vellaza.activity.space.setup.Setup;
import com.vellaza.activity.space.setup.news.NewsCenterActivity;
import com.vellaza.db.service.bean.user.User;
import com.vellaza.testing.AppTestCase;

import org.junit.Test;

public class PersonSpaceTest extends AppTestCase {

	@Test
	public void spaceShowsTheUserAndOpensEachRow() {
		MainActivity home = signIn(STUDENT, R.id.rbFour);
		assertEquals("王小明", text(home, R.id.person_space_user_displayname));
		assertEquals("手机号：" + STUDENT, text(home, R.id.person_space_user_phone));
		assertEquals(View.GONE, home.findViewById(R.id.person_space_add_user_row).getVisibility());

		int[] rows = { R.id.person_space_activity_row, R.id.person_space_book_store_row, R.id.person_space_learning_analyse_row,
				R.id.person_space_message_row, R.id.person_space_mynews_row, R.id.person_space_setup_row,
				R.id.person_space_profile_row, R.id.person_space_user_info_row };
		Class<?>[] screens = { GameActivity.class, CloudBookStoreActivity.class, LearningAnalyseActivity.class,
				MessageActivity.class, NewsCenterActivity.class, Setup.class, MyProfile.class, Profile.class };
		for (int i = 0; i < rows.length; i++) {
			click(home, rows[i]);
			Intent started = waitForStarted(home);
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Only indexes 6 and 7, the profile row and the user info row, are expected to pass
			// the signed-in user as the "user" extra.
			if (i >= 6) {
				assertEquals(STUDENT, ((User) started.getSerializableExtra("user")).getPhone());
			}
		}
	}
}
