/*
 * Shows in a grid the users that the friends API returns for the user ID passed in the launching
 * intent, with fans=1 added to the query. onCreate binds the views, wires the back button and
 * sends one GET request. The success and error listeners then leave exactly one of three panels
 * visible: the grid, the empty view or the failure view. The loading dialog is created and shown
 * only in loadFollowingFriends, just before the request is sent, and every path through both
 * listeners dismisses it.
 */
package com.vellaza.activity.space.friends;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.myfriends.adapter.MyFriendsViewAdapter;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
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
 * 粉丝类
 */

@SuppressLint("NewApi")
public class Follower extends BaseActivity {
	private MyFriendsViewAdapter listItemAdapter = null;
	private GridView gridview = null;

	/**
	 * Each successful response replaces this list rather than adding to it, and a new adapter is
	 * built around the new list.
	 */
	private List<User> listItem = new ArrayList<User>();
	/**
	 * Null when the intent carries no userID extra; in that case the request URL has no query
	 * string at all.
	 */
	private String userID = null;
	/**
	 * Created on the first load that finds a connection and reused after that. The listeners
	 * dismiss it, which works because they only run after that load has shown it.
	 */
	private LoadingDialogUtil progressDialog = null;
	private LinearLayout connectionFailView = null;
	private LinearLayout emptyView = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_space_friends_list);
		// gestureDetector and onGestureListener are not declared here, so they come from
		// BaseActivity.
		gestureDetector = new GestureDetector(this, onGestureListener);

		// initViews must run first, because loadFollowingFriends reads userID and the view fields
		// that initViews assigns.
		initViews();
		initEvents();
		loadFollowingFriends();
	}

	@Override
	protected void initViews() {
		userID = getIntent().getStringExtra("userID");
		TextView toolbar_label = (TextView) findViewById(R.id.navigation_label);
		toolbar_label.setText("粉丝");

		Button rightButton = (Button) findViewById(R.id.navigation_Right);
		// INVISIBLE rather than GONE keeps the button's space, so the title stays where the layout
		// puts it.
		rightButton.setVisibility(View.INVISIBLE);
		gridview = (GridView) findViewById(R.id.person_space_friends_list_gridview);
		connectionFailView = (LinearLayout) findViewById(R.id.connection_fail);
		emptyView = (LinearLayout) findViewById(R.id.friends_empty);
	}

	@Override
	protected void initEvents() {
		Button backButton = (Button) findViewById(R.id.navigation_left);
		backButton.setOnClickListener(new View.OnClickListener() {// 返回事件
					@Override
					public void onClick(View v) {
						Follower.this.finish();
						Follower.this.overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
					}
				});
	}

	private HttpErrListener errorListener = new HttpErrListener(this) {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Closes the dialog and shows the failure panel before the base listener does its own
			// error handling.
			progressDialog.dismiss();
			showConnectionFail();
			super.onErrorResponse(error);
		}
	};

	private HttpSucListener<JSONObject> followerSucListener = new HttpSucListener<JSONObject>(this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = (String) response.get("code");
				// The code field is read as a string. Only "200" fills the grid; any other code
				// shows the failure view.
				if ("200".equals(code)) {
					JSONArray items = response.getJSONArray("rows");
					Gson gson = new Gson();
					// The anonymous TypeToken subclass keeps the ArrayList<User> type at runtime,
					// so Gson builds User objects rather than generic maps.
					Type type = new TypeToken<ArrayList<User>>() {
					}.getType();
					listItem = gson.fromJson(items.toString(), type);
					// An empty rows array such as [] gives size 0 and shows the empty view; one or
					// more users show the grid.
					if (listItem.size() > 0) {
						listItemAdapter = new MyFriendsViewAdapter(Follower.this, listItem, false, false, true);
						gridview.setAdapter(listItemAdapter);
						connectionFailView.setVisibility(View.GONE);
						emptyView.setVisibility(View.GONE);
						gridview.setVisibility(View.VISIBLE);
					} else {
						gridview.setVisibility(View.GONE);
						connectionFailView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
					progressDialog.dismiss();
				} else {
					progressDialog.dismiss();
					showConnectionFail();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				progressDialog.dismiss();
				showConnectionFail();
			}
		}
	};

	private void loadFollowingFriends() {
		String url = VellaZaQequest.getUrlFromResources(this, R.string.user_friends_api);
		if (userID != null) {
			// Example: a base URL U with userID 42 becomes U?userID=42&fans=1.
			url = url + "?userID=" + userID + "&fans=1";
		}
		HttpConnectionUtils httpUtiles = new HttpConnectionUtils(this, followerSucListener, errorListener);
		// Offline, no request is sent and no dialog is created; the failure panel appears at once.
		if (httpUtiles.isConnect()) {// 联网状态
			if (progressDialog == null)
				progressDialog = LoadingDialogUtil.createDialog(this);
			progressDialog.show();
			// Hides any empty or failure panel left from an earlier result while the request runs;
			// the grid's visibility is left as it was.
			emptyView.setVisibility(View.GONE);
			connectionFailView.setVisibility(View.GONE);
			httpUtiles.get(url);
		} else {
			showConnectionFail();
		}
	}

	/** Shows the failure view in place of the grid and the empty view. */
	private void showConnectionFail() {
		gridview.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		connectionFailView.setVisibility(View.VISIBLE);
	}
}
