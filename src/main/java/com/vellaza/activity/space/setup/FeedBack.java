/*
 * Collects a feedback message and a contact address, checks them and posts them to the feedback
 * API. A submit click calls feedBack, which ignores rapid repeat clicks. An empty field gets a
 * toast and a shake. Otherwise feedBack joins both fields into one contactInfo value and posts it
 * as JSON when a connection exists. On a "200" reply the form is hidden, the success view is
 * shown, and the operation is recorded with code "0008".
 */
package com.vellaza.activity.space.setup;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.volley.VellaZaQequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FeedBack extends BaseActivity{
	private EditText feedMsg = null;
	private EditText feedWay = null; 
	private LinearLayout feedbackView = null;
	private LinearLayout feedbackSucView = null;
	private SharedPreferences sp;

	private Animation anim = null;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注册侧边手势监听
		gestureDetector = new GestureDetector(this, onGestureListener);
		setContentView(R.layout.feedback);
		initViews();
		initEvents();
	}
	
	@Override
	protected void initViews() {
		setTitle("意见反馈");
		// The shake animation is loaded once and reused for whichever field is empty.
		anim = AnimationUtils.loadAnimation(this, R.anim.shake);
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		feedMsg = (EditText)findViewById(R.id.feedback_msg);
		feedWay = (EditText)findViewById(R.id.feedback_contact_way);
		feedbackView = (LinearLayout)findViewById(R.id.feedback_view);
		feedbackSucView = (LinearLayout)findViewById(R.id.feedback_suc_view);
	}

	@Override
	protected void initEvents() {
		Button feedback = (Button)findViewById(R.id.feedback_submit);
		feedback.setOnClickListener(listener);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			int id = v.getId();
			switch (id) {
			case R.id.feedback_submit:
				feedBack();
				break;
			}
		}
	};
	
	/**
	 * 意见反馈
	 */
	private void feedBack() {
		// Taps that come too soon after the last one are dropped, so one submit does not post
		// twice.
		if(!TouchActivityManagerUtil.isFastDoubleClick()){
			String msg = feedMsg.getText().toString();
			String way = feedWay.getText().toString();
			// The message is checked before the contact, so when both are empty only the message
			// toast and shake happen.
			if (VellaZaUtils.isNull(msg)) {
				Toast.makeText(this, "反馈信息不能为空.", Toast.LENGTH_SHORT).show();
				feedMsg.startAnimation(anim);
				
			} else if (VellaZaUtils.isNull(way)) {
				Toast.makeText(this, "邮箱地址不能为空.", Toast.LENGTH_SHORT).show();
				feedWay.startAnimation(anim);
				
			} else {
				// The contact and message are joined with slashes: contact "x" and message "hi"
				// give "x/意见反馈/hi". A slash typed in either field cannot be told apart from the
				// separators.
				String contactInfo = way+"/意见反馈"+"/"+msg;
				
				Map<String, String> map = new HashMap<String, String>();
				map.put("contactInfo", contactInfo);
				map.put("feedbackSource", "android");
				// The source and version are fixed values, not read from the app.
				map.put("version", "1.0");
				
				String url = VellaZaQequest.getUrlFromResources(this, R.string.feed_back_api);
				HttpConnectionUtils connection = new HttpConnectionUtils(this,feedsucListener, null);
				if(connection.isConnect()){
					connection.post(url, new JSONObject(map));
				}else {
					Toast.makeText(this, R.string.connection_close, Toast.LENGTH_SHORT).show();
				}
			}
		}
	
	}
	
	private HttpSucListener<JSONObject> feedsucListener = new HttpSucListener<JSONObject>(FeedBack.this) {

		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			
			try {
				String code = response.getString("code");
				//请求成功
				if ("200".equals(code)) {
					feedbackView.setVisibility(View.GONE);
					feedbackSucView.setVisibility(View.VISIBLE);
					// The operation is logged with code "0008" and an empty extra value once the
					// reply confirms success.
					VellaZaUtils.saveUserOperation(FeedBack.this,"0008","");
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
}
