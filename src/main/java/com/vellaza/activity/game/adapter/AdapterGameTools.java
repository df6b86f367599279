/*
 * Shows one tool per cell, with the tool's name as text and its picture taken from a drawable
 * resource id. Each call inflates a new item_tool view.
 */
package com.vellaza.activity.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.base.IlunAdapter;
import com.vellaza.db.service.bean.game.Tool;

import java.util.List;

/**
 * 工具布局adapter
 */
public class AdapterGameTools extends IlunAdapter<Tool>  {

	private Context context;
	private List<Tool> datas;
	public AdapterGameTools(Context context, List<Tool> datas) {
		super(context, datas);
		this.context = context;
		this.datas = datas;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Tool tool = datas.get(position);
    	//渲染出指定的也布局
    	View view = inflater.inflate(R.layout.item_tool, parent, false);
    	TextView id = (TextView) view.findViewById(R.id.objectid);
    	ImageView image = (ImageView) view.findViewById(R.id.objectimage);
    	
    	id.setText(tool.getName());
    	// getImage yields a resource id rather than a URL, so the picture is set from the app's
    	// own resources with no network load.
    	image.setImageResource( tool.getImage());
    	
		return view;
	}

}
