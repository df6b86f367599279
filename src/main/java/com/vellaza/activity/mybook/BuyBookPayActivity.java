/*
 * Lets the user choose how to pay for one book, asks the server to create an order, and then sends
 * the purchase down the chosen route. Intent extras fill the book fields, the radio group sets
 * mode, and tapping the pay layout sends mode with the book ID in a GET request. The success
 * listener stores the order ID and amounts, then opens the coin or voucher screen, sends a WeChat
 * PayReq, or runs the Alipay PayTask on a worker thread. Alipay results return through mHandler to
 * payCallBack, which opens PayResultActivity, and WeChat results arrive as a broadcast. Each route
 * that brings back a status passes it on with setResult and finishes this screen.
 */
package com.vellaza.activity.mybook;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.util.ImageLoadUtil;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.alipay.PayResult;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.activity.util.MD5Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BuyBookPayActivity extends BaseActivity{

	private RadioGroup mRadioGroup;
	private RadioButton voucherRadio,coinRadio,alipayRadio,weixinRadio;
	
	private RelativeLayout goPayLayout;
	private ImageView imageView;
	private TextView bookNameView,bookPriceView;
	/*
	 *书籍ID
	 */
	private String bookID="";
	private String bookName="";
	private String bookPrice="";
	private String bookUrl="";
	
	/**
	 * Payment mode code: "1" coin (the default, so coin is used if the radio group never changes),
	 * "2" voucher, "3" WeChat, "4" Alipay. It is sent as the mode query parameter, and the success
	 * listener reads its current value when the response arrives, not the value that was sent.
	 */
	private String mode="1";
	
	/**
	 * Created on the first createOrderInfo call and reused after that; the order listeners and
	 * payCallBack dismiss it.
	 */
	private LoadingDialogUtil progressDialog=null;
	
	private IWXAPI api;
	
	private WXPayBroadCast receiveBroadCast;
	
	/**
	 * Filled from info.needMoney and info.beforeMoney in the order response; only the coin screen
	 * receives these.
	 */
	private double needMoney=0;
	private double surplusMoney=0;
	/**
	 * Server order number from info.poNumber; passed to the coin, voucher and result screens.
	 */
	private String orderID="";
	
	private static final int SDK_PAY_FLAG = 1;
	
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
        	case SDK_PAY_FLAG: {
        			payCallBack(msg.obj);
	                break;
        		}
        	default:
        		break;
        	}
        };
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_book);
		initViews();
		initEvents();
		
		// Registered here and unregistered in onDestroy, so the registration matches this
		// activity's lifetime.
		wxPayResultBroadCast();
	}

	private void wxPayResultBroadCast(){
		receiveBroadCast=new WXPayBroadCast();
		IntentFilter filter=new IntentFilter("weixin.pay.result");
		// On API 33 and above the receiver is registered as not exported, so broadcasts with this
		// action from other apps do not reach it.
		if(Build.VERSION.SDK_INT>=33){
			registerReceiver(receiveBroadCast, filter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			registerReceiver(receiveBroadCast, filter);
		}
	}
	
	@Override
	protected void initViews() {
		setTitle("购买");
		
		// Any missing extra replaces the empty default with null.
		bookID=getIntent().getStringExtra("bookID");
		bookName=getIntent().getStringExtra("bookName");
		bookPrice=getIntent().getStringExtra("bookPrice");
		bookUrl=getIntent().getStringExtra("bookUrl");
		
		imageView=(ImageView)findViewById(R.id.buy_book_image);
		bookNameView=(TextView)findViewById(R.id.buy_book_title);
		bookPriceView=(TextView)findViewById(R.id.buy_book_price);
		
		goPayLayout=(RelativeLayout)findViewById(R.id.buy_book_pay);
		
		mRadioGroup=(RadioGroup)findViewById(R.id.buy_book_pay_mode_group);
		
		voucherRadio=(RadioButton)findViewById(R.id.buy_book_voucher);
		coinRadio=(RadioButton)findViewById(R.id.buy_book_coin);
		alipayRadio=(RadioButton)findViewById(R.id.buy_book_alipay);
		weixinRadio=(RadioButton)findViewById(R.id.buy_book_weixin);
		
		
		ImageLoadUtil image=new ImageLoadUtil(this);
		image.loadBookImageByVolley(imageView, bookUrl, null, 180, 220);
		bookNameView.setText(bookName);
		bookPriceView.setText(bookPrice+"元");
		
		// The same app ID is registered here and again in weixinPay just before each request is
		// sent.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		  
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	
	
	@Override
	protected void initEvents() {
		goPayLayout.setOnClickListener(listener);
		mRadioGroup.setOnCheckedChangeListener(mChangeRadio);
	}

	/**
	 * 购买按钮监听器
	 */
	private View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int ViewId=v.getId();
			
			switch (ViewId) {
			case R.id.buy_book_pay://购买按钮
				
				// Each tap sends a new order request, even if an earlier one is still pending.
				createOrderInfo();
				
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * RadioGroup 监听器
	 */
	private RadioGroup.OnCheckedChangeListener mChangeRadio=new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.buy_book_voucher:
				mode="2";
				break;
			case R.id.buy_book_coin:
				mode="1";
				break;
			case R.id.buy_book_weixin:
				mode="3";
				break;
			case R.id.buy_book_alipay:
				mode="4";
				
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 生成订单Success
	 */
	private HttpSucListener<JSONObject> createOrderSucListener=new HttpSucListener<JSONObject>(this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			
			try {
				// The code is read as a string and compared with "200"; any other value shows the
				// failure toast. A missing key throws JSONException and ends in the catch block
				// below with the same toast.
				String code=(String)response.get("code");
				if("200".equals(code)){
					JSONObject items=response.getJSONObject("info");
					orderID=items.getString("poNumber");
					needMoney=items.getDouble("needMoney");
					surplusMoney=items.getDouble("beforeMoney");
					
					// Coin route: opens the coin screen with request code 1 and passes the amounts
					// along with the book and order fields.
					if(mode.equals("1")){//金币支付
						Intent intent=new Intent(BuyBookPayActivity.this, BuyBookCoinActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("bookID", bookID);
						bundle.putString("bookName", bookName);
						bundle.putString("bookUrl", bookUrl);
						bundle.putString("bookPrice", bookPrice);
						bundle.putString("orderID", orderID);
						bundle.putDouble("needMoney", needMoney);
						bundle.putDouble("surplusMoney", surplusMoney);
						
						intent.putExtras(bundle);
						startActivityForResult(intent, 1);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}else if(mode.equals("2")){//兑换码支付
						Intent intent=new Intent(BuyBookPayActivity.this, BuyBookVoucherActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("bookID", bookID);
						bundle.putString("bookName", bookName);
						bundle.putString("bookUrl", bookUrl);
						bundle.putString("bookPrice", bookPrice);
						bundle.putString("orderID", orderID);
						
						intent.putExtras(bundle);
						startActivityForResult(intent, 2);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}else if(mode.equals("3")){
						// WeChat route: the server's prepared parameter object goes straight to
						// weixinPay.
						JSONObject orderInfoObj=items.getJSONObject("weixinParmeter");
						
						weixinPay(orderInfoObj);
					}else if(mode.equals("4")){
						String orderInfo=items.getString("alipayParmeter");
						alipay(orderInfo);
					}
					// The dialog closes as soon as routing has started. The Alipay payment itself
					// runs later on its own thread.
					progressDialog.dismiss();
				}else{
					progressDialog.dismiss();
					Toast.makeText(BuyBookPayActivity.this, "哇哦，订单生成失败了。", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				progressDialog.dismiss();
				Toast.makeText(BuyBookPayActivity.this, "哇哦，订单生成失败了。", Toast.LENGTH_SHORT).show();
			}
			
		};
	};
	
	/**
	 * 生成订单Error
	 */
	private HttpErrListener orderErrListener=new HttpErrListener(this) {
		@Override
		public void onErrorResponse(VolleyError error) {
			progressDialog.dismiss();
			Toast.makeText(BuyBookPayActivity.this, "哇哦，订单生成失败了。", Toast.LENGTH_SHORT).show();
			
			super.onErrorResponse(error);
		};
	};
	
	
	/**
	 * 生成订单
	 */
	private void createOrderInfo(){
		String url=getResources().getString(R.string.create_user_buy_order_api);
		// Example: bookID "12" with mode "4" appends "?bookID=12&type=book&mode=4"; the values are
		// appended as they are.
		url+="?bookID="+bookID+"&type=book&mode="+mode;
		
		HttpConnectionUtils connection=new HttpConnectionUtils(this, createOrderSucListener, orderErrListener);
		// When there is no connection, no dialog appears and no request is sent; only the toast is
		// shown.
		if(connection.isConnect()){
			if(progressDialog==null){
				progressDialog=LoadingDialogUtil.createDialog(BuyBookPayActivity.this, "正在生成订单信息...");
			}else{
				progressDialog.setMessage("正在生成订单信息...");
			}
			progressDialog.show();
			connection.get(url);
		}else{
			Toast.makeText(BuyBookPayActivity.this, R.string.connection_close, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 1 (coin screen), 2 (voucher screen) and 4 (PayResultActivity) are started
		// in this class. Each case passes the returned status on, using the same number as the
		// result code; for example, a voucher status gives setResult(2, …). If data has no status
		// extra, this screen stays open.
		switch (requestCode) {
		
		case 1:
				if(data!=null&&data.hasExtra("status")){
					String status=data.getStringExtra("status");
					Intent intent=new Intent();  
					Bundle mBundle = new Bundle();  
                    mBundle.putString("status", status);  
                    intent.putExtras(mBundle);  
                    setResult(1, intent);  
                    finish();  
                overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
				}
			break;
		case 2:
			if(data!=null&&data.hasExtra("status")){
				String status=data.getStringExtra("status");
				Intent intent=new Intent();  
				Bundle mBundle = new Bundle();  
				mBundle.putString("status", status);  
				intent.putExtras(mBundle);  
				setResult(2, intent);  
				finish();  
				overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
			}
			break;
			
		case 3:
			if(data!=null&&data.hasExtra("status")){
				String status=data.getStringExtra("status");
				Intent intent=new Intent();  
				Bundle mBundle = new Bundle();  
				mBundle.putString("status", status);  
				intent.putExtras(mBundle);  
				setResult(3, intent);  
				finish();  
				overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
			}
			break;
			
		case 4:
			if(data!=null&&data.hasExtra("status")){
				String status=data.getStringExtra("status");
				Intent intent=new Intent();  
				Bundle mBundle = new Bundle();  
				mBundle.putString("status", status);  
				intent.putExtras(mBundle);  
				setResult(4, intent);  
				finish();  
				overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
			}
			break;
			
		default:
			break;
		}
		
		
		
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		// Sets the action bar background to full alpha (255) each time the screen resumes.
		Drawable d = getResources().getDrawable(R.drawable.top_navigation_bg);
		d.setAlpha(255);
		actionBar.setBackgroundDrawable(d);
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiveBroadCast);
		super.onDestroy();
	}
	
	/**支付宝支付业务
	 * @param orderInfo 订单信息
	 */
	@SuppressWarnings("deprecation")
	private void alipay(final String orderInfo) {
		
		// PayTask.pay blocks until payment ends, so it runs on a new thread; its raw result string
		// is posted to mHandler tagged SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(BuyBookPayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(orderInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * 微信支付
	 */
	private void weixinPay(JSONObject orderInfoObj){
		
		try {
			if(null != api){
				// Both the installed check and the API-support check must pass; otherwise only a
				// toast is shown and no request is sent.
				if( !(api.isWXAppInstalled()&&api.isWXAppSupportAPI()) ) {
					showShortToast("您微信尚未安装，请先安装微信!");  
				} else {
					// Each field is copied from the server's JSON key of the same meaning, and
					// packageValue is the fixed "Sign=WXPay". A missing key throws and reaches the
					// catch block, which shows "返回错误".
					PayReq payReq=new PayReq();
					payReq.appId=orderInfoObj.getString("appid");
					payReq.partnerId=orderInfoObj.getString("mch_id");
					payReq.prepayId=orderInfoObj.getString("prepay_id");
					payReq.packageValue="Sign=WXPay";
					payReq.nonceStr=orderInfoObj.getString("nonce_str");
					payReq.timeStamp=orderInfoObj.getString("timestamp");
					payReq.sign=orderInfoObj.getString("sign");
					
					api.registerApp("YOUR_WECHAT_APP_ID");  
					// The outcome is not returned here; it arrives later through the
					// "weixin.pay.result" broadcast handled by WXPayBroadCast.
					api.sendReq(payReq);   
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			showShortToast("返回错误");
		}
	}
	
	/**
	 * 生成签名
	 */
	@SuppressLint("DefaultLocale")
	private String createSign(List<NameValuePair> params) {
		StringBuffer sb=new StringBuffer();
		int i;
		for(i = 0; i<params.size()-1; i++){
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append(params.get(i).getName());
		sb.append('=');
		sb.append(params.get(i).getValue());
		
		return MD5Util.MD5Encode(sb.toString(), "UTF-8").toUpperCase();
	}
	
	/**
	 * 获取SDK版本号
	 * 
	 */
	public void getSDKVersion() {
		// Shows the Alipay SDK version string as a toast.
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}
	
	/*************
	 * 支付异步通知返回结果处理
	 * obj 返回结果字符串
	 */
	private void payCallBack(Object obj){
		// PayResult parses the raw string from PayTask.pay. "9000" counts as success. "8000",
		// "4000", "6001" and "6002" are passed on as failures with their own code, and any other
		// status becomes 500. For example, "6001" leads to payResult(false, 6001).
		PayResult payResult = new PayResult((String)obj);
	    /**
	     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
	     */
	    String resultStatus = payResult.getResultStatus();
	    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
	    if (TextUtils.equals(resultStatus, "9000")) {
	    	payResult(true, 9000);
	    } else {
	        // 判断resultStatus 为非“9000”则代表可能支付失败
	        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
	    	 if(TextUtils.equals(resultStatus,"8000")){
	        	payResult(false, 8000);
	        }else if(TextUtils.equals(resultStatus,"4000")){
	        	payResult(false, 4000);
	        }else if(TextUtils.equals(resultStatus,"6001")){
	        	payResult(false, 6001);
	        }else if(TextUtils.equals(resultStatus,"6002")){
	        	payResult(false, 6002);
	        }else{
	        	// 其他值判断为支付失败
	        	payResult(false, 500);
	        }
	    }
	    // The dialog is not null here, because this path only runs after createOrderInfo has
	    // created it.
	    progressDialog.dismiss();
	}
	
	/**
	 * 跳转结果页面
	 * status  true 成功    false 失败
	 *code 支付宝返回码
	 *  9000    订单支付成功
	 *	8000   正在处理中
	 *	4000   订单支付失败
	 *	6001	用户中途取消
	 *	6002	网络连接出错
	 *	500	 其他支付失败
	 */
	private void payResult(boolean status,int code){
		// Uses request code 4, so when PayResultActivity returns a status, case 4 of
		// onActivityResult passes it on and closes this screen.
		Intent intent=new Intent(BuyBookPayActivity.this, PayResultActivity.class);
		intent.putExtra("orderID", orderID);
		intent.putExtra("status", status);
		intent.putExtra("code", code);
		startActivityForResult(intent, 4);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	
	/**
	 * 接收微信支付结果广播
	 */
	private class WXPayBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent data) {
			// Acts only on intents that carry a status extra. It always reports result code 1, the
			// same code as the coin route, and then finishes the enclosing activity.
			if(data.hasExtra("status")){
			String status=data.getStringExtra("status");
			Intent intent=new Intent();  
			Bundle mBundle = new Bundle();  
			mBundle.putString("status", status);  
			intent.putExtras(mBundle);  
			BuyBookPayActivity.this.setResult(1, intent);  
			finish();  
			overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
			}
		}
		
	}
	
}
