// Stand-in for xUtils 2: the outcome of a successful request.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	/* the body as a String for send, the saved File for download */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
