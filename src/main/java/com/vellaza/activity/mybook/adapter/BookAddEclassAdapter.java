/*
 * Binds a list of Eclass objects to rows of the book_add_eclass_datarow layout and shows each
 * class name. Rows are recycled through a ViewHolder stored in the view tag, so views are looked
 * up only when a row is first inflated.
 */
package com.vellaza.activity.mybook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.db.service.bean.user.Eclass;

import java.util.ArrayList;
import java.util.List;

/**
 * @功能描述: 班级列表
 * 
 */
public class BookAddEclassAdapter extends BaseAdapter {

	/**
	 * 数据源
	 */
	private List<Eclass> eclassList = new ArrayList<Eclass>();
	
	private Context context = null;
	
	public BookAddEclassAdapter(Context context, List<Eclass> eclassList){
		this.context = context;
		// Keeps the caller's list as given and does not copy it.
		this.eclassList = eclassList;
	}
	
	@Override
	public int getCount() {
		// Needs a non-null list.
		return eclassList.size();
	}

	@Override
	public Object getItem(int position) {
		return eclassList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 显示实例化
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates and looks up child views only when no recycled row is supplied; a recycled row
		// gets its holder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.book_add_eclass_datarow, parent, false);
			viewHolder.eclassName = (TextView) convertView.findViewById(R.id.book_add_eclass_datarow_eclassname);
			viewHolder.itemImage = (ImageView) convertView .findViewById(R.id.book_add_eclass_datarow_ic_right);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Eclass eclass = (Eclass) getItem(position);
		// For a null item the row keeps whatever name it showed before.
		if (eclass != null) {
			viewHolder.eclassName.setText(eclass.getEclassName());
		}
		return convertView;
	}
	
	public final class ViewHolder {
		public TextView eclassName;
		public ImageView itemImage;
	}
}
