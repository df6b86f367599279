package com.vellaza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.login.VellaZaLogin;
import com.vellaza.activity.util.AnonLoginUtils;
import com.vellaza.activity.util.CookieUtils;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.UnzipFileTask;
import com.vellaza.activity.util.connection.HttpSucListener;

import org.json.JSONObject;

/**
 * 启动页: 首次进入时解压基础资源(播放器), 有登录过的账号时重新登录后进入首页, 否则匿名登录。
 */
public class SplashActivity extends Activity {

	/* UnzipFileTask 完成后发送的消息 */
	private static final int GO_SKIP = 1004;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GO_SKIP) {
				skip();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		if (getSharedPreferences("first_pref", MODE_PRIVATE).getBoolean("isFirstIn", true)) {
			new UnzipFileTask(this, (TextView) findViewById(R.id.splash_text), handler).execute();
		} else {
			skip();
		}
	}

	private void skip() {
		// 双击返回退出时 LOGIN_MARK 为 "no", 但账号仍在: 同样重新登录该账号, 而不是匿名登录
		boolean hasUser = getSharedPreferences("userInfo", MODE_PRIVATE).getBoolean("HAS_HISTORY", false);
		if (hasUser && TouchActivityManagerUtil.isConnect(this)) {
			// 会话只在内存里: 先重新登录, "200" 后进入首页, 否则到登录页 (同 HttpConnectionUtils 的重新登录)
			TouchActivityManagerUtil.autoLogin(this, new HttpSucListener<JSONObject>(this) {
				@Override
				public void onResponse(JSONObject result) {
					super.onResponse(result);
					if ("200".equals(result.optString("code"))) {
						CookieUtils.getInstance(SplashActivity.this).synCookies("");
						goHome();
					} else {
						startActivity(new Intent(SplashActivity.this, VellaZaLogin.class));
						finish();
					}
				}
			});
		} else if (hasUser) {
			// 无网络时照旧直接进入首页
			goHome();
		} else {
			new AnonLoginUtils(this).checkAnonLogin();
		}
	}

	private void goHome() {
		Intent intent = new Intent(this, MainActivity.class);
		// 通知栏消息启动应用时带的参数交给首页
		intent.putExtra("CONTENT", getIntent().getBundleExtra("CONTENT"));
		startActivity(intent);
		finish();
	}
}
