/*
 * Binds a list of ConsumeRecord to ListView rows showing the name, the paid amount with the 学币
 * unit, and the date. Row views are recycled, with their child views cached in a ViewHolder tag.
 */
package com.vellaza.activity.space.myprofile.consume;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.db.service.bean.recharge.ConsumeRecord;

import java.util.List;

public class ConsumeRecordViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Context context;
	private List<ConsumeRecord> items;

	public ConsumeRecordViewAdapter(Context context, List<ConsumeRecord> items) {
		this.context = context;
		this.items = items;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty. The list is used as passed, so later changes to it show up
		// only when the ListView next asks.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : (ConsumeRecord) items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Each row uses its position as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// A row is inflated only when there is no view to recycle, with attachToRoot false because
		// the ListView adds the row itself.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.consume_record_datarow, parent, false);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.consume_record_datarow_name);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.consume_record_datarow_price);
			viewHolder.date = (TextView) convertView
					.findViewById(R.id.consume_record_datarow_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ConsumeRecord item = (ConsumeRecord) getItem(position);

		if (item != null) {
			// The row title uses getName, while the detail screen shows getOrderName.
			viewHolder.title.setText(item.getName());
			// For example, a pay money of 12 shows as "12 学币".
			viewHolder.price.setText(item.getPayMoney() + " 学币");
			viewHolder.date.setText(item.getCreateDate());
		}

		return convertView;
	}

	public final class ViewHolder {
		public TextView title;
		public TextView price;
		public TextView date;
	}
}
