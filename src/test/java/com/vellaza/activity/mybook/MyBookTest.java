/*
 * Exercises the shelf and its catalogue for one book (BOOK, titled NAME), starting from the home
 * screen. Before each test the book files are wiped so earlier downloads cannot carry over. The
 * tests cover a TOC download that fails and is retried, chapter downloads and reading from the
 * catalogue, removing a book, the update tab, and a book the server no longer lists. Server data
 * is seeded up front or edited while holding the server's lock. Work the app hands to intent
 * services is run by hand with Robolectric.
 */
package com.vellaza.activity.mybook;

import static com.vellaza.activity.mybook.Shelf.BOOK;
import static com.vellaza.activity.mybook.Shelf.NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.mybook.adapter.CatalogueListViewAdapter;
import com.vellaza.activity.mybook.adapter.MyBookViewAdapter;
import com.vellaza.activity.section.BookSectionActivity;
import com.vellaza.activity.util.PathUtils;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.entity.UserChapter;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.bean.book.Chapter;
import com.vellaza.db.service.bean.book.Section;
import com.vellaza.db.service.book.BookChapterService;
import com.vellaza.db.service.book.BookService;
import com.vellaza.db.service.user.UserBookService;
import com.vellaza.db.service.user.UserChapterService;
import com.vellaza.db.service.user.UserSectionService;
import com.vellaza.service.BookDataService;
import com.vellaza.service.BookDeleteService;
import com.vellaza.testing.AppTestCase;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The shelf, the catalogue, removing a book and the update tab, from the home screen.
 */
public class MyBookTest extends AppTestCase {

	@Before
	public void noBookFiles() {
		// Leftover files under the root path could make a download look finished or block it, so
		// all of them are removed first.
		VellaZaUtils.delete(PathUtils.ROOT_PATH);
	}

	@Test
	public void tappingABookDownloadsItsTocWithProgressAndAFailedDownloadCanBeRetried() throws Exception {
		// the student chose 李老师 as the book's teacher (on another device): the shelf takes him from the cloud
		seed("bookTeachers", "{\"userID\": \"1\", \"bookID\": \"" + BOOK + "\", \"teacherID\": \"2\"}");
		// and read 40% of it there
		seed("readings", "{\"userID\": \"1\", \"bookID\": \"" + BOOK + "\", \"readPer\": 40, \"articleList\": [{\"articleID\": \"10211\", \"duration\": 30, \"progressStatus\": 4}]}");
		// The book is bought but its TOC is not on the device, so its tile shows the cloud
		// download icon.
		MainActivity home = Shelf.homeWithBoughtBook();
		MyBookViewAdapter.ViewHolder tile = Shelf.holder(home, NAME);
		assertEquals(View.VISIBLE, tile.cloudDowanloadImage.getVisibility());

		// the package cannot be saved: the download fails and the tile offers it again
		File blocked = new File(PathUtils.BOOK_PATH_ENCRYPT + BOOK + "/toc-102.zip");
		// A directory at the zip's path stops the download from writing the file. mkdirs returns
		// true only if it created the directory, which shows nothing was left over.
		assertTrue(blocked.mkdirs());
		Shelf.tap(home, NAME);
		waitFor("the failed download", () -> tile.cloudDowanloadImage.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, tile.roundProgressBar.getVisibility());
		// The directory is empty, so delete succeeds and the next tap can save the package.
		assertTrue(blocked.delete());

		Shelf.tap(home, NAME);
		// The progress ring shows right after the tap, before the download ends.
		assertEquals(View.VISIBLE, tile.roundProgressBar.getVisibility());
		waitFor("the TOC downloaded", () -> tile.bgDowanloadImage.getVisibility() == View.GONE);
		assertEquals(100, tile.roundProgressBar.getProgress());
		// the reading done elsewhere is kept and shown
		assertEquals(30, new UserSectionService(context).queryUserSections(STUDENT, "10211").getReadtime());
		assertEquals("已读: 40%", Shelf.holder(home, NAME).schedule.getText().toString());
		assertEquals(View.GONE, tile.roundProgressBar.getVisibility());
		assertTrue(new File(PathUtils.BOOK_PATH_ENCRYPT + BOOK + "/tocs/BOOKS/toc-102.xml").exists());
		assertEquals("toc-102.xml", new BookService(context).queryBook(BOOK).getTocName());
		// The parsed TOC has the book's two chapters.
		assertEquals(2, new BookChapterService(context).listBookChapter(BOOK).size());
		assertEquals("1", new UserBookService(context).listUserBook(STUDENT).get(0).getStatus());
		assertEquals("李老师", new UserBookService(context).listUserBook(STUDENT).get(0).getTeacherName());
		// the book is bought, so every chapter is
		assertEquals(1, new UserChapterService(context).queryUserChapter(STUDENT, "1022").getBuy());

		// now it opens its catalogue
		Shelf.tap(home, NAME);
		// With the TOC on the device, a third tap opens the catalogue instead of downloading.
		assertEquals(BookCatalogueActivity.class.getName(), waitForStarted(home).getComponent().getClassName());
	}

