/*
 * Searches users by the entered text and follows the user whose row is tapped. search sends a GET
 * with the text as the phone parameter. searchSucListener turns "rows" into User objects and shows
 * either the list or the empty view. A tap calls addFollow. Both replies treat a "code" of "200"
 * as success and otherwise toast "code_msg".
 */
package com.vellaza.activity.myfriends.addfriends;

import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.myfriends.adapter.AddFriendsViewAdapter;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.user.User;
import com.vellaza.volley.VellaZaQequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友: 按手机号或名称查找用户, 点一行即关注该用户。
 */
public class AddFriendsActivity extends BaseActivity {

	private EditText searchText = null;
	private ListView listView = null;
	private LinearLayout emptyView = null;
	/**
	 * Replaced wholesale by each successful search, and the new list is handed to a new adapter.
	 */
	private List<User> results = new ArrayList<User>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_friends_add);
		// Assigns the gesture detector field inherited from BaseActivity, using its
		// onGestureListener.
		gestureDetector = new GestureDetector(this, onGestureListener);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		setTitle("添加好友");
		searchText = (EditText) findViewById(R.id.my_friends_add_search_text);
		listView = (ListView) findViewById(R.id.my_friends_add_list);
		emptyView = (LinearLayout) findViewById(R.id.record_empty);
	}

	@Override
	protected void initEvents() {
		Button searchButton = (Button) findViewById(R.id.my_friends_add_search_button);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The User comes from the current adapter, so it matches the latest search's list.
				addFollow((User) parent.getItemAtPosition(position));
			}
		});
	}

	/**
	 * 查找用户
	 */
	private void search() {
		String searchVal = searchText.getText().toString();
		// Input that VellaZaUtils.isNull rejects stops here with a toast, before any request.
		if (VellaZaUtils.isNull(searchVal)) {
			showShortToast("查询条件不可为空.");
			return;
		}
		HttpConnectionUtils connection = new HttpConnectionUtils(this, searchSucListener, null);
		// Without a connection no request is sent; a toast reports the state instead.
		if (connection.isConnect()) {
			String url = VellaZaQequest.getUrlFromResources(this, R.string.search_users_api);
			// The text goes only in the phone parameter, encoded with Uri.encode; for example, "Li
			// Ming" becomes "Li%20Ming".
			connection.get(url + "?parameters[phone]=" + Uri.encode(searchVal));
		} else {
			showShortToast(R.string.connection_close);
		}
	}

	private HttpSucListener<JSONObject> searchSucListener = new HttpSucListener<JSONObject>(this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = response.getString("code");
				if ("200".equals(code)) {
					JSONArray items = response.getJSONArray("rows");
					// TypeToken keeps the generic ArrayList<User> type so Gson builds User
					// elements.
					Type type = new TypeToken<ArrayList<User>>() {}.getType();
					results = new Gson().fromJson(items.toString(), type);
					if (results.size() == 0) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						listView.setAdapter(new AddFriendsViewAdapter(AddFriendsActivity.this, results, true));
					}
				} else {
					Toast.makeText(AddFriendsActivity.this, response.getString("code_msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 关注选中的用户
	 */
	private void addFollow(User user) {
		// Each tap sends one follow request, with that row's user ID as the userID query
		// parameter.
		String url = VellaZaQequest.getUrlFromResources(this, R.string.add_follow_api) + "?userID=" + user.getUserID();
		new HttpConnectionUtils(this, followSucListener, null).get(url);
	}

	private HttpSucListener<JSONObject> followSucListener = new HttpSucListener<JSONObject>(this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				if ("200".equals(response.getString("code"))) {
					showShortToast("关注好友成功");
				} else {
					showShortToast(response.getString("code_msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
