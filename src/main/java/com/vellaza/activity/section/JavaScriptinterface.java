/*
 * Bridges page JavaScript to the app: the page calls the annotated methods to open links, images
 * or the picture picker, to save or submit test answers parsed from JSON, and to report that it
 * has loaded. Book, chapter, section, user name and the accuracy lists come in through the
 * constructors and are read by those calls, so every call that reads section needs it non-null.
 * When the page reports "loadTestAnswer", stored answers and accuracy data are pushed back into it
 * through its initData and initTestAccuracy functions on the WebView's thread. An optional Handler
 * then gets message 2002.
 */
package com.vellaza.activity.section;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.vellaza.R;
import com.vellaza.activity.imageview.ImagePagerActivity;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.shell.CommandExecution;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.bean.book.Chapter;
import com.vellaza.db.service.bean.book.Section;
import com.vellaza.db.service.bean.user.TestAnswer;
import com.vellaza.db.service.bean.user.UserQuestionAccuracy;
import com.vellaza.db.service.bean.user.UserTestAnswer;
import com.vellaza.db.service.user.UserTestAnswerService;
import com.vellaza.db.service.user.UserTestService;
import com.vellaza.service.BookSectionTestService;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能： 本类解决Android与Js交互的接口
 * 		
 * 说明： WebView里面加载一个网页，网页中的元素被点击时会触发相应的onclick方法，
 * 		在该onclick方法中回调本类的java方法即可。
 */
public class JavaScriptinterface {
	/**
	 * Cast to Activity by every method that starts an activity, so it must be an Activity there;
	 * startService and the preference reads need only a Context.
	 */
	private Context context;
	private String userName = null;
	private Book book 	= null;
	private Chapter chapter = null;
	private Section section = null;
	private String href = null;
	private WebView webview = null;
	/**
	 * These lists start empty, but the eight- and nine-argument constructors replace them with
	 * whatever is passed, null included, which is why initTestAccuracy checks for null.
	 */
	private List<UserQuestionAccuracy> userQuestionAccuracyList = new ArrayList<UserQuestionAccuracy>();
	private List<String> eclassIDs = new ArrayList<String>();
	
	public final static int LOAD_IMG = 0x01;
	
	/**
	 * Optional; when set, it gets message 2002 after onPageLoaded("loadTestAnswer") has queued the
	 * data push.
	 */
	private Handler handler;//消息处理接口
	
	/**
	 * 只传入上下文的构造方法
	 * @param context
	 */
	public JavaScriptinterface(Context context) {
		// Passes null for all other fields, so only calls that need nothing but the context, such
		// as openImageUrl and openImageUrlList, work with this instance; calls that read section
		// would hit a null section.
		this(context, null, null, null, null, null, null, null);
	}

	public JavaScriptinterface(Context context, String userName, Book book, 
			Chapter chapter, Section section, WebView webview, 
			List<UserQuestionAccuracy> userQuestionAccuracyList, List<String> eclassIDs) {
		this.context 	= context;
		this.userName 	= userName;
		this.book 		= book;
		this.chapter 	= chapter;
		this.section 	= section;
		this.webview 	= webview;
		this.userQuestionAccuracyList = userQuestionAccuracyList;
		this.eclassIDs 	= eclassIDs;
	}
	
	public JavaScriptinterface(Context context, String userName, Book book, 
			Chapter chapter, Section section, WebView webview, 
			List<UserQuestionAccuracy> userQuestionAccuracyList, List<String> eclassIDs,
			Handler handler) {
		this.context 	= context;
		this.userName 	= userName;
		this.book 		= book;
		this.chapter 	= chapter;
		this.section 	= section;
		this.webview 	= webview;
		this.userQuestionAccuracyList = userQuestionAccuracyList;
		this.eclassIDs 	= eclassIDs;
		this.handler	= handler;
	}
	
