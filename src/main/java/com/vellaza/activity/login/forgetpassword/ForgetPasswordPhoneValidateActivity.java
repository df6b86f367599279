/*
 * Second step of password recovery. It reads the phone and password extras and lets the user
 * request an SMS code, then submit it. The code request is a GET carrying phone and siteID. On
 * code "200" a 60-second countdown relabels the button, which stays unclickable until the
 * countdown ends. Submitting posts the phone, the MD5 of the password and the code as JSON behind
 * a loading dialog. On "200" it sets RESULT_OK and finishes, which makes ForgetPasswordActivity
 * finish as well. The clickable state of codeButton is shared by the click handler, both code
 * listeners and the timer.
 */
package com.vellaza.activity.login.forgetpassword;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.MD5Util;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.volley.VellaZaQequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordPhoneValidateActivity extends BaseActivity {

	private String phone = null;	//手机号码
	private String password = null;	//密码
	private String checkCode = null;	//验证码
	private LoadingDialogUtil progressDialog = null;	//进度条
	private Button codeButton = null;	//获取验证码按钮
	private Animation anim = null;	//摇晃
	private CountDownTimer countDownTimer = null;	//倒计时
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_phone_validate);
		gestureDetector = new GestureDetector(this, onGestureListener);
		initViews();
		initEvents();
	}
	
	/**
	 * 初始化控件
	 */
	@Override
	protected void initViews() {
		setTitle("手机验证");
		// Both values come from ForgetPasswordActivity, which only sends them after they pass
		// validation.
		phone = this.getIntent().getStringExtra("phone");
		password = this.getIntent().getStringExtra("password");
		anim = AnimationUtils.loadAnimation(this, R.anim.shake);
	}

	@Override
	protected void initEvents() {
		Button submit = (Button)findViewById(R.id.forget_password_submit);
		codeButton = (Button)findViewById(R.id.forget_password_phone_validate_code_button);
		
		codeButton.setOnClickListener(listener);
		submit.setOnClickListener(listener);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			case R.id.forget_password_phone_validate_code_button:
				getPhoneValidateCode();
				break;
			case R.id.forget_password_submit:
				forgetpassword();
				break;
			}
		}
	};
	
	
	/**
	 * 获取手机验证码
	 */
	private void getPhoneValidateCode(){
		// The button is disabled before the double-click check so a second tap cannot start
		// another request. Each early exit re-enables it.
		codeButton.setClickable(false);
		if(TouchActivityManagerUtil.isFastDoubleClick()){
			codeButton.setClickable(true);
			return ;
		}
		// The URL has the form methodUrl?phone=<phone>&siteID=<site id>.
		String methodUrl = VellaZaQequest.getUrlFromResources(this, R.string.identifying_code_api);
		StringBuilder builder = new StringBuilder();
		builder.append(methodUrl);
		builder.append("?");
		builder.append("phone");
		builder.append("=");
		builder.append(phone);
		builder.append("&siteID=");
		builder.append(VellaZaUtils.getSiteID(this));
		HttpConnectionUtils connection = new HttpConnectionUtils(this,codeSuc,codeFailListener);
		if(connection.isConnect()){
			connection.get(builder.toString());
		}else{
			Toast.makeText(this, R.string.connection_close, Toast.LENGTH_SHORT).show();
			codeButton.setClickable(true);
		}
	}
	
	private HttpErrListener codeFailListener = new HttpErrListener(this){

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			// Re-enabling on error lets the user retry the code request.
			codeButton.setClickable(true);
		}
		
	};

    /** 成功回调*/
    private HttpSucListener<JSONObject> codeSuc = new HttpSucListener<JSONObject>(this){

		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				
				String code = (String)response.get("code");
				if("200".equals(code)){
					ForgetPasswordPhoneValidateActivity.this.showShortToast("验证码已发送到您手机,请注意查收.");
					// Runs 60000 ms with 1000 ms ticks. The button stays unclickable throughout
					// and is only re-enabled in onFinish.
					countDownTimer = new CountDownTimer(60000, 1000) {
						// A separate counter drives the label, so the first tick shows 60 and each
						// later tick one less.
						private int time = 60;
						@Override
						public void onFinish() {
							codeButton.setText("重获验证码");
							codeButton.setClickable(true);
						}

						@Override
						public void onTick(long millisUntilFinished) {
							codeButton.setText((time--) + "秒后重发");
						}
					}.start();
				}else{
					ForgetPasswordPhoneValidateActivity.this.showShortToast("获取验证码失败.");
					// A non-200 reply re-enables the button at once, with no countdown.
					codeButton.setClickable(true);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    	
    };
	
	/**
	 * 提交密码
	 */
	private void forgetpassword(){
		if(!TouchActivityManagerUtil.isFastDoubleClick()){
			EditText codeEditText = (EditText)findViewById(R.id.forget_password_validate_code);
			checkCode =codeEditText.getText().toString();
			// Only emptiness is checked here. Whether the code is correct is left to the server.
			if(checkCode == null || checkCode.length() == 0){
				codeEditText.startAnimation(anim);
				Toast.makeText(this, "手机验证码不能为空.", Toast.LENGTH_SHORT).show();
				return;
			}
			String url = VellaZaQequest.getUrlFromResources(this, R.string.forget_password_api);
			Map<String,String> map = new HashMap<String, String>();
			MD5Util md = new MD5Util();
			// Only the MD5 digest of the password is put in the request body.
			String passwordstr=md.GetMD5Code(password);
			map.put("phone", phone);
			map.put("password", passwordstr);
			map.put("checkCode", checkCode);
			HttpConnectionUtils connection = new HttpConnectionUtils(this,sucListener,errListener);
			if(connection.isConnect()){
				// The dialog is created on the first submit and reused on later ones.
				if(progressDialog == null){
					progressDialog = LoadingDialogUtil.createSquareDialog(this, "正在提交...");
				}
				progressDialog.show();
				connection.post(url, new JSONObject(map));
			}
		}
	}
	
	/**
	 * 异常捕获
	 */
	private HttpErrListener errListener = new HttpErrListener(this){

		@Override
		public void onErrorResponse(VolleyError error) {
			progressDialog.dismiss();
			Toast.makeText(ForgetPasswordPhoneValidateActivity.this, "密码找回失败", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * 成功回调
	 */
	private HttpSucListener<JSONObject> sucListener = new HttpSucListener<JSONObject>(this){

		@Override
		public void onResponse(JSONObject response) {
			try {
				String code = response.getString("code");
				if("200".equals(code)){
					goLogin();
				}else{
					// For a non-200 reply, the server's own code_msg text is shown.
					Toast.makeText(ForgetPasswordPhoneValidateActivity.this, response.getString("code_msg"), Toast.LENGTH_SHORT).show();
				}
				// The dialog is dismissed in both branches, after goLogin has already called
				// finish.
				progressDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				progressDialog.dismiss();
			}
		}
	};
	
	private void goLogin() {
		// RESULT_OK is what makes ForgetPasswordActivity finish in its onActivityResult.
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// The timer exists only after a successful code request. Cancelling it stops ticks from
		// touching codeButton after the activity is destroyed.
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
	
}
