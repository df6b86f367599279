/*
 * Abstract chrome client that gives each console message to the parent class first and then to
 * onConsoleLog, so subclasses can react to page logs while keeping the parent's handling.
 */
package com.vellaza.activity.common;

import android.content.Context;

import com.vellaza.activity.section.MinVersionJavaScriptinterface;

public abstract class PlaceHolderWebChromeClient extends MyWebChromeClient {

	public PlaceHolderWebChromeClient(Context context) {
		super(context);
	}

	public PlaceHolderWebChromeClient(MinVersionJavaScriptinterface minVersionJavaScriptinterface) {
		super(minVersionJavaScriptinterface);
	}
	
	@Override
	public void onConsoleMessage (String message, int lineNumber, String sourceID) {
		super.onConsoleMessage(message, lineNumber, sourceID);
		
		onConsoleLog(message, lineNumber, sourceID);
	} 
	
	/**
	 * Called after the parent's handling for every console message, with the same message, line
	 * and source.
	 */
	public abstract void onConsoleLog(String message, int lineNumber, String sourceID);
}
