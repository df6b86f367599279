/*
 * Stores a last-read date, opens the message screen from the space and checks which notices are
 * fetched, their order, and what opening or deleting one does. openMessages saves the date before
 * the screen opens, so the fetch starts from it, and then waits for an exact number of rows.
 * publish adds notices on the service after the first fetch, which shows that only notices dated
 * after the newest one already stored come in.
 */
package com.vellaza.activity.space.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.webview.WebMessageViewActivity;
import com.vellaza.db.service.bean.log.News;
import com.vellaza.db.service.news.NewsLogService;
import com.vellaza.db.service.news.NewsService;
import com.vellaza.testing.AppTestCase;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MessageTest extends AppTestCase {

	private static String title(ListView list, int position) {
		return text(list.getAdapter().getView(position, null, list), R.id.message_datarow_title);
	}

	/** A notice the site publishes to all its users. */
	private static void publish(String id, String title, String date) {
		// Each notice reuses its title as description and content, and leaves userID and
		// contentUrl empty.
		seed("messages", "{\"messageID\": \"" + id + "\", \"siteID\": \"vellaza\", \"userID\": \"\", \"eventType\": \"0\", \"scopeType\": \"1\", \"title\": \""
				+ title + "\", \"description\": \"" + title + "\", \"content\": \"" + title + "\", \"contentUrl\": \"\", \"createDate\": \"" + date + "\"}");
	}

	/** The student's messages, read last at lastRead, opened from the space once count are listed. */
	private MessageActivity openMessages(MainActivity home, String lastRead, int count) {
		new NewsLogService(context).saveUserNewsLog(STUDENT, lastRead);
		click(home, R.id.rbFour);
		MessageActivity messages = follow(home, R.id.person_space_message_row, MessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.message_list);
		// The wait is for an exact count, so a fetch that brings more or fewer rows times out
		// here.
		waitFor("messages", () -> list.getAdapter().getCount() == count);
		return messages;
	}

	@Test
	public void messagesSinceTheLastReadComeNewestFirstOpenAndLaterOnlyNewOnesAreFetched() {
		MainActivity home = signIn(STUDENT, PASSWORD);
		// the student last read the messages at the start of 2015
		MessageActivity messages = openMessages(home, "2015-01-01 00:00:00", 3);
		ListView list = (ListView) messages.findViewById(R.id.message_list);
		assertEquals("空间访问", title(list, 0));
		assertEquals("内容更新", title(list, 1));
		assertEquals("寒假学习通知", title(list, 2));
		// After the fetch, the last-read log moves to the date of the newest notice listed.
		assertEquals("2015-03-05 16:30:00", new NewsLogService(context).getUserReadingLog(STUDENT).getDate());

		// Row 2, the oldest notice, opens /message/3.html and is marked read, while row 0 stays
		// unread; the stored list keeps the screen's order.
		tapRow(list, 2);
		WebMessageViewActivity page = follow(messages, WebMessageViewActivity.class);
		String url = context.getString(R.string.server_id) + "/message/3.html";
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_message_view)).getLastLoadedUrl());
		List<News> stored = new NewsService(context).listUserNews(STUDENT);
		assertEquals(1, stored.get(2).getIsRead());
		assertEquals(0, stored.get(0).getIsRead());

		// Notice 4 is dated after the stored 2015-03-05 16:30:00 and is fetched; notice 5 is dated
		// before it and is not, so the count goes from 3 to 4.
		publish("4", "期中复习安排", "2015-04-01 08:00:00");
		publish("5", "迟到的旧通知", "2015-03-01 08:00:00");
		MessageActivity again = follow(home, R.id.person_space_message_row, MessageActivity.class);
		ListView list2 = (ListView) again.findViewById(R.id.message_list);
		waitFor("new message", () -> list2.getAdapter().getCount() == 4);
		// The new notice appears last, after the three stored ones.
		assertEquals("期中复习安排", title(list2, 3));
		assertEquals(4, new NewsService(context).listUserNews(STUDENT).size());
	}

	@Test
	public void deletingTheLastMessageShowsTheEmptyView() {
		// From 2015-03-03 on, only one notice is newer, so the list starts with a single row.
		MessageActivity messages = openMessages(signIn(STUDENT, PASSWORD), "2015-03-03 00:00:00", 1);
		ListView list = (ListView) messages.findViewById(R.id.message_list);
		// The long-press listener is called directly on row 0, and its dialog is confirmed with
		// the positive button.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// Deleting the only row swaps the list for the empty view.
		assertEquals(View.VISIBLE, messages.findViewById(R.id.record_empty).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}
}
