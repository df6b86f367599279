/*
 * Reads one section of a book in a WebView from a decrypted local file and exposes Java objects to
 * the page's scripts. initViews picks the section from the extras or the chapter's first section.
 * It then forwards to the transition screen when a turnType is given, loads at once when the
 * up_chapter extra marks decryption as done, decrypts in the background when the chapter is
 * downloaded, or sends the user to the buy screen. Horizontal flings call loadSectionView, which
 * replaces this activity with another instance for the neighbouring section, or goes through the
 * transition screen to reach another chapter. keepDecryptedFiles, set by skipActivity, decides
 * whether onDestroy deletes the decrypted files, and onResume and onPause bracket the reading time
 * sent to BookDataService.
 */
package com.vellaza.activity.section;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.common.MyWebChromeClient;
import com.vellaza.activity.common.MyWebViewClient;
import com.vellaza.activity.mybook.BuyBookActivity;
import com.vellaza.activity.util.PathUtils;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.entity.UserChapter;
import com.vellaza.db.service.FileDecryptService;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.bean.book.Chapter;
import com.vellaza.db.service.bean.book.Section;
import com.vellaza.db.service.bean.user.UserQuestionAccuracy;
import com.vellaza.db.service.book.BookChapterService;
import com.vellaza.db.service.book.ChapterSectionService;
import com.vellaza.db.service.user.UserChapterService;
import com.vellaza.service.BookDataService;
import com.vellaza.service.FileDeleteService;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课文阅读界面
 * 
 * 解密章节后在WebView中打开小节页面(JS接口"slh"), 左右滑动翻到上一节/下一节,
 * 跨章节时经过渡页BookTransitionSectionActivity; 离开时保存阅读时间并删除解密文件。
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak", "NewApi" })
public class BookSectionActivity extends BaseActivity {
	/** 下一节 */
	private static final int NEXT = 1;
	/** 上一节 */
	private static final int UP = 0;

	private String userName = null;
	private Book book = null;
	private Chapter chapter = null;
	private Section section = null;
	// Optional address of a directory entry, possibly with a #anchor; when it is empty,
	// loadSection opens the section's own URL instead.
	private String href = null;
	// Neighbouring chapters, either passed in as extras or found by loadBrotherChapter; each is
	// null at its end of the book.
	private Chapter upChapter = null;
	private Chapter nextChapter = null;
	// This list and eclassIDs are handed to the JavaScript interfaces and forwarded unchanged to
	// every next screen through sectionBundle.
	private List<UserQuestionAccuracy> userQuestionAccuracyList = new ArrayList<UserQuestionAccuracy>();
	private ArrayList<String> eclassIDs = new ArrayList<String>();

	private WebView webview;
	private JavaScriptinterface javaScriptinterface;
	private MinVersionJavaScriptinterface minVersionJavaScriptinterface;
	private GestureDetector mGesture = null;

	/** 页面已加载 */
	private boolean loaded = false;
	/** 本次阅读开始时间(开机后毫秒数), -1表示未计时 */
	private long startTime = -1;
	/** 翻到其他小节或转到其他界面时, 解密文件留给下一个界面 */
	private boolean keepDecryptedFiles = false;

