package com.vellaza.activity.mybook;

import static com.vellaza.testing.AppTestCase.seed;
import static com.vellaza.testing.AppTestCase.signIn;
import static com.vellaza.testing.AppTestCase.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.mybook.adapter.MyBookViewAdapter;
import com.vellaza.testing.AppTestCase;

/**
 * The home screen's shelf (MyBook, tab one) as a user sees it: its book tiles by title.
 */
public class Shelf {

	/** The book these tests buy: 小学语文三年级(上), chapters 1021 (free) and 1022. */
	public static final String BOOK = "102";
	public static final String NAME = "小学语文三年级(上)";

	/** The student has bought the book elsewhere; his shelf on the home screen lists it, not downloaded. */
	public static MainActivity homeWithBoughtBook() {
		seed("purchases", "{\"userID\": \"1\", \"bookID\": \"" + BOOK + "\"}");
		// a user with no book on the device starts on the shop tab
		MainActivity home = signIn(AppTestCase.STUDENT, R.id.rbOne);
		waitFor("the bought book on the shelf", () -> tile(home, NAME) != null);
		return home;
	}

	/** As above, and a tap on it has downloaded and parsed its TOC. */
	public static MainActivity homeWithDownloadedBook() {
		MainActivity home = homeWithBoughtBook();
		tap(home, NAME);
		waitFor("the TOC downloaded", () -> holder(home, NAME).bgDowanloadImage.getVisibility() == View.GONE);
		return home;
	}

	/** The tile of a book on the shelf, or null. */
	public static View tile(MainActivity home, String title) {
		GridView grid = (GridView) home.findViewById(R.id.my_book_gridview);
		for (int i = 0; i < grid.getChildCount(); i++) {
			Object tag = grid.getChildAt(i).getTag();
			if (tag instanceof MyBookViewAdapter.ViewHolder && title.contentEquals(((MyBookViewAdapter.ViewHolder) tag).title.getText())) {
				return grid.getChildAt(i);
			}
		}
		return null;
	}

	public static MyBookViewAdapter.ViewHolder holder(MainActivity home, String title) {
		return (MyBookViewAdapter.ViewHolder) tile(home, title).getTag();
	}

	public static void tap(MainActivity home, String title) {
		GridView grid = (GridView) home.findViewById(R.id.my_book_gridview);
		View tile = tile(home, title);
		int position = grid.getPositionForView(tile);
		grid.performItemClick(tile, position, grid.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static MyBook fragment(MainActivity home) {
		return (MyBook) home.getSupportFragmentManager().findFragmentById(R.id.fragement_mybook);
	}
}