	/**
	 * Leaves handler null and keeps the empty default lists, so initTestAccuracy sends
	 * nothing.
	 */
	public JavaScriptinterface(Context context, String userName, Book book, 
			Chapter chapter, Section section, WebView webview) {
		this.context 	= context;
		this.userName 	= userName;
		this.book 		= book;
		this.chapter 	= chapter;
		this.section 	= section;
		this.webview 	= webview;
	}
	
	/**
	 * Read only by openUrl, which forwards it in the extras of a GGB card page.
	 */
	public void setHref(String href) {
		this.href = href;
	}
	
	
//================================================================  供JS调用的Java函数 =================================================================	
	/**
	 * 打开超链接地址
	 * 
	 * 文字卡地址在文字卡页面中打开，其余地址在网页页面中打开
	 */
	@JavascriptInterface  
	public void openUrl(String url) {  
		Log.d("文字卡", "文字卡" + url);
		if(VellaZaUtils.isNull(url)) {
			Toast.makeText(context, "资源地址错误~", Toast.LENGTH_SHORT).show();
		} else {
				Intent intent = null;
				boolean isGGBFile = isGGBFile(url);
				Log.d("WebView", "Open file is ggb file: " + isGGBFile);
				if(isCard(url)) {
					intent = new Intent(context, BookSectionCardActivity.class);
					intent.putExtra("isGGBFile", isGGBFile);
					if(isGGBFile) {
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("book", book);
						mBundle.putSerializable("chapter", chapter);
						mBundle.putSerializable("section", section);
						mBundle.putString("userName", userName);
						// These casts require the accuracy list to be Serializable and eclassIDs
						// to be an ArrayList or null, otherwise a ClassCastException is thrown.
						mBundle.putSerializable("userQuestionAccuracyList", (Serializable)userQuestionAccuracyList);
						mBundle.putStringArrayList("eclassIDs", (ArrayList<String>)eclassIDs);
						mBundle.putString("href", href);
						intent.putExtras(mBundle);
					}
				} else {
					intent = new Intent(context, BookSectionWebActivity.class);
				}
				// Set for both targets, after the card-only extras.
				intent.putExtra("url", url);
				((Activity) context).startActivityForResult(intent, 1);
				((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_fade); 
		}
	}  
	
	/**
	 * 打开单张图片
	 * 如<img  src="xxxxxxx.jpg" onclick="openImageUrl('xxxxxxx.jpg')" class="img">
	 * @param url
	 */
	@JavascriptInterface
	public void openImageUrl(String url) {  
		Intent intent = new Intent(context, BookSectionImageActivity.class);
		intent.putExtra("url", url);
		ActivityOptionsCompat compat = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.magnify_fade_in, R.anim.magnify_fade_out);
		ActivityCompat.startActivity((Activity) context, intent, compat.toBundle());
	}
	
