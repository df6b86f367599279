/*
 * Lists the current user's books from the local UserBookService and shows each book's domain name
 * with an analysis page loaded into a WebView. The page URL joins the server_id and
 * book_analyse_api resources with the book's domain ID and the "USER_ID" preference. Cookies are
 * synced for that URL before it loads. When isConnect reports no connection, the list is hidden
 * and only the connection-failure view is shown.
 */
package com.vellaza.activity.space.analyse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.util.CookieUtils;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.user.UserBookService;
import com.vellaza.volley.VellaZaQequest;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class LearningAnalyseActivity extends BaseActivity {

	// This field is shared by initEvents and each loadWebView call, and both point it at the
	// "userInfo" preferences.
	private SharedPreferences sp;

	private List<Book> bookItem = new ArrayList<Book>();

	private LoadingDialogUtil progressDialog = null;

	private LinearLayout emptyView = null;
	private LinearLayout connectionFailView = null;

	private ListView list = null;

	private UserBookService service = null;

	// Read from the "USER_NAME" preference key and used only to query local books; the web page
	// uses "USER_ID" instead.
	private String userID = null;

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int viewid = view.getId();
			switch (viewid) {
			// 回退按钮
			case R.id.navigation_left:
				LearningAnalyseActivity.this.finish();
				overridePendingTransition(R.anim.back_to_left_in,
						R.anim.back_to_right_out);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learning_analyse);

		gestureDetector = new GestureDetector(this, onGestureListener);

		initViews();
		initEvents();
		// loadAnalyseData must come last because it uses service, list, emptyView and userID, all
		// of which initEvents sets.
		loadAnalyseData();
	}

	@Override
	protected void initViews() {
		((Button) findViewById(R.id.navigation_Right)).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.navigation_label)).setText("学习分析");
	}

	@Override
	protected void initEvents() {
		Button rollback = (Button) findViewById(R.id.navigation_left);
		rollback.setOnClickListener(listener);

		list = (ListView) findViewById(R.id.learning_analyse_list_view);
		emptyView = (LinearLayout)findViewById(R.id.my_book_empty);
		connectionFailView = (LinearLayout)findViewById(R.id.connection_fail);

		service = new UserBookService(this);

		// 获得用户ID
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userID = sp.getString("USER_NAME", "");
	}

	private void loadAnalyseData() {
		// The local list is read before the connection check, so it is loaded even when the list
		// is then hidden.
		bookItem = service.listUserBook(userID);

		HttpConnectionUtils connection = new HttpConnectionUtils(this);

		if (connection.isConnect()) {

			if(progressDialog == null){
				progressDialog = LoadingDialogUtil.createDialog(this);
			}
			progressDialog.show();
			
			emptyView.setVisibility(View.GONE);
			connectionFailView.setVisibility(View.GONE);
			
			// A new adapter is set on every call, and it holds the same list object that was just
			// loaded.
			list.setAdapter(new LearningAnalyseAdapter(this, bookItem));
			
			progressDialog.dismiss();

		} else {
			list.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			connectionFailView.setVisibility(View.VISIBLE);
		}
	}

	private class LearningAnalyseAdapter extends BaseAdapter {

		private List<Book> items = null;
		private Context context = null;

		public LearningAnalyseAdapter(Context context, List<Book> bookItem) {
			this.context = context;
			this.items = bookItem;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return items == null ? null : items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The ID is simply the position, or 0 when there is no list.
			return items == null ? 0 : arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			// A row is inflated only when no recycled view is given, and its views are cached in a
			// ViewHolder tag so reused rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = LayoutInflater.from(context).inflate(
						R.layout.learning_analyse_datarow, parent, false);

				viewHolder.bookTitle = (TextView) convertView
						.findViewById(R.id.learning_analyse_book_name);
				viewHolder.bookAnalyse = (WebView) convertView
						.findViewById(R.id.learning_analyse_book_webview);

				convertView.setTag(viewHolder);

			} else {

				viewHolder = (ViewHolder) convertView.getTag();
			}

			Book item = (Book) getItem(position);

			if (item != null) {

				viewHolder.bookTitle.setText(item.getDomainName());

				// The WebView is reloaded every time a row is bound, including when a recycled row
				// is reused for another book.
				loadWebView(viewHolder.bookAnalyse, item);
			}

			return convertView;
		}

		private void loadWebView(WebView webView, Book book) {
			sp = LearningAnalyseActivity.this.getSharedPreferences("userInfo",
					MODE_PRIVATE);

			// For example, domainID 12 and a stored USER_ID of "u7" give the two resource strings
			// joined, followed by "?domainID=12&userID=u7". A missing USER_ID leaves "userID="
			// empty.
			String pagePath = VellaZaQequest.getUrlFromResources(
					LearningAnalyseActivity.this, R.string.server_id)
					+ VellaZaQequest.getUrlFromResources(
							LearningAnalyseActivity.this,
							R.string.book_analyse_api)
					+ "?domainID="
					+ book.getDomainID()
					+ "&userID=" + sp.getString("USER_ID", "");
			
			webView.getSettings().setJavaScriptEnabled(true);
			// A plain WebViewClient makes links open inside this WebView rather than in an outside
			// browser.
			webView.setWebViewClient(new WebViewClient());

			// 同步Cookies
			CookieUtils.getInstance(context).synCookies(pagePath);

			// Cookies are synced for this exact URL just before loadUrl, so they are in place when
			// the page is requested.
			webView.loadUrl(pagePath);
		}
	}

	public final class ViewHolder {
		/**
		 * 书名
		 */
		public TextView bookTitle;
		/**
		 * 书的分析
		 */
		public WebView bookAnalyse;
	}
}
