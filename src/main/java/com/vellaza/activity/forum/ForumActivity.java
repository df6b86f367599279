/*
 * Shows the user's collaborative teams for one book and routes to the create, join and team-detail
 * screens. onCreate reads the book and access token, wires the buttons, then posts a request whose
 * success listener parses the "rows" array with Gson into collaborativeTeamList and switches
 * between the list, empty and connection-failure views. Returning from a child screen with request
 * code 1 or 2 reloads the list, and code 1 also sends the "forum.broadcast.action" broadcast. The
 * loading dialog is created on the first request and shared by both listeners, which dismiss it.
 */
package com.vellaza.activity.forum;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.forum.adapter.ForumAdapter;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpForumConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.forum.CollaborativeTeam;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumActivity extends BaseActivity {


	private SharedPreferences sp;
	private Button backBtn = null;
	private Button createBtn = null;
	private Button addBtn = null;
	private LinearLayout emptyView = null;
	private ListView listView = null;
	/**
	 * Stays empty when the intent has no "bookID" extra; it is then sent unchanged in the request
	 * and passed on to the child screens.
	 */
	private String bookID = "";
	private String bookName = "";
	private LoadingDialogUtil loadingDialog = null;
	/**
	 * Replaced by each successful response, and the item click handler reads from it, so click
	 * positions line up with the adapter built from the same list.
	 */
	private List<CollaborativeTeam> collaborativeTeamList = new ArrayList<CollaborativeTeam>();
	private ForumAdapter forumAdapter = null;
	private LinearLayout connectionFailView = null;
	private String accessToken = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum);
		hideActiconBar();
		initViews();
		initEvents();
		// Must run after initViews, because the request uses accessToken, bookID and the views
		// found there.
		listCollaborativeTeam();
	}

	protected void initViews() {
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// bookName is read only when bookID is present; a missing "bookName" extra leaves it null.
		if (getIntent().hasExtra("bookID")) {
			bookID = getIntent().getStringExtra("bookID");
			bookName = getIntent().getStringExtra("bookName");
		}
		
		accessToken = TouchActivityManagerUtil.getAccessToken(this);
		connectionFailView = (LinearLayout) findViewById(R.id.connection_fail);
		emptyView = (LinearLayout) findViewById(R.id.forum_group_empty);
		listView = (ListView) findViewById(R.id.my_forum_list);
		backBtn = (Button) findViewById(R.id.forum_navigation_left);
		createBtn = (Button) findViewById(R.id.forum_navigation_create);
		addBtn = (Button) findViewById(R.id.forum_navigation_join);
		
		// The create button is shown only for roles containing "8"
		String roleID = sp.getString("ROLE_ID", "");
		// contains is a substring test, so role strings such as "18" or "3,8" both show the
		// button.
		if (roleID != null && roleID.length() > 0 && roleID.contains("8")) {
			createBtn.setVisibility(View.VISIBLE);
		} else {
			createBtn.setVisibility(View.GONE);
		}
		
	}

	protected void initEvents() {
		createBtn.setOnClickListener(listener);
		addBtn.setOnClickListener(listener);
		backBtn.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent;
			Bundle mBundle;
			int id = view.getId();
			switch (id) {
			case R.id.forum_navigation_left:
				finish();
				overridePendingTransition(R.anim.back_to_left_in,R.anim.back_to_right_out);
				break;
			case R.id.forum_navigation_create:
				intent = new Intent(ForumActivity.this,
						ForumCreateTeamActivity.class);
				mBundle = new Bundle();
				mBundle.putString("bookID", bookID);
				mBundle.putString("bookName", bookName);
				intent.putExtras(mBundle);
				// Request code 1 makes onActivityResult reload the list and send the broadcast;
				// the join screen uses 2, which only reloads.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.forum_navigation_join:
				intent = new Intent(ForumActivity.this,
						ForumJoinTeamActivity.class);
				mBundle = new Bundle();
				mBundle.putString("bookID", bookID);
				mBundle.putString("bookName", bookName);
				intent.putExtras(mBundle);
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			default:
				break;
			}
		}
	};

	private void listCollaborativeTeam() {
		String url = getResources().getString(R.string.get_user_study_group_api);
		HttpForumConnectionUtils connection = new HttpForumConnectionUtils(
				ForumActivity.this, teamsSucListener, errorListener);
		// When offline, no request is sent and the dialog is not shown, so neither listener runs;
		// the failure view takes the place of both the list and the empty view.
		if (connection.isConnect()) {
			// Built once and reused by every later reload.
			if (loadingDialog == null) {
				loadingDialog = LoadingDialogUtil.createSquareDialog(
						ForumActivity.this, "正在加载...");

			}
			loadingDialog.show();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("accesstoken", accessToken);
			params.put("bookID", bookID);
			// The map becomes the JSON body with the keys "accesstoken" and "bookID".
			connection.post(url, new JSONObject(params));

			connectionFailView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			connectionFailView.setVisibility(View.VISIBLE);
			showShortToast(getResources().getString(R.string.connection_close));
		}

	}

	private HttpSucListener<JSONObject> teamsSucListener = new HttpSucListener<JSONObject>(
			ForumActivity.this) {

		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				// The status is compared as the string "200"; any other value, for example "500",
				// falls through to the empty view.
				String code = (String) response.get("code");
				if ("200".equals(code)) {
					JSONArray items = response.getJSONArray("rows");
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<CollaborativeTeam>>() {
					}.getType();
					collaborativeTeamList = gson.fromJson(items.toString(),
							type);
					// An empty "rows" array gives a list of size 0 and shows the empty view
					// instead of the list.
					if (collaborativeTeamList.size() == 0) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// A new adapter and click listener are attached on every successful load
						// rather than updating the previous ones.
						forumAdapter = new ForumAdapter(ForumActivity.this,collaborativeTeamList);
						listView.setAdapter(forumAdapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(
									AdapterView<?> parent,
									View view, int position, long id) {
								CollaborativeTeam collaborativeTeam = collaborativeTeamList.get(position);
								
								Intent intent = new Intent(
										ForumActivity.this,
										ForumTeamDetailActivity.class);
								Bundle mBundle = new Bundle();
								mBundle.putString("groupID", collaborativeTeam.getGroupID());
								mBundle.putString("groupName", collaborativeTeam.getGroupName());
								intent.putExtras(mBundle);
								// Request code 2 reloads the list on return (a renamed group).
								startActivityForResult(intent, 2);
								overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

							}
						});

					}
				} else {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				// The dialog is dismissed on both code branches, and the catch below dismisses it
				// again on a JSONException.
				loadingDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				loadingDialog.dismiss();
			}
		}

	};

	private HttpErrListener errorListener = new HttpErrListener(
			ForumActivity.this) {

		@Override
		public void onErrorResponse(VolleyError volleyError) {
			// Hides both the list and the empty view so that only the failure view remains, then
			// hands the error to the base listener.
			loadingDialog.dismiss();
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			connectionFailView.setVisibility(View.VISIBLE);
			super.onErrorResponse(volleyError);
		}
	};

	private void deleteCollaborativeTeam(CollaborativeTeam collaborativeTeam) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is ignored, so the list reloads whether the child screen finished normally or
		// was cancelled.
		switch (requestCode) {
		case 1:
			listCollaborativeTeam();
			Intent intent = new Intent("forum.broadcast.action");
			sendBroadcast(intent);
			break;
		case 2:
			listCollaborativeTeam();
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onResume() {
		// Resets the action bar background to fully opaque (alpha 255) on every resume, before the
		// base class's onResume runs.
		Drawable d = getResources().getDrawable(R.drawable.top_navigation_bg);
		d.setAlpha(255);
		actionBar.setBackgroundDrawable(d);
		super.onResume();
	}

}
