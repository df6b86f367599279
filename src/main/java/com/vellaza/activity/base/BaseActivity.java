package com.vellaza.activity.base;

import android.content.Intent;
import android.widget.Toast;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.vellaza.R;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.connection.HttpSucListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the app's screens: the action bar base plus logging, toasts, starting screens with
 * string extras and the re-login refresh of the offline panel.
 */
public abstract class BaseActivity extends BaseActionBarActivity {

	protected Logger logger = LoggerFactory.getLogger();

	/**
	 * After the re-login the screen is created again, so it loads with the new session.
	 */
	private HttpSucListener<JSONObject> refreshListener = new HttpSucListener<JSONObject>(this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			recreate();
		}
	};

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showShortToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * 打开页面, params作为字符串参数传入
	 */
	public void startActivity(Class<?> cls, Map<String, String> params) {
		startActivity(intent(cls, params));
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 打开页面并等待其返回结果, params作为字符串参数传入
	 */
	public void startActivityForResult(Class<?> cls, Map<String, String> params, int requestCode) {
		startActivityForResult(intent(cls, params), requestCode);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private Intent intent(Class<?> cls, Map<String, String> params) {
		Intent intent = new Intent(this, cls);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			intent.putExtra(entry.getKey(), entry.getValue());
		}
		return intent;
	}

	/**
	 * 用保存的账号密码重新登录
	 */
	protected void autoLogin(HttpSucListener<JSONObject> sucListener) {
		TouchActivityManagerUtil.autoLogin(this, sucListener);
	}

	/**
	 * 重新登录更新
	 */
	public void refresh() {
		if (TouchActivityManagerUtil.isConnect(this)) {
			TouchActivityManagerUtil.autoLogin(this, refreshListener);
		} else {
			showShortToast(R.string.connection_close);
		}
	}
}
