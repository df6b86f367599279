/*
 * Shows a chapter that is not yet on the device and lets the user buy it or download it. It checks
 * the stored user-chapter record and the book's purchase flag, then either fetches prices from the
 * server or shows the download button. Buying sends the user to login (request code 1) and the pay
 * screen (request code 2). On success, buySuc marks chapters as bought, broadcasts catalogue
 * refreshes and starts the download. HttpDownloadUtils reports progress to mHandler, and a
 * finished download stores the chapter state and opens the section reader. Horizontal flings
 * switch to a neighbouring chapter, and a receiver registered in onCreate and unregistered in
 * onDestroy tracks downloads started elsewhere.
 */
package com.vellaza.activity.mybook;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.login.VellaZaLogin;
import com.vellaza.activity.section.BookSectionActivity;
import com.vellaza.activity.space.myprofile.recharge.BookRechargeActivity;
import com.vellaza.activity.util.ImageLoadUtil;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpDownloadUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.entity.UserChapter;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.bean.book.Chapter;
import com.vellaza.db.service.bean.book.Section;
import com.vellaza.db.service.bean.user.UserQuestionAccuracy;
import com.vellaza.db.service.book.BookChapterService;
import com.vellaza.db.service.book.ChapterSectionService;
import com.vellaza.db.service.user.UserChapterService;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买或下载书籍的小节
 */
@SuppressLint({ "HandlerLeak", "NewApi" })
public class BuyBookActivity extends BaseActivity {
	/** 下一章节 */
	private static final int NEXT = 1;
	/** 上一章节 */
	private static final int UP = 0;

	// Built in initViews. dispatchTouchEvent feeds it every touch on the screen, so a fling
	// anywhere can change chapter.
	private GestureDetector mGesture = null;
	// Key for the local user-chapter records. After a successful login it is replaced with
	// USER_NAME from the userInfo preferences.
	private String userName = null;
	private Book book = null;
	// Read from the required "chapter" extra. initViews calls methods on it at once, so it must be
	// present.
	private Chapter chapter = null;
	/** 上一章 */
	private Chapter upChapter = null;
	/** 下一章 */
	private Chapter nextChapter = null;

	/** 下载按钮 */
	private Button chapterDownloadButton = null;
	/** 购买章 */
	private Button buychapterButton = null;
	/** 下载进度 */
	private TextView chapterDownloadProgress = null;
	/** 购买书 */
	private Button buybookButton = null;
	/** 下载书 */
	private TextView bookDownload = null;

	// Set by buttonclick before login or payment. buySuc uses it to mark one chapter or every
	// chapter, and the SHOW_DIALOG case uses it to pick the dialog title.
	private boolean isChapterBuy = false;
	private LoadingDialogUtil progressDialog = null;
	/** 书本对应价格 */
	private String bookPrice = null;
	/** 书本促销价格 */
	private String discountPrice = null;
	/** 章节对应价格 */
	private String chapterPrice = null;

	// Amount shown on the buy-book button and sent to the pay screen as "bookPrice". It holds
	// discountPrice when that is non-empty and not "0", otherwise bookPrice, and stays null when
	// both are empty or "0".
	String price = null;

	// Filled from "poNumber" in the order-creation reply, shown in the order dialog and sent back
	// when paying.
	private String orderID = null;

	// Filled from "needMoney" in the order-creation reply. initDialogData compares it with
	// surplusMoney.
	private double needMoney = 0;

	// Balance before payment, from "beforeMoney". If it is below needMoney, the dialog offers a
	// recharge instead of confirmation.
	private double surplusMoney = 0;

	// Taken from the download-URL reply and written to the user-chapter record when the download
	// finishes. It stays null if the reply has no version.
	private String version = null;

	// Read once in initViews. It is updated on return from login only when the user is no longer
	// anonymous.
	private boolean isAnonUser = false;