	/**
	 * 打开图片列表，从指定位置开始浏览
	 * @param urls
	 * @param index
	 */
	@JavascriptInterface
	public void openImageUrlList(String[] urls, String index) {  
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("imageUrls", urls);
		// The index arrives as a string, so "2" becomes 2, while a non-numeric value throws
		// NumberFormatException from Integer.valueOf.
		intent.putExtra("index", Integer.valueOf(index).intValue());
		ActivityOptionsCompat compat = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.magnify_fade_in, R.anim.magnify_fade_out);
		ActivityCompat.startActivity((Activity) context, intent, compat.toBundle());
	}  
	
	/**
	 * 保存测验结果
	 * @param result
	 */
	@JavascriptInterface
	public void saveTestResults(String result) {
		// Stores the raw result text under the section's article ID without parsing it, unlike
		// saveTestResult.
		UserTestAnswerService service = new UserTestAnswerService(context);
		service.saveTestAnswer(section.getArticleID(), result);
	}
	
	/**
	 * 保存测验结果
	 * @param json
	 */
	@JavascriptInterface
	public void saveTestResult(String json) {
		// Blank or unparseable JSON gives null and is dropped without any message; parseJson does
		// not set the article ID, so it is taken from section here.
		UserTestAnswer item = parseJson(json);
		if(item != null) {
			item.setArticleID(section.getArticleID());
			
			UserTestService service = new UserTestService(context);
			service.saveTest(userName, item);
		}
	}
	
	/**
	 * 提交测验结果
	 * @param json
	 */
	@JavascriptInterface
	public void submitTestResult(String json) {
		// Saves locally first, then parses the same JSON again to hand a separate copy to
		// BookSectionTestService together with the user name; if parsing fails, neither step does
		// anything.
		saveTestResult(json);
		UserTestAnswer item = parseJson(json);
		if(item != null) {
			item.setArticleID(section.getArticleID());
			
			Intent it = new Intent(context,BookSectionTestService.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("item", item);
			it.putExtras(mBundle);
			
			it.putExtra("userName", userName);
			context.startService(it);
		}
	}
	
	/**
	 * 选择图片
	 * @param json
	 */
	@JavascriptInterface
	public void selectPictures(String json) {
		UserTestAnswer item = parseJson(json);
		if(item != null) {
			// The parsed answer, which has no article ID set, goes to the upload activity, started
			// with request code 1 as in openUrl.
			Intent it = new Intent((Activity)context, BookSectionUploadPictureActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("item", item);
			it.putExtras(mBundle);
			((Activity) context).startActivityForResult(it, 1);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_fade); 
		}
	}
	
	/**
	 * Load页面调用
	 * @param type
	 */
	@JavascriptInterface
	public void onPageLoaded(String type) {
		// Any other type, including blank or null, is ignored. initData only queues the push onto
		// the WebView's thread and returns at once, and the handler message follows it.
		if (!VellaZaUtils.isNull(type) && "loadTestAnswer".equals(type)) {
			initData();
			if(handler != null) {
				// 通知答题数据已加载
				handler.sendEmptyMessage(2002);
			}
		}
	}
	
//================================================================  Function  =================================================================
	/**
	 * 判断对象是否是文字卡
	 * @param url
	 * @return
	 */
	private boolean isCard(String url) {
		// A plain substring test, so the storage path may appear anywhere in the url, even inside
		// a query parameter.
		return url.contains(Environment.getExternalStorageDirectory().getAbsolutePath());
	}
	
	/**
	 * 判断GGB文件
	 * @param url
	 * @return
	 */
	private boolean isGGBFile(String url) {
		// A malformed url, which URI.create rejects, is treated as not a GGB file.
		URI u;
		try {
			u = URI.create(url);
		} catch (IllegalArgumentException e) {
			return false;
		}
		u.getQuery();
		File f = new File(u.getPath());
		boolean isExists = f.exists();
		Log.d("WebView", "The check file \""+url+"\" is exists :" + isExists);
		StringBuilder commandBuilder = new StringBuilder();
		// The command asks grep whether the file contains the text geogebraweb and echoes 1 or 0
		// accordingly.
		commandBuilder.append("grep -q ");
		commandBuilder.append("\"geogebraweb\"" + " ");
		// 路径加单引号，防止被shell解析
		commandBuilder.append("'" + f.getAbsolutePath().replace("'", "'\\''") + "'");
		commandBuilder.append(" && echo \"1\" || echo \"0\"");
		CommandExecution.execCommand(commandBuilder.toString(), false);
		return false;
	}
	
	/**
	 * 解析JSON数据
	 * @param json
	 * @return
	 */
	private UserTestAnswer parseJson(String json) {
		// Checks the text with JSONObject first, so malformed text or a JSON array throws
		// JSONException, which is caught and yields null. A valid object is mapped by Gson into a
		// TestAnswer and copied field by field, leaving articleID for the caller.
		UserTestAnswer result = null;
		if (!VellaZaUtils.isNull(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				Gson gson = new Gson();
				TestAnswer item = gson.fromJson(obj.toString(), TestAnswer.class);
				if (item != null) {
					result = new UserTestAnswer();
					result.setTestID(item.getTestID());
					result.setAnswer(item.getAnswer());
					result.setImageUrl(item.getImageUrl());
					result.setIsCorrect(item.getIsCorrect());
					result.setQuestionID(item.getQuestionID());
					result.setReflect(item.getReflect());
					result.setScore(item.getScore());
					result.setOtherText(item.getOtherText());
					result.setUploadDesc(item.getUploadDesc());
					result.setFileUrl(item.getFileUrl());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 初始化页面数据
	 * 加载答题数据
	 * 加载答题正确率数据
	 */
	private void initData() {
		// JavascriptInterface methods run on a WebView background thread, while loadUrl must be
		// called on the UI thread, so the work is posted to the WebView. Answers are sent before
		// accuracy.
		webview.post(new Runnable() {

			@Override
			public void run() {
				//加载答题数据
				initTestData();
				//加载答题正确率数据
				initTestAccuracy();
			}
		});
	}
	
	/**
	 * 初始化答题数据
	 */
	private void initTestData() {

		UserTestService service = new UserTestService(context);
		// Reads the stored answers for this user and article; a null list sends nothing, while an
		// empty list still sends {"rows":[]}.
		List<UserTestAnswer> items = service.listTestAnswer(userName, section.getArticleID());
		List<TestAnswer> results = new ArrayList<TestAnswer>();
		if (items != null) {
			for (UserTestAnswer item : items) {
				// Null entries are skipped rather than serialised.
				if (item != null) {
					TestAnswer ta = new TestAnswer();
					ta.setAnswer(item.getAnswer());
					ta.setImageUrl(item.getImageUrl());
					ta.setIsCorrect(item.getIsCorrect());
					ta.setQuestionID(item.getQuestionID());
					ta.setReflect(item.getReflect());
					ta.setTestID(item.getTestID());
					ta.setScore(item.getScore());
					ta.setOtherText(item.getOtherText());
					ta.setUploadDesc(item.getUploadDesc());
					ta.setFileUrl(item.getFileUrl());
					results.add(ta);
				}
			}

			// 将答题数据发送给页面中的JS函数
			Gson gson = new Gson();
			String jsonArray = gson.toJson(results);
			// Wraps the array as {"rows":[...]}, which the page receives as a JavaScript object
			// literal, not as a string.
			String answer = "{\"rows\":" + jsonArray+"}";
			webview.loadUrl("javascript:initData(" + answer.replace("%", "\\u0025") + ")");
			Log.d("答题结果", section.getArticleName()+"|"+answer+"|答题结果已发送");
		} 
	}
	
	/**
	 * 初始化答题正确率
	 */
	private void initTestAccuracy()  {
		// Nothing is sent when the list is null or empty.
		if (userQuestionAccuracyList != null && userQuestionAccuracyList.size() > 0) {
			String userID = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("USER_ID", "");
			// quote turns each value into a JSON string literal, e.g. a"b becomes "a\"b", so it
			// can be spliced into the object text.
			userID = JSONObject.quote(userID);
			String roleID = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("ROLE_ID", "");
			roleID = JSONObject.quote(roleID);
			Gson gson = new Gson();
			String jsonArray = gson.toJson(userQuestionAccuracyList);
			// eclassIDs is serialised as a JSON array, or as null when the list is null.
			String accuracy = "{\"userID\":" + userID + ",\"roleID\":" + roleID + ",\"eclassIDs\":" + gson.toJson(eclassIDs) + ",";
			accuracy += "\"rows\":" + jsonArray + "}";

			// Unlike initTestData, the payload is sent as a single-quoted string, so the page
			// function receives JSON text, and escapeJsString keeps the JSON's own quotes and
			// backslashes intact inside that literal.
			webview.loadUrl("javascript:initTestAccuracy('" + escapeJsString(accuracy) + "')");
			Log.d("答题结果", section.getArticleName()+"|"+accuracy+"|答题正确率已发送");
		} 
	}
	
	/**
	 * 转换为JS单引号字符串字面量内容
	 * @param s
	 * @return
	 */
	public static String escapeJsString(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			// % is escaped because loadUrl percent-decodes the URL before running it.
			case '%': sb.append("\\u0025"); break;
			case '<': sb.append("\\u003c"); break;
			default:
				if (c == (char) 0x2028 || c == (char) 0x2029) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
}
