/*
 * Connects a WebView page's scripts to native screens and local storage. The call method takes a
 * method name and one string argument and routes them to a handler that opens a card, web, image
 * or picture-upload screen, stores test answers, or starts a background service for submission.
 * Answers arrive as JSON and are parsed with Gson into TestAnswer, then copied into UserTestAnswer
 * and tagged with the section's article ID. When the page reports "loadTestAnswer", the stored
 * answers and the accuracy data are pushed back into the page through javascript: URLs, and
 * message 2002 goes to the handler if one was supplied.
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
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.vellaza.R;
import com.vellaza.activity.imageview.ImagePagerActivity;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.bean.book.Section;
import com.vellaza.db.service.bean.user.TestAnswer;
import com.vellaza.db.service.bean.user.UserQuestionAccuracy;
import com.vellaza.db.service.bean.user.UserTestAnswer;
import com.vellaza.db.service.user.UserTestAnswerService;
import com.vellaza.db.service.user.UserTestService;
import com.vellaza.service.BookSectionTestService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页JS调用的接口, 通过 call 分发到各个方法
 */
public class MinVersionJavaScriptinterface {
	/**
	 * Request code passed to startActivityForResult by openUrl and selectPictures, so the host
	 * Activity can tell these results apart in onActivityResult.
	 */
	public static final int LOAD_IMG = 1;
	private Context context;

	private String userName = null;
	private Book book;
	private Section section = null;
	private WebView webview = null;
	/**
	 * Starts as an empty list, so initTestAccuracy sends nothing unless a constructor supplies
	 * entries; the constructors that take lists may set it to null, which that check also covers.
	 */
	private List<UserQuestionAccuracy> userQuestionAccuracyList = new ArrayList<UserQuestionAccuracy>();
	private List<String> eclassIDs = new ArrayList<String>();

	/**
	 * Set only by the eight-argument constructor; onPageLoaded checks it for null before sending.
	 */
	private Handler handler;

	public MinVersionJavaScriptinterface(Context context, String userName,
			Book book, Section section, WebView webview) {
		this.context = context;
		this.userName = userName;
		this.book = book;
		this.section = section;
		this.webview = webview;

	}

	public MinVersionJavaScriptinterface(Context context, String userName,
			Book book, Section section, WebView webview,
			List<UserQuestionAccuracy> userQuestionAccuracyList,
			List<String> eclassIDs) {
		this.context = context;
		this.userName = userName;
		this.book = book;
		this.section = section;
		this.webview = webview;
		this.userQuestionAccuracyList = userQuestionAccuracyList;
		this.eclassIDs = eclassIDs;
	}

	public MinVersionJavaScriptinterface(Context context, String userName,
			Book book, Section section, WebView webview,
			List<UserQuestionAccuracy> userQuestionAccuracyList,
			List<String> eclassIDs, Handler handler) {
		this.context = context;
		this.userName = userName;
		this.book = book;
		this.section = section;
		this.webview = webview;
		this.userQuestionAccuracyList = userQuestionAccuracyList;
		this.eclassIDs = eclassIDs;
		this.handler = handler;
	}

	/**
	 * @param context
	 */
	public MinVersionJavaScriptinterface(Context context) {
		// Every other field is null here, so handlers that read section, webview or userName
		// dereference null unless a fuller constructor was used.
		this(context, null, null, null, null, null, null);

	}

