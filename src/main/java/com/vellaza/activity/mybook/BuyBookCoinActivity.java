/*
 * Shows a coin-payment screen for one book order. It reads book, order and coin amounts from the
 * launching intent, displays them, and shows either a pay button or a recharge button depending on
 * whether the balance covers the price. Paying sends a GET with the book and order ids; on code
 * "200" it returns result 1 with status "1" and finishes. Recharging opens the recharge screen for
 * a result, and on return the balance is fetched again and the button choice is redone. One
 * loading dialog is created lazily and shared by both requests, and every response handler
 * dismisses it.
 */
package com.vellaza.activity.mybook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.space.myprofile.recharge.BookRechargeActivity;
import com.vellaza.activity.util.ImageLoadUtil;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书店:购买页面
 */
public class BuyBookCoinActivity extends BaseActivity {
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult to trigger a
	 * balance reload.
	 */
	public static final int RECHARGE = 1;// 充值扩展码
	private String bookName = "";// 书名
	private String bookUrl = "";// 封面
	private ImageView imageView = null;// 书封面
	private TextView bookNameView = null;// 书名title
	private TextView nowCoinView = null;// 现有学币数
	private TextView payCoinView = null;// 花费学币数
	private LoadingDialogUtil progressDialog = null;
	private Button rechangeBtn = null;// 充值按钮
	private Button payBtn = null;// 支付按钮

	private String bookID = "";// 支付书id
	private String bookPrice = "";// 支付书的价格
	private String orderID = "";// 订单号
	/**
	 * Compared against surplusMoney in showButton; the price text on screen comes from bookPrice,
	 * not from this value.
	 */
	private double needMoney = 0;// 该书所需支付的学币数量
	private double surplusMoney = 0;// 剩余支付学生学币

