/*
 * Default Volley success listener that logs the response under the calling activity's class name,
 * or under a fixed tag when no context was given.
 */
package com.vellaza.activity.util.connection;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.Response;

public class HttpSucListener<T> implements Response.Listener<T> {

	private Context context;

	public HttpSucListener(Context context) {
		this.context = context;
	}

	@Override
	public void onResponse(T result) {
		if (this.context != null) {
			// The context is cast to Activity, so it must be one; a null result is logged as a
			// single space.
			Activity activity = (Activity) this.context;
			Log.d( activity.getLocalClassName() + " result: ", result == null ? " " : result.toString());
		} else {
			// On this branch a null result is not checked, so calling toString on it throws
			// NullPointerException.
			Log.d("resoult:", result.toString());
		}
	}

}
