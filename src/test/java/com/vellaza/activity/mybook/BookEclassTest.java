package com.vellaza.activity.mybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.forum.Lists;
import com.vellaza.standin.State;
import com.vellaza.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 7, jobs 2 and 3: the classes of a book (a student's class; a teacher's classes). */
public class BookEclassTest extends AppTestCase {

	@Test
	public void studentPicksPlaceAndClassOfBook() {
		logIn(STUDENT, PASSWORD);
		BookAddEclassActivity add = open(BookAddEclassActivity.class, new Intent(context, BookAddEclassActivity.class).putExtra("bookID", "101"));
		Lists.pick(add, R.id.book_add_eclass_province_view, "浙江省");
		Lists.pick(add, R.id.book_add_eclass_city_view, "杭州市");
		Lists.pick(add, R.id.book_add_eclass_country_view, "西湖区");
		Lists.pick(add, R.id.book_add_eclass_school_view, "西湖小学");
		assertEquals("西湖小学", ((TextView) add.findViewById(R.id.book_add_eclass_school)).getText().toString());
		clickRow(add, "五年级一班");
		click(add, R.id.book_add_eclass_navigation_Right);
		waitFor("saved", add::isFinishing);
		assertEquals("4", State.s(server.state().find("bookEclasses", "userID", "1"), "eclassID"));
	}

	@Test
	public void savingWithoutClassAsksForOne() {
		logIn(STUDENT, PASSWORD);
		BookAddEclassActivity add = open(BookAddEclassActivity.class, new Intent(context, BookAddEclassActivity.class).putExtra("bookID", "101"));
		clickRow(add, "三年级二班");
		clickRow(add, "三年级二班");
		click(add, R.id.book_add_eclass_navigation_Right);
		waitForToast("请选择班级");
		assertTrue(server.state().where("bookEclasses", "userID", "1").isEmpty());
	}

	@Test
	public void teacherAddsAndRemovesClassesOfBook() {
		logIn(TEACHER, PASSWORD);
		TeacherAddEclassActivity classes = open(TeacherAddEclassActivity.class,
				new Intent(context, TeacherAddEclassActivity.class).putExtra("bookID", "101"));
		ListView list = (ListView) classes.findViewById(R.id.my_eclass_list);
		waitFor("classes", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

		click(classes, R.id.teacher_add_eclass_navigation_Right);
		ShadowActivity.IntentForResult request = shadowOf(classes).getNextStartedActivityForResult();
		BookAddEclassActivity add = open(BookAddEclassActivity.class, request.intent);
		clickRow(add, "三年级二班");
		click(add, R.id.book_add_eclass_navigation_Right);
		waitFor("saved", add::isFinishing);
		shadowOf(classes).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		waitFor("two classes", () -> list.getAdapter().getCount() == 2);

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("one class left", () -> list.getAdapter().getCount() == 1);
		assertEquals("2", State.s(server.state().find("bookEclasses", "userID", "2"), "eclassID"));
		assertEquals(1, server.state().where("bookEclasses", "userID", "2").size());
	}

	private static void clickRow(BookAddEclassActivity add, String text) {
		Lists.clickRow((ListView) add.findViewById(R.id.book_add_eclass_list), R.id.book_add_eclass_datarow_eclassname, text);
	}
}
