package com.vellaza.custom.android.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 不滚动的WebView: 页面自己处理手势, 不显示滚动条也不滚动
 */
public class NoScollWebView extends WebView {

	public NoScollWebView(Context context) {
		this(context, null);
	}

	public NoScollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		return false;
	}
}