	// The same handler goes to FileDecryptService, the web view client and the JavaScript
	// interfaces. Only the three decryption codes are acted on here; any other message is ignored.
	// Because the handler is created on the main thread, loadSection runs there even when a
	// background task sends the message.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BookTransitionSectionActivity.DECRYPT_ING:
				Log.d("解密", "解密进度: " + msg.getData().getInt("count") + "/" + msg.getData().getInt("length"));
				break;
			case BookTransitionSectionActivity.DECRYPT_SUC:
				// Success from the decryption service is the only route by which a page is loaded
				// after background decryption.
				loadSection();
				break;
			case BookTransitionSectionActivity.DECRYPT_FAIL:
				Toast.makeText(BookSectionActivity.this, "哇偶, 资源加载失败了~", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_section_view);
		hideActiconBar();
		initViews();
		initEvents();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initViews() {
		Intent intent = getIntent();
		book = (Book) intent.getSerializableExtra("book");
		chapter = (Chapter) intent.getSerializableExtra("chapter");
		section = (Section) intent.getSerializableExtra("section");
		userName = intent.getStringExtra("userName");
		href = intent.getStringExtra("href");
		if (intent.getSerializableExtra("userQuestionAccuracyList") != null) {
			userQuestionAccuracyList = (List<UserQuestionAccuracy>) intent.getSerializableExtra("userQuestionAccuracyList");
		}
		if (intent.getStringArrayListExtra("eclassIDs") != null) {
			eclassIDs = intent.getStringArrayListExtra("eclassIDs");
		}
		// When the chapter has no sections, section stays null and the checks below show the
		// failure toast and close the screen.
		if (section == null) {
			// 没有指定小节时从本章第一节开始
			List<Section> items = new ChapterSectionService(this).listBookSection(chapter.getModuleID());
			section = items.size() == 0 ? null : items.get(0);
		}
		// 翻章: 由过渡页检查下载并解密
		if (!VellaZaUtils.isNull(intent.getStringExtra("turnType"))) {
			// Any non-empty turnType forwards straight to the transition screen and finishes this
			// one before the web view is set up. webview therefore stays null and loaded stays
			// false, which onKeyDown and onFling both check.
			skipTransition(chapter, section, intent.getStringExtra("turnType"));
			return;
		}
		// 过渡页或本章其他小节打开时已解密, 并带来了上一章和下一章
		boolean decrypted = intent.hasExtra("up_chapter");
		if (decrypted) {
			upChapter = (Chapter) intent.getSerializableExtra("up_chapter");
			nextChapter = (Chapter) intent.getSerializableExtra("next_chapter");
		} else {
			loadBrotherChapter();
		}

		webview = (WebView) findViewById(R.id.book_section_webview);
		WebSettings set = webview.getSettings();
		set.setJavaScriptEnabled(true);
		set.setDefaultTextEncodingName("UTF-8");
		set.setDomStorageEnabled(true);
		set.setAllowFileAccess(true);
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		set.setTextZoom(TouchActivityManagerUtil.getWebViewTextSize(this));

		// The checks run in this order: no section, then already decrypted, then downloaded, then
		// the buy screen.
		if (section == null) {
			Toast.makeText(this, "哇偶, 资源加载失败了~", Toast.LENGTH_SHORT).show();
			finish();
		} else if (decrypted) {
			loadSection();
		} else if (checkChapterDownload()) {
			new DecryptAsyncTask().execute();
		} else {
			// 章节未下载, 进入购买下载界面
			Intent buy = new Intent(this, BuyBookActivity.class);
			// The section is passed as null, so the buy screen receives only the book and chapter
			// context plus both neighbours.
			buy.putExtras(sectionBundle(chapter, null));
			buy.putExtra("up_chapter", upChapter);
			buy.putExtra("next_chapter", nextChapter);
			skipActivity(buy, null);
		}
	}

	@Override
	protected void initEvents() {
		mGesture = new GestureDetector(this, new GestureListener());
	}

	/**
	 * 查找上一章和下一章
	 */
	private void loadBrotherChapter() {
		// Linear scan over the book's chapters. For chapters A, B, C with the current chapter B,
		// up becomes A and next becomes C. With A current, up is null. When the chapter is not
		// found, both stay null.
		List<Chapter> items = new BookChapterService(this).listBookChapter(book.getDomainID());
		for (int index = 0; index < items.size(); index++) {
			if (chapter.getModuleID().equals(items.get(index).getModuleID())) {
				upChapter = index > 0 ? items.get(index - 1) : null;
				nextChapter = index + 1 < items.size() ? items.get(index + 1) : null;
			}
		}
	}

	/**
	 * 没有用户章节记录或已下载时可以阅读
	 */
	private boolean checkChapterDownload() {
		UserChapter uc = new UserChapterService(this).queryUserChapter(userName, chapter.getModuleID());
		// A missing record counts as readable; only a stored record whose download value is 0
		// leads to the buy screen.
		return uc == null || uc.getDownload() != 0;
	}

