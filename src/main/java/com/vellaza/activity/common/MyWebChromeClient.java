package com.vellaza.activity.common;

import android.content.Context;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.vellaza.activity.section.MinVersionJavaScriptinterface;

import org.json.JSONObject;

/**
 * 网页的ChromeClient: 4.2以下的系统通过prompt把JS调用转给MinVersionJavaScriptinterface
 */
public class MyWebChromeClient extends WebChromeClient {

	private MinVersionJavaScriptinterface minVersionJavaScriptinterface;

	/**
	 * 不转发JS调用
	 */
	public MyWebChromeClient(Context context) {
	}

	public MyWebChromeClient(MinVersionJavaScriptinterface minVersionJavaScriptinterface) {
		this.minVersionJavaScriptinterface = minVersionJavaScriptinterface;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, final String message, String defaultValue, JsPromptResult result) {
		if (minVersionJavaScriptinterface == null) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		// 格式: {"methodName":"方法名","jsonValue":"参数"}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject object = new JSONObject(message);
					minVersionJavaScriptinterface.call(object.optString("methodName", null), object.optString("jsonValue", null));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		result.cancel();
		return true;
	}
}
