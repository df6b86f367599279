package com.vellaza.activity.space;

import static com.vellaza.activity.space.SpaceScreens.home;
import static com.vellaza.activity.space.SpaceScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.space.friends.Follower;
import com.vellaza.testing.AppTestCase;

import org.junit.Test;

public class OtherPersonSpaceTest extends AppTestCase {

	private void row(String table, String json) {
		server.state().table(table).add(JsonParser.parseString(json));
	}

	/** The headmaster's space, reached as a user would: friend 李老师's space, then a tap on a fan's avatar. */
	private OtherPersonSpace headmasterSpace() {
		MainActivity home = home(STUDENT, R.id.rbFive);
		ListView friends = (ListView) home.findViewById(R.id.my_friends_list);
		waitFor("the friends listed", () -> friends.getAdapter() != null);
		tapRow(friends, 0);
		OtherPersonSpace teacher = follow(home, OtherPersonSpace.class);
		click(teacher, R.id.other_person_space_follower);
		Follower fans = follow(teacher, Follower.class);
		GridView grid = (GridView) fans.findViewById(R.id.person_space_friends_list_gridview);
		waitFor("the fans listed", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		View avatar = grid.getAdapter().getView(1, null, grid).findViewById(R.id.my_friends_datarow_head_sculpture);
		long now = SystemClock.uptimeMillis();
		avatar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		avatar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		return follow(fans, OtherPersonSpace.class);
	}

	private static String text(OtherPersonSpace space, int id) {
		return ((TextView) space.findViewById(id)).getText().toString();
	}

	@Test
	public void anotherSpaceComparesBooksAndTakesAFollowAndALike() {
		row("readings", "{\"userID\": \"3\", \"bookID\": \"101\", \"readPer\": 50, \"articleList\": []}");
		row("readings", "{\"userID\": \"1\", \"bookID\": \"101\", \"readPer\": 20, \"articleList\": []}");
		row("purchases", "{\"userID\": \"3\", \"bookID\": \"102\"}");
		OtherPersonSpace space = headmasterSpace();
		assertEquals("张校长", text(space, R.id.other_person_space_user_displayname));

		ListView books = (ListView) space.findViewById(R.id.other_person_space_list_view);
		waitFor("the books compared", () -> books.getAdapter() != null);
		View first = books.getAdapter().getView(0, null, books);
		assertEquals("小学数学三年级(上)", ((TextView) first.findViewById(R.id.person_space_datarow_book_title)).getText().toString());
		assertEquals("啊哦，学习进度超过你了呦,加油赶上他吧!", ((TextView) first.findViewById(R.id.person_space_datarow_book_compare)).getText().toString());
		View second = books.getAdapter().getView(1, null, books);
		assertEquals("你还没有添加该书籍,请到书库添加吧,不要落后呦~", ((TextView) second.findViewById(R.id.person_space_datarow_book_compare)).getText().toString());

		waitFor("the profile loaded", () -> space.findViewById(R.id.other_person_space_like_num).getVisibility() == View.VISIBLE);
		assertEquals("0", text(space, R.id.other_person_space_like_num));
		assertEquals(View.VISIBLE, space.findViewById(R.id.other_person_space_add_follow_view).getVisibility());
		click(space, R.id.other_person_space_add_follow);
		waitForToast("关注好友成功");
		assertEquals(View.GONE, space.findViewById(R.id.other_person_space_add_follow_view).getVisibility());

		click(space, R.id.other_person_space_like_view);
		waitFor("the like counted", () -> "1".equals(text(space, R.id.other_person_space_like_num)));
		assertFalse(space.findViewById(R.id.other_person_space_like_view).isClickable());
		JsonObject like = server.state().find("likes", "likeID", "3");
		assertNotNull(like);
		assertEquals("1", like.get("userID").getAsString());
		assertTrue(server.state().where("follows", "userID", "1").stream().anyMatch(f -> "3".equals(f.get("followID").getAsString())));
	}
}
