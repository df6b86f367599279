/*
 * Each test first calls book(...), which logs in and prepares book 101 through DownloadedBook,
 * because DownloadedBook needs a logged-in user. The test then opens BookSectionActivity in one of
 * four ways: from the catalogue's row, through openSection with the catalogue's intent, with a
 * hand-built intent, or through BookTransitionSectionActivity. waitForPage polls until the WebView
 * has loaded the decrypted file, and the test then drives swipes, the back key or main-looper
 * time. Results are read from the local user and book services and from the files left on disk.
 */
package com.vellaza.activity.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.vellaza.R;
import com.vellaza.activity.mybook.BookCatalogueActivity;
import com.vellaza.activity.mybook.BuyBookActivity;
import com.vellaza.activity.util.PathUtils;
import com.vellaza.db.entity.BookResourcesEntity;
import com.vellaza.db.entity.UserSectionEntity;
import com.vellaza.db.service.book.BookResourcesService;
import com.vellaza.db.service.user.UserBookService;
import com.vellaza.db.service.user.UserSectionService;
import com.vellaza.testing.AppTestCase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Reading a downloaded section: decrypting the chapter, the page with its bridge, turning pages,
 * the reading time, and the decrypted copies deleted afterwards.
 */
public class BookSectionTest extends AppTestCase {

	static WebView webview(Activity activity) {
		return (WebView) activity.findViewById(R.id.book_section_webview);
	}

	/**
	 * The shadow WebView records the last URL it loaded; the wait ends when that URL is the file
	 * URL of the decrypted page, fragment included if the path has one.
	 */
	static void waitForPage(Activity reader, String path) {
		waitFor("page " + path, () -> ("file://" + path).equals(shadowOf(webview(reader)).getLastLoadedUrl()));
	}

