/*
 * Shows the outcome of a payment. An order ID and a client result code arrive in the intent;
 * loadRecordInfo sends both to the server, and its success listener parses the "info" object into
 * a PayRecord. orderStatus then turns that record into a message, and setDrawPic into an icon.
 * back() returns result 1 to the caller and adds status "1" only when the intent code was 9000.
 * The back key and the home button both go through back().
 */
package com.vellaza.activity.mybook;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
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
import com.vellaza.db.service.bean.pay.PayRecord;
import com.vellaza.volley.VellaZaQequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付结果界面
 * 
 */
public class PayResultActivity extends BaseActivity {

	private LinearLayout connectionFailView = null;
	private LinearLayout msgView = null;
	private TextView resultMsg = null;
	private String orderID = null;
	/**
	 * Defaults to 500, and the intent extra also defaults to 500. It is sent as the status query
	 * parameter and tested in back().
	 */
	private int code = 500;
	private LoadingDialogUtil loadingDialog = null;

	private HttpSucListener<JSONObject> orderSucListener = new HttpSucListener<JSONObject>(
			this) {

		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				// A non-200 reply changes no views and only closes the dialog.
				String code = response.getString("code");
				if ("200".equals(code)) {
					JSONObject obj = response.getJSONObject("info");
					Gson gson = new Gson();
					PayRecord record = gson.fromJson(obj.toString(),
							PayRecord.class);
					orderStatus(record);
				}
				loadingDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				loadingDialog.dismiss();
			}
		}
	};

	/**
	 * On a request error the message view is shown with whatever text the layout gives it, because
	 * resultMsg is not set here.
	 */
	private HttpErrListener errListener = new HttpErrListener(this) {

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			loadingDialog.dismiss();
			connectionFailView.setVisibility(View.GONE);
			msgView.setVisibility(View.VISIBLE);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.gestureDetector = new GestureDetector(this, onGestureListener);
		setContentView(R.layout.pay_result);
		initViews();
		initEvents();
		loadRecordInfo();
	}

	@Override
	protected void initViews() {
		setTitle("支付结果");
		connectionFailView = (LinearLayout) this
				.findViewById(R.id.connection_fail);
		msgView = (LinearLayout) this.findViewById(R.id.pay_result_msgview);
		resultMsg = (TextView) this.findViewById(R.id.pay_result_msg);
		orderID = this.getIntent().getStringExtra("orderID");
		code = this.getIntent().getIntExtra("code", 500);
	}

	@Override
	protected void initEvents() {

	}

	private void loadRecordInfo() {
		String url = VellaZaQequest.getUrlFromResources(this,
				R.string.get_alipay_result);
		HttpConnectionUtils connection = new HttpConnectionUtils(this,
				orderSucListener, errListener);
		if (connection.isConnect()) {
			// The request is sent before the dialog is created and shown, so the success and error
			// listeners rely on loadingDialog being set by the time they run.
			connection.get(new StringBuilder(url).append("?poNumber=")
					.append(this.orderID).append("&status=").append(code)
					.toString());
			if (loadingDialog == null) {
				loadingDialog = LoadingDialogUtil.createSquareDialog(this,
						"正在处理...");
			}
			loadingDialog.show();
		} else {
			msgView.setVisibility(View.GONE);
			connectionFailView.setVisibility(View.VISIBLE);
			Toast.makeText(this, R.string.connection_close, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void orderStatus(PayRecord record) {
		int status = 0;
		// A record status of 2 wins over the client status; otherwise clientStatus is parsed. For
		// example, status "1" with clientStatus "6001" shows the cancel text with the fail icon.
		// Either field being non-numeric throws NumberFormatException.
		if (Integer.parseInt(record.getStatus()) == 2) {
			status = 2;
		} else {
			status = Integer.parseInt(record.getClientStatus());
		}
		switch (status) {
		// 9000, 8000 and any unlisted code all show the waiting text with the wait icon.
		case 9000:
			setDrawPic(8000);
			resultMsg
					.setText(getResources().getString(R.string.pay_waiting));
			break;
		case 8000:
			setDrawPic(8000);
			resultMsg
					.setText(getResources().getString(R.string.pay_waiting));
			break;
		case 6001:
			setDrawPic(6001);
			resultMsg.setText(getResources().getString(R.string.pay_cancle));
			break;
		case 6002:
			setDrawPic(6002);
			resultMsg.setText(getResources().getString(
					R.string.pay_connection_fail));
			break;
		case 4000:
			setDrawPic(4000);
			resultMsg.setText(getResources().getString(R.string.pay_fail));
			break;
		// Success sets no icon, so resultMsg keeps whatever top drawable it already had.
		case 2:
			resultMsg.setText(getResources().getString(R.string.pay_suc));
			break;
		// 500, the default status, is treated like 4000, a failure.
		case 500:
			setDrawPic(4000);
			resultMsg.setText(getResources().getString(R.string.pay_fail));
			break;
		default:
			setDrawPic(8000);
			resultMsg
					.setText(getResources().getString(R.string.pay_waiting));
			break;
		}
	}

	private void setDrawPic(int code) {
		Resources res = getResources();
		// Only code 8000 switches to the wait icon; every other code keeps the fail icon.
		Drawable fail = res.getDrawable(R.drawable.icon_recharge_fail);
		if(code == 8000){
			fail = res.getDrawable(R.drawable.icon_recharge_wait);
		}
		// setCompoundDrawables draws using the drawable's own bounds, so the bounds must be set to
		// the intrinsic size first or nothing shows.
		fail.setBounds(0, 0, fail.getIntrinsicWidth(), fail.getIntrinsicHeight());
		resultMsg.setCompoundDrawables(null, fail, null, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back() finishes the activity, and the key event is then still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			back();
			break;
		}
		// Every menu item reports itself as handled, including ones other than home.
		return true;
	}
	
	@Override
	protected void back(){
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		// Based on the code from the intent, not the server record. A code of 9000 adds status
		// "1"; for example, 6001 still returns result 1 but with no extras.
		if(code == 9000){
			mBundle.putString("status", "1");
			intent.putExtras(mBundle);
		}
		setResult(1, intent);
		finish();
		overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
	}

}