	/**
	 * 生命周期,界面初始化和对象创建的入口
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_book_coin);

		initViews();
		initEvents();// 初始化操作
	}

	@Override
	protected void initViews() {
		setTitle("学币支付");
		// 获取传递过来的intent信息
		bookName = getIntent().getStringExtra("bookName");// 书名
		bookUrl = getIntent().getStringExtra("bookUrl");
		bookID = getIntent().getStringExtra("bookID");
		bookPrice = getIntent().getStringExtra("bookPrice");
		orderID = getIntent().getStringExtra("orderID");
		// Missing extras default to 0; if both amounts are 0, showButton shows pay, since 0 >= 0.
		needMoney = getIntent().getDoubleExtra("needMoney", 0);
		surplusMoney = getIntent().getDoubleExtra("surplusMoney", 0);

		imageView = (ImageView) findViewById(R.id.buy_book_coin_image);
		bookNameView = (TextView) findViewById(R.id.buy_book_coin_title);
		nowCoinView = (TextView) findViewById(R.id.buy_book_coin_now);
		payCoinView = (TextView) findViewById(R.id.buy_book_coin_pay);
		rechangeBtn = (Button) findViewById(R.id.buy_book_coin_rechange_btn);
		payBtn = (Button) findViewById(R.id.buy_book_coin_pay_btn);

		// 加载资源
		ImageLoadUtil image = new ImageLoadUtil(this);
		image.loadBookImageByVolley(imageView, bookUrl, null, 180, 220);
		bookNameView.setText(bookName);
		payCoinView.setText(bookPrice);
		// The double is shown as is, so a balance of 12 displays as "12.0" and 12.5 as "12.5".
		nowCoinView.setText(String.valueOf(surplusMoney));
		showButton();
	}

	@Override
	protected void initEvents() {
		rechangeBtn.setOnClickListener(listener);
		payBtn.setOnClickListener(listener);
	}

	// 响应事件回调函数
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tap that comes too soon after the previous one returns without opening recharge or
			// sending another payment.
			if (TouchActivityManagerUtil.isFastDoubleClick()) {
				return;
			}
			switch (v.getId()) {
				case R.id.buy_book_coin_rechange_btn:// 充值点击
					Intent intent = new Intent(BuyBookCoinActivity.this,
							BookRechargeActivity.class);
					startActivityForResult(intent, RECHARGE);
					BuyBookCoinActivity.this.overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left_fade);
					break;
				case R.id.buy_book_coin_pay_btn:// 支付点击
					payBuyOrder();
					break;
			}
		}
	};

	private HttpErrListener errorListener = new HttpErrListener(this) {

		@Override
		public void onErrorResponse(VolleyError error) {
			progressDialog.dismiss();
		}
	};

	// 获取个人学币回调
	private HttpSucListener<JSONObject> myCoinSucListener = new HttpSucListener<JSONObject>(
			this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				// The cast expects "code" to be a JSON string; any other type throws a
				// ClassCastException, which the JSONException handler does not catch.
				String code = (String) response.get("code");
				if ("200".equals(code)) {
					JSONObject items = response.getJSONObject("info");
					// "money" is read as a string and parsed, so a non-numeric value throws
					// NumberFormatException.
					surplusMoney = Double.valueOf(items.getString("money"));
					nowCoinView.setText(String.valueOf(surplusMoney));
					// Re-evaluates pay versus recharge against the new balance.
					showButton();
				}
				// Runs for every code, so a non-200 reply closes the dialog and keeps the old
				// balance without a message.
				progressDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				progressDialog.dismiss();
			}
		}
	};

	// 支付订单成功回调
	private HttpSucListener<JSONObject> payOrderSucListener = new HttpSucListener<JSONObject>(
			this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = (String) response.get("code");
				if ("200".equals(code)) {// 200获取成功
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("status", "1");// 1支付成功
					intent.putExtras(mBundle);
					// Result code 1 plus status "1" is what the calling screen receives on a
					// successful payment.
					setResult(1, intent);
					finish();
					overridePendingTransition(R.anim.back_to_left_in,
							R.anim.back_to_right_out);
				} else if ("3114".equals(code)) {
					Toast.makeText(BuyBookCoinActivity.this, "购买失败,请重试.",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(BuyBookCoinActivity.this,
							response.getString("code_msg"), Toast.LENGTH_SHORT)
							.show();
				}
				progressDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				progressDialog.dismiss();
			}
		}
	};

	private HttpErrListener payErrListener = new HttpErrListener(this) {

		@Override
		public void onErrorResponse(VolleyError error) {
			progressDialog.dismiss();
			Toast.makeText(BuyBookCoinActivity.this, "哇哦,订单付款失败了,请重试.",
					Toast.LENGTH_SHORT).show();
			// The superclass handler runs after the dialog is closed and this screen's toast is
			// shown.
			super.onErrorResponse(error);
		}
	};

	/**
	 * 加载现有学币数
	 */
	private void loadNowCoin() {
		// 获取接口URL
		String url = getResources().getString(R.string.get_user_learn_c_api);
		// 连接网络
		HttpConnectionUtils connection = new HttpConnectionUtils(this,
				myCoinSucListener, errorListener);
		// When there is no connection, this method does nothing: no dialog and no message.
		if (connection.isConnect()) {
			// Whichever request runs first creates the dialog; here it gets the square style, in
			// payBuyOrder the plain style.
			if (progressDialog == null) {
				progressDialog = LoadingDialogUtil.createSquareDialog(this,
						"正在加载...");
			}
			progressDialog.show();
			connection.get(url);
		}
	}

	/**
	 * 支付订单
	 */
	private void payBuyOrder() {
		// 获取接口URL
		String url = getResources().getString(R.string.pay_user_buy_order_api);
		// For example, bookID "42" and orderID "A7" produce "...?bookID=42&poNumber=A7".
		url += "?bookID=" + bookID + "&poNumber=" + orderID;
		// 连接网络
		HttpConnectionUtils connection = new HttpConnectionUtils(this,
				payOrderSucListener, payErrListener);
		if (connection.isConnect()) {
			if (progressDialog == null) {
				progressDialog = LoadingDialogUtil.createDialog(this, "正在完成付款...");
			} else {
				// A dialog already made by a balance reload is reused with only its message
				// changed.
				progressDialog.setMessage("正在完成付款...");
			}
			progressDialog.show();
			connection.get(url);
		} else {
			// The offline path closes any dialog left open and shows the connection toast.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(this, R.string.connection_close, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * startActivityForResult回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are not checked, so the balance is reloaded whenever the recharge
		// screen returns, even if the user cancelled.
		switch (requestCode) {
			case RECHARGE:// 充值回来
				loadNowCoin();// 加载学币
				break;
		}

	}

	/**
	 * 显示按钮
	 */
	private void showButton() {
		// A balance equal to the price counts as enough: needMoney 10 and surplusMoney 10 show
		// pay.
		if (surplusMoney >= needMoney) {// 显示支付
			payBtn.setVisibility(View.VISIBLE);
			rechangeBtn.setVisibility(View.GONE);
		} else {// 显示充值
			payBtn.setVisibility(View.GONE);
			rechangeBtn.setVisibility(View.VISIBLE);
		}
	}
}