	// 解密异步方法
	private class DecryptAsyncTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				// onPostExecute reacts only to a thrown exception. Loading the page depends on the
				// service sending DECRYPT_SUC through the handler.
				new FileDecryptService(BookSectionActivity.this, handler, book, chapter).DecryptFile();
			} catch (Exception e) {
				e.printStackTrace();
				return "error";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				Toast.makeText(BookSectionActivity.this, "哇偶, 资源加载失败了~", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * 书中文件的本地地址; 全加密的书解密在 BOOKS/dynamic 下(见FileDecryptService)
	 */
	private String getLocalPath(String url) {
		// With encrypt type "1", a leading slash is dropped and the path is kept as is. Otherwise
		// the second segment is replaced, so "a/b/c/d.html" becomes "a/" + SITE_DYNAMIC +
		// "/c/d.html". That branch needs at least three segments, or parts[2] does not exist.
		String path = url.startsWith("/") ? url.substring(1) : url;
		if (!"1".equals(book.getEncryptType())) {
			String[] parts = path.split("/", 3);
			path = parts[0] + "/" + PathUtils.SITE_DYNAMIC + "/" + parts[2];
		}
		return PathUtils.BOOK_PATH + path;
	}

	/**
	 * 加载页面: 目录中的标题、参考、资源等打开其地址href(可带#锚点), 否则打开小节页面
	 */
	private void loadSection() {
		// Decryption can finish after the user has left; nothing is loaded into an activity that
		// is already finishing.
		if (isFinishing()) {
			return;
		}
		String path = getLocalPath(VellaZaUtils.isNull(href) ? section.getUrl() : href);
		// The anchor is stripped only for the existence check; the loaded URL keeps it, so the
		// page can scroll to that anchor.
		if (!new File(path.split("#")[0]).exists()) {
			Toast.makeText(this, "哇偶, 资源加载失败了~", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		String url = "file://" + path;
		webview.setWebViewClient(new MyWebViewClient(this, userName, section, handler, url));
		// On API 17 and above, the two objects are exposed under the names "slh" and
		// "androidback". On older versions, the min-version interface is reached through the
		// chrome client instead, and searchBoxJavaBridge_ is removed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			javaScriptinterface = new JavaScriptinterface(this, userName, book, chapter, section, webview, userQuestionAccuracyList, eclassIDs, handler);
			javaScriptinterface.setHref(href);
			webview.addJavascriptInterface(javaScriptinterface, "slh");
			webview.addJavascriptInterface(new CardJavaScriptinterface(this, webview), "androidback");
		} else {
			minVersionJavaScriptinterface = new MinVersionJavaScriptinterface(this, userName, book, section, webview, userQuestionAccuracyList, eclassIDs, handler);
			webview.setWebChromeClient(new MyWebChromeClient(minVersionJavaScriptinterface));
			webview.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		webview.loadUrl(url);
		// Setting loaded turns on fling navigation and resume timing; startTime begins the first
		// reading interval.
		loaded = true;
		startTime = SystemClock.elapsedRealtime();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (loaded) {
			// Timing restarts only after a page has loaded, so time spent decrypting is not
			// counted.
			startTime = SystemClock.elapsedRealtime();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A resume at 10000 ms followed by a pause at 70000 ms saves 60000 ms. Resetting to -1
		// keeps a second onPause from saving the same interval again.
		if (startTime >= 0) {
			saveReadingTime(SystemClock.elapsedRealtime() - startTime);
			startTime = -1;
		}
	}

	/**
	 * 保存本节阅读时间(毫秒)
	 */
	private void saveReadingTime(long time) {
		Intent it = new Intent(this, BookDataService.class);
		it.putExtra("handleType", "savaReadingTime");
		it.putExtra("userName", userName);
		it.putExtra("bookID", book.getDomainID());
		it.putExtra("cardID", section.getArticleID());
		it.putExtra("cardName", section.getArticleName());
		it.putExtra("time", time);
		startService(it);
	}

	@Override
	protected void onDestroy() {
		// Files are deleted only when the activity is really finishing and has not handed off to
		// another reader, transition or buy screen; a destroy caused by a configuration change
		// keeps them.
		if (isFinishing() && !keepDecryptedFiles) {
			// 删除解密后的文件
			Intent it = new Intent(this, FileDeleteService.class);
			it.putExtra("filePath", "encrypt/" + book.getDomainID());
			it.putExtra("isChapter", true);
			it.putExtra("encryptType", book.getEncryptType());
			startService(it);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the web view's history and leaves through back() only when
		// there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview != null && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 选择图片(BookSectionUploadPictureActivity)返回: 图片随答案提交, 再把答案发给页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Needs resultCode 1 and non-null data. Only one of the two interfaces is set, depending
		// on which branch loadSection took for the API level.
		if (requestCode == JavaScriptinterface.LOAD_IMG && resultCode == 1 && data != null) {
			String json = data.getStringExtra("json");
			if (javaScriptinterface != null) {
				javaScriptinterface.submitTestResult(json);
				javaScriptinterface.onPageLoaded("loadTestAnswer");
			} else if (minVersionJavaScriptinterface != null) {
				minVersionJavaScriptinterface.submitTestResult(json);
				minVersionJavaScriptinterface.onPageLoaded("loadTestAnswer");
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector before normal dispatch, so flings are seen over
		// the WebView too. The detector's result is ignored, so the WebView still receives every
		// event.
		mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 翻到上一节或下一节, 本章首尾时翻到上一章的最后一节或下一章的第一节
	 */
	private void loadSectionView(int i) {
		ChapterSectionService service = new ChapterSectionService(this);
		List<Section> items = service.listBookSection(chapter.getModuleID());
		int position = -1;
		// If the current section is not found, position stays -1 and the move always falls through
		// to a chapter turn.
		for (int index = 0; index < items.size(); index++) {
			if (items.get(index).getArticleID().equals(section.getArticleID())) {
				position = index;
			}
		}
		// With five sections and the current one at index 4, NEXT gives target 5, which fails the
		// bound check and turns to the next chapter. From index 2, UP gives target 1, which opens
		// in this chapter.
		int target = i == UP ? position - 1 : position + 1;
		if (position >= 0 && target >= 0 && target < items.size()) {
			Intent intent = new Intent(this, BookSectionActivity.class);
			intent.putExtras(sectionBundle(chapter, items.get(target)));
			intent.putExtra("up_chapter", upChapter);
			intent.putExtra("next_chapter", nextChapter);
			// A move inside the chapter passes up_chapter, so the new instance takes the decrypted
			// path and skips decrypting again.
			skipActivity(intent, i == UP ? "UP" : "NEXT");
			return;
		}
		Chapter brother = i == UP ? upChapter : nextChapter;
		List<Section> brotherItems = brother == null ? null : service.listBookSection(brother.getModuleID());
		// A missing neighbour chapter or one with no sections stops here with a centred toast.
		if (brotherItems == null || brotherItems.size() == 0) {
			Toast toast = Toast.makeText(this, i == UP ? "已经是第一章了,无法前翻了。" : "已经是最后一章了,无法后翻了。", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		// UP lands on the last section of the previous chapter and NEXT on the first section of
		// the next one.
		skipTransition(brother, brotherItems.get(i == UP ? brotherItems.size() - 1 : 0), i == UP ? "UP" : "NEXT");
	}

	/**
	 * 经过渡页打开另一章
	 */
	private void skipTransition(Chapter toChapter, Section toSection, String turnType) {
		Intent intent = new Intent(this, BookTransitionSectionActivity.class);
		intent.putExtras(sectionBundle(toChapter, toSection));
		intent.putExtra("turnType", turnType);
		skipActivity(intent, turnType);
	}

	private Bundle sectionBundle(Chapter toChapter, Section toSection) {
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("book", book);
		mBundle.putSerializable("chapter", toChapter);
		mBundle.putSerializable("section", toSection);
		mBundle.putString("userName", userName);
		// The cast needs the list to be Serializable at runtime.
		mBundle.putSerializable("userQuestionAccuracyList", (Serializable) userQuestionAccuracyList);
		mBundle.putStringArrayList("eclassIDs", eclassIDs);
		return mBundle;
	}

	private void skipActivity(Intent intent, String turnType) {
		// Set before finish, so the onDestroy that follows keeps the decrypted files for the next
		// screen.
		keepDecryptedFiles = true;
		startActivity(intent);
		finish();
		// UP slides in from the left; any other value, including null, slides in from the right.
		if ("UP".equals(turnType)) {
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right_fade);
		} else {
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_fade);
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// e1 can be null, and flings before a page has loaded are ignored.
			if (e1 == null || e2 == null || !loaded) {
				return false;
			}
			// Only horizontal distance counts, and velocity is ignored. A drag of more than 250 px
			// to the right goes back and more than 250 px to the left goes forward. Shorter flings
			// do nothing but are still reported as handled.
			float x = e2.getX() - e1.getX();
			if (x > 250) {
				loadSectionView(UP);
			} else if (x < -250) {
				loadSectionView(NEXT);
			}
			return true;
		}
	}
}
