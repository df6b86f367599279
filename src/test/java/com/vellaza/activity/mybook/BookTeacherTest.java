package com.vellaza.activity.mybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.vellaza.R;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.standin.State;
import com.vellaza.testing.AppTestCase;

import org.junit.Test;

/** Issue 7, job 1: a student binds a teacher to a book from the catalogue's "老师" entry. */
public class BookTeacherTest extends AppTestCase {

	private BookAddTeacherActivity openForBook() {
		Book book = new Book();
		book.setDomainID("101");
		book.setDomainName("小学数学三年级(上)");
		Intent intent = new Intent(context, BookAddTeacherActivity.class).putExtra("book", book).putExtra("userName", STUDENT);
		return open(BookAddTeacherActivity.class, intent);
	}

	@Test
	public void studentFindsTeacherByNameAndBindsHim() {
		logIn(STUDENT, PASSWORD);
		BookAddTeacherActivity screen = openForBook();
		type(screen, R.id.book_add_teacher_search_value, "李");
		click(screen, R.id.btnSearch);
		ListView list = (ListView) screen.findViewById(R.id.book_add_teacher_list_view);
		waitFor("teachers", () -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		click(row.findViewById(R.id.book_add_teacher_datarow_add));
		waitForToast("添加成功.");
		View bound = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, bound.findViewById(R.id.book_add_teacher_datarow_add_remind).getVisibility());
		assertEquals("2", State.s(server.state().find("bookTeachers", "userID", "1"), "teacherID"));
	}

	@Test
	public void blankOrUnmatchedSearchSaysSo() {
		logIn(STUDENT, PASSWORD);
		BookAddTeacherActivity screen = openForBook();
		click(screen, R.id.btnSearch);
		waitForToast("查询条件不可为空.");
		type(screen, R.id.book_add_teacher_search_value, "13900000000");
		click(screen, R.id.btnSearch);
		waitForToast("没有查询到相应结果.");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.search_friends_empty).getVisibility());
		assertTrue(server.state().table("bookTeachers").isEmpty());
	}
}
