/*
 * Checks the chart data that the reading report page receives. The test renames a section on the
 * test server, reads one section for 42 seconds and saves a 25-second class average for another
 * section. It then opens the report from the catalogue and decodes the r query parameter of the
 * loaded URL. The decoded value is an array of three aligned arrays: section names, the student's
 * reading times and the averages.
 */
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.Test;

public class BookReportTest extends AppTestCase {

	@Test
	public void theReportChartsEachSectionsReadingTimeAgainstItsAverage() throws Exception {
		logIn(STUDENT, PASSWORD);
		synchronized (server) {
			// The name holds both & and %, so it proves the URL is encoded. An unescaped & would
			// cut the r value short, and a raw % would break the decoding.
			server.state().find("sections", "articleID", "10121").addProperty("articleName", "加减法 & 100%练习");
		}
		DownloadedBook book = new DownloadedBook(context, STUDENT);
		book.download("1011");
		// This reads the section at index 0 of chapter 1011 and leaves it after 42, the figure
		// later expected under "秒的认识".
		BookSectionTest.readAndLeave(BookSectionTest.openSection(book, "1011", 0, Collections.emptyList()), 42);
		// the class average the service reports (update_schedule_data_api, stored by BookDataService)
		CardLearningRecord average = new CardLearningRecord();
		average.setArticleID("10112");
		average.setAvgTime(25);
		new BookCardAvgTimeService(context).saveBookCardAvgTime(DownloadedBook.BOOK, average);

		BookCatalogueActivity catalogue = book.catalogue();
		BookReportActivity report = follow(catalogue, R.id.book_catalogue_report, BookReportActivity.class);

		String url = shadowOf((WebView) report.findViewById(R.id.book_section_webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file:///android_asset/bookreport/report.html?"));
		// read as the page reads it: /[?&]r=([^&]*)/ of location.search, then decodeURIComponent
		Matcher r = Pattern.compile("[?&]r=([^&#]*)").matcher(url);
		assertTrue(url, r.find());
		// The decoded value has three rows: row 0 holds the names, row 1 the reading times and row
		// 2 the averages, all indexed alike.
		JSONArray chart = new JSONArray(Uri.decode(r.group(1)));
		JSONArray names = chart.getJSONArray(0);
		assertEquals(3, names.length());
		assertTrue(names.toString(), names.toString().contains("加减法 & 100%练习"));
		for (int i = 0; i < names.length(); i++) {
			// Only the section that was read has a time and only the averaged one has an average;
			// every other index must be 0. For example, if names[1] is "时间的计算", then row 1 holds 0
			// and row 2 holds 25 at index 1.
			assertEquals("秒的认识".equals(names.getString(i)) ? 42 : 0, chart.getJSONArray(1).getInt(i));
			assertEquals("时间的计算".equals(names.getString(i)) ? 25 : 0, chart.getJSONArray(2).getInt(i));
		}
	}
}