	/**
	 * Reads the whole decrypted file as UTF-8, so a check for plain HTML text proves the
	 * decryption produced readable output.
	 */
	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	/** A finger moving across the screen from x to x + dx. */
	static void swipe(Activity activity, float x, float dx) {
		// All three events share the down time t and a fixed y of 400. For example, swipe(reader,
		// 600, -400) goes down at x 600, moves at 400 and lifts at 200; a negative dx turns to the
		// next section and a positive dx turns back.
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 400, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, 400, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, 400, 0));
	}

	/** Opens the reader as the catalogue does and waits until the decrypted page is shown. */
	public static ActivityController<BookSectionActivity> openSection(DownloadedBook book, String chapterID, int section, List<?> accuracy) {
		// setup() creates, starts and resumes the reader; the wait then uses the section's article
		// ID to find its decrypted page.
		ActivityController<BookSectionActivity> reader = Robolectric.buildActivity(BookSectionActivity.class,
				book.catalogueIntent(chapterID, section, accuracy)).setup();
		waitForPage(reader.get(), book.decryptedPage(chapterID, book.sections(chapterID).get(section).getArticleID()));
		return reader;
	}

	/** Reads for this long, then leaves with the back key; the services the reader started run. */
	public static void readAndLeave(ActivityController<BookSectionActivity> reader, int seconds) {
		// Advances the main looper's clock by the given number of seconds, so the reader's timers
		// count that much reading time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		reader.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(reader.get().isFinishing());
		// The controller is moved through the rest of its lifecycle by hand, and then the services
		// the reader started are run; the tests check their effects on the database and on disk.
		reader.pause().stop().destroy();
		runStartedServices();
	}

	/** The student's book 101 with these chapters downloaded. */
	private DownloadedBook book(String... chapters) throws Exception {
		// DownloadedBook needs a user who is logged in; with no chapter IDs given, only the TOC is
		// fetched and parsed.
		logIn(STUDENT, PASSWORD);
		DownloadedBook book = new DownloadedBook(context, STUDENT);
		for (String chapter : chapters) {
			book.download(chapter);
		}
		return book;
	}

	@Test
	public void sectionFromTheCatalogueIsDecryptedShownWithItsBridgeAndTurned() throws Exception {
		DownloadedBook book = book("1011");

		BookCatalogueActivity catalogue = book.catalogue();
		ExpandableListView chapters = (ExpandableListView) catalogue.findViewById(R.id.book_catalogue_list);
		chapters.expandGroup(0);
		// The catalogue builds the row for chapter 0, section 0, and the click goes to its
		// children view, which starts the reader.
		click(chapters.getExpandableListAdapter().getChildView(0, 0, false, null, chapters).findViewById(R.id.book_catalogue_children));
		BookSectionActivity reader = follow(catalogue, BookSectionActivity.class);
		String page = book.decryptedPage("1011", "10111");
		waitForPage(reader, page);
		assertTrue(read(page).contains("<h1>秒的认识</h1>"));
		// the page's script, decrypted beside it, calls the bridge once the page has loaded
		assertTrue(read(new File(page).getParent() + "/js/test.js").contains("slh.onPageLoaded('loadTestAnswer')"));
		// The page's script calls the name "slh", which must be bound to a JavaScriptinterface.
		assertTrue(shadowOf(webview(reader)).getJavascriptInterface("slh") instanceof JavaScriptinterface);

		swipe(reader, 600, -400);
		BookSectionActivity next = follow(reader, BookSectionActivity.class);
		// Turning the page starts a new reader for the next section and finishes the current one
		// rather than reusing it.
		assertTrue(reader.isFinishing());
		waitForPage(next, book.decryptedPage("1011", "10112"));

		swipe(next, 100, 400);
		BookSectionActivity back = follow(next, BookSectionActivity.class);
		waitForPage(back, book.decryptedPage("1011", "10111"));

		// the page's own back button
		((CardJavaScriptinterface) shadowOf(webview(back)).getJavascriptInterface("androidback")).performClick();
		assertTrue(back.isFinishing());
	}

	@Test
	public void turningPastTheLastSectionDecryptsTheNextChapterOnTheTransitionScreen() throws Exception {
		DownloadedBook book = book("1011", "1012");

		// Index 1 is section 10112, the last section of chapter 1011, so the swipe that follows
		// runs past the end of the chapter.
		BookSectionActivity reader = openSection(book, "1011", 1, Collections.emptyList()).get();
		swipe(reader, 600, -400);
		BookTransitionSectionActivity transition = follow(reader, BookTransitionSectionActivity.class);
		assertEquals("正在加载：万以内的加法和减法\n请稍等..",
				text(transition, R.id.book_section_transition_remind));

		// The transition screen decrypts chapter 1012 and then starts the reader at its first
		// section.
		BookSectionActivity next = follow(transition, BookSectionActivity.class);
		waitForPage(next, book.decryptedPage("1012", "10121"));
		assertTrue(read(book.decryptedPage("1012", "10121")).contains("<h1>两位数加两位数</h1>"));

		// the book has no chapter after it
		swipe(next, 600, -400);
		waitForToast("已经是最后一章了,无法后翻了。");
		// At the end of the book the swipe shows a toast and the reader stays open.
		assertFalse(next.isFinishing());
	}

	@Test
	public void aChapterNotDownloadedOpensTheBuyAndDownloadScreen() throws Exception {
		DownloadedBook book = book();

		// Chapter 1012 was not downloaded, so the reader starts the buy screen with the chapter
		// and its previous chapter 1011 as up_chapter, and then finishes.
		BookSectionActivity reader = open(BookSectionActivity.class, book.catalogueIntent("1012", 0, Collections.emptyList()));
		Intent buy = waitForStarted(reader);
		assertEquals(BuyBookActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("1012", ((com.vellaza.db.service.bean.book.Chapter) buy.getSerializableExtra("chapter")).getModuleID());
		assertEquals("1011", ((com.vellaza.db.service.bean.book.Chapter) buy.getSerializableExtra("up_chapter")).getModuleID());
		assertTrue(reader.isFinishing());
	}

	@Test
	public void theTransitionOpensTheReaderEvenWhenThereIsNothingToDecrypt() throws Exception {
		// The book has only its TOC, so chapter 1012's files are absent: the transition still
		// starts the reader, which shows the failure toast and finishes.
		DownloadedBook book = book();
		Intent intent = new Intent(context, BookTransitionSectionActivity.class);
		intent.putExtra("book", book.book());
		intent.putExtra("chapter", book.chapter("1012"));
		intent.putExtra("section", book.sections("1012").get(0));
		intent.putExtra("userName", "13900000000");

		BookTransitionSectionActivity transition = open(BookTransitionSectionActivity.class, intent);
		BookSectionActivity reader = follow(transition, BookSectionActivity.class);
		assertTrue(ShadowToast.showedToast("哇偶, 资源加载失败了~"));
		assertTrue(reader.isFinishing());
	}

	@Test
	public void aFileOfTheChapterThatCannotBeDecryptedShowsTheFailureAndClosesTheReader() throws Exception {
		DownloadedBook book = book("1011");
		// a plain file stands where the page's script folder must be made
		File js = new File(new File(book.decryptedPage("1011", "10111")).getParent(), "js");
		js.getParentFile().mkdirs();
		// A plain file named js now stands where decryption must create a folder, so decrypting
		// the chapter fails; the assertion confirms the file is newly made.
		assertTrue(js.createNewFile());

		BookSectionActivity reader = open(BookSectionActivity.class, book.catalogueIntent("1011", 0, Collections.emptyList()));
		waitForToast("哇偶, 资源加载失败了~");
		assertTrue(reader.isFinishing());
	}

	@Test
	public void readingTimeCountsOnceItReachesTheValidTimeAndFinishesTheSectionAtItsOwn() throws Exception {
		DownloadedBook book = book("1011");
		UserSectionService sections = new UserSectionService(context);

		readAndLeave(openSection(book, "1011", 0, Collections.emptyList()), 3);
		// Three seconds is below the valid reading time, so the visit adds nothing; the record
		// still exists with a read time of 0.
		assertEquals(0, sections.queryUserSections(STUDENT, "10111").getReadtime());

		readAndLeave(openSection(book, "1011", 0, Collections.emptyList()), 12);
		UserSectionEntity read = sections.queryUserSections(STUDENT, "10111");
		// By these numbers the valid time lies between 4 and 10 seconds: the 12-second visit is
		// kept whole, and the later 10-second visit is added to it.
		assertEquals(12, read.getReadtime());
		assertFalse(read.isOver());

		// the section takes 20 seconds
		readAndLeave(openSection(book, "1011", 0, Collections.emptyList()), 10);
		read = sections.queryUserSections(STUDENT, "10111");
		// 12 + 10 = 22 seconds, which reaches the section's 20, so the section is marked over; one
		// section of weight 1 out of 4 gives a book schedule of 25.
		assertEquals(22, read.getReadtime());
		assertTrue(read.isOver());
		// its weight is 1 of the book's 4
		assertEquals("25", new UserBookService(context).queryUserBook(STUDENT, DownloadedBook.BOOK).getBookSchedule());
	}

	@Test
	public void leavingDeletesTheDecryptedPagesAndKeepsThePlainResources() throws Exception {
		DownloadedBook book = book("1011");
		String page = book.decryptedPage("1011", "10111");
		String script = new File(page).getParent() + "/js/test.js";
		String image = new File(page).getParent() + "/images/10111-1.png";

		ActivityController<BookSectionActivity> reader = openSection(book, "1011", 0, Collections.emptyList());
		// The script is checked while the reader is still open, so its absence after leaving shows
		// it was deleted, not that it was never written.
		assertTrue(new File(script).exists());
		readAndLeave(reader, 1);
		assertFalse(new File(page).exists());
		assertFalse(new File(script).exists());
		assertTrue(new File(image).exists());
		List<BookResourcesEntity> resources = new BookResourcesService(context).listBookResources(DownloadedBook.BOOK);
		// Only the image is recorded as a book resource, and it stays on disk while the decrypted
		// page and script are removed.
		assertEquals(1, resources.size());
		assertTrue(resources.get(0).getResourceUrl().endsWith("/images/10111-1.png"));
	}

	@Test
	public void aFullyEncryptedBookIsReadFromTheDynamicFolderWhichIsDeletedAfterwards() throws Exception {
		// The server state is shared with the server's thread, so it is changed under its lock,
		// and before the download, so that book() reports encryptType 0.
		synchronized (server) {
			server.state().find("books", "domainID", DownloadedBook.BOOK).addProperty("encryptType", "0");
		}
		DownloadedBook book = book("1011");

		ActivityController<BookSectionActivity> reader = openSection(book, "1011", 0, Collections.emptyList());
		String page = book.decryptedPage("1011", "10111");
		// With encryptType other than 1, decrypted() maps BOOKS/vellaza/ to BOOKS/dynamic/.
		assertTrue(page, page.contains("/BOOKS/dynamic/"));
		assertTrue(read(page).contains("<h1>秒的认识</h1>"));

		readAndLeave(reader, 1);
		// After leaving, the whole dynamic folder is removed, not just the page.
		assertFalse(new File(PathUtils.BOOK_PATH_BOOKS + "dynamic").exists());
	}

	@Test
	public void aTitleOfTheCatalogueOpensItsPlaceOnThePage() throws Exception {
		DownloadedBook book = book("1011");
		Intent intent = book.catalogueIntent("1011", 0, Collections.emptyList());
		// The href carries a fragment, and the reader must load the decrypted page with that
		// fragment kept.
		String title = book.sections("1011").get(0).getUrl() + "#title-2";
		intent.putExtra("href", title);

		BookSectionActivity reader = open(BookSectionActivity.class, intent);
		waitForPage(reader, book.decrypted(title));
	}
}
