/*
 * Hosts a WebView that loads the URL passed as the "val" extra, with a panel for reading and
 * posting comments on the topic given by "topicid". Pages call back into the app through
 * JavaScript bridges. On API 17 and up, named objects are added with addJavascriptInterface. Below
 * that, onPageStarted injects objects of the same names that call prompt() with JSON, which
 * GameWebChromeClient parses and dispatches to GameJavaScriptinterface. Navigating to a "/timeout"
 * URL triggers autoLogin, whose success reloads the first URL.
 */
package com.vellaza.activity.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.game.adapter.AdapterComment;
import com.vellaza.activity.util.CookieUtils;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.game.Comment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("CutPasteId")
public class WEBViewActivity extends BaseActivity implements View.OnClickListener{
	private Button openbar;
	private LinearLayout area5;
	private ListView commentlist;
	private EditText commenttext;
	private Button submit;
	private LinearLayout weblayout;
	/**
	 * The same list instance is given to AdapterComment in initViews, so it is refilled in place
	 * rather than reassigned.
	 */
	private List<Comment> workcomment = new ArrayList<Comment>();
	/**
	 * Set by vilidate to the trimmed input and read by publishComment; cleared after a successful
	 * post.
	 */
	private String commentContent = "";
	private ImageView calculator;
	private ImageView quit;
	private WebView wv;
	private String currenturl;
	private String chapterid;
	private String topicid;
	