	/**
	 * 执行打开路径
	 * 
	 * @param url
	 */
	public void openUrl(String url) {
		Log.d("文字卡", "文字卡" + url);
		// When VellaZaUtils.isNull reports the url as missing, only a toast is shown and no screen
		// opens.
		if (VellaZaUtils.isNull(url)) {
			Toast.makeText(context, "资源地址错误~", Toast.LENGTH_SHORT).show();
		} else {
			Intent go = null;
			if (isCard(url)) {
				go = new Intent(context, BookSectionCardActivity.class);
			} else {
				go = new Intent(context, BookSectionWebActivity.class);
			}
			// The context is cast to Activity on the next lines, so this handler requires an
			// Activity context.
			go.putExtra("url", url);
			((Activity) context).startActivityForResult(go, LOAD_IMG);
			((Activity) context).overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left_fade);
		}
	}

	/**
	 * 打开图片
	 * 
	 * @param url
	 */
	public void openImageUrl(String url) {
		Intent intent = new Intent(context, BookSectionImageActivity.class);
		intent.putExtra("url", url);
		ActivityOptionsCompat options = ActivityOptionsCompat
				.makeCustomAnimation(context, R.anim.magnify_fade_in,
						R.anim.magnify_fade_out);
		ActivityCompat.startActivity(((Activity) context), intent,
				options.toBundle());
	}

	/**
	 * 打开图片列表
	 * 
	 * @param urls
	 *            图片url列表
	 * @param index
	 *            显示的图片下标
	 */
	public void openImageUrlList(String[] urls, String index) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("imageUrls", urls);
		// The index arrives as text and is parsed here; non-numeric text throws
		// NumberFormatException.
		intent.putExtra("index", Integer.valueOf(index).intValue());
		ActivityOptionsCompat options = ActivityOptionsCompat
				.makeCustomAnimation(context, R.anim.magnify_fade_in,
						R.anim.magnify_fade_out);
		ActivityCompat.startActivity(((Activity) context), intent,
				options.toBundle());
	}

	/**
	 * 保存答题结果, 通过JS接口将答题结果保存在Android
	 * 
	 * @param result
	 *            答题结果
	 */
	public void saveTestResults(String result) {
		UserTestAnswerService srv = new UserTestAnswerService(context);
		// The whole result string is stored under the section's article ID without being parsed.
		srv.saveTestAnswer(section.getArticleID(), result);
	}

	/**
	 * 作用：保存每一道答题的数值, 通过JS接口将答题结果保存在Android 参数：一份答题的json串
	 */
	public void saveTestResult(String result) {
		// parseJson returns null for empty or unparseable input, and in that case nothing is
		// saved.
		UserTestAnswer item = parseJson(result);
		if (item != null) {
			item.setArticleID(section.getArticleID());
			UserTestService ser = new UserTestService(context);
			ser.saveTest(userName, item);
		}
	}

	/**
	 * 作用：提交每一道答题的数值, 通过JS接口将答题结果保存在Android 参数：一份答题的json串
	 */
	public void submitTestResult(String result) {
		// The answer is stored locally first; the string is then parsed again into a separate
		// object, which is handed to the service.
		saveTestResult(result);
		UserTestAnswer item = parseJson(result);
		if (item != null) {
			item.setArticleID(section.getArticleID());
			Intent it = new Intent(context, BookSectionTestService.class);
			Bundle mBundle = new Bundle();
			// putSerializable carries the answer object to BookSectionTestService along with the
			// user name.
			mBundle.putSerializable("item", item);
			it.putExtras(mBundle);
			it.putExtra("userName", userName);
			context.startService(it);
		}
	}

	/**
	 * 
	 * 作用：选择图片, 通过JS接口传递的数据启动图片选择页面
	 */
	public void selectPictures(String json) {
		UserTestAnswer item = parseJson(json);
		if (item != null) {
			Intent it = new Intent((Activity) context,
					BookSectionUploadPictureActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("item", item);
			it.putExtras(mBundle);
			((Activity) context).startActivityForResult(it, LOAD_IMG);
			((Activity) context).overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left_fade);
		}
	}

	/**
	 * 页面加载完成时触发
	 * 
	 * @param type
	 */
	public void onPageLoaded(String type) {
		// Only the type "loadTestAnswer" has an effect; any other value is ignored.
		if (!VellaZaUtils.isNull(type)) {
			if ("loadTestAnswer".equals(type)) {
				initData();
				if (handler != null) {
					// initData only queues its work on the WebView, so this message is sent after
					// the loading is scheduled, not necessarily after it has finished.
					handler.sendEmptyMessage(2002);
				}
			}
		}
	}

	/**
	 * 判断是否为文字卡
	 * 
	 * @param url
	 *            path url
	 * @return
	 */
	private boolean isCard(String url) {
		// Any url containing the external storage path anywhere in its text counts as a card.
		return url
				.contains(Environment.getExternalStorageDirectory()
						.getAbsolutePath());
	}

	/**
	 * 作用：解析从JS中导入来的json字符串
	 * 
	 * @param result
	 * @return
	 */
	private UserTestAnswer parseJson(String result) {
		UserTestAnswer item = null;
		TestAnswer answer = null;
		if (!VellaZaUtils.isNull(result)) {
			try {
				// Building a JSONObject first rejects malformed text with a JSONException, which
				// is logged, and the method then returns null.
				JSONObject jsonObject = new JSONObject(result);
				Gson gson = new Gson();
				answer = gson.fromJson(jsonObject.toString(), TestAnswer.class);
				// Gson returns null for some inputs, such as the JSON literal null, so no answer
				// object is built.
				if (answer == null) {
					return item;
				}
				item = new UserTestAnswer();
				item.setTestID(answer.getTestID());
				item.setAnswer(answer.getAnswer());
				item.setImageUrl(answer.getImageUrl());
				item.setIsCorrect(answer.getIsCorrect());
				item.setQuestionID(answer.getQuestionID());
				item.setReflect(answer.getReflect());
				item.setScore(answer.getScore());
				item.setOtherText(answer.getOtherText());
				item.setUploadDesc(answer.getUploadDesc());
				item.setFileUrl(answer.getFileUrl());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return item;
	}

	/**
	 * 作用：初始化加载测试数据 在测试模块打开时调用这个方法
	 */
	private void initData() {
		// Posting runs both steps on the WebView's thread, whatever thread onPageLoaded was called
		// on; the answers are sent before the accuracy data.
		webview.post(new Runnable() {
			@Override
			public void run() {
				initTestData();
				initTestAccuracy();
			}
		});

	}

	/**
	 * 作用：从数据库中读取出历史版的测试结果并在测试模块中显示出来
	 */
	private void initTestData() {
		UserTestService ser = new UserTestService(context);
		List<UserTestAnswer> list = ser.listTestAnswer(userName,
				section.getArticleID());
		List<TestAnswer> results = new ArrayList<TestAnswer>();
		// A null list sends nothing, while an empty list still sends {"rows":[]}.
		if (list != null) {
			for (UserTestAnswer item : list) {
				if (item != null) {
					TestAnswer answer = new TestAnswer();
					answer.setAnswer(item.getAnswer());
					answer.setImageUrl(item.getImageUrl());
					answer.setIsCorrect(item.getIsCorrect());
					answer.setQuestionID(item.getQuestionID());
					answer.setReflect(item.getReflect());
					answer.setTestID(item.getTestID());
					answer.setScore(item.getScore());
					answer.setOtherText(item.getOtherText());
					answer.setUploadDesc(item.getUploadDesc());
					answer.setFileUrl(item.getFileUrl());
					results.add(answer);
				}
			}
			Gson gson = new Gson();
			String json = gson.toJson(results);
			// With two stored answers this produces {"rows":[{...},{...}]}, which is spliced in
			// unquoted, so the page's initData receives an object literal.
			String result = "{\"rows\":" + json + "}";
			webview.loadUrl("javascript:initData(" + result + ")");
			Log.d("答题结果", (section.getArticleName() + "|" + result + "|答题结果已发送"));
		}
	}

	private void initTestAccuracy() {
		if ((userQuestionAccuracyList != null)
				&& (userQuestionAccuracyList.size() > 0)) {
			String userID = context.getSharedPreferences("userInfo",
					Context.MODE_PRIVATE).getString("USER_ID", "");
			// The quotes are added by hand because the value is spliced into JSON text; a missing
			// preference becomes "".
			userID = "\"" + userID + "\"";
			String roleID = context.getSharedPreferences("userInfo",
					Context.MODE_PRIVATE).getString("ROLE_ID", "");
			roleID = "\"" + roleID + "\"";
			Gson gson = new Gson();
			String jsonTestAccuracy = gson.toJson(userQuestionAccuracyList);
			String result = "{" + "\"userID\":" + userID + ",";
			result += "\"roleID\":" + roleID + ",";
			result += "\"eclassIDs\":" + gson.toJson(eclassIDs) + ",";
			result += "\"rows\":" + jsonTestAccuracy + "}";
			// Unlike initData, the JSON here is wrapped in single quotes, so initTestAccuracy
			// receives a string, for example
			// '{"userID":"u1","roleID":"r2","eclassIDs":["e1"],"rows":[...]}'.
			webview.loadUrl("javascript:initTestAccuracy('" + result + "')");
			Log.d("答题结果", (section.getArticleName() + "|" + result + "|答题正确率已发送"));
		}
	}

	public void call(String methodName, String jsonValue) {
		// A null or empty method name is ignored, and unknown names fall through the chain without
		// any effect.
		if (methodName != null && methodName.length() > 0) {
			if (methodName.equals("openUrl")) {
				MinVersionJavaScriptinterface.this.openUrl(jsonValue);
			} else if (methodName.equals("openImageUrl")) {
				MinVersionJavaScriptinterface.this.openImageUrl(jsonValue);
			} else if (methodName.equals("saveTestResults")) {
				MinVersionJavaScriptinterface.this.saveTestResults(jsonValue);
			} else if (methodName.equals("saveTestResult")) {
				MinVersionJavaScriptinterface.this.saveTestResult(jsonValue);
			} else if (methodName.equals("submitTestResult")) {
				MinVersionJavaScriptinterface.this.submitTestResult(jsonValue);
			} else if (methodName.equals("selectPictures")) {
				MinVersionJavaScriptinterface.this.selectPictures(jsonValue);
			} else if (methodName.equals("onPageLoaded")) {
				MinVersionJavaScriptinterface.this.onPageLoaded(jsonValue);
			} else if (methodName.equals("openImageUrlList")) {
				// 格式: url1,url2,...;下标
				String[] arr = jsonValue.split(";");
				String[] imageUrls = arr[0].split(",");
				String index = arr[1];
				openImageUrlList(imageUrls, index);
			}
		}
	}
}
