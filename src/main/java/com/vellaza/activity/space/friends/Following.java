/*
 * Shows in a grid the users that the friends API returns, asking only with a userID query
 * parameter taken from the launching intent. onCreate binds the views, hooks up the back button
 * and starts a single GET request. The response listeners then make one of three panels visible:
 * the grid, the empty view or the failure view. The loading dialog is made and shown by
 * loadFollowingFriends just before the request, and every path through both listeners dismisses
 * it.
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
 * 关注类
 */

@SuppressLint("NewApi")
public class Following extends BaseActivity {
	private MyFriendsViewAdapter listItemAdapter = null;
	private GridView gridview = null;

	/**
	 * Every successful response replaces this list and gets a fresh adapter; nothing is merged
	 * with earlier results.
	 */
	private List<User> listItem = new ArrayList<User>();
	/**
	 * Stays null if the intent has no userID extra, in which case the bare API URL is requested.
	 */
	private String userID = null;
	/**
	 * Built lazily on the first load that finds a connection, then reused whenever the dialog is
	 * shown again.
	 */
	private LoadingDialogUtil progressDialog = null;
	private LinearLayout connectionFailView = null;
	private LinearLayout emptyView = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_space_friends_list);
		// Both gestureDetector and onGestureListener are inherited from BaseActivity, since
		// neither is declared in this class.
		gestureDetector = new GestureDetector(this, onGestureListener);

		// Order matters: the load below uses userID and the views that initViews looks up.
		initViews();
		initEvents();
		loadFollowingFriends();
	}

	@Override
	protected void initViews() {
		userID = getIntent().getStringExtra("userID");
		TextView toolbar_label = (TextView) findViewById(R.id.navigation_label);
		toolbar_label.setText("返回");

		Button rightButton = (Button) findViewById(R.id.navigation_Right);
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
						Following.this.finish();
						Following.this.overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
					}
				});
	}

	private HttpErrListener errorListener = new HttpErrListener(this) {
		@Override
		public void onErrorResponse(VolleyError error) {
			// The dialog is closed and the failure panel shown before the superclass handles the
			// error.
			progressDialog.dismiss();
			showConnectionFail();
			super.onErrorResponse(error);
		}
	};

	private HttpSucListener<JSONObject> followingSucListener = new HttpSucListener<JSONObject>(this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = (String) response.get("code");
				// The code is cast to String. Only "200" fills the grid; other codes show the
				// failure view.
				if ("200".equals(code)) {
					// A missing rows array throws JSONException, which the catch below handles the
					// same way as a non-200 code.
					JSONArray items = response.getJSONArray("rows");
					Gson gson = new Gson();
					// The TypeToken keeps the generic element type, so Gson returns User
					// instances.
					Type type = new TypeToken<ArrayList<User>>() {
					}.getType();
					listItem = gson.fromJson(items.toString(), type);
					// Zero users, for example rows [], switches to the empty view instead of the
					// grid.
					if (listItem.size() > 0) {
						listItemAdapter = new MyFriendsViewAdapter(Following.this, listItem, false, false, true);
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
			// Example: a base URL U with userID 42 becomes U?userID=42.
			url = url + "?userID=" + userID;
		}
		HttpConnectionUtils httpUtiles = new HttpConnectionUtils(this, followingSucListener, errorListener);
		// Without a connection the failure panel shows immediately, and no dialog has been created
		// yet.
		if (httpUtiles.isConnect()) {// 联网状态
			if (progressDialog == null)
				progressDialog = LoadingDialogUtil.createDialog(this);
			progressDialog.show();
			// Clears a leftover empty or failure panel from a previous result while the request
			// runs.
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
