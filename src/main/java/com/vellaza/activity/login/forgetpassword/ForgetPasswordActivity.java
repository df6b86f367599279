/*
 * First step of password recovery. It collects a phone number, a new password and its repeat, and
 * checks them in a fixed order. It stops at the first failure with a shake animation on that field
 * and a toast. When all checks pass, the phone and password go as extras to
 * ForgetPasswordPhoneValidateActivity, which is started for result. When that screen returns
 * anything but RESULT_CANCELED, this screen finishes too, so the user does not land back on the
 * form.
 */
package com.vellaza.activity.login.forgetpassword;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity {

	private String phone = null;
	private String password = null;
	private Animation anim = null;//动画
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		gestureDetector = new GestureDetector(this, onGestureListener);
		initViews();
		initEvents();
	}
	
	/**
	 * 初始化控件
	 */
	@Override
	protected void initViews() {
		setTitle("忘记密码");
		// One shake animation is loaded once and reused on whichever field fails.
		anim = AnimationUtils.loadAnimation(this, R.anim.shake);
	}

	@Override
	protected void initEvents() {
		Button nextStepButton = (Button)findViewById(R.id.forget_password_commond_submit);
		nextStepButton.setOnClickListener(listener);
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			case R.id.forget_password_commond_submit:
				nextStep();
				break;
			}
		}
	};
	
	
	/**
	 * 下一步
	 */
	private void nextStep(){
		// Taps that TouchActivityManagerUtil reports as a fast double click are ignored entirely.
		if(!TouchActivityManagerUtil.isFastDoubleClick()){
			EditText phoneEditText = (EditText)findViewById(R.id.forget_password_username);//手机号码
			phone = phoneEditText.getText().toString();
			EditText passwordEditText = (EditText)findViewById(R.id.forget_password_password);//密码
			password = passwordEditText.getText().toString();
			EditText passwordRepeatEditText = (EditText)findViewById(R.id.forget_password_password_repeat);//重复输入的密码
			String repeatPassword = passwordRepeatEditText.getText().toString();//重复输入的密码
			// Checks run as empty phone, then phone format, then empty password, then repeat. Only
			// the first failing check gives feedback.
			if(VellaZaUtils.isNull(phone)){//手机号码为空
				phoneEditText.startAnimation(anim);
				Toast.makeText(this, "手机号码不能为空.", Toast.LENGTH_SHORT).show();
			}else if(!VellaZaUtils.isMobileNO(phone)){//手机号码格式不正确
				phoneEditText.startAnimation(anim);
				Toast.makeText(this, "请检查手机号码是否正确.", Toast.LENGTH_SHORT).show();
			}else if(VellaZaUtils.isNull(password)){//密码为空
				passwordEditText.startAnimation(anim);
				Toast.makeText(this, "密码不能为空.", Toast.LENGTH_SHORT).show();
			}else if(VellaZaUtils.isNull(repeatPassword) || !password.equals(repeatPassword)){
				passwordRepeatEditText.startAnimation(anim);
				Toast.makeText(this, "请检查密码是否一致.", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(ForgetPasswordActivity.this, ForgetPasswordPhoneValidateActivity.class);
				// The keys "phone" and "password" must match what the validate screen reads from
				// its intent.
				intent.putExtra("phone", phone);
				intent.putExtra("password",password);
				startActivityForResult(intent, 1);
				this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The validate screen sets RESULT_OK after a successful reset, which closes this screen.
		// Backing out there yields RESULT_CANCELED, which keeps this form open for edits. The
		// request code is not checked.
		if (resultCode != RESULT_CANCELED) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
