/*
 * Shows one message's web page in a WebView, loading the url passed in the "url" extra after
 * syncing cookies for it.
 */
package com.vellaza.activity.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.util.CookieUtils;

/**
 * 消息详情: 在网页中打开消息的链接(extra "url")
 */
public class WebMessageViewActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_message_view);
		setTitle("消息");
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		webView = (WebView) findViewById(R.id.web_message_view);
		// JavaScript is turned on so the message page's scripts can run.
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void initEvents() {
		String url = getIntent().getStringExtra("url");
		// This runs before loadUrl, so whatever CookieUtils sets for the url is already in place
		// for the first request.
		CookieUtils.getInstance(this).synCookies(url);
		webView.loadUrl(url);
	}
}
