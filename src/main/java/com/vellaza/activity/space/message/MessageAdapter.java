/*
 * Binds News items to rows inflated from message_datarow, showing each item's title, description
 * and creation date. Titles of read items are drawn in gray7 and unread ones in black1. The
 * adapter keeps the list reference passed to the constructor or to setDataList without copying it,
 * so callers change the data and then call notifyDataSetChanged. Rows are recycled, and each row's
 * tag holds a ViewHolder.
 */
package com.vellaza.activity.space.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.db.service.bean.log.News;

import java.util.List;

/**
 * 信息管理列表适配器类
 */

public class MessageAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private Context context;
	private List<News> items;

	public MessageAdapter(Context context, List<News> items) {
		this.context = context;
		this.items = items;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when none is offered for reuse; a reused row supplies its
		// cached holder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.message_datarow, parent, false);
			holder.titleView = (TextView) convertView.findViewById(R.id.message_datarow_title);
			holder.descView = (TextView) convertView.findViewById(R.id.message_datarow_desc);
			holder.dateView = (TextView) convertView.findViewById(R.id.message_datarow_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		News item = (News) getItem(position);
		if (item != null) {
			holder.titleView.setText(item.getTitle());
			// The text colour is set in both branches, so a recycled row never keeps the previous
			// item's colour.
			if (item.getIsRead() == 1) {
				holder.titleView.setTextColor(context.getResources().getColor(R.color.gray7));
			} else {
				holder.titleView.setTextColor(context.getResources().getColor(R.color.black1));
			}
			holder.descView.setText(item.getDescription());
			holder.dateView.setText(item.getCreateDate());
		}

		return convertView;
	}
	
	public void setDataList(List<News> items){
		this.items = items;
	}
	
	public final class ViewHolder {
		public TextView titleView;
		public TextView descView;
		public TextView dateView;
	}
}
