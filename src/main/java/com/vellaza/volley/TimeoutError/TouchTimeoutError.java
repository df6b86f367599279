/*
 * A Volley error that can carry the failed network response, which it passes to VolleyError and
 * also keeps in its own field.
 */
package com.vellaza.volley.TimeoutError;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class TouchTimeoutError extends VolleyError {

	private final NetworkResponse networkResponse;
	
	public TouchTimeoutError() {
		networkResponse = null;
	}
	
	public TouchTimeoutError(NetworkResponse response) {
		super(response);
		networkResponse = response;
	}
}
