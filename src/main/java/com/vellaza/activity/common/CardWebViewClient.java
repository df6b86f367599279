/*
 * Web page client for card screens that links page loads with app data. On API levels below 17, a
 * page start adds a window.androidback object whose performClick reaches the app through prompt.
 * When a page finishes, it sets a JavaScript Phone variable, posts message 2001 to the handler if
 * one was given, and, when there is a section, passes that section's saved test answer to the
 * page's initAnswer. Clicked links are handed to the WebView's default loading, loaded in the same
 * view, or held back until an automatic login succeeds.
 */
package com.vellaza.activity.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellaza.activity.section.JavaScriptinterface;
import com.vellaza.activity.util.CookieUtils;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.entity.UserTestAnswerEntity;
import com.vellaza.db.service.bean.book.Section;
import com.vellaza.db.service.user.UserTestAnswerService;

import org.json.JSONObject;

/**
 * Page client for card pages. After each load it injects the device maker and any stored answer.
 * On a timeout link it logs in again and reloads currentUrl, or the view's current page if none was given.
 */
public class CardWebViewClient extends WebViewClient {
	
	private String userName;
	private Context context;
	private Section section;
	private Handler handler;
	private LoadingDialogUtil progressDialog = null;
	private String currentUrl;
	
	public CardWebViewClient(Context context, String userName, Section section, Handler handler) {
		this.context = context;
		this.userName = userName;
		this.section = section;
		this.handler = handler;
	}
	
	public CardWebViewClient(Context context, String userName, Section section, Handler handler, String currentUrl) {
		this.context = context;
		this.userName = userName;
		this.section = section;
		this.handler = handler;
		this.currentUrl = currentUrl;
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.d("网页渲染开始","网页开始渲染了 | " + url);
		super.onPageStarted(view, url, favicon);
		
		// The page's call becomes a prompt whose message is the JSON text
		// {"methodName":"performClick"}; a page that already defines androidback keeps its own
		// object.
		if ( Build.VERSION.SDK_INT < 17) {
			view.loadUrl("javascript:if(window.androidback == undefined){window.androidback={performClick:function(){prompt('{\"methodName\":\"performClick\"}')}}};");
		}
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		sendManufacturer(view);
		
		if(handler!=null){
			// Sent after each finished load, so the handler can receive it more than once for the
			// same screen.
			handler.sendEmptyMessage(2001);
		}
		
		// Both branches log the same line; only a non-null section leads to the answer lookup.
		if(section==null){
			Log.d("网页渲染结束","网页渲染结束了 | " + url);
		}else{
			sendAnswer(view);
			Log.d("网页渲染结束","网页渲染结束了 | " + url);
		}
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		Log.d("onLoadResource", url);
		super.onLoadResource(view, url);
	}
	
	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, String url) {
		//带有该标志的链接直接返回false,交由系统加载.
		if (!VellaZaUtils.isNull(url) && url.contains("/media/widget/")) {
			// Returning false lets the WebView load widget media itself, without this client
			// calling loadUrl.
			return false;
		}
		
		if(url.contains("/timeout")){
			// Re-login, then cookie sync and reload of currentUrl, or of the view's current page
			// when currentUrl is absent. currentUrl is set only by the five-argument constructor.
			final String reloadUrl = currentUrl != null ? currentUrl : view.getUrl();
			TouchActivityManagerUtil.autoLogin(context, new HttpSucListener<JSONObject>(context){

				@Override
				public void onResponse(JSONObject response) {
					super.onResponse(response);
					CookieUtils.getInstance(context).synCookies(reloadUrl);
					view.loadUrl(reloadUrl);
				}
			});
		}else{
			// Every other link is loaded in the same view, and returning true tells the WebView
			// not to load it a second time.
			view.loadUrl(url);
		}
		
		return true;
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		Log.d("网页渲染", "出错了:" + errorCode + "|" + description);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		super.onReceivedSslError(view, handler, error);
	}
	
	/**
	 * 发送机型
	 * @param view
	 */
	private void sendManufacturer(final WebView view) {
		String phone = Build.MANUFACTURER;
		// Runs after each load, so every page gets a global Phone variable that holds the maker
		// text inside single quotes.
		view.loadUrl("javascript:var Phone='" + phone + "'");
	}
	
	private void sendAnswer(WebView view) {
		UserTestAnswerService answerService = new UserTestAnswerService(context);
		// Answers are looked up by the section's article ID; if there is no entry or the answer is
		// empty, nothing is sent.
		UserTestAnswerEntity answerEntity = answerService.queryTestAnswer(section.getArticleID());
		if ( answerEntity!=null ) {
			String answerStr = answerEntity.getAnswer();
			if ( !VellaZaUtils.isNull(answerStr)) {
				// The answer goes through JavaScriptinterface.escapeJsString before it is placed
				// inside the single-quoted argument of initAnswer.
				view.loadUrl("javascript:initAnswer('" + JavaScriptinterface.escapeJsString(answerStr) + "')");
				Log.d("答题结果", section.getArticleName() + "|" + answerStr + "|" + "答题结果已发送");
			}
		}
	}
}
