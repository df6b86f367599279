/*
 * Lets the user search accounts by the text typed in the search box and tick rows in the results,
 * collecting the picked user IDs and phone numbers for a new team. A tap on the search button runs
 * searchStudents, which rejects empty input, shows a loading dialog and sends a GET request.
 * sunListener or errorListener then handles the reply and updates the shared view fields. A
 * successful reply is parsed by Gson into User objects and shown through TeamAddStudentsAdapter.
 * Each row click toggles that row's check box and adds or removes the user in two parallel lists,
 * which are read back through getUserList and getPhoneUserList.
 */
package com.vellaza.activity.forum;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.forum.adapter.TeamAddStudentsAdapter;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.volley.VellaZaQequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建分组时，添加成员逻辑
 */
public class ForumCreateTeamAddStudentsActivity extends Activity {

	private Button searchButton = null;
	// 请输入搜索内容
	private EditText searchText = null;
	
	/**
	 * Created on the first search that finds a connection and reused by later searches; both
	 * listeners dismiss it, so it must exist before a reply arrives.
	 */
	private LoadingDialogUtil loadingDialog = null;
	private ListView listView = null;
	// 搜索出无数据的提示
	private LinearLayout emptyView = null;
	
	/**
	 * Shared click handler that initEvents attaches to the search button only; any other view ID
	 * falls through to no action.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
				case R.id.create_team_add_student_btnSearch :
					searchStudents();
					break;
				default :
					break;
			}
		}
	};
	
	/**
	 * Replaced by each successful parse, so the adapter always shows the list from the latest
	 * reply.
	 */
	private List<User> results = new ArrayList<User>();
	
	private TeamAddStudentsAdapter adapter = null;
	
	/**
	 * Created in initViews and kept across searches, so picks from an earlier search stay selected
	 * after a new search replaces the list.
	 */
	private List<String> userList = null;
	
