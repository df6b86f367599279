/*
 * Adapter for a swipe list of News. Each row has a full-width left part showing a title and
 * content, and a fixed-width right part that calls the registered onRightItemClickListener. Rows
 * are reused through a ViewHolder stored in the view tag, and the event type string is turned into
 * a Chinese title by parseEvent.
 */
package com.vellaza.activity.space.setup.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.db.service.bean.log.News;

import java.util.List;

public class NewsViewAdapter extends BaseAdapter{
	
	private Context context;
	private List<News> items = null;
	/**
	 * Width in pixels of each row's right part, set by the constructor.
	 */
	private int mRightWidth = 0;
	private onRightItemClickListener mListener = null;

	public NewsViewAdapter(Context context, List<News> items,int rightWidth) {
		this.context = context;
		this.items = items;
		this.mRightWidth = rightWidth;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are looked up once per inflated row and kept in the tag; recycled rows reuse
		// them.
		if(convertView == null){
			viewHolder = new ViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.setup_news_datarows, parent, false);
			
			viewHolder.item_left = (LinearLayout) convertView.findViewById(R.id.setup_news_datarow_news_item_left);
			viewHolder.item_right = (RelativeLayout) convertView.findViewById(R.id.setup_news_datarow_news_item_right);
			viewHolder.title = (TextView) convertView.findViewById(R.id.setup_news_datarow_news_title);
			viewHolder.msg = (TextView) convertView.findViewById(R.id.setup_news_datarow_news_content);
			viewHolder.item_right_txt = (TextView) convertView.findViewById(R.id.setup_news_datarow_news_item_right_txt);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Layout sizes are set on every bind, whether the row is new or reused. The left part
		// fills the row and the right part gets mRightWidth pixels.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		viewHolder.item_left.setLayoutParams(lp1);
		
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth,LinearLayout.LayoutParams.FILL_PARENT);
		viewHolder.item_right.setLayoutParams(lp2);
		
		News item = (News) getItem(position);
		
		if(item != null){
			viewHolder.title.setText(parseEvent(item.getEventType()));
			viewHolder.msg.setText(item.getContent());
			
			// The listener is set again on each bind so that a reused row reports its current
			// position, not the one it was first built for.
			viewHolder.item_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mListener != null){
						mListener.onRightItemClick(v, position);
					}
				}
			});
			
			
		}
		
		return convertView;
	}
	
	/**
	 * The type must be a numeric string, or Integer.parseInt throws NumberFormatException. Only 0,
	 * 2 and 5 map to a non-empty title; every other value gives "".
	 */
	private CharSequence parseEvent(String eventType){
		int event = Integer.parseInt(eventType);
		String title = "";
		switch (event) {
		case 0:
			title = "内容更新";
			break;
		case 1:
			title = "";
			break;
		case 2:
			title = "空间访问";
			break;
		case 3:
			title = "";
			break;
		case 4:
			title = "";
			break;
		case 5:
			title = "内容评论";
			break;

		}
		return title;
	}
	
	public final class ViewHolder{
		public LinearLayout item_left;
		public RelativeLayout item_right;
		public TextView title;
		public TextView msg;
		public TextView item_right_txt; 
	}
	
	/**
	 * One listener at a time; a later call replaces the earlier one. Right-part taps are ignored
	 * until one is set.
	 */
	public void setOnRightItemClickListener(onRightItemClickListener listener){
		mListener = listener;
	}
	
	public interface onRightItemClickListener{
		public void onRightItemClick(View v,int position);
	}

	
	
	
}
