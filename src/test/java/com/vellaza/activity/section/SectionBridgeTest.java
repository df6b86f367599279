/*
 * Calls the reader's "slh" bridge as a section page's script would, and checks what each call
 * starts, stores or sends back. reader() logs the student in, downloads the book and opens section
 * 10111, and it keeps the DownloadedBook in a field that later steps use to reopen the section or
 * find its page files. Uploads run only after runStartedServices(), so answer tests poll with
 * waitFor until the service row or the sync table shows the outcome; the service row is read
 * afresh through serverAnswer() on each check. Screens opened along the way are reached with
 * follow(), and returnResult() hands their results back from the innermost screen outwards.
 */
package com.vellaza.activity.section;

import static com.vellaza.activity.section.BookSectionTest.openSection;
import static com.vellaza.activity.section.BookSectionTest.webview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.vellaza.R;
import com.vellaza.activity.imageview.ImagePagerActivity;
import com.vellaza.activity.section.picture.AlbumActivity;
import com.vellaza.activity.section.picture.GalleryActivity;
import com.vellaza.activity.section.picture.ShowAllPhoto;
import com.vellaza.activity.util.Bimp;
import com.vellaza.activity.util.CookieUtils;
import com.vellaza.db.service.bean.user.UserQuestionAccuracy;
import com.vellaza.db.service.bean.user.UserTestAnswer;
import com.vellaza.db.service.user.SyncUserTestService;
import com.vellaza.db.service.user.UserTestService;
import com.vellaza.standin.State;
import com.vellaza.testing.AppTestCase;
import com.vellaza.testing.PhoneMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * What a section page asks of the reader through its bridge "slh": cards, answers, pictures.
 */
public class SectionBridgeTest extends AppTestCase {

	/**
	 * What the page's script (js/test.js) sends for question 2 of test 101111 of section 10111;
	 * the service has the student's earlier wrong answer "A" to it (seed-teacher.json).
	 */
	private static final String ANSWER = "{\"testID\":\"101111\",\"questionID\":\"2\",\"answer\":\"B\",\"isCorrect\":\"1\"}";

	/**
	 * Looks up the object the reader's web view registered under "slh"; the cast throws
	 * ClassCastException if that object is not a JavaScriptinterface.
	 */
	static JavaScriptinterface slh(Activity reader) {
		return (JavaScriptinterface) shadowOf(webview(reader)).getJavascriptInterface("slh");
	}

	/** The student's answer to that question on the stand-in service (a copy). */
	private static JsonObject serverAnswer() {
		// The three key pairs narrow the match to user 1's answer to question 2 of test 101111.
		// The result is a copy, so callers call this again on every check instead of holding on to
		// one result.
		return row("testAnswers", "userID", "1", "testID", "101111", "questionID", "2");
	}

	/**
	 * Set by reader(), so reader() must run before any step that reopens the section or asks the
	 * book for a decrypted page.
	 */
	private DownloadedBook book;

	/** The student reads section 10111 of the downloaded book 101, with these answer rates of a class. */
	private BookSectionActivity reader(List<?> accuracy) throws Exception {
		logIn(STUDENT, PASSWORD);
		book = new DownloadedBook(context, STUDENT);
		book.download("1011");
		// The same "1011" key is passed to both calls, so the section opens from the copy just
		// downloaded; the accuracy list given here is what onPageLoaded later sends to the page.
		return openSection(book, "1011", 0, accuracy).get();
	}

	@Test
	public void aCardOpensLandscapeWithItsBackBridge() throws Exception {
		BookSectionActivity reader = reader(Collections.emptyList());
		File card = new File(Environment.getExternalStorageDirectory(), "cards/clock.html");
		// Fresh external storage has no cards folder, and Files.write throws NoSuchFileException
		// without it.
		card.getParentFile().mkdirs();
		Files.write(card.toPath(), "<html><body onclick=\"androidback.performClick()\">clock</body></html>".getBytes());

		slh(reader).openUrl("file://" + card.getPath());
		BookSectionCardActivity cardScreen = follow(reader, BookSectionCardActivity.class);
		assertEquals("file://" + card.getPath(), shadowOf(webview(cardScreen)).getLastLoadedUrl());
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, cardScreen.getRequestedOrientation());
		// the volume keys are left to the phone; only back leaves the card
		assertFalse(cardScreen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(cardScreen.isFinishing());

		((CardJavaScriptinterface) shadowOf(webview(cardScreen)).getJavascriptInterface("androidback")).performClick();
		assertTrue(cardScreen.isFinishing());
	}

	@Test
	public void aLinkOpensInTheWebPageScreenWithTheBridge() throws Exception {
		BookSectionActivity reader = reader(Collections.emptyList());
		// A link on the server goes to the web page screen, not to the card screen that a local
		// file opens.
		String link = context.getString(R.string.server_id) + "/front/help.html";

		slh(reader).openUrl(link);
		BookSectionWebActivity web = follow(reader, BookSectionWebActivity.class);
		assertEquals(link, shadowOf(webview(web)).getLastLoadedUrl());
		// The web page screen registers an "slh" bridge of its own.
		assertTrue(shadowOf(webview(web)).getJavascriptInterface("slh") instanceof JavaScriptinterface);
	}

