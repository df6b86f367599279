/*
 * Parses a small book's table of contents into the database as the student and reads the book,
 * chapters and sections back through the services. It then opens the catalogue to check how each
 * chapter's buy and download state and each section's exam tallies are drawn. A second test starts
 * a chapter download and cuts the network. It then checks that the download button is still
 * offered after the adapter redraws. group maps a group index to its row's view holder. mark and
 * answer write the user-chapter and test-answer rows the catalogue reads.
 */
package com.vellaza.activity.mybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.vellaza.R;
import com.vellaza.activity.mybook.adapter.CatalogueListViewAdapter;
import com.vellaza.activity.section.BookSectionActivity;
import com.vellaza.activity.section.DownloadedBook;
import com.vellaza.activity.util.PathUtils;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.entity.UserChapter;
import com.vellaza.db.service.ParseTocService;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.bean.book.Chapter;
import com.vellaza.db.service.bean.book.Section;
import com.vellaza.db.service.bean.user.UserTestAnswer;
import com.vellaza.db.service.book.BookChapterService;
import com.vellaza.db.service.book.BookService;
import com.vellaza.db.service.book.ChapterSectionService;
import com.vellaza.db.service.user.UserBookService;
import com.vellaza.db.service.user.UserChapterService;
import com.vellaza.db.service.user.UserTestService;
import com.vellaza.testing.AppTestCase;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * A small book's TOC (src/test/resources) parsed into the database, read back through the services
 * that the catalogue and the reader use, and shown by the catalogue.
 */
public class BookCatalogueTest extends AppTestCase {

