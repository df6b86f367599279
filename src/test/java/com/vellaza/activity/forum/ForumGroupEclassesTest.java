package com.vellaza.activity.forum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.db.service.bean.user.UserQuestionAccuracy;
import com.vellaza.testing.AppTestCase;

import java.util.List;

import org.junit.Test;

/**
 * Issue 7, job 4: a teacher picks a class of the book and gets its answer rates, which the
 * catalogue (BookCatalogueActivity, "答题情况") passes on to the book's pages.
 */
public class ForumGroupEclassesTest extends AppTestCase {

	private ForumGroupEclassesActivity openForBook() {
		return open(ForumGroupEclassesActivity.class, new Intent(context, ForumGroupEclassesActivity.class).putExtra("bookID", "101"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void teacherPicksClassAndGetsItsAnswerRates() {
		logIn(TEACHER, PASSWORD);
		ForumGroupEclassesActivity screen = openForBook();
		Lists.clickRow((ListView) screen.findViewById(R.id.group_eclass_list), R.id.book_add_eclass_datarow_eclassname, "玄武实验小学  三年级一班");
		assertEquals("确定(1)", ((TextView) screen.findViewById(R.id.navigation_Right)).getText().toString());
		click(screen, R.id.navigation_Right);
		waitFor("rates", screen::isFinishing);

		assertEquals(1, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(List.of("1"), result.getStringArrayListExtra("eclassIDs"));
		List<UserQuestionAccuracy> rates = (List<UserQuestionAccuracy>) result.getSerializableExtra("userQuestionAccuracyList");
		assertEquals(2, rates.size());
		UserQuestionAccuracy right = rates.get(0);
		assertEquals("101/10111/101111/1", right.getBookID() + "/" + right.getArticleID() + "/" + right.getTestID() + "/" + right.getQuestionID());
		assertEquals(100, right.getRate());
		assertEquals(100, right.getAnswerRate());
		assertEquals("2", rates.get(1).getQuestionID());
		assertEquals(0, rates.get(1).getRate());
	}

	@Test
	public void confirmingWithoutClassAsksForOne() {
		logIn(TEACHER, PASSWORD);
		ForumGroupEclassesActivity screen = openForBook();
		click(screen, R.id.navigation_Right);
		waitForToast("请选择班级");
	}
}
