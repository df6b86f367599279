/*
 * Gives card pages a close action without @JavascriptInterface annotations: a caller passes a
 * command name to call, and performClick finishes the stored Context, which must be an Activity.
 */
package com.vellaza.activity.section;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

/**
 * 文字卡JS接口类（不带@JavascriptInterface注解）
 */
public class MinVersionCardJavaScriptinterface {
	private Context context;
	private WebView webView = null;
	
	public MinVersionCardJavaScriptinterface(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;
	}
	
	/***
	 * 关闭当前页面
	 */
	public void performClick() {
		((Activity)context).finish();
	}
	
	//处理JS调用Java对象的方法
	public void call(String params) {
		// Null, empty or unknown names are ignored; only "performClick" is dispatched.
		if(params != null && params.length() > 0) {
			if(params.equals("performClick")) {
				performClick();
			}
		}
	}
}
