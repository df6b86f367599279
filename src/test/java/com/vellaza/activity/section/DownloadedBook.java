package com.vellaza.activity.section;

import static com.vellaza.testing.AppTestCase.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vellaza.R;
import com.vellaza.activity.mybook.BookCatalogueActivity;
import com.vellaza.activity.util.PathUtils;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpDownloadUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.entity.UserChapter;
import com.vellaza.db.service.ParseTocService;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.bean.book.Chapter;
import com.vellaza.db.service.bean.book.Section;
import com.vellaza.db.service.book.BookChapterService;
import com.vellaza.db.service.book.ChapterSectionService;
import com.vellaza.db.service.user.UserBookService;
import com.vellaza.db.service.user.UserChapterService;
import com.vellaza.testing.AppTestCase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Book 101 of the stand-in service on the device, fetched as the app's download buttons do: the
 * TOC package (book_toc_download_api) unzipped and parsed by ParseTocService, and chapter packages
 * (chapter_download_api) unzipped under encrypt/101/c<chapter>/ with their pages encrypted,
 * then marked downloaded. Needs a logged-in user. Chapter 1011 has sections 10111 and 10112,
 * chapter 1012 has 10121.
 */
public class DownloadedBook {

	public static final String BOOK = "101";

	private final Context context;
	private final String userName;

	public DownloadedBook(Context context, String userName) throws Exception {
		this.context = context;
		this.userName = userName;
		VellaZaUtils.delete(PathUtils.ROOT_PATH);
		JSONObject info = get(context.getString(R.string.book_toc_download_api) + "?bookID=" + BOOK);
		fetch(info.getString("downloadUrl"), false, true, "");
		Book book = new Book();
		book.setIsBuy("1");
		new ParseTocService(context, userName, book).parseToc(BOOK, info.getString("fileName"), info.getString("version"), false);
	}

	/** An answer of the web service, as the screens take it (from a screen: a re-login needs one). */
	private JSONObject get(String url) {
		final JSONObject[] reply = new JSONObject[1];
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		new HttpConnectionUtils(screen, new HttpSucListener<JSONObject>(screen) {
			@Override
			public void onResponse(JSONObject response) {
				reply[0] = response;
			}
		}, null).get(url);
		waitFor(url, () -> reply[0] != null);
		try {
			return reply[0].getJSONObject("info");
		} catch (Exception e) {
			throw new AssertionError(url + " answered " + reply[0]);
		}
	}

	/** Downloads and unzips a package with HttpDownloadUtils. */
	private void fetch(String url, boolean isEncrypt, boolean isToc, String encryptType) throws Exception {
		final boolean[] done = new boolean[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				done[0] |= msg.what == HttpDownloadUtils.DOWNLOAD_SUC;
			}
		};
		new HttpDownloadUtils(context, handler).download(BOOK, new JSONArray().put(url), isEncrypt, false, isToc, BOOK, encryptType);
		waitFor("download of " + url, () -> done[0]);
	}

	/** The chapter's package, marked downloaded as the catalogue does. */
	public void download(String chapterID) throws Exception {
		JSONArray urls = get(context.getString(R.string.chapter_download_api) + "?bookID=" + BOOK + "&chapterID=" + chapterID)
				.getJSONArray("downloadUrlList");
		fetch(urls.getString(0), true, false, book().getEncryptType());
		UserChapterService ucService = new UserChapterService(context);
		UserChapter uc = ucService.queryUserChapter(userName, chapterID);
		uc.setDownload(1);
		ucService.update(uc);
	}

	/** The book as the shelf lists it. */
	public Book book() {
		for (Book book : new UserBookService(context).listUserBook(userName)) {
			if (BOOK.equals(book.getDomainID())) {
				return book;
			}
		}
		throw new AssertionError("book " + BOOK + " not on the shelf");
	}

	/** The book's catalogue, as a tap on it on the shelf opens it. */
	public BookCatalogueActivity catalogue() {
		return AppTestCase.open(BookCatalogueActivity.class, new Intent(context, BookCatalogueActivity.class).putExtra("book", book()));
	}

	public Chapter chapter(String chapterID) {
		for (Chapter chapter : new BookChapterService(context).listBookChapter(BOOK)) {
			if (chapterID.equals(chapter.getModuleID())) {
				return chapter;
			}
		}
		throw new AssertionError("no chapter " + chapterID);
	}

	public List<Section> sections(String chapterID) {
		return new ChapterSectionService(context).listBookSection(chapterID);
	}

	/** Where a file of the package is after decrypting: a fully encrypted book's under BOOKS/dynamic. */
	public String decrypted(String url) {
		return PathUtils.BOOK_PATH + ("1".equals(book().getEncryptType()) ? url : url.replace("BOOKS/vellaza/", "BOOKS/dynamic/"));
	}

	/** Where the reader finds a section's decrypted page. */
	public String decryptedPage(String chapterID, String sectionID) {
		for (Section section : sections(chapterID)) {
			if (section.getArticleID().equals(sectionID)) {
				return decrypted(section.getUrl());
			}
		}
		throw new AssertionError("no section " + sectionID);
	}

	/** The catalogue's intent for a section (CatalogueListViewAdapter.skipActivity). */
	public Intent catalogueIntent(String chapterID, int section, List<?> accuracyList) {
		Intent intent = new Intent(context, BookSectionActivity.class);
		intent.putExtra("book", book());
		intent.putExtra("chapter", chapter(chapterID));
		intent.putExtra("section", sections(chapterID).get(section));
		intent.putExtra("userName", userName);
		intent.putExtra("href", "");
		intent.putExtra("userQuestionAccuracyList", new ArrayList<Object>(accuracyList));
		intent.putStringArrayListExtra("eclassIDs", new ArrayList<String>());
		return intent;
	}
}
