/*
 * Fills one row per Comment with the author's avatar from the server, the author's name followed
 * by "说：", the comment text, and its creation date in parentheses. A new item_comment view is
 * inflated for every position, and each row is built only from the entry at that index.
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
import com.vellaza.db.service.bean.game.Comment;

import java.util.List;

/**
 * 游戏详情界面：评论adapter
 */
public class AdapterComment extends IlunAdapter<Comment>  {

	private Context context;
	private List<Comment> datas;
	public AdapterComment(Context context, List<Comment> datas) {
		super(context, datas);
		this.context = context;
		this.datas = datas;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Comment comment = datas.get(position);
    	//渲染出指定的也布局
    	View view = inflater.inflate(R.layout.item_comment, parent, false);
    	ImageView iv = (ImageView)view.findViewById(R.id.nikeimage);
    	TextView name = (TextView)view.findViewById(R.id.nikename);
    	TextView commtext = (TextView)view.findViewById(R.id.commenttext);
    	TextView time = (TextView)view.findViewById(R.id.time);
    	
    	String imageUrl = comment.getImageUrl();
		String server_id = context.getResources().getString(R.string.server_id);
    	// With no image path, nothing is loaded and the layout's default image stays. Otherwise
    	// server_id is prefixed to the relative path.
    	if(!VellaZaUtils.isNull(imageUrl)){
    		Tookit.display(context, server_id+imageUrl, iv);
    	}
    	String userName = comment.getUserName();
    	// With no user name the label is just "说：", so the text "null" is never shown. For
    	// example, "abc" becomes "abc说：".
    	if(VellaZaUtils.isNull(userName)){
    		userName = "说：";
    	}else{
    		userName = userName+"说：";
    	}
    	name.setText(userName);
    	commtext.setText(comment.getContent());
    	// The date is shown exactly as getCreateDate returns it, wrapped in parentheses, with no
    	// formatting.
    	time.setText("("+comment.getCreateDate()+")");
    	
		return view;
	}

}
