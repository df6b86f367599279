/*
 * Lets JavaScript in a card page close that page: the page calls performClick, which casts the
 * stored Context to Activity and finishes it, so the Context must be an Activity.
 */
package com.vellaza.activity.section;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * 文字卡JS接口类
 */
public class CardJavaScriptinterface {
	private Context context;
	private WebView webView = null;
	
	public CardJavaScriptinterface(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;
	}
	
	/***
	 * 供JS调用,关闭当前页面
	 */
	@JavascriptInterface
	public void performClick() {
		((Activity)context).finish();
	}
}
