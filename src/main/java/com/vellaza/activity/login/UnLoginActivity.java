/*
 * Landing screen for a user who is not signed in. It shows the site name and pinyin from
 * VellaZaUtils and offers a login button and a register button. Whether the register button shows
 * is decided by asking the server if the site is public. Any failure, bad reply or lack of network
 * falls back to the locally stored public flag. Login is started for result with request code 1,
 * so the server check runs again when it returns. The back key exits the whole process only on a
 * second press within 2000 ms.
 */
package com.vellaza.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.login.register.RegisterActivity;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class UnLoginActivity extends BaseActivity {

	private TextView nameView,pinyinView;	//显示学习站点的名称和拼音
	/**
	 * Starting at 0 makes the first back press always show the toast, because the current time
	 * minus 0 is far above 2000.
	 */
	private long exitTime = 0;
	private Button register=null,login = null;
	
	/**
	 * One listener serves both buttons and branches on the clicked view's id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {	//监听事件
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			case R.id.unlogin_login_register:	//注册
				Intent intent = new Intent(UnLoginActivity.this, RegisterActivity.class);
				startActivity(intent);
				UnLoginActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.unlogin_login_botton:	//登录
				Intent intent1 = new Intent(UnLoginActivity.this, VellaZaLogin.class);
				// Request code 1 is the value onActivityResult matches to rerun the register
				// check.
				UnLoginActivity.this.startActivityForResult(intent1, 1);
				UnLoginActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			}
		}
	};
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unlogin);
		hideActiconBar();
		initViews();
		initEvents();
		
	}
	

	/**
	 * 控件初始化
	 */
	@Override
	protected void initViews() {
		login = (Button)super.findViewById(R.id.unlogin_login_botton);	//登录button
		register = (Button)super.findViewById(R.id.unlogin_login_register);	//注册button
		nameView = (TextView)super.findViewById(R.id.unlogin_site_name);	//站点名称
		nameView.setText(VellaZaUtils.getSiteName(this));	//设置站点名称
		pinyinView = (TextView)super.findViewById(R.id.unlogin_site_pinyin);	//站点拼音
		pinyinView.setText(VellaZaUtils.getSitePinYin(this));	//设置站点拼音
		// Must run after register is assigned, because every callback of the check reads that
		// field.
		isAllowRegister();
	}

	/**
	 * button监听事件
	 */
	@Override
	protected void initEvents() {
		login.setOnClickListener(listener);
		register.setOnClickListener(listener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Reruns on return from login whatever the result code was, since data is not
			// inspected.
			isAllowRegister();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 默认是否允许注册
	 */
	private void defaultIsAllowRegister(){
		//站点公开时显示注册按钮
		boolean isPublic = VellaZaUtils.IsSitePublic(this);
		// Only ever makes the button visible. When the site is not public, visibility stays
		// whatever the layout or an earlier response left.
		if(isPublic){
			register.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 判断当前站点是否允许注册
	 */
	private void isAllowRegister() {
		// The request URL is the resource base plus "/" plus the site id, for example base/siteID.
		String url = getResources().getString(R.string.check_register_api);
		String siteID = VellaZaUtils.getSiteID(this);
		HttpConnectionUtils connection = new HttpConnectionUtils(this,new HttpSucListener<JSONObject>(this){

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				try {
					
					// The code is read as a string and compared to "200". Any other code takes the
					// fallback path.
					String code = (String)response.get("code");
					if("200".equals(code)){
						
						JSONObject info = (JSONObject)response.getJSONObject("info");
						String isPublic = info.getString("sIspublic");
						// An empty sIspublic value means the server gave no answer, so the local
						// flag decides.
						if(isPublic == null || isPublic.length() <= 0){
							defaultIsAllowRegister();
							return ;
						}
						// Only an exact "Y" shows the button. Any other non-empty value hides it
						// with GONE.
						if("Y".equals(isPublic)){
							register.setVisibility(View.VISIBLE);
						}else{
							register.setVisibility(View.GONE);
						}
					}else{
						defaultIsAllowRegister();
					}
					
				} catch (JSONException e) {
					defaultIsAllowRegister();
					e.printStackTrace();
				}
				
			}
			
		},new HttpErrListener(this){

			@Override
			public void onErrorResponse(VolleyError error) {
				// The fallback is applied before the base error handling runs.
				defaultIsAllowRegister();
				super.onErrorResponse(error);
			}
			
		});
		// With no connection, no request is sent. The local flag decides, and a connection-closed
		// toast is shown.
		if(connection.isConnect()){
			connection.get(url+ "/" +siteID);
		}else{
			defaultIsAllowRegister();
			this.showShortToast(this.getResources().getString(R.string.connection_close));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at 10000 ms with exitTime 0 shows the toast and stores 10000. A
			// press at 11500 is 1500 apart, so the app exits. A press at 12500 is 2500 apart, so
			// it toasts again and resets.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				showShortToast("再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				// Analytics is told first and tracked activities are closed before System.exit
				// ends the process.
				MobclickAgent.onKillProcess(this);
				TouchActivityManagerUtil.getInstance().closeAll();
				System.exit(0);
			}
			// Both back branches consume the event, so the default back handling never finishes
			// this activity.
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	
}
