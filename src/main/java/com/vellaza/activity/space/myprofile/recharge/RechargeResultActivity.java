/*
 * Shows the outcome of a recharge order whose id and result code (500 by default) arrive as intent
 * extras. onCreate reads the extras in initViews, then loadRecordInfo sends both to the server as
 * query parameters and shows a loading dialog. The success listener turns the "info" object into a
 * RechargeRecord, and orderStatus picks the message and icon from it. Without a connection the
 * message and button are hidden and the connection-failure view is shown. The button opens the
 * detail screen for the same order, and both back and home set result code 1.
 */
package com.vellaza.activity.space.myprofile.recharge;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.vellaza.db.service.bean.recharge.RechargeRecord;
import com.vellaza.volley.VellaZaQequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值结果界面
 */
public class RechargeResultActivity extends BaseActivity{
	
	private LinearLayout connectionFailView = null;
	private LinearLayout msgView = null;
	
	private Button backButton = null;
	private TextView resultMsg = null;
	
	private String orderID = null;
	/**
	 * 500 is also the fallback when the extra is absent, and orderStatus maps 500 to the failure
	 * message.
	 */
	private int code = 500;
	private LoadingDialogUtil loadingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注册侧边手势监听
		gestureDetector = new GestureDetector(this, onGestureListener);
		setContentView(R.layout.recharge_result);
		initViews();
		initEvents();
		
		loadRecordInfo();
	}

	@Override
	protected void initViews() {
		setTitle("充值结果");
		connectionFailView = (LinearLayout)findViewById(R.id.connection_fail);
		
		msgView = (LinearLayout)findViewById(R.id.recharge_result_msgview);
		resultMsg = (TextView)findViewById(R.id.recharge_result_msg);
		backButton = (Button)findViewById(R.id.recharge_result_viewinfo);
		
		// The extras are read here because loadRecordInfo, which runs after initViews in onCreate,
		// needs both values.
		orderID = getIntent().getStringExtra("orderID");
		code = getIntent().getIntExtra("code", 500);
	}

	@Override
	protected void initEvents() {
		backButton.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.connection_reflash:
				refresh();
				break;
			case R.id.recharge_result_viewinfo:
				Intent intent = new Intent(RechargeResultActivity.this,RechargeRecordInfoActivity.class);
				intent.putExtra("orderID", orderID);
				startActivity(intent);
				// This screen finishes as the detail screen opens, so going back from the detail
				// screen does not return here.
				finish();
				overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
				break;
			}
			
		}
	};
	
	/**
	 * 加载充值记录
	 */
	private void loadRecordInfo() {
		String url = VellaZaQequest.getUrlFromResources(this, R.string.recharge_info);
		
		HttpConnectionUtils connection = new HttpConnectionUtils(this,
				orderSucListener, errListener);
		if (connection.isConnect()) {
			StringBuilder params = new StringBuilder(String.valueOf(url));
			// For example, order id A1 and code 9000 give a URL ending in
			// "?poNumber=A1&status=9000".
			params.append("?poNumber=" + orderID);
			params.append("&status=" + code);
			
			connection.get(params.toString());
			
			// The dialog is created on the first load and reused after that.
			if(loadingDialog == null)
				loadingDialog = LoadingDialogUtil.createSquareDialog(this, "正在处理...");
			loadingDialog.show();
		} else {
			//网络不正常
			msgView.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
			
			connectionFailView.setVisibility(View.VISIBLE);
			Toast.makeText(this, R.string.connection_close, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private HttpSucListener<JSONObject> orderSucListener = new HttpSucListener<JSONObject>(
			RechargeResultActivity.this) {

		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			
			try {
				String code = response.getString("code");
				// Any other code leaves the message text unchanged, but the dialog is still
				// dismissed below.
				if ("200".equals(code)) {
					JSONObject obj = response
							.getJSONObject("info");
					
					Gson gson = new Gson();
					RechargeRecord record = gson.fromJson(obj.toString(),RechargeRecord.class);
					
					orderStatus(record);
				}
				// The dialog is dismissed on both the normal and the JSON-exception path, so it
				// never stays on screen after a response.
				loadingDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				loadingDialog.dismiss();
			}
		}
	};
	
	private HttpErrListener errListener = new HttpErrListener(RechargeResultActivity.this){

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			
			loadingDialog.dismiss();
			
			// A request error brings the message and button back and hides the failure view; the
			// message keeps whatever text it already had.
			connectionFailView.setVisibility(View.GONE);
			msgView.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * 订单状态
	 * @param info 充值记录
	 */
	private void orderStatus(RechargeRecord info){
		// Uses the same rule as the list: server status 3 means success, otherwise the client code
		// decides. For example, status "1" with client "9000" shows the waiting icon and text.
		int code = Integer.parseInt(info.getStatus());
		// 服务端状态为3表示支付成功，否则取客户端返回的支付结果码
		if(code != 3){
			code = Integer.parseInt(info.getClientStatus());
		}
		switch (code) {
		case 8000:
		case 9000:
			setDrawPic(8000);
			resultMsg.setText(getResources().getString(R.string.recharge_waiting));
			break;
		// Success sets only the text; no icon is set in this case.
		case 3:
			resultMsg.setText(getResources().getString(R.string.recharge_suc));
			break;
		case 4000:
		// 500 is the activity's default code, so a missing code is reported as a failure.
		case 500: 
			setDrawPic(4000);
			resultMsg.setText(getResources().getString(R.string.recharge_fail));
			break;
		case 6001:
			setDrawPic(6001);
			resultMsg.setText(getResources().getString(R.string.recharge_cancle));
			break;
		case 6002:
			setDrawPic(6002);
			resultMsg.setText(getResources().getString(R.string.recharge_connection_fail));
			break;
		// Any unlisted code is shown as still processing, with the waiting icon.
		default:
			setDrawPic(8000);
			resultMsg.setText(getResources().getString(R.string.recharge_waiting));
			break;
		}
	}
	
	/**
	 * 设置结果图标：处理中显示等待图标，其余显示失败图标
	 */
	private void setDrawPic(int code){
		Resources res=getResources();
		// The failure icon is the default and is replaced only for 8000, so 4000, 6001 and 6002
		// all show the failure icon.
		Drawable big = res.getDrawable(R.drawable.icon_recharge_fail);
		if(code == 8000)
			big = res.getDrawable(R.drawable.icon_recharge_wait);
		
		// setCompoundDrawables draws nothing without bounds, so the drawable's natural size is
		// used; it is placed above the text.
		big.setBounds(0, 0, big.getIntrinsicWidth(), big.getIntrinsicHeight());
		resultMsg.setCompoundDrawables(null, big, null, null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();

			// 设置结果，并进行传送
			setResult(1, intent);
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 点击左上角的时候执行的操作：
		// 首先，要判断点击的是否为menu或者是home键，这个item.getItemId()来判断。
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			Intent intent = new Intent();
			
			// 设置结果，并进行传送
			setResult(1, intent);
			finish();
			overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
			break;
		}
		// Every menu item is reported as handled, not only home.
		return true;
	}

	
}