	/** 显示dialog界面 */
	private static final int SHOW_DIALOG = 1000;
	// Receives status from HttpDownloadUtils (1 finished, 2 progress, 3 failed) and SHOW_DIALOG
	// after an order is created. Because it runs on the main thread, its branches can change views
	// directly.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 1: 下载成功, 2: 下载中, 3: 下载失败
			switch (msg.what) {
			case 1:
				downloadsuc(msg);
				break;
			case 2:
				downloading(msg);
				break;
			case 3:
				downloadfail();
				break;
			case SHOW_DIALOG:
				// The button id passed here only decides which title initDialogData writes into
				// the order dialog.
				if (isChapterBuy) {
					buy(null, R.id.book_chapter_buy_chapter);
				} else {
					buy(null, R.id.book_chapter_buy_book);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private Dialog dialog;
	private DownloadBroadCast downloadBroadCast;
	// Starts as an empty list so skipWebView and loadChapterView can forward it even when the
	// intent lacks it.
	private List<UserQuestionAccuracy> userQuestionAccuracyList = new ArrayList<UserQuestionAccuracy>();
	private List<String> eclassIDs = new ArrayList<String>();
	// Compared with each ID in the download broadcast to tell whether this chapter is being
	// fetched.
	private String chapterID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_chapter_buy);
		hideActiconBar();
		// initViews must run before loadChapterInfo, because that method reads chapter, book and
		// the button fields set here.
		initViews();
		initEvents();
		downloadBroadCast();
		loadChapterInfo();
	}

	@Override
	protected void initViews() {
		isAnonUser = TouchActivityManagerUtil.isCurrentAnonUser(this);

		mGesture = new GestureDetector(this, new GestureListener());

		// Both lists are read only when the accuracy list is present. They are passed unchanged to
		// whichever reader screen opens next.
		if (getIntent().hasExtra("userQuestionAccuracyList")) {
			userQuestionAccuracyList = (List<UserQuestionAccuracy>) getIntent().getSerializableExtra("userQuestionAccuracyList");
			eclassIDs = getIntent().getStringArrayListExtra("eclassIDs");
		}

		book = (Book) getIntent().getSerializableExtra("book");
		chapter = (Chapter) getIntent().getSerializableExtra("chapter");
		// -----将当前章节的ID赋值给chapterID
		chapterID = chapter.getModuleID();
		userName = getIntent().getStringExtra("userName");
		upChapter = (Chapter) getIntent().getSerializableExtra("up_chapter");
		nextChapter = (Chapter) getIntent().getSerializableExtra("next_chapter");
		TextView chapertitle = (TextView) findViewById(R.id.book_chapter_title);

		chapertitle.setText("您还未下载 " + chapter.getModuleName() + " , 请下载后学习。");

		ImageView bookImage = (ImageView) findViewById(R.id.book_image);
		ImageLoadUtil image = new ImageLoadUtil(this);

		String path = null;

		if (book.getImagePath() != null) {
			// For domain ID b1 and image path c.png, the path is b1/tocs/c.png when File.separator
			// is "/". It stays null when there is no image path.
			path = book.getDomainID() + File.separator + "tocs/" + book.getImagePath();
		}

		image.loadBookImageByVolley(bookImage, book.getThumbnail(), path, 200, 240);

		buychapterButton = (Button) findViewById(R.id.book_chapter_buy_chapter);
		chapterDownloadButton = (Button) findViewById(R.id.book_chapter_download_chapter);
		chapterDownloadProgress = (TextView) findViewById(R.id.book_chapter_download_chapter_progress);
		buybookButton = (Button) findViewById(R.id.book_chapter_buy_book);
		bookDownload = (TextView) findViewById(R.id.book_chapter_download_book);
	}

	@Override
	protected void initEvents() {

	}

