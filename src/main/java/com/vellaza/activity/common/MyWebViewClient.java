/*
 * Shared page client for content screens. It follows the same flow as the card client but offers a
 * wider page bridge: on API levels below 17 a page start installs a window.slh stub with eight
 * calls, each routed through prompt. When loading ends it sets the Phone variable, posts 2001 to
 * an optional handler and, for a section, hands its stored test answer to initAnswer. Clicked
 * links are split three ways: widget media goes to default loading, timeout links wait for
 * automatic login and a cookie sync, and all other links load in this view.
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
 * Shared page client. After each load it injects the device maker and any stored answer. On a
 * timeout link it logs in again and reloads currentUrl, or the view's current page if none was
 * given. Subclassed by PlaceHolderWebViewClient.
 */
public class MyWebViewClient extends WebViewClient {
	
	private String userName;
	private Context context;
	private Section section;
	private Handler handler;
	private LoadingDialogUtil progressDialog = null;
	private String currentUrl;
	
	public MyWebViewClient(Context context, String userName, Section section, Handler handler) {
		this.context = context;
		this.userName = userName;
		this.section = section;
		this.handler = handler;
	}
	
	public MyWebViewClient(Context context, String userName, Section section, Handler handler, String currentUrl) {
		this.context = context;
		this.userName = userName;
		this.section = section;
		this.handler = handler;
		this.currentUrl = currentUrl;
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.d("WebView","网页开始渲染了 | " + url);
		super.onPageStarted(view, url, favicon);
		
		// Below API 17 this defines a window.slh stub. Each method sends {"methodName":...,
		// "jsonValue":...} through prompt(), the value written as a JSON string. openImageUrlList
		// joins its two arguments with ';', so ("a.jpg", 2) gives jsonValue "a.jpg;2". A page's own
		// slh is left alone.
		if ( Build.VERSION.SDK_INT < 17) {
			// None of the stub functions returns a value, so page code gets undefined back from
			// every bridge call.
			view.loadUrl("javascript:if(window.slh == undefined){window.slh={openUrl:function(arg0){prompt('{\"methodName\":\"openUrl\",\"jsonValue\":' + JSON.stringify(String(arg0)) + '}')},openImageUrl:function(arg0){prompt('{\"methodName\":\"openImageUrl\",\"jsonValue\":' + JSON.stringify(String(arg0)) + '}')},openImageUrlList:function(arg0,arg1){prompt('{\"methodName\":\"openImageUrlList\",\"jsonValue\":' + JSON.stringify(arg0 + ';' + arg1) + '}')},saveTestResults:function(arg0){prompt('{\"methodName\":\"saveTestResults\",\"jsonValue\":' + JSON.stringify(String(arg0)) + '}')},saveTestResult:function(arg0){prompt('{\"methodName\":\"saveTestResult\",\"jsonValue\":' + JSON.stringify(String(arg0)) + '}')},submitTestResult:function(arg0){prompt('{\"methodName\":\"submitTestResult\",\"jsonValue\":' + JSON.stringify(String(arg0)) + '}')},selectPictures:function(arg0){prompt('{\"methodName\":\"selectPictures\",\"jsonValue\":' + JSON.stringify(String(arg0)) + '}')},onPageLoaded:function(arg0){prompt('{\"methodName\":\"onPageLoaded\",\"jsonValue\":' + JSON.stringify(String(arg0)) + '}')}}};"); 
		}
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		sendManufacturer(view);
		
		if(handler!=null){
			// Sent on every finished load, so a receiver can get it several times for one screen.
			handler.sendEmptyMessage(2001);
		}
		
		// The log line is the same either way; only a section triggers the answer injection.
		if(section==null){
			Log.d("WebView","网页渲染结束了 | " + url);
		}else{
			sendAnswer(view);
			Log.d("WebView","网页渲染结束了 | " + url);
		}
	}
	
	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		Log.d("WebView", url);
		super.onLoadResource(view, url);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, String url) {
		//带有该标志的链接直接返回false,交由系统加载.
		if (!VellaZaUtils.isNull(url) && url.contains("/media/widget/")) {
			// Returning false leaves widget media to the WebView's own loading, with no loadUrl
			// from this client.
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
					// The cookie sync runs before loadUrl, so it happens ahead of the reload
					// request.
					CookieUtils.getInstance(context).synCookies(reloadUrl);
					view.loadUrl(reloadUrl);
				}
			});
		}else{
			// Non-timeout links reload here, and the true returned below stops the WebView from
			// loading the same URL again.
			view.loadUrl(url);
		}
		
		return true;
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		Log.d("WebView", "出错了:" + errorCode + "|" + description);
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
		// Runs after every load and defines a global Phone variable with the maker text inside
		// single quotes.
		view.loadUrl("javascript:var Phone='" + phone + "'");
	}
	
	private void sendAnswer(WebView view) {
		UserTestAnswerService answerService = new UserTestAnswerService(context);
		// Looks up the answer by the section's article ID; a missing entry or an empty answer
		// sends nothing.
		UserTestAnswerEntity answerEntity = answerService.queryTestAnswer(section.getArticleID());
		if ( answerEntity!=null ) {
			String answerStr = answerEntity.getAnswer();
			if ( !VellaZaUtils.isNull(answerStr)) {
				// The answer passes through JavaScriptinterface.escapeJsString before it goes
				// inside the single-quoted initAnswer argument.
				view.loadUrl("javascript:initAnswer('" + JavaScriptinterface.escapeJsString(answerStr) + "')");
				Log.d("WebView", "答题结果:" + section.getArticleName() + "|" + answerStr + "|" + "答题结果已发送");
			}
		}
	}
}
