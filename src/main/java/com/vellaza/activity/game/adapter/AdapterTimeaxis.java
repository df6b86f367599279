/*
 * Groups works under time labels. Each row shows a time and a nested GridView whose cells come
 * from an AdapterMyWork built over that group's works. Tapping a cell copies the work's fields
 * into a string map and opens WorkDetailActivity through the host GameWorksActivity. Because the
 * same activity is passed to the nested adapter, its delete and publish callbacks can cast the
 * context to GameWorksActivity.
 */
package com.vellaza.activity.game.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.base.IlunAdapter;
import com.vellaza.activity.game.GameWorksActivity;
import com.vellaza.activity.game.WorkDetailActivity;
import com.vellaza.db.service.bean.game.Timeaxis;
import com.vellaza.db.service.bean.game.Work;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏详情界面：时间轴adapter
 */
public class AdapterTimeaxis extends IlunAdapter<Timeaxis>  {
	/**
	 * Typed as GameWorksActivity rather than Context so that its startActivity(Class, Map) call
	 * and the nested adapter both receive that activity.
	 */
	private GameWorksActivity context;
	private List<Timeaxis> datas;
	public AdapterTimeaxis(GameWorksActivity context, List<Timeaxis> datas) {
		super(context, datas);
		this.context = context;
		this.datas = datas;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Timeaxis ts = datas.get(position);
    	//渲染出指定的也布局
    	View itemView = inflater.inflate(R.layout.item_timeaxis, parent, false);
    	TextView time = (TextView)itemView.findViewById(R.id.time);
    	GridView works = (GridView)itemView.findViewById(R.id.works);
    	
    	time.setText(ts.getTimeaxis());
    	works.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This position is the cell index inside the grid, hiding the outer row position.
				// It indexes ts.getWorks(), the same list the grid's adapter displays.
				Work work = ts.getWorks().get(position);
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
				// Null parent and game ids are sent as "0". Every other field goes into the map
				// as-is, including nulls.
				params.put("parentid", (work.getParentID()==null)?"0":work.getParentID());
				params.put("gameid", (work.getGameID()==null)?"0":work.getGameID());
				context.startActivity(WorkDetailActivity.class, params);
			}
		});
    	
    	// A new nested adapter is created each time the row is built, bound to this group's works
    	// list.
    	AdapterMyWork adapter = new AdapterMyWork(context, ts.getWorks());
    	works.setAdapter(adapter);
		return itemView;
	}

}
