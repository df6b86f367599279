/*
 * Abstract page client that keeps all of the shared client's finish-time work and then calls
 * onPageRenderFinish. Subclasses get a hook that runs after the Phone variable, message 2001 and
 * any stored answer have been sent.
 */
package com.vellaza.activity.common;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import com.vellaza.db.service.bean.book.Section;

public abstract class PlaceHolderWebViewClient extends MyWebViewClient {


	public PlaceHolderWebViewClient(Context context, String userName, Section section, Handler handler) {
		super(context, userName, section, handler);
	}

	public PlaceHolderWebViewClient(Context context, String userName, Section section, Handler handler,
			String currentUrl) {
		super(context, userName, section, handler, currentUrl);
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		onPageRenderFinish(view, url);
	}
	
	/**
	 * Runs once per finished load, after the superclass work, so it is called again for each later
	 * page in the same view.
	 */
	public abstract void onPageRenderFinish(WebView view, String url);
}
