/*
 * Lists published works in a pull-to-refresh grid, optionally narrowed to one game or one user
 * through fragment arguments. The first load and a pull down fetch from row 0 and replace the
 * list. A pull up fetches ten rows starting at the current list size and appends them. All three
 * paths go through loadWork, whose callback changes the shared worklist and stops the refresh
 * indicator once the response parses. Tapping a cell passes that Work to openDetail.
 */
package com.vellaza.activity.mywork.tab;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.game.WorkDetailActivity;
import com.vellaza.activity.game.adapter.AdapterWorks;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.game.Work;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业中心: 已发布的作品, 下拉重新加载, 上拉加载后面的作品.
 * 参数gameid/userid(可无)只显示该游戏/该用户的作品(ChartDetailsActivity).
 */
public class WorkCenterFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<GridView> {

	private PullToRefreshGridView refreshGridView;
	private AdapterWorks workAdapter;
	private List<Work> worklist = new ArrayList<Work>();
	/**
	 * Filters sent with every request. They stay null when the fragment has no arguments, and are
	 * then put into the params map as null values.
	 */
	private String gameid, userid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_work_center, container, false);
		if (getArguments() != null) {
			gameid = getArguments().getString("gameid");
			userid = getArguments().getString("userid");
		}
		refreshGridView = (PullToRefreshGridView) view.findViewById(R.id.my_work_center_works);
		refreshGridView.setOnRefreshListener(this);
		GridView gridview = refreshGridView.getRefreshableView();
		workAdapter = new AdapterWorks(getActivity(), worklist);
		gridview.setAdapter(workAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// openDetail is static and takes the Activity explicitly, so it needs no fragment
				// instance.
				openDetail(getActivity(), worklist.get(position));
			}
		});
		loadWork(false);
		return view;
	}

	/**
	 * 打开作品详情页
	 */
	static void openDetail(Activity activity, Work work) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("nickname", work.getNickname());
		params.put("nickimage", work.getCommentsImageUrl());
		params.put("workimage", work.getThumbnail());
		params.put("workname", work.getWorksName());
		params.put("workid", work.getWorksID());
		params.put("userid", work.getUserID());
		params.put("commentnumber", work.getAcceptCommentNumber());
		params.put("supportnumber", work.getAcceptSupportNumber());
		params.put("topicid", work.getTopicID());
		params.put("parentname", work.getParentWorksName());
		// A missing parent ID or game ID is sent as "0" rather than null; every other field is
		// passed as it comes.
		params.put("parentid", work.getParentID() == null ? "0" : work.getParentID());
		params.put("gameid", work.getGameID() == null ? "0" : work.getGameID());
		((BaseActivity) activity).startActivity(WorkDetailActivity.class, params);
	}

	/**
	 * 加载作品, isadditem为true时接在已有作品后面
	 */
	private void loadWork(final boolean isadditem) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("parameters[gameID]", gameid);
		params.put("parameters[userID]", userid);
		params.put("parameters[status]", "1");
		// Offset paging: with 20 works loaded, a pull up sends startRow "20" with pageSize "10",
		// asking for rows 20 to 29. The first load and a pull down send "0".
		params.put("pager.startRow", isadditem ? worklist.size() + "" : "0");
		params.put("pager.pageSize", "10");
		HttpConnectionUtils utils = new HttpConnectionUtils(getActivity(), new HttpSucListener<JSONObject>(getActivity()) {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				try {
					if ("200".equals(response.getString("code"))) {
						List<Work> rows = new Gson().fromJson(response.getJSONArray("rows").toString(),
								new TypeToken<ArrayList<Work>>() {}.getType());
						// A fresh load clears only after a successful response arrives, so the old
						// works stay visible during the request and remain if it returns another
						// code.
						if (!isadditem) {
							worklist.clear();
						}
						worklist.addAll(rows);
						workAdapter.notifyDataSetChanged();
					}
					// Reached for both "200" and other codes, so the pull indicator stops either
					// way; a JSONException skips it.
					refreshGridView.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, null);
		if (utils.isConnect()) {
			utils.get(getResources().getString(R.string.json_user_game_works_api), params);
		} else {
			// With no connection no request is made, so the indicator is stopped here; otherwise a
			// pull would keep spinning.
			refreshGridView.onRefreshComplete();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		loadWork(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		loadWork(true);
	}
}
