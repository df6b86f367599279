/*
 * Lists bookstore entries, one row each, with a cover image, domain name, subject name and an
 * added-by count. A cover with a thumbnail is loaded through ImageLoadUtil at 120 by 146, and a
 * cover without one falls back to a default background. A null list shows no rows, and views are
 * recycled through a tagged holder.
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
import com.vellaza.db.service.bean.book.BookStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城列表 适配器
 */
public class MyBookStoreViewAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater mInflater = null;
	private List<BookStore> itemList = null;
	
	/**
	 * The Context is cast to Activity when covers load, so it must be an Activity even though the
	 * type accepts any Context.
	 */
	public MyBookStoreViewAdapter(Context c,ArrayList<BookStore> listItem) {
		this.context=c;
		this.itemList = listItem;
		this.mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_book_store_datarow, parent, false);
			viewHolder.itemImage = (ImageView) convertView.findViewById(R.id.my_book_store_datarow_book_image);
			
			viewHolder.itemTitle = (TextView) convertView.findViewById(R.id.my_book_store_datarow_book_title);
			viewHolder.itemSub = (TextView) convertView.findViewById(R.id.my_book_store_datarow_book_subject);
			
			viewHolder.itemaddNum = (TextView) convertView.findViewById(R.id.my_book_store_datarow_book_addnum);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		BookStore book = (BookStore)getItem(position);
		if(book != null) {

			// With no thumbnail, the old drawable is cleared and the default book background is
			// shown, so a recycled row does not show the previous entry's cover.
			if (book.getThumbnail() != null) {
				// A new loader is made on every bind. The 120 and 146 arguments are the width and
				// height requested for the cover.
				ImageLoadUtil image = new ImageLoadUtil((Activity)context);
				image.loadBookImageByVolley(viewHolder.itemImage, book.getThumbnail(), null,120,146);
			} else {
				viewHolder.itemImage.setImageDrawable(null);
				viewHolder.itemImage.setBackgroundResource(R.drawable.book_default);
			}
			viewHolder.itemTitle.setText(book.getDomainName());
			viewHolder.itemSub.setText(book.getSubjectName());
			// The count is turned into text by string concatenation and followed by the label, so
			// 12 shows as "12 人添加".
			viewHolder.itemaddNum.setText(book.getAddNum() + " 人添加");
		}

		return convertView;
	}

	public final class ViewHolder {
		public ImageView itemImage;
		public TextView itemTitle;
		public TextView itemSub;
		public TextView itemaddNum;

	}


}
