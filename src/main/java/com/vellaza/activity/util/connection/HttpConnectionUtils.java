/*
 * Builds JSON requests against the app's server and queues them on the shared Volley queue,
 * logging in automatically first when needed. Each get, post, put or delete call stores the
 * method, the full URL and the body through create, then execute decides what happens. With a
 * login and a connection that is not overdue, the request is queued at once. Otherwise, paths
 * starting with "/front" still go straight out, while other paths set the login mark and call
 * autoLogin. That listener queues the stored request on code "200" and opens the login screen on
 * any other code. Because the request lives in instance fields, one instance holds one pending
 * request at a time. The class also offers connectivity checks.
 */
package com.vellaza.activity.util.connection;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.volley.Request;
import com.vellaza.R;
import com.vellaza.activity.application.VellaZaApplication;
import com.vellaza.activity.login.VellaZaLogin;
import com.vellaza.activity.util.CookieUtils;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.volley.VellaZaJsonObjectRequest;
import com.vellaza.volley.VellaZaQequest;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnectionUtils {

	public static final String TAG = HttpConnectionUtils.class.getSimpleName();
	private Context context = null;
	private String serviceURL = null;
	private HttpSucListener<JSONObject> sucListener;
	private HttpErrListener errListener;

	/**
	 * Set by create for each request: false for "/front" paths, which execute sends without a
	 * login.
	 */
	private boolean isLogin = true;
	private int method;
	private String url;
	private JSONObject param;

	public HttpConnectionUtils(Context context, HttpSucListener<JSONObject> successListener, HttpErrListener errorListener) {
		this.context = context;
		// A null listener is replaced by the default one, which only logs or toasts.
		sucListener = successListener == null ? new HttpSucListener<JSONObject>(this.context) : successListener;
		errListener = errorListener == null ? new HttpErrListener(this.context) : errorListener;

		// The server base starts as server_id and changes to test_server_id only when the
		// application is a VellaZaApplication flagged for the temporary test server.
		Context app = context.getApplicationContext();
		// Starts from server_id. It switches to test_server_id only when the application is a
		// VellaZaApplication flagged for the temporary test server.
		serviceURL = context.getResources().getString(R.string.server_id);
		if (app instanceof VellaZaApplication) {
			VellaZaApplication tsApp = (VellaZaApplication) app;
			if (tsApp.isTempTestServer()) {
				serviceURL = context.getResources().getString(R.string.test_server_id);
			} else {
				serviceURL = context.getResources().getString(R.string.server_id);
			}
		}
	}

	/**
	 * Leaves serviceURL and both listeners null; HttpDownloadUtils builds it this way only to call
	 * isConnect.
	 */
	public HttpConnectionUtils(Context context) {
		this.context = context;
	}

	public void get(String url) {
		create(Request.Method.GET, url, null);
		execute();
	}

	public void get(String url, Map<String , Object> params) {
		// "?source=android" always comes first, then each entry in key-set order as its toString
		// text; for example, "/list" with {page=2} becomes "/list?source=android&page=2".
		StringBuilder urlBuidler = new StringBuilder(url + "?source=android");
		if (params != null && params.size() > 0) {
			Set<String> keySet = params.keySet();
			for (String key : keySet) {
				urlBuidler.append("&" + key + "=" + params.get(key));
			}
		}
		create(Request.Method.GET, urlBuidler.toString(), null);
		execute();
	}

	public void post(String url, JSONObject param) {
		create(Request.Method.POST, url, param);
		execute();
	}

	public void put(String url, JSONObject param) {
		create(Request.Method.PUT, url, param);
		execute();
	}

	public void delete(String url) {
		create(Request.Method.PUT, url, null);
		execute();
	}

	public void create(int method, String url, JSONObject param) {
		Log.d(TAG, "method:" + method + " ,url:" + url + " ,param:" + param);
		if (url.startsWith("/front")) {
			isLogin = false;
		} else {
			isLogin = true;
		}
		this.method = method;
		// Callers pass a path relative to the server; the stored URL is serviceURL followed by
		// that path.
		this.url = serviceURL + url;
		this.param = param;
	}

	private void execute() {
		if (TouchActivityManagerUtil.hasLogin(context) && !TouchActivityManagerUtil.isConnectionOverdueRequest()) {
			executeInstance();
		} else {
			if (isLogin) {
				TouchActivityManagerUtil.signLoginMark(context);
				// Nothing is queued on this branch; loginSucListener sends the stored method, url
				// and param once the login succeeds.
				TouchActivityManagerUtil.autoLogin(context, loginSucListener);
			} else {
				executeInstance();
			}
		}
	}

	private void executeInstance() {
		VellaZaJsonObjectRequest request = new VellaZaJsonObjectRequest(context , method , url , param , sucListener, errListener);
		VellaZaQequest.getInstance(context).addToRequestQueue(request);
	}
	
	/**
	 * 自动登录结果监听器
	 */
	private HttpSucListener<JSONObject> loginSucListener = new HttpSucListener<JSONObject>(context) {
		// This listener is built by a field initializer, which runs before the constructor body,
		// so the context given to its superclass is null; this override reads the outer context
		// field when it runs instead.
		@Override
		public void onResponse(JSONObject result) {
			try {
				String code = result.getString("code");
				if ("200".equals(code)) {
					// Cookies are synced after a successful login, before the stored request is
					// replayed.
					CookieUtils.getInstance(context).synCookies("");
					executeInstance();
				} else {
					Intent intent = new Intent(context, VellaZaLogin.class);
					context.startActivity(intent);
				}
			} catch (JSONException e) {
				// A response without a "code" key ends here, so neither the request nor the login
				// screen follows.
				e.printStackTrace();
			}
		}
	};

	/**
	 * 测试网络是否连接（包括WiFi和跟随运营商网络）
	 */
	public boolean isConnect() {
		try {
			// Returns true only when the active network reports both isConnected and the CONNECTED
			// state; any exception is logged and gives false.
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.v("error", e.toString());
		}
		return false;
	}

	/**
	 * 判断WIFI是否可用
	 */
	public boolean isWifiConnected() {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Reports whether Wi-Fi is available, not whether it is connected; a null context or a
			// missing network info gives false.
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWiFiNetworkInfo != null) {
				return mWiFiNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 判断MOBILE网络是否可用
	 */
	public boolean isMobileConnected() {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Same check as isWifiConnected, for the mobile network type.
			NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mMobileNetworkInfo != null) {
				return mMobileNetworkInfo.isAvailable();
			}
		}
		return false;
	}

}
