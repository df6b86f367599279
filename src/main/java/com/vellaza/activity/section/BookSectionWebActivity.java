package com.vellaza.activity.section;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.common.MyWebChromeClient;
import com.vellaza.activity.common.MyWebViewClient;
import com.vellaza.activity.util.CookieUtils;
import com.vellaza.activity.util.TouchActivityManagerUtil;

import java.io.File;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class BookSectionWebActivity extends BaseActivity {
	private WebView webview;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, onGestureListener);
		setContentView(R.layout.book_section_view);
		hideActiconBar();
		initViews();
		initEvents();
	}

	/**
	 * 初始化视图项
	 */
	protected void initViews() {
		String url = getIntent().getStringExtra("url");
		if (url.startsWith("file://")) {
        	String tempUrl = url;
        	if (tempUrl.contains("#")) tempUrl = tempUrl.split("#")[0];
        	File file = new File(tempUrl.replace("file://", ""));
            if (!file.exists()) {
            	Toast.makeText(BookSectionWebActivity.this, "哇偶, 资源加载失败了~", Toast.LENGTH_SHORT).show();
            	finish();
            	return;
            }
        }
		String accessToken = TouchActivityManagerUtil.getAccessToken(BookSectionWebActivity.this);
		if (url.contains(":3000")) {
			if(url.contains("?")){
				url += "&accesstoken="+accessToken;
			}else {
				url += "?accesstoken="+accessToken;
			}
		} 
		
		webview = (WebView) findViewById(R.id.book_section_webview);
		
        WebSettings set = webview.getSettings();
        set.setJavaScriptEnabled(true);
        set.setDefaultTextEncodingName("UTF-8");
        // Each load bypasses the cache, and text is scaled to 120 percent.
        set.setCacheMode(WebSettings.LOAD_NO_CACHE );
        set.setTextZoom(120);
        
        MyWebViewClient webViewClient = null;
        String roleid = null; 
        webViewClient = new MyWebViewClient(this, null, null, null, url);
       	webview.setWebViewClient(webViewClient);
        
       	// On API 17 and above, JavaScriptinterface is exposed to pages as "slh". Older versions
       	// route JavaScript calls through MyWebChromeClient and remove the "searchBoxJavaBridge_"
       	// interface.
       	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webview.addJavascriptInterface(new JavaScriptinterface(this,null,null,null,null,webview), "slh");
		} else { // 在js中调用本地java方法
			MinVersionJavaScriptinterface minVersionJavaScriptinterface = new MinVersionJavaScriptinterface(
					this, null, null, null, webview);
			webview.setWebChromeClient(new MyWebChromeClient(minVersionJavaScriptinterface));
			webview.removeJavascriptInterface("searchBoxJavaBridge_");
		}
       	// Cookies are synced before loadUrl so the first request carries them.
       	CookieUtils.getInstance(this).synCookies(url);
        webview.loadUrl(url);
	}
	
	/**
	 * 初始化事件
	 */
	protected void initEvents() {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    boolean resut=true; 
	    if (keyCode == KeyEvent.KEYCODE_BACK) {  
	        // Back first steps back in the page history; only when there is none does the key
	        // reach the activity's default handling.
	        if (webview.canGoBack()) {
	        	webview.goBack();
	            resut=true; 
	        } else { 
	            resut=super.onKeyDown(keyCode, event); 
	        } 
	    } else { 
	        resut =super.onKeyDown(keyCode, event); 
	    }  
	    return resut; 
    } 

}
