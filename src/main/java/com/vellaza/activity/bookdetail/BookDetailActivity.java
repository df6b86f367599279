/*
 * Shows one book's detail page: it asks the server for the book's chapter list and the user's
 * purchase state, fills a list header with cover, title, price and action buttons, and lists the
 * chapters below it. Downloading is two-step: one request returns a package URL plus file name,
 * version, chapter buy states and a read record, which are kept in fields until the download
 * reports success through mHandler, and then used to parse the table of contents and update local
 * chapter rows. Purchases go through BuyBookPayActivity, or through an order, confirm and pay
 * sequence driven by mHandler. Both end in buySuc, which marks the book and its chapters as
 * bought. Network callbacks and the handler share the activity's fields, so a field must be set
 * before the callback or message that reads it.
 */
package com.vellaza.activity.bookdetail;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.login.VellaZaLogin;
import com.vellaza.activity.mybook.BookCatalogueActivity;
import com.vellaza.activity.mybook.BuyBookPayActivity;
import com.vellaza.activity.mybook.adapter.BookChapterAdapter;
import com.vellaza.activity.space.myprofile.recharge.BookRechargeActivity;
import com.vellaza.activity.util.ImageLoadUtil;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpDownloadUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.entity.UserBook;
import com.vellaza.db.entity.UserChapter;
import com.vellaza.db.service.ParseTocService;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.bean.book.BookStore;
import com.vellaza.db.service.bean.book.Chapter;
import com.vellaza.db.service.bean.record.BookLearningInfo;
import com.vellaza.db.service.bean.record.BookLearningRecord;
import com.vellaza.db.service.bean.record.SectionLearningInfo;
import com.vellaza.db.service.book.BookChapterService;
import com.vellaza.db.service.user.UserBookService;
import com.vellaza.db.service.user.UserChapterService;
import com.vellaza.service.BookDataService;
import com.vellaza.volley.VellaZaQequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BookDetailActivity extends BaseActivity {

	/**
	 * Message code used to open the order dialog. It is kept apart from the download status codes
	 * 1 to 3 that share the same handler.
	 */
	private static final int SHOW_DIALOG = 1000;
	private Dialog dialog;	// 用于书籍购买时的业务处理
	private ArrayList<Chapter> listItem = null;
	private LoadingDialogUtil progressDialog = null;	// 显示正在加载的提示框
	private BookStore book = null;
	private SharedPreferences sp = null;
	private String userName = null;
	private LinearLayout headerView = null;
	private Button downloadButton = null;	// 下载这本书按钮
	private CharSequence downloadLabel = null;	// 下载按钮原始文字
	private Button buyButton = null;		// 购买这本书按钮
	private Button readButton = null;		// 开始阅读这本书按钮
	private Button commentButton = null;	// 书籍评论按钮
	private LinearLayout connectionFailView = null;
	private ListView listView = null;
	private String fileName = null;
	private String version = null;
	private JSONObject recordObj = null;
	private JSONArray chapterItems = null;
	private String orderID = null;	// 订单编号
	private double needMoney = 0.0;	// 购买书籍需要学币
	private double surplusMoney = 0.0;	// 用户还有学币
	private Drawable titleBackground = null;
	private String userType = "";

	/**
	 * Constructed during activity creation, so it is bound to the main looper and its messages run
	 * on the UI thread. It receives download status messages from HttpDownloadUtils and the order
	 * dialog request.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// 1:下载成功, 2:下载中, 3:下载失败
			switch(msg.what){
			case 1:
				downloadsuc();
				break;
			case 2:
				downloading(msg);
				break;
			case 3:
				downloadfail();
				break;
			case SHOW_DIALOG:
				// The dialog reads orderID, needMoney and surplusMoney, which
				// createOrderSucListener stores before it sends this message.
				buy(null,R.id.book_chapter_buy_book);
				break;
			}
		}
	};
	private String teacherID = null;
	private String teacherName = null;
	private String teacherPhone = null;
	/**
	 * 0 means not bought, which makes the book need buying in detailSucListener. initBookInfo
	 * forces it to 1 for free books, and it is passed on as a string wherever a Book is built.
	 */
	private int isBuy = 0;
	private String sequence = null;

	/**
	 * 页面Create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_detail);
		gestureDetector = new GestureDetector(this, onGestureListener);
		// initViews must come first: initEvents needs the buttons it looks up, and loadBookCatalog
		// needs the book and sp that it sets.
		this.initViews();
		this.initEvents();
		// 读取目录信息数据
		loadBookCatalog(book.getDomainID());
	}

	/**
	 * 页面Resume
	 */
	@Override
	protected void onResume() {
		// Restores full opacity (255) each time the page comes back to the foreground, before the
		// drawable is applied to the action bar.
		titleBackground.setAlpha(255);
		actionBar.setBackgroundDrawable(titleBackground);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Drops pending download and dialog messages, so a late message cannot touch the views of
		// a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}


	@Override
	protected void initViews() {

		titleBackground = getResources().getDrawable(R.drawable.top_navigation_bg);
		sp = this.getSharedPreferences("userInfo", MODE_PRIVATE);
		// An empty string is used when no user is stored. This name is the key for the local
		// UserBook and UserChapter rows.
		userName = sp.getString("USER_NAME", "");
		userType = TouchActivityManagerUtil.getUserType(this);
		headerView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.book_detail_header_view,null);
		buyButton = (Button) headerView.findViewById(R.id.book_detail_buy_book);
		downloadButton = (Button) headerView.findViewById(R.id.book_detail_download_local);
		// The original label is saved here because downloading replaces the text with a
		// percentage, and downloadfail needs to put it back.
		downloadLabel = downloadButton.getText();
		readButton = (Button) headerView.findViewById(R.id.book_detail_continue_read);
		commentButton = (Button) headerView.findViewById(R.id.book_detail_book_comment);

		connectionFailView = (LinearLayout) this.findViewById(R.id.connection_fail);
		listView = (ListView) this.findViewById(R.id.book_detail_book_catalog_listview);
		//添加头视图
		listView.addHeaderView(headerView);
		// 获取传入的书籍对象数据
		book = (BookStore) getIntent().getSerializableExtra("bookdetail");
	}

	@Override
	protected void initEvents() {
		this.findViewById(R.id.connection_reflash).setOnClickListener(listener);
		buyButton.setOnClickListener(listener);
		downloadButton.setOnClickListener(listener);
		readButton.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// A second tap that comes too quickly is ignored, so a download or purchase screen is
			// not started twice.
			if(TouchActivityManagerUtil.isFastDoubleClick()){
				return;
			}
			switch(view.getId()){
			case R.id.book_detail_download_local:
				// The book is added on the server only when its status is not "-2". The download
				// and the learning-record fetch run in every case.
				if(!"-2".equals(book.getStatus())) {
					addbook();
				}
				// download and uploadBookSchedule send separate requests whose responses may
				// arrive in either order.
				download();
				uploadBookSchedule();
				break;
			case R.id.book_detail_continue_read:
				// 页面转向目录列表
				Book item = new Book();
				item.setDomainID(book.getDomainID());
				item.setDomainName(book.getDomainName());
				item.setThumbnail(book.getThumbnail());
				item.setImagePath(null);
				item.setVersion(version);
				item.setIsBuy(String.valueOf(isBuy));
				// Teacher details come from the detail response. If that response gave no teacher
				// name, they come from the local UserBook row instead.
				if(VellaZaUtils.isNull(teacherName)) {
					UserBookService ubService = new UserBookService(BookDetailActivity.this);
					UserBook ub = ubService.queryUserBook(userName, book.getDomainID());
					// Without a local row for this user and book, the tap does nothing and no
					// catalogue screen opens.
					if(ub == null) {
						break;
					}
					//老师信息
					item.setTeacherID(ub.getTeacherID());
					item.setTeacherName(ub.getTeacherName());
					item.setTeacherPhone(ub.getTeacherPhone());
				} else {
					item.setTeacherID(teacherID);
					item.setTeacherName(teacherName);
					item.setTeacherPhone(teacherPhone);
				}
				item.setEncryptType(book.getEncryptType());
				Intent intent = new Intent(BookDetailActivity.this,BookCatalogueActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("book", item);
				intent.putExtras(mBundle);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			case R.id.connection_reflash:
				refresh();
				break;
			case R.id.book_detail_buy_book:
				// Anonymous users are sent to login (request 1) instead of the purchase screen.
				boolean isAnonUser = TouchActivityManagerUtil.isCurrentAnonUser(BookDetailActivity.this);
				if(isAnonUser) {
					gotoLogin();
					break;
				}else{
					Intent intent1 = new Intent(BookDetailActivity.this,BuyBookPayActivity.class);
					Bundle mBundle1 = new Bundle();
					mBundle1.putString("bookID",book.getDomainID());
					mBundle1.putString("bookName", book.getDomainName());
					// price is the value chosen in detailSucListener. It stays "0" until that
					// response has arrived.
					mBundle1.putString("bookPrice", price);
					mBundle1.putString("bookUrl",book.getThumbnail());
					intent1.putExtras(mBundle1);
					// Request code 2 is handled in onActivityResult, where a "status" of "1" leads
					// to buySuc.
					startActivityForResult(intent1,2);
					overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				}
				break;
			}
		}
	};

	/**
	 * 页面返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// After login, the user and the book's state for him are reloaded only if the user is no
			// longer anonymous. Otherwise the old values stay.
			case 1:
				boolean isAnonUser = TouchActivityManagerUtil.isCurrentAnonUser(this);
				if(!isAnonUser) {
					sp = this.getSharedPreferences("userInfo", MODE_PRIVATE);
					userName = sp.getString("USER_NAME", "");
					userType = TouchActivityManagerUtil.getUserType(this);
					buyButton.setVisibility(View.GONE);
					loadBookCatalog(book.getDomainID());
				}
				break;
			case 2:
				// data is null when the purchase screen returns without a result, so the null and
				// key checks come before the string compare.
				if(data != null && data.hasExtra("status") && data.getStringExtra("status").equals("1")){
					//购买图书成功
					buySuc();
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void gotoLogin() {

		Intent intent = new Intent(BookDetailActivity.this,VellaZaLogin.class);
		// Request code 1: onActivityResult reloads the user and the catalogue once login succeeds.
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}


	/**
	 * Posts the book ID as JSON to the add-book API. Only a success listener is registered, so
	 * failures are not reported to the user.
	 */
	private void addbook() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("domainID", book.getDomainID());
		String url = this.getResources().getString(R.string.add_book_api);
		//请求服务器
		HttpConnectionUtils connection = new HttpConnectionUtils(BookDetailActivity.this, addBookSucListener, null);
		if(connection.isConnect()){
			connection.post(url,new JSONObject(params));
		}else{
			Toast.makeText(BookDetailActivity.this, R.string.connection_close, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 下载按钮下载书籍
	 */
	private void download() {

		// First download step: the response handled by suclistener supplies the real package URL
		// and the metadata that downloadsuc needs later.
		String url = this.getResources().getString(R.string.book_toc_download_api) + "?bookID=" + book.getDomainID();
		//请求服务器
		HttpConnectionUtils connection = new HttpConnectionUtils(BookDetailActivity.this, suclistener, null);
		if(connection.isConnect()){
			connection.get(url);
		}else{
			Toast.makeText(BookDetailActivity.this, R.string.connection_close, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 读取服务器上批量书籍学习记录
	 * @param obj
	 */
	private void parseReadRecord(JSONObject obj){
		// A null or empty record only triggers a broadcast asking the learning list to refresh.
		// Otherwise one BookLearningInfo for this book is handed to BookDataService as
		// "updateData".
		if(obj == null || obj.length() == 0){
			Intent intent = new Intent("reflesh.mylearning.broadcast.action");
			sendBroadcast(intent);
			return;
		}
		String bookID = book.getDomainID();	// 当前下载的书籍
		try {
			// getInt and getJSONArray throw if a key is missing. The catch then skips starting the
			// service.
			int readPer = obj.getInt("readPer");	// 当前书籍阅读进度
			JSONArray items = obj.getJSONArray("articleList");
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<SectionLearningInfo>>(){}.getType();
			List<SectionLearningInfo> result = gson.fromJson(items.toString(), type);
			BookLearningInfo info = new BookLearningInfo();
			info.setBookID(bookID);
			info.setReadPer(readPer);
			info.setArticleList(result);
			List<BookLearningInfo> data = new ArrayList<BookLearningInfo>();
			data.add(info);
			//调用服务执行历史数据插入
			Intent intent = new Intent(this,BookDataService.class);
			intent.putExtra("handleType", "updateData");
			intent.putExtra("userName", userName);
			// Gson builds the list as an ArrayList and it is wrapped in an ArrayList here, so the
			// Serializable cast holds.
			intent.putExtra("items", (Serializable)data);
			startService(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Second download step: an empty URL only shows a toast. Otherwise the single URL is wrapped
	 * in a JSONArray, and HttpDownloadUtils reports progress and the result to mHandler as
	 * messages 1, 2 or 3.
	 */
	private void download(String url){

		if(VellaZaUtils.isNull(url)){
			showShortToast("请求资源地址错误.");
			return;
		}

		//启动下载服务
		HttpDownloadUtils downloadUtil = new HttpDownloadUtils(BookDetailActivity.this,mHandler);
		JSONArray items = new JSONArray();
		items.put(url);
		downloadUtil.download(book.getDomainID(),items,false,false,true,book.getDomainID(),book.getEncryptType());
	}

	/**
	 * Keys that are missing or JSON null leave the previous field values unchanged. A missing
	 * downloadUrl leaves url null, so download(url) only shows its error toast.
	 */
	private HttpSucListener<JSONObject> suclistener = new HttpSucListener<JSONObject>(this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = (String)response.get("code");
				if("200".equals(code)){
					JSONObject result = response.getJSONObject("info");
					String url = null;
					if(!result.isNull("downloadUrl"))
						url = result.getString("downloadUrl");
					if(!result.isNull("fileName")){
						String fileName = result.getString("fileName");
						BookDetailActivity.this.fileName = fileName;
					}
					if(!result.isNull("version")){
						BookDetailActivity.this.version = result.getString("version");
					}
					if(!result.isNull("bookInfo")){
						BookDetailActivity.this.chapterItems = result.getJSONArray("bookInfo");
					}
					// 读取用户阅读记录
					if(!result.isNull("readRecord")){
						BookDetailActivity.this.recordObj = result.getJSONObject("readRecord");
					}
					// The fields above must be stored before the download starts, because
					// downloadsuc reads them when message 1 arrives.
					BookDetailActivity.this.download(url);
				}else{
					Toast.makeText(BookDetailActivity.this, response.getString("code_msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Runs on message 1. It parses the downloaded table of contents using the fileName and version
	 * kept from suclistener, then applies chapter buy states and the read record.
	 */
	private void downloadsuc(){

		Book item = new Book();
		item.setTeacherID(teacherID);
		item.setTeacherName(teacherName);
		item.setTeacherPhone(teacherPhone);
		item.setSequence(sequence);
		item.setIsBuy(String.valueOf(isBuy));
		// The Book carries the teacher, sequence and isBuy values from the detail response, so the
		// parsed data keeps them.
		ParseTocService service = new ParseTocService(this,userName,item);
		service.parseToc(book.getDomainID(), fileName, version, false);

		// 解析购买状态json,刷新库中章节购买数据
		updateChapterBuyInfo(chapterItems);
		parseReadRecord(recordObj);

		// After a successful download, the download button is swapped for the read button, the
		// same state that initBookInfo shows for an already downloaded book.
		downloadButton.setVisibility(View.GONE);
		readButton.setVisibility(View.VISIBLE);
		//添加用户操作记录
		VellaZaUtils.saveUserOperation(this, "0011",book.getDomainID());

	}

	private void downloading(Message msg) {

		// The percentage is truncated, not rounded. For example, a schedule of 42.7 is shown as
		// "42 %".
		double schedule = msg.getData().getDouble("schedule");
		int progress = (int)schedule;
		downloadButton.setText(progress + " %");
	}

	private void downloadfail(){

		// Puts back the label saved in initViews, replacing whatever percentage was last shown.
		downloadButton.setText(downloadLabel);
		downloadButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 更新章节购买标志
	 * @param items
	 */
	private void updateChapterBuyInfo(JSONArray items){

		// items is null when the download response had no bookInfo array.
		if(items == null) {
			return;
		}
		UserChapterService ucservice = new UserChapterService(this);
		for(int i =0 ;i < items.length();i++){
			try {
				JSONObject obj = (JSONObject) items.get(i);
				long chapterID = obj.getLong("chapterID");
				long status = obj.getLong("status");
				// Only chapters that already have a local row for this user are updated. IDs with
				// no row are skipped.
				UserChapter uc = ucservice.queryUserChapter(userName, chapterID + "");
				if(uc != null){
					//判断以前下载过的,就不需要刷新为0(未下载)
					if(1 != uc.getDownload()){
						uc.setDownload(0);
					}
					//"1":试读, "2":已购买 其余都是未购买状态
					if(status == 1 || status ==2){
						uc.setBuy(1);
					}
					ucservice.update(uc);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 向服务器请求书籍目录信息数据
	 * bookID  	String 	Y 	书籍ID
	 * userID 	String 	Y 	用户ID
	 * @param bookId
	 */
	private void loadBookCatalog(String bookId){
		// If no USER_ID is stored, string concatenation puts the text "null" into the query.
		String url = this.getResources().getString(R.string.book_catalog_list_api) + "?bookID=" + bookId + "&userID=" + sp.getString("USER_ID", null);
		//请求服务器
		HttpConnectionUtils connection = new HttpConnectionUtils(BookDetailActivity.this, detailSucListener, errListener);
		if(connection.isConnect()){
			// The loading dialog is created once and reused. The order and payment requests later
			// change its message.
			if(progressDialog==null){
				progressDialog = LoadingDialogUtil.createSquareDialog(this, "正在加载...");
			}
			progressDialog.show();
			connection.get(url);
		}else{
			// Offline, the list is hidden and the failure view with its refresh control is shown
			// instead.
			listView.setVisibility(View.GONE);
			connectionFailView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 向服务器请求书籍目录信息数据：成功后
	 */
	private HttpSucListener<JSONObject> detailSucListener = new HttpSucListener<JSONObject>(this) {

		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = (String)response.get("code");
				if("200".equals(code)){
					JSONObject obj = response.getJSONObject("info");
					JSONArray items = obj.getJSONArray("chapterList");
					// addNum, isBuy and sequence are required. If any is missing, the
					// JSONException handler only dismisses the dialog, and the header and list
					// stay empty.
					int addNum = obj.getInt("addNum");
					isBuy = obj.getInt("isBuy");
					sequence = obj.getString("sequence");
					//章节编号所用符号
					String numberFormat = "";
					if(obj.has("numberFormat")){
						if(obj.getString("numberFormat") == null) {
							numberFormat = "";
						} else {
							numberFormat = obj.getString("numberFormat");
						}
					}
					// Only isBuy 0 counts as needing to buy. Any other value is treated as already
					// bought.
					boolean needBuy = false;
					if(isBuy == 0){
						needBuy = true;
					}
					String bookPrice = obj.isNull("bookPrice") ? null:obj.getString("bookPrice");
					String discountPrice = obj.isNull("discountPrice") ? null:obj.getString("discountPrice");
					// A discount price that is non-blank and not "0" wins. Otherwise the book
					// price is used if it is non-blank and not "0". If neither applies, price
					// keeps its previous value. Example: bookPrice "30" and discountPrice "0" give
					// "30"; both missing leaves "0", so the book counts as free.
					if(discountPrice != null && discountPrice.trim().length() > 0 && !discountPrice.equals("0")){
						price = discountPrice;
					}else if(bookPrice != null && bookPrice.trim().length() > 0 && !bookPrice.equals("0")){
						price = bookPrice;
					}
					initBookInfo("0".equals(price), price , needBuy, addNum);

					// Teacher fields are only overwritten when present, so values from an earlier
					// load stay if the key is absent.
					if(!obj.isNull("teacherID")) {
						teacherID = obj.getString("teacherID");
					}
					if(!obj.isNull("teacherName")) {
						teacherName = obj.getString("teacherName");
					}
					if(!obj.isNull("teacherPhone")) {
						teacherPhone = obj.getString("teacherPhone");
					}

					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<Chapter>>(){}.getType();
					listItem = gson.fromJson(items.toString(), type);
					// A new adapter is set on every load, so a reload after login replaces the
					// whole chapter list.
					listView.setAdapter(new BookChapterAdapter(BookDetailActivity.this,listItem,numberFormat));
					listView.setVerticalScrollBarEnabled(false);

				}else{
					listView.setVisibility(View.GONE);
					connectionFailView.setVisibility(View.VISIBLE);
				}
				// Dismissed both after success and after a non-200 code, which also shows the
				// failure view.
				progressDialog.dismiss();
			} catch (JSONException e) {
				progressDialog.dismiss();
				e.printStackTrace();
			}
		}
	};

	/**
	 * Starts as "0", which initBookInfo treats as free until detailSucListener chooses a real
	 * price.
	 */
	String price = "0";
	/**
	 * 用于显示书籍基本信息，如封面信息，定价，出版信息等
	 * @param isFree
	 * @param bookPrice
	 * @param needBuy
	 * @param addNum
	 */
	private void initBookInfo(boolean isFree, String bookPrice, boolean needBuy, int addNum){
		//判断这本书是否已下载
		boolean needDownload = true;
		// The local UserBook row, not the server response, decides between the download button and
		// the read button.
		UserBookService ub = new UserBookService(BookDetailActivity.this);
		UserBook item = ub.queryUserBook(userName,book.getDomainID());
		// A local UserBook row whose catalogue is downloaded (status 1) means the book is already
		// on the device, so the read button is shown instead of the download button.
		if(item != null && item.getStatus() == 1) {
			needDownload = false;
		}
		if(needDownload) {
			downloadButton.setVisibility(View.VISIBLE);
		}

		// The buy button is considered only when userType is null, empty, or neither "2" nor "3".
		// It then shows only if the book is paid and isBuy was 0.
		if(userType == null || userType.length() <=0 ||(!userType.equals("2") && !userType.equals("3"))){
			// 收费且未购买时,才显示购买按钮
			 if(!isFree && needBuy){
			 buyButton.setVisibility(View.VISIBLE);
			}
		}

		if(!needDownload){
			readButton.setVisibility(View.VISIBLE);
		}

		ImageLoadUtil image = new ImageLoadUtil(this);

		ImageView bookImgView =  (ImageView) headerView.findViewById(R.id.book_detail_book_image);

		image.loadBookImageByVolley(bookImgView, book.getThumbnail(), null, 180, 220);

		TextView bookTitle = (TextView) headerView.findViewById(R.id.book_detail_book_title);
		bookTitle.setText(book.getDomainName());

		TextView bookPublisher = (TextView) headerView.findViewById(R.id.book_detail_book_publisher);
		bookPublisher.setText(book.getSubjectName());

		TextView bookPriceView = (TextView) headerView.findViewById(R.id.book_detail_book_price);
		// A paid book shows its price. A free book shows the bought label if isBuy is already 1,
		// otherwise it shows free.
		if(!isFree){
			bookPriceView.setText(bookPrice + "学币");
		}else{

			// 如果价格为0、则该书免费
			if(isBuy == 1){
				bookPriceView.setText("已购买");
			}else{
				// Forcing isBuy to 1 makes later Book objects, built for reading or after a
				// download, carry "1" for free books.
				isBuy = 1;
				bookPriceView.setText("免费");
			}

		}

		TextView bookDesc = (TextView) headerView.findViewById(R.id.book_detail_book_desc);
		// A null or empty remark shows a placeholder instead of a blank description.
		if(book.getRemark()==null||book.getRemark().length()==0)
			bookDesc.setText("(无)");
		else
			bookDesc.setText(book.getRemark());

		//添加人数
		TextView addNumView = (TextView) headerView.findViewById(R.id.book_detail_book_addNum);
		addNumView.setText(addNum + " 人添加");

		// The title is set last, after the header views are filled.
		this.setTitle(book.getDomainName());
	}

	/**
	 * Asks the server to create an order for this book. createOrderSucListener stores the order
	 * and opens the dialog, and orderErrListener reports failures.
	 */
	private void createOrderInfo() {

		String url = this.getResources().getString(R.string.create_buy_order_api);
		url = url + "?bookID="+book.getDomainID()+"&type=book";
		HttpConnectionUtils connection = new HttpConnectionUtils(BookDetailActivity.this, createOrderSucListener, orderErrListener);
		if(connection.isConnect()){
			if(progressDialog==null){
				progressDialog = LoadingDialogUtil.createDialog(this, "正在生成订单信息...");
			}else{
				progressDialog.setMessage("正在生成订单信息...");
			}
			progressDialog.show();
			connection.get(url);
		}else{
			Toast.makeText(BookDetailActivity.this, R.string.connection_close, Toast.LENGTH_SHORT).show();
		}

	}

	private HttpSucListener<JSONObject> addBookSucListener = new HttpSucListener<JSONObject>(this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = (String)response.get("code");
				"200".equals(code);
				// The dialog is dismissed whatever code comes back. Other requests create the
				// dialog before it is shown.
				progressDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private HttpSucListener<JSONObject> createOrderSucListener = new HttpSucListener<JSONObject>(this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = (String)response.get("code");
				if("200".equals(code)){
					JSONObject items = response.getJSONObject("info");
					orderID = items.getString("poNumber");
					needMoney = items.getDouble("needMoney");
					surplusMoney = items.getDouble("beforeMoney");
					// 显示订单确认对话框
					mHandler.sendEmptyMessage(SHOW_DIALOG);
				}
				// For a non-200 code, only the loading dialog closes and no order dialog appears.
				progressDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private HttpErrListener orderErrListener = new HttpErrListener(this) {
		@Override
		public void onErrorResponse(VolleyError error) {
			progressDialog.dismiss();
			Toast.makeText(BookDetailActivity.this, "哇哦，订单生成失败了。", Toast.LENGTH_SHORT).show();
			super.onErrorResponse(error);
		}
	};

	/**
	 * 动态实例化底部弹出对话框
	 */
	public void buy(View v,int id) {
		// 动态绑定xml 文件作为contentView
		View view = this.getLayoutInflater().inflate(R.layout.book_buy_order_info, null);
		dialog = new Dialog(this,R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x =0;
		wl.y =0; //这两行代表横纵坐标
		wl.width= WindowManager.LayoutParams.MATCH_PARENT;
		wl.height= WindowManager.LayoutParams.WRAP_CONTENT;//这两行代表宽高
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		initDialogData(view, id);
		dialog.show();

	}

	/**
	 * 填充数据
	 * @param view
	 */
	private void initDialogData(View view,int id){

		TextView goodsNo = (TextView) view.findViewById(R.id.book_goods_no);
		TextView goodsTitle = (TextView) view.findViewById(R.id.book_goods_title);
		TextView goodsPrice = (TextView) view.findViewById(R.id.book_goods_price);

		// The order number, balance and price come from the last createOrderSucListener response.
		goodsNo.setText(orderID);
		TextView moneyBalance = (TextView) view.findViewById(R.id.money_balance);
		moneyBalance.setText(surplusMoney + " 学币");

		Button confiremButton = (Button) view.findViewById(R.id.book_confirm_purchase);
		Button rechargeButton = (Button) view.findViewById(R.id.book_recharege);
		LinearLayout shortMoney = (LinearLayout) view.findViewById(R.id.money_balance_short);
		// When the balance is below the price, confirm is hidden and recharge plus the shortage
		// note are shown. Example: balance 5.0 and price 12.0 give recharge; equal amounts give
		// confirm.
		if(surplusMoney < needMoney){
			confiremButton.setVisibility(View.GONE);
			rechargeButton.setVisibility(View.VISIBLE);
			shortMoney.setVisibility(View.VISIBLE);
		}else{
			rechargeButton.setVisibility(View.GONE);
			shortMoney.setVisibility(View.GONE);
			confiremButton.setVisibility(View.VISIBLE);
		}
		goodsPrice.setText(needMoney + " 学币");
		goodsTitle.setText(book.getDomainName());
	}


	/**
	 * Cancel and confirm both close the dialog, and confirm then pays the last stored orderID.
	 * Recharge opens the recharge page, does not wait for a result and leaves the dialog open.
	 */
	public void on_click(View view) {
		switch(view.getId()){
		case R.id.book_confirm_purchase_cancle://关闭dialog
			if(dialog != null) {
				dialog.dismiss();
			}
			break;
		case R.id.book_confirm_purchase://确认购买
			if(dialog != null) {
				dialog.dismiss();
			}
			payBuyOrder(orderID);
			break;
		case R.id.book_recharege://进入充值页面
			Intent intent = new Intent(BookDetailActivity.this, BookRechargeActivity.class);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_fade);
		}
	}

	/**
	 * Pays an existing order by book ID and order number. Success goes through
	 * payOrderSucListener, and request errors are reported by payErrListener.
	 */
	private void payBuyOrder(String orderID){
		String url = this.getResources().getString(R.string.pay_buy_order_api);
		url = url + "?bookID="+book.getDomainID()+"&poNumber="+orderID;
		HttpConnectionUtils connection = new HttpConnectionUtils(BookDetailActivity.this, payOrderSucListener, payErrListener);
		if(connection.isConnect()){
			if(progressDialog==null){
				progressDialog = LoadingDialogUtil.createDialog(this, "正在完成付款...");
			}else{
				progressDialog.setMessage("正在完成付款...");
			}
			progressDialog.show();
			connection.get(url);
		}else{
			progressDialog.dismiss();
			Toast.makeText(BookDetailActivity.this, R.string.connection_close, Toast.LENGTH_SHORT).show();
		}
	}

	private HttpSucListener<JSONObject> payOrderSucListener = new HttpSucListener<JSONObject>(this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = (String)response.get("code");
				// Code 200 marks the book as bought locally. Code "3114" gets a fixed retry
				// message. Any other code shows the server's code_msg.
				if("200".equals(code)){
					buySuc();
				}else if("3114".equals(code)){
					Toast.makeText(BookDetailActivity.this, "购买失败,请重试.", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(BookDetailActivity.this, response.getString("code_msg"), Toast.LENGTH_SHORT).show();
				}
				progressDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private HttpErrListener payErrListener = new HttpErrListener(this){

		@Override
		public void onErrorResponse(VolleyError error) {

			// The loading dialog is closed before the failure toast, so the user can try again.
			progressDialog.dismiss();
			Toast.makeText(BookDetailActivity.this, "哇哦,订单付款失败了,请重试.", Toast.LENGTH_SHORT).show();
			super.onErrorResponse(error);
		}
	};

	/**
	 * 购买成功以后，更新本地购买状态
	 */
	private void buySuc(){

		UserChapterService ucService = new UserChapterService(BookDetailActivity.this);
		BookChapterService bcService = new BookChapterService(BookDetailActivity.this);
		UserBookService ubService  = new UserBookService(BookDetailActivity.this);
		//更新章节购买状态
		List<Chapter> items = bcService.listBookChapter(book.getDomainID());
		for(Chapter item : items) {
			UserChapter uc = ucService.queryUserChapter(userName, item.getModuleID());
			if(uc != null) {
				uc.setBuy(1);
				ucService.update(uc);
			}
		}
		//更新书籍购买状态
		UserBook uBook = ubService.queryUserBook(userName, book.getDomainID());
		if(uBook != null) {
			uBook.setIsbuy(1);
			ubService.update(uBook);
		}
		// The buy button is hidden after local rows are updated, even when no rows existed.
		buyButton.setVisibility(View.GONE);
	}

	/**
	 * 从服务器获取书籍学习记录
	 */
	private void uploadBookSchedule(){
		String url = VellaZaQequest.getUrlFromResources(this, R.string.update_schedule_data_api);
		url  = url + "?bookID=" + book.getDomainID();
		//请求服务器
		HttpConnectionUtils connection = new HttpConnectionUtils(BookDetailActivity.this, sucScheduleListener, null);
		if(connection.isConnect()){
			connection.get(url);
		}
	}

	/**
	 * Used only for the catalogue request. A failure swaps the list for the failure view in the
	 * same way as having no connection.
	 */
	private HttpErrListener errListener = new HttpErrListener(this) {

		@Override
		public void onErrorResponse(VolleyError error) {

			progressDialog.dismiss();
			listView.setVisibility(View.GONE);
			connectionFailView.setVisibility(View.VISIBLE);
			super.onErrorResponse(error);
		}
	};

	/**
	 * 获取书籍学习记录:成功监听类
	 */
	private HttpSucListener<JSONObject> sucScheduleListener = new HttpSucListener<JSONObject>(this) {

		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = response.getString("code");
				if("200".equals(code)){
					JSONArray obj = response.getJSONArray("rows");
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<BookLearningRecord>>(){}.getType();
					List<BookLearningRecord> result = gson.fromJson(obj.toString(), type);
					// 批量更新多本书籍学习记录
					parseScheduleData(result);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 开启异步更新学习记录数据
	 * @param items
	 */
	protected void parseScheduleData(List<BookLearningRecord> items){
		//调用服务对比学习记录数据
		Intent intent = new Intent(this,BookDataService.class);
		intent.putExtra("handleType", "compareData");
		intent.putExtra("items", (Serializable)items);
		startService(intent);
	}

}
