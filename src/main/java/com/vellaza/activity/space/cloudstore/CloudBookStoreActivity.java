/*
 * Shows the signed-in user's cloud shelf: a list of bought books and a list of read books fetched
 * from the server, plus a button that copies missing bought books into the local database. The
 * user name read from the "userInfo" preferences and the local `books` list, both loaded in
 * `initViews`, are handed to both list adapters and used by `sycBooks`. `onCreate` loads the list
 * once. A successful GET goes to `booklistSucListener`, which fills `buyBookitems` and
 * `readBookitems`; a failed one goes to `errorListener`. The sync button works only after a
 * successful load has filled `buyBookitems`.
 */
package com.vellaza.activity.space.cloudstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.entity.BookEntity;
import com.vellaza.db.entity.UserBook;
import com.vellaza.db.entity.UserEntity;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.bean.book.CloudBook;
import com.vellaza.db.service.book.BookService;
import com.vellaza.db.service.user.UserBookService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title:云书架
 * @Description:书店
 */

@SuppressLint({ "HandlerLeak", "InlinedApi", "NewApi" })
public class CloudBookStoreActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * 本地图书集合
	 */
	private List<Book> books = null;

	// 下拉刷新控件
	private SwipeRefreshLayout mSwipeLayout = null;
	private Button backBtn = null;

	// 刷新标志符
	private static final int REFRESH_COMPLETE = 0X110;

	// Handler created on the thread that builds the activity; it receives the delayed
	// REFRESH_COMPLETE posted by onRefresh, reloads the server list and stops the swipe spinner.
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// 根据刷新完毕的标识符更新数据ＵＩ
			switch (msg.what) {

			case REFRESH_COMPLETE:// 同步
				// 数据刷新
				loadMyBookList();
				// 下拉刷新控件停止刷新
				mSwipeLayout.setRefreshing(false);
				break;
			}
		};
	};

	private BookService bookService;
	// Created on the first load that finds a connection and reused afterwards; both network
	// listeners dismiss it, so it must exist before any request is sent.
	private LoadingDialogUtil progressDialog = null;
	// Created on the first sync press and reused; dismissed at the end of sycBooks or in the click
	// handler's catch block.
	private LoadingDialogUtil sycProgressDialog = null;
	private LinearLayout emptyView = null;
	private LinearLayout connectionFailView = null;
	private ListView list = null;
	private ListView readList = null;
	private MyCloudBookAdapter buyAdapter;
	private MyCloudReadBookAdapter readAdapter;
	// Login user name from preferences, or an empty string if none is stored; it selects the local
	// user books and is written into each synced UserBook.
	private String userID = null;
	// Navigation background drawable loaded in initViews; onResume depends on it being set
	// already.
	private Drawable d = null;

	private TextView titleView = null;
	private Button sycBookBtn = null;

	/**
	 * 云书架购买的图书的数据列表
	 */
	private List<CloudBook> buyBookitems = null;

	/**
	 * 云书架学习过的图书的数据列表
	 */
	private List<CloudBook> readBookitems = null;
	private LinearLayout buyHeader = null;
	private TextView readHeader = null;

	/**
	 * 该用户已有书籍数据库操作对象
	 */
	private UserBookService userbookService = null;
	private SharedPreferences sp;

	// initViews must run before initEvents, because initEvents attaches listeners to sycBookBtn
	// and backBtn, which initViews assigns; loadMyBookList needs the list views found there as
	// well.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, onGestureListener);
		setContentView(R.layout.my_book_cloud_store);
		// 隐藏ActionBar
		this.hideActiconBar();
		this.initViews();
		this.initEvents();
		this.loadMyBookList();
	}

	@Override
	protected void onResume() {
		// 恢复标题头
		d.setAlpha(255);
		actionBar.setBackgroundDrawable(d);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 取消所有消息
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 初始化页面元素
	 */
	@Override
	protected void initViews() {
		this.setTitle("云书架");
		d = this.getResources().getDrawable(R.drawable.top_navigation_bg);
		list = (ListView) this.findViewById(R.id.my_book_cloud_store_list);

		readList = (ListView) findViewById(R.id.my_book_cloud_store_read_list);
		emptyView = (LinearLayout) this.findViewById(R.id.my_book_empty);
		connectionFailView = (LinearLayout) this
				.findViewById(R.id.connection_fail);
		titleView = (TextView) this.findViewById(R.id.navigation_label);
		sycBookBtn = (Button) this
				.findViewById(R.id.my_book_cloud_store_syc_btn);
		backBtn = (Button) this.findViewById(R.id.navigation_left);

		sp = this.getSharedPreferences("userInfo", android.content.Context.MODE_PRIVATE);
		userID = sp.getString("USER_NAME", ""); // 当前登录用户名
		userbookService = new UserBookService(this);
		bookService = new BookService(this);

		// Local shelf snapshot taken once per creation; sycBooks appends to this same list, and
		// both adapters receive the same reference.
		books = userbookService.listUserBook(userID);
		titleView.setText(this.getResources().getString(R.string.cloud_book_store));
		sycBookBtn.setText(this.getResources().getString(R.string.syc_books));
	}

	/**
	 * 绑定按钮事件
	 */
	@Override
	protected void initEvents() {
		// 云书架为空的添加图书
		Button shopButton = (Button) this
				.findViewById(R.id.my_book_empty_add_shop_button);
		// Every button here shares one listener, which dispatches on the view id.
		shopButton.setOnClickListener(listener);
		// 刷新
		Button reflashButton = (Button) this.findViewById(R.id.connection_reflash);
		reflashButton.setOnClickListener(listener);
		// 同步
		sycBookBtn.setOnClickListener(listener);

		backBtn.setOnClickListener(listener);
	}

	/**
	 * @Description 加载云书架数据
	 */
	private void loadMyBookList() {
		String url = this.getResources().getString(R.string.app_user_book_list_api);
		HttpConnectionUtils connection = new HttpConnectionUtils(this,
				booklistSucListener, errorListener);

		// Without a connection no request is made and only the connection-fail view is shown.
		if (connection.isConnect()) {
			if (progressDialog == null) {
				progressDialog = LoadingDialogUtil.createSquareDialog(this, "正在加载...");
			}
			progressDialog.show();
			connection.get(url);
		} else {
			list.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			connectionFailView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 页面元素绑定事件监听器
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		/**
		 * @Description 监听器逻辑处理
		 */
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.my_book_empty_add_shop_button: // 跳转到商城页面
				// Fetches the main activity from the activity registry by name, switches it to the
				// rbTwo tab and closes this screen.
				MainActivity contactFrag = (MainActivity) TouchActivityManagerUtil
						.getInstance().getActivity("MainActivity"); // 获取主页面的引用
				contactFrag.switchContent(R.id.rbTwo);// 跳转到商城页面
				CloudBookStoreActivity.this.finish(); // 关闭当前的页面
				break;
			case R.id.connection_reflash: // 刷新
				refresh();
				break;
			case R.id.my_book_cloud_store_syc_btn:// 云书架同步按钮
				// Rapid repeat taps are ignored, so one sync does not start twice.
				if (!TouchActivityManagerUtil.isFastDoubleClick()) {
					// With no purchased cloud books nothing is synced; otherwise sycBooks tells
					// whether any of them was missing from the local shelf.
					if (buyBookitems == null || buyBookitems.size() == 0) {
						CloudBookStoreActivity.this.showShortToast("\u6ca1\u6709\u53ef\u540c\u6b65\u7684\u6570\u636e");
					} else {
						try {
							if (sycProgressDialog == null) {
								sycProgressDialog = LoadingDialogUtil
										.createDialog(CloudBookStoreActivity.this,
												"正在同步...");
							}
							sycProgressDialog.show();
							sycBooks();
						} catch (Exception e) {
							e.printStackTrace();
							sycProgressDialog.dismiss(); // 关闭进度条
						}

					}
				}
				break;
			case R.id.navigation_left: // 返回
				CloudBookStoreActivity.this.finish();
				// Called right after finish so the exit uses the back slide animations.
				CloudBookStoreActivity.this.overridePendingTransition(
						R.anim.back_to_left_in, R.anim.back_to_right_out);
				break;
			}
		}
	};

	/**
	 * @Description: 接收服务器信息异常时的处理
	 */
	private HttpErrListener errorListener = new HttpErrListener(
			CloudBookStoreActivity.this) {

		@Override
		public void onErrorResponse(VolleyError error) {
			// The dialog was created before the request was sent, so it can be dismissed here.
			progressDialog.dismiss();
			list.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			connectionFailView.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * 加载书籍列表操作成功监听器
	 */
	private HttpSucListener<JSONObject> booklistSucListener = new HttpSucListener<JSONObject>(
			CloudBookStoreActivity.this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			JSONObject json;
			try {
				String code = (String) response.get("code");
				// Only the string "200" counts as success; any other code hides both lists and
				// shows the fail view.
				if ("200".equals(code)) {
					json = response.getJSONObject("info");
					JSONArray bookItems1 = json.getJSONArray("buyBookList");
					JSONArray bookItems2 = json.getJSONArray("readBookList");
					Gson gson = new Gson();
					// A TypeToken keeps the CloudBook element type that a plain ArrayList class
					// literal would lose through erasure.
					Type type = new TypeToken<ArrayList<CloudBook>>() {
					}.getType();
					buyBookitems = gson.fromJson(bookItems1.toString(), type);
					readBookitems = gson.fromJson(bookItems2.toString(), type);

					// Each non-empty list gets its own adapter, built with the shared local books
					// and user name; either list becoming visible hides the fail and empty views.
					if (buyBookitems.size() > 0) {
						buyAdapter = new MyCloudBookAdapter(
								CloudBookStoreActivity.this, buyBookitems,
								books, userID);
						list.setAdapter(buyAdapter);
						buyAdapter.setListView(list);
						buyAdapter.setListViewHeight();
						connectionFailView.setVisibility(View.GONE);
						emptyView.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
					}

					if (readBookitems.size() > 0) {
						readAdapter = new MyCloudReadBookAdapter(
								CloudBookStoreActivity.this, readBookitems,
								books, userID);
						readList.setAdapter(readAdapter);
						readAdapter.setListView(readList);
						readAdapter.setListViewHeight();
						connectionFailView.setVisibility(View.GONE);
						emptyView.setVisibility(View.GONE);
						readList.setVisibility(View.VISIBLE);
					}
					// The empty view appears only when both lists are empty, with its add-cloud
					// button hidden; for example 0 bought and 3 read books shows just the read
					// list.
					if (readBookitems.size() == 0 && buyBookitems.size() == 0) {
						list.setVisibility(View.GONE);
						readList.setVisibility(View.GONE);
						connectionFailView.setVisibility(View.GONE);
						View  async   = emptyView.findViewById(R.id.my_book_empty_add_cloud_button);
						async.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}

				} else {
					list.setVisibility(View.GONE);
					readList.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
					connectionFailView.setVisibility(View.VISIBLE);
				}
				// Reached after every successfully parsed response, whether the code was success
				// or not.
				progressDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				progressDialog.dismiss();
				list.setVisibility(View.GONE);
				readList.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				connectionFailView.setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * 下拉刷新监听器
	 */
	@Override
	public void onRefresh() {
		// The reload is deferred by 2000 ms through the handler rather than started directly.
		mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
	}

	/**
	 * 同步图书
	 */
	private void sycBooks() {
		if (buyBookitems.size() > 0) {
			boolean isSyc = false;
			// IDs of the books already held locally; with local [A, B] and bought [B, C], only C
			// is saved and isSyc becomes true.
			List<String> localBookIDList = new ArrayList<String>();
			if (books != null && books.size() > 0) {
				for (int i = 0; i < books.size(); i++) {
					localBookIDList.add(books.get(i).getDomainID());
				}
			}
			for (int i = 0; i < buyBookitems.size(); i++) {
				CloudBook cloudBook = buyBookitems.get(i);
				String bookID = cloudBook.getDomainID();
				if (!localBookIDList.contains(bookID)) { // 该本图书书本地没有，则进行同步
					isSyc = true;
					BookEntity bookEntity = new BookEntity();
					bookEntity.setBookId(cloudBook.getDomainID());
					bookEntity.setBookName(cloudBook.getDomainName());
					// The image URL is set only when a thumbnail is present, but the image path is
					// always copied from the thumbnail.
					if (!VellaZaUtils.isNull(cloudBook.getThumbnail())) {
						bookEntity.setImageUrl(cloudBook.getThumbnail());
					}
					bookEntity.setImagePath(cloudBook.getThumbnail());
					bookEntity.setEncryptType(cloudBook.getEncryptType());
					// The book row is saved before the user-book link that refers to it.
					bookService.saveBook(bookEntity);

					// 保存成功后则保存用户和图书的关系
					UserEntity user = new UserEntity();
					user.setUserName(userID);
					UserBook userbook = new UserBook();
					userbook.setBook(bookEntity);
					userbook.setUser(user);
					userbook.setVersion(cloudBook.getVersion());
					if (!VellaZaUtils.isNull(cloudBook.getTeacherID())) {
						userbook.setTeacherID(cloudBook.getTeacherID());
					}

					if (!VellaZaUtils.isNull(cloudBook.getTeacherName())) {
						userbook.setTeacherName(cloudBook.getTeacherName());
					}

					if (!VellaZaUtils.isNull(cloudBook.getTeacherPhone())) {
						userbook.setTeacherPhone(cloudBook.getTeacherPhone());
					}
					if (!VellaZaUtils.isNull(cloudBook.getIsBuy())) {
						// Integer.valueOf throws on non-numeric text, and that exception aborts
						// the loop partway through.
						userbook.setIsbuy(Integer.valueOf(cloudBook.getIsBuy()));
					}
					if (!VellaZaUtils.isNull(cloudBook.getSequence())) {
						userbook.setIndex(Integer
								.valueOf(cloudBook.getSequence()));
					}
					userbookService.save(userbook);

					// A placeholder holding only the ID is added to the shared local list, so a
					// second press in the same session skips this book and the adapter sees the
					// change.
					Book sycBook = new Book();
					sycBook.setDomainID(bookID);
					books.add(sycBook);
				}
			}
			// The broadcast is sent only when at least one book was saved, so other screens can
			// reload their book data.
			if (isSyc) {
				buyAdapter.notifyDataSetChanged();
				CloudBookStoreActivity.this.showShortToast("\u5df2\u540c\u6b65\u6570\u636e\u5b8c\u6210");
				// 通知学习页面更新数据
				Intent intent = new Intent(
						"reflesh.mylearning.broadcast.action");
				// 发送广播
				CloudBookStoreActivity.this.sendBroadcast(intent);
			} else {
				CloudBookStoreActivity.this.showShortToast("\u6ca1\u6709\u53ef\u540c\u6b65\u7684\u6570\u636e");
			}
		}
		// Reached whether or not anything was synced; an exception skips this line and is handled
		// by the caller instead.
		sycProgressDialog.dismiss();
	}
}
