/*
 * Shows a ten-row ranking fetched from the server and opens a chart detail screen for the tapped
 * row. onCreateView binds a ListView to an adapter over chartlist and then calls loadCharts. The
 * network callback refills that same list in place and notifies the adapter, so the adapter and
 * the click handler always read the current rows.
 */
package com.vellaza.activity.mywork.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.game.ChartDetailsActivity;
import com.vellaza.activity.game.adapter.AdapterCharts;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.game.Charts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜: 全部游戏的达人榜前10名, 点一行看他的作品
 */
public class RankingFragment extends Fragment {

	private AdapterCharts chartsAdapter;
	/**
	 * Backing list shared by the adapter and the click listener. It is cleared and refilled in
	 * place and never reassigned, so the adapter built in onCreateView keeps seeing the current
	 * rows.
	 */
	private List<Charts> chartlist = new ArrayList<Charts>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_work_ranking, container, false);
		ListView listView = (ListView) view.findViewById(R.id.my_work_ranking_list);
		chartsAdapter = new AdapterCharts(getActivity(), chartlist);
		listView.setAdapter(chartsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The click position indexes chartlist directly, because the list view has no
				// header rows that would shift it.
				Charts chart = chartlist.get(position);
				Intent intent = new Intent(getActivity(), ChartDetailsActivity.class);
				intent.putExtra("gameid", chart.getGameID());
				intent.putExtra("userid", chart.getUserID());
				// Only the nickname goes through VellaZaUtils.getValue; the game ID, user ID and
				// image URL are passed as the server sent them.
				intent.putExtra("nickname", VellaZaUtils.getValue(chart.getUserName()));
				intent.putExtra("nickimage", chart.getCommentsImageUrl());
				startActivity(intent);
			}
		});
		// Loading starts after the adapter is set, so notifyDataSetChanged in the response has an
		// adapter to refresh.
		loadCharts();
		return view;
	}

	private void loadCharts() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Always asks for page 1 with ten rows and isAll set; this screen has no paging.
		params.put("pager.pageSize", "10");
		params.put("pager.pageNo", "1");
		params.put("parameters[isAll]", "true");
		HttpConnectionUtils utils = new HttpConnectionUtils(getActivity(), new HttpSucListener<JSONObject>(getActivity()) {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				try {
					// Only a "200" code replaces the rows; any other code leaves the previous list
					// on screen.
					if ("200".equals(response.getString("code"))) {
						chartlist.clear();
						chartlist.addAll((List<Charts>) new Gson().fromJson(response.getJSONArray("rows").toString(),
								new TypeToken<ArrayList<Charts>>() {}.getType()));
						chartsAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, null);
		if (utils.isConnect()) {
			// The request is sent only when isConnect reports a connection; otherwise nothing is
			// loaded and the list stays empty.
			utils.get(getResources().getString(R.string.json_user_game_api), params);
		}
	}
}