	private void downloadBroadCast() {
		downloadBroadCast = new DownloadBroadCast();
		// Only intents with this action reach DownloadBroadCast, which acts only on the
		// "downloadArray" extra.
		IntentFilter filter = new IntentFilter("book.download.chapter.broadcast.action");

		registerReceiver(downloadBroadCast, filter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in downloadBroadCast, so the receiver does not keep getting
		// intents after the screen is gone.
		unregisterReceiver(downloadBroadCast);
		super.onDestroy();
	}

	private void loadChapterInfo() {
		UserChapterService ucService = new UserChapterService(this);

		// Reads the chapter's stored buy and download flags (0 or 1) for the current user.
		UserChapter uc = ucService.queryUserChapter(userName, chapter.getModuleID());

		int isBuy = uc.getBuy();
		int isDownload = uc.getDownload();

		// Prices are fetched only when neither the chapter nor the whole book is bought. A bought
		// chapter or a bought book that is not downloaded hides the buy views and shows download.
		// If none of the branches match, for example when already downloaded, the layout is left
		// as inflated.
		if (isBuy == 0 && "0".equals(book.getIsBuy())) {
			loadPriceData();
		} else if (isBuy == 1 && isDownload == 0) {
			findViewById(R.id.book_chapter_buy_book_view).setVisibility(View.GONE);
			buychapterButton.setVisibility(View.GONE);
			chapterDownloadButton.setVisibility(View.VISIBLE);
		} else if ("1".equals(book.getIsBuy()) && isDownload == 0) {
			findViewById(R.id.book_chapter_buy_book_view).setVisibility(View.GONE);
			buychapterButton.setVisibility(View.GONE);
			chapterDownloadButton.setVisibility(View.VISIBLE);
		}
	}

	private void loadPriceData() {
		String url = getResources().getString(R.string.get_price_api);

		url = url + "?bookID=" + book.getDomainID() + "&chapterID=" + chapter.getModuleID();

		HttpConnectionUtils connection = new HttpConnectionUtils(this, priceSucListener, errLister);

		// When offline, both buy buttons are hidden, so no purchase can start without a price.
		if (connection.isConnect()) {
			if (progressDialog == null) {
				progressDialog = LoadingDialogUtil.createSquareDialog(this, "正在加载...");
			}
			progressDialog.show();
			connection.get(url);
		} else {
			buychapterButton.setVisibility(View.GONE);
			buybookButton.setVisibility(View.GONE);
			Toast.makeText(this, R.string.connection_close, Toast.LENGTH_SHORT).show();
		}
	}

	private HttpSucListener<JSONObject> priceSucListener = new HttpSucListener<JSONObject>(this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);

			try {
				// The reply's code is read as a String. Only "200" counts as success.
				String code = (String) response.get("code");

				if ("200".equals(code)) {
					JSONObject info = response.getJSONObject("info");

					bookPrice = info.getString("bookPrice");
					discountPrice = info.getString("discountPrice");
					chapterPrice = info.getString("chapterPrice");

					// An empty or "0" chapter price means the chapter is free, so download is
					// shown directly. A paid chapter gets a priced button only when chapter buying
					// is supported; otherwise a hint to buy the whole book takes its place.
					if (VellaZaUtils.isNull(chapterPrice) || "0".equals(chapterPrice)) {
						buychapterButton.setVisibility(View.GONE);
						chapterDownloadButton.setVisibility(View.VISIBLE);
					} else {
						boolean supportChapterBuy = VellaZaUtils.isBookSupportChapterBuy(BuyBookActivity.this);
						if (supportChapterBuy) {
							buychapterButton.setVisibility(View.VISIBLE);
							buychapterButton.setText(chapterPrice + " 学币");
						} else {
							chapterDownloadProgress.setVisibility(View.VISIBLE);
							chapterDownloadProgress.setText("请购买整书");
						}
					}

					boolean isDiscountPrice = true;

					if (VellaZaUtils.isNull(discountPrice) || "0".equals(discountPrice)) {
						isDiscountPrice = false;
					}

					boolean isBookPrice = true;

					if (VellaZaUtils.isNull(bookPrice) || "0".equals(bookPrice)) {
						isBookPrice = false;
					}

					// Example: discount "8" with book "10" gives "8"; discount "0" with book "10"
					// gives "10"; both "0" leaves price null, which hides buy-book and shows book
					// download.
					if (isDiscountPrice) {
						price = discountPrice;
					} else if (isBookPrice) {
						price = bookPrice;
					}

					if (VellaZaUtils.isNull(price) || "0".equals(price)) {
						buybookButton.setVisibility(View.GONE);
						bookDownload.setVisibility(View.VISIBLE);
					} else {
						buybookButton.setText(price + " 学币");
					}
				} else {
					// A non-200 reply shows the server message and freezes both buttons at 0 with
					// clicks disabled.
					Toast.makeText(BuyBookActivity.this, response.getString("code_msg"), Toast.LENGTH_SHORT).show();
					buychapterButton.setText("0 学币");
					buybookButton.setText("0 学币");
					buychapterButton.setClickable(false);
					buybookButton.setClickable(false);
				}

				// Dismissed after both branches, and also in the JSONException handler, so the
				// loading dialog does not stay on screen after a reply.
				progressDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				progressDialog.dismiss();
			}
		};
	};

	private HttpErrListener errLister = new HttpErrListener(this) {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A network error leaves the same disabled 0-price state as a non-200 reply.
			Toast.makeText(BuyBookActivity.this, "价格信息加载失败,请稍后重试...", Toast.LENGTH_SHORT).show();
			buychapterButton.setText("0 学币");
			buybookButton.setText("0 学币");
			buychapterButton.setClickable(false);
			buybookButton.setClickable(false);
			progressDialog.dismiss();
			super.onErrorResponse(error);
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 从登陆界面返回，判断当前用户是否是普通用户，刷新页面
		switch (requestCode) {
		case 1:
			// A local variable that shadows the field. The field is only updated after chapter
			// info is reloaded for the newly logged-in user.
			boolean isAnonUser = TouchActivityManagerUtil.isCurrentAnonUser(this);

			if (!isAnonUser) {
				SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				userName = sp.getString("USER_NAME", "");
				// 用户登录成功后，重新加载章节购买信息
				loadChapterInfo();
				this.isAnonUser = isAnonUser;
			}
			break;
		case 2:
			// 购买返回
			if (data != null && data.hasExtra("status")) {
				String status = data.getStringExtra("status");

				if (status.equals("1")) {
					buySuc();
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void gotoLogin() {
		Intent intent = new Intent(this, VellaZaLogin.class);
		// Request code 1 routes the result to the login branch of onActivityResult.
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void buttonclick(View view) {
		int objId = view.getId();

		switch (objId) {
		case R.id.book_chapter_buy_chapter:
			// The purchase mode is recorded before login. Returning from login only reloads
			// chapter info, so the user taps buy again to reach payment.
			isChapterBuy = true;

			// 判断是否登录
			if (isAnonUser) {
				gotoLogin();
			} else {
				skipPayActivity();
			}
			break;
		case R.id.book_chapter_download_chapter:
			autoDownload();
			break;
		case R.id.book_chapter_buy_book:
			isChapterBuy = false;

			// 判断是否登录
			if (isAnonUser) {
				gotoLogin();
			} else {
				skipPayActivity();
			}
			break;
		}
	}

	/**
	 * 跳转至购买支付界面
	 */
	private void skipPayActivity() {
		// Sends book details and the computed price. The result comes back with request code 2 and
		// is handled in onActivityResult.
		Intent intent = new Intent(this, BuyBookPayActivity.class);

		Bundle mBundle = new Bundle();
		mBundle.putString("bookID", book.getDomainID());
		mBundle.putString("bookName", book.getDomainName());
		mBundle.putString("bookPrice", price);
		mBundle.putString("bookUrl", book.getThumbnail());

		intent.putExtras(mBundle);

		startActivityForResult(intent, 2);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void autoDownload() {
		loaddownloadUrl();
	}

	// Builds a full-width order dialog from book_buy_order_info. The v parameter is not read; the
	// SHOW_DIALOG path passes null.
	public void buy(View v, int id) {

		View view = getLayoutInflater().inflate(R.layout.book_buy_order_info, null);

		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();

		// 设置窗口的x坐标为0
		wl.x = 0;
		// 设置窗口的y坐标为0
		wl.y = 0;
		// 设置窗口的宽度为充满全屏
		wl.width = -1;
		// 设置窗口的高为自适应
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// 将属性设置给窗体
		dialog.onWindowAttributesChanged(wl);

		dialog.setCanceledOnTouchOutside(true);

		// The views are filled before show, so the dialog never appears with empty fields.
		initDialogData(view, id);
		dialog.show();
	}

	private void initDialogData(View view, int id) {
		TextView goodsNo = (TextView) view.findViewById(R.id.book_goods_no);
		TextView goodsTitle = (TextView) view.findViewById(R.id.book_goods_title);
		TextView goodsPrice = (TextView) view.findViewById(R.id.book_goods_price);

		// -------------赋值订单号--------------
		goodsNo.setText(orderID);
		// -------------赋值钱币余额--------------
		TextView moneyBalance = (TextView) view.findViewById(R.id.money_balance);
		moneyBalance.setText(surplusMoney + " 学币");

		// 获取购买、充值按钮
		Button confiremButton = (Button) view.findViewById(R.id.book_confirm_purchase);
		Button rechargeButton = (Button) view.findViewById(R.id.book_recharege);
		LinearLayout shortMoney = (LinearLayout) view.findViewById(R.id.money_balance_short);

		// Example: balance 5.0 and cost 8.0 hide confirm and show recharge plus the shortage
		// notice. Equal amounts show confirm. Doubles print as "8.0 学币".
		if (surplusMoney < needMoney) {
			confiremButton.setVisibility(View.GONE);
			rechargeButton.setVisibility(View.VISIBLE);
			shortMoney.setVisibility(View.VISIBLE);
		} else {
			rechargeButton.setVisibility(View.GONE);
			shortMoney.setVisibility(View.GONE);
			confiremButton.setVisibility(View.VISIBLE);
		}

		switch (id) {
		case R.id.book_chapter_buy_chapter:
			goodsPrice.setText(needMoney + " 学币");
			goodsTitle.setText(book.getDomainName() + " — " + chapter.getModuleName());
			break;
		case R.id.book_chapter_buy_book:
			goodsPrice.setText(needMoney + " 学币");
			goodsTitle.setText(book.getDomainName());
			break;
		default:
			break;
		}
	}

	public void on_click(View view) {
		int id = view.getId();

		switch (id) {
		// Handles taps in the order dialog. Confirm closes the dialog and pays with the orderID
		// stored from the order reply.
		case R.id.book_confirm_purchase:
			if (dialog != null) {
				dialog.dismiss();
			}

			// 调用订单支付接口
			payBuyOrder(orderID);
			break;
		case R.id.book_recharege:
			// 跳转至充值界面
			Intent intent = new Intent(this, BookRechargeActivity.class);

			// Opened without a result code, so nothing here reacts when the recharge screen
			// closes.
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_fade);

			break;
		case R.id.book_confirm_purchase_cancle:
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		}
	}

	/**
	 * 创建购买订单信息
	 */
	@SuppressWarnings("unused")
	private void createOrderInfo() {
		String url = getResources().getString(R.string.create_buy_order_api);

		// Chapter mode sends bookID, chapterID and type=chapter; book mode sends only bookID and
		// type=book.
		if (isChapterBuy) {
			url = url + "?bookID=" + book.getDomainID() + "&chapterID=" + chapter.getModuleID() + "&type=chapter";
		} else {
			url = url + "?bookID=" + book.getDomainID() + "&type=book";
		}

		HttpConnectionUtils connection = new HttpConnectionUtils(this, createOrderSucListener, orderErrListener);

		if (connection.isConnect()) {
			if (progressDialog == null) {
				progressDialog = LoadingDialogUtil.createSquareDialog(this, "生成订单...");
			} else {
				// One loading dialog is reused across requests by changing its message.
				progressDialog.setMessage("生成订单...");
			}
			progressDialog.show();
			connection.get(url);
		} else {
			Toast.makeText(this, R.string.connection_close, Toast.LENGTH_SHORT).show();
		}
	}

	private HttpSucListener<JSONObject> createOrderSucListener = new HttpSucListener<JSONObject>(this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);

			try {
				String code = (String) response.get("code");

				if ("200".equals(code)) {
					JSONObject items = response.getJSONObject("info");

					// These are stored before SHOW_DIALOG is posted, because buy and
					// initDialogData read them when the message is handled.
					orderID = items.getString("poNumber");
					needMoney = items.getDouble("needMoney");
					surplusMoney = items.getDouble("beforeMoney");

					mHandler.sendEmptyMessage(SHOW_DIALOG);
				} else {
					Toast.makeText(BuyBookActivity.this, response.getString("code_msg"), Toast.LENGTH_SHORT).show();
				}

				progressDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	private HttpErrListener orderErrListener = new HttpErrListener(this) {
		@Override
		public void onErrorResponse(VolleyError error) {
			progressDialog.dismiss();
			Toast.makeText(BuyBookActivity.this, "哇噢,订单生成失败了.", Toast.LENGTH_SHORT).show();
			super.onErrorResponse(error);
		};
	};

	/**
	 * 根据订单号完成支付
	 * 
	 * @param orderId 订单号
	 */
	private void payBuyOrder(String orderId) {
		String url = getResources().getString(R.string.pay_buy_order_api);

		// Payment is identified by the book ID and the order number. A "200" reply leads to
		// buySuc.
		url = url + "?bookID=" + book.getDomainID() + "&poNumber=" + orderId;

		HttpConnectionUtils connection = new HttpConnectionUtils(this, payOrderSucListener, payErrListener);

		if (connection.isConnect()) {
			if (progressDialog == null) {
				progressDialog = LoadingDialogUtil.createSquareDialog(this, "完成付款...");
			} else {
				progressDialog.setMessage("完成付款...");
			}

			progressDialog.show();
			connection.get(url);
		} else {
			progressDialog.dismiss();
			Toast.makeText(this, R.string.connection_close, Toast.LENGTH_SHORT).show();
		}
	}

	private HttpSucListener<JSONObject> payOrderSucListener = new HttpSucListener<JSONObject>(this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);

			try {
				String code = (String) response.get("code");

				if ("200".equals(code)) {
					// 完成购买后进行的操作
					buySuc();
				} else {
					Toast.makeText(BuyBookActivity.this, response.getString("code_msg"), Toast.LENGTH_SHORT).show();
				}

				progressDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	private HttpErrListener payErrListener = new HttpErrListener(this) {
		@Override
		public void onErrorResponse(VolleyError error) {
			progressDialog.dismiss();
			Toast.makeText(BuyBookActivity.this, "哇噢,购买失败了.", Toast.LENGTH_SHORT).show();
			super.onErrorResponse(error);
		};
	};

	private void buySuc() {
		// 购买完成以后，标记已购买并通知目录刷新，然后开始下载
		UserChapterService ucService = new UserChapterService(this);

		// Buying the book marks every chapter listed for it as bought and broadcasts one catalogue
		// refresh per chapter. Buying a chapter marks only the current one.
		if (!isChapterBuy) {
			BookChapterService bcService = new BookChapterService(this);

			List<Chapter> items = bcService.listBookChapter(book.getDomainID());

			for (Chapter item : items) {
				UserChapter uc = ucService.queryUserChapter(userName, item.getModuleID());
				uc.setBuy(1);
				ucService.update(uc);

				Intent intent = new Intent("reflesh.catelogue.broadcast.action");
				intent.putExtra("chapterID", item.getModuleID());
				// For example, a chapter already downloaded (download 1) is sent false, and one
				// not yet downloaded is sent true.
				intent.putExtra("isDownloadView", uc.getDownload() != 1);
				sendBroadcast(intent);
			}

			buybookButton.setVisibility(View.GONE);
			bookDownload.setVisibility(View.VISIBLE);
		} else {
			UserChapter uc = ucService.queryUserChapter(userName, chapter.getModuleID());
			uc.setBuy(1);
			ucService.update(uc);

			Intent intent = new Intent("reflesh.catelogue.broadcast.action");
			intent.putExtra("chapterID", chapter.getModuleID());
			intent.putExtra("isDownloadView", true);
			sendBroadcast(intent);
		}

		// Both modes go on to download only the current chapter.
		autoDownload();
	}

	private HttpSucListener<JSONObject> suclistener = new HttpSucListener<JSONObject>(this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);

			try {
				String code = (String) response.get("code");

				if ("200".equals(code)) {
					JSONObject obj = response.getJSONObject("info");
					JSONArray jsonArray = null;

					// A missing "downloadUrlList" leaves jsonArray null, and it is passed on to
					// download as is.
					if (!obj.isNull("downloadUrlList")) {
						jsonArray = obj.getJSONArray("downloadUrlList");
					}

					if (!obj.isNull("version")) {
						String version = obj.getString("version");
						BuyBookActivity.this.version = version;
					}
					// The buttons are hidden and the progress text shown before the download
					// starts, so progress messages have a visible view to update.
					buychapterButton.setVisibility(View.GONE);
					chapterDownloadButton.setVisibility(View.GONE);

					chapterDownloadProgress.setVisibility(View.VISIBLE);
					download(jsonArray);
				} else {
					Toast.makeText(BuyBookActivity.this, response.getString("code_msg"), Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private void loaddownloadUrl() {
		String url = getResources().getString(R.string.chapter_download_api);

		url = url + "?bookID=" + book.getDomainID() + "&chapterID=" + chapter.getModuleID();

		HttpConnectionUtils connection = new HttpConnectionUtils(this, suclistener, null);

		if (connection.isConnect()) {
			connection.get(url);
		} else {
			Toast.makeText(this, R.string.connection_close, Toast.LENGTH_SHORT).show();
		}
	}

	private void download(JSONArray arry) {
		HttpDownloadUtils downloadUtil = new HttpDownloadUtils(this, mHandler);
		// HttpDownloadUtils gets mHandler and reports success, progress and failure through it as
		// message codes 1, 2 and 3.
		downloadUtil.download(book.getDomainID(), arry, true, false, false, book.getDomainID(), book.getEncryptType());
	}

	private void downloadsuc(Message msg) {
		// false tells the catalogue that this chapter no longer needs its download marker.
		Intent intent = new Intent("reflesh.catelogue.broadcast.action");
		intent.putExtra("chapterID", chapter.getModuleID());
		intent.putExtra("isDownloadView", false);
		sendBroadcast(intent);
		chapterDownloadProgress.setText("下载完成");
		UserChapterService ucService = new UserChapterService(this);
		UserChapter uc = ucService.queryUserChapter(userName, chapter.getModuleID());
		// Marks the chapter as both bought and downloaded, and stores the version from the URL
		// reply. If no record exists, the save is skipped but the reader still opens.
		if (uc != null) {
			uc.setBuy(1);
			uc.setDownload(1);
			uc.setVersion(version);
			ucService.update(uc);
		}
		skipWebView();
	}

	private void downloading(Message msg) {
		Bundle bundle = msg.getData();
		double schedule = bundle.getDouble("schedule");
		int index = bundle.getInt("index");
		int length = bundle.getInt("length");
		// Example: schedule 42.7, index 0 and length 3 show "42%  ( 1/3 )". The percentage is
		// truncated and the index is zero-based.
		int success = (int) schedule;

		chapterDownloadProgress.setText(String.valueOf(success) + "%  ( " + (index + 1) + "/" + length + " )");
	}

	private void downloadfail() {
		// Brings back the download button so the user can retry.
		chapterDownloadProgress.setVisibility(View.GONE);
		chapterDownloadButton.setVisibility(View.VISIBLE);
	}

	private void skipWebView() {
		Intent intent = new Intent(BuyBookActivity.this, BookSectionActivity.class);
		// May be null when the chapter has no sections stored locally.
		Section bookSection = loadChapterFirstSection();

		Bundle mBundle = new Bundle();
		mBundle.putSerializable("book", book);
		mBundle.putSerializable("chapter", chapter);
		mBundle.putSerializable("section", bookSection);
		mBundle.putString("userName", userName);
		mBundle.putSerializable("userQuestionAccuracyList", (Serializable) userQuestionAccuracyList);
		mBundle.putStringArrayList("eclassIDs", (ArrayList<String>) eclassIDs);
		intent.putExtras(mBundle);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_fade);
		// Finishing here means Back from the reader skips this purchase screen.
		finish();
	}

	private Section loadChapterFirstSection() {
		ChapterSectionService csService = new ChapterSectionService(this);

		List<Section> list = csService.listBookSection(chapter.getModuleID());

		// Returns the first stored section, or null when the list is empty.
		return list.size() == 0 ? null : list.get(0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event before the child views, and normal dispatch still runs, so
		// buttons keep working.
		mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 加载相邻章节内容
	 * 
	 * @param i 标志是上一章节还是下一章节，0表示上一章节，1表示下一章节
	 */
	private void loadChapterView(int i) {
		// Stops with a toast when there is no chapter in that direction.
		if (checkBrotherChapter(i)) {
			return;
		}

		Intent intent = null;
		ChapterSectionService service = new ChapterSectionService(this);
		Section section = null;
		List<Section> items = null;

		intent = new Intent(this, BookSectionActivity.class);

		Bundle mBundle = new Bundle();

		// UP opens the last section of the previous chapter and NEXT the first section of the next
		// one. "turnType" tells the reader which way the page turned.
		switch (i) {
		case UP:
			items = service.listBookSection(upChapter.getModuleID());
			// 加载上一章节的最后一个内容
			section = items.size() == 0 ? null : items.get(items.size() - 1);
			mBundle.putString("turnType", "UP");
			mBundle.putSerializable("chapter", upChapter);
			break;
		case NEXT:
			items = service.listBookSection(nextChapter.getModuleID());
			section = items.size() == 0 ? null : items.get(0);
			mBundle.putString("turnType", "NEXT");
			mBundle.putSerializable("chapter", nextChapter);
			break;
		}

		mBundle.putSerializable("book", book);
		mBundle.putSerializable("section", section);
		mBundle.putString("userName", userName);
		mBundle.putSerializable("userQuestionAccuracyList", (Serializable) userQuestionAccuracyList);
		mBundle.putStringArrayList("eclassIDs", (ArrayList<String>) eclassIDs);
		intent.putExtras(mBundle);
		startActivity(intent);
		finish();

		// The transition is set after startActivity and finish, so the slide matches the direction
		// of the swipe.
		switch (i) {
		case UP:
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right_fade);
			break;
		case NEXT:
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_fade);
			break;
		}
	}

	/**
	 * 判断是否最后一章或最前一章
	 * 
	 * @param i 标志是上一章还是下一章
	 * @return true表示是，不能翻到，false表示不是，可以翻到上一章或者下一章
	 */
	private boolean checkBrotherChapter(int i) {
		// true means no neighbour exists in that direction, and the message explains which end was
		// reached.
		boolean flag = false;
		String mess = null;
		switch (i) {
		case UP:
			if (upChapter == null) {
				flag = true;
				mess = "已经是第一章了,无法前翻了。";
			}
			break;
		case NEXT:
			if (nextChapter == null) {
				flag = true;
				mess = "已经是最后一章了,无法后翻了。";
			}
			break;
		}

		if (flag) {
			Toast toast = Toast.makeText(this, mess, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

		return flag;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Only horizontal travel counts. Example: a finger moving from x 100 to x 400 gives
			// 300, which is over 250, so the previous chapter opens. A move from 400 to 100 opens
			// the next chapter.
			float x = e2.getX() - e1.getX();
			float r1 = 250;

			if (x > r1) {
				// 显示上一章的最后一小节内容
				loadChapterView(UP);
			} else if (x < -r1) {
				// 显示下一章的第一小节内容
				loadChapterView(NEXT);
			}

			// Returns true for every fling, including short ones that change nothing.
			return true;
		}

	}

	private class DownloadBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents without "downloadArray" are ignored.
			if (intent.hasExtra("downloadArray")) {
				List<String> downloadIDArray = intent.getStringArrayListExtra("downloadArray");

				if (downloadIDArray != null && downloadIDArray.size() > 0) {
					for (int i = 0; i < downloadIDArray.size(); i++) {
						String downloadChapterID = downloadIDArray.get(i);

						// If a non-empty list contains this chapter, the button is disabled and
						// shows the downloading text. A list without it leaves the button
						// unchanged.
						if (chapterID.equals(downloadChapterID)) {
							chapterDownloadButton.setEnabled(false);
							chapterDownloadButton.setText("下载中");
							break;
						}
					}
				} else {
					// A null or empty list means nothing is downloading, so the button is enabled
					// again.
					chapterDownloadButton.setEnabled(true);
					chapterDownloadButton.setText("下载");
				}
			}
		}

	}
}
