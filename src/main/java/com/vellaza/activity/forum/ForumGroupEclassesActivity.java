/*
 * Loads the classes linked to a book, lets the teacher pick one, then fetches per-question answer
 * rates for that class and hands them back to the calling screen. onCreate sets up the views and
 * then calls listEclass. listEclass sends a GET request, and eclassSucListener parses the reply
 * into eclassList and shows it through ForumGroupEclassesAdapter. Row clicks keep selectViewMap
 * down to the one selected row's view and set classID. The right navigation button then calls
 * getBookAnswerRate, which posts that class and the bookID. rateSucListener turns the reply into
 * UserQuestionAccuracy objects, puts them with eclassIDs in a result intent and finishes.
 */
package com.vellaza.activity.forum;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.forum.adapter.ForumGroupEclassesAdapter;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.book.BookTeacherEclass;
import com.vellaza.db.service.bean.user.UserQuestionAccuracy;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择书本相应班级信息
 */
public class ForumGroupEclassesActivity extends BaseActivity {
	
	private Button backBtn;
	private Button finishBtn;
	
	private TextView titleTextView;
	
	// 列表为空的 view
	private LinearLayout emptyView = null;
	// 列表 ListView
	private ListView listView = null;
	// 网络连接失败
	private LinearLayout connectionFailView = null;	
	//loading
	private LoadingDialogUtil loadingDialog = null;
	// 保存所有班级的信息
	private List<BookTeacherEclass> eclassList = new ArrayList<BookTeacherEclass>();
	// 当前登录人 accessToken
	private String accessToken = "";
	// 选择的教材本 ID
	private String bookID = "";
	// 班级列表适配器
	private ForumGroupEclassesAdapter listItemAdapter = null;
	// 保存选中班级的 View
	private Map<Integer, View> selectViewMap = new HashMap<Integer, View>();
	// 选择班级的 ID
	private String classID = null;
	/**
	 * Base label of the confirm button; "(1)" is appended while a class is selected and dropped
	 * again on deselect.
	 */
	private String okText = "确定";
	private String finishText = "";
	/**
	 * Rebuilt on each confirm to hold exactly the selected class ID; it is sent in the request
	 * body and also returned in the result intent.
	 */
	private List<String> eclassIDs = new ArrayList<String>();
	