	@Test
	public void theCatalogueDownloadsAChapterWithProgressOpensItsSectionAndDownloadsTheRestAndTheShelfKeepsTheSectionRead() throws Exception {
		// the book has 12 chapters, more than the catalogue shows at once
		for (int i = 3; i <= 12; i++) {
			// For i from 3 to 12 this adds chapters 1053 to 1062, so with the two existing
			// chapters the book has 12. For example, i = 3 gives "1053", "第3单元", sort 3.
			seed("chapters", "{\"moduleID\": \"" + (1050 + i) + "\", \"domainID\": \"102\", \"moduleName\": \"第" + i + "单元\", \"sort\": " + i + "}");
		}
		MainActivity home = Shelf.homeWithDownloadedBook();
		Shelf.tap(home, NAME);
		BookCatalogueActivity catalogue = follow(home, BookCatalogueActivity.class);
		ExpandableListView list = (ExpandableListView) catalogue.findViewById(R.id.book_catalogue_list);
		// The adapter holds all 12 groups even though not all fit on screen.
		assertEquals(12, list.getExpandableListAdapter().getGroupCount());
		CatalogueListViewAdapter.GroupViewHolder first = BookCatalogueTest.group(list, 0);
		CatalogueListViewAdapter.GroupViewHolder second = BookCatalogueTest.group(list, 1);
		assertEquals(View.VISIBLE, first.groupDownloadImg.getVisibility());
		assertEquals(View.VISIBLE, catalogue.findViewById(R.id.book_catalogue_download_book).getVisibility());

		// a chapter not downloaded does not open
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		// Group 1 is not downloaded, so clicking it does not expand it.
		assertFalse(list.isGroupExpanded(1));

		click(first.groupDownloadImg);
		// The download flag is written before the catalogue row updates, so both are waited for in
		// turn.
		waitFor("the chapter downloaded", () -> new UserChapterService(context).queryUserChapter(STUDENT, "1021").getDownload() == 1);
		waitFor("the chapter opens", () -> BookCatalogueTest.group(list, 0).expandImage.getVisibility() == View.VISIBLE);
		assertEquals(100, first.downloadProgress.getProgress());
		// Downloading the first chapter leaves the second chapter still offering its own download.
		assertEquals(View.VISIBLE, second.groupDownloadImg.getVisibility());
		// unpacked where the reader decrypts it (BookSectionTest)
		assertTrue(new File(PathUtils.BOOK_PATH_ENCRYPT + BOOK + "/c1021/BOOKS/vellaza/102/c1021/s10211.html").exists());

		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		assertTrue(list.isGroupExpanded(0));
		// Idling lays out the expanded group. Child 1 of the list is then the first section row
		// under chapter 0.
		shadowOf(Looper.getMainLooper()).idle();
		click(list.getChildAt(1).findViewById(R.id.book_catalogue_children));
		// The reader is started for a result, so the intent is read from the started-for-result
		// record.
		Intent section = shadowOf(catalogue).getNextStartedActivityForResult().intent;
		assertEquals(BookSectionActivity.class.getName(), section.getComponent().getClassName());
		assertEquals("1021", ((Chapter) section.getSerializableExtra("chapter")).getModuleID());
		assertEquals("10211", ((Section) section.getSerializableExtra("section")).getArticleID());
		assertEquals(BOOK, ((Book) section.getSerializableExtra("book")).getDomainID());
		// Opened from the catalogue, the section carries an empty href.
		assertEquals("", section.getStringExtra("href"));

		// the book's button fetches every chapter not yet downloaded, shown or not
		View button = catalogue.findViewById(R.id.book_catalogue_download_book);
		// The last visible position is below 12, so some chapters are off screen and the button
		// must fetch them too.
		assertTrue(list.getLastVisiblePosition() < 12);
		click(button);
		// The button is disabled while downloading, so a second tap cannot start another run.
		assertFalse(button.isEnabled());
		waitFor("every chapter downloaded", () -> new UserChapterService(context).listUserDownLoadChapters(STUDENT, BOOK).size() == 12
				&& button.getVisibility() == View.GONE && BookCatalogueTest.group(list, 1).expandImage.getVisibility() == View.VISIBLE);
		assertTrue(new File(PathUtils.BOOK_PATH_ENCRYPT + BOOK + "/c1022/BOOKS/vellaza/102/c1022/s10221.html").exists());

		// the section read and left: the shelf shows its book, 继续学习 and the catalogue return to it
		ActivityController<BookSectionActivity> reader = Robolectric.buildActivity(BookSectionActivity.class, section).setup();
		waitFor("the section shown", () -> shadowOf((WebView) reader.get().findViewById(R.id.book_section_webview)).getLastLoadedUrl() != null);
		reader.pause().stop().destroy();
		// Robolectric does not run started services, so the queued intent is handled here by hand.
		Robolectric.buildIntentService(BookDataService.class, waitForService(BookDataService.class, "savaReadingTime")).create().handleIntent().destroy();
		// With the reading saved, the shelf shows the book being read.
		waitFor("the book being read", () -> home.findViewById(R.id.my_book_reading_book_view).getVisibility() == View.VISIBLE);
		assertEquals(NAME, text(home, R.id.my_book_reading_book_title));
		click(home, R.id.my_book_reading_book_continue_reading);
		assertEquals("10211", ((Section) waitForStarted(home).getSerializableExtra("section")).getArticleID());
		Shelf.tap(home, NAME);
		ExpandableListView again = (ExpandableListView) follow(home, BookCatalogueActivity.class).findViewById(R.id.book_catalogue_list);
		// The catalogue reopens with chapter 0, the chapter of the section last read, already
		// expanded.
		assertTrue(again.isGroupExpanded(0));
	}

