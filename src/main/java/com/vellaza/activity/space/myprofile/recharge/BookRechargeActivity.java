/*
 * Lets the user pick or type a recharge amount, asks the server to create an order for it, runs an
 * Alipay payment and hands the outcome to RechargeResultActivity. The grid fills the amount field,
 * and the submit button calls createRechargeOrder, which sends a GET whose success listener stores
 * the order number in orderID and posts the payment string to mHandler. payOrder runs the blocking
 * PayTask.pay on a new thread and posts the raw result back through mHandler, so payCallBack runs
 * on the main thread. payCallBack maps the result status to a code, and RechargeResult forwards it
 * with orderID and the amount text, then closes this screen.
 */
package com.vellaza.activity.space.myprofile.recharge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.mybook.adapter.RechargeAdapter;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.recharge.PayResult;
import com.vellaza.volley.VellaZaQequest;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BookRechargeActivity extends BaseActivity {

	// 加载弹出框
	private LoadingDialogUtil progressDialog = null;
	// 充值数目EditView
	private EditText chareNumView = null;
	// 充值列表Gridview
	private GridView gridView = null;
	// 充值按钮
	private Button rechargeButton = null;
	// 充值价格列表
	private String[] items = null;
	// 支付宝支付回调状态码
	private static final int SDK_PAY_CALLBACK = 1;
	private static final int SDK_CHECK_FLAG = 2;
	// 生成订单后支付标识
	private static final int ORDER_CREATED = 3;
	// 回调处理
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// mHandler is created with no Looper argument while the activity is constructed on the
			// main thread, so every case here runs on the UI thread, even when the message was
			// sent from the payment thread.
			switch (msg.what) {
			case SDK_PAY_CALLBACK:
				// 支付宝返回状态
				payCallBack(msg.obj);
				break;
			case SDK_CHECK_FLAG:
				// 检查是否有支付宝账户
				boolean rs = (Boolean) msg.obj;
				if (rs) {
					createRechargeOrder();
				} else {
					progressDialog.dismiss();
					showShortToast("无支付宝账户.");
				}
				break;
			case ORDER_CREATED:
				// 生成订单后支付调转支付宝 避免阻塞线程
				progressDialog.setMessage("正在付款...");
				progressDialog.show();
				// msg.obj is the alipayParmeter string from the order response, passed to payOrder
				// unchanged.
				String orderInfo = (String) msg.obj;
				payOrder(orderInfo);
				break;
			default:
				break;
			}
		};
	};
	// 充值数目输入框待验证的抖动效果
	private Animation anim = null;
	/**
	 * Set only by a successful order response and read by RechargeResult when the payment outcome
	 * is forwarded.
	 */
	private String orderID = null;

	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View view) {
			int objId = view.getId();
			switch (objId) {
			case R.id.recharge_botton_submit:
				recharge();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order of calls matters: setContentView must come before initViews so findViewById
		// finds the widgets, and initViews fills the fields that initEvents and loadRechargeItems
		// then use.
		gestureDetector = new GestureDetector(this, onGestureListener);
		setContentView(R.layout.recharge_page);
		initViews();
		initEvents();
		loadRechargeItems();
	}

	@Override
	protected void initViews() {
		// 设置标题
		setTitle("充值");
		// 取得个页面控件
		chareNumView = (EditText) findViewById(R.id.recharge_num_view);
		gridView = (GridView) findViewById(R.id.recharge_gridview);
		rechargeButton = (Button) findViewById(R.id.recharge_botton_submit);
		// Played on the amount field when it is submitted empty.
		anim = AnimationUtils.loadAnimation(this, R.anim.shake);
	}

	@Override
	protected void initEvents() {
		// 充值按钮处理
		rechargeButton.setOnClickListener(listener);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg3) {
				// items is filled by loadRechargeItems after this listener is registered, but
				// clicks only arrive once the adapter built from that same array is set, so
				// position always indexes it.
				chargenumclick(items[position]);
			}
		});
	}

	/**
	 * 加载充值金额列表
	 */
	private void loadRechargeItems() {
		// The same array backs both the grid adapter and the click lookup, which keeps grid
		// positions and items[position] in step.
		items = this.getResources().getStringArray(R.array.recharge_num);
		gridView.setAdapter(new RechargeAdapter(this, items));
	}

	/**
	 * 点击提交订单
	 */
	private void recharge() {
		// 防止连点
		if (!TouchActivityManagerUtil.isFastDoubleClick()) {
			// 生成充值订单
			createRechargeOrder();
		}
	}

	/**
	 * 生成充值订单
	 */
	private void createRechargeOrder() {
		// The amount is the field's current text, whether it was typed or filled from the grid.
		String money = chareNumView.getText().toString();
		// An amount that VellaZaUtils.isNull rejects shakes the field and shows a toast, and no
		// request is sent.
		if (VellaZaUtils.isNull(money)) {
			chareNumView.startAnimation(anim);
			showShortToast("充值金额不能为空.");
		} else {
			// 充值请求
			String url = VellaZaQequest.getUrlFromResources(this,
					R.string.create_recharge_order_api);
			HttpConnectionUtils connection = new HttpConnectionUtils(this,
					orderSucListener, errListener);
			// 判断网络状态
			if (connection.isConnect()) {
				// The text is appended to the query as it stands, with mode fixed at 1.
				connection.get(url + "?money=" + money + "&mode=1");
				// The dialog is created once and reused for the payment step, which changes only
				// its message.
				if (progressDialog == null) {
					progressDialog = LoadingDialogUtil.createSquareDialog(this,
							"生成订单...");
				}
				progressDialog.show();
			} else {
				Toast.makeText(this, R.string.connection_close,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Only a "200" code with info.poNumber and info.alipayParmeter leads to payment. Any other
	 * code, or a missing field that throws JSONException, shows the failure toast.
	 */
	private HttpSucListener<JSONObject> orderSucListener = new HttpSucListener<JSONObject>(
			this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = response.getString("code");
				if ("200".equals(code)) {
					JSONObject info = response.getJSONObject("info");
					orderID = info.getString("poNumber");
					String orderInfo = info.getString("alipayParmeter");
					// 防止阻塞线程，发送消息去支付宝进行支付
					Message msg = new Message();
					msg.what = ORDER_CREATED;
					msg.obj = orderInfo;
					mHandler.sendMessage(msg);
				} else {
					showShortToast("订单生成失败.");
				}
			} catch (JSONException e) {
				showShortToast("订单生成失败.");
				e.printStackTrace();
			}
			// Runs on every path. On success, the ORDER_CREATED case shows the same dialog again
			// with the payment message.
			progressDialog.dismiss();
		}
	};

	private HttpErrListener errListener = new HttpErrListener(this) {
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			// Only closes the dialog. Any other error handling is left to the HttpErrListener base
			// class.
			progressDialog.dismiss();
		}
	};

	/**
	 * 调起支付宝支付
	 * 
	 * @param orderInfo
	 */
	private void payOrder(final String orderInfo) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 拼接的订单字符串
				PayTask alipay = new PayTask(BookRechargeActivity.this);
				// 支付宝返回的状态
				String result = alipay.pay(orderInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_CALLBACK;
				msg.obj = result;
				// The raw result string is sent unparsed, and payCallBack turns it into a
				// PayResult on the main thread.
				mHandler.sendMessage(msg);
			}
		};

		// A new thread is started for each payment.
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 同步返回
	 */
	private void payCallBack(Object obj) {
		PayResult payResult = new PayResult((String) obj);
		String resultStatus = payResult.getResultStatus();
		// Only "9000" counts as success. "8000", "4000", "6001" and "6002" are forwarded with
		// status false and their own code. Anything else, including a null status, which
		// TextUtils.equals treats as unequal, becomes false with 500.
		if (TextUtils.equals(resultStatus, "9000")) {
			// 支付成功
			RechargeResult(true, 9000);
		} else if (TextUtils.equals(resultStatus, "8000")) {
			// 支付结果确认中
			RechargeResult(false, 8000);
		} else if (TextUtils.equals(resultStatus, "4000")) {
			// 支付失败
			RechargeResult(false, 4000);
		} else if (TextUtils.equals(resultStatus, "6001")) {
			// 用户中途取消
			RechargeResult(false, 6001);
		} else if (TextUtils.equals(resultStatus, "6002")) {
			// 网络连接出错
			RechargeResult(false, 6002);
		} else {
			// 支付状态未知
			RechargeResult(false, 500);
		}
		// Runs after RechargeResult has started the result screen and called finish, which does
		// not destroy the activity at once.
		progressDialog.dismiss();
	}

	/**
	 * 按下充值金额事件
	 */
	@SuppressLint("ResourceAsColor")
	private void chargenumclick(final String val) {
		// 去除单位“元”
		String chargeNum = val.replace("元", "");
		// Only the unit character is removed, so a grid item such as "50元" puts "50" into the
		// field.
		chareNumView.setText(chargeNum);
	}

	/**
	 * finish removes this screen, so backing out of the result screen does not return to the
	 * payment form.
	 */
	private void RechargeResult(boolean status, int code) {
		Intent intent = new Intent(this, RechargeResultActivity.class);
		intent.putExtra("orderID", orderID);
		// The amount is read from the field at this moment, so the result screen gets the text
		// shown there.
		intent.putExtra("money", chareNumView.getText().toString());
		intent.putExtra("status", status);
		intent.putExtra("code", code);
		startActivity(intent);
		finish();
	}
}
