/*
 * Builds one ranking row per Charts entry. Each row shows a one-based rank, the user's avatar
 * loaded from the server, the user name, a quote count and a bean total. Every getView call
 * inflates a fresh item_chart view and fills it from the entry at that position.
 */
package com.vellaza.activity.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.base.IlunAdapter;
import com.vellaza.activity.util.Tookit;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.service.bean.game.Charts;

import java.util.List;

/**
 * 游戏详情界面：排行adapter
 */
public class AdapterCharts extends IlunAdapter<Charts>  {

	private Context context;
	/**
	 * The same list is handed to the superclass, and getView reads entries from it by position.
	 */
	private List<Charts> datas;
	public AdapterCharts(Context context, List<Charts> datas) {
		super(context, datas);
		this.context = context;
		this.datas = datas;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Charts chart = datas.get(position);
    	//渲染出指定的也布局
    	View view = inflater.inflate(R.layout.item_chart, parent, false);
    	// An alpha of 190 out of 255 leaves the row background partly see-through.
    	view.getBackground().setAlpha(190);
    	
    	TextView index = (TextView)view.findViewById(R.id.index);
    	ImageView iv = (ImageView)view.findViewById(R.id.nikeimage);
    	TextView nikename = (TextView)view.findViewById(R.id.nickname);
    	TextView textView3 = (TextView)view.findViewById(R.id.textView3);
    	TextView learbeans = (TextView)view.findViewById(R.id.learbeans);
    	
    	// Position is zero-based, so the first row shows "1". Concatenating with "" turns the int
    	// into text, because setText(int) would treat it as a resource id.
    	index.setText((position+1)+"");
    	String commentsImageUrl = chart.getCommentsImageUrl();
		String server_id = context.getResources().getString(R.string.server_id);
    	// The avatar is requested only when a path is present; otherwise the ImageView keeps its
    	// layout default. The path is relative, so the server_id string is put in front of it.
    	if(!VellaZaUtils.isNull(commentsImageUrl)){
    		Tookit.display(context, server_id+commentsImageUrl, iv);
    	}
    	nikename.setText(VellaZaUtils.getValue(chart.getUserName()));
    	textView3.setText(chart.getQuoteNumber());
    	learbeans.setText("学豆总数："+chart.getBeans());
		return view;
	}

}
