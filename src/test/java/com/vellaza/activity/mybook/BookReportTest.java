package com.vellaza.activity.mybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.vellaza.R;
import com.vellaza.activity.section.BookSectionTest;
import com.vellaza.activity.section.DownloadedBook;
import com.vellaza.db.service.bean.record.CardLearningRecord;
import com.vellaza.db.service.book.BookCardAvgTimeService;
import com.vellaza.testing.AppTestCase;

import java.util.Collections;

import org.json.JSONArray;
import org.junit.Test;

public class BookReportTest extends AppTestCase {

	@Test
	public void theReportChartsEachSectionsReadingTimeAgainstItsAverage() throws Exception {
		logIn(STUDENT, PASSWORD);
		// a section whose name has characters that mean something in a URL
		seed("sections", "{\"articleID\": \"10113\", \"moduleID\": \"1011\", \"articleName\": \"时&分 #3 100%\", \"sort\": 3}");
		DownloadedBook book = new DownloadedBook(context, STUDENT);
		book.download("1011");
		BookSectionTest.readAndLeave(BookSectionTest.openSection(book, "1011", 0, Collections.emptyList()), 42);
		// the class average the service reports (update_schedule_data_api, stored by BookDataService)
		CardLearningRecord average = new CardLearningRecord();
		average.setArticleID("10112");
		average.setAvgTime(25);
		new BookCardAvgTimeService(context).saveBookCardAvgTime(DownloadedBook.BOOK, average);

		BookCatalogueActivity catalogue = book.catalogue();
		BookReportActivity report = follow(catalogue, R.id.book_catalogue_report, BookReportActivity.class);

		String url = shadowOf((WebView) report.findViewById(R.id.book_section_webview)).getLastLoadedUrl();
		String prefix = "file:///android_asset/bookreport/report.html?r=";
		assertTrue(url, url.startsWith(prefix));
		// the page reads its parameter r as a browser does
		JSONArray chart = new JSONArray(Uri.parse(url).getQueryParameter("r"));
		JSONArray names = chart.getJSONArray(0);
		assertEquals(4, names.length());
		assertTrue(names.toString(), names.toString().contains("时&分 #3 100%"));
		for (int i = 0; i < names.length(); i++) {
			assertEquals("秒的认识".equals(names.getString(i)) ? 42 : 0, chart.getJSONArray(1).getInt(i));
			assertEquals("时间的计算".equals(names.getString(i)) ? 25 : 0, chart.getJSONArray(2).getInt(i));
		}
	}
}
