package com.vellaza.activity.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter base: holds the items and an inflater; subclasses build each row in getView.
 */
public abstract class IlunAdapter<T> extends BaseAdapter {

	protected LayoutInflater inflater;
	protected List<T> datas;

	public IlunAdapter(Context context, List<T> datas) {
		this.inflater = LayoutInflater.from(context);
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
