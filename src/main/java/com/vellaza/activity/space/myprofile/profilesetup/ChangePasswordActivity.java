/*
 * Changes the account password. chagePassword checks the three input fields, hashes the old and
 * new passwords with MD5Util and posts both to the change-password endpoint while a progress
 * dialog is shown. The new password's hash is kept in newpas, so that on a "200" reply sucListener
 * can write it to the "userInfo" preferences and close the screen. Code "3105" is shown as a wrong
 * old password and shakes that field, and any other code shows the server's message. Both response
 * listeners dismiss progressDialog, which chagePassword creates before it sends the request.
 */
package com.vellaza.activity.space.myprofile.profilesetup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.volley.VellaZaQequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码Activity
 */
@SuppressLint("NewApi")
public class ChangePasswordActivity extends BaseActivity {
	
	/**
	 * Old, new and repeated-new password inputs, all read when the submit button is tapped.
	 */
	private EditText oldPasView;
	private EditText newPasView;
	private EditText repeatPasView;
	
	// 新密码
	private String newpas = null; 
	
	// 进度条
	private LoadingDialogUtil progressDialog = null;
	
    // 验证输入晃动动画
	private Animation anim = null;
	
	// 提交
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int resid = v.getId();

			switch (resid) {
			case R.id.change_password_submit: // 修改密码
				
				// The only handled click is submit; validation and the request both happen in
				// chagePassword.
				chagePassword();
				
				break;
			default:
				break;
			}
		}
	};
	
	// SuccessListener
	private HttpSucListener<JSONObject> sucListener = new HttpSucListener<JSONObject>(ChangePasswordActivity.this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = response.getString("code");
				if("200".equals(code)){  
					Toast.makeText(ChangePasswordActivity.this, "密码修改成功.", Toast.LENGTH_SHORT).show();
					
					// Saves the same hash that chagePassword sent as newPassword, not the typed
					// text.
					saveUserPassword(null , newpas);
					
					ChangePasswordActivity.this.finish();
					ChangePasswordActivity.this.overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
				}else if("3105".equals(code)){
					Toast.makeText(ChangePasswordActivity.this, "旧密码填写错误,请重新填写.", Toast.LENGTH_SHORT).show(); 
					oldPasView.startAnimation(anim);  
				}else{
					Toast.makeText(ChangePasswordActivity.this, response.getString("code_msg"), Toast.LENGTH_SHORT).show();
				}
				// Dismissed for every reply code, and again in the catch so a malformed reply also
				// closes the dialog.
				progressDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				progressDialog.dismiss();
			}
		}
	};

	private HttpErrListener errListener = new HttpErrListener(ChangePasswordActivity.this) {
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			// The base listener runs first, then the dialog shown by chagePassword is closed.
			progressDialog.dismiss();
		}
	};

    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 绑定手势事件
        this.gestureDetector = new GestureDetector(this, this.onGestureListener);
        
        setContentView(R.layout.change_password);
        
        // initViews has to run before any click, because the listener reads the fields and the
        // animation that it assigns.
        initViews();
        
        initEvents();
    }
    
    /**
     * 初始化
     */
    @Override
    protected void initViews() {
    	this.setTitle("修改密码");
    	anim = AnimationUtils.loadAnimation(this, R.anim.shake);
    	oldPasView = (EditText)this.findViewById(R.id.change_password_old_password);
    	newPasView = (EditText)this.findViewById(R.id.change_password_new_password);
    	repeatPasView = (EditText)this.findViewById(R.id.change_password_new_password_repeat);
    }
    
    /**
     * 事件绑定
     */
    @Override
    protected void initEvents() {
    	
    	Button feedback = (Button) this.findViewById(R.id.change_password_submit);
    	// Submit is the only control given a listener on this screen.
    	feedback.setOnClickListener(this.listener);

    }
    
    /**
     * 修改密码   
     */
	private void chagePassword() {
		
		// 判断旧密码是否为空
		if(VellaZaUtils.isNull(oldPasView.getText().toString())){
			// The checks run in order and stop at the first failure, so each tap shows at most one
			// toast and shakes one field.
			Toast.makeText(ChangePasswordActivity.this, "旧密码不能为空.", Toast.LENGTH_SHORT).show();
			this.oldPasView.startAnimation(anim);  
		}else if(VellaZaUtils.isNull(newPasView.getText().toString())){ // 判断新密码是否为空
			Toast.makeText(ChangePasswordActivity.this, "新密码不能为空.", Toast.LENGTH_SHORT).show();
			this.newPasView.startAnimation(anim);  
		}else if(VellaZaUtils.isNull(repeatPasView.getText().toString()) ||
				!newPasView.getText().toString().equals(repeatPasView.getText().toString())){
			// Covers both an empty repeat field and a mismatch; for example, new "abc" with repeat
			// "abd" fails here.
			Toast.makeText(ChangePasswordActivity.this, "请检查密码是否一致.", Toast.LENGTH_SHORT).show();
			this.repeatPasView.startAnimation(anim);  
		}else{
			
			Map<String, String> map = new HashMap<String, String>();

			MD5Util md = new MD5Util();
			
			// 密码MD5加密
			map.put("password", md.GetMD5Code(oldPasView.getText().toString()));
			
			// Kept in a field so sucListener can store this exact hash once the server accepts it.
			newpas = md.GetMD5Code(newPasView.getText().toString());

			map.put("newPassword",newpas);
			
			String url = VellaZaQequest.getUrlFromResources(this, R.string.change_password_api);
			
			HttpConnectionUtils connection = new HttpConnectionUtils(this, sucListener, errListener);
			
			if(connection.isConnect()){
				// Created on first submit and reused for later attempts.
				if (progressDialog == null) {
					progressDialog = LoadingDialogUtil.createSquareDialog(this, "修改密码...");
				}
				progressDialog.show();
				connection.post(url ,new JSONObject(map));  
			}else{
				Toast.makeText(this, R.string.connection_close, Toast.LENGTH_SHORT).show();
			}
			
		}
			
	}
	
    /**
     * 保存用户密码
     * @param userName
     * @param password
     */
    private void saveUserPassword(String userName,String password){
    	
    	// A private preferences file named "userInfo"; the hash is stored under the key PASSWORD.
    	SharedPreferences sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    	
    	SharedPreferences.Editor editor = sp.edit();
    	
    	editor.putString("PASSWORD", password);
    	
    	// commit writes synchronously before the activity finishes; its boolean result is not
    	// checked.
    	editor.commit();
    }
    
}
