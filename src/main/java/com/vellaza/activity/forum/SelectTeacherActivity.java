/*
 * Lets the user search teachers by phone number, pick at most one from the results and return that
 * teacher's access token and name to the calling screen. The search button runs searchTeachers,
 * which sends a GET request through HttpConnectionUtils; sunListener receives the JSON reply,
 * turns its "rows" into User objects, clears any earlier choice and puts a new
 * SelectTeacherAdapter on the list. The item click handler keeps selectCheckMap, the adapter's
 * checkedRows, teacherAccesstoken and teacherName in step, so a checked row is the one whose token
 * the finish button returns with result code 1.
 */
package com.vellaza.activity.forum;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.forum.adapter.SelectTeacherAdapter;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.volley.VellaZaQequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectTeacherActivity extends BaseActivity {
	private Button backBtn;//返回按钮
	private Button finishBtn;//完成选择按钮
	private Button searchButton;//搜索按钮
	private EditText searchText = null;//搜索文本框
	private ListView listView;//显示老师的列表
	private SelectTeacherAdapter adapter;//列表数据适配器
	private LoadingDialogUtil loadingDialog = null;//加载画面
	private LinearLayout emptyView = null;
	/**
	 * Replaced as a whole by each successful search response; the adapter is built on the list
	 * that response produced.
	 */
	private List<ForumCreateTeamAddStudentsActivity.User> results = new ArrayList<ForumCreateTeamAddStudentsActivity.User>();
	/**
	 * An empty string means nothing is selected. A new search, unchecking the chosen row and the
	 * initial value all leave it empty, and the finish button then refuses to close.
	 */
	private String teacherAccesstoken = "";
	private String teacherName = "";
	/**
	 * Maps a list position to the holder of the row currently checked. The click handler keeps it
	 * to at most one entry, so it can uncheck the earlier row's box when another is picked.
	 */
	private Map<Integer, SelectTeacherAdapter.ViewHolder> selectCheckMap = new HashMap<Integer, SelectTeacherAdapter.ViewHolder>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_teacher);
		hideActiconBar();
		// Views must be looked up before initEvents attaches listeners to them, or the buttons
		// would still be null.
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		backBtn = (Button) findViewById(R.id.select_teacher_navigation_left);
		finishBtn = (Button) findViewById(R.id.select_teacher_navigation_right);
		searchButton = (Button) findViewById(R.id.select_teacher_btnSearch);
		searchText = (EditText) findViewById(R.id.select_teacher_search_value);
		listView = (ListView) findViewById(R.id.select_teacher_list_view);
		emptyView = (LinearLayout) findViewById(R.id.search_friends_empty);
	}

	@Override
	protected void initEvents() {
		backBtn.setOnClickListener(listener);
		finishBtn.setOnClickListener(listener);
		searchButton.setOnClickListener(listener);
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.select_teacher_navigation_left:
				finish();
				overridePendingTransition(R.anim.back_to_left_in,
						R.anim.back_to_right_out);
				break;
			case R.id.select_teacher_navigation_right:
				// Both null and empty count as no choice, so only a toast appears and the screen
				// stays open.
				if(teacherAccesstoken == null || teacherAccesstoken.length() == 0){
					showShortToast("请选择一个教师");
				}else{
					Intent intent = new Intent();
					Bundle  mBundle = new Bundle();
					mBundle.putString("teacherAccesstoken", teacherAccesstoken);
					mBundle.putString("teacherName", teacherName);
					intent.putExtras(mBundle);
					// The caller gets result code 1 with the extras "teacherAccesstoken" and
					// "teacherName" under exactly these keys.
					setResult(1, intent);
					finish();
					overridePendingTransition(R.anim.back_to_left_in,
							R.anim.back_to_right_out);
				}
				break;
			case R.id.select_teacher_btnSearch:
				searchTeachers();
				break;
			}
		}
	};

	/**
	 * 搜索老师
	 */
	private void searchTeachers() {
		// Returns early on a rapid second tap so one tap cannot start two requests or show the
		// dialog twice.
		if (TouchActivityManagerUtil.isFastDoubleClick()) {
			return;
		}
		String searchVal = searchText.getText().toString();

		// A blank query shows a toast and sends no request.
		if (VellaZaUtils.isNull(searchVal)) {
			showShortToast("查询条件不可为空.");
		} else {
			HttpConnectionUtils connection = new HttpConnectionUtils(
					SelectTeacherActivity.this, sunListener, null);
			if (connection.isConnect()) {
				// The dialog is created once and reused for every later search; every branch of
				// sunListener dismisses it.
				if (loadingDialog == null)
					loadingDialog = LoadingDialogUtil.createSquareDialog(
							SelectTeacherActivity.this, "正在查询...");
				loadingDialog.show();
				String url = VellaZaQequest.getUrlFromResources(
						SelectTeacherActivity.this, R.string.search_users_api);
				// The phone text is escaped with Uri.encode, so a value such as "+86 123" is sent
				// as "%2B86%20123" and cannot break the query string; roleID is fixed at 8 for
				// every search.
				url = url + "?parameters[roleID]=8&parameters[phone]="
						+ Uri.encode(searchVal);
				connection.get(url);
			} else {
				// With no connection, the list is hidden and the empty view shown instead of
				// leaving old results on screen.
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				showShortToast(getResources().getString(
						R.string.connection_close));
			}
		}
	}

	/**
	 * Built as a field, so it exists before onCreate and is handed to the connection created in
	 * each searchTeachers call.
	 */
	private HttpSucListener<JSONObject> sunListener = new HttpSucListener<JSONObject>(
			SelectTeacherActivity.this) {

		@Override
		public void onResponse(JSONObject response) {
			try {
				// Only the string "200" counts as success; any other code shows the empty view
				// with no toast.
				String code = (String) response.get("code");
				if ("200".equals(code)) {
					JSONArray items = response.getJSONArray("rows");
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<ForumCreateTeamAddStudentsActivity.User>>() {
					}.getType();
					// Gson maps each element of "rows" onto a User through the TypeToken's generic
					// list type.
					results = gson.fromJson(items.toString(), type);
					// The earlier choice is dropped because its position and holder belonged to
					// the previous result list.
					teacherAccesstoken = "";
					teacherName = "";
					selectCheckMap.clear();
					if (results == null || results.size() == 0) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						showShortToast("没有查询到相应结果.");
					} else {
						// A fresh adapter per response also gives a fresh, empty checkedRows, so
						// no old checks carry over.
						adapter = new SelectTeacherAdapter(
								SelectTeacherActivity.this, results);
						listView.setAdapter(adapter);
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The tag is the ViewHolder that SelectTeacherAdapter.getView
								// stored on the row view.
								SelectTeacherAdapter.ViewHolder holder = (SelectTeacherAdapter.ViewHolder) view.getTag();
								// Toggling fires the adapter's check listener, which records the
								// new state for this position in checkedRows.
								holder.cb.toggle();
								
								if (holder.cb.isChecked()) {
									// When the tapped row became checked and another row was
									// checked before, that row is unchecked so only one choice
									// remains; unchecking a row leaves the map as it is.
									if (selectCheckMap.isEmpty()) {
										selectCheckMap.put(position, holder);
									} else {

										Iterator<Map.Entry<Integer, SelectTeacherAdapter.ViewHolder>> iter = selectCheckMap
												.entrySet().iterator();
										while (iter.hasNext()) {
											Map.Entry<Integer, SelectTeacherAdapter.ViewHolder> entry = (Map.Entry<Integer, SelectTeacherAdapter.ViewHolder>) iter
													.next();
											Integer key = entry.getKey();
											SelectTeacherAdapter.ViewHolder value = entry.getValue();
											// Example: row 2 is checked and the user taps row 5,
											// so row 2's box is cleared, checkedRows[2] becomes
											// false and the map changes from {2} to {5}.
											// Re-checking the row already stored (key equals
											// position) changes nothing.
											if(key != position){
												value.cb.setChecked(false);
												adapter.checkedRows.put(key, false);
												selectCheckMap.remove(key);
												selectCheckMap.put(position, holder);
											}
										}
									}
								} 
								
								// The stored token and name always follow the tapped row's final
								// state: its user's values when checked, empty strings when
								// unchecked.
								if (holder.cb.isChecked()) {
									ForumCreateTeamAddStudentsActivity.User tempUser = (ForumCreateTeamAddStudentsActivity.User) adapter.getItem(position);
									teacherAccesstoken = tempUser.getAccessToken();
									teacherName = tempUser.getUserName();
								} else {
									teacherAccesstoken = "";
									teacherName = "";
								}
							}
						});
					}
					// The dialog closes on success whether or not any rows came back.
					loadingDialog.dismiss();
				} else {
					loadingDialog.dismiss();
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				// A reply missing "code" or "rows", or with a malformed body, is shown like an
				// empty result.
				e.printStackTrace();
				loadingDialog.dismiss();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	};
}
