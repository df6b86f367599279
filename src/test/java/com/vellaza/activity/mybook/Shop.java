package com.vellaza.activity.mybook;

import static com.vellaza.testing.AppTestCase.follow;
import static com.vellaza.testing.AppTestCase.open;
import static com.vellaza.testing.AppTestCase.waitFor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.bookdetail.BookDetailActivity;
import com.vellaza.db.service.bean.book.BookStore;
import com.vellaza.testing.AppTestCase;

import org.robolectric.RuntimeEnvironment;

/**
 * Steps through the shop as a user takes them: the shop tab of the home screen, a book's detail.
 */
public class Shop {

	/** The shop tab of the home screen once it lists its first page. */
	public static ListView tab(MainActivity home) {
		home.findViewById(R.id.rbTwo).performClick();
		ListView list = (ListView) home.findViewById(R.id.site_book_store_list);
		waitFor("shop list", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
		return list;
	}

	/** The row of a book in a list of the shop, found by its title. */
	public static View bookRow(View list, String title) {
		View row = title(list, title);
		while (!(row.getParent() instanceof ListView) && ((View) row.getParent()).getId() != R.id.site_book_store_datarow_books) {
			row = (View) row.getParent();
		}
		return row;
	}

	private static View title(View view, String title) {
		if (view.getId() == R.id.my_book_store_datarow_book_title && title.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = title(((ViewGroup) view).getChildAt(i), title);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps a book on the shop tab and opens the detail screen it starts, once it shows the book. */
	public static BookDetailActivity detail(MainActivity home, String bookID) {
		ListView list = tab(home);
		String title = book(bookID).get("domainName").getAsString();
		View row = bookRow(list, title);
		row.performClick();
		return loaded(follow(home, BookDetailActivity.class));
	}

	/** The detail screen as the shop opens it: the book as BookStore in the extra "bookdetail". */
	public static BookDetailActivity detail(String bookID) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
		intent.putExtra("bookdetail", new Gson().fromJson(book(bookID), BookStore.class));
		return loaded(open(BookDetailActivity.class, intent));
	}

	private static BookDetailActivity loaded(BookDetailActivity detail) {
		ListView chapters = (ListView) detail.findViewById(R.id.book_detail_book_catalog_listview);
		waitFor("catalogue", () -> chapters.getAdapter() != null && chapters.getAdapter().getCount() > 1);
		return detail;
	}

	private static JsonObject book(String bookID) {
		return AppTestCase.row("books", "domainID", bookID);
	}
}
