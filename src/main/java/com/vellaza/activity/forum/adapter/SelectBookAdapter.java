/*
 * Lists CloudBook items as rows with a cover image, the book name and a checkbox. Each box's state
 * is read from the states map, keyed by the book's domain ID; the adapter never writes to that map
 * itself, so the caller fills and reads it through getStatus.
 */
package com.vellaza.activity.forum.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.util.ImageLoadUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.service.bean.book.CloudBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择电子书适配器
 */
public class SelectBookAdapter extends BaseAdapter {
	
	private List<CloudBook> items = new ArrayList<CloudBook>();
	private LayoutInflater mInflater = null;
	private Context context;
	private int temp = -1;
	/**
	 * Keyed by domain ID rather than position, so a book's check follows the book if the list
	 * order changes; a missing key shows as unchecked.
	 */
	private HashMap<String, Boolean> states = new HashMap<String, Boolean>();

	public SelectBookAdapter(Context context, List<CloudBook> items){
		this.context = context;
		this.items = items;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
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
			convertView = mInflater.inflate(
					R.layout.select_book_item, parent,
					false);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.select_book_datarow_thumbnail);
			viewHolder.bookName = (TextView) convertView
					.findViewById(R.id.select_book_datarow_bookname);
			viewHolder.cb = (CheckBox) convertView
					.findViewById(R.id.select_book_datarow_cb);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		CloudBook cloudBook = (CloudBook) this.getItem(position);
		// getItem can return null only when items is null, and then getCount is 0, so this row
		// always has a book.
		String bookId = cloudBook.getDomainID();
		
		// With a thumbnail URL the cover is loaded through Volley at 120 by 146; otherwise the
		// drawable is cleared and the default background set, so a recycled row does not keep the
		// previous cover.
		if (!VellaZaUtils.isNull(cloudBook.getThumbnail())) {
			ImageLoadUtil image = new ImageLoadUtil((Activity)context);
			image.loadBookImageByVolley(viewHolder.image, cloudBook.getThumbnail(), null,
					120, 146);
		} else {
			viewHolder.image.setImageDrawable(null);
			viewHolder.image.setBackgroundResource(R.drawable.book_default);
		}
		viewHolder.bookName.setText(cloudBook.getDomainName());
		// A null value in the map shows as unchecked.
		viewHolder.cb.setChecked(states.get(bookId) == null ? false : states.get(bookId));
	
		return convertView;
	}
	
	/**
	 * 保存的选择结果
	 * @return states  { 选择的结果集合 }
	 */
	public HashMap<String,Boolean> getStatus(){
		// Returns the adapter's own map, so changes the caller makes appear after the next
		// getView, for example after notifyDataSetChanged.
		return states;
	}
	
	public final class ViewHolder{
		public ImageView image;
		public TextView bookName;
		public CheckBox cb;
	}
}
