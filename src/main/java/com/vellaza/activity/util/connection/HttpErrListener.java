/*
 * Volley error listener that shows a toast for HTTP 404, 408 or 503 responses and logs the error
 * message under the activity's class name.
 */
package com.vellaza.activity.util.connection;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vellaza.R;

public class HttpErrListener implements Response.ErrorListener {

	private Context context;

	public HttpErrListener(Context context) {
		this.context = context;
	}

	@Override
	public void onErrorResponse(VolleyError error) {		
		if (this.context != null) {
			// The context is cast to Activity, so it must be one; with a null context the method
			// does nothing, not even a toast.
			Activity activity = (Activity) this.context;
			parseError( error.networkResponse );
			Log.d( activity.getLocalClassName() + "请求错误信息: " , error.getMessage() == null ? " " : error.getMessage());
		}
	}
	
	private void parseError(NetworkResponse networkResponse) {
		// Errors without a network response, and status codes other than the three below, get no
		// toast.
		if (networkResponse != null) {
			int code = networkResponse.statusCode;
			switch (code) {
			case 404:
				Toast.makeText(context, R.string.connection_resource_none, Toast.LENGTH_SHORT).show();
				break;
			case 408:
				Toast.makeText(context, R.string.connection_timeout, Toast.LENGTH_SHORT).show();
				break;
			case 503:
				Toast.makeText(context, R.string.connection_none, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

}