	@Test
	public void anAnswerIsKeptUploadedAndShownBackWithTheClassAccuracy() throws Exception {
		// This accuracy row names the same book, section, test and question as ANSWER, with rate
		// 75 and answerRate 40; both numbers are later expected word for word in the page call.
		UserQuestionAccuracy accuracy = new UserQuestionAccuracy();
		accuracy.setBookID(DownloadedBook.BOOK);
		accuracy.setArticleID("10111");
		accuracy.setTestID("101111");
		accuracy.setQuestionID("2");
		accuracy.setRate(75);
		accuracy.setAnswerRate(40);
		BookSectionActivity reader = reader(Collections.singletonList(accuracy));

		slh(reader).submitTestResult(ANSWER);
		// The local save is checked before any service has run, so submitTestResult must store the
		// answer at once.
		List<UserTestAnswer> kept = new UserTestService(context).listTestAnswer(STUDENT, "10111");
		assertEquals("B", kept.get(0).getAnswer());
		runStartedServices();
		// Both halves must hold: the service row has changed from the seeded "A" to "B", and the
		// sync table is empty, which listTestAnswer reports as null rather than as an empty list.
		waitFor("the answer on the service and out of the sync table", () -> "B".equals(State.s(serverAnswer(), "answer"))
				&& new SyncUserTestService(context).listTestAnswer(STUDENT) == null);
		assertEquals("1", State.s(serverAnswer(), "isCorrect"));
		// ANSWER carries no articleID, so the value 10111 comes from the section the reader has
		// open.
		assertEquals("10111", State.s(serverAnswer(), "articleID"));

		// The "loadTestAnswer" event makes the reader send the class accuracy it was opened with
		// to the page.
		slh(reader).onPageLoaded("loadTestAnswer");
		waitFor("accuracy sent to the page", () -> shadowOf(webview(reader)).getLastLoadedUrl().startsWith("javascript:initTestAccuracy("));
		String sent = shadowOf(webview(reader)).getLastLoadedUrl();
		// The JSON sits inside a quoted argument of the javascript: URL, so every quote arrives
		// escaped. rate and answerRate come as the numbers 75 and 40, while questionID stays the
		// string "2".
		assertTrue(sent, sent.contains("\\\"questionID\\\":\\\"2\\\",\\\"rate\\\":75,\\\"answerRate\\\":40"));
	}