	@Test
	public void removingABookDeletesItsFilesAndRowsAndTheShelfForgetsIt() {
		MainActivity home = Shelf.homeWithDownloadedBook();
		GridView grid = (GridView) home.findViewById(R.id.my_book_gridview);
		View tile = Shelf.tile(home, NAME);
		int position = grid.getPositionForView(tile);
		// The long click returns false, so the event goes on to the context menu. The test then
		// selects menu item 1 directly, with menu info pointing at the tile.
		assertFalse(grid.getOnItemLongClickListener().onItemLongClick(grid, tile, position, 0));
		Shelf.fragment(home).onContextItemSelected(new RoboMenuItem(1) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(tile, position, 0);
			}
		});
		Intent delete = waitForService(BookDeleteService.class, null);
		// The delete service receives a path relative to the app's root, "encrypt/" followed by
		// the book ID.
		assertEquals("encrypt/" + BOOK, delete.getStringExtra("filePath"));
		// The delete service is run by hand; the shelf then reloads empty.
		Robolectric.buildIntentService(BookDeleteService.class, delete).create().handleIntent().destroy();

		waitFor("the empty shelf", () -> home.findViewById(R.id.my_book_empty).getVisibility() == View.VISIBLE);
		assertFalse(new File(PathUtils.BOOK_PATH_ENCRYPT + BOOK).exists());
		assertEquals(0, new UserBookService(context).listUserBook(STUDENT).size());
		assertEquals(0, new BookChapterService(context).listBookChapter(BOOK).size());
	}

	@Test
	public void theUpdateTabShowsANewVersionAndUpdatingItClearsTheTip() {
		MainActivity home = Shelf.homeWithDownloadedBook();
		// the catalogue has downloaded the first chapter
		UserChapterService chapters = new UserChapterService(context);
		UserChapter downloaded = chapters.queryUserChapter(STUDENT, "1021");
		downloaded.setDownload(1);
		// Marking the chapter downloaded and saving 30 seconds of reading lets the test check that
		// the update keeps both.
		chapters.update(downloaded);
		new UserSectionService(context).saveUserSection(STUDENT, BOOK, "10211", 30);
		// the publisher releases version 1.1, which changes that chapter
		seed("bookUpdates", "{\"bookID\": \"102\", \"version\": \"1.1\", \"date\": \"2016-03-01\", \"chapters\": [\"1021\"]}");
		// and renames its first section
		synchronized (server) {
			// The section is renamed on the server so the report can prove it uses the updated
			// name.
			server.state().find("sections", "articleID", "10211").addProperty("articleName", "大青树下(新)");
		}

		click(home, R.id.rbThree);
		ListView list = (ListView) home.findViewById(R.id.my_book_update_listview);
		waitFor("the book's update", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
		// While an update is pending, the button's top drawable is the tip variant.
		assertEquals(R.drawable.bg_checkbox_bookupdate_tip, tip(home));
		Button button = (Button) list.getChildAt(0).findViewById(R.id.my_book_update_item_button);
		click(button);
		waitFor("the book updated", () -> "1.1".equals(new UserBookService(context).queryUserBook(STUDENT, BOOK).getVersion()));
		// Updating removes the book from the update list and resets the tip drawable.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(R.drawable.bg_checkbox_bookupdate, tip(home));
		// the chapter stays downloaded, its new package unpacked, its reading kept
		assertEquals(1, chapters.queryUserChapter(STUDENT, "1021").getDownload());
		assertEquals(30, new UserSectionService(context).queryUserSections(STUDENT, "10211").getReadtime());
		assertTrue(new File(PathUtils.BOOK_PATH_ENCRYPT + BOOK + "/c1021/BOOKS/vellaza/102/c1021/s10211.html").exists());
		// the reading report names the section as the new version does
		Shelf.tap(home, NAME);
		BookReportActivity report = follow(follow(home, BookCatalogueActivity.class), R.id.book_catalogue_report, BookReportActivity.class);
		// The URL is decoded so the Chinese section name can be matched as text.
		String url = Uri.decode(shadowOf((WebView) report.findViewById(R.id.book_section_webview)).getLastLoadedUrl());
		assertTrue(url, url.contains("大青树下(新)"));
	}

	@Test
	public void aBookTheServiceNoLongerHasStopsSpinningAndCanBeTappedAgain() {
		MainActivity home = Shelf.homeWithBoughtBook();
		MyBookViewAdapter.ViewHolder tile = Shelf.holder(home, NAME);
		JsonObject book;
		synchronized (server) {
			book = server.state().find("books", "domainID", BOOK);
			// The removed book is kept so it can be put back later in the test.
			server.state().table("books").remove(book);
		}
		Shelf.tap(home, NAME);
		waitForToast("没有这本书.");
		assertEquals(View.VISIBLE, tile.cloudDowanloadImage.getVisibility());
		// After the failure the tile drops its spinner and shows the cloud icon again, ready for
		// another tap.
		assertEquals(View.GONE, tile.roundProgressBar.getVisibility());
		synchronized (server) {
			server.state().table("books").add(book);
		}
		Shelf.tap(home, NAME);
		// With the book back on the server, the same tile downloads its TOC.
		waitFor("the TOC downloaded", () -> tile.bgDowanloadImage.getVisibility() == View.GONE);
	}

	private static int tip(MainActivity home) {
		// Index 1 of getCompoundDrawables is the top drawable (left, top, right, bottom). The
		// shadow reports the drawable resource it was created from.
		return shadowOf(((Button) home.findViewById(R.id.rbThree)).getCompoundDrawables()[1]).getCreatedFromResId();
	}
}
