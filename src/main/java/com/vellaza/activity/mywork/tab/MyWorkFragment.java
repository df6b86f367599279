/*
 * Shows the user's works in a grid and opens a work's detail on tap. The adapter is bound to
 * worklist once. loadMyWork refills that same list in place from the "rows" timeline entries, then
 * notifies the adapter, so the grid and the click handler read the same list.
 */
package com.vellaza.activity.mywork.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.vellaza.R;
import com.vellaza.activity.game.adapter.AdapterWorks;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.game.Timeaxis;
import com.vellaza.db.service.bean.game.Work;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的作业: 自己的全部作品(含未发布的), 按时间轴从新到旧
 */
public class MyWorkFragment extends Fragment {

	private AdapterWorks workAdapter;
	/**
	 * Shared with the adapter by reference; it has to be changed in place, not reassigned, or the
	 * grid stops reflecting it.
	 */
	private List<Work> worklist = new ArrayList<Work>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_work_mine, container, false);
		GridView gridview = (GridView) view.findViewById(R.id.my_work_mine_works);
		workAdapter = new AdapterWorks(getActivity(), worklist);
		gridview.setAdapter(workAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				WorkCenterFragment.openDetail(getActivity(), worklist.get(position));
			}
		});
		loadMyWork();
		return view;
	}

	public void loadMyWork() {
		HttpConnectionUtils utils = new HttpConnectionUtils(getActivity(), new HttpSucListener<JSONObject>(getActivity()) {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				try {
					if ("200".equals(response.getString("code"))) {
						// Cleared only on a "200" reply, so a failed load keeps the earlier works.
						// Works are flattened in timeline order, then in each entry's own order.
						worklist.clear();
						for (Timeaxis ts : JSONArray.parseArray(response.getString("rows"), Timeaxis.class)) {
							worklist.addAll(ts.getWorks());
						}
						workAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, null);
		// Without a connection nothing is requested and the grid keeps its current contents.
		if (utils.isConnect()) {
			utils.get(getResources().getString(R.string.json_self_user_game_works_api));
		}
	}
}
