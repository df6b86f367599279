/*
 * Lists a book's chapters, one title per row, and can put a chapter number taken from the row
 * position in front of each title.
 */
package com.vellaza.activity.mybook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.db.service.bean.book.Chapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @文件名称: BookChapterAdapter.java
 * @文件描述: 教材章节目录适配器
 */
public class BookChapterAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;

	private List<Chapter> itemList = null;
	
	private String numberFormat = "";
	
	private Context context;

	/**
	 * A numberFormat of "-1" turns numbering off; the chapter list is kept by reference.
	 */
	public BookChapterAdapter(Context context,ArrayList<Chapter> listItem, String numberFormat) {
		this.context = context;
		this.itemList = listItem;
		this.numberFormat = numberFormat;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			convertView = mInflater.inflate(R.layout.book_chapter, parent,false);
			viewHolder.itemTitle = (TextView) convertView.findViewById(R.id.book_chapter_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Chapter item = (Chapter) getItem(position);
		// For a null item the title text is left unchanged.
		if(item != null) {
			String  moduleName = item.getModuleName();
			viewHolder.itemTitle.setText(bulidData(position,moduleName));
		}
		return convertView;
	}

	/**
	 * Row 0 always shows the bare name, so numbering starts at 1 on the second row. For example,
	 * position 3 with "Intro" gives "第3章 Intro", while with numberFormat "-1" it gives just
	 * "Intro".
	 */
	private String bulidData(int position,String val) {
		if(position == 0){
			return val;
		}
		if(numberFormat != null && numberFormat.length() > 0 && numberFormat.equals("-1")){
			return val;
		}
		return "第"+position+"章 "+val;
	}
	
	public final class ViewHolder {
		public TextView itemTitle;
	}
	
}
