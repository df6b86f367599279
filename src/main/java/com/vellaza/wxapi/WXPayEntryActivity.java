/*
 * The screen WeChat opens with a payment result. onCreate and onNewIntent pass the intent to the
 * WeChat SDK, which calls back onResp. onResp stores the outcome in code and shows the matching
 * message. Leaving by the back key or the home button goes through back(), which sends a
 * "weixin.pay.result" broadcast and then closes the screen. That broadcast carries status "1" only
 * when the payment succeeded.
 */
package com.vellaza.wxapi;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	
	//微信支付
    private IWXAPI api;
	
	private LinearLayout msgView = null;
	private TextView resultMsg = null;
	/**
	 * Starts at 1, which is none of the handled outcomes, so leaving before a result arrives sends
	 * the broadcast without a status.
	 */
	private int code = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);

		initViews();
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the newest result intent, not the one the
		// screen started with.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	
	@Override
	protected void initViews() {
		//设置标题
		setTitle("支付结果");
		
		msgView = (LinearLayout) findViewById(R.id.pay_result_msgview);
		resultMsg = (TextView) findViewById(R.id.pay_result_msg);
	}

	@Override
	protected void initEvents() {
		
	}
	
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: WeChat pay command type
    	if(resp.getType() == 5) {
    		
    		// Error codes other than -2, -1 and 0 leave the message and code unchanged.
    		switch (resp.errCode) {
				case -2:
					//订单支付取消
					code = -2;
					// 6001 and 4000 are both not 8000, so setDrawPic shows the failure icon for
					// both cancel and failure.
					setDrawPic(6001);
					resultMsg.setText(getResources().getString(R.string.pay_cancle));
					break;
					
				case -1:
					//订单支付失败
					code = -1;
					setDrawPic(4000);
					resultMsg.setText(getResources().getString(R.string.pay_fail));
					break;
					
				case 0:
					//订单支付成功
					code = 0;
					// Success sets only the text; no icon is drawn above it.
					resultMsg.setText(getResources().getString(R.string.pay_suc));
					break;
	
				default:
					break;
			}
    	}
	}
	
	private void setDrawPic (int code) {
		Resources res = getResources();
        // The failure icon is the default for every code except 8000.
        Drawable draw = res.getDrawable(R.drawable.icon_recharge_fail);
        
        //订单支付等待结果
        if (code == 8000) {
        	draw = res.getDrawable(R.drawable.icon_recharge_wait);
        }
        // setCompoundDrawables uses the drawable's own bounds, so without this line the icon would
        // have zero size and not appear.
        draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
        resultMsg.setCompoundDrawables(null, draw, null, null);
	}
	
	//点击返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // back() sends the broadcast and finishes the screen before the default key handling
	        // runs.
	        back();
	    }
	
	    return super.onKeyDown(keyCode, event);
    }
    
  //Home键触发,执行当前 Activity 的 finish()动作
  	@Override
  	public boolean onOptionsItemSelected(MenuItem item) {
  	    int id = item.getItemId();
  	    switch (id) {
  	        case android.R.id.home:
  	            back();
  	            break;
  			default:
  				break;
  	    }
  	
  	    // Returns true for every item, so every menu selection counts as handled, not just home.
  	    return true;
  	}
  	
  	@Override
  	protected void back() {
  		Intent payIntent = new Intent("weixin.pay.result");
  		// Setting the package limits delivery to receivers inside this app.
  		payIntent.setPackage(getPackageName());
  		//提示微信支付成功
  		if (code == 0) {
  			Bundle mBundle = new Bundle();
  			mBundle.putString("status", "1");
  			payIntent.putExtras(mBundle);
  		}
  		// The broadcast is sent for every outcome; only success adds the status extra.
  		sendBroadcast(payIntent);
  		
  		finish();
  		overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
  	}
}
