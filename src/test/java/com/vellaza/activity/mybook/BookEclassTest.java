/*
 * Exercises picking the classes of a book. A student opens the picker directly for book 101 and
 * saves one class. A teacher reaches the picker from a book's catalogue, adds a class, and removes
 * one with a long press. Each saved choice is checked against the bookEclasses rows that the test
 * service holds for the user concerned.
 */
package com.vellaza.activity.mybook;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.vellaza.R;
import com.vellaza.activity.section.DownloadedBook;
import com.vellaza.standin.State;
import com.vellaza.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The classes of a book (a student's class; a teacher's classes). */
public class BookEclassTest extends AppTestCase {

	@Test
	public void studentPicksPlaceAndClassOfBookButCannotSaveWithoutClass() {
		logIn(STUDENT, PASSWORD);
		BookAddEclassActivity add = open(BookAddEclassActivity.class, new Intent(context, BookAddEclassActivity.class).putExtra("bookID", "101"));
		// Clicking the same row twice ticks it and then unticks it, so saving finds no class
		// ticked and shows the prompt.
		clickRow(add, "三年级二班");
		clickRow(add, "三年级二班");
		click(add, R.id.book_add_eclass_navigation_Right);
		waitForToast("请选择班级");
		// ticked in the first school, then another school is picked: only the class ticked there is saved
		clickRow(add, "三年级二班");

		// The new school is picked down the cascade from province to school. Only the class ticked
		// there is saved, which is eclassID 4.
		pick(add, R.id.book_add_eclass_province_view, "浙江省");
		pick(add, R.id.book_add_eclass_city_view, "杭州市");
		pick(add, R.id.book_add_eclass_country_view, "西湖区");
		pick(add, R.id.book_add_eclass_school_view, "西湖小学");
		assertEquals("西湖小学", text(add, R.id.book_add_eclass_school));
		clickRow(add, "五年级一班");
		click(add, R.id.book_add_eclass_navigation_Right);
		waitFor("saved", add::isFinishing);
		assertEquals(1, rows("bookEclasses", "userID", "1").size());
		assertEquals("4", State.s(row("bookEclasses", "userID", "1"), "eclassID"));
	}

	@Test
	public void teacherAddsAndRemovesClassesOfBook() throws Exception {
		logIn(TEACHER, PASSWORD);
		TeacherAddEclassActivity classes = follow(new DownloadedBook(context, TEACHER).catalogue(), R.id.book_catalogue_eclass, TeacherAddEclassActivity.class);
		ListView list = (ListView) classes.findViewById(R.id.my_eclass_list);
		// The teacher starts with one class, and the adapter may still be null until the list is
		// loaded.
		waitFor("classes", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

		BookAddEclassActivity add = follow(classes, R.id.teacher_add_eclass_navigation_Right, BookAddEclassActivity.class);
		clickRow(add, "三年级二班");
		click(add, R.id.book_add_eclass_navigation_Right);
		waitFor("saved", add::isFinishing);
		// Handing the picker's result back makes the class list reload with the added class.
		returnResult(classes, add);
		waitFor("two classes", () -> list.getAdapter().getCount() == 2);

		// A long press on row 0 asks whether to remove that class. Confirming leaves eclassID 2 as
		// the teacher's only row.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("one class left", () -> list.getAdapter().getCount() == 1);
		assertEquals(1, rows("bookEclasses", "userID", "2").size());
		assertEquals("2", State.s(row("bookEclasses", "userID", "2"), "eclassID"));
	}

	/**
	 * Ticks the row of the picker's class list whose class name text equals the given text.
	 */
	private static void clickRow(BookAddEclassActivity add, String text) {
		clickRow((ListView) add.findViewById(R.id.book_add_eclass_list), R.id.book_add_eclass_datarow_eclassname, text);
	}
}
