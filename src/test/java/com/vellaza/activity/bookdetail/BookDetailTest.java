/*
 * Opens BookDetailActivity from the shop through the Shop and Shelf helpers and checks what it
 * shows for different users and books: the price text, chapter titles, and which of the download,
 * continue-reading and buy buttons are visible. The free-book test follows the download into the
 * catalogue screen and checks the Book it receives; the buying tests check the payment intent and,
 * for a guest, the detour through VellaZaLogin and back.
 */
package com.vellaza.activity.bookdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.SplashActivity;
import com.vellaza.activity.login.VellaZaLogin;
import com.vellaza.activity.mybook.BookCatalogueActivity;
import com.vellaza.activity.mybook.BuyBookPayActivity;
import com.vellaza.activity.mybook.Shelf;
import com.vellaza.activity.mybook.Shop;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.user.UserBookService;
import com.vellaza.service.BookDataService;
import com.vellaza.testing.AppTestCase;

import org.junit.Test;

/**
 * A book's detail from the shop: its catalogue and price, adding a free book to the shelf, and
 * who may buy a priced one.
 */
public class BookDetailTest extends AppTestCase {

	/**
	 * Asks the adapter for a fresh view of the given position, with no recycled view, so the row
	 * need not be on screen, and returns its chapter title text.
	 */
	private static String chapter(BookDetailActivity detail, int row) {
		ListView list = (ListView) detail.findViewById(R.id.book_detail_book_catalog_listview);
		return text(list.getAdapter().getView(row, null, list), R.id.book_chapter_title);
	}

	/**
	 * The buttons are looked up under the catalogue ListView rather than the whole activity, which
	 * is where the detail places them.
	 */
	private static int visibility(BookDetailActivity detail, int id) {
		return detail.findViewById(R.id.book_detail_book_catalog_listview).findViewById(id).getVisibility();
	}

	@Test
	public void freeBookIsAddedToTheShelfDownloadedAndOpened() {
		// the student bound a teacher to the book before (BookTeacherTest)
		seed("bookTeachers", "{\"userID\": \"1\", \"bookID\": \"101\", \"teacherID\": \"2\"}");
		MainActivity home = signIn(STUDENT, PASSWORD);
		BookDetailActivity detail = Shop.detail(home, "101");
		assertEquals("免费", text(detail, R.id.book_detail_book_price));
		assertEquals("第1章 万以内的加法和减法", chapter(detail, 2));
		assertEquals(View.GONE, visibility(detail, R.id.book_detail_buy_book));
		assertEquals(View.GONE, visibility(detail, R.id.book_detail_continue_read));

		click(detail, R.id.book_detail_download_local);
		waitFor("the book added and downloaded", () -> visibility(detail, R.id.book_detail_continue_read) == View.VISIBLE
				&& row("bookAdds", "bookID", "101", "userID", "1") != null);
		assertEquals(View.GONE, visibility(detail, R.id.book_detail_download_local));
		// The teacher name comes from the bookTeachers row seeded at the start of the test.
		assertEquals("李老师", new UserBookService(context).queryUserBook(STUDENT, "101").getTeacherName());
		// the reading records of the book's readers go to the record service
		waitForService(BookDataService.class, "compareData");

		click(detail, R.id.book_detail_continue_read);
		Intent catalogue = waitForStarted(detail);
		assertEquals(BookCatalogueActivity.class.getName(), catalogue.getComponent().getClassName());
		// The catalogue receives the whole Book as a Serializable extra; its domain ID, its buy
		// flag "1" and its teacher name are what the detail handed on.
		assertEquals("101", ((Book) catalogue.getSerializableExtra("book")).getDomainID());
		// the catalogue knows the book is the user's (BuyBookTest: a priced book's chapter asks its prices)
		assertEquals("1", ((Book) catalogue.getSerializableExtra("book")).getIsBuy());
		assertEquals("李老师", ((Book) catalogue.getSerializableExtra("book")).getTeacherName());
	}

	@Test
	public void aBookOnTheShelfWhoseCatalogueIsNotDownloadedOffersItsDownload() {
		// bought elsewhere: the shelf lists it from the cloud, not yet downloaded
		BookDetailActivity detail = Shop.detail(Shelf.homeWithBoughtBook(), Shelf.BOOK);
		assertEquals(View.GONE, visibility(detail, R.id.book_detail_continue_read));
		click(detail, R.id.book_detail_download_local);
		waitFor("the book downloaded", () -> visibility(detail, R.id.book_detail_continue_read) == View.VISIBLE);
		// Status 1 on the stored user book is what this test takes as downloaded.
		assertEquals(1, new UserBookService(context).queryUserBook(STUDENT, Shelf.BOOK).getStatus());
	}

	@Test
	public void discountPriceIsShownAndTheBuyButtonOpensPaymentWithIt() {
		logIn(STUDENT, PASSWORD);
		BookDetailActivity detail = Shop.detail("103");
		assertEquals("25学币", text(detail, R.id.book_detail_book_price));
		// numberFormat -1: no chapter numbers
		assertEquals("Unit 1", chapter(detail, 1));
		assertEquals(View.VISIBLE, visibility(detail, R.id.book_detail_buy_book));
		click(detail, R.id.book_detail_buy_book);
		Intent pay = waitForStarted(detail);
		assertEquals(BuyBookPayActivity.class.getName(), pay.getComponent().getClassName());
		// The payment screen gets the book ID and the price as strings, the price being the
		// discounted 25 shown in the label.
		assertEquals("103", pay.getStringExtra("bookID"));
		assertEquals("25", pay.getStringExtra("bookPrice"));
	}

	@Test
	public void teachersAreNotOfferedTheBuyButton() {
		// The same priced book shows its buy button to a guest in the next test, but not to a
		// teacher.
		logIn(TEACHER, PASSWORD);
		BookDetailActivity detail = Shop.detail("102");
		assertEquals("20学币", text(detail, R.id.book_detail_book_price));
		assertEquals(View.GONE, visibility(detail, R.id.book_detail_buy_book));
		assertEquals(View.VISIBLE, visibility(detail, R.id.book_detail_download_local));
	}

	@Test
	public void anAnonymousBuyerIsSentToLogin() {
		MainActivity home = open(MainActivity.class, waitForStarted(open(SplashActivity.class)));
		BookDetailActivity detail = Shop.detail(home, "102");
		click(detail, R.id.book_detail_buy_book);
		Intent started = waitForStarted(detail);
		assertEquals(VellaZaLogin.class.getName(), started.getComponent().getClassName());
		// Tapping buy as a guest creates no order on the server before the login.
		assertTrue(rows("orders").isEmpty());

		// he logs in as the student, who bought the book elsewhere: back on the detail it is his
		seed("purchases", "{\"userID\": \"1\", \"bookID\": \"102\"}");
		VellaZaLogin login = open(VellaZaLogin.class, started);
		type(login, R.id.login_username, STUDENT);
		type(login, R.id.login_password, PASSWORD);
		click(login, R.id.login_submit);
		waitFor("logged in", login::isFinishing);
		// After the login's result returns, the detail must hide the buy button, because the
		// seeded purchase makes the book the student's.
		returnResult(detail, login);
		waitFor("no buy button", () -> visibility(detail, R.id.book_detail_buy_book) == View.GONE);
	}
}
