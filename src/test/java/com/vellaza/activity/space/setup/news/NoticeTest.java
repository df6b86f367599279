/*
 * Tests notices stored on the phone for the student: deleting one by swipe in the notice centre,
 * and by long press and context menu in the notices of the settings. storeNotices saves three
 * messages through NewsService before signing in, and stored reads back the ids left, so each
 * delete is checked in both the list adapter and storage. touch feeds raw MotionEvents to a list,
 * as swipe and long press depend on the event sequence.
 */
package com.vellaza.activity.space.setup.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.space.setup.Setup;
import com.vellaza.activity.space.setup.SetupRows;
import com.vellaza.db.service.bean.log.News;
import com.vellaza.db.service.news.NewsService;
import com.vellaza.testing.AppTestCase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Notices: the messages stored on the phone, in the notice centre (person space) and in the notices of the settings. */
public class NoticeTest extends AppTestCase {

	private MainActivity home;

	/** Three messages the student has already fetched. */
	private void storeNotices() {
		List<News> list = new ArrayList<News>();
		String[][] rows = { { "11", "0", "第二章已更新" }, { "12", "2", "李老师访问了你的空间" }, { "13", "5", "你的读书报告有新评论" } };
		for (String[] row : rows) {
			News news = new News();
			news.setMessageID(row[0]);
			news.setEventType(row[1]);
			news.setContent(row[2]);
			// The id's second digit becomes the day, so ids 11, 12 and 13 get days 1, 2 and 3.
			news.setCreateDate("2015-03-0" + row[0].charAt(1) + " 09:00:00");
			list.add(news);
		}
		// Saved before sign-in, so the screens opened afterwards show them.
		new NewsService(context).saveUserNewsList(list, STUDENT);
		home = signIn(STUDENT, R.id.rbFour);
	}

	private static List<String> stored() {
		List<String> ids = new ArrayList<String>();
		// Ids in the order NewsService lists them; the assertions expect ascending ids.
		for (News news : new NewsService(RuntimeEnvironment.getApplication()).listUserNews(STUDENT)) {
			ids.add(news.getMessageID());
		}
		return ids;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// One event per call with equal down and event times; recycle returns it to the pool after
		// dispatch.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void aSwipeRevealsDeleteWhichRemovesThatNotice() {
		storeNotices();
		NewsCenterActivity centre = follow(home, R.id.person_space_mynews_row, NewsCenterActivity.class);
		ListView list = (ListView) centre.findViewById(R.id.setup_news_system_list);
		assertEquals(3, list.getAdapter().getCount());
		// Child 1 is message 12, whose eventType 2 shows the title 空间访问.
		ViewGroup row = (ViewGroup) list.getChildAt(1);
		assertEquals("空间访问", text(row, R.id.setup_news_datarow_news_title));
		assertEquals("李老师访问了你的空间", text(row, R.id.setup_news_datarow_news_content));

		float y = row.getTop() + row.getHeight() / 2f;
		// The drag starts near the right edge and moves left: from width minus 10 to width minus
		// 250 is 240 px, the scrollX asserted, so the row slides by the full drag.
		touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y);
		touch(list, MotionEvent.ACTION_MOVE, list.getWidth() - 100, y);
		touch(list, MotionEvent.ACTION_MOVE, list.getWidth() - 250, y);
		touch(list, MotionEvent.ACTION_UP, list.getWidth() - 250, y);
		assertEquals(240, row.getScrollX());

		// The delete button revealed on the right removes that notice from the adapter and from
		// storage.
		click(row.findViewById(R.id.setup_news_datarow_news_item_right));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("[11, 13]", stored().toString());
		// The row shown at position 1 after the delete is not left slid open.
		assertEquals(0, ((ViewGroup) list.getChildAt(1)).getScrollX());
	}

	@Test
	public void aLongPressDeletesOnlyThatSystemNotice() {
		storeNotices();
		Setup setup = follow(home, R.id.person_space_setup_row, Setup.class);
		SetupRows.tap(setup, "消息通知");
		NewsActivity notices = follow(setup, NewsActivity.class);
		ListView system = (ListView) notices.findViewById(R.id.setup_news_system_list);
		ListView mine = (ListView) notices.findViewById(R.id.setup_news_my_list);
		assertEquals(3, system.getAdapter().getCount());
		// The second list also holds three rows.
		assertEquals(3, mine.getAdapter().getCount());

		View row = system.getChildAt(2);
		float y = row.getTop() + row.getHeight() / 2f;
		// Holding still for a second on the main looper lets the long press fire before the up.
		touch(system, MotionEvent.ACTION_DOWN, 20, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(system, MotionEvent.ACTION_UP, 20, y);
		// 删除消息, the item of the context menu the long press opens
		notices.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(0));
		// Idling lets the delete run before the counts are checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, system.getAdapter().getCount());
		assertEquals("[11, 12]", stored().toString());
		// Only the system list loses the row; the other list keeps its three.
		assertEquals(3, mine.getAdapter().getCount());
	}
}
