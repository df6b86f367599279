package com.vellaza.activity.mybook;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.common.MyWebChromeClient;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.entity.BookCardAvgTimeEntity;
import com.vellaza.db.entity.UserSectionEntity;
import com.vellaza.db.service.base.TouchServiceRegistry;
import com.vellaza.db.service.bean.book.Book;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 图书课程阅读分析界面
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BookReportActivity extends BaseActivity {
	// Shows each book section's reading time next to its average in a local HTML chart, in
	// landscape.
	private LoadingDialogUtil progressDialog = null;
	private Book book = null;
	private String userName = null;
	private TouchServiceRegistry service = null;
	private List<String> nameItems = new ArrayList<String>();
	private List<Integer> timeItems = new ArrayList<Integer>();
	private List<Integer> avgTimeItems = new ArrayList<Integer>();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, onGestureListener);
		setContentView(R.layout.book_section_view);
		hideActiconBar();
		initViews();
		initEvents();
		// Must run after initViews, because it needs book, userName and service.
		buildReportData();
	}

	@Override
	protected void initViews() {
		book = (Book) this.getIntent().getSerializableExtra("book");
		userName = this.getIntent().getStringExtra("userName");
		service = new TouchServiceRegistry(this);
	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void onResume() {

		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {

		super.onConfigurationChanged(config);
	}

	private WebView webView = null;

	private boolean executeFlag = false;
	private Handler mHandler = new Handler();

	private void paintWebView() {
		webView = (WebView) findViewById(R.id.book_section_webview);
		WebSettings set = webView.getSettings();
		set.setJavaScriptEnabled(true);
		set.setDefaultTextEncodingName("UTF-8");
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		webView.clearCache(true);
		webView.clearHistory();
		webView.setWebChromeClient(new MyWebChromeClient(this));

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Closes the dialog that buildReportData opened. A load error closes it too.
				progressDialog.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				progressDialog.dismiss();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		// Passes three parallel arrays as one JSON array in query parameter r: names, own times,
		// averages. Sections "A" and "B" with times 30 and 0 and averages 25 and 0 give
		// r=[["A","B"],[30,0],[25,0]], URL-encoded.
		webView.loadUrl("file:///android_asset/bookreport/report.html?r="
				+ Uri.encode("[" + new JSONArray(nameItems) + "," + new JSONArray(timeItems)
				+ "," + new JSONArray(avgTimeItems) + "]"));
	}

	private void buildReportData(){
		if (progressDialog == null) {
			progressDialog = LoadingDialogUtil.createSquareDialog(this,"正在加载...");
		}
		progressDialog.show();
		List<UserSectionEntity> readItems = getBookSectionReadingTime();
		List<BookCardAvgTimeEntity> avgItems = getBookSectionAvgReadingTime();
		// Maps section id to average time. Null items, null sections and empty ids are skipped.
		// For a duplicate id the last value wins.
		Map<String, Integer> maps = new HashMap<String, Integer>();
		if(avgItems!=null){
			for (BookCardAvgTimeEntity item : avgItems) {
				if(item!=null&& item.getSection()!=null){
					String id = item.getSection().getId();
					if (!VellaZaUtils.isNull(id)) {
						maps.put(item.getSection().getId(), item.getAvgTime());
					}
				}
			}
		}
		// Adds one entry to each of the three lists per read section, so their lengths and order
		// stay aligned. A section with no average gets 0. readItems is used without a null check,
		// unlike avgItems.
		for (UserSectionEntity item : readItems) {
			nameItems.add(item.getSection().getName());
			timeItems.add(item.getReadtime());
			if (maps.containsKey(item.getSection().getId())) {
				avgTimeItems.add(maps.get(item.getSection().getId()));
			}else{
				avgTimeItems.add(0);
			}
		}
		paintWebView();
	}

	/**
	 * 获取本地数据库中的课程章节阅读时间
	 */
	private List<UserSectionEntity> getBookSectionReadingTime() {
		return service.getUserSectionService().listBookSections(userName,
				book.getDomainID());
	}

	/**
	 * 获取课程章节平均阅读时间
	 */
	private List<BookCardAvgTimeEntity> getBookSectionAvgReadingTime() {
		return service.getBookCardAvgTimeService().queryBookCardAvgTime(
				book.getDomainID());
	}

}
