/*
 * Fills a grid with one cell per string in the given array, each cell showing that string; a null
 * array gives no cells.
 */
package com.vellaza.activity.mybook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellaza.R;

/**
 * 充值金额表格adapter, 每格显示一个金额, 如"10元"
 */
public class RechargeAdapter extends BaseAdapter {

	private String[] items = null;
	private LayoutInflater mInflater = null;

	public RechargeAdapter(Context context, String[] items) {
		this.items = items;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of recharge_item is itself cast to TextView when the text is set, so that
			// layout's root must be a TextView.
			convertView = mInflater.inflate(R.layout.recharge_item, parent, false);
		}
		((TextView) convertView).setText(items[position]);
		return convertView;
	}
}
