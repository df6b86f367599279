/*
 * Robolectric tests of the home screen's friends tab, opened with rbFive. The first test signs in
 * and waits for the friends list. It then opens the add-friends screen, searches and taps a result
 * to follow that user, and checks both the server's follows table and the list reloaded when the
 * tab is shown again. The second test logs in while online, removes the active network, and only
 * then opens the home screen, so the tab must show its connection-failure view instead of the
 * list.
 */
package com.vellaza.activity.myfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.myfriends.addfriends.AddFriendsActivity;
import com.vellaza.db.service.bean.user.User;
import com.vellaza.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyFriendsTest extends AppTestCase {

	/**
	 * The friends tab's root view, reached through its fragment so the lookups below stay inside
	 * that tab; it throws a NullPointerException if no fragment has that id.
	 */
	private static View friendsTab(MainActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.fragement_myfriends).getView();
	}

	@Test
	public void searchFindsAUserAndATapFollowsThem() {
		MainActivity home = signIn(STUDENT, R.id.rbFive);
		ListView friends = (ListView) friendsTab(home).findViewById(R.id.my_friends_list);
		// The seeded data gives the student exactly one friend, so a count of 1 also shows that
		// the first load has finished.
		waitFor("my friend", () -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
		click(friendsTab(home).findViewById(R.id.my_friends_navigation_Right));
		AddFriendsActivity add = follow(home, AddFriendsActivity.class);

		// Searching with the text still empty must stop at a toast before any request, so the list
		// checked below is the answer to the second search only.
		click(add, R.id.my_friends_add_search_button);
		assertEquals("查询条件不可为空.", ShadowToast.getTextOfLatestToast());

		type(add, R.id.my_friends_add_search_text, "张");
		click(add, R.id.my_friends_add_search_button);
		ListView found = (ListView) add.findViewById(R.id.my_friends_add_list);
		waitFor("the search answered", () -> found.getAdapter() != null);
		// Searching for this one character matches exactly one user, whose row is read back as a
		// User from the adapter.
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("张校长", ((User) found.getAdapter().getItem(0)).getUserName());

		tapRow(found, 0);
		waitForToast("关注好友成功");
		// The tap has to reach the server: the follows table now holds the pair 1 → 3.
		assertNotNull(row("follows", "userID", "1", "followID", "3"));

		// the tab shown again loads the list again; a friend's beans are those of all the friend's games
		click(home, R.id.rbOne);
		click(home, R.id.rbFive);
		// Leaving for rbOne and coming back reloads the list, which now has the earlier friend
		// plus the new one.
		waitFor("the new friend", () -> friends.getAdapter().getCount() == 2);
		assertEquals("20", text(friends.getAdapter().getView(1, null, friends), R.id.my_friends_datarow_user_beans));
	}

	@Test
	public void offlineTheFriendsTabShowsItsConnectionFailure() {
		Intent homeIntent = logIn(STUDENT, PASSWORD);
		ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network, the app finds no connection when the home screen is opened
		// on the next line.
		shadowOf(network).setActiveNetworkInfo(null);
		MainActivity home = open(MainActivity.class, homeIntent);
		click(home, R.id.rbFive);
		assertEquals(View.VISIBLE, friendsTab(home).findViewById(R.id.connection_fail).getVisibility());
		assertEquals(View.GONE, friendsTab(home).findViewById(R.id.my_friends_list).getVisibility());
	}
}
