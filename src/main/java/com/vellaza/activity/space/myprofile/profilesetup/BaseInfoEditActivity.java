/*
 * Edits one profile field, either the display name or the mood, chosen by a view id passed in the
 * launching intent's "id" extra. initViews shows the matching EditText and fills it from the
 * "value" extra. The save button calls save, which rejects an empty value and otherwise posts that
 * one field as JSON to the update-user endpoint. On a "200" reply, sucListener stores the returned
 * User locally, sends an update broadcast, returns the edited text to the caller with a
 * field-specific result code, and finishes.
 */
package com.vellaza.activity.space.myprofile.profilesetup;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.user.User;
import com.vellaza.db.service.user.UserService;
import com.vellaza.volley.VellaZaQequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * id decides which field is edited, and editName tells sucListener which result to send back; both
 * are set once in initViews.
 */
public class BaseInfoEditActivity extends BaseActivity {
	
	// 名称
	private EditText displayNameView;
	
	// 心情
	private EditText moodView;
	
	// 取得传递过来的ID
	private int id = 0;
	
	// 是否编辑名称
	private boolean editName = true;
	
	// 验证输入晃动动画
	private Animation anim = null;
	
	// 保存
	private View.OnClickListener listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			int resid = v.getId();
			
	    	switch (resid) {
			case R.id.profile_baseinfo_edit_submit:
				save();
				break;
			default:
				break;
			}
			
		}
		
	};
	
	// SuccessListener
	private HttpSucListener<JSONObject> sucListener = new HttpSucListener<JSONObject>(this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = response.getString("code");
				// Any code other than "200" shows the server's code_msg and keeps the screen open
				// so the user can edit again.
				if("200".equals(code)){  
					JSONObject obj = response.getJSONObject("info");
					Gson gson = new Gson();
					User user = gson.fromJson(obj.toString(), User.class);
					// The returned user is saved before the broadcast, so the local copy is
					// already updated when update.user.broadcast.action goes out.
					saveUserInfo(user);
					
					Intent intent = new Intent("update.user.broadcast.action");
					sendBroadcast(intent); 
					Intent item = new Intent();
					
					// editName picks the result: 1001 carries a "name" extra and 1002 a "mood"
					// extra, letting the caller tell which field changed.
					if(editName){
						item.putExtra("name",displayNameView.getText().toString());
						BaseInfoEditActivity.this.setResult(1001, item);
					}else{
						item.putExtra("mood",moodView.getText().toString());
						BaseInfoEditActivity.this.setResult(1002, item);
					}
					
					BaseInfoEditActivity.this.finish();
					BaseInfoEditActivity.this.overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
			
				}else{
					Toast.makeText(BaseInfoEditActivity.this, response.getString("code_msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.profile_baseinfo_edit);
		
    	// 绑定手势事件
		gestureDetector = new GestureDetector(this,onGestureListener);
		
		// initViews must come before initEvents, since the result code and the field being saved
		// depend on the id it reads.
		initViews();
		
		initEvents();
		
	}

	/**
	 * 初始化
	 */
	@Override
	protected void initViews() {
		
		// A single shake animation is shared by both fields for validation failures.
		anim = AnimationUtils.loadAnimation(this, R.anim.shake); 
        
        displayNameView = (EditText) this.findViewById(R.id.profile_baseinfo_edit_displayname);
        moodView = (EditText) this.findViewById(R.id.profile_baseinfo_edit_mood);
        
        // 取得传递过来的ID值
		id = this.getIntent().getIntExtra("id", 0);
		
        // Only the two profile-page view ids select a field; any other id leaves both inputs
        // hidden and editName true.
        switch (this.id) {
		case R.id.profile_page_display_name: // 名称
			
			this.setTitle("名称");
			
			displayNameView.setText(getIntent().getStringExtra("value"));
			displayNameView.setVisibility(View.VISIBLE);

			break;
		case R.id.profile_page_mood_value: // 心情
			
			this.setTitle("心情");
			
			moodView.setText(getIntent().getStringExtra("value"));
			moodView.setVisibility(View.VISIBLE);
			
			// Only the mood branch clears editName, which sucListener reads to pick the result
			// code.
			editName = false;
			
			break;
		default :
			break;	
		}
	}
	
	/**
	 * 事件绑定
	 */
	@Override
	protected void initEvents() {
		Button saveButton = (Button) this.findViewById(R.id.profile_baseinfo_edit_submit);
		
		saveButton.setOnClickListener(this.listener);
	}	
	
	/**
	 * 保存用户编辑信息 
	 */
	private void save() {
		
		Map<String, String> map = new HashMap<String, String>();
		
		// Same switch as initViews, so only the visible field is checked and sent; a mood edit
		// posts a body like {"mood": value}.
		switch(this.id){
		case R.id.profile_page_display_name:
			
			String value = this.displayNameView.getText().toString();
			
			// 判断是否为空
			if(value.length() == 0){
				// Only length is checked, so an empty string is rejected with a toast and a shake,
				// and no request is sent.
				Toast.makeText(this, "名称不能为空.", Toast.LENGTH_SHORT).show();
				this.displayNameView.startAnimation(anim);  
				return;
			}
			
			map.put("userName", value);
			
			break;
			
		case R.id.profile_page_mood_value:
			value = this.moodView.getText().toString();
			// 判断是否为空
			if(value.length() == 0){
				Toast.makeText(this, "心情不能为空.", Toast.LENGTH_SHORT).show();
				this.moodView.startAnimation(anim);  
				return;
			}
						
			map.put("mood", value);
			
			break;

		}
		
		String url = VellaZaQequest.getUrlFromResources(this, R.string.update_user_api);
		
		HttpConnectionUtils connection = new HttpConnectionUtils(this, sucListener, null);
		
		if(connection.isConnect()){
			
			// The map becomes the JSON request body.
			connection.post(url, new JSONObject(map));
			
		}else{
			
			Toast.makeText(this, R.string.connection_close, Toast.LENGTH_SHORT).show();

		}
	}
	
	/**
	 * 保存用户信息
	 * @param user
	 */
	private void saveUserInfo(User user){
		 // Saving is handed to UserService, built on this activity's context.
		 UserService userService = new UserService(this);
		 userService.saveUser(user);
	}


}