	@Test
	public void aNoteWithAQuoteMarkComesBackToTheReopenedPage() throws Exception {
		BookSectionActivity reader = reader(Collections.emptyList());
		// The note contains an apostrophe, which must survive the trip into a single-quoted
		// JavaScript argument.
		slh(reader).saveTestResults("it's 1 min");
		// Finishing the first reader makes the reopened one a new activity, so the note must come
		// back from storage.
		reader.finish();

		BookSectionActivity again = openSection(book, "1011", 0, Collections.emptyList()).get();
		WebView page = webview(again);
		// Robolectric does not finish page loads by itself, so the page's client is called by hand
		// with the URL loaded last.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		// "it's 1 min" arrives as initAnswer('it\'s 1 min'): the backslash keeps the apostrophe
		// from ending the string argument early.
		assertEquals("javascript:initAnswer('it\\'s 1 min')", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void anAnswerTheServiceRefusesWaitsInTheSyncTable() throws Exception {
		BookSectionActivity reader = reader(Collections.emptyList());
		// the session ends on the service: it answers "not logged in"
		HttpURLConnection logout = (HttpURLConnection) new URL(context.getString(R.string.server_id)
				+ context.getString(R.string.logout_api)).openConnection();
		logout.setRequestProperty("Cookie", CookieUtils.getInstance(context).getCookies());
		// Logging out with the reader's own cookie ends the session the upload will use, so the
		// service refuses the next answer.
		assertEquals(200, logout.getResponseCode());

		// ANSWER has a single closing brace, so this replace adds an uploadDesc field at the end
		// of the object.
		slh(reader).submitTestResult(ANSWER.replace("}", ",\"uploadDesc\":\"我的钟面\"}"));
		runStartedServices();
		waitFor("the answer queued for sync", () -> new SyncUserTestService(context).listTestAnswer(STUDENT) != null);
		// The refused upload leaves the service holding the seeded earlier answer "A".
		assertEquals("A", State.s(serverAnswer(), "answer"));
		// what the home screen uploads later
		UserTestAnswer queued = new SyncUserTestService(context).listTestAnswer(STUDENT).get(0);
		assertEquals("B", queued.getAnswer());
		assertEquals("我的钟面", queued.getUploadDesc());
	}

	@Test
	public void picturesFromTheAlbumAndTheCameraAreSentWithTheAnswer() throws Exception {
		// One 8 by 8 PNG in DCIM/Camera gives the album one folder with one photo, which is why
		// "Camera(1)" is expected below.
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/p1.png");
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		PhoneMedia.path = photo.getPath();
		PhoneMedia.install();
		BookSectionActivity reader = reader(Collections.emptyList());

		slh(reader).selectPictures(ANSWER.replace("}", ",\"uploadDesc\":\"我的钟面\"}"));
		BookSectionUploadPictureActivity upload = follow(reader, BookSectionUploadPictureActivity.class);
		// the photo dialog opens at once
		click(ShadowDialog.getLatestDialog().findViewById(R.id.openPhones));
		AlbumActivity album = follow(upload, AlbumActivity.class);
		ListView folders = (ListView) album.findViewById(R.id.album_list);
		assertEquals("Camera(1)", folders.getAdapter().getItem(0));
		// Position 0 is that Camera folder, and tapping it opens the grid of its photos.
		folders.performItemClick(null, 0, 0);
		ShowAllPhoto photos = follow(album, ShowAllPhoto.class);
		GridView grid = (GridView) photos.findViewById(R.id.showallphoto_myGrid);
		View cell = grid.getAdapter().getView(0, null, grid);
		click(cell.findViewById(R.id.toggle_button));
		// Bimp.tempSelectBitmap is static and shared by the picture screens, so its size follows
		// the selection across all of them.
		assertEquals(1, Bimp.tempSelectBitmap.size());
		click(photos, R.id.showallphoto_preview);
		GalleryActivity preview = follow(photos, GalleryActivity.class);
		assertEquals(1, ((ViewPager) preview.findViewById(R.id.gallery01)).getAdapter().getCount());
		assertEquals("完成(1/6)", text(preview, R.id.send_button));
		click(preview, R.id.send_button);
		assertTrue(preview.isFinishing());
		click(photos, R.id.showallphoto_ok_button);
		assertTrue(photos.isFinishing());

		// Each finished screen's result goes back to the screen that opened it, innermost first:
		// the photo grid to the album, then the album to the upload screen.
		returnResult(album, photos);
		assertTrue(album.isFinishing());
		returnResult(upload, album);
		GridView pictures = (GridView) upload.findViewById(R.id.select_pic_gridview);
		// Position 1 is the cell after the one chosen picture; tapping it opens the photo dialog
		// again, this time for the camera.
		pictures.performItemClick(null, 1, 1);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.openCamera));
		Intent camera = shadowOf(upload).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Nothing writes a camera picture in this run, so a JPEG is written to PhoneMedia.scanned
		// before the OK result comes back.
		try (FileOutputStream out = new FileOutputStream(PhoneMedia.scanned)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(2, Bimp.tempSelectBitmap.size());
		// the camera photo is looked at and deleted again
		pictures.performItemClick(null, 1, 1);
		GalleryActivity shown = follow(upload, GalleryActivity.class);
		click(shown, R.id.gallery_del);
		click(shown, R.id.send_button);
		returnResult(upload, shown);
		assertEquals(2, pictures.getCount());
		click(upload, R.id.select_pic_over);
		// The upload screen finishes with result code 1, which returnResult then delivers to the
		// reader.
		assertEquals(1, shadowOf(upload).getResultCode());
		returnResult(reader, upload);

		runStartedServices();
		// Only the album photo is left after the delete, so exactly one image URL is expected.
		waitFor("the answer with its picture on the service", () -> serverAnswer().getAsJsonArray("imageUrl").size() == 1);
		String picture = serverAnswer().getAsJsonArray("imageUrl").get(0).getAsString();
		assertTrue(picture, picture.contains("/file1-"));
		assertEquals("B", State.s(serverAnswer(), "answer"));
		assertEquals("我的钟面", State.s(serverAnswer(), "uploadDesc"));
		// the reader shows the answer with its picture on the page
		waitFor("the answer sent to the page", () -> shadowOf(webview(reader)).getLastLoadedUrl().startsWith("javascript:initData("));
		assertTrue(shadowOf(webview(reader)).getLastLoadedUrl().contains("\"imageUrl\":[\"file://"));
	}

	@Test
	public void picturesOfAPageOpenFullScreen() throws Exception {
		BookSectionActivity reader = reader(Collections.emptyList());
		// The image path is built from the folder of section 10111's decrypted page, so it points
		// next to the page the reader shows.
		String image = "file://" + new File(book.decryptedPage("1011", "10111")).getParent() + "/images/10111-1.png";

		slh(reader).openImageUrl(image);
		BookSectionImageActivity one = follow(reader, BookSectionImageActivity.class);
		Gallery gallery = (Gallery) one.findViewById(R.id.gallery1);
		assertEquals(1, gallery.getAdapter().getCount());
		assertEquals(image.replace("file://", ""), gallery.getAdapter().getItem(0));

		slh(reader).openImageUrlList(new String[] { image, image, image }, "2");
		ImagePagerActivity list = follow(reader, ImagePagerActivity.class);
		gallery = (Gallery) list.findViewById(R.id.gallery1);
		assertEquals(3, gallery.getAdapter().getCount());
		// With "2" as the second argument, the list of three opens at position 2, the third
		// picture.
		assertEquals(2, gallery.getSelectedItemPosition());
	}
}
