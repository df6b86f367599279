/*
 * Drives the screen for binding a teacher to a book, reached from the catalogue. A blank search
 * and a search by a phone number that matches no one each give a toast; the second also shows the
 * empty view. Searching "李" lists one teacher, and tapping add stores a binding on the server and
 * marks the row.
 */
package com.vellaza.activity.mybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.vellaza.R;
import com.vellaza.activity.section.DownloadedBook;
import com.vellaza.standin.State;
import com.vellaza.testing.AppTestCase;

import org.junit.Test;

/** A student binds a teacher to a book from the catalogue's "老师" entry. */
public class BookTeacherTest extends AppTestCase {

	@Test
	public void aBlankOrUnmatchedSearchSaysSoThenTheStudentFindsATeacherByNameAndBindsHim() throws Exception {
		logIn(STUDENT, PASSWORD);
		BookAddTeacherActivity screen = follow(new DownloadedBook(context, STUDENT).catalogue(), R.id.book_catalogue_add_teacher, BookAddTeacherActivity.class);
		// Nothing has been typed yet, so this search is blank.
		click(screen, R.id.btnSearch);
		waitForToast("查询条件不可为空.");
		type(screen, R.id.book_add_teacher_search_value, "13900000000");
		click(screen, R.id.btnSearch);
		waitForToast("没有查询到相应结果.");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.search_friends_empty).getVisibility());

		type(screen, R.id.book_add_teacher_search_value, "李");
		click(screen, R.id.btnSearch);
		ListView list = (ListView) screen.findViewById(R.id.book_add_teacher_list_view);
		waitFor("teachers", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		// No binding exists before the tap, so the row checked at the end can only come from it.
		assertTrue(rows("bookTeachers").isEmpty());
		click(list.getAdapter().getView(0, null, list).findViewById(R.id.book_add_teacher_datarow_add));
		waitForToast("添加成功.");
		// Row 0 is built again from the adapter, so the reminder's visibility shows the adapter's
		// updated data.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.book_add_teacher_datarow_add_remind).getVisibility());
		// The binding links the student (userID 1) to the teacher found (teacherID 2).
		assertEquals("2", State.s(row("bookTeachers", "userID", "1"), "teacherID"));
	}
}
