/*
 * Shows book-store entries held as string-keyed maps: a thumbnail, a title from domainName, a
 * subject from subjectName and an add count from addNum. Row views are reused through a ViewHolder
 * kept in the view tag.
 */
package com.vellaza.activity.mybook.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.util.ImageLoadUtil;

import java.util.List;
import java.util.Map;

/**
 * @文件名称: BookStoreViewAdapter.java
 * @文件描述: 教材商城列表项
 */
public class BookStoreViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;

	private List<Map<String, Object>> itemList = null;
	
	private int parentPosition = 0;
	
	private Context context;
	
	/**
	 * The context must be an Activity because getView casts it for image loading.
	 */
	public BookStoreViewAdapter(Context context, List<Map<String, Object>> list,int parentPosition) {
		this.context = context;
		this.itemList = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.parentPosition = parentPosition;
	}

	@Override
	public int getCount() {
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList == null ? null : itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with no parent, so the inflater does not apply the row root's layout
			// parameters from the XML.
			convertView = mInflater.inflate(R.layout.my_book_store_datarow, null);
			viewHolder.itemImage = (ImageView) convertView.findViewById(R.id.my_book_store_datarow_book_image);
			viewHolder.itemTitle = (TextView) convertView.findViewById(R.id.my_book_store_datarow_book_title);
			viewHolder.itemSub = (TextView) convertView.findViewById(R.id.my_book_store_datarow_book_subject);
			viewHolder.itemaddNum = (TextView) convertView.findViewById(R.id.my_book_store_datarow_book_addnum);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = (Map<String, Object>) getItem(position);
		if(map != null) {
			// The thumbnail must be a String; a non-null value is loaded at 120 by 146.
			String image = (String) map.get("thumbnail");
			if(image != null){
				ImageLoadUtil loadUtil = new ImageLoadUtil((Activity)context);
				loadUtil.loadBookImageByVolley(viewHolder.itemImage, image, null, 120, 146);
			} else {
				// Clearing the drawable and setting the default background keeps a recycled row
				// from showing another book's cover.
				viewHolder.itemImage.setImageDrawable(null);
				viewHolder.itemImage.setBackgroundResource(R.drawable.book_default);
			}
			// Values are cast to CharSequence, so the map must hold strings under these keys.
			viewHolder.itemTitle.setText((CharSequence) map.get("domainName"));
			viewHolder.itemSub.setText((CharSequence) map.get("subjectName"));
			// For example, an addNum of "12" is shown as "12 人添加".
			viewHolder.itemaddNum.setText(((CharSequence) map.get("addNum")) + " 人添加");
		}
		
		return convertView;
	}

	public class ViewHolder {
		public ImageView itemImage;
		public TextView itemTitle;
		public TextView itemSub;
		public TextView itemaddNum;
	}

}