	/**
	 * Kept in step with userList: a phone is added only together with a new ID and removed when
	 * that ID is removed.
	 */
	private List<String> phoneUserList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_create_team_add_student);
		
		initViews();
		initEvents();
	}
	
	protected void initViews() {
		searchButton = (Button) findViewById(R.id.create_team_add_student_btnSearch);
		searchText = (EditText) findViewById(R.id.create_team_add_student_search_value);
		
		listView = (ListView) findViewById(R.id.create_team_add_student_list_view);
		emptyView = (LinearLayout) findViewById(R.id.search_friends_empty);
		// 保存添加过来的好友
		userList = new ArrayList<String>();
	}
	
	protected void initEvents() {
		searchButton.setOnClickListener(listener);
	}
	
	/**
	 * 搜索学生方法
	 */
	private void searchStudents() {
		// A second tap in quick succession is ignored, so only one request goes out.
		if (!TouchActivityManagerUtil.isFastDoubleClick()) {
			String searchVal = searchText.getText().toString();
			if (VellaZaUtils.isNull(searchVal)) {
				showShortToast( "查询条件不可为空.");
			} else {
				HttpConnectionUtils connection = 
						new HttpConnectionUtils(this, sunListener, errorListener);
				if (connection.isConnect()) {
					if (loadingDialog == null) {
						loadingDialog = LoadingDialogUtil.createSquareDialog(this, "正在查询...");
					}
					loadingDialog.show();
	
					// The URL comes from a string resource and is extended with query parameters
					// before the GET is sent.
					String url = VellaZaQequest.getUrlFromResources(this, R.string.search_users_api);
					// The typed text is appended, encoded, as the phone parameter. The roleID value
					// stays fixed for every search.
					url += "?parameters[roleID]=6&parameters[phone]=" + Uri.encode(searchVal);
					connection.get(url);
				} else {
					// Without a connection no request is made; the list is hidden, the empty view
					// is shown and a toast reports the closed connection.
					listView.setVisibility(View.GONE);
		    		emptyView.setVisibility(View.VISIBLE);
					showShortToast(getResources().getString(R.string.connection_close));
				}
			}
		}
	}

	private HttpErrListener errorListener = new HttpErrListener(this) {
		@Override
		public void onErrorResponse(VolleyError error) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			loadingDialog.dismiss();
			super.onErrorResponse(error);
		}
	};

	private HttpSucListener<JSONObject> sunListener = new HttpSucListener<JSONObject>(this) {
		
		@Override
		public void onResponse(JSONObject response) {
			try {
				// The code field is read as a String, and only the exact text "200" counts as
				// success; any other code hides the list and shows the empty view.
				String code = (String) response.get("code");
				if ("200".equals(code)) {
					JSONArray items = response.getJSONArray("rows");
					Gson gson = new Gson();
					// The TypeToken keeps the generic element type, so Gson builds User objects
					// rather than plain maps.
					Type type = new TypeToken<ArrayList<User>>() {}.getType();
					results = gson.fromJson(items.toString(), type);
					// Either a null result or an empty rows array counts as no match and shows the
					// empty view with a toast.
					if (results == null || results.size() == 0) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						showShortToast("没有查询到相应结果.");
					} else {
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						
						adapter = new TeamAddStudentsAdapter(ForumCreateTeamAddStudentsActivity.this, results);
				    	// 设置ListView显示，并设置监听事件
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// 取得ViewHolder对象，这样就省去了通过层层的findViewById去实例化我们需要的cb实例的步骤 
								TeamAddStudentsAdapter.ViewHolder holder = (TeamAddStudentsAdapter.ViewHolder) view.getTag(); 
								// 改变CheckBox的状态 
						        holder.cb.toggle();
						        // 获得用户信息
						        User user = (User) adapter.getItem(position);
						        String userID = user.getUserID();
						        // Example: the first tap on user A checks the box and adds A's ID
						        // and phone; a second tap unchecks it and removes both. The
						        // contains check stops an ID from being added twice.
						        if (holder.cb.isChecked() == true) {
						        	if (!userList.contains(userID)) {
						        		userList.add(userID);
						        		phoneUserList.add(user.getPhone());
						        	}
						        } else {
						        	// remove drops only the first matching entry and does nothing
						        	// if the value is absent.
						        	userList.remove(userID);
						        	phoneUserList.remove(user.getPhone());
						        }
							}
						});
					}
					// Dismissed on both the empty and the filled result, after the views have been
					// switched.
					loadingDialog.dismiss();
				} else {
					listView.setVisibility(View.GONE);
		    		emptyView.setVisibility(View.VISIBLE);
		    		loadingDialog.dismiss();
				}
			} catch (JSONException e) {
				// A malformed reply only closes the dialog; the list and empty view keep their
				// previous state.
				e.printStackTrace();
				loadingDialog.dismiss();
			}
		}
	};
	
    /**
     * 显示短时间的 Toast
     * 
     * @param text
     */
    private void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
    
    /**
	 *  内部类，用于存储查询用户数据信息
	 */
	public class User implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private String userID;
		private String userName;
		private String phone;
		private String imageUrl;
		private String schoolName;
		private String eclassName;
		private String accessToken;
		
		public String getUserID() {
			return userID;
		}
		public void setUserID(String userID) {
			this.userID = userID;
		}
		public String getUserName() {
			return userName;
		}
		public void setUserName(String userName) {
			this.userName = userName;
		}
		public String getPhone() {
			return phone;
		}
		public void setPhone(String phone) {
			this.phone = phone;
		}
		public String getImageUrl() {
			return imageUrl;
		}
		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
		public String getSchoolName() {
			return schoolName;
		}
		public void setSchoolName(String schoolName) {
			this.schoolName = schoolName;
		}
		public String getEclassName() {
			return eclassName;
		}
		public void setEclassName(String eclassName) {
			this.eclassName = eclassName;
		}
		public String getAccessToken() {
			return accessToken;
		}
		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}
	}

	/**
	 * Returns the list object itself, so the caller sees later selection changes.
	 */
	public List<String> getUserList() {
		return userList;
	}
	
	public List<String> getPhoneUserList() {
		return phoneUserList;
	}
}
