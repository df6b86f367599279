/*
 * Shows works with author details: avatar and thumbnail loaded from the server, nickname, release
 * date, work name, and support, quote and comment counts. Three constructors cover the defaults
 * and one option each. The isshow flag hides the author fields, and datatype is checked when the
 * date is filled in. Each getView inflates a new item_wrok view and fills it from the work at that
 * position.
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
import com.vellaza.db.service.bean.game.Work;

import java.util.List;

/**
 * 作品布局adapter
 */
public class AdapterWorks extends IlunAdapter<Work>  {

	private Context context;
	private List<Work> datas;
	/**
	 * When false, getView hides the avatar, nickname and date with GONE, so they take no space.
	 * The default true shows them.
	 */
	private boolean isshow = true;
	/**
	 * Defaults to 1. Only the value 2 takes a separate branch in getView.
	 */
	private int datatype = 1;
	public AdapterWorks(Context context, List<Work> datas) {
		super(context, datas);
		this.context = context;
		this.datas = datas;
	}
	
	public AdapterWorks(Context context, List<Work> datas,boolean isshow) {
		super(context, datas);
		this.context = context;
		this.datas = datas;
		this.isshow = isshow;
	}
	
	public AdapterWorks(Context context, List<Work> datas,int datatype) {
		super(context, datas);
		this.context = context;
		this.datas = datas;
		this.datatype = datatype;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Work work = datas.get(position);
    	//渲染出指定的也布局
    	View view = inflater.inflate(R.layout.item_wrok, parent, false);
    	// An alpha of 150 out of 255 makes this background more transparent than the 190 used in
    	// the chart and my-work rows.
    	view.getBackground().setAlpha(150);
    	//头像
    	ImageView nikeimage = (ImageView)view.findViewById(R.id.nikeimage);
    	//昵称
    	TextView nikename = (TextView)view.findViewById(R.id.nikename);
    	//之后上传时间
    	TextView date = (TextView)view.findViewById(R.id.afterdate);
    	//作品图片
    	ImageView workimage = (ImageView)view.findViewById(R.id.workimage);
    	//作品名称
    	TextView workname = (TextView)view.findViewById(R.id.workname);
    	//资瓷数量
    	TextView zcnumber = (TextView)view.findViewById(R.id.zichinumber);
    	//引用数量
    	TextView yynumber = (TextView)view.findViewById(R.id.yiyongnumber);
    	//评论数量
    	TextView plnumber = (TextView)view.findViewById(R.id.pinglunnumber);
    	
    	String commentsImageUrl = work.getCommentsImageUrl();
    	String thumbnail = work.getThumbnail();
		// Both image paths are relative and get server_id prefixed. Each is loaded only when it is
		// non-empty.
		String server_id = context.getResources().getString(R.string.server_id);
    	if(!VellaZaUtils.isNull(commentsImageUrl)){
    		Tookit.display(context, server_id+commentsImageUrl, nikeimage);
    	}
    	if(!VellaZaUtils.isNull(thumbnail)){
    		Tookit.display(context, server_id+thumbnail, workimage);
    	}
    	
    	nikename.setText(work.getNickname());
    	
    	if(datatype==2){
    		date.setText("("+work.getReleaseDate()+")");
    	}else{
    		date.setText("("+work.getReleaseDate()+")");
    	}
    	
    	workname.setText(work.getWorksName());
    	
    	// Null counts are shown as "0", and others appear as given. For example, a null support
    	// count shows "0" and "12" shows "12". The counts are strings, so setText uses the text
    	// overload rather than the resource-id one.
    	zcnumber.setText(work.getAcceptSupportNumber()==null?"0":work.getAcceptSupportNumber());
    	yynumber.setText(work.getQuoteNumber()==null?"0":work.getQuoteNumber());
    	plnumber.setText(work.getAcceptCommentNumber()==null?"0":work.getAcceptCommentNumber());
    	
    	// Hiding happens after the fields are filled, so the avatar load is still requested even
    	// when it will not be shown.
    	if(!isshow){
    		nikeimage.setVisibility(View.GONE);
    		nikename.setVisibility(View.GONE);
    		date.setVisibility(View.GONE);
    	}
    	
		return view;
	}

}