	private Drawable navigationDrawable = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_group_eclasses);
		hideActiconBar();
		initViews();
		initEvents();
		listEclass();
	}
	
	@Override
	protected void onResume() {
		// Reloaded on every resume and set to alpha 255, fully opaque, so the action bar
		// background is reset each time the screen comes back.
		navigationDrawable = getResources().getDrawable(
				R.drawable.top_navigation_bg);
		navigationDrawable.setAlpha(255);
		actionBar.setBackgroundDrawable(navigationDrawable);

		super.onResume();
	}
	
	@Override
	protected void initViews() {
		accessToken = TouchActivityManagerUtil.getAccessToken(this);
		
		// If the extra is absent, bookID is null, and string concatenation later adds the text
		// null to the query.
		bookID = getIntent().getStringExtra("bookID");
		
		backBtn = (Button) findViewById(R.id.navigation_left);
		finishBtn = (Button) findViewById(R.id.navigation_Right);
		// The button starts with the plain label because nothing is selected yet.
		finishText = okText;
		finishBtn.setText(finishText);
		titleTextView = (TextView) findViewById(R.id.navigation_label);
		titleTextView.setText(getResources().getString(R.string.select_eclass));
		
		emptyView = (LinearLayout) findViewById(R.id.teacher_add_eclass_empty);
		connectionFailView = (LinearLayout) findViewById(R.id.connection_fail);
		listView = (ListView) findViewById(R.id.group_eclass_list);
	}

	@Override
	protected void initEvents() {
		backBtn.setOnClickListener(listener);
		finishBtn.setOnClickListener(listener);
	}
	
	/**
	 * 从服务器获取教师所带班级的信息
	 */
	private void listEclass() {
		String url = getResources().getString(R.string.teacher_book_all_eclass_api);
		HttpConnectionUtils connection =
				new HttpConnectionUtils(this, eclassSucListener, errorListener);
		if (connection.isConnect()) {
			if (loadingDialog == null) {
				loadingDialog = LoadingDialogUtil.createSquareDialog(this, "正在加载...");
			}
			loadingDialog.show();
			
			// bookID is appended as is, without URL encoding.
			url += "?bookID=" + bookID;
			connection.get(url);
		} else {
			// Offline, both the list and the empty view are hidden and only a toast is shown;
			// connectionFailView is left unchanged.
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			showShortToast(getResources().getString(R.string.connection_close));
		}
	}
	
	/**
	 * 异步连接请求，获取服务器班级数据，并填充 List
	 */
	private HttpSucListener<JSONObject> eclassSucListener = new HttpSucListener<JSONObject>(this) {
		
		@SuppressWarnings("unchecked")
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = (String) response.get("code");
				if ("200".equals(code)) {
					// Here the rows are nested under an info object, not at the top level of the
					// reply.
					JSONArray items = response.getJSONObject("info").getJSONArray("rows");
					Gson gson = new Gson();
		    		Type type = new TypeToken<ArrayList<BookTeacherEclass>>() {}.getType();
		    		eclassList = gson.fromJson(items.toString(), type);
					// An empty rows array hides the list and shows the empty view.
					if (eclassList.size() == 0) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						
				    	listItemAdapter = new ForumGroupEclassesAdapter(
				    			ForumGroupEclassesActivity.this, eclassList);
				    	
				    	listView.setAdapter(listItemAdapter);
				    	listView.setVisibility(View.VISIBLE);
				    	
				    	listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() 
				    	{
							
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
								// 获取所点击班级的信息
				        		BookTeacherEclass eclass = (BookTeacherEclass) listItemAdapter.getItem(position);
				        		// Clicks that deliver no row view change nothing.
				        		if (null != view) {
				        			// 获取 ImageView
				        			ImageView itemImage = (ImageView) view.findViewById(R.id.book_add_eclass_datarow_ic_right);
				        			// 判断item中的ImageView标志是否显示
				        			if (itemImage.getVisibility() == View.GONE) {
				        				// 如果没有显示出来，则显示ImageView，并取消之前的选中
				        				itemImage.setVisibility(View.VISIBLE);
				        				if (!selectViewMap.isEmpty() && selectViewMap.size() > 0) {
											Iterator<Map.Entry<Integer, View>> iter = selectViewMap.entrySet().iterator();  
											while (iter.hasNext()) { 
												Map.Entry<Integer, View> entry = (Map.Entry<Integer, View>) iter.next();
												Integer key = entry.getKey();
												View value = entry.getValue();
												ImageView oldSelectImage = (ImageView) value.findViewById(R.id.book_add_eclass_datarow_ic_right);
												oldSelectImage.setVisibility(View.GONE);
												selectViewMap.remove(key);
											}
										}
				        				// The map is emptied before this put, so it never holds
				        				// more than one entry.
				        				selectViewMap.put(position, view);
				        				finishBtn.setText(okText + "(1)");
				        				classID = String.valueOf(eclass.getEclassID());
				        			} else if (itemImage.getVisibility() == View.VISIBLE) {
				        				// 如果显示，则隐藏
				        				itemImage.setVisibility(View.GONE);
				        				Iterator<Map.Entry<Integer, View>> iter = selectViewMap.entrySet().iterator();  
										while (iter.hasNext()) { 
											Map.Entry<Integer, View> entry = (Map.Entry<Integer, View>) iter.next();
											Integer key = entry.getKey();
											View value = entry.getValue();
											ImageView oldSelectImage = (ImageView) value.findViewById(R.id.book_add_eclass_datarow_ic_right);
											oldSelectImage.setVisibility(View.GONE);
											selectViewMap.remove(key);
										}
				        				finishBtn.setText(okText);
				        				classID = "";
				        			}
				        		}
							}
				    		
				    	});
					}
				} else {
					listView.setVisibility(View.GONE);
		    		emptyView.setVisibility(View.VISIBLE);
				}
	    		// Runs after both the success and the non-200 branches.
	    		loadingDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				loadingDialog.dismiss();
			}
		}
	};
	
	/**
	 * 网络异常显示
	 */
	private HttpErrListener errorListener = new HttpErrListener(this) {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed request hides the list and shows the connection-failure view instead of the
			// empty view.
			loadingDialog.dismiss();
    		listView.setVisibility(View.GONE);
    		connectionFailView.setVisibility(View.VISIBLE);
			super.onErrorResponse(error);
		}
	};
	
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.navigation_left : {
					ForumGroupEclassesActivity.this.finish();
					// The back button closes the screen with the reverse slide animation and sets
					// no result.
					overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
				} break;
				case R.id.navigation_Right : {
					// classID is null before any pick and "" after a deselect; both show the
					// prompt instead of sending a request.
					if (null != classID && classID.length() > 0) {
						getBookAnswerRate();
					} else {
						showShortToast("请选择班级");
					}
					
				} break;
				default:
					break;
			}
		}
	};
	
	private void getBookAnswerRate() {
		// Clearing first ensures the request carries only the class selected now, not classes from
		// earlier confirms.
		eclassIDs.clear();
		eclassIDs.add(classID);
		String url = getResources().getString(R.string.get_book_answer_rate_api);
		HttpConnectionUtils connection =
				new HttpConnectionUtils(this, rateSucListener, rateErrorListener);
		if (connection.isConnect()) {
			if (loadingDialog == null) {
				loadingDialog = LoadingDialogUtil.createSquareDialog(this, "正在加载...");
			}
			loadingDialog.show();
			
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("eclassIDs", eclassIDs);
			params.put("bookID", bookID);
			// The map becomes the JSON body with the keys eclassIDs and bookID.
			connection.post(url, new JSONObject(params));
		} else {
			showShortToast(getResources().getString(R.string.connection_close));
		}
	}

	/**
	 * 查询班级每章节、每道题的正确率异步接口
	 */
	private HttpSucListener<JSONObject> rateSucListener = new HttpSucListener<JSONObject>(this) {
		
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = (String) response.get("code");
				// A non-200 code only closes the dialog; the screen stays open and no result is
				// set.
				if ("200".equals(code)) {
					JSONArray items = response.getJSONArray("rows");
					List<UserQuestionAccuracy> userQuestionAccuracyList = parseUserQuestionList(items);
					Intent intent = new Intent();
		            Bundle mBundle = new Bundle();
		            // The cast holds because parseUserQuestionList always returns an ArrayList,
		            // which is Serializable.
		            mBundle.putSerializable("userQuestionAccuracyList", (Serializable) userQuestionAccuracyList);
		            mBundle.putStringArrayList("eclassIDs", (ArrayList<String>)eclassIDs);  
		            intent.putExtras(mBundle);
		            // Result code 1 carries both extras, userQuestionAccuracyList and eclassIDs,
		            // back to the calling activity.
		            setResult(1, intent);
		            ForumGroupEclassesActivity.this.finish();
		            overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
				}
				loadingDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				loadingDialog.dismiss();
			}
		}
	};
	
	private HttpErrListener rateErrorListener = new HttpErrListener(this) {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			loadingDialog.dismiss();
			super.onErrorResponse(error);
		}
	};
	
	/**
	 * Builds one UserQuestionAccuracy per array element. A key that is missing or null leaves that
	 * setter uncalled, and bookID always comes from the current field. An element that fails to
	 * parse is logged and skipped while the rest continue, and a null or empty array yields an
	 * empty list. Example: [{"questionID":"q1","rate":80}] gives one item with questionID q1, rate
	 * 80, the current bookID and the other fields unset.
	 */
	private List<UserQuestionAccuracy> parseUserQuestionList(JSONArray arrays) {
		List<UserQuestionAccuracy> items = new ArrayList<UserQuestionAccuracy>();
		if (arrays != null && arrays.length() != 0) {
			for (int i = 0; i < arrays.length(); i++) {
				UserQuestionAccuracy item;
				try {
					JSONObject obj = arrays.getJSONObject(i);
					
					item = new UserQuestionAccuracy();
					if (!obj.isNull("articleID"))
						item.setArticleID(obj.getString("articleID"));
					if (!obj.isNull("testID"))
						item.setTestID(obj.getString("testID"));
					if (!obj.isNull("questionID"))
						item.setQuestionID(obj.getString("questionID"));
					if (!obj.isNull("rate"))
						item.setRate(obj.getInt("rate"));
					if (!obj.isNull("answerRate"))
						item.setAnswerRate(obj.getInt("answerRate"));
					item.setBookID(bookID);
					
					items.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return items;
	}
	
}
