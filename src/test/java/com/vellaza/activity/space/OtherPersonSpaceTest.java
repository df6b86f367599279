/*
 * Walks from the student's only friend to that friend's space, then to its follow lists and a
 * fan's space, and checks each screen against rows seeded on the service or written by the
 * student's taps. The helpers poll with waitFor because lists, counts and profiles arrive after
 * their screens open, and teacherSpace() returns only once the following count is filled in. The
 * second test takes the service down after that space has loaded, so only the two list screens
 * fail.
 */
package com.vellaza.activity.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.space.friends.Follower;
import com.vellaza.activity.space.friends.Following;
import com.vellaza.db.service.bean.user.User;
import com.vellaza.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Another user's space, reached from my friends and the lists of whom they follow and who follows them. */
public class OtherPersonSpaceTest extends AppTestCase {

	/** The names in a following or follower list. */
	private static String names(Activity screen) {
		GridView grid = (GridView) screen.findViewById(R.id.person_space_friends_list_gridview);
		// The adapter is set only when the list arrives, so the test waits for it before reading
		// any count.
		waitFor("the list loaded", () -> grid.getAdapter() != null);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// No comma goes before the first name, so two fans come out as "a,b" with nothing at
			// either end.
			names.append(names.length() == 0 ? "" : ",").append(((User) grid.getAdapter().getItem(i)).getUserName());
		}
		return names.toString();
	}

	/** The teacher's space, from the student's friends, once its counts have loaded. */
	private static OtherPersonSpace teacherSpace() {
		MainActivity home = signIn(STUDENT, R.id.rbFive);
		ListView friends = (ListView) home.findViewById(R.id.my_friends_list);
		waitFor("the friends listed", () -> friends.getAdapter() != null);
		// Exactly one friend is expected, and row 0 is the one tapped.
		assertEquals(1, friends.getAdapter().getCount());
		tapRow(friends, 0);
		OtherPersonSpace teacher = follow(home, OtherPersonSpace.class);
		assertEquals("李老师", text(teacher, R.id.other_person_space_user_displayname));
		// An empty following count means the profile request has not answered yet.
		waitFor("the counts loaded", () -> text(teacher, R.id.other_person_space_following_num).length() > 0);
		return teacher;
	}

	@Test
	public void aFriendsFollowListsLeadToASpaceThatComparesBooksAndTakesAFollowAndALike() {
		// User 3 has read book 101 to 50% against the student's 20%, and has bought book 102,
		// which the student lacks; both comparison texts below follow from these rows.
		seed("readings", "{\"userID\": \"3\", \"bookID\": \"101\", \"readPer\": 50, \"articleList\": []}");
		seed("readings", "{\"userID\": \"1\", \"bookID\": \"101\", \"readPer\": 20, \"articleList\": []}");
		seed("purchases", "{\"userID\": \"3\", \"bookID\": \"102\"}");
		OtherPersonSpace teacher = teacherSpace();
		assertEquals("1", text(teacher, R.id.other_person_space_following_num));
		assertEquals("2", text(teacher, R.id.other_person_space_follower_num));
		assertEquals("王小明", names(follow(teacher, R.id.other_person_space_following, Following.class)));
		Follower fans = follow(teacher, R.id.other_person_space_follower, Follower.class);
		assertEquals("王小明,张校长", names(fans));

		// a tap on a fan's avatar opens that fan's space
		GridView grid = (GridView) fans.findViewById(R.id.person_space_friends_list_gridview);
		// Position 1 is the second fan, who is user 3 going by the follows row checked later.
		View avatar = grid.getAdapter().getView(1, null, grid).findViewById(R.id.my_friends_datarow_head_sculpture);
		long now = SystemClock.uptimeMillis();
		// The tap is sent as a down event and an up event at the same instant and spot.
		avatar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		avatar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		OtherPersonSpace space = follow(fans, OtherPersonSpace.class);
		assertEquals("张校长", text(space, R.id.other_person_space_user_displayname));

		ListView books = (ListView) space.findViewById(R.id.other_person_space_list_view);
		waitFor("the books compared", () -> books.getAdapter() != null);
		View first = books.getAdapter().getView(0, null, books);
		assertEquals("小学数学三年级(上)", text(first, R.id.person_space_datarow_book_title));
		// 50% against 20% gives the text saying the fan's progress is ahead on book 101; book 102,
		// which the student does not have, gives the text asking them to add it.
		assertEquals("啊哦，学习进度超过你了呦,加油赶上他吧!", text(first, R.id.person_space_datarow_book_compare));
		assertEquals("你还没有添加该书籍,请到书库添加吧,不要落后呦~", text(books.getAdapter().getView(1, null, books), R.id.person_space_datarow_book_compare));

		waitFor("the profile loaded", () -> space.findViewById(R.id.other_person_space_like_num).getVisibility() == View.VISIBLE);
		assertEquals("0", text(space, R.id.other_person_space_like_num));
		assertEquals(View.VISIBLE, space.findViewById(R.id.other_person_space_add_follow_view).getVisibility());
		click(space, R.id.other_person_space_add_follow);
		waitForToast("关注好友成功");
		// After a successful follow the add-follow row hides, and the service holds a follows row
		// from user 1 to user 3.
		assertEquals(View.GONE, space.findViewById(R.id.other_person_space_add_follow_view).getVisibility());
		assertNotNull(row("follows", "userID", "1", "followID", "3"));

		click(space, R.id.other_person_space_like_view);
		waitFor("the like counted", () -> "1".equals(text(space, R.id.other_person_space_like_num)));
		// A like counts once: the count goes from 0 to 1 and the view stops taking clicks.
		assertFalse(space.findViewById(R.id.other_person_space_like_view).isClickable());
		assertNotNull(row("likes", "likeID", "3", "userID", "1"));

		// opened again, the space shows the like given before and takes no second one
		OtherPersonSpace again = open(OtherPersonSpace.class, space.getIntent());
		TextView likes = (TextView) again.findViewById(R.id.other_person_space_like_num);
		waitFor("the profile loaded again", () -> likes.getVisibility() == View.VISIBLE);
		assertEquals("1", likes.getText().toString());
		assertEquals(R.drawable.icon_like_pre, shadowOf(likes.getCompoundDrawables()[0]).getCreatedFromResId());
		assertFalse(again.findViewById(R.id.other_person_space_like_view).isClickable());
	}

	@Test
	public void followListsThatFailToLoadShowTheFailureView() {
		OtherPersonSpace teacher = teacherSpace();
		// The service goes down only after the space has loaded, so the failures below come from
		// the list screens alone.
		serviceDown();
		for (Activity list : new Activity[] {
				follow(teacher, R.id.other_person_space_following, Following.class),
				follow(teacher, R.id.other_person_space_follower, Follower.class) }) {
			waitFor("the failure view", () -> list.findViewById(R.id.connection_fail).getVisibility() == View.VISIBLE);
		}
		// Every dialog shown during the test must be closed once the lists have failed.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}
}