	/**
	 * Defaults to -1 when the caller sends no "gridindex"; onClick uses -1 to decide whether to
	 * return position data.
	 */
	private Integer gridindex ;
	private Integer listviewindex;
	private LinearLayout linearLayout1;
	//得到当前的sharedPreferences
	private SharedPreferences sp;
	private String currentUserID;
	private AdapterComment acomment;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newwebview);
		this.hideActiconBar();
		initViews();
		// initEvents attaches listeners to views found by initViews, so it must come second.
		initEvents();
	}
	
	/**
	 * Kept apart from currenturl so that a successful auto-login reloads the page the activity was
	 * opened with, not the one last navigated to.
	 */
	private String initUrl ;
	
	@Override
	protected void initViews() {
		//初始化用户登录信息
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// An empty string when no user is stored; it is still sent as userID and commenterID in
		// later requests.
		currentUserID = sp.getString("USER_ID", "");
		openbar = (Button) this.findViewById(R.id.openbar);
		area5 = (LinearLayout) this.findViewById(R.id.area5);
		commentlist = (ListView) this.findViewById(R.id.commentlist);
		commenttext = (EditText) this.findViewById(R.id.commenttext);
		submit = (Button) this.findViewById(R.id.submit);
		weblayout = (LinearLayout) this.findViewById(R.id.weblayout);
		calculator = (ImageView) this.findViewById(R.id.calculator);
		quit = (ImageView) this.findViewById(R.id.quit);
		wv = (WebView) this.findViewById(R.id.webView1);
		linearLayout1 = (LinearLayout) this.findViewById(R.id.linearLayout1);
		Intent intent= getIntent();
		String parame = intent.getStringExtra("val");
		gridindex = intent.getIntExtra("gridindex", -1);
		listviewindex = intent.getIntExtra("listviewindex", 0);
		chapterid= intent.getStringExtra("chapterid");
		String isback= intent.getStringExtra("isback");
		Integer isshowcomment = intent.getIntExtra("isshowcomment", 0);
		// The comment area keeps its layout-defined visibility unless the caller passes
		// isshowcomment=1.
		if(isshowcomment == 1)
		{
			linearLayout1.setVisibility(View.VISIBLE);
		}
		topicid=intent.getStringExtra("topicid");
		acomment = new AdapterComment(this, this.workcomment);
		commentlist.setAdapter(acomment);
		calculator.setVisibility(View.GONE);
		// Only an "isback" extra of exactly "y" shows the quit button.
		if(isback != null && isback.equals("y"))
		{
			quit.setVisibility(View.VISIBLE);
		}else{
			quit.setVisibility(View.GONE);
		}
		wv.setBackgroundColor(Color.parseColor("#000000")); 
		WebSettings set=wv.getSettings();
		wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		set.setJavaScriptEnabled(true);		
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		CookieUtils.getInstance(this).synCookies("");
		// 硬件加速
        wv.isHardwareAccelerated();
        initUrl = parame;
        // JavascriptInterface annotations take effect from API 17, so objects are exposed directly
        // there; older versions take the prompt route set up in the else branch and in
        // onPageStarted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        	//for after android 4.2
        	wv.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void performClick() {
                    // Lets the page close the activity with RESULT_OK and no extras, unlike the
                    // quit button, which may return indices.
                    setResult(RESULT_OK);
                    finish();
                }
            }, "androidback");
        	wv.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void performClick() {
                }
            }, "showIosWebView");
        	wv.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void performClick() {
                	// Bridge methods run on the WebView's JavaScript thread, so the view change is
                	// posted to the UI thread.
                	runOnUiThread(new Runnable() {
                		@Override
                		public void run() {
                			calculator.setVisibility(View.VISIBLE);
                		}
                	});
                }
            }, "showCalculator");
        	wv.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void performClick() {
                }
            }, "timeout");
        }else{
        	//for before android 4.2
            GameJavaScriptinterface gameJavaScriptinterface = new GameJavaScriptinterface();
            wv.setWebChromeClient(new GameWebChromeClient(gameJavaScriptinterface));
        }           
		wv.loadUrl(parame);
		currenturl =  parame;
		wv.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				//提示超时
				if (url.contains("/timeout")) {
					//自动登录
					autoLogin(sucListener);
				}

				currenturl = url;
				view.loadUrl(url);
				// Returning true after loading the URL here keeps every link inside this WebView
				// and lets currenturl follow it.
				return true;
			}
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	showLongToast("url加载错误");
                 }
			@Override 
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each injected object is defined only if the page has none of that name yet, so a
				// later page start does not replace an existing one.
				if (Build.VERSION.SDK_INT < 17) {
					//for before android 4.2
					view.loadUrl("javascript:" +
							"if(window.androidback == undefined){" +
								"window.androidback={" +
								"performClick:function(){" +
									"prompt('{\"methodName\":\"performClick\",\"jsonValue\":\"androidback\"}')" +
								"}" +
							"}};" +
							"if(window.showCalculator == undefined){" +
							"window.showCalculator={" +
							"performClick:function(){" +
								"prompt('{\"methodName\":\"performClick\",\"jsonValue\":\"showCalculator\"}')" +
							"}" +
						"}};");
				}
			}
		});
		commentlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override  
            public void onItemClick(AdapterView<?> parent, View view, int position,  
                    long id) {
				// Any tap on a comment switches the main screen to the rbFour tab and closes this
				// activity; the cast assumes the registered "MainActivity" entry is a
				// MainActivity.
				Activity activity = TouchActivityManagerUtil.getInstance().getActivity("MainActivity");
				((MainActivity)activity).switchContent(R.id.rbFour);
				finish();
            }  
      });
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
	
		case R.id.quit:
			// A caller that supplied gridindex gets back listviewindex, gridindex and chapterid so
			// it can restore its position.
			if(gridindex != -1)
			{	
				Intent outintent=new Intent();
	            outintent.putExtra("listviewindex", listviewindex);
	            outintent.putExtra("gridindex", gridindex);
	            outintent.putExtra("chapterid", chapterid);
	            setResult(RESULT_OK,outintent);
			}else
			{
				setResult(RESULT_OK);
			}
            finish();
		    break;
		case R.id.openbar:
			// Comments are fetched each time the panel opens, not when it closes.
			if(area5.getVisibility() == View.GONE)
			{
				area5.setVisibility(View.VISIBLE);
				this.loadComments();
			}
			else
			{
				area5.setVisibility(View.GONE);
			}
			break;
			
		case R.id.submit:
			publishComment();
			break;
			
		case R.id.calculator:
			Intent intent = new Intent();
			// Targets one specific calculator component; where it is absent the exception is
			// caught and the tap has no visible effect.
			intent.setClassName("com.android.calculator2",
			        "com.android.calculator2.Calculator");
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
			
		default:
			break;
		}
	}
	
	// 自动登录成功后重新加载初始页面
	private HttpSucListener<JSONObject> sucListener = new HttpSucListener<JSONObject>(this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			// Cookies are synced again, the same call made before the first load, before reloading
			// initUrl.
			CookieUtils.getInstance(WEBViewActivity.this).synCookies("");
			wv.loadUrl(initUrl);
		}
	};
	
	public void loadComments() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("parameters[topicID]", topicid);
		params.put("parameters[userID]", currentUserID);
		// A page size of 999 starting at row 0 fetches up to 999 comments in one request, newest
		// first by createDate.
		params.put("pager.pageSize", 999);
		params.put("pageNo",1);
		params.put("pager.startRow", 0);
		params.put("sort", "createDate");
		params.put("direction", "DESC");

		String url = getResources().getString(R.string.json_app_comments_api);
		HttpConnectionUtils connection = new HttpConnectionUtils(this,
				jsonAppCommentsSucListener, null);
		if (connection.isConnect()) {
			connection.post(url, new JSONObject(params));
		} else {
			showShortToast(R.string.connection_close);
		}

	}
	
	private HttpSucListener<JSONObject> jsonAppCommentsSucListener = new HttpSucListener<JSONObject>(
			this) {

		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);

			try {

				String code = (String) response.get("code");
				if ("200".equals(code)) {
					JSONArray items = response.getJSONArray("info");
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<Comment>>() {
					}.getType();

					// Cleared and refilled in place because acomment holds this same list;
					// reassigning workcomment would leave the adapter on the old list.
					workcomment.clear();
					workcomment.addAll((List<Comment>) gson.fromJson(items.toString(), type));
					acomment.notifyDataSetChanged();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Returns null when valid and a message otherwise. It also stores the trimmed text in
	 * commentContent, which publishComment sends. It accepts 1 to 50 characters after trimming: more
	 * is rejected.
	 */
	private String vilidate() {
		String errorMsg = null;
		commentContent = commenttext.getText().toString().trim();
		if (TextUtils.isEmpty(commentContent)) {
			errorMsg = "请输入评论内容";
		} else if (commentContent.length() > 50) {
			errorMsg = "评论内容最多不能超过50个字";
		} 
		return errorMsg;
	}
	
	private void publishComment() {
		String errorMsg = vilidate();

		if (!TextUtils.isEmpty(errorMsg)) {
			showShortToast(errorMsg);
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("topicID", topicid);
		// Each comment is posted with isAnonymous set to "1".
		params.put("isAnonymous", "1");
		params.put("commenterID", currentUserID);
		params.put("content", commentContent);
		String url = getResources().getString(R.string.save_app_comments);
		HttpConnectionUtils connection = new HttpConnectionUtils(this,
				new HttpSucListener<JSONObject>(this){

					@Override
					public void onResponse(JSONObject response) {
						super.onResponse(response);
			            try {
			            	String code = (String) response.get("code");
			                
			                if("200".equals(code)){
				            		// On success the field and stored text are cleared and the
				            		// list is refetched in the newest-first order requested by
				            		// loadComments.
				            		commenttext.setText("");
				            		commentContent = "";
				            		loadComments();
			                }
			            } catch (JSONException e) {
			               e.printStackTrace();
			            }						
					}
				}, null);
		if (connection.isConnect()) {
			connection.post(url, new JSONObject(params));
		} else {
			showShortToast(R.string.connection_close);
		}
	}
	
	@Override
	protected void initEvents() {
		// commentlist gets its own listener in initViews; only these four views go through
		// onClick.
		openbar.setOnClickListener(this);
		submit.setOnClickListener(this);
		calculator.setOnClickListener(this);
		quit.setOnClickListener(this);
	}

    /**
     * Used only below API 17, where its methods are reached through call from GameWebChromeClient
     * rather than exposed to the page.
     */
    private class GameJavaScriptinterface {
        public void performClick() {
        	setResult(RESULT_OK);
        	finish();
        }
        /**
         * call runs on the worker thread started in onJsPrompt, hence the post to the UI thread.
         */
        public void showCalculator() {
        	runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			calculator.setVisibility(View.VISIBLE);
        		}
        	});
        }

        public void call(String methodName) {
            // A null, empty or unrecognized name does nothing.
            if (methodName != null && methodName.length() > 0) {
                if (methodName.equals("performClick")) {
                    performClick();
                } else if (methodName.equals("showCalculator")) {
                    showCalculator();
                }
            }
        }
    }

    private class GameWebChromeClient extends WebChromeClient {

        private GameJavaScriptinterface gameJavaScriptinterface;

        public GameWebChromeClient(GameJavaScriptinterface gameJavaScriptinterface) {
            this.gameJavaScriptinterface = gameJavaScriptinterface;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, final String message, String defaultValue, JsPromptResult result) {
            // The JSON is parsed on a separate thread; malformed JSON is caught, and a missing
            // methodName yields null, which call ignores.
            if (Build.VERSION.SDK_INT < 17) {
                //for before android 4.2
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(message);
                            String methodName = object.optString("methodName", null);
                            gameJavaScriptinterface.call(methodName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
            // Every prompt is cancelled and reported as handled, so no dialog appears and the
            // page's prompt() returns null.
            result.cancel();
            return true;
        }
    }
}
