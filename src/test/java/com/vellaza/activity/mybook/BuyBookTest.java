package com.vellaza.activity.mybook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.vellaza.R;
import com.vellaza.activity.bookdetail.BookDetailActivity;
import com.vellaza.activity.section.BookSectionActivity;
import com.vellaza.db.entity.UserChapter;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.bean.book.Chapter;
import com.vellaza.db.service.book.BookChapterService;
import com.vellaza.db.service.user.UserBookService;
import com.vellaza.db.service.user.UserChapterService;
import com.vellaza.testing.AppTestCase;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * A chapter that is not on the device (BuyBookActivity, opened from the catalogue through the
 * reader, or as the reader's transition page opens it): the prices it offers and buying the book
 * from there.
 */
public class BuyBookTest extends AppTestCase {

	/** Adds the book to the shelf from its detail screen (TOC downloaded and parsed). */
	private BookDetailActivity onShelf(BookDetailActivity detail) {
		click(detail, R.id.book_detail_download_local);
		waitFor("book on the shelf", () -> detail.findViewById(R.id.book_detail_continue_read).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** BuyBookActivity with the extras BookTransitionSectionActivity gives it. */
	private BuyBookActivity chapterScreen(String bookID, String chapterID) {
		Book book = null;
		for (Book b : new UserBookService(context).listUserBook(STUDENT)) {
			book = bookID.equals(b.getDomainID()) ? b : book;
		}
		List<Chapter> chapters = new BookChapterService(context).listBookChapter(bookID);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyBookActivity.class);
		intent.putExtra("book", book);
		for (int i = 0; i < chapters.size(); i++) {
			if (chapterID.equals(chapters.get(i).getModuleID())) {
				intent.putExtra("chapter", chapters.get(i));
				intent.putExtra("up_chapter", i > 0 ? chapters.get(i - 1) : null);
				intent.putExtra("next_chapter", i + 1 < chapters.size() ? chapters.get(i + 1) : null);
			}
		}
		intent.putExtra("section", (java.io.Serializable) null);
		intent.putExtra("userName", STUDENT);
		return open(BuyBookActivity.class, intent);
	}

	@Test
	public void aChapterOffersItsDownloadOrTheWholeBooksPrice() {
		// from the home screen: the shop's detail adds the book, 继续阅读 opens its catalogue
		BookDetailActivity detail = onShelf(Shop.detail(signIn(STUDENT, PASSWORD), "102"));
		BookCatalogueActivity catalogue = follow(detail, R.id.book_detail_continue_read, BookCatalogueActivity.class);
		ExpandableListView chapters = (ExpandableListView) catalogue.findViewById(R.id.book_catalogue_list);
		click(BookCatalogueTest.group(chapters, 1).groupBuyImg);
		BuyBookActivity priced = follow(follow(catalogue, BookSectionActivity.class), BuyBookActivity.class);
		// chapters are sold only with their book
		waitFor("prices", () -> "20 学币".equals(text(priced, R.id.book_chapter_buy_book)));
		assertEquals("请购买整书", text(priced, R.id.book_chapter_download_chapter_progress));
		assertEquals(View.GONE, priced.findViewById(R.id.book_chapter_buy_chapter).getVisibility());
		assertEquals(View.GONE, priced.findViewById(R.id.book_chapter_download_chapter).getVisibility());

		BuyBookActivity free = chapterScreen("102", "1021");
		// the free chapter is marked bought by the TOC: download, no prices
		assertEquals(View.VISIBLE, free.findViewById(R.id.book_chapter_download_chapter).getVisibility());
		assertEquals(View.GONE, free.findViewById(R.id.book_chapter_buy_book_view).getVisibility());

		// a book without chapter prices: the chapter downloads, the book offers its discount
		onShelf(Shop.detail("103"));
		BuyBookActivity whole = chapterScreen("103", "1031");
		waitFor("prices", () -> "25 学币".equals(text(whole, R.id.book_chapter_buy_book)));
		assertEquals(View.GONE, whole.findViewById(R.id.book_chapter_buy_chapter).getVisibility());
		assertEquals(View.VISIBLE, whole.findViewById(R.id.book_chapter_download_chapter).getVisibility());

		// the catalogue's free chapter downloaded from its row: 下载本书 has nothing left to fetch
		click(BookCatalogueTest.group(chapters, 0).groupDownloadImg);
		waitFor("the chapter downloaded", () -> BookCatalogueTest.group(chapters, 0).expandImage.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, catalogue.findViewById(R.id.book_catalogue_download_book).getVisibility());
	}

	@Test
	public void buyingTheBookMarksItsChaptersAndDownloadsTheChapter() {
		logIn(STUDENT, PASSWORD);
		onShelf(Shop.detail("102"));
		// the free first chapter is on the device; the catalogue stays open below the chapter screen
		UserChapter first = new UserChapterService(context).queryUserChapter(STUDENT, "1021");
		first.setDownload(1);
		new UserChapterService(context).update(first);
		Intent book = new Intent(context, BookCatalogueActivity.class).putExtra("book", new UserBookService(context).listUserBook(STUDENT).get(0));
		ExpandableListView list = (ExpandableListView) open(BookCatalogueActivity.class, book).findViewById(R.id.book_catalogue_list);
		BuyBookActivity screen = chapterScreen("102", "1022");
		waitFor("prices", () -> "20 学币".equals(text(screen, R.id.book_chapter_buy_book)));
		click(screen, R.id.book_chapter_buy_book);
		Intent payIntent = waitForStarted(screen);
		assertEquals(BuyBookPayActivity.class.getName(), payIntent.getComponent().getClassName());
		assertEquals("20", payIntent.getStringExtra("bookPrice"));
		// the payment screen (BuyBookPayTest) has bought the book
		seed("purchases", "{\"userID\": \"1\", \"bookID\": \"102\"}");
		shadowOf(screen).receiveResult(payIntent, 1, new Intent().putExtra("status", "1"));

		assertEquals(1, new UserChapterService(context).queryUserChapter(STUDENT, "1021").getBuy());
		assertEquals(1, new UserChapterService(context).queryUserChapter(STUDENT, "1022").getBuy());
		BookSectionActivity reader = follow(screen, BookSectionActivity.class);
		assertEquals("1022", ((Chapter) reader.getIntent().getSerializableExtra("chapter")).getModuleID());
		assertEquals(1, new UserChapterService(context).queryUserChapter(STUDENT, "1022").getDownload());
		// the chapter already on the device still opens in the catalogue
		assertEquals(View.VISIBLE, BookCatalogueTest.group(list, 0).expandImage.getVisibility());
	}

	@Test
	public void swipingToANextChapterWithoutSectionsOpensThatChapter() {
		seed("chapters", "{\"moduleID\": \"1023\", \"domainID\": \"102\", \"moduleName\": \"第3单元\", \"sort\": 3}");
		logIn(STUDENT, PASSWORD);
		onShelf(Shop.detail("102"));
		BuyBookActivity screen = chapterScreen("102", "1022");
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 400, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 400, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 0, 400, 0));
		Intent next = waitForStarted(screen);
		assertEquals(BookSectionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1023", ((Chapter) next.getSerializableExtra("chapter")).getModuleID());
	}
}
