/*
 * Base xUtils request callback whose four hooks only log: the start, progress as current/total,
 * the failure text and success. HttpDownloadUtils subclasses it anonymously and overrides success,
 * progress and failure.
 */
package com.vellaza.activity.util.connection;

import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * Http请求回调函数 / 用于文件功能
 */
public class HttpRequestCallBack<T> extends RequestCallBack<T> {
	
	@Override
	public void onStart() {
		Log.d("xutils: " , "正在连接...");		
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		// The log tag shows the direction, so upload and download progress can be told apart.
		Log.d(isUploading ? "xutils-upload" : "xutils" , "进度 " + current + "/" + total);
	}
	
	@Override
	public void onFailure(HttpException exception, String paramString) {
		Log.d("xutils: " , paramString);
	}
	
	@Override
	public void onSuccess(ResponseInfo<T> responseInfo) {
		Log.d("xutils: " , "suc");
	}

}
