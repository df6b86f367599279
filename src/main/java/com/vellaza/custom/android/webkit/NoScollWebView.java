/*
 * A WebView that hides both scroll bars but still scrolls.
 */
package com.vellaza.custom.android.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 不显示滚动条的WebView
 */
public class NoScollWebView extends WebView {

	/**
	 * This constructor takes an AttributeSet, so the view can be inflated from layout XML.
	 */
	public NoScollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
	}
}