	@Test
	public void aParsedTocIsReadBackAndTheCatalogueShowsEachChaptersStateAndTheExamCounts() throws Exception {
		logIn(STUDENT, PASSWORD);
		// Clearing the root path first keeps Files.copy below from failing on a TOC left behind
		// earlier, since without a replace option it refuses an existing target.
		VellaZaUtils.delete(PathUtils.ROOT_PATH);
		File toc = new File(PathUtils.BOOK_PATH_ENCRYPT + "901/tocs/BOOKS/toc-small.xml");
		toc.getParentFile().mkdirs();
		try (InputStream in = getClass().getResourceAsStream("toc-small.xml")) {
			Files.copy(in, toc.toPath());
		}
		Book downloaded = new Book();
		downloaded.setStatus("1");
		downloaded.setIsBuy("0");
		new ParseTocService(context, STUDENT, downloaded).parseToc("901", "toc-small.xml", "1.0", false);

		assertEquals("toc-small.xml", new BookService(context).queryBook("901").getTocName());
		Book book = new UserBookService(context).listUserBook(STUDENT).get(0);
		assertEquals("小书", book.getDomainName());
		assertEquals("1", book.getEncryptType());
		List<Chapter> chapters = new BookChapterService(context).listBookChapter("901");
		// Chapter ids are the book id followed by the chapter number, and section ids extend the
		// chapter id, as 901 → 9011 → 90111 shows.
		assertEquals("9011", chapters.get(0).getModuleID());
		assertEquals("BOOKS/vellaza/901/c9011.html", chapters.get(0).getUrl());
		assertEquals(3, chapters.size());
		List<Section> sections = new ChapterSectionService(context).listBookSection("9011");
		assertEquals("90111", sections.get(0).getArticleID());
		assertEquals("BOOKS/vellaza/901/c9011/s90111.html", sections.get(0).getUrl());
		assertEquals("第一课", new ChapterSectionService(context).listBookSectionItem("901", "90111").getSection().getName());

		// the first chapter bought and downloaded, the second bought, the third not bought;
		// two of the exam's three questions answered, one right
		UserChapterService ucService = new UserChapterService(context);
		// Before any marking, the third chapter is not bought.
		assertEquals(0, ucService.queryUserChapter(STUDENT, "9013").getBuy());
		mark(ucService, "9011", 1);
		mark(ucService, "9012", 0);
		// These two answers give the exam row's right count of 1 and error count of 1.
		answer("1", "1");
		answer("2", "0");

		Intent intent = new Intent(context, BookCatalogueActivity.class);
		intent.putExtra("book", book);
		BookCatalogueActivity catalogue = open(BookCatalogueActivity.class, intent);
		ExpandableListView list = (ExpandableListView) catalogue.findViewById(R.id.book_catalogue_list);
		// Group 0 is bought and downloaded and shows the expand arrow, group 1 is bought but not
		// downloaded and shows the download icon, and group 2 shows the buy icon.
		assertEquals(View.VISIBLE, group(list, 0).expandImage.getVisibility());
		assertEquals(View.VISIBLE, group(list, 1).groupDownloadImg.getVisibility());
		assertEquals("第1章 ", group(list, 1).groupIndexName.getText().toString());
		assertEquals(View.VISIBLE, group(list, 2).groupBuyImg.getVisibility());

		// a chapter not bought goes to the reader with the chapter alone, which offers to buy it
		click(group(list, 2).groupBuyImg);
		// The reader is started for a result with only the chapter extra; there is no section
		// extra.
		Intent buy = shadowOf(catalogue).getNextStartedActivityForResult().intent;
		assertEquals(BookSectionActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("9013", ((Chapter) buy.getSerializableExtra("chapter")).getModuleID());
		assertNull(buy.getSerializableExtra("section"));

		// Clicking the first group expands it, and idling the looper lays the list out, so its
		// first section becomes child 1, just under the group row.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		shadowOf(Looper.getMainLooper()).idle();
		View firstSection = list.getChildAt(1);
		assertEquals("第一课", text(firstSection, R.id.book_catalogue_children_name));
		assertEquals(1, ((ListView) firstSection.findViewById(R.id.book_catalogue_children_title_list)).getAdapter().getCount());
		assertEquals(1, ((ListView) firstSection.findViewById(R.id.book_catalogue_children_reference_list)).getAdapter().getCount());
		View exam = ((ListView) firstSection.findViewById(R.id.book_catalogue_children_exam_list)).getAdapter().getView(0, null, list);
		assertEquals("1", text(exam, R.id.book_catalogue_exam_total));
		assertEquals("1", text(exam, R.id.book_catalogue_exam_right));
		assertEquals("1", text(exam, R.id.book_catalogue_exam_error));
	}

	@Test
	public void aChapterWhoseDownloadFailedOffersItsDownloadAgainAfterARedraw() throws Exception {
		logIn(STUDENT, PASSWORD);
		BookCatalogueActivity catalogue = new DownloadedBook(context, STUDENT).catalogue();
		ExpandableListView list = (ExpandableListView) catalogue.findViewById(R.id.book_catalogue_list);
		set(TouchActivityManagerUtil.class.getName(), "lastClickTime", 0L);
		group(list, 0).groupDownloadImg.performClick();
		// the connection drops before the chapter's package is fetched (the looper has not run)
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		waitForToast(context.getString(R.string.connection_close));
		// Even after the failure toast, the download icon is still shown.
		assertEquals(View.VISIBLE, group(list, 0).groupDownloadImg.getVisibility());

		((CatalogueListViewAdapter) list.getExpandableListAdapter()).notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, group(list, 0).groupDownloadImg.getVisibility());
		assertEquals(View.GONE, group(list, 0).downloadProgress.getVisibility());
	}

	/**
	 * Marks a chapter as bought and sets its download flag, 1 for downloaded and 0 for not, then
	 * writes the change back through the service.
	 */
	private void mark(UserChapterService ucService, String chapterID, int download) {
		UserChapter uc = ucService.queryUserChapter(STUDENT, chapterID);
		uc.setBuy(1);
		uc.setDownload(download);
		ucService.update(uc);
	}

	/**
	 * Saves answer "A" to the given question of test 901111 in section 90111, with isCorrect "1"
	 * for right and "0" for wrong.
	 */
	private void answer(String questionID, String isCorrect) {
		UserTestAnswer answer = new UserTestAnswer();
		answer.setArticleID("90111");
		answer.setTestID("901111");
		answer.setQuestionID(questionID);
		answer.setAnswer("A");
		answer.setIsCorrect(isCorrect);
		new UserTestService(context).saveTest(STUDENT, answer);
	}

	/**
	 * Turns a group index into its flat list position and subtracts the first visible position to
	 * get the index among the laid-out rows. It then returns the view holder kept in that row's
	 * tag. With group 0 expanded to one child, group 1 is flat position 2. A group scrolled out of
	 * view has no child there, so getChildAt gives null and the call fails.
	 */
	static CatalogueListViewAdapter.GroupViewHolder group(ExpandableListView list, int position) {
		View row = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(position))
				- list.getFirstVisiblePosition());
		return (CatalogueListViewAdapter.GroupViewHolder) row.getTag();
	}
}
