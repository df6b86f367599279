/*
 * Sends JSON requests to the forum server through the shared Volley queue. Each get, post, put or
 * delete call stores the method, the forum-prefixed URL and the body through create. execute then
 * queues a VellaZaJsonObjectRequest at once, with no login check and no "/front" handling. One
 * instance keeps a single set of request fields, overwritten by each call. The class also carries
 * the same three connectivity checks as the main connection helper.
 */
package com.vellaza.activity.util.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.volley.Request;
import com.vellaza.R;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.volley.VellaZaJsonObjectRequest;
import com.vellaza.volley.VellaZaQequest;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class HttpForumConnectionUtils {

	public static final String TAG = HttpForumConnectionUtils.class.getSimpleName();
	private Context context = null;
	private String serviceURL = null;
	private HttpSucListener<JSONObject> sucListener;
	private HttpErrListener errListener;

	private String accessToken = null;// access_token

	private int method;
	private String url;
	private JSONObject param;

	public HttpForumConnectionUtils(Context context, HttpSucListener<JSONObject> successListener, HttpErrListener errorListener) {
		this.context = context;
		// A null listener is replaced by the default one, which only logs or toasts.
		sucListener = successListener == null ? new HttpSucListener<JSONObject>(this.context) : successListener;
		errListener = errorListener == null ? new HttpErrListener(this.context) : errorListener;
		// Every request path is appended to forum_server_id, not to the main server address.
		serviceURL = context.getResources().getString(R.string.forum_server_id);
		// The access token is read once, at construction, so a later change is not seen by this
		// instance.
		accessToken = TouchActivityManagerUtil.getAccessToken(context);
	}

	/**
	 * Leaves serviceURL and both listeners null; only the connectivity checks read nothing beyond
	 * the context.
	 */
	public HttpForumConnectionUtils(Context context) {
		this.context = context;
	}

	public void get(String url) {
		create(Request.Method.GET, url, null);
		execute();
	}

	public void get(String url, Map<String , Object> params) {
		// "?source=android" always comes first, then each entry in key-set order as its toString
		// text, for example "/topics?source=android&page=2".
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
		this.method = method;
		// Callers pass a path relative to the forum server; the stored URL is serviceURL followed
		// by that path.
		this.url = serviceURL + url;
		this.param = param;
	}

	private void execute() {
		// Queues the stored request right away, whatever the login state.
		executeInstance();
	}

	private void executeInstance() {
		VellaZaJsonObjectRequest request = new VellaZaJsonObjectRequest(context, method, url, param, sucListener, errListener);
		VellaZaQequest.getInstance(context).addToRequestQueue(request);
	}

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
