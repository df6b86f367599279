/*
 * Puts one book on the student's local shelf the way the cloud shelf's sync would. The learning
 * analysis screen must then list that book, with a web view that loads the server's analysis page
 * for that book and user.
 */
package com.vellaza.activity.space.analyse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.vellaza.R;
import com.vellaza.db.entity.BookEntity;
import com.vellaza.db.entity.UserBook;
import com.vellaza.db.entity.UserEntity;
import com.vellaza.db.service.book.BookService;
import com.vellaza.db.service.user.UserBookService;
import com.vellaza.testing.AppTestCase;

import org.junit.Test;

public class LearningAnalyseTest extends AppTestCase {

	/** A book on the user's local shelf, as the cloud shelf's sync puts it there. */
	private void shelve(String bookID, String name) {
		BookEntity book = new BookEntity();
		book.setBookId(bookID);
		book.setBookName(name);
		new BookService(context).saveBook(book);
		UserEntity user = new UserEntity();
		// The book is tied to the user by user name, which here is the student's phone number.
		user.setUserName(STUDENT);
		UserBook userBook = new UserBook();
		userBook.setBook(book);
		userBook.setUser(user);
		new UserBookService(context).save(userBook);
	}

	@Test
	public void eachShelfBookShowsTheServersAnalysisPage() {
		shelve("101", "小学数学三年级(上)");
		LearningAnalyseActivity analyse = follow(signIn(STUDENT, R.id.rbFour), R.id.person_space_learning_analyse_row, LearningAnalyseActivity.class);
		ListView list = (ListView) analyse.findViewById(R.id.learning_analyse_list_view);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("小学数学三年级(上)", text(row, R.id.learning_analyse_book_name));
		WebView page = (WebView) row.findViewById(R.id.learning_analyse_book_webview);
		// The URL is server_id plus book_analyse_api, with domainID set to the book ID 101 and
		// userID to the student's ID 1.
		assertEquals(context.getString(R.string.server_id) + context.getString(R.string.book_analyse_api) + "?domainID=101&userID=1",
				shadowOf(page).getLastLoadedUrl());
	}
}
