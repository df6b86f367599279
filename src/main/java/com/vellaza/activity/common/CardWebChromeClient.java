package com.vellaza.activity.common;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.vellaza.activity.section.MinVersionCardJavaScriptinterface;

import org.json.JSONObject;

/**
 * 文字卡的ChromeClient: 4.2以下的系统通过prompt把JS调用转给MinVersionCardJavaScriptinterface
 */
public class CardWebChromeClient extends WebChromeClient {

	private MinVersionCardJavaScriptinterface minVersionCardJavaScriptinterface;

	public CardWebChromeClient(MinVersionCardJavaScriptinterface minVersionCardJavaScriptinterface) {
		this.minVersionCardJavaScriptinterface = minVersionCardJavaScriptinterface;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, final String message, String defaultValue, JsPromptResult result) {
		// 格式: {"methodName":"performClick"}
		try {
			JSONObject object = new JSONObject(message);
			minVersionCardJavaScriptinterface.call(object.optString("methodName", null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		result.cancel();
		return true;
	}
}
