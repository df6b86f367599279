package com.vellaza.activity.space.friends;

import static com.vellaza.activity.space.SpaceScreens.home;
import static com.vellaza.activity.space.SpaceScreens.tapRow;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.space.OtherPersonSpace;
import com.vellaza.db.service.bean.user.User;
import com.vellaza.testing.AppTestCase;

import org.junit.Test;

public class FollowListsTest extends AppTestCase {

	private static String names(Activity screen) {
		GridView grid = (GridView) screen.findViewById(R.id.person_space_friends_list_gridview);
		waitFor("the list loaded", () -> grid.getAdapter() != null);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.append(names.length() == 0 ? "" : ",").append(((User) grid.getAdapter().getItem(i)).getUserName());
		}
		return names.toString();
	}

	@Test
	public void myFriendsOpenASpaceWithWhomTheyFollowAndWhoFollowsThem() {
		MainActivity home = home(STUDENT, R.id.rbFive);
		assertEquals(View.VISIBLE, home.findViewById(R.id.fragement_myfriends).getVisibility());
		ListView friends = (ListView) home.findViewById(R.id.my_friends_list);
		waitFor("the friends listed", () -> friends.getAdapter() != null);
		assertEquals(1, friends.getAdapter().getCount());
		tapRow(friends, 0);
		OtherPersonSpace space = follow(home, OtherPersonSpace.class);
		assertEquals("李老师", ((TextView) space.findViewById(R.id.other_person_space_user_displayname)).getText().toString());
		TextView following = (TextView) space.findViewById(R.id.other_person_space_following_num);
		waitFor("the counts loaded", () -> following.getText().length() > 0);
		assertEquals("1", following.getText().toString());
		assertEquals("2", ((TextView) space.findViewById(R.id.other_person_space_follower_num)).getText().toString());

		click(space, R.id.other_person_space_following);
		assertEquals("王小明", names(follow(space, Following.class)));
		click(space, R.id.other_person_space_follower);
		assertEquals("王小明,张校长", names(follow(space, Follower.class)));
	}
}
