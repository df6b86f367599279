/*
 * A teacher downloads data through DownloadedBook, opens the book's catalogue and follows the
 * answer-rate button to ForumGroupEclassesActivity. Confirming with no class shows a toast;
 * ticking one class turns the confirm label into a count, and confirming hands the rates back to
 * the catalogue. The test then opens the first child of the first chapter and checks the class IDs
 * and the UserQuestionAccuracy list passed to that page.
 */
package com.vellaza.activity.forum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.vellaza.R;
import com.vellaza.activity.mybook.BookCatalogueActivity;
import com.vellaza.activity.section.DownloadedBook;
import com.vellaza.db.service.bean.user.UserQuestionAccuracy;
import com.vellaza.testing.AppTestCase;

import java.util.List;

import org.junit.Test;

/**
 * In a book's catalogue ("答题情况") a teacher picks a class and gets its answer
 * rates, which the catalogue passes on to the book's pages.
 */
public class ForumGroupEclassesTest extends AppTestCase {

	@Test
	@SuppressWarnings("unchecked")
	public void teacherPicksClassAndItsAnswerRatesGoToTheBooksPages() throws Exception {
		logIn(TEACHER, PASSWORD);
		DownloadedBook book = new DownloadedBook(context, TEACHER);
		book.download("1011");
		BookCatalogueActivity catalogue = book.catalogue();
		ForumGroupEclassesActivity screen = follow(catalogue, R.id.book_catalogue_answer_rate, ForumGroupEclassesActivity.class);
		click(screen, R.id.navigation_Right);
		waitForToast("请选择班级");
		clickRow((ListView) screen.findViewById(R.id.group_eclass_list), R.id.book_add_eclass_datarow_eclassname, "玄武实验小学  三年级一班");
		assertEquals("确定(1)", text(screen, R.id.navigation_Right));
		click(screen, R.id.navigation_Right);
		waitFor("rates", screen::isFinishing);
		// Only after this result is delivered does the catalogue hold the rates it passes on
		// below.
		returnResult(catalogue, screen);

		ExpandableListView chapters = (ExpandableListView) catalogue.findViewById(R.id.book_catalogue_list);
		chapters.expandGroup(0);
		// getChildView builds child 0 of group 0 straight from the adapter, and clicking its inner
		// view starts the page for result.
		click(chapters.getExpandableListAdapter().getChildView(0, 0, false, null, chapters).findViewById(R.id.book_catalogue_children));
		Intent page = shadowOf(catalogue).getNextStartedActivityForResult().intent;
		assertEquals(List.of("1"), page.getStringArrayListExtra("eclassIDs"));
		List<UserQuestionAccuracy> rates = (List<UserQuestionAccuracy>) page.getSerializableExtra("userQuestionAccuracyList");
		assertEquals(2, rates.size());
		UserQuestionAccuracy right = rates.get(0);
		// The first rate is keyed by book, article, test and question IDs joined here with
		// slashes, for example 101/10111/101111/1.
		assertEquals("101/10111/101111/1", right.getBookID() + "/" + right.getArticleID() + "/" + right.getTestID() + "/" + right.getQuestionID());
		assertEquals(100, right.getRate());
		assertEquals(100, right.getAnswerRate());
		assertEquals("2", rates.get(1).getQuestionID());
		assertEquals(0, rates.get(1).getRate());
	}
}
