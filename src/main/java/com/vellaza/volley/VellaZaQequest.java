/*
 * Keeps one Volley RequestQueue for the process: getInstance creates the single instance on first
 * call under the class lock, getRequestQueue builds the queue lazily from the stored context, and
 * addToRequestQueue puts requests on it.
 */
package com.vellaza.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue of the app, kept on the application context.
 */
public class VellaZaQequest {

	private static VellaZaQequest instance;
	private RequestQueue requestQueue;
	private Context context;

	private VellaZaQequest(Context context) {
		// Only the application context is kept, so the static instance does not hold the caller's
		// Activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized VellaZaQequest getInstance(Context context) {
		if (instance == null) {
			instance = new VellaZaQequest(context);
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		getRequestQueue().add(request);
	}

	/**
	 * 从资源文件中读取服务地址或接口路径
	 */
	public static String getUrlFromResources(Context context, int resId) {
		return context.getResources().getString(resId);
	}
}
