/*
 * Shows the details of one recharge order, fetched from the server by order number and fetched
 * again from the refresh menu action. The number comes from the serialized "item" record when one
 * was passed, as the record list does, and otherwise from the "orderID" extra. loadRecordInfo
 * sends it, and orderSucListener replaces record with the parsed info and fills the text views
 * through initRecordInfo. The home action and the back key both set RESULT_FIRST_USER before the
 * screen closes.
 */
package com.vellaza.activity.space.myprofile.recharge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.recharge.RechargeRecord;
import com.vellaza.volley.VellaZaQequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值记录详情页面
 */
public class RechargeRecordInfoActivity extends BaseActivity {
	/**
	 * Starts as the record passed in, if any. It is replaced by the server's copy on each
	 * successful load, and the views are filled only from that copy.
	 */
	private RechargeRecord record = null;
	private String orderID = null;
	// 加载弹出框
	private LoadingDialogUtil loadingDialog = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, onGestureListener);
		setContentView(R.layout.recharge_record_info);
		initViews();
		initEvents();
		loadRecordInfo();
	}

	@Override
	protected void initViews() {
		// 设置标题
		setTitle("订单信息");
		record = (RechargeRecord) getIntent().getSerializableExtra("item");
		orderID = getIntent().getStringExtra("orderID");
		// When both extras are present, the record's poNumber wins over the orderID extra.
		if (record != null) {
			orderID = record.getPoNumber();
		}
	}

	@Override
	protected void initEvents() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.recharge_result_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_reflash:
			loadRecordInfo();
			break;
		case android.R.id.home:
			Intent intent = new Intent();
			// Sets RESULT_FIRST_USER with an empty intent before finishing, so a caller waiting
			// for a result receives the same code as from the back key.
			setResult(RESULT_FIRST_USER, intent);
			finish();
			overridePendingTransition(R.anim.back_to_left_in,
					R.anim.back_to_right_out);
			break;
		default:
			break;
		}
		// The superclass handler still runs for every item, including the two handled here.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * <p>
	 * 加载订单
	 * </p>
	 */
	private void loadRecordInfo() {
		// 取得充值详情API
		String url = VellaZaQequest.getUrlFromResources(this,
				R.string.recharge_info);
		HttpConnectionUtils connection = new HttpConnectionUtils(this,
				orderSucListener, errListener);
		// 判断是否网络连接
		if (connection.isConnect()) {
			// The same order number is sent on the first load and on each refresh.
			connection.get(url + "?poNumber=" + orderID);
			// 初始化提示框
			if (loadingDialog == null) {
				// Created on first use and reused for every refresh.
				loadingDialog = LoadingDialogUtil.createSquareDialog(this,
						"加载详情...");
			}
			loadingDialog.show();
		} else {
			Toast.makeText(this, R.string.connection_close, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * <p>
	 * 充值信息查询失败时响应.
	 * </p>
	 * <p>
	 * HTTP请求失败时关闭加载提示框。
	 * </p>
	 */
	private HttpErrListener errListener = new HttpErrListener(this) {

		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			// Only closes the dialog, so the views keep whatever they showed before.
			loadingDialog.dismiss();
		}

	};

	/**
	 * <p>
	 * 充值信息查询成功时响应.
	 * </p>
	 * <p>
	 * 当查询成功时获取CODE，根据CODE将JSON串处理成充值记录，并填充到详情视图。
	 * </p>
	 */
	private HttpSucListener<JSONObject> orderSucListener = new HttpSucListener<JSONObject>(
			this) {

		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				// 获取http code
				String code = response.getString("code");
				// A non-200 code only closes the dialog, leaving the earlier values on screen.
				if ("200".equals(code)) {
					JSONObject obj = response.getJSONObject("info");
					Gson gson = new Gson();
					// Overwrites the record that came in with the intent, so any later refresh
					// also shows the server's values.
					record = gson.fromJson(obj.toString(), RechargeRecord.class);
					initRecordInfo();
				}
				loadingDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				loadingDialog.dismiss();
			}
		}

	};

	private void initRecordInfo() {
		// 订单号
		TextView recordID = (TextView) findViewById(R.id.recharge_record_info_no);
		recordID.setText(record.getPoNumber());
		// 支付宝订单号
		TextView payID = (TextView) findViewById(R.id.recharge_record_info_payid);
		payID.setText(record.getThirdpartyPo());
		// 充值金额
		TextView recordMoney = (TextView) findViewById(R.id.recharge_record_info_money);
		// The amount is shown as returned, followed by the yuan unit.
		recordMoney.setText(record.getRechargeMoney() + " 元");
		// 支付方式
		TextView recordStyle = (TextView) findViewById(R.id.recharge_record_info_style);
		// The payment method label is fixed text and is not read from the record.
		recordStyle.setText("支付宝");
		// 订单日期
		TextView recordDate = (TextView) findViewById(R.id.recharge_record_info_date);
		recordDate.setText(record.getCreateDate());
		// 支付状态
		TextView statusView = (TextView) findViewById(R.id.recharge_record_info_status);
		initStatus(statusView);
	}

	private void initStatus(TextView view) {
		int code = 0;
		// Only a server status of 3 shows success. Otherwise the client status code picks the
		// label, so status "1" with client status "9000" shows "正在处理". A value that does not
		// parse as an integer counts as 0.
		if (parseCode(record.getStatus()) == 3) {
			code = 3;
		} else {
			code = parseCode(record.getClientStatus());
		}
		switch (code) {
		case 9000:
		case 8000: {
			view.setText("正在处理");
			break;
		}
		case 3: {
			view.setText("支付成功");
			break;
		}
		case 4000: {
			view.setText("支付失败");
			break;
		}
		case 6001: {
			view.setText("取消支付");
			break;
		}
		case 6002: {
			view.setText("网络异常");
			break;
		}
		// Any client code not listed above ends up here, including the 0 given to an unparsable
		// value.
		default: {
			view.setText("支付异常");
			break;
		}
		}
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so
	 * both map to 0.
	 */
	private int parseCode(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Only sets the result code. Returning the superclass value keeps the default back handling,
	 * which closes the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(RESULT_FIRST_USER, intent);
		}
		return super.onKeyDown(keyCode, event);
	}
}
